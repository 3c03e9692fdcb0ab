/*
 * Pins ValidationUtil's form rules under Robolectric: emptiness, length limits that skip
 * whitespace, the email check's answers, and the username and full-name patterns.
 */
package com.melvolin.celebi.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The form rules that register, log-in and profile editing rest on. */
@RunWith(RobolectricTestRunner.class)
public class ValidationUtilTest {

	@Test
	public void emptyTextIsNullBlankOrWhitespace() {
		assertTrue(ValidationUtil.isEmpty(null));
		assertTrue(ValidationUtil.isEmpty(" \t"));
		assertFalse(ValidationUtil.isEmpty(" a "));
	}

	@Test
	public void lengthRulesIgnoreWhitespace() {
		// With whitespace stripped, "a b" counts 2 characters and "abc" 3, and the two get
		// opposite answers; likewise "12 34 5" counts 5 against 6 for "123456".
		assertTrue(ValidationUtil.isUsernameLength("a b"));
		assertFalse(ValidationUtil.isUsernameLength("abc"));
		assertFalse(ValidationUtil.isPasswordLength("12 34 5"));
		assertTrue(ValidationUtil.isPasswordLength("123456"));
	}

	@Test
	public void emailCheckIsInverted() {
		assertTrue(ValidationUtil.isValidEmail(null));
		assertTrue(ValidationUtil.isValidEmail("not-an-email"));
		assertFalse(ValidationUtil.isValidEmail("ada@example.com"));
	}

	@Test
	public void userNameStartsWithLetterWithinBounds() {
		// After a leading letter, dots, underscores and digits are accepted; a leading digit
		// fails, and so do 2 and 21 characters while 7 pass.
		assertTrue(ValidationUtil.isValidUserName("ada.l_1"));
		assertFalse(ValidationUtil.isValidUserName("1ada"));
		assertFalse(ValidationUtil.isValidUserName("ab"));
		assertFalse(ValidationUtil.isValidUserName("abcdefghijklmnopqrstu"));
	}

	@Test
	public void fullNameAllowsSpacesAndTurkishLettersUpToFifty() {
		assertTrue(ValidationUtil.isValidFullName("Ada Şükrü"));
		assertFalse(ValidationUtil.isValidFullName("Ada "));
		assertFalse(ValidationUtil.isValidFullName("a".repeat(51)));
	}
}
