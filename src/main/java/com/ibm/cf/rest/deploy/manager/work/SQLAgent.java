/*
 * Runs SQL script files against JNDI datasources for a deployment response and records per-asset
 * and overall outcomes. Each asset in the response is handled in turn. For each one, the agent
 * resolves which datasource to use and which statement terminator applies. It then parses the file
 * into statements, runs them in one connection with auto-commit off, and rolls back on the first
 * error. Detail messages from every asset are joined with ";" into the response. A failure stops
 * the run and marks the response failed only when the asset's deployable asks to fail on error.
 */
package com.ibm.cf.rest.deploy.manager.work;

import com.ibm.cf.CFReason;
import com.ibm.cf.dao.config.SystemPropertyDAO;
import com.ibm.cf.dao.config.pojo.SystemPropertyStereoTypePOJO;
import com.ibm.cf.dao.utils.DAOException;
import com.ibm.cf.iuc.schema.DataScript;
import com.ibm.cf.unpack.DMLogger;
import com.ibm.cf.unpack.DeployableAsset;
import com.ibm.cf.unpack.DeployableDataScript;
import com.ibm.cf.unpack.pojo.DeployAgentResponsePOJO;
import com.ibm.cf.unpack.pojo.DeployableAssetStatusPOJO;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.naming.InitialContext;
import javax.sql.DataSource;

public class SQLAgent {
	
	  public static final String COPYRIGHT =
		        "\n\nLicensed Materials - Property of IBM\n\n" +
		        "PID 5725-P56\n\n" +
		        "(C) Copyright IBM Corp. 2013, 2015  All Rights Reserved\n\n" +
		        "US Government Users Restricted Rights - Use, duplication or\n" +
		        "disclosure restricted by GSA ADP Schedule Contract with\n" +
		        "IBM Corp.\n\n";

	  /**
	   * Class name passed to every logger call as the source class.
	   */
	  private static final String CLS = SQLAgent.class.getName();
	  
	  /**
	   * Response shared by the whole run; its asset list is walked and its ok flag and details are
	   * set by doWork.
	   */
	  DeployAgentResponsePOJO res;
	  final DMLogger logger;
	  final DWAgent agent;
	  
	  /**
	   * Entry point: one short-lived instance per call, so the fields are never shared between
	   * deployments.
	   */
	  protected static DeployAgentResponsePOJO deploy(DeployAgentResponsePOJO res, final DMLogger logger, final DWAgent agent) {
		  return new SQLAgent(res, logger, agent).doWork();
	  }
	  
	  
	  private SQLAgent(DeployAgentResponsePOJO res, final DMLogger logger, final DWAgent agent) {
		  this.res = res;
		  this.logger = logger;
		  this.agent = agent;
	  }
	  
	  /**
	   * Does nothing and returns res untouched when it is already not ok. The details are written
	   * in a finally block, so messages gathered before an unexpected exception still reach the
	   * response.
	   */
	  private DeployAgentResponsePOJO doWork() {
		  if (res.getOk()) {
			  StringBuilder sb = new StringBuilder();
			  try {
				  // Assets are handled in list order; with failOnError set, a failed asset stops
				  // the loop and later assets are not run at all.
				  for (DeployableAssetStatusPOJO asset : res.getAssets()) {
					  if (!executeADataScript(asset, sb)) {
						  //execution not successful
						  if (asset.getObject().getDeployable().isFailOnError()) {
							  // A failed asset whose deployable does not fail on error leaves res
							  // ok and the loop goes on.
							  res.setOk(false);
							  break; 
						  }
					  }
				  }
			  } finally {
				  //set all execution details to res
				  res.setDetails(sb.toString());
			  }
		  }
		  
		  return res;
	  }
	  
