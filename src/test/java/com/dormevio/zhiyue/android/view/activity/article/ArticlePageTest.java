/*
 * Robolectric scenarios for the article page reached by tapping the row of the first seeded
 * article on the home list. openArticle drives the home list, html reads the HTML last loaded into
 * the body WebView, and tap hands a URL to that WebView's client as if a link were tapped. Each
 * test checks its effects in server.data, in toasts or in the next started activity, waiting with
 * waitFor wherever the page works in the background. Tests that change seed data do it before
 * openArticle, so the page loads the changed content.
 */
package com.dormevio.zhiyue.android.view.activity.article;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dormevio.zhiyue.android.AppTestSupport;
import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.api.io.net.ZhiyueUrl;
import com.dormevio.zhiyue.android.view.activity.ShareActivity;
import com.dormevio.zhiyue.android.view.activity.browser.InternalBrowserActivity;
import com.dormevio.zhiyue.android.view.activity.factory.InternalBrowserFactory;
import com.dormevio.zhiyue.android.view.activity.vip.UserLoginActivity;
import com.dormevio.zhiyue.android.view.commen.LoadMoreListView;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The article page opened from the home list: body, like, comments, links, the more menu, sharing. */
@RunWith(RobolectricTestRunner.class)
public class ArticlePageTest extends AppTestSupport {

	/**
	 * Title of the seeded article whose row is tapped; the server data keeps it as article 1001.
	 */
	private static final String TITLE = "本市地铁三号线今日正式开通";

	/** taps the home list's row of the first article; returns the article page */
	private static Activity openArticle() {
		Activity home = startApp();
		waitFor("the home page loads", () -> texts(home).contains(TITLE));
		// The home content's first child is a LoadMoreListView; its refreshable view is the plain
		// ListView whose rows are searched.
		ListView list = ((LoadMoreListView) ((ViewGroup) home.findViewById(R.id.main_content)).getChildAt(0))
				.getRefreshableView();
		// Only rows already laid out are searched, so the article must sit in the visible part of
		// the list.
		for (int i = 0; i < list.getChildCount(); i++) {
			if (textsOf(list.getChildAt(i)).contains(TITLE)) {
				list.getChildAt(i).performClick();
				return open(shadowOf(home).getNextStartedActivity());
			}
		}
		throw new AssertionError("no row " + TITLE);
	}

