package com.dormevio.zhiyue.android.view.navigation.controller;

import android.app.Activity;
import android.content.Intent;

import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.io.exception.JsonFormaterException;
import com.dormevio.zhiyue.android.api.provider.LoggerProvider;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.clip.ClipMeta;
import com.dormevio.zhiyue.android.model.meta.draft.TougaoDraft;
import com.dormevio.zhiyue.android.model.meta.draft.UploadStat;
import com.dormevio.zhiyue.android.utils.Log;
import com.dormevio.zhiyue.android.view.activity.admin.PublishActivityFactory;
import com.dormevio.zhiyue.android.view.activity.chatting.AttachedVenderCheckCallback;
import com.dormevio.zhiyue.android.view.activity.factory.MainActivityFactory;
import com.dormevio.zhiyue.android.view.activity.main.MainActivityController;
import com.dormevio.zhiyue.android.view.activity.main.MainMeta;
import com.dormevio.zhiyue.android.view.activity.vip.UserLoginActivity;
import com.dormevio.zhiyue.android.view.activity.vip.VipCenterActivity;

/**
 * 菜单动作: open a clip page, the chat list, the VIP centre, a contribution; screens that need a user
 * ask for the login first, with this page's request codes.
 */
public class MenuAction implements IMenuAction {

	private static final String TAG = "MenuAction";

	private final Activity activity;
	private final MainActivityController controller;
	private final int reqLoginChatting;
	private final int reqLoginTougao;
	private final int reqVipCenter;

	public MenuAction(Activity activity, MainActivityController controller, int reqLoginChatting, int reqLoginTougao,
			int reqLoginPublish, int reqVipCenter, int reqLoginGotoClip, int reqVipLoginGotoClip, int reqLoginOrder) {
		this.activity = activity;
		this.controller = controller;
		this.reqLoginChatting = reqLoginChatting;
		this.reqLoginTougao = reqLoginTougao;
		this.reqVipCenter = reqVipCenter;
	}

	private ZhiyueModel getModel() {
		return ((ZhiyueApplication) activity.getApplication()).getZhiyueModel();
	}

	/** 打开栏目页 (nothing for an unknown clip) */
	public void gotoClip(ClipMeta clip, boolean finishSelf) {
		if (clip == null) {
			Log.d(TAG, "gotoClip: no such clip");
			return;
		}
		MainMeta meta = new MainMeta();
		meta.setClipId(clip.getId());
		meta.setTitle(clip.getName());
		meta.setShowType(clip.getShowType());
		meta.setSub(clip.getSub());
		meta.setTags(clip.getTags());
		MainActivityFactory.startMainFrameNotOnlyPush(activity, meta);
		if (finishSelf) {
			activity.finish();
		}
	}

	/** 记录进入栏目 */
	public void logEnterClip(String clipId) {
		getModel().log(LoggerProvider.Type.column, LoggerProvider.Action.enter, clipId, null, null);
	}

	@Override
	public void gotoChatting(Object arg) {
		AttachedVenderCheckCallback callback = new AttachedVenderCheckCallback(activity, reqLoginChatting,
				reqVipCenter, 0);
		if (getModel().isUserAnonymous()) {
			callback.onAnonymous(arg);
		} else {
			callback.onNotAnonymous(arg);
		}
	}

	@Override
	public void gotoTougao() {
		if (getModel().isUserAnonymous()) {
			UserLoginActivity.startForResult(activity, reqLoginTougao);
			return;
		}
		TougaoDraft draft = new TougaoDraft(System.currentTimeMillis(), "", UploadStat.UN_PROCESS, "", null);
		try {
			PublishActivityFactory.startTougaoDraftToClip(activity, draft, controller.getMetaData().getClipId());
		} catch (JsonFormaterException e) {
			Log.d(TAG, "gotoTougao: " + e.getMessage());
		}
	}

	/** 用户中心; its result 1 tells that the user changed */
	public void gotoVipCenter() {
		activity.startActivityForResult(new Intent(activity, VipCenterActivity.class), reqVipCenter);
	}
}