	  /**
	   * Executes the data script of the given asset and appends the outcome to sb.
	   * @param asset the asset holding the data script
	   * @param sb collects the execution details
	   * @return <code>false</code> if the script execution failed, <code>true</code> otherwise
	   */
	  private boolean executeADataScript(DeployableAssetStatusPOJO asset, StringBuilder sb) {
		  DeployableAsset da = asset.getObject();
		  // An asset that is not a data script is marked skipped and reported as success, so it
		  // can never stop the run.
		  if (!(da instanceof DeployableDataScript)) {
			  //this is not DataScript. The method should not be called in this case
			  String message = CFReason.DM_ERROR_NOT_DATA_SCRIPT.getLocalizedMessage(agent.myMain.getLocale(), 
					  new String[]{da.getName(), da.getClass().getName()});
			  asset.setDetails(message);
			  asset.setSkipped(true);
				//this is not real failure, so return true
			  logger.log(DMLogger.LogType.WARN, CLS, "executeADataScript", message);
				sb.append(message).append(";");
			  return true;
		  }
		  
		  DeployableDataScript dds = (DeployableDataScript) da;
		  
		  DataScript script = dds.getObject();
		  // Default datasource, kept whenever the reference is null, the property is absent or the
		  // lookup throws.
		  String dbDataSource = "jdbc/cfdb";
		  String reference = script.getDbDataSource();
		  String delimitor = script.getDbDelimiter();
		  // Statement terminator used when the script declares no delimiter.
		  char terminator = ';';
		  
		  /**
		   * Perform script execution based on the CF.DM.SQL.<DatabaseName> setting
		   * The value of the setting is used as a of database datasource.
		   * Assuming reference = "DWDB", the system property with
		   * stereo_type = "CF.DM.SQL.DWDB", name = "DWDB", value = "jdbc/dwdb" 
		   * the script is executed with datasource = "jdbc/dwdb".
		   * If the system property cannot be found a default value "jdbc/cfdb" is used instead.     
		   */
		  if (reference != null) {
		  	// For reference "DWDB" the key is "CF.DM.SQL.DWDB".
		  	String idxKey = String.format("CF.DM.SQL.%s", reference);
		  	try {
		  		SystemPropertyStereoTypePOJO syspojo = SystemPropertyDAO.getSystemPropertyByStereoType(idxKey);
		  		// A null result means no such property; the default stays in place and nothing is
		  		// logged.
		  		if (syspojo != null) {
		  			dbDataSource  = syspojo.getValue();
		  			String message = CFReason.DM_INFO_USE_DATASOURCE.getLocalizedMessage(agent.myMain.getLocale(), 
							  new String[]{dbDataSource});
		  			logger.log(DMLogger.LogType.INFO, CLS, "executeADataScript", message);
		  		}
		  	} catch (DAOException e) {
	  			// The lookup failure is only logged as a warning, and the script still runs
	  			// against the default datasource.
	  			String message = CFReason.DM_ERROR_UNDEFINED_DATASOURCE_REFERENCE.getLocalizedMessage(agent.myMain.getLocale(), 
							  new String[]{idxKey, dbDataSource});
	  			logger.log(DMLogger.LogType.WARN, CLS, "executeADataScript", message);
		  	}
		  }
		  
		  // Only the first character of the delimiter is used, so "@@" gives terminator '@'; an
		  // empty delimiter keeps ';'.
		  if ((delimitor!=null) && delimitor.length() > 0) {
			  terminator = delimitor.charAt(0);
			  logger.log(DMLogger.LogType.INFO, CLS, "executeADataScript", " terminator changed to: '"
							  + terminator + "' for the current SQL script file only.");
		  }


		  File file = asset.getWorkFile();
		  	  
		  try {
			  executeSQLScript(dbDataSource, file, terminator);
			  asset.setOk(true);
			  
			  String msg = CFReason.DM_INFO_FILE_EXECUTION_OK.getLocalizedMessage(agent.myMain.getLocale(), 
						  new String[]{file.getName() + "(" + dbDataSource + ")"});
			  asset.setDetails(msg);
			  logger.log(DMLogger.LogType.INFO, CLS, "executeADataScript", msg);
				sb.append(msg).append(";");

			  return true;
		  } catch (Throwable ex) {
			  // Any Throwable, runtime errors included, is turned into a failed asset with details
			  // rather than escaping to doWork.
			  asset.setOk(false);
			  String msg = CFReason.DM_ERROR_FILE_EXECUTION_FAILED.getLocalizedMessage(agent.myMain.getLocale(), 
						  new String[]{file.getName() + "(" + dbDataSource + ")", ex.getLocalizedMessage()});
			  asset.setDetails(msg);
			  asset.setDetails(msg);
			  logger.logException(ex, CLS, "executeADataScript", msg);
				sb.append(msg).append(";");
			  return false;
		  }		  
	  }	  
	  
