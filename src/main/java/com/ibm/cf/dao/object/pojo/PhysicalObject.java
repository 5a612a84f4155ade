/*
 * Models a physical object and is the one class here marked as a JAXB root element, so it can be
 * marshalled on its own as physicalObject; it extends CFObject and adds descriptive strings, time
 * fields and nested holders. An optional PaymentInstrument and the holders NetworkAccesses,
 * Registrations, PhysicalObjectAgreements and DigitalFingerprints hang off it, along with three
 * ObjectReferences for related objects, accounts and parties. All members are plain fields with
 * getters and setters and no checks, so building a full object means setting each nested holder
 * first and then filling its list.
 */
package com.ibm.cf.dao.object.pojo;

import com.ibm.cf.dao.common.pojo.CFObject;
import com.ibm.cf.dao.common.pojo.ObjectReferences;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "physicalObject")
@XmlAccessorType(XmlAccessType.FIELD)
public class PhysicalObject extends CFObject {
	/**
	 * Under field access the field names become the XML element names, so renaming a field changes
	 * the marshalled form.
	 */
	private String name;
	private String description;
	private String objectType;
	private String objectModel;
	private String objectMake;
	private String objectColor;
	private String identifier;
	/**
	 * All three timestamps are unparsed Strings; nothing orders timestampMinimum before
	 * timestampMaximum or keeps timestamp between them.
	 */
	private String timestamp;
	private String timestampMinimum;
	private String timestampMaximum;
	/**
	 * A single instrument rather than a list; this and each nested holder below start null and are
	 * only non-null once a caller or unmarshalling sets them.
	 */
	private PaymentInstrument paymentInstrument;
	private DigitalFingerprints digitalFingerprints;
	private NetworkAccesses networkAccesses;
	private Registrations registrations;
	private PhysicalObjectAgreements physicalObjectAgreements;
	/**
	 * Three fields share the ObjectReferences type and are told apart only by field name, so
	 * passing a value to the wrong one of their setters is not caught by the compiler.
	 */
	private ObjectReferences physicalObjectRelationships;
	private ObjectReferences accountReferences;
	private ObjectReferences partyReferences;

	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public String getDescription() { return description; }
	public void setDescription(String description) { this.description = description; }
	public String getObjectType() { return objectType; }
	public void setObjectType(String objectType) { this.objectType = objectType; }
	public String getObjectModel() { return objectModel; }
	public void setObjectModel(String objectModel) { this.objectModel = objectModel; }
	public String getObjectMake() { return objectMake; }
	public void setObjectMake(String objectMake) { this.objectMake = objectMake; }
	public String getObjectColor() { return objectColor; }
	public void setObjectColor(String objectColor) { this.objectColor = objectColor; }
	public String getIdentifier() { return identifier; }
	public void setIdentifier(String identifier) { this.identifier = identifier; }
	public String getTimestamp() { return timestamp; }
	public void setTimestamp(String timestamp) { this.timestamp = timestamp; }
	public String getTimestampMinimum() { return timestampMinimum; }
	public void setTimestampMinimum(String timestampMinimum) { this.timestampMinimum = timestampMinimum; }
	public String getTimestampMaximum() { return timestampMaximum; }
	public void setTimestampMaximum(String timestampMaximum) { this.timestampMaximum = timestampMaximum; }
	public PaymentInstrument getPaymentInstrument() { return paymentInstrument; }
	public void setPaymentInstrument(PaymentInstrument paymentInstrument) { this.paymentInstrument = paymentInstrument; }
	public DigitalFingerprints getDigitalFingerprints() { return digitalFingerprints; }
	public void setDigitalFingerprints(DigitalFingerprints digitalFingerprints) { this.digitalFingerprints = digitalFingerprints; }
	public NetworkAccesses getNetworkAccesses() { return networkAccesses; }
	public void setNetworkAccesses(NetworkAccesses networkAccesses) { this.networkAccesses = networkAccesses; }
	public Registrations getRegistrations() { return registrations; }
	public void setRegistrations(Registrations registrations) { this.registrations = registrations; }
	public PhysicalObjectAgreements getPhysicalObjectAgreements() { return physicalObjectAgreements; }
	public void setPhysicalObjectAgreements(PhysicalObjectAgreements physicalObjectAgreements) { this.physicalObjectAgreements = physicalObjectAgreements; }
	public ObjectReferences getPhysicalObjectRelationships() { return physicalObjectRelationships; }
	public void setPhysicalObjectRelationships(ObjectReferences physicalObjectRelationships) { this.physicalObjectRelationships = physicalObjectRelationships; }
	public ObjectReferences getAccountReferences() { return accountReferences; }
	public void setAccountReferences(ObjectReferences accountReferences) { this.accountReferences = accountReferences; }
	public ObjectReferences getPartyReferences() { return partyReferences; }
	public void setPartyReferences(ObjectReferences partyReferences) { this.partyReferences = partyReferences; }
}
