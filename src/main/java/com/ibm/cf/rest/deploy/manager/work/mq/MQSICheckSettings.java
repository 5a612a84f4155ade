/*
 * Checks that a broker answers and owns a named execution group, either from the command line or
 * through checkSettings. main maps positional arguments onto defaults and calls checkSettings.
 * checkSettings connects using a connection file or host, port and queue manager, looks up the
 * group and disconnects. Its 0 or 1 result becomes the process exit status.
 */
package com.ibm.cf.rest.deploy.manager.work.mq;

import com.ibm.broker.config.proxy.BrokerConnectionParameters;
import com.ibm.broker.config.proxy.BrokerProxy;
import com.ibm.broker.config.proxy.MQBrokerConnectionParameters;
import com.ibm.broker.config.proxy.MQPropertyFileBrokerConnectionParameters;

public class MQSICheckSettings {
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

	private static final int POS_FILENAME = -1;
	private static final int POS_TIMEOUT = 0;
	private static final int POS_HOST = 1;
	private static final int POS_PORT = 2;
	private static final int POS_QMGR = 3;
	private static final int POS_EXEGROUP = 4;
	private static final int POS_CONNFILE = 5;

	/**
	 * @return 0 if successful otherwise not 0
	 */
	public static int checkSettings(String host, int port, String qmgr, String execGroup, String connFile, long timeout) {
		// Null, zero or non-positive arguments fall back to the same defaults main uses.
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

		BrokerProxy brokerProxy = null;
		BrokerConnectionParameters brokerConnectionParameters = null;
		int returnCode = 0;
		try {
			// The timeout is given in seconds, so 30 becomes a 30000 millisecond retry setting.
			BrokerProxy.setRetryCharacteristics(timeout * 1000);
			// A connection file is used unless it is blank or the text null in any case; otherwise
			// host, port and queue manager are used.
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
				if (brokerProxy.getExecutionGroupByName(execGroup) == null) {
					returnCode = 1;
					System.err.printf("%s: Execution group '%s' not found\n", brokerName, execGroup);
				} else {
					// On success this prints one comma-separated line; host, port and queue
					// manager appear even when a connection file was used.
					System.out.printf("%s:%d,%s,%s,%s\n", host, port, qmgr, brokerName, execGroup);
				}
			}
		} catch (Exception e) {
			// Any failure becomes a stack trace and return code 1 rather than an exception.
			e.printStackTrace(System.err);
			returnCode = 1;

		} finally {
			if (brokerProxy != null)
				brokerProxy.disconnect();
		}
		return returnCode;
	}

	/**
	 * Gives the trimmed argument, or dftVal for null or a value reading null in any case; e.g. '
	 * NULL ' gives dftVal and ' host1 ' gives 'host1'.
	 */
	private static String parseNull(String arg, String dftVal) {
		if (arg != null && !arg.trim().toLowerCase().equals("null")) {
			return arg.trim();
		}
		return dftVal;
	}

	public static void main(String[] args) {
		int timeout = 30;
		String host = "localhost";
		int port = 2414;
		String qmgr = "IB9QMGR";
		String execGroup = "default";
		String connFile = null;
		if (args != null) {
			if (args.length > 0) {
				try {
					// A non-numeric timeout or port is ignored and the default is kept.
					timeout = Integer.parseInt(args[POS_TIMEOUT]);
				} catch (Exception e) {
				}
			}
			if (args.length > 1) {
				host = parseNull(args[POS_HOST], host);
			}
			if (args.length > 2) {
				try {
					port = Integer.parseInt(args[POS_PORT]);
				} catch (Exception e) {
				}
			}
			if (args.length > 3) {
				qmgr = parseNull(args[POS_QMGR], qmgr);
			}
			if (args.length > 4) {
				execGroup = parseNull(args[POS_EXEGROUP], execGroup);
			}
			if (args.length > 5) {
				connFile = parseNull(args[POS_CONNFILE], connFile);
			}
		}
		System.exit(checkSettings(host, port, qmgr, execGroup, connFile, timeout));
	}
}