	  /**
	   * Executes the SQL script file against the given datasource.
	   * @param dbDataSource JNDI name of the datasource
	   * @param file the SQL script file
	   * @param terminator the statement terminator
	   * @throws Exception
	   */
	  public void executeSQLScript(String dbDataSource, File file, char terminator) throws Exception {
			// Opens one connection for the whole file and always tries to close it; failures are
			// logged and rethrown to the caller.
			Connection connection = null;
			
			String file_name = file==null? null: file.getName();
			
			try {
				try {
					connection = getConnection(dbDataSource);					
				} catch(Exception e) {
					String msg = CFReason.DM_ERROR_FAILED_GET_DB_CONNECTION.getLocalizedMessage(agent.myMain.getLocale(), 
						  new String[]{file_name, dbDataSource, e.getLocalizedMessage()});
				logger.log(DMLogger.LogType.WARN, CLS, "executeSQLScript", msg);
					throw e;
				}			

				// getConnection returns null when the lookup yields no DataSource, which is
				// reported here as a failure.
				if (connection == null) {
					String msg = CFReason.DM_ERROR_EXECUTE_SCRIPT_FAILED_GET_DBCONNECTION.getLocalizedMessage(agent.myMain.getLocale(), 
						  new String[]{file_name, dbDataSource});
					logger.log(DMLogger.LogType.WARN, CLS, "executeSQLScript", msg);					
					throw new Exception(msg);
				}	

				try {
					executeScript(connection, file, terminator);
				} catch (Exception e) {
				// exception already logged in executeScript()
					String msg = CFReason.DM_ERROR_FAILED_EXECUTE_SCRIPT.getLocalizedMessage(agent.myMain.getLocale(), 
						  new String[]{file_name, e.getLocalizedMessage()});

					logger.log(DMLogger.LogType.WARN, CLS, "executeSQLScript", msg);

					throw e;
				}	

			} catch (Exception e) {
				throw e;						
			} finally {
				// Close errors are swallowed so they cannot hide the exception that ended the
				// script.
				try {
					if( connection != null && !connection.isClosed() ) connection.close();
				} catch (Exception innex) {
	        	// ignore it
				}
				// Logged in every case, even when no connection was ever obtained.
				String sMsg = CFReason.DM_INFO_CONNECTION_CLOSED.getLocalizedMessage(agent.myMain.getLocale(), new String[]{});
	            logger.log(DMLogger.LogType.INFO,CLS,"executeSQLScript",sMsg);
			}
	  }
	
	  /**
	   * Looks the name up through a new InitialContext and asks the DataSource for a connection;
	   * lookup errors are logged and rethrown.
	   */
	  private Connection getConnection(String dbDataSource) throws SQLException, Exception {
		  DataSource ds = null;
		  Connection connection = null;
		  
		  try {
			  ds = (DataSource) new InitialContext().lookup(dbDataSource);
		  } catch (Exception e) {
			  String msg = CFReason.DM_ERROR_FAILED_LOOKUP_DATASOURCE.getLocalizedMessage(agent.myMain.getLocale(), 
					  new String[]{e.getLocalizedMessage()});
			  logger.log(DMLogger.LogType.WARN, CLS, "getConnection", msg);						  
			  throw e;
		  }
			
		  if(ds!=null) {
			  connection = ds.getConnection();
		  }
		  return connection;
	  }
	
