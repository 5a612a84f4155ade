/*
 * JAXB-bound reference to a group by id and systemId, with a from timestamp and a to timestamp.
 */
package com.ibm.cf.dao.common.pojo;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public class GroupReference {
	/**
	 * The ids and both timestamps are Strings, so no numeric or date parsing and no range or
	 * ordering check happens here; callers convert or compare the text themselves.
	 */
	private String id;
	private String systemId;
	private String fromTimestamp;
	private String toTimestamp;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getSystemId() {
		return systemId;
	}

	public void setSystemId(String systemId) {
		this.systemId = systemId;
	}

	public String getFromTimestamp() {
		return fromTimestamp;
	}

	public void setFromTimestamp(String fromTimestamp) {
		this.fromTimestamp = fromTimestamp;
	}

	public String getToTimestamp() {
		return toTimestamp;
	}

	public void setToTimestamp(String toTimestamp) {
		this.toTimestamp = toTimestamp;
	}

}
