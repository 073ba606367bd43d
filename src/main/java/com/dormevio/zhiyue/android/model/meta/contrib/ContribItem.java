package com.dormevio.zhiyue.android.model.meta.contrib;

import com.dormevio.zhiyue.android.api.model.meta.ContribBvo;
import com.dormevio.zhiyue.android.api.model.meta.VoArticleDetail;
import com.dormevio.zhiyue.android.model.manager.ArticleBuilder;
import com.dormevio.zhiyue.android.model.meta.article.Article;
import com.dormevio.zhiyue.android.model.transform.HtmlParser;
import com.dormevio.zhiyue.android.utils.Log;
import com.dormevio.zhiyue.android.utils.json.JsonObjectMapper;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

/**
 * 讨论区帖子: a community post with its author, shown as an article (likes and shares on, comments
 * unless closed).
 */
public class ContribItem {

	private static final String TAG = "ContribItem";

	final ContribBvo contrib;
	final HtmlParser htmlParser;
	final String userName;
	final String userAvatar;
	final int closeComment;
	final int type;

	ContribItem(ContribBvo contrib, HtmlParser htmlParser, String userName, String userAvatar, int closeComment, int type) {
		this.contrib = contrib;
		this.htmlParser = htmlParser;
		this.userName = userName;
		this.userAvatar = userAvatar;
		this.closeComment = closeComment;
		this.type = type;
	}

	/** closeComment 1: no comments; type: the article type */
	public static ContribItem build(ContribBvo contrib, HtmlParser htmlParser, String userName, String userAvatar,
			int closeComment, int type) {
		return new ContribItem(contrib, htmlParser, userName, userAvatar, closeComment, type);
	}

	/** the post as an Article, null when it cannot be converted */
	public Article toArticle() {
		// A post without an id cannot become an article, so it yields null.
		if (contrib == null || contrib.getId() == null) {
			return null;
		}
		// the article JSON of the post (the creator has no setter: it is read as JSON)
		ObjectMapper mapper = JsonObjectMapper.getObjectMapper();
		ObjectNode node = mapper.createObjectNode();
		node.put("id", contrib.getId());
		node.put("title", contrib.getTitle());
		node.put("content", contrib.getText());
		// valueToTree turns the id list into a JSON array, since ObjectNode.put takes no lists.
		node.set("imageIds", mapper.valueToTree(contrib.getImageIds()));
		node.put("articleTime", contrib.getCreateTime());
		node.put("shareText", htmlParser.toText(contrib.getText()));
		ObjectNode creator = node.putObject("creator");
		creator.put("userId", contrib.getUser() == null ? null : contrib.getUser().getUserId());
		creator.put("name", userName);
		creator.put("avatar", userAvatar);
		// Only 1 turns comments off. Any other value, including 0, leaves them on.
		node.put("cmtAble", closeComment == 1 ? 0 : 1);
		node.put("likeAble", 1);
		node.put("share", 1);
		node.put("action", 0);
		node.put("type", type);
		// Any failure in reading the tree or in ArticleBuilder is logged and returns null, the
		// same as a post without an id.
		try {
			return ArticleBuilder.make(mapper.treeToValue(node, VoArticleDetail.class), null, htmlParser, 0);
		} catch (Exception e) {
			Log.d(TAG, "post " + contrib.getId() + " not converted: " + e);
			return null;
		}
	}
}
