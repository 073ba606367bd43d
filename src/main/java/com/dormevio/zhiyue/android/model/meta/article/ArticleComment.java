package com.dormevio.zhiyue.android.model.meta.article;

/**
 * One comment of an article: text (type 0) or voice (type 1, audioId and seconds, text optional);
 * replyName is the author of the comment it answers. time in milliseconds.
 */
public class ArticleComment {

    public static final int TYPE_TEXT = 0;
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

    public void setId(String id) {
        this.id = id;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getAudioId() {
        return audioId;
    }

    public void setAudioId(String audioId) {
        this.audioId = audioId;
    }

    public int getSeconds() {
        return seconds;
    }

    public void setSeconds(int seconds) {
        this.seconds = seconds;
    }

    public String getReplyName() {
        return replyName;
    }

    public void setReplyName(String replyName) {
        this.replyName = replyName;
    }
}
