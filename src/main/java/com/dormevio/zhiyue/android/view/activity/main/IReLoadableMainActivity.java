package com.dormevio.zhiyue.android.view.activity.main;

/**
 * A page that can be loaded again with another MainMeta.
 */
public interface IReLoadableMainActivity {

	/** what a page lists */
	public enum DataType {
		/** 栏目文章 (the articles of a clip) */
		CLIP_FEED,
		/** 我喜欢的 */
		MYLIKE_FEED,
		/** 某用户喜欢的 */
		CUTT_USER_DATA_LIKE,
		/** 某用户评论过的 */
		CUTT_USER_DATA_COMMENT
	}
}
