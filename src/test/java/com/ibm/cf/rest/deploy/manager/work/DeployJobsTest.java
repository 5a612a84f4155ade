/*
 * Starts the whole application server once for the class on free HTTP and JMS ports, with its
 * data, content store and credential alias file under a fresh folder in target. The tests then
 * talk to the deploy agent and deploy manager REST services over HTTP. Setup stores system
 * properties through the analysis config service so that deployments find scoring, rules, queue
 * and integration node settings at this server's addresses. The call helper returns the body and
 * leaves the last status in the shared status field, so each status assertion must follow directly
 * after the request it checks. One test follows a use case from a built pack through upload,
 * asynchronous deployment and polling to the artifacts each deployable leaves behind.
 */
package com.ibm.cf.rest.deploy.manager.work;

import static standin.server.Http.call;
import static standin.server.Http.freePort;
import static standin.server.Http.status;
import static org.junit.jupiter.api.Assertions.*;

import com.filenet.api.core.Factory;
import com.filenet.api.util.Id;
import com.ibm.cf.cp.util.MakeContentPack;
import com.ibm.cf.filenet.p8.util.CEConnection;
import com.ibm.cf.filenet.p8.util.ECMUploadContentPack;
import com.ibm.cf.rest.deploy.manager.work.mq.MQSICheckSettings;
import com.ibm.cf.rest.deploy.manager.work.mq.MQSIDeployBar;

import java.io.File;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.eclipse.jetty.server.Server;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.server.AppServer;

/** Deployment jobs over HTTP against the launcher: deploy agent, deploy manager, use case deployment, queues and bars. */
class DeployJobsTest {
	static Server server;
	static Path tmp;
	/**
	 * The server's base URL, the manager's and the agent's service roots, and the content engine
	 * URL on the same port.
	 */
	static String base, m, agent, CE;


	@BeforeAll
	static void start() throws Exception {
		// Created once for the class and shared by all tests, together with everything stored in
		// it.
		tmp = Files.createTempDirectory(Path.of("target"), "deploy").toAbsolutePath();
		System.setProperty("cf.data.dir", tmp.resolve("db").toString());
		System.setProperty("cf.ce.dir", tmp.resolve("ce").toString());
		// Both ports must be set before AppServer.start so the server binds to them; the tests
		// read the same properties to build URLs and reach the queue manager.
		System.setProperty("cf.http.port", String.valueOf(freePort()));
		System.setProperty("cf.jms.port", String.valueOf(freePort()));
		// Credential aliases looked up by name, such as CFCEAlias and CFSPSSAlias in the system
		// check below.
		Files.writeString(tmp.resolve("j2c"), "CFCEAlias.user=ce\nCFDMAlias.user=dm\nCFODMAlias.user=res\nCFSPSSAlias.user=spss\n");
		System.setProperty("cf.j2c.aliases", tmp.resolve("j2c").toString());
		server = AppServer.start();
		base = "http://localhost:" + System.getProperty("cf.http.port") + "/";
		CE = base + "wsi/FNCEWS40MTOM/"; // the seeded CF.ICM.CONN.CEURI on this port
		m = base + "CounterFraud_DeployManagerSVC/jaxrs/deploy_manager/";
		agent = base + "CounterFraud_DeployAgentSVC/jaxrs/deploy_agent/";
		String mq = Files.createDirectories(tmp.resolve("mq")).toString();
		// Each pair is a system property name and its value. Scoring and rules point at this
		// server, the queue and integration node homes at the mq folder, the JRE at this JVM, and
		// the queue port at the JMS port.
		String[][] props = { { "CF.DM.SPSS.REST.URL", base }, { "CF.DM.ODM.RES.URL", base + "res" }, { "CF.MQ.HOME", mq },
				{ "CF.MQSI.HOME", mq }, { "CF.MQSI.JRE.HOME", System.getProperty("java.home") }, { "CF.MQ.PORT", System.getProperty("cf.jms.port") } };
		// Stored through the config service before any test runs, so deployments read these values
		// from there.
		for (String[] p : props)
			call("PUT", base + "CounterFraud_AnalysisConfigSVC/jaxrs/analysisconfig/system_property/" + p[0], "{'value':'" + p[1] + "'}");
	}

