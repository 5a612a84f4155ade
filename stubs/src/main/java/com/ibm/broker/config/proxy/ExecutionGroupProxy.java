// Stands in for the integration node proxy API: an execution group, a folder that keeps a copy of
// each bar deployed to it and a line per deployment in deployed.log.
package com.ibm.broker.config.proxy;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

public class ExecutionGroupProxy {
	private final File dir;

	ExecutionGroupProxy(File dir) {
		this.dir = dir;
	}

	/** Deploys a bar (a zip archive): success with one line per deployed entry, failure when it is no archive or empty. */
	public DeployResult deploy(String barFile, boolean incremental, long timeoutMillis) throws IOException {
		// incremental and timeoutMillis are ignored; the real proxy's full deploy replaces the
		// group's contents and waits up to the timeout for the node's reply.
		File bar = new File(barFile);
		if (!bar.isFile())
			throw new IOException("Bar file not found: " + barFile);
		List<LogEntry> log = new ArrayList<LogEntry>();
		try (ZipFile z = new ZipFile(bar)) {
			for (ZipEntry e : Collections.list(z.entries()))
				if (!e.isDirectory())
					log.add(new LogEntry("Deployed " + e.getName() + " to execution group " + dir.getName()));
		} catch (ZipException e) {
			return new DeployResult(CompletionCodeType.failure, List.of(new LogEntry(bar.getName() + " is not a bar archive: " + e.getMessage())));
		}
		if (log.isEmpty())
			return new DeployResult(CompletionCodeType.failure, List.of(new LogEntry(bar.getName() + " holds nothing to deploy")));
		Files.copy(bar.toPath(), new File(dir, bar.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
		Files.writeString(new File(dir, "deployed.log").toPath(), new Date() + " " + bar.getAbsolutePath() + " " + log.size() + "\n",
				StandardOpenOption.CREATE, StandardOpenOption.APPEND);
		return new DeployResult(CompletionCodeType.success, log);
	}
}
