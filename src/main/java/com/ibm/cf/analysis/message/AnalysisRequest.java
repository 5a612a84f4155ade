/*
 * JAXB root element analysisRequest, marshalled by field: the import pattern, the endpoint for the
 * response and the submitted objects.
 */
package com.ibm.cf.analysis.message;

import com.ibm.cf.ImportPattern;
import com.ibm.cf.common.message.SubmittedObject;
import java.util.ArrayList;
import java.util.List;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "analysisRequest")
@XmlAccessorType(XmlAccessType.FIELD)
public class AnalysisRequest {
	private ImportPattern importPattern;
	private String responseEndpoint;
	/**
	 * Created empty and given no setter, so it is never null after construction and callers add
	 * objects through the getter.
	 */
	private List<SubmittedObject> messageData = new ArrayList<SubmittedObject>();

	public ImportPattern getImportPattern() { return importPattern; }
	public void setImportPattern(ImportPattern importPattern) { this.importPattern = importPattern; }
	public String getResponseEndpoint() { return responseEndpoint; }
	public void setResponseEndpoint(String responseEndpoint) { this.responseEndpoint = responseEndpoint; }
	public List<SubmittedObject> getMessageData() { return messageData; }
}
