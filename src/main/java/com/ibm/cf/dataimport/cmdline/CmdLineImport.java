package com.ibm.cf.dataimport.cmdline;

import com.ibm.cf.dao.audit.pojo.DataImportErrorLogPOJO;
import com.ibm.cf.dao.audit.pojo.DataImportPOJO;
import com.ibm.cf.dao.audit.pojo.SeqStatusPOJO;
import com.ibm.cf.dao.data_import.pojo.DataImportViaREST;
import com.ibm.cf.dao.data_import.pojo.MetadataMappingPOJO;
import com.ibm.cf.dao.data_import.pojo.SystemRefPOJO;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.nio.file.Paths;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Command-line front end for the data import REST service. Options are read in a fixed order, then
 * one action runs. The process exit code is 0 on success and 1 on failure.
 */
public class CmdLineImport {

	public static final String COPYRIGHT = "\n\nLicensed Materials - Property of Northwind Labs\n\nPID 5725-P56\n\n" + "(C) Copyright Northwind Labs 2013, 2015  All Rights Reserved\n\n"
			+ "US Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nNorthwind Labs.\n\n";

	/**
	 * The bundle is loaded when the class initialises. If it is missing, ResourceBundle.getBundle
	 * throws before main runs. A bundle that is present but lacks a key is handled by getMessage
	 * instead.
	 */
	private static ResourceBundle rb = ResourceBundle.getBundle("DataImport_messages");

	private static final String MSG_USAGE = "usage";
	private static final String MSG_USAGE_SHORT = "usage_short";
	private static final String MSG_MISSING_PARAM = "usage_missing_param";

	private static final String MSG_USAGE_ERRORLOG = "usage_listErrorLog";
	private static final String MSG_USAGE_JOBSTATUS = "usage_listJobStatus";
	private static final String MSG_USAGE_SEQSTATUS = "usage_listSeqStatus";
	private static final String MSG_USAGE_REG_JNDI = "usage_regJNDISysRef";
	private static final String MSG_USAGE_REG_CSV = "usage_regCsvSysRef";
	private static final String MSG_USAGE_REG_MAP = "usage_regMapping";
	private static final String MSG_USAGE_INTROSPECT = "usage_introspect";
	private static final String MSG_USAGE_SYS_REF = "usage_sysRef";
	private static final String MSG_USAGE_MAPPING = "usage_mapping";
	private static final String MSG_USAGE_CSV = "usage_csv";
	private static final String MSG_USAGE_DEL_JOB = "usage_delJob";
	private static final String MSG_USAGE_DEL_MAP = "usage_delMapping";
	private static final String MSG_USAGE_DEL_SYS = "usage_delSysRef";

	private static final String MSG_FILE_NOT_FOUND = "file_not_found";
	private static final String MSG_CSV_FILE_NOT_FOUND = "file_csv_not_found";
	private static final String MSG_EXCPT_FILE = "exception_file";
	private static final String MSG_FIRST_ERR_MSGS = "first_err_msgs";
	private static final String MSG_NO_ERR_MSGS = "no_err_msgs";
	private static final String MSG_DEFINED_MAPPINGS = "defined_mappings";
	private static final String MSG_NAME = "name";
	private static final String MSG_DESC = "desc";
	private static final String MSG_NO_MAPPINGS = "no_mappings";
	private static final String MSG_SEQ_COUNT = "msg_seq_count";
	private static final String MSG_IMPORT_ID = "import_id";
	private static final String MSG_MAPPING_ID = "mapping_id";
	private static final String MSG_SEQ_BAND = "seq_band";
	private static final String MSG_COUNT = "count";
	private static final String MSG_BATCH_COUNT = "batch_count";
	private static final String MSG_BATCH_SIZE = "batch_size";
	private static final String MSG_STATUS = "status";
	private static final String MSG_START = "start";
	private static final String MSG_END = "end";
	private static final String MSG_NO_SYSREFS = "no_sysrefs";
	private static final String MSG_ID = "id";
	private static final String MSG_SCHEMAS = "schemas";
	private static final String MSG_RESOURCE_LOC = "resource_location";
	private static final String MSG_SYSREF_NOT_FOUND = "sys_ref_not_found";
	private static final String MSG_SYSREF_COUNT = "sys_ref_count";
	private static final String MSG_CREATING = "creating";
	private static final String MSG_SYS_REF_JNDI_EXISTS = "sys_ref_jndi_exists";
	private static final String MSG_INTRO_SYSREF = "intro_sysref";
	private static final String MSG_SYS_REF_CSV_EXISTS = "sys_ref_csv_exists";
	private static final String MSG_FAIL_NOT_ENUF_ARGS = "fail_not_enuf_args";
	private static final String MSG_VERSION = "version";
	private static final String MSG_INV_PORT_NUM = "invalid_port_num";
	private static final String MSG_MISSING_BATCHSIZE = "missing_batchsize";
	private static final String MSG_INVALID_BATCHSIZE = "invalid_batchsize";
	private static final String MSG_MISSING_SEPCHAR = "missing_sep_char";
	private static final String MSG_SEPCHAR_SINGLE = "sep_char_single_char";

	private static final String MSG_CFDB_SYSREF_MISSING = "cfdb_sysref_missing";
	private static final String MSG_FAIL_CREATE_CFDB_SYSREF = "fail_create_cfdb_sysref";
	private static final String MSG_INTROSPECTING = "introspecting";
	private static final String MSG_FAIL_BAD_CFDB_SYSREF_ID = "fail_bad_cfdb_sysref_id";
	private static final String MSG_INVALID_SYSREF_ID = "invalid_sysref_id";
	private static final String MSG_INVALID_MAPPING_ID = "invalid_mapping_id";
	private static final String MSG_ERROR_EXEC_MAPPING = "error_exec_mapping";
	private static final String MSG_INVALID_JOB_ID = "invalid_job_id";
	private static final String MSG_MAPPING_EXCEPTION = "mapping_exception";
	private static final String MSG_UNKNOWN_ARG = "unknown_arg";
	private static final String MSG_CREATING_SYSREF = "creating_sysref";
	private static final String MSG_CREATED_SYSREF = "created_sysref";
	private static final String MSG_INTROSPECTING_SYSREF = "introspecting_sysref";
	private static final String MSG_INTROSPECTED_SYSREF = "introspected_sysref";
	private static final String MSG_FAIL_CREATE_MAPPING = "fail_create_mapping";
	private static final String MSG_CREATED_MAPPING = "created_mapping";
	private static final String MSG_CREATING_MAPPING = "creating_mapping";
	private static final String MSG_FAIL_EMPTY_MAPPING = "fail_empty_mapping";
	private static final String MSG_CREATED_MAPPING_FILENAME = "created_mapping_filename";
	private static final String MSG_STARTING_JOB = "starting_job";
	private static final String MSG_STARTED_JOB = "started_job";
	private static final String MSG_STATUS_WAITING = "status_waiting";
	private static final String MSG_STATUS_NONE_YET = "status_none_yet";
	private static final String MSG_STATUS_RPT_X = "status_rpt_status_x";
	private static final String MSG_STATUS_OK = "status_rpt_status_ok";
	private static final String MSG_STATUS_FAIL = "status_rpt_status_fail";
	private static final String MSG_SUCCESS = "success";
	private static final String MSG_FAILURE = "failure";
	
