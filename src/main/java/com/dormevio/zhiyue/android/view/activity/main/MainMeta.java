/*
 * Plain state of one page: its data and show type, its clip, tag and user, and the notice that
 * opened it. clone() gives a copy with its own tag list. reset() switches the page to another
 * clip. getCurLastUpdateName() builds the preference key under which the list records its last
 * update time.
 */
package com.dormevio.zhiyue.android.view.activity.main;

import com.dormevio.zhiyue.android.model.meta.card.CardLink;
import com.dormevio.zhiyue.android.model.meta.clip.ClipMeta;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.ArrayList;
import java.util.List;

/**
 * 页面元数据: what a home or clip page shows. Saved into the Intent and the saved state by
 * MainActivityFactory (as JSON).
 */
public class MainMeta implements Cloneable {

	/**
	 * Defaults to the articles of a clip until it is reset or set.
	 */
	public IReLoadableMainActivity.DataType dataType = IReLoadableMainActivity.DataType.CLIP_FEED;
	public CardLink.ShowType showType;
	public String clipId;
	public boolean privated;
	@JsonIgnore
	public boolean isRemote;
	public List<ClipMeta.Tag> tags;
	public boolean hideOpenMenu;

	private boolean main;
	private String title;
	private int sub;
	private boolean lbs;
	/** 选中的标签 */
	private String tag;
	/** 列出谁的喜欢/评论 */
	private String userId;
	/** 从通知进入时要跳转的内容 (NoticeType name and the push JSON), else null */
	private String noticeType;
	private String pushJson;

	@Override
	public MainMeta clone() {
		try {
			// Object.clone copies the fields shallowly. The tag list is then replaced by a new
			// ArrayList, so adding or removing tags on the copy leaves the original's list alone,
			// though both still share the same Tag objects.
			MainMeta meta = (MainMeta) super.clone();
			if (tags != null) {
				meta.tags = new ArrayList<ClipMeta.Tag>(tags);
			}
			return meta;
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * The tags list is kept as given, not copied. main, hideOpenMenu, userId and the notice fields
	 * keep their values.
	 */
	public void reset(String clipId, String title, IReLoadableMainActivity.DataType dataType,
			CardLink.ShowType showType, boolean privated, List<ClipMeta.Tag> tags, int sub, boolean lbs) {
		this.clipId = clipId;
		this.title = title;
		this.dataType = dataType;
		this.showType = showType;
		this.privated = privated;
		this.tags = tags;
		this.sub = sub;
		this.lbs = lbs;
		// 标签回到"全部"
		this.tag = null;
	}

	/** 上次更新时间的偏好键 (one per clip, tag and data) */
	@JsonIgnore
	public String getCurLastUpdateName() {
		// A null tag or user adds nothing between the underscores, while a null clip id is written
		// as "null". Example: CLIP_FEED, clip "12", no tag and no user give
		// "last_update_CLIP_FEED_12__".
		return "last_update_" + dataType + "_" + clipId + "_" + (tag == null ? "" : tag) + "_"
				+ (userId == null ? "" : userId);
	}

	public boolean isMain() {
		return main;
	}

	public void setMain(boolean main) {
		this.main = main;
	}

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public boolean isRemote() {
		return isRemote;
	}

	public void setRemote(boolean remote) {
		this.isRemote = remote;
	}

	public CardLink.ShowType getShowType() {
		return showType;
	}

	public void setShowType(CardLink.ShowType showType) {
		this.showType = showType;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public IReLoadableMainActivity.DataType getDataType() {
		return dataType;
	}

	public void setDataType(IReLoadableMainActivity.DataType dataType) {
		this.dataType = dataType;
	}

	public String getClipId() {
		return clipId;
	}

	public void setClipId(String clipId) {
		this.clipId = clipId;
	}

	public int getSub() {
		return sub;
	}

	public void setSub(int sub) {
		this.sub = sub;
	}

	public boolean isLbs() {
		return lbs;
	}

	public void setLbs(boolean lbs) {
		this.lbs = lbs;
	}

	public boolean isPrivated() {
		return privated;
	}

	public void setPrivated(boolean privated) {
		this.privated = privated;
	}

	public List<ClipMeta.Tag> getTags() {
		return tags;
	}

	public void setTags(List<ClipMeta.Tag> tags) {
		this.tags = tags;
	}

	public boolean isHideOpenMenu() {
		return hideOpenMenu;
	}

	public void setHideOpenMenu(boolean hideOpenMenu) {
		this.hideOpenMenu = hideOpenMenu;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getNoticeType() {
		return noticeType;
	}

	public void setNoticeType(String noticeType) {
		this.noticeType = noticeType;
	}

	public String getPushJson() {
		return pushJson;
	}

	public void setPushJson(String pushJson) {
		this.pushJson = pushJson;
	}
}
