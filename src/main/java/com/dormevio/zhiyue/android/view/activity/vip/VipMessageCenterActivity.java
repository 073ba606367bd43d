/*
 * Shows the signed-in user's messages as a paged list and lets the user reply to a comment by text
 * or voice. onCreate builds the list, its adapter and the reply bar, then calls load("0"). load
 * runs one background fetch at a time: it replaces the list for the first page or appends later
 * pages, and arms load-more with the server's next cursor. The adapter gets the shared
 * CommentReservedView, which holds the article, comment and text a reply is aimed at. The two
 * posters read that view when sending and clear it afterwards, and onPause clears it too.
 */
package com.dormevio.zhiyue.android.view.activity.vip;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.provider.ContentProviderTemplateMethod.ExcuteType;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.draft.AudioCommentDraft;
import com.dormevio.zhiyue.android.model.meta.draft.TextCommentDraft;
import com.dormevio.zhiyue.android.model.meta.draft.UploadStat;
import com.dormevio.zhiyue.android.model.meta.message.Message;
import com.dormevio.zhiyue.android.model.meta.personal.Message2MeListBvo;
import com.dormevio.zhiyue.android.model.meta.user.User;
import com.dormevio.zhiyue.android.service.draft.DraftUploadService;
import com.dormevio.zhiyue.android.utils.Log;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.emoticon.input.EmoticonGridFragment;
import com.dormevio.zhiyue.android.utils.emoticon.input.EmotionInputFragment;
import com.dormevio.zhiyue.android.utils.emoticon.meta.Emoticon;
import com.dormevio.zhiyue.android.view.activity.FrameActivity;
import com.dormevio.zhiyue.android.view.activity.chatting.AudioRecorderView;
import com.dormevio.zhiyue.android.view.activity.chatting.ChattingInputView;
import com.dormevio.zhiyue.android.view.activity.chatting.KeyBoardInputView;
import com.dormevio.zhiyue.android.view.ayncio.VenderLoader;
import com.dormevio.zhiyue.android.view.badge.BadgeBroadcast;
import com.dormevio.zhiyue.android.view.commen.LoadMoreListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.util.ArrayList;

/**
 * 消息中心: system, like, comment and order messages to me (VipMessageCenterAdapter), newest
 * first, with a reply bar for comments. Loading it clears the centre's badge.
 */
