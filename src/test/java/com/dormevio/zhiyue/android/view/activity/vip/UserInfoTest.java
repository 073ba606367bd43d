/*
 * Test that blocking and unblocking another user from their page are stored on the stub server.
 * The page is started through its factory from a plain activity, as an article page would start
 * it; the forbid control shows once the user has loaded and each tap toggles the block, checked by
 * its toast and by the first user's blocks list.
 */
package com.dormevio.zhiyue.android.view.activity.vip;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;

import com.dormevio.zhiyue.android.AppTestSupport;
import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.view.activity.factory.UserInfoActivityFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Another user's page: block and unblock are stored on the server. */
@RunWith(RobolectricTestRunner.class)
public class UserInfoTest extends AppTestSupport {

	/**
	 * Returns the JSON text of the first user's blocks under the server's lock, which is 张小明 here
	 * since the test logs in as him.
	 */
	private String blocks() {
		synchronized (server) {
			return server.data.get("users").get(0).path("blocks").toString();
		}
	}

	@Test
	public void blockAndUnblockAreStored() {
		login("张小明", "123456");
		// as an article page opens its author's page
		Activity article = Robolectric.buildActivity(Activity.class).setup().get();
		// Opens the page for user 103, 王芳.
		UserInfoActivityFactory.start(article, "103", "u103", "王芳", false);
		Activity page = open(shadowOf(article).getNextStartedActivity());
		View forbid = page.findViewById(R.id.forbid);
		waitFor("the user loads", () -> forbid.getVisibility() == View.VISIBLE);

		forbid.performClick();
		waitFor("the block is shown", () -> "屏蔽成功。你不会再看到该作者的帖子和消息。".equals(ShadowToast.getTextOfLatestToast()));
		// After one tap the list holds exactly 103; a second tap empties it.
		assertEquals("[\"103\"]", blocks());

		forbid.performClick();
		waitFor("the unblock is shown", () -> "取消屏蔽成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("[]", blocks());
	}
}
