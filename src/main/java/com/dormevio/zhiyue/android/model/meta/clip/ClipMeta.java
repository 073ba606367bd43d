package com.dormevio.zhiyue.android.model.meta.clip;

/**
 * One clip (column) of the app.
 */
public class ClipMeta {

	/**
	 * A tag within a clip.
	 */
	public static class Tag {
	}
}
