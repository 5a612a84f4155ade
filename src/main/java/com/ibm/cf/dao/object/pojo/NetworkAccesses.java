/*
 * Holds an ordered, growable list of NetworkAccess entries that starts empty; JAXB binds the list
 * field directly, and callers append through addNetworkAccess.
 */
package com.ibm.cf.dao.object.pojo;

import java.util.ArrayList;
import java.util.List;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

@XmlAccessorType(XmlAccessType.FIELD)
public class NetworkAccesses {
	private List<NetworkAccess> networkAccess = new ArrayList<NetworkAccess>();

	public List<NetworkAccess> getNetworkAccess() { return networkAccess; }
	public void addNetworkAccess(NetworkAccess value) { networkAccess.add(value); }
}
