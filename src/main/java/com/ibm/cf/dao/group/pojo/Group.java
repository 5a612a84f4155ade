package com.ibm.cf.dao.group.pojo;

import com.ibm.cf.ObjectType;
import com.ibm.cf.dao.common.pojo.Annotations;
import com.ibm.cf.dao.common.pojo.CFObject;
import com.ibm.cf.dao.common.pojo.CaseReferences;
import com.ibm.cf.dao.common.pojo.FraudAssessments;
import com.ibm.cf.dao.common.pojo.Locations;
import com.ibm.cf.dao.common.pojo.ObjectRef;
import com.ibm.cf.dao.common.pojo.Properties;
import com.ibm.cf.dao.common.pojo.ValueAssessments;

import java.util.List;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "Group")
public class Group extends CFObject {

	private Long id;
	private Long systemId;
	private String remoteKey;
	private Long remoteSystemId;
	private Boolean pastConfirmedFraud;
	private Boolean pastSuspectedFraud;
	private Properties properties;
	private Locations locations;
	private ValueAssessments valueAssessments;
	private FraudAssessments fraudAssessments;
	private Annotations annotations;
	private CaseReferences caseReferences;
	private String name;
	private String description;
	private String timestamp;
	private String timestampMinimum;
	private String timestampMaximum;
	private List<ObjectRef> objects;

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
	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public String getDescription() { return description; }
	public void setDescription(String description) { this.description = description; }
	public String getTimestamp() { return timestamp; }
	public void setTimestamp(String timestamp) { this.timestamp = timestamp; }
	public String getTimestampMinimum() { return timestampMinimum; }
	public void setTimestampMinimum(String timestampMinimum) { this.timestampMinimum = timestampMinimum; }
	public String getTimestampMaximum() { return timestampMaximum; }
	public void setTimestampMaximum(String timestampMaximum) { this.timestampMaximum = timestampMaximum; }
	public List<ObjectRef> getObjects() { return objects; }
	public void setObjects(List<ObjectRef> objects) { this.objects = objects; }

	/** The tables that hold the members of a group, by member type: local tables and their federated views. */
	public enum ObjectGroupReference {
		LOCAL_PARTY_GROUP_REFERENCE(ObjectType.PARTY, "CFFACT.T_PARTY_GROUP_REFERENCE", "PARTY_ID", "CFFACT.T_PARTY_GROUP"),
		LOCAL_ACCOUNT_GROUP_REFERENCE(ObjectType.ACCOUNT, "CFFACT.T_ACCOUNT_GROUP_REFERENCE", "ACCOUNT_ID", "CFFACT.T_ACCOUNT_GROUP"),
		LOCAL_TXN_GROUP_REFERENCE(ObjectType.TRANSACTION, "CFFACT.T_TRANSACTION_GROUP_REFERENCE", "TRANSACTION_ID", "CFFACT.T_TRANSACTION_GROUP"),
		FEDERATED_PARTY_GROUP_REFERENCE(ObjectType.PARTY, "CFFACT.PARTY_GROUP_REFERENCE", "PARTY_ID", "CFFACT.PARTY_GROUP"),
		FEDERATED_ACCOUNT_GROUP_REFERENCE(ObjectType.ACCOUNT, "CFFACT.ACCOUNT_GROUP_REFERENCE", "ACCOUNT_ID", "CFFACT.ACCOUNT_GROUP"),
		FEDERATED_TXN_GROUP_REFERENCE(ObjectType.TRANSACTION, "CFFACT.TRANSACTION_GROUP_REFERENCE", "TRANSACTION_ID", "CFFACT.TRANSACTION_GROUP");

		private final ObjectType type;
		private final String tableName, refColumnId, objGroupTypeTableName;

		ObjectGroupReference(ObjectType type, String tableName, String refColumnId, String objGroupTypeTableName) {
			this.type = type; this.tableName = tableName; this.refColumnId = refColumnId; this.objGroupTypeTableName = objGroupTypeTableName;
		}

		public ObjectType getType() { return type; }
		public String getTableName() { return tableName; }
		public String getRefColumnId() { return refColumnId; }
		public String getObjGroupTypeTableName() { return objGroupTypeTableName; }
	}
}
