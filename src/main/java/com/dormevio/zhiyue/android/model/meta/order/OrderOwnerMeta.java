package com.dormevio.zhiyue.android.model.meta.order;

import com.dormevio.zhiyue.android.api.model.meta.VoUserMe;

/**
 * The owner of an order item: contact fields and the user behind it.
 */
public class OrderOwnerMeta {
	/**
	 * Plain strings from the server, any of which may be null. user is the account behind the
	 * owner, kept apart from these contact fields.
	 */
	String name;
	String memo;
	String tel;
	String qq;
	String address;
	String email;
	VoUserMe user;

	public String getName() {
		return name;
	}

	public String getMemo() {
		return memo;
	}

	public String getTel() {
		return tel;
	}

	public String getQq() {
		return qq;
	}

	public String getAddress() {
		return address;
	}

	public String getEmail() {
		return email;
	}

	public VoUserMe getUser() {
		return user;
	}
}
