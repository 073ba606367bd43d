/*
 * Owns the order list view and its OrderShopAdapter, turning results from OrderEvent into adapter
 * data and footer state. Data comes in through setData, which also installs the list in the
 * parent, or through notifyDataSetChanged; both pass through resetListData. resetFooter rebuilds
 * the footer after every change. The footer's load-more listener and the pull-to-refresh listener
 * call back into the frame event, and each refuses to start while the other kind of load is
 * running.
 */
package com.dormevio.zhiyue.android.view.activity.main.sub;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.ListView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.model.meta.order.OrderItemMeta;
import com.dormevio.zhiyue.android.model.meta.order.OrderItemMetas;
import com.dormevio.zhiyue.android.utils.LayoutParams;
import com.dormevio.zhiyue.android.utils.Log;
import com.dormevio.zhiyue.android.utils.bitmap.ImageWorker;
import com.dormevio.zhiyue.android.view.activity.main.IMainFrameEvent;
import com.dormevio.zhiyue.android.view.activity.main.IMainFrameStatus;
import com.dormevio.zhiyue.android.view.activity.main.MainFrameContext;
import com.dormevio.zhiyue.android.view.activity.main.MainMeta;
import com.dormevio.zhiyue.android.view.activity.order.OrderShopAdapter;
import com.dormevio.zhiyue.android.view.commen.LoadMoreListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.util.ArrayList;
import java.util.List;

public class OrderListViewController {

	static final String TAG = "OrderListViewController";

	final MainFrameContext context;
	final MainMeta metaData;
	final IMainFrameEvent frameEvent;
	final IMainFrameStatus frameStatus;

	final ViewGroup viewParent;

	final LoadMoreListView listView;

	final OrderShopAdapter listAdapter;

	/**
	 * Last metas given to resetListData; it is null until then and is what getData returns.
	 */
	OrderItemMetas itemMetas;

	PullToRefreshBase.OnRefreshListener<ListView> refreshListener = new PullToRefreshBase.OnRefreshListener<ListView>() {
		@Override
		public void onRefresh(PullToRefreshBase<ListView> refreshView) {
			// A pull while load-more is running is ended immediately instead of starting a second
			// request.
			if (!listView.isLoadingMore()) {
				frameEvent.refresh(false);
			} else {
				onRefreshComplete();
			}
		}
	};

	public OrderListViewController(MainFrameContext context, MainMeta meta,
			IMainFrameEvent frameEvent, IMainFrameStatus status,
			ViewGroup viewParent) {

		this.context = context;
		this.metaData = meta;
		this.frameEvent = frameEvent;
		this.frameStatus = status;
		this.viewParent = viewParent;

		this.listView = (LoadMoreListView) context.getInflater().inflate(
				R.layout.main_list, null);

		// The adapter starts empty; the cast requires the frame context's getContext to be an
		// Activity, or construction throws ClassCastException.
		this.listAdapter = new OrderShopAdapter(new ArrayList<OrderItemMeta>(0), false, true,
				context.getInflater(), (Activity) context.getContext(),
				context.getImageFetcher(), null, 0);

	}

	public void setRefreshing() {
		Log.d(TAG, "setRefreshing");
		listView.setRefreshing();
	}

	public void setRefreshingView() {
		// With the listener removed, showing the refreshing state cannot call back into
		// refresh(false).
		listView.setOnRefreshListener((PullToRefreshBase.OnRefreshListener) null);
		setRefreshing();
	}

	public boolean isLoadingMore() {
		return listView.isLoadingMore();
	}

	public boolean isRefreshing() {
		return listView.isRefreshing();
	}

	public void onRefreshComplete() {
		Log.d(TAG, "onRefreshComplete");
		// Clears the frame status flag, ends the spinner and puts back the pull listener that
		// setRefreshingView removed.
		frameStatus.setRefreshing(false);
		listView.onRefreshComplete();
		listView.setOnRefreshListener(refreshListener);
	}

	public void onLoadMoreComplete() {
		// Rebuilds the footer from what the adapter already holds, which arms load-more again when
		// hasMore is still true.
		resetFooter(listAdapter.getList(), listAdapter.isHasMore());
	}

	public void notifyDataSetChanged() {
		resetFooter(listAdapter.getList(), listAdapter.isHasMore());
		listAdapter.notifyDataSetChanged();
	}

	public void notifyDataSetChanged(OrderItemMetas metas, boolean hasMore, boolean goTop) {
		Log.d(TAG, "notifyDataSetChanged(, , )");
		resetListData(metas, hasMore);

		// Setting the adapter again resets the list's scroll position, so it is done only when goTop
		// asks for the top.
		if (goTop) {
			listView.setAdapter(listAdapter);
		}
		listAdapter.notifyDataSetChanged();
		// The scroll reset is skipped for an empty result.
		if (goTop && metas.size() > 0) {
			listView.getRefreshableView().setSelection(0);
		}
	}

	public void clear(boolean sameShowType) {
		context.getImageFetcher().cancelAll();
		ImageWorker.recycleImageViewChilds(listView);
		listAdapter.clear();
		// With the same show type the list stays in the parent with an empty footer; otherwise
		// every view is removed from the parent.
		if (sameShowType) {
			resetFooter(new ArrayList<OrderItemMeta>(), false);
		} else {
			viewParent.destroyDrawingCache();
			viewParent.removeAllViews();
		}		
	}

	public void setData(OrderItemMetas metas, boolean hasMore) {
		Log.d(TAG, "setData()");
		resetListData(metas, hasMore);

		listView.setAdapter(listAdapter);

		viewParent.destroyDrawingCache();
		viewParent.removeAllViews();
		// Replaces every child of viewParent, OrderEvent's placeholder included, with this list
		// filling the parent.
		viewParent.addView(listView, LayoutParams.MATCH_PARENT_LAYOUT_PARAMS);
	}

	public OrderItemMetas getData() {
		return itemMetas;
	}

	/**
	 * metas must not be null; callers check this before calling.
	 */
	private void resetListData(OrderItemMetas metas, boolean hasMore) {
		this.itemMetas = metas;
		listAdapter.setList(metas.getItems(), hasMore);
		// Registers the pull listener again in case setRefreshingView removed it.
		listView.setOnRefreshListener(refreshListener);

		resetFooter(metas.getItems(), hasMore);
	}

	private void resetFooter(List<OrderItemMeta> items, boolean hasMore) {
		Log.d(TAG, "resetFooter");
		// A null or empty list shows no data: for example, 0 items gives setNoData even with
		// hasMore true, 20 items with hasMore false give setNoMoreData, and 20 with hasMore true
		// arm load-more.
		if (items != null) {
			if (items.size() == 0) {
				Log.d(TAG, "resetFooter setNoData() 0");
				listView.setNoData();
			} else if (!hasMore) {
				Log.d(TAG, "resetFooter setNoMoreData()");
				listView.setNoMoreData();
			} else {
				Log.d(TAG, "resetFooter setMore()");
				listView.setMore(new LoadMoreListView.OnLoadMoreListener() {
					@Override
					public boolean onLoadMore() {
						// Loads more only when no frame head refresh, list refresh or other
						// load-more is running; returning false reports that nothing was started.
						boolean canLoad = !frameStatus.headRefreshing()
								&& !listView.isRefreshing()
								&& !listView.isLoadingMore();
						if (canLoad) {
							frameEvent.loadMore();
						}
						return canLoad;
					}
				});
			}
		} else {
			Log.d(TAG, "resetFooter setNoData() 1");
			listView.setNoData();
		}
	}

}
