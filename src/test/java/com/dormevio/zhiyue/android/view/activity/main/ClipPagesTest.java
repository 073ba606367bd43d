/*
 * Robolectric scenarios for clip pages: opening each clip type from the side menu, the home page's
 * tag bar, a clip page's back button and following a clip. openClip is public and static so
 * TougaoTest and CommunityClipTest reach a clip page the same way. Expected names and titles are
 * read from server.data's clips and articles arrays, so the checks follow the seed data.
 */
package com.dormevio.zhiyue.android.view.activity.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.dormevio.zhiyue.android.AppTestSupport;
import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.view.activity.vip.UserLoginActivity;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Clip pages from the menu, the tag bar, a clip page's back, the follow action. */
@RunWith(RobolectricTestRunner.class)
public class ClipPagesTest extends AppTestSupport {

	private Activity startLoaded() {
		Activity home = startApp();
		waitFor("the home page loads", () -> texts(home).contains("本市地铁三号线今日正式开通"));
		return home;
	}

	/** opens the menu and taps the clip's row; returns the clip page it starts */
	public static Activity openClip(Activity home, String name) {
		home.findViewById(R.id.btn_open_menu).performClick();
		// Gives the menu time to open before its list is read.
		settle(100);
		ListView menu = (ListView) home.findViewById(R.id.menu_list);
		// Rows are built through the adapter's getView, so clips that are not laid out are still
		// found; performItemClick then runs the menu's listener with that row.
		for (int i = 0; i < menu.getAdapter().getCount(); i++) {
			View row = menu.getAdapter().getView(i, null, menu);
			if (texts(row).contains("[" + name + "]")) {
				menu.performItemClick(row, i, menu.getItemIdAtPosition(i));
				return open(shadowOf(home).getNextStartedActivity());
			}
		}
		throw new AssertionError("no menu row " + name);
	}

	/**
	 * Overloads the inherited texts for a single view; calls with an Activity still go to the
	 * inherited method, since an Activity is not a View.
	 */
	private static String texts(View view) {
		StringBuilder sb = new StringBuilder();
		if (view instanceof TextView) {
			sb.append('[').append(((TextView) view).getText()).append(']');
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				sb.append(texts(((ViewGroup) view).getChildAt(i)));
			}
		}
		return sb.toString();
	}

	/**
	 * Returns the title of the first article in array order with this clipId, which need not be
	 * the newest.
	 */
	private String firstTitle(String clipId) {
		for (JsonNode article : server.data.get("articles")) {
			if (article.get("clipId").asText().equals(clipId)) {
				return article.get("title").asText();
			}
		}
		throw new AssertionError("no article in clip " + clipId);
	}

	@Test
	public void eachClipTypeOpensFromTheMenuWithTheServersContent() {
		((ArrayNode) server.data.get("clips")).addObject().put("id", "99").put("name", "未知类型").put("sub", 0);
		Activity home = startLoaded();
		// 生活 left pictures, 看点 cards, 图说 grid, 专题 special topic, 特别策划 SP
		for (String clipId : new String[] { "2", "3", "4", "6", "7" }) {
			// Relies on the clips array holding clip id n at index n-1.
			String name = server.data.get("clips").get(Integer.parseInt(clipId) - 1).get("name").asText();
			Activity page = openClip(home, name);
			String title = firstTitle(clipId);
			waitFor(name + " shows " + title, () -> texts(page).contains(title));
			assertTrue(texts(page).contains("[" + name + "]"));
		}
		// 美图: a grid of pictures without titles
		Activity pictures = openClip(home, "美图");
		// The pictures clip's list is found by android.R.id.list inside main_content.
		ListView grid = (ListView) pictures.findViewById(R.id.main_content).findViewById(android.R.id.list);
		waitFor("the pictures show", () -> grid.getAdapter().getCount() > 1);
		// The picture grid shows no titles, so clip 5's first title must be absent.
		assertFalse(texts(pictures).contains(firstTitle("5")));

		openClip(home, "未知类型");
		assertEquals(home.getString(R.string.error_clip_type_not_support), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aTagTapReloadsWithTheTag() {
		Activity home = startLoaded();
		ViewGroup tags = (ViewGroup) home.findViewById(R.id.sub_column_root);
		for (int i = 0; i < tags.getChildCount(); i++) {
			if (texts(tags.getChildAt(i)).contains("[国内]")) {
				tags.getChildAt(i).performClick();
			}
		}
		// Waiting for the seeded home article to vanish shows the list was replaced by the tag's
		// articles.
		waitFor("only the tag's articles show", () -> !texts(home).contains("本市地铁三号线今日正式开通"));
		assertTrue(texts(home).contains("全国多地迎来今年首场降雪"));
	}

	@Test
	public void aClipPagesBackReturnsItsClipId() {
		Activity home = startLoaded();
		Activity page = openClip(home, "生活");
		page.findViewById(R.id.btn_open_menu).performClick();
		assertTrue(page.isFinishing());
		// Result code 0 is RESULT_CANCELED; the intent still carries clip id 2 under
		// MainActivityController.CLIP_ID.
		assertEquals(0, shadowOf(page).getResultCode());
		assertEquals("2", shadowOf(page).getResultIntent().getStringExtra(MainActivityController.CLIP_ID));
	}

	@Test
	public void followFromTheHeaderTitleAsAnonymousGoesToLoginThenTheFollowIsStored() {
		Activity home = startLoaded();
		home.findViewById(R.id.header_title_root).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Item 1 of the header title's dialog is the follow action.
		assertEquals(home.getString(R.string.clip_action_follow), shadowOf(dialog).getItems()[1]);
		shadowOf(dialog).clickOnItem(1);
		assertEquals(UserLoginActivity.class.getName(), shadowOf(home).peekNextStartedActivity().getComponent().getClassName());
		loginFrom(home, "张小明", "123456");
		// Follows are stored per user id, here 101, as "clip:<id>", here clip 1.
		waitFor("the follow is stored", () -> server.data.path("follows").path("101").toString().contains("clip:1"));
		waitFor("the page tells of it", () -> "已关注".equals(ShadowToast.getTextOfLatestToast()));
	}
}
