/*
 * Wraps CaseReference entries, a type from the audit package, in a list that starts empty.
 * addCaseReference appends to the current list, so it fails on a null or unmodifiable list set
 * through setCaseReference.
 */
package com.ibm.cf.dao.common.pojo;

import com.ibm.cf.dao.audit.pojo.CaseReference;
import java.util.ArrayList;
import java.util.List;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public class CaseReferences {
	private List<CaseReference> caseReference = new ArrayList<CaseReference>();

	public List<CaseReference> getCaseReference() {
		return caseReference;
	}

	public void setCaseReference(List<CaseReference> caseReference) {
		this.caseReference = caseReference;
	}

	public void addCaseReference(CaseReference ref) {
		caseReference.add(ref);
	}

}
