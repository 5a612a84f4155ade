package com.ibm.cf.rest.fact.application;

import com.ibm.cf.rest.fact.resources.AccountTypesResource;
import com.ibm.cf.rest.fact.resources.AssessmentResource;
import com.ibm.cf.rest.fact.resources.CaseResource;
import com.ibm.cf.rest.fact.resources.EventTypesResource;
import com.ibm.cf.rest.fact.resources.FactStore;
import com.ibm.cf.rest.fact.resources.FraudAssessmentValuesResource;
import com.ibm.cf.rest.fact.resources.PhysObjTypesResource;
import com.ibm.cf.rest.fact.resources.TransactionTypesResource;

import java.util.HashSet;
import java.util.Set;

import javax.ws.rs.core.Application;

/**
 * This class extends the class javax.ws.rs.core.Application. Hence it must implement getSingletons() and/or getClasses() method
 * . This class is used to specify root resource and provider classes.
 */

public class RESTApplication extends Application {
	public static final String COPYRIGHT = "\n\n" //$NON-NLS-1$
			+ "Licensed Materials - Property of Acme\n\n" //$NON-NLS-1$
			+ "PID 5725-P56\n\n" //$NON-NLS-1$
			+ "(C) Copyright Acme Ltd. 2013, 2015  All Rights Reserved\n\n" //$NON-NLS-1$
			+ "US Government Users Restricted Rights - Use, duplication or\n" //$NON-NLS-1$
			+ "disclosure restricted by GSA ADP Schedule Contract with\n" //$NON-NLS-1$
			+ "Acme Ltd.\n\n"; //$NON-NLS-1$

	/**
	 * Classes returned here, rather than instances from getSingletons, are created by the JAX-RS
	 * runtime per request by default. A resource class left out of this set is not served by this
	 * application.
	 */
	@Override
	public Set<Class<?>> getClasses() {
		// create a new HashSet in which we can put the Resources
		Set<Class<?>> resources = new HashSet<Class<?>>();
		// The HashSet drops duplicates and keeps no order, so the order of these adds has no
		// effect.
		resources.add(FactStore.class);
		resources.add(AccountTypesResource.class);
		resources.add(EventTypesResource.class);
		resources.add(PhysObjTypesResource.class);
		resources.add(TransactionTypesResource.class);
		resources.add(FraudAssessmentValuesResource.class);
		resources.add(AssessmentResource.class);
		resources.add(CaseResource.class);
		

		return resources;
	}

}
