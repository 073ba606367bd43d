/*
 * Holds an article's like and comment counts as plain mutable ints, both zero until set.
 */
package com.dormevio.zhiyue.android.model.meta.article;

/**
 * Counts of an article.
 */
public class ArticleStat {
    int likeCount;
    int commentCount;

    public int getLikeCount() {
        return likeCount;
    }

    public void setLikeCount(int likeCount) {
        this.likeCount = likeCount;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
    }
}
