package com.dormevio.zhiyue.android.model.meta.article;

import com.dormevio.zhiyue.android.api.model.meta.ContribBvo;
import com.dormevio.zhiyue.android.model.meta.user.Contact;

/**
 * 待编辑的投稿: the title, the text without image markup, the image ids and the contact of a
 * posted contribution (reply of "get post for editing").
 */
public class ArticleEditText extends ContribBvo {

	/**
	 * The contribution's contact. Title, text and image ids come from ContribBvo.
	 */
	Contact contact;

	public Contact getContact() {
		return contact;
	}
}
