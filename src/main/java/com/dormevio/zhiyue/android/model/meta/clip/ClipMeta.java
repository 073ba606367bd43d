package com.dormevio.zhiyue.android.model.meta.clip;

import com.dormevio.zhiyue.android.api.model.meta.ClipBasic;
import com.dormevio.zhiyue.android.model.meta.card.CardLink;

import java.util.List;

/**
 * One clip (column) of the app, as the start-up data lists it.
 */
public class ClipMeta extends ClipBasic {

	/** 栏目子类型: sub 0 ordinary feed, 1 special topic page, 2 shops */
	public enum SubType {
		/**
		 * toSubType maps by ordinal, so NO_SUB, SP and ORDER must stay at 0, 1 and 2.
		 */
		NO_SUB, SP, ORDER
	}

	/** 栏目的投稿类型 */
	public enum ColumnType {
		normal
	}

	/**
	 * A tag within a clip.
	 */
	public static class Tag extends ClipBasic {
	}

	private String itemId;
	private boolean shop;
	private int contrib;
	private int sub;
	private int type;
	private CardLink.ShowType showType;
	private List<Tag> tags;

	/** the sub type of that ordinal, NO_SUB when out of range */
	public static SubType toSubType(int sub) {
		// For example, sub 1 gives SP, while 3 or -1 gives NO_SUB.
		if (sub < 0 || sub >= SubType.values().length) {
			return SubType.NO_SUB;
		}
		return SubType.values()[sub];
	}

	/** 栏目的卡片 id */
	public String getItemId() {
		return itemId;
	}

	public boolean isShop() {
		return shop;
	}

	/** 1 = takes contributions */
	public int getContrib() {
		return contrib;
	}

	public int getSub() {
		return sub;
	}

	public int getType() {
		return type;
	}

	/** how the clip's feed is shown */
	public CardLink.ShowType getShowType() {
		return showType;
	}

	public List<Tag> getTags() {
		return tags;
	}
}
