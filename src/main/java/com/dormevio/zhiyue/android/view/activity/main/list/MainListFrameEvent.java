/*
 * Shows a clip's articles in a LoadMoreListView that it inflates and adds to the content root when
 * constructed. load() fetches the first page from the cache or the server through CardLinkFetcher,
 * refresh() fetches it from the server, and loadMore() appends the next page when the footer asks.
 * Each result or cancel callback hides the shared loading view. The first-page paths also close
 * the pull header, clear the IMainFrameStatus refreshing flag and reattach the pull listener.
 * cardLink holds the current data, and RowAdapter turns it into rows through getRowCount and
 * getRowView, the two hooks the card and grid subclasses override.
 */
package com.dormevio.zhiyue.android.view.activity.main.list;

import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.model.meta.article.Article;
import com.dormevio.zhiyue.android.model.meta.card.CardLink;
import com.dormevio.zhiyue.android.model.meta.card.CardMetaAtom;
import com.dormevio.zhiyue.android.utils.LayoutParams;
import com.dormevio.zhiyue.android.utils.Log;
import com.dormevio.zhiyue.android.utils.Notice;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.bitmap.ImageWorker;
import com.dormevio.zhiyue.android.view.activity.main.IMainFrameEvent;
import com.dormevio.zhiyue.android.view.activity.main.IMainFrameStatus;
import com.dormevio.zhiyue.android.view.activity.main.MainFrameContext;
import com.dormevio.zhiyue.android.view.activity.main.MainMeta;
import com.dormevio.zhiyue.android.view.ayncio.CardLinkFetcher;
import com.dormevio.zhiyue.android.view.badge.BadgeBroadcast;
import com.dormevio.zhiyue.android.view.commen.LoadMoreListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.slidingmenu.lib.SlidingMenu;

/**
 * 列表栏目 (left picture, right picture, special topic): the clip's articles in a pull-to-refresh
 * list, first page from the cache or the server, then more pages. A row opens the article.
 */
public class MainListFrameEvent extends IMainFrameEvent {

	private static final String TAG = "MainListFrameEvent";
	private static final String PREF_NAME = "main_list_update";

	/**
	 * Null for the card and grid pages, which then skip every touch-mode change.
	 */
	protected final SlidingMenu menu;
	protected final CardLinkFetcher dataFetcher;
	protected final MainMeta metaData;
	protected final MainFrameContext context;
	protected final ViewGroup viewParent;
	protected final IMainFrameStatus frameStatus;
	protected final LoadMoreListView listView;
	private final RowAdapter adapter = new RowAdapter();
	/**
	 * Applied to the sliding menu on each load, and at once when changed through
	 * setDefaultTouchModel.
	 */
	private int defaultTouchMode;
	/** 当前数据 */
	protected CardLink cardLink;
	/** the row to show after the first page (a restored page), else -1 */
	protected int restorePosition = -1;

	/**
	 * Runs on a pull, or on refresh(true) once attached. While a next page is loading, a pull only
	 * closes the header and starts no request.
	 */
	private final PullToRefreshBase.OnRefreshListener<ListView> refreshListener = new PullToRefreshBase.OnRefreshListener<ListView>() {
		@Override
		public void onRefresh(PullToRefreshBase<ListView> refreshView) {
			// 加载更多时不刷新
			if (!listView.isLoadingMore()) {
				refresh(false);
			} else {
				onRefreshComplete();
			}
		}
	};

	public MainListFrameEvent(SlidingMenu menu, CardLinkFetcher dataFetcher, MainMeta metaData,
			MainFrameContext context, ViewGroup contentRoot, IMainFrameStatus frameStatus, int defaultTouchMode,
			int headLineTouchMode) {
		this.menu = menu;
		this.dataFetcher = dataFetcher;
		this.metaData = metaData;
		this.context = context;
		this.viewParent = contentRoot;
		this.frameStatus = frameStatus;
		this.defaultTouchMode = defaultTouchMode;
		// Inflated without a parent, then added to contentRoot so that it fills it.
		listView = (LoadMoreListView) context.getInflater().inflate(R.layout.main_list, null);
		listView.setAdapter(adapter);
		contentRoot.addView(listView, LayoutParams.MATCH_PARENT_LAYOUT_PARAMS);
	}

	public void setDefaultTouchModel(int touchMode) {
		this.defaultTouchMode = touchMode;
		if (menu != null) {
			menu.setTouchModeAbove(touchMode);
		}
	}

