package com.ibm.cf.filenet.p8.util;

import com.filenet.api.admin.ChoiceList;
import com.filenet.api.admin.ClassDefinition;
import com.filenet.api.admin.PropertyTemplate;
import com.filenet.api.collection.ChoiceListSet;
import com.filenet.api.collection.FolderSet;
import com.filenet.api.collection.PropertyTemplateSet;
import com.filenet.api.collection.RepositoryRowSet;
import com.filenet.api.constants.RefreshMode;
import com.filenet.api.core.Connection;
import com.filenet.api.core.Domain;
import com.filenet.api.core.Factory;
import com.filenet.api.core.Folder;
import com.filenet.api.core.ObjectStore;
import com.filenet.api.core.UpdatingBatch;
import com.filenet.api.core.VersionSeries;
import com.filenet.api.exception.EngineRuntimeException;
import com.filenet.api.exception.ExceptionCode;
import com.filenet.api.property.Properties;
import com.filenet.api.property.PropertyFilter;
import com.filenet.api.query.RepositoryRow;
import com.filenet.api.query.SearchSQL;
import com.filenet.api.query.SearchScope;
import com.filenet.api.util.Id;
import com.filenet.api.util.UserContext;

import java.util.ArrayDeque;
import java.util.Iterator;
import java.util.Queue;
import java.util.Stack;

import javax.security.auth.Subject;

/**
 * Wraps one Content Engine connection built either from user and password or from a ready Subject,
 * and caches the subject and domain once obtained.
 */
public class CEConnection {
	private String ceuri;
	private String user;
	private String password;
	private Domain localDomain;
	private Connection ceConn;
	private Subject subj;

	public static String copyrights = "Licensed Materials -- Property of Contoso\n"
			+ "(c) Copyright Contoso Ltd. 2014\n"
			+ "US Government Users Restricted Rights "
			+ "-Use, duplication or disclosure restricted by GSA "
			+ "ADP Schedule Contract with Contoso Ltd.";

	/**
	 * The getters hand out these shared instances, so adding properties to a returned filter
	 * changes it for every caller.
	 */
	private static PropertyFilter PF_LIST = new PropertyFilter();
	private static PropertyFilter PF_ID_ONLY = new PropertyFilter();
	private static PropertyFilter PF_DOC_CONTENTS = new PropertyFilter();
	private static final PropertyFilter PF_VERSIONSERIES = new PropertyFilter();
	private static final PropertyFilter PF_SUBFOLDERS = new PropertyFilter();
	private static final PropertyFilter PF_OS = new PropertyFilter();

	/*
	 * page size and maximum number of documents fetched and deleted 
	 * per updating batch
	 */
	private static final int DELETION_BATCH_SIZE = 200;
	
	/**
	 * property filter to use while retrieving Id and ClassDescription; 
	 * should be used by default on top of any more specific property 
	 * filter when retrieving repository objects (Document, Folder, CBR, etc)
	 */
	static {
		// Property names are space-separated; depth 10 lets object-valued properties be followed
		// ten levels, and a null page size leaves paging to the server.
		PF_LIST.addIncludeProperty(
				10, null, 
				Boolean.FALSE, "Id ClassDescription", null);
	}
	
    /**
     * retrieve Id only
     * @return
     */
    public static PropertyFilter getPF_ID_ONLY() {
    	return PF_ID_ONLY;
    }

    /**
     * retrieve Id and Class Description
     * 
     * @return
     */
	public static PropertyFilter getPF_LIST() {
		return PF_LIST;
	}

    static {
        PF_ID_ONLY.addIncludeProperty(
        		10, null, Boolean.FALSE, "Id", null);
    }
    
	static {
		PF_DOC_CONTENTS.addIncludeProperty(10, null, Boolean.FALSE,
				"Id ContentElements RetrievalName", null);
	}
	
	static {
		// Returns the SubFolders collection one level deep, paged at DELETION_BATCH_SIZE (200).
		PF_SUBFOLDERS.addIncludeProperty(1, null,
				Boolean.TRUE, "SubFolders", DELETION_BATCH_SIZE);
	}
	
