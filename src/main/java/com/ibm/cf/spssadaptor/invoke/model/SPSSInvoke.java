package com.ibm.cf.spssadaptor.invoke.model;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for anonymous complex type.
 * <p/>
 * The following schema fragment specifies the expected content contained within
 * this class.
 * 
 * <pre>
 * &lt;complexType>
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element ref="{}analysis-run-id"/>
 *         &lt;element name="context" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="run-timeout" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="path" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="job-params" type="{}job-params"/>
 *         &lt;element name="result" type="{}result"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "analysisRunId", "context", "runTimeout",
		"path", "jobParams", "result" })
@XmlRootElement(name = "spss-invoke")
public class SPSSInvoke {

	// FIELD access binds these fields directly, so getters and setters are bypassed when
	// marshalling and unmarshalling, and logic added to them won't run there. Null fields are left
	// out of the output, which lets MessagePasser send a message holding only result.
	@XmlElement(name = "analysis-run-id")
	protected String analysisRunId;
	@XmlElement(name = "context")
	protected String context;
	// Kept as raw text; no unit or format is parsed or checked here.
	@XmlElement(name = "run-timeout")
	protected String runTimeout;
	@XmlElement(name = "path")
	protected String path;
	// propOrder on the class names these Java fields, not the XML names; renaming a field without
	// updating it makes JAXB context creation fail.
	@XmlElement(name = "job-params")
	protected JobParams jobParams;
	// With no @XmlElement, the XML name defaults to the field name "result", which matches the
	// schema.
	protected Result result;

	/**
	 * Gets the value of the analysisRunId property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getAnalysisRunId() {
		return analysisRunId;
	}

	/**
	 * Sets the value of the analysisRunId property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setAnalysisRunId(String value) {
		this.analysisRunId = value;
	}

	/**
	 * Gets the value of the context property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getContext() {
		return context;
	}

	/**
	 * Sets the value of the context property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setContext(String value) {
		this.context = value;
	}

	/**
	 * Gets the value of the runTimeout property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getRunTimeout() {
		return runTimeout;
	}

	/**
	 * Sets the value of the runTimeout property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setRunTimeout(String value) {
		this.runTimeout = value;
	}

	/**
	 * Gets the value of the path property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getPath() {
		return path;
	}

	/**
	 * Sets the value of the path property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setPath(String value) {
		this.path = value;
	}

	/**
	 * Gets the value of the jobParams property.
	 * 
	 * @return possible object is {@link JobParams }
	 * 
	 */
	public JobParams getJobParams() {
		return jobParams;
	}

	/**
	 * Sets the value of the jobParams property.
	 * 
	 * @param value
	 *            allowed object is {@link JobParams }
	 * 
	 */
	public void setJobParams(JobParams value) {
		this.jobParams = value;
	}

	/**
	 * Gets the value of the result property.
	 * 
	 * @return possible object is {@link Result }
	 * 
	 */
	public Result getResult() {
		return result;
	}

	/**
	 * Sets the value of the result property.
	 * 
	 * @param value
	 *            allowed object is {@link Result }
	 * 
	 */
	public void setResult(Result value) {
		this.result = value;
	}

}