	/**
	 * Flattens a view tree into "[text]" per TextView in child order, so assertions can check
	 * labels that sit next to each other, such as the footer's buttons and counts.
	 */
	private static String textsOf(View view) {
		if (view instanceof TextView) {
			return "[" + ((TextView) view).getText() + "]";
		}
		StringBuilder sb = new StringBuilder();
		// The instanceof test is part of the loop condition, so a leaf that is neither a TextView
		// nor a ViewGroup yields an empty string.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			sb.append(textsOf(((ViewGroup) view).getChildAt(i)));
		}
		return sb.toString();
	}

	private static WebView body(Activity page) {
		return (WebView) page.findViewById(R.id.article_content_field);
	}

	/** the HTML that the page's body shows */
	private static String html(Activity page) {
		// Robolectric records the last loadDataWithBaseURL call; the page is expected to render
		// its body that way.
		return shadowOf(body(page)).getLastLoadDataWithBaseURL().data;
	}

	/** a tap on a link of the body: the page's WebViewClient gets its URL */
	private static void tap(Activity page, String url) {
		WebView body = body(page);
		// The client must return true, meaning the page handles the URL itself instead of letting
		// the WebView navigate; the URL doubles as the failure message.
		assertTrue(url, shadowOf(body).getWebViewClient().shouldOverrideUrlLoading(body, url));
	}

	@Test
	public void thePageShowsTheArticleCountsALikeAndTakesAComment() {
		// Comments 1003 and 1004 are added to article 1001's array before the page opens, so
		// together with the seeded ones the page must show four.
		ArrayNode comments = (ArrayNode) server.data.get("comments").get("1001");
		for (int i = 3; i <= 4; i++) {
			comments.addObject().put("id", "10" + i).put("userId", "103").put("text", "第" + i + "条评论")
					.put("time", 1718007200000L + i).put("type", 0);
		}
		Activity page = openArticle();
		assertTrue(html(page).contains("三号线全长二十八公里"));
		String screen = texts(page);
		assertTrue(screen, screen.contains("[李编辑]") && screen.contains("[评论（4）]") && screen.contains("[查看全部4条评论]"));
		// The footer's labels and the comment count must appear as adjacent TextViews in exactly
		// this order.
		assertTrue(screen, screen.contains("[赞][分享][评论][4][更多]"));

		// a like as a visitor asks for the login first
		page.findViewById(R.id.btn_article_like_container).performClick();
		// peek, not get, leaves the login intent in place for loginFrom to open.
		assertEquals(UserLoginActivity.class.getName(), shadowOf(page).peekNextStartedActivity().getComponent().getClassName());
		loginFrom(page, "张小明", "123456");
		page.findViewById(R.id.btn_article_like_container).performClick();
		// Likes are stored per article as an array of user ids; after one like by user 101 it is
		// exactly ["101"].
		waitFor("the like is counted", () -> server.data.path("likes").path("1001").toString().equals("[\"101\"]"));
		waitFor("the page counts it", () -> ((TextView) page.findViewById(R.id.like_num)).getText().toString().equals("1"));

		page.findViewById(R.id.btn_article_comment_container).performClick();
		Intent commenting = shadowOf(page).getNextStartedActivity();
		Activity comment = open(commenting);
		comment.findViewById(R.id.btn_comment_send).performClick();
		// An empty comment is refused with a toast and nothing is sent.
		assertEquals(page.getString(R.string.comment_empty), ShadowToast.getTextOfLatestToast());
		((TextView) comment.findViewById(R.id.comment_input)).setText("我今天也去坐了");
		comment.findViewById(R.id.btn_comment_send).performClick();
		// comments is the ArrayNode held in server.data, so its size shows the stored comment
		// directly.
		waitFor("the comment is stored", () -> comments.size() == 5 && comments.get(4).path("text").asText().equals("我今天也去坐了"));
		waitFor("the list has it", () -> textsOf(comment.findViewById(R.id.comment_list)).contains("我今天也去坐了"));
		comment.finish();
		// Finishing the comment screen does not hand its result back under Robolectric, so it is
		// passed to the page by hand; only then do the counts read 5.
		shadowOf(page).receiveResult(commenting, shadowOf(comment).getResultCode(), shadowOf(comment).getResultIntent());
		screen = texts(page);
		assertTrue(screen, screen.contains("[评论（5）]") && screen.contains("[评论][5]"));
	}

	@Test
	public void theBodysLinksReachTheirScreens() {
		// A link in the site's own article form, built from ZhiyueUrl.domain() so the page treats
		// it as internal.
		String article = ZhiyueUrl.domain() + "i/1002";
		((ObjectNode) server.data.get("articles").get(0)).put("content", "<p>热线<a href=\"tel:12345678\">12345678</a>，"
				+ "另见<a href='" + article + "'>老城区改造</a></p>");
		Activity page = openArticle();
		String html = html(page);
		// The single-quoted href comes back double-quoted, so the body's HTML is rewritten before
		// it is loaded.
		assertTrue(html, html.contains("<p>热线<a href=\"tel:12345678\">12345678</a>，另见<a href=\"" + article + "\">老城区改造</a></p>"));

		// Matches double-quoted hrefs in document order: first the tel: link, then the article
		// link.
		Matcher links = Pattern.compile("<a href=\"([^\"]+)\">").matcher(html);
		links.find();
		tap(page, links.group(1));
		Intent dial = shadowOf(page).getNextStartedActivity();
		// A tel: link opens the dialer with the number filled in.
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:12345678", dial.getDataString());

		links.find();
		tap(page, links.group(1));
		// The linked article opens only after background work, hence the wait before taking the
		// intent.
		waitFor("the linked article opens", () -> shadowOf(page).peekNextStartedActivity() != null);
		Activity linked = open(shadowOf(page).getNextStartedActivity());
		assertTrue(texts(linked).contains("老城区改造工程进入第二阶段"));

		// a page off the site opens in the in-app browser, not in the article's own WebView
		tap(page, "http://example.org/news.html");
		Intent browser = shadowOf(page).getNextStartedActivity();
		// A URL off the site goes to InternalBrowserActivity, which receives it through the intent
		// that InternalBrowserFactory reads back.
		assertEquals(InternalBrowserActivity.class.getName(), browser.getComponent().getClassName());
		assertEquals("http://example.org/news.html", InternalBrowserFactory.getInputUrl(browser));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE) // MediaStore decodes the saved file
	public void theMoreMenuReportsAndSavesAGalleryImage() {
		Activity page = openArticle();
		page.findViewById(R.id.footer_more).performClick();
		// Item 0 of the more menu reports the article; the stored report carries its item id i1001
		// with type 3.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		waitFor("the report is stored", () -> server.data.get("informs").toString().contains("\"id\":\"i1001\",\"type\":3"));

		// a tap on the body's first picture opens the gallery
		Matcher image = Pattern.compile("<a href=\"(" + Pattern.quote(ZhiyueUrl.viewImageUrlBase()) + "[^\"]+)\">")
				.matcher(html(page));
		// The picture link is found by the viewImageUrlBase prefix, quoted so its dots and slashes
		// match literally.
		assertTrue(image.find());
		tap(page, image.group(1));
		Activity gallery = open(shadowOf(page).getNextStartedActivity());
		ImageView picture = (ImageView) gallery.findViewById(R.id.gallary_image);
		// The picture loads asynchronously, so the save below waits until it shows.
		waitFor("the picture shows", () -> picture.getDrawable() != null);

		// External storage is marked mounted before saving to external storage.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		gallery.findViewById(R.id.footer_more).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
		// The save is checked as an insert into MediaStore's external images table, as recorded by
		// the shadow resolver.
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				shadowOf(gallery.getContentResolver()).getInsertStatements().get(0).getUri());
	}

	@Test
	public void aShareIsStoredWithTheComposersText() {
		Activity page = openArticle();
		// The login happens while the article page is already open, so the share uses the new
		// session.
		login("张小明", "123456");
		page.findViewById(R.id.footer_share).performClick();
		Activity composer = bindAndCompose(page, "zhangxm");
		// The share button must lead to the ShareActivity composer.
		assertEquals(ShareActivity.class, composer.getClass());
		((TextView) composer.findViewById(R.id.edit_share_comment)).setText("推荐大家坐三号线");
		composer.findViewById(R.id.btn_header_right_0).performClick();
		waitFor("the share is stored", () -> server.data.get("shares").toString().contains("推荐大家坐三号线"));
		// The stored share refers to the article by its id 1001.
		assertTrue(server.data.get("shares").toString().contains("\"1001\""));
		waitFor("the composer closes", composer::isFinishing);
	}
}
