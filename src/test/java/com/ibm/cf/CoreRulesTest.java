/*
 * Pins the exact outputs of shared helpers: the build version text, reason messages with and
 * without arguments, the fallback of message lookup, ISO time conversion in both directions, and
 * quoted CSV parsing.
 */
package com.ibm.cf;

import static org.junit.jupiter.api.Assertions.*;

import com.ibm.cf.common.util.CSVReader;
import com.ibm.cf.common.util.StringUtils;

import java.io.StringReader;
import java.util.Locale;

import org.junit.jupiter.api.Test;

/** Rules of the core classes the tools rest on. */
class CoreRulesTest {

	@Test
	void versionAndReasonTextsAreFormatted() {
		assertEquals("Version 1.5.0.5-apar build 20170331-1242", CFBuildStamp.getVersion());
		// Arguments follow the message text, comma-separated; with none, the text ends at the
		// colon with no trailing space.
		assertEquals("MISSING_ARG: Missing arg: name", CFReason.MISSING_ARG.getLocalizedMessage(Locale.ENGLISH, "name"));
		assertEquals("MISSING_ARG: Missing arg:", CFReason.MISSING_ARG.getLocalizedMessage(Locale.ENGLISH));
		assertEquals("AD_ALL_PERSIST_FAILED: Ad all persist failed: x, 2", CFReason.AD_ALL_PERSIST_FAILED.getLocalizedMessage(Locale.ENGLISH, "x", 2));
		// An unknown key comes back as the key itself.
		assertEquals("nokey", G11NUtils.getMessage("nokey"));
	}

	@Test
	void isoTimeRoundTrips() throws Exception {
		// A fixed instant with nonzero milliseconds checks that the milliseconds survive both
		// directions and that the output is in UTC with a Z suffix.
		long t = 1490964120123L;
		String iso = StringUtils.convertToISOFormat(t);
		assertEquals("2017-03-31T12:42:00.123Z", iso);
		assertEquals(t, StringUtils.convertFromISOFormat("t", iso).getTimeInMillis());
		// A date that is not in ISO form fails with CFException rather than returning null.
		assertThrows(com.ibm.cf.CFException.class, () -> StringUtils.convertFromISOFormat("t", "31/03/2017"));
	}

	@Test
	void csvQuotedFieldsKeepSeparatorsQuotesAndLines() throws Exception {
		// Quoted fields may hold the separator, doubled quotes and a newline; a trailing separator
		// yields an empty last field, and readNext gives null at the end of input.
		CSVReader r = new CSVReader(new StringReader("a,\"b,c\",\"say \"\"hi\"\"\"\n\"x\ny\",\n"), ',');
		assertArrayEquals(new String[] { "a", "b,c", "say \"hi\"" }, r.readNext());
		assertArrayEquals(new String[] { "x\ny", "" }, r.readNext());
		assertNull(r.readNext());
	}
}
