package com.dormevio.zhiyue.android.view.ayncio;

import android.os.AsyncTask;

import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.user.Contact;
import com.dormevio.zhiyue.android.utils.Log;

/**
 * 联系方式: reads the user's contact from the server (the model keeps it) or saves a new one.
 */
public class ContactTask {

	private static final String TAG = "ContactTask";

	public interface Callback {
		/** contact null: none saved yet */
		void handle(Exception e, Contact contact);
	}

	final ZhiyueModel zhiyueModel;

	public ContactTask(ZhiyueModel zhiyueModel) {
		this.zhiyueModel = zhiyueModel;
	}

	/** refreshes the stored contact; callback may be null */
	public void getContact(final Callback callback) {
		new AsyncTask<Void, Void, Contact>() {
			Exception exception;

			@Override
			protected Contact doInBackground(Void... params) {
				try {
					// On failure contact is null as well, so check e before reading a null contact
					// as "none saved".
					return zhiyueModel.loadContact();
				} catch (Exception e) {
					exception = e;
					return null;
				}
			}

			@Override
			protected void onPostExecute(Contact result) {
				Log.d(TAG, "contact loaded, e = " + exception);
				// With a null callback the load still runs and refreshes the stored contact.
				if (callback != null) {
					callback.handle(exception, result);
				}
			}
		}.execute();
	}
}
