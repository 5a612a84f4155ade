/*
 * Starts the application server in-process with temporary configuration and checks that the ping
 * diagnostics page reports the case manager solution. The alias file, data folders and two free
 * ports are all set as system properties before AppServer.start(), so the server it starts sees
 * them. The HTTP port property is then read back to build the request URL.
 */
package com.ibm.cf.rest.ping;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.eclipse.jetty.server.Server;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.server.AppServer;

/** The ping diagnostics over HTTP, with the solutions of the case manager stand-in. */
class PingResourceTest {
	@TempDir
	Path dir;

	/**
	 * Binds port 0 so the operating system picks an unused port, reads that port, and closes the
	 * socket on return so the server can bind it next.
	 */
	static int freePort() throws Exception {
		try (ServerSocket s = new ServerSocket(0)) {
			return s.getLocalPort();
		}
	}

	@Test
	void ping() throws Exception {
		// The alias file holds the content engine user and password as properties, and
		// cf.j2c.aliases points at it.
		Path aliases = Files.writeString(dir.resolve("aliases.properties"), "CFCEAlias.user=ceadmin\nCFCEAlias.password=pw\n");
		System.setProperty("cf.j2c.aliases", aliases.toString());
		System.setProperty("cf.ce.dir", dir.resolve("ce").toString());
		System.setProperty("cf.data.dir", dir.resolve("db").toString());
		System.setProperty("cf.http.port", String.valueOf(freePort()));
		System.setProperty("cf.jms.port", String.valueOf(freePort()));
		Server server = AppServer.start();
		try {
			HttpURLConnection c = (HttpURLConnection) new URL("http://localhost:" + System.getProperty("cf.http.port")
					+ "/CounterFraud_PingSVC/jaxrs/ping/").openConnection();
			assertEquals(200, c.getResponseCode());
			String out = new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
			// The page must name the solution stereotype and must not report that it failed to
			// retrieve analysis elements; the whole output is the failure message.
			assertTrue(out.contains("stereotype: CF.ICM.DATA.SolutionName") && !out.contains("Unable to retrieve analysis elements"), out);
			// The case type and its document type are matched with their exact line break and
			// indentation, so a change in the page layout fails this check.
			assertTrue(out.contains("Solution name=CounterFraud, Prefix=CF") && out.contains("  Case name=CF_Alert\n    Doc name=CF_EvidenceDocument"), out);
		} finally {
			// The server is stopped in finally, so a failed assertion does not leave it running on
			// its ports.
			server.stop();
		}
	}
}
