/*
 * Upgrades a DB2 CounterFraud schema in place, one fix-pack step at a time, over a single static
 * JDBC connection that main opens. The current version comes from the CF.SCHEMA.VERSION row of
 * CFCONFIG.SYSTEM_PROPS, or is deduced and inserted when that row is absent. Preconditions are
 * then checked for the steps still ahead. Each step method runs its bundled SQL scripts through
 * executeScripts and loadScripts and returns the version it reached, which selects the next step.
 * Each step writes the negated starting version before its scripts and the new version after them,
 * so a step that stops part way leaves a negative value that blocks later runs.
 */
package com.ibm.cf.db;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * This class contains a main method that upgrades a database
 * to a later version.
 *
 */
public class DBUpgrade {
	/**
	 * Message texts for console output; they are read only through getMessage, so a missing key
	 * prints as !key! instead of throwing.
	 */
	private static ResourceBundle rb = ResourceBundle.getBundle("com.ibm.cf.db.messages");
	/**
	 * Shared by every helper. main sets it once, and checkDBDriver loads the driver class only
	 * while it is still null.
	 */
	private static Connection conn=null;
	/**
	 * While this is false, main closes the connection after an upgrade error.
	 */
	private static boolean bUnitTest=false;
	/**
	 * Statement terminators for loadScripts. Ordinary scripts end a statement at a trailing ;,
	 * while the stored procedure DDL uses @ so that semicolons inside a procedure body stay in one
	 * statement. loadScripts strips exactly one character, so each terminator must be a single
	 * character.
	 */
	private static final String DEFAULT_TERMINATOR = ";";
	private static final String STOREDPROC_TERMINATOR = "@";

    /**
     * Loads the DB2 JCC driver class by name so DriverManager can resolve the connect URL. Any
     * Throwable, such as the class being absent from the classpath, prints a message and yields
     * false, and main then stops.
     */
    private static boolean checkDBDriver() {
        boolean driver = true;

        try {
            // DB2 jcc3 type 4 driver
            if(null==conn)
            	Class.forName("com.ibm.db2.jcc.DB2Driver");
        } catch (Throwable t1) {
            System.out.println(getMessage("missing_db_driver"));
            return false;
        }
        return driver;
	}

	/**
	 * Never throws for a missing key: the key wrapped in ! marks is returned instead, so output
	 * still shows which message was meant.
	 */
	private static String getMessage(String key) {
		String msg=null;
		try {
			msg=rb.getString(key);
		}catch (MissingResourceException e) {
			msg= "!"+key+"!";
		}
		return msg;
	}

