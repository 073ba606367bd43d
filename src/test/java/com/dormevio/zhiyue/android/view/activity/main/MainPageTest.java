/*
 * Robolectric scenarios for the home page against the test server: the first clip's articles on
 * start, a refresh that picks up a new article, paging by dragging to the end, a refresh with the
 * server stopped, and a double back press. addArticle changes server.data, so each test seeds
 * first and then triggers the load that should read it. list and dragToTheEnd work on the ListView
 * inside the LoadMoreListView that main_content holds.
 */
package com.dormevio.zhiyue.android.view.activity.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.dormevio.zhiyue.android.AppTestSupport;
import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.view.commen.LoadMoreListView;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The home page: start-up, refresh, paging, a lost server, back to exit. */
@RunWith(RobolectricTestRunner.class)
public class MainPageTest extends AppTestSupport {

	/** adds an article to a clip on the server, newer than every seeded one */
	private void addArticle(String clipId, String id, String title, long time) {
		ObjectNode article = ((ArrayNode) server.data.get("articles")).addObject();
		// Only the fields the list and the page read are set; itemId is "i" plus the id.
		article.put("id", id).put("itemId", "i" + id).put("clipId", clipId).put("title", title)
				.put("articleTime", time).put("content", "<p>" + title + "</p>");
	}

	private static ListView list(Activity home) {
		ViewGroup content = (ViewGroup) home.findViewById(R.id.main_content);
		return ((LoadMoreListView) content.getChildAt(0)).getRefreshableView();
	}

	/** a finger drags the list up, slowly, until its last row shows */
	private static void dragToTheEnd(ListView list) {
		// Touches go to the list's parent, the load-more wrapper, so it sees the gesture as a
		// drag.
		View view = (View) list.getParent();
		int x = view.getWidth() / 2;
		// Repeats until the adapter's last position is visible; the loop has no other way out.
		// Each pass presses at three quarters of the height, moves up 30 px ten times 200 ms
		// apart, then lifts 300 px above the start.
		while (list.getLastVisiblePosition() < list.getAdapter().getCount() - 1) {
			long t = SystemClock.uptimeMillis();
			int y = view.getHeight() * 3 / 4;
			view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
			for (int i = 1; i <= 10; i++) {
				view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 200, MotionEvent.ACTION_MOVE, x, y - i * 30, 0));
			}
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + 2200, MotionEvent.ACTION_UP, x, y - 300, 0));
			// Lets the list scroll and lay out rows before the last visible position is checked
			// again.
			settle(100);
		}
	}

	private Activity startLoaded() {
		Activity home = startApp();
		waitFor("the first article shows", () -> texts(home).contains("本市地铁三号线今日正式开通"));
		return home;
	}

	@Test
	public void startShowsTheFirstClipsArticles() {
		Activity home = startLoaded();
		String screen = texts(home);
		assertTrue(screen, screen.contains("[智阅]"));
		for (JsonNode article : server.data.get("articles")) {
			if (article.get("clipId").asText().equals("1")) {
				assertTrue(article.get("title").asText(), screen.contains(article.get("title").asText()));
			}
		}
	}

	@Test
	public void refreshBringsANewArticle() {
		Activity home = startLoaded();
		addArticle("1", "9001", "刚刚发布的新文章", System.currentTimeMillis());
		home.findViewById(R.id.btn_header_refresh).performClick();
		waitFor("the new article shows", () -> texts(home).contains("刚刚发布的新文章"));
	}

	@Test
	public void scrollingToTheEndLoadsTheNextPage() {
		long now = System.currentTimeMillis();
		// Adds 25 articles, each 1 ms older than the one before, so 第1条 is newest and 第25条 oldest.
		for (int i = 1; i <= 25; i++) {
			addArticle("1", "9" + i, "第" + i + "条", now - i);
		}
		Activity home = startApp();
		ListView list = list(home);
		waitFor("the first page shows", () -> texts(home).contains("第1条"));
		// Size of the first page, so any growth shows that the next page arrived.
		int firstPage = list.getAdapter().getCount();
		dragToTheEnd(list);
		waitFor("the next page is added", () -> list.getAdapter().getCount() > firstPage);
		dragToTheEnd(list);
		waitFor("the last article shows", () -> texts(home).contains("第25条"));
	}

	@Test
	public void refreshWithoutTheServerShowsTheErrorAndKeepsTheList() {
		Activity home = startLoaded();
		// With the server stopped, the refresh fails with a connection error in a toast while the
		// earlier list stays.
		server.stop();
		home.findViewById(R.id.btn_header_refresh).performClick();
		waitFor("the error notice shows", () -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("Connection refused"));
		assertTrue(texts(home).contains("本市地铁三号线今日正式开通"));
	}

	@Test
	public void backTwiceWithinTwoSecondsEndsTheApp() {
		Activity home = startLoaded();
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// The first back press is consumed and only shows the exit notice; the second, sent right
		// away, finishes the activity.
		assertTrue(home.onKeyDown(KeyEvent.KEYCODE_BACK, back));
		assertEquals(home.getString(R.string.notice_ready_to_exit), ShadowToast.getTextOfLatestToast());
		assertFalse(home.isFinishing());
		assertTrue(home.onKeyDown(KeyEvent.KEYCODE_BACK, back));
		assertTrue(home.isFinishing());
	}
}
