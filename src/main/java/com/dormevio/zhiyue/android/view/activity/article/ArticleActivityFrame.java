/*
 * Base activity for article screens: it loads the current card atom from saved state or from the
 * launching intent, and finishes at once if there is none. It then sends a view commit for an
 * unread article that has a clip, marks the article read and logs entry. Subclasses supply the
 * like view and the share image index, assign footer, and call initFooter to show the like and
 * comment state. Clicks route to onLike, onShare and startCommentActivity. finish reports
 * MODIFY_LIKED when the liked flag changed since creation, and onSaveInstanceState writes the atom
 * as JSON so makeAtom can restore it.
 */
package com.dormevio.zhiyue.android.view.activity.article;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.api.io.exception.JsonFormaterException;
import com.dormevio.zhiyue.android.api.model.meta.ImageInfo;
import com.dormevio.zhiyue.android.api.provider.LoggerProvider;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.article.Article;
import com.dormevio.zhiyue.android.model.meta.article.ArticleStat;
import com.dormevio.zhiyue.android.model.meta.article.UserStat;
import com.dormevio.zhiyue.android.model.meta.card.CardMetaAtom;
import com.dormevio.zhiyue.android.model.meta.clip.Clip;
import com.dormevio.zhiyue.android.model.transform.ArticleContentTransform;
import com.dormevio.zhiyue.android.utils.ThemeUtils;
import com.dormevio.zhiyue.android.utils.bitmap.ZhiyueScopedImageFetcher;
import com.dormevio.zhiyue.android.utils.json.JsonObjectMapper;
import com.dormevio.zhiyue.android.utils.json.JsonParser;
import com.dormevio.zhiyue.android.utils.json.JsonWriter;
import com.dormevio.zhiyue.android.utils.trace.ZhiyueEventTrace;
import com.dormevio.zhiyue.android.view.activity.FrameActivityBase;
import com.dormevio.zhiyue.android.view.activity.article.commentview.CommentWidget;
import com.dormevio.zhiyue.android.view.activity.article.likeview.LikeView;
import com.dormevio.zhiyue.android.view.activity.article.likeview.LikeViewController;
import com.dormevio.zhiyue.android.view.activity.community.ShareAction;
import com.dormevio.zhiyue.android.view.activity.community.ShareInfo;
import com.dormevio.zhiyue.android.view.activity.factory.ArticleActivityFactory;
import com.dormevio.zhiyue.android.view.activity.factory.CommentActivityFactory;
import com.dormevio.zhiyue.android.view.ayncio.ViewArticleCommiter;

import java.util.List;

public abstract class ArticleActivityFrame extends FrameActivityBase {

	/**
	 * Callback that receives the atom of the article to open.
	 */
	public interface GotoArticle {
		void gotoArticle(CardMetaAtom atom);
	}

	protected ZhiyueApplication zhiyueApplication;
	protected ZhiyueModel zhiyueModel;

	public static final String BUNDLE_COMMENT_LIST = "BUNDLE_COMMENT_LIST";
	protected static final String BOUNDLE_ATOM = "atom";

	/**
	 * Result codes for the calling activity; of these, only MODIFY_LIKED is set in this class, by
	 * finish.
	 */
	public static final int COMMENTED = 5;
	public static final int MODIFY_LIKED = 1;
	public static final int DELETED = 2;

	public static final int BLOCK_USER = 3;
	public static final int BOTH_DELETED_BLOCKE_USER = 4;

	protected String title;
	/**
	 * Liked flag captured in onCreate before any like action, so finish can tell whether the user
	 * changed it.
	 */
	protected int oldLikeStat;
	protected boolean needLike;
	protected boolean needShare;
	protected boolean showLink;
	protected boolean needComment;
	protected ArticleContentTransform articleContentTransform;
	protected ZhiyueScopedImageFetcher imageFetcher;
	protected LayoutInflater inflater;

	/**
	 * Null only when makeAtom found no atom, and then onCreate finishes at once; getArticle,
	 * getClip and getArticleType dereference it without checks.
	 */
	protected CardMetaAtom curAtom;