	/**
	 * The main program flow
	 * @param args
	 *   -- the connection string
	 *   -- the file path (optional)
	 */
	public static void main(String[] args) {

	
		if (checkDBDriver() == false) 
            return;

        // The connect URL is required; with no arguments only the usage text is printed.
        if(args.length < 1){
			System.out.println(getMessage("dbupgrade_usage"));
        	return;
        }
        String connectURL=args[0];
        String exportPath=null;
        // Exactly two arguments make the second the directory that replaces ${exportPath} in the
        // FP4-to-FP5 and later scripts. One argument, or more than two, falls back to the JVM temp
        // directory.
        if(args.length==2){
        	exportPath=args[1];
        }else{
        	exportPath=System.getProperty("java.io.tmpdir");
        }
        // Ensures the substituted path ends in a separator, e.g. /tmp becomes /tmp/ on Unix.
        if(!exportPath.endsWith(File.separator)){
        	exportPath=exportPath+File.separator;
        }
		try{
			// Credentials come from the -DUser and -DPassword system properties. With no User the
			// URL alone must carry them; a User set with no Password passes a null password.
			String user=System.getProperty("User");
			String password=System.getProperty("Password");
			if(user!=null){
				conn=DriverManager.getConnection(connectURL,user,password);
			}else{
				conn=DriverManager.getConnection(connectURL);
			}
			upgradeDatabase(exportPath);
        }
        catch (Exception e){
			// Any failure, including SQL and I/O errors raised by the steps, is reported with a
			// stack trace.
			System.out.println(getMessage("unexpected_exception"));
            e.printStackTrace();
            if(bUnitTest==false){
            	try{
            		if(conn!=null) conn.close();
            	}catch (Exception e2){}
            }
        }
	}
	/**
	 * Code to do the real work.
	 * @param exportPath
	 */
    private static void upgradeDatabase(String exportPath) throws SQLException,IOException{

		// A negative value is the marker a step writes while it runs (e.g. -1504 during FP4 to
		// FP5), so it means an earlier run stopped mid-step, and no step is attempted.
		int version = getSchemaVersion(conn);
		if (version < 0){
			System.out.println(getMessage("previous_upgrade_failed"));
			return;
		}

        // All checks run before any step, so nothing is changed when one fails. The ifs are
        // sequential, not else-if: each step returns the version it reached, so a 1502 database
        // walks 1503, 1504, 1505 and 1506 in one run. A version above 1505 runs no step but still
        // prints the completion message.
        if (verifyPreconditions(conn, version)) {	// Returns false if a precondition is not met
			if(version==1502){
				System.out.println(getMessage("fp2_to_fp3"));
				version=fp2tofp3(conn);
			}

			if(version==1503){
				System.out.println(getMessage("fp3_to_fp4"));
				version=fp3tofp4(conn);
			}
			
            if(version==1504){
                System.out.println(getMessage("fp4_to_fp5"));
                version=fp4tofp5(conn,exportPath);
            }
			
			if(version==1505){
                System.out.println(getMessage("fp5_to_fp5apar"));
                // The returned 1506 is not kept because no later step follows.
                fp5tofp5apar(conn,exportPath);
            }
			
            System.out.println(getMessage("fp_complete"));
        }
	}

    /**
     * Runs only the checks for steps still ahead. At 1502 every check runs; at 1504 only the event
     * relationship and spatial extender checks run; at 1505 or above none run and the result is
     * true. A failing check prints the object or column involved and returns false.
     */
    private static boolean verifyPreconditions(Connection conn, int version) throws SQLException, IOException {
        boolean result = false;
        int verifyVersion = 1503;

        /* Make sure the CFFACT.FIX_IDENTITY_COLUMN stored procedure exists; if it is missing,
         * try to create it and check again.
         */
        if (version < verifyVersion) {
	        // A missing procedure is created from the bundled DDL, which is split on @, and then
	        // counted again; only a second miss fails.
	        if (!verifyStoredProcedure (conn) ) {
	        	executeScripts(conn, DBUpgrade.class.getResource("/FixIdentityColumn.ddl"), null, STOREDPROC_TERMINATOR);
	        	result = verifyStoredProcedure (conn);
	        	if(!result){
					System.out.println(
							MessageFormat.format(getMessage("MissingStoredProcedure"),
										new Object[] { "CFFACT.FIX_IDENTITY_COLUMN" }));
					return result;
				}
	        }	        
        }
        
        verifyVersion = 1504;

        /* Make sure the REFERENCE_NUMBER column in CFFACT.T_IDENTIFICATION
         * does not contain any NULL values.
         */
        if (version < verifyVersion) {
        	result = verifyIdentificationReferenceNumber(conn);
	        if(!result){
				System.out.println(
						MessageFormat.format(
								getMessage("ColumnChangeRequired"),
                                new Object[] {"CFFACT.T_IDENTIFICATION", "REFERENCE_NUMBER"}));
                return result;
			}        
        }
        
        verifyVersion = 1505;
        
        if (version < verifyVersion) {
            result = verifyEventRelationship(conn);
            if(!result){
                System.out.println(
                        MessageFormat.format(
                                getMessage("ColumnChangeRequired"),
                                new Object[] {"CFFACT.T_EVENT_RELATIONSHIP", "EV_RELATIONSHIP_TYPE_ID"}));
                return result;
            }        
        }
        
        verifyVersion = 1505;

        // Checked separately from the block above, although the bound is the same 1505.
        if (version < verifyVersion) {
	        if (!verifySpatialExtender (conn) ) {
	            System.out.println( getMessage( "SpatialExtenderNotFound" ) );
	            return false;
	        }
        }

        return true;
    }

