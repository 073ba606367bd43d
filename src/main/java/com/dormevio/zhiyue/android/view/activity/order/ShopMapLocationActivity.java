/*
 * Edits a shop's longitude and latitude as text fields, prefilled from the starting intent. OK
 * trims both values and accepts them only when each parses as a number within range, then returns
 * them with RESULT_OK. Clear returns two empty strings with RESULT_OK, and the header back button
 * finishes with no result. Callers read the values with getShopLng and getShopLat, which use the
 * same extra keys as the request.
 */
package com.dormevio.zhiyue.android.view.activity.order;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.utils.Notice;
import com.dormevio.zhiyue.android.utils.StringUtils;

/**
 * 商户位置: stand-in for the map (no map SDK here); the longitude and latitude are edited as
 * numbers. OK returns both, "clear" returns blanks, back returns nothing (unchanged).
 */
public class ShopMapLocationActivity extends Activity {

	/**
	 * The same keys carry the values into the screen and back out in the result.
	 */
	static final String SHOP_LNG = "shopLng";
	static final String SHOP_LAT = "shopLat";

	EditText editLng;
	EditText editLat;

	public static void startForResult(Activity activity, String lng, String lat, int requestCode) {
		Intent intent = new Intent(activity, ShopMapLocationActivity.class);
		intent.putExtra(SHOP_LNG, lng);
		intent.putExtra(SHOP_LAT, lat);
		activity.startActivityForResult(intent, requestCode);
	}

	public static String getShopLng(Intent data) {
		return data.getStringExtra(SHOP_LNG);
	}

	public static String getShopLat(Intent data) {
		return data.getStringExtra(SHOP_LAT);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shop_map_location);
		((TextView) findViewById(R.id.text_header_title)).setText(R.string.shop_map_title);
		editLng = (EditText) findViewById(R.id.edit_shop_lng);
		editLat = (EditText) findViewById(R.id.edit_shop_lat);
		// A missing extra yields null, which leaves the field empty.
		editLng.setText(getIntent().getStringExtra(SHOP_LNG));
		editLat.setText(getIntent().getStringExtra(SHOP_LAT));

		findViewById(R.id.btn_shop_location_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String lng = editLng.getText().toString().trim();
				String lat = editLat.getText().toString().trim();
				// Longitude must lie within ±180 and latitude within ±90, so a longitude of "200"
				// is rejected with a notice.
				if (!isCoordinate(lng, 180) || !isCoordinate(lat, 90)) {
					Notice.notice(ShopMapLocationActivity.this, R.string.shop_map_invalid);
					return;
				}
				done(lng, lat);
			}
		});
		findViewById(R.id.btn_shop_location_clear).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				done("", "");
			}
		});
	}

	/**
	 * Blank or unparseable text is not a coordinate, and the bounds are inclusive, so 180 and -90
	 * pass. Double.parseDouble also accepts forms such as "1e2", which is 100.
	 */
	static boolean isCoordinate(String text, double max) {
		if (StringUtils.isBlank(text)) {
			return false;
		}
		try {
			double value = Double.parseDouble(text);
			return value >= -max && value <= max;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	private void done(String lng, String lat) {
		Intent data = new Intent();
		data.putExtra(SHOP_LNG, lng);
		data.putExtra(SHOP_LAT, lat);
		// OK and clear both return RESULT_OK; empty strings tell the caller the location was
		// cleared.
		setResult(RESULT_OK, data);
		finish();
	}

	public void btnActionHeaderLeft(View view) {
		finish();
	}
}
