/*
 * Shows and edits an article's comments. onCreate shows comments passed in the intent at once,
 * then load(null) replaces them with the newest page from the server; load with the oldest shown
 * id appends older pages, and resetFooter decides whether the list offers more. Sending and
 * deleting run on AsyncTasks, update the shared list and go through onCommentsChanged. That method
 * adjusts the UserStat and ArticleStat taken from the intent and sets changed, and finish returns
 * the list only when changed is set.
 */
package com.dormevio.zhiyue.android.view.activity.article;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.model.meta.ActionMessage;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.article.ArticleComment;
import com.dormevio.zhiyue.android.model.meta.article.ArticleStat;
import com.dormevio.zhiyue.android.model.meta.article.UserStat;
import com.dormevio.zhiyue.android.model.meta.user.User;
import com.dormevio.zhiyue.android.utils.Log;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.audio.AudioPlayMap;
import com.dormevio.zhiyue.android.utils.bitmap.ZhiyueScopedImageFetcher;
import com.dormevio.zhiyue.android.view.activity.FrameActivityBase;
import com.dormevio.zhiyue.android.view.activity.factory.CommentActivityFactory;
import com.dormevio.zhiyue.android.view.activity.vip.UserLoginActivity;
import com.dormevio.zhiyue.android.view.commen.ArticleCommentItemViewFactory;
import com.dormevio.zhiyue.android.view.commen.LoadMoreListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.util.ArrayList;
import java.util.List;

/**
 * 评论页: all comments of an article (newest first, a page at a time), a box to comment or to
 * reply to a comment, and delete for one's own comments. When the comments changed it answers
 * RESULT_OK with the new list (CommentActivityFactory.buildResult).
 */
public class ArticleCommentActivity extends FrameActivityBase {

	private static final String TAG = "ArticleCommentActivity";
	/**
	 * A page that comes back with at least this many comments is taken as a sign that older ones
	 * may follow; fewer ends paging.
	 */
	static final int PAGE_SIZE = 20;

	ZhiyueModel zhiyueModel;
	ZhiyueScopedImageFetcher imageFetcher;
	final AudioPlayMap players = new AudioPlayMap();

	String articleId;
	UserStat userStat;
	ArticleStat articleStat;
	/**
	 * The adapter reads this list directly, so each change is followed by notifyDataSetChanged;
	 * all changes happen on the UI thread, in onCreate and in onPostExecute.
	 */
	final List<ArticleComment> comments = new ArrayList<ArticleComment>();
	boolean changed = false;

