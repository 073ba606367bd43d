/*
 * Holds one contribution draft together with the upload state that Draft keeps. The five-argument
 * constructor makes a new contribution. The six-argument one also takes the itemId of a posted
 * article. Contact, location, column and tag are never set by a constructor and must be filled
 * through their setters afterwards.
 */
package com.dormevio.zhiyue.android.model.meta.draft;

import com.dormevio.zhiyue.android.model.meta.user.Contact;

import java.util.List;

/**
 * 投稿草稿: title, text and images of a contribution, its column (target) and tag, location and
 * contact. An itemId means the draft edits an article that is already posted.
 */
public class TougaoDraft extends Draft {

	String postText;
	String title;
	List<ImageDraftImpl> images;
	String itemId;
	Contact contact;
	String loc;
	String target;
	String tagId;

	public TougaoDraft() {
	}

	public TougaoDraft(long createTime, String postText, UploadStat uploadStat, String title, List<ImageDraftImpl> images) {
		// Delegates with itemId null, so a draft built this way is a new contribution and not an
		// edit.
		this(createTime, postText, uploadStat, title, images, null);
	}

	public TougaoDraft(long createTime, String postText, UploadStat uploadStat, String title, List<ImageDraftImpl> images,
			String itemId) {
		super(createTime, uploadStat);
		this.postText = postText;
		this.title = title;
		this.images = images;
		// The caller's list is stored by reference and not copied, so later changes to that list
		// also change the draft's images.
		this.itemId = itemId;
	}

	public String getPostText() {
		return postText;
	}

	public void setPostText(String postText) {
		this.postText = postText;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public List<ImageDraftImpl> getImages() {
		return images;
	}

	public void setImages(List<ImageDraftImpl> images) {
		this.images = images;
	}

	/**
	 * itemId has no setter and is fixed once the draft is built.
	 */
	public String getItemId() {
		return itemId;
	}

	public Contact getContact() {
		return contact;
	}

	public void setContact(Contact contact) {
		this.contact = contact;
	}

	public String getLoc() {
		return loc;
	}

	public void setLoc(String loc) {
		this.loc = loc;
	}

	public String getTarget() {
		return target;
	}

	public void setTarget(String target) {
		this.target = target;
	}

	public String getTagId() {
		return tagId;
	}

	public void setTagId(String tagId) {
		this.tagId = tagId;
	}
}
