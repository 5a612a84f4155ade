/*
 * Supplies the JAX-RS runtime with the resource classes it serves; DeployAgent is the only one, so
 * every endpoint of this application comes from it.
 */
package com.ibm.cf.rest.deploy.agent.application;

import com.ibm.cf.rest.deploy.agent.resources.DeployAgent;

import java.util.HashSet;
import java.util.Set;

import javax.ws.rs.core.Application;

public class RESTApplication extends Application {

    public final static String COPYRIGHT = "\n\nLicensed Materials - Property of Example Corp\n\nPID 5725-P56\n\n(C) Copyright Example Corp. 2013, 2015  All Rights Reserved\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nExample Corp.\n\n";

    @Override
    public Set<Class<?>> getClasses() {
        // A new set is built on each call, holding only the class and not an instance.
        Set<Class<?>> s = new HashSet<Class<?>>();
        s.add(DeployAgent.class);
        return s;
    }
}
