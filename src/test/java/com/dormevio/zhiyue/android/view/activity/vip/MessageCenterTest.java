/*
 * Tests of the message centre and the personal comment list for 张小明, each seeding the stub
 * server's data before logging in. The first seeds a comment, a liked contribution and two orders,
 * checks the rows of each kind, then replies to a comment through DraftUploadService and finds the
 * reply in 我的评论. The second confirms an order from its detail screen and checks the row on return.
 * The third stops the server while a page is asked for, starts a new one with the same data and
 * asks again. placeOrder, centre and hasRow are shared by these tests.
 */
package com.dormevio.zhiyue.android.view.activity.vip;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dormevio.zhiyue.android.AppTestSupport;
import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.service.draft.DraftUploadService;
import com.dormevio.zhiyue.android.view.commen.LoadMoreListView;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;

import stubserver.ZhiyueServer;

/** 消息中心 and the personal lists of 张小明: rows of each kind, a reply, an order confirmed, a failed page asked for again. */
@RunWith(RobolectricTestRunner.class)
public class MessageCenterTest extends AppTestSupport {

	/** an order at 张小明's shop, placed by 王芳 */
	private void placeOrder() {
		// An un_confirm order at the shop owned by user 101, bought by 103; its data is a JSON
		// string holding the buyer's phone.
		long now = System.currentTimeMillis();
		((ArrayNode) server.data.get("shopOrders")).addObject().put("id", "2001").put("name", "鲜果坊")
				.put("status", "un_confirm").put("ownerId", "101").put("buyerId", "103").put("buyerName", "王芳")
				.put("createTime", now).put("data", "{\"手机\":\"13800000003\"}");
	}

	/** the message centre as the VIP centre opens it, loaded */
	private static ListView centre(Activity caller) {
		// Started the way the VIP centre starts it, then opened from the caller's next started
		// intent; the wait ends once the welcome row has loaded.
		VipMessageCenterActivity.start(caller);
		Activity centre = open(shadowOf(caller).getNextStartedActivity());
		ListView list = ((LoadMoreListView) centre.findViewById(R.id.msg_list)).getRefreshableView();
		waitFor("the messages load", () -> rows(list).toString().contains("欢迎来到智阅"));
		return list;
	}

	private static Activity loggedIn() {
		return login("张小明", "123456");
	}

