package com.dormevio.zhiyue.android.model.meta.personal;

/**
 * 一个用户的一条评论 (buildUserComments): the article commented on and the comment, text or voice (type 1).
 */
public class MyCommentBvo extends CommentMessage {
}
