/*
 * Robolectric scenarios for chatting, checked against the chat_messages array and the chat_hidden
 * map in server.data. One test goes from a user's page to a one-to-one conversation, sends a text
 * and hides a received message; the other opens a seeded group from the task list and sends a push
 * through PushTest so the open chat shows a new message. messageCount reads the array's size, so a
 * send shows up as growth by one.
 */
package com.dormevio.zhiyue.android.view.activity.chatting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ListView;
import android.widget.TextView;

import com.dormevio.zhiyue.android.AppTestSupport;
import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.service.PushTest;
import com.dormevio.zhiyue.android.view.activity.factory.UserInfoActivityFactory;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Chat with a user from the user's page, and a group chat that a push reaches. */
@RunWith(RobolectricTestRunner.class)
public class ChattingTest extends AppTestSupport {

	private int messageCount() {
		return server.data.get("chat_messages").size();
	}

	@Test
	public void fromAUserPageTheConversationLoadsAndATextIsSentButNotAnEmptyOne() {
		Activity login = login("张小明", "123456");
		// Starts user 102's page from the login activity; that started intent is opened on the
		// next line.
		UserInfoActivityFactory.start(login, "102", "u102", "李编辑", false);
		Activity user = open(shadowOf(login).getNextStartedActivity());
		user.findViewById(R.id.send).performClick();
		Activity chat = open(shadowOf(user).getNextStartedActivity());
		waitFor("the conversation loads", () -> texts(chat).contains("[欢迎投稿，发到美食栏目就好]"));

		TextView input = (TextView) chat.findViewById(R.id.comment_input);
		// Taken before sending so the new message is the entry at index before.
		int before = messageCount();
		input.setText("  ");
		// Input of only spaces counts as empty and keeps the send button disabled.
		assertFalse(chat.findViewById(R.id.btn_send).isEnabled());
		input.setText("周六见");
		chat.findViewById(R.id.btn_send).performClick();
		waitFor("the text is stored", () -> messageCount() == before + 1);
		JsonNode sent = server.data.get("chat_messages").get(before);
		// The stored entry must carry the pair's conversation key, the sender's id and the text as
		// typed.
		assertEquals("u:101_102", sent.get("task").asText());
		assertEquals("101", sent.get("userId").asText());
		assertEquals("周六见", sent.get("textMessage").asText());
		waitFor("the text shows", () -> texts(chat).contains("[周六见]"));

		// a long press on 李编辑's message deletes it for 张小明
		ListView list = (ListView) chat.findViewById(R.id.comment_list);
		// rowOf gives an adapter position; subtracting the first visible position turns it into a
		// child index, since getChildAt counts only laid-out rows.
		list.getChildAt(rowOf(list, "欢迎投稿") - list.getFirstVisiblePosition()).performLongClick();
		// Item 1 of the long-press menu hides the message; the server then lists message id 2 as
		// hidden for user 101.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		waitFor("the server hides it", () -> server.data.path("chat_hidden").path("101").toString().equals("[2]"));
		waitFor("the chat no longer shows it", () -> !texts(chat).contains("欢迎投稿"));
	}

	@Test
	public void aGroupPushReachesTheOpenChatOfTheSeededGroup() {
		JsonNode group = server.data.get("chat_groups").get(0);
		Activity login = login("张小明", "123456");
		ChattingTaskListActivity.start(login);
		Activity list = open(shadowOf(login).getNextStartedActivity());
		waitFor("the group is listed", () -> texts(list).contains("[" + group.get("name").asText() + "]"));
		ListView rows = (ListView) list.findViewById(R.id.task_list);
		// Only laid-out rows are searched; performItemClick runs the list's item listener for the
		// group's row.
		for (int i = 0; i < rows.getChildCount(); i++) {
			if (((TextView) rows.getChildAt(i).findViewById(R.id.task_title)).getText().toString()
					.equals(group.get("name").asText())) {
				rows.performItemClick(rows.getChildAt(i), i, rows.getItemIdAtPosition(i));
			}
		}
		Activity chat = open(shadowOf(list).getNextStartedActivity());
		waitFor("the group chat loads", () -> texts(chat).contains("[算我一个]"));

		// 王芳 writes to the group; the push service tells the app
		((ArrayNode) server.data.get("chat_messages")).addObject().put("id", messageCount() + 1)
				.put("task", "g:" + group.get("id").asText()).put("type", 0).put("textMessage", "我也去")
				.put("postTime", System.currentTimeMillis()).put("userId", "103");
		// qmid carries messageCount(), which after the add equals the new message's id; taskid is
		// the group's id.
		PushTest.push("{\"type\":6,\"pid\":1,\"qmid\":" + messageCount() + ",\"taskid\":" + group.get("id").asText()
				+ ",\"msg\":\"我也去\"}");
		waitFor("the pushed message shows in the open chat", () -> texts(chat).contains("[我也去]"));
	}
}
