package com.dormevio.zhiyue.android.model.meta.clip;

/**
 * The clip an article is shown in.
 */
public class Clip {

	private ClipMeta meta;

	/**
	 * Leaves meta null, so getMeta may return null.
	 */
	public Clip() {
	}

	public Clip(ClipMeta meta) {
		this.meta = meta;
	}

	public ClipMeta getMeta() {
		return meta;
	}
}
