package com.ibm.cf;

/**
 * Constants shared by the counter fraud back end.
 */
public class CFConstants {

	/** System id of the local federation: objects held in CFFACT itself (the system reference of jdbc/cfdb). */
	public static final Long LOCAL_FEDERATION_ID = Long.valueOf(-1);
}
