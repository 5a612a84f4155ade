/*
 * Bean for a checklist and its items, each item a ChecklistItem.
 */
package com.ibm.cf.node.caseMessage.internal;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/** A checklist to add to a new case, read from the JSON value of a case property of form "CheckList". */
public class Checklist {
	private String checklistName;
	private String description;
	/**
	 * The Date is stored as given, not copied, so later changes to that object show here.
	 */
	private Date dueDate;
	private boolean isRequired;
	private String status;
	private List<ChecklistItem> checklistItem = new ArrayList<ChecklistItem>();

	public String getChecklistName() {
		return checklistName;
	}

	public void setChecklistName(String checklistName) {
		this.checklistName = checklistName;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public Date getDueDate() {
		return dueDate;
	}

	public void setDueDate(Date dueDate) {
		this.dueDate = dueDate;
	}

	/**
	 * Named getIsRequired, so bean mappers see a property called isRequired rather than required.
	 */
	public boolean getIsRequired() {
		return isRequired;
	}

	public void setIsRequired(boolean isRequired) {
		this.isRequired = isRequired;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	/**
	 * The live list, created with the object and never null.
	 */
	public List<ChecklistItem> getChecklistItem() {
		return checklistItem;
	}

	@Override
	public String toString() {
		// Prints only the item count, for example items=3, not the items themselves.
		return "Checklist [checklistName=" + checklistName + ", items=" + checklistItem.size() + "]";
	}
}
