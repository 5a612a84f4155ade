package com.ibm.casemgmt.cm8.api;

import com.ibm.mm.sdk.common.DKComponentTypeDefICM;
import com.ibm.mm.sdk.common.DKDDO;
import com.ibm.mm.sdk.common.DKDatastoreDefICM;
import com.ibm.mm.sdk.common.DKException;
import com.ibm.mm.sdk.common.DKFolder;
import com.ibm.mm.sdk.common.DKItemTypeDefICM;
import com.ibm.mm.sdk.common.DKLobICM;
import com.ibm.mm.sdk.common.DKNVPair;
import com.ibm.mm.sdk.common.DKParts;
import com.ibm.mm.sdk.common.DKPid;
import com.ibm.mm.sdk.common.DKPidICM;
import com.ibm.mm.sdk.common.DKResults;
import com.ibm.mm.sdk.common.DKRetrieveOptionsICM;
import com.ibm.mm.sdk.common.PUtil;
import com.ibm.mm.sdk.common.dkCollection;
import com.ibm.mm.sdk.common.dkIterator;
import com.ibm.mm.sdk.logtool.DKLogException;
import com.ibm.mm.sdk.server.DKDatastoreICM;

import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

public final class CM8Datastore {
	
	private static final Logger logger = LogManager.getLogger("com.ibm.casemgmt.cm8.api");

	// CM8 Core Service Connection Parameters
	private String cmLibraryServerConnectionName = null;
	private String cmLibraryServerDatabaseName = null;
	private String userName1 = null;
	private String userInfo1 = null;
	private String dateTime1 = null;
	private String userName2 = null;
	private String userInfo2 = null;
	private String dateTime2 = null;
	private String hostName = null;
	private String portNum = null;
	private String cmSchema = null;

	// CM8 Data Store Connection
	private DKDatastoreICM dsICM = null;
	
	// Connection Related Parameters
	private byte[] obscKey1 = null;
	private byte[] obscKey2 = null;
	
	private String dbConnType = null;
	private String jdbcDriver = null;
	private String dbUserName1 = null;
	private String dbUserInfo1 = null;
	private String dbUserName2 = null;
	private String dbUserInfo2 = null;
	private String jdbcUrl = null;
	
	/**
	 * Set by connect(), connectStd() and bootStrapCM8() on failure and never cleared, so it may
	 * describe an earlier attempt.
	 */
	private Exception lastException = null;

	private static final int g_keyBytes = 16;
	private static final boolean OLD_ENCRYPTION = false;
	
	public Exception getLastException() {
		return lastException;
	}
	
	
	/*
	 * Provides access to the underlying DKDatastoreICM connection
	 * @return 	the DKDatastoreICM, or null when not connected
	 */
	public DKDatastoreICM getCM8Datastore() {
		return dsICM;
	}

	/**
	 * Compared with the result of validateConnection() before every operation that reconnects.
	 */
	private final short CONNECTION_OK = 0;
	private final short CONNECTION_INVALID = 1;	
	private final short CONNECTION_NO_CONNECTION = 2;
	private final short CONNECTION_UNKNOWN = 3;
	
	//---------------------
	// Dates
	//---------------------
	public	static final String		TIMEZONE_GMT = "GMT";

	//---------------------
	// Design time mappings 
	//---------------------
	// Item Types to be filtered out to get a listing of Mapped/Unmapped Item Types
	static final String TYPE_ICMDRFOLDERS = "ICMDRFOLDERS";
	static final String TYPE_ICMFORMS = "ICMFORMS";
	static final String TYPE_ICMSAVEDSEARCH = "ICMSAVEDSEARCH";
	static final String TYPE_ICMPROXYFDRS = "ICMPROXYFDRS";
	
	// Pre-defined CM8 Item Types
	static final String TYPE_ClbLibrary = "ClbLibrary";
	static final String TYPE_ClbFolder = "ClbFolder";
	static final String TYPE_ClbDraft = "ClbDraft";
	static final String TYPE_CmisDocument = "CmisDocument";
	static final String TYPE_ClbSavedSearch = "ClbSavedSearch";
	static final String TYPE_ClbApplication = "ClbApplication";
	
	//---------------------
	// Item Type Name for Proxy Case Folder 
	public static final String ITEMTYPE_PROXYCASEFOLDER = "ICMPROXYFDRS";
	/**
	 * These attribute names must match the attributes of the proxy folder item type;
	 * createCaseProxyFolder sets each one by name.
	 */
	public static final String ATTRIBUTE_ICM_CM_CASEFOLDERID = "ICM_CM_CaseGUID";
	public static final String ATTRIBUTE_ICM_CM_CASEID = "ICM_CM_CaseID";
	public static final String ATTRIBUTE_ICM_CM_INITDOCPID = "ICM_CM_InitDocID";
	public static final String ATTRIBUTE_ICM_CM_OBJSTORE = "ICM_CM_OBJStore";
	public static final String ATTRIBUTE_ICM_CM_SOLUTION = "ICM_CM_Solution";
	public static final String ATTRIBUTE_ICM_CM_CASETYPE = "ICM_CM_CaseType";
	public static final String ATTRIBUTE_ICM_CM_CASEFOLDER = "ICM_CM_CaseFdr";
	public static final String ATTRIBUTE_ICM_CM_CASEYY = "ICM_CM_CaseYY";
	public static final String ATTRIBUTE_ICM_CM_CASEMM = "ICM_CM_CaseMM";
	public static final String ATTRIBUTE_ICM_CM_CASEDD = "ICM_CM_CaseDD";
	public static final String ATTRIBUTE_ICM_CM_CASEHH = "ICM_CM_CaseHH";
	public static final String ATTRIBUTE_ICM_CM_CASETS = "ICM_CM_CaseTS";
	
	//---------------------------------
	// Datastore Type Keys
	public static final String DBREPTYPEKEY_DB2 = "DB2";
	public static final String DBREPTYPEKEY_ORACLE = "ORA";
	
	//---------------------------------
	// CM Errors
	public static final int CM8_DATA_OBJECT_NOT_FOUND = 491; //DGL0491A


	/*
	 * Private constructor that initializes class variables with parameters received
	 * @param	cmLibraryServerConnectionName     name of the connection for CM8 Library Server
	 * @param	cmLibraryServerDatabaseName       database name for CM8 Library Server
	 * @param	cmSchema                          schema for CM8 Library Server
	 * @param	userName                          user name for the database connection
	 * @param	userInfo                          user info for the database connection
	 * @return 	CM8Datastore object for the CM8 Library Server
	 */
	private CM8Datastore( String cmLibraryServerConnectionName,
						  String cmLibraryServerDatabaseName,
						  String cmSchema,
						  String userName1,
						  String userInfo1,
						  String dateTime1,
						  String userName2,
						  String userInfo2,
						  String dateTime2,
						  String hostName,
						  String portNum ) {

		this.cmLibraryServerConnectionName = cmLibraryServerConnectionName;
		this.cmLibraryServerDatabaseName = cmLibraryServerDatabaseName;
		this.cmSchema = cmSchema;
		this.userName1 = userName1;
		this.userInfo1 = userInfo1;
		this.dateTime1 = dateTime1;
		this.userName2 = userName2;
		this.userInfo2 = userInfo2;
		this.dateTime2 = dateTime2;
		this.hostName = hostName;
		this.portNum = portNum;
		
	}


	/*
	 * Private constructor that initializes class variables with parameters received
	 * @param	cmLibraryServerConnectionName     name of the connection for CM8 Library Server
	 * @param	cmLibraryServerDatabaseName       database name for CM8 Library Server
	 * @param	hostName                          host name of CM8 Library Server
	 * @param	portNum                           port num of CM8 Library Server
	 * @param	cmSchema                          schema for CM8 Library Server
	 * @param	authToken                         authentication token (not stored)
	 * @param	userName                          user name for the database connection
	 * @param	userInfo                          user info for the database connection
	 * @return 	CM8Datastore object for the CM8 Library Server
	 */
	private CM8Datastore( String cmLibraryServerConnectionName,
						  String cmLibraryServerDatabaseName,
						  String hostName,
						  String portNum,
						  String cmSchema,
						  String authToken,
						  String userName1,
						  String userInfo1,
						  String dateTime1,
						  String userName2,
						  String userInfo2,
						  String dateTime2 ) {

		this.cmLibraryServerConnectionName = cmLibraryServerConnectionName;
		this.cmLibraryServerDatabaseName = cmLibraryServerDatabaseName;
		this.hostName = hostName;
		this.portNum = portNum;
		this.cmSchema = cmSchema;
		this.userName1 = userName1;
		this.userInfo1 = userInfo1;
		this.dateTime1 = dateTime1;
		this.userName2 = userName2;
		this.userInfo2 = userInfo2;
		this.dateTime2 = dateTime2;
		
	}


	/*
	 * Private constructor: stores the connection details for CM8 Library Server.
	 * The authToken and date parts (yyyy, mm, dd, hh) are not stored.
	 * @return 	CM8Datastore object for CM8 Library Server
	 */
	private CM8Datastore( String cmLibraryServerConnectionName,
						  String cmLibraryServerDatabaseName,
						  String hostName,
						  String portNum,
						  String cmSchema,
						  String authToken,
						  String userName1,
						  String userInfo1,
						  String dateTime1,
						  String userName2,
						  String userInfo2,
						  String dateTime2,
						  String yyyy,
						  String mm,
						  String dd,
						  String hh ) {

		this.cmLibraryServerConnectionName = cmLibraryServerConnectionName;
		this.cmLibraryServerDatabaseName = cmLibraryServerDatabaseName;
		this.hostName = hostName;
		this.portNum = portNum;
		this.cmSchema = cmSchema;
		this.userName1 = userName1;
		this.userInfo1 = userInfo1;
		this.dateTime1 = dateTime1;
		this.userName2 = userName2;
		this.userInfo2 = userInfo2;
		this.dateTime2 = dateTime2;
		
	}


