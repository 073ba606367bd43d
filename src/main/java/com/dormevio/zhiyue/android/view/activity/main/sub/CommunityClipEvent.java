/*
 * Binds one community clip feed to a card fetcher and a list view controller inside the main
 * frame. The constructor inflates the list into the content root, stores the request codes and
 * builds the controller. load, loadMore and refresh each wrap one fetcher call between
 * onBeginLoading and onEndLoading on the frame context. Their callbacks feed results to the
 * controller and record a trace label for the outcome. onActivityResult routes screen results to
 * the controller by request code, or to goPost after a login. destroy closes any open refresh or
 * load-more indicator before clearing the controller.
 */
package com.dormevio.zhiyue.android.view.activity.main.sub;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.view.ViewGroup;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.api.provider.ContentProviderTemplateMethod;
import com.dormevio.zhiyue.android.model.ZhiyueBundle;
import com.dormevio.zhiyue.android.model.meta.article.ArticleComment;
import com.dormevio.zhiyue.android.model.meta.card.CardLink;
import com.dormevio.zhiyue.android.model.meta.card.CardMetaAtom;
import com.dormevio.zhiyue.android.utils.Log;
import com.dormevio.zhiyue.android.utils.Notice;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.trace.ZhiyueEventTrace;
import com.dormevio.zhiyue.android.view.activity.article.ArticleActivityFrame;
import com.dormevio.zhiyue.android.view.activity.factory.CommentActivityFactory;
import com.dormevio.zhiyue.android.view.activity.main.IMainFrameEvent;
import com.dormevio.zhiyue.android.view.activity.main.IMainFrameStatus;
import com.dormevio.zhiyue.android.view.activity.main.MainFrameContext;
import com.dormevio.zhiyue.android.view.activity.main.MainMeta;
import com.dormevio.zhiyue.android.view.activity.vip.UserLoginActivity;
import com.dormevio.zhiyue.android.view.activity.vip.UserLoginActivityController;
import com.dormevio.zhiyue.android.view.ayncio.CardLinkFetcher;
import com.dormevio.zhiyue.android.view.ayncio.VenderLoader;
import com.dormevio.zhiyue.android.view.badge.BadgeBroadcast;
import com.dormevio.zhiyue.android.view.commen.LoadMoreListView;
import com.slidingmenu.lib.SlidingMenu;

import java.util.List;

/**
 * Main-frame event handler for a community clip list: the frame calls it to load, refresh, page,
 * open an article or deliver activity results.
 */
public class CommunityClipEvent extends IMainFrameEvent {

	private static final String TAG = "CommunityClipEvent";
	private final MainFrameContext context;
	private final ViewGroup viewParent;
	private final LoadMoreListView listView;
	private final CommunityClipListViewController viewController;
	/**
	 * Supplies every query parameter (privated, showType, dataType, clipId, tag, user id) for all
	 * three fetches, and the name of the last-update label.
	 */
	private final MainMeta metaData;
	private final CardLinkFetcher dataFetcher;

	/**
	 * Request codes come from the caller, not constants. onActivityResult treats SINA..RENREN as
	 * an inclusive range, so SINA must not exceed RENREN and no other code may fall between them.
	 */
	private final int REQUEST_COMMUNITY_CLIP_FOR_VIEW;
	private final int REQUEST_COMMUNITY_CLIP_FOR_BIND_SINA;
	private final int REQUEST_COMMUNITY_CLIP_FOR_BIND_QQ_WEIBO;
	private final int REQUEST_COMMUNITY_CLIP_FOR_BIND_RENREN;
	private final int REQUEST_COMMUNITY_CLIP_FOR_COMMENT;
	private final int REQUEST_COMMUNITY_CLIP_FOR_LOGIN;
	private final int REQUEST_COMMUNITY_CLIP_FOR_POST;

