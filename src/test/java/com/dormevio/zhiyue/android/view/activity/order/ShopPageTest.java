/*
 * Tests of a shop page seen by a customer, opened from its intent factory as an in-app link would,
 * each action checked against the stub server's data. The first test likes the shop (which asks
 * for login), shares it through a bound account and the composer, then orders one product on the
 * confirm screen with the shop's own fields. The second puts sellItem data on two home page
 * articles and checks that a tap opens the shop page for one type and starts nothing for the
 * other.
 */
package com.dormevio.zhiyue.android.view.activity.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.dormevio.zhiyue.android.AppTestSupport;
import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.view.activity.factory.OrderPreviewActivityFactory;
import com.dormevio.zhiyue.android.view.commen.LoadMoreListView;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A customer's view of a shop: like it, share it, order a product with the shop's fields. */
@RunWith(RobolectricTestRunner.class)
public class ShopPageTest extends AppTestSupport {

	/** the inputs under a view, in order */
	private static void fill(View view, String... values) {
		// Fills only the direct children of the view that are EditTexts, in child order; n counts
		// inputs alone, so other children are skipped, nested inputs are not reached, and fewer
		// values than inputs throws ArrayIndexOutOfBoundsException.
		ViewGroup group = (ViewGroup) view;
		for (int i = 0, n = 0; i < group.getChildCount(); i++) {
			if (group.getChildAt(i) instanceof EditText) {
				((EditText) group.getChildAt(i)).setText(values[n++]);
			}
		}
	}

	@Test
	public void aCustomerLikesSharesAndOrdersFromAShop() {
		// as an in-app link opens it
		Activity shop = open(OrderPreviewActivityFactory.buildIntent(RuntimeEnvironment.getApplication(), "鲜果坊", "9002", "2"));
		waitFor("the shop loads", () -> texts(shop).contains("当季水果"));

		shop.findViewById(R.id.btn_like).performClick();
		// The like needs a user, so the click leads to login as 王芳; the like is then expected
		// under her id 103.
		loginFrom(shop, "王芳", "wangfang");
		waitFor("the like is stored", () -> server.data.path("shopLikes").path("103").toString().contains("9002"));

		// share → bind a vendor → the composer → send
		shop.findViewById(R.id.img_share).performClick();
		// bindAndCompose is handed the shop page after the share tap and returns the composer that
		// the test then sends from.
		Activity composer = bindAndCompose(shop, "wangfang@weibo");
		composer.findViewById(R.id.btn_header_right_0).performClick();
		// The share is found by the article id in the JSON text of all stored shares.
		waitFor("the share is stored", () -> server.data.path("shares").toString().contains("\"articleId\":\"9002\""));

		// one 苹果, the shop's fields on the confirm screen
		ViewGroup products = (ViewGroup) shop.findViewById(R.id.lay_preview_product_list);
		// One tap on plus of the first product row makes its amount 1, as asserted on the stored
		// order.
		products.getChildAt(0).findViewById(R.id.btn_product_plus).performClick();
		shop.findViewById(R.id.btn_buy).performClick();
		Activity confirm = open(shadowOf(shop).getNextStartedActivity());
		// Three values fill the confirm screen's inputs in order; the address must end up in the
		// order's data text.
		fill(confirm.findViewById(R.id.lay_place_fields), "王芳", "13912345678", "南街1号");
		confirm.findViewById(R.id.btn_place_submit).performClick();
		waitFor("the order is placed", confirm::isFinishing);
		JsonNode order = server.data.get("shopOrders").get(0);
		assertEquals("103", order.path("buyerId").asText());
		assertEquals("8001", order.path("products").get(0).path("id").asText());
		assertEquals(1, order.path("amounts").get(0).asInt());
		// The data text is passed as the message, so a failure shows what was stored.
		assertTrue(order.path("data").asText(), order.path("data").asText().contains("南街1号"));
	}

	@Test
	public void aSellItemArticleOpensItsShopAndOneOfATypeWithoutAScreenOpensNothing() {
		((ObjectNode) server.data.get("articles").get(0)).putObject("sellItem").put("itemId", "9002").put("type", 2);
		((ObjectNode) server.data.get("articles").get(1)).putObject("sellItem").put("itemId", "9001").put("type", 3);
		Activity home = startApp();
		waitFor("the home page loads", () -> texts(home).contains("本市地铁三号线今日正式开通"));
		ListView list = ((LoadMoreListView) ((ViewGroup) home.findViewById(R.id.main_content)).getChildAt(0))
				.getRefreshableView();
		tapRow(list, "本市地铁三号线今日正式开通");
		assertEquals(OrderPlacePreviewActivity.class.getName(),
				shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		tapRow(list, "老城区改造工程进入第二阶段");
		// Null means no activity was started by the tap.
		assertNull(shadowOf(home).getNextStartedActivity());
	}
}
