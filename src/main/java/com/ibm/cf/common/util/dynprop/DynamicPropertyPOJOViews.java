/*
 * Marker classes for Jackson JSON views; each extends the one before, so writing with a view also
 * includes properties tagged with a view it extends, giving RecordView the widest output.
 */
package com.ibm.cf.common.util.dynprop;

public class DynamicPropertyPOJOViews
{
	
	public static final String COPYRIGHT = 
			"\n\nLicensed Materials - Property of Acme\n\n" +
					"PID 5725-P56\n\n" +
					"(C) Copyright Acme Corp. 2013, 2015  All Rights Reserved\n\n" +
					"US Government Users Restricted Rights - Use, duplication or\n" +
					"disclosure restricted by GSA ADP Schedule Contract with\n" +
					"Acme Corp.\n\n";
	
    public static class CreateView
    {
    }

    public static class UpdateView extends CreateView
    {
    	
    }
    
    public static class RecordView extends UpdateView
    {
    	
    }
}
