/*
 * Registers the only root resource of this JAX-RS application, so the runtime serves the analysis
 * request endpoint through AnalysisRequestResource.
 */
package com.ibm.cf.rest.data_access.application;

import com.ibm.cf.rest.data_access.resources.AnalysisRequestResource;

import java.util.HashSet;
import java.util.Set;

import javax.ws.rs.core.Application;

public class RESTApplication extends Application
{
    public static final String COPYRIGHT =
            "\n\nLicensed Materials - Property of Examplesoft\n\nPID 5725-P56\n\n(C) Copyright Examplesoft Ltd. 2013, 2015  All Rights Reserved\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nExamplesoft Ltd.\n\n";

    /*
     * (non-Javadoc)
     *
     * @see javax.ws.rs.core.Application#getClasses()
     */
    @Override
    public Set<Class<?>> getClasses()
    {
        // A new set is built on each call and holds exactly one class; any further resource must
        // be added here to be exposed.
        Set<Class<?>> s = new HashSet<Class<?>>();
        s.add(AnalysisRequestResource.class);
        return s;
    }
}
