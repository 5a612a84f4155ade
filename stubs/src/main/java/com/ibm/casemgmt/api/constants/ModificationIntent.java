// Stands in for the case manager API: whether a case is fetched or saved to be changed.
package com.ibm.casemgmt.api.constants;

public enum ModificationIntent { MODIFY, NOT_MODIFY }
