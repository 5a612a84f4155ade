/*
 * Registers the REST resource classes with the JAX-RS runtime, which serves each listed class
 * under its own @Path. Only the classes returned by getClasses are exposed, so a new resource is
 * reachable only after it is added there.
 */
package com.ibm.cf.rest.analysisconfig.application;

import com.ibm.cf.rest.analysisconfig.resources.AnalysisElementResource;
import com.ibm.cf.rest.analysisconfig.resources.AssessmentActionResource;
import com.ibm.cf.rest.analysisconfig.resources.AssessmentActionTypeResource;
import com.ibm.cf.rest.analysisconfig.resources.DeploymentLookupResource;
import com.ibm.cf.rest.analysisconfig.resources.DeploymentResource;
import com.ibm.cf.rest.analysisconfig.resources.DeploymentStatusResource;
import com.ibm.cf.rest.analysisconfig.resources.PublishResource;
import com.ibm.cf.rest.analysisconfig.resources.SearchResource;
import com.ibm.cf.rest.analysisconfig.resources.SystemPropertiesResource;

import java.util.HashSet;
import java.util.Set;

import javax.ws.rs.core.Application;

/**
 * <b>Description:</b> <br>
 * Entry point containing the supported classes to expose REST APIs
 *
 */
public class RESTApplication extends Application
{
    public static final String COPYRIGHT = "\n\nLicensed Materials - Property of Example Corp.\n\nPID 0000-X00\n\n(C) Copyright Example Corp. 2013, 2015  All Rights Reserved\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nExample Corp.\n\n";

    @Override
    public Set<Class<?>> getClasses()
    {
        // A new set is built on every call. Under JAX-RS, classes returned here rather than as
        // singletons are instantiated per request by default, so the resources carry no state
        // between calls. Duplicate entries would collapse in the set.
        final Set<Class<?>> classes = new HashSet<Class<?>>();
        classes.add(AnalysisElementResource.class);
        classes.add(DeploymentLookupResource.class);
        classes.add(DeploymentResource.class);
        classes.add(DeploymentStatusResource.class);
        classes.add(SearchResource.class);
        classes.add(SystemPropertiesResource.class);
        classes.add(AssessmentActionResource.class);
        classes.add(AssessmentActionTypeResource.class);
        classes.add(PublishResource.class);
        return classes;
    }
}
