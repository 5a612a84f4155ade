/*
 * Bean for one checklist item: name, description, due date, notes, required flag and status, all
 * held as given.
 */
package com.ibm.cf.node.caseMessage.internal;

import java.util.Date;

/** One item of a checklist. */
public class ChecklistItem {
	private String itemName;
	private String description;
	/**
	 * Stored without copying, so later changes to the Date object show here.
	 */
	private Date dueDate;
	private String notes;
	private boolean isRequired;
	private String status;

	public String getItemName() {
		return itemName;
	}

	public void setItemName(String itemName) {
		this.itemName = itemName;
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

	public String getNotes() {
		return notes;
	}

	public void setNotes(String notes) {
		this.notes = notes;
	}

	/**
	 * The getIsRequired name exposes the property as isRequired to bean mappers; the primitive
	 * makes an unset flag false.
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
}
