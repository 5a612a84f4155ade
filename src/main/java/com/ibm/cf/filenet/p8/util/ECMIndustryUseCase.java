package com.ibm.cf.filenet.p8.util;

import com.filenet.api.collection.ContentElementList;
import com.filenet.api.core.ContentElement;
import com.filenet.api.core.ContentTransfer;
import com.filenet.api.core.Document;
import com.filenet.api.core.Domain;
import com.filenet.api.core.Factory;
import com.filenet.api.core.ObjectStore;
import com.filenet.api.exception.EngineRuntimeException;
import com.filenet.api.exception.ExceptionCode;
import com.filenet.api.util.Id;
import com.filenet.api.util.UserContext;
import com.ibm.cf.unpack.exception.NotFoundException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.PrivilegedExceptionAction;

import javax.security.auth.Subject;

/**
 * Copies one content element of an IUC document to a local file and returns its absolute path.
 */
public class ECMIndustryUseCase implements ObjectStoreRunnable<String> {
    
    public static String copyrights = "Licensed Materials -- Property of Example Corp.\n(c) Copyright Example Corp. 2014\nUS Government Users Restricted Rights -Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";

    private String iucDocId;
    private CEConnection ceConn;
    private File toDir;
    private int contentIndex;
    
    
    /**
     * Retrieve the content (archived) from ECM for the specify IUC doc
     * @param serverUrl the server connect URL
     * @param subject the CF user subject for accessing FileNet CE
     * @param iucDocRef the string reference containing the IUC doc id. <br>
     * The format of the string is like this - <br><code>"compactIUCdoc,OS_NAME,IUC_DOC_ID"</code><br>
     * @param contentIndex the index of the content that we need 
     * @param toDir the directory to store the content
     * @return the absolute path of the retrieve content if it's successful, null otherwise.
     */
    public static String retrieveDoc(String serverUrl, Subject subject, String iucDocRef, int contentIndex, File toDir)
    {
        // Null arguments give null rather than an exception.
        if ((iucDocRef == null) || (serverUrl == null) || (subject== null))
            return null;
        CEConnection ceConn = new CEConnection(serverUrl, subject);
        return retrieveDoc(ceConn, iucDocRef, contentIndex, toDir);
        
    }
    