	static {
		// Used by removeDocumentInstances so each row carries the VersionSeries it will delete.
		PF_VERSIONSERIES.addIncludeProperty(0, null,
				Boolean.FALSE, "VersionSeries", DELETION_BATCH_SIZE);
	}
	
	static {
		// Id and Name plus RootFolder one level deep.
		PF_OS.addIncludeProperty(
				10, null, Boolean.FALSE, "Id", null);
		PF_OS.addIncludeProperty(10, null, Boolean.FALSE, "Name", null);
		PF_OS.addIncludeProperty(
				1, null, Boolean.FALSE, 
				"RootFolder", null);
	}
	
    /**
     * @return
     */
    public static PropertyFilter get_PF_OS() {
    	return PF_OS;
    }
    
	
	public static PropertyFilter getPF_DOC_CONTENTS() {
		return PF_DOC_CONTENTS;
	}
	
	/**
	 * Null parts become empty strings, e.g. ("OS1", null, null) gives "OS1,,".
	 */
	public static String getICNFormat(String os, Id folderId, Id docId) {
		return String.format("%s,%s,%s", 
				os == null ? "" : os.toString(), 
				folderId == null ? "" : folderId.toString(), 
				docId == null ? "" : docId.toString());
	}
    /**
     * create an instance of this class
     * 
     * @param connUri
     * @param user
     * @param password
     */
    public CEConnection(String connUri, String user, String password) {
        this.ceuri = connUri;
        this.user = user;
        this.password = password;
        // Credentials are not checked here; they are first used when getSubject builds the
        // subject.
        ceConn = Factory.Connection.getConnection(connUri);
    }
    
    /**
     * @param connUri
     * @param subject
     */
    public CEConnection(String connUri, Subject subject) {
    	this.ceuri = connUri;
    	this.subj = subject;
    	ceConn = Factory.Connection.getConnection(connUri);
    }
    
    /**
     * ping the server
     */
    public void testConnection() {
    	// Fetching the domain needs a subject and a server call, so a bad URI or bad credentials
    	// fail here.
    	getLocalDomain();
    }

	/**
	 * Get a subject for the URI.
	 * 
	 * @return the subject for the given connection URI
	 */
    public Subject getSubject() {
    	// Built once and cached; an http or https URI uses the WSI stanza, any other URI the
    	// default stanza.
    	if( subj == null) {
    		String stanza = "FileNetP8";
    		if( ceuri != null && ceuri.trim().startsWith("http")) {
    			// corba or wsi ?
    			stanza = "FileNetP8WSI";
    		}
    		subj = UserContext.createSubject(ceConn, user, password, stanza);
    	}

    	return subj;
    }

    /**
     * return the domain for this connection
     * 
     * @return
     */
    public Domain getLocalDomain() {
    	
		// Cached after the first fetch, so later calls skip authentication.
		if (localDomain != null) {
			return localDomain;
		} else {
			// save the current user context
			UserContext priorUC = UserContext.get();
			UserContext myUC = new UserContext();
			try {
				// set user context to this connection subj
			    myUC.pushSubject(this.getSubject());
			    UserContext.set(myUC);
			    localDomain = 
			    		Factory.EntireNetwork.fetchInstance(this.ceConn, null)
			    		.get_LocalDomain();
			    return localDomain;
			} finally {
				myUC.popSubject();
				// restore the prior user context
				UserContext.set(priorUC);
			}
		}
	}
    
