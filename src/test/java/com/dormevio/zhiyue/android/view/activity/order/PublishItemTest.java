/*
 * Tests that drive item publishing screen by screen under Robolectric, which records started
 * activities without running them: each step takes the next started intent from the caller's
 * shadow, opens it, and hands results back by hand with receiveResult. The first test goes from
 * the clip page through login, the type list, the editor, a product screen and the preview, then
 * reads what the stub server stored and returns the results outward to the clip. The second opens
 * the editor straight on an existing item and checks the height of its field list.
 */
package com.dormevio.zhiyue.android.view.activity.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.ListView;
import android.widget.TextView;

import com.dormevio.zhiyue.android.AppTestSupport;
import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.utils.DensityUtil;
import com.dormevio.zhiyue.android.view.activity.main.ClipPagesTest;
import com.fasterxml.jackson.databind.JsonNode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

/** Publishing an item from the 商家 clip: the type list, the editor's checks, one product, the item on the server. */
@RunWith(RobolectricTestRunner.class)
public class PublishItemTest extends AppTestSupport {

	/** taps 从相册选择 of the picture dialog and hands back a square picture */
	private static Intent peekPicture(Activity editor) throws IOException {
		// Selects the second entry of the latest alert dialog, so the editor must have shown its
		// picture dialog just before this is called.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Intent pick = shadowOf(editor).getNextStartedActivity();
		// A real 64×64 PNG file is written because the editor receives a file URI as the pick
		// result, not image data.
		File picture = File.createTempFile("pic", ".png");
		picture.deleteOnExit();
		ImageIO.write(new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB), "png", picture);
		// Delivers the file as the picked picture to the editor's result handling, as a gallery
		// would.
		shadowOf(editor).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
		return pick;
	}

	@Test
	public void anItemWithAProductIsPublishedToTheServer() throws IOException {
		Activity home = startApp();
		waitFor("the home page loads", () -> texts(home).contains("本市地铁三号线今日正式开通"));
		Activity clip = ClipPagesTest.openClip(home, "商家");
		// Posting needs a logged-in user, so the click leads to login, which loginFrom completes
		// as 王芳.
		clip.findViewById(R.id.btn_header_post_order).performClick();
		loginFrom(clip, "王芳", "wangfang");

		// Read only after loginFrom, so the intent taken is the one started once login is done.
		Intent publishIntent = shadowOf(clip).getNextStartedActivity();
		Activity publish = open(publishIntent);
		ListView types = (ListView) publish.findViewById(R.id.list_type);
		waitFor("the types show", () -> texts(publish).contains("[购物]"));
		// The second row is clicked only after the wait, because the type rows exist only once the
		// types have loaded.
		types.getChildAt(1).performClick();
		Intent editorIntent = shadowOf(publish).getNextStartedActivity();
		Activity editor = open(editorIntent);
		waitFor("the fields load", () -> editor.findViewById(R.id.list_order_fields).isShown());

		editor.findViewById(R.id.btn_next).performClick();
		// With no name the editor refuses Next with this toast; the text is read from the
		// resource, so the check does not depend on its wording.
		assertEquals(editor.getString(R.string.shop_name_empty_fail), ShadowToast.getTextOfLatestToast());

		((TextView) editor.findViewById(R.id.text_order_item_name)).setText("王芳果园");
		editor.findViewById(R.id.btn_add_img).performClick();
		// btn_add_img opened the picture dialog that peekPicture answers.
		peekPicture(editor);
		((TextView) editor.findViewById(R.id.text_order_item_memo)).setText("自家种的草莓");
		((TextView) editor.findViewById(R.id.text_owner_phone)).setText("13800000003");
		((TextView) editor.findViewById(R.id.text_owner_name)).setText("王芳");
		((TextView) editor.findViewById(R.id.text_owner_address)).setText("北街5号");

		// one product: its picture, the crop (cancelled), its screen
		editor.findViewById(R.id.btn_add_product).performClick();
		peekPicture(editor);
		// Picking a product picture starts a crop screen; it is cancelled with no data, and the
		// product screen is expected to start next anyway.
		Intent crop = shadowOf(editor).getNextStartedActivity();
		shadowOf(editor).receiveResult(crop, Activity.RESULT_CANCELED, null);
		Intent productIntent = shadowOf(editor).getNextStartedActivity();
		Activity product = open(productIntent);
		((TextView) product.findViewById(R.id.edit_product_name)).setText("草莓");
		((TextView) product.findViewById(R.id.edit_product_price)).setText("25");
		product.findViewById(R.id.btn_product_save).performClick();
		waitFor("the product is saved", product::isFinishing);
		// The product screen's result is relayed by hand, since the editor does not receive it on
		// its own here.
		shadowOf(editor).receiveResult(productIntent, shadowOf(product).getResultCode(), shadowOf(product).getResultIntent());

		editor.findViewById(R.id.btn_next).performClick();
		Intent previewIntent = shadowOf(editor).getNextStartedActivity();
		Activity preview = open(previewIntent);
		waitFor("the preview loads", () -> texts(preview).contains("王芳果园"));
		preview.findViewById(R.id.btn_confirm).performClick();
		waitFor("the item is published", preview::isFinishing);

		// The new item is expected first in the shops list; 103 is the user id the test expects
		// for 王芳, and 9 the clip's id.
		JsonNode item = server.data.get("shops").get(0);
		assertEquals("王芳果园", item.path("title").asText());
		assertEquals("103", item.path("owner").path("user").path("userId").asText());
		assertEquals("9", item.path("clip").path("id").asText());
		assertEquals("草莓", item.path("products").get(0).path("name").asText());
		// The item's imageId must be a key of the server's files, so the picture was uploaded as
		// well as named.
		assertTrue(server.data.path("files").has(item.path("imageId").asText()));

		// back to the clip page, which lists the item
		shadowOf(editor).receiveResult(previewIntent, shadowOf(preview).getResultCode(), null);
		// Results go back from the innermost screen outward: preview to editor, editor to type
		// list, type list to clip, which then lists the item.
		shadowOf(publish).receiveResult(editorIntent, shadowOf(editor).getResultCode(), null);
		shadowOf(clip).receiveResult(publishIntent, shadowOf(publish).getResultCode(), null);
		waitFor("the clip page lists the item", () -> texts(clip).contains("[王芳果园]"));
	}

	@Test
	public void editingAnItemThatNoListHoldsShowsAllItsFields() {
		Activity login = login("张小明", "123456");
		// Opens the editor for item 9002 from a plain logged-in activity, without any list that
		// holds the item.
		OrderDetailEditActivity.start(login, "9002", "2", "购物", 0);
		Activity editor = open(shadowOf(login).getNextStartedActivity());
		ListView fields = (ListView) editor.findViewById(R.id.list_order_fields);
		waitFor("the item's fields load", () -> fields.getAdapter().getCount() == 4);
		// The list's height is set to one 45 dp row per field; for example at density 2 that is 4
		// × 90 = 360 px.
		assertEquals(4 * DensityUtil.dp2px(editor, 45), fields.getLayoutParams().height);
	}
}
