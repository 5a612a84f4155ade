/*
 * Registers the data-import REST resources with the JAX-RS runtime; getClasses returns the six
 * resource classes, and each one serves requests at its own @Path.
 */
package com.ibm.cf.dataimport.application;

import com.ibm.cf.dataimport.resources.DataImportResource;
import com.ibm.cf.dataimport.resources.DataIntrospectResource;
import com.ibm.cf.dataimport.resources.DataMapResource;
import com.ibm.cf.dataimport.resources.ErrorLogResource;
import com.ibm.cf.dataimport.resources.SequenceStatusResource;
import com.ibm.cf.dataimport.resources.SystemResource;

import java.util.HashSet;
import java.util.Set;

import javax.ws.rs.core.Application;

/**
 * Application class.
 * 
 * 
 */
public class RESTApplication extends Application {
	
	/**
	 * Copyright
	 */
	public static final String COPYRIGHT = "\n\nLicensed Materials - Property of Example Vendor\n\nPID 5725-P56\n\n(C) Copyright Example Vendor 2013, 2015  All Rights Reserved\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nExample Vendor.\n\n";

	@Override
	public Set<Class<?>> getClasses() {
		// A new set is built on each call, and HashSet order does not matter because requests are
		// routed by each class's @Path, not by the order of registration.
		Set<Class<?>> classes = new HashSet<Class<?>>();
		
		classes.add(ErrorLogResource.class);
		classes.add(SequenceStatusResource.class);
		classes.add(DataImportResource.class);
		classes.add(DataIntrospectResource.class);
		classes.add(DataMapResource.class);
		classes.add(SystemResource.class);
		
		return classes;
	}
}