public class VipMessageCenterActivity extends FrameActivity implements FrameActivity.FrameHeader1btn,
		EmoticonGridFragment.OnEmojiconClickedListener, EmotionInputFragment.OnEmoticonBackspaceClickedListener {

	private static final String TAG = "VipMessageCenterActivity";
	/**
	 * Items asked for per request; whether another page exists is decided by the server's next
	 * cursor, not by this count.
	 */
	private static final int PAGE_SIZE = 20;

	ZhiyueModel zhiyueModel;
	LoadMoreListView listView;
	VipMessageCenterAdapter adapter;
	CommentReservedView commentReservedView;
	ChattingInputView inputView;
	/**
	 * The fetch in flight, or the last one started; load checks it so that a pull-to-refresh,
	 * load-more or activity result cannot start a second fetch while one runs.
	 */
	AsyncTask executingTask;

	public static void start(Activity activity) {
		activity.startActivity(new Intent(activity, VipMessageCenterActivity.class));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vip_message);
		ZhiyueApplication application = (ZhiyueApplication) getApplication();
		zhiyueModel = application.getZhiyueModel();
		((TextView) findViewById(R.id.header_title)).setText(R.string.vip_message_center);
		findViewById(R.id.btn_header_right_0).setVisibility(View.GONE);

		commentReservedView = new CommentReservedView((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE),
				findViewById(R.id.start_comment));
		listView = (LoadMoreListView) findViewById(R.id.msg_list);
		adapter = new VipMessageCenterAdapter(listView, new ArrayList<Message>(), this,
				application.createScopedImageFetcher(), application, commentReservedView);
		listView.setAdapter(adapter);
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// Pull-to-refresh always restarts from the first page, which replaces the
				// adapter's list.
				load("0");
			}
		});
		initCommentViews(zhiyueModel.getUser(), application);
		// Shows the loading state before the first fetch; onPostExecute later switches it to
		// no-data, no-more or load-more.
		listView.setLoadingData();
		load("0");
	}

	private void load(final String next) {
		// A fetch is still running, so the new request is dropped; a pending pull-to-refresh
		// spinner is stopped because this call will bring it no result.
		if (executingTask != null && executingTask.getStatus() != AsyncTask.Status.FINISHED) {
			if (listView.isRefreshing()) {
				listView.onRefreshComplete();
			}
			return;
		}
		final String userId = zhiyueModel.getUserId();
		executingTask = new AsyncTask<Void, Void, Message2MeListBvo>() {
			Exception exception;

			@Override
			protected Message2MeListBvo doInBackground(Void... params) {
				try {
					// Cursor "0" asks for the newest page; any other value is the cursor the
					// previous page returned.
					return zhiyueModel.getMessage2Me(ExcuteType.REMOTE_FIRST, next, PAGE_SIZE, userId);
				} catch (Exception e) {
					Log.d(TAG, "messages not loaded: " + e);
					exception = e;
					return null;
				}
			}

			@Override
			protected void onPostExecute(Message2MeListBvo result) {
				// The spinner is stopped on success and on failure alike, before the result is
				// looked at.
				if (listView.isRefreshing()) {
					listView.onRefreshComplete();
				}
				// A null result covers both a thrown exception and an empty reply; the notice
				// appends the exception text after a colon only when there was one.
				if (result == null || result.getItems() == null) {
					notice(getString(R.string.error_query_msg_failed)
							+ (exception == null ? "" : getString(R.string.char_colon) + exception.getMessage()));
					listView.setNoData();
					return;
				}
				// The badge is cleared only after a successful load, so a failed fetch leaves it
				// showing.
				BadgeBroadcast.clearUserCenterMessage(getActivity());
				// Cursor "0" means a fresh first page, so the list is replaced; any other cursor
				// appends to what is shown.
				if ("0".equals(next)) {
					adapter.setList(result.getItems());
				} else {
					adapter.getList().addAll(result.getItems());
					adapter.notifyDataSetChanged();
				}
				// A next of -1 ends paging; any other value is the cursor for the following page,
				// e.g. 20 makes load-more call load("20").
				final long more = result.getNext();
				// The check uses the adapter's whole list, so an empty later page after a full
				// first one does not show no-data.
				if (adapter.getCount() == 0) {
					listView.setNoData();
				} else if (more == -1) {
					listView.setNoMoreData();
				} else {
					listView.setMore(new LoadMoreListView.OnLoadMoreListener() {
						@Override
						public boolean onLoadMore() {
							// Returns false while a pull-to-refresh runs so load-more does not
							// start; returns true once the next page has been asked for.
							if (listView.isRefreshing()) {
								return false;
							}
							load("" + more);
							return true;
						}
					});
				}
			}
		}.execute();
	}

	/** the reply bar: text or voice, to the comment picked in a row */
	private void initCommentViews(final User user, ZhiyueApplication application) {
		InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		AudioRecorderView recorder = new AudioRecorderView(findViewById(R.id.comment_voice),
				(RelativeLayout) findViewById(R.id.lay_start_record), (RelativeLayout) findViewById(R.id.lay_cancel_record));
		KeyBoardInputView keyBoardInputer = new KeyBoardInputView(findViewById(R.id.comment_keyboard),
				(LinearLayout) findViewById(R.id.comment_emoticon_input_panel), inputMethodManager);
		inputView = new ChattingInputView(recorder, keyBoardInputer, null);
		inputView.registerTextInputEvent(this, user, new KeyBoardInputView.TextMessagePoster() {
			@Override
			public void post(String text) {
				// Each poster checks the block state first and sends nothing for a blocked user.
				if (VenderLoader.checkBlocked(user, getActivity())) {
					return;
				}
				if (StringUtils.isBlank(text)) {
					notice("评论内容不能为空");
					return;
				}
				// The reply is queued as a draft with the current time and the article and comment
				// the reserved view holds, then uploaded by DraftUploadService. Clearing the view
				// right after keeps a later post from reusing the same target.
				DraftUploadService.start(getActivity(), new TextCommentDraft(System.currentTimeMillis(),
						commentReservedView.getArticleId(), commentReservedView.getCommentId(), text, false,
						UploadStat.UN_PROCESS), false);
				commentReservedView.clear();
			}
		});
		inputView.registRecordingEvent(this, user, application.getSystemManager().getAppAudioDir(),
				new AudioRecorderView.AudioMessagePoster() {
					@Override
					public void post(String file, int len) {
						if (VenderLoader.checkBlocked(user, getActivity())) {
							return;
						}
						// A voice reply carries the recorded file, its length as a string and the
						// reserved view's text, tagged as m4a.
						DraftUploadService.start(getActivity(), new AudioCommentDraft(System.currentTimeMillis(),
								commentReservedView.getArticleId(), commentReservedView.getCommentId(),
								commentReservedView.getText(), "m4a", file, "" + len, UploadStat.UN_PROCESS), false);
						commentReservedView.clear();
					}
				});
	}

	@Override
	public void onEmojiconClicked(Emoticon emojicon) {
		// The emoticon fragments report to this activity, which forwards the event to the input
		// view that owns the text field.
		inputView.onEmojiconClicked(emojicon);
	}

	@Override
	public void onEmoticonBackspaceClicked(View v) {
		inputView.onEmoticonBackspaceClicked(v);
	}

	@Override
	public boolean needSticker() {
		return false;
	}

	/** an order confirmed in its detail (request 1): the list shows its new state */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any OK result, whatever the request code, reloads from the first page so a changed row
		// shows its new state.
		if (resultCode == RESULT_OK) {
			load("0");
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Clears the reserved view, as each post does after sending.
		commentReservedView.clear();
	}
}
