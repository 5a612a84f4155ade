/*
 * Holds one checklist both as the body of a create request and as the record parsed from the
 * response. Each property carries a JSON name and a view from ChecklistPOJOViews. The five fields
 * set by CaseChecklists are in CreateView, the sequence number is in UpdateView, and the case
 * identifier and object id are in RecordView. Writing with CreateView therefore sends only the
 * five create fields, while reading with RecordView binds every field, which is how the new
 * checklist's object id is picked up.
 */
package com.ibm.cf.common.util.checklist;

import com.fasterxml.jackson.annotation.JsonFormat;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonView;

import java.util.Date;

public class ChecklistPOJO {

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

	private String checklistDescription;
	/**
	 * Written and read as month/day/four-digit-year text, for example 03/05 followed by the year
	 * for the 5th of March.
	 */
	@JsonFormat(shape = JsonFormat.Shape.STRING, pattern = "MM/dd/yyyy")
	private Date checklistDueDate;
	private String checklistName;
	/**
	 * Text, filled with 'true' or 'false' by CaseChecklists.
	 */
	private String checklistRequired;
	private String checklistStatus;
	/**
	 * Case identifier, sequence number and object id are filled only from JSON read under a view
	 * that includes them; CaseChecklists sets none of them directly.
	 */
	private String caseIdentifier;
	private String uniqueSequenceNumber;
	private String checklistObjectId;

	
	/**
	 * Labels caseIdentifier as CaseGUID, which differs from its JSON name CaseIdentifier, and
	 * prints the due date with Date.toString.
	 */
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("CheckListPOJO [");
		builder.append("ChecklistDescription=");
		builder.append(checklistDescription);
		builder.append(", ");
		builder.append("ChecklistDueDate=");
		builder.append(checklistDueDate);
		builder.append(", ");
		builder.append("ChecklistName=");
		builder.append(checklistName);
		builder.append(", ");
		builder.append("ChecklistRequired=");
		builder.append(checklistRequired);
		builder.append(", ");
		builder.append("ChecklistStatus=");
		builder.append(checklistStatus);
		builder.append(", ");
		builder.append("CaseGUID=");
		builder.append(caseIdentifier);
		builder.append(", ");
		builder.append("UniqueSequenceNumber=");
		builder.append(uniqueSequenceNumber);
		builder.append(", ");
		builder.append("ChecklistObjectId=");
		builder.append(checklistObjectId);
		builder.append("]");
		return builder.toString();
	}

	/**
	 * The view on the getter decides whether the property is written under the active view; the
	 * view on the setter decides whether it is read.
	 */
	@JsonView(ChecklistPOJOViews.CreateView.class) 
	@JsonProperty("ChecklistDescription")
	public String getChecklistDescription() {
		return checklistDescription;
	}

	@JsonView(ChecklistPOJOViews.CreateView.class) 
	@JsonProperty("ChecklistDescription")
	public void setChecklistDescription(String checklistDescription) {
		this.checklistDescription = checklistDescription;
	}

	@JsonView(ChecklistPOJOViews.CreateView.class) 
	@JsonProperty("ChecklistDueDate")
	public Date getChecklistDueDate() {
		return checklistDueDate;
	}

	@JsonView(ChecklistPOJOViews.CreateView.class) 
	@JsonProperty("ChecklistDueDate")
	public void setChecklistDueDate(Date checklistDueDate) {
		this.checklistDueDate = checklistDueDate;
	}

	@JsonView(ChecklistPOJOViews.CreateView.class) 
	@JsonProperty("ChecklistName")
	public String getChecklistName() {
		return checklistName;
	}

	@JsonView(ChecklistPOJOViews.CreateView.class) 
	@JsonProperty("ChecklistName")
	public void setChecklistName(String checklistName) {
		this.checklistName = checklistName;
	}

	@JsonView(ChecklistPOJOViews.CreateView.class) 
	@JsonProperty("ChecklistRequired")
	public String getChecklistRequired() {
		return checklistRequired;
	}

	@JsonView(ChecklistPOJOViews.CreateView.class) 
	@JsonProperty("ChecklistRequired")
	public void setChecklistRequired(String checklistRequired) {
		this.checklistRequired = checklistRequired;
	}

	@JsonView(ChecklistPOJOViews.CreateView.class) 
	@JsonProperty("ChecklistStatus")
	public String getChecklistStatus() {
		return checklistStatus;
	}

	@JsonView(ChecklistPOJOViews.CreateView.class) 
	@JsonProperty("ChecklistStatus")
	public void setChecklistStatus(String checklistStatus) {
		this.checklistStatus = checklistStatus;
	}

	/**
	 * RecordView is the most derived view, so this property is read or written only when
	 * RecordView is active, as when parsing the create response.
	 */
	@JsonView(ChecklistPOJOViews.RecordView.class) 
	@JsonProperty("CaseIdentifier")
	public String getCaseIdentifier() {
		return caseIdentifier;
	}

	@JsonView(ChecklistPOJOViews.RecordView.class) 
	@JsonProperty("CaseIdentifier")
	public void setCaseIdentifier(String caseIdentifier) {
		this.caseIdentifier = caseIdentifier;
	}

	/**
	 * UpdateView properties are left out under CreateView but included under UpdateView and
	 * RecordView.
	 */
	@JsonView(ChecklistPOJOViews.UpdateView.class)
	@JsonProperty("UniqueSequenceNumber")
	public String getUniqueSequenceNumber() {
		return uniqueSequenceNumber;
	}

	@JsonView(ChecklistPOJOViews.UpdateView.class) 
	@JsonProperty("UniqueSequenceNumber")
	public void setUniqueSequenceNumber(String uniqueSequenceNumber) {
		this.uniqueSequenceNumber = uniqueSequenceNumber;
	}

	@JsonView(ChecklistPOJOViews.RecordView.class) 
	@JsonProperty("ChecklistObjectId")
	public String getChecklistObjectId() {
		return checklistObjectId;
	}

	@JsonView(ChecklistPOJOViews.RecordView.class) 
	@JsonProperty("ChecklistObjectId")
	public void setChecklistObjectId(String checklistObjectId) {
		this.checklistObjectId = checklistObjectId;
	}

}
