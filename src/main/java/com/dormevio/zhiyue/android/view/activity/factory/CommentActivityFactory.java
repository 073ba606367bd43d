package com.dormevio.zhiyue.android.view.activity.factory;

import android.app.Activity;
import android.content.Intent;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.model.ZhiyueBundle;
import com.dormevio.zhiyue.android.model.meta.article.ArticleComment;
import com.dormevio.zhiyue.android.model.meta.article.ArticleStat;
import com.dormevio.zhiyue.android.model.meta.article.UserStat;
import com.dormevio.zhiyue.android.view.activity.article.ArticleCommentActivity;

import java.util.List;

/**
 * Opens the comment screen of an article. The comments, the viewer's state and the counts travel
 * as ZhiyueBundle handles, so the screen updates the article's own UserStat and ArticleStat. The
 * screen answers RESULT_OK with "bundle_comment_list" (handle of the new list) and "article_id"
 * when the comments changed.
 */
public class CommentActivityFactory {

	static final String KEY_COMMENTS = "comments";
	static final String KEY_USER_STAT = "userStat";
	static final String KEY_ARTICLE_ID = "articleId";
	static final String KEY_ARTICLE_STAT = "articleStat";
	static final String KEY_SHOW_INPUT = "showInput";

	public static final String RESULT_COMMENT_LIST = "bundle_comment_list";

	/**
	 * @param showInput opens the keyboard on the comment box at once
	 */
	public static void startForResult(Activity activity, List<ArticleComment> comments, UserStat userStat,
			String articleId, ArticleStat articleStat, boolean showInput, int requestCode) {
		Intent intent = new Intent(activity, ArticleCommentActivity.class);
		ZhiyueBundle bundle = ZhiyueBundle.getInstance();
		// Only long handles go into the Intent while the objects stay in ZhiyueBundle, so the
		// comment screen must run in this process.
		intent.putExtra(KEY_COMMENTS, bundle.put(comments));
		intent.putExtra(KEY_USER_STAT, bundle.put(userStat));
		intent.putExtra(KEY_ARTICLE_STAT, bundle.put(articleStat));
		intent.putExtra(KEY_ARTICLE_ID, articleId);
		intent.putExtra(KEY_SHOW_INPUT, showInput);
		activity.startActivityForResult(intent, requestCode);
		// Must follow startActivityForResult to set the animation of this launch.
		activity.overridePendingTransition(R.anim.push_right_in, R.anim.fade_out);
	}

	@SuppressWarnings("unchecked")
	public static List<ArticleComment> getInputComments(Intent intent) {
		// A missing extra is looked up as handle 0.
		return (List<ArticleComment>) ZhiyueBundle.getInstance().peek(intent.getLongExtra(KEY_COMMENTS, 0));
	}

	public static UserStat getInputUserStat(Intent intent) {
		return (UserStat) ZhiyueBundle.getInstance().peek(intent.getLongExtra(KEY_USER_STAT, 0));
	}

	public static ArticleStat getInputArticleStat(Intent intent) {
		return (ArticleStat) ZhiyueBundle.getInstance().peek(intent.getLongExtra(KEY_ARTICLE_STAT, 0));
	}

	public static String getInputArticleId(Intent intent) {
		return intent.getStringExtra(KEY_ARTICLE_ID);
	}

	public static boolean getInputShowInput(Intent intent) {
		// Without the extra the keyboard stays closed.
		return intent.getBooleanExtra(KEY_SHOW_INPUT, false);
	}

	public static Intent buildResult(List<ArticleComment> comments, String articleId) {
		Intent intent = new Intent();
		// A new handle for the returned list; the caller reads it under RESULT_COMMENT_LIST.
		intent.putExtra(RESULT_COMMENT_LIST, ZhiyueBundle.getInstance().put(comments));
		// This key is "article_id", not the input's "articleId"; readers of the result must use
		// this one.
		intent.putExtra("article_id", articleId);
		return intent;
	}
}
