/*
 * Loads the plug-in through PluginHost, then checks its menu, action and service declarations and
 * calls its bootstrap and add-content-pack services. Each test gets a fresh content engine folder
 * through cf.ce.dir, which is set before the host is built. Service answers are parsed as JSON.
 * The object store is then fetched through the Factory API at PluginHost.CE_URI to see what the
 * services wrote.
 */
package com.ibm.ecm.extension.cf.smc;

import static org.junit.jupiter.api.Assertions.*;

import com.filenet.api.core.Factory;
import com.filenet.api.core.ObjectStore;
import com.ibm.cf.cp.util.MakeContentPack;
import com.ibm.json.java.JSONObject;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.ecm.PluginHost;

/** The plug-in's declarations and its two services, called through the example host. */
class CounterFraudSMCPluginTest {
	@TempDir
	Path tmp;
	PluginHost host;

	@BeforeEach
	void load() throws Exception {
		System.setProperty("cf.ce.dir", tmp.resolve("ce").toString());
		host = new PluginHost(CounterFraudSMCPlugin.class.getName());
	}

	/**
	 * Passes the request parameters and the optional body to the named service and parses the
	 * host's text answer as a JSON object.
	 */
	private JSONObject call(String service, Map<String, String> p, byte[] body) throws Exception {
		return JSONObject.parse(host.call(service, p, body));
	}

	private ObjectStore os() {
		// Fetches object store OS1 through a connection to the host's content engine URI, passing
		// null for the remaining arguments, to read what the services stored.
		return Factory.ObjectStore.fetchInstance(Factory.Domain.fetchInstance(Factory.Connection.getConnection(PluginHost.CE_URI), null, null), "OS1", null);
	}

	@Test
	void menuLinksItsActionsUnderTheDeclaredType() {
		List<String> d = host.declarations(Locale.ENGLISH);
		assertTrue(d.contains("menu type IndustryPackToolbarMenuType \"Industry Pack Toolbar\" toolbar=true"));
		assertTrue(d.contains("menu DefaultIndustryPackToolbarMenuType \"Industry Pack Toolbar\" type IndustryPackToolbarMenuType"
				+ " items [\"Add Content Pack\", \"System Check\", \"Deploy Industry Use Case\"]"), d.toString());
		// Exactly three actions must attach to the toolbar menu type, one for each item of the
		// default menu.
		assertEquals(3, d.stream().filter(l -> l.startsWith("action ") && l.contains("menuTypes=[IndustryPackToolbarMenuType]")).count());
		assertEquals(2, d.stream().filter(l -> l.startsWith("service ")).count());
	}

	@Test
	void bootstrapServiceChecksRepositoryThenBootstraps() throws Exception {
		// A repository type other than p8 is refused with res false, even though a repository is
		// named.
		JSONObject r = call("CounterFraudSMCCPBootstrapService", Map.of("repositoryId", "OS1", "repositoryType", "cm"), null);
		assertEquals(false, r.get("res"));
		assertEquals("Only P8 repositories can be bootstrapped.", r.get("details"));
		// A p8 request with no repositoryId gets its own message.
		assertEquals("The request names no repository.", call("CounterFraudSMCCPBootstrapService", Map.of("repositoryType", "p8"), null).get("details"));
		r = call("CounterFraudSMCCPBootstrapService", Map.of("repositoryId", "OS1", "repositoryType", "p8"), null);
		assertEquals(true, r.get("res"));
		// A successful bootstrap leaves six property templates in OS1.
		assertEquals(6, os().get_PropertyTemplates().size());
	}

	@Test
	void addServiceUploadsBodyAsContentPack() throws Exception {
		// Builds a pack folder with the one use case path banking/aml/reports holding a single
		// file, which MakeContentPack then packs into p.cfar.
		Path uc = tmp.resolve("pack/banking/aml/reports");
		Files.createDirectories(uc);
		Files.writeString(uc.resolve("r.xml"), "r");
		MakeContentPack.main(new String[] { tmp.resolve("pack").toString(), tmp.resolve("p.cfar").toString() });
		// Bootstraps OS1 before the upload, so the upload runs against a prepared repository.
		call("CounterFraudSMCCPBootstrapService", Map.of("repositoryId", "OS1", "repositoryType", "p8"), null);
		// parm_part_filename names the folder under /IBM Counter Fraud Content Packs that receives
		// the pack, as the folderResult check shows.
		Map<String, String> p = Map.of("repositoryId", "OS1", "serverType", "p8", "parm_part_filename", "May");
		JSONObject r = call("CounterFraudSMCAddContentPackService", p, Files.readAllBytes(tmp.resolve("p.cfar")));
		assertEquals(true, r.get("ok"));
		assertEquals("The content pack was uploaded to /IBM Counter Fraud Content Packs/May.", r.get("folderResult"));
		// The folder made for the pack's top directory banking holds exactly one document.
		assertEquals(1, Factory.Folder.fetchInstance(os(), "/IBM Counter Fraud Content Packs/May/banking", null).get_ContainedDocuments().size());
		// With no file name and no body the call fails with ok false, and the message shows the
		// null name followed by the null-parameter cause.
		r = call("CounterFraudSMCAddContentPackService", Map.of("repositoryId", "OS1", "serverType", "p8"), null);
		assertEquals(false, r.get("ok"));
		assertEquals("The content pack null could not be uploaded: null parameter", r.get("msg"));
	}
}
