/*
 * Static helpers for the DAOs: one logs database failures together with their SQL context, the
 * other checks that a number fits a DECIMAL column's digits.
 */
package com.ibm.cf.common.util;

import java.math.BigDecimal;
import java.sql.SQLException;
import java.util.logging.Level;

import com.ibm.cf.CFMLogger;
import com.ibm.cf.CFReason;

/**
 * Helpers shared by the DAOs.
 */
public class Utils {

	/**
	 * Logs a failure of a DAO method; for an SQLException the SQL state, error code and the
	 * statement are logged with it.
	 */
	public static void logException(CFMLogger logger, String cls, String method, String sql, Throwable t) {
		if (logger == null || !logger.isLoggable(Level.SEVERE)) {
			return;
		}
		StringBuilder sb = new StringBuilder();
		if (t instanceof SQLException) {
			SQLException e = (SQLException) t;
			sb.append("SQLState=").append(e.getSQLState()).append(" errorCode=").append(e.getErrorCode()).append(' ');
		}
		if (sql != null) {
			sb.append("sql=").append(sql).append(' ');
		}
		sb.append(t == null ? "" : t.getLocalizedMessage());
		CFReason.DATABASE_ERROR.log(new Object[] { sb.toString() }, t, logger, cls, method);
	}

	/**
	 * True when the value fits a DECIMAL column with the given digits left and right of the
	 * decimal point; a null value fits.
	 */
	public static boolean checkValue(Number value, int leftOfDecimal, int rightOfDecimal) {
		if (value == null) {
			return true;
		}
		// A NaN or infinite Double value makes the BigDecimal constructor throw
		// NumberFormatException.
		BigDecimal d = new BigDecimal(value.toString()).abs();
		// Extra fraction digits fail only when they are not zero: with 2 allowed, 1.2300 passes
		// and 1.234 fails.
		if (d.scale() > rightOfDecimal && d.setScale(rightOfDecimal, BigDecimal.ROUND_DOWN).compareTo(d) != 0) {
			return false;
		}
		// The digits of the integer part are counted; 12345.6 has 5 and fails with 4 allowed.
		// Values under 1 always pass, since zero has precision 1.
		return d.setScale(0, BigDecimal.ROUND_DOWN).precision() <= leftOfDecimal || d.compareTo(BigDecimal.ONE) < 0;
	}
}
