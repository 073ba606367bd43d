package com.dormevio.zhiyue.android.api.provider;

/**
 * 讨论区帖子列表: which list of community posts to load.
 */
public class ContribProvider {

	/**
	 * Only a selector; the enum carries no request data itself.
	 */
	public enum ContribType {
		/** 全部帖子 ({@code buildContribList}) */
		CONTRIB_ALL,
		/** 某用户的帖子 ({@code buildContribByUser}) */
		CONTRIB_BY_USER
	}
}
