package com.dormevio.zhiyue.android.view.navigation.model;

import android.app.Activity;

import com.dormevio.zhiyue.android.model.meta.card.CardLink;
import com.dormevio.zhiyue.android.model.meta.clip.ClipMeta;
import com.dormevio.zhiyue.android.view.activity.factory.MainActivityFactory;
import com.dormevio.zhiyue.android.view.activity.main.IReLoadableMainActivity;
import com.dormevio.zhiyue.android.view.activity.main.MainMeta;

import java.util.List;

/**
 * Opens a page (not the home page) that lists what the arguments describe, e.g. a user's likes.
 */
public class Reloader {

	private final Activity activity;

	public Reloader(Activity activity) {
		this.activity = activity;
	}

	public void load(CardLink.ShowType showType, String title, IReLoadableMainActivity.DataType dataType,
			String clipId, int sub, boolean lbs, boolean privated, boolean remote, List<ClipMeta.Tag> tags,
			String userId) {
		MainMeta meta = new MainMeta();
		meta.setShowType(showType);
		meta.setTitle(title);
		meta.setDataType(dataType);
		meta.setClipId(clipId);
		meta.setSub(sub);
		meta.setLbs(lbs);
		meta.setPrivated(privated);
		meta.setRemote(remote);
		meta.setTags(tags);
		meta.setUserId(userId);
		MainActivityFactory.startMainFrameNotOnlyPush(activity, meta);
	}
}
