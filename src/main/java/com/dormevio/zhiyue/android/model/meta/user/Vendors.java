package com.dormevio.zhiyue.android.model.meta.user;

import com.dormevio.zhiyue.android.api.model.meta.VendorsVo;

/**
 * The SNS accounts bound by one user.
 */
public class Vendors {
	// 不提供 getter：owner 若写进 JSON，User 与 Vendors 会互相递归
	final VendorsVo vendors;
	final User owner;

	public Vendors(VendorsVo vendors, User owner) {
		this.vendors = vendors;
		this.owner = owner;
	}
}
