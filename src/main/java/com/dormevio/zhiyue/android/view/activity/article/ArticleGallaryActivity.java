/*
 * Shows an article's images full screen, one at a time. start stores a CardMetaAtom for the
 * article in ZhiyueBundle and passes its key, the footer flags and the id of the first image.
 * onCreate, once the base class has resolved the atom, turns that id into an index into the
 * article's image list. The index current is read or moved by swipes, the prev and next buttons,
 * the position label, sharing, the more dialog and saved state; after onCreate, only showImage
 * changes it.
 */
package com.dormevio.zhiyue.android.view.activity.article;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.api.model.meta.ActionMessage;
import com.dormevio.zhiyue.android.api.model.meta.ImageInfo;
import com.dormevio.zhiyue.android.model.ZhiyueBundle;
import com.dormevio.zhiyue.android.model.meta.article.Article;
import com.dormevio.zhiyue.android.model.meta.article.ArticleComment;
import com.dormevio.zhiyue.android.model.meta.card.CardMetaAtom;
import com.dormevio.zhiyue.android.model.meta.clip.Clip;
import com.dormevio.zhiyue.android.service.draft.DestoryPostAsyncTask;
import com.dormevio.zhiyue.android.utils.Log;
import com.dormevio.zhiyue.android.utils.Notice;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.view.activity.article.likeview.LikeView;
import com.dormevio.zhiyue.android.view.activity.community.MoreDialog;
import com.dormevio.zhiyue.android.view.activity.factory.ArticleActivityFactory;
import com.dormevio.zhiyue.android.view.activity.factory.CommentActivityFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片浏览: an article's images one at a time (swipe to the next or the previous one), with the
 * article's footer (like, share, comment) and "more" (report, save the image).
 */
public class ArticleGallaryActivity extends ArticleActivityFrame {

	private static final String TAG = "ArticleGallaryActivity";

	/**
	 * Stays the empty list when the article has no content or no image infos.
	 */
	List<ImageInfo> images = new ArrayList<ImageInfo>();
	int current = 0;
	ImageView imageView;
	TextView positionView;
	GestureDetector gestureDetector;

