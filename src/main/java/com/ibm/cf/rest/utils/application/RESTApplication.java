/*
 * Registers the JAX-RS resource classes that the runtime should serve by returning them from
 * getClasses. Only UtilsResource is registered, so its endpoints under the root path are the ones
 * exposed.
 */
package com.ibm.cf.rest.utils.application;

import com.ibm.cf.rest.utils.resources.UtilsResource;

import java.util.HashSet;
import java.util.Set;

import javax.ws.rs.core.Application;

/**
 * This application bootstrap class exposes the REST runtime features
 * 
 */
public class RESTApplication extends Application {

  public final static String COPYRIGHT = "\n\nLicensed Materials - Property of Sample Vendor\n" + //
                                         "\nPID 5725-P56\n" + //
                                         "\n(C) Copyright Sample Vendor Ltd. 2013, 2015  All Rights Reserved\n" + //
                                         "\nUS Government Users Restricted Rights - Use, duplication or\n" + //
                                         "disclosure restricted by GSA ADP Schedule Contract with\n" + //
                                         "Sample Vendor Ltd.\n\n";

  @Override
  public Set<Class<?>> getClasses() {
    // The JAX-RS runtime instantiates the classes returned here and, by default, creates a new
    // instance for each request.
    Set<Class<?>> set = new HashSet<Class<?>>();

    // Add any API that needs to be exposed.
    set.add(UtilsResource.class);

    return set;
  }
}
