package com.ibm.cf.filenet.p8.util;

import com.filenet.api.admin.ChoiceList;
import com.filenet.api.admin.ClassDefinition;
import com.filenet.api.admin.PropertyTemplate;
import com.filenet.api.collection.ChoiceListSet;
import com.filenet.api.collection.PropertyTemplateSet;
import com.filenet.api.constants.RefreshMode;
import com.filenet.api.core.Connection;
import com.filenet.api.core.Domain;
import com.filenet.api.core.Factory;
import com.filenet.api.core.ObjectStore;
import com.filenet.api.core.UpdatingBatch;
import com.filenet.api.exception.EngineRuntimeException;
import com.filenet.api.exception.ExceptionCode;
import com.filenet.api.util.UserContext;
import com.ibm.cf.filenet.p8.definition.ChoiceListDeployStatus;
import com.ibm.cf.filenet.p8.definition.DocumentTypeCFIndustryUseCase;
import com.ibm.cf.filenet.p8.definition.LocalizedHelper;
import com.ibm.cf.filenet.p8.definition.ObjectDefinition;
import com.ibm.cf.filenet.p8.definition.PropertyTemplateCFAutodeployList;
import com.ibm.cf.filenet.p8.definition.PropertyTemplateCFDeployResults;
import com.ibm.cf.filenet.p8.definition.PropertyTemplateCFDeployStatus;
import com.ibm.cf.filenet.p8.definition.PropertyTemplateCFDeployTimestamp;
import com.ibm.cf.filenet.p8.definition.PropertyTemplateCFDeployUser;
import com.ibm.cf.filenet.p8.definition.PropertyTemplateCFVersion;

import java.security.PrivilegedExceptionAction;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.security.auth.Subject;

/**
 * The Bootstrap class is used to create the CFM metadata on the target object store:
 * the content pack folder, the deploy status choice list, the IUC property templates
 * and the industry use case document class. If the metadata already exists, the
 * display names, descriptions and choice values are updated.
 * 
 */
public class ECMBootstrapMetadata implements ObjectStoreRunnable<Void>   {
    
    public static String copyrights = "Licensed Materials -- Property of Example Corp.\n(c) Copyright Example Corp. 2014\nUS Government Users Restricted Rights -Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";

    /**
     * Order matters. Each definition is created with the map of objects made by the entries before
     * it, so the choice list comes first, then the property templates, and the document class
     * last. Every class needs a no-argument constructor that newInstance can call.
     */
    private static final Class<?>[] OBJECT_DEFINITIONS = new Class<?>[] {
            ChoiceListDeployStatus.class,
            PropertyTemplateCFVersion.class,
            PropertyTemplateCFDeployStatus.class,
            PropertyTemplateCFDeployUser.class,
            PropertyTemplateCFDeployResults.class,
            PropertyTemplateCFDeployTimestamp.class,
            PropertyTemplateCFAutodeployList.class,
            DocumentTypeCFIndustryUseCase.class
    };

    /**
     * Bootstrapping metadata for CFM
     * 
     * @param serverUrl
     *            the Sever connection URI: iiop or http, using the url format
     * @param subject
     *            the subject for connection
     * @param osName
     *            name of the target object store
     */
    public static void bootstrapCFM(String serverUrl, Subject subject, String osName)
    {
        CEConnection ceConn = new CEConnection(serverUrl, subject);
        bootstrap(ceConn, osName);
    }
    
    /**
     * Bootstrapping metadata for CFM
     * 
     * @param serverUrl
     *            the Sever connection URI: iiop or http, using the url format
     * @param username
     *            the subject username for connecting
     * @param password
     *            the subject password for connecting
     * @param osName
     *            name of the target object store
     */
    public static void bootstrapCFM(String serverUrl, String username, String password, String osName)
    {
        CEConnection ceConn = new CEConnection(serverUrl, username, password);
        bootstrap(ceConn, osName);
    }
    
    /**
     * Bootstrapping metadata for CFM
     * @param subject the caller's subject
     * @param ceConn The connection to the CE server
     * @param os the target object store
     */
    public static void bootstrapCFM(Subject subject, final Connection ceConn, final ObjectStore os)
    {
        // Runs the bootstrap under the given subject, against the local domain of the given
        // connection.
        UserContext.doAs(subject, new PrivilegedExceptionAction<Void>() {
            @Override
            public Void run() throws Exception
            {
                final Domain domain = Factory.EntireNetwork.fetchInstance(ceConn, null).get_LocalDomain();
                new ECMBootstrapMetadata().run(domain, os);
                return null;
            }
        });
    }