    /**
     * True only when the count query returns a row and that count is zero.
     */
    private static boolean verifyEventRelationship (Connection conn) throws SQLException {
        boolean result = false;
        PreparedStatement stmt = null;
        ResultSet rs = null;

        final String query = "SELECT COUNT(*) from CFFACT.T_EVENT_RELATIONSHIP WHERE EV_RELATIONSHIP_TYPE_ID IS NULL";
        
        try {
            stmt = conn.prepareStatement(query);
            rs = stmt.executeQuery();
            if(rs.next()){
                //No row may have a NULL EV_RELATIONSHIP_TYPE_ID.
                long rowCount = rs.getLong(1);
                if(rowCount == 0){
                    result = true;
                }
            }
        } finally {
            close(rs);
            close(stmt);
        }

        return result;
    }

	/**
	 * Counts catalog rows for CFFACT.FIX_IDENTITY_COLUMN; both zero and more than one give false.
	 */
	private static boolean verifyStoredProcedure (Connection conn) throws SQLException {
		boolean result = false;
		PreparedStatement stmt = null;
		ResultSet rs = null;

		final String query = "SELECT COUNT(*) from SYSCAT.PROCEDURES WHERE (PROCSCHEMA, PROCNAME) = ('CFFACT', 'FIX_IDENTITY_COLUMN')";

		try {
			stmt = conn.prepareStatement(query);
			rs = stmt.executeQuery();
			if(rs.next()){
				//If the procedure exists exactly once, it means that we are probably OK.
				long rowCount = rs.getLong(1);
				if(rowCount == 1){
					result = true;
				}
			}
		} finally {
			close(rs);
			close(stmt);
		}

		return result;
	}
	
	/**
	 * Scans every schema name from the JDBC metadata (column 1 is the schema name) for SPATIAL,
	 * ignoring case. It returns at the first match, and the finally block still closes the result
	 * set.
	 */
	private static boolean checkForSpatialSchema (Connection conn) throws SQLException {
	    boolean result = false;
	    ResultSet rs = null;
	    try 
	    {
            DatabaseMetaData dmd = conn.getMetaData ();
            rs = dmd.getSchemas();
            while (rs.next())
            {
                if ("SPATIAL".equalsIgnoreCase (rs.getString (1)))
                {
                    return true;
                }
            }
	    }
	    finally 
	    {
	        close (rs);
	    }
	    return result;
	}

	/**
	 * True only when no CFFACT.T_IDENTIFICATION row has a NULL REFERENCE_NUMBER.
	 */
	private static boolean verifyIdentificationReferenceNumber (Connection conn) throws SQLException {
		boolean result = false;
		PreparedStatement stmt = null;
		ResultSet rs = null;

		final String query = "SELECT COUNT(*) from CFFACT.T_IDENTIFICATION WHERE REFERENCE_NUMBER IS NULL";

		try {
			stmt = conn.prepareStatement(query);
			rs = stmt.executeQuery();
			if(rs.next()){
				//No row may have a NULL REFERENCE_NUMBER.
				long rowCount = rs.getLong(1);
				if(rowCount == 0){
					result = true;
				}
			}
		} finally {
			close(rs);
			close(stmt);
		}

		return result;
	}
	
	/**
	 * The spatial extender counts as installed when its ST_GEOMETRY type is listed in the catalog;
	 * the result is simply whether any row came back.
	 */
	private static boolean verifySpatialExtender (Connection conn) throws SQLException {
	    Statement stmt = null;
	    ResultSet rs = null;
	    try
	    {
	        String query = "SELECT * FROM SYSCAT.DATATYPES WHERE TYPENAME = 'ST_GEOMETRY'";
	        stmt = conn.createStatement();
	        rs = stmt.executeQuery(query);
	        return rs.next();
	    }
	    finally
	    {
	        close(rs);
	        close(stmt);
	    }
	}

