package com.dormevio.zhiyue.android.view.activity.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dormevio.zhiyue.android.AppTestSupport;
import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.view.activity.order.OrderPlacePreviewActivity;
import com.dormevio.zhiyue.android.view.commen.LoadMoreListView;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The shop list of the 商家 clip: pages, refreshes and draws its rows (one picture on many rows); a row opens its shop. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShopListTest extends AppTestSupport {

	/** draws the screen as the window does */
	private static void draw(Activity activity) {
		// Bitmap.createBitmap throws when the width or height is 0, so call this only after the
		// window has been laid out, which is why every call follows a settle.
		View root = activity.getWindow().getDecorView();
		root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
	}

	@Test
	public void theShopListPagesAndRefreshesWithoutACrashAndARowOpensItsShop() {
		ArrayNode shops = (ArrayNode) server.data.get("shops");
		for (int i = 1; i <= 20; i++) {
			// deepCopy gives each new shop its own node; without it the puts would rename one
			// shared node. The copies keep the first shop's imageId, so twenty rows share one
			// picture.
			ObjectNode shop = shops.get(0).deepCopy();
			shops.add(shop.put("itemId", "95" + i).put("title", "分店" + i));
		}
		((ObjectNode) shops.get(1)).put("imageId", ""); // 鲜果坊 has no picture
		Activity home = startApp();
		waitFor("the home page loads", () -> texts(home).contains("本市地铁三号线今日正式开通"));
		Activity page = ClipPagesTest.openClip(home, "商家");
		LoadMoreListView shopList = (LoadMoreListView) ((ViewGroup) page.findViewById(R.id.main_content)).getChildAt(0);
		ListView list = shopList.getRefreshableView();
		waitFor("the first page shows", () -> texts(page).contains("[老王家常菜]"));
		settle(300);
		draw(page);
		// 鲜果坊's row has no picture to wait for
		View row = list.getAdapter().getView(rowOf(list, "[鲜果坊]"), null, list);
		assertEquals(View.GONE, row.findViewById(R.id.shop_icon_progress_bar).getVisibility());

		// a tap on 加载更多 at the end, then back to the rows that share the first one's picture
		list.setSelection(list.getCount() - 1);
		settle(100);
		((View) list.findViewById(R.id.footer_text).getParent()).performClick();
		// The wrapped adapter counts only shop rows, not the header and footer views around them.
		waitFor("the second page loads", () -> ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount() == 23);
		settle(100);
		// Loading the next page must not jump the list back to the top.
		assertTrue("the list stays where it was", list.getFirstVisiblePosition() > 0);
		list.setSelection(0);
		settle(300);
		draw(page);

		page.findViewById(R.id.btn_header_refresh).performClick();
		settle(100);
		waitFor("the refresh ends", () -> !shopList.isRefreshing());
		settle(300);
		draw(page);

		// three shops close before the next page is asked for: it brings none, and the list ends there
		synchronized (server) {
			for (int i = 0; i < 3; i++) {
				// Removes from the end, so the next page asks past the last shop and comes back
				// empty.
				shops.remove(shops.size() - 1);
			}
		}
		// Scrolls to the end so the footer row is attached; findViewById on the list only finds
		// attached children.
		list.setSelection(list.getCount() - 1);
		settle(100);
		TextView footer = (TextView) list.findViewById(R.id.footer_text);
		((View) footer.getParent()).performClick();
		waitFor("the list ends", () -> footer.getText().toString().equals(page.getString(R.string.list_footer_no_more)));
		list.setSelection(0);
		settle(300);

		// After setSelection(0) the header views come first, so this child is the first shop row.
		list.getChildAt(list.getHeaderViewsCount()).findViewById(R.id.lay_shop_info).performClick();
		Intent shop = shadowOf(page).getNextStartedActivity();
		assertEquals(OrderPlacePreviewActivity.class.getName(), shop.getComponent().getClassName());
	}
}
