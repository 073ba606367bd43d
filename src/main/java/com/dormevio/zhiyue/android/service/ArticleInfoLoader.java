package com.dormevio.zhiyue.android.service;

import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.api.model.meta.VoArticleDetail;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.utils.Log;
import com.dormevio.zhiyue.android.utils.json.JsonParser;

/**
 * 文章详情: fetches one article's detail JSON (the model keeps a copy in the cache) and parses it.
 * Blocking: call it on a worker thread.
 */
public class ArticleInfoLoader {

	private static final String TAG = "ArticleInfoLoader";

	final ZhiyueModel zhiyueModel;

	public ArticleInfoLoader(ZhiyueModel zhiyueModel) {
		this.zhiyueModel = zhiyueModel;
	}

	/** the detail JSON, or null when the article is not found or cannot be loaded */
	public String getArticleJson(String articleId) {
		// Any failure, runtime ones included, becomes null, so callers see a single "not loaded"
		// case. The cause goes only to the debug log.
		try {
			return zhiyueModel.getArticleJson(articleId);
		} catch (Exception e) {
			Log.d(TAG, "getArticleJson(" + articleId + ") failed: " + e);
			return null;
		}
	}

	public VoArticleDetail loadArticle(String json) throws DataParserException {
		// A null from getArticleJson becomes a parse error here, so a caller chaining both calls
		// handles one exception type.
		if (json == null) {
			throw new DataParserException("no article data");
		}
		return JsonParser.getValueEx(json, VoArticleDetail.class);
	}
}
