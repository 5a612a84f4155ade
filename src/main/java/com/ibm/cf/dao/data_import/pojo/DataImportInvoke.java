/*
 * Bundles what one import run needs: the import record, the source system reference, the batch
 * size and the mapping id.
 */
package com.ibm.cf.dao.data_import.pojo;

import com.ibm.cf.dao.audit.pojo.DataImportPOJO;

public class DataImportInvoke {

	private DataImportPOJO dataImportPojo;
	private SystemRefPOJO srcSystemRef;
	/**
	 * Primitive int, so it reads 0 until set, unlike mappingId, which stays null.
	 */
	private int batchSize;
	private Long mappingId;

	public DataImportPOJO getDataImportPojo() { return dataImportPojo; }
	public void setDataImportPojo(DataImportPOJO dataImportPojo) { this.dataImportPojo = dataImportPojo; }
	public SystemRefPOJO getSrcSystemRef() { return srcSystemRef; }
	public void setSrcSystemRef(SystemRefPOJO srcSystemRef) { this.srcSystemRef = srcSystemRef; }
	public int getBatchSize() { return batchSize; }
	public void setBatchSize(int batchSize) { this.batchSize = batchSize; }
	public Long getMappingId() { return mappingId; }
	public void setMappingId(Long mappingId) { this.mappingId = mappingId; }
}