	@Override
	public void load(final boolean sameShowType, boolean remote) {
		// destroy(false) removes the list from its parent, so it is put back here before being
		// shown again.
		if (listView.getParent() == null) {
			viewParent.addView(listView, LayoutParams.MATCH_PARENT_LAYOUT_PARAMS);
		}
		if (menu != null) {
			menu.setTouchModeAbove(defaultTouchMode);
		}
		// 去掉监听再显示刷新状态, so showing it loads nothing more
		listView.setOnRefreshListener((PullToRefreshBase.OnRefreshListener) null);
		listView.setRefreshing();
		context.onBeginLoading();
		// The tag is captured so that a reply for a tag the user has since left can be recognised.
		final String tagAtStart = metaData.getTag();
		dataFetcher.loadNew(remote, metaData.privated, metaData.showType, metaData.dataType, metaData.clipId,
				metaData.getTag(), new CardLinkFetcher.Callback() {

					@Override
					public void handle(CardLink result, int newCnt, Exception ex) {
						Log.d(TAG, "load handle, sameShowType = " + sameShowType);
						// The header and the loading view are closed before the tag check, so even
						// a reply that is then dropped ends the spinner.
						onRefreshComplete();
						context.onEndLoading();
						// Example: a load starts on tag A and the user then picks tag B. metaData
						// now says B, so A's reply is discarded.
						if (!StringUtils.equals(tagAtStart, metaData.getTag())) {
							// 标签已切换
							return;
						}
						if (ex != null) {
							noticeError(ex);
						} else if (result != null) {
							// new Handler() binds to the looper of the thread running this
							// callback. The badge is therefore cleared 10 ms later on that thread,
							// after setData below has run.
							new Handler().postDelayed(new Runnable() {
								@Override
								public void run() {
									BadgeBroadcast.clearAppClip(context.context, metaData.clipId);
								}
							}, 10);
							setData(result, true);
							listView.updateLastUpdateTime(PREF_NAME, metaData.getCurLastUpdateName());
						}
					}

					@Override
					public void onCancelled() {
						onRefreshComplete();
						context.onEndLoading();
					}

					@Override
					public void beforeLoad(CardLinkFetcher.Query query) {
						// Only an empty list shows the loading-data state; a list already holding
						// data keeps it on screen while the new page loads.
						if (cardLink == null) {
							listView.setLoadingData();
						}
					}
				}, metaData.getUserId());
	}

	@Override
	public void refresh(boolean force) {
		if (force) {
			// 显示刷新状态, the pull listener then calls refresh(false)
			listView.setRefreshing();
			return;
		}
		context.onBeginLoading();
		// Always goes to the server. Unlike load, it does not check whether the tag changed, and
		// it clears the badge at once.
		dataFetcher.loadNewRemote(metaData.privated, metaData.showType, metaData.dataType, metaData.clipId,
				metaData.getTag(), new CardLinkFetcher.Callback() {

					@Override
					public void handle(CardLink result, int newCnt, Exception ex) {
						context.onEndLoading();
						onRefreshComplete();
						if (ex != null) {
							noticeError(ex);
						} else if (result != null) {
							setData(result, true);
							listView.updateLastUpdateTime(PREF_NAME, metaData.getCurLastUpdateName());
							BadgeBroadcast.clearAppClip(context.context, metaData.clipId);
						}
					}

					@Override
					public void onCancelled() {
						onRefreshComplete();
						context.onEndLoading();
					}

					@Override
					public void beforeLoad(CardLinkFetcher.Query query) {
					}
				}, metaData.getUserId());
	}

	@Override
	public void loadMore() {
		context.onBeginLoading();
		dataFetcher.loadMore(metaData.privated, metaData.showType, metaData.dataType, metaData.clipId,
				metaData.getTag(), new CardLinkFetcher.Callback() {

					@Override
					public void handle(CardLink result, int newCnt, Exception ex) {
						context.onEndLoading();
						if (ex != null) {
							noticeError(ex);
						} else if (result != null && newCnt > 0) {
							setData(result, false);
							return;
						}
						resetFooter();
					}

					@Override
					public void onCancelled() {
						context.onEndLoading();
						resetFooter();
					}

					@Override
					public void beforeLoad(CardLinkFetcher.Query query) {
					}
				}, metaData.getUserId());
	}

