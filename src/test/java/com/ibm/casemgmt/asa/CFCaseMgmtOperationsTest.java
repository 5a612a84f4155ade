/*
 * Starts the application server once for the class, on free ports and with its data under a
 * temporary directory, then drives CFCaseMgmtOperations against that server's content engine and
 * case service. The first test builds a case with a comment and a filed document and signs a user
 * in through CaseOpsLoginModule. As that subject it sends a notification and exports a case
 * package, then checks the stored notifications and the zip filed back into the case folder. The
 * second test checks that without a signed-in subject no connection is obtained.
 */
package com.ibm.casemgmt.asa;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static standin.server.Http.call;
import static standin.server.Http.freePort;

import com.filenet.api.collection.ContentElementList;
import com.filenet.api.constants.AutoUniqueName;
import com.filenet.api.constants.RefreshMode;
import com.filenet.api.core.ContentTransfer;
import com.filenet.api.core.Document;
import com.filenet.api.core.Factory;
import com.filenet.api.core.ObjectStore;
import com.ibm.casemgmt.api.Case;
import com.ibm.casemgmt.api.DeployedSolution;
import com.ibm.casemgmt.api.constants.CommentContext;
import com.ibm.casemgmt.api.objectref.ObjectStoreReference;
import com.ibm.casemgmt.asa.ii.components.CFCaseMgmtOperations;
import com.ibm.casemgmt.asa.ii.components.authentication.CaseOpsLoginModule;
import com.ibm.casemgmt.asa.ii.components.authentication.CaseOpsUtil;

import filenet.vw.api.VWSession;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.security.PrivilegedExceptionAction;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.security.auth.Subject;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.login.AppConfigurationEntry;
import javax.security.auth.login.Configuration;
import javax.security.auth.login.LoginContext;

import org.eclipse.jetty.server.Server;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.server.AppServer;

/** Notifications and case packages of a case, for a user signed in through the JAAS login module, on the launcher's stand-in. */
class CFCaseMgmtOperationsTest {
	/**
	 * JUnit creates the directory before the static setup runs and removes it after all tests
	 * finish.
	 */
	@TempDir
	static Path dir;
	static Server server;

	@BeforeAll
	static void start() throws Exception {
		// These properties are set before AppServer.start so that the server starts with them;
		// freePort picks an unused HTTP port and messaging port on each run.
		System.setProperty("cf.data.dir", dir.resolve("db").toString());
		System.setProperty("cf.ce.dir", dir.resolve("ce").toString());
		System.setProperty("cf.http.port", String.valueOf(freePort()));
		System.setProperty("cf.jms.port", String.valueOf(freePort()));
		server = AppServer.start();
	}

	@AfterAll
	static void stop() throws Exception {
		server.stop();
	}

