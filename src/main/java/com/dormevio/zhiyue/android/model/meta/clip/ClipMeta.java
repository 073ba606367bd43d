package com.dormevio.zhiyue.android.model.meta.clip;

import com.dormevio.zhiyue.android.model.meta.card.CardLink;

import java.util.List;

/**
 * One clip (column) of the app, as the start-up data lists it.
 */
public class ClipMeta {

	/** 栏目子类型: sub 0 ordinary feed, 1 special topic page, 2 shops */
	public enum SubType {
		NO_SUB, SP, ORDER
	}

	/** 栏目的投稿类型 */
	public enum ColumnType {
		normal
	}

	/**
	 * A tag within a clip.
	 */
	public static class Tag {

		private String id;
		private String name;

		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}
	}

	private String id;
	private String itemId;
	private String name;
	private boolean shop;
	private int contrib;
	private int sub;
	private int type;
	private CardLink.ShowType showType;
	private List<Tag> tags;

	/** the sub type of that ordinal, NO_SUB when out of range */
	public static SubType toSubType(int sub) {
		if (sub < 0 || sub >= SubType.values().length) {
			return SubType.NO_SUB;
		}
		return SubType.values()[sub];
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	/** 栏目的卡片 id */
	public String getItemId() {
		return itemId;
	}

	public void setItemId(String itemId) {
		this.itemId = itemId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean isShop() {
		return shop;
	}

	public void setShop(boolean shop) {
		this.shop = shop;
	}

	/** 1 = takes contributions */
	public int getContrib() {
		return contrib;
	}

	public void setContrib(int contrib) {
		this.contrib = contrib;
	}

	public int getSub() {
		return sub;
	}

	public void setSub(int sub) {
		this.sub = sub;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	/** how the clip's feed is shown */
	public CardLink.ShowType getShowType() {
		return showType;
	}

	public void setShowType(CardLink.ShowType showType) {
		this.showType = showType;
	}

	public List<Tag> getTags() {
		return tags;
	}

	public void setTags(List<Tag> tags) {
		this.tags = tags;
	}
}
