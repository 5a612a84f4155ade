/*
 * Binds the JSON key ChecklistObjectList to an array of ChecklistPOJO. It also keeps an in-memory
 * map from checklist id to that checklist's items, which callers fill through
 * getCheckListItemObjectList.
 */
package com.ibm.cf.common.util.checklist;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class GetChecklistsPOJO {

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

	ChecklistPOJO[] list;
	
	/**
	 * This map has no JSON name or bean getter, so it is not part of the JSON form and only groups
	 * items by checklist id in memory.
	 */
	HashMap<String, ArrayList<ChecklistItemPOJO>> itemList = new HashMap<String, ArrayList<ChecklistItemPOJO>>();

	/**
	 * @return the checkListObjectList
	 */
	@JsonProperty("ChecklistObjectList")
	public ChecklistPOJO[] getChecklistObjectList() {
		return list;
	}

	/**
	 * @param checkListObjectList the checkListObjectList to set
	 */
    @JsonProperty("ChecklistObjectList")
	public void setChecklistObjectList(ChecklistPOJO[] checkListObjectList) {
		this.list = checkListObjectList;
	}
	
	/**
	 * Returns the list for the id, creating and storing an empty one on the first request, so
	 * later calls with the same id return the same list and items added to it stay in the map;
	 * HashMap also accepts a null id as a key.
	 */
	public List<ChecklistItemPOJO> getCheckListItemObjectList(String checklistId) {
		ArrayList<ChecklistItemPOJO> array = itemList.get(checklistId);
		if(array == null) {
			array = new ArrayList<ChecklistItemPOJO>();
			itemList.put(checklistId, array);
		}
		return array;
	}

}
