/*
 * Drives the order list tab: a first load, paging and refreshes each go through an OrderAsyncTask
 * whose callback passes results to OrderListViewController. Every request captures the current tag
 * and drops its result if the tag has changed by the time the callback runs. Loading indicators
 * are cleared in either case. Each successful batch also sends a status request for its item ids
 * and records a feedLoadStat trace, and an exception with a non-blank message is shown to the
 * user. The controller calls back into refresh and loadMore from its pull and footer listeners.
 */
package com.dormevio.zhiyue.android.view.activity.main.sub;

import android.os.Handler;
import android.view.ViewGroup;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.card.CardMetaAtom;
import com.dormevio.zhiyue.android.model.meta.order.OrderItemMetas;
import com.dormevio.zhiyue.android.utils.Log;
import com.dormevio.zhiyue.android.utils.Notice;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.trace.ZhiyueEventTrace;
import com.dormevio.zhiyue.android.view.activity.main.IMainFrameEvent;
import com.dormevio.zhiyue.android.view.activity.main.IMainFrameStatus;
import com.dormevio.zhiyue.android.view.activity.main.MainFrameContext;
import com.dormevio.zhiyue.android.view.activity.main.MainMeta;
import com.dormevio.zhiyue.android.view.ayncio.OrderAsyncTask;
import com.dormevio.zhiyue.android.view.badge.BadgeBroadcast;
import com.dormevio.zhiyue.android.view.commen.LoadMoreListView;

public class OrderEvent extends IMainFrameEvent {
	private static final String TAG = "OrderEvent";

	private final MainMeta metaData;
	private final MainFrameContext context;
	private final ZhiyueModel zhiyueModel;

	/**
	 * Owns the list data and views; it is created last in the constructor, after the placeholder
	 * list has been attached.
	 */
	OrderListViewController viewController;
	LoadMoreListView listView;

	ViewGroup viewParent;

	public OrderEvent(MainMeta meta, MainFrameContext context,
			ViewGroup viewParent, IMainFrameStatus frameStatus) {
		this.zhiyueModel = context.getZhiyueModel();
		metaData = meta;
		this.context = context;
		this.viewParent = viewParent;
		// Placeholder list shown until the first successful load; the controller inflates its own
		// list, and setData removes every child of viewParent, this one included, before adding
		// it.
		listView = (LoadMoreListView) context.getInflater().inflate(
				R.layout.main_list, null);
		viewParent.addView(listView);

		viewController = new OrderListViewController(context, meta, this,
				frameStatus, viewParent);
	}

	@Override
	public void onArticleStatChanged() {
		// A stat change triggers a full remote reload, which resets the adapter and rebuilds the
		// parent's children.
		load(true, true);
	}

	@Override
	public void loadMore() {
		context.onBeginLoading();

		OrderAsyncTask orderAsyncTask = new OrderAsyncTask(zhiyueModel);
		// Captured before the request so that the callback can tell whether the shown tag changed
		// in the meantime.
		final String tagId = metaData.getTag();

		// Passes the controller's current metas, which are null until a load or refresh has
		// succeeded.
		orderAsyncTask.loadMoreShops(metaData.getClipId(), metaData.getTag(),
				viewController.getData(),
				new OrderAsyncTask.DefinedOrderListCallback() {

					@Override
					public void handle(Exception e,
							final OrderItemMetas metas, int newCount,
							boolean hasMore) {
						Log.d(TAG, "loadMore:handle()");
						// Resets the footer from the adapter's existing list first, so the
						// load-more state ends even when the result is discarded or failed.
						viewController.onLoadMoreComplete();
						context.onEndLoading();
						// ignore results for a tag that is no longer shown
						if (StringUtils.equals(tagId, metaData.getTag())) {
							if (e == null) {
								Log.d(TAG, "loadMore:handle() no exception");
								if (metas != null) {
									// Status lookup for the returned ids; no callback is given, so
									// its result is not handled here.
									new OrderAsyncTask(zhiyueModel).getStatus(
											metas.getIds(), null);
									Log.d(TAG,
											"loadMore:handle() metas is not null, newCount = "
													+ newCount);
									// With zero new items and more to come the adapter is left
									// untouched; the footer was already reset from its current
									// list. At the end it takes the reply's hasMore.
									if (newCount > 0 || !hasMore) {
										viewController.notifyDataSetChanged(
												metas, hasMore, false);
									}
									ZhiyueEventTrace.feedLoadStat(
											context.getContext(),
											"load more success");
								} else {
									Log.d(TAG,
											"loadMore:handle() metas is null");
									ZhiyueEventTrace.feedLoadStat(
											context.getContext(),
											"load more unkwon error");
								}
							} else {
								Log.d(TAG,
										"loadMore:handle() has exception, e = "
												+ e.getMessage());

								// Only a non-blank message reaches the user; a blank one is only
								// traced.
								if (StringUtils.isNotBlank(e.getMessage())) {
									Notice.notice(context.getContext(),
											e.getMessage());
									ZhiyueEventTrace.feedLoadStat(
											context.getContext(),
											"load more failed " + e.getMessage());
								} else {
									ZhiyueEventTrace.feedLoadStat(
											context.getContext(),
											"load more failed, no exception msg");
								}

							}
						}
					}

					@Override
					public void onBegin() {

					}

				});

	}

