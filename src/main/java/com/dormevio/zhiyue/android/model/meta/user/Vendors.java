package com.dormevio.zhiyue.android.model.meta.user;

import com.dormevio.zhiyue.android.api.model.meta.VendorsVo;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

/**
 * The SNS accounts bound by one user.
 */
public class Vendors {

	/** vendor ids (the share target is the id plus ","): 新浪微博, 腾讯微博, QQ, 人人网 */
	public static final String SINA = "1";
	public static final String QQ_WEIBO = "2";
	public static final String QQ = "3";
	public static final String RENREN = "4";

	/** 可绑定的, in list order */
	public static final String[] ALL = { SINA, QQ_WEIBO, QQ, RENREN };
	/** 可分享到的 */
	public static final String[] SHARE = { SINA, QQ_WEIBO, RENREN };

	// 不提供 getter：owner 若写进 JSON，User 与 Vendors 会互相递归
	final VendorsVo vendors;
	/**
	 * Null for a Vendors read back from JSON.
	 */
	final User owner;

	public Vendors(VendorsVo vendors, User owner) {
		this.vendors = vendors;
		this.owner = owner;
	}

	/** read back from the stored user's JSON (the owner is the user being read) */
	@JsonCreator(mode = JsonCreator.Mode.DELEGATING)
	Vendors(VendorsVo vendors) {
		// owner is always null for an object created this way.
		this(vendors, null);
	}

	/** written into the stored user's JSON as the server's form */
	@JsonValue
	VendorsVo toVo() {
		return vendors;
	}

	public static String getVenderName(String venderId) {
		if (SINA.equals(venderId)) {
			return "新浪微博";
		} else if (QQ_WEIBO.equals(venderId)) {
			return "腾讯微博";
		} else if (QQ.equals(venderId)) {
			return "QQ";
		} else if (RENREN.equals(venderId)) {
			return "人人网";
		}
		// An unknown id comes back unchanged as its own name.
		return venderId;
	}

	/**
	 * bind and unbind change the shared list, so reads take the same lock and never iterate it
	 * while it is being changed.
	 */
	public synchronized boolean isBound(String venderId) {
		return find(venderId) != null;
	}

	/** the bound account's name, null when not bound */
	public synchronized String getAccountName(String venderId) {
		VendorsVo.Vender vender = find(venderId);
		return vender == null ? null : vender.getName();
	}

	public synchronized void bind(String venderId, String account) {
		VendorsVo.Vender vender = find(venderId);
		if (vender == null) {
			// A new binding is appended. An existing one only has its name replaced, so each id
			// appears at most once.
			vendors.getVenders().add(new VendorsVo.Vender(venderId, account));
		} else {
			vender.setName(account);
		}
	}

	public synchronized void unbind(String venderId) {
		VendorsVo.Vender vender = find(venderId);
		if (vender != null) {
			vendors.getVenders().remove(vender);
		}
	}

	/**
	 * Not synchronized. Call it only while holding this object's lock, as the public methods do.
	 */
	private VendorsVo.Vender find(String venderId) {
		for (VendorsVo.Vender vender : vendors.getVenders()) {
			// Entries with a null id are skipped, and a null venderId never matches anything.
			if (vender.getId() != null && vender.getId().equals(venderId)) {
				return vender;
			}
		}
		return null;
	}
}