    /**
     * The method to bootstrap the CFM metadata on the target ECM core object store
     * @param ceConn connection to the object store 
     * @param osName name of the target object store
     */
    protected static void bootstrap(final CEConnection ceConn, final String osName)
    {
        // The object store is looked up by name under the connection's own subject before running.
        UserContext.doAs(ceConn.getSubject(), new PrivilegedExceptionAction<Void>() {
            @Override
            public Void run() throws Exception
            {
                ObjectStore os = ceConn.getObjectStore(ceConn.getLocalDomain(), osName);
                new ECMBootstrapMetadata().run(ceConn.getLocalDomain(), os);
                
                return null;
            }
        });
    }

    
    /**
     * True only when both the content pack folder under the root and the IUC document class exist.
     * Not-found and bad-class-id codes mean missing; any other engine error is thrown.
     */
    protected static boolean CFMMetadataExists(ObjectStore os) 
    {
        try
        {
            // try to fetch the doc type and output folder
            Factory.Folder.fetchInstance(os, "/" + CFMetadataConstants.CF_CONTENTPACK_FOLDER, null);
            Factory.DocumentClassDefinition.fetchInstance(os, CFMetadataConstants.CF_DOCTYPE_INDUSTRY_USE_CASE, null);
            return true;
        }
        catch (EngineRuntimeException ex)
        {
            if ((ex.getExceptionCode() == ExceptionCode.E_OBJECT_NOT_FOUND) ||
                (ex.getExceptionCode() == ExceptionCode.E_BAD_CLASSID))
                return false;
            throw ex;
        }
    }
    
    
    /**
     * Implementation of {@link ObjectStoreRunnable#run(Domain, ObjectStore)}.
     * This method creates all the objects defined by the classes in the
     * OBJECT_DEFINITIONS array above. Each class must have a no-argument
     * constructor and implement {@link ObjectDefinition}.
     * 
     * @param domain
     * @param os
     */
    @Override
    public Void run(final Domain domain, final ObjectStore os)
    {
        try {
            os.refresh(CEConnection.get_PF_OS());
            // Either everything is created or only descriptive data is refreshed. If the folder
            // exists but the class does not, the create path runs, including folder creation.
            if (! CFMMetadataExists(os)) {
                // create the folder for content pack
                // create the document type
                // create the property type
                
                CEConnection.createFolder(os, os.get_RootFolder(), CFMetadataConstants.CF_CONTENTPACK_FOLDER);
                
                
                // All definitions are added to one batch and saved by a single updateBatch call.
                // The folder is created separately, before the batch.
                UpdatingBatch ubatch = UpdatingBatch.createUpdatingBatchInstance(domain, RefreshMode.REFRESH);
                // created objects by name, passed on to the later definitions
                Map map = new HashMap(16);
                for (Class<?> objDefClass : OBJECT_DEFINITIONS)
                {
                    // Instantiation errors are checked exceptions and end up wrapped in the
                    // RuntimeException below.
                    ObjectDefinition objDef = (ObjectDefinition) objDefClass.newInstance();
                    map.put(objDef.getName(), objDef.create(os, ubatch, map));
                }
                // updateBatch is called only when a definition added something to the batch.
                if (ubatch.hasPendingExecute()) {
                    ubatch.updateBatch();
                }
            } else {
                // update the existing CFM metadata
                updateDocClass(domain, os);
                // A failure in the class or template update propagates. Choice list errors are
                // printed and swallowed inside updateChoiceList.
                updatePropertyTemplates(domain, os);
                updateChoiceList(domain, os);
            }
        } catch (Exception e) {
            // Every failure, checked or not, is printed and reaches the caller as a
            // RuntimeException.
            e.printStackTrace();
            throw new RuntimeException(e);
        }
        
        return null;
    }
    
