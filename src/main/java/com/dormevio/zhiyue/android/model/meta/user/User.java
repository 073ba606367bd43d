/*
 * Holds one user's profile and account flags. It is built either empty, for setters and JSON
 * binding, or from a VoUserMe. When built from a VoUserMe, integer flags become booleans and
 * vendors are wrapped with a back reference to this user. An expiry derived from createTime and
 * expireSeconds drives isVip, isAdmin and isAnonymous, so an expired account reads as anonymous,
 * not VIP and not admin.
 */
package com.dormevio.zhiyue.android.model.meta.user;

import com.dormevio.zhiyue.android.api.model.meta.VoUserMe;
import com.dormevio.zhiyue.android.model.meta.region.PortalRegion;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

public class User {

    String id;
    String name;
    String avatar;
    long createTime;
    boolean anonymous;
    int blockComment;
    int role;

    /**
     * Lifetime in seconds counted from createTime; -1 means the account never expires (see
     * expired()).
     */
    long expireSeconds;
    int vip;
    Vendors vendors;
    String desc;
    boolean blocked;
    boolean block;
    String phone;
    boolean following;
    PortalRegion region;

    public User() {
    }

    public User(VoUserMe voUserMe) {
        id = voUserMe.getUserId();
        name = voUserMe.getName();
        avatar = voUserMe.getAvatar();
        createTime = voUserMe.getCreateTime();
        // Only the exact value 1 counts as anonymous, so a value of 2 gives false; the blocked,
        // block and following flags below instead treat any non-zero value as true.
        anonymous = voUserMe.getAnonymous() == 1;
        blockComment = voUserMe.getBlockComment();
        role = voUserMe.getRole();

        expireSeconds = voUserMe.getExpireSeconds();
        vip = voUserMe.getVip();
        // A null vendors value stays null; otherwise the wrapper is given this user as its owner.
        vendors = voUserMe.getVendors() == null ? null : new Vendors(voUserMe.getVendors(), this);
        desc = voUserMe.getDesc();
        blocked = voUserMe.getBlocked() != 0;
        block = voUserMe.getBlock() != 0;
        phone = voUserMe.getPhone();
        following = voUserMe.getFollowing() != 0;
        region = voUserMe.getRegion();
    }

    public PortalRegion getRegion() {
        return region;
    }

    public String getRegionName() {
        // Yields an empty string rather than null when no region is set.
        return region == null ? "" : region.getName();
    }

    public void setRegion(PortalRegion region) {
        this.region = region;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setAnonymous(boolean anonymous) {
        this.anonymous = anonymous;
    }

    public void setBlockComment(int blockComment) {
        this.blockComment = blockComment;
    }

    public void setRole(int role) {
        this.role = role;
    }

    public void setFollowing(boolean following) {
        this.following = following;
    }

    public void setId(String id) {
        this.id = id;
    }

    public boolean isFollowing() {
        return following;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public boolean isBlock() {
        return block;
    }

    public void setBlock(boolean block) {
        this.block = block;
    }

    public boolean isBlocked() {
        return blocked;
    }

    public void setBlocked(boolean blocked) {
        this.blocked = blocked;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public Vendors getVendors() {
        return vendors;
    }

    public void setVendors(Vendors vendors) {
        this.vendors = vendors;
    }

    public long getExpireSeconds() {
        return expireSeconds;
    }

    public void setExpireSeconds(long expireSeconds) {
        this.expireSeconds = expireSeconds;
    }

    @JsonProperty
    public int getVip() {
        return vip;
    }

    /**
     * Keeps the derived boolean out of JSON, so the "vip" property is read and written only as the
     * raw int through getVip/setVip.
     */
    @JsonIgnore
    public boolean isVip() {
        // True only for vip == 1 on an account that has not expired.
        return vip == 1 && !expired();
    }

    @JsonProperty
    public void setVip(int vip) {
        this.vip = vip;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getAvatar() {
        return avatar;
    }

    public long getCreateTime() {
        return createTime;
    }

    public boolean isAnonymous() {
        // An expired account reports anonymous even when the stored flag is false.
        return anonymous || expired();
    }

    public int getBlockComment() {
        return blockComment;
    }

    public int getRole() {
        return role;
    }

    public boolean isAdmin() {
        // Role 1 grants admin only while the account has not expired.
        return role == 1 && !expired();
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    /**
     * createTime is treated as seconds. Example: with createTime 1000 and expireSeconds 3600, the
     * account is still valid at 4600 s and expired at 4601 s, because the check is strictly
     * greater. With expireSeconds -1 it never expires.
     */
    private boolean expired() {
        return getExpireSeconds() != -1 && System.currentTimeMillis() / 1000 - createTime > getExpireSeconds();
    }

}
