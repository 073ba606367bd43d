/*
 * Checks the device id choice and cache folders of SystemManagers on the Robolectric application.
 * The tests show calcDeviceId keeps a valid stored id, otherwise takes the telephony id, and falls
 * through to another source when that is invalid too. The chosen id is stored back in
 * UserSettings. Cache folders sit under the app cache dir, and the usage size counts bytes written
 * inside them.
 */
package com.dormevio.zhiyue.android.system;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.telephony.TelephonyManager;

import com.dormevio.zhiyue.android.utils.UserSettings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class SystemManagersTest {

	Application app;
	UserSettings settings;
	SystemManagers managers;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		// The permission is granted so the telephony id can be read.
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		settings = new UserSettings(app);
		managers = new SystemManagers(app, settings, "7");
	}

	void telephonyId(String id) {
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(id);
	}

	@Test
	public void calcDeviceIdKeepsValidStoredIdAndStoresTheChosenOne() {
		// A valid stored id wins over the telephony id.
		telephonyId("358240051111110");
		settings.setDeviceId("a1b2c3");
		assertEquals("a1b2c3", managers.calcDeviceId());

		// stored ids that are too short, made of one char and '0', or the error marker are replaced
		for (String invalid : new String[] { "0000", "1010", "abc", "errorDeviceId", "DeviceId" }) {
			settings.setDeviceId(invalid);
			// Each invalid stored id gives way to the telephony id, which is then written back.
			assertEquals(invalid, "358240051111110", managers.calcDeviceId());
			assertEquals("358240051111110", settings.getDeviceId(null));
		}

		// an invalid telephony id falls through to the next source
		telephonyId("0000");
		settings.setDeviceId("1111");
		String id = managers.calcDeviceId();
		assertNotEquals("0000", id);
		assertTrue(id.length() >= 4);
		assertEquals(id, settings.getDeviceId(null));
	}

	@Test
	public void cacheFoldersAreMadeUnderTheCacheDir() throws Exception {
		File root = managers.getAppCacheDir();
		assertEquals(app.getCacheDir(), root);

		// The getters create the folders, as isDirectory shows; the download dir is only checked
		// by path.
		File images = managers.getAppImageDir();
		assertTrue(images.isDirectory());
		assertEquals(new File(root, ".images"), images);
		assertEquals(new File(root, "download"), managers.getDownloadDir());
		File gallery = managers.getAppGalleryDir();
		assertTrue(gallery.isDirectory());
		assertEquals(new File(new File(root, "contribs"), "gallery"), gallery);

		// Measuring before and after makes files already present irrelevant: writing 1234 bytes
		// adds exactly 1234.
		long before = managers.getAppCacheUsageSize();
		FileOutputStream out = new FileOutputStream(new File(gallery, "a.jpg"));
		out.write(new byte[1234]);
		out.close();
		assertEquals(before + 1234, managers.getAppCacheUsageSize());

	}
}