	private static final String MSG_FAIL_MISSING_REMOTE_PATH = "fail_missing_remote_path";
	
	private static final String MSG_DELJOB_FAIL = "deljob_fail";
	private static final String MSG_DELJOB_OK = "deljob_ok";
	private static final String MSG_DELJOB_EXCEPTION = "deljob_exception";
	private static final String MSG_DELJOB_START = "deljob_start";

	private static final String MSG_DELMAP_FAIL = "delmap_fail";
	private static final String MSG_DELMAP_OK = "delmap_ok";
	private static final String MSG_DELMAP_EXCEPTION = "delmap_exception";
	private static final String MSG_DELMAP_START = "delmap_start";

	private static final String MSG_DELSYS_FAIL = "delsys_fail";
	private static final String MSG_DELSYS_OK = "delsys_ok";
	private static final String MSG_DELSYS_EXCEPTION = "delsys_exception";
	private static final String MSG_DELSYS_START = "delsys_start";

	private String username = "";
	private String password = "";
	private static String host = "localhost";
	private static String port = "9080";
	private static boolean is1504 = false;
	private int batchSize = 500;
	private String sepChar = ",";
	private String remotePath = null;
	private DataImportViaREST di = null;
	private boolean debugging = false;

	/*
	 * If the setup has not already been done, instantiate Data Import REST
	 * helper and set the 1504 flag if necessary
	 */
	private void setupDataImport() {
		// The client is built once from the credentials, host, port and 1504 flag current at that
		// moment. Anything changed afterwards is not seen, so all of these must be set before the
		// first call. listStatus, executeMapping and the delete methods use di directly and rely
		// on this having run already.
		if (di == null) {
			di = new DataImportViaREST(username, password, host, port);
			di.set1504(is1504);
		}
	}

	/**
	 * These values are also the process exit codes passed to System.exit by main.
	 */
	private static final int OK = 0;
	private static final int FAIL = 1;

	private String crlf = System.getProperty("line.separator");

	/**
	 * Print diagnostic information via System.out for the given printf-style
	 * format and arguments if debugging mode is enabled.
	 */
	private void debug(String format, Object... args) {
		if (debugging) {
			System.out.println(String.format(format, args));
			System.out.flush();
		}
	}

	/**
	 * Use System.out to display a 'good news' message. This allows the
	 * program's stdout and stderr to be separately redirected.
	 */
	private void xstatus(String msg) {
		System.out.println(msg);
		System.out.flush();
	}

	/**
	 * Display an unrecoverable error message to stderr. Does not print any stack trace.
	 */
	private int xfail(String msg) {
		return xfail(msg, null);
	}

	/**
	 * Display an unrecoverable error message followed by an exception stack
	 * trace.
	 * 
	 * @param msg
	 * @param e
	 * @return always -1 indicating failure
	 */
	private int xfail(String msg, Throwable e) {
		// The -1 returned here is not the process exit status; run returns OK or FAIL separately.
		// Most callers ignore this value.
		System.err.println(msg);
		if (null != e) {
			System.err.print("Exception:  ");
			e.printStackTrace(System.err);
		}
		return -1;
	}

	/**
	 * Get a message string from the resource bundle.
	 * 
	 * @param msgId
	 *            the message identifier
	 * @return the message or if not found, !messageId!
	 */
	private static String getMessage(String msgId) {
		// A missing key yields the key wrapped in '!', for example "!usage!", instead of an
		// exception. A bad key therefore still prints something visible.
		String text = null;
		try {
			text = rb.getString(msgId);
		} catch (MissingResourceException e) {
			text = '!' + msgId + '!';
		}
		return text;
	}

	private static String makeMessage(String msgId, Object... args) {
		return MessageFormat.format(getMessage(msgId), args);
	}

	private void helpMessage() {
		getClass().getSimpleName();
		// The usage text receives "" as argument {0} and the platform line separator as {1}.
		xfail(MessageFormat.format(getMessage(MSG_USAGE), "", crlf));
	}

	private void helpMessageShort() {
		getClass().getSimpleName();
		xfail(MessageFormat.format(getMessage(MSG_USAGE_SHORT), "", crlf));
	}

	/**
	 * Get the .csv (or .CSV) file that corresponds to a mapping file.
	 * For example, /path/test.txt maps to /path/test.csv.
	 * 
	 * @param mappingName name of mapping file that may have matching
	 * .csv file
	 * 
	 * @return matching .csv file or <code>null</code> if not found
	 */
	private File getCSVFile(String mappingName) {
		File csvFile = null;
		// The suffix is everything from the last '.', so a name with no '.' makes substring throw.
		// Every occurrence of that suffix is replaced. For example, /path/test.txt becomes
		// /path/test.csv, and /path/test.CSV is tried next.
		String mappingSuffix = mappingName.substring(mappingName.lastIndexOf('.'));
		String csvFileName = mappingName.replace(mappingSuffix, ".csv");
		File ccsv = new File(csvFileName);
		if (ccsv.exists() && !ccsv.isDirectory()) {
			csvFile = ccsv;
		} else {
			csvFileName = mappingName.replace(mappingSuffix, ".CSV");
			ccsv = new File(csvFileName);
			if (ccsv.exists() && !ccsv.isDirectory()) {
				csvFile = ccsv;
			}
		}
		debug("File " + csvFileName + " was %sfound", ((null == csvFile) ? "not" : ""));
		return csvFile;
	}

	/**
	 * Verify that the files specified as command line arguments all exist.
	 * 
	 * @param args array containing list of file names
	 * @param startPos index of first file name to validate
	 * @param needCsv if CSV file is required
	 * @return <code>true</code> if all arguments are valid or <code>false</code>
	 *         if an error message has been sent to stderr.
	 */
	private boolean allFilesExist(String[] args, int startPos, boolean needCsv) {
		// Every argument from startPos is checked, and each problem gets its own message. The loop
		// does not stop at the first failure, so the user sees all missing files at once.
		boolean allOk = true;
		for (int i = startPos; i < args.length; i++) {
			String filename = args[i];
			File file = new File(filename);

			if (!file.exists() || file.isDirectory()) {
				xfail(makeMessage(MSG_FILE_NOT_FOUND, filename));
				allOk = false;
			}

			// The CSV check is independent of the first check. A missing mapping file can
			// therefore produce two messages.
			if (needCsv && getCSVFile(filename) == null) {
				xfail(makeMessage(MSG_CSV_FILE_NOT_FOUND, filename));
				allOk = false;
			}
		}

		return allOk;
	}

