package com.dormevio.zhiyue.android.model.meta.order;

import java.util.List;

/**
 * 一个已下的订单 (a placed order, also the order of a message-centre item)
 */
public class OrderMessageMeta {

	public enum OrderStatus {
		un_confirm, confirmed
	}

	String id;
	String itemId;
	String name;
	String type;
	String status;
	String data;
	String ownerId;
	String ownerName;
	String buyerId;
	String buyerName;
	long createTime;
	List<OrderProductMeta> products;
	List<Integer> amounts;

	/** null for an unknown status */
	public OrderStatus getEnumStatus() {
		for (OrderStatus s : OrderStatus.values()) {
			if (s.name().equals(status)) {
				return s;
			}
		}
		return null;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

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

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	/** the customer's input, a JSON object of field name to value */
	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}

	public String getOwnerId() {
		return ownerId;
	}

	public void setOwnerId(String ownerId) {
		this.ownerId = ownerId;
	}

	public String getOwnerName() {
		return ownerName;
	}

	public void setOwnerName(String ownerName) {
		this.ownerName = ownerName;
	}

	public String getBuyerId() {
		return buyerId;
	}

	public void setBuyerId(String buyerId) {
		this.buyerId = buyerId;
	}

	public String getBuyerName() {
		return buyerName;
	}

	public void setBuyerName(String buyerName) {
		this.buyerName = buyerName;
	}

	public long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	public List<OrderProductMeta> getProducts() {
		return products;
	}

	public void setProducts(List<OrderProductMeta> products) {
		this.products = products;
	}

	/** amount of each product, in the order of products */
	public List<Integer> getAmounts() {
		return amounts;
	}

	public void setAmounts(List<Integer> amounts) {
		this.amounts = amounts;
	}
}
