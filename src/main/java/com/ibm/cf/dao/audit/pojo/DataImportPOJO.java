/*
 * Holds one data-import record as a mutable bean whose twelve fields are all reference types, so
 * each one is null until a setter runs. Because of FIELD access, JAXB reads and writes the fields
 * directly. The getters and setters serve Java callers and play no part in the XML mapping.
 */
package com.ibm.cf.dao.audit.pojo;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public class DataImportPOJO {
	private Long id;
	private String dataImportPattern;
	/**
	 * Start and end are kept as strings, not parsed times, so any format check or ordering between
	 * them is left to the code that fills them.
	 */
	private String importStart;
	private String importEnd;
	private Long recordCount;
	private Long errorCount;
	private String userId;
	private String conversationId;
	private Long mappingId;
	/**
	 * numSeqBands and currSeqBand are plain counters with no bound check here, so nothing keeps
	 * currSeqBand within the range set by numSeqBands.
	 */
	private Long numSeqBands;
	private Long currSeqBand;
	/**
	 * status is a numeric code, not an enum, so any Long value, including null, is accepted.
	 */
	private Long status;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getDataImportPattern() {
		return dataImportPattern;
	}

	public void setDataImportPattern(String dataImportPattern) {
		this.dataImportPattern = dataImportPattern;
	}

	public String getImportStart() {
		return importStart;
	}

	public void setImportStart(String importStart) {
		this.importStart = importStart;
	}

	public String getImportEnd() {
		return importEnd;
	}

	public void setImportEnd(String importEnd) {
		this.importEnd = importEnd;
	}

	public Long getRecordCount() {
		return recordCount;
	}

	public void setRecordCount(Long recordCount) {
		this.recordCount = recordCount;
	}

	public Long getErrorCount() {
		return errorCount;
	}

	public void setErrorCount(Long errorCount) {
		this.errorCount = errorCount;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getConversationId() {
		return conversationId;
	}

	public void setConversationId(String conversationId) {
		this.conversationId = conversationId;
	}

	public Long getMappingId() {
		return mappingId;
	}

	public void setMappingId(Long mappingId) {
		this.mappingId = mappingId;
	}

	public Long getNumSeqBands() {
		return numSeqBands;
	}

	public void setNumSeqBands(Long numSeqBands) {
		this.numSeqBands = numSeqBands;
	}

	public Long getCurrSeqBand() {
		return currSeqBand;
	}

	public void setCurrSeqBand(Long currSeqBand) {
		this.currSeqBand = currSeqBand;
	}

	public Long getStatus() {
		return status;
	}

	public void setStatus(Long status) {
		this.status = status;
	}

}
