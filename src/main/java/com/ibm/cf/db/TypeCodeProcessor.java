/*
 * Turns a CSV list of type codes into SQL INSERTs against a database reached through JDBC. Each
 * public method opens its own connection with auto-commit off, hands it to a private worker of the
 * same name, and commits only if the worker finishes; any error is printed, the work is rolled
 * back and false is returned. The default worker inserts each non-CAUSER row into the table the
 * row names. The translated worker can first create and register a per-language table, then fills
 * it with rows whose CODE_ID is looked up by a subselect against the table named in the row.
 */
package com.ibm.cf.db;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.text.MessageFormat;
import java.util.Arrays;

/**
 * Class responsible for reading and instantiating type code tables
 *
 */
public class TypeCodeProcessor {
	/** Script **/
	private URL script;
	
	/** Database location **/
	private String dbLocation;
	
	/** Userid **/
	private String userid;
	
	/** Password**/
	private String password;
	
	/**
	 * Constructor
	 * 
	 * @param dbLocation Database location
	 * @param userid Userid
	 * @param password Password
	 * @param script Script
	 */
	public TypeCodeProcessor(String dbLocation, String userid, String password, URL script){
		this.dbLocation = dbLocation;
		this.script = script;
		this.userid = userid;
		this.password = password;
	}

	/**
	 * Generate non-translated type code tables. 
	 * 
	 * @return TRUE if successful
	 * @throws Exception On error
	 */
	public boolean generateDefault() throws Exception {
		Connection con = null;
		try {
			// A null userid picks the one-argument getConnection, so the password field is then
			// ignored.
			if (userid != null) {
				con = DriverManager.getConnection(dbLocation, userid, password);
			}
			else {
				con = DriverManager.getConnection(dbLocation);
			}
			// With auto-commit off, all rows from one CSV form a single transaction: either every
			// insert is committed, or the rollback below undoes them all.
			con.setAutoCommit(false);
			System.out.println(MessageFormat.format(Utils.getMessage("running"), new Object[] {Utils.getName(script)}));
			generateDefault(con);
			con.commit();		
			System.out.println(MessageFormat.format(Utils.getMessage("committed"), new Object[] {Utils.getName(script)}));
			return true;
		}
		catch (Throwable t) {
			t.printStackTrace(System.out);
			if (con != null) {
				try {
					con.rollback();
				}
				catch (Throwable t2) {
					t2.printStackTrace(System.out);
				}
			}
			return false;
		}
		finally {
			if (con != null) {
				try {
					con.close();
				}
				catch (Throwable t) {
					
				}
			}
		}
	}
	
	/**
	 * Generate translated type code table
	 * 
	 * @param languageCode ISO Language Code
	 * @param languages If TRUE only CAUSER tables are processed and the language table is not created
	 * @return TRUE if successful
	 * @throws Exception
	 */
	public boolean generateTranslated(String languageCode, boolean languages) throws Exception {
		Connection con = null;
		try {
			if (userid != null) {
				con = DriverManager.getConnection(dbLocation, userid, password);
			}
			else {
				con = DriverManager.getConnection(dbLocation);
			}
			con.setAutoCommit(false);
			System.out.println(MessageFormat.format(Utils.getMessage("running"), new Object[] {Utils.getName(script)}));
			// The languages flag is passed straight through and decides both whether the table is
			// created and which rows are processed.
			generateTranslated(con, languageCode, languages);
			con.commit();		
			System.out.println(MessageFormat.format(Utils.getMessage("committed"), new Object[] {Utils.getName(script)}));
			return true;
		}
		catch (Throwable t) {
			t.printStackTrace(System.out);
			if (con != null) {
				try {
					con.rollback();
				}
				catch (Throwable t2) {
					t2.printStackTrace(System.out);
				}
			}
			return false;
		}
		finally {
			if (con != null) {
				try {
					con.close();
				}
				catch (Throwable t) {
					
				}
			}
		}
	}
	
