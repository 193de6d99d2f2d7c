/*
 * Tests the static FormatUtil helpers for dates, number grouping, SQL literal text, HTML escaping
 * and string replacement.
 */
package com.ralmetia.format;

import static org.junit.Assert.*;

import java.util.Date;

import org.junit.Test;

public class FormatUtilTest {

	@Test
	public void formatsAndParsesDates() throws Exception {
		// The round trip shows the default pattern to be yyyy/MM/dd.
		Date date = FormatUtil.parseDate("2026/12/12");
		assertEquals("2026/12/12", FormatUtil.formatDate(date));
		date = FormatUtil.parseDateWithPattern("2026-12-12 08:30", "yyyy-MM-dd HH:mm");
		assertEquals("2026-12-12 08:30", FormatUtil.formatDateWithPattern(date, "yyyy-MM-dd HH:mm"));
	}

	@Test
	public void formatsNumbers() {
		assertEquals("1,234,567", FormatUtil.formatNumber(1234567));
		// formatThousands groups only the integer part, keeps the fraction and sign, adds a
		// leading zero before a bare fraction, and returns empty input as it is.
		assertEquals("1,234,567.89", FormatUtil.formatThousands("1234567.89"));
		assertEquals("12,345", FormatUtil.formatThousands("12345"));
		assertEquals("-0.5", FormatUtil.formatThousands("-0.5"));
		assertEquals("0.5", FormatUtil.formatThousands(".5"));
		assertEquals("", FormatUtil.formatThousands(""));
	}

	@Test
	public void makesSqlText() throws Exception {
		// The date becomes Oracle to_date text in yyyy-mm-dd, and null becomes an empty quoted
		// string.
		assertEquals("to_date('2026-12-12','yyyy-mm-dd')", FormatUtil.toOracleDate(FormatUtil.parseDate("2026/12/12")));
		assertEquals("''", FormatUtil.toOracleDate(null));
		// Each single quote is doubled and the whole text is wrapped in quotes.
		assertEquals("'O''Neil'", FormatUtil.toSqlString("O'Neil"));
		assertEquals("''", FormatUtil.toSqlString(""));
	}

	@Test
	public void escapesHtml() {
		assertEquals("&lt;b&gt;&quot;x&quot;&amp;y&lt;/b&gt;", FormatUtil.escapeHtml("<b>\"x\"&y</b>"));
		assertEquals("plain", FormatUtil.escapeHtml("plain"));
		assertEquals("", FormatUtil.escapeHtml(""));
		// The literal text "null" is treated like empty input.
		assertEquals("", FormatUtil.escapeHtml("null"));
	}

	@Test
	public void replacesAll() {
		assertEquals("a+b+c", FormatUtil.replaceAll("a-b-c", "-", "+"));
		// An empty search text returns the input unchanged, unlike String.replace, which would put
		// the replacement between every pair of characters.
		assertEquals("a-b-c", FormatUtil.replaceAll("a-b-c", "", "+"));
	}
}
