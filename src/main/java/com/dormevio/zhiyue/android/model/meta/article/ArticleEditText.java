package com.dormevio.zhiyue.android.model.meta.article;

import com.dormevio.zhiyue.android.model.meta.user.Contact;

import java.util.List;

/**
 * 待编辑的投稿: the title, the text without image markup, the image ids and the contact of a
 * posted contribution (reply of "get post for editing").
 */
public class ArticleEditText {

	String title;
	String text;
	List<String> imageIds;
	Contact contact;

	public String getTitle() {
		return title;
	}

	public String getText() {
		return text;
	}

	public List<String> getImageIds() {
		return imageIds;
	}

	public Contact getContact() {
		return contact;
	}
}
