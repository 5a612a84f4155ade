package com.ibm.cf.filenet.p8.util;

import com.filenet.api.constants.PropertyNames;
import com.filenet.api.constants.RefreshMode;
import com.filenet.api.core.Document;
import com.filenet.api.core.Domain;
import com.filenet.api.core.Factory;
import com.filenet.api.core.ObjectStore;
import com.filenet.api.exception.EngineRuntimeException;
import com.filenet.api.exception.ExceptionCode;
import com.filenet.api.property.PropertyFilter;
import com.filenet.api.util.Id;
import com.filenet.api.util.UserContext;
import com.ibm.cf.unpack.exception.NotFoundException;

import java.security.PrivilegedExceptionAction;
import java.util.Calendar;

import javax.security.auth.Subject;

/**
 * Writes a map of property values onto one IUC document, given by a reference string, and saves
 * it.
 */
public class ECMIUCDocPropSet implements ObjectStoreRunnable<Void>{

    public static String copyrights = "Licensed Materials -- Property of Example Corp.\n(c) Copyright Example Corp. 2014\nUS Government Users Restricted Rights -Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";

    private String iucDocId;
    private CEConnection ceConn;
    private java.util.Map<String, Object> props;
    private boolean appendList;
    
    
    /**
     * Set properties on doc associated with iucDocRef
     * @param serverUrl
     * @param subject
     * @param iucDocRef
     * @param props
     * @param appendList
     */
    public static void setDocProperties(String serverUrl, Subject subject, String iucDocRef,
            java.util.Map<String, Object> props, boolean appendList) {
        // A null reference or connection argument makes the call a silent no-op.
        if ((iucDocRef == null) || (serverUrl == null) || (subject == null))
            return;
        CEConnection ceConn = new CEConnection(serverUrl, subject);
        setDocProperties(ceConn, iucDocRef, props, appendList);
    }
    
    /**
     * Set properties on doc associated with iucDocRef
     * @param serverUrl
     * @param username
     * @param password
     * @param iucDocRef
     * @param props
     * @param appendList
     */
    public static void setDocProperties(String serverUrl, String username, String password, String iucDocRef,
            java.util.Map<String, Object> props, boolean appendList) {
        if ((iucDocRef == null) || (serverUrl == null) || (username == null) || (password == null))
            return;
        CEConnection ceConn = new CEConnection(serverUrl, username, password);
        setDocProperties(ceConn, iucDocRef, props, appendList);
    }
    
    /**
     * Set properties on doc associated with iucDocRef
     * @param ceConn
     * @param iucDocRef
     * @param props
     * @param appendList
     */
    public static void setDocProperties(CEConnection ceConn,
                        String iucDocRef,
                        final java.util.Map<String, Object> props,
                        final boolean appendList) {

        // verify the arguments
        if (props == null || props.size() == 0) {
            return; // there's nothing to set
        }

        // get the compact IUC doc id 
        String[] refs = iucDocRef.split(",");
        // iucDocRef has the form "compactIUCdoc,OS_NAME,IUC_DOC_ID". Field 1 is the object store
        // name and field 2 the document id, e.g. "compactIUCdoc,OS1,X" targets document X in OS1.
        // With fewer than three fields nothing is done; extra fields are ignored. A null iucDocRef
        // throws NullPointerException here, unlike the public overloads.
        if (refs.length < 3) {
            return; // bad docref
        }

        // get the IUC doc id
        final String iucDocId = refs[2]; // TODO: check for malformed format

        // get the target object store name
        final String osName = refs[1]; // TODO: check for malformed format
        
        // open the target object store
        
        try
        {
            // The store lookup and the update both run under the connection's subject.
            UserContext.doAs(ceConn.getSubject(),
                              new PrivilegedExceptionAction<Void>() {
                                   public Void run() throws Exception
                                   {
                                       return (new ECMIUCDocPropSet(ceConn, iucDocId, props, appendList).run(
                                               ceConn.getLocalDomain(), ceConn.getObjectStore(ceConn.getLocalDomain(), osName)));
                                   }
                               });
        }
        catch (Throwable e)
        {
            throw e;
        }

        return;
    }

    private ECMIUCDocPropSet (CEConnection ceConn, String iucDocId, java.util.Map<String, Object> props, boolean appendList){
        this.ceConn = ceConn;
        this.iucDocId = iucDocId;
        this.props = props;
        this.appendList = appendList;
    }
    
