/*
 * Checks which name-value pairs the HttpParamFactory builders emit, comparing them as joined
 * strings made by query. Null and empty values drop their pair, with the contribution text as the
 * exception, while blank values are kept. Products get field names numbered by list position.
 */
package com.dormevio.zhiyue.android.api.io.net;

import static org.junit.Assert.assertEquals;

import com.dormevio.zhiyue.android.model.meta.order.OrderProductPostMeta;

import org.apache.http.NameValuePair;
import org.junit.Test;

import java.util.Arrays;
import java.util.List;

public class HttpParamFactoryTest {

	/** "k=v&k2=v2", a null value as "k=null" */
	static String query(List<NameValuePair> pairs) {
		StringBuilder sb = new StringBuilder();
		for (NameValuePair p : pairs) {
			// The "&" goes before every pair but the first, and values are appended unescaped, so
			// a null value prints as "null".
			sb.append(sb.length() == 0 ? "" : "&").append(p.getName()).append('=').append(p.getValue());
		}
		return sb.toString();
	}

	@Test
	public void nullOrEmptyValueDropsThePair() {
		// A null offset comes out as 0, while the empty size is dropped.
		assertEquals("offset=0", query(HttpParamFactory.buildOffsetSize(null, "")));
		assertEquals("offset=5&size=20", query(HttpParamFactory.buildOffsetSize("5", "20")));
		// blank but not empty is still sent
		assertEquals("content= ", query(HttpParamFactory.buildFeedback(" ")));

		OrderProductPostMeta noDesc = new OrderProductPostMeta();
		noDesc.setImageId("img");
		noDesc.setName("茶");
		noDesc.setPrice("12.5");
		OrderProductPostMeta second = new OrderProductPostMeta();
		second.setName("饭");
		// The first product's fields get suffix 0 and the second's suffix 1; fields left unset,
		// such as a description, do not appear.
		assertEquals("imageId0=img&name0=茶&price0=12.5&name1=饭",
				query(HttpParamFactory.buildCreateProducts(Arrays.asList(noDesc, second))));
	}

	@Test
	public void orderForm() {
		// Of the 21 positional arguments, the null and "" ones are absent and the rest keep
		// argument order.
		assertEquals("type=2&name=小店&tel=010-1234&products=[{}]&clipId=c1&msg=0&lat=39.9&lng=116.4",
				query(HttpParamFactory.buildOrderSimply("2", "小店", "010-1234", null, "", null, null, null,
						null, null, null, null, "[{}]", "c1", "", null, null, "0", null, "39.9", "116.4")));
		// All-null input gives no pairs at all.
		assertEquals(0, HttpParamFactory.buildOrderSimply(null, null, null, null, null, null, null, null,
				null, null, null, null, null, null, null, null, null, null, null, null, null).size());
	}

	@Test
	public void contributionAlwaysHasText() {
		// The text pair is sent even when null, unlike image, loc and targets.
		assertEquals("text=null", query(HttpParamFactory.buildContribPost(null, "", null, "")));
		assertEquals("text=hi&image=i1&loc=1,2&targets=sina",
				query(HttpParamFactory.buildContribPost("hi", "i1", "1,2", "sina")));
	}

	@Test
	public void login() {
		assertEquals("username=u&password=pw", query(HttpParamFactory.buildLogin("u", "pw", null)));
		assertEquals("p=app&username=u&password=pw", query(HttpParamFactory.buildLogin("u", "pw", "app")));
		// an empty p takes the p branch but is dropped
		assertEquals("username=u&password=pw", query(HttpParamFactory.buildLogin("u", "pw", "")));
	}
}
