/*
 * Maps a fixed set of five prefixes to namespace URIs through the NamespaceContext interface. Only
 * the prefix-to-URI direction is implemented, and both reverse lookups return null.
 */
package com.ibm.cf.spssadaptor.utils;

import java.util.Iterator;

import javax.xml.namespace.NamespaceContext;

/**
 * Default namespace resolver.
 */
public class NamespaceResolver implements NamespaceContext {

    /** soapenv namespace prefix */
    private static final String SOAPENV_NS = "soapenv";
    
    /** soapenv namespace value */
    private static final String SOAPENV_NS_VAL = "http://schemas.xmlsoap.org/soap/envelope/";
    
    /** exception namespace prefix */
    private static final String EXCEPTION_NS = "a";
    
    /** exception namespace value */
    private static final String EXCEPTION_NS_VAL = "http://xml.spss.com/prms/exception";
    
    /** pager namespace prefix */
    private static final String PAGER_NS = "b";

    /** pager namespace value */
    private static final String PAGER_NS_VAL = "http://www.spss.com/pes/pager";
    
    /** Remote namespace prefix */
    private static final String REM_NS = "c";

    /** Remote namespace value */
    private static final String REM_NS_VAL = "http://xml.spss.com/prms/remote";
    
    /** prms namespace prefix */
    private static final String PRMS_NS = "d";

    /** prms namespace value */
    private static final String PRMS_NS_VAL = "http://xml.spss.com/prms";
    
    /** {@inheritDoc} */
    @Override
    public String getNamespaceURI(String prefix) {
        // A null prefix is rejected with IllegalArgumentException, as the NamespaceContext
        // contract requires.
        if (prefix == null) {
            throw new IllegalArgumentException("No prefix provided!");
        } else if (prefix.equals(SOAPENV_NS)) {
            return SOAPENV_NS_VAL;
        } else if (prefix.equals(EXCEPTION_NS)) {
            return EXCEPTION_NS_VAL;
        } else if (prefix.equals(PAGER_NS)) {
            return PAGER_NS_VAL;
        } else if (prefix.equals(REM_NS)) {
            return REM_NS_VAL;
        } else if (prefix.equals(PRMS_NS)) {
            return PRMS_NS_VAL;
        } else {
            // Any unknown prefix, including the empty default prefix, resolves to the empty
            // string, meaning no namespace, rather than null.
            return "";
        }
    }

    /** {@inheritDoc} */
    @Override
    public String getPrefix(String namespaceURI) {
        // No reverse mapping is kept, so even the soapenv URI yields null here.
        return null;
    }

    /** {@inheritDoc} */
    @Override
    public Iterator getPrefixes(String namespaceURI) {
        // This returns null rather than an empty iterator, so callers must check the result before
        // iterating.
        return null;
    }
}
