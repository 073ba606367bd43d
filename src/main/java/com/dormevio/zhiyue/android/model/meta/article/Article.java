/*
 * Extends the ArticleMeta header fields with the detail parts of an article: stats, comments, body
 * content, a note, per-user stats, a user map, a creator id and related lists. Image lookups go
 * through the content's image map, keyed by image id, and the header's imageId picks the main
 * image. merger folds another Article into this one. It replaces only the parts the other object
 * carries, and it combines user stats instead of overwriting them.
 */
package com.dormevio.zhiyue.android.model.meta.article;

import com.dormevio.zhiyue.android.api.model.meta.ImageInfo;
import com.dormevio.zhiyue.android.api.model.meta.RelatedArticleList;
import com.dormevio.zhiyue.android.api.model.meta.SellItem;
import com.dormevio.zhiyue.android.api.model.meta.UserInfo;
import com.dormevio.zhiyue.android.model.meta.user.User;
import com.dormevio.zhiyue.android.utils.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Article extends ArticleMeta {

    ArticleStat stat;
    /**
     * Null after the no-arg constructor and an empty list after the full one; merger and
     * setComment swap in the caller's list reference rather than copying it.
     */
    List<ArticleComment> comment;
    ArticleContent content;
    ArticleNote note;
    UserStat userStat;
    Map<String, User> users;//可能为null
    String creater;
    List<RelatedArticleList> related;

    public Map<String, User> getUsers() {
        return users;
    }

    public void setUsers(Map<String, User> users) {
        this.users = users;
    }

    public String getCreater() {
        return creater;
    }

    public void setCreater(String creater) {
        this.creater = creater;
    }

    public List<RelatedArticleList> getRelated() {
        return related;
    }

    public void setRelated(List<RelatedArticleList> related) {
        this.related = related;
    }

    public Article() {

    }

    /**
     * Arguments go to ArticleMeta by position, so ariSummary lands in shareText, ariImage in
     * imageId, iid in itemId and commAble in cmtAble; many adjacent int parameters mean a swapped
     * argument still compiles.
     */
    public Article(String id, String iid, String ariTitle, long ariTime, String ariUrl,
                   String ariSummary, String ariSource, String ariImage, int showType,
                   String shareUrl, int type, int href,
                   int share, int commAble, int likeAble, int action, int pin, SellItem sellItem, UserInfo creator, int direct, String orgUrl) {
        super(id, iid, ariTitle, ariTime, ariUrl, ariSummary, ariSource, ariImage, showType, shareUrl, type, href, share,
                commAble, likeAble, action, pin, sellItem, creator, direct, orgUrl);

        // A zero-capacity empty list lets getComment return a usable list for objects built this
        // way, without allocating backing space.
        comment = new ArrayList<ArticleComment>(0);
    }

    public void setUserStat(UserStat userStat) {
        this.userStat = userStat;
    }

    public UserStat getUserStat() {
        return userStat;
    }

    public List<ArticleComment> getComment() {
        return comment;
    }

    /**
     * Uses the header's imageId as the key, so it returns null when imageId is null, content is
     * null, content has no image map, or the map has no entry for that id.
     */
    public ImageInfo getMainImageInfo() {
        return getImageInfo(getImageId());
    }

    public ImageInfo getImageInfo(String imgId) {
        if (imgId != null && content != null) {
            HashMap<String, ImageInfo> map = content.getImages();
            if (map != null) {
                return map.get(imgId);
            }
        }

        return null;
    }

    /**
     * Each of content, stat, note and comment is replaced only when data has a non-null value, so
     * a partial object leaves the existing parts in place; for example, data carrying only stat
     * updates stat and keeps content. users, creater, related and the ArticleMeta fields are not
     * touched, and data must be non-null because its id is logged first.
     */
    public void merger(Article data) {
        Log.d("Article", "merger article " + data.getId());
        if (data.getContent() != null)
            this.content = data.getContent();

        if (data.getStat() != null)
            this.stat = data.getStat();

        if (data.getNote() != null)
            this.note = data.getNote();

        if (data.getComment() != null)
            this.comment = data.getComment();

        // With no userStat yet, the incoming one is adopted as is; otherwise the existing instance
        // absorbs it through meger, so references held to the old userStat see the merged values.
        if (data.getUserStat() != null) {
            if (userStat == null)
                setUserStat(data.getUserStat());
            else
                userStat.meger(data.getUserStat());
        }
    }

    public void setComment(List<ArticleComment> comment) {
        this.comment = comment;
    }

    public void setContent(ArticleContent content) {
        this.content = content;
    }

    public void setStat(ArticleStat stat) {
        this.stat = stat;
    }

    public void setNote(ArticleNote note) {
        this.note = note;
    }

    /**
     * Reports 0 when no stat has been set, so callers need no null check.
     */
    public int getLikeCount() {
        return stat == null ? 0 : stat.getLikeCount();
    }

    public ArticleContent getContent() {
        return content;
    }

    public ArticleStat getStat() {
        return stat;
    }

    public ArticleNote getNote() {
        return note;
    }

}
