package com.dormevio.zhiyue.android.model.meta.order;

/**
 * A product as it is posted; the price is sent as text, in yuan.
 */
public class OrderProductPostMeta {
	String imageId;
	String name;
	String desc;
	/**
	 * Text rather than a number, so it keeps exactly what was entered. Parse it before doing any
	 * arithmetic.
	 */
	String price;

	public String getImageId() {
		return imageId;
	}

	public void setImageId(String imageId) {
		this.imageId = imageId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDesc() {
		return desc;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}
}
