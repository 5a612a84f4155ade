// Stands in for the case manager API: the kinds of page view of a case type.
package com.ibm.casemgmt.api.constants;

public enum CaseViewType { CASE_DATA }