	  /**
	   * Runs the parsed statements in one transaction with auto-commit off. Any error rolls back
	   * the work since the last commit, and a new Exception is thrown that names the file, line
	   * and command.
	   */
	  private void executeScript(Connection connection ,File file, char terminator) throws Exception {	  
		  Statement s = null;
		  String command = null;
		  // Parallel to the statement list: entry n holds the line number on which statement n was
		  // terminated.
		  List<Integer> errorLines = new ArrayList<Integer>(10);
		  // Stays 0 and command stays null if parsing fails, which is what the error message then
		  // shows.
		  int line = 0;
		  connection.setAutoCommit(false);

		  String file_name = file==null? null: file.getName();
		
		  try {	
			  List<String> statements = processScript(file, errorLines, terminator);
			  s = connection.createStatement();
			  Iterator<String> it = statements.iterator();
			  int errorOffset = 0;

			  String msg = CFReason.DM_INFO_SCRIPT_RUNNING.getLocalizedMessage(agent.myMain.getLocale(), 
					  new String[]{file_name});
	            
			  logger.log(DMLogger.LogType.INFO,CLS, "executeScript", msg);
	          
			  while (it.hasNext()) {
				  command = it.next();
				  // errorOffset moves on only after a statement succeeds, so on failure line still
				  // points at the failing statement.
				  line = errorLines.get(errorOffset);

				  msg = CFReason.DM_INFO_SCRIPT_LINE.getLocalizedMessage(agent.myMain.getLocale(), 
						  new String[]{file_name, new Integer(line).toString(), command});

				  logger.log(DMLogger.LogType.INFO,CLS, "executeScript", msg);
				  
				  // A statement that is exactly COMMIT, in any case, is not sent to the database;
				  // it commits the work so far. A later rollback cannot undo that part.
				  if ("COMMIT".equalsIgnoreCase(command)) {
		         	  logger.log(DMLogger.LogType.INFO,CLS, "executeScript", msg);

					  connection.commit();          			
					  errorOffset++;
				  } else {
					  try {
						  s.execute(command);
						  errorOffset++;
					  } catch (SQLException sqle) { 
						  throw sqle;
					  }
				  }
			  }
			  
			  // Commits whatever ran after the last in-script COMMIT.
			  connection.commit();
			  msg = CFReason.DM_INFO_SCRIPT_DONE.getLocalizedMessage(agent.myMain.getLocale(), new String[]{file_name});
	          
			  logger.log(DMLogger.LogType.INFO,CLS, "executeScript", msg);
			  
		  } catch (Exception e) {
			  String msg = CFReason.DM_ERROR_SCRIPT_FAILED.getLocalizedMessage(agent.myMain.getLocale(), 
					  new String[]{file_name, new Integer(line).toString(), command, e.getClass().getName(), e.getLocalizedMessage()});

			  logger.log(DMLogger.LogType.WARN,CLS, "executeScript", msg);

			  // Undoes only the statements since the last commit before the error is rethrown.
			  connection.rollback();
			  
			  // The new exception carries the original message as text only; the original
			  // exception is not attached as its cause.
			  msg = "SQL Script file: " + file_name + ", line number: " + line + ", command: " + command + ", localized message: " + e.getLocalizedMessage();
			  throw new Exception(msg);
		  } finally {
			  if (s != null) {
				  try {
					  s.close();
				  } catch(Throwable ex1){}
			  }			
		  }
	 }
	
	/**
	 * Scans the file character by character and splits it into statements at each terminator
	 * outside single quotes. It drops "--" comments outside quotes and records each statement's
	 * line in errorLines. Example: "INSERT INTO t VALUES ('a;b');" yields the one statement
	 * "INSERT INTO t VALUES ('a;b')".
	 */
	private List processScript(File file, List<Integer> errorLines, char terminator) throws IOException {
		BufferedReader br = null;
		List<String> statements = new ArrayList<String>(10);
		// Kept across lines, so a quoted literal may span several lines without its terminators
		// splitting it.
		boolean inQuote=false;
		String file_name = file==null? null: file.getName();
		
		try {
			br = new BufferedReader(new FileReader(file));
			String line = null;
			StringBuilder sb = new StringBuilder();
			int lineNumber=0;          
            int i;
  	      	int size;
  	      	int len;
            char ch;
	          
            while ((line=br.readLine())!=null) {
            	lineNumber++;
            	size = line.length();
	            
            	for (i=0; i<size; i++) {
            		ch = line.charAt(i);  
                
		            // The terminator test comes before the quote and dash tests, so the terminator
		            // character is never treated as a quote or as a comment start.
		            if (ch==terminator) {
		            	if (inQuote) {
		            		sb.append(ch);
		            	} else {
		            		// found a non-quoted delimiter in the line
		            		String s = filterDBCommand(sb.toString(), file_name, lineNumber);
		                
		            		// Statements that filterDBCommand rejects are dropped and get no entry
		            		// in errorLines, which keeps both lists the same length.
		            		if (s!=null && s.length() > 0) {
		            			statements.add(s);
		            			errorLines.add(Integer.valueOf(lineNumber));
		            		}
		                
		            		sb.setLength(0);
		            	}
		            } else if (ch=='\'') { //single quote
		            	// A doubled quote, as in 'it''s', is copied whole and the index is moved
		            	// past it, so it does not change quote state.
		            	if (isDoubleChar('\'', line, i)) {
		            		sb.append(ch);
		            		sb.append(line.charAt(++i));
		            	} else {
		            		inQuote = !inQuote;
		            		sb.append(ch);
		            	}	                
		            } else if (ch=='-') { 
		            	// Inside a literal, "--" is kept as text.
		            	if (inQuote) {
		            		sb.append(ch);
		            	} else if (isDoubleChar('-', line, i)) {
		            		 // Found comment, ignore the rest of the line
			                break;
		            	} else {
		            		sb.append(ch);
		            	}
		            } else {
		        	  
		            	sb.append(ch);
		            	
		            }
	          
            	}
            
            	// Each line break becomes a space so words on adjacent lines do not run together.
            	sb.append(" ");
            }
          
            len = sb.length();
            
            // Text left after the last terminator is an error only if it survives filtering;
            // whitespace alone or a trailing CONNECT passes.
            if(len > 0) {
				String s = filterDBCommand(sb.toString(), file_name, lineNumber);
				if (s!=null && s.length() > 0) {
					throw new IOException("Last command in script is unterminated"); 
				}
            }
            
		} finally {
			if(br!=null) {
				try {
					br.close();
				} catch(Throwable ex) {
				}
			}
		}

		return statements;
	}

