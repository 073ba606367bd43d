/*
 * Holds the list-level header of an article as plain fields with getters and setters and no
 * validation, so any value, null or zero is stored as given. The full constructor sets all 21
 * instance fields from positional arguments. The no-arg constructor leaves references null and
 * numbers zero until setters fill them. Article extends this class, reads these fields directly
 * from the same package, and uses imageId as the key into its content images.
 */
package com.dormevio.zhiyue.android.model.meta.article;

import com.dormevio.zhiyue.android.api.model.meta.SellItem;
import com.dormevio.zhiyue.android.api.model.meta.UserInfo;

public class ArticleMeta {
    static final String TAG = "ArticleMeta";
    /**
     * Fields have package access, so Article and other classes in this package can read and write
     * them without the accessors.
     */
    String id;
    String itemId;
    String title;
    long articleTime;
    String url;
    String shareText;
    String sourceName;
    /**
     * Key into Article's content image map; getMainImageInfo returns null when this is null or has
     * no entry there.
     */
    String imageId;
    int showType;
    String shareUrl;

    /**
     * The int settings below are stored and returned unchanged, and no value range is enforced by
     * this class.
     */
    int type;
    int href;
    int share;
    int cmtAble;
    int likeAble;
    int action;
    int pin;

    /**
     * sellItem and creator are held by reference, so changes made through a shared instance are
     * visible here.
     */
    SellItem sellItem;
    UserInfo creator;
    int direct;
    String orgUrl;

    public UserInfo getCreator() {
        return creator;
    }

    public SellItem getSellItem() {
        return sellItem;
    }

    public int getPin() {
        return pin;
    }

    public void setPin(int pin) {
        this.pin = pin;
    }

    /**
     * Leaves every reference null and every number 0, so getters return those defaults until the
     * matching setters run.
     */
    public ArticleMeta() {

    }

    /**
     * Callers must pass arguments in exactly this order, since several neighbouring parameters
     * share a type; Article's constructor relies on this order when it forwards its own
     * parameters.
     */
    public ArticleMeta(String id, String itemId, String title, long articleTime, String url, String shareText, String sourceName, String imageId,
                       int showType, String shareUrl, int type, int href, int share, int cmtAble, int likeAble, int action, int pin, SellItem sellItem, UserInfo creator, int direct, String orgUrl) {
        super();
        // Assignment order does not matter here because each statement sets an independent field
        // from its own parameter.
        this.cmtAble = cmtAble;
        this.likeAble = likeAble;
        this.action = action;
        this.id = id;
        this.itemId = itemId;
        this.title = title;
        this.articleTime = articleTime;
        this.url = url;
        this.shareText = shareText;
        this.sourceName = sourceName;
        this.imageId = imageId;
        this.showType = showType;
        this.shareUrl = shareUrl;
        this.type = type;
        this.href = href;
        this.share = share;
        this.pin = pin;
        this.sellItem = sellItem;
        this.creator = creator;
        this.direct = direct;
        this.orgUrl = orgUrl;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setSellItem(SellItem sellItem) {
        this.sellItem = sellItem;
    }

    public void setCreator(UserInfo creator) {
        this.creator = creator;
    }

    public int getCmtAble() {
        return this.cmtAble;
    }

    public void setCmtAble(int cmtAble) {
        this.cmtAble = cmtAble;
    }

    public int getLikeAble() {
        return likeAble;
    }

    public void setLikeAble(int likeAble) {
        this.likeAble = likeAble;
    }

    public int getAction() {
        return action;
    }

    public void setAction(int action) {
        this.action = action;
    }

    public int getShare() {
        return share;
    }

    public void setShare(int share) {
        this.share = share;
    }

    public int getHref() {
        return href;
    }

    public void setHref(int href) {
        this.href = href;
    }

    public String getItemId() {
        return itemId;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public int getShowType() {
        return this.showType;
    }

    public void setShowType(int showType) {
        this.showType = showType;
    }

    public void setImageId(String imageId) {
        this.imageId = imageId;
    }

    /**
     * Read by Article.getMainImageInfo to choose the main image.
     */
    public String getImageId() {
        return imageId;
    }

    /**
     * Article.merger logs this value for the incoming object.
     */
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public long getArticleTime() {
        return articleTime;
    }

    public void setArticleTime(long articleTime) {
        this.articleTime = articleTime;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getShareText() {
        return shareText;
    }

    public void setShareText(String shareText) {
        this.shareText = shareText;
    }

    public String getSourceName() {
        return sourceName;
    }

    public void setSourceName(String sourceName) {
        this.sourceName = sourceName;
    }

    public int getDirect() {
        return this.direct;
    }

    public void setDirect(int direct) {
        this.direct = direct;
    }

    public String getOrgUrl() {
        return orgUrl;
    }

    public void setOrgUrl(String orgUrl) {
        this.orgUrl = orgUrl;
    }
}