	/**
	 * Writes the -1504 marker and picks the spatial script by whether a SPATIAL schema exists. It
	 * then runs the common FP5 scripts in a fixed order, and converts stored locations only in the
	 * spatial-schema case, after every script has run. If any script throws, the marker stays at
	 * -1504 and 1505 is never written.
	 */
	private static int fp4tofp5(Connection conn,String exportPath)
	        throws SQLException, IOException
	{
		
		final int final_version=1505;

		// Set the SYSTEM_PROPS table to indicate that the upgrade is running
		Statement stmt = null;
		try {
			final String query = "UPDATE CFCONFIG.SYSTEM_PROPS SET VALUE = -1504 WHERE STEREOTYPE = 'CF.SCHEMA.VERSION'";
			stmt = conn.createStatement();
			stmt.execute(query);
	
			//Run all of the upgrade scripts
			boolean hasSpatialData = false;
			if(checkForSpatialSchema ( conn ))
			{
			    hasSpatialData = true;
	            executeScripts(conn,  DBUpgrade.class.getResource("/Migrate_SPATIAL_BANKING_TO_FP5.sql"), exportPath, DEFAULT_TERMINATOR);
			}
			else
			{
	            executeScripts(conn,  DBUpgrade.class.getResource("/Migrate_SpatialToFP5.sql"), exportPath, DEFAULT_TERMINATOR);
			}
			executeScripts(conn,  DBUpgrade.class.getResource("/Migrate_CFFACT_FP4ToFP5.sql"), exportPath, DEFAULT_TERMINATOR);
			executeScripts(conn,  DBUpgrade.class.getResource("/Migrate_CFCONFIG_FP4ToFP5.sql"), exportPath, DEFAULT_TERMINATOR);
			executeScripts(conn,  DBUpgrade.class.getResource("/Migrate_CFAUDIT_FP4ToFP5.sql"), exportPath, DEFAULT_TERMINATOR);
			executeScripts(conn,  DBUpgrade.class.getResource("/Migrate_DocToFP5.sql"), exportPath, DEFAULT_TERMINATOR);
			executeScripts(conn,  DBUpgrade.class.getResource("/Migrate_SearchToFP5.sql"), exportPath, DEFAULT_TERMINATOR);
			
			if( hasSpatialData )
			{
			    migrateExistingSpatialLocations( conn );
			}
	
			// Set the SYSTEM_PROPS table to indicate that the upgrade has finished
	        final String query1 = "UPDATE CFCONFIG.SYSTEM_PROPS SET VALUE = " + final_version + " WHERE STEREOTYPE = 'CF.SCHEMA.VERSION'";
                // Reuses the statement from the marker update; the single finally block closes it.
                stmt.execute(query1);
		}
		finally {
			close(stmt);
		}

		return final_version;
	}
	
