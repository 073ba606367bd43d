/*
 * Holds one contact record; TougaoDraft stores one in its contact field.
 */
package com.dormevio.zhiyue.android.model.meta.user;

/**
 * 联系方式: the name, address and phone a contribution can carry.
 */
public class Contact {

	String id;
	String name;
	String address;
	String phone;

	public Contact() {
	}

	public Contact(String id, String name, String address, String phone) {
		this.id = id;
		this.name = name;
		this.address = address;
		this.phone = phone;
	}

	/**
	 * id has no setter. Only the four-argument constructor sets it, and the no-argument one leaves
	 * it null.
	 */
	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}
}
