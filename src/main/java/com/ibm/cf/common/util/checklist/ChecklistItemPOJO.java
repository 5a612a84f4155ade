/*
 * Holds one checklist item as the JSON body posted to the checklist item REST resource. Each
 * property is bound to a capitalized JSON name by @JsonProperty on both its getter and setter, so
 * writing and reading use the same key. CaseChecklists fills it from a ChecklistItem and
 * serializes it with no view, so every non-null field is sent. GetChecklistItemsPOJO holds an
 * array of these when a list of items is read.
 */
package com.ibm.cf.common.util.checklist;

import com.fasterxml.jackson.annotation.JsonFormat;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Date;

public class ChecklistItemPOJO {

    public static final String COPYRIGHT =
    	"\n"
    	+ "\n"
    	+ "Licensed Materials - Property of Examplesoft\n"
    	+ "\n"
    	+ "PID 5725-P56\n"
    	+ "\n"
    	+ "(C) Copyright Examplesoft Ltd. 2013, 2015  All Rights Reserved\n"
    	+ "\n"
    	+ "US Government Users Restricted Rights - Use, duplication or\n"
    	+ "disclosure restricted by GSA ADP Schedule Contract with\n"
    	+ "Examplesoft Ltd.\n"
    	+ "\n";

	private String checklistItemDescription;
	/**
	 * The due date is written and read as text in month/day/four-digit-year form, so the 5th of
	 * March becomes 03/05 followed by the year; with no time zone given, the mapper's default of
	 * UTC applies.
	 */
	@JsonFormat(shape = JsonFormat.Shape.STRING, pattern = "MM/dd/yyyy")
	private Date checklistItemDueDate;
	private String checklistItemName;
	private String	checklistItemNotes;
	/**
	 * Kept as text rather than a boolean; CaseChecklists stores 'true' or 'false' in it.
	 */
	private String	checklistItemRequired;
	private String checklistItemStatus;
	
	/**
	 * Meant for logging: prints the due date with Date.toString, not in the JSON date pattern, and
	 * null fields as 'null'.
	 */
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("CheckListItemPOJO [");
		builder.append("ChecklistItemDescription=");
		builder.append(checklistItemDescription);
		builder.append(", ");
		builder.append("ChecklistItemDueDate=");
		builder.append(checklistItemDueDate);
		builder.append(", ");
		builder.append("ChecklistItemName=");
		builder.append(checklistItemName);
		builder.append(", ");
		builder.append("ChecklistItemNotes=");
		builder.append(checklistItemNotes);
		builder.append(", ");
		builder.append("ChecklistItemRequired=");
		builder.append(checklistItemRequired);
		builder.append(", ");
		builder.append("ChecklistItemStatus=");
		builder.append(checklistItemStatus);
		builder.append("]");
		return builder.toString();
	}
	/**
	 * Putting the same JSON name on getter and setter makes one key, here
	 * ChecklistItemDescription, serve both writing and reading.
	 */
	@JsonProperty("ChecklistItemDescription")
	public String getChecklistItemDescription() {
		return checklistItemDescription;
	}
	@JsonProperty("ChecklistItemDescription")
	public void setChecklistItemDescription(String checklistItemDescription) {
		this.checklistItemDescription = checklistItemDescription;
	}
	@JsonProperty("ChecklistItemDueDate")
	public Date getChecklistItemDueDate() {
		return checklistItemDueDate;
	}
	@JsonProperty("ChecklistItemDueDate")
	public void setChecklistItemDueDate(Date checklistItemDueDate) {
		this.checklistItemDueDate = checklistItemDueDate;
	}
	@JsonProperty("ChecklistItemName")
	public String getChecklistItemName() {
		return checklistItemName;
	}
	@JsonProperty("ChecklistItemName")
	public void setChecklistItemName(String checklistItemName) {
		this.checklistItemName = checklistItemName;
	}
	@JsonProperty("ChecklistItemNotes")
	public String getChecklistItemNotes() {
		return checklistItemNotes;
	}
	@JsonProperty("ChecklistItemNotes")
	public void setChecklistItemNotes(String checklistItemNotes) {
		this.checklistItemNotes = checklistItemNotes;
	}
	@JsonProperty("ChecklistItemRequired")
	public String getChecklistItemRequired() {
		return checklistItemRequired;
	}
	@JsonProperty("ChecklistItemRequired")
	public void setChecklistItemRequired(String checklistItemRequired) {
		this.checklistItemRequired = checklistItemRequired;
	}
	@JsonProperty("ChecklistItemStatus")
	public String getChecklistItemStatus() {
		return checklistItemStatus;
	}
	@JsonProperty("ChecklistItemStatus")
	public void setChecklistItemStatus(String checklistItemStatus) {
		this.checklistItemStatus = checklistItemStatus;
	}

	
	
}
