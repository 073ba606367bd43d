package com.dormevio.zhiyue.android.model.meta.draft;

import java.io.Serializable;

/**
 * 草稿中的一张图片: a local file (path, rotation from EXIF) or an image already on the server
 * (path = its image id).
 */
public class ImageDraftImpl implements Serializable {

	/**
	 * Java serialization checks this value when reading a stored draft back. Changing a field's
	 * type without changing this number breaks reading drafts that are already saved.
	 */
	private static final long serialVersionUID = 1L;

	String path;
	boolean local;
	int rotate;
	int width;
	int height;

	public ImageDraftImpl() {
	}

	/**
	 * rotate, width and height stay 0 here. OrderShopInfo uses this constructor for server images
	 * whose size is not known.
	 */
	public ImageDraftImpl(String path, boolean isLocal) {
		this.path = path;
		this.local = isLocal;
	}

	/**
	 * The first argument is stored as path, so for a local image it is the file path.
	 */
	public ImageDraftImpl(String imageId, int rotate, boolean isLocal, int width, int height) {
		this.path = imageId;
		this.rotate = rotate;
		this.local = isLocal;
		this.width = width;
		this.height = height;
	}

	/** local file path, or the server image id when not local */
	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public boolean isLocal() {
		return local;
	}

	public void setLocal(boolean local) {
		this.local = local;
	}

	public int getRotate() {
		return rotate;
	}

	public void setRotate(int rotate) {
		this.rotate = rotate;
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}
}