	/*
	 * Private constructor that initializes class variables with parameters received
	 * @param	cmLibraryServerConnectionName     name of the connection for CM8 Library Server
	 * @param	cmLibraryServerDatabaseName       database name for CM8 Library Server
	 * @param	hostName                          host name of CM8 Library Server
	 * @param	portNum                           port num of CM8 Library Server
	 * @param	cmSchema                          schema for CM8 Library Server
	 * @param	authToken                         authentication token (not stored)
	 * @param	userName                          user name for the database connection 1
	 * @param	userInfo                          user info for the database connection 1
	 * @param	dateTime                          date/time for the database connection 1
	 * @param	userName                          user name for the database connection 2
	 * @param	userInfo                          user info for the database connection 2
	 * @param	dateTime                          date/time for the database connection 2
	 * @param	obscKey1                          obscured key 1 for the database connection
	 * @param	obscKey2                          obscured key 2 for the database connection
	 * @param	dbConnType                        database connection type: DB2 or Oracle
	 * @param	jdbcDriver                        JDBC Driver
	 * @param	dbUserName1                       database user name 1
	 * @param	dbUserInfo1                       database user info 1
	 * @param	dbUserName2                       database user name 2
	 * @param	dbUserInfo2                       database user info 2
	 * @param	jdbcUrl                           JDBC URL
	 * @return 	CM8Datastore object for CM8 Library Server
	 */
	private CM8Datastore( String cmLibraryServerConnectionName,
						  String cmLibraryServerDatabaseName,
						  String hostName,
						  String portNum,
						  String cmSchema,
						  String authToken,
						  String userName1,
						  String userInfo1,
						  String dateTime1,
						  String userName2,
						  String userInfo2,
						  String dateTime2,
						  String yyyy,
						  String mm,
						  String dd,
						  String hh,
						  byte[] obscKey1,
						  byte[] obscKey2,
						  String dbConnType,
						  String jdbcDriver,
						  String dbUserName1,
						  String dbUserInfo1, 
						  String dbUserName2,
						  String dbUserInfo2,
						  String jdbcUrl ) {

		this.cmLibraryServerConnectionName = cmLibraryServerConnectionName;
		this.cmLibraryServerDatabaseName = cmLibraryServerDatabaseName;
		this.hostName = hostName;
		this.portNum = portNum;
		this.cmSchema = cmSchema;
		this.userName1 = userName1;
		this.userInfo1 = userInfo1;
		this.dateTime1 = dateTime1;
		this.userName2 = userName2;
		this.userInfo2 = userInfo2;
		this.dateTime2 = dateTime2;
		this.obscKey1 = obscKey1;
		this.obscKey2 = obscKey2;
		this.dbConnType = dbConnType;
		this.jdbcDriver = jdbcDriver;
		this.dbUserName1 = dbUserName1;
		this.dbUserInfo1 = dbUserInfo1;
		this.dbUserName2 = dbUserName2;
		this.dbUserInfo2 = dbUserInfo2;
		this.jdbcUrl = jdbcUrl;
		
	}

	
	/**
	 * Same fields as the first constructor. The date parts are not stored.
	 */
	private CM8Datastore( String cmLibraryServerConnectionName,
						  String cmLibraryServerDatabaseName,
						  String cmSchema,
						  String userName1,
						  String userInfo1,
						  String dateTime1,
						  String userName2,
						  String userInfo2,
						  String dateTime2,
						  String hostName,
						  String portNum,
						  String yyyy,
						  String mm,
						  String dd,
						  String hh ) {

		this.cmLibraryServerConnectionName = cmLibraryServerConnectionName;
		this.cmLibraryServerDatabaseName = cmLibraryServerDatabaseName;
		this.cmSchema = cmSchema;
		this.userName1 = userName1;
		this.userInfo1 = userInfo1;
		this.dateTime1 = dateTime1;
		this.userName2 = userName2;
		this.userInfo2 = userInfo2;
		this.dateTime2 = dateTime2;
		this.hostName = hostName;
		this.portNum = portNum;
		
	}


	/**
	 * Like the previous constructor, plus the obscured keys and database settings. The key arrays
	 * are kept by reference.
	 */
	private CM8Datastore( String cmLibraryServerConnectionName,
						  String cmLibraryServerDatabaseName,
						  String cmSchema,
						  String userName1,
						  String userInfo1,
						  String dateTime1,
						  String userName2,
						  String userInfo2,
						  String dateTime2,
						  String hostName,
						  String portNum,
						  String yyyy,
						  String mm,
						  String dd,
						  String hh,
						  byte[] obscKey1,
						  byte[] obscKey2,
						  String dbConnType,
						  String jdbcDriver,
						  String dbUserName1,
						  String dbUserInfo1, 
						  String dbUserName2,
						  String dbUserInfo2,
						  String jdbcUrl ) {

		this.cmLibraryServerConnectionName = cmLibraryServerConnectionName;
		this.cmLibraryServerDatabaseName = cmLibraryServerDatabaseName;
		this.cmSchema = cmSchema;
		this.userName1 = userName1;
		this.userInfo1 = userInfo1;
		this.dateTime1 = dateTime1;
		this.userName2 = userName2;
		this.userInfo2 = userInfo2;
		this.dateTime2 = dateTime2;
		this.hostName = hostName;
		this.portNum = portNum;
		this.obscKey1 = obscKey1;
		this.obscKey2 = obscKey2;
		this.dbConnType = dbConnType;
		this.jdbcDriver = jdbcDriver;
		this.dbUserName1 = dbUserName1;
		this.dbUserInfo1 = dbUserInfo1;
		this.dbUserName2 = dbUserName2;
		this.dbUserInfo2 = dbUserInfo2;
		this.jdbcUrl = jdbcUrl;
		
	}


	/*
	 * Default constructor.
	 * @param void
	 * @return CM8Datastore object for CM8 Library Server
	 */
	public CM8Datastore() {
	}


	//
	// ItemTypeAttribs:  Class to hold ItemType information
	//									
	static public class ItemTypeAttribs 
	{
		private String symbolicName = null;
		private String displayName = null;
		private String description = null;
		private int id = 0;
		
		public String getSymbolicName() {
			return this.symbolicName;
		}

		public String getDisplayName() {
			return this.displayName;
		}

		public String getDescription() {
			return this.description;
		}

		public int getId() {
			return this.id;
		}

		/**
		 * Fixed strings, the same for every item type; they are not read from the item type
		 * definition.
		 */
		public String getBaseId() {
			return "cmis:document";
		}

		public String getCreatable() {
			return "true";
		}
	
		public String getFileable() {
			return "true";
		}

		public String getQueryable() {
			return "true";
		}
		
		public String getFulltextIndexed() {
			return "false";
		}
				
		public String getIncludedInSupertypeQuery() {
			return "true";
		}
				
		public String getControllablePolicy() {
			return "true";
		}
				
		public String getControllableACL() {
			return "true";
		}
				
		public String getVersionable() {
			return "true";
		}
				
		public String getContentStreamAllowed() {
			return "allowed";
		}
				
		public ItemTypeAttribs(String symbolicName, String displayName, String description, int id) {
			this.symbolicName = symbolicName;
			this.displayName = displayName;
			this.description = description;
			this.id = id;
		}
			
	}

	
	/*
	 * Function to store the connection details for CM8 Library Server
	 * @param	cmLibraryServerConnectionName     name of the connection for CM8 Library Server
	 * @param	cmLibraryServerDatabaseName       database name for CM8 Library Server
	 * @param	cmSchema                          schema for CM8 Library Server 
	 * @param	userName                          user name for the database connection
	 * @param	userInfo                          user info for the database connection
	 * @return 	CM8Datastore object for CM8 Library Server
	 */
	static public CM8Datastore createDatastore( String cmLibraryServerConnectionName,
						                        String cmLibraryServerDatabaseName,
						                        String cmSchema,
						                        String userName1,
						                        String userInfo1,
						                        String dateTime1,
						                        String userName2,
						                        String userInfo2,
						                        String dateTime2,
						                        String hostName,
						                        String portNum ) {

        // In createDatastore, schema comes third and host and port come last.
        return( new CM8Datastore( cmLibraryServerConnectionName, cmLibraryServerDatabaseName, cmSchema, userName1, userInfo1, dateTime1, userName2, userInfo2, dateTime2, hostName, portNum ) );

    }


	/*
	 * Function to store the connection details for CM8 Library Server
	 * @param	cmLibraryServerConnectionName     name of the connection for CM8 Library Server
	 * @param	cmLibraryServerDatabaseName       database name for CM8 Library Server
	 * @param	cmHost                            host name of CM8 Library Server
	 * @param	cmPort                            port num of CM8 Library Server
	 * @param	cmSchema                          schema for CM8 Library Server 
	 * @param	authToken                         authentication token for the database connection
	 * @param	userName                          user name for the database connection
	 * @param	userInfo                          user info for the database connection
	 * @return 	CM8Datastore object for CM8 Library Server
	 */
	static public CM8Datastore createDatastoreWithToken( String cmLibraryServerConnectionName,
		                                                 String cmLibraryServerDatabaseName,
						                                 String cmHost,
						                                 String cmPort,
						                                 String cmSchema,
						                                 String authToken,
						                                 String userName1,
						                                 String userInfo1,
						                                 String dateTime1,
						                                 String userName2,
						                                 String userInfo2,
						                                 String dateTime2 ) {

		// createDatastoreWithToken takes host and port before schema, unlike createDatastore.
		// authToken is not kept.
		return( new CM8Datastore( cmLibraryServerConnectionName, cmLibraryServerDatabaseName, cmHost, cmPort, cmSchema, authToken, userName1, userInfo1, dateTime1, userName2, userInfo2, dateTime2 ) );
		
	}


	static public CM8Datastore createDatastore( String cmLibraryServerConnectionName,
						                        String cmLibraryServerDatabaseName,
						                        String cmSchema,
						                        String userName1,
						                        String userInfo1,
						                        String dateTime1,
						                        String userName2,
						                        String userInfo2,
						                        String dateTime2,
						                        String hostName,
						                        String portNum,
						                        String yyyy,
						                        String mm,
						                        String dd,
						                        String hh ) {

        return( new CM8Datastore( cmLibraryServerConnectionName, cmLibraryServerDatabaseName, cmSchema, userName1, userInfo1, dateTime1, userName2, userInfo2, dateTime2, hostName, portNum, yyyy, mm, dd, hh ) );

    }


