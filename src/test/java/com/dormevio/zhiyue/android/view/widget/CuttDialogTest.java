/*
 * Shows each CuttDialog on a bare Robolectric activity, then checks its texts and what each button
 * does. Every callback writes an entry to events that also says whether the dialog was still open
 * when it ran. From those entries the tests fix the order: confirm runs before the dialog closes,
 * and cancel runs after it closes. A button with no callback, or a tap on the backdrop, only
 * closes the dialog.
 */
package com.dormevio.zhiyue.android.view.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CuttDialogTest {

	Activity activity;
	// what happened, in order: "confirm:showing" / "cancel:dismissed"
	final List<String> events = new ArrayList<String>();

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	/**
	 * The entry is built at click time, so it shows whether the dialog closed before or after the
	 * callback ran.
	 */
	CuttDialog.ConfirmCallback record(final String name) {
		return new CuttDialog.ConfirmCallback() {
			@Override
			public void onClick(View v) {
				events.add(name + ":" + (ShadowDialog.getLatestDialog().isShowing() ? "showing" : "dismissed"));
			}
		};
	}

	/**
	 * Fails with a ClassCastException if the id is not a TextView, and with a NullPointerException
	 * if the dialog has no such view.
	 */
	static String text(Dialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	@Test
	public void deleteDialogConfirmsThenCloses() {
		CuttDialog.createDeleteDialog(activity, activity.getLayoutInflater(), "删除评论", "", record("confirm"));
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals("删除评论", text(dialog, R.id.title));
		// An empty message hides the message view rather than leaving it blank.
		assertEquals(View.GONE, dialog.findViewById(R.id.text).getVisibility());
		assertEquals(activity.getString(R.string.btn_delete), text(dialog, R.id.text_delete));
		// The delete button is drawn red, Color.rgb(231, 76, 60), unlike the cancel button.
		assertEquals(Color.rgb(231, 76, 60), ((TextView) dialog.findViewById(R.id.text_delete)).getCurrentTextColor());
		assertEquals(activity.getString(R.string.btn_cancel), text(dialog, R.id.text_cancel));

		dialog.findViewById(R.id.delete).performClick();
		// "showing" proves the confirm callback runs while the dialog is still open.
		assertEquals("[confirm:showing]", events.toString());
		assertFalse(dialog.isShowing());

		// custom cancel text; cancel without a cancel callback just closes
		CuttDialog.createDeleteDialog(activity, activity.getLayoutInflater(), "t", "x", "清空", "不了", record("confirm"));
		dialog = ShadowDialog.getLatestDialog();
		assertEquals("清空", text(dialog, R.id.text_delete));
		assertEquals("不了", text(dialog, R.id.text_cancel));
		dialog.findViewById(R.id.cancel).performClick();
		assertFalse(dialog.isShowing());
		// Still one entry: cancel had no callback, so it only closed the dialog.
		assertEquals(1, events.size());
	}

	@Test
	public void confirmDialogCancelClosesThenCallsBack() {
		CuttDialog.createConfirmDialog(activity, activity.getLayoutInflater(), "退出", "确定退出吗？", "退出",
				record("confirm"), record("cancel"));
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("确定退出吗？", text(dialog, R.id.text));
		assertEquals(View.VISIBLE, dialog.findViewById(R.id.text).getVisibility());
		dialog.findViewById(R.id.cancel).performClick();
		// "dismissed" proves cancel closes the dialog before it calls back, the reverse of
		// confirm.
		assertEquals("[cancel:dismissed]", events.toString());

		// a tap on the backdrop only closes
		CuttDialog.createConfirmDialog(activity, activity.getLayoutInflater(), "退出", "", "退出",
				record("confirm"), record("cancel"));
		dialog = ShadowDialog.getLatestDialog();
		// lay_preview is the backdrop around the dialog box.
		dialog.findViewById(R.id.lay_preview).performClick();
		assertFalse(dialog.isShowing());
		// The backdrop tap closed the dialog without calling either callback.
		assertEquals(1, events.size());
	}
}
