/*
 * Loads feed pages in the background, choosing the feed manager that serves them from the query.
 * loadNew, loadNewRemote and loadMore only build a Query and pass it to start. start cancels any
 * unfinished LoadTask before running a new one, so only the latest request reaches handle. The
 * task calls beforeLoad first, then asks the manager for a first or next page, and returns the
 * manager's data together with how many atoms the load added.
 */
package com.dormevio.zhiyue.android.view.ayncio;

import android.os.AsyncTask;

import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.manager.CardLinkManager;
import com.dormevio.zhiyue.android.model.meta.card.CardLink;
import com.dormevio.zhiyue.android.utils.Log;
import com.dormevio.zhiyue.android.view.activity.main.IReLoadableMainActivity;

/**
 * 加载栏目 feed: the first page (cache first unless remote) or the next page of a clip, community,
 * like or user feed, through the model's feed managers. One load at a time: a new load cancels the
 * running one (its callback gets onCancelled).
 */
public class CardLinkFetcher {

	private static final String TAG = "CardLinkFetcher";

	public interface Callback {
		/** result: all loaded pages; newCnt: atoms of this load */
		void handle(CardLink result, int newCnt, Exception ex);

		void onCancelled();

		void beforeLoad(Query query);
	}

	/** what one load asks for */
	public static class Query {
		/**
		 * Used only for a first page, where true skips the cache; loadMore always sets it.
		 */
		public final boolean remote;
		public final boolean more;
		public final boolean privated;
		public final CardLink.ShowType showType;
		public final IReLoadableMainActivity.DataType dataType;
		public final String clipId;
		public final String tagId;
		public final String userId;

		Query(boolean remote, boolean more, boolean privated, CardLink.ShowType showType,
				IReLoadableMainActivity.DataType dataType, String clipId, String tagId, String userId) {
			this.remote = remote;
			this.more = more;
			this.privated = privated;
			this.showType = showType;
			this.dataType = dataType;
			this.clipId = clipId;
			this.tagId = tagId;
			this.userId = userId;
		}
	}

	private final ZhiyueModel zhiyueModel;
	/**
	 * The last task started; start checks its status to decide whether to cancel it.
	 */
	private LoadTask running;

	public CardLinkFetcher(ZhiyueModel zhiyueModel) {
		this.zhiyueModel = zhiyueModel;
	}

	public void loadNew(boolean remote, boolean privated, CardLink.ShowType showType,
			IReLoadableMainActivity.DataType dataType, String clipId, String tagId, Callback callback, String userId) {
		start(new Query(remote, false, privated, showType, dataType, clipId, tagId, userId), callback);
	}

	public void loadNewRemote(boolean privated, CardLink.ShowType showType, IReLoadableMainActivity.DataType dataType,
			String clipId, String tagId, Callback callback, String userId) {
		start(new Query(true, false, privated, showType, dataType, clipId, tagId, userId), callback);
	}

	public void loadMore(boolean privated, CardLink.ShowType showType, IReLoadableMainActivity.DataType dataType,
			String clipId, String tagId, Callback callback, String userId) {
		start(new Query(true, true, privated, showType, dataType, clipId, tagId, userId), callback);
	}

	private void start(Query query, Callback callback) {
		if (running != null && running.getStatus() != AsyncTask.Status.FINISHED) {
			// cancel(false) lets the background load finish but routes its end to onCancelled
			// instead of handle, and that may arrive after the new task's beforeLoad.
			running.cancel(false);
		}
		running = new LoadTask(query, callback);
		running.execute();
	}

	/** the feed manager of a query */
	private CardLinkManager manager(Query query) {
		// dataType is checked before showType: the liked feed and a user's liked or commented
		// feeds are chosen first. Any other dataType falls through to showType, where COMMUNITY
		// gives the contribution feed and everything else the clip feed for clipId, tagId and
		// privated.
		if (query.dataType != null) {
			switch (query.dataType) {
			case MYLIKE_FEED:
				return zhiyueModel.getMyLikedManager();
			case CUTT_USER_DATA_LIKE:
				return zhiyueModel.getCuttUserDataManager().getLiked(query.userId);
			case CUTT_USER_DATA_COMMENT:
				return zhiyueModel.getCuttUserDataManager().getCommented(query.userId);
			default:
				break;
			}
		}
		if (query.showType == CardLink.ShowType.COMMUNITY) {
			return zhiyueModel.getContribFeedManager();
		}
		return zhiyueModel.getClipFeedManager(query.clipId, query.tagId, query.privated);
	}

	private class LoadTask extends AsyncTask<Void, Void, Void> {

		final Query query;
		final Callback callback;
		CardLink result;
		int newCnt;
		Exception ex;

		LoadTask(Query query, Callback callback) {
			this.query = query;
			this.callback = callback;
		}

		@Override
		protected void onPreExecute() {
			// Runs on the thread that called execute, before the background work.
			callback.beforeLoad(query);
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				CardLinkManager manager = manager(query);
				// For a next page, newCnt is what getMore returns, and result is the manager's
				// whole data, every page so far.
				if (query.more) {
					newCnt = manager.getMore();
					result = manager.getData();
				} else {
					result = manager.getNew(query.remote);
					// For a first page, newCnt is its atom count, or 0 when no data came back; a
					// page of 20 atoms gives 20.
					newCnt = result == null ? 0 : result.atomSize();
				}
			} catch (Exception e) {
				Log.d(TAG, "load failed " + e.getMessage());
				// The exception is kept so handle still runs, with whatever result and newCnt were
				// set before the failure.
				ex = e;
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void unused) {
			callback.handle(result, newCnt, ex);
		}

		@Override
		protected void onCancelled(Void unused) {
			// Called instead of onPostExecute for a task that start cancelled.
			callback.onCancelled();
		}
	}
}