	@AfterAll
	static void stop() throws Exception {
		server.stop();
	}


	/**
	 * Writes a zip with one named entry holding a single byte, creating the parent folders first,
	 * and returns the same path so callers can pass it on.
	 */
	static Path zip(Path file, String entry) throws Exception {
		Files.createDirectories(file.getParent());
		try (ZipOutputStream z = new ZipOutputStream(Files.newOutputStream(file))) {
			z.putNextEntry(new ZipEntry(entry));
			z.write(1);
		}
		return file;
	}

	@Test
	void agentPingCheckAndStatus() throws Exception {
		assertTrue(call("GET", agent + "ping", null).contains("Version"));
		// A spss system check that carries the content engine URL, the aliases, the python
		// location and the scoring base URL must answer ok true.
		String check = call("POST", agent + "system/check", "{'requestType':'system_check','type':'spss','sysProps':[{'stereotype':'CF.ICM.CONN.CEURI','value':'"
				+ CE + "'},{'stereotype':'CF.ICM.CONN.J2CAlias','value':'CFCEAlias'},{'stereotype':'CF.DM.SPSS.PYTHON.LOCATION','value':'stubs/src/main/python/spss-python'},"
				+ "{'stereotype':'CF.SPSS.CONN.CADSBaseURL','value':'http://localhost/spss'},{'stereotype':'CF.SPSS.CONN.J2CAlias','value':'CFSPSSAlias'}]}");
		assertTrue(check.startsWith("{\"ok\":true"), check);
		// A requestType that does not fit the endpoint, and a deploy without iucId, properties or
		// assets, are both refused with 400.
		call("POST", agent + "system/check", "{'requestType':'deploy','type':'spss'}");
		assertEquals(400, status);
		call("POST", agent + "deploy", "{'requestType':'deploy','type':'spss'}");
		assertEquals(400, status);
		// A minimal spss deployment with one asset and only the content engine URL as a property.
		String dep = "{'requestType':'deploy','type':'spss','iucId':'{00000000-0000-0000-0000-000000000001}','dwAgentId':'t','sysProps':[{'stereotype':'CF.ICM.CONN.CEURI','value':'"
				+ CE + "'}],'assets':[{'xml':'<analytic/>'}]}";
		// The first result is not checked; it only has to finish before the same request is sent
		// again.
		call("POST", agent + "deploy", dep);
		String again = call("POST", agent + "deploy", dep); // a finished deployment does not block the next one
		assertEquals(200, status, again);
		assertTrue(again.contains("\"logs\":[\""), again); // the agent's log lines reach the manager
	}

	@Test
	void managerPingSystemCheckLogs() throws Exception {
		assertTrue(call("GET", m + "ping", null).contains("Version"));
		String check = call("GET", m + "system/check", null);
		assertTrue(check.startsWith("{\"ok\":true"), check);
		// Reads the log with a size of 100; only the status is checked.
		call("GET", m + "logs?size=100", null);
		assertEquals(200, status);
	}

