package com.ibm.cf.filenet.p8.definition;

import com.filenet.api.core.IndependentlyPersistableObject;
import com.filenet.api.core.ObjectStore;
import com.filenet.api.core.UpdatingBatch;

import java.util.Map;

/**
 * ObjectDefinition is the base interface for the creation of all cfaccelerator base objects<br>
 * Objects that can be persisted implement this interface
 */
public interface ObjectDefinition {
	public static String copyrights = "Licensed Materials -- Property of Examplesoft\n(c) Copyright Examplesoft Corp. 2014\nUS Government Users Restricted Rights -Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Examplesoft Corp.";
	/**
	 * The created object is placed in the cache under this key, where other definitions look it
	 * up.
	 */
	public String getName();
	/**
	 * An implementation may read objects already created from the cache. It either queues its
	 * object in updatingBatch or saves it directly.
	 */
	public IndependentlyPersistableObject create(ObjectStore os, UpdatingBatch updatingBatch, Map<String, IndependentlyPersistableObject> cache);
}
