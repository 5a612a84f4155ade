/*
 * Builds a sample content pack manifest in memory with two industry use cases and writes it with
 * JAXB as indented XML to cfm_cp.xml in the system temp directory. The schema ObjectFactory
 * supplies every object. The IndustryUseCases container is set on the pack first, and each use
 * case is then appended through getIndustryUseCases().getIndustryUseCase(). Any failure while
 * writing is caught and its stack trace printed, so the program still ends normally.
 */
package com.ibm.cf.cp.util;

import com.ibm.cf.cp.schema.ContentPack;
import com.ibm.cf.cp.schema.ObjectFactory;
import com.ibm.cf.filenet.p8.util.ZFileUtil;

import java.io.File;
import java.io.FileWriter;
import java.util.Date;
import java.util.UUID;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.Marshaller;

/**
 * This class generates a sample file for a cfm_cp.xml file using the JAXB tooling<br>
 * This class also serves as a test of what the marshalled file looks like
 *
 */
public class GenerateSampleCFM_CP_XML {
	public static String copyrights = "Licensed Materials -- Property of Examplesoft\n(c) Copyright Examplesoft Corp. 2014\nUS Government Users Restricted Rights -Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Examplesoft Corp.";

	public static void main(String[] args) {
		ObjectFactory of = new ObjectFactory();
		ContentPack contentPack  = of.createContentPack();

		// The timestamp is milliseconds since the epoch, so each run writes a different value.
		contentPack.setCfarTimeStamp(new Date().getTime());
		contentPack.setFilename("mytest.cfar");
		// The container is set here because the use cases below are appended to the list read back
		// from it.
		contentPack.setIndustryUseCases(of.createContentPackIndustryUseCases());
		ContentPack.IndustryUseCases.IndustryUseCase industryUseCase = of.createContentPackIndustryUseCasesIndustryUseCase();
		industryUseCase.setName("AML");
		industryUseCase.setIndustry("banking");
		industryUseCase.setVersion("1.0.0");
		// Each use case gets a random UUID, so the GUIDs in the sample change on every run.
		industryUseCase.setGuid(UUID.randomUUID().toString());
		industryUseCase.setDir("c:/test/aml1");
		contentPack.getIndustryUseCases().getIndustryUseCase().add(industryUseCase);

		ContentPack.IndustryUseCases.IndustryUseCase industryUseCase1 = of.createContentPackIndustryUseCasesIndustryUseCase();
		industryUseCase1.setName("DeviceLinked");
		industryUseCase1.setIndustry("insurance");
		industryUseCase1.setVersion("1.0.0");
		industryUseCase1.setGuid(UUID.randomUUID().toString());
		industryUseCase1.setDir("c:/test/devicelink");
		contentPack.getIndustryUseCases().getIndustryUseCase().add(industryUseCase1);

		try {
			File file = new File(ZFileUtil.getSystemTempDir(), "cfm_cp.xml");
			FileWriter writer = new FileWriter(file);
			JAXBContext jaxbContext = JAXBContext.newInstance(ContentPack.class);
			Marshaller marshaller = jaxbContext.createMarshaller();
			// Formatted output indents the XML so the sample can be read by hand.
			marshaller.setProperty(javax.xml.bind.Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.TRUE);
			marshaller.marshal(contentPack, writer);
			writer.close();
			System.out.printf("A sample is written to %s\n", file.getAbsolutePath());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
