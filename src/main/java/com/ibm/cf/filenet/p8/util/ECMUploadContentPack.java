/*
 * Uploads a content pack archive to the object store. The archive, given as a file path or an
 * input stream, is unzipped to a temporary directory. Each top-level directory becomes a folder
 * under a pack folder named after contentPackName, and each directory one level below becomes an
 * industry-use-case document with two content elements: the use case's XML file and a zip of that
 * directory. uploadFile bootstraps the metadata first and returns the ICN strings of the new
 * documents. uploadFileViaStream returns the pack folder path that run leaves in cpFolderName.
 * Both do the work under a given Subject through UserContext.doAs.
 */
package com.ibm.cf.filenet.p8.util;

import com.filenet.api.collection.ContentElementList;
import com.filenet.api.constants.AutoClassify;
import com.filenet.api.constants.AutoUniqueName;
import com.filenet.api.constants.CheckinType;
import com.filenet.api.constants.DefineSecurityParentage;
import com.filenet.api.constants.RefreshMode;
import com.filenet.api.core.Connection;
import com.filenet.api.core.ContentTransfer;
import com.filenet.api.core.Document;
import com.filenet.api.core.Domain;
import com.filenet.api.core.Factory;
import com.filenet.api.core.Folder;
import com.filenet.api.core.ObjectStore;
import com.filenet.api.core.UpdatingBatch;
import com.filenet.api.exception.EngineRuntimeException;
import com.filenet.api.exception.ExceptionCode;
import com.filenet.api.util.UserContext;
import com.ibm.cf.CFMLogger;
import com.ibm.cf.unpack.TheIndustryUseCase;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.security.PrivilegedExceptionAction;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.zip.ZipException;

import javax.security.auth.Subject;

public class ECMUploadContentPack implements ObjectStoreRunnable<List<String>> {
	public static String copyrights = "Licensed Materials -- Property of Acme Software\n(c) Copyright Acme Software Inc. 2014\nUS Government Users Restricted Rights -Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Acme Software Inc.";
	private static final String CLS = ECMUploadContentPack.class.getName();
	private static CFMLogger logger = CFMLogger.getLogger(ECMUploadContentPack.class.getPackage().getName());
	
	/**
	 * Exactly one of file and inStream is set, depending on the constructor. run unzips from the
	 * stream when it is non-null and from the file otherwise.
	 */
	private final String file;
	private final String contentPackName;
	private final InputStream inStream;
	
	/**
	 * domain and os are either given to the stream constructor or filled in by run from its
	 * arguments.
	 */
	private Domain domain;
	private ObjectStore os;

	/**
	 * run sets this to the pack folder path and resets it to null when it fails;
	 * uploadFileViaStream returns it.
	 */
	private String cpFolderName;
	
	/**
	 * 
	 * @param conn
	 * @param s
	 * @param os
	 * @param fStream
	 * @return The CE folder path that has been uploaded with the file in the inputstream.
	 */
	public static String uploadFileViaStream(final Connection conn, final Subject s, final ObjectStore os, final InputStream fStream, final String contentPackName) {
		// The work runs inside doAs so every content engine call is made as Subject s. The domain
		// is fetched here because the stream constructor needs one.
		return (String) UserContext.doAs(s, new PrivilegedExceptionAction<String>() {
			@Override
			public String run() throws Exception {
				final Domain d = Factory.EntireNetwork.fetchInstance(conn, null).get_LocalDomain();			
				// The object store is refreshed with the filter from CEConnection.get_PF_OS()
				// before its name is printed.
				os.refresh(CEConnection.get_PF_OS());
				System.out.printf("%s.%s, os=%s\n", CLS, "uploadFileViaStream", os.get_Name());

				ECMUploadContentPack inst = new ECMUploadContentPack(d, os, fStream, contentPackName);
				// Passing nulls works because run fills only null fields, keeping the domain and
				// object store set by this constructor.
				inst.run(null, null);
				return inst.cpFolderName;
			}		
		});
	}
	
	
	public static List<String> uploadFile(String ceuri, String user, String pw, String os, String file, String contentPackName) throws ZipException, IOException {
		return uploadFile(new CEConnection(ceuri, user, pw), os, file, contentPackName);
	}
	
	
	//============================================
	
