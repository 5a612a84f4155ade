/*
 * JAX-RS application class that registers PublishObjects as its only resource class.
 */
package com.ibm.cf.publish.rest;

import com.ibm.cf.publish.rest.resources.PublishObjects;

import java.util.HashSet;
import java.util.Set;

import javax.ws.rs.core.Application;

public class CounterFraudPublishRESTServlet extends Application {
	/**
	 * Copyright constant
	 */
	public static final String COPYRIGHT = "\n\nLicensed Materials - Property of Example\n\nPID 5725-P56\n\n(C) Copyright Example Corp. 2013, 2015  All Rights Reserved\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nExample Corp.\n\n";

    /**
     * A new set is built on each call, so callers cannot alter a shared registration.
     */
    public Set<Class<?>> getClasses() {
        final Set<Class<?>> classes = new HashSet<Class<?>>();
        classes.add(PublishObjects.class);
        return classes;
    }
}
