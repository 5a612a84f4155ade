/*
 * Carries a user name and the Content Engine connection made at login, so that code holding the
 * Subject can reach that connection. Equality and hash code depend on the user name alone, never
 * on the connection.
 */
package com.ibm.casemgmt.asa.ii.components.authentication;

import java.io.Serializable;
import java.security.Principal;

public class CaseOpsPrincipal implements Principal, Serializable {

    private String m_username;
    private CaseOpsCEConnection m_ceconnection;

    public CaseOpsPrincipal(CaseOpsCEConnection m_ceconnection, String m_username) {
        // Rejecting a null name here lets equals and hashCode call methods on it without checks.
        if (m_username == null)
            throw new NullPointerException("illegal null input");
        this.m_ceconnection = m_ceconnection;
        this.m_username = m_username;
    }

    public CaseOpsCEConnection getCEConnection() {
        return m_ceconnection;
    }

    @Override
    public String getName() {
        return m_username;
    }

    @Override
    public String toString() {
        return ("ITSOPrincipal:  " + m_username);
    }

    @Override
    public boolean equals(Object o) {
        if (o == null)
            return false;

        if (this == o)
            return true;

        if (!(o instanceof CaseOpsPrincipal))
            return false;
        CaseOpsPrincipal that = (CaseOpsPrincipal) o;

        if (this.getName().equals(that.getName()))
            return true;
        return false;
    }

    @Override
    public int hashCode() {
        return m_username.hashCode();
    }
}
