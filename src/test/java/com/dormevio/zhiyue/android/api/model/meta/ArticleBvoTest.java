/*
 * Checks that getTopicId gives a set topicId first, otherwise the first of topicIds, and 0 when
 * neither exists.
 */
package com.dormevio.zhiyue.android.api.model.meta;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;

public class ArticleBvoTest {

	@Test
	public void topicIdFallsBackToFirstOfTopicIds() {
		ArticleBvo bvo = new ArticleBvo();
		assertEquals(0, bvo.getTopicId());
		bvo.setTopicIds(new ArrayList<Long>());
		assertEquals(0, bvo.getTopicId());
		bvo.setTopicIds(Arrays.asList(42L, 7L));
		assertEquals(42, bvo.getTopicId());
		bvo.setTopicId(9);
		assertEquals(9, bvo.getTopicId());
	}
}
