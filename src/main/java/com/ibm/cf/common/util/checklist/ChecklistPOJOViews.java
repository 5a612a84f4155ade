/*
 * Defines three nested Jackson view classes that form a chain, RecordView extends UpdateView
 * extends CreateView. A property tagged with one view is active under that view and any subclass
 * of it, so RecordView includes all three groups and CreateView only its own.
 */
package com.ibm.cf.common.util.checklist;

public class ChecklistPOJOViews {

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

	public static class RecordView extends UpdateView{}
	public static class UpdateView extends CreateView{}
	public static class CreateView {}
	
}