	/**
	 * Row layout: token 0 name, 1 description, 2 stereotype, 3 schema-qualified table, 4 code
	 * column (unused here), then optional column/value pairs from token 5 onward.
	 */
	private void generateDefault(Connection con) throws Throwable {
		CSVParser parser = null;
		Statement stm = null;
		try {
			stm = con.createStatement();
			parser = new CSVParser(new BufferedReader(new InputStreamReader(script.openStream(), "UTF-8")));
			String[] tokens;
			int lineNo = 0;
			String scriptName = Utils.getName(script);
			String table;
			String name;
			String description;
			String stereotype;
			while ((tokens = parser.getNextLine()) != null) {
				lineNo++;
				// Empty lines are skipped but still counted, so logged line numbers match the CSV
				// line positions.
				if (tokens.length == 0) {
					continue;
				}
				if (tokens.length < 5) {
					throw new IOException("Line missing tokens, line content: " + Arrays.toString(tokens));
				}
				table = tokens[3];
				// CAUSER rows are only inserted by the translated worker when its languages flag
				// is true.
				if (table.startsWith("CAUSER.")) {
					// skip causer tables
					continue;
				}
				name = fixString(tokens[0]);
				description = tokens[1];
				String sDescription;
				// An empty description or the text NULL becomes an unquoted SQL NULL; anything
				// else becomes a quoted literal, e.g. O'Brien becomes 'O''Brien'.
				if (description == null || description.length() == 0 || "NULL".equals(description)) {
					sDescription = "NULL";
				}
				else {
					sDescription = "'" + fixString(description) + "'";
				}
				stereotype = tokens[2];
				StringBuilder buff = new StringBuilder(400);
				StringBuilder values = new StringBuilder(400);
				buff.append("INSERT INTO ").append(table).append(" (NAME, DESCRIPTION, STEREOTYPE ");
				values.append(") VALUES ('").append(name).append("', ").append(sDescription).append(", '").append(stereotype).append("'");
				if (tokens.length > 5) {
					// Extra tokens must come in column/value pairs, so with the five fixed tokens
					// the total must be odd: 7 tokens give one pair (5, 6), while 6 tokens are
					// rejected.
					if (tokens.length % 2 != 1) {
						throw new IOException("Line missing tokens, line content: " + Arrays.toString(tokens));
					}
					for (int i = 5; i < tokens.length; i += 2) {
						buff.append(", ").append(tokens[i]);
						String value = tokens[i + 1];
						// Values starting with (SELECT or equal to NULL are appended as raw SQL
						// expressions; all others are quoted with apostrophes doubled.
						if (!value.startsWith("(SELECT") && !value.equals("NULL")) {
							values.append(", '").append(fixString(value)).append("'");
						}
						else {
							values.append(", ").append(value);
						}
						
					}
				}
				buff.append(values.toString());
				
				buff.append(")");
			    System.out.println(MessageFormat.format(Utils.getMessage("line"), new Object[] { scriptName, lineNo, buff.toString()}));
				// A failed statement is logged with its CSV line number and rethrown, so the
				// public method rolls back every insert made so far.
				try {
					stm.execute(buff.toString());
				}
				catch (Throwable t) {
					System.out.println(MessageFormat.format(Utils.getMessage("error"), new Object[] { scriptName, lineNo, buff.toString(), t.getClass().getName(), t.getLocalizedMessage() })); 
					t.printStackTrace(System.out);
					throw t;
				}
			}
		}
		finally {
			// The parser is closed before the statement, and both are closed whether the loop ends
			// normally or by exception.
			if (parser != null) {
				parser.close();
			}
			if (stm != null) {
				try {
					stm.close();
				}
				catch (Throwable t) {
					
				}
			}
		}
		
	}