	@Test
	void deployUseCaseFromContentEngine() throws Exception {
		// Lays out a use case with one artifact per deployable type: an integration node bar, a
		// scoring model, a rules jar and a SQL script.
		Path uc = tmp.resolve("pack/banking/aml");
		zip(uc.resolve("orchestration/analysisflows/AMLScoring.bar"), "AMLScoring.cmf");
		zip(uc.resolve("analytics/scoring/AMLModel.pes"), "model.xml");
		zip(uc.resolve("analytics/rules/FraudRules.jar"), "FraudRules/1.0/Checks/1.0/check.brl");
		Files.createDirectories(uc.resolve("data"));
		Files.writeString(uc.resolve("data/load.sql"), "CREATE TABLE AML_WATCH (ID INT);\n");
		// d closes each deployable tag with autodeploy and failOnError switched on, and ctx is the
		// analysis context shared by the flow and the model.
		String d = " autodeploy='true' failOnError='true'>", ctx = "<context type='aml'><name>AML</name></context>";
		Files.createDirectories(uc.resolve("META-INF"));
		// The descriptor lists the four deployables by their path inside the use case; single
		// quotes are turned into double quotes before it is written.
		Files.writeString(uc.resolve("META-INF/cfm15_industryuc.xml"), ("<IndustryUseCase name='aml' version='1.0'><orchestration><analysis-flow id='f'>"
				+ "<name>AMLScoring.bar</name><deployable type='iib'" + d + "/orchestration/analysisflows/AMLScoring.bar</deployable><queue>CF.AML.SCORED</queue>"
				+ "<sysRef>CF.AML.IN</sysRef>" + ctx + "</analysis-flow></orchestration><analytics><analytic id='m'><name>AMLModel.pes</name><deployable type='spss'"
				+ d + "/analytics/scoring/AMLModel.pes</deployable>" + ctx + "</analytic></analytics><data-scripts><data-script id='s'><name>load.sql</name>"
				+ "<deployable type='sql'" + d + "/data/load.sql</deployable></data-script></data-scripts><ruleApps><rule-app id='r'><name>FraudRules.jar</name>"
				+ "<deployable type='odm'" + d + "/analytics/rules/FraudRules.jar</deployable></rule-app></ruleApps></IndustryUseCase>").replace('\'', '"'));
		MakeContentPack.main(new String[] { tmp.resolve("pack").toString(), tmp.resolve("aml.cfar").toString() });
		// Uploaded to object store TOS through this server's content engine URL; field 2 of the
		// reference is the document id.
		String ref = ECMUploadContentPack.uploadFile(CE, "u", "p", "TOS", tmp.resolve("aml.cfar").toString(), "May").get(0);
		String doc = ref.split(",")[2];

		// Deploy answers 202 at once, with the job's status URL as the body.
		String where = call("POST", m + "deploy", "{'id':'" + ref + "','docId':'" + doc + "','deployUser':'alice'}");
		assertEquals(202, status, where);
		String simple = "";
		// Polls the short status every 250 ms, up to 120 times or about 30 seconds, until it
		// mentions Finished. On failure, the full status is appended to the message.
		for (int i = 0; i < 120 && !simple.contains("Finished"); i++, Thread.sleep(250))
			simple = call("GET", where + "/simple", null);
		assertTrue(simple.startsWith("{\"ok\":true"), simple + call("GET", where, null));
		assertTrue(call("GET", where, null).contains("status=\"DEPLOYED_OK\" details=\"DM_INFO_FILE_EXECUTION_OK"));
		String log = call("GET", m + "logs?size=200000", null); // the agent's lines and the manager's in one file
		assertTrue(log.contains("DM_INFO_SPSS_STARTS_WORK") && log.contains("Deployment done."), log);
		CEConnection c = new CEConnection(CE, "u", "p");
		// After a successful run the manager writes the outcome back onto the use case document.
		assertEquals("Deployment successful", Factory.Document.fetchInstance(c.getObjectStore(c.getLocalDomain(), "TOS"), new Id(doc), null)
				.getProperties().getStringValue("CF_IUC_DeployStatus"));
		// Each deployable leaves a trace: the flow's queue is listed, the bar is copied under the
		// CFQM default group in data/mqsi relative to the working folder, and the model shows as
		// an analysis element.
		assertTrue(call("GET", base + "CounterFraud_UtilsSVC/jaxrs/utils/qref", null).contains("CF.AML.SCORED"));
		assertTrue(new File("data/mqsi/nodes/CFQM/default/AMLScoring.bar").isFile());
		assertTrue(call("GET", base + "CounterFraud_AnalysisConfigSVC/jaxrs/analysisconfig/analysis_element", null).contains("\"name\":\"AMLModel.pes\""));

		// Deploying the same use case again is refused with DM_ERROR_DEPLOYMENT_STARTED and status
		// 400.
		assertTrue(call("POST", m + "deploy", "{'id':'" + ref + "','docId':'" + doc + "'}").startsWith("DM_ERROR_DEPLOYMENT_STARTED"));
		assertEquals(400, status);
		// A reference naming a document that does not exist, a request without id and an unknown
		// status id are each rejected.
		call("POST", m + "deploy", "{'id':'" + ref.replace(doc, "{00000000-0000-0000-0000-000000000000}") + "','docId':'x'}");
		assertEquals(400, status);
		assertTrue(call("POST", m + "deploy", "{'docId':'x'}").startsWith("MISSING_ARG"));
		call("GET", m + "status/" + URLEncoder.encode("no such", "UTF-8") + "/simple", null);
		assertEquals(400, status);
	}

