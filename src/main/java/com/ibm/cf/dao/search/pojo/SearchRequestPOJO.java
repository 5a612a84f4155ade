/*
 * Describes one search request, marshalled as the root element searchRequest. searchType names the
 * kind of search, while the terms list, the cross-type criteria and the typed TypeSearchPOJO sit
 * in separate slots that the class itself does not tie to searchType. offset and count bound the
 * slice of results, and typeFilter and fullobject are carried along as given.
 */
package com.ibm.cf.dao.search.pojo;

import java.util.List;

@javax.xml.bind.annotation.XmlRootElement(name = "searchRequest")
public class SearchRequestPOJO {

	private SearchType searchType;
	private List<String> searchTerms;
	private CrossTypeSearchPOJO crossTypeSearch;
	private TypeSearchPOJO typePOJO;
	private String typeFilter;
	/**
	 * offset defaults to 0L while count is left null, so on a freshly built request only count can
	 * be absent, unless a caller sets offset to null explicitly.
	 */
	private Long offset = 0L;
	private Long count;
	private boolean fullobject;

	public SearchType getSearchType() { return searchType; }
	public void setSearchType(SearchType searchType) { this.searchType = searchType; }
	public List<String> getSearchTerms() { return searchTerms; }
	public void setSearchTerms(List<String> searchTerms) { this.searchTerms = searchTerms; }
	public CrossTypeSearchPOJO getCrossTypeSearch() { return crossTypeSearch; }
	public void setCrossTypeSearch(CrossTypeSearchPOJO crossTypeSearch) { this.crossTypeSearch = crossTypeSearch; }
	public TypeSearchPOJO getTypePOJO() { return typePOJO; }
	public void setTypePOJO(TypeSearchPOJO typePOJO) { this.typePOJO = typePOJO; }
	public String getTypeFilter() { return typeFilter; }
	public void setTypeFilter(String typeFilter) { this.typeFilter = typeFilter; }
	public Long getOffset() { return offset; }
	public void setOffset(Long offset) { this.offset = offset; }
	public Long getCount() { return count; }
	public void setCount(Long count) { this.count = count; }
	public boolean isFullobject() { return fullobject; }
	public void setFullobject(boolean fullobject) { this.fullobject = fullobject; }

	/**
	 * The constants are lowercase, and JAXB and Jackson by default match enum values by constant
	 * name, so incoming text must use exactly these spellings.
	 */
	public enum SearchType { crosstypesearch, genericsearch, lastupdated, typesearch }
}
