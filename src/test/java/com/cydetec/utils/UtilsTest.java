/*
 * Checks three string helpers from Utils and MD5Util against fixed inputs; no state is shared
 * between assertions.
 */
package com.cydetec.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

	@Test
	public void aMobileNumberIsElevenDigitsStartingWithOneAndThreeToNine() {
		// Accepted numbers have eleven digits, 1 first and 3 to 9 second; each rejected one breaks
		// one rule: second digit 2, ten digits, twelve digits, a letter, or empty.
		assertTrue(Utils.isMobileNO("13800138000"));
		assertTrue(Utils.isMobileNO("19912345678"));
		assertFalse(Utils.isMobileNO("12800138000"));
		assertFalse(Utils.isMobileNO("1380013800"));
		assertFalse(Utils.isMobileNO("138001380001"));
		assertFalse(Utils.isMobileNO("1380013800a"));
		assertFalse(Utils.isMobileNO(""));
	}

	@Test
	public void aPasswordWithAChineseCharacterIsCaught() {
		assertTrue(Utils.isContainChinese("Abc12345中"));
		assertFalse(Utils.isContainChinese("Abc12345"));
	}

	@Test
	public void theLivePasswordTransformGivesBackTheInputWhenAppliedTwice() {
		// Only the round trip is checked: one call must change the value and a second must restore
		// it, so the same function both encodes and decodes.
		String sent = MD5Util.convertMD5("Live2017pwd");
		assertNotEquals("Live2017pwd", sent);
		assertEquals("Live2017pwd", MD5Util.convertMD5(sent));
	}

}
