package com.dormevio.zhiyue.android.view.ayncio;

import android.os.AsyncTask;

import com.dormevio.zhiyue.android.api.model.meta.ActionMessage;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.utils.Log;

/**
 * 点击统计: tells the server that a phone number or a link was clicked (fire and forget unless a
 * callback is given).
 */
public class UserClickCommiter {

	private static final String TAG = "UserClickCommiter";

	public interface UserClickCommiterCallback {
		void handle(Exception e, ActionMessage msg);
	}

	final ZhiyueModel zhiyueModel;

	public UserClickCommiter(ZhiyueModel zhiyueModel) {
		this.zhiyueModel = zhiyueModel;
	}

	/** 文章中的电话 */
	public void commitTel(String tel, String articleId, UserClickCommiterCallback callback) {
		commit("tel", tel, articleId, callback);
	}

	/** 文章中的链接 */
	public void commitUrlClick(String url, String articleId) {
		// Link clicks never report back to the caller.
		commit("url", url, articleId, null);
	}

	/** 商家电话, itemId: 商品id (the server counts the shop's calls from these clicks) */
	public void commitShopTel(String tel, String itemId, UserClickCommiterCallback callback) {
		commit("shop_tel", tel, itemId, callback);
	}

	/**
	 * type is "tel", "url" or "shop_tel". num is the number or the link, and id the article or
	 * item id.
	 */
	private void commit(final String type, final String num, final String id, final UserClickCommiterCallback callback) {
		new AsyncTask<Void, Void, ActionMessage>() {
			Exception exception;

			@Override
			protected ActionMessage doInBackground(Void... params) {
				try {
					// The last argument is always null from this class.
					return zhiyueModel.userClick(type, num, id, null);
				} catch (Exception e) {
					exception = e;
					return null;
				}
			}

			@Override
			protected void onPostExecute(ActionMessage result) {
				// Logged whether or not the call worked. On failure the callback gets the
				// exception and a null reply.
				Log.d(TAG, "commit " + type + " " + num + ", e = " + exception);
				if (callback != null) {
					callback.handle(exception, result);
				}
			}
		}.execute();
	}
}
