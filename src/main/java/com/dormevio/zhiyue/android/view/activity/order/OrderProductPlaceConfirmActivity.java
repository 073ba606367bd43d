package com.dormevio.zhiyue.android.view.activity.order;

import android.app.Activity;
import android.content.Intent;
import android.text.InputType;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.api.model.meta.ActionMessage;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.order.OrderFieldMeta;
import com.dormevio.zhiyue.android.utils.json.JsonWriter;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * 确认购物订单: the cart (product × amount and the total) and the customer fields to fill; places
 * the order with the product ids and amounts; RESULT_OK when placed.
 */
public class OrderProductPlaceConfirmActivity extends OrderPlaceConfirmActivityBase {

	static final String BUY_ITEMS = "buyItems";

	final TreeMap<String, EditText> inputs = new TreeMap<String, EditText>();

	public static void startForResult(Activity activity, String itemId, String rev, String title, String ownerName,
			List<OrderFieldMeta> fields, TreeMap<String, OrderPreviewProductView.ShopCartItem> buyItems, int requestCode) {
		Intent intent = buildIntent(activity, OrderProductPlaceConfirmActivity.class, itemId, rev, title, ownerName, fields);
		intent.putExtra(BUY_ITEMS, buyItems);
		activity.startActivityForResult(intent, requestCode);
	}

	@SuppressWarnings("unchecked")
	TreeMap<String, OrderPreviewProductView.ShopCartItem> getBuyItems() {
		return (TreeMap<String, OrderPreviewProductView.ShopCartItem>) getIntent().getSerializableExtra(BUY_ITEMS);
	}

	@Override
	void initContent() {
		TreeMap<String, OrderPreviewProductView.ShopCartItem> items = getBuyItems();
		StringBuilder text = new StringBuilder();
		for (OrderPreviewProductView.ShopCartItem item : items.values()) {
			text.append(item.getName()).append(" × ").append(item.getAmount()).append("  ")
					.append(String.format(getString(R.string.order_price), item.getPrice())).append('\n');
		}
		text.append(String.format(getString(R.string.order_total), OrderPreviewProductView.total(items).toPlainString()));
		((TextView) findViewById(R.id.text_place_summary)).setText(text.toString());

		LinearLayout holder = (LinearLayout) findViewById(R.id.lay_place_fields);
		for (OrderFieldMeta field : fields) {
			TextView label = new TextView(this);
			label.setText(field.getRequired() == 1 ? field.getName() + getString(R.string.order_required_mark) : field.getName());
			label.setPadding(0, 16, 0, 4);
			holder.addView(label);
			EditText input = new EditText(this);
			input.setSingleLine(true);
			if (OrderFieldMeta.KIND_MOBILE.equals(field.getKind())) {
				input.setInputType(InputType.TYPE_CLASS_PHONE);
			}
			holder.addView(input);
			inputs.put(field.getName(), input);
		}
	}

	@Override
	String check() {
		for (OrderFieldMeta field : fields) {
			String text = inputs.get(field.getName()).getText().toString().trim();
			if (field.getRequired() == 1 && text.length() == 0) {
				return getString(R.string.not_fill_required_field);
			}
			if (OrderFieldMeta.KIND_MOBILE.equals(field.getKind()) && text.length() > 0 && !text.matches("1\\d{10}")) {
				return getString(R.string.order_mobile_number_invalid);
			}
		}
		return null;
	}

	@Override
	String getData() throws Exception {
		TreeMap<String, String> data = new TreeMap<String, String>();
		for (Map.Entry<String, EditText> entry : inputs.entrySet()) {
			String text = entry.getValue().getText().toString().trim();
			if (text.length() > 0) {
				data.put(entry.getKey(), text);
			}
		}
		return JsonWriter.writeValue(data);
	}

	@Override
	ActionMessage place(ZhiyueModel model, String data) throws Exception {
		StringBuilder pids = new StringBuilder();
		StringBuilder amounts = new StringBuilder();
		for (OrderPreviewProductView.ShopCartItem item : getBuyItems().values()) {
			if (pids.length() > 0) {
				pids.append(',');
				amounts.append(',');
			}
			pids.append(item.getProductId());
			amounts.append(item.getAmount());
		}
		return model.placeProductOrder(itemId, rev, data, pids.toString(), amounts.toString());
	}
}
