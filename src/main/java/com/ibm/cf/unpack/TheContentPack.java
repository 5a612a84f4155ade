package com.ibm.cf.unpack;

import com.ibm.cf.cp.schema.ContentPack;
import com.ibm.cf.cp.schema.ObjectFactory;
import com.ibm.cf.filenet.p8.util.ZFileUtil;
import com.ibm.cf.iuc.schema.IndustryUseCase;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.zip.ZipOutputStream;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;

public class TheContentPack {
    
    public static String copyrights = "Licensed Materials -- Property of Example Corp\n" + 
            "(c) Copyright Example Corp. 2014\n" +
            "US Government Users Restricted Rights -Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";
    
    /**
     * Given a folder, which should have a sub-folder for each industry, each of which
     * contains a folder for every use case.  It will create a Content Manifest from it
     * @throws JAXBException 
     * @throws IOException 
     */
    public static TheContentPack getContentPackFromFolder(File cpFolder) throws JAXBException, IOException {
        // The folder must exist and be a directory; otherwise nothing is read.
        if (cpFolder.exists() && cpFolder.isDirectory()) {
            return new TheContentPack(cpFolder);
        }
        throw new IllegalArgumentException(String.format("[%s] does not exist or is not a folder",cpFolder.getAbsolutePath()));
    }
    
    private TheContentPack(File cpFolder) throws JAXBException, IOException {
        checkCPXML(cpFolder);
    }
    
    ContentPack cp=null;
    
    /**
     * Industry use case folders, keyed by industry
     */
    Map<String, List<TheIndustryUseCase>> iucFolders=new HashMap<String, List<TheIndustryUseCase>>();
    
    /**
     * Path to the generated zip file
     */
    private String zipFileName=null;

    public ContentPack getCPManifest() {
        return cp;
    }

