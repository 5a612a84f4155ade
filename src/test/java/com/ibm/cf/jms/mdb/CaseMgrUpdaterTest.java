/*
 * Prepares a temporary database bound as jdbc/cfdb, a directory in cf.ce.dir and a J2C alias file
 * whose CFCEAlias entry names the user ceuser. It then builds a CFSolutionContext over a
 * CaseMgrConnection to the CF.ICM.CONN.CEURI property. msg builds caseDetails XML with a system
 * key, a score and a document property, and core runs CaseMgrUpdaterCore on that XML and requires
 * SUCCESS. Tests send messages through the MDB or the core and read the cases back with
 * CaseMgrUtils. They cover creation, update by search, a related new case, status filtering, value
 * conversion, failing dynamic-property calls and a missing run id.
 */
package com.ibm.cf.jms.mdb;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.casemgmt.api.Case;
import com.ibm.cf.CFException;
import com.ibm.cf.CFReason;
import com.ibm.cf.casemgr.util.CFSolutionContext;
import com.ibm.cf.casemgr.util.CaseMgrConnection;
import com.ibm.cf.casemgr.util.CaseMgrUtils;
import com.ibm.cf.common.util.dynprop.CaseDynamicProperties;
import com.ibm.cf.node.caseMessage.CaseModificationResult;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import javax.naming.Context;
import javax.naming.InitialContext;

import org.apache.activemq.command.ActiveMQTextMessage;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.db.Database;
import standin.naming.MemoryContextFactory;

/** Case messages create, update and relate cases of the case manager stand-in. */
class CaseMgrUpdaterTest {
	@TempDir
	static Path dir;
	static CFSolutionContext ctx;

	@BeforeAll
	static void bind() throws Exception {
		System.setProperty("cf.data.dir", dir.resolve("db").toString());
		System.setProperty("cf.ce.dir", dir.resolve("ce").toString());
		// The alias file gives CFCEAlias the user ceuser, which is later checked as the case
		// folder's LastModifier.
		System.setProperty("cf.j2c.aliases", Files.writeString(dir.resolve("aliases"), "CFCEAlias.user=ceuser\nCFCEAlias.password=pw\n").toString());
		System.setProperty(Context.INITIAL_CONTEXT_FACTORY, MemoryContextFactory.class.getName());
		new InitialContext().rebind("jdbc/cfdb", Database.dataSource());
		ctx = new CFSolutionContext("CF", "CounterFraud", new CaseMgrConnection(CaseUtils.getCFProp("CF.ICM.CONN.CEURI")));
		ctx.setTargetObjectStoreNames(CaseUtils.getCFProp("CF.ICM.DATA.TargetObjectStores"));
	}

	/**
	 * flag becomes the caseSearchFlag, such as "search,relate"; key is both the systemKey and the
	 * cf.caseprop.systemkey property; the third property has the form CaseDocument and a content
	 * reference.
	 */
	static String msg(String flag, String key, String score) {
		String p = "<caseProperties><type>%s</type><value>%s</value><form>%s</form></caseProperties>";
		return "<caseDetails><caseName>Alert " + key + "</caseName><caseDescription>Transfers</caseDescription><caseSearchFlag>" + flag
				+ "</caseSearchFlag><systemKey>" + key + "</systemKey><analysisRunID>11</analysisRunID><assessmentResultID>12</assessmentResultID>"
				+ String.format(p, "cf.caseprop.systemkey", key, "string") + String.format(p, "cf.caseprop.score", score, "string")
				+ String.format(p, "doc", "{\"contentReference\":[{\"value\":\"http://files/stmt.pdf\"}]}", "CaseDocument") + "</caseDetails>";
	}

	static CaseModificationResult core(String xml) throws Exception {
		CaseMgrUpdaterCore core = new CaseMgrUpdaterCore(CaseUtils.getCaseDetailsFromString(xml));
		// Fails the test unless doWork answers SUCCESS, and answers the result with the new-case
		// flag and the case reference.
		assertEquals(CaseMgrUpdaterCore.PROGRESS_STATE.SUCCESS, core.doWork());
		return core.getCaseModificationResult();
	}

