/*
 * Holds one user record read from a server reply, adding fields beside those inherited from
 * UserInfo. ZhiyueModel reads lists of these from the block list and wraps a single one in a User
 * for the user-info call. Some flags have setters so code can change the record after it is read.
 * Others (blockComment, role, desc, block, phone) have only getters, so holders of the object can
 * read them but cannot change them through this class.
 */
package com.dormevio.zhiyue.android.api.model.meta;

import com.dormevio.zhiyue.android.model.meta.region.PortalRegion;

/**
 * A user as the server sends it. The flags are integers: anonymous 1, role 1 = admin, vip 1;
 * createTime and expireSeconds are seconds, expireSeconds -1 = never expires.
 */
public class VoUserMe extends UserInfo {
	private long createTime;
	private int anonymous;
	private int blockComment;
	private int role;
	private long expireSeconds;
	private int vip;
	private VendorsVo vendors;
	private String desc;
	private int blocked;
	private int block;
	private String phone;
	private int following;
	/**
	 * The user's region object; ZhiyueModel.updateRegion sets the same type on the current User
	 * after the server accepts it.
	 */
	private PortalRegion region;

	public long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	public int getAnonymous() {
		return anonymous;
	}

	public void setAnonymous(int anonymous) {
		this.anonymous = anonymous;
	}

	public int getBlockComment() {
		return blockComment;
	}

	public int getRole() {
		return role;
	}

	public long getExpireSeconds() {
		return expireSeconds;
	}

	public void setExpireSeconds(long expireSeconds) {
		this.expireSeconds = expireSeconds;
	}

	public int getVip() {
		return vip;
	}

	public void setVip(int vip) {
		this.vip = vip;
	}

	public VendorsVo getVendors() {
		return vendors;
	}

	public void setVendors(VendorsVo vendors) {
		this.vendors = vendors;
	}

	public String getDesc() {
		return desc;
	}

	public int getBlocked() {
		return blocked;
	}

	public void setBlocked(int blocked) {
		this.blocked = blocked;
	}

	public int getBlock() {
		return block;
	}

	public String getPhone() {
		return phone;
	}

	public int getFollowing() {
		return following;
	}

	public void setFollowing(int following) {
		this.following = following;
	}

	public PortalRegion getRegion() {
		return region;
	}

	public void setRegion(PortalRegion region) {
		this.region = region;
	}
}
