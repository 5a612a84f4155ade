/*
 * Identifies one party in an agreement role by an id and systemId pair of nullable Longs, with no
 * other data or checks.
 */
package com.ibm.cf.dao.object.pojo;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

@XmlAccessorType(XmlAccessType.FIELD)
public class PhysicalObjectAgreementRoleParty {
	private Long id;
	private Long systemId;

	public Long getId() { return id; }
	public void setId(Long id) { this.id = id; }
	public Long getSystemId() { return systemId; }
	public void setSystemId(Long systemId) { this.systemId = systemId; }
}
