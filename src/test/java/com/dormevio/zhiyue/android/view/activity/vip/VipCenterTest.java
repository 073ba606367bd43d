/*
 * Test of the personal centre: opened by an anonymous user it starts login first, and the login
 * result is returned by hand. The stub server is seeded with likes, a block, a liked shop and two
 * orders, so that each entry's screen, opened in turn, shows a text taken from that data. Logout
 * then finishes the centre, starts the login screen and leaves the user anonymous.
 */
package com.dormevio.zhiyue.android.view.activity.vip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.dormevio.zhiyue.android.AppTestSupport;
import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** 个人中心: login first, each entry opens its screen with the server's data, logout. */
@RunWith(RobolectricTestRunner.class)
public class VipCenterTest extends AppTestSupport {

	@Test
	public void afterLoginTheEntriesOpenWithTheServersDataAndLogoutEnds() {
		// 张小明 (101) likes article 1002 and shop 9001 and blocks 103; he owns order 2001 and bought
		// order 2002 from 李小姐.
		ObjectNode d = server.data;
		d.with("likes").putArray("1002").add("101");
		((ObjectNode) d.get("users").get(0)).putArray("blocks").add("103");
		d.with("shopLikes").putArray("101").add("9001");
		((ArrayNode) d.get("shopOrders")).addObject().put("id", "2001").put("name", "鲜果坊").put("status", "un_confirm")
				.put("ownerId", "101").put("buyerId", "103").put("buyerName", "王芳");
		((ArrayNode) d.get("shopOrders")).addObject().put("id", "2002").put("name", "花语花店").put("status", "un_confirm")
				.put("ownerId", "102").put("ownerName", "李小姐").put("buyerId", "101");

		// as the menu opens it: an anonymous user logs in first
		Activity center = open(new Intent(RuntimeEnvironment.getApplication(), VipCenterActivity.class));
		// The first started activity must be the login screen, because the user is still
		// anonymous.
		Intent login = shadowOf(center).getNextStartedActivity();
		assertEquals(UserLoginActivity.class.getName(), login.getComponent().getClassName());
		login("张小明", "123456");
		// The login result is handed back only after login has happened, so the centre reloads
		// with 张小明.
		shadowOf(center).receiveResult(login, UserLoginActivityController.RESULT_CODE_LOGIN, null);
		waitFor("the user shows", () -> texts(center).contains("[张小明]"));

		// Each pair is an entry's view id and a text its screen must show, taken from the seeded
		// data, such as 李小姐 as the owner of the order 张小明 placed.
		Object[][] entries = { { R.id.user_intro, "爱逛本地论坛" }, { R.id.myContribs, "有没有人知道哪里修自行车比较靠谱？" },
				{ R.id.mylikes, "老城区改造工程进入第二阶段" }, { R.id.my_black_list, "王芳" }, { R.id.createdOrders, "鲜果坊" },
				{ R.id.receivedOrders, "王芳" }, { R.id.placedOrders, "李小姐" }, { R.id.likedShops, "老王家常菜" } };
		for (Object[] entry : entries) {
			center.findViewById((Integer) entry[0]).performClick();
			Activity screen = open(shadowOf(center).getNextStartedActivity());
			waitFor(screen.getClass().getSimpleName() + " shows " + entry[1], () -> texts(screen).contains((String) entry[1]));
		}

		center.findViewById(R.id.btn_logout).performClick();
		waitFor("the centre ends", center::isFinishing);
		// After logout the centre starts the login screen again.
		assertEquals(UserLoginActivity.class.getName(), shadowOf(center).getNextStartedActivity().getComponent().getClassName());
		assertTrue(((ZhiyueApplication) center.getApplication()).getZhiyueModel().isUserAnonymous());
	}
}
