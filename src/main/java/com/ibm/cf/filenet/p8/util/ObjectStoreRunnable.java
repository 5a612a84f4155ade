/*
 * Declares work done against a content engine domain and object store that returns a T;
 * ECMUploadContentPack implements it with a list of strings.
 */
package com.ibm.cf.filenet.p8.util;

import com.filenet.api.core.Domain;
import com.filenet.api.core.ObjectStore;

public interface ObjectStoreRunnable<T> {
	public static String copyrights = "Licensed Materials -- Property of Acme Software\n(c) Copyright Acme Software Inc. 2014\nUS Government Users Restricted Rights -Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Acme Software Inc.";
	
    public T run(Domain d, ObjectStore os);
    

}
