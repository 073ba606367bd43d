package com.dormevio.zhiyue.android.api.model.meta;

import java.util.ArrayList;
import java.util.List;

/**
 * The SNS accounts a user has bound, as the server sends them: one entry per bound vendor.
 */
public class VendorsVo {

	/** 一个已绑定的帐号: vendor id and the account's name */
	public static class Vender {
		private String id;
		private String name;

		public Vender() {
		}

		public Vender(String id, String name) {
			this.id = id;
			this.name = name;
		}

		public String getId() {
			return id;
		}

		public String getName() {
			return name;
		}

		/**
		 * The name can change after construction; the id cannot.
		 */
		public void setName(String name) {
			this.name = name;
		}
	}

	private List<Vender> venders = new ArrayList<Vender>();

	public List<Vender> getVenders() {
		return venders;
	}

	public void setVenders(List<Vender> venders) {
		// Null becomes an empty list, so callers can iterate without a null check; a given list is
		// kept, not copied.
		this.venders = venders == null ? new ArrayList<Vender>() : venders;
	}
}
