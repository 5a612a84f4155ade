/*
 * Wraps search results in a list marshalled as networkSearchResults; add appends without checking
 * for duplicates, so a repeated result appears twice unless the caller checks first.
 */
package com.ibm.cf.dao.networksearch.pojo;

import java.util.ArrayList;
import java.util.List;

@javax.xml.bind.annotation.XmlRootElement(name = "networkSearchResults")
public class NetworkSearchResultsPOJO {

	private List<NetworkSearchResultPOJO> results = new ArrayList<NetworkSearchResultPOJO>();

	public List<NetworkSearchResultPOJO> getResults() { return results; }
	public void setResults(List<NetworkSearchResultPOJO> results) { this.results = results; }

	public void add(NetworkSearchResultPOJO r) { results.add(r); }
}
