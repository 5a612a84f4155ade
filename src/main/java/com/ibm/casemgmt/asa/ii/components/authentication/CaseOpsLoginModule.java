/*
 * Implements a JAAS login module that obtains a user name and password and wraps them in a Content
 * Engine connection object. login reads the credentials from the shared state, or prompts for them
 * through the callback handler and stores them there. commit then places a CaseOpsPrincipal
 * holding the connection in the Subject's private credentials, where CaseOpsUtil looks it up.
 * abort and logout clear the fields, and logout also removes the principal.
 */
package com.ibm.casemgmt.asa.ii.components.authentication;

import java.io.IOException;
import java.util.Map;

import javax.security.auth.Subject;
import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.callback.TextOutputCallback;
import javax.security.auth.callback.UnsupportedCallbackException;
import javax.security.auth.login.LoginException;
import javax.security.auth.spi.LoginModule;

public class CaseOpsLoginModule implements LoginModule {

    private Subject m_subject;           

    private CallbackHandler m_callbackHandler;

    private Map m_sharedState;

    private Map m_options;

    private String m_username = null;

    private boolean m_validSession = true;

    private CaseOpsCEConnection m_ceconnection = null;

    private CaseOpsPrincipal m_principal;

    @Override
    public void initialize(Subject subject, CallbackHandler callbackHandler, Map sharedState, Map options) {
        m_subject = subject;
        m_callbackHandler = callbackHandler;
        m_options = options;
        m_sharedState = sharedState;
    }

    @Override
    public boolean login() throws LoginException {

        // initialize must run first; without a handler, login fails even when the shared state
        // already carries credentials.
        if (m_callbackHandler == null)
            throw new LoginException("Error: no CallbackHandler available " +
                    "to get authentication information");

        String password = null;

        // Credentials under the standard JAAS shared-state keys, put there by an earlier module,
        // skip the prompt; the password may then be null.
        m_username = (String) m_sharedState.get("javax.security.auth.login.name");
        password = (String) m_sharedState.get("javax.security.auth.login.password");

        if (m_username == null) {

            Callback[] callbacks = null;
            callbacks = new Callback[3];

            callbacks[0] = new TextOutputCallback(TextOutputCallback.INFORMATION, "Custom Authentication");
            callbacks[1] = new NameCallback("user name:");
            callbacks[2] = new PasswordCallback("password:", false);

            try {
                m_callbackHandler.handle(callbacks);
                m_username = ((NameCallback) callbacks[1]).getName();
                // A null password from the handler is kept as null; the callback's copy is then
                // cleared, and both values are written to the shared state for later modules.
                char[] tmpPassword = ((PasswordCallback) callbacks[2]).getPassword();
                if (tmpPassword != null) {
                    password = new String(tmpPassword); // convert char[] to String
                } else
                    password = null;
                ((PasswordCallback) callbacks[2]).clearPassword();

                m_sharedState.put("javax.security.auth.login.name", m_username);
                m_sharedState.put("javax.security.auth.login.password", password);

            } catch (IOException ioe) {
                throw new LoginException(ioe.toString());
            } catch (UnsupportedCallbackException uce) {
                // the handler does not support one of the callbacks
                throw new LoginException("Error: no CallbackHandler available " +
                        "to get authentication information");
            }

        }

        try {
            // get the CE URI from the system properties
            String ceURI = System.getProperty("filenet.pe.bootstrap.ceuri");
            // No authentication with the server happens here, because establishConnection is left
            // to the caller; login returns true unless building the connection throws.
            m_ceconnection = new CaseOpsCEConnection(m_username, password, "FileNetP8WSI", ceURI, m_options);

        } catch (Exception e) {
            m_ceconnection = null;
            throw new LoginException(e.toString());
        }

        m_validSession = true;

        return m_validSession;
    }

    @Override
    public boolean commit() throws LoginException {

        if (m_ceconnection == null)
            return false;

        m_principal = new CaseOpsPrincipal(m_ceconnection, m_username);

        // The principal goes into the private credentials, not the principals set; because
        // equality is by user name, a second commit for the same user adds nothing.
        if (!m_subject.getPrivateCredentials().contains(m_principal))
            m_subject.getPrivateCredentials().add(m_principal);

        return true;
    }

    @Override
    public boolean abort() throws LoginException {

        // Returning false when login produced no connection tells JAAS that this module should be
        // ignored.
        if (m_ceconnection == null)
            return false;

        m_username = null;
        m_principal = null;
        m_ceconnection = null;

        return true;
    }

    @Override
    public boolean logout() throws LoginException {

        m_subject.getPrivateCredentials().remove(m_principal);

        m_username = null;
        m_principal = null;
        m_ceconnection = null;

        return true;
    }

}
