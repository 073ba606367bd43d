package com.dormevio.zhiyue.android.model.meta.article;

/**
 * Counts of an article.
 */
public class ArticleStat {
    int likeCount;

    public int getLikeCount() {
        return likeCount;
    }

    public void setLikeCount(int likeCount) {
        this.likeCount = likeCount;
    }
}
