/*
 * Pages through the signed-in user's liked articles, reusing CardLinkManager's paging with a fixed
 * path, a cache file and parameters built from the offset alone. Before a remote refresh or a next
 * page, it asks SystemManagers whether the network works and throws NetworkUnusableException if
 * not, so no request starts while offline. The stored user id is not used to build any request;
 * getUserId only returns it.
 */
package com.dormevio.zhiyue.android.model.manager;

import com.dormevio.zhiyue.android.api.ZhiyueApi;
import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.api.io.exception.NetworkUnusableException;
import com.dormevio.zhiyue.android.api.io.net.HttpParamFactory;
import com.dormevio.zhiyue.android.model.meta.card.CardLink;
import com.dormevio.zhiyue.android.model.meta.card.CardMetaAtom;
import com.dormevio.zhiyue.android.model.transform.HtmlParser;
import com.dormevio.zhiyue.android.system.SystemManagers;

import org.apache.http.HttpException;
import org.apache.http.NameValuePair;

import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * 我喜欢的文章 ({@code buildMyLiked}), cached under userlikes.
 */
public class MyLikedManager extends CardLinkManager {

	static final String PATH = "like/mine";

	private final SystemManagers systemManager;
	private final String userId;

	public MyLikedManager(ZhiyueApi api, SystemManagers systemManager, String userId, File cacheFile, HtmlParser parser,
			int maxImageWidth) {
		// Unlike the per-user lists in CuttUserDataManager, these parameters carry no user id,
		// only the offset.
		super(api, PATH, new CardLinkManager.Params() {
			@Override
			public List<NameValuePair> build(String offset) {
				return HttpParamFactory.buildMyLiked(offset);
			}
		}, cacheFile, CardMetaAtom.ArticleType.ARTICLE, null, parser, maxImageWidth);
		this.systemManager = systemManager;
		this.userId = userId;
	}

	/** whose likes these are */
	public String getUserId() {
		return userId;
	}

	/**
	 * Checks the network first, then delegates to the inherited getNew with true.
	 */
	public CardLink getNewRemote() throws DataParserException, HttpException, NetworkUnusableException, IOException {
		checkNetwork();
		return getNew(true);
	}

	@Override
	public int getMore() throws DataParserException, HttpException, NetworkUnusableException, IOException {
		checkNetwork();
		return super.getMore();
	}

	private void checkNetwork() throws NetworkUnusableException {
		if (!systemManager.netWorkable()) {
			throw new NetworkUnusableException("网络不可用");
		}
	}
}