	/**
	 * Read a file into a String.
	 * 
	 * @param file file to read
	 * @return string containing all file contents
	 */
	private String fileContents(String file) {
		// Each line gets the platform line separator appended, including the last one. Any read
		// error prints a message and returns null. An empty file returns "", which createMapping
		// also rejects.
		StringBuilder sb = new StringBuilder();
		try {
			BufferedReader br = new BufferedReader(new FileReader(file));
			String strLine = null;
			while ((strLine = br.readLine()) != null) {
				sb.append(strLine).append(crlf);
			}
		} catch (Throwable e) {
			xfail(makeMessage(MSG_EXCPT_FILE, file));
			return null;
		}

		return sb.toString();
	}

	/**
	 * Display the status of job.
	 * 
	 * @param job_id id of job to get status for
	 */
	private void listStatus(int job_id) {
		// Nothing is printed when the service returns null for this job.
		DataImportPOJO pojo = di.jobStatus(job_id);
		if (null != pojo) {
			xstatus("job_id     = " + pojo.getId());
			xstatus("status     = " + pojo.getStatus());
			xstatus("mapping_id = " + pojo.getMappingId());
			xstatus("recordCount= " + pojo.getRecordCount());
			xstatus("errorCount = " + pojo.getErrorCount());
			xstatus("importStart= " + pojo.getImportStart());
			xstatus("importEnd  = " + pojo.getImportEnd());
			xstatus("numSeqBands= " + pojo.getNumSeqBands());
			xstatus("currSeqBand= " + pojo.getCurrSeqBand());
			xstatus("userId     = " + pojo.getUserId());
		}
	}

	/**
	 * Display error log messages
	 * 
	 * @param importId
	 *            import ID
	 * @param maxEntries
	 *            max entries to return
	 */
	private void listErrorLog(long importId, int maxEntries) {
		setupDataImport();
		List<DataImportErrorLogPOJO> errorLog = di.getErrorLog(importId, maxEntries);
		if (errorLog.size() != 0) {
			xstatus(makeMessage(MSG_FIRST_ERR_MSGS, errorLog.size(), importId));
			// sql_str is printed only once, from the first entry. The sql_err values are then
			// numbered from 1 for every entry, including the first.
			boolean gotFirst = true;
			int count = 1;
			for (DataImportErrorLogPOJO pojo : errorLog) {
				if (gotFirst) {
					gotFirst = false;
					xstatus("sql_str=" + pojo.getSql_str());
				}
				xstatus("sql_err[" + count + "]=" + pojo.getSql_err());
				count++;
			}
		} else {
			xstatus(makeMessage(MSG_NO_ERR_MSGS, importId));
		}
	}

	/**
	 * Display mappings for specified system reference
	 * 
	 * @param sysRefId
	 *            system reference ID
	 */
	private void listMappings(long sysRefId) {
		setupDataImport();
		List<MetadataMappingPOJO> mappings = di.getMappings(sysRefId);
		if (mappings.size() != 0) {
			// define buffer sizes for formatting
			xstatus(makeMessage(MSG_DEFINED_MAPPINGS, mappings.size(), sysRefId));
			// Each column starts at a minimum width and grows to its longest value. The minimum of
			// 8 for the system id equals the length of the "SysRefID" header. For example, with
			// short values the format is "%-4s | %-8s | %-4s | %-4s".
			int bufId = 4;
			int bufName = 4;
			int bufSysId = 8;
			int bufDesc = 4;
			for (MetadataMappingPOJO pojo : mappings) {
				String id = pojo.getMapping_id() + "";
				if (id != null && id.length() > bufId) {
					bufId = id.length();
				}

				String name = pojo.getName();
				if (name != null && name.length() > bufName) {
					bufName = name.length();
				}

				String sysId = pojo.getSystem_id() + "";
				if (sysId != null && sysId.length() > bufSysId) {
					bufSysId = sysId.length();
				}

				String desc = pojo.getDescription();
				if (desc != null && desc.length() > bufDesc) {
					bufDesc = desc.length();
				}
			}

			// create formatting string
			String fmt = "%-" + bufId + "s | %-" + bufSysId + "s | %-" + bufName + "s | %-" + bufDesc + "s";

			// print title line
			xstatus(String.format(fmt, "ID", "SysRefID", makeMessage(MSG_NAME), makeMessage(MSG_DESC)));

			// print values
			for (MetadataMappingPOJO pojo : mappings) {
				// The same format string is used for the header and every row, so the columns line
				// up.
				xstatus(String.format(fmt, pojo.getMapping_id(), pojo.getSystem_id(), pojo.getName(), pojo.getDescription()));
			}
		} else {
			// No mappings for specified system reference
			xstatus(makeMessage(MSG_NO_MAPPINGS, sysRefId));
		}
	}

	/**
	 * Display sequence status for specified job
	 * 
	 * @param jobSeqId job sequence ID
	 */
	private void listSeqStatus(long jobSeqId) {
		setupDataImport();
		List<SeqStatusPOJO> jobSeqStatus = di.getJobSeqStatus(jobSeqId);

		// An empty list prints the same "no sysrefs" message used by the sysref listings.
		int sz = jobSeqStatus.size();
		if (sz > 0) {
			xstatus(makeMessage(MSG_SEQ_COUNT, sz));
			for (SeqStatusPOJO pojo : jobSeqStatus) {
				xstatus(makeMessage(MSG_IMPORT_ID) + "=" + pojo.getImport_id() + makeMessage(MSG_MAPPING_ID) + "=" + pojo.getMappingId() + makeMessage(MSG_SEQ_BAND) + "=" + pojo.getSequence_band()
						+ makeMessage(MSG_COUNT) + "=" + pojo.getRecord_count() + makeMessage(MSG_BATCH_COUNT) + "=" + pojo.getBatch_count() + makeMessage(MSG_BATCH_SIZE) + "=" + pojo.getBatch_size()
						+ makeMessage(MSG_STATUS) + "=" + pojo.getImport_status_id() + makeMessage(MSG_START) + "=" + pojo.getSeq_start_time() + makeMessage(MSG_END) + "=" + pojo.getSeq_stop_time() + "");
			}
		} else {
			xstatus(makeMessage(MSG_NO_SYSREFS));
		}
	}

	/**
	 * Display specific system reference
	 * 
	 * @param sysRefId
	 *            system reference ID
	 * @throws Throwable
	 */
	private void listSysRef(long sysRefId) throws Throwable {
		setupDataImport();
		SystemRefPOJO sysRef = this.di.getSystemRef(sysRefId);
		if (null != sysRef) {
			// define buffer sizes for formatting
			int bufId = 4;
			// The id column stays at 4 and is never widened. The resource location is the last
			// column and is left unpadded.
			int bufName = 4;
			int bufDesc = 11;
			int bufSchemas = 23;

			String name = sysRef.getName();
			if (name != null && name.length() > bufName) {
				bufName = name.length();
			}

			String desc = sysRef.getDescription();
			if (desc != null && desc.length() > bufDesc) {
				bufDesc = desc.length();
			}

			String schemas = sysRef.getLocal_schema();
			if (schemas != null && schemas.length() > bufSchemas) {
				bufSchemas = schemas.length();
			}

			// Widths come from this one system ref only, so the table is sized to fit it.
			String fmt = "%-" + bufId + "s | %-" + bufName + "s | %-" + bufDesc + "s | %-" + bufSchemas + "s | %s";

			// print header line
			xstatus(String.format(fmt, makeMessage(MSG_ID), makeMessage(MSG_NAME), makeMessage(MSG_DESC), makeMessage(MSG_SCHEMAS), makeMessage(MSG_RESOURCE_LOC)));

			// print system ref
			xstatus(String.format(fmt, sysRef.getSystem_id(), sysRef.getName(), sysRef.getDescription(), sysRef.getLocal_schema(), sysRef.getResource_location()));
		} else {
			xstatus(makeMessage(MSG_SYSREF_NOT_FOUND, sysRefId));
		}
	}

