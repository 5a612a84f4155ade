/*
 * Wraps an industry use case package, held either as an unzipped folder or as a zip file, and
 * loads or builds its metadata document, META-INF/cfm15_industryuc.xml. Resources are served from
 * the folder directly, or from the zip by extracting them to temporary files. When the metadata
 * file is absent, getMetadata walks the folder tree and builds a new document. Files are sorted by
 * folder name and extension into analytics, flows, reports, applications, data scripts and rule
 * apps, with ids made unique through one shared map, and the result is written back with JAXB.
 * Static helpers then list the autodeploy-enabled entries as DeployableAsset wrappers, resolve
 * parent-child relationships among them, and read or replace broker.xml files inside .bar
 * archives.
 */
package com.ibm.cf.unpack;

import com.ibm.cf.CFMLogger;
import com.ibm.cf.filenet.p8.util.ZFileUtil;
import com.ibm.cf.iuc.schema.AnalysisElementRelationship;
import com.ibm.cf.iuc.schema.AnalysisElementRelationships;
import com.ibm.cf.iuc.schema.AnalysisFlow;
import com.ibm.cf.iuc.schema.Analytic;
import com.ibm.cf.iuc.schema.Analytics;
import com.ibm.cf.iuc.schema.Application;
import com.ibm.cf.iuc.schema.Applications;
import com.ibm.cf.iuc.schema.BaseDeploy;
import com.ibm.cf.iuc.schema.BrokerXMLInfo;
import com.ibm.cf.iuc.schema.DataScript;
import com.ibm.cf.iuc.schema.DataScripts;
import com.ibm.cf.iuc.schema.Deployable;
import com.ibm.cf.iuc.schema.DeployableType;
import com.ibm.cf.iuc.schema.IUCTag;
import com.ibm.cf.iuc.schema.IndustryUseCase;
import com.ibm.cf.iuc.schema.IntegrationFlow;
import com.ibm.cf.iuc.schema.ProcessFlows;
import com.ibm.cf.iuc.schema.Report;
import com.ibm.cf.iuc.schema.Reports;
import com.ibm.cf.iuc.schema.RuleApp;
import com.ibm.cf.iuc.schema.RuleApps;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;

public class TheIndustryUseCase {

	public static String copyrights = 	"Licensed Materials -- Property of Acme Software\n(c) Copyright Acme Software 2014\n"
										+ "US Government Users Restricted Rights -Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Acme Software.";
	/**
	 * Read once at class load and copied into every generated Deployable. Boolean.valueOf yields
	 * true only for "true" in any case, so -Dautodeploy=yes gives false; with no property the
	 * Constants sample default applies.
	 */
	private static Boolean AUTODEPLOY_DEFAULT = null;
	static {
		String prop = System.getProperty("autodeploy");
		if (prop != null) {
			AUTODEPLOY_DEFAULT = Boolean.valueOf(prop);
		} else {
			AUTODEPLOY_DEFAULT = Constants.IUC_AUTODEPLOY_SAMPLE;
		}
	}
	
	final private static String CLS = TheIndustryUseCase.class.getName();
	final private static CFMLogger _logger = CFMLogger.getLogger(TheIndustryUseCase.class.getPackage().getName());
	/**
	 * Name prefix for the temporary files that ZFileUtil creates when entries are extracted from a
	 * zip.
	 */
	final private static String TEMPPREFIX = "CFMIUC";
	
	//has either of these depending on the type of the object
	private File iucFolder = null;
	/**
	 * Only one factory runs, so only one of iucFolder and iucZipFile is set; getResource and
	 * getXML test iucZipFile first, and close() resets it to null.
	 */
	private ZipFile iucZipFile = null;
	//the loaded industry use case definition object
	private IndustryUseCase IUC = null;
	
	/**
	 * Use this API to get a folder based content holder.
	 * @param folder the folder that hosts the content
	 * @return A industry use case container/wrapper 
	 * @throws IOException 
	 */
	public static TheIndustryUseCase getIndustryUseCaseFromFolder(File folder) throws IOException {
		// A missing path and a regular file are rejected alike, so a zip file must go through
		// getIndustryUseCaseFromFile instead.
		if (!folder.exists() || !folder.isDirectory()) {
			throw new IllegalArgumentException(String.format("[%s] Not found or not directory", folder.getCanonicalPath()));
		}
		return new TheIndustryUseCase(folder);
	}

	/**
	 * Use this API to get a zip-based (file) content holder (it does not unzip anything)
	 * @param iucZipFile
	 * @return A industry use case container/wrapper 
	 * @throws JAXBException
	 * @throws IOException
	 * @throws ZipException
	 */
	public static TheIndustryUseCase getIndustryUseCaseFromFile(File iucZipFile) throws ZipException, IOException, JAXBException {
		if (!iucZipFile.exists()) {
			throw new IllegalArgumentException(String.format("[%s] Not found", iucZipFile.getCanonicalPath()));
		}
		// The ZipFile opened here stays open until close() or finalize() runs.
		return new TheIndustryUseCase(new ZipFile(iucZipFile));
	}
	
	/**
	 * ZIP file based
	 */
	protected TheIndustryUseCase(ZipFile iucZipFile) throws JAXBException, IOException {
		this.iucZipFile = iucZipFile;
	}
	
	/**
	 * Folder based. i.e. the user has unzipped the file to a local folder
	 * @param folder
	 */
	protected TheIndustryUseCase(File folder) {
		this.iucFolder = folder;
	}

	public File getFolder() {
		return this.iucFolder;
	}
	