	/**
	 * True only when one single row contains every text; texts spread over several rows do not
	 * count, and a list with no rows gives false.
	 */
	private static boolean hasRow(ListView list, String... texts) {
		for (String row : rows(list)) {
			boolean all = true;
			for (String text : texts) {
				all &= row.contains(text);
			}
			if (all) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void rowsOfEachKindShowAndAReplyIsStoredAndListed() {
		long now = System.currentTimeMillis();
		ObjectNode d = server.data;
		// The comment added next has id 3.
		d.put("commentSeq", 3);
		((ObjectNode) d.get("comments")).putArray("1024").addObject().put("id", "3").put("userId", "103")
				.put("userName", "王芳").put("text", "城南修车铺不错").put("time", now).put("type", 0);
		((ArrayNode) d.get("contribs")).addObject().put("id", "5001").put("itemId", "i5001")
				.put("content", "<p>旧自行车转让</p>").put("articleTime", now - 1000).putObject("creator").put("userId", "101");
		// The like on contribution 5001, by 103, is what shows as the 赞了你的帖子 row.
		d.with("likes").putArray("5001").add("103");
		placeOrder();
		((ArrayNode) d.get("shopOrders")).addObject().put("id", "2002").put("name", "花语花店").put("status", "confirmed")
				.put("ownerId", "102").put("buyerId", "101").put("createTime", now - 2000);
		Activity caller = loggedIn();
		ListView list = centre(caller);
		assertTrue(hasRow(list, "欢迎来到智阅，发帖前请阅读社区公约。"));
		// the notice without an article, drawn in the row of one with an article, opens nothing
		View recycled = list.getAdapter().getView(rowOf(list, "你的帖子已被推荐到首页"), null, list);
		recycled = list.getAdapter().getView(rowOf(list, "欢迎来到智阅"), recycled, list);
		assertFalse(recycled.performClick());
		assertTrue(hasRow(list, "王芳", "城南修车铺不错"));
		assertTrue(hasRow(list, "王芳", "赞了你的帖子"));
		assertTrue(hasRow(list, "王芳提交了订单", "待确认", "鲜果坊"));
		assertTrue(hasRow(list, "商家确认了您提交的订单", "花语花店"));

		tapRow(list, "城南修车铺不错");
		// Tapping the comment row shows a dialog whose first item opens the reply input on the
		// same screen.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Activity screen = (Activity) list.getContext();
		((TextView) screen.findViewById(R.id.comment_input)).setText("谢谢推荐");
		screen.findViewById(R.id.btn_send).performClick();
		// Sending starts DraftUploadService, which is not run by itself here, so the test builds
		// it with that intent and calls onStartCommand (flags 0, startId 1).
		Intent send = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		Robolectric.buildService(DraftUploadService.class, send).create().startCommand(0, 1);
		waitFor("the reply is stored", () -> {
			// The server's data is read under the server's lock, the same one taken elsewhere when
			// the test reads it.
			synchronized (server) {
				return d.get("comments").get("1024").toString().contains("谢谢推荐");
			}
		});

		// 我的评论 lists it
		VipMessageActivity.start(caller, PersonalAdapter.Type.my_comment, "我的评论", null);
		Activity mine = open(shadowOf(caller).getNextStartedActivity());
		ListView comments = ((LoadMoreListView) mine.findViewById(R.id.msg_list)).getRefreshableView();
		// Each row pairs the article's title with the user's comment on it.
		waitFor("my comments load", () -> hasRow(comments, "有没有人知道哪里修自行车比较靠谱？", "谢谢推荐"));
		assertTrue(hasRow(comments, "本市地铁三号线今日正式开通", "周末去坐一趟试试。"));
	}

	@Test
	public void aConfirmedOrderShowsConfirmedOnReturn() {
		placeOrder();
		ListView list = centre(loggedIn());
		Activity screen = (Activity) list.getContext();
		// The order row opens the order's detail screen; its intent is kept so its result can be
		// returned.
		tapRow(list, "王芳提交了订单");
		Intent opening = shadowOf(screen).getNextStartedActivity();
		Activity detail = open(opening);
		View confirm = detail.findViewById(R.id.btn_placed_confirm);
		waitFor("the order loads", () -> confirm.getVisibility() == View.VISIBLE);
		confirm.performClick();
		waitFor("the order is confirmed", () -> confirm.getVisibility() == View.GONE);
		detail.onBackPressed();
		// The detail's result is relayed by hand; the row must then read 已确认.
		shadowOf(screen).receiveResult(opening, shadowOf(detail).getResultCode(), null);
		waitFor("the row shows it confirmed", () -> hasRow(list, "王芳提交了订单", "已确认"));
	}

	@Test
	public void aPageOfMyCommentsThatFailedIsAskedForAgain() throws IOException {
		ArrayNode comments = (ArrayNode) server.data.get("comments").get("1001");
		// Adds 25 comments by user 101 to article 1001, each time one less than the last.
		for (int i = 1; i <= 25; i++) {
			comments.addObject().put("id", "30" + i).put("userId", "101").put("userName", "张小明").put("text", "第" + i + "条")
					.put("time", 1718000000000L - i).put("type", 0);
		}
		int mine = 0;
		// Counts every comment by 101 over all articles, the total the list should reach once all
		// pages are loaded.
		for (JsonNode article : server.data.get("comments")) {
			for (JsonNode comment : article) {
				mine += comment.path("userId").asText().equals("101") ? 1 : 0;
			}
		}
		// The count is copied into a variable that is never changed so the lambda below can use
		// it.
		int all = mine;
		Activity caller = loggedIn();
		VipMessageActivity.start(caller, PersonalAdapter.Type.my_comment, "我的评论", null);
		Activity screen = open(shadowOf(caller).getNextStartedActivity());
		ListView list = ((LoadMoreListView) screen.findViewById(R.id.msg_list)).getRefreshableView();
		ListAdapter rows = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		// The first page holds 20 rows.
		waitFor("the first page loads", () -> rows.getCount() == 20);
		// The footer text's parent is the clickable load-more row.
		View more = (View) list.findViewById(R.id.footer_text).getParent();

		// the connection drops while the next page is asked for, then comes back
		server.stop();
		more.performClick();
		// String.valueOf turns a missing toast into "null", so the wait keeps polling instead of
		// throwing.
		waitFor("the failure shows", () -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("获取评论失败"));
		// A new server gets a copy of the data, replaces the field, and the domain property is
		// pointed at its URL before the second click asks for the page again.
		ZhiyueServer back = ZhiyueServer.start();
		back.data.setAll(server.data);
		server = back;
		System.setProperty("zhiyue.domain", server.url());
		more.performClick();
		waitFor("the page is loaded after all", () -> rows.getCount() == all);
	}
}