	/**
	 * The list view is inflated and attached to contentRoot before the controller is built. All
	 * request codes go to the controller (its "post" row starts login with the post code); post
	 * results are handled only in this class.
	 */
	public CommunityClipEvent(SlidingMenu menu, CardLinkFetcher dataFetcher,
			MainMeta metaData, MainFrameContext context,
			ViewGroup contentRoot, IMainFrameStatus frameStatus,
			int defaultTouchModel, int headLineTouchModel,
			int REQUEST_COMMUNITY_CLIP_FOR_VIEW,
			int REQUEST_COMMUNITY_CLIP_FOR_BIND_SINA,
			int REQUEST_COMMUNITY_CLIP_FOR_BIND_QQ_WEIBO,
			int REQUEST_COMMUNITY_CLIP_FOR_BIND_RENREN,
			int REQUEST_COMMUNITY_CLIP_FOR_COMMENT,
			int REQUEST_COMMUNITY_CLIP_FOR_LOGIN,
			int REQUEST_COMMUNITY_CLIP_FOR_POST) {
		this.dataFetcher = dataFetcher;
		this.metaData = metaData;
		this.context = context;
		this.viewParent = contentRoot;
		// Inflating with a null parent drops the root element's XML layout parameters; addView
		// then gives the view the container's default parameters.
		listView = (LoadMoreListView) context.getInflater().inflate(
				R.layout.main_list, null);
		contentRoot.addView(listView);
		this.REQUEST_COMMUNITY_CLIP_FOR_VIEW = REQUEST_COMMUNITY_CLIP_FOR_VIEW;
		this.REQUEST_COMMUNITY_CLIP_FOR_BIND_SINA = REQUEST_COMMUNITY_CLIP_FOR_BIND_SINA;
		this.REQUEST_COMMUNITY_CLIP_FOR_BIND_QQ_WEIBO = REQUEST_COMMUNITY_CLIP_FOR_BIND_QQ_WEIBO;
		this.REQUEST_COMMUNITY_CLIP_FOR_BIND_RENREN = REQUEST_COMMUNITY_CLIP_FOR_BIND_RENREN;
		this.REQUEST_COMMUNITY_CLIP_FOR_COMMENT = REQUEST_COMMUNITY_CLIP_FOR_COMMENT;
		this.REQUEST_COMMUNITY_CLIP_FOR_LOGIN = REQUEST_COMMUNITY_CLIP_FOR_LOGIN;
		this.REQUEST_COMMUNITY_CLIP_FOR_POST = REQUEST_COMMUNITY_CLIP_FOR_POST;

		// Built after every field is assigned, because it receives this and calls back into the
		// handler.
		this.viewController = new CommunityClipListViewController(context,
				metaData, menu, this, frameStatus, contentRoot,
				defaultTouchModel, headLineTouchModel,
				REQUEST_COMMUNITY_CLIP_FOR_VIEW,
				REQUEST_COMMUNITY_CLIP_FOR_BIND_SINA,
				REQUEST_COMMUNITY_CLIP_FOR_BIND_QQ_WEIBO,
				REQUEST_COMMUNITY_CLIP_FOR_BIND_RENREN,
				REQUEST_COMMUNITY_CLIP_FOR_COMMENT,
				REQUEST_COMMUNITY_CLIP_FOR_LOGIN, REQUEST_COMMUNITY_CLIP_FOR_POST);
	}