	/**
	 * Display all system refs
	 */
	private void listSysRefs() {
		setupDataImport();
		List<SystemRefPOJO> systemRefs = this.di.getAllSystemRefs();
		if (systemRefs.size() > 0) {
			xstatus(makeMessage(MSG_SYSREF_COUNT, systemRefs.size()));

			// define buffer sizes for formatting
			int bufId = 4;
			int bufName = 4;
			int bufDesc = 11;
			int bufSchemas = 23;

			for (SystemRefPOJO pojo : systemRefs) {
				String name = pojo.getName();
				if (name != null && name.length() > bufName) {
					bufName = name.length();
				}

				String desc = pojo.getDescription();
				if (desc != null && desc.length() > bufDesc) {
					bufDesc = desc.length();
				}

				String schemas = pojo.getLocal_schema();
				if (schemas != null && schemas.length() > bufSchemas) {
					bufSchemas = schemas.length();
				}
			}

			String fmt = "%-" + bufId + "s | %-" + bufName + "s | %-" + bufDesc + "s | %-" + bufSchemas + "s | %s";

			// print header line
			xstatus(String.format(fmt, makeMessage(MSG_ID), makeMessage(MSG_NAME), makeMessage(MSG_DESC), makeMessage(MSG_SCHEMAS), makeMessage(MSG_RESOURCE_LOC)));

			// print system ref
			for (SystemRefPOJO pojo : systemRefs) {
				xstatus(String.format(fmt, pojo.getSystem_id(), pojo.getName(), pojo.getDescription(), pojo.getLocal_schema(), pojo.getResource_location()));
			}
		} else {
			xstatus(makeMessage(MSG_NO_SYSREFS));
		}
	}

	/**
	 * Register the specified database as a new DI source JDBC system reference
	 * if a system reference that matches does not already exist.
	 * 
	 * @param jndi
	 *            jndi name of data source
	 * @param name
	 *            name of new system ref
	 * @param description
	 *            description of new system ref
	 * @param schemas
	 *            list of schemas to be specified in new system ref
	 * 
	 * @return the new sys ref ID or, if one already existed, the systemID of the existing one.
	 */
	private long registerSourceJdbcSysRef(String jndi, String name, String description, String schemas) {
		boolean newSysRef = true;
		long sysId = -1;
		setupDataImport();

		// There is no break here, so if several refs share this JNDI name, the id of the last
		// match is returned. The CSV variant keeps the first match instead.
		for (SystemRefPOJO ref : this.di.getAllSystemRefs()) {
			if (null != ref.getResource_location() && ref.getResource_location().equals(jndi)) {
				sysId = ref.getSystem_id();
				newSysRef = false;
			}
		}

		if (newSysRef) {
			xstatus(makeMessage(MSG_CREATING) + " " + name);
			SystemRefPOJO pojo = this.di.createSysRefJDBC(name, description, schemas, jndi);
			if (pojo != null) {
				sysId = pojo.getSystem_id();
				xstatus("..." + makeMessage(MSG_INTRO_SYSREF) + " " + sysId + "...");
				this.di.introspect(sysId, sepChar);
			}
		} else {
			xfail(makeMessage(MSG_SYS_REF_JNDI_EXISTS, jndi, sysId));
		}

		return sysId;
	}

	/**
	 * Register the specified file as a new DI source CSV system reference if a
	 * system reference that matches located does not already exist.
	 * 
	 * @param name
	 *            name of new system ref
	 * @param description
	 *            description of new system ref
	 * @param fileName
	 *            file name of CSV file
	 * 
	 * @return the new sys ref ID or, if one already existed, the ID of the
	 *         matching existing one.
	 */
	private long registerSourceCsvSysRef(String name, String description, String fileName) {
		boolean newSysRef = true;
		long sysId = -1;
		setupDataImport();
		// Matching is by exact resource location string, so the same file given by a different
		// path is treated as new.
		for (SystemRefPOJO ref : this.di.getAllSystemRefs()) {
			if (null != ref.getResource_location() && ref.getResource_location().equals(fileName)) {
				sysId = ref.getSystem_id();
				newSysRef = false;
				break;
			}
		}

		if (newSysRef) {
			xstatus(makeMessage(MSG_CREATING) + " " + name);
			SystemRefPOJO pojo = this.di.createSysRefCSV(name, description, fileName);
			if (pojo != null) {
				sysId = pojo.getSystem_id();
				xstatus("..." + makeMessage(MSG_INTRO_SYSREF) + " " + sysId + "...");
				this.di.introspect(sysId, sepChar);
			}
		} else {
			xfail(makeMessage(MSG_SYS_REF_CSV_EXISTS, fileName, sysId));
		}

		return sysId;
	}

	/**
	 * Create new array of arguments that drops the first argument.
	 */
	private String[] shiftArgsToLeftOnce(String[] args) {
		// On too few arguments, an error is printed and an empty array is returned rather than an
		// exception thrown. The caller's following length checks then fail cleanly.
		if (args.length < 1) {
			xfail(makeMessage(MSG_FAIL_NOT_ENUF_ARGS));
			return new String[] {};
		}

		String[] newArr = new String[args.length - 1];

		for (int i = 0; i < args.length - 1; i++) {
			newArr[i] = args[i + 1];
		}

		return newArr;
	}

	/**
	 * Create new array of arguments that drops two leading arguments.
	 */
	private String[] shiftArgsToLeftTwice(String[] args) {
		// Same contract as shiftArgsToLeftOnce, but two elements are dropped. Each option and its
		// value are removed together.
		if (args.length < 2) {
			xfail(makeMessage(MSG_FAIL_NOT_ENUF_ARGS));
			return new String[] {};
		}

		String[] newArr = new String[args.length - 2];

		for (int i = 0; i < args.length - 2; i++) {
			newArr[i] = args[i + 2];
		}

		return newArr;
	}

	/**
	 * Delete all specified jobs.
	 * 
	 * @param list
	 *            list of job IDs
	 * 
	 * @return true if all jobs were successfully deleted.
	 */
	private boolean deleteJob(ArrayList<Integer> list) {
		// Every id is attempted even after a failure. A null result from the service counts as a
		// failed delete, and one failure makes the whole call return false.
		boolean suc = true;
		for (Integer id : list) {
			long jobId = id.longValue();
			xstatus(makeMessage(MSG_DELJOB_START, jobId));
			if (null == di.deleteJobById(jobId)) {
				xstatus(makeMessage(MSG_DELJOB_FAIL, jobId));
				suc = false;
			} else {
				xstatus(makeMessage(MSG_DELJOB_OK, jobId));
			}
		}
		return suc;
	}