	  /**
	   * Returns the trimmed command, or null for null, blank, "--" comments and commands starting
	   * with CONNECT or DISCONNECT; each skip is logged at INFO with file and line.
	   */
	  private String filterDBCommand(String cmd, String file_name, int line) {
		  if (cmd==null) {
			  String msg = CFReason.DM_INFO_NULL_COMMAND.getLocalizedMessage(agent.myMain.getLocale(), 
					  new String[]{file_name, new Integer(line).toString()});

			  logger.log(DMLogger.LogType.INFO,CLS,"filterDBCommand",msg);
			  return null;
	      }
	      
		  cmd = cmd.trim();
		  
		  if(cmd.length()==0) {
			  String msg = CFReason.DM_INFO_EMPTY_COMMAND.getLocalizedMessage(agent.myMain.getLocale(), 
					  new String[]{file_name, new Integer(line).toString()});

			  // log this but continue
			  logger.log(DMLogger.LogType.INFO,CLS,"filterDBCommand",msg);
			  return null;
		  } else  if (cmd.startsWith("--")) {
			  // Skip comments
		      String msg = CFReason.DM_INFO_SKIP_COMMENT.getLocalizedMessage(agent.myMain.getLocale(), 
		    		  new String[]{file_name, new Integer(line).toString()});

		      logger.log(DMLogger.LogType.INFO,CLS,"filterDBCommand",msg);
		      return null;
		  } else if (commandMatches(cmd, "CONNECT") || commandMatches(cmd, "DISCONNECT")) {

			  // Skip connect/disconnect commands
			  String msg = CFReason.DM_INFO_SKIP_CONNECTCOMMAND.getLocalizedMessage(agent.myMain.getLocale(), 
					  new String[]{file_name, new Integer(line).toString()});

			  logger.log(DMLogger.LogType.INFO,CLS,"filterDBCommand",msg);
	          return null;
	      } else {
	          return cmd;
	      }
	  }

	  /**
	   * Compares the beginning of the command to search string.
	   *
	   * @param cmd     the command.
	   * @param pattern the search string.
	   * @return <code>true</code> if the match is positive, <code>false</code> otherwise.
	   */
	  private static boolean commandMatches(String cmd, String pattern) {
	      // Case-insensitive prefix test, so "connect to DWDB" matches "CONNECT"; a command
	      // shorter than the pattern never matches.
	      if (cmd==null || pattern==null) {
	          return false;
	      } else if (cmd.length() >= pattern.length()) {
	          return cmd.substring(0, pattern.length()).equalsIgnoreCase(pattern);
	      } else {
	          return false;
	      }
	  }
	  
	  /**
	   * Check if a character at offset offset is present in the strSrc twice.
	   */
	  private static boolean isDoubleChar(char ch, String strSrc, int offset) {
	        // At the last index there is no next character, so the answer is false; this keeps
	        // charAt(offset + 1) in range.
	        if(offset>=strSrc.length()-1){ 
	          // make sure that strSrc[offset+1] exists
	          return false;
	        }
	        return strSrc.charAt((offset + 1)) == ch;
	  }	  
}
