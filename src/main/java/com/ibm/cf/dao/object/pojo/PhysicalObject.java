package com.ibm.cf.dao.object.pojo;

import com.ibm.cf.dao.common.pojo.Annotations;
import com.ibm.cf.dao.common.pojo.CFObject;
import com.ibm.cf.dao.common.pojo.CaseReferences;
import com.ibm.cf.dao.common.pojo.FraudAssessments;
import com.ibm.cf.dao.common.pojo.Locations;
import com.ibm.cf.dao.common.pojo.ObjectReferences;
import com.ibm.cf.dao.common.pojo.Properties;
import com.ibm.cf.dao.common.pojo.ValueAssessments;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "physicalObject")
@XmlAccessorType(XmlAccessType.FIELD)
public class PhysicalObject extends CFObject {
	private Long id;
	private Long systemId;
	private String name;
	private String description;
	private String objectType;
	private String objectModel;
	private String objectMake;
	private String objectColor;
	private String identifier;
	private String timestamp;
	private String timestampMinimum;
	private String timestampMaximum;
	private String remoteKey;
	private Long remoteSystemId;
	private Boolean pastConfirmedFraud;
	private Boolean pastSuspectedFraud;
	private Properties properties;
	private PaymentInstrument paymentInstrument;
	private DigitalFingerprints digitalFingerprints;
	private NetworkAccesses networkAccesses;
	private Registrations registrations;
	private PhysicalObjectAgreements physicalObjectAgreements;
	private ObjectReferences physicalObjectRelationships;
	private ObjectReferences accountReferences;
	private ObjectReferences partyReferences;
	private FraudAssessments fraudAssessments;
	private ValueAssessments valueAssessments;
	private Locations locations;
	private Annotations annotations;
	private CaseReferences caseReferences;

	public Long getId() { return id; }
	public void setId(Long id) { this.id = id; }
	public Long getSystemId() { return systemId; }
	public void setSystemId(Long systemId) { this.systemId = systemId; }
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
	public FraudAssessments getFraudAssessments() { return fraudAssessments; }
	public void setFraudAssessments(FraudAssessments fraudAssessments) { this.fraudAssessments = fraudAssessments; }
	public ValueAssessments getValueAssessments() { return valueAssessments; }
	public void setValueAssessments(ValueAssessments valueAssessments) { this.valueAssessments = valueAssessments; }
	public Locations getLocations() { return locations; }
	public void setLocations(Locations locations) { this.locations = locations; }
	public Annotations getAnnotations() { return annotations; }
	public void setAnnotations(Annotations annotations) { this.annotations = annotations; }
	public CaseReferences getCaseReferences() { return caseReferences; }
	public void setCaseReferences(CaseReferences caseReferences) { this.caseReferences = caseReferences; }
}
