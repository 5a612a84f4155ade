/*
 * Event record, marshalled by JAXB under the root element Event, that adds a name, description,
 * type and payload, five time values and four groups of object references to what CFObject
 * carries. Each time value (planned start, planned end, actual start, actual end and timestamp) is
 * a string with its own Minimum and Maximum companion strings, all set and read on their own. The
 * class only holds state: no method validates, parses or relates one field to another, so any
 * ordering such as start before end is left to callers.
 */
package com.ibm.cf.dao.event.pojo;

import com.ibm.cf.dao.common.pojo.CFObject;
import com.ibm.cf.dao.common.pojo.ObjectReferences;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "Event")
public class Event extends CFObject {

	private String name;
	private String description;
	private String type;
	/**
	 * payload is stored as an opaque string; nothing here parses it or limits its size.
	 */
	private String payload;
	/**
	 * A value and its Minimum and Maximum companions are three separate strings, and setting
	 * plannedStart never fills or checks the bounds, so a caller that wants a range must set all
	 * three.
	 */
	private String plannedStart;
	private String plannedStartMinimum;
	private String plannedStartMaximum;
	private String plannedEnd;
	private String plannedEndMinimum;
	private String plannedEndMaximum;
	/**
	 * Actual times follow the same three-string pattern as planned times but are stored apart from
	 * them, so an event can carry planned times, actual times, both or neither.
	 */
	private String actualStart;
	private String actualStartMinimum;
	private String actualStartMaximum;
	private String actualEnd;
	private String actualEndMinimum;
	private String actualEndMaximum;
	/**
	 * timestamp is kept apart from the planned and actual times and, like them, stays null until
	 * it is set.
	 */
	private String timestamp;
	private String timestampMinimum;
	private String timestampMaximum;
	/**
	 * The four reference groups share the ObjectReferences type but are separate fields; each
	 * starts null, so callers must check for null before walking one.
	 */
	private ObjectReferences eventRelationships;
	private ObjectReferences eventRoles;
	private ObjectReferences eventAcctRefs;
	private ObjectReferences relatedTransactions;

	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public String getDescription() { return description; }
	public void setDescription(String description) { this.description = description; }
	public String getType() { return type; }
	public void setType(String type) { this.type = type; }
	public String getPayload() { return payload; }
	public void setPayload(String payload) { this.payload = payload; }
	public String getPlannedStart() { return plannedStart; }
	public void setPlannedStart(String plannedStart) { this.plannedStart = plannedStart; }
	public String getPlannedStartMinimum() { return plannedStartMinimum; }
	public void setPlannedStartMinimum(String plannedStartMinimum) { this.plannedStartMinimum = plannedStartMinimum; }
	public String getPlannedStartMaximum() { return plannedStartMaximum; }
	public void setPlannedStartMaximum(String plannedStartMaximum) { this.plannedStartMaximum = plannedStartMaximum; }
	public String getPlannedEnd() { return plannedEnd; }
	public void setPlannedEnd(String plannedEnd) { this.plannedEnd = plannedEnd; }
	public String getPlannedEndMinimum() { return plannedEndMinimum; }
	public void setPlannedEndMinimum(String plannedEndMinimum) { this.plannedEndMinimum = plannedEndMinimum; }
	public String getPlannedEndMaximum() { return plannedEndMaximum; }
	public void setPlannedEndMaximum(String plannedEndMaximum) { this.plannedEndMaximum = plannedEndMaximum; }
	public String getActualStart() { return actualStart; }
	public void setActualStart(String actualStart) { this.actualStart = actualStart; }
	public String getActualStartMinimum() { return actualStartMinimum; }
	public void setActualStartMinimum(String actualStartMinimum) { this.actualStartMinimum = actualStartMinimum; }
	public String getActualStartMaximum() { return actualStartMaximum; }
	public void setActualStartMaximum(String actualStartMaximum) { this.actualStartMaximum = actualStartMaximum; }
	public String getActualEnd() { return actualEnd; }
	public void setActualEnd(String actualEnd) { this.actualEnd = actualEnd; }
	public String getActualEndMinimum() { return actualEndMinimum; }
	public void setActualEndMinimum(String actualEndMinimum) { this.actualEndMinimum = actualEndMinimum; }
	public String getActualEndMaximum() { return actualEndMaximum; }
	public void setActualEndMaximum(String actualEndMaximum) { this.actualEndMaximum = actualEndMaximum; }
	public String getTimestamp() { return timestamp; }
	public void setTimestamp(String timestamp) { this.timestamp = timestamp; }
	public String getTimestampMinimum() { return timestampMinimum; }
	public void setTimestampMinimum(String timestampMinimum) { this.timestampMinimum = timestampMinimum; }
	public String getTimestampMaximum() { return timestampMaximum; }
	public void setTimestampMaximum(String timestampMaximum) { this.timestampMaximum = timestampMaximum; }
	public ObjectReferences getEventRelationships() { return eventRelationships; }
	public void setEventRelationships(ObjectReferences eventRelationships) { this.eventRelationships = eventRelationships; }
	public ObjectReferences getEventRoles() { return eventRoles; }
	public void setEventRoles(ObjectReferences eventRoles) { this.eventRoles = eventRoles; }
	public ObjectReferences getEventAcctRefs() { return eventAcctRefs; }
	public void setEventAcctRefs(ObjectReferences eventAcctRefs) { this.eventAcctRefs = eventAcctRefs; }
	public ObjectReferences getRelatedTransactions() { return relatedTransactions; }
	public void setRelatedTransactions(ObjectReferences relatedTransactions) { this.relatedTransactions = relatedTransactions; }
}
