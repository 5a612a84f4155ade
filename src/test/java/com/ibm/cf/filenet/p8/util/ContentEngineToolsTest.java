/*
 * Runs the content engine tools against an object store kept under the test's temp folder, which
 * every connection reaches through the cf.ce.dir property. Bootstrap runs twice to show that a
 * second run updates the metadata instead of duplicating it. Upload builds a content pack archive
 * from a small folder tree and files its use case as a document. Purge is driven from a properties
 * file after an upload. The temp folder is a per-test field, so each test starts from an empty
 * store.
 */
package com.ibm.cf.filenet.p8.util;

import static org.junit.jupiter.api.Assertions.*;

import com.filenet.api.core.Document;
import com.filenet.api.core.Factory;
import com.filenet.api.core.ObjectStore;
import com.filenet.api.exception.EngineRuntimeException;
import com.filenet.api.exception.ExceptionCode;
import com.filenet.api.util.Id;
import com.ibm.cf.cp.util.MakeContentPack;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.zip.ZipFile;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Bootstrap, upload and purge run against the content-engine stand-in in a temp folder. */
class ContentEngineToolsTest {
	private static final String URI = "iiop://ce.test:2809/FileNet/Engine";

	@TempDir
	Path tmp;

	@BeforeEach
	void storeInTemp() {
		// Set before each test so the tools and os() open this test's own fresh store; without it
		// the tests would share data.
		System.setProperty("cf.ce.dir", tmp.resolve("ce").toString());
	}

	/**
	 * Opens a new connection on every call and returns the object store OS1 of the local domain,
	 * so each read sees what the tools last stored.
	 */
	private ObjectStore os() {
		CEConnection c = new CEConnection(URI, "u", "p");
		return c.getObjectStore(c.getLocalDomain(), "OS1");
	}

	/**
	 * Builds a pack whose only use case is banking/aml with one report file, archives it and
	 * uploads it. It returns one comma-separated reference per use case, and field 2 of each is
	 * the document id.
	 */
	private List<String> upload() throws Exception {
		Path uc = tmp.resolve("pack/banking/aml");
		Files.createDirectories(uc.resolve("reports"));
		Files.writeString(uc.resolve("reports/r.xml"), "r");
		String cfar = tmp.resolve("p.cfar").toString();
		MakeContentPack.main(new String[] { tmp.resolve("pack").toString(), cfar });
		return ECMUploadContentPack.uploadFile(URI, "u", "p", "OS1", cfar, "May");
	}

	@Test
	void bootstrapCreatesThenUpdatesMetadata() {
		ECMBootstrapMetadata.bootstrapCFM(URI, "u", "p", "OS1");
		assertTrue(ECMBootstrapMetadata.CFMMetadataExists(os()));
		assertEquals(6, os().get_PropertyTemplates().size());
		// The second bootstrap must keep the single choice list instead of adding another.
		ECMBootstrapMetadata.bootstrapCFM(URI, "u", "p", "OS1");
		assertEquals(1, os().get_ChoiceLists().size());
	}

	@Test
	void uploadFilesEachUseCaseAsDocumentWithContent() throws Exception {
		List<String> icns = upload();
		assertEquals(1, icns.size());
		String[] ref = icns.get(0).split(",");
		Document d = Factory.Document.fetchInstance(os(), new Id(ref[2]), null);
		assertEquals("aml", d.getProperties().getStringValue("DocumentTitle"));
		assertEquals("New", d.getProperties().getStringValue("CF_IUC_DeployStatus"));
		// The document is filed under a folder named by the last upload argument and then by its
		// industry directory, banking.
		assertEquals(1, Factory.Folder.fetchInstance(os(), "/IBM Counter Fraud Content Packs/May/banking", null).get_ContainedDocuments().size());
		// Fetches version 1 of the referenced document into the temp folder and returns the path
		// of a zip that must still hold the pack's report file.
		String zip = ECMIndustryUseCase.retrieveDoc(URI, "u", "p", icns.get(0), 1, tmp.toFile());
		try (ZipFile z = new ZipFile(zip)) {
			assertNotNull(z.getEntry("reports/r.xml"));
		}
	}

	@Test
	void purgeRemovesDocumentsFolderClassTemplatesAndChoiceList() throws Exception {
		String icn = upload().get(0);
		File props = tmp.resolve("purge.properties").toFile();
		// Purge takes its connection details and version limit from this file, not from arguments.
		Files.writeString(props.toPath(), "ceuri=" + URI + "\nuser=u\npw=p\nos=OS1\nupToVersion=3\n");
		new ECMPurge(props.getPath()).cleanup();
		// Once purged, fetching the document by its id raises object-not-found instead of
		// returning it.
		EngineRuntimeException e = assertThrows(EngineRuntimeException.class,
				() -> Factory.Document.fetchInstance(os(), new Id(icn.split(",")[2]), null));
		assertEquals(ExceptionCode.E_OBJECT_NOT_FOUND, e.getExceptionCode());
		assertFalse(ECMBootstrapMetadata.CFMMetadataExists(os()));
		assertTrue(os().get_PropertyTemplates().isEmpty());
		assertTrue(os().get_ChoiceLists().isEmpty());
	}
}