    public Map<String, List<TheIndustryUseCase>> getIUCFolders() {
        return iucFolders;
    }
    /**
     * Read the CFM_CP.xml
     * @throws JAXBException 
     * @throws IOException 
     */
    private void checkCPXML(File topDir) throws JAXBException, IOException {
        
        // An existing cfm_cp.xml decides which use cases are included; without it, every
        // industry/use-case subfolder pair is taken.
        File cpXmlFile = new File(topDir,"cfm_cp.xml");
        String dirName = topDir.getAbsolutePath();
        if (cpXmlFile.exists()) {
            FileReader xmlReader=null;
            try {
                System.out.printf("Found [%s].. reading and verifying..",dirName);
                JAXBContext jc = JAXBContext.newInstance("com.ibm.cf.cp.schema");
                Unmarshaller um = jc.createUnmarshaller();
                xmlReader=new FileReader(cpXmlFile);
                cp = (ContentPack) um.unmarshal(xmlReader);
                // now lets veryify that the folders exist:
                checkCPFileAgainstIUCFolders(topDir);
            } 
            finally {
            	if (xmlReader!=null)
            		try { xmlReader.close(); } catch (Exception xxx ) {}
            }
        }
        else {
            // A null listing fails as an empty pack. An empty array passes and yields a pack with
            // no use cases.
            File[] industryFolders=ZFileUtil.listOnlyDirectory(topDir);
            if (industryFolders!=null) {
                // then that's fine.  Lets make the content pack
                cp = new ContentPack();
                System.out.printf("Generating CFM_CP XML from folder structure of [%s]\n",dirName);
                cp.setCfarTimeStamp(new Date().getTime());
                cp.setIndustryUseCases(new ContentPack.IndustryUseCases());
                File[] theUseCaseFolders;
                File oneFolder;
                IndustryUseCase iuc;
                ContentPack.IndustryUseCases.IndustryUseCase icpUC;
                ObjectFactory of=new ObjectFactory();
                for (File aIndustryFolder: industryFolders) {
                    theUseCaseFolders=ZFileUtil.listOnlyDirectory(aIndustryFolder);
                    if (theUseCaseFolders==null)
                        continue;
                    for (File a_use_case: theUseCaseFolders) {
                        // good to go.. lets put it in
                        oneFolder=a_use_case;
                        // This also registers the folder in iucFolders, so it goes into the zip;
                        // any exception from reading its XML propagates and aborts construction.
                        iuc = addIndustryUseCaseFolder(aIndustryFolder.getName(), oneFolder).getXML();
                        
                        icpUC=of.createContentPackIndustryUseCasesIndustryUseCase();
                        icpUC.setIndustry(aIndustryFolder.getName());
                        icpUC.setName(a_use_case.getName());
                        icpUC.setVersion(iuc.getVersion());
                        // Generated packs always get fresh random GUIDs, so two runs over the same
                        // tree differ.
                        icpUC.setGuid(UUID.randomUUID().toString());
                        cp.getIndustryUseCases().getIndustryUseCase().add(icpUC);
                        System.out.printf("CFM_CP XML: industry_use_case name=%s, version=%s, guid=%s\n", 
                                icpUC.getName(),icpUC.getVersion(), icpUC.getGuid());
                                
                    }
                }
            }
            else {
                throw new RuntimeException(String.format("[%s] is empty!",dirName));
            }
            
        }
        
    }
    /**
     * Check that the content pack file has the entry corresponding to the folder.
     * @param topDir
     * @throws IOException 
     * @throws JAXBException 
     */
    private void checkCPFileAgainstIUCFolders(File topDir) throws IOException, JAXBException {
        List<ContentPack.IndustryUseCases.IndustryUseCase> iucArr = cp.getIndustryUseCases().getIndustryUseCase();
        for (Iterator<ContentPack.IndustryUseCases.IndustryUseCase> iucIt = iucArr.iterator(); iucIt.hasNext();) {
            ContentPack.IndustryUseCases.IndustryUseCase iucEntry = iucIt.next();
            // Entries resolve as topDir/industry/name. Missing directories are removed from the
            // manifest, so the written cfm_cp.xml lists only existing folders.
            File f = new File(topDir,iucEntry.getIndustry()+File.separator+iucEntry.getName());
            if (!f.exists() || !f.isDirectory()) {
                System.err.printf("Invalid industry Use Case entry (%s,%s):  directory [%s] does not exist.  This entry wil be ignored\n",
                        iucEntry.getIndustry(),iucEntry.getName(),f.getAbsolutePath());
                iucIt.remove();
            }
            else {
                    // otherwise set the version number
                    iucEntry.setVersion(addIndustryUseCaseFolder(iucEntry.getIndustry(), f).getXML().getVersion());
                    if (iucEntry.getGuid()==null || iucEntry.getGuid().isEmpty())
                        iucEntry.setGuid(UUID.randomUUID().toString());
                    System.out.printf("Industry use case name=%s, version=%s, guid=%s\n", 
                            iucEntry.getName(),iucEntry.getVersion(), iucEntry.getGuid());
            }
        }
    }
    /**
     * Writes the content pack manifest to a temporary file.
     * @throws IOException 
     * @throws JAXBException 
     */
    private File writeCPFile() throws IOException, JAXBException {
        File final_cp_file;
        FileWriter cpFileWriter=null;
        try {
            // write to a temp directory
            cp.setCfarTimeStamp(new Date().getTime());
            cp.setFilename(null);	// don't include filename
            final_cp_file = File.createTempFile("CFM_CP", ".xml");
            cpFileWriter = new FileWriter(final_cp_file);
            JAXBContext jc = JAXBContext.newInstance(ContentPack.class);
            Marshaller u = jc.createMarshaller();
            u.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);
            u.marshal(cp, cpFileWriter);
            // The temp manifest is removed only when the JVM exits.
            final_cp_file.deleteOnExit();
        } finally {
        	if (cpFileWriter!=null)
           	try { cpFileWriter.close(); } catch (Exception xxx) {}
        }
        return final_cp_file;
    }
    
    
    /**
     * Given the meta data file, the following occurs: <br>
     * 1.  Scan the meta data file and find the folders 
     * @throws JAXBException 
     * @throws IOException 
     */
    public static TheContentPack getContentPackFromMetaData(String mdFileName) throws JAXBException, IOException {
    	FileReader reader=null;
    	try {
	        JAXBContext jc = JAXBContext.newInstance("com.ibm.cf.cp.schema");
	        Unmarshaller um = jc.createUnmarshaller();
	        reader = new FileReader(mdFileName);
	        ContentPack md = (ContentPack) um.unmarshal(reader);
	        // Only entries with a dir attribute are resolved and zipped; entries without one stay
	        // in the manifest unchanged and add no folder.
	        return new TheContentPack(md);
    	}
    	finally {
    		if (reader!=null)
    			try { reader.close(); } catch (Exception xxx) {}
    	}
    }
    
    private TheContentPack(ContentPack contentPack) throws IOException, JAXBException {
        
        this.cp = contentPack;
        System.out.println("Content pack from XML..");
        // now lets veryify that the folders exist:
        List<ContentPack.IndustryUseCases.IndustryUseCase> iucArr = cp.getIndustryUseCases().getIndustryUseCase();
        for (Iterator<ContentPack.IndustryUseCases.IndustryUseCase> iucIt = iucArr.iterator(); iucIt.hasNext();) {
        	ContentPack.IndustryUseCases.IndustryUseCase iucEntry = iucIt.next();
        	String dirToReadFrom = iucEntry.getDir();
        	if (dirToReadFrom==null || dirToReadFrom.isEmpty())
        		; // there's no dir specified.. so nothing to do
        	else {
        		
	        	// The dir value is used as given, so a relative path resolves against the working
	        	// directory.
	        	File f = new File(iucEntry.getDir());
	            try {
	            	// now check the version number and assign to the entry
	            	IndustryUseCase iucType=addIndustryUseCaseFolder(iucEntry.getIndustry(), f).getXML();
	            	// The name from the folder's XML replaces the name in the metadata.
	            	iucEntry.setName(iucType.getName());
	                iucEntry.setVersion(iucType.getVersion());
	                if (iucEntry.getGuid()==null || iucEntry.getGuid().isEmpty())
	                    iucEntry.setGuid(UUID.randomUUID().toString());
	                // now we don't want the "dir" attribute anymore, so lets set it to null
                	iucEntry.setDir(null);
	                System.out.printf("Industry use case name=%s, version=%s, guid=%s\n found at [%s]\n", 
	                        iucEntry.getName(),iucEntry.getVersion(), iucEntry.getGuid(),f.getAbsolutePath());
	            }
	            catch (Exception e) {
	                // the folder could not be read, so drop the entry
	                System.err.printf("Ignore industry use case %s..encountered Exception while checking [%s]\n", iucEntry.getName(), dirToReadFrom);
	                // Unlike the folder-scan path, any failure here drops just this entry instead
	                // of failing the pack.
	                iucIt.remove();
	            }
        	}
        }
    }
    
    /**
     * Reads the industry use case from the folder and registers it under the given industry.
     * @throws IOException 
     * @throws JAXBException 
     */
    private TheIndustryUseCase addIndustryUseCaseFolder(String industry,File iucFolder) throws IOException, JAXBException {
        // There is no duplicate check: registering the same folder twice lists it twice.
        List<TheIndustryUseCase> topIucFoldersArr=iucFolders.get(industry);
        if (topIucFoldersArr==null) {
            topIucFoldersArr = new ArrayList<TheIndustryUseCase>();
            iucFolders.put(industry, topIucFoldersArr);
        }
        TheIndustryUseCase iucFolder1 = TheIndustryUseCase.getIndustryUseCaseFromFolder(iucFolder);
        iucFolder1.getXML(); // read it as a test to make sure ok (if not, exception)
        topIucFoldersArr.add(iucFolder1);
        System.out.printf("Added %s[%s] to content pack for assembling.",iucFolder1.getXML().getName(),iucFolder.getAbsolutePath());
        return iucFolder1;
        
    }
    
    
    /**
     * 
     * @param zipFileName
     */
    public void setZipFileName(String zipFileName) {
        this.zipFileName=zipFileName;
    }
    
    /**
     * Assembling (Zipping up the Content Pack.  This includes:
     * 1.  Read in all the industry and industry use cases
     * 2.  Make a cfm_cp.xml with the "row" info of all of the folder
     * 3.  Write a cfm_cp.xml
     * 4.  Write the zip file with the folder structure
     * @throws JAXBException 
     * @throws IOException 
     */
    public String assemble() throws IOException, JAXBException {
        
        // The name comes from the setter first, then the manifest's filename, then a timestamped
        // default such as CONTENTPACK_yyyyMMdd_HHmmss.cfar; "pack" becomes "pack.cfar".
        if (zipFileName==null)
            zipFileName = cp.getFilename();
        if (zipFileName==null || zipFileName.trim().length()==0) {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss");
            zipFileName="CONTENTPACK_"+sdf.format(new Date())+".cfar";
        }
        if (!zipFileName.endsWith(".cfar")) {
            zipFileName+=".cfar";
        }
        System.out.printf("Assembling content pack to %s\n",zipFileName);
        // write out the CFM_CP xml
        File final_cp_file = writeCPFile();
        File zipFile = new File(zipFileName);
        // Now lets try to make the zip file
        ZipOutputStream theOs = null;

        String zipDir;
        TheIndustryUseCase iucOne;
        try {
            theOs = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(zipFile)));
            // The manifest always sits at the zip root under the fixed name cfm_cp.xml.
            ZFileUtil.addAFileToZip(final_cp_file, "cfm_cp.xml", theOs);
            // HashMap iteration means industries appear in the zip in no defined order.
            for (String industry: iucFolders.keySet()) {
                zipDir = industry+"/";
                // need to create the directory as well
                ZFileUtil.addAFileToZip(null, zipDir, theOs);
                List<TheIndustryUseCase> folderList=iucFolders.get(industry);
                for (int j=0;j<folderList.size();j++) {
                    iucOne = folderList.get(j);
                    ZFileUtil.addADirToZip(iucOne.getFolder(),theOs,zipDir);
                }
            }
            theOs.close();
            theOs = null;
        } finally {
            try {
                theOs.close();
            } catch (Exception xxx) {}
        }
        // A relative zip name resolves against the working directory.
        String result = zipFile.getAbsolutePath();
        System.out.printf("Written to [%s]\n",result);
        return result;
    } // end assemble
} // end class TheContentPack
