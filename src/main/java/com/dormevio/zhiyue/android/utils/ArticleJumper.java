/*
 * Opens an article from its id. gotoArticleAction checks the id, shows a wait notice and starts a
 * thread that fetches the article JSON, parses it, builds an Article and starts the article screen
 * through ArticleActivityFactory. Both constructors take the application and its model from the
 * given Activity, and the loader and builder share them. Failures end the attempt early with a
 * notice or a trace event, and no screen is started.
 */
package com.dormevio.zhiyue.android.utils;

import android.app.Activity;

import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.api.model.meta.VoArticleDetail;
import com.dormevio.zhiyue.android.model.manager.ArticleBuilder;
import com.dormevio.zhiyue.android.model.meta.article.Article;
import com.dormevio.zhiyue.android.model.meta.card.CardMetaAtom;
import com.dormevio.zhiyue.android.service.ArticleInfoLoader;
import com.dormevio.zhiyue.android.utils.trace.ZhiyueEventTrace;
import com.dormevio.zhiyue.android.view.activity.factory.ArticleActivityFactory;

public class ArticleJumper {

	Activity context;

	ZhiyueApplication application;

	ArticleInfoLoader articleInfoLoader;

	/**
	 * Passed straight to the article screen; the one-argument constructor takes it from the
	 * application's own setting.
	 */
	boolean showAd;

	public ArticleJumper(Activity context, boolean showAd) {
		super();
		this.context = context;
		this.application = (ZhiyueApplication) context.getApplication();
		articleInfoLoader = new ArticleInfoLoader(
				application.getZhiyueModel());
		this.showAd = showAd;
	}

	public ArticleJumper(Activity context) {
		super();
		this.context = context;
		this.application = (ZhiyueApplication) context.getApplication();
		articleInfoLoader = new ArticleInfoLoader(
				application.getZhiyueModel());
		this.showAd = application.showAd();
	}

	public void gotoArticleAction(final String articleId) {
		gotoArticleAction(articleId, 0);
	}

	/**
	 * A blank or null id only shows a notice. Otherwise the load runs on a new thread, so this
	 * method returns before the article screen opens.
	 */
	public void gotoArticleAction(final String articleId, final int action) {
		if (StringUtils.isBlank(articleId)) {
			Notice.notice(context, "文章链接不存在");
		} else {
			Notice.longNotice(context, "加载文章中，请稍候...");
			new Thread(new Runnable() {
				@Override
				public void run() {
					gotoArticle(articleId, action);
				}
			}).start();
		}
	}

	private void gotoArticle(String articleId, int action) {

		String json = articleInfoLoader.getArticleJson(articleId);

		VoArticleDetail voArticleDetail;
		try {
			voArticleDetail = articleInfoLoader.loadArticle(json);
		} catch (DataParserException e) {
			Notice.notice(context, "装载文章失败");
			return;
		}

		// Stays null when the detail is null, and in that case nothing is started and no notice is
		// shown.
		Article article = null;
		if (voArticleDetail != null)
			try {
				article = ArticleBuilder.make(voArticleDetail, null,
						application.getHtmlParserImpl(),
						application.getZhiyueModel().getMaxArticleImageWidth());
			} catch (Exception e) {
				// A build failure is only traced and is not shown to the user, unlike the parse
				// failure above.
				ZhiyueEventTrace.foundArticleMakeException(
						voArticleDetail.getId(), e);
				return;
			}

		if (article != null) {

			CardMetaAtom metaInfo = new CardMetaAtom(article.getItemId(),
					article, null, CardMetaAtom.ArticleType.ARTICLE);
			// Share is on for any nonzero value, while link, comment and like need exactly 1.
			boolean showHref = metaInfo.getArticle().getHref() == 1;
			boolean showShare = metaInfo.getArticle().getShare() != 0;
			boolean showComment = metaInfo.getArticle().getCmtAble() == 1;
			boolean showLike = metaInfo.getArticle().getLikeAble() == 1;

			// an action of 0 means: use the article's own action
			if (action == 0) {
				action = metaInfo.getArticle().getAction();
			}

			ArticleActivityFactory.start(context,
					application.getAppChName(), metaInfo,
					showLike, showShare, showHref, showComment,
					showAd, action);
		}
	}

}
