/*
 * Robolectric scenarios for the post editor that a page's post button starts, run against the test
 * server whose data AppTestSupport keeps in server.data. Each test logs in a seeded user, reaches
 * the home page, opens the editor from the intent the button started, fills the title and text,
 * taps the send button and then reads the stored article back from the server data. The helpers
 * are used in this order: home before editor, write before sending, and stored last, because it
 * also waits for the upload's success toast so no upload runs past the test.
 */
package com.dormevio.zhiyue.android.view.activity.admin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.dormevio.zhiyue.android.AppTestSupport;
import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.model.meta.clip.ClipMeta;
import com.dormevio.zhiyue.android.view.activity.main.ClipPagesTest;
import com.fasterxml.jackson.databind.JsonNode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/** Contributing from a column's post button: the checks, a post with a picture, a draft. */
@RunWith(RobolectricTestRunner.class)
public class TougaoTest extends AppTestSupport {

	/**
	 * The login comes before startApp so the home page, and every editor opened from it, runs as
	 * the signed-in user; waiting for the first seeded title makes sure the list has loaded before
	 * any tap.
	 */
	private Activity home() {
		login("张小明", "123456");
		Activity home = startApp();
		waitFor("the home page loads", () -> texts(home).contains("本市地铁三号线今日正式开通"));
		return home;
	}

	/** taps the page's post button and opens the editor it starts */
	private static Activity editor(Activity page) {
		page.findViewById(R.id.btn_header_post).performClick();
		// getNextStartedActivity removes the intent it returns, so each click here must be
		// followed by exactly one such call.
		return open(shadowOf(page).getNextStartedActivity());
	}

	private static void write(Activity editor, String title, String text) {
		((TextView) editor.findViewById(R.id.post_title)).setText(title);
		((TextView) editor.findViewById(R.id.post_content)).setText(text);
	}

	/** the stored article of this title, waited for with the end of its upload, so no upload outlives the test */
	private JsonNode stored(String title) {
		// A one-element array lets the lambda hand its result out, since captured locals must be
		// effectively final.
		JsonNode[] found = new JsonNode[1];
		waitFor(title + " is stored", () -> {
			// The scan runs under the server object's monitor; if two articles share the title,
			// the last one in the array wins.
			synchronized (server) {
				for (JsonNode article : server.data.get("articles")) {
					if (title.equals(article.path("title").asText())) {
						found[0] = article;
					}
				}
			}
			return found[0] != null;
		});
		waitFor("the upload ends", () -> "发送成功".equals(ShadowToast.getTextOfLatestToast()));
		return found[0];
	}

	@Test
	public void anEmptyTitleIsRefusedAndAPostWithAPictureIsStored() throws Exception {
		Activity editor = editor(home());
		write(editor, "", "三号线沿线的早餐店");
		// The send button in the editor's header; with an empty title the editor toasts and stays
		// open.
		editor.findViewById(R.id.btn_header_right_0).performClick();
		assertEquals("标题为空", ShadowToast.getTextOfLatestToast());
		assertFalse(editor.isFinishing());

		// A real 40x30 PNG in the cache directory gives the picker's result a readable file to
		// upload.
		File png = new File(editor.getCacheDir(), "pick.png");
		FileOutputStream out = new FileOutputStream(png);
		Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		editor.findViewById(R.id.btn_add_img).performClick();
		// Item 1 of the add-image dialog starts a picker activity; its intent is answered next
		// with RESULT_OK and the PNG's file Uri.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Intent gallery = shadowOf(editor).getNextStartedActivity();
		shadowOf(editor).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
		// The title is filled only now, so this second send passes the empty-title check that the
		// first one failed.
		write(editor, "早餐店推荐", "三号线沿线的早餐店");
		editor.findViewById(R.id.btn_header_right_0).performClick();

		JsonNode article = stored("早餐店推荐");
		// The post lands in clip 1, the home page's clip, under the logged-in user's id 101.
		assertEquals("1", article.path("clipId").asText());
		assertEquals("101", article.path("creator").path("userId").asText());
		// the picture was uploaded and the post shows it
		assertTrue(server.data.path("files").has(article.path("imageIds").path(0).asText()));
	}

	@Test
	public void aDraftReopensInItsColumnAndIsSentThere() {
		Activity home = home();
		Activity editor = editor(ClipPagesTest.openClip(home, "讨论区"));
		write(editor, "求推荐修车师傅", "车链子老掉");
		// Leaving with unsaved text asks whether to keep it; the positive button saves a draft.
		editor.findViewById(R.id.btn_header_left).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor("the draft is saved", () -> "草稿已保存".equals(ShadowToast.getTextOfLatestToast()));

		// This editor is opened from home, not from the column, so the check below shows the draft
		// restores its own column rather than the one the editor starts in.
		Activity another = editor(home);
		another.findViewById(R.id.btn_draft).performClick();
		Activity drafts = open(shadowOf(another).getNextStartedActivity());
		tapRow((ListView) drafts.findViewById(R.id.list), "求推荐修车师傅");
		Activity reopened = open(shadowOf(drafts).getNextStartedActivity());
		Spinner clip = (Spinner) reopened.findViewById(R.id.post_clip);
		assertEquals("讨论区", ((ClipMeta) clip.getSelectedItem()).getName());
		reopened.findViewById(R.id.btn_header_right_0).performClick();
		// 8 is the id the server data gives the discussion column.
		assertEquals("8", stored("求推荐修车师傅").path("clipId").asText());
	}

	@Test
	public void recreatedWithNoDraftSavedTheEditorKeepsTheOneItWasOpenedWith() {
		Activity home = home();
		home.findViewById(R.id.btn_header_post).performClick();
		Intent opening = shadowOf(home).getNextStartedActivity();
		// setup(new Bundle()) hands the editor a saved-state bundle that holds no draft, as after
		// recreation; it must still post to clip 1 from its opening intent.
		Activity editor = Robolectric.buildActivity(TougaoActivity.class, opening).setup(new Bundle()).get();
		write(editor, "重建之后", "草稿没能保存");
		editor.findViewById(R.id.btn_header_right_0).performClick();
		assertEquals("1", stored("重建之后").path("clipId").asText());
	}
}
