/*
 * Represents a party, individual or organization, as the XML root element "party", with fields
 * bound directly and shared object attributes inherited from CFObject. Scalar fields hold a
 * registered number, three timestamps with their bounds, and several counters. The object fields
 * hold the child sections: names, addresses, individual or organization details, contacts,
 * identifications, account roles, and references to related objects, transactions, events and
 * groups. TypeSearchPOJO.add reads the individual flag of each party to decide whether it goes to
 * its individuals list or its organizations list.
 */
package com.ibm.cf.dao.party.pojo;

import com.ibm.cf.dao.common.pojo.AddressesPOJO;
import com.ibm.cf.dao.common.pojo.CFObject;
import com.ibm.cf.dao.common.pojo.GroupReferences;
import com.ibm.cf.dao.common.pojo.ObjectReferences;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "party")
@XmlAccessorType(XmlAccessType.FIELD)
public class PartyPOJO extends CFObject {
	/**
	 * A primitive boolean that defaults to false, so a party whose flag was never set is filed
	 * under organizations by TypeSearchPOJO.add.
	 */
	private boolean individual;
	private String registeredNumber;
	/**
	 * Each of the three timestamps has separate Minimum and Maximum string siblings; this class
	 * parses none of them and keeps no ordering between a value and its bounds.
	 */
	private String timestamp;
	private String timestampMinimum;
	private String timestampMaximum;
	private String revTimestamp;
	private String revTimestampMinimum;
	private String revTimestampMaximum;
	private String nextRevTimestamp;
	private String nextRevTimestampMinimum;
	private String nextRevTimestampMaximum;
	/**
	 * The counters are boxed Integers, so a null (not supplied) stays distinct from a reported
	 * zero.
	 */
	private Integer finStmt;
	private Integer declCount;
	private Integer sarCount;
	private Integer txAlertCount;
	private Integer bankReferenceRecvd;
	private Integer lawEnfCount;
	/**
	 * The child sections start null, so a section that was never set marshals as absent rather
	 * than as an empty wrapper.
	 */
	private NamesPOJO names;
	private AddressesPOJO addresses;
	/**
	 * individualData and organization are independent fields, so both may be set or both left
	 * null. TypeSearchPOJO.add files the party by the individual flag alone, not by which of these
	 * is present.
	 */
	private IndividualPOJO individualData;
	private OrganizationPOJO organization;
	private ContactPoints contacts;
	private IdentificationsPOJO identifications;
	private AccountRolesPOJO accountRoles;
	/**
	 * Four fields share the ObjectReferences type and are told apart only by field name. With
	 * field access, each one becomes its own element.
	 */
	private ObjectReferences relationships;
	private ObjectReferences objectReferences;
	private ObjectReferences txnRoles;
	private ObjectReferences eventRoles;
	private GroupReferences groupReferences;

