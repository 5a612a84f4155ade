/*
 * Wraps a list of RelationInstance objects as the root element RelationInstances. The list starts
 * null and is only replaced wholesale through the setter, since there is no add method.
 */
package com.ibm.cf.dao.relation.pojo;

import java.util.List;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "RelationInstances")
public class RelationInstances {

	private List<RelationInstance> relationInstances;

	public List<RelationInstance> getRelationInstances() { return relationInstances; }
	public void setRelationInstances(List<RelationInstance> relationInstances) { this.relationInstances = relationInstances; }
}
