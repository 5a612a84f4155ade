package com.ibm.cf.rest.deploy.agent.work;

import com.ibm.cf.CFReason;
import com.ibm.cf.filenet.p8.util.ZFileUtil;
import com.ibm.cf.unpack.DMLogger;
import com.ibm.cf.unpack.DMLogger.LogType;
import com.ibm.cf.unpack.Utilities;
import com.ibm.cf.unpack.pojo.DeployableAssetStatusPOJO;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.net.URL;
import java.util.List;
import java.util.Locale;
import java.util.Properties;

/**
 * Deploys each asset that is not skipped. For each one it writes a Python import script into a new
 * temp folder and runs it with the configured Python binary.
 */
public class SPSSWorker {
	/** Copyright */
	public static final String COPYRIGHT = "\n\nLicensed Materials - Property of Example Vendor\n\nPID 5725-P56\n\n(C) Copyright Example Vendor 2013, 2015  All Rights Reserved\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nExample Vendor.\n\n";
	/** this class */
	private static final String CLS = SPSSWorker.class.getName();
	/** placeholder for clear text password */
	private static final String PW_HOLDER = "***????***";
	/**
	 * CADS connection settings
	 */
	public String SPSS_CADS_URL = null;
	public String SPSS_CADS_User = null;
	public String SPSS_CADS_Pw = null;
	public String SPSS_CADS_Host = null;
	public String SPSS_CADS_Port = null;
	/**
	 * Location of Python binary
	 */
	public String SPSS_PYTHON_LOCATION = null;
	public String SPSS_PYTHON_SCRIPT_LOCATION = null;
	/**
	 * file to work on
	 */
	public File mySPSSFile = null;
	/** temporary folder */
	public File tmpFolder = null;
	/** Python script name */
	public String scriptName = null;
	/** exit code */
	int exitCode = -1;
	/**
	 * locale
	 */
	final Locale locale;
	final Properties sysProps;
	final List<DeployableAssetStatusPOJO> assets;
	final DMLogger logger;

	/**
	 * Constructor.
	 * 
	 * @param locale
	 *            locale for messages
	 * @param sysProps
	 *            system properties
	 * @param items
	 *            assets to deploy
	 * @param logger
	 *            logger
	 */
	protected SPSSWorker(Locale locale, Properties sysProps, List<DeployableAssetStatusPOJO> items, DMLogger logger) {
		this.locale = locale;
		this.sysProps = sysProps;
		this.assets = items;
		this.logger = logger;
	}

	/**
	 * Perform dispatch work request assigned to worker instance.
	 * 
	 * @return true if successful.
	 */
	protected boolean doWork() {
		/*
		 * Process each instance
		 */
		SPSS_PYTHON_LOCATION = this.sysProps.getProperty("CF.DM.SPSS.PYTHON.LOCATION");
		boolean retval = true;
		// out is shared by all items, so each log of it also repeats the output of earlier items.
		StringBuilder out = new StringBuilder();
		for (DeployableAssetStatusPOJO item : this.assets) {
			if (item.isSkipped()) {
				continue;
			}
			this.mySPSSFile = item.getWorkFile();

			try {

				String msg = CFReason.DM_INFO_SPSS_STARTS_WORK.getLocalizedMessage(this.locale, //
						this.mySPSSFile.getAbsolutePath());
				this.logger.log(LogType.INFO, CLS, "doWork", msg);
				// create temporary folder
				this.tmpFolder = ZFileUtil.createTempDir("CFSPSS-", "");

				// The script name is derived from the work file name, so model.str gives
				// import_model.str.py.
				this.scriptName = "import_" + mySPSSFile.getName() + ".py";

				SPSS_PYTHON_SCRIPT_LOCATION = createPythonScript(tmpFolder, scriptName);
				msg = CFReason.DM_INFO_SPSS_CREATE_PYTHON_SCRIPT.getLocalizedMessage(this.locale,
						SPSS_PYTHON_SCRIPT_LOCATION);
				this.logger.log(LogType.INFO, CLS, "doWork", msg);
				// run the script with the Python binary
				Utilities.executeCommand(new String[] { SPSS_PYTHON_LOCATION, SPSS_PYTHON_SCRIPT_LOCATION }, 1000L, out);
				exitCode = 0; // executeCommand throws on any other exit code
				// log execution output
				this.logger.log(LogType.INFO, CLS, "doWork", out.toString());
				item.setDone(true);
				if (exitCode == 0) {
					item.setOk(true);
					msg = CFReason.DM_INFO_FILE_EXECUTION_OK.getLocalizedMessage(this.locale,
							new String[] { mySPSSFile.getName() });
					item.setDetails(msg);
					this.logger.log(LogType.INFO, CLS, "doWork", msg);

				}
			} catch (Exception e) {
				this.logger.log(LogType.SEVERE, CLS, "doWork", out.toString());
				item.setDone(true);

				retval = false;
				item.setOk(false);
				String details = CFReason.DM_ERROR_FILE_EXECUTION_FAILED.getLocalizedMessage(this.locale, //
						new String[] { mySPSSFile.getName(), e.getLocalizedMessage() });
				item.setDetails(details);
				this.logger.logException(e, CLS, "doWork", details);
			} finally {
				// The temp folder holds the script with the clear-text password, so it is deleted
				// whether the run succeeded or failed.
				ZFileUtil.deleteFolder(tmpFolder);

				// An item that is not ok stops the whole loop when its deployable is
				// fail-on-error, and the remaining assets are left unprocessed.
				if (!item.getOk()) {
					boolean failOnError = item.getObject().getDeployable().isFailOnError();
					if (failOnError) {
						return retval;
					}
				}

			}
		}

		return retval;
	}