	/**
	 * Get a particular resource listed in the IUC
	 * @param resourceName
	 * @return
	 * @throws IOException
	 */
	public File getResource(String resourceName) throws IOException {
		// Zip entry names and folder-relative paths are written without a leading slash, so
		// "/META-INF/a.xml" becomes "META-INF/a.xml" before lookup.
		if (resourceName.startsWith("/")) {
			resourceName = resourceName.substring(1);
		}
		if (iucZipFile != null) {
			// In zip mode, each call extracts a fresh temporary copy, and the caller gets that
			// copy rather than the entry itself.
			return ZFileUtil.extractFromZip(iucZipFile, resourceName, null, TEMPPREFIX);
		}
		// In folder mode the existing file is returned as is, with no copy; a missing resource
		// raises IllegalArgumentException rather than returning null.
		String resourcePath = iucFolder.getAbsolutePath() + File.separator + resourceName;
		File resourceFile = new File(resourcePath);
		if (resourceFile.exists()) {
			return resourceFile;
		}
		throw new IllegalArgumentException(String.format("[%s] not exists", resourceName));
	}
	
	/**
	 * Close errors are swallowed and the field is cleared, so calling close() more than once does
	 * nothing further.
	 */
	public void close() {
		if (iucZipFile != null) {
			try {
				iucZipFile.close();
			} catch (Exception e) {
			}
		}
		iucZipFile = null;
	}
	
	/**
	 * Lets an instance that was never closed release its zip handle when it is garbage collected.
	 */
	@Override
	public void finalize() {
		close();
	}
	
	/**
	 * Read the meta-data stored in the xmlFile
	 */
	public static IndustryUseCase readMetadataFromFile(File xmlFile) throws JAXBException, FileNotFoundException {
		FileReader reader = null;
		try {			
			// The null check sits inside the try, so the finally block still runs with reader
			// still null and closes nothing.
			if ( xmlFile == null ) {
				throw new IllegalArgumentException("Null XMLFile!");
			}						
			System.out.printf("Reading industry use case metadata from [%s]\n", xmlFile.getAbsolutePath());
			// A new JAXBContext is built on every call; nothing is cached between reads.
			JAXBContext jaxbContext = JAXBContext.newInstance(IndustryUseCase.class);
			Unmarshaller unmarshaller = jaxbContext.createUnmarshaller();
			reader = new FileReader(xmlFile);			
			return (IndustryUseCase) unmarshaller.unmarshal(reader);
		} 
		finally {
			if(reader!=null){
				try {
					reader.close();
				} catch (Exception e) {
					//ignore
				}
			}
		}
	}
	
	/**
	 * Creates META-INF as a side effect when it is missing, so the FileWriter in getMetadata can
	 * later create the XML file there; the XML file itself is not created here.
	 */
	private static File getXMLFile(File folder) {
		File metaFolder = new File(folder, "META-INF");
		if (!metaFolder.exists()) {
			metaFolder.mkdir();
		}
		return new File(metaFolder, "cfm15_industryuc.xml");
	}
	
