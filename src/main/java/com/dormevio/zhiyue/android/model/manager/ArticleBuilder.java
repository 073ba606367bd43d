/*
 * Turns one server article-detail value into an Article model, and a page of them into a CardLink
 * of atoms. make first builds the content through makeContent, which maps every known image id to
 * its info and orders the images with those referenced in the body first. It then picks a cover
 * image, fills the counters, comments and users, and returns the article. makeCardLink shares one
 * user map across all articles of a page, so a user appearing in several articles is built once.
 * An article that throws is logged and dropped without stopping the rest of the page.
 */
package com.dormevio.zhiyue.android.model.manager;

import com.dormevio.zhiyue.android.api.model.meta.CommentBvo;
import com.dormevio.zhiyue.android.api.model.meta.ImageInfo;
import com.dormevio.zhiyue.android.api.model.meta.UserInfo;
import com.dormevio.zhiyue.android.api.model.meta.VoArticleDetail;
import com.dormevio.zhiyue.android.api.model.meta.VoCardLink;
import com.dormevio.zhiyue.android.api.model.meta.VoUserMe;
import com.dormevio.zhiyue.android.model.meta.article.Article;
import com.dormevio.zhiyue.android.model.meta.article.ArticleComment;
import com.dormevio.zhiyue.android.model.meta.article.ArticleContent;
import com.dormevio.zhiyue.android.model.meta.article.ArticleStat;
import com.dormevio.zhiyue.android.model.meta.article.UserStat;
import com.dormevio.zhiyue.android.model.meta.card.CardLink;
import com.dormevio.zhiyue.android.model.meta.card.CardMetaAtom;
import com.dormevio.zhiyue.android.model.meta.clip.Clip;
import com.dormevio.zhiyue.android.model.meta.user.User;
import com.dormevio.zhiyue.android.model.transform.HtmlParser;
import com.dormevio.zhiyue.android.utils.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 文章详情 JSON → Article.
 */
public class ArticleBuilder {

	private static final String TAG = "ArticleBuilder";

	/**
	 * @param knownUsers users already built (shared by the articles of one page), null for none
	 * @param maxImageWidth images wider than this are shown at this width
	 */
	public static Article make(VoArticleDetail vo, Map<String, User> knownUsers, HtmlParser parser, int maxImageWidth)
			throws Exception {
		// A null value or a missing id throws, and inside makeCardLink that drops only this
		// article.
		if (vo == null || vo.getId() == null) {
			throw new IllegalArgumentException("article without id");
		}
		ArticleContent content = makeContent(vo, parser, maxImageWidth);
		// Without an explicit image id the cover falls back to the first ordered image, which is
		// the first one referenced in the body when there is one; e.g. a body referencing "b" then
		// "a" gives "b".
		String imageId = vo.getImageId();
		if (imageId == null && content.getImageInfos().size() > 0) {
			imageId = content.getImageInfos().get(0).getImageId();
		}
		UserInfo creator = vo.getCreator();
		Article article = new Article(vo.getId(), vo.getItemId(), vo.getTitle(), vo.getArticleTime(), vo.getUrl(),
				vo.getShareText(), vo.getSourceName(), imageId, vo.getShowType(), vo.getShareUrl(), vo.getType(),
				vo.getHref(), vo.getShare(), vo.getCmtAble(), vo.getLikeAble(), vo.getAction(), vo.getPin(),
				vo.getSellItem(), creator, vo.getDirect(), vo.getOrgUrl());
		article.setContent(content);
		ArticleStat stat = new ArticleStat();
		stat.setLikeCount(vo.getLikeCount());
		stat.setCommentCount(vo.getCommentCount());
		article.setStat(stat);
		UserStat userStat = new UserStat();
		userStat.setLiked(vo.getLiked());
		// Only the value 1 counts as commented; 0, 2 or any other value gives false.
		userStat.setCommented(vo.getCommented() == 1);
		article.setUserStat(userStat);
		article.setNote(vo.getNote());
		article.setComment(makeComments(vo.getComments()));
		article.setUsers(makeUsers(vo.getUsers(), knownUsers));
		// The creator id stays null when the article has no creator.
		article.setCreater(creator == null ? null : creator.getUserId());
		article.setRelated(vo.getRelated());
		return article;
	}

