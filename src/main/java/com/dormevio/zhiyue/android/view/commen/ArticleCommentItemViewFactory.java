package com.dormevio.zhiyue.android.view.commen;

import android.app.Activity;
import android.view.LayoutInflater;

import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.utils.audio.AudioPlayMap;
import com.dormevio.zhiyue.android.utils.bitmap.ZhiyueScopedImageFetcher;

/**
 * 文章评论行: the comment rows of an article (under the article and in the comment screen).
 */
public class ArticleCommentItemViewFactory extends CommentItemViewFactoryBase {

	public ArticleCommentItemViewFactory(Activity activity, ZhiyueModel zhiyueModel,
			ZhiyueScopedImageFetcher imageFetcher, AudioPlayMap players, LayoutInflater inflater) {
		super(activity, zhiyueModel, imageFetcher, players, inflater);
	}
}
