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
	String name;
	String status;
	String data;
	String ownerId;
	String ownerName;
	String buyerName;
	long createTime;
	List<OrderProductMeta> products;
	/**
	 * Read in step with products: index i of each list belongs to the same product.
	 */
	List<Integer> amounts;

	/** null for an unknown status */
	public OrderStatus getEnumStatus() {
		// No null check is needed, because equals against a constant name is false for a null
		// status. A null status therefore gives null.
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

	public String getName() {
		return name;
	}

	public String getStatus() {
		return status;
	}

	/** the customer's input, a JSON object of field name to value */
	public String getData() {
		return data;
	}

	public String getOwnerId() {
		return ownerId;
	}

	public String getOwnerName() {
		return ownerName;
	}

	public String getBuyerName() {
		return buyerName;
	}

	public long getCreateTime() {
		return createTime;
	}

	public List<OrderProductMeta> getProducts() {
		return products;
	}

	/** amount of each product, in the order of products */
	public List<Integer> getAmounts() {
		return amounts;
	}
}
