/*
 * One typed link from a mapping element to another element: the referenced id and a stereotype,
 * which MappingElementPOJO compares to "source" and "target".
 */
package com.ibm.cf.dao.data_import.pojo;

import com.fasterxml.jackson.annotation.JsonView;

/**
 * Belongs to GetView, like the mapping element that holds it.
 */
@JsonView(MappingJSONViews.GetView.class)
public class MappingElementRef {

	private Long reference_element_id;
	private String reference_stereotype;

	public Long getReference_element_id() { return reference_element_id; }
	public void setReference_element_id(Long reference_element_id) { this.reference_element_id = reference_element_id; }
	public String getReference_stereotype() { return reference_stereotype; }
	public void setReference_stereotype(String reference_stereotype) { this.reference_stereotype = reference_stereotype; }
}
