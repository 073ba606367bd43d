package com.dormevio.zhiyue.android.model.meta.draft;

/**
 * 草稿的上传状态: saved and not sent, being sent, or sent and failed (the draft-button badge
 * counts FAILED). A sent draft leaves the draft list.
 */
public enum UploadStat {
	/**
	 * There is no success state, because a sent draft is removed from the list.
	 */
	UN_PROCESS, UPLOADING, FAILED
}