	/**
	 * Delete all specified mappings.
	 * 
	 * @param list
	 *            list of mapping IDs
	 * 
	 * @return true if all mappings were successfully deleted.
	 */
	private boolean deleteMapping(ArrayList<Integer> list) {
		boolean suc = true;
		for (Integer id : list) {
			long mappingId = id.longValue();
			xstatus(makeMessage(MSG_DELMAP_START, mappingId));
			if (null == di.deleteMapping(mappingId)) {
				xstatus(makeMessage(MSG_DELMAP_FAIL, mappingId));
				suc = false;
			} else {
				xstatus(makeMessage(MSG_DELMAP_OK, mappingId));
			}
		}
		return suc;
	}
	
	

	/**
	 * Delete all specified system refs.
	 * @param list
	 *            list of system ref IDs
	 * 
	 * @return true if all system refs were successfully deleted.
	 */
	private boolean deleteSysRef(ArrayList<Integer> list) {
		boolean suc = true;
		for (Integer id : list) {
			long sysRefId = id.longValue();
			xstatus(makeMessage(MSG_DELSYS_START, sysRefId));
			if (null == di.deleteSysRef(sysRefId)) {
				xstatus(makeMessage(MSG_DELSYS_FAIL, sysRefId));
				suc = false;
			} else {
				xstatus(makeMessage(MSG_DELSYS_OK, sysRefId));
			}
		}
		return suc;
	}

