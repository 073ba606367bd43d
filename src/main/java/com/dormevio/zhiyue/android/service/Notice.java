/*
 * Collects the pushes of one display type and reduces them to a single push for the status bar.
 * Each add appends the push and records its notice id. megerToPush copies the routing fields from
 * the newest push and takes its text from formatMessage.
 */
package com.dormevio.zhiyue.android.service;

import com.dormevio.zhiyue.android.model.meta.push.PushVO;

import java.util.ArrayList;
import java.util.List;

/**
 * 状态栏上合并显示的一条通知: 同一种显示类型的推送合成一条
 */
public class Notice {

	/** 通知的显示类型，toString() 是通知的 tag */
	public enum ShowType {
		NEW_MESSAGE, COMMENT_REPLY, SYSTEM_MESSAGE, NEW_ARTICLE
	}

	final ShowType showType;
	final List<PushVO> pushes = new ArrayList<PushVO>();
	int lastNoticeId = -1;

	Notice(ShowType showType) {
		this.showType = showType;
	}

	void add(PushVO push, int noticeId) {
		pushes.add(push);
		lastNoticeId = noticeId;
	}

	public int getLastNoticeId() {
		return lastNoticeId;
	}

	/**
	 * 合并后的推送: 最新一条，msg 换成合并的文字
	 */
	public PushVO megerToPush() {
		// Both this and formatMessage read the last element, so at least one add must come before
		// either is called.
		PushVO last = pushes.get(pushes.size() - 1);
		PushVO merged = new PushVO();
		merged.setType(last.getType());
		merged.setPid(last.getPid());
		merged.setAid(last.getAid());
		merged.setQmid(last.getQmid());
		merged.setTaskid(last.getTaskid());
		merged.setArticleContent(last.getArticleContent());
		merged.setMsg(formatMessage());
		return merged;
	}

	/**
	 * 一条时就是它的内容，多条时是 "N 条新…" 的摘要
	 */
	public String formatMessage() {
		int count = pushes.size();
		String last = pushes.get(count - 1).getMsg();
		if (count == 1) {
			return last;
		}
		// Two or more pushes give a count summary, e.g. three COMMENT_REPLY pushes give 你有3条新回复.
		// NEW_ARTICLE falls to default and keeps the newest text.
		switch (showType) {
		case NEW_MESSAGE:
			return "你有" + count + "条新私信";
		case COMMENT_REPLY:
			return "你有" + count + "条新回复";
		case SYSTEM_MESSAGE:
			return "你有" + count + "条系统消息";
		default:
			return last;
		}
	}
}