	@Test
	void createUpdateRelate() throws Exception {
		ActiveMQTextMessage m = new ActiveMQTextMessage();
		m.setText(msg("search,relate", "K1", "0.5"));
		new CaseMgrUpdaterMDB().onMessage(m);
		// The case property names are CF, an underscore and the property type with dots turned to
		// underscores: cf.caseprop.systemkey becomes CF_cf_caseprop_systemkey.
		String[] key = { "CF_cf_caseprop_systemkey" }, k1 = { "K1" };
		Case c = CaseMgrUtils.findCase(ctx, key, k1, new String[] { "Initial" });
		// The score sent as the text "0.5" with form string reads back as the double 0.5.
		assertEquals(0.5, c.getProperties().get("CF_cf_caseprop_score").getValue());
		assertEquals("Alert K1", c.getProperties().get("CF_CaseName").getValue());
		assertEquals("ceuser", c.getFolderReference().getProperties().getStringValue("LastModifier")); // the user of the CFCEAlias alias
		assertEquals("stmt.pdf", c.getFolderReference().get_ContainedDocuments().get(0).getProperties().getStringValue("DocumentTitle"));

		// A search-only message with the same key K1 finds the existing case: no new case is made,
		// the score becomes 0.9, and the document count stays at 1.
		CaseModificationResult r = core(msg("search", "K1", "0.9"));
		assertFalse(r.isNewCaseCreated());
		assertEquals(c.getIdentifier(), r.getCaseExternalRef());
		c = CaseMgrUtils.getExistingCase(ctx, c.getIdentifier());
		assertEquals(0.9, c.getProperties().get("CF_cf_caseprop_score").getValue());
		assertEquals(1, c.getFolderReference().get_ContainedDocuments().size());

		// Relate without search makes a second case with key K1, whose folder lists the first
		// case's id under CmAcmRelatedCases.
		r = core(msg("relate", "K1", "0.7"));
		assertTrue(r.isNewCaseCreated());
		assertEquals(2, CaseMgrUtils.findAllCases(ctx, key, k1, 10).length);
		Case other = CaseMgrUtils.getExistingCase(ctx, r.getCaseExternalRef());
		assertEquals(List.of(c.getId()), other.getFolderReference().getProperties().getObjectValue("CmAcmRelatedCases"));
	}

	@Test
	void searchKeepsToStatusesAndConvertsValues() throws Exception {
		core(msg("search", "K2", "1"));
		String[] key = { "CF_cf_caseprop_systemkey" }, k2 = { "K2" };
		// findCase matches only cases in the given statuses: the new K2 case is missed with Closed
		// alone and found once Initial is in the list.
		assertEquals(null, CaseMgrUtils.findCase(ctx, key, k2, new String[] { "Closed" }));
		Case c = CaseMgrUtils.findCase(ctx, key, k2, new String[] { "Closed", "Initial" });
		// Property description 6 of the case type must refuse the text "high" with
		// PROPERTY_NOT_VALID.
		CFException e = assertThrows(CFException.class, () -> CaseMgrUtils.setCasePropertyValue(
				c.getCaseType().getPropertyDescriptions().get(6), c.getProperties(), "high"));
		assertEquals(CFReason.PROPERTY_NOT_VALID, e.getReasonCode());
	}

	@Test
	void dynamicPropertyFailuresReachTheCaller() throws Exception {
		HttpServer rest = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		rest.createContext("/", x -> { // lists the property "old", refuses every PUT and POST
			byte[] b = "{\"DynamicPropertyObjectList\":[{\"DynamicPropertyObjectId\":\"p1\",\"PropertyName\":\"old\"}]}".getBytes();
			boolean get = x.getRequestMethod().equals("GET");
			x.sendResponseHeaders(get ? 200 : 500, get ? b.length : -1);
			x.getResponseBody().write(get ? b : new byte[0]);
			x.close();
		});
		rest.start();
		try {
			core(msg("search", "K3", "1"));
			Case c = CaseMgrUtils.findCase(ctx, new String[] { "CF_cf_caseprop_systemkey" }, new String[] { "K3" }, new String[] { "Initial" });
			// Points CaseDynamicProperties at the object store TOS and at the local server's port.
			Map<String, String> service = Map.of(CaseDynamicProperties.PROP_OS, "TOS", CaseDynamicProperties.PROP_IIM_URL, "http://localhost:" + rest.getAddress().getPort());
			for (String name : new String[] { "old", "new" }) { // a PUT, then a POST
				// The server answers 500 to both the PUT and the POST, and each call must surface
				// that as a CFException.
				assertThrows(CFException.class, () -> CaseDynamicProperties.addDynamicProperties(c, List.of(name), Map.of(name, "v"), service));
			}
		} finally {
			rest.stop(0);
		}
	}

	@Test
	void missingRunIdFailsBeforeCaseWork() throws Exception {
		// The caseDetails has no analysisRunID, so doWork must throw with
		// CM_CASE_CREATE_CASE_FAILED_NO_RUN_ID.
		CaseMgrUpdaterCore core = new CaseMgrUpdaterCore(CaseUtils.getCaseDetailsFromString("<caseDetails><assessmentResultID>1</assessmentResultID></caseDetails>"));
		assertEquals(CFReason.CM_CASE_CREATE_CASE_FAILED_NO_RUN_ID, assertThrows(CFException.class, core::doWork).getReasonCode());
	}
}