	/**
	 * Process command line arguments and perform requested actions.
	 * 
	 * @param args
	 *            arguments from command line
	 * @return {@link #OK} if all request operations completed, {@link #FAIL}
	 *         otherwise.
	 */
	private int run(String[] args) {
		boolean isCsvImport = false;
		int status;

		long id = 0;

		// Options are positional and must appear in this order: -1504, -username, -password,
		// -host, -port, -batchSize, -sepChar, -remotePath, then the action. An option given out of
		// order reaches the action check and is rejected as unknown.
		if (null != args && args.length != 0) {

			// get optional help request
			if ("-?".equals(args[0]) || "/?".equals(args[0].toLowerCase()) || "-help".equals(args[0].toLowerCase()) || "--help".equals(args[0].toLowerCase())) {
				helpMessage();
				return 0;
			}

			if ("-version".equals(args[0].toLowerCase()) || "--version".equals(args[0].toLowerCase())) {
				xstatus(makeMessage(MSG_VERSION) + " " + CFBuildStamp.getVersion());
				return 0;
			}

			// get optional 1504 flag
			if ("-1504".equalsIgnoreCase(args[0])) {
				// The flag must be set before setupDataImport runs, because set1504 is applied
				// only when the client is first created.
				is1504 = true;
				args = shiftArgsToLeftOnce(args);
			}

			// get required username and password
			if (args.length != 0 && "-username".equalsIgnoreCase(args[0])) {
				// check for minimum number of args for username
				if (args.length >= 2) {
					username = args[1];
				} else {
					helpMessageShort();
					return 1;
				}
			} else {
				helpMessageShort();
				return 1;
			}

			// -username and its value are dropped here, so -password must follow immediately.
			args = shiftArgsToLeftTwice(args);
			if (args.length != 0 && "-password".equalsIgnoreCase(args[0])) {
				// check for minimum number of args for password
				if (args.length >= 2) {
					password = args[1];
				} else {
					helpMessageShort();
					return 1;
				}
			} else {
				helpMessageShort();
				return 1;
			}

			args = shiftArgsToLeftTwice(args);

			// get optional host
			if ((args.length > 0) && "-host".equalsIgnoreCase(args[0])) {
				if (args.length > 1) {
					host = args[1];
					args = shiftArgsToLeftTwice(args);
				} else {
					helpMessageShort();
					return 1;
				}
			}

			// get optional port number
			if ((args.length > 0) && "-port".equalsIgnoreCase(args[0])) {
				// The port is kept as the original string; Integer.valueOf only proves it parses.
				// For example, "9080" is accepted and "90a0" is rejected.
				if (args.length > 1) {
					try {
						port = args[1];
						// validate that the port is numeric
						Integer.valueOf(args[1]);
					} catch (NumberFormatException e) {
						xfail(makeMessage(MSG_INV_PORT_NUM, args[1]));
						return 1;
					}

					args = shiftArgsToLeftTwice(args);
				} else {
					helpMessageShort();
					return 1;
				}
			}

			// instantiate DataImport REST client and pass in connection info
			setupDataImport();

			// The client was created just above with the host and port read so far. Options parsed
			// after this point change only local settings.
			if ((args.length > 0) && "-batchSize".equalsIgnoreCase(args[0])) {
				if (args.length >= 2) {
					try {
						batchSize = Integer.valueOf(args[1]);
					} catch (NumberFormatException e) {
						xfail(makeMessage(MSG_INVALID_BATCHSIZE, args[1]), e);
						return 1;
					}
				} else {
					xfail(makeMessage(MSG_MISSING_BATCHSIZE));
					return 1;
				}

				args = shiftArgsToLeftTwice(args);
			}

			// get optional separator character
			if ((args.length > 0) && "-sepChar".equalsIgnoreCase(args[0])) {
				if (args.length >= 2) {
					// Exactly one character is accepted. For example, "," and ";" pass, while ";;"
					// and "" fail.
					sepChar = args[1];
					if (1 != sepChar.length()) {
						xfail(makeMessage(MSG_SEPCHAR_SINGLE, sepChar));
						return 1;
					}
				} else {
					xfail(makeMessage(MSG_MISSING_SEPCHAR));
					return 1;
				}

				args = shiftArgsToLeftTwice(args);
			}

			// get optional remote file path
			if ((args.length > 0) && "-remotePath".equalsIgnoreCase(args[0])) {
				if (args.length >= 2) {
					// When set, CSV files do not need to exist locally. Their system references
					// then point under this path instead of at a local canonical path.
					remotePath = args[1];
				} else {
					xfail(makeMessage(MSG_FAIL_MISSING_REMOTE_PATH));
					return 1;
				}

				args = shiftArgsToLeftTwice(args);
			}

			// get action arg, make sure the CFDB system reference exists
			// and perform the action
			status = 1;
			long sysId = -1;
			try {
				if (args.length > 0) {
					// Actions are matched case-insensitively, while options use equalsIgnoreCase.
					String action = args[0].toLowerCase();

					// check parameters for various action switches
					if (action.equals("-regjndisysref") && args.length < 2) {
						// This check must stay before the next condition. That condition reads
						// args[1] only when the action is -regjndisysref, and this check
						// guarantees that element exists.
						xfail(makeMessage(MSG_MISSING_PARAM));
						xfail(makeMessage(MSG_USAGE_REG_JNDI, crlf));
						return FAIL;
					}

					// Every action except registering jdbc/cfdb itself first makes sure system ref
					// -1 exists, creating and introspecting it if missing. The listing actions can
					// therefore create it too.
					if (!(action.equals("-regjndisysref") && args[1].equals("jdbc/cfdb"))) {
						if (null == this.di.getSystemRef(-1)) {
							xstatus(makeMessage(MSG_CFDB_SYSREF_MISSING));
							xstatus("..." + makeMessage(MSG_CREATING) + "...");
							SystemRefPOJO pojo = this.di.createSysRefJDBC("CFDB", "CounterFraud main database", "CFFACT,SPATIAL", "jdbc/cfdb");
							if (null == pojo) {
								xfail(makeMessage(MSG_FAIL_CREATE_CFDB_SYSREF));
								return FAIL;
							}

							// The created reference must come back with id -1. Any other id is
							// reported and the run stops without introspecting.
							if (pojo.getSystem_id() != -1) {
								xstatus(makeMessage(MSG_FAIL_BAD_CFDB_SYSREF_ID, -1L, pojo.getSystem_id()));
								return FAIL;
							}
							
							xstatus("..." + makeMessage(MSG_INTROSPECTING) + "...");
							this.di.introspect(-1, sepChar);
						}
					}

					// start is the index of the first file argument. For -csv, files begin at
					// args[1]. For -sysref, args[1] is the system ref id and files begin at
					// args[2]. Only these two actions reach the file loop; all other actions
					// return earlier.
					int start = 1;

					// Check to see if this is a registration of a CSV file
					if (action.equals("-csv")) {
						isCsvImport = true;
						start = 1;
						if (args.length < 2) {
							xfail(makeMessage(MSG_MISSING_PARAM));
							xfail(makeMessage(MSG_USAGE_CSV, crlf));
							return FAIL;
						}
					} else {
						if (action.equals("-sysref")) {

							// validate required parameters
							if (args.length < 2) {
								xfail(makeMessage(MSG_MISSING_PARAM));
								xfail(makeMessage(MSG_USAGE_SYS_REF, crlf));
								return FAIL;
							}

							start = 2;

							// parse and validate system ID
							try {
								// The id is parsed as an int and widened to long. It is later used
								// as the target system ref for every mapping file.
								id = Integer.parseInt(args[1]);
							} catch (Throwable e) {
								xfail(makeMessage(MSG_INVALID_SYSREF_ID, args[1]), e);
								return FAIL;
							}
						} else {

							// check if this is a mapping execution request
							if (action.equals("-mapping")) {

								// check required parameters
								if (args.length == 1) {
									xfail(makeMessage(MSG_MISSING_PARAM));
									xfail(makeMessage(MSG_USAGE_MAPPING, crlf));
									return FAIL;
								}

								// i is declared outside the try so the catch can name the argument
								// that failed to parse.
								int i = 1;
								try {

									// attempt to execute each specified mapping
									for (i = 1; i < args.length; i++) {

										// exit if any fail
										if (0 != executeMapping(Integer.valueOf(Integer.parseInt(args[i])))) {
											return FAIL;
										}
									}
									// Mappings run in argument order, and the first failure stops
									// the rest.
									return OK;
								} catch (NumberFormatException e) {
									xfail(makeMessage(MSG_INVALID_MAPPING_ID, args[i]), e);
									return FAIL;
								} catch (Throwable e) {
									xfail(makeMessage(MSG_ERROR_EXEC_MAPPING, args[1]), e);
									return FAIL;
								}
							} else {

								// check if this is a system reference listing request
								if (action.equals("-listsysref")) {

									// verify optional system reference id
									if (args.length >= 2) {

										// asked to list a specific system
										// reference
										long sysRefId = Integer.parseInt(args[1]);
										// A non-numeric id here has no local catch. It is handled
										// by the outer catch, which prints the stack trace and
										// returns 1.
										listSysRef(sysRefId);
									} else {

										// list all system references
										listSysRefs();
									}
									return OK;
								} else {

									// check if this is a mapping listing
									// request
									if (action.equals("-listmappings")) {

										// verify optional system reference id
										if (args.length >= 2) {

											// asked to list a specific system
											// reference
											long sysRefId;
											try {
												sysRefId = Integer.parseInt(args[1]);
											} catch (NumberFormatException e) {
												xfail(makeMessage(MSG_INVALID_SYSREF_ID, args[1]));
												return FAIL;
											}
											listMappings(sysRefId);
										} else {

											// list mappings for all system
											// references
											setupDataImport();

											for (SystemRefPOJO pojo : this.di.getAllSystemRefs()) {
												listMappings(pojo.getSystem_id());
											}
										}
										return OK;
									} else {

										// check if this is an introspection
										// request
										if (action.equals("-introspect")) {

											// validate required parameters
											if (args.length < 2) {
												xfail(makeMessage(MSG_MISSING_PARAM));
												xfail(makeMessage(MSG_USAGE_INTROSPECT, crlf));
												return FAIL;
											}

											// attempt to parse and validate
											// system ref id
											int sysRefId;
											try {
												sysRefId = Integer.parseInt(args[1]);

												xstatus("..." + makeMessage(MSG_INTROSPECTING) + "...");
												if (this.di.introspect(sysRefId, sepChar)) {
													xstatus(makeMessage(MSG_INTROSPECTED_SYSREF, sysRefId));
													return OK;
												}
												xfail(makeMessage(MSG_INTROSPECTED_SYSREF, sysRefId));
											} catch (Throwable e) {
												xfail(makeMessage(MSG_INVALID_SYSREF_ID, args[1]));
												e.printStackTrace(System.err);
											}
											return FAIL;
										} else {

											// check if this is an error log
											// request
											if (action.equals("-listerrorlog")) {

												// verify required parameters
												if (args.length == 1) {
													xfail(makeMessage(MSG_MISSING_PARAM));
													xfail(makeMessage(MSG_USAGE_ERRORLOG, crlf));
													return FAIL;
												}

												// validate optional max entries
												// parm
												try {
													// The optional limit is read only when exactly three
													// arguments are given. Otherwise -1 is passed on
													// unchanged.
													int maxEntries = -1;
													if (args.length == 3) {
														maxEntries = Integer.parseInt(args[2]);
													}
													listErrorLog(Integer.parseInt(args[1]), maxEntries);
													return OK;
												} catch (Throwable e) {
													xfail(makeMessage(MSG_INVALID_JOB_ID, args[1]));
													return FAIL;
												}
											} else {

												// -listjobstatus
												if (action.equals("-listjobstatus")) {

													// validate required
													// parameters
													if (args.length == 1) {
														xfail(makeMessage(MSG_MISSING_PARAM));
														xfail(makeMessage(MSG_USAGE_JOBSTATUS, crlf));
														return FAIL;
													}

													try {
														// Only a single job id is accepted. More than one
														// prints the full usage and fails.
														if (args.length == 2) {
															listStatus(Integer.parseInt(args[1]));
														} else {
															helpMessage();
															return FAIL;
														}
														return OK;
													} catch (Throwable e) {
														xfail(makeMessage(MSG_INVALID_JOB_ID, args[1]));
														return FAIL;
													}
												} else {

													// check if this is a job
													// delete operation
													if (action.equals("-deljob")) {

														// validate required
														// parameters
														if (args.length < 2) {
															xfail(makeMessage(MSG_MISSING_PARAM));
															xfail(makeMessage(MSG_USAGE_DEL_JOB, crlf));
															return FAIL;
														}

														// The ids are all parsed before any delete starts.
														// One bad id therefore deletes nothing.
														int i = 1;
														try {
															ArrayList<Integer> list = new ArrayList<Integer>();
															for (i = 1; i < args.length; i++) {
																list.add(Integer.parseInt(args[i]));
															}
															return deleteJob(list) ? OK : FAIL;
														} catch (NumberFormatException e) {
															xfail(makeMessage(MSG_INVALID_JOB_ID, args[i]), e);
															return FAIL;
														} catch (Throwable e) {
															xfail(makeMessage(MSG_DELJOB_EXCEPTION, args[1]), e);
															return FAIL;
														}
													} else {

														// check if this is a mapping delete operation
														if (action.equals("-delmapping")) {

															// validate required parameters
															if (args.length < 2) {
																xfail(makeMessage(MSG_MISSING_PARAM));
																xfail(makeMessage(MSG_USAGE_DEL_MAP, crlf));
																return FAIL;
															}

															int i = 1;
															try {
																ArrayList<Integer> list = new ArrayList<Integer>();
																for (i = 1; i < args.length; i++) {
																	list.add(Integer.parseInt(args[i]));
																}
																return deleteMapping(list) ? OK : FAIL;
															} catch (NumberFormatException e) {
																xfail(makeMessage(MSG_INVALID_MAPPING_ID, args[i]), e);
																return FAIL;
															} catch (Throwable e) {
																xfail(makeMessage(MSG_DELMAP_EXCEPTION, args[1]), e);
																return FAIL;
															}
														} else {

															// check if this is a system ref delete operation
															if (action.equals("-delsysref")) {

																// validate required parameters
																if (args.length < 2) {
																	xfail(makeMessage(MSG_MISSING_PARAM));
																	xfail(makeMessage(MSG_USAGE_DEL_SYS, crlf));
																	return FAIL;
																}

																int i = 1;
																try {
																	ArrayList<Integer> list = new ArrayList<Integer>();
																	for (i = 1; i < args.length; i++) {
																		list.add(Integer.parseInt(args[i]));
																	}
																	return deleteSysRef(list) ? OK : FAIL;
																} catch (NumberFormatException e) {
																	xfail(makeMessage(MSG_INVALID_SYSREF_ID, args[i]), e);
																	return FAIL;
																} catch (Throwable e) {
																	xfail(makeMessage(MSG_DELSYS_EXCEPTION, args[1]), e);
																	return FAIL;
																}
															} else {

																// check if this is a sequence status listing request
																if (action.equals("-listseqstatus")) {

																	// verify required job id
																	if (args.length == 1) {

																		xfail(makeMessage(MSG_MISSING_PARAM));
																		xfail(makeMessage(MSG_USAGE_SEQSTATUS, crlf));
																		return FAIL;
																	} else {

																		try {

																			// list the sequence status of the job
																			listSeqStatus(Integer.parseInt(args[1]));
																		} catch (Throwable e) {
																			xfail(makeMessage(MSG_INVALID_JOB_ID, args[1]));
																			return FAIL;
																		}
																	}
																	return OK;
																}

																// check if this is a mapping registration request
																if (action.equals("-regmapping")) {

																	// validate required parameters
																	if (args.length != 5 && args.length != 6) {
																		xfail(makeMessage(MSG_MISSING_PARAM));
																		xfail(makeMessage(MSG_USAGE_REG_MAP, crlf));
																		return FAIL;
																	}

																	// attempt to parse mapping and system ref ids
																	String sepChar = ",";
																	// This local separator shadows the field, so the
																	// -sepChar option does not apply to -regmapping. It
																	// defaults to "," unless a sixth argument is given.
																	if (args.length == 6) {
																		sepChar = args[5];
																	}
																	try {
																		// The arguments are, in order: sysRefId, mapping
																		// name, description, mapping file, and optional
																		// separator. Note that createMapping takes the file
																		// before the name.
																		long mappingId = createMapping(Integer.parseInt(args[1]), args[4], args[2], args[3], sepChar);
																		return (mappingId == -1) ? FAIL : OK;
																	} catch (NumberFormatException e) {
																		xfail(makeMessage(MSG_INVALID_SYSREF_ID, args[1]));
																		e.printStackTrace(System.err);
																		return FAIL;
																	} catch (Throwable e) {
																		xfail(makeMessage(MSG_MAPPING_EXCEPTION), e);
																		return FAIL;
																	}
																} else {

																	// check if this is a CSV system reference
																	// registration request
																	if (action.equals("-regcsvsysref")) {

																		// validate required args
																		if (args.length == 4) {

																			// register a CSV system ref
																			// from command line parameters
																			sysId = registerSourceCsvSysRef(args[1], args[2], args[3]);
																			return (sysId == -1) ? FAIL : OK;
																		}

																		xfail(makeMessage(MSG_MISSING_PARAM));
																		xfail(makeMessage(MSG_USAGE_REG_CSV, crlf));
																		// sysId is still -1 on this path, so the result is
																		// always FAIL.
																		return (sysId == -1) ? FAIL : OK;
																	} else {

																		// check if this is a JDBC system reference
																		// registration request
																		if (action.equals("-regjndisysref")) {

																			// validate required args
																			if (args.length == 5) {
																				sysId = this.registerSourceJdbcSysRef(args[1], args[2], args[3], args[4]);
																				return (sysId == -1) ? FAIL : OK;
																			}

																			xfail(makeMessage(MSG_MISSING_PARAM));
																			xfail(makeMessage(MSG_USAGE_REG_JNDI, crlf));
																			return (sysId == -1) ? FAIL : OK;
																		}

																		// -help is also recognised here as an action, after
																		// the credentials have been parsed.
																		if (action.equals("-help")) {
																			helpMessage();
																			return 0;
																		}
																	}
																}
															}
														}
													}
												}
											}
										}
									}
								}
							}

							// unrecognized action command
							xfail(makeMessage(MSG_UNKNOWN_ARG, action));
							// Anything that did not match an action ends here with the short usage
							// text and exit code 1.
							helpMessageShort();
							return 1;
						}
					}

					// validate all file names exist
					if (!allFilesExist(args, start, isCsvImport && remotePath == null)) {
						return FAIL;
					}

					// perform the requested mapping or CSV registration operations
					status = OK;
					// Each file is used as the mapping file, name and description at once. For
					// -csv, each file gets its own new system ref. For -sysref, all files share
					// the parsed id.
					for (int i = start; i < args.length; i++) {
						String filename = args[i];

						xstatus("======================================");

						long mappingId;

						// If this is a CSV file, register it as a new CSV system reference
						if (isCsvImport) {
							xstatus(makeMessage(MSG_CREATING_SYSREF, filename));
							// The id from -sysref is overwritten here. Later mappings in the loop
							// use the newly created ref.
							id = createSysRefCSV(filename);
							if (id < 0) {
								return FAIL;
							}

							xstatus(makeMessage(MSG_CREATED_SYSREF, id));
							xstatus(makeMessage(MSG_INTROSPECTING_SYSREF, id));
							if (!this.di.introspect(id, sepChar)) {
								return FAIL;
							}
							xstatus(makeMessage(MSG_INTROSPECTED_SYSREF, id));
						}

						// register the new mapping
						mappingId = createMapping(id, filename, filename, filename, sepChar);
						// createMapping returns -1 for an unreadable or empty file. Any negative
						// id from the service is also treated as failure.
						if (mappingId < 0) {
							xfail(makeMessage(MSG_FAIL_CREATE_MAPPING, id, filename));
							return FAIL;
						}
						xstatus(makeMessage(MSG_CREATED_MAPPING, mappingId, id));

						// attempt to execute the mapping
						if (FAIL == executeMapping(mappingId)) {
							return FAIL;
						}
					}

				} else {
					// When only options were given and no action, nothing runs and the result is
					// success.
					status = OK;
				}
			} catch (Throwable e) {
				// Any exception not caught by an action branch, such as a bad number in
				// -listsysref, ends the run with status 1 after printing a stack trace.
				e.printStackTrace(System.err);
				status = 1;
			}

		} else {
			helpMessage();
			return 1;
		}
		return status;
	}