	static public CM8Datastore createDatastore( String cmLibraryServerConnectionName,
						                        String cmLibraryServerDatabaseName,
						                        String cmSchema,
						                        String userName1,
						                        String userInfo1,
						                        String dateTime1,
						                        String userName2,
						                        String userInfo2,
						                        String dateTime2,
						                        String hostName,
						                        String portNum,
						                        String yyyy,
						                        String mm,
						                        String dd,
						                        String hh,
						                        byte[] obscKey1,
						                        byte[] obscKey2,
						                        String dbConnType,
						                        String jdbcDriver,
						                        String dbUserName1,
						                        String dbUserInfo1, 
						                        String dbUserName2,
						                        String dbUserInfo2,
						                        String jdbcUrl ) {

        // obscKey1 and obscKey2 are stored by reference, not copied.
        return( new CM8Datastore( cmLibraryServerConnectionName, cmLibraryServerDatabaseName, cmSchema, userName1, userInfo1, dateTime1, userName2, userInfo2, dateTime2, hostName, portNum, yyyy, mm, dd, hh, obscKey1, obscKey2, dbConnType, jdbcDriver, dbUserName1, dbUserInfo1, dbUserName2, dbUserInfo2, jdbcUrl ) );

    }


	static public CM8Datastore createDatastoreWithToken( String cmLibraryServerConnectionName,
		                                                 String cmLibraryServerDatabaseName,
						                                 String cmHost,
						                                 String cmPort,
						                                 String cmSchema,
						                                 String authToken,
						                                 String userName1,
						                                 String userInfo1,
						                                 String dateTime1,
						                                 String userName2,
						                                 String userInfo2,
						                                 String dateTime2,
							                             String yyyy,
							                             String mm,
							                             String dd,
							                             String hh ) {

		return( new CM8Datastore( cmLibraryServerConnectionName, cmLibraryServerDatabaseName, cmHost, cmPort, cmSchema, authToken, userName1, userInfo1, dateTime1, userName2, userInfo2, dateTime2, yyyy, mm, dd, hh ) );
		
	}


	static public CM8Datastore createDatastoreWithToken( String cmLibraryServerConnectionName,
		                                                 String cmLibraryServerDatabaseName,
						                                 String cmHost,
						                                 String cmPort,
						                                 String cmSchema,
						                                 String authToken,
						                                 String userName1,
						                                 String userInfo1,
						                                 String dateTime1,
						                                 String userName2,
						                                 String userInfo2,
						                                 String dateTime2,
							                             String yyyy,
							                             String mm,
							                             String dd,
							                             String hh,
														 byte[] obscKey1,
														 byte[] obscKey2,
														 String dbConnType,
														 String jdbcDriver,
														 String dbUserName1,
														 String dbUserInfo1, 
														 String dbUserName2,
														 String dbUserInfo2,
														 String jdbcUrl ) {

		return( new CM8Datastore( cmLibraryServerConnectionName, cmLibraryServerDatabaseName, cmHost, cmPort, cmSchema, authToken, userName1, userInfo1, dateTime1, userName2, userInfo2, dateTime2, yyyy, mm, dd, hh, obscKey1, obscKey2, dbConnType, jdbcDriver, dbUserName1, dbUserInfo1, dbUserName2, dbUserInfo2, jdbcUrl ) );
		
	}


	static public CM8Datastore createDatastore() {

        // Every connection field stays null. connect() then fails in constructJDBCURL and returns
        // false.
        return( new CM8Datastore( ) );

    }


	/*
	 * Non-static Function to connect to CM8 Library Server
	 * @param	cmServer	Server details for CM8 Library Server (unused)
	 * @param	userName	user name to be used for CM8 Library Server
	 * @param	passWord	password to be used for CM8 Library Server
	 * @return 	true if connected, otherwise false
	 */
	public boolean connect(String cmServer, String userName, String passWord) {
		// Connects with an empty options string; cmServer plays no part. lastException is not
		// updated here.
		try {
			dsICM = new DKDatastoreICM();
			dsICM.connect( cmLibraryServerConnectionName, userName, passWord, "" );
		} catch (Exception e) {
			dsICM = null;
			e.printStackTrace();
			logException(e);
			return false;
		}
		return true;
	}


	// Overloaded function: connects with the obscured credentials, falling back to the second set

	public boolean connect() {
		// Each credential is decrypted with the connection name as part1, dateTime1/dateTime2 as
		// part2 and obscKey1/obscKey2. These must equal the values used with authHelperE when the
		// stored strings were made. If the first set fails, the second set is tried. Only a
		// failure of the second attempt returns false and sets lastException.
		try {
			dsICM = new DKDatastoreICM();
			String  jdbcURL = constructJDBCURL();
			PUtil.logTraceMessage( "JDBCURL=" + jdbcURL );
			String options = "";
			options =  "REPTYPE=" + dbConnType;
			options += ";DBAUTH=SERVER;SCHEMA=" + cmSchema + ";" + jdbcURL + ";JDBCDRIVER=" + jdbcDriver + ";SSO=FALSE";
			//
			String du = "";
			String da = "";
			String dbu = "";
			String dba = "";
			// authHelperD returns "" on failure instead of throwing. A bad value therefore leads
			// to a connect attempt with a blank field, and this catch sees only exceptions that
			// escape authHelperD.
			try {
				du  = authHelperD( cmLibraryServerConnectionName, dateTime1, obscKey1, userName1 );
				da  = authHelperD( cmLibraryServerConnectionName, dateTime1, obscKey1, userInfo1 );
				dbu = authHelperD( cmLibraryServerConnectionName, dateTime1, obscKey1, dbUserName1 );
				dba = authHelperD( cmLibraryServerConnectionName, dateTime1, obscKey1, dbUserInfo1 );
			} catch ( Exception e ) {
				logException(e);
			}
			//
			String dbUserOption = ";SQLUID=" + dbu + ";SQLPWD=" + dba;
			String opt = options +  dbUserOption;
			// Only options is logged. The SQLUID/SQLPWD part exists only in opt.
			logDetail("CM8Datastore::connect options: " + options );
			//
			try {
				dsICM.connect( cmLibraryServerConnectionName, du, da, opt );
			} catch ( Exception e ) {
				// Any exception from the first attempt triggers the second set, not only a
				// rejected login. The same dsICM instance is used for the retry.
				logException(e);
				//
				du  = authHelperD( cmLibraryServerConnectionName, dateTime2, obscKey2, userName2 );
				da  = authHelperD( cmLibraryServerConnectionName, dateTime2, obscKey2, userInfo2 );
				dbu = authHelperD( cmLibraryServerConnectionName, dateTime2, obscKey2, dbUserName2 );
				dba = authHelperD( cmLibraryServerConnectionName, dateTime2, obscKey2, dbUserInfo2 );
				dbUserOption =  ";SQLUID=" + dbu + ";SQLPWD=" + dba;
				opt = options +  dbUserOption;
				dsICM.connect( cmLibraryServerConnectionName, du, da, opt );
			}
		} catch (Exception e) {
			lastException = new Exception( e );
			dsICM = null;
			e.printStackTrace();
			logException(e);
			return false;
		}
		return true;
	}
	
	
	public boolean connectStd() {
		// Same sequence as connect(), but the stored user and database fields are passed as they
		// are, with no decryption. A failed first attempt sets lastException even when the second
		// attempt succeeds.
		try {
			dsICM = new DKDatastoreICM();
			String  jdbcURL = constructJDBCURL();
			PUtil.logTraceMessage( "JDBCURL=" + jdbcURL );
			String options = "";
			options =  "REPTYPE=" + dbConnType;
			options += ";DBAUTH=SERVER;SCHEMA=" + cmSchema + ";" + jdbcURL + ";JDBCDRIVER=" + jdbcDriver + ";SSO=FALSE";
			//
			String dbUserOption = ";SQLUID=" + dbUserName1 + ";SQLPWD=" + dbUserInfo1;
			String opt = options +  dbUserOption;
			logDetail("CM8Datastore::connect options: " + options );
			//
			try {
				dsICM.connect( cmLibraryServerConnectionName, userName1, userInfo1, opt );
			} catch ( Exception e ) {
				lastException = new Exception( e );
				logException(e);
				//
				dbUserOption =  ";SQLUID=" + dbUserName2 + ";SQLPWD=" + dbUserInfo2;
				opt = options +  dbUserOption;
				dsICM.connect( cmLibraryServerConnectionName, userName2, userInfo2, opt );
			}
		} catch (Exception e) {
			lastException = new Exception( e );
			dsICM = null;
			e.printStackTrace();
			logException(e);
			return false;
		}
		return true;
	}
	
	
	/*
	 * Non-static Function  to connect to CM8 Library Server with Auth Token
	 * @param	void
	 * @return 	true if connected, otherwise false
	 */
	public boolean connectToken() {
		return connect();
	}

	
	/*
	 * Non-static Function to disconnect from CM8 Library Server
	 * @param	void
	 * @return 	None
	 */
	public void disconnect() {
		if ( dsICM != null ) {
			// dsICM is cleared only when both disconnect and destroy succeed. After an exception
			// the field keeps the old reference.
			try {
				dsICM.disconnect();
				dsICM.destroy();
				dsICM = null;
			} catch (Exception e) {
				e.printStackTrace();
				logException(e);
			}
		}
	}
	
	
	/*
	 * Non-static Function to get all the ItemTypes in CM8 Library Server of the Datastore
	 * @param	void
	 * @return 	Map listing all the ItemTypes in the connected Datastore, or null if none
	 */
	public Map<String, String> getAllItemTypes() throws Exception {
		// Needs a connection; a null dsICM throws NullPointerException to the caller. Returns
		// null, not an empty map, when no type passes the filters. Names are the keys, so a
		// repeated name keeps the last description.
		int itemCount = 0;
		Map<String, String> mapItemTypes = new HashMap<String, String>();
		DKDatastoreDefICM dsDef = (DKDatastoreDefICM) dsICM.datastoreDef();
		dkCollection mixedRootAndViewDefs = dsDef.listEntities( 1 );
		dkIterator iter = mixedRootAndViewDefs.createIterator();
		while (iter.more()) {
			DKComponentTypeDefICM def = (DKComponentTypeDefICM) iter.next();

			if (def.isRoot() && !def.isView()) {
				DKItemTypeDefICM itDef = (DKItemTypeDefICM ) def;
				if(itDef.getClassification()!=3) {
				String	itemName = itDef.getName();
				// Names are compared exactly and case-sensitively. Matching types are left out of
				// the result.
				if( itemName.compareTo( TYPE_ICMDRFOLDERS ) == 0 ||
					itemName.compareTo( TYPE_ICMFORMS ) == 0 ||
					itemName.compareTo( TYPE_ICMSAVEDSEARCH ) == 0  ||
					itemName.compareTo( TYPE_ICMPROXYFDRS ) == 0 ||
					itemName.compareTo( TYPE_ClbLibrary ) == 0 ||
					itemName.compareTo( TYPE_ClbFolder ) == 0  ||
					itemName.compareTo( TYPE_ClbDraft ) == 0 ||
					itemName.compareTo( TYPE_CmisDocument ) == 0 ||
					itemName.compareTo( TYPE_ClbSavedSearch ) == 0  ||
					itemName.compareTo( TYPE_ClbApplication ) == 0 )
						;
				else {
					mapItemTypes.put( itemName, itDef.getDescription() );
					itemCount++;
					PUtil.logTraceMessage( "ItemType: " + itDef.getName() );
				}
				}
			}
		}
		
		if (itemCount == 0)
			return null;
		else
			return mapItemTypes;
	}


