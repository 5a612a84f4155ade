/*
 * Registers the two REST resource classes with the JAX-RS runtime, which routes each request under
 * their paths to them.
 */
package com.ibm.cf.subscribe.application;

import com.ibm.cf.subscribe.resources.SubscribeAlertResource;
import com.ibm.cf.subscribe.resources.SubscribeResource;

import java.util.HashSet;
import java.util.Set;

import javax.ws.rs.core.Application;

/**
 * REST application class that registers the REST resource classes.
 */
public class RESTApplication extends Application {
	public static final String COPYRIGHT = "\n\nLicensed Materials - Property of IBM\n\nPID 5725-P56\n\n(C) Copyright IBM Corp. 2013, 2015  All Rights Reserved\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nIBM Corp.\n\n";
	
	
	
	@Override
	public Set<Class<?>> getClasses() {
		
		
		// Only classes are returned, not instances, so the runtime creates the resource objects
		// itself; a new set is built on each call.
		Set<Class<?>> resources=new HashSet<Class<?>>();
		resources.add(SubscribeResource.class);
		resources.add(SubscribeAlertResource.class);
	
		
		return resources;
	}
}