	/** 文章中的图片: opens the article's images at the given one */
	public static void start(Activity activity, Article article, int position, boolean enableShare) {
		Intent intent = new Intent(activity, ArticleGallaryActivity.class);
		CardMetaAtom atom = new CardMetaAtom(article.getItemId(), article, null, CardMetaAtom.ArticleType.ARTICLE);
		intent.putExtra("title", article.getTitle());
		intent.putExtra("needLike", false);
		intent.putExtra("needShare", enableShare);
		intent.putExtra("needComment", false);
		intent.putExtra("needMore", true);
		intent.putExtra(ArticleActivityFactory.KEY_ATOM, ZhiyueBundle.getInstance().put(atom));
		List<ImageInfo> infos = article.getContent() == null ? null : article.getContent().getImageInfos();
		// An out-of-range position, or an article without images, sends no image id, and the
		// gallery then opens at index 0.
		if (infos != null && position >= 0 && position < infos.size()) {
			intent.putExtra(IMAGE_INFO_ID, infos.get(position).getImageId());
		}
		activity.startActivity(intent);
		activity.overridePendingTransition(R.anim.push_right_in, R.anim.fade_out);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without an atom the layout is never set, so nothing below may run.
		if (curAtom == null) {
			return;
		}
		setContentView(R.layout.article_gallary);
		String title = ArticleActivityFactory.getInputTitle(getIntent());
		setTitleView(StringUtils.isBlank(title) ? getArticle().getTitle() : title);

		Article article = getArticle();
		if (article.getContent() != null && article.getContent().getImageInfos() != null) {
			images = article.getContent().getImageInfos();
		}
		String firstId = getIntent().getStringExtra(IMAGE_INFO_ID);
		// The image whose id matches the passed one becomes current; with no match, current stays
		// 0.
		for (int i = 0; i < images.size(); i++) {
			if (StringUtils.equals(images.get(i).getImageId(), firstId)) {
				current = i;
				break;
			}
		}
		if (savedInstanceState != null) {
			// After a restart the saved index wins but is clamped to the last image: 5 saved with
			// 3 images gives 2, and any index with no images gives 0.
			current = Math.min(savedInstanceState.getInt(IMAGE_INFO_ID, current), Math.max(0, images.size() - 1));
		}

		imageView = (ImageView) findViewById(R.id.gallary_image);
		positionView = (TextView) findViewById(R.id.gallary_position);
		((TextView) findViewById(R.id.gallary_text)).setText(article.getTitle());
		gestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// Claiming the down event is what lets the detector see the rest of the gesture
				// and report flings.
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				// Only a mostly horizontal fling turns the page; a leftward one (negative
				// velocityX) goes to the next image.
				if (Math.abs(velocityX) > Math.abs(velocityY)) {
					showImage(velocityX < 0 ? current + 1 : current - 1);
					return true;
				}
				return false;
			}
		});
		imageView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return gestureDetector.onTouchEvent(event);
			}
		});

		footer = new FooterViewBase();
		footer.setNeedLikeAndShare(needLike, needShare, needComment);
		View more = findViewById(R.id.footer_more);
		((View) more.getParent()).setVisibility(ArticleActivityFactory.getInputNeedMore(getIntent()) ? View.VISIBLE : View.GONE);
		more.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showMore();
			}
		});
		initFooter();
		showImage(current);
	}

	/** shows image i when there is one */
	void showImage(int index) {
		if (images.isEmpty()) {
			positionView.setText("0/0");
			return;
		}
		// Indexes past either end are ignored, so a swipe beyond the first or last image leaves
		// the view as it is; index 2 of 5 images shows 3/5.
		if (index < 0 || index >= images.size()) {
			return;
		}
		current = index;
		positionView.setText((current + 1) + "/" + images.size());
		// Clearing first keeps the previous image from showing while the new one loads.
		imageView.setImageDrawable(null);
		ImageInfo info = images.get(current);
		Log.d(TAG, "show image " + info.getImageId());
		// under the URL that the article page and MoreDialog's save use
		imageFetcher.loadImage(articleContentTransform.getImageUrl(info.getImageId(), info), imageView);
	}

	public void onFinishClick(View v) {
		finish();
	}

	public void onPrevClick(View v) {
		showImage(current - 1);
	}

	public void onNextClick(View v) {
		showImage(current + 1);
	}

	void showMore() {
		Article article = getArticle();
		// An empty clip id goes to MoreDialog when the article has no clip or no clip meta.
		String clipId = "";
		Clip clip = getClip();
		if (clip != null && clip.getMeta() != null) {
			clipId = clip.getMeta().getId();
		}
		String summary = article.getContent() == null ? "" : article.getContent().getRawText();
		new MoreDialog(getActivity(), zhiyueModel, article.getItemId(), clipId, article.getId(), article.getCreater(),
				summary, images, current, getArticleType(), new DestoryPostAsyncTask.Callback() {
					@Override
					public void handle(ActionMessage message) {
						// A successful delete reports DELETED to the opener and closes; a block
						// only sets BLOCK_USER and leaves the gallery open.
						if (message.getCode() == 0) {
							setResult(DELETED);
							Notice.notice(getActivity(), getString(R.string.article_deleted));
							finish();
						} else {
							Notice.notice(getActivity(), message.getMessage());
						}
					}
				}, new MoreDialog.BlockUserCallback() {
					@Override
					public void onBlockUser(String blocedUserId) {
						setResult(BLOCK_USER);
					}
				}).show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == BIND_SINA_FOR_SHARE_FLAG || requestCode == BIND_QQ_WEIBO_FOR_SHARE_FLAG
				|| requestCode == BIND_RENREN_FOR_SHARE_FLAG) {
			onShareBindActivityResult(requestCode, resultCode, data, getArticle());
		} else if (requestCode == REQUEST_COMMENTS && resultCode == RESULT_OK && data != null) {
			@SuppressWarnings("unchecked")
			List<ArticleComment> comments = (List<ArticleComment>) ZhiyueBundle.getInstance()
					.peek(data.getLongExtra(CommentActivityFactory.RESULT_COMMENT_LIST, 0));
			if (comments != null) {
				getArticle().setComment(comments);
				// The count shown is read back from the article's stat after the new list is set.
				footer.setCommentCount(getArticle().getStat().getCommentCount());
				footer.setCommented();
			}
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Saved under the same name as the string extra, but as an int in the state bundle, which
		// onCreate reads back.
		outState.putInt(IMAGE_INFO_ID, current);
		super.onSaveInstanceState(outState);
	}

	@Override
	protected LikeView getLikeView() {
		return footer.getLikeView();
	}

	@Override
	protected int getShareImageIndex() {
		// Sharing uses the image on screen.
		return current;
	}
}