    /**
     * Create the property filter for identifying the properties to be
     * fetched from the document instance: Id and Name plus all
     * the properties that need to be updated. This is used in the fetchInstance
     * of Document to limit the properties fetched.
     * @return
     */
    private PropertyFilter getPropertyFilter() {
        // create the property filter for fetching the update props
        StringBuilder pfStr = new StringBuilder();
        // The filter string is Id and Name followed by every key of props, space separated. E.g.
        // keys CF_IUC_DeployStatus and CF_IUC_DeployUser give "Id Name CF_IUC_DeployStatus
        // CF_IUC_DeployUser". There is always a trailing space to trim, so the length cut below
        // never goes negative.
        pfStr.append(PropertyNames.ID).append(" ").append(PropertyNames.NAME).append(" ");
        for (String prop : props.keySet()) {
            pfStr.append(prop).append(" ");
        }
        // fix up the last character which is at this point space
        pfStr.setLength(pfStr.length() - 1);
        PropertyFilter pf = new PropertyFilter();
        pf.addIncludeProperty(0x3, null, false, pfStr.toString(), null);
        return pf;
    }
    /**
     * Set the property by name in the CE properties
     * @param pe_props
     * @param key The key or property name to update
     * @param value The value to set. Value should be instanceof <code>java.util.List</code> although this isn't checked.
     * @param appendList True to append to list, false to replace contents of list.
     */
    public static void setListProperty(
        com.filenet.api.property.Properties pe_props,
        String key,
        java.util.List value,
        boolean appendList)
    {
        if (value.isEmpty())
            if (!appendList) // we should replace the contents of the array
            {
                // an empty list clears the property
                pe_props.putObjectValue(key, null);
            } else {
                // appending an empty list leaves the property unchanged
            }

        else // not empty
        {
            Object array = null;
            // Appending reuses the list already held in the property. If the property has no
            // value, a new list is created as in replace mode. E.g. existing [a, b] plus [c] gives
            // [a, b, c].
            if (appendList) // we should add to current array
            {
                array = (java.util.List) pe_props.getObjectValue(key);
            }

            // update
            if (array == null) // then replace
            {
                // do some type guessing
                if (value.get(0) instanceof Boolean)
                    array = com.filenet.api.core.Factory.BooleanList.createList();
                else if (value.get(0) instanceof Calendar)
                    array = com.filenet.api.core.Factory.DateTimeList.createList();
                else if (value.get(0) instanceof Double)
                    array = com.filenet.api.core.Factory.Float64List.createList();
                else if (value.get(0) instanceof Integer)
                    array = com.filenet.api.core.Factory.Integer32List.createList();
                else if (value.get(0) instanceof String)
                    array = com.filenet.api.core.Factory.StringList.createList();

                // TODO: check this for more types and only add supported
                else
                {
                    // The list type follows the first element only: Boolean, Calendar, Double,
                    // Integer or String. Any other type ends here, and a null first element fails
                    // with NullPointerException on getClass.
                    throw new AssertionError("Unexpected code path, property class is: '" + value.get(0).getClass().getName() + "'.");
                }
            } // end if we create array
            // add the values, converting Calendar to Date
            for (int i = 0; i < value.size(); i++)
            {
                // Calendar elements are stored as their Date; null elements are added as they are.
                Object obj = value.get(i);
                if ((obj != null) && (obj instanceof Calendar))
                    obj = ((Calendar) obj).getTime();
                ((java.util.List) array).add(obj);
            }
            // The list is put back even when appending, so the change is recorded in the
            // properties.
            pe_props.putObjectValue(key, array);
        } // end if we update array
    }
    /**
     * Set properties on a CE object.
     * @param o The CE object with the properties to set, e.g., a Document.
     * @param p Map of property names to the values to set. Calendar values are stored as dates and List values as list properties.
     * @param appendList True to append to list, false to replace contents of list.
     */
    public static void setObjectProperties(com.filenet.api.core.IndependentObject o, java.util.Map<String, Object>p,
            boolean appendList)
    {
        // Only changes the object's local properties. The caller must save the object for the
        // values to persist.
        com.filenet.api.property.Properties pe_props = o.getProperties();

        for (java.util.Map.Entry<String, Object> entry : p.entrySet())
        {
            String key = entry.getKey();

            Object value = entry.getValue();
            // see if this is list

            if (value == null)
            {
                // A null value clears the property.
                pe_props.putObjectValue(key, null);
            } else if (value instanceof Calendar)
            {
                pe_props.putValue(key, ((Calendar) value).getTime());
            } else if (value instanceof java.util.List)
            {
                setListProperty(pe_props, key, (java.util.List) value, appendList);
            } else
            {
                // the rest are the primitives (probably)
                pe_props.putObjectValue(key, value);
            }

        }

        return;
    }

    @Override
    public Void run(Domain domain, ObjectStore os) {
        // The fetch loads only Id, Name and the properties named in props.
        try {
            // get the doc using the Id
            Document iucDoc = Factory.Document.fetchInstance(os, 
                                                new Id(iucDocId), this.getPropertyFilter());
            
            // now set the props
            setObjectProperties(iucDoc, props, appendList);
            
            // save the doc
            iucDoc.save(RefreshMode.NO_REFRESH);
            
            return null;
        } catch (EngineRuntimeException e) {
            // A missing document is reported as NotFoundException. Other engine errors pass
            // through unchanged; anything else is wrapped.
            if (e.getExceptionCode() == ExceptionCode.E_OBJECT_NOT_FOUND)
                throw new NotFoundException(e.getLocalizedMessage());
            else
                throw e;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
