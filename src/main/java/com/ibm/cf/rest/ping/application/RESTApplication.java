/*
 * Tells the JAX-RS runtime which resource classes this application serves; getClasses returns only
 * the ping resource, so no other endpoint is exposed here.
 */
package com.ibm.cf.rest.ping.application;

import com.ibm.cf.rest.ping.resources.PingResource;

import java.util.HashSet;
import java.util.Set;

import javax.ws.rs.core.Application;

/**
 * The RESTful Application
 *
 */

public class RESTApplication extends Application {
   public static final String COPYRIGHT = "\n\n" +
         "Licensed Materials - Property of IBM\n\n" +
         "PID 5725-P56\n\n" +
         "(C) Copyright IBM Corp. 2013, 2015  All Rights Reserved\n\n" +
         "US Government Users Restricted Rights - Use, duplication or\n" +
         "disclosure restricted by GSA ADP Schedule Contract with\n" +
         "IBM Corp.\n\n";

   @Override
   public Set<Class<?>> getClasses() {
      // A new set is built on each call; a further resource needs one more add before the return.
      final Set<Class<?>> classes = new HashSet<Class<?>>();
      // register resources
      classes.add(PingResource.class);
      return classes;
   }
}
