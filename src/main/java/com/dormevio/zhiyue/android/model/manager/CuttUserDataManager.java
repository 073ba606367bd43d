/*
 * Lazily creates and caches, per user id, one paging CardLinkManager for the articles that user
 * liked and one for the articles they commented on. Each manager gets a fixed request path and a
 * Params callback that builds the request parameters for a page offset, always with
 * CardLinkManager.PAGE_SIZE. Each gets null in the slot where MyLikedManager passes its cache
 * file. Both getters and clear hold the instance lock. After clear, the next get for a user builds
 * a fresh manager instead of returning the old one.
 */
package com.dormevio.zhiyue.android.model.manager;

import com.dormevio.zhiyue.android.api.ZhiyueApi;
import com.dormevio.zhiyue.android.api.io.net.HttpParamFactory;
import com.dormevio.zhiyue.android.model.meta.card.CardMetaAtom;
import com.dormevio.zhiyue.android.model.transform.HtmlParser;

import org.apache.http.NameValuePair;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 其他用户的数据: the articles a user liked or commented on, kept in memory only while their page
 * is open.
 */
public class CuttUserDataManager {

	static final String PATH_LIKED = "user/liked";
	static final String PATH_COMMENTED = "user/commented";

	private final ZhiyueApi api;
	private final HtmlParser parser;
	private final int maxImageWidth;
	/**
	 * Keyed by user id; the liked and commented maps are filled independently, so a user may have
	 * an entry in one and not the other.
	 */
	private final Map<String, CardLinkManager> liked = new HashMap<String, CardLinkManager>();
	private final Map<String, CardLinkManager> commented = new HashMap<String, CardLinkManager>();

	public CuttUserDataManager(ZhiyueApi api, HtmlParser parser, int maxImageWidth) {
		this.api = api;
		this.parser = parser;
		this.maxImageWidth = maxImageWidth;
	}

	/** 某用户喜欢的文章 ({@code buildUserLiked}) */
	public synchronized CardLinkManager getLiked(final String userId) {
		CardLinkManager manager = liked.get(userId);
		if (manager == null) {
			manager = new CardLinkManager(api, PATH_LIKED, new CardLinkManager.Params() {
				@Override
				public List<NameValuePair> build(String offset) {
					// userId is captured by the anonymous class, so the manager stays bound to
					// that user; only the offset varies from page to page.
					return HttpParamFactory.buildUserLiked(userId, offset, CardLinkManager.PAGE_SIZE);
				}
			}, null, CardMetaAtom.ArticleType.ARTICLE, null, parser, maxImageWidth);
			liked.put(userId, manager);
		}
		return manager;
	}

	/** 某用户评论过的文章 ({@code buildUserCommentArticles}) */
	public synchronized CardLinkManager getCommented(final String userId) {
		CardLinkManager manager = commented.get(userId);
		if (manager == null) {
			manager = new CardLinkManager(api, PATH_COMMENTED, new CardLinkManager.Params() {
				@Override
				public List<NameValuePair> build(String offset) {
					return HttpParamFactory.buildUserCommentArticles(userId, offset, CardLinkManager.PAGE_SIZE);
				}
			}, null, CardMetaAtom.ArticleType.ARTICLE, null, parser, maxImageWidth);
			commented.put(userId, manager);
		}
		return manager;
	}

	public synchronized void clear() {
		liked.clear();
		commented.clear();
	}
}
