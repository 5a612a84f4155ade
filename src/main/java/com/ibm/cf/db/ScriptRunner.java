package com.ibm.cf.db;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Class responsible for reading and executing a DB2 script
 *
 */
public class ScriptRunner {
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
	public ScriptRunner(String dbLocation, String userid, String password, URL script){
		this.dbLocation = dbLocation;
		this.script = script;
		this.userid = userid;
		this.password = password;
	}
	
	/**
	 * Run the script
	 * 
	 * @return TRUE if successful
	 * @throws Exception
	 */
	public boolean run() throws Exception {
		Connection con = null;
		try {
			if (userid != null) {
				con = DriverManager.getConnection(dbLocation, userid, password);
			}
			else {
				con = DriverManager.getConnection(dbLocation);
			}
			// Auto-commit is off so the whole script is one transaction. The commit happens only
			// after every command has run, and any failure rolls back all earlier statements.
			con.setAutoCommit(false);
			System.out.println(MessageFormat.format(Utils.getMessage("running"), new Object[] {Utils.getName(script)}));
			executeScript(con);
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
			// Every failure, including one while connecting, ends here with false. Nothing is
			// rethrown to the caller.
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
	
	private void executeScript(Connection con) throws Exception {
		Statement stm = null;
		String command = null;

		// Filled in step with the command list: entry n is the line number where command n's
		// terminating ';' was found.
		List lines = new ArrayList(10);
    	int lineNo = 0;
		String scriptName = Utils.getName(script);
		try {
        	// The whole script is parsed before anything runs, so a parse error executes no
        	// command at all.
        	Iterator commands = processScript(lines).iterator();
			stm = con.createStatement();
			int index = 0;
			while (commands.hasNext()) {
				command = (String) commands.next();
	        	// index advances only after a successful execute, so it always pairs the current
	        	// command with its line number.
	        	lineNo = ((Integer) lines.get(index)).intValue();
	        	System.out.println(MessageFormat.format(Utils.getMessage("line"), new Object[] { scriptName, lineNo, command}));	        	
				try {
					stm.execute(command);
					index++;
				}
				catch (SQLException sqle) {
		        	throw sqle;
				}	
			}	
		}
		catch (Exception e) {
			// lineNo and command still hold the failing command's values. If parsing failed, they
			// are still 0 and null.
			System.out.println(MessageFormat.format(Utils.getMessage("error"), new Object[] { scriptName, lineNo, command, e.getClass().getName(), e.getLocalizedMessage() })); 
			throw e;
		}
		finally {
			if (stm != null) {
				try {
					stm.close();
				}
				catch (Throwable t) {}
			}
		}   	
	}

	/**
	 * Parses the script and returns Commands found
	 * 
	 * @return List of Commands found in the script
	 * @throws IOException
	 */
	private List processScript(List lineNos /** OUT **/) throws IOException {
		BufferedReader reader = null;
		List commands = new ArrayList(10);
		String scriptName = Utils.getName(script);
		try {
			reader = new BufferedReader(new InputStreamReader(script.openStream(), "UTF-8"));
			String line = null;
			StringBuilder buff = new StringBuilder();
			char ch;
			boolean inLiteral = false;
			int lineNo = 0;
			int i;
			String command;
			// inLiteral is not reset per line, so a quoted literal may span lines. Its ';' and '-'
			// characters are kept as text.
			while ((line = reader.readLine()) != null) {
				lineNo++;
				for (i = 0; i < line.length(); i++) {
					ch = line.charAt(i);
					if (ch == ';') {
						if (inLiteral) {
							buff.append(ch);
						}
						else {
							command = buff.toString();
							command = filterDBCommand(command, scriptName, lineNo);
							if (command != null && command.length() > 0) {
								commands.add(command);
								// A command spanning lines 3 to 5 is recorded as line 5.
								lineNos.add(new Integer(lineNo));
							}
							// reset buffer
							buff.setLength(0);
						}
					}
					else if (ch == '\'') {
						// '' is copied as is and does not toggle inLiteral. In 'it''s' only the
						// outer quotes toggle it.
						if (isDoubleChar('\'', line, i)) {
							// escaped '
							buff.append(ch);
							i++;
							buff.append(line.charAt(i));
						}
						else {
							inLiteral = !inLiteral;
							buff.append(ch);
						}						
					}
					else if (ch == '-') {					
						if (inLiteral) {
							buff.append(ch);
						}
						else if (isDoubleChar('-', line, i)) {
							// rest of line is commented out,
							break;
						}
						else {
							buff.append(ch);
						}
					}
					else {
						buff.append(ch);
					}
				}
				// blindly insert a space between lines
				buff.append(" ");
			}
			if (buff.length() > 0) {
				// handle commands at EOF without terminating ;
				command = buff.toString();
				command = filterDBCommand(command, scriptName, lineNo);
				if (command != null && command.length() > 0) {
					// Leftover text that survives filtering but has no ';' fails the run. Trailing
					// blanks and comments are accepted.
					throw new IOException("Last command in script is unterminated");
				}
			}
		}
		finally {
			if (reader != null) {
				try {
					reader.close();
				}
				catch (Throwable t) {
					
				}
			}
		}
		return commands;
	}
	
	/**
	 * Filters out commands which should not be executed
	 * 
	 * @param command Command being processed
	 * @param scriptName Script name
	 * @param lineNo Line Number being processed
	 * @return The passed in command if not filtered
	 */
	private String filterDBCommand(String command, String scriptName, int lineNo) {
		if (command == null) {
			return null;
		}
		command = command.trim();
		// skip blank lines
		if (command.length() == 0) {
			return null;
		}
		if (command.startsWith("--")) {
			// skip comments
			return null;
		}
		else if (ScriptRunner.commandMatches(command, "CONNECT") 
				|| ScriptRunner.commandMatches(command, "DISCONNECT")) {
			// commands not to be executed
			return null;
		}
		else {
			// all other commands
			return command;
		}
	}
	
	/**
	 * This is a case-insensitive prefix test with no word boundary, so "connect to x" matches and
	 * so does "CONNECTX".
	 */
	private static boolean commandMatches(String command, String pattern) {
		if (command == null || pattern == null) {
			return false;
		}
		boolean match = false;
		if (command.length() >= pattern.length()) {
			match = command.substring(0, pattern.length()).equalsIgnoreCase(pattern);
		}
		return match;
	}
	
	private static boolean isDoubleChar(char ch, String line, int index) {
		// The last character of a line has no successor, so it never counts as doubled.
		if (index >= line.length() - 1) {
			return false;
		}
		else {
			return line.charAt(index + 1) == ch;
		}
	}

}
