/*
 * Confirm screen for an order whose data is the customer's own input, passed in the intent as a
 * TreeMap of field name to value. initContent shows the input as the summary, and getData turns
 * the same map into the JSON sent by the base class's submit.
 */
package com.dormevio.zhiyue.android.view.activity.order;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.model.meta.order.OrderFieldMeta;
import com.dormevio.zhiyue.android.utils.json.JsonWriter;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * 确认咨询订单: shows what the customer wrote and places the order; RESULT_OK when placed.
 */
public class OrderPlaceConfirmActivity extends OrderPlaceConfirmActivityBase {

	static final String USER_INPUT = "userInput";

	public static void startForResult(Activity activity, String itemId, String rev, String title, String ownerName,
			List<OrderFieldMeta> fields, TreeMap<String, String> userInput, int requestCode) {
		Intent intent = buildIntent(activity, OrderPlaceConfirmActivity.class, itemId, rev, title, ownerName, fields);
		// TreeMap is Serializable, so it travels in the intent and is read back with
		// getSerializableExtra.
		intent.putExtra(USER_INPUT, userInput);
		activity.startActivityForResult(intent, requestCode);
	}

	/** the customer's input, one line a field */
	@SuppressWarnings("unchecked")
	@Override
	void initContent() {
		TreeMap<String, String> input = (TreeMap<String, String>) getIntent().getSerializableExtra(USER_INPUT);
		StringBuilder text = new StringBuilder();
		if (input != null) {
			for (Map.Entry<String, String> entry : input.entrySet()) {
				// A TreeMap keeps its keys sorted, so the lines appear in key order, for example
				// "Name: Li" before "Phone: 123".
				text.append(entry.getKey()).append(": ").append(entry.getValue()).append('\n');
			}
		}
		((TextView) findViewById(R.id.text_place_summary)).setText(text.toString().trim());
	}

	/** the data sent with the order: a JSON object of field name to value */
	@SuppressWarnings("unchecked")
	@Override
	String getData() throws Exception {
		TreeMap<String, String> input = (TreeMap<String, String>) getIntent().getSerializableExtra(USER_INPUT);
		// A missing map is written as an empty map, so an order can still be placed without input.
		return JsonWriter.writeValue(input == null ? new TreeMap<String, String>() : input);
	}

}
