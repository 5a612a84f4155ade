package com.ibm.casemgmt.asa;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.filenet.api.core.Factory;
import com.filenet.api.core.ObjectStore;
import com.ibm.casemgmt.api.Case;
import com.ibm.casemgmt.api.DeployedSolution;
import com.ibm.casemgmt.api.constants.CommentContext;
import com.ibm.casemgmt.api.objectref.ObjectStoreReference;
import com.ibm.casemgmt.asa.ii.components.CFCaseMgmtOperations;
import com.ibm.casemgmt.asa.ii.components.authentication.CaseOpsLoginModule;
import com.ibm.casemgmt.asa.ii.components.authentication.CaseOpsUtil;
import com.sun.net.httpserver.HttpServer;

import filenet.vw.api.VWSession;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.security.PrivilegedExceptionAction;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.security.auth.Subject;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.login.AppConfigurationEntry;
import javax.security.auth.login.Configuration;
import javax.security.auth.login.LoginContext;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** J48: notifications and case packages of a case, for a user signed in through the JAAS login module. */
class CFCaseMgmtOperationsTest {
	@TempDir
	Path dir;

	@Test
	void j48NotifyAndPackage() throws Exception {
		System.setProperty("cf.ce.dir", dir.toString());
		String uri = "http://ce.example/wsi";
		System.setProperty("filenet.pe.bootstrap.ceuri", uri);
		ObjectStore os = Factory.ObjectStore.fetchInstance(Factory.Domain.fetchInstance(Factory.Connection.getConnection(uri), null, null), "TOS", null);
		Case c = Case.createPendingInstance(DeployedSolution.fetchSolutions(new ObjectStoreReference(os)).get(0).getCaseTypes().get(0));
		c.getProperties().get("CF_CaseName").setValue("Alert 7");
		c.save(null, null, null);
		c.addCaseComment(CommentContext.CASE, "checked the statements");

		Map<String, String> posts = new ConcurrentHashMap<>();
		HttpServer http = HttpServer.create(new InetSocketAddress(0), 0);
		http.createContext("/", x -> {
			posts.put(x.getRequestURI().toString(), new String(x.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			byte[] out = "{\"NotificationObjectId\":[\"{N1}\"]}".getBytes(StandardCharsets.UTF_8);
			x.sendResponseHeaders(200, out.length);
			x.getResponseBody().write(out);
			x.close();
		});
		http.start();
		String rest = "http://localhost:" + http.getAddress().getPort() + "/";
		Configuration jaas = new Configuration() {
			@Override
			public AppConfigurationEntry[] getAppConfigurationEntry(String name) {
				return new AppConfigurationEntry[] { new AppConfigurationEntry(CaseOpsLoginModule.class.getName(),
						AppConfigurationEntry.LoginModuleControlFlag.REQUIRED, Map.of("resturl", rest)) };
			}
		};
		Subject s = new Subject();
		new LoginContext("CaseOps", s, cbs -> {
			((NameCallback) cbs[1]).setName("caseworker");
			((PasswordCallback) cbs[2]).setPassword("pw".toCharArray());
		}, jaas).login();
		s.getPrivateCredentials().add(new VWSession("TOS"));
		CFCaseMgmtOperations ops = new CFCaseMgmtOperations();
		Subject.doAs(s, (PrivilegedExceptionAction<Object>) () -> {
			ops.sendNotification(c.getId().toString(), "Review", "lead", new String[] { "ann" }, new String[] { "" }, "case", "Please review", 2, "P7D", null);
			return ops.createCasePackageToZip(c.getId().toString());
		});
		http.stop(0);

		String note = posts.get("/rest/v1/notifications?TargetObjectStore=TOS&AppSpaceName=CounterFraud");
		assertTrue(note.contains("\"Receivers\":[\"ann\"]") && !note.contains("ReceiverRoles"), note);
		String pkg = posts.get("/rest/v1/casepackage");
		assertTrue(pkg.contains("\"caseId\":\"" + c.getIdentifier() + "\"") && pkg.contains("\"value\":\"Alert 7\""), pkg);
		assertTrue(pkg.contains("\"CmAcmCommentText\":\"checked the statements\"") && pkg.contains("CmAcmCaseCreatedEvent"), pkg);
		assertTrue(posts.containsKey("/rest/v1/casepackage/" + c.getId().toString().replaceAll("[{}]", "") + "/zip?documentClass=Document"));
	}

	@Test
	void noSignedInUserIsRefused() {
		assertEquals("Failed to find principal", assertThrows(Exception.class, () -> new CaseOpsUtil().getCEConnection()).getMessage());
	}
}
