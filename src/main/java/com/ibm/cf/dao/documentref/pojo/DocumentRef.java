/*
 * Reference to a document: its own id, the id of its system, its URI, a timestamp with minimum and
 * maximum companions, a remote key with a remote system id, and attached properties, value
 * assessments and fraud assessments. JAXB marshals it under the root element DocumentRef. With no
 * access type annotation, JAXB's default access binds it through the public getter and setter
 * pairs.
 */
package com.ibm.cf.dao.documentref.pojo;

import com.ibm.cf.dao.common.pojo.FraudAssessments;
import com.ibm.cf.dao.common.pojo.Properties;
import com.ibm.cf.dao.common.pojo.ValueAssessments;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "DocumentRef")
public class DocumentRef {

	private Long id;
	private Long systemId;
	private String uri;
	private String timestamp;
	/**
	 * timestampMinimum and timestampMaximum are separate strings beside timestamp; nothing here
	 * parses them or checks that they bound it.
	 */
	private String timestampMinimum;
	private String timestampMaximum;
	/**
	 * remoteKey and remoteSystemId are set independently, and nothing here requires one when the
	 * other is present.
	 */
	private String remoteKey;
	private Long remoteSystemId;
	private Properties properties;
	private ValueAssessments valueAssessments;
	private FraudAssessments fraudAssessments;

	public Long getId() { return id; }
	public void setId(Long id) { this.id = id; }
	public Long getSystemId() { return systemId; }
	public void setSystemId(Long systemId) { this.systemId = systemId; }
	public String getUri() { return uri; }
	public void setUri(String uri) { this.uri = uri; }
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
	public Properties getProperties() { return properties; }
	public void setProperties(Properties properties) { this.properties = properties; }
	public ValueAssessments getValueAssessments() { return valueAssessments; }
	public void setValueAssessments(ValueAssessments valueAssessments) { this.valueAssessments = valueAssessments; }
	public FraudAssessments getFraudAssessments() { return fraudAssessments; }
	public void setFraudAssessments(FraudAssessments fraudAssessments) { this.fraudAssessments = fraudAssessments; }
}