    /**
     * return the object store
     *
     */
    public ObjectStore getObjectStore(Domain domain, String objectStoreName) {
    	ObjectStore os;
    	
    	// objectStoreName must not be null; a name starting with "{" is read as a GUID and
    	// resolved without a server call, so a wrong id only fails on first use, while a name is
    	// fetched now with Id only.
    	if (objectStoreName.startsWith("{")) {
    		// guid is passed, get by id
    		Id id = new Id(objectStoreName);
    		os = Factory.ObjectStore.getInstance(domain, id);
    	} else {
    		// fetch by name, retrieving the Id only
    		os = Factory.ObjectStore.fetchInstance(domain, objectStoreName, PF_ID_ONLY);
    	}
    	
    	return os;
    }
    
    
	/**
	 * create a folder
	 * 
	 * @param os
	 * @param folderName
	 */
	public static void createFolder(ObjectStore os, Folder parentFolder, String folderName) {
	  // Every failure, including a folder that already exists, is swallowed; callers get no
	  // signal.
	  Folder folder = null;
	  try {
	      folder = Factory.Folder.createInstance(os, "Folder");
	      folder.set_FolderName(folderName);
	      folder.set_Parent(parentFolder);
	      folder.save(RefreshMode.NO_REFRESH);
	  } catch ( Exception e) {
		  // ok
	  }
	}
    
	/**
	 * return an updating batch instance
	 * @param domain if domain is null will set domain to this.localDomain
	 * @param refreshMode
	 * @return
	 */
	public UpdatingBatch createUpdatingBatch (Domain domain, 
			RefreshMode refreshMode) {
		// A null domain means this connection's domain, which may trigger authentication.
		if (domain == null) {
			domain = this.getLocalDomain();
		}
		UpdatingBatch ub = UpdatingBatch.createUpdatingBatchInstance(domain, refreshMode);
		return ub;
	}
	
	/**
	 * delete all document instances of the given document class
	 * @param os
	 * @param docClassName
	 */
	public void removeDocumentInstances(ObjectStore os, String docClassName) {
		
		// save time: if either the os or the class name are null then we don't need to search 
		// and we have nothing to delete, simply return
		if (os == null || docClassName == null) {
			return;
		}
		
		// find all document instances that need to be deleted and make the inner SQL query
		System.out.printf("Checking for instances of [%s]\n", docClassName);
		// The clause holds exactly one IsOfClass term, and docClassName goes into the SQL
		// unquoted, so it must be a symbolic class name.
		boolean first = true;
		int docCount = 0;
		
		// Prepare a string builder filling the Where clause of the SQL statement
		// IsOfClass(d) OR ...

		StringBuffer ss = new StringBuffer();
		
		if (!first) {
			ss.append(" OR "); // see above that 1st time, will not enter
		}
		ss.append("IsOfClass(d, ");
        ss.append(docClassName);
        ss.append(')');

        // make the SearchSQL
        SearchScope searchScope = new SearchScope(os);
        SearchSQL sql = new SearchSQL();
        // true includes subclasses of the class.
        sql.setFromClauseInitialValue("Document", "d", true);
        sql.setSelectList("VersionSeries");
        // Several versions share one version series, so DISTINCT makes each series appear once.
        sql.setDistinct();
        sql.setWhereClause(ss.toString());
        // Each pass returns at most 200 rows and the same query is rerun until it comes back
        // empty, which relies on each pass deleting every row it found.
        sql.setMaxRecords(DELETION_BATCH_SIZE);
        
        try {
        	// perform the search to retrieve all the currently imported VersionSeries for these documents
        	while (true) {
        		// fetch rows
        		RepositoryRowSet set = searchScope.fetchRows(sql, null, PF_VERSIONSERIES, Boolean.FALSE);
		        		
        		// check if more rows to process
        		if (set.isEmpty()) {
        			break;
        		}
        		// loop through the pages of this RowSet and delete anything found in the current query
        		// create an updating batch
        		UpdatingBatch ub = UpdatingBatch.createUpdatingBatchInstance(
        				this.getLocalDomain(), RefreshMode.NO_REFRESH);
        		
        		for(Iterator itRows = set.iterator(); itRows.hasNext();) {
        			RepositoryRow row = (RepositoryRow) itRows.next();
        			Properties props = row.getProperties();
        			VersionSeries vs = (VersionSeries) props.getEngineObjectValue("VersionSeries");
        			
        			// delete the object and add it to the batch
        			vs.delete();
        			ub.add(vs, null);
        			docCount++;
        		}
        		
        		// check if updating batch has pending work
        		if (ub.hasPendingExecute()) {
        			ub.updateBatch();
        			// docCount is cumulative, so the message shows the running total.
        			System.out.printf("Deleted [%d] instances of [%s]\n", docCount, docClassName);
        		}
        	}
        	
        } catch (EngineRuntimeException e) {
        	// An unknown class ends quietly; rows deleted in earlier passes stay deleted.
        	ExceptionCode ec = e.getExceptionCode();
        	// if entire class is not found that's ok, otherwise log and rethrow exception
        	if (ec.equals(ExceptionCode.E_BAD_CLASSID)) {
        		return;
        	} else {
        		e.printStackTrace();
        		throw e;
        	}
        }
	}
	
	
	/**
	 * delete the folder with all its sub folders
	 * 
	 * @param os
	 * @param folderName
	 */
	public void removeFolder(ObjectStore os, String folderName) {
		
		// first find if that folder exists. If not, return
        System.out.printf("Checking folder [%s]\n", folderName);
        Folder folder = null;
        try {
        	folder = Factory.Folder.fetchInstance(os, folderName, null);
        } catch (EngineRuntimeException e) {
            ExceptionCode ec = e.getExceptionCode();
            // if entire folder is not found that's ok, otherwise log and rethrow exception
            if (ec.equals(ExceptionCode.E_OBJECT_NOT_FOUND)) {
                    // A missing folder is not an error.
                    return;
            } else {
                    e.printStackTrace();
                    throw e;
            }
        }

        // if folder exists then delete
        // Traverse the dependency tree and do deletions
        UpdatingBatch ub = UpdatingBatch.createUpdatingBatchInstance(
                this.getLocalDomain(), RefreshMode.NO_REFRESH);

        /* delete the folder and all its sub folders */
        this.deleteFolder(os, folder, ub);
        // check if updating batch has pending work
        if (ub.hasPendingExecute()) {
                ub.updateBatch();
                System.out.printf("Removed folder [%s]\n", folderName);
        }
	}
	
