/*
 * Builds a small folder tree of two industry use cases in a JUnit temporary directory and runs the
 * content-pack tools on it. MakeContentPack packs the tree, with or without a cfm_cp.xml manifest,
 * into an archive whose manifest is read back with JAXB, and the archive is then read again
 * through TheIndustryUseCase and ZFileUtil. Other tests check the broker XML merge, the sample
 * manifest writer and the host name printer. The tests that replace java.io.tmpdir or System.out
 * restore them in finally blocks, so later tests see the real values.
 */
package com.ibm.cf.cp.util;

import static org.junit.jupiter.api.Assertions.*;

import com.ibm.cf.cp.schema.ContentPack;
import com.ibm.cf.filenet.p8.util.HostName;
import com.ibm.cf.filenet.p8.util.ZFileUtil;
import com.ibm.cf.unpack.TheIndustryUseCase;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.InetAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.zip.ZipFile;

import javax.xml.bind.JAXBContext;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The content-pack tools run on a small industry folder made here. */
class ContentPackToolsTest {

	@TempDir
	Path tmp;

	private static void put(Path p, String s) throws IOException {
		Files.createDirectories(p.getParent());
		Files.writeString(p, s);
	}

	/**
	 * Lays out industry/use-case/asset paths: banking/aml gets three assets in nested folders and
	 * insurance/claims one report, so the pack holds two use cases; answers the pack root.
	 */
	private File pack() throws IOException {
		Path aml = tmp.resolve("pack/banking/aml");
		put(aml.resolve("analytics/scoring/model.pes"), "m");
		put(aml.resolve("reports/sub/r.xml"), "r");
		put(aml.resolve("data/init.sql"), "select 1;");
		put(tmp.resolve("pack/insurance/claims/reports/c.rpt"), "c");
		return tmp.resolve("pack").toFile();
	}

	/**
	 * The manifest is the archive's cfm_cp.xml entry, unmarshalled into a ContentPack.
	 */
	private static ContentPack manifest(ZipFile z) throws Exception {
		return (ContentPack) JAXBContext.newInstance(ContentPack.class).createUnmarshaller()
				.unmarshal(new InputStreamReader(z.getInputStream(z.getEntry("cfm_cp.xml"))));
	}

	@Test
	void mkcpWithoutManifestListsEveryUseCaseAndAsset() throws Exception {
		File dir = pack();
		String out = tmp.resolve("out").toString();
		// The output name has no extension, and the test opens out plus ".cfar", so the tool is
		// expected to add it.
		MakeContentPack.main(new String[] { dir.getPath(), out });
		try (ZipFile z = new ZipFile(out + ".cfar")) {
			assertEquals(2, manifest(z).getIndustryUseCases().getIndustryUseCase().size());
			// The use case descriptor must name each asset by its path under the use case, and
			// give the .pes model the type spss and the .sql file the type sql.
			String iuc = new String(z.getInputStream(z.getEntry("banking/aml/META-INF/cfm15_industryuc.xml")).readAllBytes());
			for (String s : new String[] { "/analytics/scoring/model.pes", "/reports/sub/r.xml", "/data/init.sql", "type=\"spss\"", "type=\"sql\"" })
				assertTrue(iuc.contains(s), s);
			assertNotNull(z.getEntry("insurance/claims/reports/c.rpt"));
		}
	}

	@Test
	void mkcpWithManifestTakesOnlyExistingListedUseCases() throws Exception {
		File dir = pack();
		// The manifest lists aml, which has a folder, and ghost, which has none, and leaves out
		// insurance, so only aml is expected in the archive.
		put(dir.toPath().resolve("cfm_cp.xml"), "<ContentPack><industry-use-cases>"
				+ "<industry-use-case name='aml' industry='banking'/><industry-use-case name='ghost' industry='banking'/>"
				+ "</industry-use-cases></ContentPack>");
		// Here the name already ends in .cfar and the archive is opened under it as given.
		String out = tmp.resolve("p.cfar").toString();
		MakeContentPack.main(new String[] { dir.getPath(), out });
		try (ZipFile z = new ZipFile(out)) {
			ContentPack.IndustryUseCases.IndustryUseCase uc = manifest(z).getIndustryUseCases().getIndustryUseCase().get(0);
			assertEquals(1, manifest(z).getIndustryUseCases().getIndustryUseCase().size());
			// The listed use case has no version or guid in the manifest; the packed one is
			// expected to carry 1.0.0 and a generated guid.
			assertEquals("1.0.0", uc.getVersion());
			assertNotNull(uc.getGuid());
			assertNull(z.getEntry("insurance/"));
			// the archive reads back through TheIndustryUseCase and ZFileUtil
			File r = TheIndustryUseCase.getIndustryUseCaseFromFile(new File(out)).getResource("/banking/aml/reports/sub/r.xml");
			assertEquals("r", Files.readString(r.toPath()));
			// Extracting an entry name that the archive lacks is expected to throw
			// IllegalArgumentException.
			assertThrows(IllegalArgumentException.class, () -> ZFileUtil.extractFromZip(z, "nope", null, "T"));
		}
		assertTrue(ZFileUtil.zipFileInfo(out).size() > 5);
		File un = ZFileUtil.unzip(out, tmp.resolve("un").toString());
		assertTrue(new File(un, "banking/aml/data/init.sql").isFile());
	}

	@Test
	void brokerXmlThatCannotBeMergedFailsTheMerge() throws Exception {
		put(tmp.resolve("app/flow.msgflow"), "f"); // an appzip without META-INF
		put(tmp.resolve("broker.xml"), "<broker/>");
		Files.createDirectories(tmp.resolve("bar"));
		ZFileUtil.zip(tmp.resolve("app").toFile(), tmp.resolve("bar/app.appzip").toFile());
		ZFileUtil.zip(tmp.resolve("bar").toFile(), tmp.resolve("x.bar").toFile());
		// Merging broker.xml into the app.appzip entry of x.bar is expected to fail with an
		// IOException.
		assertThrows(IOException.class, () -> TheIndustryUseCase.mergeBrokerXML(tmp.resolve("x.bar").toFile(),
				Map.of("app.appzip", tmp.resolve("broker.xml").toFile())));
	}

	@Test
	void sampleManifestIsWrittenToTempDir() throws Exception {
		String old = System.getProperty("java.io.tmpdir");
		// GenerateSampleCFM_CP_XML writes cfm_cp.xml under java.io.tmpdir, so pointing that at the
		// temp dir lets the test read the file back.
		System.setProperty("java.io.tmpdir", tmp.toString());
		try {
			GenerateSampleCFM_CP_XML.main(new String[0]);
		} finally {
			System.setProperty("java.io.tmpdir", old);
		}
		ContentPack cp = (ContentPack) JAXBContext.newInstance(ContentPack.class).createUnmarshaller().unmarshal(tmp.resolve("cfm_cp.xml").toFile());
		assertEquals("mytest.cfar", cp.getFilename());
		assertEquals("DeviceLinked", cp.getIndustryUseCases().getIndustryUseCase().get(1).getName());
	}

	@Test
	void hostNamePrintsThisMachine() throws Exception {
		PrintStream old = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		// HostName.main prints to System.out, captured here in buf; the output must hold
		// "hostName=" followed by the local host name.
		System.setOut(new PrintStream(buf));
		try {
			HostName.main(new String[0]);
		} finally {
			System.setOut(old);
		}
		assertTrue(buf.toString().contains("hostName=" + InetAddress.getLocalHost().getHostName()));
		assertEquals(InetAddress.getLocalHost().getHostName(), HostName.getLocalHostName());
	}
}
