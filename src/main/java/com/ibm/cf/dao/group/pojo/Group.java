/*
 * Group record, marshalled by JAXB as Group, that adds a name, a description, a timestamp with
 * minimum and maximum companions, and a list of member object references to what CFObject holds.
 * The nested enum ObjectGroupReference pairs each member type (party, account, transaction) with
 * the table names and id column a query needs. It gives one entry for local tables and one for
 * federated views, so code can pick the table by type and scope instead of writing names inline.
 */
package com.ibm.cf.dao.group.pojo;

import com.ibm.cf.ObjectType;
import com.ibm.cf.dao.common.pojo.CFObject;
import com.ibm.cf.dao.common.pojo.ObjectRef;

import java.util.List;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "Group")
public class Group extends CFObject {

	private String name;
	private String description;
	private String timestamp;
	private String timestampMinimum;
	private String timestampMaximum;
	private List<ObjectRef> objects;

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
	/**
	 * Stores the caller's list itself, so later changes to that list show through getObjects.
	 */
	public void setObjects(List<ObjectRef> objects) { this.objects = objects; }

	/** The tables that hold the members of a group, by member type: local tables and their federated views. */
	public enum ObjectGroupReference {
		/**
		 * Local entries name tables with a T_ prefix and federated entries use the same names
		 * without it; both entries for one type share the reference column, for example PARTY_ID
		 * for the two party entries.
		 */
		LOCAL_PARTY_GROUP_REFERENCE(ObjectType.PARTY, "CFFACT.T_PARTY_GROUP_REFERENCE", "PARTY_ID", "CFFACT.T_PARTY_GROUP"),
		LOCAL_ACCOUNT_GROUP_REFERENCE(ObjectType.ACCOUNT, "CFFACT.T_ACCOUNT_GROUP_REFERENCE", "ACCOUNT_ID", "CFFACT.T_ACCOUNT_GROUP"),
		LOCAL_TXN_GROUP_REFERENCE(ObjectType.TRANSACTION, "CFFACT.T_TRANSACTION_GROUP_REFERENCE", "TRANSACTION_ID", "CFFACT.T_TRANSACTION_GROUP"),
		FEDERATED_PARTY_GROUP_REFERENCE(ObjectType.PARTY, "CFFACT.PARTY_GROUP_REFERENCE", "PARTY_ID", "CFFACT.PARTY_GROUP"),
		FEDERATED_ACCOUNT_GROUP_REFERENCE(ObjectType.ACCOUNT, "CFFACT.ACCOUNT_GROUP_REFERENCE", "ACCOUNT_ID", "CFFACT.ACCOUNT_GROUP"),
		FEDERATED_TXN_GROUP_REFERENCE(ObjectType.TRANSACTION, "CFFACT.TRANSACTION_GROUP_REFERENCE", "TRANSACTION_ID", "CFFACT.TRANSACTION_GROUP");

		private final ObjectType type;
		/**
		 * Every field is final and set once by the constructor, so these constants cannot change
		 * at run time.
		 */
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
