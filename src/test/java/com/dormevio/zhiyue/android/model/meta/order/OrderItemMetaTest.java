/*
 * Parses order items from JSON written with single quotes and checks the derived getters. These
 * cover the data field read as a nested JSON map, the message permission from params.msg, and the
 * owner and clip getters, which give "" when their nested object is missing.
 */
package com.dormevio.zhiyue.android.model.meta.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dormevio.zhiyue.android.utils.json.JsonParser;

import org.junit.Test;

import java.util.Map;

public class OrderItemMetaTest {

	static OrderItemMeta parse(String json) throws Exception {
		// Every single quote becomes a double quote, so an escaped \' inside the data string turns
		// into \" in the JSON. For example, '{\'a\':1}' becomes "{\"a\":1}".
		return JsonParser.getValueEx(json.replace('\'', '"'), OrderItemMeta.class);
	}

	@Test
	public void dataMap() throws Exception {
		assertTrue(parse("{}").getDataMap().isEmpty());
		// Blank data and data that is not JSON both give an empty map rather than an error.
		assertTrue(parse("{'data':'  '}").getDataMap().isEmpty());
		assertTrue(parse("{'data':'not json'}").getDataMap().isEmpty());
		Map<String, String> map = parse("{'data':'{\\'姓名\\':\\'张三\\',\\'电话\\':\\'13800001111\\'}'}").getDataMap();
		assertEquals(2, map.size());
		assertEquals("张三", map.get("姓名"));
	}

	@Test
	public void canMessageAndOwner() throws Exception {
		// A missing msg allows messaging, "1" allows it, and "0" forbids it.
		assertTrue(parse("{'params':{}}").canMessage());
		assertTrue(parse("{'params':{'msg':'1'}}").canMessage());
		assertFalse(parse("{'params':{'msg':'0'}}").canMessage());

		// The unknown property does not make parsing fail.
		OrderItemMeta none = parse("{'itemId':'x','unknown':1}");
		assertEquals("", none.getOwnerName());
		assertEquals("", none.getOwnerTel());
		assertEquals("", none.getOwnerUserId());
		assertEquals("", none.getClipName());

		OrderItemMeta shop = parse("{'owner':{'name':'店主','tel':'010','user':{'userId':'u1','name':'阿三'}},"
				+ "'clip':{'id':'c1','name':'美食'}}");
		assertEquals("店主", shop.getOwnerName());
		assertEquals("010", shop.getOwnerTel());
		assertEquals("u1", shop.getOwnerUserId());
		assertEquals("阿三", shop.getOwnerUserName());
		assertEquals("c1", shop.getClipId());
		// an owner without user gives "" for the user getters
		assertEquals("", parse("{'owner':{'name':'n'}}").getOwnerUserName());
	}
}