	LoadMoreListView listView;
	CommentAdapter adapter;
	EditText input;
	TextView replyHint;
	View sendButton;
	/**
	 * The comment the next send answers; null means a top-level comment.
	 */
	ArticleComment replyTo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.article_comment);
		ZhiyueApplication application = (ZhiyueApplication) getApplication();
		zhiyueModel = application.getZhiyueModel();
		imageFetcher = application.createScopedImageFetcher();

		articleId = CommentActivityFactory.getInputArticleId(getIntent());
		userStat = CommentActivityFactory.getInputUserStat(getIntent());
		articleStat = CommentActivityFactory.getInputArticleStat(getIntent());
		List<ArticleComment> given = CommentActivityFactory.getInputComments(getIntent());
		if (given != null) {
			comments.addAll(given);
		}

		((TextView) findViewById(R.id.header_title)).setText(R.string.article_comment_title);
		input = (EditText) findViewById(R.id.comment_input);
		replyHint = (TextView) findViewById(R.id.comment_reply_hint);
		sendButton = findViewById(R.id.btn_comment_send);
		replyHint.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setReplyTo(null);
			}
		});

		listView = (LoadMoreListView) findViewById(R.id.comment_list);
		adapter = new CommentAdapter(new ArticleCommentItemViewFactory(this, zhiyueModel, imageFetcher, players,
				getLayoutInflater()));
		listView.setAdapter(adapter);
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				load(null);
			}
		});
		listView.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Object item = parent.getItemAtPosition(position);
				if (item instanceof ArticleComment) {
					showCommentActions((ArticleComment) item);
				}
			}
		});

		if (CommentActivityFactory.getInputShowInput(getIntent())) {
			input.requestFocus();
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.showSoftInput(input, InputMethodManager.SHOW_IMPLICIT);
		}
		listView.setLoadingData();
		load(null);
	}

	/** a page of comments older than maxId; null = the newest page (replaces the list) */
	void load(final String maxId) {
		new AsyncTask<Void, Void, List<ArticleComment>>() {
			Exception exception;

			@Override
			protected List<ArticleComment> doInBackground(Void... params) {
				try {
					return zhiyueModel.getArticleComments(articleId, maxId);
				} catch (Exception e) {
					exception = e;
					return null;
				}
			}

			@Override
			protected void onPostExecute(List<ArticleComment> page) {
				// A result arriving after the screen began finishing is dropped, so the views of a
				// closing activity are not updated.
				if (isFinishing()) {
					return;
				}
				listView.onRefreshComplete();
				if (page == null) {
					Log.d(TAG, "load comments failed: " + exception);
					notice(getString(R.string.article_comment_load_failed));
					// hasMore true keeps the load-more footer on offer when some comments are
					// shown, so the user can retry the failed page.
					resetFooter(true);
					return;
				}
				// maxId null is a refresh: the list is cleared only once the new page has arrived,
				// so a failed refresh keeps the old comments.
				if (maxId == null) {
					comments.clear();
				}
				comments.addAll(page);
				adapter.notifyDataSetChanged();
				// For example, a page of 20 gives hasMore true and a load-more footer, while a
				// page of 7 shows no-more.
				resetFooter(page.size() >= PAGE_SIZE);
			}
		}.execute();
	}

	private void resetFooter(boolean hasMore) {
		if (comments.isEmpty()) {
			listView.setNoData();
		} else if (!hasMore) {
			listView.setNoMoreData();
		} else {
			listView.setMore(new LoadMoreListView.OnLoadMoreListener() {
				@Override
				public boolean onLoadMore() {
					// Refuses while a pull-to-refresh is running, since that refresh will clear
					// and refill the list; the last item is the oldest shown, so its id asks for
					// the page before it.
					if (listView.isRefreshing() || comments.isEmpty()) {
						return false;
					}
					load(comments.get(comments.size() - 1).getId());
					return true;
				}
			});
		}
	}

	private void showCommentActions(final ArticleComment comment) {
		User user = zhiyueModel.getUser();
		// Delete is offered only to a signed-in, non-anonymous user whose id matches the comment's
		// author id.
		final boolean mine = user != null && !user.isAnonymous() && StringUtils.equals(user.getId(), comment.getUserId());
		String[] actions = mine
				? new String[] { getString(R.string.comment_action_reply), getString(R.string.btn_delete),
						getString(R.string.btn_cancel) }
				: new String[] { getString(R.string.comment_action_reply), getString(R.string.btn_cancel) };
		new AlertDialog.Builder(this).setItems(actions, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Index 0 is Reply in both lists; index 1 is Delete only in the three-item list,
				// and the last item, Cancel, just dismisses.
				if (which == 0) {
					setReplyTo(comment);
				} else if (mine && which == 1) {
					delete(comment);
				}
				dialog.dismiss();
			}
		}).show();
	}

	void setReplyTo(ArticleComment comment) {
		replyTo = comment;
		if (comment == null) {
			replyHint.setVisibility(View.GONE);
		} else {
			// The hint names the author being answered; tapping it calls setReplyTo(null) and
			// returns to a top-level comment.
			replyHint.setText(getString(R.string.comment_reply_hint, comment.getUserName()));
			replyHint.setVisibility(View.VISIBLE);
			input.requestFocus();
		}
	}

	/** 发送 */
	public void onSendClick(View v) {
		final String text = input.getText().toString().trim();
		if (StringUtils.isBlank(text)) {
			notice(getString(R.string.comment_empty));
			return;
		}
		User user = zhiyueModel.getUser();
		// Without a real account, the typed text stays in the box while the login screen opens.
		if (user == null || user.isAnonymous()) {
			notice(getString(R.string.comment_need_login));
			UserLoginActivity.start(this);
			return;
		}
		// The reply target is captured now, so clearing it while the request runs does not change
		// where this comment goes.
		final String commentId = replyTo == null ? null : replyTo.getId();
		// Disabled until the result comes back, so a second tap cannot send the same text twice.
		sendButton.setEnabled(false);
		new AsyncTask<Void, Void, ActionMessage>() {
			Exception exception;

			@Override
			protected ActionMessage doInBackground(Void... params) {
				try {
					return zhiyueModel.commentArticle(articleId, commentId, text, false);
				} catch (Exception e) {
					exception = e;
					return null;
				}
			}

			@Override
			protected void onPostExecute(ActionMessage message) {
				if (isFinishing()) {
					return;
				}
				sendButton.setEnabled(true);
				// Success needs both a reply and code 0; then the box and reply target are
				// cleared, the stats get +1, and the newest page is reloaded so the new comment
				// shows with its server data.
				if (message != null && message.getCode() == 0) {
					input.setText("");
					setReplyTo(null);
					onCommentsChanged(1);
					notice(getString(R.string.comment_sent));
					load(null);
				} else {
					Log.d(TAG, "comment failed: " + exception);
					// A non-blank server message is shown as is; otherwise the generic text covers
					// both a refused request and an exception.
					notice(message != null && StringUtils.isNotBlank(message.getMessage()) ? message.getMessage()
							: getString(R.string.comment_send_failed));
				}
			}
		}.execute();
	}

	void delete(final ArticleComment comment) {
		new AsyncTask<Void, Void, ActionMessage>() {
			@Override
			protected ActionMessage doInBackground(Void... params) {
				try {
					return zhiyueModel.deleteComment(comment.getId());
				} catch (Exception e) {
					Log.d(TAG, "delete failed: " + e);
					return null;
				}
			}

			@Override
			protected void onPostExecute(ActionMessage message) {
				if (isFinishing()) {
					return;
				}
				if (message != null && message.getCode() == 0) {
					// Removes the same object that was tapped, so no reload is needed;
					// resetFooter(false) then shows no-data if it was the last comment, and
					// no-more otherwise.
					comments.remove(comment);
					adapter.notifyDataSetChanged();
					onCommentsChanged(-1);
					resetFooter(false);
				} else {
					notice(message != null && StringUtils.isNotBlank(message.getMessage()) ? message.getMessage()
							: getString(R.string.comment_delete_failed));
				}
			}
		}.execute();
	}

	private void onCommentsChanged(int delta) {
		changed = true;
		if (delta > 0 && userStat != null) {
			userStat.setCommented(true);
		}
		if (articleStat != null) {
			// Clamped at zero, so a count of 0 with delta -1 stays 0. Only an added comment marks
			// the user as having commented, and nothing here clears that flag.
			articleStat.setCommentCount(Math.max(0, articleStat.getCommentCount() + delta));
		}
	}

	public void onFinishClick(View v) {
		finish();
	}

	@Override
	public void finish() {
		if (changed) {
			// A copy of the list goes into the result, and only when something was sent or
			// deleted; any exit that passes through finish() gets this.
			setResult(RESULT_OK, CommentActivityFactory.buildResult(new ArrayList<ArticleComment>(comments), articleId));
		}
		super.finish();
	}

	@Override
	protected void onPause() {
		players.recycle();
		super.onPause();
	}

	class CommentAdapter extends BaseAdapter {

		final ArticleCommentItemViewFactory itemViewFactory;

		CommentAdapter(ArticleCommentItemViewFactory itemViewFactory) {
			this.itemViewFactory = itemViewFactory;
		}

		@Override
		public int getCount() {
			return comments.size();
		}

		@Override
		public Object getItem(int position) {
			return comments.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			return itemViewFactory.getView(comments.get(position), convertView, parent);
		}
	}
}
