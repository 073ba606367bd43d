/*
 * Confirms a shopping order; the base activity drives the screen and calls the overrides here,
 * with the cart passed in the intent as a sorted map of ShopCartItem. initContent shows the cart
 * summary and builds one input per order field into the inputs map. check validates required
 * fields and then the mobile number, and getData turns the inputs into JSON. place sends that JSON
 * with the cart's product ids and amounts as two parallel comma-separated strings.
 */
package com.dormevio.zhiyue.android.view.activity.order;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.api.model.meta.ActionMessage;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.order.OrderFieldMeta;
import com.dormevio.zhiyue.android.utils.json.JsonWriter;

import java.util.List;
import java.util.TreeMap;

/**
 * 确认购物订单: the cart (product × amount and the total) and the customer fields to fill; places
 * the order with the product ids and amounts; RESULT_OK when placed.
 */
public class OrderProductPlaceConfirmActivity extends OrderPlaceConfirmActivityBase {

	static final String BUY_ITEMS = "buyItems";

	/**
	 * Field inputs keyed by string, filled by addField and read by check and getData.
	 */
	final TreeMap<String, EditText> inputs = new TreeMap<String, EditText>();

	public static void startForResult(Activity activity, String itemId, String rev, String title, String ownerName,
			List<OrderFieldMeta> fields, TreeMap<String, OrderPreviewProductView.ShopCartItem> buyItems, int requestCode) {
		Intent intent = buildIntent(activity, OrderProductPlaceConfirmActivity.class, itemId, rev, title, ownerName, fields);
		// The map travels as a Serializable extra and is read back by getBuyItems.
		intent.putExtra(BUY_ITEMS, buyItems);
		activity.startActivityForResult(intent, requestCode);
	}

	@SuppressWarnings("unchecked")
	TreeMap<String, OrderPreviewProductView.ShopCartItem> getBuyItems() {
		return (TreeMap<String, OrderPreviewProductView.ShopCartItem>) getIntent().getSerializableExtra(BUY_ITEMS);
	}

	@Override
	void initContent() {
		((TextView) findViewById(R.id.text_place_summary)).setText(OrderPreviewProductView.summary(this,
				getBuyItems().values()));
		LinearLayout holder = (LinearLayout) findViewById(R.id.lay_place_fields);
		for (OrderFieldMeta field : fields) {
			OrderPreviewViewController.addField(this, holder, field, inputs);
		}
	}

	@Override
	String check() {
		// Required fields are checked first, so a form with both a blank field and a bad number
		// reports the blank field.
		if (!OrderPreviewViewController.unfinished(fields, inputs).isEmpty()) {
			return getString(R.string.not_fill_required_field);
		}
		return OrderPreviewViewController.mobileOk(fields, inputs) ? null : getString(R.string.order_mobile_number_invalid);
	}

	@Override
	String getData() throws Exception {
		return JsonWriter.writeValue(OrderPreviewViewController.userInput(inputs));
	}

	@Override
	ActionMessage place(ZhiyueModel model, String data) throws Exception {
		StringBuilder pids = new StringBuilder();
		StringBuilder amounts = new StringBuilder();
		// Both strings are built in the same pass, so position k in each belongs to the same item;
		// two items give pids "a,b" and amounts "2,1".
		for (OrderPreviewProductView.ShopCartItem item : getBuyItems().values()) {
			// A comma goes before every entry except the first, so there is no trailing comma; an
			// empty cart sends two empty strings.
			if (pids.length() > 0) {
				pids.append(',');
				amounts.append(',');
			}
			pids.append(item.productId);
			amounts.append(item.amount);
		}
		return model.placeProductOrder(itemId, rev, data, pids.toString(), amounts.toString());
	}
}
