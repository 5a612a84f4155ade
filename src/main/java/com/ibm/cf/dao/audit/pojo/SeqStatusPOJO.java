package com.ibm.cf.dao.audit.pojo;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public class SeqStatusPOJO {
	private Long import_id;
	private Long mappingId;
	private long sequence_band;
	private long batch_count;
	private Long batch_size;
	private Long record_count;
	private String seq_start_time;
	private String seq_stop_time;
	private Long import_status_id;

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

	public long getBatch_count() {
		return batch_count;
	}

	public void setBatch_count(long batch_count) {
		this.batch_count = batch_count;
	}

	public Long getBatch_size() {
		return batch_size;
	}

	public void setBatch_size(long batch_size) {
		this.batch_size = batch_size;
	}

	public Long getRecord_count() {
		return record_count;
	}

	public void setRecord_count(Long record_count) {
		this.record_count = record_count;
	}

	public String getSeq_start_time() {
		return seq_start_time;
	}

	public void setSeq_start_time(String seq_start_time) {
		this.seq_start_time = seq_start_time;
	}

	public String getSeq_stop_time() {
		return seq_stop_time;
	}

	public void setSeq_stop_time(String seq_stop_time) {
		this.seq_stop_time = seq_stop_time;
	}

	public Long getImport_status_id() {
		return import_status_id;
	}

	public void setImport_status_id(Long import_status_id) {
		this.import_status_id = import_status_id;
	}

}