	/**
	 * Create new mapping for system.
	 * 
	 * @param sysRefId system ID
	 * @param mappingFile mapping file name
	 * @param mappingName mapping name
	 * @param mappingDesc mapping description
	 * @param sepChar field separator character
	 * 
	 * @return the new mapping ID
	 */
	private long createMapping(long sysRefId, String mappingFile, String mappingName, String mappingDesc, String sepChar) {
		String xml;

		// read contents of mapping file
		xstatus(makeMessage(MSG_CREATING_MAPPING, mappingFile));
		xml = fileContents(mappingFile);
		// Both a read error (null) and an empty file are rejected before anything is sent to the
		// service.
		if (null == xml || xml.length() < 1) {
			xfail(makeMessage(MSG_FAIL_EMPTY_MAPPING, mappingFile));
			return -1;
		}

		// save the mapping and its file name
		long mapId = this.di.loadMapping(sysRefId, mappingName, mappingDesc, xml, sepChar);
		// The success message is printed only for a positive id. The raw id is still returned so
		// callers can apply their own checks.
		if (mapId > 0) {
			xstatus(makeMessage(MSG_CREATED_MAPPING_FILENAME, mapId, mappingFile));
		}
		return mapId;
	}

	/**
	 * Execute specified mapping returning OK (0) if succeeded or FAIL (1) if
	 * failed.
	 * 
	 * @param mappingId
	 *            id of mapping
	 * @return Whether the import was successful or not
	 */
	private int executeMapping(long mappingId) {
		// The job status is polled every 3 seconds, with no upper limit on the number of polls.
		int waitSec = 3;
		xstatus(makeMessage(MSG_STARTING_JOB, mappingId));

		// start for each mapping
		long jobId = this.di.startJob((int) mappingId, batchSize);
		if (jobId == -1) {
			xstatus(makeMessage(MSG_INVALID_MAPPING_ID, mappingId));
			return 1;
		}

		xstatus(makeMessage(MSG_STARTED_JOB, jobId, mappingId));

		// wait for each import to complete
		boolean isDone = false;
		int status = OK;
		xstatus(makeMessage(MSG_STATUS_WAITING, waitSec));
		while (!isDone) {
			try {
				// An interrupt only cuts one wait short; polling then continues.
				Thread.sleep(waitSec * 1000);
			} catch (InterruptedException ignore) {
			}

			DataImportPOJO pojo = di.jobStatus(jobId);
			if (null == pojo) {
				xstatus(makeMessage(MSG_STATUS_NONE_YET, jobId));
			} else {
				Long s = pojo.getStatus();
				// A missing job record or a null status both mean "not reported yet", so the loop
				// keeps waiting.
				if (null == s) {
					xstatus(makeMessage(MSG_STATUS_NONE_YET, jobId));
				} else {
					// status 1: job still running, status 2: job completed, anything else: failed
					if (1L == pojo.getStatus().longValue()) {
						xstatus(makeMessage(MSG_STATUS_RPT_X, jobId, s));
					} else {
						if (2L != pojo.getStatus().longValue()) {
							xstatus(makeMessage(MSG_STATUS_FAIL, jobId, s));
							// On failure, up to 5 error log entries are shown for the job id,
							// which is passed as the import id.
							listErrorLog(jobId, 5);
							status = FAIL;
							isDone = true;
						} else {
							xstatus(makeMessage(MSG_STATUS_OK, jobId, s));
							isDone = true;
						}
					}
				}
			}
		}

		return status;
	}

