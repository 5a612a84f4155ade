package com.ibm.cf.dao.data_import;

import com.ibm.cf.CFMLogger;
import com.ibm.cf.dao.common.GenericTypeDAO;
import com.ibm.cf.dao.common.pojo.GenericTypePOJO;
import com.ibm.cf.dao.common.pojo.StereotypeLookupType;
import com.ibm.cf.dao.utils.DAOException;

import java.util.HashMap;

/**
 * 
 * DAO responsible for obtaining DataTypes to be associated to Metadata Elements
 * 
 */
public class MetadataElementDataTypeDAO {
	public static final String COPYRIGHT = "\n\nLicensed Materials - Property of Example Corp.\n\nPID 5725-P56\n\n(C) Copyright Example Corp. 2013, 2015  All Rights Reserved\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nExample Corp.\n\n";
	private static final String CLS = MetadataElementDataTypeDAO.class.getName();
	private static final String PKG = MetadataElementDataTypeDAO.class.getPackage().getName();
	private static final CFMLogger _logger = CFMLogger.getLogger(PKG);

	// Cache of previously looked up data types, keyed by stereotype
	private static final HashMap<String, GenericTypePOJO> dataTypes = new HashMap<String, GenericTypePOJO>();

	/**
	 * Get a Generic Data Type based on Stereotype
	 * 
	 * @param stereotype
	 * @return POJO
	 * @throws DAOException
	 * 
	 */
	public static GenericTypePOJO getDataType(String stereotype) throws DAOException {

		// Results stay for the life of the class. Each stereotype is read from the database once,
		// unless that lookup returned null.
		GenericTypePOJO pojo = dataTypes.get(stereotype);
		if (pojo == null) {
			pojo = GenericTypeDAO.getByStereotype(StereotypeLookupType.METADATA_ELEMENT_DATATYPE, stereotype);
			// A null result is stored too, but it still reads as a miss, so the lookup repeats on
			// the next call.
			dataTypes.put(stereotype, pojo);
		}
		return pojo;
	}
}
