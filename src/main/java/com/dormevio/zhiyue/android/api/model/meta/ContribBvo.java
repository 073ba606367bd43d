package com.dormevio.zhiyue.android.api.model.meta;

import java.util.List;

/**
 * 讨论区帖子 (a community post) as the server sends it; createTime in milliseconds.
 */
public class ContribBvo {

	private String id;
	private VoUserMe user;
	private String title;
	private String text;
	private List<String> imageIds;
	private long createTime;

	public String getId() {
		return id;
	}

	public VoUserMe getUser() {
		return user;
	}

	public String getTitle() {
		return title;
	}

	public String getText() {
		return text;
	}

	/**
	 * Image ids, not addresses: ZhiyueUrl.genImageUrl0 builds an address from an id and a size.
	 */
	public List<String> getImageIds() {
		return imageIds;
	}

	public long getCreateTime() {
		return createTime;
	}
}