	@Test
	void queueBarAndIntegrationNodeTools() throws Exception {
		// Creating a queue answers OK, and the queue then appears in the utils queue reference
		// list.
		assertEquals("OK", call("POST", m + "create_queue?queue_name=CF.TEST.Q", null));
		assertTrue(call("GET", base + "CounterFraud_UtilsSVC/jaxrs/utils/qref", null).contains("CF.TEST.Q"));
		Path bar = zip(tmp.resolve("t.bar"), "T.cmf");
		// Deploys the one-entry bar to group g1 of queue manager QM1 over the JMS port; the reply
		// names the entry it deployed.
		String out = call("POST", m + "deploy_bar", "{'host':'localhost','port':" + System.getProperty("cf.jms.port")
				+ ",'queueManager':'QM1','executionGroup':'g1','barFileName':'" + bar + "'}");
		assertTrue(out.contains("QM1: success Deployed T.cmf to execution group g1"), out);
		int port = Integer.getInteger("cf.jms.port");
		// checkSettings and deployBar return 0 on success and 1 on failure, here for an unknown
		// group, an unreachable port or a file that is not a zip.
		assertEquals(0, MQSICheckSettings.checkSettings("localhost", port, "QM1", "g1", null, 5));
		assertEquals(1, MQSICheckSettings.checkSettings("localhost", port, "QM1", "nosuch", null, 5));
		// freePort gives a port nothing listens on, so the check cannot connect.
		assertEquals(1, MQSICheckSettings.checkSettings("localhost", freePort(), "QM1", "g1", null, 1));
		assertEquals(0, MQSIDeployBar.deployBar("localhost", port, "QM1", "g2", null, bar.toString(), 5));
		Files.writeString(tmp.resolve("x.bar"), "not an archive");
		assertEquals(1, MQSIDeployBar.deployBar("localhost", port, "QM1", "g2", null, tmp.resolve("x.bar").toString(), 5));
		// The bar deployed to g2 is stored under data/mqsi/nodes/QM1/g2 with its source file name.
		assertTrue(new File("data/mqsi/nodes/QM1/g2/t.bar").isFile());
	}

	@Test
	void agentPropertyNamesAndUrls() {
		// spss with url gives CF.DM.SPSS.REST.URL, and a null type is rejected.
		assertEquals("CF.DM.SPSS.REST.URL", DMMain.getAgentRESTxxPropertyName("spss", "url"));
		assertThrows(IllegalArgumentException.class, () -> DMMain.getAgentRESTxxPropertyName(null, "url"));
		// The URL is trimmed and given a trailing slash, so " abc " becomes abc/; null stays null.
		assertEquals("abc/", DWAgent.normalizedRESTURL(" abc "));
		assertNull(DWAgent.normalizedRESTURL(null));
	}
}