	/*
	 * Non-static Function  to create a Proxy Case Folder, or return the existing one for the case folder GUID
	 * @param	caseFolderId		GUID of the case folder
	 * @param	caseId				case identifier
	 * @param	initiatingDocPid	PID of the initiating document to file into the folder, or null
	 * @param	objStoreName		object store name
	 * @param	solutionName		solution name
	 * @param	caseTypeName		case type name
	 * @param	caseFolderName		case folder name
	 * @param	yyyy, mm, dd, hh	creation date parts
	 * @return 	PID of the proxy case folder, or null on failure
	 */
	public String createCaseProxyFolder( String caseFolderId,
										 String caseId,
										 String initiatingDocPid,
										 String objStoreName,
										 String solutionName,
										 String caseTypeName,
										 String caseFolderName,
										 String yyyy,
										 String mm,
										 String dd,
										 String hh ) {

	String  proxyCaseFolderPid = null;
		
	try {
		// Reconnects through connect() when there is no live connection. If that fails, the method
		// returns null.
		if ( dsICM == null  || dsICM.validateConnection() != CONNECTION_OK ) {
			boolean done = connect();
			if ( !done )
				return proxyCaseFolderPid;
		}

		// One proxy folder per GUID: an existing folder's PID is returned before any transaction
		// starts. Only the first match of the query counts.
		proxyCaseFolderPid = getProxyCaseFolderPid( caseFolderId );
		if ( proxyCaseFolderPid != null )
			return proxyCaseFolderPid;
		
		PUtil.logTraceMessage( "createCaseProxyFolder: startTransaction" );
		dsICM.startTransaction();
        
		DKDDO ddoFolder = dsICM.createDDO( ITEMTYPE_PROXYCASEFOLDER, 2 );
		short dataId = ddoFolder.dataId( "ATTR", ATTRIBUTE_ICM_CM_CASEFOLDERID );
		ddoFolder.setData( dataId, caseFolderId );
		dataId = ddoFolder.dataId( "ATTR", ATTRIBUTE_ICM_CM_CASEID );
		ddoFolder.setData( dataId, caseId );

		dataId = ddoFolder.dataId( "ATTR", ATTRIBUTE_ICM_CM_OBJSTORE );
		ddoFolder.setData( dataId, objStoreName );
		dataId = ddoFolder.dataId( "ATTR", ATTRIBUTE_ICM_CM_SOLUTION );
		ddoFolder.setData( dataId, solutionName );
		dataId = ddoFolder.dataId( "ATTR", ATTRIBUTE_ICM_CM_CASETYPE );
		ddoFolder.setData( dataId, caseTypeName );
		dataId = ddoFolder.dataId( "ATTR", ATTRIBUTE_ICM_CM_CASEFOLDER );
		ddoFolder.setData( dataId, caseFolderName );
		
		dataId = ddoFolder.dataId( "ATTR", ATTRIBUTE_ICM_CM_CASEYY );
		ddoFolder.setData( dataId, yyyy );
		dataId = ddoFolder.dataId( "ATTR", ATTRIBUTE_ICM_CM_CASEMM );
		ddoFolder.setData( dataId, mm );
		dataId = ddoFolder.dataId( "ATTR", ATTRIBUTE_ICM_CM_CASEDD );
		ddoFolder.setData( dataId, dd );
		dataId = ddoFolder.dataId( "ATTR", ATTRIBUTE_ICM_CM_CASEHH );
		ddoFolder.setData( dataId, hh );
		
		DKDDO docDdo = null;
		// getDocument may fall back to a lookup by item id and return a DDO with a different PID;
		// that PID is what gets stored. If the fallback finds nothing, it returns null and
		// getPidObject() throws, which rolls back the whole creation.
		if ( initiatingDocPid != null ) {
			docDdo = getDocument( initiatingDocPid );
			initiatingDocPid = docDdo.getPidObject().pidString();
			dataId = ddoFolder.dataId( "ATTR", ATTRIBUTE_ICM_CM_INITDOCPID );
			ddoFolder.setData( dataId, initiatingDocPid );
		}
		
		// The folder must exist before a document can be filed into it, so add() comes before
		// filing.
		ddoFolder.add();

		// A filing failure is logged and not rethrown. The folder is still committed, without the
		// document.
		if ( initiatingDocPid != null && docDdo != null ) {
			try {
				fileDocumentInFolder( ddoFolder, docDdo );
				PUtil.logTraceMessage( "createCaseProxyFolder: file document PID = " + initiatingDocPid );
			} catch ( Exception e ) {
				System.out.println( "createCaseProxyFolder: document filing exception" );
				e.printStackTrace();
				PUtil.logErrorMessageAndStackTrace( e );
			}
		}
		
		proxyCaseFolderPid = ddoFolder.getPidObject().pidString();
		PUtil.logTraceMessage( "createCaseProxyFolder: proxyCaseFolderPid=" + proxyCaseFolderPid );

	    dsICM.commit();
		PUtil.logTraceMessage( "createCaseProxyFolder: committed pid=" + proxyCaseFolderPid );
	} catch (Exception e) {
		e.printStackTrace();
		logException(e);
		// A rollback error is only logged; the method returns null either way.
		try {
			PUtil.logTraceMessage( "createCaseProxyFolder: transaction rollback" );
			dsICM.rollback();
		} catch (Exception e2) {
			e2.printStackTrace();
			logException(e2);
		}
		return null;
	}
	
	return proxyCaseFolderPid;
}
	
	
	/*
	 * Non-static Function  to file documents into a Proxy Case Folder
	 * @param	proxyCaseFolderPid	PID of the proxy case folder
	 * @param	docPids				PIDs of the documents to file
	 * @return 	true if file documents were success otherwise false
	 */
	public boolean fileDocumentsToProxyCaseFolder( String proxyCaseFolderPid, String []docPids ) {
		boolean success = true;
		
		try {
			if ( dsICM == null ||  dsICM.validateConnection() != CONNECTION_OK ) {
				boolean done = connect();
				if ( !done )
					return false;
			}

			// Get the proxy case folder and its folder contents
			DKDDO ddoProxyCaseFolder = dsICM.createDDOFromPID( proxyCaseFolderPid );
			// Outbound folder links must be retrieved so the DKFolder attribute is present.
			// fileDocument throws without it.
			DKRetrieveOptionsICM dkRetrieveOptions = DKRetrieveOptionsICM.createInstance( dsICM );
			dkRetrieveOptions.baseAttributes( true );
			dkRetrieveOptions.linksOutbound( true );	// get folder contents
			dkRetrieveOptions.linksTypeFilter( "DKFolder" );
			ddoProxyCaseFolder.retrieve( dkRetrieveOptions.dkNVPair() );
			// An empty array returns true without opening a transaction. A null array throws
			// inside the try and yields false.
			if ( docPids.length <= 0 )
				return success;
			
			dsICM.startTransaction();
			
			// All documents are filed in one transaction. Any failure rolls back every filing made
			// in this call, and the method returns false.
			try {
				for (int i = 0; i < docPids.length; i++) {
					DKPid pid = new DKPid( docPids[i] );
					String itemType = pid.getObjectType();
					fileDocument( ddoProxyCaseFolder, itemType, docPids[i] );
				}

				dsICM.commit();
			} catch ( Exception e ) {
				e.printStackTrace();
				logException( e );
				success = false;
				try {
					dsICM.rollback();
				} catch( Exception e2 ) {
					e2.printStackTrace();
					logException( e2 );
				}
			}
		} catch ( Exception e ) {
			e.printStackTrace();
			logException( e );
			success = false;
		}

		return success;
	}
	
	
	/*
	 * Non-static Function  to check whether the document exists
	 * @param	docPid		Document(proxy case folder) PID to query for
	 * @return 	true or false
	 */
	public boolean existsDocument( String docPid ) {
		boolean success = false;
		// Does not reconnect; a null dsICM throws inside the try and yields false. Any failure
		// gives false, not only a missing item. Only the item itself is fetched, without
		// attributes or links.
		try {
			DKDDO ddoDoc = dsICM.createDDOFromPID( docPid );
			DKRetrieveOptionsICM dkRetrieveOptions = DKRetrieveOptionsICM.createInstance( dsICM );
			dkRetrieveOptions.baseAttributes( false );
			dkRetrieveOptions.linksOutbound( false );
			ddoDoc.retrieve( dkRetrieveOptions.dkNVPair() );
			success = true;
		} catch ( Exception e ) {
			e.printStackTrace();
			logException( e );
		}
		return success;
	}
	
	
    private String computeCESymbolicNamefromItemTypeID( int itemTypeId )
    {
    	// For example, 42 gives "IcmIntCM00042". An id above 99999 gets more digits: 123456 gives
    	// "IcmIntCM123456".
    	return( String.format( "IcmIntCM%05d", itemTypeId ) );
    }
	
	
	/*
	 * Function  to return the definition of the named Item Type
	 * @param	itemTypeName	name of the Item Type
	 * @return 	ItemTypeAttribs describing the Item Type
	 */
	public ItemTypeAttribs getItemTypeDefinition( String itemTypeName ) throws Exception
	{
		try 
		{
			// Get the DatastoreDef for the current Datastore
			DKDatastoreDefICM dsDefICM = (DKDatastoreDefICM) this.dsICM.datastoreDef();
			
			// Get the ItemType Definition for the specified value
			DKItemTypeDefICM	itemType = null;
			// The item type's name becomes the symbolic name and its description becomes the
			// display name. The description is left as "".
			itemType = (DKItemTypeDefICM )dsDefICM.retrieveEntity(itemTypeName);  
			if (itemType == null)
				throw new Exception( "CM8DataStore: Item Type Definiiton can not be found for " + itemTypeName );

			// Set the item type parameters and return it to caller
			ItemTypeAttribs itemAttribs= new ItemTypeAttribs(itemType.getName(), 
	    				itemType.getDescription(), "", (int )itemType.getIntId() );
	            	
	        return itemAttribs;
		}
	    catch (Exception e) 
		{
	    	e.printStackTrace();
		    logException(e);
		    throw e;
		}		
	}
	
	
	/*
	 * Non-static Function  to file the document to the proxy case folder
	 * @param	caseProxyFolder		Document(proxy case folder) to file into
	 * @param	docItemType		 	Item type of the document
	 * @param	docPid		 		PID of the document
	 * @return 	PID of the filed document (may differ from docPid if the document was re-resolved by item id)
	 */
	private String fileDocument( DKDDO caseProxyFolder, String docItemType, String docPid ) throws Exception {
		// Returns the PID actually filed: docPid, or the PID found by item id after error 491.
		String finalDocPid = docPid;
		DKPidICM pidObject = new DKPidICM( docPid );
		DKNVPair options[] = new DKNVPair[3];
		options[0] = new DKNVPair( "MAX_RESULTS", "0" );
		options[1] = new DKNVPair( "RETRIEVE_OPTION", new Integer( 258 ) );
		options[2] = new DKNVPair( "End", null );
		DKDDO ddoDocSrc = dsICM.createDDOFromPID( pidObject );
		
		// Error 491 triggers a lookup by item id. If nothing is found, getDocumentByItemId returns
		// null and getPidObject() throws NullPointerException. Any other DKException is rethrown.
		// The catch below does not see exceptions thrown from this handler, since sibling catch
		// clauses only cover the try block.
		try {
			ddoDocSrc.retrieve( options );
		} catch ( DKException dke ) {
			if ( dke.getErrorId() == CM8_DATA_OBJECT_NOT_FOUND ) {
				PUtil.logTraceMessage( "fileDocument error DGL0491A, data object not found" );
				String itemId = getItemIdFromPid( docPid );
				ddoDocSrc = getDocumentByItemId( itemId );
				DKPidICM dkPid = (DKPidICM) ddoDocSrc.getPidObject();
				finalDocPid = dkPid.pidString();
				PUtil.logTraceMessage( "fileDocument: old doc PID = " + docPid );
				PUtil.logTraceMessage( "fileDocument: new doc PID = " + finalDocPid );
			} else {
				dke.printStackTrace();
				PUtil.logErrorMessageAndStackTrace( (DKLogException) dke );
				throw dke;
			}
		} catch ( Exception e ) {
			e.printStackTrace();
			PUtil.logErrorMessageAndStackTrace( e );
			throw e;
		}
		
		DKFolder dkFolder = (DKFolder) caseProxyFolder.getData( caseProxyFolder.dataId( "ATTR", "DKFolder") );
		short dataid = caseProxyFolder.dataId("ATTR", "DKFolder");  
		// A zero id means the DDO has no DKFolder attribute: it is not a folder, or its folder
		// links were not retrieved.
		if (dataid == 0) {
		       throw new Exception("No DKFolder Attribute Found!  DDO is either not a Folder or Folder Contents have not been explicitly retrieved.");
		}
		dkFolder = (DKFolder)caseProxyFolder.getData(dataid); 
		
		// The folder is checked out before the element is added and updated, and checked in
		// afterwards.
		dsICM.checkOut( caseProxyFolder );
		dkFolder.addElement( ddoDocSrc );
		caseProxyFolder.update();
		dsICM.checkIn( caseProxyFolder );
		return finalDocPid;
	}
	
	
	/*
	 * Non-static Function  to file the document into the proxy case folder
	 * @param	ddoFolder		Proxy case folder DDO
	 * @param	ddoDoc			Document to be filed DDO
	 * @return 	void
	 */
	private void fileDocumentInFolder( DKDDO ddoFolder, DKDDO ddoDoc ) throws Exception {
		// Same rules as in fileDocument. It is called right after add() inside
		// createCaseProxyFolder's transaction.
		DKFolder dkFolder = (DKFolder) ddoFolder.getData( ddoFolder.dataId( "ATTR", "DKFolder") );
		short dataid = ddoFolder.dataId("ATTR", "DKFolder");  
		if (dataid == 0) {
		       throw new Exception("No DKFolder Attribute Found!  DDO is either not a Folder or Folder Contents have not been explicitly retrieved.");
		}
		dkFolder = (DKFolder)ddoFolder.getData( dataid ); 
		
		dsICM.checkOut( ddoFolder );
		dkFolder.addElement( ddoDoc );
		ddoFolder.update();
		dsICM.checkIn( ddoFolder );
	}

	
	private static void logException( Exception e ) {
		// Example message: the localized text, a newline, toString(), and for a DKException a line
		// like "DKException error #: 491".
		String mssg = e.getLocalizedMessage() + "\n" + e.toString();
		if ( e instanceof DKException ) {
			Integer err = ((DKException) e).getErrorId();
			mssg += "\nDKException error #: " + err.toString();
		}
		logger.error( mssg, e );
		PUtil.logErrorMessage( mssg );
	}


