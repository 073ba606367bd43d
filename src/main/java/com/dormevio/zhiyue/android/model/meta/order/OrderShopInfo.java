/*
 * Builds the shop header of an order preview as one flat object with no setters, fixed once it is
 * constructed. The first constructor derives its values from a published OrderItemMeta: it takes
 * the first tag's name, works out the messaging flag, and turns the icon and extra pictures into
 * non-local ImageDraftImpl values keyed by server image id. The second constructor takes every
 * value as given, so the editor's form can build the same header before the item is published.
 */
package com.dormevio.zhiyue.android.model.meta.order;

import com.dormevio.zhiyue.android.api.model.meta.ImageInfo;
import com.dormevio.zhiyue.android.model.meta.draft.ImageDraftImpl;
import com.dormevio.zhiyue.android.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 订单预览的商户头部信息: from a published item, or from the editor's form before publishing.
 */
public class OrderShopInfo {
	String itemId;
	String title;
	String memo;
	long createTime;
	long updateTime;
	String clipName;
	String tagName;
	String userId;
	String ownerName;
	String ownerNickName;
	String ownerPhone;
	String ownerAddress;
	String ownerMemo;
	boolean canMessage;
	ImageDraftImpl icon;
	String lat;
	String lng;
	String openTime;
	String closeTime;
	List<ImageDraftImpl> extraImages;

	public OrderShopInfo(OrderItemMeta meta) {
		this.itemId = meta.getItemId();
		this.title = meta.getTitle();
		this.memo = meta.getMemo();
		this.createTime = meta.getCreateTime();
		this.updateTime = meta.getUpdateTime();
		this.clipName = meta.getClipName();
		// Only the first tag is shown. Tags [A, B] give "A", and null or empty tags give an empty
		// string, never null.
		this.tagName = meta.getTags() != null && meta.getTags().size() > 0 ? meta.getTags().get(0).getName() : "";
		this.userId = meta.getOwnerUserId();
		this.ownerName = meta.getOwnerName();
		this.ownerNickName = meta.getOwnerUserName();
		this.ownerPhone = meta.getOwnerTel();
		this.ownerAddress = meta.getOwnerAddress();
		this.ownerMemo = meta.getOwnerMemo();
		// Messaging is allowed when the item has no params at all. Otherwise meta.canMessage()
		// decides, and it is never called while params is null.
		this.canMessage = meta.getParams() == null || meta.canMessage();
		// A blank image id gives a null icon instead of an image with an empty path.
		this.icon = StringUtils.isNotBlank(meta.getImageId()) ? new ImageDraftImpl(meta.getImageId(), false) : null;
		this.lat = meta.getLat();
		this.lng = meta.getLng();
		this.openTime = meta.getOpenTime();
		this.closeTime = meta.getCloseTime();
		// Never null from this constructor: with no pics it stays an empty list, and otherwise it
		// holds one image per pic, in the pics' order.
		this.extraImages = new ArrayList<ImageDraftImpl>();
		if (meta.getPics() != null) {
			for (ImageInfo pic : meta.getPics()) {
				extraImages.add(new ImageDraftImpl(pic.getImageId(), false));
			}
		}
	}

	/**
	 * Copies the arguments without normalising them, so tagName, icon and extraImages may be null
	 * here, unlike in the first constructor.
	 */
	public OrderShopInfo(String itemId, String title, String memo, long createTime, long updateTime,
			String clipName, String tagName, String userId, String ownerName, String ownerNickName,
			String ownerPhone, String ownerAddress, String ownerMemo, boolean canMessage,
			ImageDraftImpl icon, String lat, String lng, String openTime, String closeTime,
			List<ImageDraftImpl> extraImages) {
		this.itemId = itemId;
		this.title = title;
		this.memo = memo;
		this.createTime = createTime;
		this.updateTime = updateTime;
		this.clipName = clipName;
		this.tagName = tagName;
		this.userId = userId;
		this.ownerName = ownerName;
		this.ownerNickName = ownerNickName;
		this.ownerPhone = ownerPhone;
		this.ownerAddress = ownerAddress;
		this.ownerMemo = ownerMemo;
		this.canMessage = canMessage;
		this.icon = icon;
		this.lat = lat;
		this.lng = lng;
		this.openTime = openTime;
		this.closeTime = closeTime;
		this.extraImages = extraImages;
	}

	public String getItemId() {
		return itemId;
	}

	public String getTitle() {
		return title;
	}

	public String getMemo() {
		return memo;
	}

	public long getCreateTime() {
		return createTime;
	}

	public long getUpdateTime() {
		return updateTime;
	}

	public String getClipName() {
		return clipName;
	}

	public String getTagName() {
		return tagName;
	}

	public String getUserId() {
		return userId;
	}

	public String getOwnerName() {
		return ownerName;
	}

	public String getOwnerNickName() {
		return ownerNickName;
	}

	public String getOwnerPhone() {
		return ownerPhone;
	}

	public String getOwnerAddress() {
		return ownerAddress;
	}

	public String getOwnerMemo() {
		return ownerMemo;
	}

	public boolean isCanMessage() {
		return canMessage;
	}

	public ImageDraftImpl getIcon() {
		return icon;
	}

	public String getLat() {
		return lat;
	}

	public String getLng() {
		return lng;
	}

	public String getOpenTime() {
		return openTime;
	}

	public String getCloseTime() {
		return closeTime;
	}

	public List<ImageDraftImpl> getExtraImages() {
		return extraImages;
	}
}
