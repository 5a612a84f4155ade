/*
 * Registers the REST resources that the JAX-RS container serves. The container calls getClasses,
 * and the only class it returns is DeployManager, so DeployManager's paths are the whole API.
 * Classes returned this way get a new instance per request under JAX-RS defaults, which lets
 * DeployManager keep per-request injected state in fields.
 */
package com.ibm.cf.rest.deploy.manager.application;

import com.ibm.cf.rest.deploy.manager.resources.DeployManager;

import java.util.HashSet;
import java.util.Set;

import javax.ws.rs.core.Application;

public class RESTApplication extends Application {
	
	public static final String COPYRIGHT = "\n\nLicensed Materials - Property of Acme Vendor\n\n" +
                                         "PID 5725-P56\n\n" +
                                         "(C) Copyright Acme Vendor Inc. 2013, 2015  All Rights Reserved\n\n" +
                                         "US Government Users Restricted Rights - Use, duplication or\n" +
                                         "disclosure restricted by GSA ADP Schedule Contract with\n" +
                                         "Acme Vendor Inc.\n\n";
	
	/**
	 * The default constructor that is needed for all JAX-RS applications
	 */
	public RESTApplication() {
	}

	/**
	 * Return the set of classes that implement our PURE REST API
	 */
	@Override
	public Set<Class<?>> getClasses() {
		// A new set is built on every call. Adding a resource class here is all it takes to expose
		// its paths.
		Set<Class<?>> resources = new HashSet<Class<?>>();
		resources.add(DeployManager.class);
		return resources;
	}

}
