package com.dormevio.zhiyue.android.api.model.meta;

/**
 * One image of an article: its id on the server and its size in pixels.
 */
public class ImageInfo {

	private String imageId;
	private int width;
	private int height;

	public ImageInfo() {
	}

	/**
	 * Sizes are in pixels as the server reports them; the empty constructor leaves the id null and
	 * both sizes 0.
	 */
	public ImageInfo(String imageId, int width, int height) {
		this.imageId = imageId;
		this.width = width;
		this.height = height;
	}

	public String getImageId() {
		return imageId;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}
}