	/**
	 * Never assigned here; initFooter dereferences it, so a subclass must set it first.
	 */
	protected FooterViewBase footer;
	private static final String TAG = "ArticleActivityFrame";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		zhiyueApplication = (ZhiyueApplication) getApplication();
		zhiyueModel = zhiyueApplication.getZhiyueModel();
		inflater = getLayoutInflater();
		/** 上报用户浏览文章事件 */
		ZhiyueEventTrace.viewArticle(this);
		imageFetcher = zhiyueApplication.createScopedImageFetcher();
		articleContentTransform = zhiyueApplication.getArticleContentTransform();
		Intent intent = getIntent();
		needLike = ArticleActivityFactory.getInputNeedLike(intent);
		needShare = ArticleActivityFactory.getInputNeedShare(intent);
		showLink = ArticleActivityFactory.getInputShowLink(intent);
		needComment = ArticleActivityFactory.getInputNeedComment(intent);
		// Must run before anything calls getArticle, since every article accessor reads curAtom.
		makeAtom(savedInstanceState, intent);
		// finish is safe to call here because it skips logging and the result check when curAtom
		// is null.
		if (curAtom == null) {
			notice("文章数据不完整");
			finish();
			return;
		}
		setOldLikeStat(curAtom.getArticle().getUserStat().getLiked());

