/*
 * Starts the app against the test server with a chosen latest version and minimum version, waits,
 * and checks which alert dialog the startup check leaves behind. A newer version gives a dialog
 * the user can dismiss. A minimum above the installed version gives one the user cannot dismiss.
 * Version "1.0" gives no dialog at all.
 */
package com.dormevio.zhiyue.android.view.update;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;

import com.dormevio.zhiyue.android.AppTestSupport;
import com.fasterxml.jackson.databind.node.ObjectNode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The automatic version check when the app starts. */
@RunWith(RobolectricTestRunner.class)
public class UpdateCheckTest extends AppTestSupport {

	private AlertDialog startWith(String version, String minVer) {
		((ObjectNode) server.data.get("version")).put("version", version).put("minVer", minVer);
		startApp();
		settle(1000);
		// Robolectric returns null here when no alert dialog was shown, which is what
		// theSameVersionShowsNothing relies on.
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void aNewerVersionShowsTheUpdateDialog() {
		AlertDialog dialog = startWith("1.1", "");
		assertTrue(shadowOf(dialog).getTitle().toString().startsWith("检测到新版本"));
		// Cancelable means the user may skip this update.
		assertTrue(shadowOf(dialog).isCancelable());
	}

	@Test
	public void aMinimumAboveTheInstalledVersionForcesTheUpdate() {
		AlertDialog dialog = startWith("1.2", "1.1");
		assertTrue(shadowOf(dialog).getTitle().toString().startsWith("抱歉，你安装的应用版本太旧"));
		// Not cancelable, so the user cannot close the dialog without updating.
		assertFalse(shadowOf(dialog).isCancelable());
	}

	@Test
	public void theSameVersionShowsNothing() {
		assertNull(startWith("1.0", ""));
	}
}
