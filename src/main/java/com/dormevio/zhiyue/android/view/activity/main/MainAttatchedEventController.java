/*
 * Acts on the notice a page was opened with: MainMeta carries the NoticeType name and, for
 * articles, the push JSON. tryJump() maps the name to a NoticeType and takes one of three paths.
 * It opens the pushed article by its id, or passes chat notices to the AttachedVenderCheckCallback
 * depending on whether the user is anonymous, or starts the VIP message centre. Every other type
 * does nothing.
 */
package com.dormevio.zhiyue.android.view.activity.main;

import android.app.Activity;

import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.model.meta.push.PushVO;
import com.dormevio.zhiyue.android.service.NoticeType;
import com.dormevio.zhiyue.android.utils.ArticleJumper;
import com.dormevio.zhiyue.android.utils.Log;
import com.dormevio.zhiyue.android.utils.json.JsonParser;
import com.dormevio.zhiyue.android.view.activity.chatting.AttachedVenderCheckCallback;
import com.dormevio.zhiyue.android.view.activity.vip.VipMessageCenterActivity;
import com.dormevio.zhiyue.android.view.navigation.ClipNavigator;

/**
 * Clip全局功能入口: when the page was opened from a notification (through the splash screen), opens
 * what the push points at: the article, the chat list or the message centre.
 */
public class MainAttatchedEventController {

	private static final String TAG = "MainAttatchedEventController";

	private final MainMeta originalArg;
	private final Activity activity;
	private final AttachedVenderCheckCallback attachedVenderCheckCallback;

	public MainAttatchedEventController(MainMeta originalArg, Activity activity, IMainFrameEvent current,
			ClipNavigator navigator, AttachedVenderCheckCallback attachedVenderCheckCallback) {
		this.originalArg = originalArg;
		this.activity = activity;
		this.attachedVenderCheckCallback = attachedVenderCheckCallback;
	}

	public void tryJump() {
		// A page not opened from a notice carries no type and skips everything.
		if (originalArg.getNoticeType() == null) {
			return;
		}
		NoticeType type;
		try {
			// valueOf throws on a name with no matching constant; such a notice is logged and
			// ignored.
			type = NoticeType.valueOf(originalArg.getNoticeType());
		} catch (IllegalArgumentException e) {
			Log.d(TAG, "unknown notice type " + originalArg.getNoticeType());
			return;
		}
		switch (type) {
		case ARTICLE:
			PushVO push = readPush(originalArg.getPushJson());
			// Missing or unparsable JSON gives null, and an id of 0 means no article, so neither
			// case jumps.
			if (push != null && push.getAid() != 0) {
				new ArticleJumper(activity).gotoArticleAction(String.valueOf(push.getAid()));
			}
			break;
		case CHATTING:
		case GROUP_CHATTING_MESSAGE:
			// Both callbacks receive null, and which one runs depends only on the model's
			// anonymous flag.
			if (((ZhiyueApplication) activity.getApplication()).getZhiyueModel().isUserAnonymous()) {
				attachedVenderCheckCallback.onAnonymous(null);
			} else {
				attachedVenderCheckCallback.onNotAnonymous(null);
			}
			break;
		case SYSTEM_MESSAGE:
		case SYSTEM_COMMENT_REPLY:
		case CONTRIB:
			VipMessageCenterActivity.start(activity);
			break;
		default:
			break;
		}
	}

	/**
	 * Returns null for null input or for JSON that fails to parse, so the caller needs only a null
	 * check.
	 */
	private PushVO readPush(String json) {
		if (json == null) {
			return null;
		}
		try {
			return JsonParser.getValueEx(json, PushVO.class);
		} catch (DataParserException e) {
			Log.d(TAG, "bad push: " + e.getMessage());
			return null;
		}
	}
}