		Article article = curAtom.getArticle();
		UserStat userStat = article.getUserStat();
		// A commit is sent only when the article is unread and has a clip; a clip without meta
		// still commits, using the default clipId.
		if (!userStat.isReaded()) {
			Clip clip = curAtom.getClip();
			if (clip != null) {
				String clipId = "";
				if (clip.getMeta() != null) {
					clipId = clip.getMeta().getItemId();
				}
				new ViewArticleCommiter("c", clipId, article.getId(), zhiyueModel).execute();
			}
		}
		// Set locally whether or not a commit was sent, so a saved and restored atom will not
		// trigger the commit again.
		userStat.setReaded(true);
		zhiyueModel.log(LoggerProvider.Type.article, LoggerProvider.Action.enter, getArticle().getId(), null, null);
	}

	/**
	 * When parsing the saved JSON fails, the atom from the intent is used instead, so the screen
	 * still opens.
	 */
	private void makeAtom(Bundle savedInstanceState, Intent intent) {
		// if we have saved instance, we should get the data from the saved data.
		if (savedInstanceState != null) {
			final String atomstr = savedInstanceState.getString(BOUNDLE_ATOM);
			try {
				curAtom = JsonParser.getValue(JsonObjectMapper.getObjectMapper(), atomstr, CardMetaAtom.class);
			} catch (DataParserException e) {
				e.printStackTrace();
				curAtom = ArticleActivityFactory.getInputAtom(intent);
			}
		} else {
			curAtom = ArticleActivityFactory.getInputAtom(intent);
		}
	}

	/**
	 * reset runs first because setLiked and setCommented only turn state on; without it a previous
	 * liked or commented look would stay. The liked mark shows only when the value is exactly 1.
	 */
	protected void initFooter() {
		final UserStat userStat = getArticle().getUserStat();
		footer.reset();
		if (userStat.getLiked() == 1) {
			footer.setLiked();
		}
		if (userStat.isCommented()) {
			footer.setCommented();
		}
		final ArticleStat articleStat = getArticle().getStat();

		footer.setLikeCount(articleStat.getLikeCount());
		footer.setCommentCount(articleStat.getCommentCount());
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// If serialization fails, only the stack trace is printed and no atom key is written to
		// the bundle.
		try {
			String atomstr = JsonWriter.writeValue(curAtom);
			outState.putString(BOUNDLE_ATOM, atomstr);
		} catch (JsonFormaterException e) {
			e.printStackTrace();
		}
		super.onSaveInstanceState(outState);
	}

	protected abstract LikeView getLikeView();

	protected abstract int getShareImageIndex();

	/**
	 * Field initializers call the activity's findViewById, so an instance must be created after
	 * the content view holding R.id.footer is set. The comment count view is looked up on the
	 * whole activity, not inside footer.
	 */
	protected class FooterViewBase {
		protected final View footer = findViewById(R.id.footer);
		protected final LikeView likeView = new LikeView(footer.findViewById(R.id.btn_article_like_container),
				(ImageButton) footer.findViewById(R.id.btn_article_like_image),
				(TextView) footer.findViewById(R.id.like_num),
				ThemeUtils.themingResInFrame(getThisContext(), R.drawable.article_like__ios7),
				ThemeUtils.themingResInFrame(getThisContext(), R.drawable.article_liked__ios7));

		protected final ImageButton shareButton = (ImageButton) footer.findViewById(R.id.footer_share);
		protected final CommentWidget commentView = new CommentWidget(
				footer.findViewById(R.id.btn_article_comment_container),
				(ImageButton) footer.findViewById(R.id.btn_article_comment_image),
				(TextView) findViewById(R.id.comment_num));

		public FooterViewBase() {
		}

		/**
		 * Share visibility is applied to the button's parent container, so anything placed beside
		 * the button hides with it.
		 */
		public void setNeedLikeAndShare(boolean needLikeIn, boolean needShareIn, boolean needCommentIn){
			likeView.setVisibility(needLikeIn ? View.VISIBLE : View.GONE);
			((View) shareButton.getParent()).setVisibility(needShareIn ? View.VISIBLE : View.GONE);
			commentView.setVisibility(needCommentIn ? View.VISIBLE : View.GONE);
		}

		public LikeView getLikeView() {
			return likeView;
		}

		public void setCommentCount(int commentCount) {
			commentView.setCommentCount(commentCount);
		}

		public void setCommented() {
			commentView.setCommented();
		}

		public void setLikeCount(int likeCount) {
			likeView.setLikeCount(likeCount);
		}

		public void setLiked() {
			likeView.setLiked();
		}

		/**
		 * Clears both widgets; initFooter then sets them again from the article's current stats.
		 */
		public void reset() {
			likeView.reset();
			commentView.reset();
		}

	}

	protected void setOldLikeStat(int oldLikeStat) {
		this.oldLikeStat = oldLikeStat;
	}

	@Override
	public void finish() {
		// Guards the path where onCreate finishes because the atom was missing.
		if (curAtom != null) {
			if (getArticle().getUserStat().getLiked() != oldLikeStat) {
				setResult(MODIFY_LIKED);
			}

			zhiyueModel.log(LoggerProvider.Type.article, LoggerProvider.Action.exit, getArticle().getId(), null, null);
		}
		super.finish();
		// The transition is set right after super.finish so it applies to this activity's exit.
		super.overridePendingTransition(R.anim.fade_in_with_scale, R.anim.push_right_out);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Lets image work that was cut short in onPause run again once the screen is visible.
		imageFetcher.setExitTasksEarly(false);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Stops pending image tasks early and flushes the cache while the activity is paused.
		imageFetcher.setExitTasksEarly(true);
		imageFetcher.flushCache();
	}

	public static final String ARTICLE_ID = "ARTICLE_ID";

	public static final String IMAGE_INFO_ID = "imageInfoId";

	public void onLikeClick(View view) {
		onLike(getArticle(), getLikeView());
	}

	public void onShareClick(View view) {
		onShare(getArticle());
	}

	public void onCommentClick(View view) {
		startCommentActivity(getArticle());
	}

	protected void startCommentActivity() {
		startCommentActivity(getArticle());
	}

	protected Article getArticle() {
		return curAtom.getArticle();
	}

	protected CardMetaAtom.ArticleType getArticleType() {
		return curAtom.getArticleType();
	}

	protected Clip getClip() {
		return curAtom.getClip();
	}

	/**
	 * Launched for result with REQUEST_COMMENTS, so the outcome comes back through
	 * onActivityResult.
	 */
	protected void startCommentActivity(Article article) {
		CommentActivityFactory.startForResult(ArticleActivityFrame.this, article.getComment(), article.getUserStat(),
				article.getId(), article.getStat(), false, REQUEST_COMMENTS);
	}

	protected static final int REQUEST_COMMENTS = 5;

	/**
	 * getShareImageIndex must give a position inside the image list whenever the list is not
	 * empty. For example, with three images and index 1, the second image's URL becomes the share
	 * image. With no images, the ShareInfo is built without an image URL.
	 */
	protected void onShare(Article article) {
		List<ImageInfo> candiateImageInfos = article.getContent().getImageInfos();
		int shareImageIndex = getShareImageIndex();
		ShareInfo shareInfo = new ShareInfo("", article.getTitle(), article.getId(), article.getShareText(),
				shareImageIndex, article.getShareUrl(), candiateImageInfos, null);

		if(candiateImageInfos != null && !candiateImageInfos.isEmpty()){
			ImageInfo imageInfo = candiateImageInfos.get(shareImageIndex);
			String url = articleContentTransform.getImageUrl(imageInfo.getImageId(), imageInfo);
			shareInfo.setImageUrl(url);
		}


		ShareAction shareAction = new ShareAction(this, shareInfo, imageFetcher, zhiyueModel, articleContentTransform,
				inflater);
		// When the chosen Weibo account is not bound, the bind flow is started with the three
		// share request codes, so its result returns to onActivityResult.
		shareAction.setWeiboNotBindOnShareCallback(new ShareAction.WeiboNotBindOnShareCallback() {

			@Override
			public void onNotBind(ShareInfo shareInfo, String snsId) {
				ShareAction.gotoBindSns(getActivity(), snsId, BIND_SINA_FOR_SHARE_FLAG, BIND_QQ_WEIBO_FOR_SHARE_FLAG, BIND_RENREN_FOR_SHARE_FLAG);
			};
		});

		shareAction.getDialog().show();
	}

	/**
	 * Rebuilds the same ShareInfo as onShare, because the one built there is not kept, and passes
	 * it on so ShareAction can finish the share after binding. The same index rule as onShare
	 * applies.
	 */
	protected void onShareBindActivityResult(int requestCode, int resultCode, Intent data, Article article) {
		List<ImageInfo> candiateImageInfos = article.getContent().getImageInfos();
		int shareImageIndex = getShareImageIndex();
		ShareInfo shareInfo = new ShareInfo("", article.getTitle(), article.getId(), article.getShareText(),
				shareImageIndex, article.getShareUrl(), candiateImageInfos, null);
		if(candiateImageInfos != null && !candiateImageInfos.isEmpty()){
			ImageInfo imageInfo = candiateImageInfos.get(shareImageIndex);
			String url = articleContentTransform.getImageUrl(imageInfo.getImageId(), imageInfo);
			shareInfo.setImageUrl(url);
		}

		ShareAction.onActivityResult(requestCode, resultCode, data, getActivity(), shareInfo, BIND_SINA_FOR_SHARE_FLAG,
				BIND_QQ_WEIBO_FOR_SHARE_FLAG, BIND_RENREN_FOR_SHARE_FLAG);
	}

	/**
	 * Request codes for SNS binding and login; they are passed to ShareAction so its results can
	 * be matched in onActivityResult.
	 */
	protected static final int BIND_SNS_FOR_LIKE_FLAG = 4;
	protected static final int BIND_SINA_FOR_SHARE_FLAG = 1;
	protected static final int BIND_QQ_WEIBO_FOR_SHARE_FLAG = 2;
	protected static final int BIND_RENREN_FOR_SHARE_FLAG = 3;
	protected static final int REQUEST_LOGIN_FOR_ORDER = 10;

	/**
	 * A new controller is made on each click; autoShare is read from the application at that
	 * moment, so a change in that setting applies to the next like.
	 */
	protected void onLike(Article article, LikeView likeView) {
		LikeViewController likeViewController = new LikeViewController(this, likeView, zhiyueModel);

		boolean autoShare = zhiyueApplication.autoShare();

		likeViewController.like(article, autoShare);
	}

	/**
	 * this.setTitle with a String resolves to the String overload below, so it only stores the
	 * field. The visible header text is set separately on R.id.header_title.
	 */
	protected void setTitleView(String title) {
		this.setTitle(title);
		TextView header_title = (TextView) findViewById(R.id.header_title);
		header_title.setText(title);
	}

	/**
	 * This overloads, and does not override, Activity's setTitle(CharSequence), so the window
	 * title is not changed; it only records the title.
	 */
	protected void setTitle(String string) {
		this.title = string;
	}

}