	@Test
	void notifyAndPackage() throws Exception {
		String base = "http://localhost:" + System.getProperty("cf.http.port");
		// the server's content engine (CF.ICM.CONN.CEURI) and target object store, where its case manager keeps the cases
		System.setProperty("filenet.pe.bootstrap.ceuri", base + "/wsi/FNCEWS40MTOM/");
		// Fetches the object store TOS through the content engine URL of the server started above.
		ObjectStore os = Factory.ObjectStore.fetchInstance(Factory.Domain.fetchInstance(
				Factory.Connection.getConnection(base + "/wsi/FNCEWS40MTOM/"), null, null), "TOS", null);
		// Takes the first case type of the first deployed solution; get(0) throws if the store has
		// no solution or no case type.
		Case c = Case.createPendingInstance(DeployedSolution.fetchSolutions(new ObjectStoreReference(os)).get(0).getCaseTypes().get(0));
		c.getProperties().get("CF_CaseName").setValue("Alert 7");
		c.save(null, null, null);
		c.addCaseComment(CommentContext.CASE, "checked the statements");
		// Builds a document whose single content element holds the UTF-8 text that is later
		// expected back inside the package zip.
		Document statement = Factory.Document.createInstance(os, "Document");
		ContentTransfer ct = Factory.ContentTransfer.createInstance(os);
		ct.setCaptureSource(new ByteArrayInputStream("paid twice".getBytes(StandardCharsets.UTF_8)));
		ContentElementList content = Factory.ContentElement.createList();
		content.add(ct);
		statement.set_ContentElements(content);
		statement.getProperties().putValue("DocumentTitle", "stmt.txt");
		statement.save(RefreshMode.REFRESH);
		// Files the saved document into the case folder as stmt.txt; AUTO_UNIQUE lets the store
		// pick another name if that one already exists there.
		c.getFolderReference().file(statement, AutoUniqueName.AUTO_UNIQUE, "stmt.txt", null).save(RefreshMode.REFRESH);

		// An in-code JAAS configuration that answers every login name with the single required
		// CaseOpsLoginModule, pointed at the server's case REST root through the resturl option.
		Configuration jaas = new Configuration() {
			@Override
			public AppConfigurationEntry[] getAppConfigurationEntry(String name) {
				return new AppConfigurationEntry[] { new AppConfigurationEntry(CaseOpsLoginModule.class.getName(),
						AppConfigurationEntry.LoginModuleControlFlag.REQUIRED, Map.of("resturl", base + "/CFCaseMgmtRest/")) };
			}
		};
		Subject s = new Subject();
		// The handler fills callbacks 1 and 2 by position, so it relies on the login module asking
		// for the name and password in those slots of its array.
		new LoginContext("CaseOps", s, cbs -> {
			((NameCallback) cbs[1]).setName("caseworker");
			((PasswordCallback) cbs[2]).setPassword("pw".toCharArray());
		}, jaas).login();
		// The session is added to the subject after login, so it is among the private credentials
		// visible inside doAs.
		s.getPrivateCredentials().add(new VWSession("TOS"));
		CFCaseMgmtOperations ops = new CFCaseMgmtOperations();
		// Both operations run inside doAs so that they find the signed-in subject. The package
		// call's return value is not checked; the test reads the filed document instead.
		Subject.doAs(s, (PrivilegedExceptionAction<Object>) () -> {
			ops.sendNotification(c.getId().toString(), "Review", "lead", new String[] { "ann", "bob" }, new String[] { "" }, "case", "Please review", 2, "P7D", null);
			return ops.createCasePackageToZip(c.getId().toString());
		});

		// Each receiver named in the notification must have a stored copy of its own, fetched
		// through the notifications path with the target store as a query parameter.
		for (String receiver : new String[] { "ann", "bob" }) {
			String kept = call("GET", base + "/CFCaseMgmtRest/rest/v1/notifications/" + receiver + "?TargetObjectStore=TOS", null);
			assertTrue(kept.contains("\"Content\":\"Please review\"") && kept.contains("\"AppSpaceName\":\"CounterFraud\""), kept);
		}
		// Index 1 assumes the folder lists the statement first and the package second.
		Document pkg = c.getFolderReference().get_ContainedDocuments().get(1);
		assertEquals(c.getIdentifier() + " package", pkg.getProperties().getStringValue("DocumentTitle"));
		Map<String, String> entries = new HashMap<>();
		// Reads the whole zip into a map from entry name to text; each entry is read fully before
		// getNextEntry moves on to the next.
		try (ZipInputStream zip = new ZipInputStream(((ContentTransfer) pkg.get_ContentElements().get(0)).accessContentStream())) {
			for (ZipEntry e; (e = zip.getNextEntry()) != null;) {
				entries.put(e.getName(), new String(zip.readAllBytes(), StandardCharsets.UTF_8));
			}
		}
		// The filed document comes back under its name with a 1_ prefix and its content unchanged.
		assertEquals("paid twice", entries.get("1_stmt.txt"));
		String info = entries.get("case.json");
		// case.json carries the case properties as value entries and the case comment text under
		// CmAcmCommentText.
		assertTrue(info.contains("\"value\":\"Alert 7\"") && info.contains("\"CmAcmCommentText\":\"checked the statements\""), info);
	}

	@Test
	void noSignedInUserIsRefused() {
		// Outside any doAs there is no current subject, so the utility fails with exactly this
		// message.
		assertEquals("Failed to find principal", assertThrows(Exception.class, () -> new CaseOpsUtil().getCEConnection()).getMessage());
	}
}