	/**
	 * Get the metadata from the IUC. If the metadata does not exist, a new metadata will be generated and written to the folder.
	 * @param iucZipFile Optional. Provide this as input if the metadata needs to be read from the zipped file. If this is not set (null), the metadata (cfm15_industryuc.xml) is read from the folder.
	 * @param folder the working folder where the IUC package is extracted. Can be null if iucZipFile is provided (not null)
	 * @return
	 */
	public static IUCMetadataWrapper getMetadata(
				ZipFile iucZipFile,
				File folder) 
			throws IOException, JAXBException {

		// The zip takes precedence; folder is consulted only when no zip is given.
		File xmlFile = null;
		if ( iucZipFile != null ) {
			//first check if the zip file has it
			xmlFile = ZFileUtil.extractFromZip(iucZipFile, "META-INF/cfm15_industryuc.xml", null, TEMPPREFIX);
			System.out.printf("Extracted from [%s] -->[%s]\n", iucZipFile.toString(), xmlFile.getAbsolutePath());
		} else if ( folder != null ) {
			xmlFile = getXMLFile(folder);
			System.out.printf("Checking [%s]\n", xmlFile.getAbsolutePath());
		}
		// An existing metadata file is parsed and returned as is; nothing is scanned or
		// regenerated in that case.
		if (xmlFile!=null && xmlFile.exists()) {
			return new IUCMetadataWrapper(xmlFile, readMetadataFromFile(xmlFile));
		}

		// From here on the document is generated from the contents of folder; its name is taken
		// from the folder name.
		System.out.printf("[%s] not found -- Creating the industry use case metadata...", xmlFile.getAbsolutePath());
		IndustryUseCase iuc = new IndustryUseCase();
		iuc.setVersion("1.0.0");
		iuc.setName(folder.getName());
		// Stored as milliseconds since the epoch.
		iuc.setCfarTimeStamp((new Date()).getTime());
		//set the fxtag - for now, just use the sample tag
		IUCTag fxTag = new IUCTag();
		fxTag.setFxtag("IBM_Counter-Fraud_Management_1.5_ContentPack_XXX_1.0.fxtag");
		iuc.setIucTag(fxTag);
		
		// Keys are the unique ids built by generateUniqueId and values are the generated elements;
		// one map spans every category, so ids stay unique across all of them, and the
		// relationship step below reads it back.
		Map<String, Object> nameHolder = new HashMap<String, Object>();//to check for duplicate names

		//harvest the autodeploy elements
		File[] installDirs = ZFileUtil.listOnlyDirectory(folder);
		String rootPath = folder.getAbsolutePath();
		String fileName;
		// Only top-level directory names are matched, trimmed and lower-cased, so "Reports "
		// matches reports; any name starting with "data", such as "database", goes to data
		// scripts, and other directories are ignored.
		for(File aDir: installDirs){
			if(!aDir.isDirectory()) continue;
			
			fileName = aDir.getName().trim().toLowerCase();
			if(fileName.equals("analytics")){
				generateAnalytics(iuc, aDir, rootPath, nameHolder);
			} else if(fileName.equals("orchestration")){
				generateProcessFlows(iuc, aDir, rootPath, nameHolder);
			} else if(fileName.equals("reports")){
				generateReports(iuc, aDir, rootPath, nameHolder);
			} else if(fileName.equals("applications") || fileName.equals("services")){
				generateApplications(iuc, aDir, rootPath, nameHolder);
			} else if(fileName.startsWith("data")){
				generateDataScripts(iuc, aDir, rootPath, nameHolder);
			}
		}
		//relate the first IIB/MDB item to the first SPSS/ISII item
		String iibItem = null;
		String spssItem = null;
		// Ids start with the deployable type name, so prefix tests find the type. HashMap order is
		// unspecified, so "first" means first in hash order, not first on disk; the loop stops
		// once both ends are found.
		for(String name: nameHolder.keySet()){
			if ( iibItem == null && (name.startsWith(DeployableType.IIB.toString()) || name.startsWith(DeployableType.MDB.toString())) ) {
				iibItem = name;
			} else if ( spssItem == null && (name.startsWith(DeployableType.SPSS.toString()) || name.startsWith(DeployableType.ISII.toString())) ) {
				spssItem = name;
			}
			if ( iibItem != null && spssItem != null ) break;
		}
		// A relationship is added only when both an IIB/MDB item and an SPSS/ISII item exist. Its
		// source and target are the element objects themselves, not their ids, and only those two
		// fields are set.
		if ( iibItem != null && spssItem != null ) {
			AnalysisElementRelationships aers = new AnalysisElementRelationships();
			iuc.setAnalysisElementRelationships(aers);
			AnalysisElementRelationship aer = new AnalysisElementRelationship();
			aer.setSource(nameHolder.get(iibItem));
			aer.setTarget(nameHolder.get(spssItem));
			aers.getAnalysisElementRelationship().add(aer);
		}
		//write the generated metadata
		FileWriter writer = null;
		try {
			// Writes the generated document to xmlFile, which in folder mode is
			// META-INF/cfm15_industryuc.xml under the package folder, so later calls read it
			// instead of scanning again.
			writer = new FileWriter(xmlFile);
			JAXBContext jaxbContext = JAXBContext.newInstance(IndustryUseCase.class);
			Marshaller marshaller = jaxbContext.createMarshaller();
			marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.TRUE);
			marshaller.marshal(iuc, writer);
			System.out.printf("Written to [%s]\n", xmlFile.getAbsolutePath());
			return new IUCMetadataWrapper(xmlFile, iuc);
		} catch (Exception e1) {
			// Any write or marshalling failure is wrapped in an unchecked RuntimeException, so
			// callers see it even though the method only declares IOException and JAXBException.
			throw new RuntimeException("Failure to create the XMLfile!", e1);
		} finally {
			if ( writer != null ) {
				try {
					writer.close();
				} catch (Exception e) {
					//ignore
				}
			}
		}
	}
	
	/**
	 * The metadata is loaded lazily on the first call and cached in IUC; a null result is not
	 * cached, so the next call tries again.
	 */
	public IndustryUseCase getXML() throws JAXBException, IOException {
		if ( this.IUC ==  null ) {
			IUCMetadataWrapper wrapper = TheIndustryUseCase.getMetadata(
					iucZipFile, 
					iucFolder);
			IUC = wrapper == null ? null : wrapper.iuc;
		}
		return this.IUC;
	}
	
	/**
	 * Builds "TYPE.name" and appends a counter while the id is taken: a second "SPSS.m.pes"
	 * becomes "SPSS.m.pes.1" and a third "SPSS.m.pes.2". The id is registered here, and the type
	 * comes from the Deployable, so callers set the deployable first.
	 */
	private static String generateUniqueId(BaseDeploy base, Map<String, Object> checker) {
		if (base == null || base.getDeployable() == null) {
			return null;
		}
		String id = base.getDeployable().getType() + "." + base.getName();
		int dups = 0;
		String nid = id;
		while(checker.containsKey(nid)){
			dups++;
			nid = id + "." + dups;
		}
		checker.put(nid, base);//add an entry to check the next one if it is a duplicate
		return nid;
	}
	
	/**
	 * For example, a file named "claims.pes" gets "claims.pes:auto generated description".
	 */
	private static String generateSampleDescription(BaseDeploy base) {
		return base.getName()+":"+"auto generated description";
	}
	
	/**
	 * Looks only at the direct subfolders of analytics: "rules" is handed on to generateRules,
	 * which recurses; "scoring" and "identity" are read one level deep for .pes and .dat files;
	 * any other subfolder is skipped.
	 */
	private static void generateAnalytics(
			IndustryUseCase iuz, 
			File targetFoler, 
			String rootPath, 
			Map<String, Object> nameHolder) {
		File[] aFiles;				
		File[] installSubDirs = ZFileUtil.listOnlyDirectory(targetFoler);
		String rootSubPath;
		for(File aSubDir: installSubDirs){
			rootSubPath = aSubDir.getName().trim().toLowerCase();
			if(!aSubDir.isDirectory()) 
				continue;
			
			if(rootSubPath.equals("rules")){
				generateRules(iuz, aSubDir, rootPath, nameHolder);
			} else {
				aFiles = null;
				if(rootSubPath.equals("scoring")){
					aFiles = ZFileUtil.listOnlyCertainNames(aSubDir, ".pes");
				} else if(rootSubPath.equals("identity")){
					aFiles = ZFileUtil.listOnlyCertainNames(aSubDir, ".dat");
				} 
				
				// Covers subfolders that are neither scoring nor identity, and empty listings, so
				// the Analytics container is created only when at least one file exists.
				if(null == aFiles || aFiles.length <= 0) 
					continue;
				
				Analytics analytics = iuz.getAnalytics();
				if(null == analytics){
					analytics = new Analytics();
					iuz.setAnalytics(analytics);
				}
				
				for(File soloFile: aFiles){
					
					Analytic analytic = new Analytic();
					analytic.setName(soloFile.getName());
					analytic.setDescription(generateSampleDescription(analytic));
					analytic.setAnnotation("@iuc-tag@");
					Deployable de = new Deployable();	
					// Anything not ending in .pes, here the .dat files from identity, is typed
					// ISII.
					if(soloFile.getName().endsWith(".pes")){
						de.setType(DeployableType.SPSS);
					} else {
						de.setType(DeployableType.ISII);
					}
					
					de.setAutodeploy(AUTODEPLOY_DEFAULT);
					de.setFailOnError(Constants.IUC_FAILONERROR_SAMPLE);
					// The stored value is the file path relative to the package root, so the
					// metadata does not depend on where the package was unpacked.
					String valuePath = ZFileUtil.extractRelativePath(soloFile, rootPath);
					de.setValue(valuePath);
					
					analytic.setDeployable(de);
					analytic.setContext(Constants.IUC_CONTEXT_SAMPLE);
					// The id is assigned last because generateUniqueId reads the deployable type
					// set above.
					analytic.setId(generateUniqueId(analytic, nameHolder));
					analytics.getAnalytic().add(analytic);
					System.out.printf("Generated analytic %s\n", analytic.getName());
				}
			}
		}
	}	
	
	
	/**
	 * Merge the given broker.xml files into the .bar file (in place) 
	 * @param barFile the .bar file to update
	 * @param brokerContent key is the appzip name inside the bar, value is the broker.xml file to put into it
	 * @throws IOException when the bar or one of its appzips cannot be unzipped, updated or zipped again
	 */
	public static void mergeBrokerXML(File barFile, Map<String, File> brokerContent) throws IOException {
		// Unpacks the bar into a temporary folder, then each named appzip inside it. It replaces
		// that appzip's META-INF/broker.xml with the given file and zips the appzip again. Finally
		// it re-zips the bar over barFile, in place.
		if ( _logger.isLoggable(Level.FINEST) ) {
			_logger.logp(Level.FINEST, CLS, "mergeBrokerXML", (barFile==null)?"null":barFile.getAbsolutePath());
		}
		if ( brokerContent == null || brokerContent.size() == 0 ) return;
		if ( barFile == null || !barFile.exists() ) return;
		File barFolder = null;
		try {
			barFolder = ZFileUtil.unzip(barFile.getAbsolutePath(), null);
			Set<String> names = brokerContent.keySet();
			boolean updated = false;
			for ( String name : names ) {
				File node = brokerContent.get(name);
				// Entries whose source file or target appzip is missing are skipped silently and
				// do not count as an update.
				if ( !node.exists() ) continue;
				File appzip = new File(barFolder, name);
				if ( !appzip.exists() ) continue;
				File appFolder = null;
				try {
					appFolder = ZFileUtil.unzip(appzip.getAbsolutePath(), null);
					// This path is the broker.xml file itself inside the unpacked appzip, not a
					// folder.
					File metainfFolder = new File(appFolder, "META-INF" + File.separator + "broker.xml");
					if ( metainfFolder.exists() ) {
						//keep the original broker.xml as a backup
						try {
							// The old file is renamed to broker.xml.orig in the same unpacked
							// folder, which is zipped next, so the backup ends up inside the
							// rebuilt appzip.
							metainfFolder.renameTo(new File(metainfFolder.getAbsolutePath() + ".orig"));
						} catch (Exception ignore) {}
					} 
					ZFileUtil.copyFiles(node, metainfFolder);
					ZFileUtil.zip(appFolder, appzip);
					updated = true;
				} finally {
					// The unpacked appzip folder is removed per entry, even when copying or
					// zipping fails.
					ZFileUtil.deleteFolder(appFolder);
				}
			}
			// The bar is rewritten only if at least one appzip was changed; otherwise barFile
			// stays untouched.
			if ( updated ) ZFileUtil.zip(barFolder, barFile);
		} catch(Exception e) {
			e.printStackTrace(System.err);
			// The failure is printed and rethrown; the finally block still deletes the unpacked
			// bar folder.
			throw e;
		} finally {
			ZFileUtil.deleteFolder(barFolder);
		}
	}
	
	/**
	 * Extract the broker.xml files of a .bar file to a folder next to the bar file
	 * @param barFile only support .bar file
	 * @param relativePath the root path to calculate the relative path
	 * @return a map where the key is the appzip name and the value is the relative path of the extracted broker.xml
	 */
	public static Map<String, String> getBrokerXML(File barFile, String relativePath) {
		// Returns null for a missing file or a name not ending in ".bar", and an empty map when no
		// appzip holds a broker.xml. Errors are printed, not thrown, so a partly filled map may
		// come back.
		if ( barFile == null || !barFile.exists() || !barFile.getName().endsWith(".bar") ) return null;
		Map<String, String> ret = new HashMap<String, String>(1);
		File barFolder = null;
		try {
			barFolder = ZFileUtil.unzip(barFile.getAbsolutePath(), null);
			File[] appzips = ZFileUtil.listOnlyCertainNames(barFolder, ".appzip");
			if ( appzips != null ) {
				for (File appzip :appzips ) {
					String appName = appzip.getName();
					File appFolder = null;
					try {
						appFolder = ZFileUtil.unzip(appzip.getAbsolutePath(), null);
						File metainfFolder = new File(appFolder, "META-INF");
						// Falls back to a lower-case meta-inf folder, since file systems that
						// match names by case treat the two names as different.
						if ( !metainfFolder.exists() ) {
							metainfFolder = new File(appFolder, "meta-inf");
						}
						if ( metainfFolder.exists() && metainfFolder.isDirectory() ) {
							File brokerXMLFile = new File(metainfFolder, "broker.xml");
							if ( brokerXMLFile.exists() ) {
								// Copies go to a sibling folder named after the bar plus "X". For
								// example, a/b.bar with app1.appzip yields
								// a/b.barX/app1.appzip/META-INF/broker.xml. The copies are kept on
								// disk so the relative paths stored in the metadata stay valid.
								File tmpFolder = new File(barFile.getAbsolutePath() + "X");
								tmpFolder.mkdir();
								File appFolder2 = new File(tmpFolder, appName);
								appFolder2.mkdir();
								File metainfFolder2 = new File(appFolder2, "META-INF");
								metainfFolder2.mkdir();
								File brokerXMLFile2 = new File(metainfFolder2, "broker.xml"); 
								ZFileUtil.copyFiles(brokerXMLFile, brokerXMLFile2);
								// The path is taken relative to relativePath, the package root
								// passed by generateAnalysisFlows.
								String relativeContent = ZFileUtil.extractRelativePath(brokerXMLFile2, relativePath);
								System.out.printf("%s=%s\n", appName, relativeContent);
								ret.put(appName, relativeContent);
							}
						}
					} finally {
						if ( appFolder != null ) {
							ZFileUtil.deleteFolder(appFolder);
						}
					}
				}
			}
		} catch(Exception e) {
			e.printStackTrace(System.err);
		} finally {
			if ( barFolder != null ) {
				ZFileUtil.deleteFolder(barFolder);
			}
		}
		return ret;
	}
	
	/**
	 * Only the analysisflows and integrationflows subfolders, matched case-insensitively, are
	 * processed; other folders under orchestration are ignored.
	 */
	private static void generateProcessFlows(
			IndustryUseCase iuz, 
			File targetFoler, 
			String rootPath, 
			Map<String, Object> nameHolder) {
		File[] installSubDirs = ZFileUtil.listOnlyDirectory(targetFoler);
		String rootSubPath;
		for(File aSubDir: installSubDirs){
			if(!aSubDir.isDirectory()) continue;
			rootSubPath = aSubDir.getName().trim().toLowerCase();
			if(rootSubPath.equals("analysisflows")){
				generateAnalysisFlows(iuz, aSubDir, rootPath, nameHolder);
			} else if(rootSubPath.equals("integrationflows")){
				generateIntegrationFlows(iuz, aSubDir, rootPath, nameHolder);
			}
		}
	}
	
	/**
	 * Scans a folder for .bar and .mdb files, then recurses into every nested directory, so flows
	 * at any depth are collected into the one ProcessFlows container.
	 */
	private static void generateAnalysisFlows(
			IndustryUseCase iuz, 
			File targetFoler, 
			String rootPath, 
			Map<String, Object> nameHolder) {
		
		// The container is created whenever the listing is non-null, even if it is empty.
		File[] aFiles = ZFileUtil.listOnlyCertainNames(targetFoler, new String[]{".bar", ".mdb"});
		if(null != aFiles) {
			ProcessFlows pfs =  iuz.getOrchestration();
			if(null == pfs) {
				pfs = new ProcessFlows();
				iuz.setOrchestration(pfs);
			}
			
			for(File soloFile: aFiles){
				
				AnalysisFlow af = new AnalysisFlow();
				af.setName(soloFile.getName());
				af.setDescription(generateSampleDescription(af));
				af.setAnnotation("@iuc-tag@");
				Deployable de = new Deployable();
				de.setAutodeploy(AUTODEPLOY_DEFAULT);
				de.setFailOnError(Constants.IUC_FAILONERROR_SAMPLE);
				if(soloFile.getName().endsWith(".bar")){
					de.setType(DeployableType.IIB);
					// Each broker.xml found in the bar becomes a BrokerXMLInfo entry keyed by
					// appzip name, with a relative path and the updated flag set to false.
					Map<String, String> brokerFiles = getBrokerXML(soloFile, rootPath);
					if ( brokerFiles != null && !brokerFiles.isEmpty() ) {
						for ( String brokerApp : brokerFiles.keySet() ) {
							BrokerXMLInfo bxml  = new BrokerXMLInfo();
							bxml.setApplication(brokerApp);
							bxml.setRelativePath(true);
							bxml.setUpdated(false);
							bxml.setValue(brokerFiles.get(brokerApp));
							af.getBrokerXml().add(bxml);
						}
					}
				} else { //.mdb
					de.setType(DeployableType.MDB);
				}
				String valuePath = ZFileUtil.extractRelativePath(soloFile, rootPath);
				de.setValue(valuePath);
				
				af.setDeployable(de);
				af.setSysRef("Queue_Placeholder");
				af.setContext(Constants.IUC_CONTEXT_SAMPLE);
				af.setId(generateUniqueId(af, nameHolder));
				pfs.getAnalysisFlow().add(af);
				System.out.printf("Generated analysis-flow %s\n", af.getName());
			}
		}
		
		// Recursion shares nameHolder, so same-named flows in different subfolders get numbered
		// suffixes instead of clashing ids.
		File[] moreDir = ZFileUtil.listOnlyDirectory(targetFoler);
		if(null != moreDir){
			for(File aSolo: moreDir){
				generateAnalysisFlows(iuz, aSolo, rootPath, nameHolder);
			}
		}
	}

	/**
	 * Works like generateAnalysisFlows but takes only .bar files, always typed IIB, with no
	 * broker.xml extraction and no context set.
	 */
	private static void generateIntegrationFlows(
			IndustryUseCase iuz, 
			File targetFoler, 
			String rootPath, 
			Map<String, Object> nameHolder) {

		File[] aFiles = ZFileUtil.listOnlyCertainNames(targetFoler, new String[]{".bar"});
		if(null != aFiles){
			ProcessFlows pfs =  iuz.getOrchestration();
			if(null == pfs) {
				pfs = new ProcessFlows();
				iuz.setOrchestration(pfs);
			}
			
			for(File soloFile: aFiles){
								
				IntegrationFlow inf = new IntegrationFlow();
				inf.setName(soloFile.getName());
				inf.setDescription(generateSampleDescription(inf));
				inf.setAnnotation("@iuc-tag@");
				Deployable de = new Deployable();
				de.setAutodeploy(AUTODEPLOY_DEFAULT);
				de.setFailOnError(Constants.IUC_FAILONERROR_SAMPLE);
				de.setType(DeployableType.IIB);
				String valuePath = ZFileUtil.extractRelativePath(soloFile, rootPath);
				de.setValue(valuePath);
				
				inf.setDeployable(de);
				inf.setId(generateUniqueId(inf, nameHolder));
				pfs.getIntegrationFlow().add(inf);
				System.out.printf("Generated integration-flow %s\n", inf.getName());
			}
		}
		
		File[] moreDir = ZFileUtil.listOnlyDirectory(targetFoler);
		if(null != moreDir){
			for(File aSolo: moreDir){
				generateIntegrationFlows(iuz, aSolo, rootPath, nameHolder);
			}
		}
	}
	
	
	/**
	 * Takes every file regardless of extension, types each as COGNOS, and recurses into
	 * subfolders.
	 */
	private static void generateReports(
			IndustryUseCase iuz, 
			File targetFoler, 
			String rootPath, 
			Map<String, Object> nameHolder) {

		File[] aFiles = ZFileUtil.listOnlyFiles(targetFoler);
		if(null != aFiles){
			Reports rps =  iuz.getReports();
			if(null == rps) {
				rps = new Reports();
				iuz.setReports(rps);
			}
			
			for(File soloFile: aFiles){
				
				Report rs = new Report();
				rs.setName(soloFile.getName());
				rs.setDescription(generateSampleDescription(rs));
				rs.setAnnotation("@iuc-tag@");
				Deployable de = new Deployable();
				de.setAutodeploy(AUTODEPLOY_DEFAULT);
				de.setFailOnError(Constants.IUC_FAILONERROR_SAMPLE);
				de.setType(DeployableType.COGNOS);
				String valuePath = ZFileUtil.extractRelativePath(soloFile, rootPath);
				de.setValue(valuePath);
				
				rs.setDeployable(de);
				rs.setId(generateUniqueId(rs, nameHolder));
				rps.getReport().add(rs);
				System.out.printf("Generated report %s\n", rs.getName());
			}
		}
		
		File[] moreDir = ZFileUtil.listOnlyDirectory(targetFoler);
		if(moreDir != null){
			for(File aSolo: moreDir){
				generateReports(iuz, aSolo, rootPath, nameHolder);
			}
		}
	}
	
	/**
	 * Collects .jar files as ODM rule apps, recursing through all subfolders of the rules folder.
	 */
	private static void generateRules(
			IndustryUseCase iuz, 
			File targetFoler, 
			String rootPath, 
			Map<String, Object> nameHolder) {

		File[] aFiles = ZFileUtil.listOnlyCertainNames(targetFoler, new String[]{".jar"});
		if(null != aFiles){
			RuleApps rapps =  iuz.getRuleApps();
			if(null == rapps) {
				rapps = new RuleApps();
				iuz.setRuleApps(rapps);
			}
			
			for(File soloFile: aFiles){
				
				RuleApp rs = new RuleApp();
				rs.setName(soloFile.getName());
				rs.setDescription(generateSampleDescription(rs));
				rs.setAnnotation("@iuc-tag@");
				Deployable de = new Deployable();
				de.setAutodeploy(AUTODEPLOY_DEFAULT);
				de.setFailOnError(Constants.IUC_FAILONERROR_SAMPLE);
				de.setType(DeployableType.ODM);
				String valuePath = ZFileUtil.extractRelativePath(soloFile, rootPath);
				de.setValue(valuePath);
				
				rs.setDeployable(de);
				rs.setId(generateUniqueId(rs, nameHolder));
				rapps.getRuleApp().add(rs);
				System.out.printf("Generated rule %s\n", rs.getName());
			}
		}
		
		File[] moreDir = ZFileUtil.listOnlyDirectory(targetFoler);
		if(null != moreDir){
			for(File aSolo: moreDir){
				generateRules(iuz, aSolo, rootPath, nameHolder);
			}
		}
	}

	
	/**
	 * Both .war and .ear files are typed WAR; reached from the applications and services folders
	 * alike.
	 */
	private static void generateApplications(
			IndustryUseCase iuz, 
			File targetFoler, 
			String rootPath, 
			Map<String, Object> nameHolder) {

		File[] aFiles = ZFileUtil.listOnlyCertainNames(targetFoler, new String[]{".war", ".ear"});
		if(null != aFiles){
			Applications apps =  iuz.getApplications();
			if(null == apps) {
				apps = new Applications();
				iuz.setApplications(apps);
			}
			
			for(File soloFile: aFiles){
				
				Application app = new Application();
				app.setName(soloFile.getName());
				app.setDescription(generateSampleDescription(app));
				app.setAnnotation("@iuc-tag@");
				Deployable de = new Deployable();
				de.setAutodeploy(AUTODEPLOY_DEFAULT);
				de.setFailOnError(Constants.IUC_FAILONERROR_SAMPLE);
				de.setType(DeployableType.WAR);
				String valuePath = ZFileUtil.extractRelativePath(soloFile, rootPath);
				de.setValue(valuePath);
				
				app.setDeployable(de);
				app.setId(generateUniqueId(app, nameHolder));
				apps.getApplication().add(app);
				System.out.printf("Generated application %s\n", app.getName());
			}
		}
		
		File[] moreDir = ZFileUtil.listOnlyDirectory(targetFoler);
		if(null != moreDir){
			for(File aSolo: moreDir){
				generateApplications(iuz, aSolo, rootPath, nameHolder);
			}
		}
	}

	
	/**
	 * .sql files become SQL, while .sh, .cmd and .bat files become SCRIPT; subfolders are scanned
	 * recursively.
	 */
	private static void generateDataScripts(
			IndustryUseCase iuz, 
			File targetFoler, 
			String rootPath, 
			Map<String, Object> nameHolder) {

		File[] aFiles = ZFileUtil.listOnlyCertainNames(targetFoler, new String[]{".sql", ".sh", ".cmd", ".bat"});
		if(null != aFiles){
			DataScripts dss =  iuz.getDataScripts();
			if(null == dss) {
				dss = new DataScripts();
				iuz.setDataScripts(dss);
			}
			
			for(File soloFile: aFiles){
				
				DataScript ds = new DataScript();
				ds.setName(soloFile.getName());
				ds.setDescription(generateSampleDescription(ds));
				ds.setAnnotation("@iuc-tag@");
				Deployable de = new Deployable();
				de.setAutodeploy(AUTODEPLOY_DEFAULT);
				de.setFailOnError(Constants.IUC_FAILONERROR_SAMPLE);
				if(soloFile.getName().endsWith(".sql")){
					de.setType(DeployableType.SQL);
				} else {
					de.setType(DeployableType.SCRIPT);
				}
				String valuePath = ZFileUtil.extractRelativePath(soloFile, rootPath);
				de.setValue(valuePath);
				
				ds.setDeployable(de);
				ds.setId(generateUniqueId(ds, nameHolder));
				dss.getDataScript().add(ds);
				System.out.printf("Generated data-script %s\n", ds.getName());
			}
		}
		
		File[] moreDir = ZFileUtil.listOnlyDirectory(targetFoler);
		if(null != moreDir){
			for(File aSolo: moreDir){
				generateDataScripts(iuz, aSolo, rootPath, nameHolder);
			}
		}
	}	
	
	/**
	 * Takes an untyped list, skips elements that are not BaseDeploy, and wraps each
	 * autodeploy-enabled element in a plain DeployableBase.
	 */
	private static void checkDeployable(List<?> derivedObjs, List<DeployableAsset> services){
		BaseDeploy deploy;
		for(Object aService: derivedObjs){
			if(aService instanceof BaseDeploy){
				deploy = (BaseDeploy)aService;
				if ( deploy.getDeployable().isAutodeploy() ) {
					services.add(new DeployableBase(deploy));
				}
			}
		}
	}
	
	/**
	 * Each typed variant keeps only entries whose Deployable has autodeploy set, and wraps them in
	 * the matching DeployableAsset subclass.
	 */
	private static void checkDeployableForAnalysisFlows(List<AnalysisFlow> derivedObjs, List<DeployableAsset> assets){
		for(AnalysisFlow aService: derivedObjs){
			if ( aService.getDeployable().isAutodeploy() ) {
				assets.add(new DeployableAnalysisFlow(aService));
			}
		}
	}
	
	private static void checkDeployableForIntegrationFlows(List<IntegrationFlow> derivedObjs, List<DeployableAsset> assets){
		for(IntegrationFlow aService: derivedObjs){
			if ( aService.getDeployable().isAutodeploy() ) {
				assets.add(new DeployableIntegrationFlow(aService));
			}
		}
	}
	
	private static void checkDeployableForAnalytics(List<Analytic> derivedObjs, List<DeployableAsset> assets){
		for(Analytic aService: derivedObjs){
			if ( aService.getDeployable().isAutodeploy() ) {
				assets.add(new DeployableAnalytic(aService));
			}
		}
	}
	
	private static void checkDeployableForDataScripts(List<DataScript> derivedObjs, List<DeployableAsset> assets){
		for(DataScript aService: derivedObjs){
			if ( aService.getDeployable().isAutodeploy() ) {
				assets.add(new DeployableDataScript(aService));
			}
		}
	}
	
	private static void checkDeployableForRuleApps(List<RuleApp> derivedObjs, List<DeployableAsset> assets){
		for(RuleApp aService: derivedObjs){
			if ( aService.getDeployable().isAutodeploy() ) {
				// Rule apps use the plain DeployableBase wrapper rather than a dedicated subclass.
				assets.add(new DeployableBase(aService));
			}
		}
	}
	
	/**
	 * Returns null, not an empty list, when nothing is marked for autodeploy; otherwise one
	 * toString() line per asset, in getDeployable order.
	 */
	public static List<String> getAutodeployListAsString(IndustryUseCase uc){
		List<DeployableAsset> assets = getDeployable(uc);
		if(assets.size() > 0){
			List<String> ret = new ArrayList<String>(assets.size());
			for(DeployableAsset asset: assets){
				ret.add(asset.toString());
			}
			return ret;
		}
		return null;
	}
	
	/**
	 * Result order is analysis flows, integration flows, analytics, data scripts, applications,
	 * data listeners, reports, then rule apps. A null use case gives an empty list.
	 */
	public static List<DeployableAsset> getDeployable(IndustryUseCase uc){
		List<DeployableAsset> ret = new ArrayList<DeployableAsset>();
		if(uc == null){
			return ret;
		}
		if(null != uc.getOrchestration()){
			checkDeployableForAnalysisFlows(uc.getOrchestration().getAnalysisFlow(), ret);
			checkDeployableForIntegrationFlows(uc.getOrchestration().getIntegrationFlow(), ret);
		}
		if(null != uc.getAnalytics()){
			checkDeployableForAnalytics(uc.getAnalytics().getAnalytic(), ret);
		}
		if(null != uc.getDataScripts()){
			checkDeployableForDataScripts(uc.getDataScripts().getDataScript(), ret);
		}
		if(null != uc.getApplications()){
			checkDeployable(uc.getApplications().getApplication(), ret);
		}
		if(null != uc.getDataListeners()){
			checkDeployable(uc.getDataListeners().getDataListener(), ret);
		}
		if(null != uc.getReports()){
			checkDeployable(uc.getReports().getReport(), ret);
		}
		if(null != uc.getRuleApps()){
			checkDeployableForRuleApps(uc.getRuleApps().getRuleApp(), ret);
		}
		
		return ret;
	}

	/**
	 * Get the parent-child relationship, if defined. Return null if there is not applicable information
	 * The key is the parent asset, the value is the child asset.
	 * @return
	 */
	public static Map<DeployableAsset, DeployableAsset> getParentChildRelationship(List<DeployableAsset> assets, IndustryUseCase IUC) {
		// Returns null when there are fewer than two assets or no relationships are defined.
		if ( assets == null || assets.size() < 2 || IUC == null || IUC.getAnalysisElementRelationships() == null || IUC.getAnalysisElementRelationships().getAnalysisElementRelationship().size() == 0 ) {
			return null;
		}
		List<AnalysisElementRelationship> relationships = IUC.getAnalysisElementRelationships().getAnalysisElementRelationship();
		Map<DeployableAsset, DeployableAsset> ret = new HashMap<DeployableAsset, DeployableAsset>(relationships.size());
		for ( AnalysisElementRelationship relationship : relationships ) {
			// Only relationships whose type is "parent" are used; all others are ignored.
			if (!relationship.getRelationshipType().equals("parent") ) continue;
			Object source = relationship.getSource();
			Object target = relationship.getTarget();
			DeployableAsset sourceAsset = null;
			DeployableAsset targetAsset = null;
			for (DeployableAsset asset : assets ) {
				// Matching is by object identity, so assets must wrap the same element instances
				// held by this IndustryUseCase, as those from getDeployable(IUC) do. Relationships
				// with an end that is not autodeploy-enabled are dropped.
				if ( source == asset.getObject() ) sourceAsset = asset;
				if ( target == asset.getObject() ) targetAsset = asset;
				if ( sourceAsset != null && targetAsset != null ) break;
			}
			if ( sourceAsset != null && targetAsset != null ) {
				// The parent is the key, so if two relationships share a parent, the later child
				// replaces the earlier one.
				ret.put(sourceAsset, targetAsset);
			}
		}
		return ret;
	}
	
	
	/**
	 * Usage: args[0] is the package zip, args[1] is an entry path inside it; prints where the
	 * entry was extracted.
	 */
	public static void main(String[] args) {
		if(args == null || args.length < 2){
			System.err.println("zipfile path");
			System.exit(1);
		}
		File zipfile = new File(args[0]);
		String targetFilePath = args[1];
		try {
			TheIndustryUseCase iuc = TheIndustryUseCase.getIndustryUseCaseFromFile(zipfile);
			File res = iuc.getResource(targetFilePath);
			System.out.printf("Extracted %s from %s --> %s\n", targetFilePath, args[0], res.getAbsolutePath());
		} catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Pairs the parsed or generated metadata with the file it was read from or written to; in zip
	 * mode that file is a temporary extracted copy.
	 */
	public static class IUCMetadataWrapper {
		
		protected File xmlFile;
		protected IndustryUseCase iuc;
		
		protected IUCMetadataWrapper(File xmlFile, IndustryUseCase iuc) {
			this.xmlFile = xmlFile;
			this.iuc = iuc;
		}
		
		public File getXMLFile() {
			return xmlFile;
		}
		
		public IndustryUseCase getIUC() {
			return this.iuc;
		}
	}
}
