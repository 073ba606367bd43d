/*
 * Lets the user pick a region from a single-choice list and saves it on the server before
 * returning it. onCreate loads the regions in an AsyncTask, fills the list with their names, and
 * checks the row whose id matches the id passed at start. A tap calls save with the region at that
 * position, which sends it through updateRegion in another AsyncTask. Only a result with code 0
 * finishes with RESULT_OK, carrying the region's id and name as extras. getPortalRegionForResult
 * rebuilds a PortalRegion from those extras for the caller.
 */
package com.dormevio.zhiyue.android.view.activity.region;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.model.meta.ActionMessage;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.region.PortalRegion;
import com.dormevio.zhiyue.android.utils.Log;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.view.activity.FrameActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择地区: lists the regions; the pick is saved on the server and returned (RESULT_OK).
 */
public class PortalRegionListActivity extends FrameActivity implements FrameActivity.FrameHeader1btn {

	private static final String TAG = "PortalRegionListActivity";
	private static final String CURRENT_REGION_ID = "currentRegionId";
	/**
	 * REGION_ID also marks whether a result carries a region at all.
	 */
	private static final String REGION_ID = "regionId";
	private static final String REGION_NAME = "regionName";

	ZhiyueModel zhiyueModel;
	ListView listView;
	/**
	 * Replaced by the loaded list, so taps index into the same list the adapter's names were built
	 * from.
	 */
	List<PortalRegion> regions = new ArrayList<PortalRegion>();

	/** tag is not used by the list (callers pass null) */
	public static void startForResult(Activity activity, int requestCode, Object tag, String currentRegionId) {
		Intent intent = new Intent(activity, PortalRegionListActivity.class);
		// The current id may be null, in which case no row is checked.
		intent.putExtra(CURRENT_REGION_ID, currentRegionId);
		activity.startActivityForResult(intent, requestCode);
	}

	public static PortalRegion getPortalRegionForResult(Intent data) {
		// Null data or a missing region id means no region was picked, for example when the user
		// went back.
		if (data == null || !data.hasExtra(REGION_ID)) {
			return null;
		}
		PortalRegion region = new PortalRegion();
		region.setId(data.getStringExtra(REGION_ID));
		region.setName(data.getStringExtra(REGION_NAME));
		return region;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.portal_region_list);
		((TextView) findViewById(R.id.header_title)).setText(R.string.vip_region_list);
		zhiyueModel = ((ZhiyueApplication) getApplication()).getZhiyueModel();
		listView = (ListView) findViewById(R.id.region_list);
		// Single-choice mode is what lets setItemChecked mark the current region.
		listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// A tap saves at once; there is no separate confirm step.
				save(regions.get(position));
			}
		});
		loadRegions();
	}

	private void loadRegions() {
		new AsyncTask<Void, Void, List<PortalRegion>>() {
			@Override
			protected List<PortalRegion> doInBackground(Void... params) {
				try {
					return zhiyueModel.getRegions();
				} catch (Exception e) {
					Log.d(TAG, "regions not loaded: " + e);
					return null;
				}
			}

			@Override
			protected void onPostExecute(List<PortalRegion> result) {
				if (result == null) {
					notice("获取地区失败");
					return;
				}
				regions = result;
				List<String> names = new ArrayList<String>();
				String current = getIntent().getStringExtra(CURRENT_REGION_ID);
				for (PortalRegion region : regions) {
					names.add(region.getName());
				}
				listView.setAdapter(new ArrayAdapter<String>(getActivity(),
						android.R.layout.simple_list_item_single_choice, names));
				for (int i = 0; i < regions.size(); i++) {
					// Checks each row whose id equals the id passed at start.
					if (StringUtils.equals(current, regions.get(i).getId())) {
						listView.setItemChecked(i, true);
					}
				}
			}
		}.execute();
	}

	private void save(final PortalRegion region) {
		new AsyncTask<Void, Void, ActionMessage>() {
			@Override
			protected ActionMessage doInBackground(Void... params) {
				try {
					return zhiyueModel.updateRegion(region);
				} catch (Exception e) {
					Log.d(TAG, "region not saved: " + e);
					return null;
				}
			}

			@Override
			protected void onPostExecute(ActionMessage result) {
				// Fails on an exception (null) or on any non-zero code. The server's message is
				// shown when present, otherwise a fixed text, and the screen stays open for
				// another pick.
				if (result == null || result.getCode() != 0) {
					notice(result != null && StringUtils.isNotBlank(result.getMessage()) ? result.getMessage()
							: "设置地区失败");
					return;
				}
				Intent data = new Intent();
				// Only id and name are returned, the two fields getPortalRegionForResult restores.
				data.putExtra(REGION_ID, region.getId());
				data.putExtra(REGION_NAME, region.getName());
				setResult(RESULT_OK, data);
				finish();
			}
		}.execute();
	}
}