	private void generateTranslated(Connection con, String language, boolean languages) throws Throwable {
		CSVParser parser = null;
		Statement stm = null;
		String scriptName = Utils.getName(script);
		try {
			stm = con.createStatement();
			if (!languages) {
				String command = null;
				try {
					command = "CREATE TABLE CFCONFIG.TYPECODES_" + language + "(CODE_ID BIGINT, SOURCE VARCHAR(100), NAME VARCHAR(100), DESCRIPTION VARCHAR(2000), "
							+  "TYPECODE_ID BIGINT NOT NULL GENERATED BY DEFAULT AS IDENTITY ( "
							+  "START WITH 1 INCREMENT BY 1 MINVALUE -9223372036854775808 MAXVALUE 9223372036854775807 NO CYCLE CACHE 20 NO ORDER )) "
						    + "DATA CAPTURE NONE COMPRESS NO";
					System.out.println(MessageFormat.format(Utils.getMessage("line"), new Object[] { scriptName, 0, command}));
					stm.execute(command);
				
					command = "CREATE UNIQUE INDEX CFCONFIG.TYPECODES_" + language + "_CODE_ID_IDX ON CFCONFIG.TYPECODES_" + language
							+  " (CODE_ID ASC, SOURCE ASC) "
							+  "MINPCTUSED 0 ALLOW REVERSE SCANS PAGE SPLIT SYMMETRIC COLLECT SAMPLED DETAILED STATISTICS COMPRESS NO";
					System.out.println(MessageFormat.format(Utils.getMessage("line"), new Object[] { scriptName, 0, command}));
					stm.execute(command);
					
					command = "insert into cfconfig.registered_lang (label, table) values ('" + language + "', 'CFCONFIG.TYPECODES_" + language + "')";
					System.out.println(MessageFormat.format(Utils.getMessage("line"), new Object[] { scriptName, 0, command}));
					stm.execute(command);
				}
				catch (Throwable t) {
					System.out.println(MessageFormat.format(Utils.getMessage("error"), new Object[] { scriptName, 0, command, t.getClass().getName(), t.getLocalizedMessage() }));
					throw t;
				}
			}
			// The script is opened only after the DDL, so a failed CREATE stops the run before any
			// row is read.
			parser = new CSVParser(new BufferedReader(new InputStreamReader(script.openStream(), "UTF-8")));
			String[] tokens;
			int lineNo = 0;
			String table;
			boolean causerTable;
			String name;
			String description;
			String stereotype;
			String sDescripton;
			String codeColumn;
			String keyColumn;
			while ((tokens = parser.getNextLine()) != null) {
				lineNo++;
				if (tokens.length == 0) {
					continue;
				}
				if (tokens.length < 5) {
					throw new IOException("Line missing tokens, line content: " + Arrays.toString(tokens));
				}
				table = tokens[3];
				causerTable = table.startsWith("CAUSER.");
				// With languages true only CAUSER rows are kept, otherwise only non-CAUSER rows,
				// so a true run depends on a TYPECODES_<language> table created by an earlier
				// false run.
				if ((languages && !causerTable) || (!languages && causerTable)) {
					// only causer tables when the flag is set, only non-causer tables otherwise
					continue;
				}
				name = fixString(tokens[0]);
				description = tokens[1];
				if (description == null || description.length() == 0 || "NULL".equals(description)) {
					sDescripton = "NULL";
				}
				else {
					sDescripton = "'" + fixString(description) + "'";
				}
				stereotype = tokens[2];
				// Token 4 names the column whose value becomes CODE_ID, and the source table name
				// is stored in SOURCE so the unique index can tell apart codes from different
				// tables.
				codeColumn = tokens[4];
				StringBuilder buff = new StringBuilder(400);
				// CAUSER rows need a sixth token naming the key column matched against the
				// stereotype. For example name, desc, ST1, CAUSER.X, ID, KEY yields (SELECT ID
				// FROM CAUSER.X WHERE KEY = 'ST1'). As a scalar subselect, it must match at most
				// one row.
				if (causerTable) {
					// causer table has different key column
					if (tokens.length < 6) {
						throw new IOException("Line missing tokens, line content: " + Arrays.toString(tokens));
					}
					keyColumn = tokens[5];
					buff.append("INSERT INTO CFCONFIG.TYPECODES_").append(language).append(" (NAME, DESCRIPTION, SOURCE, CODE_ID) VALUES ('");
					buff.append(name).append("', ").append(sDescripton).append(", '").append(table).append("', ");
					buff.append("(SELECT ").append(codeColumn).append(" FROM ").append(table).append(" WHERE ").append(keyColumn)
						.append(" = '").append(stereotype).append("'))");
				}
				else {
					buff.append("INSERT INTO CFCONFIG.TYPECODES_").append(language).append(" (NAME, DESCRIPTION, SOURCE, CODE_ID) VALUES ('");
					buff.append(name).append("', ").append(sDescripton).append(", '").append(table).append("', ");
					// Non-CAUSER rows always match on the STEREOTYPE column that the default
					// worker filled, so the default tables must be loaded before the translations.
					buff.append("(SELECT ").append(codeColumn).append(" FROM ").append(table).append(" WHERE STEREOTYPE = '").append(stereotype).append("'))");				
				}
			    System.out.println(MessageFormat.format(Utils.getMessage("line"), new Object[] { scriptName, lineNo, buff.toString()}));
				try {
					stm.execute(buff.toString());
				}
				catch (Throwable t) {
					System.out.println(MessageFormat.format(Utils.getMessage("error"), new Object[] { scriptName, lineNo, buff.toString(), t.getClass().getName(), t.getLocalizedMessage() }));
					t.printStackTrace(System.out);
					throw t;
				}
			}
		}
		finally {
			if (parser != null) {
				parser.close();
			}
			if (stm != null) {
				try {
					stm.close();
				}
				catch (Throwable t) {
					
				}
			}
		}
		
	}
	
	/**
	 * Doubles every apostrophe so the value can sit inside a single-quoted SQL literal, e.g. it's
	 * becomes it''s; a null argument throws NullPointerException.
	 */
	private static String fixString(String sValue) {
		return sValue.replace("'", "''");
	}
	
}
