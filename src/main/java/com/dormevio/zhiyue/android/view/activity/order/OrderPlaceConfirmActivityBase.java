/*
 * Shared base of the order confirm screens. buildIntent puts the item id, revision, title, owner
 * name and the fields as JSON into the intent. onCreate reads them back, fills the header, then
 * calls the subclass's initContent. submit runs check, then getData, then an OrderCall that calls
 * place; code 0 ends the screen with RESULT_OK, and any other code shows the server's message and
 * keeps the screen open. Subclasses must provide initContent and getData, and they may override
 * check and place.
 */
package com.dormevio.zhiyue.android.view.activity.order;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.api.model.meta.ActionMessage;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.order.OrderFieldMeta;
import com.dormevio.zhiyue.android.utils.Log;
import com.dormevio.zhiyue.android.utils.Notice;
import com.dormevio.zhiyue.android.utils.json.JsonParser;
import com.dormevio.zhiyue.android.utils.json.JsonWriter;

import java.util.ArrayList;
import java.util.List;

/**
 * 确认订单 (both kinds): the item, a summary, placing the order (kept on the server for the shop
 * owner); RESULT_OK when placed.
 */
abstract class OrderPlaceConfirmActivityBase extends Activity {

	private static final String TAG = "OrderPlaceConfirmActivity";
	static final String ITEM_ID = "itemId";
	static final String REV = "rev";
	static final String TITLE = "title";
	static final String OWNER_NAME = "ownerName";
	static final String FIELDS = "fields";

	String itemId;
	String rev;
	/**
	 * Decoded in onCreate; it is an empty list when decoding fails.
	 */
	List<OrderFieldMeta> fields;

	static Intent buildIntent(Activity activity, Class<?> screen, String itemId, String rev, String title,
			String ownerName, List<OrderFieldMeta> fields) {
		Intent intent = new Intent(activity, screen);
		intent.putExtra(ITEM_ID, itemId);
		intent.putExtra(REV, rev);
		intent.putExtra(TITLE, title);
		intent.putExtra(OWNER_NAME, ownerName);
		try {
			// The fields travel as a JSON string. If writing it fails, the extra is left out and
			// onCreate falls back to an empty list.
			intent.putExtra(FIELDS, JsonWriter.writeValue(fields == null ? new ArrayList<OrderFieldMeta>(0) : fields));
		} catch (Exception e) {
			Log.d(TAG, "fields: " + e);
		}
		return intent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_place_confirm);
		((TextView) findViewById(R.id.text_header_title)).setText(R.string.order_place_confirm_title);
		itemId = getIntent().getStringExtra(ITEM_ID);
		rev = getIntent().getStringExtra(REV);
		((TextView) findViewById(R.id.text_place_title)).setText(getIntent().getStringExtra(TITLE));
		((TextView) findViewById(R.id.text_place_shop)).setText(
				String.format(getString(R.string.order_place_shop), getIntent().getStringExtra(OWNER_NAME)));
		try {
			fields = JsonParser.getArrayEx(getIntent().getStringExtra(FIELDS), OrderFieldMeta.class);
		} catch (Exception e) {
			fields = new ArrayList<OrderFieldMeta>(0);
		}
		// Called after the item id, revision and fields are set, so subclasses can use them.
		initContent();
		findViewById(R.id.btn_place_submit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submit();
			}
		});
	}

	/** fills the summary (and the fields) */
	abstract void initContent();

	/** the data sent with the order: a JSON object of field name to value */
	abstract String getData() throws Exception;

	/** null when the order may go */
	String check() {
		// Subclasses may return an error text, which submit shows as a notice before anything is
		// sent.
		return null;
	}

	/**
	 * Subclasses may override this to place the order another way.
	 */
	ActionMessage place(ZhiyueModel model, String data) throws Exception {
		return model.placeOrder(itemId, rev, data);
	}

	void submit() {
		String error = check();
		if (error != null) {
			Notice.notice(this, error);
			return;
		}
		final String data;
		try {
			// Built on the UI thread before the task starts; a JSON failure shows
			// shop_json_failed, and nothing is sent.
			data = getData();
		} catch (Exception e) {
			Notice.notice(this, R.string.shop_json_failed);
			return;
		}
		// The submit button is disabled while the request runs, so it cannot be sent twice at
		// once.
		new OrderCall<ActionMessage>(this, R.string.action_fail, findViewById(R.id.btn_place_submit)) {
			@Override
			ActionMessage call(ZhiyueModel model) throws Exception {
				return place(model, data);
			}

			@Override
			void done(ActionMessage message) {
				// Code 0 means the order was placed; otherwise the server's message is shown.
				if (message.getCode() == 0) {
					Notice.notice(OrderPlaceConfirmActivityBase.this, R.string.order_place_success);
					setResult(RESULT_OK);
					finish();
				} else {
					Notice.notice(OrderPlaceConfirmActivityBase.this, message.getMessage());
				}
			}
		}.execute();
	}

	public void btnActionHeaderLeft(View view) {
		// Ends without setResult, so the caller gets RESULT_CANCELED.
		finish();
	}
}