    /**
     * Update the doc class definition to latest
     * @param domain
     * @param os
     */
    private void updateDocClass(Domain domain, ObjectStore os)
    {
        if ((os == null) || (domain == null))
            return;

        String docClassName = CFMetadataConstants.DT_INFO.DT_CF_INDUSTRY_USECASE.getSymbolicName();
        
        ClassDefinition curDocTypeDef = null;
        // A missing class (E_BAD_CLASSID) means there is nothing to update. Other engine errors
        // are printed and rethrown.
        try
        {
            // fetch the current document type definition
            curDocTypeDef = Factory.ClassDefinition.fetchInstance(os, docClassName, null);
        }
        catch (EngineRuntimeException ex)
        {
            // if not found, totally ok
            if (ex.getExceptionCode().equals(ExceptionCode.E_BAD_CLASSID))
                return;
            ex.printStackTrace();
            throw ex;
        }
        
        System.out.printf("Updating class [%s]\n", docClassName);
        // update descriptive and display names
        curDocTypeDef.set_DescriptiveTexts(LocalizedHelper.createLocalizedStringList(CFMetadataConstants.DT_INFO.DT_CF_INDUSTRY_USECASE.getDescKey(), CFMetadataConstants.DT_INFO.DT_CF_INDUSTRY_USECASE.getDescValue()));
        // Only descriptions and display names are replaced; other class properties are left as
        // they are.
        curDocTypeDef.set_DisplayNames(LocalizedHelper.createLocalizedStringList(CFMetadataConstants.DT_INFO.DT_CF_INDUSTRY_USECASE.getNameKey(), CFMetadataConstants.DT_INFO.DT_CF_INDUSTRY_USECASE.getNameValue()));
        curDocTypeDef.save(RefreshMode.NO_REFRESH);
    }
    
    /**
     * Updating the data definition of the property templates if necessary
     * @param domain
     * @param os
     */
    private void updatePropertyTemplates(Domain domain, ObjectStore os)
    {
        if ((os == null) || (domain == null))
            return;
        
        // Refresh before reading the template set so it reflects the current store.
        os.refresh();
        PropertyTemplateSet props = os.get_PropertyTemplates();
        Iterator<PropertyTemplate> propIter = props.iterator();
        // One batch for all matching templates. NO_REFRESH because the saved templates are not
        // read again.
        UpdatingBatch ubatch = UpdatingBatch.createUpdatingBatchInstance(domain, RefreshMode.NO_REFRESH);
        while (propIter.hasNext()) {
            PropertyTemplate curProp = propIter.next();
            CFMetadataConstants.PT_INFO pt_info = CFMetadataConstants.PT_INFO.getPTInfo(curProp.get_SymbolicName());
            // Templates not listed in PT_INFO are left untouched.
            if (null == pt_info)
                continue;
            // update descriptive and display names
            curProp.set_DescriptiveTexts(LocalizedHelper.createLocalizedStringList(pt_info.getDescKey(), pt_info.getDescValue()));
            curProp.set_DisplayNames(LocalizedHelper.createLocalizedStringList(pt_info.getNameKey(), pt_info.getNameValue()));
            System.out.printf("Updating property template [%s]\n", curProp.get_SymbolicName());
            ubatch.add(curProp, null);
        }
        
        if (ubatch.hasPendingExecute()) {
            ubatch.updateBatch();
        }
    }

    /**
     * Updating the CF IUC deploy status choice list 
     * @param domain
     * @param os
     */
    private void updateChoiceList(Domain domain, ObjectStore os)
    {
        // Only os is checked; domain is still used to create the batch below.
        if (os == null)
            return;
        
        try{    
            ChoiceListSet choiceListSet = os.get_ChoiceLists();
            Iterator<ChoiceList> choiceListItr = choiceListSet.iterator();
            ChoiceList choiceList = null;
            UpdatingBatch ubatch = UpdatingBatch.createUpdatingBatchInstance(domain, RefreshMode.NO_REFRESH);
            while (choiceListItr.hasNext()){
                choiceList = choiceListItr.next();
                // Lists are matched by display name, not symbolic name. Every list with this name
                // gets its values replaced by the current deploy status choices.
                if(CFMetadataConstants.CF_CHOICELIST_DEPLOY_STATUS.equals(choiceList.get_DisplayName())){
                    choiceList.set_ChoiceValues(ChoiceListDeployStatus.getChoiceListForDeployStatus(os));
                    ubatch.add(choiceList, null);
                    System.out.printf(">>> Updating ChoiceList [%s]\n", choiceList.get_DisplayName());
                }
            }
            
            if(ubatch.hasPendingExecute())
                ubatch.updateBatch();
       
        }catch (Exception e){
            // Errors here are printed only, so run still returns normally.
            e.printStackTrace();
        }
    }
    
    public static void main(String[] args) {
        bootstrapCFM("http://ce-server.example:9080/wsi/FNCEWS40MTOM", 
                        "<username>", "<password>", "TARGET2");
        System.out.println("Checkit");
    }
}
