/*
 * Unit checks of StringUtils' static helpers against fixed inputs: HTML escaping, comparing
 * strings while ignoring a number of trailing characters, coordinate and mobile-number checks, a
 * weighted character count, version trimming and joining a list with a separator. Each test only
 * calls the helpers and compares their results, with no shared state between tests.
 */
package com.dormevio.zhiyue.android.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;

public class StringUtilsTest {

	@Test
	public void htmlTextEscap() {
		String plain = "no tags";
		// assertSame, not assertEquals: a string with nothing to escape must come back as the very
		// same instance.
		assertSame(plain, StringUtils.htmlTextEscap(plain));
		assertNull(StringUtils.htmlTextEscap(null));
		// As asserted, < and > become &lt and &gt with no semicolon, while & becomes &amp; with
		// one; a change to the escaping must update these expected strings.
		assertEquals("a&ltb&gt&amp;c", StringUtils.htmlTextEscap("a<b>&c"));
		assertEquals("&lt&lt", StringUtils.htmlTextEscap("<<"));
	}

	@Test
	public void equalsIgnoringLastN() {
		// The third argument is how many trailing characters are ignored: with 1, both sides
		// reduce to "v1.2." and match, while in the next line "v1.2." and "v1.3." differ.
		assertTrue(StringUtils.equals("v1.2.3", "v1.2.9", 1));
		assertFalse(StringUtils.equals("v1.2.3", "v1.3.9", 1));
		// Dropping one character leaves "v1." against "v1.2.", which differ, so the shorter
		// version does not match the longer one.
		assertFalse(StringUtils.equals("v1.2", "v1.2.9", 1));
		// With n equal to the length of both strings nothing is left to compare, so any two
		// two-character strings match.
		assertTrue(StringUtils.equals("ab", "cd", 2));
		// Two nulls count as equal; one null against a string does not.
		assertTrue(StringUtils.equals(null, null, 1));
		assertFalse(StringUtils.equals("a", null, 1));
	}

	@Test
	public void locationAndNumbers() {
		// Blank or unparseable coordinates count as blank, and so do values close to zero; one
		// non-zero coordinate (39.9 with 0) is enough to count as set.
		assertTrue(StringUtils.isBlankLoc(" ", "116.4"));
		assertTrue(StringUtils.isBlankLoc("x", "116.4"));
		assertTrue(StringUtils.isBlankLoc("0.001", "-0.005"));
		assertFalse(StringUtils.isBlankLoc("39.9", "0"));

		// Eleven digits starting with 13 or 17 pass; a 12 prefix, ten digits or null fail.
		assertTrue(StringUtils.isMobileNumber("13800001111"));
		assertTrue(StringUtils.isMobileNumber("17012345678"));
		assertFalse(StringUtils.isMobileNumber("12800001111"));
		assertFalse(StringUtils.isMobileNumber("1380000111"));
		assertFalse(StringUtils.isMobileNumber(null));
	}

	@Test
	public void charNumberAndVersion() {
		// null gives -1, so callers can tell it apart from the 0 of an empty string.
		assertEquals(-1, StringUtils.fetchCharNumber(null));
		assertEquals(0, StringUtils.fetchCharNumber(""));
		// ASCII letters and digits 1, Chinese 2, punctuation 1
		assertEquals(3 + 4 + 1, StringUtils.fetchCharNumber("ab1中文!"));

		// Only the first two dot-separated parts are kept; a two-part version passes through
		// unchanged.
		assertEquals("2.3", StringUtils.formatVersion("2.3.1"));
		assertEquals("2.3", StringUtils.formatVersion("2.3"));
		assertEquals("10.0", StringUtils.formatVersion("10.0.1.5"));
	}

	@Test
	public void joinPutsTheSeparatorBetweenItemsOnly() {
		assertEquals("p1,p2,p3", StringUtils.join(Arrays.asList("p1", "p2", "p3"), ","));
		assertEquals("p1", StringUtils.join(Arrays.asList("p1"), ","));
		assertEquals("", StringUtils.join(Collections.<String>emptyList(), ","));
		assertEquals("p1p2", StringUtils.join(Arrays.asList("p1", "p2"), ""));
	}
}