	@Override
	public void load(final boolean sameShowType, final boolean remote) {
		// Shows the refreshing state with the pull listener removed; onRefreshComplete in the
		// callback puts the listener back.
		viewController.setRefreshingView();
		context.onBeginLoading();

		OrderAsyncTask orderAsyncTask = new OrderAsyncTask(zhiyueModel);
		final String tagId = metaData.getTag();

		// remote is passed through to the task, while sameShowType is only logged.
		orderAsyncTask.loadNewShops(metaData.getClipId(), metaData.getTag(),
				remote, new OrderAsyncTask.DefinedOrderListCallback() {
					@Override
					public void handle(Exception e,
							final OrderItemMetas metas, int newCount,
							boolean hasMore) {
						Log.d(TAG, "list get new, " + metaData.dataType);
						Log.d(TAG, "sameShowType = " + sameShowType);
						viewController.onRefreshComplete();
						context.onEndLoading();
						// ignore results for a tag that is no longer shown
						if (StringUtils.equals(tagId, metaData.getTag())) {
							if (e == null) {
								Log.d(TAG, "list get new, no exception");
								if (metas != null) {
									Log.d(TAG, "list get new, cardLink size = "
											+ newCount);

									Log.d(TAG, "sameShowType = " + sameShowType);
									new OrderAsyncTask(zhiyueModel).getStatus(
											metas.getIds(), null);
									// Badge clearing for this clip is posted 10 ms later on the
									// Looper of the thread running the callback, whereas refresh
									// clears it at once.
									new Handler().postDelayed(new Runnable() {
										@Override
										public void run() {
											BadgeBroadcast.clearAppClip(context.context, metaData.clipId);
										}
									}, 10);
									// setData swaps the controller's list into viewParent, unlike
									// the refresh path, which only updates the adapter.
									viewController.setData(metas, hasMore);
									ZhiyueEventTrace.feedLoadStat(
											context.getContext(), "load success");
								} else {
									ZhiyueEventTrace.feedLoadStat(
											context.getContext(),
											"load unkwon error");
									Log.d(TAG, "list get new, cardLink null");
								}

							} else {
								Log.d(TAG, "list get new, got exception");
								if (StringUtils.isNotBlank(e.getMessage())) {
									Notice.notice(context.getContext(),
											e.getMessage());
									ZhiyueEventTrace.feedLoadStat(
											context.getContext(),
											"load failed " + e.getMessage());
								} else {
									ZhiyueEventTrace.feedLoadStat(
											context.getContext(),
											"load failed, no exception msg");
								}
							}

						}
					}

					@Override
					public void onBegin() {

					}

				});

	}

	@Override
	public void refresh(boolean menualRefresh) {
		Log.d(TAG, "list refresh");

		// A manual refresh only puts the list into its refreshing state; the fetch below runs when
		// refresh(false) is called, as the controller's pull listener does.
		if (menualRefresh) {
			Log.d(TAG, "list refresh : menualRefresh");
			viewController.setRefreshing();
		} else {
			Log.d(TAG, "list refresh : not menualRefresh");
			context.onBeginLoading();
			OrderAsyncTask orderAsyncTask = new OrderAsyncTask(zhiyueModel);
			final String tagId = metaData.getTag();

			// Always fetches remotely, unlike load, where the caller chooses.
			orderAsyncTask.loadNewShops(metaData.getClipId(),
					metaData.getTag(), true,
					new OrderAsyncTask.DefinedOrderListCallback() {
						@Override
						public void handle(Exception e,
								final OrderItemMetas metas, int newCount,
								boolean hasMore) {
							viewController.onRefreshComplete();
							context.onEndLoading();
							// ignore results for a tag that is no longer shown
							if (StringUtils.equals(tagId, metaData.getTag())) {
								if (e == null) {
									if (metas != null) {
										new OrderAsyncTask(zhiyueModel)
												.getStatus(metas.getIds(),
														null);
										// goTop true sets the adapter again and scrolls to the
										// first item when the reply has any.
										viewController
												.notifyDataSetChanged(
														metas,
														hasMore, true);
										BadgeBroadcast.clearAppClip(context.context, metaData.clipId);
										ZhiyueEventTrace.feedLoadStat(
												context.getContext(),
												"refresh success");
									} else {
										ZhiyueEventTrace.feedLoadStat(
												context.getContext(),
												"refresh unkown error");
									}
								} else {
									if (StringUtils
											.isNotBlank(e.getMessage())) {
										Notice.notice(context.getContext(),
												e.getMessage());
										ZhiyueEventTrace.feedLoadStat(
												context.getContext(),
												"refresh failed "
														+ e.getMessage());
									} else {
										ZhiyueEventTrace.feedLoadStat(
												context.getContext(),
												"refresh failed, no exception msg");
									}
								}
							}
						}

						@Override
						public void onBegin() {

						}

					});
		}

	}

	@Override
	public void destroy(boolean sameType) {
		// Ends pending indicators first; onRefreshComplete also clears the frame's refreshing flag
		// and registers the pull listener again.
		if (viewController.isRefreshing()) {
			viewController.onRefreshComplete();
		}
		if (viewController.isLoadingMore()) {
			viewController.onLoadMoreComplete();
		}
		// sameType decides whether the views stay in viewParent or are removed.
		viewController.clear(sameType);
	}

	@Override
	public void gotoArticle(CardMetaAtom card) {
		context.gotoArticle(card, metaData);
	}

}