	/** 一页 feed: each article as an atom of that type and clip; an article that cannot be built is left out */
	public static CardLink makeCardLink(VoCardLink page, CardMetaAtom.ArticleType type, Clip clip, HtmlParser parser,
			int maxImageWidth) {
		CardLink cardLink = new CardLink();
		cardLink.setNext(page.getNext());
		if (page.getItems() != null) {
			// One map per page, so the first article that names a user builds it and later
			// articles reuse that object.
			Map<String, User> users = new HashMap<String, User>();
			for (VoArticleDetail vo : page.getItems()) {
				try {
					CardMetaAtom atom = new CardMetaAtom(vo.getItemId(), make(vo, users, parser, maxImageWidth), clip, type);
					atom.setNote(vo.getNote());
					atom.setHotCount(vo.getHotCount());
					cardLink.getAtoms().add(atom);
				} catch (Exception e) {
					// The failed article is skipped, but the page's next cursor was already set,
					// so paging goes on.
					Log.d(TAG, "article " + vo.getId() + " left out: " + e);
				}
			}
		}
		return cardLink;
	}

	private static ArticleContent makeContent(VoArticleDetail vo, HtmlParser parser, int maxImageWidth) {
		// Keyed by image id; if the image list repeats an id, the later entry replaces the earlier
		// one.
		HashMap<String, ImageInfo> images = new HashMap<String, ImageInfo>();
		if (vo.getImages() != null) {
			for (ImageInfo info : vo.getImages()) {
				images.put(info.getImageId(), fit(info, maxImageWidth));
			}
		}
		// Ids listed without metadata get a 0 by 0 placeholder, while ids that already have
		// metadata keep it.
		if (vo.getImageIds() != null) {
			for (String id : vo.getImageIds()) {
				if (!images.containsKey(id)) {
					images.put(id, new ImageInfo(id, 0, 0));
				}
			}
		}
		// 正文中的图片在前, the others after them
		List<ImageInfo> ordered = new ArrayList<ImageInfo>(images.size());
		// Body-referenced ids come first, in the parser's order; an id not seen before gets a
		// placeholder that is also put in the map, so map and list hold the same objects.
		for (String id : parser.imageIds(vo.getContent())) {
			ImageInfo info = images.get(id);
			if (info == null) {
				info = new ImageInfo(id, 0, 0);
				images.put(id, info);
			}
			// A repeated id yields the same object from the map, so it is listed once.
			if (!ordered.contains(info)) {
				ordered.add(info);
			}
		}
		// The remaining images follow in HashMap iteration order, which is unspecified.
		for (ImageInfo info : images.values()) {
			if (!ordered.contains(info)) {
				ordered.add(info);
			}
		}
		ArticleContent content = new ArticleContent();
		// The type depends only on whether any image is known at all, referenced in the body or
		// not.
		content.setType(ordered.isEmpty() ? ArticleContent.Type.RAW_WITH_NOIMAGE : ArticleContent.Type.RAW_WITH_IMAGE);
		content.setRawText(vo.getContent() == null ? "" : vo.getContent());
		content.setImages(images);
		content.setImageInfos(ordered);
		return content;
	}

	private static ImageInfo fit(ImageInfo info, int maxImageWidth) {
		// Scales down while keeping the aspect ratio, with integer division rounding down; e.g.
		// 1200 by 800 with a limit of 600 gives 600 by 400. A limit of 0 or less turns scaling
		// off.
		if (maxImageWidth > 0 && info.getWidth() > maxImageWidth) {
			return new ImageInfo(info.getImageId(), maxImageWidth, info.getHeight() * maxImageWidth / info.getWidth());
		}
		return info;
	}

	private static List<ArticleComment> makeComments(List<CommentBvo> bvos) {
		// A null list gives an empty list, never null.
		return bvos == null ? new ArrayList<ArticleComment>() : new ArrayList<ArticleComment>(bvos);
	}

	private static Map<String, User> makeUsers(List<VoUserMe> vos, Map<String, User> knownUsers) {
		// Unlike the comments, a null user list yields a null map rather than an empty one.
		if (vos == null) {
			return null;
		}
		Map<String, User> users = new HashMap<String, User>();
		for (VoUserMe vo : vos) {
			// A user already in the shared map is reused; a new one is added to it so later
			// articles reuse it too.
			User user = knownUsers == null ? null : knownUsers.get(vo.getUserId());
			if (user == null) {
				user = new User(vo);
				if (knownUsers != null) {
					knownUsers.put(user.getId(), user);
				}
			}
			users.put(user.getId(), user);
		}
		return users;
	}
}
