/*
 * Bundles what the frame events of one page share and hands it out through getters. onBeginLoading
 * and onEndLoading show and hide the single LoadingView. gotoArticle turns an atom's article flags
 * into the options of the article page it starts for a result.
 */
package com.dormevio.zhiyue.android.view.activity.main;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;

import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.article.Article;
import com.dormevio.zhiyue.android.model.meta.card.CardMetaAtom;
import com.dormevio.zhiyue.android.utils.bitmap.ZhiyueScopedImageFetcher;
import com.dormevio.zhiyue.android.view.activity.factory.ArticleActivityFactory;
import com.dormevio.zhiyue.android.view.activity.utils.LoadingView;
import com.dormevio.zhiyue.android.view.navigation.MainMenuController;

/**
 * What the frame events of one page share: the activity, the app, the image fetcher, the header's
 * loading state and the way to open an article.
 */
public class MainFrameContext {

	/**
	 * The same object as the activity, exposed as a field for callers that need only a Context.
	 */
	public final Context context;
	private final Activity activity;
	private final ZhiyueApplication application;
	private final ZhiyueScopedImageFetcher imageFetcher;
	private final LayoutInflater inflater;
	private final ZhiyueModel zhiyueModel;
	private final int articleStatusChangeReq;
	private final LoadingView loadingView;

	public MainFrameContext(Activity activity, ZhiyueApplication application, ZhiyueScopedImageFetcher imageFetcher,
			LayoutInflater inflater, ZhiyueModel zhiyueModel, Resources resources, int articleStatusChangeReq,
			MainMenuController mainMenuController, LoadingView loadingView) {
		this.context = activity;
		this.activity = activity;
		this.application = application;
		this.imageFetcher = imageFetcher;
		this.inflater = inflater;
		this.zhiyueModel = zhiyueModel;
		this.articleStatusChangeReq = articleStatusChangeReq;
		this.loadingView = loadingView;
	}

	public Context getContext() {
		return activity;
	}

	public ZhiyueApplication getApplication() {
		return application;
	}

	public LayoutInflater getInflater() {
		return inflater;
	}

	public ZhiyueModel getZhiyueModel() {
		return zhiyueModel;
	}

	public ZhiyueScopedImageFetcher getImageFetcher() {
		return imageFetcher;
	}

	/** 显示加载中 (idempotent: a second begin changes nothing) */
	public void onBeginLoading() {
		// The list events call this before each request and call onEndLoading in their result and
		// cancel callbacks.
		loadingView.show();
	}

	public void onEndLoading() {
		loadingView.hide();
	}

	/** 打开文章, its result comes back with articleStatusChangeReq */
	public void gotoArticle(CardMetaAtom atom, MainMeta meta) {
		Article article = atom.getArticle();
		// An atom without an article opens nothing.
		if (article == null) {
			return;
		}
		// href, cmtAble and likeAble must equal exactly 1, while share is on for any nonzero
		// value. For example, share 2 shows sharing but href 2 hides the link.
		boolean showHref = article.getHref() == 1;
		boolean showShare = article.getShare() != 0;
		boolean showComment = article.getCmtAble() == 1;
		boolean showLike = article.getLikeAble() == 1;
		// The page's title becomes the article screen's title, and the ad switch comes from the
		// application.
		ArticleActivityFactory.startForResult(activity, meta.getTitle(), atom, showLike, showShare, showHref,
				showComment, application.showAd(), article.getAction(), articleStatusChangeReq);
	}
}