	/**
	 * Same pattern as the other steps: the -1505 marker, three scripts in order, then 1506. An
	 * exception from any script leaves the marker negative.
	 */
	private static int fp5tofp5apar (Connection conn,String exportPath)
            throws SQLException, IOException
    {
        
        final int final_version=1506;

        // Set the SYSTEM_PROPS table to indicate that the upgrade is running
        Statement stmt = null;
        try 
        {
            final String query = "UPDATE CFCONFIG.SYSTEM_PROPS SET VALUE = -1505 WHERE STEREOTYPE = 'CF.SCHEMA.VERSION'";
            stmt = conn.createStatement();
            stmt.execute(query);
    
            //Run all of the upgrade scripts
            executeScripts(conn,  DBUpgrade.class.getResource("/Migrate_CFFACT_FP5ToFP5APAR.sql"), exportPath, DEFAULT_TERMINATOR);
            executeScripts(conn,  DBUpgrade.class.getResource("/Migrate_CFAUDIT_FP5ToFP5APAR.sql"), exportPath, DEFAULT_TERMINATOR);
            executeScripts(conn,  DBUpgrade.class.getResource("/Migrate_SPATIAL_FP5ToFP5APAR.sql"), exportPath, DEFAULT_TERMINATOR);
    
            // Set the SYSTEM_PROPS table to indicate that the upgrade has finished
            final String query1 = "UPDATE CFCONFIG.SYSTEM_PROPS SET VALUE = " + final_version + " WHERE STEREOTYPE = 'CF.SCHEMA.VERSION'";
                stmt.execute(query1);
        }
        finally 
        {
            close(stmt);
        }

        return final_version;
    }
	/**
	 * Moves 1503 to 1504. Its scripts get a null export path, so ${exportPath} placeholders in
	 * them are left as written.
	 */
	private static int fp3tofp4(Connection conn) throws SQLException,IOException{

		final int final_version=1504;

		// Set the SYSTEM_PROPS table to indicate that the upgrade is running
		Statement stmt = null;
		try {
			final String query = "UPDATE CFCONFIG.SYSTEM_PROPS SET VALUE = -1503 WHERE STEREOTYPE = 'CF.SCHEMA.VERSION'";
			stmt = conn.createStatement();
			stmt.execute(query);
	
			//Run all of the upgrade scripts
			executeScripts(conn,  DBUpgrade.class.getResource("/Migrate_CFFACT_FP3ToFP4.sql"), null, DEFAULT_TERMINATOR);
			executeScripts(conn,  DBUpgrade.class.getResource("/Migrate_CFCONFIG_FP3ToFP4.sql"), null, DEFAULT_TERMINATOR);
			executeScripts(conn,  DBUpgrade.class.getResource("/Migrate_CFAUDIT_FP3ToFP4.sql"), null, DEFAULT_TERMINATOR);
	
			// Set the SYSTEM_PROPS table to indicate that the upgrade has finished
	        final String query1 = "UPDATE CFCONFIG.SYSTEM_PROPS SET VALUE = " + final_version + " WHERE STEREOTYPE = 'CF.SCHEMA.VERSION'";
                stmt.execute(query1);
		}
		finally {
			close(stmt);
		}

		return final_version;
	}

	/**
	 * Moves 1502 to 1503 using the same marker, scripts and final-version pattern, with no export
	 * path substitution.
	 */
	private static int fp2tofp3(Connection conn) throws SQLException,IOException{

		//Lets do our custom processing
		int final_version=1503;

		// Set the SYSTEM_PROPS table to indicate that the upgrade is running
		Statement stmt = null;
		try {
			final String query = "UPDATE CFCONFIG.SYSTEM_PROPS SET VALUE = -1502 WHERE STEREOTYPE = 'CF.SCHEMA.VERSION'";
			stmt = conn.createStatement();
			stmt.execute(query);
	
			//Run all of the upgrade scripts
			executeScripts(conn,  DBUpgrade.class.getResource("/Migrate_CFFACT_FP2ToFP3.sql"), null, DEFAULT_TERMINATOR);
			executeScripts(conn,  DBUpgrade.class.getResource("/Migrate_CFCONFIG_FP2ToFP3.sql"), null, DEFAULT_TERMINATOR);
			executeScripts(conn,  DBUpgrade.class.getResource("/Migrate_CFAUDIT_FP2ToFP3.sql"), null, DEFAULT_TERMINATOR);
	
			// Set the SYSTEM_PROPS table to indicate that the upgrade has finished

	        final String query1 = "UPDATE CFCONFIG.SYSTEM_PROPS SET VALUE = " + final_version + " WHERE STEREOTYPE = 'CF.SCHEMA.VERSION'";
			stmt = conn.createStatement();
			stmt.execute(query1);
		}
		finally {
			close(stmt);
		}

		return final_version;
	}

