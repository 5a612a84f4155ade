/*
 * Gives the party, account, transaction, event, physical-object and group beans one abstract base
 * that holds the identity fields and attached data they share. The XmlSeeAlso list makes a JAXB
 * context built from this base also know those six subclasses, so a value typed CFObject is
 * marshalled and unmarshalled as its concrete type. All fields start null and are exposed through
 * plain one-line accessors.
 */
package com.ibm.cf.dao.common.pojo;

import com.ibm.cf.dao.account.pojo.Account;
import com.ibm.cf.dao.event.pojo.Event;
import com.ibm.cf.dao.group.pojo.Group;
import com.ibm.cf.dao.object.pojo.PhysicalObject;
import com.ibm.cf.dao.party.pojo.PartyPOJO;
import com.ibm.cf.dao.transaction.pojo.Transaction;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlSeeAlso;

/** The common type of the business objects of the fact store, with the members they all have. */
@XmlSeeAlso({ PartyPOJO.class, Account.class, Transaction.class, Event.class, PhysicalObject.class, Group.class })
@XmlAccessorType(XmlAccessType.FIELD)
public abstract class CFObject {
	// Two id pairs coexist: id with systemId, and remoteKey with remoteSystemId. Each setter sets
	// one field alone, so nothing keeps a pair complete.
	private Long id;
	private Long systemId;
	private String remoteKey;
	private Long remoteSystemId;
	// Both fraud flags are Boolean, so null (unknown) differs from false, and testing one directly
	// in an if statement throws NullPointerException when it is null.
	private Boolean pastConfirmedFraud;
	private Boolean pastSuspectedFraud;
	// Each attached collection is a wrapper that stays null until set, unlike the inner lists of
	// Annotations and CaseReferences, which start empty.
	private Properties properties;
	private Locations locations;
	private ValueAssessments valueAssessments;
	private FraudAssessments fraudAssessments;
	private Annotations annotations;
	// Uses the common-package CaseReferences of audit CaseReference entries, not the case-package
	// reference classes.
	private CaseReferences caseReferences;

	public Long getId() { return id; }
	public void setId(Long id) { this.id = id; }
	public Long getSystemId() { return systemId; }
	public void setSystemId(Long systemId) { this.systemId = systemId; }
	public String getRemoteKey() { return remoteKey; }
	public void setRemoteKey(String remoteKey) { this.remoteKey = remoteKey; }
	public Long getRemoteSystemId() { return remoteSystemId; }
	public void setRemoteSystemId(Long remoteSystemId) { this.remoteSystemId = remoteSystemId; }
	public Boolean getPastConfirmedFraud() { return pastConfirmedFraud; }
	public void setPastConfirmedFraud(Boolean pastConfirmedFraud) { this.pastConfirmedFraud = pastConfirmedFraud; }
	public Boolean getPastSuspectedFraud() { return pastSuspectedFraud; }
	public void setPastSuspectedFraud(Boolean pastSuspectedFraud) { this.pastSuspectedFraud = pastSuspectedFraud; }
	public Properties getProperties() { return properties; }
	public void setProperties(Properties properties) { this.properties = properties; }
	public Locations getLocations() { return locations; }
	public void setLocations(Locations locations) { this.locations = locations; }
	public ValueAssessments getValueAssessments() { return valueAssessments; }
	public void setValueAssessments(ValueAssessments valueAssessments) { this.valueAssessments = valueAssessments; }
	public FraudAssessments getFraudAssessments() { return fraudAssessments; }
	public void setFraudAssessments(FraudAssessments fraudAssessments) { this.fraudAssessments = fraudAssessments; }
	public Annotations getAnnotations() { return annotations; }
	public void setAnnotations(Annotations annotations) { this.annotations = annotations; }
	public CaseReferences getCaseReferences() { return caseReferences; }
	public void setCaseReferences(CaseReferences caseReferences) { this.caseReferences = caseReferences; }
}
