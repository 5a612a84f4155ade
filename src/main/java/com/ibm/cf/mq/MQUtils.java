/*
 * Builds file-system paths for a message queue and integration bus install: a native library path,
 * set as a system property, and a list of jar paths. Each scans fixed subfolders of the given
 * homes and skips those that are absent.
 */
package com.ibm.cf.mq;

import com.ibm.cf.CFMLogger;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Paths of a message queue and integration bus install: native libraries and class path. */
public class MQUtils {
	private static final String CLS = MQUtils.class.getName();
	private static final CFMLogger _logger = CFMLogger.getLogger(MQUtils.class.getPackage().getName());

	/** Puts the native libraries of the install at mqHome ahead of javaLibraryPath in java.library.path. */
	public static void setupMQPath(String mqHome, String javaLibraryPath) {
		_logger.entering(CLS, "setupMQPath", new Object[] { mqHome, javaLibraryPath });
		StringBuilder path = new StringBuilder();
		if (mqHome != null) {
			// lib64 is tried before lib, and only folders that exist are added; on Unix with both
			// present and javaLibraryPath /usr/lib the result is
			// HOME/java/lib64:HOME/java/lib:/usr/lib.
			for (String dir : new String[] { "java" + File.separator + "lib64", "java" + File.separator + "lib" }) {
				File f = new File(mqHome, dir);
				if (f.isDirectory())
					path.append(f.getPath()).append(File.pathSeparator);
			}
		}
		if (javaLibraryPath != null)
			path.append(javaLibraryPath);
		// With both arguments null, the property is set to an empty string.
		System.setProperty("java.library.path", path.toString());
		_logger.exiting(CLS, "setupMQPath", path);
	}

	/** The jar files of mqHome/java/lib and of mqsiHome/classes, in name order per folder. */
	public static List<String> getMQSIClassPath(String mqHome, String mqsiHome) {
		_logger.entering(CLS, "getMQSIClassPath", new Object[] { mqHome, mqsiHome });
		List<String> jars = new ArrayList<String>();
		addJars(jars, mqHome == null ? null : new File(mqHome, "java" + File.separator + "lib"));
		addJars(jars, mqsiHome == null ? null : new File(mqsiHome, "classes"));
		_logger.exiting(CLS, "getMQSIClassPath", jars);
		return jars;
	}

	private static void addJars(List<String> jars, File dir) {
		// The suffix check ignores case, so .JAR files count; a missing folder makes listFiles
		// return null and adds nothing.
		File[] files = dir == null ? null : dir.listFiles((d, name) -> name.toLowerCase().endsWith(".jar"));
		if (files != null) {
			// Sorting by path keeps the class path in the same order between runs.
			Arrays.sort(files);
			for (File f : files)
				jars.add(f.getPath());
		}
	}

	/** The integration bus home: the MQSI_HOME environment setting, else the usual install folder. */
	public static String getDefaultMQSIPath() {
		String home = System.getenv("MQSI_HOME");
		// An empty MQSI_HOME counts as unset; a backslash separator picks the Windows folder.
		return (home != null && !home.isEmpty()) ? home
				: (File.separatorChar == '\\' ? "C:\\Program Files\\mqsi" : "/opt/mqsi");
	}
}