	/**
	 * Rewrites each non-null, non-blank OLD_LOCATION text into the LOCATION geometry, using the
	 * SRS id from getSRS, and clears OLD_LOCATION on success. A failing row is logged with its
	 * text, id and SQL error code and counted, so the loop does not stop. The old column is
	 * dropped and the table reorganised only when no row failed, so failed rows keep their text.
	 */
	private static void migrateExistingSpatialLocations (Connection conn)
	        throws SQLException, IOException
	{
            int srs = getSRS (conn);

            // Convert each old_location into the location geometry, then drop the old_location column.
            PreparedStatement ps_select = null;
            PreparedStatement ps_update = null;
            ResultSet rs = null;

            long failures = 0;
            try
            {
                String query = "SELECT SPATIAL_LOCATION_ID, OLD_LOCATION from SPATIAL.SPATIAL_LOCATION WHERE OLD_LOCATION IS NOT NULL";
                ps_select = conn.prepareStatement (query);
                // ST_GeomFromText takes the text and the SRS id; the CAST gives the second
                // parameter marker the type INTEGER.
                query = "UPDATE SPATIAL.SPATIAL_LOCATION SET LOCATION = DB2GSE.ST_GeomFromText(?, CAST(? AS INTEGER)), OLD_LOCATION = NULL WHERE SPATIAL_LOCATION_ID = ?";
                ps_update = conn.prepareStatement (query);
                try
                {
                    rs = ps_select.executeQuery ();
                    while (rs.next ())
                    {
                        long id = rs.getLong (1);
                        String location = rs.getString (2);
                        // Blank text is skipped without counting as a failure, so it does not
                        // prevent the column drop.
                        if (location.trim ().length () > 0)
                        {
                            ps_update.setString (1, location);
                            ps_update.setInt (2, srs);
                            ps_update.setLong (3, id);
                            try
                            {
                                ps_update.execute ();
                            }	
                            catch (SQLException e)
                            {
                                ++failures;							
                                System.out.println(MessageFormat.format(getMessage("LocationMigrationFailure"),
                                                                new Object[] {location, String.valueOf (id), String.valueOf (e.getErrorCode ())}));							
                            }
                        }						
                    }
                }				
                finally
                {
                    close (rs);
                }				
            }
            finally
            {
                close (ps_select);
                close (ps_update);
            }

            // Any single failed row leaves OLD_LOCATION in place, so its text is not lost.
            if (failures == 0)
            {
                Statement stmt = null;
                try
                {
                    stmt = conn.createStatement ();
                    stmt.execute ("ALTER TABLE SPATIAL.SPATIAL_LOCATION DROP COLUMN OLD_LOCATION");
				
                    // Reorg the table
                    stmt.execute ("CALL SYSPROC.ADMIN_CMD( 'REORG TABLE SPATIAL.SPATIAL_LOCATION USE TEMPSPACE1' )");
                }
                finally
                {
                    close (stmt);
                }
            }
	}
	
	/**
	 * Runs the statements loadScripts produced in file order on one Statement and prints a dot for
	 * each. On an SQL error it prints the failing statement and rethrows, so the calling step
	 * stops with its negative version marker still set.
	 */
	private static void executeScripts(Connection conn,  URL upgrade, String exportPath, String terminator) throws SQLException,IOException {
		Statement stmt = null;
		String sql = null;
		try {
			List<String> scripts = loadScripts(upgrade, exportPath,terminator);

            stmt = conn.createStatement();

            for (Iterator<String> it = scripts.iterator(); it.hasNext();) {
                sql = it.next();
                System.out.print('.'); // Progress indicator
                stmt.execute(sql);
            }
            System.out.println();
        }
        catch (SQLException e) {
            System.out.println();
            System.out.println(sql);  // Outputs the statement which has just failed to execute successfully
            throw e;  // throw the exception so that the program execution stops immediately
        }
        finally {
            close(stmt);
        }
	}

