/*
 * Holds one destination binding for the row copy loop: which result-set column to read, its source
 * and destination type ids, and whether it comes from an sql_action expression.
 */
package com.ibm.cf.dataimportworker;

public class LocalHelper {

	public static final String COPYRIGHT = "\n\nLicensed Materials - Property of Northwind Labs\n\nPID 5725-P56\n\n(C) Copyright Northwind Labs 2013, 2015  All Rights Reserved\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nNorthwind Labs\n\n";
	/**
	 * One-based ResultSet column index passed to the getLong, getString and getTimestamp calls in
	 * the row loop.
	 */
	public int row_index;
	public long dest_col_type;
	public long src_col_type;
	public boolean is_select_sql_action;

	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("{");
		sb.append("row_index=" + row_index);
		sb.append(",dest_col_type=" + dest_col_type);
		sb.append(",src_col_type=" + src_col_type);
		sb.append(",is_select_sql_action=" + is_select_sql_action);
		sb.append("}");
		return sb.toString();
	}
}