    /**
     * Breadth-first walk, then popping from the stack deletes children before parents, e.g. A
     * containing B containing C is pushed A, B, C and deleted C, B, A. Only Folder objects are
     * added to the batch.
     */
    private void deleteFolder(ObjectStore os, Folder parentFolder, UpdatingBatch updatingBatch) {
        // use a queue to collect the folders to be deleted
            Queue<Folder> q = new ArrayDeque<Folder>();
            Stack<Folder> s = new Stack<Folder>();
            FolderSet folderSet;
            Folder f;

            // put parentFolder in the queue
            q.add(parentFolder);
            while (!q.isEmpty()) {
                // get one folder from the queue
                f = q.remove();
                // push it on the stack
                s.push(f);
                // get its sub folders if any
                folderSet = f.get_SubFolders();
                // Each folder's subfolders are read separately, one call per folder.
                if (!folderSet.isEmpty()) {
                        // has some sub folders
                        // put the subfolders into the queue
                        for (Iterator it = folderSet.iterator(); it.hasNext();) {
                                Folder subFolder = (Folder) it.next();
                                q.add(subFolder);
                        }
                }
            }

            Folder folder;
            while (!s.isEmpty()) {
                // get the folder from the stack
                folder = s.pop();
                // delete it
                folder.delete();
                // add it to the updating batch
                updatingBatch.add(folder, null);
            }
    }

