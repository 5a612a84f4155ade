/*
 * Holds one user's credentials and a Content Engine connection, and binds that user to a
 * UserContext so that later Content Engine calls run as them. The constructor only builds the
 * connection object for the URI and does not authenticate. establishConnection creates a Subject
 * and pushes it, and releaseConnection pops it again, so the two are meant to be called as a pair.
 */
package com.ibm.casemgmt.asa.ii.components.authentication;

import com.filenet.api.core.Connection;
import com.filenet.api.core.Domain;
import com.filenet.api.core.Factory;
import com.filenet.api.core.ObjectStore;
import com.filenet.api.util.UserContext;

import java.util.Map;

import javax.security.auth.Subject;

public class CaseOpsCEConnection {

    private String userName;
    private String password;
    private String stanza;

    private Connection con;
    private UserContext uc;
    private Subject subject;

    private boolean isConnected;
    
    private Map options;

    protected CaseOpsCEConnection(String userName, String password, String stanza, String uri, Map options) {
        this.userName = userName;
        this.password = password;
        this.stanza = stanza;

        this.options = options;
        
        // The context is taken once here; establishConnection and releaseConnection push onto and
        // pop from this same object.
        con = Factory.Connection.getConnection(uri);
        uc = UserContext.get();
        
        isConnected = false;

    }

    public void establishConnection() {
        Subject sub = UserContext.createSubject(con, userName, password, stanza);
        setSubject(sub);
        uc.pushSubject(sub); 
        isConnected = true;      
    }
    
    public void releaseConnection() {
        setSubject(null);
        uc.popSubject();
        isConnected = false;
        
    }

    public Domain fetchDomain() {
        // fetchInstance retrieves the domain from the server, as fetchOS does for a store.
        Domain dom = Factory.Domain.fetchInstance(con, null, null);

        return dom;
    }

    public ObjectStore fetchOS(String name) {
        ObjectStore os = Factory.ObjectStore.fetchInstance(Factory.Domain.getInstance(con, null), name, null);
        return os;
    }
    
    public ObjectStore getOS(String name) {
        // getInstance builds a local reference without a server round trip, unlike fetchOS above.
        ObjectStore os = Factory.ObjectStore.getInstance(Factory.Domain.getInstance(con, null), name);
        return os;
    }
    

    public Subject getSubject() {
        return subject;
    }

    public void setSubject(Subject sub) {
        subject = sub;
    }
    
    public boolean isConnected() {
        return isConnected;
    }
    
    public String getUsername() {
        return userName;
    }
    
    public String getPassword() {
        return password;
    }
    
    public Map getOptions() {
        return options;
    }
}
