/*
 * Deploys a BAR file to a named execution group on a broker, either from the command line or
 * through deployBar. main requires the file path as the first argument, maps the rest onto
 * defaults and calls deployBar. deployBar connects by connection file or by host, port and queue
 * manager, obtains the group with createExecutionGroup, deploys the file and prints the deploy
 * responses. Any failure yields 1 and success yields 0, and main exits with that value.
 */
package com.ibm.cf.rest.deploy.manager.work.mq;

import com.ibm.broker.config.proxy.BrokerConnectionParameters;
import com.ibm.broker.config.proxy.BrokerProxy;
import com.ibm.broker.config.proxy.CompletionCodeType;
import com.ibm.broker.config.proxy.DeployResult;
import com.ibm.broker.config.proxy.ExecutionGroupProxy;
import com.ibm.broker.config.proxy.LogEntry;
import com.ibm.broker.config.proxy.MQBrokerConnectionParameters;
import com.ibm.broker.config.proxy.MQPropertyFileBrokerConnectionParameters;

import java.io.IOException;
import java.util.Enumeration;

public class MQSIDeployBar {
	public static final String COPYRIGHT = "\n\n" //
			+ "Licensed Materials - Property of IBM\n\n" //
			+ "PID 5725-P56\n\n" //
			+ "(C) Copyright IBM Corp. 2013, 2014  All Rights Reserved\n\n" //
			+ "US Government Users Restricted Rights - Use, duplication or\n" //
			+ "disclosure restricted by GSA ADP Schedule Contract with\n" //
			+ "IBM Corp.\n\n";

	private static boolean verbose = false;

	static {
		// Set when the verbose system property exists with any value; it only adds progress
		// output.
		verbose = System.getProperty("verbose") != null;
	}

	/**
	 * Positions are one higher than in MQSICheckSettings because the BAR file path takes index 0.
	 */
	private static final int POS_FILENAME = 0;
	private static final int POS_TIMEOUT = 1;
	private static final int POS_HOST = 2;
	private static final int POS_PORT = 3;
	private static final int POS_QMGR = 4;
	private static final int POS_EXEGROUP = 5;
	private static final int POS_CONNFILE = 6;

	/**
	 * @return 0 if successful otherwise not 0
	 */
	public static int deployBar(String host, int port, String qmgr, String execGroup, String connFile, String barFile, long timeout) {
		// Null, zero or non-positive arguments fall back to the defaults main uses; barFile and
		// connFile get no default.
		if (host == null)
			host = "localhost";
		if (port == 0)
			port = 2414;
		if (qmgr == null)
			qmgr = "IB9QMGR";
		if (execGroup == null)
			execGroup = "default";
		if (timeout <= 0)
			timeout = 30;

		if (verbose)
			System.out.printf("deployBar %s,%d,%s,%s,%s,%s,%d\n", host, port, qmgr, execGroup, connFile, barFile, timeout);
		BrokerProxy brokerProxy = null;
		BrokerConnectionParameters brokerConnectionParameters = null;
		int returnCode = 0;
		try {
			// Timeout seconds become milliseconds here and again for the deploy call, e.g. 30
			// gives 30000.
			BrokerProxy.setRetryCharacteristics(timeout * 1000);
			// A connection file is used unless it is blank or the text null in any case.
			if (connFile != null && connFile.trim().length() > 0 && !connFile.trim().equalsIgnoreCase("null")) {
				if (verbose)
					System.out.printf("Connecting to the broker using connection file %s...\n", connFile);
				brokerConnectionParameters = new MQPropertyFileBrokerConnectionParameters(connFile.trim());
			} else {
				if (verbose)
					System.out.printf("Connecting to %s at %s:%d...\n", qmgr, host, port);
				brokerConnectionParameters = new MQBrokerConnectionParameters(host, port, qmgr);
			}
			brokerProxy = BrokerProxy.getInstance(brokerConnectionParameters);
			String brokerName = brokerProxy.getName();
			if (verbose)
				System.out.printf("Broker name = %s\n", brokerName);
			if (!brokerProxy.hasBeenPopulatedByBroker(true)) {
				System.err.printf("Broker %s is not responding.", brokerName);
				returnCode = 1;
			} else {
				if (verbose)
					System.out.printf("%s: Discovering execution group '%s'...\n", brokerName, execGroup);
				// The group is obtained through createExecutionGroup; a null result is reported as
				// not found and nothing is deployed.
				ExecutionGroupProxy execGroupProxy = brokerProxy.createExecutionGroup(execGroup);
				if (execGroupProxy == null) {
					returnCode = 1;
					System.err.printf("%s: Execution group '%s' not found\n", brokerName, execGroup);
				} else {
					if (verbose)
						System.out.printf("%s: Deploying %s...\n", brokerName, barFile);
					try {
						// The same timeout, in milliseconds, is passed to the deploy call.
						DeployResult deployResult = execGroupProxy.deploy(barFile, true, timeout * 1000);
						// The completion code is printed without a newline, so the first response
						// detail follows on the same line.
						System.out.printf("%s: %s ", brokerName, deployResult.getCompletionCode());
						Enumeration<LogEntry> logs = deployResult.getDeployResponses();
						while (logs.hasMoreElements()) {
							LogEntry log = logs.nextElement();
							System.out.println(log.getDetail());
						}
						// Any completion code other than success sets return code 1, after all
						// responses have been printed.
						if (!deployResult.getCompletionCode().equals(CompletionCodeType.success)) {
							System.err.printf("Failed to deploy '%s', result=%s\n", barFile, deployResult.getCompletionCode());
							returnCode = 1;
						}
					} catch (IOException e) {
						// An IOException from the deploy is handled here and reports like other
						// failures, with code 1.
						e.printStackTrace(System.err);
						returnCode = 1;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace(System.err);
			returnCode = 1;

		} finally {
			if (brokerProxy != null)
				brokerProxy.disconnect();
		}
		return returnCode;
	}

	private static String parseNull(String arg, String dftVal) {
		if (arg != null && !arg.trim().toLowerCase().equals("null")) {
			return arg.trim();
		}
		return dftVal;
	}

	public static void main(String[] args) {
		// With no arguments there is no BAR file, so the process exits with 1 before any
		// connection is made.
		if (args == null || args.length < 1) {
			System.exit(1);
		}
		String barFile = args[POS_FILENAME];
		int timeout = 30;
		String host = "localhost";
		int port = 2414;
		String qmgr = "IB9QMGR";
		String execGroup = "default";
		String connFile = null;
		if (args != null) {
			if (args.length > 1) {
				try {
					// A non-numeric timeout or port is ignored and the default is kept.
					timeout = Integer.parseInt(args[POS_TIMEOUT]);
				} catch (Exception e) {
				}
			}
			if (args.length > 2) {
				host = parseNull(args[POS_HOST], host);
			}
			if (args.length > 3) {
				try {
					port = Integer.parseInt(args[POS_PORT]);
				} catch (Exception e) {
				}
			}
			if (args.length > 4) {
				qmgr = parseNull(args[POS_QMGR], qmgr);
			}
			if (args.length > 5) {
				execGroup = parseNull(args[POS_EXEGROUP], execGroup);
			}
			if (args.length > 6) {
				connFile = parseNull(args[POS_CONNFILE], connFile);
			}
		}
		System.exit(deployBar(host, port, qmgr, execGroup, connFile, barFile, timeout));
	}
}
