package com.dormevio.zhiyue.android.view.commen;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.model.meta.card.CardLink;
import com.dormevio.zhiyue.android.utils.Log;
import com.dormevio.zhiyue.android.view.activity.main.IMainFrameStatus;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.lang.reflect.Field;

/**
 * 下拉刷新列表 with a load-more footer: no data, no more data, "more" (reaching the last row or a tap
 * on the footer loads the next page) and loading.
 */
public class LoadMoreListView extends PullToRefreshListView {

	private static final String TAG = "LoadMoreListView";

	/** false: no load was started, the list stays idle */
	public interface OnLoadMoreListener {
		boolean onLoadMore();
	}

	private final View footer;
	private final ProgressBar footerProgress;
	private final TextView footerText;
	private OnLoadMoreListener onLoadMoreListener;
	private boolean loadingMore = false;

	public LoadMoreListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		footer = LayoutInflater.from(context).inflate(R.layout.load_more_footer, getRefreshableView(), false);
		footerProgress = (ProgressBar) footer.findViewById(R.id.footer_progress);
		footerText = (TextView) footer.findViewById(R.id.footer_text);
		getRefreshableView().addFooterView(footer, null, false);
		footer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				tryLoadMore();
			}
		});
		setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
				tryLoadMore();
			}
		});
		setNoData();
	}

	/**
	 * The library (2.1.1) calls the refresh listener only after a pull; its callers expect
	 * setRefreshing() to call it too, so a manual refresh calls it here.
	 */
	@Override
	@SuppressWarnings("unchecked")
	protected void onRefreshing(boolean doScroll) {
		super.onRefreshing(doScroll);
		if (getState() != State.MANUAL_REFRESHING) {
			return;
		}
		try {
			Field field = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener");
			field.setAccessible(true);
			OnRefreshListener<ListView> listener = (OnRefreshListener<ListView>) field.get(this);
			if (listener != null) {
				listener.onRefresh(this);
			}
		} catch (ReflectiveOperationException e) {
			Log.e(TAG, "no refresh listener: " + e);
		}
	}

	private void tryLoadMore() {
		if (onLoadMoreListener == null || loadingMore) {
			return;
		}
		if (onLoadMoreListener.onLoadMore()) {
			loadingMore = true;
			showFooter(true, R.string.list_footer_loading);
		}
	}

	public boolean isLoadingMore() {
		return loadingMore;
	}

	/** 暂无内容 */
	public void setNoData() {
		reset();
		showFooter(false, R.string.list_footer_no_data);
	}

	/** 没有更多了 */
	public void setNoMoreData() {
		reset();
		showFooter(false, R.string.list_footer_no_more);
	}

	/** 还有更多: the listener loads the next page */
	public void setMore(OnLoadMoreListener listener) {
		loadingMore = false;
		onLoadMoreListener = listener;
		showFooter(false, R.string.list_footer_more);
	}

	/** the footer of a feed page: no data, no more, or more that runs loadMore while nothing else loads */
	public void setFooter(CardLink cardLink, final IMainFrameStatus frameStatus, final Runnable loadMore) {
		if (cardLink == null || cardLink.atomSize() == 0) {
			setNoData();
		} else if (cardLink.noMore()) {
			setNoMoreData();
		} else {
			setMore(new OnLoadMoreListener() {
				@Override
				public boolean onLoadMore() {
					boolean canLoad = !frameStatus.headRefreshing() && !isRefreshing() && !isLoadingMore();
					if (canLoad) {
						loadMore.run();
					}
					return canLoad;
				}
			});
		}
	}

	/** 上次更新时间 under the pull header, kept per page under prefKey in the preferences prefsName */
	public void updateLastUpdateTime(String prefsName, String prefKey) {
		SharedPreferences prefs = getContext().getSharedPreferences(prefsName, Context.MODE_PRIVATE);
		long last = prefs.getLong(prefKey, 0);
		prefs.edit().putLong(prefKey, System.currentTimeMillis()).apply();
		if (last > 0) {
			setLastUpdatedLabel(getContext().getString(R.string.community_last_update,
					DateFormat.format("MM-dd kk:mm", last)));
		}
	}

	/** 加载中 (the first page), not a load-more */
	public void setLoadingData() {
		reset();
		showFooter(true, R.string.list_footer_loading);
	}

	private void reset() {
		loadingMore = false;
		onLoadMoreListener = null;
	}

	private void showFooter(boolean progress, int textRes) {
		footerProgress.setVisibility(progress ? View.VISIBLE : View.GONE);
		footerText.setText(textRes);
	}
}
