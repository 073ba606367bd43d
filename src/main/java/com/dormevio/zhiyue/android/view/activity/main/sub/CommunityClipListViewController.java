/*
 * Shows a community clip's posts from a CardLink as a pull-to-refresh list, with a tappable post
 * header above the rows. The owning frame event supplies data through setData or
 * notifyDataSetChanged, and pull-to-refresh and load-more are passed back to it through
 * frameEvent. Each row is bound by a RowHolder whose buttons call openArticle, like, share or the
 * comment screen. openArticle and share remember their post in openedAtom and sharingInfo, so the
 * later onActivityResult methods know which rows to drop or which share to hand back to
 * ShareAction. cardLink is shared by the controller and the adapter, and it is null before the
 * first setData and after clear.
 */
package com.dormevio.zhiyue.android.view.activity.main.sub;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.model.meta.ImageInfo;
import com.dormevio.zhiyue.android.api.model.meta.UserInfo;
import com.dormevio.zhiyue.android.model.meta.article.Article;
import com.dormevio.zhiyue.android.model.meta.article.ArticleComment;
import com.dormevio.zhiyue.android.model.meta.card.CardLink;
import com.dormevio.zhiyue.android.model.meta.card.CardMetaAtom;
import com.dormevio.zhiyue.android.model.meta.user.User;
import com.dormevio.zhiyue.android.utils.DateUtils;
import com.dormevio.zhiyue.android.utils.LayoutParams;
import com.dormevio.zhiyue.android.utils.Log;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.ThemeUtils;
import com.dormevio.zhiyue.android.utils.bitmap.ImageWorker;
import com.dormevio.zhiyue.android.view.activity.article.likeview.LikeView;
import com.dormevio.zhiyue.android.view.activity.article.likeview.LikeViewController;
import com.dormevio.zhiyue.android.view.activity.community.ShareAction;
import com.dormevio.zhiyue.android.view.activity.community.ShareInfo;
import com.dormevio.zhiyue.android.view.activity.factory.ArticleActivityFactory;
import com.dormevio.zhiyue.android.view.activity.factory.CommentActivityFactory;
import com.dormevio.zhiyue.android.view.activity.main.IMainFrameEvent;
import com.dormevio.zhiyue.android.view.activity.main.IMainFrameStatus;
import com.dormevio.zhiyue.android.view.activity.main.MainFrameContext;
import com.dormevio.zhiyue.android.view.activity.main.MainMeta;
import com.dormevio.zhiyue.android.view.activity.vip.UserLoginActivity;
import com.dormevio.zhiyue.android.view.commen.LoadMoreListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.slidingmenu.lib.SlidingMenu;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 社区列表: the pull-to-refresh list of a community clip's posts for CommunityClipEvent (author,
 * text, pictures, like, comment, share), with "post a discussion" on top. A post opens as an article
 * for reqView; the article's results (deleted, author blocked, new comments) update the rows.
 */
public class CommunityClipListViewController {

	static final String TAG = "CommunityClipListViewController";
	/**
	 * Caps the thumbnails added to one row in RowHolder.setData; a post with 12 images shows only
	 * its first 9.
	 */
	static final int MAX_IMAGES = 9;

	final MainFrameContext context;
	final MainMeta metaData;
	final SlidingMenu menu;
	final IMainFrameEvent frameEvent;
	final IMainFrameStatus frameStatus;
	final ViewGroup viewParent;
	/**
	 * Menu touch modes: the default one is set by setData and when a finger leaves the image
	 * strip, and the head-line one is set while the strip is touched.
	 */
	final int defaultTouchMode;
	final int headLineTouchMode;
	/**
	 * Request codes for the screens started from here. Their results reach the activity, so the
	 * activity must call the matching onActivityResult methods below for the rows to change.
	 */
	final int reqView;
	final int reqBindSina;
	final int reqBindQqWeibo;
	final int reqBindRenren;
	final int reqComment;
	final int reqLogin;
	final int reqPost;

	final Activity activity;
	final LoadMoreListView listView;
	final CommunityAdapter listAdapter = new CommunityAdapter();

	/**
	 * Read by the adapter on every getCount and getView, so it must only be replaced together with
	 * a notify call.
	 */
	CardLink cardLink;
	/** 打开的帖子, the rows that the article's result is about */
	CardMetaAtom openedAtom;
	/** 分享中的帖子, shared again after binding an account */
	ShareInfo sharingInfo;

