/*
 * Drives push handling in Robolectric; push delivers the JSON as UTF-8 bytes to
 * MessageBroadcastReceiver under action 10001. One test follows an article push from its
 * notification through the splash and home screens to the article page. The other signs in, pushes
 * a type 7 message, and checks the logout, its dialog and the login screen the dialog's button
 * starts. Article data comes from the server that AppTestSupport starts for each test.
 */
package com.dormevio.zhiyue.android.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.dormevio.zhiyue.android.AppTestSupport;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.view.activity.SplashActivity;
import com.dormevio.zhiyue.android.view.activity.vip.UserLoginActivity;
import com.fasterxml.jackson.databind.JsonNode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.nio.charset.StandardCharsets;

/** Pushes handed to MessageBroadcastReceiver as the push service does. */
@RunWith(RobolectricTestRunner.class)
public class PushTest extends AppTestSupport {

	/** the push service's broadcast of a payload (action 10001) */
	public static void push(String json) {
		Application app = RuntimeEnvironment.getApplication();
		// The intent names the receiver class, so the broadcast goes to that receiver.
		app.sendBroadcast(new Intent(app, MessageBroadcastReceiver.class).putExtra("action", 10001)
				.putExtra("payload", json.getBytes(StandardCharsets.UTF_8)));
		// A short settle lets the main looper run the receiver.
		settle(50);
	}

	@Test
	public void anArticlePushShowsItsNotificationAndItsTapOpensTheArticleThroughTheSplash() throws Exception {
		// The second article of the server data supplies the id in the push and the title checked
		// at the end.
		JsonNode article = server.data.get("articles").get(1);
		Application app = RuntimeEnvironment.getApplication();
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		push("{\"type\":1,\"pid\":1,\"aid\":" + article.get("id").asText() + ",\"msg\":\"新文章\"}");
		waitFor("the notification shows", () -> shadowOf(manager).size() == 1);
		Notification notification = shadowOf(manager).getAllNotifications().get(0);
		assertEquals("新文章", notification.tickerText.toString());

		// Sending the content intent records the splash start on the application's shadow.
		notification.contentIntent.send();
		Intent splashIntent = shadowOf(app).getNextStartedActivity();
		assertEquals(SplashActivity.class.getName(), splashIntent.getComponent().getClassName());
		Activity splash = open(splashIntent);
		// Each screen hands over by starting the next one, so each step waits for a started intent
		// and then opens it.
		waitFor("the splash screen opens the home page", () -> shadowOf(splash).peekNextStartedActivity() != null);
		Activity home = open(shadowOf(splash).getNextStartedActivity());
		waitFor("the home page opens the article", () -> shadowOf(home).peekNextStartedActivity() != null);
		Activity page = open(shadowOf(home).getNextStartedActivity());
		waitFor("the article shows", () -> texts(page).contains(article.get("title").asText()));
	}

	@Test
	public void aBanWhileInUseLogsOut() {
		login("张小明", "123456");
		Activity home = startApp();
		ZhiyueApplication app = (ZhiyueApplication) home.getApplication();
		assertFalse(app.getZhiyueModel().getUser().isAnonymous());

		// The type 7 push carries no aid; its msg becomes the dialog title.
		push("{\"type\":7,\"pid\":1,\"msg\":\"你的账号已被禁用\"}");
		waitFor("the user is logged out", () -> app.getZhiyueModel().getUser().isAnonymous());
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals("你的账号已被禁用", shadowOf(dialog).getTitle().toString());
		// The positive button starts the login screen from the home screen.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle(50);
		assertEquals(UserLoginActivity.class.getName(),
				shadowOf(home).getNextStartedActivity().getComponent().getClassName());
	}
}