	/**
	 * 
	 * @param ceConn
	 * @param os
	 * @param file The file to be uploaded.
	 * @return List of String, the ICNs. May be empty
	 */
	@SuppressWarnings("unchecked")
	private static List<String> uploadFile(final CEConnection ceConn, 
			final String os, final String file, final String contentPackName) {
		// Bootstrapping runs before the upload, in the same doAs block under ceConn's subject. The
		// domain and object store passed to run come from ceConn.
		return (List<String>) UserContext.doAs(ceConn.getSubject(), new PrivilegedExceptionAction<List<String>>() {
			@Override
			public List<String> run() throws Exception {
				ECMBootstrapMetadata.bootstrap(ceConn, os);
				ECMUploadContentPack inst = new ECMUploadContentPack(file, contentPackName);
				return inst.run(ceConn.getLocalDomain(), ceConn.getObjectStore(ceConn.getLocalDomain(), os));
			}
		});
	}
	
	private ECMUploadContentPack(String file, String contentPackName) {
		this.file = file;
		this.contentPackName = contentPackName;
		this.inStream = null;
		this.domain = null;
		this.os = null;
	}
	
	private ECMUploadContentPack(Domain d, ObjectStore os, InputStream fStream, String contentPackName) {
		this.file = null;
		this.contentPackName = contentPackName;
		this.inStream = fStream;
		this.os = os;
		this.domain = d;
	}
	
	
	/**
	 * This method does the actual upload.
	 * @param d 
	 * @param os CE object store.
	 * @return List of String, the ICNs of the uploaded documents.
	 */
	@Override
	public List<String> run(Domain d, ObjectStore os) {
		// Instances made by the file constructor get their domain and object store here; values
		// given to the stream constructor are kept.
		if (this.domain == null) { //if created thru this class the domain object is null so assign it here.
			this.domain = d;
		}
		if (this.os == null) { //ditto
			this.os = os;
		}

		File rootFolder = null;
		try {
			List<String> result = new ArrayList<String>();
			
			Folder cpTopFolder 	= null;
			Folder cpIUCFolder	 = null;
			Folder cpFolder		= null;
			
			// All unpacked files and generated zips live under this temp directory, which the
			// outer finally deletes whether run succeeds or fails.
			String tempFolderPath = ZFileUtil.createTempDir("CFMUNPACK-", "").getAbsolutePath();
	
			rootFolder = new File(tempFolderPath);
			if (inStream != null) {
				ZFileUtil.unzip(inStream, tempFolderPath);
			} else {
				ZFileUtil.unzip(file, tempFolderPath);
			}
			
			//There is already a '/IBM Counter Fraud Content Packs' folder under '/' that was bootstrapped
			//get that.
			cpTopFolder = Factory.Folder.getInstance(this.os, "Folder", "/IBM Counter Fraud Content Packs");
			
			
			// Folder creations, documents and filings are all queued in this one batch. Nothing
			// reaches the server until updateBatch inside the use-case loop, which also commits
			// any folders queued before it.
			UpdatingBatch batch = UpdatingBatch.createUpdatingBatchInstance(this.domain, RefreshMode.REFRESH);
			
			
			
			//create the new 'May Release' (for example) folder
			cpFolderName = "/IBM Counter Fraud Content Packs/" + this.contentPackName;
			
			//Try to see if we have a May GA folder already
			try {
				// Fetching by path reuses an existing pack folder. Only a not-found error leads to
				// creating it, with the top folder as parent.
				cpFolder = Factory.Folder.fetchInstance(this.os, cpFolderName, null); 
			} catch (EngineRuntimeException eree) {
				if (eree.getExceptionCode() == ExceptionCode.E_OBJECT_NOT_FOUND) {
					cpFolder = Factory.Folder.createInstance(this.os, "Folder");
					cpFolder.set_FolderName(this.contentPackName);
					cpFolder.set_Parent(cpTopFolder);
					
					if (logger.isLoggable(Level.FINEST)) 
						logger.logp(Level.FINEST, CLS, "run", "Creating CE folder " + cpFolderName);
					System.out.printf("Creating CE folder: %s\n", cpFolderName);
					batch.add(cpFolder, null);
				} 
			}
			
			File[] iucFolders, theCFPacks;
			//CFPack level --> this will return something if the structure on disk is <content-packs>/<May> etc.  
			if ((theCFPacks = ZFileUtil.listOnlyDirectory(rootFolder)) != null) {
				for (File aCFPack : theCFPacks) {
					String aCFPackName = aCFPack.getName();
					String aCFPackPath = "/IBM Counter Fraud Content Packs/" + this.contentPackName + "/" + aCFPackName;

					try {
						// Same fetch-or-create pattern as the pack folder, with the new folder's
						// parent set to cpFolder.
						cpIUCFolder = Factory.Folder.fetchInstance(this.os, aCFPackPath, null);
					} catch (EngineRuntimeException eree2) {
						if (eree2.getExceptionCode() == ExceptionCode.E_OBJECT_NOT_FOUND) { 
									
							cpIUCFolder = Factory.Folder.createInstance(this.os, "Folder");
							cpIUCFolder.set_FolderName(aCFPackName);
							cpIUCFolder.set_Parent(cpFolder);
							
							batch.add(cpIUCFolder, null);
							System.out.printf("Creating CE folder %s\n", aCFPackPath);
							
							
							if (logger.isLoggable(Level.FINEST)) 
								logger.logp(Level.FINEST, CLS, "run", "Creating CE folder " + aCFPackPath);
						} 
					}
					
					//Document: iucs; Properties: IBM_Counter_Fraud_IndustryUseCase inucClass.getProperties()
					if ((iucFolders = ZFileUtil.listOnlyDirectory(aCFPack)) == null) {
						continue;
					}
					for (File f : iucFolders) {
						String iucName = f.getName();
						String zipName = iucName + ".zip";
						Document inuc = null;
						TheIndustryUseCase.IUCMetadataWrapper metaData = null;
						InputStream theIuc  = null;
						InputStream theXML  = null;

						try {
							// getMetadata reads the use case from directory f and supplies both
							// the version and the XML file used below.
							metaData = TheIndustryUseCase.getMetadata(null, f);

							System.out.printf("Creating Document %s...", iucName);
							inuc = Factory.Document.createInstance(this.os, "IBM_Counter_Fraud_IndustryUseCase");
							inuc.getProperties().putValue("DocumentTitle", iucName);
							inuc.getProperties().putValue("CF_IUC_Version", metaData.getIUC().getVersion());
							//set the default deploy status to new if autodeployable, else assume this is not autodeployable.
							List<String> l = TheIndustryUseCase.getAutodeployListAsString(metaData.getIUC());
							// A non-empty autodeploy list is stored as a list property and gives
							// status "New". A null or empty list leaves the property unset and
							// gives "No autodeployable".
							if (l != null && l.size() > 0) {
								ECMIUCDocPropSet.setListProperty(inuc.getProperties(), "CF_IUC_AutodeployList", l, false);
							}
							inuc.getProperties().putValue("CF_IUC_DeployStatus", l != null && l.size() > 0 ? "New" : "No autodeployable");
							
							//first content element: the IUC XML
							System.out.printf("Setting Content Element for [%s]\n", metaData.getXMLFile().getName());
							theXML = new FileInputStream(metaData.getXMLFile());
							
							ContentElementList theContentElements = Factory.ContentElement.createList();
							ContentTransfer theIUCXML = Factory.ContentTransfer.createInstance(this.os);
							theIUCXML.setCaptureSource(theXML);
							// The XML element always gets this fixed retrieval name, whatever the
							// file on disk is called.
							theIUCXML.set_RetrievalName("cfm15_industryuc.xml");
							theIUCXML.set_ContentType("text/xml");
							theContentElements.add(theIUCXML);
							
							// zip up the IUC folder into the temp folder as <iuc>.zip
							File zipFile = new File(tempFolderPath, zipName);
							if (logger.isLoggable(Level.FINEST)) 
								logger.logp(Level.FINEST, CLS, "run", f + " zipped to " + zipFile);
							System.out.printf("Zipping [%s] to [%s]\n", f.getName(), zipFile.getName());
							ZFileUtil.zip(f, zipFile);
							
							System.out.printf("Setting Content Element for [%s]\n", zipFile.getName());
							ContentTransfer theZipFile = Factory.ContentTransfer.createInstance(this.os);
							try {
								theIuc = new FileInputStream(zipFile); //make sure the zip is closed properly...
							} catch (FileNotFoundException fne) {
								fne.printStackTrace();
								throw fne;
							}
							theZipFile.setCaptureSource(theIuc);
							theZipFile.set_RetrievalName(zipName);
							theZipFile.set_ContentType("application/cf-iuc-archive");
							theContentElements.add(theZipFile);
							
							inuc.set_ContentElements(theContentElements);

							// checkin marks the new document for a major-version check-in; it is
							// saved only when the batch is updated.
							inuc.checkin(AutoClassify.DO_NOT_AUTO_CLASSIFY, CheckinType.MAJOR_VERSION);
							batch.add(inuc, CEConnection.getPF_LIST());
							
							//file the document into the CF pack folder.
							batch.add(cpIUCFolder.file(inuc, AutoUniqueName.AUTO_UNIQUE, zipName, DefineSecurityParentage.DO_NOT_DEFINE_SECURITY_PARENTAGE), null);
							// Committing once per use case means documents from earlier iterations
							// stay saved if a later one fails.
							batch.updateBatch();	
							theIuc.close();

							// The ICN string is built from the class name, the object store id and
							// the new document's id.
							String icn = CEConnection.getICNFormat("IBM_Counter_Fraud_IndustryUseCase", this.os.get_Id(), inuc.get_Id());		
							System.out.printf("Uploaded %s=%s\n", iucName, icn);
							if (logger.isLoggable(Level.FINEST)) 
								logger.logp(Level.FINEST, CLS, "run", "Added to CE as " + icn);
							result.add(icn);
						} catch (Exception e) {
							e.printStackTrace();
							// Checked exceptions are wrapped and runtime ones rethrown, so one
							// failing use case ends the whole run through the outer catch.
							if (!(e instanceof RuntimeException)) {
								throw new RuntimeException("Failed to upload", e);
							} else {
								throw (RuntimeException) e;
							}
						} finally {
							// Each stream is closed in its own try, so a failure closing one still
							// lets the other be closed.
							try {
								if (theIuc != null) {
									theIuc.close();
								}
							} catch (Exception ignore) {
			
							}
							try {
								if (theXML != null) {
									theXML.close();
								}
							} catch (Exception ignore) {
				
							}
						}
					} //end iuc loop.
				} //end for loop through contents of prod content packs
			} //end if
			return result;
			
		} catch (Exception ex) {
			// Clearing cpFolderName drops the path when run fails; the exception is then rethrown
			// as unchecked.
			cpFolderName = null;
			ex.printStackTrace();
			throw new RuntimeException(ex); 
		} finally {
			//recursive delete the temp folder...
			ZFileUtil.deleteFolder(rootFolder);
			rootFolder = null;
		}
	}
	

	
	

}
