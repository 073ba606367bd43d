package com.dormevio.zhiyue.android.model.meta.article;

/**
 * The viewer's state on one article: liked (1 = liked), read, commented.
 */
public class UserStat {
    /**
     * An int, not a boolean: 1 means liked.
     */
    int liked;
    boolean readed;
    boolean commented;

    public int getLiked() {
        return liked;
    }

    public void setLiked(int liked) {
        this.liked = liked;
    }

    public boolean isReaded() {
        return readed;
    }

    public void setReaded(boolean readed) {
        this.readed = readed;
    }

    public boolean isCommented() {
        return commented;
    }

    public void setCommented(boolean commented) {
        this.commented = commented;
    }

    /**
     * Takes the other's values, so whoever holds this instance sees the newer state.
     */
    public void meger(UserStat other) {
        this.liked = other.liked;
        this.readed = other.readed;
        this.commented = other.commented;
    }
}
