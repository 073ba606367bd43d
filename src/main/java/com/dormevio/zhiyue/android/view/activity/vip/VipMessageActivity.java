/*
 * Shows one of several personal lists (replies to the user's comments, messages, a user's
 * comments, or liked articles) and lets the user post text or voice replies from an input bar. The
 * list kind arrives as an int ordinal in the launching Intent. onCreate builds an empty adapter
 * and wires pull-to-refresh to the reload method for that kind. Each reload starts an AsyncTask
 * loader and stores it in executingTask; the loader's callback fills or extends the adapter and
 * rebuilds the list footer. Footers install load-more listeners that call the same reload methods
 * again, and these are skipped while a task is unfinished or a refresh is showing. Posting hands a
 * draft to DraftUploadService, using the article and comment ids held by commentReservedView.
 */
package com.dormevio.zhiyue.android.view.activity.vip;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.api.io.exception.NetworkUnusableException;
import com.dormevio.zhiyue.android.api.provider.ContentProviderTemplateMethod.ExcuteType;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.card.CardLink;
import com.dormevio.zhiyue.android.model.meta.card.CardMetaAtom;
import com.dormevio.zhiyue.android.model.meta.chatting.Sticker;
import com.dormevio.zhiyue.android.model.meta.draft.AudioCommentDraft;
import com.dormevio.zhiyue.android.model.meta.draft.TextCommentDraft;
import com.dormevio.zhiyue.android.model.meta.draft.UploadStat;
import com.dormevio.zhiyue.android.model.meta.personal.CommentMessageListBvo;
import com.dormevio.zhiyue.android.model.meta.personal.LikedArticle;
import com.dormevio.zhiyue.android.model.meta.personal.Message2MeListBvo;
import com.dormevio.zhiyue.android.model.meta.personal.MyCommentBvo;
import com.dormevio.zhiyue.android.model.meta.user.User;
import com.dormevio.zhiyue.android.service.draft.DraftUploadService;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.audio.AudioPlayMap;
import com.dormevio.zhiyue.android.utils.bitmap.ZhiyueScopedImageFetcher;
import com.dormevio.zhiyue.android.utils.emoticon.input.EmoticonGridFragment;
import com.dormevio.zhiyue.android.utils.emoticon.input.EmotionInputFragment;
import com.dormevio.zhiyue.android.utils.emoticon.input.StickerGridFragment;
import com.dormevio.zhiyue.android.utils.emoticon.meta.Emoticon;
import com.dormevio.zhiyue.android.view.activity.FrameActivity;
import com.dormevio.zhiyue.android.view.activity.chatting.AudioRecorderView;
import com.dormevio.zhiyue.android.view.activity.chatting.ChattingInputView;
import com.dormevio.zhiyue.android.view.activity.chatting.KeyBoardInputView;
import com.dormevio.zhiyue.android.view.ayncio.VenderLoader;
import com.dormevio.zhiyue.android.view.badge.BadgeBroadcast;
import com.dormevio.zhiyue.android.view.commen.LoadMoreListView;
import com.dormevio.zhiyue.android.view.commen.LoadMoreListView.OnLoadMoreListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpException;

