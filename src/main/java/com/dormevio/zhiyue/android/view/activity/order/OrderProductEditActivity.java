/*
 * Edits one product on a child screen and returns the outcome in the activity result extras.
 * startForAdd passes a picture path; startForView passes the product as JSON with its list
 * position. The caller reads the result with getProduct, getIndex and isDeleted. onCreate picks
 * add or view mode by whether the product extra is present. Saving checks the name and price
 * first, then runs the upload and create through OrderCall, whose done puts the returned product
 * into the result and closes; removing returns only the index and a deleted flag.
 */
package com.dormevio.zhiyue.android.view.activity.order;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.order.OrderProductMeta;
import com.dormevio.zhiyue.android.utils.Notice;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.json.JsonParser;
import com.dormevio.zhiyue.android.utils.json.JsonWriter;

import java.math.BigDecimal;

/**
 * 商品编辑 (the add/view product screen of OrderProductInsertView): a new product comes with its
 * picked picture; saving uploads the picture and creates the product on the server, the result
 * carries it back. A viewed product can be saved again or removed.
 */
public class OrderProductEditActivity extends Activity {

	static final String IMAGE_PATH = "imagePath";
	static final String PRODUCT = "product";
	static final String INDEX = "index";
	static final String DELETED = "deleted";

	/**
	 * Local file of a newly picked picture; null in view mode.
	 */
	String imagePath;
	/**
	 * Server image id, taken from the viewed product or set by the upload in save. A retry after a
	 * failed create then skips the upload.
	 */
	String imageId;
	/**
	 * Position in the caller's list, -1 in add mode, sent back in every result.
	 */
	int index;

	public static void startForAdd(Activity activity, String imagePath, int requestCode) {
		Intent intent = new Intent(activity, OrderProductEditActivity.class);
		intent.putExtra(IMAGE_PATH, imagePath);
		activity.startActivityForResult(intent, requestCode);
	}

	public static void startForView(Activity activity, OrderProductMeta product, int index, int requestCode) {
		Intent intent = new Intent(activity, OrderProductEditActivity.class);
		try {
			intent.putExtra(PRODUCT, JsonWriter.writeValue(product));
		} catch (Exception e) {
			// If the product cannot be serialised, a notice is shown and nothing starts.
			Notice.notice(activity, R.string.shop_json_failed);
			return;
		}
		intent.putExtra(INDEX, index);
		activity.startActivityForResult(intent, requestCode);
	}

	/** the saved product, null when removed */
	public static OrderProductMeta getProduct(Intent data) {
		try {
			// A missing or unparsable extra, as in a removal result, yields null.
			return JsonParser.getValueEx(data.getStringExtra(PRODUCT), OrderProductMeta.class);
		} catch (Exception e) {
			return null;
		}
	}

	public static int getIndex(Intent data) {
		return data.getIntExtra(INDEX, -1);
	}

	public static boolean isDeleted(Intent data) {
		return data.getBooleanExtra(DELETED, false);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_product_edit);
		imagePath = getIntent().getStringExtra(IMAGE_PATH);
		index = getIntent().getIntExtra(INDEX, -1);
		// Checks hasExtra first so add mode never tries to parse.
		OrderProductMeta product = getIntent().hasExtra(PRODUCT) ? getProduct(getIntent()) : null;
		((TextView) findViewById(R.id.text_header_title)).setText(product == null ? R.string.order_product_add
				: R.string.order_product_edit);
		ImageView image = (ImageView) findViewById(R.id.image_product_edit);
		if (StringUtils.isNotBlank(imagePath)) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			// Decodes at a quarter of the width and height to keep the preview bitmap small.
			options.inSampleSize = 4;
			image.setImageBitmap(BitmapFactory.decodeFile(imagePath, options));
		}
		if (product != null) {
			imageId = product.getImageId();
			((EditText) findViewById(R.id.edit_product_name)).setText(product.getName());
			((EditText) findViewById(R.id.edit_product_desc)).setText(product.getDesc());
			((EditText) findViewById(R.id.edit_product_price)).setText(product.getPrice());
			if (StringUtils.isNotBlank(imageId)) {
				((ZhiyueApplication) getApplication()).createScopedImageFetcher().loadImage(imageId, image);
			}
			findViewById(R.id.btn_product_remove).setVisibility(View.VISIBLE);
			findViewById(R.id.btn_product_remove).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent data = new Intent();
					// A removal result carries no product, so getProduct returns null for it.
					data.putExtra(INDEX, index);
					data.putExtra(DELETED, true);
					setResult(RESULT_OK, data);
					finish();
				}
			});
		}
		findViewById(R.id.btn_product_save).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				save();
			}
		});
	}

	private void save() {
		final String name = ((EditText) findViewById(R.id.edit_product_name)).getText().toString().trim();
		final String desc = ((EditText) findViewById(R.id.edit_product_desc)).getText().toString().trim();
		final String price = ((EditText) findViewById(R.id.edit_product_price)).getText().toString().trim();
		if (name.length() == 0) {
			Notice.notice(this, R.string.order_product_name_empty_fail);
			return;
		}
		try {
			// "0" and "9.90" pass. "-1" fails on sign, and "" or "abc" fails because BigDecimal
			// throws; the negative case rethrows so both show the same notice.
			if (new BigDecimal(price).signum() < 0) {
				throw new NumberFormatException(price);
			}
		} catch (NumberFormatException e) {
			Notice.notice(this, R.string.order_product_price_invalid_fail);
			return;
		}
		new OrderCall<OrderProductMeta>(this, R.string.action_fail, findViewById(R.id.btn_product_save)) {
			@Override
			OrderProductMeta call(ZhiyueModel model) throws Exception {
				// Uploads only while there is no image id yet.
				if (StringUtils.isBlank(imageId) && StringUtils.isNotBlank(imagePath)) {
					imageId = model.uploadImage(imagePath, 0).getImageId();
				}
				// The model call is a create in both add and view mode; its result goes to done.
				return model.createProduct(imageId, name, desc, price);
			}

			@Override
			void done(OrderProductMeta product) {
				Intent data = new Intent();
				data.putExtra(INDEX, index);
				try {
					data.putExtra(PRODUCT, JsonWriter.writeValue(product));
				} catch (Exception e) {
					// If serialisation fails, a notice is shown and the screen stays open with no
					// result set.
					Notice.notice(OrderProductEditActivity.this, R.string.shop_json_failed);
					return;
				}
				setResult(RESULT_OK, data);
				finish();
			}
		}.execute();
	}

	public void btnActionHeaderLeft(View view) {
		// Closes without setResult, so the caller receives RESULT_CANCELED.
		finish();
	}
}
