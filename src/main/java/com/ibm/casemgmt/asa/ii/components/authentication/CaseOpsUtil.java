/*
 * Finds the Process Engine session and the Content Engine connection that login left in the
 * Subject of the current access-control context, and uses them to reach object stores. The CE
 * connection comes from the CaseOpsPrincipal stored in the private credentials. The
 * isolated-region object store is found by asking the Process Engine configuration for its
 * symbolic name and then fetching that store through the CE connection.
 */
package com.ibm.casemgmt.asa.ii.components.authentication;

import com.filenet.api.core.ObjectStore;

import filenet.vw.api.VWSession;
import filenet.vw.api.VWSystemConfiguration;

import java.security.AccessController;
import java.security.Principal;
import java.util.Iterator;
import java.util.Set;

import javax.security.auth.Subject;

public class CaseOpsUtil {
	
	private VWSession pesession=null;
	
	public VWSession getPESession() throws Exception 
    {     
        // The session is cached per instance and searched for again only when it is missing or
        // logged off; the first VWSession found among the private credentials is taken.
        if (pesession == null || !pesession.isLoggedOn()) {
	        Set creds;
	        Iterator i = null;
	        Subject subject = Subject.getSubject(AccessController.getContext());
	        creds = subject.getPrivateCredentials(Class.forName("filenet.vw.api.VWSession"));
	        if(creds != null) {
	            i = creds.iterator();
	        }
	        if(i != null) {
	        	pesession = (VWSession) i.next();
	        }
        }
        return pesession;
    }

    public CaseOpsCEConnection getCEConnection() throws Exception {
        CaseOpsCEConnection result = null;
        
              Set set = null;

              // Need to find principal
              try {
                   // Any failure here, including a missing Subject, ends in the same "Failed to
                   // find principal" exception below.
                   Subject subject = Subject.getSubject(AccessController.getContext());
                   set = subject.getPrivateCredentials(Class.forName("com.ibm.casemgmt.asa.ii.components.authentication.CaseOpsPrincipal"));
              } catch (Exception exception) {
                   set = null;
              }

              // If principal could not be found then throw an exception
              if (set == null) {
                   throw new Exception("Failed to find principal");
              }

              Iterator i = set.iterator();
              if (i != null && i.hasNext()) {
                   Principal principal = null;
                   principal = (Principal) i.next();
                   // Only the first credential of that class is read, so when several are present
                   // the one returned depends on the set's iteration order.
                   if (!(principal instanceof CaseOpsPrincipal)) {
                        throw new Exception("Failed to find principal");
                   }
                   result = ((CaseOpsPrincipal) principal).getCEConnection();
                   return result;
              } else {
                   throw new Exception ("Failed to find principal");
              }

         }

         public ObjectStore getObjectStore(String objectStoreName) throws Exception {
              // Each call fetches the store from the server again; nothing is cached here.
              ObjectStore os = getCEConnection().fetchOS(objectStoreName);
              return os;
         }
         
         public ObjectStore getIsolatedRegionObjectStore() throws Exception  {
        	 VWSession peSession= getPESession();
        	VWSystemConfiguration sysConfig = peSession.fetchSystemConfiguration ();
    		String osName = sysConfig.getObjectStoreSymbolicName ();
    		return getObjectStore(osName);
         }

}
