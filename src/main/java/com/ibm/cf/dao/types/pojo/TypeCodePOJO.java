/*
 * Bean describing one code table: its name, whether it may be modified, and its rows as
 * GenericTypePOJO entries.
 */
package com.ibm.cf.dao.types.pojo;

import com.ibm.cf.dao.common.pojo.GenericTypePOJO;

import java.util.List;

public class TypeCodePOJO {

	private String codeTableName;
	/**
	 * Primitive, so it reads false until setModifiable is called; it is read through
	 * getModifiable, not an is-prefixed getter.
	 */
	private boolean modifiable;
	private List<GenericTypePOJO> codeTableDetails;

	public String getCodeTableName() { return codeTableName; }
	public void setCodeTableName(String codeTableName) { this.codeTableName = codeTableName; }
	public boolean getModifiable() { return modifiable; }
	public void setModifiable(boolean modifiable) { this.modifiable = modifiable; }
	public List<GenericTypePOJO> getCodeTableDetails() { return codeTableDetails; }
	public void setCodeTableDetails(List<GenericTypePOJO> codeTableDetails) { this.codeTableDetails = codeTableDetails; }
}