    /**
     * Retrieve the content (archived) from ECM for the specify IUC doc
     * @param serverUrl the server connect URL
     * @param username the subject username for connecting the server
     * @param password the subject password for connecting the server
     * @param iucDocRef the string reference containing the IUC doc id. <br>
     * The format of the string is like this - <br><code>"compactIUCdoc,OS_NAME,IUC_DOC_ID"</code><br>
     * @param contentIndex the index of the content that we need 
     * @param toDir the directory to store the content
     * @return the absolute path of the retrieve content if it's successful, null otherwise.
     */
    public static String retrieveDoc(String serverUrl, String username, String password, String iucDocRef, int contentIndex, File toDir)
    {
        if ((iucDocRef == null) || (serverUrl == null) || (username == null) || (password == null))
            return null;
        CEConnection ceConn = new CEConnection(serverUrl, username, password);
        return retrieveDoc(ceConn, iucDocRef, contentIndex, toDir);
    }
    /**
     * Retrieve the content (archive) for the specify IUC doc
     * @param ceConn the FileNet CE connection
     * @param iucDocRef the string reference containing the IUC doc id. <br>
     * The format of the string is like this - <br><code>"compactIUCdoc,OS_NAME,IUC_DOC_ID"</code><br>
     * @param contentIndex the index of the content that we need 
     * @param toDir the directory to store the content
     * @return the absolute path of the retrieve content if it's successful, null otherwise.
     */
    private static String retrieveDoc(CEConnection ceConn, String iucDocRef, int contentIndex, File toDir)
    {
        // get the compact IUC doc id 
        String[] refs = iucDocRef.split(",");
        // Same reference format as the property setter: field 1 is the object store name, field 2
        // the document id. Fewer than three fields returns null.
        if (refs.length < 3)
        {
            return null; // bad docref
        }
        
        // get the target object store name
        final String osName = refs[1]; // TODO: check for malformed format
        
         // get the IUC doc id
         final String iucDocId = refs[2]; // TODO: check for malformed format
         // Final copies so the anonymous action can capture them.
         final int content_idx = contentIndex;
         final File destDir = toDir;
         
         // open the target object store
         try{
             String docId = (String)UserContext.doAs(ceConn.getSubject(),
                             new PrivilegedExceptionAction<String>() {
                                 public String run() throws Exception
                                 {
                                     return (new ECMIndustryUseCase(ceConn, iucDocId, content_idx, destDir).run(
                                             ceConn.getLocalDomain(), ceConn.getObjectStore(ceConn.getLocalDomain(), osName)));
                                 }
                             });
             
             return docId; 
         }
         catch (Throwable e)
         {
             throw e;
         }
    }

    
    private ECMIndustryUseCase(CEConnection ceConn, String iucDocId, int contentIndex, File toDir){
        this.ceConn = ceConn;
        this.iucDocId = iucDocId;
        this.contentIndex = contentIndex;
        this.toDir = toDir;
    }
    
    
    @Override
    public String run(Domain ceDomain, ObjectStore os) {

        try {
            // get the doc using the Id
            Document iucDoc = Factory.Document.fetchInstance(os, 
                                                new Id(iucDocId), CEConnection.getPF_DOC_CONTENTS());
            ContentElementList ceList = iucDoc.get_ContentElements();
            if (ceList == null) {
                return null;
            }
            
            // contentIndex is zero based. An index outside the list throws and reaches the caller
            // wrapped in a RuntimeException.
            ContentElement ce = (ContentElement)ceList.get(contentIndex);
            
            // use a temp directory, deleted on exit, when none is given
            boolean doDelete = false;
            // With no target directory, a temp directory is used. deleteOnExit removes entries in
            // reverse order of registration, so the file registered below is deleted before its
            // directory, which must be empty to be removed.
            if (toDir == null){
                toDir = ZFileUtil.createTempDir("CFMIUC-", "");
                doDelete = true;
                toDir.deleteOnExit();
            }
            
            // Only ContentTransfer elements carry a stream; other element types give null.
            if(!(ce instanceof ContentTransfer))
                return null;
            else{
                File retrieveAs = new File(toDir, ((ContentTransfer)ce).get_RetrievalName());
                // The retrieval name comes from the stored document. A name that resolves outside
                // toDir, such as ../x, gives null and nothing is written.
                if (!isInsideDir(toDir, retrieveAs))
                    return null;
                
                // get the stream and write to toDir
                InputStream is = ((ContentTransfer)ce).accessContentStream();
                FileOutputStream fos = null;
                int read = 0;
                byte[] bytes = null;
                
                if (doDelete)
                    retrieveAs.deleteOnExit();
                try{
                    bytes = new byte[1024];
                    fos = new FileOutputStream(retrieveAs);
                    // read returns -1 at end of stream and never 0 with a non-empty buffer, so the
                    // loop ends only at the end of the content.
                    while ((read = is.read(bytes)) > 0){
                        fos.write(bytes, 0, read);
                    }  
                }finally{
                    // Both streams are closed even if copying fails; errors from close are
                    // ignored.
                    if(is != null){
                        try{
                            is.close();
                        }
                        catch(Exception e){}
                    }
                    if(fos != null){
                        try{
                            fos.close();
                        }
                        catch(Exception e){}
                    }
                }
                return retrieveAs.getAbsolutePath();
                 
            }       
           
            
        } catch (EngineRuntimeException e) {
            if (e.getExceptionCode() == ExceptionCode.E_OBJECT_NOT_FOUND)
                throw new NotFoundException(e.getLocalizedMessage());
            else
                throw e;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Compares canonical paths, which resolve .. and symbolic links. The trailing separator keeps
     * /tmp/a from matching /tmp/ab/file.
     */
    private static boolean isInsideDir(File dir, File file) throws IOException {
        String base = dir.getCanonicalPath();
        if (!base.endsWith(File.separator))
            base = base + File.separator;
        return file.getCanonicalPath().startsWith(base);
    }

}