	/**
	 * Branches on the request code first, then on the result code. Result codes that a branch does
	 * not match are dropped, except in the view branch, which has a default case.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		// This code only comes back from the login screen started by goPost, because the post
		// screen itself is opened with plain startActivity.
		if (requestCode == REQUEST_COMMUNITY_CLIP_FOR_POST) {
			switch (resultCode) {
			// A login runs goPost again. goPost checks for a login before opening the post
			// screen. If the user is still anonymous, it restarts login with this same request
			// code, so the user returns here until a post screen opens or login is abandoned.
			case UserLoginActivityController.RESULT_CODE_LOGIN:
				goPost();
				break;
			}
		} else if (requestCode == REQUEST_COMMUNITY_CLIP_FOR_LOGIN) {

		} else if (requestCode >= REQUEST_COMMUNITY_CLIP_FOR_BIND_SINA
				&& requestCode <= REQUEST_COMMUNITY_CLIP_FOR_BIND_RENREN) {
			// Only result code 1 is forwarded to the controller; any other result from a bind
			// screen is ignored. Example: with SINA = 3 and RENREN = 5, code 4 falls in the range
			// and is handled here.
			switch (resultCode) {
			case 1:
				viewController.onActivityResultBindSnsForShare(requestCode,
						resultCode, data);
				break;
			}
		} else if (requestCode == REQUEST_COMMUNITY_CLIP_FOR_COMMENT) {
			// Only RESULT_OK is handled. A missing list id reads as 0, and nothing is updated
			// unless the bundle returns a non-empty list for that id.
			if (resultCode == Activity.RESULT_OK) {
				long commentListId = data.getLongExtra(CommentActivityFactory.RESULT_COMMENT_LIST, 0);
				@SuppressWarnings("unchecked")
				List<ArticleComment> comments = (List<ArticleComment>) ZhiyueBundle
						.getInstance().peek(commentListId);
				if (comments != null && comments.size() > 0) {
					String articleId = data.getStringExtra("article_id");
					viewController.updateComment(articleId, comments);
				}
			}
		} else if (requestCode == REQUEST_COMMUNITY_CLIP_FOR_VIEW) {
			// A deletion, a block, or both each get their own controller handler. Any other code,
			// including a cancelled screen, goes to onActivityResultNoChanged.
			switch (resultCode) {
			case ArticleActivityFrame.DELETED:
				viewController.onActivityResultContribDeleted();
				break;
			case ArticleActivityFrame.BLOCK_USER:
				viewController.onActivityResultUserBlocked();
				break;
			case ArticleActivityFrame.BOTH_DELETED_BLOCKE_USER:
				viewController.onActivityResultBothDeleteAndUserBlocked();
				break;
			case ArticleActivityFrame.COMMENTED:
				// Same lookup as the comment branch, but with the article screen's own extra keys.
				// An empty or missing list leaves the row unchanged.
				long commentListId = data.getLongExtra(ArticleActivityFrame.BUNDLE_COMMENT_LIST, 0);
				@SuppressWarnings("unchecked")
				List<ArticleComment> comments = (List<ArticleComment>) ZhiyueBundle
						.getInstance().peek(commentListId);
				if (comments != null && comments.size() > 0) {
					String articleId = data.getStringExtra(ArticleActivityFrame.ARTICLE_ID);
					viewController.updateComment(articleId, comments);
				}
				break;
			default:
				viewController.onActivityResultNoChanged();
				break;

			}
		}
	}

	/**
	 * Asks VenderLoader whether the current user is anonymous, reading local data first. Exactly
	 * one of the two callbacks decides whether to open the post screen or ask for login.
	 */
	private void goPost() {
		VenderLoader.checkAnonymous(context.getZhiyueModel(),
				ContentProviderTemplateMethod.ExcuteType.LOCAL_FIRST, 2,
				new VenderLoader.AnonymousCheckCallback() {

					@Override
					public void onNotAnonymous(Object vender) {
						// The post activity class comes from the application, so each app build
						// can supply its own post screen.
						Intent intent = new Intent(context.getContext(),
								context.getApplication().getPostNewActivity());
						context.getContext().startActivity(intent);

					}

					@Override
					public void onAnonymous(Object vender) {
						Notice.notice(context.getContext(), "必须登录才可以发布讨论");
						// Login is started with the post code so that a successful login lands in
						// the post branch of onActivityResult.
						startLoginActivity(REQUEST_COMMUNITY_CLIP_FOR_POST);
					}
				}, this, context.getApplication().isNav(), context
						.getApplication().isFixNav());

	}

	private void startLoginActivity(int code) {
		// Precondition: the frame context's Context must be an Activity, or the cast throws
		// ClassCastException.
		UserLoginActivity.startForResult((Activity) context.getContext(), code);
	}

	@Override
	public void onArticleStatChanged() {
		// Redraws the existing rows without fetching, so a changed article state shows at once.
		viewController.notifyDataSetChanged();
	}

