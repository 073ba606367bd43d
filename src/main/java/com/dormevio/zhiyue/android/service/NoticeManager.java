/*
 * Keeps one merged Notice per display type. Each push's numeric type goes through NoticeType to a
 * ShowType, and every read or write of the map is synchronized on the manager.
 */
package com.dormevio.zhiyue.android.service;

import com.dormevio.zhiyue.android.model.meta.push.PushVO;

import java.util.HashMap;
import java.util.Map;

/**
 * 按显示类型合并推送
 */
public class NoticeManager {

	final Map<Notice.ShowType, Notice> notices = new HashMap<Notice.ShowType, Notice>();

	/**
	 * A null NoticeType and BAN both give null, because BAN has no case and falls to default.
	 */
	public static Notice.ShowType getNoticeShowType(NoticeType type) {
		if (type == null) {
			return null;
		}
		switch (type) {
		case ARTICLE:
			return Notice.ShowType.NEW_ARTICLE;
		case CHATTING:
		case GROUP_CHATTING_MESSAGE:
			return Notice.ShowType.NEW_MESSAGE;
		case SYSTEM_COMMENT_REPLY:
		case CONTRIB:
			return Notice.ShowType.COMMENT_REPLY;
		case SYSTEM_MESSAGE:
			return Notice.ShowType.SYSTEM_MESSAGE;
		default:
			return null;
		}
	}

	/**
	 * 这条推送所属类型当前的通知，没有则为 null
	 */
	public synchronized Notice get(PushVO push) {
		// Returns null for pushes whose type has no ShowType, while add below files those pushes
		// under SYSTEM_MESSAGE.
		Notice.ShowType showType = getNoticeShowType(NoticeType.getNoticeType(push.getType()));
		return showType == null ? null : notices.get(showType);
	}

	/**
	 * 合并进它所属类型的通知，并记下这次的通知 id
	 */
	public synchronized Notice add(PushVO push, int noticeId) {
		Notice.ShowType showType = getNoticeShowType(NoticeType.getNoticeType(push.getType()));
		if (showType == null) {
			showType = Notice.ShowType.SYSTEM_MESSAGE;
		}
		// The first push of a type creates its Notice. Later pushes of that type accumulate into
		// it until clear.
		Notice notice = notices.get(showType);
		if (notice == null) {
			notice = new Notice(showType);
			notices.put(showType, notice);
		}
		notice.add(push, noticeId);
		return notice;
	}

	public synchronized void clear() {
		notices.clear();
	}
}
