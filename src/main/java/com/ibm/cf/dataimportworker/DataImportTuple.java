/*
 * Immutable triple built once per source-to-destination assignment; the three references are fixed
 * in the constructor and only read afterwards.
 */
package com.ibm.cf.dataimportworker;

import com.ibm.cf.dao.data_import.pojo.MappingElementPOJO;
import com.ibm.cf.dao.data_import.pojo.MetadataElementPOJO;

/**
 * One source element, the destination element it is mapped to, and the mapping element that
 * holds the meta and SQL actions of that assignment.
 */
public class DataImportTuple {
	private final MetadataElementPOJO srcPojo;
	private final MetadataElementPOJO destPojo;
	private final MappingElementPOJO mappingElement;

	/**
	 * No argument is checked, so any of the three may be null, and the matching getter then
	 * returns null.
	 */
	public DataImportTuple(MetadataElementPOJO srcPojo, MetadataElementPOJO destPojo, MappingElementPOJO mappingElement) {
		this.srcPojo = srcPojo;
		this.destPojo = destPojo;
		this.mappingElement = mappingElement;
	}

	public MetadataElementPOJO getSrcPojo() {
		return srcPojo;
	}

	public MetadataElementPOJO getDestPojo() {
		return destPojo;
	}

	public MappingElementPOJO getMappingElement() {
		return mappingElement;
	}
}