	@Override
	public void loadMore() {
		// Every path through the callback below calls onEndLoading, so the frame's loading state
		// always closes, even after an error or a cancel.
		context.onBeginLoading();
		dataFetcher.loadMore(metaData.privated, metaData.showType,
				metaData.dataType, metaData.clipId, metaData.getTag(),
				new CardLinkFetcher.Callback() {

					@Override
					public void handle(CardLink result, int newCnt, Exception ex) {

						Log.d(TAG, "loadMore:handle()");
						// The load-more indicator is closed before the result is examined, so it
						// never stays open after a failure.
						viewController.onLoadMoreComplete();
						context.onEndLoading();

						if (ex == null) {
							Log.d(TAG, "loadMore:handle() no exception");

							if (result != null) {
								Log.d(TAG,
										"loadMore:handle() cardlink is not null, newCount = "
												+ newCnt);

								// newCnt gates the redraw: with newCnt = 0 the list is left alone,
								// yet the fetch is still traced as a success. The false third
								// argument differs from load and refresh, which pass true.
								if (newCnt > 0)
									viewController.notifyDataSetChanged(result,
											metaData.showType, false);

								ZhiyueEventTrace.feedLoadStat(
										context.getContext(),
										"load more success");
							} else {
								Log.d(TAG,
										"loadMore:handle() cardlink is null");
								ZhiyueEventTrace.feedLoadStat(
										context.getContext(),
										"load more unkwon error");
							}
						} else {
							Log.d(TAG,
									"loadMore:handle() has exception, e = "
											+ ex.getMessage());
							// A non-blank exception message is shown to the user and included in
							// the trace; a blank one is only traced.
							if (StringUtils.isNotBlank(ex.getMessage())) {
								Notice.notice(context.getContext(),
										ex.getMessage());
								ZhiyueEventTrace.feedLoadStat(
										context.getContext(),
										"load more failed " + ex.getMessage());
							} else {
								ZhiyueEventTrace.feedLoadStat(
										context.getContext(),
										"load more failed, no exception msg");
							}

						}
					}

					@Override
					public void onCancelled() {
						Log.d(TAG, "list:loadMore:onCancelled()");
						// Mirrors the cleanup in handle, so a cancelled page fetch also leaves the
						// loading state.
						viewController.onLoadMoreComplete();
						context.onEndLoading();

						ZhiyueEventTrace.feedLoadStat(context.getContext(),
								"load more cancelled");
					}

					@Override
					public void beforeLoad(CardLinkFetcher.Query query) {
						// Marks the controller as loading before the query runs; load and refresh
						// do the same.
						viewController.setLoadingData();
					}

				}, metaData.getUserId());

	}

	@Override
	public void load(final boolean sameShowType, boolean remote) {
		// The refresh indicator is shown before the fetch starts, and onRefreshComplete in either
		// callback closes it.
		viewController.setRefreshingView();
		context.onBeginLoading();
		// remote is passed straight to the fetcher, unlike refresh, which always calls
		// loadNewRemote.
		dataFetcher.loadNew(remote, metaData.privated,
				metaData.showType, metaData.dataType, metaData.clipId,
				metaData.getTag(), new CardLinkFetcher.Callback() {

					@Override
					public void handle(CardLink result, int newCnt, Exception ex) {
						Log.d(TAG, "list get new, " + metaData.dataType);
						Log.d(TAG, "sameShowType = " + sameShowType);
						viewController.onRefreshComplete();
						context.onEndLoading();
						if (ex == null) {
							Log.d(TAG, "list get new, no exception");
							if (result != null) {
								Log.d(TAG, "list get new, cardLink size = "
										+ result.atomSize());

								Log.d(TAG, "sameShowType = " + sameShowType);
								// new Handler() binds to the looper of the thread running this
								// callback, so the callback must arrive on a looper thread such as
								// the main thread. The badge for this clip is cleared about 10 ms
								// later.
								new Handler().postDelayed(new Runnable() {
									@Override
									public void run() {
										BadgeBroadcast.clearAppClip(
												context.context,
												metaData.clipId);
									}
								}, 10);
								// With an unchanged show type the current list is updated in
								// place. Otherwise setData installs the result under the new
								// showType. In both cases the last-update label is refreshed, and
								// newCnt is not consulted.
								if (sameShowType) {
									viewController.notifyDataSetChanged(result,
											metaData.showType, true);
									viewController
											.updateLastUpdateTime(metaData
													.getCurLastUpdateName());
								} else {
									viewController.setData(result,
											metaData.showType);
									viewController
											.updateLastUpdateTime(metaData
													.getCurLastUpdateName());
								}
								ZhiyueEventTrace.feedLoadStat(
										context.getContext(), "load success");
							} else {
								// A null result without an exception is traced as an unknown
								// error, and nothing is shown to the user.
								ZhiyueEventTrace.feedLoadStat(
										context.getContext(),
										"load unkwon error");
								Log.d(TAG, "list get new, cardLink null");
							}
						} else {
							Log.d(TAG, "list get new, got exception");
							if (StringUtils.isNotBlank(ex.getMessage())) {
								Notice.notice(context.getContext(),
										ex.getMessage());
								ZhiyueEventTrace.feedLoadStat(
										context.getContext(),
										"load failed " + ex.getMessage());
							} else {
								ZhiyueEventTrace.feedLoadStat(
										context.getContext(),
										"load failed, no exception msg");
							}
						}
					}

					@Override
					public void onCancelled() {
						Log.d(TAG, "list:load:onCancelled()");
						viewController.onRefreshComplete();
						context.onEndLoading();
						ZhiyueEventTrace.feedLoadStat(context.getContext(),
								"load cancelled");
					}

					@Override
					public void beforeLoad(CardLinkFetcher.Query query) {
						viewController.setLoadingData();
					}

				}, metaData.getUserId());
	}

