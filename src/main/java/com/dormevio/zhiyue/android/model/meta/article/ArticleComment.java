package com.dormevio.zhiyue.android.model.meta.article;

/**
 * One comment of an article: text (type 0) or voice (type 1, audioId and seconds, text optional);
 * replyName is the author of the comment it answers. time in milliseconds.
 */
public class ArticleComment {

    /**
     * Only voice has a constant here. A text comment is type 0, so tell the kinds apart by
     * comparing with TYPE_VOICE.
     */
    public static final int TYPE_VOICE = 1;

    private String id;
    private String userId;
    private String userName;
    private String avatar;
    private String text;
    private long time;
    private int type;
    private String audioId;
    private int seconds;
    private String replyName;

    public String getId() {
        return id;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getText() {
        return text;
    }

    public long getTime() {
        return time;
    }

    public int getType() {
        return type;
    }

    public String getAudioId() {
        return audioId;
    }

    public int getSeconds() {
        return seconds;
    }

    public String getReplyName() {
        return replyName;
    }
}
