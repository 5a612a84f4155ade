/*
 * Carries one object of an analysis request, which a caller fills either with the object's data in
 * objectData or with a key, objectId or remoteKey together with systemId. objectData is declared
 * as CFObject but holds one of six concrete classes. Both the XML element name and the JSON
 * wrapper key pick that class, so the @XmlElements and @JsonSubTypes lists must keep the same six
 * names for a message to read alike in both forms. Nothing here checks that exactly one way of
 * naming the object is filled in.
 */
package com.ibm.cf.common.message;

import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.ibm.cf.ObjectType;
import com.ibm.cf.dao.account.pojo.Account;
import com.ibm.cf.dao.common.pojo.CFObject;
import com.ibm.cf.dao.event.pojo.Event;
import com.ibm.cf.dao.group.pojo.Group;
import com.ibm.cf.dao.object.pojo.PhysicalObject;
import com.ibm.cf.dao.party.pojo.PartyPOJO;
import com.ibm.cf.dao.transaction.pojo.Transaction;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElements;

/** One object of an analysis request: either its data, or its key (id or remote key) in a system. */
@XmlAccessorType(XmlAccessType.FIELD)
public class SubmittedObject {
	private Long objectId;
	private Long systemId;
	private String remoteKey;
	/**
	 * objectType is a separate field; nothing here ties it to the class held in objectData.
	 */
	private ObjectType objectType;
	// The element (XML) or wrapper name (JSON) tells the kind of object, named as in ObjectType.
	@XmlElements({ @XmlElement(name = "party", type = PartyPOJO.class), @XmlElement(name = "account", type = Account.class),
		@XmlElement(name = "transaction", type = Transaction.class), @XmlElement(name = "event", type = Event.class),
		@XmlElement(name = "physical_object", type = PhysicalObject.class), @XmlElement(name = "group", type = Group.class) })
	@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.WRAPPER_OBJECT)
	@JsonSubTypes({ @JsonSubTypes.Type(value = PartyPOJO.class, name = "party"), @JsonSubTypes.Type(value = Account.class, name = "account"),
		@JsonSubTypes.Type(value = Transaction.class, name = "transaction"), @JsonSubTypes.Type(value = Event.class, name = "event"),
		@JsonSubTypes.Type(value = PhysicalObject.class, name = "physical_object"), @JsonSubTypes.Type(value = Group.class, name = "group") })
	private CFObject objectData;

	public Long getObjectId() { return objectId; }
	public void setObjectId(Long objectId) { this.objectId = objectId; }
	public Long getSystemId() { return systemId; }
	public void setSystemId(Long systemId) { this.systemId = systemId; }
	public String getRemoteKey() { return remoteKey; }
	public void setRemoteKey(String remoteKey) { this.remoteKey = remoteKey; }
	public ObjectType getObjectType() { return objectType; }
	public void setObjectType(ObjectType objectType) { this.objectType = objectType; }
	/**
	 * Returns the concrete subclass chosen when the message was read, for example an Account for
	 * an "account" element or wrapper key.
	 */
	public CFObject getObjectData() { return objectData; }
	public void setObjectData(CFObject objectData) { this.objectData = objectData; }
}
