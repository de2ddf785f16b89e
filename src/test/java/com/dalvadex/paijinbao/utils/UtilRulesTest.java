/*
 * Pairs inputs with the result each static helper must give. It covers accepted and rejected
 * mobile numbers, 18- and 15-digit ID numbers, person names, digit extraction, date comparison,
 * timestamp formatting and money rounding.
 */
package com.dalvadex.paijinbao.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Input rules of RegexUtil, date comparison of DateUtil and money formatting of UtilNumber. */
public class UtilRulesTest {

	@Test
	public void mobileRule() {
		assertTrue(RegexUtil.checkMobile("13812345678"));
		assertTrue(RegexUtil.checkMobile("+8615912345678"));
		assertTrue(RegexUtil.checkMobile("8618012345678"));
		// Numbers starting with 12 or 154 are expected to fail, and so is a ten-digit number.
		assertFalse(RegexUtil.checkMobile("12812345678"));
		assertFalse(RegexUtil.checkMobile("15412345678"));
		assertFalse(RegexUtil.checkMobile("1381234567"));
	}

	@Test
	public void idCardAndNameRules() {
		assertTrue(RegexUtil.checkIdCard("44200019900101123X"));
		assertTrue(RegexUtil.checkIdCard("442000900101123"));
		// Month 13 in the birth date is expected to be rejected even though the length and the
		// check character are well formed.
		assertFalse(RegexUtil.checkIdCard("44200019901301123X"));
		assertTrue(RegexUtil.checkIsPersonName("张三"));
		assertFalse(RegexUtil.checkIsPersonName("张三1"));
		assertFalse(RegexUtil.checkIsPersonName("张，三"));
		// Dashes are expected to be dropped and the space to become three commas.
		assertEquals("4001234567,,,890", RegexUtil.getRealNum("400-123-4567 890"));
	}

	/** The certification dates and the voucher validity rest on compareTime's direction. */
	@Test
	public void dateRules() {
		assertEquals(-1, DateUtil.compareTime("2020-01-01", "2020-02-01", "yyyy-MM-dd"));
		// With a single date the comparison is against today. A past date gives 1 and a future
		// date -1, which is the opposite sign to the two-date form, where an earlier first date
		// gives -1.
		assertEquals(1, DateUtil.compareTime("2000-01-01", "yyyy-MM-dd"));
		assertEquals(-1, DateUtil.compareTime("2999-01-01", "yyyy-MM-dd"));
		assertEquals(0, DateUtil.compareTime(DateUtil.getCurrentTime("yyyy-MM-dd"), "yyyy-MM-dd"));
		// 1500000000 seconds equals 1500000000000 ms, so timestamp2Str is expected to read its
		// input as seconds.
		assertEquals(DateUtil.getCurrentTime("yyyy-MM-dd", new java.util.Date(1500000000000L)),
				DateUtil.timestamp2Str("1500000000", "yyyy-MM-dd"));
	}

	@Test
	public void moneyFormat() {
		assertEquals("3.46", UtilNumber.fmtMoney("3.456"));
		// Both a null and the literal string "null" are expected to format as 0.00.
		assertEquals("0.00", UtilNumber.fmtMoney((String) null));
		assertEquals("0.00", UtilNumber.fmtMoney("null"));
		assertEquals("70.00", UtilNumber.fmtMoney(100.0 - 30.0));
		// With FMT_6, null gives 0 and trailing zeros are dropped, so 2.50 becomes 2.5.
		assertEquals("0", UtilNumber.fmtMoney(null, UtilNumber.FMT_6));
		assertEquals("2.5", UtilNumber.fmtMoney("2.50", UtilNumber.FMT_6));
	}
}
