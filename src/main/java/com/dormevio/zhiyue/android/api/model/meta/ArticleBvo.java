/*
 * Holds an article's data in plain fields, read and written through getters and setters on top of
 * what ArticleImageBvo holds. List fields are stored and returned as the same reference, so a
 * caller who edits a returned list also edits this object's state. The only derived value is
 * getTopicId, which falls back to the first entry of topicIds when topicId is zero.
 */
package com.dormevio.zhiyue.android.api.model.meta;

import java.util.List;

public class ArticleBvo extends ArticleImageBvo {
	/**
	 * Fields start at Java defaults: each list and object field is null and each int or long is
	 * zero until a setter assigns it, so callers must handle null lists.
	 */
	private List<String> imageIds;
	private List<CommentBvo> comments;
	private String content;
	private String title;
	private UserInfo creator;
	private VoSource source;
	private List<ImageInfo> images;
	private int sourcesCount;
	private int type;
	private int pin;
	private int href;
	private String itemId;
	private List<VoUserMe> users;
	private List<RelatedArticleList> related;
	private int cmtAble;
	private int likeAble;
	private int action;
	private int share;
	private SellItem sellItem;
	private String cuttURL;
	private int showType;
	private List<VideoBvo> videos;
	/**
	 * Zero here means unset to getTopicId; any nonzero value hides topicIds from that getter.
	 */
	private long topicId;
	private List<Long> topicIds;
	private int direct;
	private String orgUrl;

	/**
	 * creator, sellItem and pin have getters but no setter in this class, so nothing here writes
	 * them.
	 */
	public UserInfo getCreator() {
		return creator;
	}

	public SellItem getSellItem() {
		return sellItem;
	}

	public int getPin() {
		return pin;
	}

	public List<VoUserMe> getUsers() {
		return users;
	}

	public void setUsers(List<VoUserMe> users) {
		this.users = users;
	}

	public List<RelatedArticleList> getRelated() {
		return related;
	}

	public void setRelated(List<RelatedArticleList> related) {
		this.related = related;
	}

	public int getCmtAble() {
		return cmtAble;
	}

	public void setCmtAble(int cmtAble) {
		this.cmtAble = cmtAble;
	}

	public int getLikeAble() {
		return likeAble;
	}

	public void setLikeAble(int likeAble) {
		this.likeAble = likeAble;
	}

	public int getAction() {
		return action;
	}

	public void setAction(int action) {
		this.action = action;
	}

	public int getShare() {
		return share;
	}

	public void setShare(int share) {
		this.share = share;
	}

	public String getItemId() {
		return itemId;
	}

	public void setItemId(String itemId) {
		this.itemId = itemId;
	}

	public String getCuttURL() {
		return cuttURL;
	}

	public void setCuttURL(String cuttURL) {
		this.cuttURL = cuttURL;
	}

	public int getShowType() {
		return showType;
	}

	public void setShowType(int showType) {
		this.showType = showType;
	}

	public List<CommentBvo> getComments() {
		return comments;
	}

	public void setComments(List<CommentBvo> comments) {
		this.comments = comments;
	}

	public List<String> getImageIds() {
		return imageIds;
	}

	public void setImageIds(List<String> imageIds) {
		this.imageIds = imageIds;
	}

	public List<ImageInfo> getImages() {
		return images;
	}

	public void setImages(List<ImageInfo> images) {
		this.images = images;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public VoSource getSource() {
		return source;
	}

	public void setSource(VoSource source) {
		this.source = source;
	}

	public int getSourcesCount() {
		return sourcesCount;
	}

	public void setSourcesCount(int sourcesCount) {
		this.sourcesCount = sourcesCount;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getHref() {
		return href;
	}

	public void setHref(int href) {
		this.href = href;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public List<VideoBvo> getVideos() {
		return videos;
	}

	public void setVideos(List<VideoBvo> videos) {
		this.videos = videos;
	}

	/**
	 * Returns topicId unless it is zero and topicIds has at least one entry. For example, topicId
	 * 0 with topicIds [42, 7] gives 42, and topicId 5 gives 5 whatever the list holds. topicId 0
	 * with a null or empty list gives 0.
	 */
	public long getTopicId() {
		if (topicId == 0 && topicIds != null && topicIds.size() > 0)
			return topicIds.get(0);
		return topicId;
	}

	/**
	 * Setting zero brings back the fallback to the first entry of topicIds in getTopicId.
	 */
	public void setTopicId(long topicId) {
		this.topicId = topicId;
	}

	/**
	 * Returns the stored list as is, without consulting topicId, so its first entry can differ
	 * from getTopicId.
	 */
	public List<Long> getTopicIds() {
		return topicIds;
	}

	public void setTopicIds(List<Long> topicIds) {
		this.topicIds = topicIds;
	}

	public int getDirect() {
		return direct;
	}

	public void setDirect(int direct) {
		this.direct = direct;
	}

	public String getOrgUrl() {
		return orgUrl;
	}

	public void setOrgUrl(String orgUrl) {
		this.orgUrl = orgUrl;
	}

}