public class VipMessageActivity extends FrameActivity implements EmoticonGridFragment.OnEmojiconClickedListener,
		EmotionInputFragment.OnEmoticonBackspaceClickedListener, StickerGridFragment.OnStickerClickedListener {

	/**
	 * Page size sent to every paged loader. For comment lists, a returned page of at least this
	 * many rows is the only sign that another page may exist.
	 */
	private static final int PAGE_SIZE = 20;
	/**
	 * Intent extra keys. start writes them and getTypeId, getTitleText and getInputUserId read
	 * them back.
	 */
	private static final String TYPE = "type";
	private static final String TITLE = "title";
	private static final String USERID = "userId";
	ZhiyueApplication application;

	ZhiyueModel zhiyueModel;

	ZhiyueScopedImageFetcher zhiyueScopedImageFetcher;

	AudioPlayMap audioPlayMap;

	ChattingInputView inputView;

	CommentReservedView commentReservedView;

	/**
	 * Resolved once in onCreate from the Intent ordinal. It picks which reload method both refresh
	 * and the reply/message footer dispatch to.
	 */
	PersonalAdapter.Type type;

	/**
	 * The signed-in user's id from the model, passed to the reply and message loaders. This is not
	 * the optional USERID extra, which only feeds the comment list on refresh.
	 */
	String userId;

	LoadMoreListView listView;

	PersonalAdapter adapter;
	/**
	 * Most recently started loader. Each reload overwrites it, and isDataLoading and cancelTask
	 * look only at this one task.
	 */
	AsyncTask executingTask;

	/**
	 * The type is stored as its ordinal, so PersonalAdapter.getType must map ordinals in enum
	 * order. uid is stored only when not blank; otherwise getInputUserId returns null.
	 */
	public static void start(Context context, PersonalAdapter.Type type, String title, String uid) {
		Intent intent = new Intent(context, VipMessageActivity.class);
		intent.putExtra(TYPE, type.ordinal());
		intent.putExtra(TITLE, title);
		if (StringUtils.isNotBlank(uid)) {
			intent.putExtra(USERID, uid);
		}
		context.startActivity(intent);
	}

	public String getInputUserId() {
		return getIntent().getStringExtra(USERID);
	}

	public int getTypeId() {
		// Falls back to ordinal 0 when the extra is absent.
		return getIntent().getIntExtra(TYPE, 0);
	}

	public String getTitleText() {
		return getIntent().getStringExtra(TITLE);
	}

	public void btnActionHeaderLeft(View v) {
		finish();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vip_message);

		super.initSlidingMenu();
		menu.setTouchModeAbove(0);

		this.application = (ZhiyueApplication) getApplicationContext();

		type = PersonalAdapter.getType(getTypeId());

		zhiyueModel = application.getZhiyueModel();
		userId = zhiyueModel.getUserId();

		TextView headerTitle = (TextView) findViewById(R.id.header_title);
		headerTitle.setText(getTitleText());

		zhiyueScopedImageFetcher = application.createScopedImageFetcher();
		View start_comment = findViewById(R.id.start_comment);
		// Shared by the adapter and both posters: it holds the article and comment being replied
		// to and any typed text, and it is cleared after each post.
		commentReservedView = new CommentReservedView((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE),
				start_comment);
		audioPlayMap = new AudioPlayMap();

		listView = (LoadMoreListView) findViewById(R.id.msg_list);
		// Starts with an empty list; the first refresh fills it.
		adapter = new PersonalAdapter(listView, new ArrayList<>(0), getLayoutInflater(), this,
				zhiyueScopedImageFetcher, application, type, commentReservedView, audioPlayMap);
		listView.setAdapter(adapter);

		// Captured once for the refresh listener. Comment lists refreshed here use the Intent's
		// user id, not the field userId.
		final String inputUserId = getInputUserId();

		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// A pull while a load is running cancels that load instead of starting another.
				// Otherwise each branch asks for the first page: cursor 0 for replies and
				// messages, page 0 for comments, and a fresh fetch for liked articles.
				if (!isDataLoading()) {
					listView.setLoadingData();

					switch (type) {
					case reply_comment:
						reloadReplyComments(ExcuteType.REMOTE_FIRST, 0l);
						break;
					case message:
						reloadMessages(ExcuteType.REMOTE_FIRST, 0l);
						break;
					case my_comment:
					case user_comment:
						reloadCommentList(inputUserId, 0);
						break;
					case article:
						reloadMyLiked(true);
						break;

					}

				} else {
					cancelLoading();
				}
			}
		});
		this.initCommentViews(zhiyueModel.getUser());

		// The first load is not called directly. The list is put into its refresh state 500 ms
		// later on the main thread's Handler.
		listView.setLoadingData();
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				listView.setRefreshing();
			}
		}, 500);

	}

	/**
	 * Builds the voice recorder and keyboard input and the two posters they call. Both posters
	 * check the User object passed in at onCreate, not the model's user at the time of posting.
	 */
	private void initCommentViews(final User user) {
		InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

		RelativeLayout recordingAnimatView = (RelativeLayout) findViewById(R.id.lay_start_record);

		RelativeLayout recordingCancelView = (RelativeLayout) findViewById(R.id.lay_cancel_record);

		AudioRecorderView recorder = new AudioRecorderView(findViewById(R.id.comment_voice), recordingAnimatView,
				recordingCancelView);

		KeyBoardInputView keyBoardInputer = new KeyBoardInputView(findViewById(R.id.comment_keyboard),
				(LinearLayout) findViewById(R.id.comment_emoticon_input_panel), inputMethodManager);

		KeyBoardInputView.TextMessagePoster textPoster = new KeyBoardInputView.TextMessagePoster() {

			@Override
			public void post(String text) {
				// Anonymous users get a notice and nothing is posted. A true result from
				// VenderLoader.checkBlocked also stops the post.
				if (user.isAnonymous()) {
					notice("匿名用户不能评论");
					return;
				}

				if (!VenderLoader.checkBlocked(user, VipMessageActivity.this)) {
					if (StringUtils.isNotBlank(text)) {
						// The draft carries the current time plus the reply target from
						// commentReservedView. The upload runs in the service, and the reserved
						// view is cleared right after the hand-off, without waiting for the
						// upload.
						DraftUploadService.start(
								VipMessageActivity.this,
								new TextCommentDraft(System.currentTimeMillis(), commentReservedView.getArticleId(),
										commentReservedView.getCommentId(), text, false, UploadStat.UN_PROCESS), false);

						commentReservedView.clear();
					} else {
						// Blank text, including whitespace only, is refused with a notice instead
						// of being uploaded.
						notice("评论内容不能为空");
					}
				}
			}
		};
		AudioRecorderView.AudioMessagePoster audioPoster = new AudioRecorderView.AudioMessagePoster() {

			@Override
			public void post(String file, int len) {
				if (user.isAnonymous()) {
					notice("匿名用户不能评论");
					return;
				}

				if (!VenderLoader.checkBlocked(user, VipMessageActivity.this)) {
					// Voice drafts have no blank check. They carry any typed text from
					// commentReservedView, the "m4a" format, the recorded file path and the length
					// as a string, e.g. len 12 becomes "12".
					DraftUploadService.start(
							VipMessageActivity.this,
							new AudioCommentDraft(System.currentTimeMillis(), commentReservedView.getArticleId(),
									commentReservedView.getCommentId(), commentReservedView.getText(), "m4a", file, ""
											+ len, UploadStat.UN_PROCESS), false);

					commentReservedView.clear();
				}
			}
		};

		inputView = new ChattingInputView(recorder, keyBoardInputer, null);
		inputView.registerTextInputEvent(this, user, textPoster);
		inputView.registRecordingEvent(this, user, application.getSystemManager().getAppAudioDir(), audioPoster);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Leaving the screen releases audio playback state and drops any pending reply target,
		// using the same clear call as after a post.
		audioPlayMap.recycle();
		commentReservedView.clear();
	}

	public void btnActionHeaderRight0(View v) {
		// Clearing is not implemented; the header button only shows a notice.
		notice("暂不支持清空");
	}

	/**
	 * newget true fetches the first page and replaces the adapter list. False asks the liked
	 * manager for more and appends. The manager tracks its own position, so no page or cursor is
	 * passed.
	 */
	private void reloadMyLiked(boolean newget) {
		executingTask = new MyLikeLoader(newget).setCallback(new LikeCallback() {

			@Override
			public void handle(boolean newget, CardLink cardLink, int newCount, Exception e) {
				// A null link or zero new atoms covers both failure and "nothing new". The footer
				// is rebuilt from the current list so load-more can try again, and an exception
				// message is shown only if one was caught.
				if (newCount == 0 || cardLink == null) {
					resetFooter(adapter.getList());
					if (e != null) {
						notice("获取喜欢失败:" + e.getMessage());
					}
				} else {
					List<LikedArticle> result = new ArrayList<LikedArticle>(0);
					// Only the last newCount atoms of cardLink (the page just loaded) are turned into rows.
					for (int i = 0; i < newCount; i++) {
						// Example: if getMore added 5 atoms and the link now holds 45, indices 40
						// through 44 are read, in order.
						CardMetaAtom cardMetaAtom = cardLink.getAtom(cardLink.size() - newCount + i);
						result.add(new LikedArticle(cardMetaAtom.getArticle(), cardMetaAtom.getHotCount()));
					}

					if (!newget) {
						adapter.append(result);
					} else {
						adapter.setList(result);
						if (newCount > 0) {
							listView.getRefreshableView().setSelection(0);
						}
					}

					// While the link reports more data, the footer offers load-more again.
					// Otherwise the list shows its end state.
					if (!cardLink.noMore()) {
						resetFooter(adapter.getList());
					} else {
						listView.setNoMoreData();
					}
				}
				// Ends the pull-to-refresh indicator on every path, success or failure.
				destoryLoading();
			}
		}).execute();
	}

	// keyboard event
	public void onEmojiconClicked(Emoticon emojicon) {
		inputView.onEmojiconClicked(emojicon);
	}

	@Override
	public void onEmoticonBackspaceClicked(View v) {
		inputView.onEmoticonBackspaceClicked(v);
	}

	/**
	 * Stickers are ignored; needSticker below also returns false.
	 */
	@Override
	public void onStickerClicked(Sticker sticker) {
	}

	/**
	 * Pages are numbered from 0. Page 0 replaces the adapter list and any other page appends. The
	 * loader receives userId, page and PAGE_SIZE as strings, in that order.
	 */
	private void reloadCommentList(final String userId, final int page) {

		executingTask = new MyCommentLoader().setCallback(new MyCommentCallback() {

			@Override
			public void handle(List<MyCommentBvo> result, Exception e) {
				// A null result means the request failed. The footer is rebuilt for the page before,
				// so load-more asks for this page again.
				if (result == null) {
					resetFooter(userId, page - 1, adapter.getList());
					// The page stays unchanged on failure; only a notice is shown, when an
					// exception is present.
					if (e != null) {
						notice("获取评论失败:" + e.getMessage());
					}
				} else {
					if (page != 0) {
						adapter.append(result);
					} else {
						adapter.setList(result);
						if (result.size() > 0) {
							listView.getRefreshableView().setSelection(0);
						}
					}

					// Example: 20 rows on page 2 installs a footer that asks for page 3. 7 rows
					// ends paging: setNoMoreData if the list has rows, setNoData if it is empty.
					if (result.size() >= PAGE_SIZE) {
						resetFooter(userId, page, adapter.getList());
					} else {
						if (adapter.getCount() > 0)
							listView.setNoMoreData();
						else
							listView.setNoData();
					}
				}
				destoryLoading();
			}
		}).execute(userId, "" + page, "" + PAGE_SIZE);
	}

	/**
	 * A null or empty list ends paging. Otherwise the load-more listener requests page + 1, and
	 * returns true only when it actually started that load, i.e. no task was running and no
	 * refresh was showing.
	 */
	private void resetFooter(final String userId, final int page, List list) {
		if (list != null) {
			if (list.size() == 0) {
				listView.setNoMoreData();
			} else {
				listView.setMore(new OnLoadMoreListener() {

					@Override
					public boolean onLoadMore() {
						boolean handle = false;
						if (!isDataLoading() && !isRefreshing()) {
							reloadCommentList(userId, page + 1);
							handle = true;
						}
						return handle;
					}
				});
			}
		} else {
			listView.setNoMoreData();
		}
	}

	/**
	 * Same footer logic for liked articles. Load-more always calls reloadMyLiked(false), since the
	 * liked manager keeps the position.
	 */
	private void resetFooter(List list) {
		if (list != null) {
			if (list.size() == 0) {
				listView.setNoMoreData();
			} else {
				listView.setMore(new OnLoadMoreListener() {

					@Override
					public boolean onLoadMore() {
						boolean handle = false;
						if (!isDataLoading() && !isRefreshing()) {
							reloadMyLiked(false);
							handle = true;
						}
						return handle;
					}
				});
			}
		} else {
			listView.setNoMoreData();
		}
	}

	/**
	 * Busy if the list is loading more, or if the last task exists and has not finished. Before
	 * any load, the null task counts as idle.
	 */
	private boolean isDataLoading() {
		return listView.isLoadingMore()
				|| (executingTask != null && executingTask.getStatus() != AsyncTask.Status.FINISHED);
	}

	private boolean isRefreshing() {
		return listView.isRefreshing();
	}

	/**
	 * Cancels the running task, then clears the refresh indicator. A cancelled AsyncTask does not
	 * get onPostExecute, so its callback never runs and the adapter keeps its rows.
	 */
	private void cancelLoading() {
		cancelTask();
		destoryLoading();
	}

	private void cancelTask() {
		if (executingTask != null && executingTask.getStatus() != AsyncTask.Status.FINISHED) {
			// cancel(true) may interrupt the background thread if it is already running.
			executingTask.cancel(true);
		}
	}

	/**
	 * Only the refresh indicator is reset; the footer keeps whatever state it had.
	 */
	private void destoryLoading() {
		if (isRefreshing()) {
			listView.onRefreshComplete();
		}
	}

	/**
	 * Loads replies using a server cursor. next 0 means the first page and replaces the list; any
	 * other value appends. On failure only a notice is shown, and the footer is left untouched.
	 */
	private void reloadReplyComments(ExcuteType excuteType, final long next) {
		executingTask = new Comment2MeLoader(excuteType, "" + next, PAGE_SIZE, userId)
				.setCallback(new VipMessageActivity.Callback() {

					@Override
					public void handle(CommentMessageListBvo commentMessageListBvo, Exception e) {
						if (commentMessageListBvo == null || commentMessageListBvo.getItems() == null) {
							if (e != null) {
								notice("获取评论失败:" + e.getMessage());
							} else {
								notice("获取评论失败");
							}
						} else {
							// Clears the comment badge only after a successful load.
							BadgeBroadcast.clearUserCenterComment(getActivity());

							if (next != 0l) {
								adapter.append(commentMessageListBvo.getItems());
							} else {
								adapter.setList(commentMessageListBvo.getItems());

								if (commentMessageListBvo.getItems().size() > 0) {
									listView.getRefreshableView().setSelection(0);
								}
							}

							// The response supplies the next cursor, and -1 means no more.
							// Example: next 37 installs a footer that calls
							// reloadReplyComments(REMOTE_ONLY, 37).
							if (commentMessageListBvo.getNext() != -1l) {
								resetFooter(commentMessageListBvo.getNext(), adapter.getList());
							} else {
								listView.setNoMoreData();
							}
						}
						destoryLoading();
					}
				}).execute();
	}

	/**
	 * Load-more dispatch for the cursor-based lists. It uses REMOTE_ONLY, whereas refresh uses
	 * REMOTE_FIRST. For the comment kinds, the cursor is cast to an int page number. The liked
	 * branch ignores next.
	 */
	private void resetFooter(final long next, List list) {
		if (list != null) {
			if (list.size() == 0) {
				listView.setNoMoreData();
			} else {
				listView.setMore(new OnLoadMoreListener() {

					@Override
					public boolean onLoadMore() {
						boolean doing = false;
						if (!isDataLoading() && !isRefreshing()) {
							switch (type) {
							case reply_comment:
								reloadReplyComments(ExcuteType.REMOTE_ONLY, next);
								break;
							case message:
								reloadMessages(ExcuteType.REMOTE_ONLY, next);
								break;
							case my_comment:
							case user_comment:
								// Inside this listener, userId is the activity field, the
								// signed-in user's id, not the Intent user id captured in
								// onCreate.
								reloadCommentList(userId, (int) next);
								break;
							case article:
								reloadMyLiked(false);
								break;
							}

							doing = true;
						}
						return doing;
					}
				});
			}
		} else {
			listView.setNoMoreData();
		}
	}

	/**
	 * Same flow as reloadReplyComments, for messages. Success clears the message badge, and error
	 * text comes from string resources joined by a colon resource.
	 */
	private void reloadMessages(ExcuteType excuteType, final long next) {
		executingTask = new MessageLoader(excuteType, "" + next, PAGE_SIZE, userId)
				.setCallback(new MessageCallback() {

					@Override
					public void handle(Message2MeListBvo result, Exception e) {
						if (result == null || result.getItems() == null) {
							if (e != null) {
								notice(getString(R.string.error_query_msg_failed) + getString(R.string.char_colon)
										+ e.getMessage());
							} else {
								notice(getString(R.string.error_query_msg_failed));
							}
						} else {
							BadgeBroadcast.clearUserCenterMessage(getActivity());

							if (next != 0l) {
								adapter.append(result.getItems());
							} else {
								adapter.setList(result.getItems());
								if (result.getItems().size() > 0) {
									listView.getRefreshableView().setSelection(0);
								}
							}

							if (result.getNext() != -1l) {
								resetFooter(result.getNext(), adapter.getList());
							} else {
								listView.setNoMoreData();
							}
						}
						destoryLoading();
					}
				}).execute();
	}

	/**
	 * On failure, result is null and e is set to the caught exception.
	 */
	public interface MyCommentCallback {
		void handle(List<MyCommentBvo> result, Exception e);
	}

	/**
	 * Expects exactly three string arguments: user id, page and page size, in that order.
	 */
	private class MyCommentLoader extends AsyncTask<String, Void, MyCommentResult> {

		MyCommentCallback callback;

		public MyCommentLoader setCallback(MyCommentCallback callback) {
			this.callback = callback;
			return this;
		}

		@Override
		protected MyCommentResult doInBackground(String... args) {
			MyCommentResult result = null;
			try {
				// Only DataParserException and HttpException are turned into an error result.
				// Anything else thrown here escapes doInBackground.
				result = new MyCommentResult(zhiyueModel.getUserComments(args[0], args[1], args[2]), null);
			} catch (DataParserException e) {
				result = new MyCommentResult(null, e);
			} catch (HttpException e) {
				result = new MyCommentResult(null, e);
			}

			return result;
		}

		@Override
		protected void onPostExecute(MyCommentResult result) {
			super.onPostExecute(result);
			if (callback != null && !isCancelled()) {
				callback.handle(result.bvos, result.e);
			}
		}
	}

	/**
	 * Runs getComment2Me off the main thread with the fixed cursor, size and user id given at
	 * construction. The parser, HTTP, network and IO exceptions it catches become a Result with a
	 * null list.
	 */
	private class Comment2MeLoader extends AsyncTask<Void, Void, Result> {

		ExcuteType excuteType;
		final String next;
		final int size;
		final String userId;
		Callback callback;

		public Comment2MeLoader(ExcuteType excuteType, String next, int size, String userId) {
			super();
			this.excuteType = excuteType;
			this.next = next;
			this.size = size;
			this.userId = userId;
		}

		public Comment2MeLoader setCallback(Callback callback) {
			this.callback = callback;
			return this;
		}

		@Override
		protected Result doInBackground(Void... params) {
			Result result = null;
			try {
				result = new Result(zhiyueModel.getComment2Me(excuteType, next, size, userId), null);
			} catch (DataParserException e) {
				result = new Result(null, e);
			} catch (HttpException e) {
				result = new Result(null, e);
			} catch (NetworkUnusableException e) {
				result = new Result(null, e);
			} catch (IOException e) {
				result = new Result(null, e);
			}

			return result;
		}

		@Override
		protected void onPostExecute(Result result) {
			super.onPostExecute(result);
			if (callback != null && !isCancelled()) {
				callback.handle(result.commentMessageListBvo, result.e);
			}
		}
	}

	/**
	 * Same as Comment2MeLoader, but calls getMessage2Me and wraps the outcome in MessageResult.
	 */
	private class MessageLoader extends AsyncTask<Void, Void, MessageResult> {

		ExcuteType excuteType;
		final String next;
		final int size;
		final String userId;
		MessageCallback callback;

		public MessageLoader(ExcuteType excuteType, String next, int size, String userId) {
			super();
			this.excuteType = excuteType;
			this.next = next;
			this.size = size;
			this.userId = userId;
		}

		public MessageLoader setCallback(MessageCallback callback) {
			this.callback = callback;
			return this;
		}

		@Override
		protected MessageResult doInBackground(Void... params) {
			MessageResult result = null;
			try {
				result = new MessageResult(zhiyueModel.getMessage2Me(excuteType, next, size, userId), null);
			} catch (DataParserException e) {
				result = new MessageResult(null, e);
			} catch (HttpException e) {
				result = new MessageResult(null, e);
			} catch (NetworkUnusableException e) {
				result = new MessageResult(null, e);
			} catch (IOException e) {
				result = new MessageResult(null, e);
			}

			return result;
		}

		@Override
		protected void onPostExecute(MessageResult result) {
			super.onPostExecute(result);
			if (callback != null && !isCancelled()) {
				callback.handle(result.message2MeListBvo, result.e);
			}
		}
	}

	/**
	 * newget echoes the request. newCount is how many atoms at the end of cardLink came from this
	 * load, and it is 0 on failure.
	 */
	public interface LikeCallback {
		void handle(boolean newget, CardLink cardLink, int newCount, Exception e);
	}

	private class MyLikeLoader extends AsyncTask<Void, Void, LikeResult> {
		private boolean loadNew;

		LikeCallback callback;

		public MyLikeLoader(boolean loadNew) {
			this.loadNew = loadNew;
		}

		public MyLikeLoader setCallback(LikeCallback callback) {
			this.callback = callback;
			return this;
		}

		@Override
		protected LikeResult doInBackground(Void... args) {
			LikeResult result = new LikeResult();
			result.newget = loadNew;

			// A fresh fetch makes the whole returned link new, so newCount is its size. A null
			// link leaves newCount at 0.
			if (loadNew) {
				if (!isCancelled()) {
					try {
						result.cardLink = zhiyueModel.getMyLikedManager().getNewRemote();
						if (result.cardLink != null) {
							result.newCount = result.cardLink.size();
						}
					} catch (DataParserException e) {
						result.exception = e;
					} catch (HttpException e) {
						result.exception = e;
					} catch (NetworkUnusableException e) {
						result.exception = e;
					} catch (IOException e) {
						result.exception = e;
					}
				}
			} else {
				if (!isCancelled()) {
					try {
						// getMore returns how many atoms it added. Even after an exception,
						// getData below still reads the whole accumulated link, so the callback
						// sees a non-null link with newCount 0 and treats it as nothing new.
						result.newCount = zhiyueModel.getMyLikedManager().getMore();
					} catch (DataParserException e) {
						result.exception = e;
					} catch (HttpException e) {
						result.exception = e;
					} catch (NetworkUnusableException e) {
						result.exception = e;
					} catch (IOException e) {
						result.exception = e;
					}
				}

				// isCancelled is checked before each model call, so a cancel between the steps
				// skips the rest.
				if (!isCancelled()) {
					result.cardLink = zhiyueModel.getMyLikedManager().getData();
				}
			}

			return result;
		}

		@Override
		protected void onPostExecute(LikeResult result) {
			super.onPostExecute(result);
			if (callback != null && !isCancelled()) {
				callback.handle(result.newget, result.cardLink, result.newCount, result.exception);
			}
		}
	}

	public interface MessageCallback {
		void handle(Message2MeListBvo result, Exception e);
	}

	public interface Callback {
		void handle(CommentMessageListBvo commentMessageListBvo, Exception e);
	}

	/**
	 * Fields keep their defaults (false, null, 0, null) when a step is skipped because of
	 * cancellation.
	 */
	private class LikeResult {
		boolean newget;
		CardLink cardLink;
		int newCount;
		Exception exception;
	}

	/**
	 * Normally exactly one of bvos and e is set, by the two catch paths and the success path in
	 * MyCommentLoader.
	 */
	class MyCommentResult {
		public MyCommentResult(List<MyCommentBvo> bvos, Exception e) {
			super();
			this.bvos = bvos;
			this.e = e;
		}

		List<MyCommentBvo> bvos;
		Exception e;
	}

	class Result {
		public Result(CommentMessageListBvo commentMessageListBvo, Exception e) {
			super();
			this.commentMessageListBvo = commentMessageListBvo;
			this.e = e;
		}

		CommentMessageListBvo commentMessageListBvo;
		Exception e;
	}

	class MessageResult {
		public MessageResult(Message2MeListBvo message2MeListBvo, Exception e) {
			super();
			this.message2MeListBvo = message2MeListBvo;
			this.e = e;
		}

		Message2MeListBvo message2MeListBvo;
		Exception e;
	}

	/**
	 * Returns false, in line with onStickerClicked ignoring stickers.
	 */
	@Override
	public boolean needSticker() {
		return false;
	}
}