	/**
	 * Taken off by setRefreshingView and put back by onRefreshComplete and notifyDataSetChanged.
	 */
	PullToRefreshBase.OnRefreshListener<ListView> refreshListener = new PullToRefreshBase.OnRefreshListener<ListView>() {
		@Override
		public void onRefresh(PullToRefreshBase<ListView> refreshView) {
			// 加载更多时不刷新
			if (!listView.isLoadingMore()) {
				frameEvent.refresh(false);
			} else {
				// Ends the pull at once, so the header stops spinning and the listener is
				// reinstalled while load-more is still running.
				onRefreshComplete();
			}
		}
	};

	public CommunityClipListViewController(MainFrameContext context, MainMeta meta, SlidingMenu menu,
			IMainFrameEvent frameEvent, IMainFrameStatus status, ViewGroup contentRoot, int defaultTouchMode,
			int headLineTouchMode, int reqView, int reqBindSina, int reqBindQqWeibo, int reqBindRenren,
			int reqComment, int reqLogin, int reqPost) {
		this.context = context;
		this.metaData = meta;
		this.menu = menu;
		this.frameEvent = frameEvent;
		this.frameStatus = status;
		this.viewParent = contentRoot;
		this.defaultTouchMode = defaultTouchMode;
		this.headLineTouchMode = headLineTouchMode;
		this.reqView = reqView;
		this.reqBindSina = reqBindSina;
		this.reqBindQqWeibo = reqBindQqWeibo;
		this.reqBindRenren = reqBindRenren;
		this.reqComment = reqComment;
		this.reqLogin = reqLogin;
		this.reqPost = reqPost;
		// The frame context must wrap an Activity, or this cast throws ClassCastException.
		this.activity = (Activity) context.getContext();

		// Inflated with no parent; it gets its layout params when setData adds it to viewParent.
		listView = (LoadMoreListView) context.getInflater().inflate(R.layout.main_list, null);
		// Inflated against the inner ListView but not attached, so the header gets list-item
		// layout params and is added only once, by addHeaderView.
		View postHeader = context.getInflater().inflate(R.layout.community_post_header, listView.getRefreshableView(),
				false);
		postHeader.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				post();
			}
		});
		// Added before any adapter is set, since the adapter is only set in notifyDataSetChanged;
		// older Android versions require headers to be added first. The header holds list position
		// 0, so ListView positions run one ahead of adapter positions.
		listView.getRefreshableView().addHeaderView(postHeader);
	}

	/** 发布讨论: a signed-in user opens the post screen; otherwise login, whose result runs goPost */
	void post() {
		User user = context.getZhiyueModel().getUser();
		if (user == null || user.isAnonymous()) {
			UserLoginActivity.startForResult(activity, reqPost);
		} else {
			activity.startActivity(new Intent(activity, context.getApplication().getPostNewActivity()));
		}
	}

	public void setRefreshing() {
		Log.d(TAG, "setRefreshing");
		listView.setRefreshing();
	}

	public void setRefreshingView() {
		// The listener is removed first so that showing the spinner from code cannot start a
		// second frameEvent.refresh; onRefreshComplete restores it.
		listView.setOnRefreshListener((PullToRefreshBase.OnRefreshListener) null);
		setRefreshing();
	}

	public boolean isRefreshing() {
		return listView.isRefreshing();
	}

	public boolean isLoadingMore() {
		return listView.isLoadingMore();
	}

	public void setLoadingData() {
		listView.setLoadingData();
	}

	public void onRefreshComplete() {
		// Clears the frame's refreshing flag before the list's own state so the two agree when the
		// listener comes back.
		frameStatus.setRefreshing(false);
		listView.onRefreshComplete();
		listView.setOnRefreshListener(refreshListener);
	}

	public void onLoadMoreComplete() {
		// Only rebuilds the footer from the current cardLink; the adapter is not notified here.
		resetFooter();
	}

	public void notifyDataSetChanged() {
		resetFooter();
		listAdapter.notifyDataSetChanged();
	}

	/**
	 * Sets the adapter on every call, which also makes the list re-read the rows. When goTop is
	 * true, cardLink must not be null, because atomSize is called on it.
	 */
	public void notifyDataSetChanged(CardLink cardLink, CardLink.ShowType showType, boolean goTop) {
		this.cardLink = cardLink;
		listView.setOnRefreshListener(refreshListener);
		listView.setAdapter(listAdapter);
		listAdapter.notifyDataSetChanged();
		resetFooter();
		if (goTop && cardLink.atomSize() > 0) {
			// List position 0 is the post header, so going to the top shows the header and not the
			// first post.
			listView.getRefreshableView().setSelection(0);
		}
	}

	/**
	 * Also puts the list into viewParent in place of whatever view was there before, and resets
	 * the menu touch mode in case the image strip left it changed.
	 */
	public void setData(CardLink cardLink, CardLink.ShowType showType) {
		Log.d(TAG, "setData() " + showType);
		notifyDataSetChanged(cardLink, showType, false);
		menu.setTouchModeAbove(defaultTouchMode);
		// Drops the parent's cached drawing of the old content before the views are swapped.
		viewParent.destroyDrawingCache();
		viewParent.removeAllViews();
		viewParent.addView(listView, LayoutParams.MATCH_PARENT_LAYOUT_PARAMS);
	}

	/** 最后更新时间 under the pull-to-refresh header, kept in the preferences under prefKey */
	public void updateLastUpdateTime(String prefKey) {
		listView.updateLastUpdateTime(TAG, prefKey);
	}

	/**
	 * Image loads are cancelled and the row image views recycled before cardLink is dropped, so no
	 * late load lands in a row. With purge the list leaves the parent; otherwise it stays and
	 * shows its no-data state.
	 */
	public void clear(boolean purge) {
		context.getImageFetcher().cancelAll();
		ImageWorker.recycleImageViewChilds(listView);
		cardLink = null;
		listAdapter.notifyDataSetChanged();
		if (purge) {
			viewParent.destroyDrawingCache();
			viewParent.removeAllViews();
		} else {
			listView.setNoData();
		}
	}

	/**
	 * Updates every atom whose article id matches. For example, with a stored count of 12 and 3
	 * comments, the count stays 12; with a stored count of 0, it becomes 3.
	 */
	public void updateComment(String articleId, List<ArticleComment> comments) {
		if (cardLink == null) {
			return;
		}
		for (CardMetaAtom atom : cardLink.getAtoms()) {
			Article article = atom.getArticle();
			if (article != null && StringUtils.equals(article.getId(), articleId)) {
				article.setComment(comments);
				if (article.getStat() != null) {
					article.getStat().setCommentCount(Math.max(article.getStat().getCommentCount(), comments.size()));
				}
				if (article.getUserStat() != null) {
					article.getUserStat().setCommented(true);
				}
			}
		}
		listAdapter.notifyDataSetChanged();
	}

	public void onActivityResultBindSnsForShare(int req, int res, Intent data) {
		// sharingInfo is only set by share, so a bind result without a share started here is
		// ignored.
		if (sharingInfo != null) {
			ShareAction.onActivityResult(req, res, data, activity, sharingInfo, reqBindSina, reqBindQqWeibo,
					reqBindRenren);
		}
	}

	public void onActivityResultContribDeleted() {
		if (openedAtom != null && cardLink != null) {
			// Removes the post that was last opened; openedAtom is cleared afterwards either way,
			// and notifyDataSetChanged also rebuilds the footer.
			cardLink.getAtoms().remove(openedAtom);
		}
		openedAtom = null;
		notifyDataSetChanged();
	}

	public void onActivityResultUserBlocked() {
		// removeAuthorOf does its own null checks, so a missing openedAtom or cardLink removes
		// nothing.
		removeAuthorOf(openedAtom);
		openedAtom = null;
		notifyDataSetChanged();
	}

	public void onActivityResultBothDeleteAndUserBlocked() {
		if (openedAtom != null && cardLink != null) {
			cardLink.getAtoms().remove(openedAtom);
		}
		// Runs after the opened post is removed, but it reads the creator from the atom object, so
		// it still works; it must run before openedAtom is cleared.
		removeAuthorOf(openedAtom);
		openedAtom = null;
		notifyDataSetChanged();
	}

	/** the post may still have a new like count */
	public void onActivityResultNoChanged() {
		openedAtom = null;
		listAdapter.notifyDataSetChanged();
	}

	/**
	 * Removes every post whose article has the same creator id as the given atom. A blank creator
	 * removes nothing, so posts without a creator are never matched together.
	 */
	private void removeAuthorOf(CardMetaAtom atom) {
		if (atom == null || atom.getArticle() == null || cardLink == null) {
			return;
		}
		String author = atom.getArticle().getCreater();
		if (StringUtils.isBlank(author)) {
			return;
		}
		// Uses the iterator's remove, since removing through the list while looping over it would
		// throw ConcurrentModificationException.
		for (Iterator<CardMetaAtom> it = cardLink.getAtoms().iterator(); it.hasNext();) {
			Article article = it.next().getArticle();
			if (article != null && StringUtils.equals(author, article.getCreater())) {
				it.remove();
			}
		}
	}

	private void resetFooter() {
		// The footer is built from cardLink and frameStatus, and its runnable asks the frame event
		// for the next page.
		listView.setFooter(cardLink, frameStatus, new Runnable() {
			@Override
			public void run() {
				frameEvent.loadMore();
			}
		});
	}

	void openArticle(CardMetaAtom atom) {
		Article article = atom.getArticle();
		// Set before the article screen starts, so the result handlers know which row the result
		// is about.
		openedAtom = atom;
		atom.setArticleType(CardMetaAtom.ArticleType.COMMUNITY);
		// The like, share and comment flags use the same tests as the row's buttons: likeAble 1,
		// share non-zero, cmtAble 1.
		ArticleActivityFactory.startForResult(activity, metaData.getTitle(), atom, article.getLikeAble() == 1,
				article.getShare() != 0, false, article.getCmtAble() == 1, false, true, 0, reqView);
	}

	void like(Article article, LikeView likeView) {
		User user = context.getZhiyueModel().getUser();
		// A missing or anonymous user is sent to login with reqLogin, and no like is made on this
		// tap.
		if (user == null || user.isAnonymous()) {
			UserLoginActivity.startForResult(activity, reqLogin);
			return;
		}
		ZhiyueApplication application = context.getApplication();
		// A new controller is made for each tap, tied to this row's LikeView.
		new LikeViewController(activity, likeView, context.getZhiyueModel()).like(article, application.autoShare());
	}

	void share(Article article) {
		// Images may be null when the article has no content; only the first image becomes the
		// share picture.
		List<ImageInfo> images = article.getContent() == null ? null : article.getContent().getImageInfos();
		ShareInfo shareInfo = new ShareInfo("", article.getTitle(), article.getId(), article.getShareText(), 0,
				article.getShareUrl(), images, null);
		if (images != null && !images.isEmpty()) {
			shareInfo.setImageUrl(context.getApplication().getArticleContentTransform()
					.getImageUrl(images.get(0).getImageId(), images.get(0)));
		}
		// Kept so that onActivityResultBindSnsForShare can pass this share to ShareAction after an
		// account is bound.
		sharingInfo = shareInfo;
		ShareAction shareAction = new ShareAction(activity, shareInfo, context.getImageFetcher(),
				context.getZhiyueModel(), context.getApplication().getArticleContentTransform(), context.getInflater());
		shareAction.setWeiboNotBindOnShareCallback(new ShareAction.WeiboNotBindOnShareCallback() {
			@Override
			public void onNotBind(ShareInfo info, String snsId) {
				// Starts binding with the request codes that lead back to
				// onActivityResultBindSnsForShare.
				ShareAction.gotoBindSns(activity, snsId, reqBindSina, reqBindQqWeibo, reqBindRenren);
			}
		});
		shareAction.getDialog().show();
	}

	class CommunityAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return cardLink == null ? 0 : cardLink.atomSize();
		}

		@Override
		public Object getItem(int position) {
			// Called by the ListView only while getCount is above 0, so cardLink is not null here.
			return cardLink.getAtom(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row gets a RowHolder as its tag. A reused row has its image views recycled
			// first, as clear does for the whole list, before it is bound to another post.
			if (convertView == null) {
				convertView = context.getInflater().inflate(R.layout.community_item, parent, false);
				convertView.setTag(new RowHolder(convertView));
			} else {
				ImageWorker.recycleImageViewChilds(convertView);
			}
			((RowHolder) convertView.getTag()).setData(cardLink.getAtom(position));
			return convertView;
		}
	}

	/**
	 * Holds one row's views. setData sets every listener again on each bind, so the clicks act on
	 * the post the row shows now.
	 */
	class RowHolder {
		final View row;
		final ImageView avatar;
		final TextView userName;
		final TextView time;
		final TextView text;
		final View imagesScroll;
		final LinearLayout images;
		final LikeView likeView;
		final View likeButton;
		final View commentButton;
		final TextView commentNum;
		final View shareButton;

		RowHolder(View view) {
			row = view;
			avatar = (ImageView) view.findViewById(R.id.community_avatar);
			userName = (TextView) view.findViewById(R.id.community_user_name);
			time = (TextView) view.findViewById(R.id.community_time);
			text = (TextView) view.findViewById(R.id.community_text);
			imagesScroll = view.findViewById(R.id.community_images_scroll);
			images = (LinearLayout) view.findViewById(R.id.community_images);
			likeButton = view.findViewById(R.id.btn_community_like);
			likeView = new LikeView(likeButton, (ImageButton) view.findViewById(R.id.community_like_icon),
					(TextView) view.findViewById(R.id.community_like_num),
					ThemeUtils.themingResInFrame(activity, R.drawable.article_like__ios7),
					ThemeUtils.themingResInFrame(activity, R.drawable.article_liked__ios7));
			commentButton = view.findViewById(R.id.btn_community_comment);
			commentNum = (TextView) view.findViewById(R.id.community_comment_num);
			shareButton = view.findViewById(R.id.btn_community_share);
			// 横向图片条: the menu must not take the horizontal drags
			imagesScroll.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					int action = event.getAction();
					if (action == MotionEvent.ACTION_DOWN) {
						menu.setTouchModeAbove(headLineTouchMode);
					} else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
						menu.setTouchModeAbove(defaultTouchMode);
					}
					// Returns false so the scroll view still handles the drag itself; only the
					// menu's mode changes.
					return false;
				}
			});
		}

		/**
		 * The atom must carry an article, because it is used without a null check.
		 */
		void setData(final CardMetaAtom atom) {
			final Article article = atom.getArticle();
			UserInfo creator = article.getCreator();
			userName.setText(creator == null ? "" : creator.getName());
			// The default avatar is set first, so a reused row does not show the previous author
			// while the new avatar loads.
			avatar.setImageResource(R.drawable.default_avatar_v1);
			if (creator != null && StringUtils.isNotBlank(creator.getAvatar())) {
				context.getImageFetcher().loadImage(creator.getAvatar(), avatar);
			}
			time.setText(DateUtils.friendDate(article.getArticleTime()));
			// The text comes from the content's raw HTML turned into plain text. When that is
			// blank the title is used, and the text view is hidden when both are blank.
			String body = article.getContent() == null ? null
					: context.getApplication().getHtmlParserImpl().toText(article.getContent().getRawText());
			if (StringUtils.isBlank(body)) {
				body = article.getTitle();
			}
			text.setText(body);
			text.setVisibility(StringUtils.isBlank(body) ? View.GONE : View.VISIBLE);

			// Thumbnails are created on each bind, so the old ones are removed first.
			images.removeAllViews();
			List<ImageInfo> imageInfos = article.getContent() == null ? null : article.getContent().getImageInfos();
			if (imageInfos == null || imageInfos.isEmpty()) {
				imagesScroll.setVisibility(View.GONE);
			} else {
				imagesScroll.setVisibility(View.VISIBLE);
				int size = activity.getResources().getDimensionPixelSize(R.dimen.community_image_size);
				// Gap between thumbnails: for a 100 px image size, the margin is 5 px.
				int margin = size / 20;
				for (int i = 0; i < imageInfos.size() && i < MAX_IMAGES; i++) {
					ImageView image = new ImageView(activity);
					image.setScaleType(ImageView.ScaleType.CENTER_CROP);
					image.setBackgroundResource(R.color.community_image_bg);
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
					params.rightMargin = margin;
					images.addView(image, params);
					context.getImageFetcher().loadImage(imageInfos.get(i).getImageId(), size, size, image);
				}
			}

			likeView.setVisibility(article.getLikeAble() == 1 ? View.VISIBLE : View.GONE);
			// Reset before setLiked, so a reused row does not keep the previous post's liked
			// state.
			likeView.reset();
			if (article.getUserStat() != null && article.getUserStat().getLiked() == 1) {
				likeView.setLiked();
			}
			likeView.setLikeCount(article.getStat() == null ? 0 : article.getStat().getLikeCount());
			int comments = article.getStat() == null ? 0 : article.getStat().getCommentCount();
			// A count of 0 shows an empty label and not "0".
			commentNum.setText(comments > 0 ? String.valueOf(comments) : "");
			commentButton.setVisibility(article.getCmtAble() == 1 ? View.VISIBLE : View.GONE);
			shareButton.setVisibility(article.getShare() != 0 ? View.VISIBLE : View.GONE);

			row.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					openArticle(atom);
				}
			});
			likeButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					like(article, likeView);
				}
			});
			commentButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// An article with no comments still passes an empty list to the comment
					// screen.
					List<ArticleComment> list = article.getComment() == null ? new ArrayList<ArticleComment>()
							: article.getComment();
					CommentActivityFactory.startForResult(activity, list, article.getUserStat(), article.getId(),
							article.getStat(), true, reqComment);
				}
			});
			shareButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					share(article);
				}
			});
		}
	}
}