	private static void logDetail(String msg) {
		// Each message goes to both the CM trace and the log4j logger.
		PUtil.logTraceMessage( msg );
		logger.trace( msg );
	}


	////////////////////////////////////////////////////////////////////
	//
	//   createDocument()
	//
	// Creates a document and sets a string attribute.  Adds one base
	// part and one annotation part to the document.
	//
	////////////////////////////////////////////////////////////////////
	private String createDocument( String itemType, String attribName, String attribValue )
	{

		// Returns the new PID, or null on any failure, which is only printed. The base part is
		// number 1 and the annotation part number 2.
		String	pid = null;

		try 
		{
			DKDDO ddoDoc = dsICM.createDDO( itemType, 1 );
			short dataId = 0;
			// Set attribute
			dataId = ddoDoc.dataId( "ATTR", attribName );
			ddoDoc.setData( dataId, attribValue );

			// Add one base part and one annotation part to this doc.

			DKParts parts = null;
			dataId = ddoDoc.dataId( "ATTR", "DKParts" );

			// A zero id means the item type defines no DKParts attribute, so one is added to this
			// DDO.
			if ( (dataId == 0) ) 
			{  // parts not defined in item type, so add to the DDO
				dataId = ddoDoc.addData( "ATTR", "DKParts" );
				parts = new DKParts();
				ddoDoc.setData( dataId, parts );
			} else {
				// get DKParts collection
				parts = (DKParts) ddoDoc.getData(dataId);
				if ( (parts == null) ) {
					parts = new DKParts();
					ddoDoc.setData( dataId, parts );
				}
			}

			// Add a base part
			//
			int  partNum = 1;
			DKLobICM pLobPart = (DKLobICM )dsICM.createDDO( "ICMBASE", 128 );
			pLobPart.setPartNumber(partNum);
			// Set its MimeType
			pLobPart.setMimeType("text/plain");

			String partValue = "Base part";
			pLobPart.setContent( partValue.getBytes() );

			parts.addElement( pLobPart );
 
			// Add an annotation part
			//
			pLobPart = (DKLobICM )dsICM.createDDO( "ICMANNOTATION", 8 );
			partNum++;
			pLobPart.setPartNumber(partNum);
		    
			// Set its MimeType
			pLobPart.setMimeType("text/plain");

			partValue = "Annotation";
			pLobPart.setContent( partValue.getBytes() );

			parts.addElement( pLobPart );

			ddoDoc.add();

			DKPid dkPid = ddoDoc.getPidObject();
			pid = dkPid.pidString();

		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		return pid;
	}


	/*
	 * Static helper to encrypt the string
	 * @param	part1		key material part1
	 * @param	part2		key material part2
	 * @param	payload		string to be encrypted
	 * @return 	encrypted string, or empty string on failure
	 */
	public static String authHelperE( String  part1, String  part2, String  payload ) {
		String	de;	
		// A fresh instance is enough because encrypt uses no instance state. Since an empty
		// payload still encrypts to a non-empty string, "" from this helper always means failure.
		CM8Datastore ds = new CM8Datastore();
		de="";

		try {
			de = ds.encrypt( part1, part2, payload );
		} catch( Exception e ) {
			e.printStackTrace();
		}
		return ( de );
	}


	/*
	 * Static helper to encrypt the string
	 * @param	part1		key material part1
	 * @param	part2		key material part2
	 * @param	obscKey		Obscured Key
	 * @param	payload		string to be encrypted
	 * @return 	encrypted string, or empty string on failure
	 */
	public static String authHelperE( String  part1, String  part2, byte[ ] obscKey, String  payload ) {
		String	de;	
		CM8Datastore ds = new CM8Datastore();
		de="";

		try	{
			de	= ds.encrypt( part1, part2, obscKey, payload );
		} catch( Exception e ) {
			e.printStackTrace();
		}
		return( de );
	}


	/*
	 * Static helper to decrypt the string
	 * @param	part1		key material part1
	 * @param	part2		key material part2
	 * @param	payload		string to be decrypted
	 * @return 	decrypted string, or empty string on failure
	 */
	public static String authHelperD( String  part1, String  part2, String  payload ) {
		String	de;	
		// "" is returned both on failure and for an empty plaintext, so callers cannot tell them
		// apart.
		CM8Datastore ds	= new CM8Datastore();
		de = "";

		try {
			de = ds.decrypt( part1, part2, payload );
		} catch( Exception e ) {
			e.printStackTrace();
		}
		return( de );
	}


	/*
	 * Static helper to decrypt the string
	 * @param	part1		key material part1
	 * @param	part2		key material part2
	 * @param	obscKey		Obscured Key
	 * @param	payload		string to be decrypted
	 * @return 	decrypted string, or empty string on failure
	 */
	public static String authHelperD( String  part1, String  part2, byte[ ] obscKey, String payload ) {
		String	de;	
		CM8Datastore ds = new CM8Datastore();
		de="";

		try	{
			de = ds.decrypt( part1, part2, obscKey, payload );
		} catch( Exception e ) {
			e.printStackTrace();
		}
		return( de );
	}


	public static String formatDateTime( Date dateTime ) {
		// Calendar.MONTH is zero-based, hence +1 below. A Date at epoch 0 gives
		// "1970-01-01T00:00:00.000Z". %4d pads years below 1000 with spaces, not zeros.
		GregorianCalendar calNow = (GregorianCalendar) GregorianCalendar.getInstance( TimeZone.getTimeZone( TIMEZONE_GMT ) );
		calNow.setTime( dateTime );
		// yyyy-MM-ddTHH:mm:ss.SSSZ in GMT
			String  sCNow =  String.format(
			"%4d-%02d-%02dT%02d:%02d:%02d.%03dZ",
			calNow.get( Calendar.YEAR ),
			calNow.get( Calendar.MONTH ) + 1,
			calNow.get( Calendar.DAY_OF_MONTH ),
			calNow.get( Calendar.HOUR_OF_DAY ),
			calNow.get( Calendar.MINUTE ),
			calNow.get( Calendar.SECOND ),
			calNow.get( Calendar.MILLISECOND )
		);

		return( sCNow );
	}


	private String encrypt(String part1, String part2, String payload) throws Exception {
		try {
			//  part1: readable token, or blank
			//  part2: uuid or blank
			//  payload:  String of anything to be used on other side
			String sconcat = part1 + part2;
			// A null part turns into the text "null" through concatenation. Only the low 8 bits of
			// each char are hashed, so characters above U+00FF lose their high byte and can
			// collide.
			int    bytesLen = sconcat.length();
			byte   bytes[]  = new byte[bytesLen];
			int    i ;

			for ( i = 0; i < bytesLen; i++ )
			    bytes[i] = (byte)( (int)(sconcat.charAt( i ) ) & 0x00ff );

			// encrypt and decrypt build this name from the same char and mask values. Changing one
			// side alone breaks every stored value.
			StringBuffer algo = new StringBuffer();
			algo.append( (char)0x9af6 );
			algo.append( (char)0x82fe );
			algo.append( (char)0xacd9 );
			algo.append( (char)0xecff );
			algo.append( (char)0xf19c );
			algo.setCharAt( 0, (char)( ( (int)algo.charAt( 0 ) ) ^ 0x9aa5 ) );
			algo.setCharAt( 1, (char)( ( (int)algo.charAt( 1 ) ) ^ 0x82b6 ) );
			algo.setCharAt( 2, (char)( ( (int)algo.charAt( 2 ) ) ^ 0xac98 ) );
			algo.setCharAt( 3, (char)( ( (int)algo.charAt( 3 ) ) ^ 0xecd2 ) );
			algo.setCharAt( 4, (char)( ( (int)algo.charAt( 4 ) ) ^ 0xf1ad ) );

			MessageDigest md = MessageDigest.getInstance( new String( algo ) );
			algo = null;
			md.update( bytes, 0, bytesLen );
			byte[] hash     = md.digest();
			int    hashLen  = hash.length;
			int    hashBits = hashLen * 8;
			
			// swap two bits at a time (may be the same bit)
			//   use SecureRandom seeded with hash to choose the 2 bits to swap

			SecureRandom random      = SecureRandom.getInstance( "SHA2DRBG" );
			byte[]       randomBytes = new byte[4] ;
			int          m1,m2,t1,t2,t3,t4,b1,b2 ;

			random.setSeed( hash );
			// Scrambles the digest in place, one bit position at a time: for each bit i, a bit j
			// in [i, hashBits) is drawn from the generator seeded with the digest, and the two
			// bits are exchanged. decrypt runs the same loop. Both sides derive the same key only
			// if the generator gives the same stream for the same seed, four bytes are drawn per
			// step and this bound is kept. Positions hashBits-2 and hashBits-1 are never chosen as
			// i.
			for ( i= 0; i< hashBits-2; i++ ) { 
				random.nextBytes( randomBytes );
				t1 = (int)randomBytes[0] & 0x00ff;
				t2 = (int)randomBytes[1] & 0x00ff;
				t3 = (int)randomBytes[2] & 0x00ff;
				t4 = (int)randomBytes[3] & 0x00ff;
				t1 = ( t1 << 24 ) | ( t2 << 16 ) | ( t3 << 8 ) | t4;
				// Clearing the sign bit keeps the remainder non-negative. For example, with
				// hashBits-i = 246 and t1 = 1000, j = 1000 % 246 + i = 16 + i, which is always in
				// [i, hashBits).
				t1 = t1 & 0x7fffffff;                       // to use modulo
				int j = ( t1 % ( hashBits-i ) ) + i;       
				m1 = 1 << ( i % 8 );          // ith bit
				// b2 is read after bit i has been cleared. So when j equals i, b2 is 0 and b1
				// alone writes the bit back, leaving it unchanged.
				b1 = (int)(hash[ (int)(i/8)]) & m1;
				hash[ (int)( i/8) ] = (byte)( (int)(hash[ (int)(i/8)]) & (~m1 & 0xff) );  // clear ith bit
				m2 = 1 << ( j % 8 );          // jth bit
				b2 = (int)(hash[ (int)(j/8)]) & m2;
				hash[ (int)(j/8) ] = (byte)( (int)(hash[ (int)(j/8) ]) & (~m2 & 0xff ) );  // clear jth bit
				if ( b1 !=0)
					hash[ (int)(j/8) ] |= m1;
				if ( b2 !=0)
					hash[ (int)(i/8) ] |= m2;
			}
			
			// take the first keyLen bytes of the scrambled hash as key
			int keyLen     = 128/8 ;
			byte s_key1[]     = new byte[keyLen];

			for ( i = 0; i < keyLen; i++ )
			  s_key1[i] = hash[i];       
			
			int payloadLen = payload.length();
			// Plaintext layout: 4 random bytes, then each char as two bytes, high byte first. "ab"
			// becomes 8 bytes: r r r r 00 61 00 62.
			int v2cLen     = payloadLen + payloadLen + 4;
			byte v2cBytes[] = new byte[v2cLen];

			// 4 bytes random as prefix identifies good decrypt
			random.nextBytes( randomBytes );
			int j;
			for ( j = 0; j < 4; j++ )
			    v2cBytes[j] = randomBytes[j];
			for ( i = 0; i < payloadLen; i++ )   {   // put payload into v2cBytes
				int t = (int)(payload.charAt( i ) );
				t1 =(byte)((t>>8) & 0x00ff) ; t2 =(byte)(t & 0x00ff) ;
				v2cBytes[j++] = (byte)( t1 & 0x00ff );
				v2cBytes[j++] = (byte)( t2 & 0x00ff );
			}

			algo = new StringBuffer();
			algo.append( (char)0xc987 );
			algo.append( (char)0x86d8 );
			algo.append( (char)0x9afd );
			algo.setCharAt( 0, (char)( ( (int)algo.charAt( 0 ) ) ^ 0xc9c6 ) );
			algo.setCharAt( 1, (char)( ( (int)algo.charAt( 1 ) ) ^ 0x869d ) );
			algo.setCharAt( 2, (char)( ( (int)algo.charAt( 2 ) ) ^ 0x9aae ) );
			Cipher cipher = Cipher.getInstance( new String( algo ) );
			cipher.init( Cipher.ENCRYPT_MODE, new SecretKeySpec( s_key1, new String( algo ) ) );
			s_key1 = null;
			algo   = null;

			// The hex output below is twice as long as this byte array.
			byte[] trs = cipher.doFinal( v2cBytes );

			int s_trsLen = trs.length;
			StringBuffer out = new StringBuffer();

			// encode as upper-case hex
			for ( i = 0; i < s_trsLen; i++ ) {
				int unsigned = (int)(trs[i] & 0xff );
				int t = unsigned >> 4;
				char ch = (char)( t < 10 ? t + 0x30 : t - 10 + 0x41 ) ;
				out.append( ch );
				t = unsigned & 0x0f;
				ch= (char)( t < 10 ? t + 0x30 : t - 10 + 0x41 ) ;
				out.append( ch );
			}

			return ( new String( out ) );
			
		} catch( Exception e ) {
			throw( e );
		}
	}


	private String encrypt( String part1, String part2, byte[ ] obscKey, String payload ) throws Exception {
		try {
			//  part1: readable token, or blank
			//  part2: uuid or blank
			//  payload: String of anything
			byte key[] = new byte[16];
			int  n     = part2.length();
			byte bytes[] = new byte[n];
			int  i ;

			for ( i = 0; i < n; i++ )
				bytes[i] = (byte)( (int)( part2.charAt( i ) ) & 0x00ff );

			int bytesLen = bytes.length;
			MessageDigest md = MessageDigest.getInstance( "SHA-256" );
			md.update( bytes, 0, bytesLen );
			byte[] digest = md.digest();
			for ( i = 0; i < 16; i++ )
				key[i] = (byte)( (digest[i] ^ obscKey[i]) & 0x00FF );

			// encrypt payload
			int payloadLen = payload.length();
			int v2cLen     = payloadLen + payloadLen + 4;
			byte v2cBytes[] = new byte[v2cLen];
			SecureRandom random = SecureRandom.getInstance( "SHA2DRBG" );
			byte[] randomBytes = new byte[4];
			random.nextBytes( randomBytes ); // for 4 bytes random as prefix identifies good decrypt

			int j;
			for ( j = 0; j < 4; j++ )
				v2cBytes[j] = randomBytes[j];
			for ( i = 0; i < payloadLen; i++ ) { // put payload into v2cBytes
				int t = (int)( payload.charAt( i ) );
				int t1 =(byte)( ( t >> 8 ) & 0x00ff );
				int t2 =(byte)( t & 0x00ff );

				v2cBytes[j++] = (byte)( t1 & 0x00ff );
				v2cBytes[j++] = (byte)( t2 & 0x00ff );
			}

			// Uses the provider's default mode and padding for "AES". decrypt must request the
			// same transformation string, or ciphertexts will not round-trip.
			Cipher cipher = Cipher.getInstance( "AES" );
			cipher.init( Cipher.ENCRYPT_MODE, new SecretKeySpec( key, "AES" ) );
			byte[] trs = cipher.doFinal( v2cBytes );
			int s_trsLen = trs.length;
			StringBuffer out = new StringBuffer();

			for ( i = 0; i < s_trsLen; i++ ) {
				int unsigned = (int)( trs[i] & 0xff );
				int t = unsigned >> 4;
				char ch = (char)( t < 10 ? t + 0x30 : t - 10 + 0x41 );

				out.append( ch );
				t = unsigned & 0x0f;
				ch = (char)( t < 10 ? t + 0x30 : t - 10 + 0x41 );
				out.append( ch );
			}
	
			return( new String( out ) );
		} catch( Exception e ) {
			// The error is logged and rethrown. authHelperE turns it into "".
			logDetail( "encrypt failed" );
			logException( e );
			throw( e );
		}
	}


	private String decrypt( String part1, String part2, String payload ) throws Exception {
		try {
			//  part1: readable token, or blank
			//  part2: uuid or blank
			//  payload:  String of encrypted data as hex
			String sconcat = part1 + part2;
			// part1 and part2 must be the same strings passed to encrypt, because the key is
			// derived from their concatenation alone.
			int bytesLen = sconcat.length();
			byte[] bytes = new byte[bytesLen];
			int    i ;

			for ( i = 0; i < bytesLen; i++ )
				bytes[i] = (byte)( (int)(sconcat.charAt( i ) ) & 0x000ff );

			StringBuffer algo = new StringBuffer();
			algo.append( (char)0x9af6 );
			algo.append( (char)0x82fe );
			algo.append( (char)0xacd9 );
			algo.append( (char)0xecff );
			algo.append( (char)0xf19c );
			algo.setCharAt( 0, (char)( ( (int)algo.charAt( 0 ) ) ^ 0x9aa5 ) );
			algo.setCharAt( 1, (char)( ( (int)algo.charAt( 1 ) ) ^ 0x82b6 ) );
			algo.setCharAt( 2, (char)( ( (int)algo.charAt( 2 ) ) ^ 0xac98 ) );
			algo.setCharAt( 3, (char)( ( (int)algo.charAt( 3 ) ) ^ 0xecd2 ) );
			algo.setCharAt( 4, (char)( ( (int)algo.charAt( 4 ) ) ^ 0xf1ad ) );

			MessageDigest md = MessageDigest.getInstance( new String( algo ) );
			algo = null;
			md.update( bytes, 0, bytesLen );
			byte[] hash      = md.digest();
			int    hashLen   = hash.length;
			int    hashBits  = hashLen * 8;
			SecureRandom random = SecureRandom.getInstance( "SHA2DRBG" );
			byte[] randomBytes = new byte[4];

			random.setSeed( hash );
			// swap two bits at a time (may be the same bit)
			//   use SecureRandom seeded with hash to choose the 2 bits to swap
			int          m1,m2,t1,t2,t3,t4,b1,b2;

			// This loop must match encrypt's loop step for step, including the bound and the order
			// of reads and writes. Any change to one side alone yields a different key, and every
			// stored value stops decrypting.
			for ( i = 0; i < hashBits-2; i++ ) { 
				random.nextBytes( randomBytes );
				t1 = (int)randomBytes[0] & 0x00ff;
				t2 = (int)randomBytes[1] & 0x00ff;
				t3 = (int)randomBytes[2] & 0x00ff;
				t4 = (int)randomBytes[3] & 0x00ff;
				t1 = ( t1 << 24 ) | ( t2 << 16 ) | ( t3 << 8 ) | t4;
				t1 = t1 & 0x7fffffff;             // to use modulo
				int j = ( t1 % ( hashBits-i ) ) + i;       
				m1 = 1 << ( i % 8 );          // ith bit
				b1 = (int)(hash[ (int)(i/8) ]) & m1;
				hash[ (int)(i/8) ] = (byte)( (int)(hash[ (int)(i/8)]) & (~m1 & 0xff) );  // clear ith bit
				m2 = 1 << ( j % 8 );          // jth bit
				b2 = (int)(hash[ (int)(j/8) ]) & m2;
				hash[ (int)(j/8) ] = (byte)( (int)(hash[ (int)(j/8)]) & (~m2 & 0xff) );  // clear jth bit
				if ( b1 != 0 )
					hash[ (int)(j/8) ] |= m1;
				if ( b2 != 0 )
					hash[ (int)(i/8) ] |= m2;
			}
			
			// take the first keyLen bytes of the scrambled hash as key
			int    keyLen = 128/8;
			byte   s_key1[] = new byte[keyLen];

			for ( i = 0; i < keyLen; i++ )
				s_key1[i] = hash[i];
			
			// decrypt payload
			int payloadLen = payload.length();
			// The payload must have even length; an odd length throws
			// StringIndexOutOfBoundsException at charAt(i+1). Only digits and upper-case A–F map
			// correctly. A lower-case letter gives a value above 15.
			int trsLen     = payloadLen / 2;
			byte s_trs[] = new byte[trsLen];
			int j = 0;

			for ( i = 0; i < payloadLen; i += 2 ) { // get hex into trs
				int t   = (int)( payload.charAt( i ) );
				int c   = t & 0xff;
				byte hi = (byte)( (byte)( c <= 0x39 ?  c - 0x30 : c + 10 - 0x41 ) & 0xff );
				t       = (int)( payload.charAt( i+1 ) );
				c       = t & 0xff;
				byte lo = (byte)( (byte)( c <= 0x39 ?  c - 0x30 : c + 10 - 0x41 ) & 0xff );
				// For example, "3C" gives hi 3 and lo 12, so the byte is 0x3C.
				s_trs[j++] = (byte)( ( ( hi << 4 ) | lo ) & 0xff );
			}
					 
			algo = new StringBuffer();
			algo.append( (char)0xc987 );
			algo.append( (char)0x86d8 );
			algo.append( (char)0x9afd );
			algo.setCharAt( 0, (char) ( ( (int)algo.charAt( 0 ) ) ^ 0xc9c6 ) );
			algo.setCharAt( 1, (char) ( ( (int)algo.charAt( 1 ) ) ^ 0x869d ) );
			algo.setCharAt( 2, (char) ( ( (int)algo.charAt( 2 ) ) ^ 0x9aae ) );
			Cipher cipher = Cipher.getInstance( new String( algo ) );
			cipher.init( Cipher.DECRYPT_MODE, new SecretKeySpec( s_key1, new String( algo ) ) );
			s_key1 = null;
			algo   = null;
			byte[] dec = cipher.doFinal( s_trs );
			int decLen = dec.length;
			StringBuffer s_dec = new StringBuffer();

			// skip the 4 byte random prefix
			for ( i = 4; i < decLen; i += 2 ) {
				int hiByte = (int)dec[i];
				int loByte = (int)dec[i+1];
				char ch = (char)( ( (hiByte&0xff ) << 8 ) | ( loByte & 0x00ff ) );
				s_dec.append( ch );
			}

			return ( new String( s_dec ) );
		} catch( Exception e ) {
			throw( e );
		}
	}


	private String decrypt( String part1, String part2, byte[ ] obscKey, String payload ) throws Exception {
		try {
			//  part1: readable token, or blank
			//  part2: uuid or blank
			byte key[] = new byte[16];
			int  n     = part2.length();
			byte bytes[] = new byte[n];
			int  i ;

			for ( i = 0; i < n; i++ )
			    bytes[i] = (byte)( (int)( part2.charAt( i ) ) & 0x00ff );

			int bytesLen = bytes.length;
			MessageDigest md = MessageDigest.getInstance( "SHA-256" );
			md.update( bytes, 0, bytesLen );
			byte[] digest = md.digest();

			for ( i = 0; i < 16; i++ )
				key[i] = (byte)( (digest[i] ^ obscKey[i]) & 0x00FF );

			// decrypt payload
			int payloadLen = payload.length();
			int trsLen     = payloadLen / 2;
			byte trs[] = new byte[trsLen];
			int  j = 0;

			// Same hex rule as the three-argument decrypt: even length, digits and upper-case A–F
			// only.
			for ( i = 0; i < payloadLen; i += 2 ) { // get hex into trs
				int t  = (int)( payload.charAt( i ) );
				int t3 = t & 0xff;
				byte t1 = (byte)( (byte)( t3 <= 0x39 ?  t3 - 0x30 : t3 + 10 - 0x41 ) & 0xff );
				t  = (int)( payload.charAt( i+1 ) );
				t3 = t & 0xff;
				byte t2 = (byte)( (byte)( t3<=0x39 ?  t3 - 0x30 : t3 + 10 - 0x41 ) & 0xff );
				trs[j++] = (byte)( ( ( t1 << 4 ) | t2 ) & 0x00FF );
			}

			Cipher cipher = Cipher.getInstance( "AES" );
			cipher.init( Cipher.DECRYPT_MODE, new SecretKeySpec( key, "AES" ) );
			byte[] dec = cipher.doFinal( trs );
			int decLen = dec.length;
			StringBuffer s_dec = new StringBuffer();

			for ( i = 4; i < decLen; i += 2 ) {
				int t1 = (int)dec[i];
				int t2 = (int)dec[i+1];
				char ch = (char)( ( (t1 & 0xff ) << 8 ) | ( t2 & 0x00ff ) );
				s_dec.append( ch );
			}
	
			return( new String( s_dec ) );
		} catch( Exception e ) {
			logDetail( "decrypt failed" );
			logException( e );
			throw( e );
		}
	}


	/**
	 * Returns a 16-byte value for use as obscKey: a fresh random 128-bit key XOR the first 16
	 * bytes of SHA-256(part1+part2) XOR the first 16 bytes of SHA-256(part2). encrypt/decrypt XOR
	 * it again with SHA-256(part2). For the same part2 that mask cancels, and the key in use is
	 * the random key XOR SHA-256(part1+part2). Every call gives a new value, so it must be kept
	 * with whatever it encrypted.
	 */
	public static byte[ ] genKey( String part1, String part2 ) throws Exception {
		try {
			//  part1: readable
			//  part2: uuid
			String sconcat = part1 + part2;
			int bytesLen = sconcat.length();
			byte bytes[] = new byte[bytesLen];
			int i ;
			for ( i = 0; i < bytesLen; i++ )
				bytes[i] = (byte)((int)(sconcat.charAt( i ) ) & 0x00ff );

			MessageDigest md = MessageDigest.getInstance( "SHA-256" );
			md.update( bytes, 0, bytesLen );
			byte[] digest1 = md.digest();

			KeyGenerator keyGen = KeyGenerator.getInstance( "AES" );
			keyGen.init( 128 );
			SecretKey secretKey = keyGen.generateKey( );
			byte[] randomKey = secretKey.getEncoded();

			byte[] key = new byte[16];
			for ( i = 0; i < 16; i++ )
				key[i] = (byte)( (int)(randomKey[i] ^ digest1[i]) & 0xff );

			// The array sized for part1+part2 is reused. part2 is never longer than that, so it
			// fits, and only its first part2.length() bytes are hashed.
			bytesLen = part2.length();
			for ( i = 0; i < bytesLen; i++ )
				bytes[i] = (byte)((int)(part2.charAt( i ) ) & 0x00FF );

			md = MessageDigest.getInstance( "SHA-256" );
			md.update( bytes, 0, bytesLen );
			byte[] digest2 = md.digest();
			for ( i = 0; i < 16; i++ )
				key[i] = (byte) (key[i] ^ digest2[i]);
			return ( key );
		} catch( Exception e ) {
			logException( e );
			throw( e );
		}
	}


	/*
	 * Non-static Function  to bootstrap CM8 (the parameters are ignored)
	 * @param	p8ConnectionStr
	 * @param	p8ObjectStore
	 * @return 	void
	 */
	public void bootStrapCM8( String p8ConnectionStr, String p8ObjectStore ) throws Exception {
		bootStrapCM8();
	}


	/*
	 * Non-static Function  to bootstrap CM8
	 * @param	void
	 * @return 	void
	 */
	public void bootStrapCM8( ) throws Exception {
		try 
		{
			// Uses dsICM as it stands, with no reconnect. The original exception is kept in
			// lastException, not a wrapper as in connect().
			CmAcmBootstrapCM8 bootCM8 = new CmAcmBootstrapCM8( dsICM );
			bootCM8.bootstrapCM8( "" );
		}
		catch ( Exception e ) {
		    lastException = e;
		    e.printStackTrace();
		    logException( e );
		    throw( e );
		}
	}


	/*
	 * Non-static Function  to subscribe item types to the events
	 * @param	itemTypes
	 * @return 	void
	 */
	public void addSubscriptionsToItemTypes( String[] itemTypes ) throws Exception {
		CmAcmEventSubscriptions.createEventSubscriptions( dsICM, itemTypes );
	}


	/*
	 * static Function  to parse Item Id from CM8 document PID
	 * @param	pid
	 * @return 	item id
	 */
	public static String getItemIdFromPid( String pid ) throws Exception {
		String itemId = null;
		// A PID string that DKPidICM cannot parse is logged and rethrown.
		try {
			DKPidICM dkPid = new DKPidICM( pid );
			itemId = dkPid.getItemId();
		} catch ( Exception e ) {
			logException( e );
		    throw( e );
		}
		return( itemId );
	}


	/*
	 * Non-static Function  to reset CM8: deletes event subscriptions and proxy case folders
	 * @param	itemTypes
	 * @return 	number of Item Types processed
	 */
	public int resetCM8( String[] itemTypes ) throws Exception {
		int numItemTypes = 0;
		
		// A null or empty array returns 0 and deletes nothing. Subscriptions are removed before
		// the proxy folders.
		if ( itemTypes != null && itemTypes.length > 0 ) {
			//  event types
			numItemTypes = CmAcmEventSubscriptions.deleteEventSubscriptions( dsICM, itemTypes );
			PUtil.logTraceMessage( "resetCM8: event subscription, number of Item Types processed = " + numItemTypes );
			
			//  delete all Proxy Case Folder(s)
			CmAcmResetCM8.deleteAllProxyCaseFolders( dsICM, itemTypes );
		}
			
		return ( numItemTypes );
	}


	//  private	methods

	// Builds the JDBCURL option: from host/port/database for DB2 (or Oracle without a given URL),
	// otherwise from the given jdbcUrl
	private String constructJDBCURL() {
		String jdbcDriverType = null;
		String jdbcURL = "";
		
		if ( dbConnType.contains( CM8Datastore.DBREPTYPEKEY_DB2 ) ) {
			jdbcDriverType = "db2:";
		} else if ( dbConnType.contains( CM8Datastore.DBREPTYPEKEY_ORACLE ) && (jdbcUrl == null || jdbcUrl.length() == 0) ) {
			jdbcDriverType = "oracle:thin:@";
		} else if ( jdbcUrl != null && jdbcUrl.length() > 0 ) {
			jdbcURL = "JDBCURL=" + jdbcUrl;
		}
		
		if ( jdbcDriverType != null )
			jdbcURL = "JDBCURL=jdbc:" + jdbcDriverType + "//" + hostName + ":" + portNum + "/" + cmLibraryServerDatabaseName;
			
		return( jdbcURL );
	}


	// Escapes double quotes for use inside a double-quoted query string literal
	private static String escapeQueryLiteral( String value ) {
		// For example, a"b becomes a""b. A null stays null and then concatenates into the query as
		// "null".
		return ( value == null ) ? null : value.replace( "\"", "\"\"" );
	}


	/*
	 * Non-static Function  to get the proxy case folder pid
	 * @param	caseFolderGuid	GUID of the case folder
	 * @return 	PID of the proxy case folder, or null if none exists
	 */
	private String getProxyCaseFolderPid( String caseFolderGuid ) throws Exception {
		String pid = null;
		
		try {
			PUtil.logTraceMessage( "getProxyCaseFolderPid: GUID = " + caseFolderGuid );
			// The item type and attribute names are written out here rather than taken from
			// ITEMTYPE_PROXYCASEFOLDER and ATTRIBUTE_ICM_CM_CASEFOLDERID. Renaming one requires
			// changing both.
			String query = "/ICMPROXYFDRS[@ICM_CM_CaseGUID=\"" + escapeQueryLiteral( caseFolderGuid ) + "\"]";
			DKRetrieveOptionsICM dkRetrieveOptions = DKRetrieveOptionsICM.createInstance( dsICM );
			DKNVPair[] options = new DKNVPair[3];
			options[0] = new DKNVPair( "MAX_RESULTS", "0" );
			options[1] = new DKNVPair( "RETRIEVE_OPTION", dkRetrieveOptions );
			options[2] = new DKNVPair( "End", null );
			
			DKResults results = (DKResults) dsICM.evaluate( query, (short) 7, options );
			dkIterator iter = results.createIterator();
			if ( iter.more() ) {
				DKDDO ddo = (DKDDO) iter.next();
				DKPidICM dkPid = (DKPidICM) ddo.getPidObject();
				pid = dkPid.pidString();
				PUtil.logTraceMessage( "getProxyCaseFolderPid: PID = " + pid );
			}
		} catch ( Exception e ) {
			PUtil.logErrorMessageAndStackTrace( e );
			throw( e );
		}
		
		return( pid );
	}


	/*
	 * Non-static Function  to get document by ITEMID
	 * @param	docItemId	Document ItemId to query for
	 * @return 	DDO, or null if not found
	 */
	public DKDDO getDocumentByItemId( String docItemId ) throws Exception {
		DKDDO ddo = null;
		
		try {
			PUtil.logTraceMessage( "getDocumentByItemId: ItemID = " + docItemId );
			// Matches items of any type. Returns the first match, fully retrieved, or null when
			// nothing matches.
			String query = "/*[@ITEMID = \"" + escapeQueryLiteral( docItemId ) + "\"]";
			DKRetrieveOptionsICM dkRetrieveOptions = DKRetrieveOptionsICM.createInstance( dsICM );
			DKNVPair[] options = new DKNVPair[3];
			options[0] = new DKNVPair( "MAX_RESULTS", "0" );
			options[1] = new DKNVPair( "RETRIEVE_OPTION", dkRetrieveOptions );
			options[2] = new DKNVPair( "End", null );
			
			DKResults results = (DKResults) dsICM.evaluate( query, (short) 7, options );
			dkIterator iter = results.createIterator();
			if ( iter.more() ) {
				ddo = ( DKDDO ) iter.next();
				ddo.retrieve();
			}
		} catch ( Exception e ) {
			PUtil.logErrorMessageAndStackTrace( e );
			throw( e );
		}
		
		return( ddo );
	}


	/*
	 * Function  to get document
	 * @param	docPid		Document PID to retrieve; falls back to a lookup by item id if not found
	 * @return 	the document DDO
	 */
	private DKDDO getDocument( String docPid ) throws Exception {
		DKDDO docDdo = null;
		// Same error-491 fallback as fileDocument. The returned DDO carries the new PID, which
		// callers read from it. It can be null when the item id matches nothing.
		DKPidICM pidObject = new DKPidICM( docPid );
		DKNVPair options[] = new DKNVPair[3];
		options[0] = new DKNVPair( "MAX_RESULTS", "0" );
		options[1] = new DKNVPair( "RETRIEVE_OPTION", new Integer( 258 ) );
		options[2] = new DKNVPair( "End", null );
		docDdo = dsICM.createDDOFromPID( pidObject );
		try {
			docDdo.retrieve( options );
		} catch ( DKException dke ) {
			if ( dke.getErrorId() == CM8_DATA_OBJECT_NOT_FOUND ) {
				PUtil.logTraceMessage( "fileDocument error DGL0491A, data object not found" );
				String itemId = getItemIdFromPid( docPid );
				docDdo = getDocumentByItemId( itemId );
				DKPidICM dkPid = (DKPidICM) docDdo.getPidObject();
				String newDocPid = dkPid.pidString();
				PUtil.logTraceMessage( "fileDocument: old doc PID = " + docPid );
				PUtil.logTraceMessage( "fileDocument: new doc PID = " + newDocPid );
			} else {
				dke.printStackTrace();
				PUtil.logErrorMessageAndStackTrace( (DKLogException) dke );
				throw( dke );
			}
		} catch ( Exception e ) {
			e.printStackTrace();
			PUtil.logErrorMessageAndStackTrace( e );
			throw( e );
		}
		return( docDdo );
	}


}