	/**
	 * Splits a UTF-8 script into statements. Lines whose trimmed text starts with -- are dropped,
	 * and the other lines are trimmed and joined with spaces until one ends with the terminator.
	 * That terminator is stripped, and when an export path is given, ${exportPath} is replaced in
	 * the statement.
	 */
	private static List<String> loadScripts(URL from, String exportPath, String terminator) throws IOException {

		List<String> scripts = new ArrayList<String>();

		BufferedReader reader = new BufferedReader( new InputStreamReader(from.openStream(), "UTF-8"));
		String s = reader.readLine();
		// Only an exact match on the first line is skipped here; any other comment line is dropped
		// by the -- check below.
		if ("--<ScriptOptions statementTerminator=\";\"/>".equals(s))
			s = reader.readLine(); // skip the script options line

		StringBuilder sb = new StringBuilder();
		while(s != null) {
			if (!s.trim().startsWith("--")) {
				s = s.trim();
				// A line ends a statement only when its trimmed text ends with the terminator. For
				// example, the lines CREATE TABLE T ( and A INT); give CREATE TABLE T ( A INT). A
				// terminator in the middle of a line does not split the statement.
				if(s.endsWith(terminator)){
					sb.append(' ');
					sb.append(s.substring(0, s.length()-1));
					String script = sb.toString().trim();
					
					// A line holding only the terminator yields an empty statement, which is
					// dropped.
					if(script.length() > 0){

						// Substitute the export path placeholder
						if(exportPath!=null){
							script=script.replace("${exportPath}",exportPath);
						}
						scripts.add(script);
					}
					sb = new StringBuilder();
				}
				else{
					sb.append(' ');
					sb.append(s);
				}
			}
			s = reader.readLine();
		}

		// Text after the last terminator is still returned as a final statement.
		if(sb.length() > 0){
			String script = sb.toString().trim();
			if(script.length() > 0){
				scripts.add(script);
			}
		}
		return scripts;
	}

	/**
	 * Returns the stored version, or deduces it when the row is missing. If
	 * CFFACT.DIGITAL_FINGERPRINT exists the version is 1503, otherwise 1502, and that value is
	 * inserted so later runs read it directly.
	 */
	private static int getSchemaVersion(Connection conn) throws SQLException {

		int version = -1;

		Statement stmt = null;
		ResultSet rs = null;
		try {
			stmt = conn.createStatement();
			rs = stmt.executeQuery("SELECT VALUE FROM CFCONFIG.SYSTEM_PROPS WHERE STEREOTYPE = 'CF.SCHEMA.VERSION'");
			if (rs.next()) {
				// If there is a system property called CF.SCHEMA.VERSION, just use it
				version = rs.getInt(1);
			}
			else {
				// If there is no version in the database, try and deduce it from the database
				rs.close();
				// Nulled before the metadata call so that, if getTables throws, the finally block
				// does not close the same result set twice.
				rs = null;
				rs = conn.getMetaData().getTables(null, "CFFACT", "DIGITAL_FINGERPRINT", new String[] { "TABLE" } );
				if (rs.next()) {
					// If there is a table called DIGITAL_FINGERPRINT, this is FP3
					version = 1503;
				}
				else {
					// If not, version is assumed to be FP2
					version = 1502;
				}

				// And set the version now
				stmt.execute("INSERT INTO CFCONFIG.SYSTEM_PROPS (NAME, DESCRIPTION, STEREOTYPE , VALUE) "
						+ "VALUES ('CounterFraud Schema Version', 'The version of the CounterFraud database schema', "
						+ "'CF.SCHEMA.VERSION', '"
						+ version + "')");
			}
		} finally {
			close(rs);
			close(stmt);
		}
		return version;
	}

	/**
	 * Uses 1003 when no CF.DB.SRS row exists; otherwise the first row's value is used.
	 */
	private static int getSRS(Connection conn) throws SQLException,IOException{

		// Default SRS id used when CF.DB.SRS is not set
		int srs = 1003;

		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			final String query = "SELECT VALUE FROM CFCONFIG.SYSTEM_PROPS WHERE STEREOTYPE = 'CF.DB.SRS'";
			stmt = conn.prepareStatement(query);
			rs = stmt.executeQuery();
			if(rs.next()){
				// If there is a system property called CF.DB.SRS, just use it
				srs = rs.getInt(1);
			}
		} finally {
			close(rs);
			close(stmt);
		}
		return srs;
	}
	
	/**
	 * Both close helpers swallow any Throwable, so cleanup in a finally block does not replace the
	 * exception that is already propagating.
	 */
	private static void close(Statement s) {
		if(s!=null){
			try{
				s.close();
			}catch(Throwable t){}
		}
	}

	private static void close(ResultSet rs) {
		if(rs!=null){
			try{
				rs.close();
			}catch(Throwable t){}
		}
	}
}
