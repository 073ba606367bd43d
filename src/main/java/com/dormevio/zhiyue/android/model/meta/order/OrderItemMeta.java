/*
 * Holds one order item: its owner, form fields, products, clip, tags, location, opening hours,
 * params, pictures and a raw data string. The fields list is exposed like a small list through
 * size and get. Owner and clip helpers return an empty string when the object they read from is
 * absent. getDataMap parses the data string as JSON on each call, and assgin copies another item's
 * state into this instance.
 */
package com.dormevio.zhiyue.android.model.meta.order;

import com.dormevio.zhiyue.android.api.model.meta.ClipBasic;
import com.dormevio.zhiyue.android.api.model.meta.ImageInfo;
import com.dormevio.zhiyue.android.model.meta.clip.ClipMeta;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.json.JsonParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OrderItemMeta {
	OrderOwnerMeta owner;
	String title;
	String memo;
	long createTime;
	long updateTime;
	int status;
	String type;
	String itemId;
	/**
	 * Raw JSON text; getDataMap parses it afresh on every call instead of caching the result.
	 */
	String data;
	int times;
	List<OrderFieldMeta> fields;
	String imageId;
	List<OrderProductMeta> products;
	ClipBasic clip;
	List<ClipMeta.Tag> tags;
	String rev;
	String lng;
	String lat;
	String openTime;
	String closeTime;
	/**
	 * canMessage reads this map, so it must be set before that call.
	 */
	Map<String, String> params;
	List<ImageInfo> pics;
	String cuttURL;


	public OrderItemMeta() {

	}


	/**
	 * A null argument becomes an empty list, so size and get work on such objects; the no-arg
	 * constructor leaves fields null, and size and get need a later assgin that brings a list.
	 */
	public OrderItemMeta(List<OrderFieldMeta> fields) {
		this.fields = fields == null ? new ArrayList<OrderFieldMeta>(0) : fields;
	}


	/**
	 * Copies references, not contents, so lists and maps end up shared with itemMeta; itemId is
	 * not copied, so this object keeps its own, and itemMeta must be non-null.
	 */
	public void assgin(OrderItemMeta itemMeta) {
		this.owner = itemMeta.owner;
		this.title = itemMeta.title;
		this.memo = itemMeta.memo;
		this.createTime = itemMeta.createTime;
		this.updateTime = itemMeta.updateTime;
		this.status = itemMeta.status;
		this.type = itemMeta.type;
		this.data = itemMeta.data;
		this.times = itemMeta.times;
		this.fields = itemMeta.fields;
		this.imageId = itemMeta.imageId;
		this.products = itemMeta.products;
		this.clip = itemMeta.clip;
		this.tags = itemMeta.tags;
		this.rev = itemMeta.rev;
		this.lng = itemMeta.lng;
		this.lat = itemMeta.lat;
		this.openTime = itemMeta.openTime;
		this.closeTime = itemMeta.closeTime;
		this.params = itemMeta.params;
		this.pics = itemMeta.pics;
		this.cuttURL = itemMeta.cuttURL;
	}


	public int size() {
		return fields.size();
	}


	/**
	 * Delegates to List.get, so a position outside 0 to size() - 1 throws
	 * IndexOutOfBoundsException.
	 */
	public OrderFieldMeta get(int position) {
		return fields.get(position);
	}


	public List<ClipMeta.Tag> getTags() {
		return tags;
	}


	public void setTimes(int times) {
		this.times = times;
	}


	public int getTimes() {
		return times;
	}


	public String getRev() {
		return rev;
	}


	public ClipBasic getClip() {
		return clip;
	}


	public String getLng() {
		return lng;
	}


	public String getLat() {
		return lat;
	}


	public void setLng(String lng) {
		this.lng = lng;
	}


	public void setLat(String lat) {
		this.lat = lat;
	}


	public String getOpenTime() {
		return openTime;
	}


	public String getCloseTime() {
		return closeTime;
	}


	/**
	 * Returns "" when no clip is set; otherwise whatever the clip reports.
	 */
	public String getClipId() {
		return clip == null ? "" : clip.getId();
	}


	public String getClipName() {
		return clip == null ? "" : clip.getName();
	}


	public Map<String, String> getParams() {
		return params;
	}


	public List<ImageInfo> getPics() {
		return pics;
	}


	/**
	 * Messaging is allowed when "msg" is missing or maps to null, or when it equals "1"; for
	 * example, "0" gives false. A null params map throws a NullPointerException.
	 */
	public boolean canMessage() {
		return params.get("msg") == null || params.get("msg").equals("1");
	}


	public List<OrderProductMeta> getProducts() {
		return products;
	}


	public OrderOwnerMeta getOwner() {
		return owner;
	}


	public String getImageId() {
		return imageId;
	}


	public String getTitle() {
		return title;
	}


	public String getMemo() {
		return memo;
	}


	public void setMemo(String memo) {
		this.memo = memo;
	}


	public long getCreateTime() {
		return createTime;
	}


	public long getUpdateTime() {
		return updateTime;
	}


	public int getStatus() {
		return status;
	}


	public String getType() {
		return type;
	}


	public String getItemId() {
		return itemId;
	}


	public String getData() {
		return data;
	}


	/**
	 * The cast is unchecked because the parser is given the raw Map class, so the declared String
	 * values are not verified here.
	 */
	@SuppressWarnings("unchecked")
	public Map<String, String> getDataMap() {
		// Starting with a new empty map means blank data, or any exception from the parser, yields
		// an empty map instead of an error.
		Map<String, String> map = new HashMap<String, String>();
		try {
			if (StringUtils.isNotBlank(data)) {
				map = JsonParser.getValueEx(data, Map.class);
			}
		} catch (Exception e) {
		}
		return map;
	}


	public List<OrderFieldMeta> getFields() {
		return fields;
	}


	/**
	 * These owner helpers return "" when no owner is set and otherwise return the owner's own
	 * value unchanged.
	 */
	public String getOwnerName() {
		return owner == null ? "" : owner.getName();
	}


	public String getOwnerMemo() {
		return owner == null ? "" : owner.getMemo();
	}


	public String getOwnerTel() {
		return owner == null ? "" : owner.getTel();
	}


	public String getOwnerQq() {
		return owner == null ? "" : owner.getQq();
	}


	public String getOwnerAddress() {
		return owner == null ? "" : owner.getAddress();
	}


	public String getOwnerEmail() {
		return owner == null ? "" : owner.getEmail();
	}


	/**
	 * Both the owner and its user must be present, or "" is returned.
	 */
	public String getOwnerUserName() {
		return owner == null || owner.getUser() == null ? "" : owner.getUser().getName();
	}


	public String getOwnerUserId() {
		return owner == null || owner.getUser() == null ? "" : owner.getUser().getUserId();
	}


	public String getCuttURL() {
		return cuttURL;
	}


	public void setCuttURL(String cuttURL) {
		this.cuttURL = cuttURL;
	}
}
