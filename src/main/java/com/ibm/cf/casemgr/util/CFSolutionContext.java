/*
 * Holds the solution prefix, name and connection, fixed at construction, plus settings that can
 * change: whether deployed solutions are cached (true until set), the target object stores, and
 * the case and document type ids. CaseMgrUtils reads every target store when it fetches solutions,
 * but it searches, fetches and files cases only in the first one.
 */
package com.ibm.cf.casemgr.util;

import java.util.ArrayList;
import java.util.List;

/**
 * What the case work needs to know of the configured solution: its prefix and name, the case
 * manager connection, the target object stores and the case and document types to use.
 */
public class CFSolutionContext {
	private final String solutionPrefix;
	private final String solutionName;
	private final CaseMgrConnection caseMgrConnection;
	private boolean useCache = true;
	private List<String> targetObjectStoreNames = new ArrayList<String>();
	private String caseTypeUID;
	private String docTypeUID;

	public CFSolutionContext(String solutionPrefix, String solutionName, CaseMgrConnection caseMgrConnection) {
		this.solutionPrefix = solutionPrefix;
		this.solutionName = solutionName;
		this.caseMgrConnection = caseMgrConnection;
	}

	public String getSolutionPrefix() {
		return solutionPrefix;
	}

	public String getSolutionName() {
		return solutionName;
	}

	public CaseMgrConnection getCaseMgrConnection() {
		return caseMgrConnection;
	}

	public boolean isUseCache() {
		return useCache;
	}

	public void setUseCache(boolean useCache) {
		this.useCache = useCache;
	}

	/** Sets the target object stores from a comma-separated list of names. */
	public void setTargetObjectStoreNames(String names) {
		// Each call replaces the whole list. Names are trimmed and blank entries dropped, so "
		// OS1, ,OS2 " gives [OS1, OS2], and null gives an empty list.
		targetObjectStoreNames = new ArrayList<String>();
		if (names != null) {
			for (String n : names.split(",")) {
				if (n.trim().length() > 0) {
					targetObjectStoreNames.add(n.trim());
				}
			}
		}
	}

	/**
	 * Returns the live list, so changes the caller makes alter the context.
	 */
	public List<String> getTargetObjectStoreNames() {
		return targetObjectStoreNames;
	}

	/** The first target object store, where cases are created; null when none is set. */
	public String getTargetObjectStoreName() {
		return targetObjectStoreNames.isEmpty() ? null : targetObjectStoreNames.get(0);
	}

	public String getCaseTypeUID() {
		return caseTypeUID;
	}

	public void setCaseTypeUID(String caseTypeUID) {
		this.caseTypeUID = caseTypeUID;
	}

	public void setDocTypeUID(String docTypeUID) {
		this.docTypeUID = docTypeUID;
	}
}