	/**
	 * Execute command line utility processing
	 * 
	 * @param args
	 *            command line arguments
	 */
	public static void main(String[] args) {
		CmdLineImport obj = new CmdLineImport();
		// run returns 0 or 1, and that value becomes the process exit code.
		int rt = obj.run(args);
		System.exit(rt);
	}

	/**
	 * Create a system reference for the CSV file.
	 * @param fnCsv
	 *            CSV file name
	 * @return id of new system reference or -1 on error
	 */
	private long createSysRefCSV(String fnCsv) {
		debug("createSysRef(%s)", fnCsv);

		File file = null;
		String fullName;

		// Without -remotePath, this file is non-null because allFilesExist already required a .csv
		// or .CSV beside each mapping file. With -remotePath, the result is not used.
		file = getCSVFile(fnCsv);
		if (remotePath != null) {
			// The mapping file name is rewritten to a lower-case .csv name, then resolved under
			// the remote path. For example, remote path /data with in/a.xml gives /data/in/a.csv.
			fnCsv = fnCsv.replace(fnCsv.substring(fnCsv.lastIndexOf('.')), ".csv");
			String rp = Paths.get(remotePath, fnCsv).toString();
			fullName = rp;
		} else {
			try {
				// The canonical path is preferred, with the absolute path as the fallback if
				// resolving it throws.
				fullName = file.getCanonicalPath();
				System.out.println("canonicalPath = " + fullName);
			} catch (Throwable e) {
				fullName = file.getAbsolutePath();
				System.out.println("absolutePath = " + fullName);
			}
		}

		// The name and description are the file name. In the remote case, this is the rewritten
		// .csv name.
		SystemRefPOJO spojo = this.di.createSysRefCSV(fnCsv, fnCsv, fullName);
		return (spojo == null) ? -1 : spojo.getSystem_id();
	}
}
