/*
 * Top-level network search request: a list of search nodes plus optional ordering and pagination.
 * The node list starts empty, while order and pagination stay null until set, so callers must
 * check those two before reading them.
 */
package com.ibm.cf.dao.networksearch.pojo;

import java.util.ArrayList;
import java.util.List;

public class NetworkSearchRequestPOJO {

	private List<SearchNodePOJO> networkSearch = new ArrayList<SearchNodePOJO>();
	private OrderPOJO order;
	private PagePOJO pagination;

	public List<SearchNodePOJO> getNetworkSearch() { return networkSearch; }
	public void setNetworkSearch(List<SearchNodePOJO> networkSearch) { this.networkSearch = networkSearch; }
	public OrderPOJO getOrder() { return order; }
	public void setOrder(OrderPOJO order) { this.order = order; }
	public PagePOJO getPagination() { return pagination; }
	public void setPagination(PagePOJO pagination) { this.pagination = pagination; }
}
