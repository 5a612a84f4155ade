/*
 * Holds one error raised during a data import: the import and mapping it belongs to, band and
 * column positions, an error index, and the SQL text with its error message. Fields bind to XML by
 * field name, so underscored names such as import_id appear exactly as written.
 */
package com.ibm.cf.dao.audit.pojo;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public class DataImportErrorLogPOJO {
	private Long id;
	private Long import_id;
	private Long mappingId;
	/**
	 * sequence_band is a primitive long, so it defaults to 0, cannot be null and is always
	 * written. sequence_column and error_idx are boxed but start at 0L, so they are also written
	 * as 0 unless they are set or nulled.
	 */
	private long sequence_band;
	private Long sequence_column = 0L;
	private Long error_idx = 0L; // 0 when the error is not of one record
	private String sql_str;
	private String sql_err;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Long getImport_id() {
		return import_id;
	}

	public void setImport_id(Long import_id) {
		this.import_id = import_id;
	}

	public Long getMappingId() {
		return mappingId;
	}

	public void setMappingId(Long mappingId) {
		this.mappingId = mappingId;
	}

	public long getSequence_band() {
		return sequence_band;
	}

	public void setSequence_band(long sequence_band) {
		this.sequence_band = sequence_band;
	}

	public Long getSequence_column() {
		return sequence_column;
	}

	public void setSequence_column(Long sequence_column) {
		this.sequence_column = sequence_column;
	}

	public Long getError_idx() {
		return error_idx;
	}

	public void setError_idx(Long error_idx) {
		this.error_idx = error_idx;
	}

	public String getSql_str() {
		return sql_str;
	}

	public void setSql_str(String sql_str) {
		this.sql_str = sql_str;
	}

	public String getSql_err() {
		return sql_err;
	}

	public void setSql_err(String sql_err) {
		this.sql_err = sql_err;
	}

}