	@Override
	public void refresh(boolean force) {
		Log.d(TAG, "list refresh");
		// When force is true, this method only shows the refreshing indicator and starts no fetch
		// itself. Otherwise it fetches from the remote source at once.
		if (force) {
			// 显示刷新状态，表示正在刷新
			Log.d(TAG, "list refresh : menualRefresh");
			viewController.setRefreshing();
		} else {
			context.onBeginLoading();
			Log.d(TAG, "list refresh : not menualRefresh");
			dataFetcher.loadNewRemote(metaData.privated, metaData.showType,
					metaData.dataType, metaData.clipId, metaData.getTag(),
					new CardLinkFetcher.Callback() {

						@Override
						public void handle(CardLink result, int newCnt,
								Exception ex) {
							context.onEndLoading();
							viewController.onRefreshComplete();
							if (ex == null) {
								if (result != null) {
									viewController
											.notifyDataSetChanged(result,
													metaData.showType, true);
									viewController
											.updateLastUpdateTime(metaData
													.getCurLastUpdateName());
									// Unlike load, the badge is cleared right away rather than
									// through a delayed Handler post.
									BadgeBroadcast.clearAppClip(context.context,
											metaData.clipId);
									ZhiyueEventTrace.feedLoadStat(
											context.getContext(), "refresh success");

								} else {
									// The list, the last-update label and the badge are left
									// untouched when the fetch returns neither a result nor an
									// exception.
									ZhiyueEventTrace.feedLoadStat(
											context.getContext(),
											"refresh unkown error");
								}
							} else {
								if (StringUtils.isNotBlank(ex.getMessage())) {
									Notice.notice(context.getContext(),
											ex.getMessage());
									ZhiyueEventTrace.feedLoadStat(
											context.getContext(),
											"refresh failed " + ex.getMessage());
								} else {
									ZhiyueEventTrace.feedLoadStat(
											context.getContext(),
											"refresh failed, no exception msg");
								}
							}
						}

						@Override
						public void onCancelled() {
							viewController.onRefreshComplete();
							context.onEndLoading();
							ZhiyueEventTrace.feedLoadStat(context.getContext(),
									"refresh cancelled");
						}

						@Override
						public void beforeLoad(CardLinkFetcher.Query query) {
							viewController.setLoadingData();
						}

					}, metaData.getUserId());

		}
	}

	@Override
	public void destroy(boolean purge) {
		// Closes any indicator still open from an unfinished fetch before clearing, so the view is
		// not left showing a spinner. purge is passed to clear unchanged.
		if (viewController.isRefreshing())
			viewController.onRefreshComplete();
		if (viewController.isLoadingMore())
			viewController.onLoadMoreComplete();

		viewController.clear(purge);
	}

	@Override
	public void gotoArticle(CardMetaAtom cardMetaAtom) {
		// Passes this clip's metaData along with the card, so the frame knows which feed the
		// article was opened from.
		context.gotoArticle(cardMetaAtom, metaData);
	}
}