	/**
	 * Create Python Script
	 * 
	 * @param tmpFolder
	 *            temporary folder to put it
	 * @param scriptName
	 *            name of the script
	 * @return path to script
	 * @throws Exception
	 *             to caller
	 */
	private String createPythonScript(File tmpFolder, String scriptName) throws Exception {
		SPSS_CADS_URL = this.sysProps.getProperty("CF.SPSS.CONN.CADSBaseURL");
		SPSS_CADS_User = this.sysProps.getProperty(SPSSAgentExecutor.PROP_SPSS_CADS_USER);
		SPSS_CADS_Pw = this.sysProps.getProperty(SPSSAgentExecutor.PROP_SPSS_CADS_PW);
		BufferedWriter writer = null;
		String dos = "\r\n";
		File pyScriptFile = new File(tmpFolder, scriptName);
		// A null or malformed base URL throws MalformedURLException, which fails only the current
		// item.
		URL connect = new URL(SPSS_CADS_URL);
		SPSS_CADS_Host = connect.getHost();
		// URL.getPort returns -1 when the URL has no explicit port, so SPSS_CADS_Port is then
		// "-1".
		SPSS_CADS_Port = (new Integer(connect.getPort())).toString();
		StringBuilder script = new StringBuilder();
		// Lines end with "\n" where the file separator is '/', and with "\r\n" otherwise.
		if (File.separatorChar == '/') {
			dos = "\n";
		}

		script.append("from pes.api.PESImpl import PESImpl");
		script.append(dos);
		// create connect
		script.append("pesImpl = PESImpl(\"" + escapeLiteral(SPSS_CADS_User) + "\"," + "\"");

		// The password is written as PW_HOLDER so the script logged below never shows it. It must
		// be substituted only after that log call.
		script.append(PW_HOLDER);

		script.append("\"" + ",server_url=\"" + escapeLiteral(SPSS_CADS_URL) + "\")");
		script.append(dos);

		// create unpack
		script.append("bSuccess = pesImpl.importResource(source=\"" + handlePath(mySPSSFile.getAbsolutePath()) + "\","
				+ "target=\"/\"" + ")");
		script.append(dos);
		// log the script before the password is filled in
		String scr = script.toString();
		this.logger.log(LogType.INFO, CLS, "createPythonScript", "------ %s ------\n%s\n-------------\n", //
				pyScriptFile.getAbsolutePath(), scr);
		scr = scr.replace(PW_HOLDER, escapeLiteral(SPSS_CADS_Pw));
		try {
			writer = new BufferedWriter(new FileWriter(pyScriptFile));
			writer.write(scr);
		} finally {
			if (writer != null) {
				writer.close();
			}
		}
		return pyScriptFile.getAbsolutePath();
	}

	/**
	 * Escapes the path so it can be used in a Python string literal.
	 * 
	 * @param path
	 *            file path
	 * @return escaped path
	 */
	private String handlePath(String path) {
		String[] temp = null;
		String retVal = escapeLiteral(path);
		return retVal;
	}

	/**
	 * Escapes a value for use inside a double-quoted Python string literal.
	 * 
	 * @param value
	 *            value to escape
	 * @return escaped value, or null if value is null
	 */
	private static String escapeLiteral(String value) {
		// A null value stays null.
		if (value == null) {
			return null;
		}
		// Backslashes are escaped first so the backslashes added for quotes and line breaks are
		// not doubled. For example, C:\a"b becomes C:\\a\"b.
		return value.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n").replace("\r", "\\r");
	}
}
