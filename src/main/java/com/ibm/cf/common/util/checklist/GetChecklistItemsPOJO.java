/*
 * Binds the JSON key CheckListItemObjectList to an array of ChecklistItemPOJO, so a body holding
 * that key can be read into one object. The getter and setter differ in name from the key, but the
 * annotations tie both to it.
 */
package com.ibm.cf.common.util.checklist;

import com.fasterxml.jackson.annotation.JsonProperty;

public class GetChecklistItemsPOJO {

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

	/**
	 * Null until set, for example when the parsed JSON lacks the key; the getter returns this same
	 * array.
	 */
	ChecklistItemPOJO[] list;

	/**
	 * @return the checkListItemObjectList
	 */
	@JsonProperty("CheckListItemObjectList")
	public ChecklistItemPOJO[] getCheckListObjectList() {
		return list;
	}

	/**
	 * @param checkListItemObjectList the checkListItemObjectList to set
	 */
    @JsonProperty("CheckListItemObjectList")
	public void setCheckListObjectList(ChecklistItemPOJO[] checkListItemObjectList) {
		this.list = checkListItemObjectList;
	}

}