    /**
     * get class definition for this class symbolicName
     * if found then delete it
     * 
     * @param os
     * @param className
     */
	public void removeClass(ObjectStore os, String className) {

		if (os == null || className == null) {
			return;
		}

		// save time: first find if we have a class by this name
        System.out.printf("Checking for class [%s]\n", className);
        ClassDefinition docClass = null;
        try {
        	docClass = Factory.ClassDefinition.fetchInstance(os, className, null);
        } catch (EngineRuntimeException e) {
            ExceptionCode ec = e.getExceptionCode();
            // if entire class is not found that's ok, otherwise log and rethrow exception
            if (ec.equals(ExceptionCode.E_BAD_CLASSID)) {
                    return;
            } else {
                    e.printStackTrace();
                    throw e;
            }
        }

        // if class exists then delete and continue
        // create an updating batch
        UpdatingBatch ub = UpdatingBatch.createUpdatingBatchInstance(
                this.getLocalDomain(), RefreshMode.NO_REFRESH);
        /*
         * delete the the document class
         */

        // delete the object and add it to the batch
        docClass.delete();
        ub.add(docClass, null);

        // check if updating batch has pending work
        if (ub.hasPendingExecute()) {
                ub.updateBatch();
                System.out.printf("Removed class [%s]\n", className);
        }
	}
	
	
	/**
	 * find out if strList contains str
	 * @param strList
	 * @param str
	 * @return true if strList contains str; false otherwise
	 */
	public static boolean contains(String strList[], String str) {
		// Elements of strList must not be null; matching is exact and case-sensitive.
		if (strList == null || str == null || strList.length == 0) {
			return false;
		}
		
		for (String s : strList) {
			if (s.equals(str)) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * delete the PTs whose symbolic names are found in localizedNameList
	 * @param os
	 * @param localizedNameList if empty or NULL this method is not doing anything
	 */
	public void removePropertyTemplates(ObjectStore os, String localizedNameList[]) {

		// nothing to delete
		if (os == null || localizedNameList == null || localizedNameList.length == 0) {
			return;
		}

	    
	    // refresh local cache
	    os.refresh();
        // Loop over the property templates
        PropertyTemplateSet ptSet = os.get_PropertyTemplates();

      	UpdatingBatch ub = UpdatingBatch.createUpdatingBatchInstance(
        		this.getLocalDomain(), RefreshMode.NO_REFRESH);
        
        for (Iterator it = ptSet.iterator(); it.hasNext();) {
                PropertyTemplate pt = (PropertyTemplate) it.next();

                /*
                 * check first if the property template is to be deleted
                 * and is in use; if still used (associated to classes)
                 * then we don't remove it
                 */
                if (contains(localizedNameList, pt.get_SymbolicName())) {
                	// PT is in the delete list; check if it is used
            		if (pt.get_UsedInClasses().isEmpty()) {
            			// PT not used in any class def = delete
            			pt.delete();
            			ub.add(pt, null);
            			// PT deleted
            			System.out.printf(">>> Deleting Property template [%s]\n", pt.get_SymbolicName());
            		}
                }
        }

        // check if updating batch has pending work
        if (ub.hasPendingExecute()) {
        		ub.updateBatch();
        }
	}
	
	/**
	 * delete the choicelists found into the list to be deleted
	 * @param os
	 * @param displayNameList
	 */
	public void removeChoiceLists(ObjectStore os, String displayNameList[]) {

		// Unlike the other remove methods, every exception here is printed and swallowed, never
		// rethrown.
		try {
			if (os == null || displayNameList == null || displayNameList.length == 0) {
				// nothing to do
				return;
			}

			// delete the choicelists found into the list to be deleted
			// now get the choicelists
			ChoiceListSet clSet = os.get_ChoiceLists();

			// loop over all choice lists and delete the ones present in the
			// delete list
			Iterator itcl = clSet.iterator();
			ChoiceList cl;
			// create an updating batch
			UpdatingBatch ub = UpdatingBatch.createUpdatingBatchInstance(
					this.getLocalDomain(), RefreshMode.NO_REFRESH);
			while (itcl.hasNext()) {
				cl = (ChoiceList) itcl.next();

				// Matched on display name, not symbolic name.
				if (contains(displayNameList, cl.get_DisplayName())) {
					// delete the choicelist
					cl.delete();
					ub.add(cl, null);
					// choicelist deleted
					System.out.printf(">>> Deleting ChoiceList [%s]\n",
							cl.get_DisplayName());
				}
			}

			// check if updating batch has pending work
			if (ub.hasPendingExecute()) {
				ub.updateBatch();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return;
	}	
}