	public boolean isIndividual() { return individual; }
	public void setIndividual(boolean individual) { this.individual = individual; }
	public String getRegisteredNumber() { return registeredNumber; }
	public void setRegisteredNumber(String registeredNumber) { this.registeredNumber = registeredNumber; }
	public String getTimestamp() { return timestamp; }
	public void setTimestamp(String timestamp) { this.timestamp = timestamp; }
	public String getTimestampMinimum() { return timestampMinimum; }
	public void setTimestampMinimum(String timestampMinimum) { this.timestampMinimum = timestampMinimum; }
	public String getTimestampMaximum() { return timestampMaximum; }
	public void setTimestampMaximum(String timestampMaximum) { this.timestampMaximum = timestampMaximum; }
	public String getRevTimestamp() { return revTimestamp; }
	public void setRevTimestamp(String revTimestamp) { this.revTimestamp = revTimestamp; }
	public String getRevTimestampMinimum() { return revTimestampMinimum; }
	public void setRevTimestampMinimum(String revTimestampMinimum) { this.revTimestampMinimum = revTimestampMinimum; }
	public String getRevTimestampMaximum() { return revTimestampMaximum; }
	public void setRevTimestampMaximum(String revTimestampMaximum) { this.revTimestampMaximum = revTimestampMaximum; }
	public String getNextRevTimestamp() { return nextRevTimestamp; }
	public void setNextRevTimestamp(String nextRevTimestamp) { this.nextRevTimestamp = nextRevTimestamp; }
	public String getNextRevTimestampMinimum() { return nextRevTimestampMinimum; }
	public void setNextRevTimestampMinimum(String nextRevTimestampMinimum) { this.nextRevTimestampMinimum = nextRevTimestampMinimum; }
	public String getNextRevTimestampMaximum() { return nextRevTimestampMaximum; }
	public void setNextRevTimestampMaximum(String nextRevTimestampMaximum) { this.nextRevTimestampMaximum = nextRevTimestampMaximum; }
	public Integer getFinStmt() { return finStmt; }
	public void setFinStmt(Integer finStmt) { this.finStmt = finStmt; }
	public Integer getDeclCount() { return declCount; }
	public void setDeclCount(Integer declCount) { this.declCount = declCount; }
	/**
	 * From the accessor name getSARCount, Jackson would derive a property name other than
	 * sarCount. The annotation pins the JSON name to match the field, while JAXB still binds the
	 * field itself.
	 */
	@com.fasterxml.jackson.annotation.JsonProperty("sarCount")
	public Integer getSARCount() { return sarCount; }
	public void setSARCount(Integer sarCount) { this.sarCount = sarCount; }
	public Integer getTxAlertCount() { return txAlertCount; }
	public void setTxAlertCount(Integer txAlertCount) { this.txAlertCount = txAlertCount; }
	public Integer getBankReferenceRecvd() { return bankReferenceRecvd; }
	public void setBankReferenceRecvd(Integer bankReferenceRecvd) { this.bankReferenceRecvd = bankReferenceRecvd; }
	public Integer getLawEnfCount() { return lawEnfCount; }
	public void setLawEnfCount(Integer lawEnfCount) { this.lawEnfCount = lawEnfCount; }
	public NamesPOJO getNames() { return names; }
	public void setNames(NamesPOJO names) { this.names = names; }
	public AddressesPOJO getAddresses() { return addresses; }
	public void setAddresses(AddressesPOJO addresses) { this.addresses = addresses; }
	public IndividualPOJO getIndividualData() { return individualData; }
	public void setIndividualData(IndividualPOJO individualData) { this.individualData = individualData; }
	public OrganizationPOJO getOrganization() { return organization; }
	public void setOrganization(OrganizationPOJO organization) { this.organization = organization; }
	public ContactPoints getContacts() { return contacts; }
	public void setContacts(ContactPoints contacts) { this.contacts = contacts; }
	public IdentificationsPOJO getIdentifications() { return identifications; }
	public void setIdentifications(IdentificationsPOJO identifications) { this.identifications = identifications; }
	public AccountRolesPOJO getAccountRoles() { return accountRoles; }
	public void setAccountRoles(AccountRolesPOJO accountRoles) { this.accountRoles = accountRoles; }
	public ObjectReferences getRelationships() { return relationships; }
	public void setRelationships(ObjectReferences relationships) { this.relationships = relationships; }
	public ObjectReferences getObjectReferences() { return objectReferences; }
	public void setObjectReferences(ObjectReferences objectReferences) { this.objectReferences = objectReferences; }
	public ObjectReferences getTxnRoles() { return txnRoles; }
	public void setTxnRoles(ObjectReferences txnRoles) { this.txnRoles = txnRoles; }
	public ObjectReferences getEventRoles() { return eventRoles; }
	public void setEventRoles(ObjectReferences eventRoles) { this.eventRoles = eventRoles; }
	public GroupReferences getGroupReferences() { return groupReferences; }
	public void setGroupReferences(GroupReferences groupReferences) { this.groupReferences = groupReferences; }
}
