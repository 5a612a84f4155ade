/*
 * Keeps static sets of metadata element datatype ids grouped by stereotype family (long, int,
 * character, decimal, time, extended and not supported), so a datatype id can be classified with a
 * set lookup. Each constructor call clears every set and rebuilds it from the full datatype list
 * read through GenericTypeDAO, matching each stored stereotype against the fixed name lists below.
 * typeAsString instead looks up a single id and returns its stereotype.
 */
package com.ibm.cf.dataimportworker;

import com.ibm.cf.CFMLogger;
import com.ibm.cf.CFReason;
import com.ibm.cf.dao.common.GenericTypeDAO;
import com.ibm.cf.dao.common.pojo.GenericTypePOJO;
import com.ibm.cf.dao.common.pojo.StereotypeLookupType;
import com.ibm.cf.dao.utils.DAOException;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.logging.Level;

/**
 * Helper class encapsulating set membership lookup functionality
 * for metadata element datatype ids.
 */
public class DataTypeSetHelper {
	
	public static final String COPYRIGHT = "\n\nLicensed Materials - Property of Example Vendor\n\nPID 5725-P56\n\n" + "(C) Copyright Example Vendor 2013, 2015  All Rights Reserved\n\n"+
			"US Government Users Restricted Rights - Use, duplication or\n" + "disclosure restricted by GSA ADP Schedule Contract with\n"+
			"Example Vendor." + "\n\n";
	 
	private static final String CLS = DataTypeSetHelper.class.getName();
	private static final String PKG = DataTypeSetHelper.class.getPackage().getName();
	private static final CFMLogger _logger = CFMLogger.getLogger(PKG);
	
	/**
	 * Static and rebuilt by every constructor, so all instances share the ids from the most recent
	 * load; the getters return these same sets.
	 */
	private static HashSet<Long> setLongIds = new HashSet<Long>();
	/**
	 * Names are compared exactly, case included, with each datatype's stored stereotype.
	 */
	private static final HashSet<String> setLongStereoTypes = new HashSet<String>(Arrays.asList(new String [] 
	{"bigint", }));

	private static HashSet<Long> setIntIds = new HashSet<Long>(); 
	private static final HashSet<String> setIntStereoTypes = new HashSet<String>(Arrays.asList(new String [] {
	       "int",
	       "integer",
	       "smallint",
	        }));

	private static HashSet<Long> setCharIds = new HashSet<Long>();
	private static final HashSet<String> setCharStereoTypes = new HashSet<String>(Arrays.asList(new String [] {
         "string",
         "char",
         "nchar",
         "varchar",
         "nvarchar",
         "ntext",
          }));

	
	private static HashSet<Long> setDecimalIds = new HashSet<Long>();
	private static final HashSet<String> setDecimalStereoTypes = new HashSet<String>(Arrays.asList(new String [] {
	       "decimal",
			"real",
			"float",
			"money",
			"smallmoney",
			"numeric",
			"double",
	        }));

	private static HashSet<Long> setTimeIds = new HashSet<Long>();
	private static final HashSet<String> setTimeStereoTypes = new HashSet<String>(Arrays.asList(new String [] {
         "timestamp",
         "datetime",
         "smalldatetime",
         "date",
         "time",
          }));

	private static HashSet<Long> setExtendedIds = new HashSet<Long>();
	private static final HashSet<String> setExtendedStereoTypes = new HashSet<String>(Arrays.asList(new String [] {
         "st_geometry",
          }));

	private static HashSet<Long> setNotSupportedIds = new HashSet<Long>();
	private static final HashSet<String> setNotSupportedStereoTypes = new HashSet<String>(Arrays.asList(new String [] {
         "blob",
         "clob",
         "bit",
         "image",
         "binary",
          }));

	/**
	 * A load failure is only logged; because the sets are cleared before the read, they stay empty
	 * and every lookup against them then finds nothing.
	 */
	public DataTypeSetHelper(){
		try {
			loadSetTypeMaps();
		} catch (DAOException e) {
			CFReason.DATAIMPORT_EX_GEN_DAO.log(new Object[] {"Failure loading DataImport DataTypeSets"}, e, _logger, CLS, "DataTypeSetHelper.constructor");
		}
	}
	/**
	 * For every name and every datatype, adds the datatype's id when its stereotype equals that
	 * name; e.g. with datatypes {7:int, 9:varchar} and the int names, only 7 is added, and
	 * duplicate ids collapse in the set.
	 */
	private void populateSetHelper(HashSet<Long> _set, HashSet<String> types, Collection<GenericTypePOJO> datatypes){
		for(String type:types){
			for(GenericTypePOJO element:datatypes) {
				if(element.getStereotype().equals(type))
					_set.add(element.getId());
			}
		}
	}
	/**
	 * Lookup method
	 * @param id datatype id
	 * @return stereotype string of the type
	 */
	
	public static String typeAsString(long id){
		// Returned unchanged when no datatype has this id or the lookup throws.
		String sType = "not_found";
		try {		
			GenericTypePOJO element = GenericTypeDAO.getByID(StereotypeLookupType.METADATA_ELEMENT_DATATYPE, new long [] {id});
			if (element != null)
				sType = element.getStereotype();
		} catch (DAOException e) {
		CFReason.DATAIMPORT_EX_GEN_DAO.log(new Object[] {"locating metadata.datatype=" + id}, e, _logger, CLS, "typeAsString");
		}
		return sType;
	}
	/**
	 * reloads the sets of metadata element datatype ids for each group of stereotypes
	 * @return -- true
	 * @throws DAOException
	 */
	private boolean loadSetTypeMaps() throws DAOException {
		if (_logger.isLoggable(Level.FINER)) {_logger.entering(CLS, "loadSetTypeMaps");}
		// Clearing first makes a reload drop ids that are no longer returned by the lookup.
		setLongIds.clear();
		setIntIds.clear();
		setCharIds.clear();
		setDecimalIds.clear();
		setTimeIds.clear();
		setNotSupportedIds.clear();
		setExtendedIds.clear();
		
		// One read serves all seven groups, and since no name appears in two lists, each id lands
		// in at most one set.
		List<GenericTypePOJO> list = GenericTypeDAO.getAll(StereotypeLookupType.METADATA_ELEMENT_DATATYPE);
		populateSetHelper(setLongIds, setLongStereoTypes, list);
		populateSetHelper(setIntIds, setIntStereoTypes, list);
		populateSetHelper(setCharIds, setCharStereoTypes, list);
		populateSetHelper(setDecimalIds, setDecimalStereoTypes, list);
		populateSetHelper(setTimeIds, setTimeStereoTypes, list);
		populateSetHelper(setNotSupportedIds, setNotSupportedStereoTypes, list);
		populateSetHelper(setExtendedIds, setExtendedStereoTypes, list);
		// Always true when reached; a failed read surfaces only as the thrown DAOException.
		return true;
	}

	public HashSet<Long> getSetLongIds() {
		return setLongIds;
	}

	public HashSet<Long> getSetIntIds() {
		return setIntIds;
	}

	public HashSet<Long> getSetCharIds() {
		return setCharIds;
	}

	public HashSet<Long> getSetDecimalIds() {
		return setDecimalIds;
	}

	public HashSet<Long> getSetTimeIds() {
		return setTimeIds;
	}

	public HashSet<Long> getSetNotSupportedIds() {
		return setNotSupportedIds;
	}

	public HashSet<Long> getSetExtendedIds() {
		return setExtendedIds;
	}
	
}
