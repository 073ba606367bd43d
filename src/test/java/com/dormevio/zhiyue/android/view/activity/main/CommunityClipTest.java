/*
 * One Robolectric scenario: after the home page loads, the discussion clip opens through
 * ClipPagesTest.openClip, its seeded posts appear, and tapping a post's row starts a page whose
 * text is awaited.
 */
package com.dormevio.zhiyue.android.view.activity.main;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.ListView;

import com.dormevio.zhiyue.android.AppTestSupport;
import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.view.commen.LoadMoreListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The community clip 讨论区: its posts load from the server and a post opens. */
@RunWith(RobolectricTestRunner.class)
public class CommunityClipTest extends AppTestSupport {

	@Test
	public void thePostsLoadAndAPostOpens() {
		Activity home = startApp();
		waitFor("the home page loads", () -> texts(home).contains("本市地铁三号线今日正式开通"));
		Activity page = ClipPagesTest.openClip(home, "讨论区");
		waitFor("the posts show", () -> texts(page).contains("车链子掉了好几次"));
		assertTrue(texts(page).contains("北山步道"));

		ViewGroup content = (ViewGroup) page.findViewById(R.id.main_content);
		// The clip page nests its ListView in a LoadMoreListView as the first child of
		// main_content, as the home page does.
		ListView list = ((LoadMoreListView) content.getChildAt(0)).getRefreshableView();
		tapRow(list, "北山步道");
		Activity post = open(shadowOf(page).getNextStartedActivity());
		waitFor("the post shows", () -> texts(post).contains("周末一起去爬山吗"));
	}
}
