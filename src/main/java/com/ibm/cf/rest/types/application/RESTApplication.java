/*
 * Registers the type-code REST resource with the JAX-RS runtime: getClasses returns a fresh set
 * holding only TypesResource, so it is the single root resource this application exposes.
 */
package com.ibm.cf.rest.types.application;

import com.ibm.cf.rest.types.resources.TypesResource;

import java.util.HashSet;
import java.util.Set;

import javax.ws.rs.core.Application;

public class RESTApplication extends Application {

	public static final String COPYRIGHT = "\n\nLicensed Materials - Property of Example Vendor\n\n" +
		"PID 5725-P56\n\n" +
		"(C) Copyright Example Vendor 2013, 2015  All Rights Reserved\n\n" +
		"US Government Users Restricted Rights - Use, duplication or\n" +
		"disclosure restricted by GSA ADP Schedule Contract with\n" +
		"Example Vendor.\n\n";

	/**
	 * Classes returned here get the JAX-RS default per-request lifecycle.
	 */
	public Set<Class<?>> getClasses() {
		final Set<Class<?>> classes = new HashSet<Class<?>>();
		classes.add(TypesResource.class);
		return classes;
	}

}
