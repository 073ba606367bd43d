/*
 * Blocks or unblocks an author and pages through the current user's blocked list, each call as its
 * own background task. blockAuth and removeBlockAuth both go through commit, which packs the
 * server reply or the exception into a CommitResult. getBlockList hands the exception and the list
 * straight to its callback. The static blockAuth builds a throwaway instance for one call.
 */
package com.dormevio.zhiyue.android.view.ayncio;

import android.os.AsyncTask;

import com.dormevio.zhiyue.android.api.model.meta.ActionMessage;
import com.dormevio.zhiyue.android.api.model.meta.VoUserMe;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.utils.Log;
import com.dormevio.zhiyue.android.utils.StringUtils;

import java.util.List;

/**
 * 屏蔽列表: block or unblock an author, and read the signed-in user's blocked authors.
 */
public class AuthBlockList {

	private static final String TAG = "AuthBlockList";

	public interface CommitCallback {
		void handle(CommitResult result);
	}

	public interface ListCallback {
		void handle(Exception e, List<VoUserMe> users);
	}

	/**
	 * Filled by commit: e when the call threw, otherwise message holds the server reply.
	 */
	public static class CommitResult {
		public Exception e;
		public ActionMessage message;

		/** the exception's or the reply's text */
		public String errorMsg() {
			// A thrown exception's text comes first; otherwise the reply's text is used, or an
			// empty string when there is no reply or its text is blank.
			if (e != null) {
				return e.getMessage();
			}
			return message == null || StringUtils.isBlank(message.getMessage()) ? "" : message.getMessage();
		}
	}

	final ZhiyueModel zhiyueModel;

	public AuthBlockList(ZhiyueModel zhiyueModel) {
		this.zhiyueModel = zhiyueModel;
	}

	public static void blockAuth(ZhiyueModel zhiyueModel, String userId, CommitCallback callback) {
		new AuthBlockList(zhiyueModel).blockAuth(userId, callback);
	}

	public void blockAuth(String userId, CommitCallback callback) {
		commit(true, userId, callback);
	}

	public void removeBlockAuth(String userId, CommitCallback callback) {
		commit(false, userId, callback);
	}

	public void getBlockList(final String offset, final String size, final ListCallback callback) {
		new AsyncTask<Void, Void, List<VoUserMe>>() {
			Exception exception;

			@Override
			protected List<VoUserMe> doInBackground(Void... params) {
				try {
					// offset and size are passed through unchanged as strings.
					return zhiyueModel.getBlockList(offset, size);
				} catch (Exception e) {
					exception = e;
					return null;
				}
			}

			@Override
			protected void onPostExecute(List<VoUserMe> result) {
				callback.handle(exception, result);
			}
		}.execute();
	}

	private void commit(final boolean block, final String userId, final CommitCallback callback) {
		new AsyncTask<Void, Void, CommitResult>() {
			@Override
			protected CommitResult doInBackground(Void... params) {
				CommitResult result = new CommitResult();
				try {
					// The block flag picks the call; a failure is stored in the result instead of
					// escaping the task.
					result.message = block ? zhiyueModel.blockUser(userId) : zhiyueModel.unblockUser(userId);
				} catch (Exception e) {
					result.e = e;
				}
				return result;
			}

			@Override
			protected void onPostExecute(CommitResult result) {
				Log.d(TAG, (block ? "block " : "unblock ") + userId + ", e = " + result.e);
				// commit's callback may be null, which sends the request without reporting its
				// outcome.
				if (callback != null) {
					callback.handle(result);
				}
			}
		}.execute();
	}
}
