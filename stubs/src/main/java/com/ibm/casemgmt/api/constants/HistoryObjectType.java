// Stands in for the case manager API: the kinds of object whose history a case returns.
package com.ibm.casemgmt.api.constants;

public enum HistoryObjectType { CASE_COMMENTS, WORK_ITEM_COMMENTS, CASE_FOLDER, CASE_SUBFOLDER, CASE_TASK, DOCUMENT }
