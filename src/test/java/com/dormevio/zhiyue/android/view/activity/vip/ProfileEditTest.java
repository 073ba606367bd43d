/*
 * Test of editing the profile of 张小明, each row opening its own screen whose result is relayed back
 * to the profile. A name of one space is refused with a toast and the screen stays open; a real
 * name and then a region are saved to the stub server and shown on the profile. user reads the
 * first user's field as JSON text, so a name comes back quoted and the region as an object.
 */
package com.dormevio.zhiyue.android.view.activity.vip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.dormevio.zhiyue.android.AppTestSupport;
import com.dormevio.zhiyue.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The profile: a name and a region, each saved on the server by its own screen and shown back. */
@RunWith(RobolectricTestRunner.class)
public class ProfileEditTest extends AppTestSupport {

	/**
	 * Returns the field's JSON text under the server's lock: a string value keeps its quotes, a
	 * missing field gives an empty string.
	 */
	private String user(String field) {
		synchronized (server) {
			return server.data.get("users").get(0).path(field).toString();
		}
	}

	/** the row's screen, opened as a tap on the row starts it */
	private static Intent tap(Activity profile, int row) {
		// The row's click starts its screen; the intent is returned so the result can later be
		// matched to it.
		profile.findViewById(row).performClick();
		return shadowOf(profile).getNextStartedActivity();
	}

	private static void returnTo(Activity profile, Intent intent, Activity child) {
		// Waits for the child to finish, then relays its result code and intent to the profile.
		waitFor("the screen ends", child::isFinishing);
		shadowOf(profile).receiveResult(intent, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void anEmptyNameIsRefusedAndANameAndARegionAreStored() {
		login("张小明", "123456");
		Activity profile = Robolectric.buildActivity(VipInfoActivityV2.class).setup().get();

		Intent renaming = tap(profile, R.id.username_edit);
		Activity rename = open(renaming);
		TextView name = (TextView) rename.findViewById(R.id.edit_text);
		// A single space counts as an empty name.
		name.setText(" ");
		rename.findViewById(R.id.btn_save).performClick();
		assertEquals(rename.getString(R.string.vip_rename_hint), ShadowToast.getTextOfLatestToast());
		assertFalse(rename.isFinishing());
		name.setText("张晓明");
		rename.findViewById(R.id.btn_save).performClick();
		returnTo(profile, renaming, rename);
		assertEquals("\"张晓明\"", user("name"));
		assertEquals("张晓明", text(profile, R.id.profile_info_username));

		Intent picking = tap(profile, R.id.lay_region);
		Activity regions = open(picking);
		ListView list = (ListView) regions.findViewById(R.id.region_list);
		// The adapter is set only once the regions have loaded.
		waitFor("the regions load", () -> list.getAdapter() != null);
		tapRow(list, "城西区");
		returnTo(profile, picking, regions);
		// The chosen region is stored with its id and name.
		assertEquals("{\"id\":\"r2\",\"name\":\"城西区\"}", user("region"));
		assertEquals("城西区", text(profile, R.id.text_region));
	}
}