	@Override
	public void destroy(boolean sameType) {
		// Closing the header also clears the shared refreshing flag and reattaches the pull
		// listener.
		if (listView.isRefreshing()) {
			onRefreshComplete();
		}
		// Pending image loads are cancelled and the row images recycled. The data is then dropped
		// and the adapter notified, leaving zero rows and a footer built for no data.
		context.getImageFetcher().cancelAll();
		ImageWorker.recycleImageViewChilds(listView);
		cardLink = null;
		adapter.notifyDataSetChanged();
		resetFooter();
		// With sameType the list stays in its parent for the next event of the same type.
		// Otherwise it is removed, and load() adds it back.
		if (!sameType) {
			viewParent.removeView(listView);
		}
	}

	@Override
	public void onArticleStatChanged() {
		// 文章状态变了 (e.g. unliked in my likes): the first page again from the server
		load(true, true);
	}

	@Override
	public void gotoArticle(CardMetaAtom cardMetaAtom) {
		context.gotoArticle(cardMetaAtom, metaData);
	}

	/**
	 * Clears the shared refreshing flag, closes the pull header and puts back the listener that
	 * load() removed.
	 */
	private void onRefreshComplete() {
		frameStatus.setRefreshing(false);
		listView.onRefreshComplete();
		listView.setOnRefreshListener(refreshListener);
	}

	private void setData(CardLink result, boolean goTop) {
		cardLink = result;
		adapter.notifyDataSetChanged();
		resetFooter();
		if (goTop) {
			// restorePosition is used only once. Example: 12 scrolls to row 12 and then resets to
			// -1, so later refreshes start at the top; -1 or 0 both go to row 0.
			listView.getRefreshableView().setSelection(restorePosition > 0 ? restorePosition : 0);
			restorePosition = -1;
		}
	}

	private void resetFooter() {
		// The footer gets the current data and status, and it calls loadMore through this runnable
		// when it wants the next page.
		listView.setFooter(cardLink, frameStatus, new Runnable() {
			@Override
			public void run() {
				loadMore();
			}
		});
	}

	private void noticeError(Exception ex) {
		Log.d(TAG, "load failed: " + ex);
		// Errors are always logged but shown to the user only when they carry a non-blank message.
		if (StringUtils.isNotBlank(ex.getMessage())) {
			Notice.notice(context.getContext(), ex.getMessage());
		}
	}

	/** the number of rows the atoms take */
	protected int getRowCount(CardLink cardLink) {
		// One row per atom; the grid overrides this to pack several atoms into one row.
		return cardLink.atomSize();
	}

	/** one row: the article's title with its picture on the left or the right */
	protected View getRowView(int position, View convertView, ViewGroup parent) {
		// Row views are recycled, so every piece of view state is reset below before this atom's
		// data is applied.
		View row = convertView != null ? convertView
				: context.getInflater().inflate(R.layout.main_list_item, parent, false);
		final CardMetaAtom atom = cardLink.getAtom(position);
		Article article = atom.getArticle();
		TextView title = (TextView) row.findViewById(R.id.list_item_title);
		ImageView leftImg = (ImageView) row.findViewById(R.id.list_item_img_left);
		ImageView rightImg = (ImageView) row.findViewById(R.id.list_item_img_right);
		title.setText(atom.getArticleTitle());
		// Both pictures are hidden first. Only the side the show type picks is shown again, and
		// only when the article names an image.
		leftImg.setVisibility(View.GONE);
		rightImg.setVisibility(View.GONE);
		if (article != null && StringUtils.isNotBlank(article.getImageId())) {
			// LIEFTPIC_LIST puts the picture on the left; every other show type puts it on the
			// right.
			ImageView img = metaData.showType == CardLink.ShowType.LIEFTPIC_LIST ? leftImg : rightImg;
			img.setVisibility(View.VISIBLE);
			img.setImageDrawable(null);
			int size = context.getContext().getResources().getDimensionPixelSize(R.dimen.list_item_img_size);
			context.getImageFetcher().loadImage(article.getImageId(), size, size, img);
		}
		row.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gotoArticle(atom);
			}
		});
		return row;
	}

	private class RowAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// With no data the list has no rows, so getRowView never runs while cardLink is null.
			return cardLink == null ? 0 : getRowCount(cardLink);
		}

		@Override
		public Object getItem(int position) {
			// Items are just their positions; the data is read from cardLink inside getRowView.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			return getRowView(position, convertView, parent);
		}
	}
}
