/*
 * Holds the answer to a search, as the root element searchResults: a more-data flag, a list of
 * GenericDataPOJO rows, and a TypeSearchPOJO whose typed lists are filled through its own add
 * method. Both containers are created up front, so the getters return non-null until a setter
 * replaces them.
 */
package com.ibm.cf.dao.search.pojo;

import com.ibm.cf.dao.common.pojo.GenericDataPOJO;

import java.util.ArrayList;
import java.util.List;

@javax.xml.bind.annotation.XmlRootElement(name = "searchResults")
public class SearchResultsPOJO {

	private boolean moreDataAvailable;
	private List<GenericDataPOJO> genericData = new ArrayList<GenericDataPOJO>();
	private TypeSearchPOJO results = new TypeSearchPOJO();

	public boolean getMoreDataAvailable() { return moreDataAvailable; }
	public void setMoreDataAvailable(boolean moreDataAvailable) { this.moreDataAvailable = moreDataAvailable; }
	public List<GenericDataPOJO> getGenericData() { return genericData; }
	public void setGenericData(List<GenericDataPOJO> genericData) { this.genericData = genericData; }
	public TypeSearchPOJO getResults() { return results; }
	public void setResults(TypeSearchPOJO results) { this.results = results; }

	/**
	 * Appends to whichever list is current, including one supplied through setGenericData.
	 */
	public void add(GenericDataPOJO data) { genericData.add(data); }
}
