package com.ibm.cf.analysisdirector.flows;

import com.ibm.cf.CFConstants;
import com.ibm.cf.CFException;
import com.ibm.cf.CFMLogger;
import com.ibm.cf.CFReason;
import com.ibm.cf.ObjectType;
import com.ibm.cf.analysisdirector.AnalysisRequestContext;
import com.ibm.cf.common.util.CFXmlObject;
import com.ibm.cf.dao.common.GenericTypeDAO;
import com.ibm.cf.dao.common.pojo.GenericTypePOJO;
import com.ibm.cf.dao.common.pojo.StereotypeLookupType;
import com.ibm.cf.dao.config.AnalysisElementSearchDAO;
import com.ibm.cf.dao.config.DeploymentLookupTypeDAO;
import com.ibm.cf.dao.config.pojo.AnalysisElementSearchCriteriaPOJO;
import com.ibm.cf.dao.config.pojo.DeploymentLookupPOJO;
import com.ibm.cf.dao.config.pojo.DeploymentLookupTypePOJO;
import com.ibm.cf.dao.config.pojo.DeploymentLookupValuePOJO;
import com.ibm.cf.dao.config.pojo.DeploymentLookupValueTypePOJO;
import com.ibm.cf.dao.utils.DAOException;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Flow step that builds deployment lookups from each message object and stores the approved
 * analysis elements matching them on the context. Both static caches are shared by all instances
 * and guarded by the class lock.
 */
public class RetrieveAnalytics extends FlowAction<AnalysisRequestContext> {
	public static final String COPYRIGHT = "\n\nLicensed Materials - Property of Northwind Systems\n\nPID 5725-P56\n\n(C) Copyright Northwind Systems 2013, 2015  All Rights Reserved\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nNorthwind Systems.\n\n";

	/** this is 10 minutes in milliseconds */
	private static final long MAX_CACHE_TIME = 1000 * 60 * 10;
	private static final String CLS = RetrieveAnalytics.class.getName();
	private static final CFMLogger logger = CFMLogger.getLogger(RetrieveAnalytics.class.getPackage().getName());

	/** this holds the mapping between the originating object types and their deployment lookup types */
	private static Map<String, List<DeploymentLookupTypePOJO>> typeToLookupMapping = null;
	/** this holds the type mapping data per type: the stereotype to the internal ID */
	private static Map<String, CachedHashMap<String, Long>> mappings = new HashMap<String, CachedHashMap<String, Long>>();
	
	/**
	 * This looks up the analytics that are to be run
	 */
	@Override
	public void run(AnalysisRequestContext ctx) throws CFException {
		logger.entering(CLS, "run", ctx);
		try {
			AnalysisElementSearchCriteriaPOJO criteria = new AnalysisElementSearchCriteriaPOJO();
			List<DeploymentLookupPOJO> lookups = new ArrayList<DeploymentLookupPOJO>();
			
			for(com.ibm.cf.analysis.message.Object obj : ctx.getMessageData()) {
				List<DeploymentLookupTypePOJO> list = null;
				// After the first successful load this returns the cached map without querying. A
				// null map means no lookups for this object.
				Map<String, List<DeploymentLookupTypePOJO>> map = getLookupMappings();				 
				if(map != null) {
					list = map.get(obj.getObjectType().value());
				}
				if(list != null) {
					for(DeploymentLookupTypePOJO pojo : list) {
						
						try {
							// if this is a lookup like 'AccountType' that is against the account object (the AccountType is in the account object) then
							// use the provided data (CF Type ID and source system id) from the message.  However, if the type to look up is not what 
							// the message object is (eg EventType, but message object is Account), then read the referenced value from the message object's data
							
							if(pojo.getOriginatingObjectTypeStereotype().equals(pojo.getObjectTypeStereotype())) {
								DeploymentLookupPOJO dl = new DeploymentLookupPOJO(pojo.getStereotype(), obj.getSystemId(), obj.getObjectID());
							
								if(obj.getObjectData() != null) {
									// use reflection to retrieve and find the data
									addValues(pojo, dl, obj);
								}
								lookups.add(dl);
							} else {
								if(obj.getObjectData() != null) {
									// if we are matching on data from a different type, then read in the value and then covert from a stereotype to an ID
									// we know we are doing a 'get' --> so get from object
									
									String methodName = "get" + pojo.getOriginatingObjectField();
									Method m = obj.getObjectData().getClass().getMethod(methodName);
									if(m != null) {
										//	values can be Long, or String;
										//	if its a long, use it directly
										//	if its a string, then we have to go to the database
									
										Long id = null;
										Object o = null;
										Object v  = m.invoke(obj.getObjectData());
										if(v instanceof java.lang.Long) {
											id = (Long)v;
										} else {
											// A string that is not in the cached table yields a
											// null ID, and the lookup is still added.
											id = getMapping(pojo.getObjectTypeStereotype()).get(v);
										}
										DeploymentLookupPOJO dl = new DeploymentLookupPOJO(pojo.getStereotype(), CFConstants.LOCAL_FEDERATION_ID, id);
										addValues(pojo, dl, obj);
										lookups.add(dl);
									}
								}
							}
						} catch(Exception exc) {
							String xml = CFXmlObject.marshal(obj);
							new CFException(CFReason.AD_DEP_LOOK_CONST_FAILED, new Object[]{pojo.getStereotype(), xml}, exc).log(logger, CLS, "run");
						}
					}
				}
			}
			
			// With no lookups the analysis elements are set to an empty list, and the search is
			// not run.
			if(lookups.size() > 0) {
				criteria.setDeploymentLookups(lookups);
				// Only deployments with status "approved" are matched.
				criteria.setDeploymentStatus(Arrays.asList("approved"));
				ctx.setAnalysisElements(AnalysisElementSearchDAO.getAnalysisElements(criteria));
			} else {
				ctx.setAnalysisElements(Collections.emptyList());
			}
		} catch (DAOException cause) {
			CFException ex = new CFException(CFReason.GENERAL_DATABASE_ERROR, cause);
			logger.throwing(CLS, "run", ex);
			throw ex;
		} catch (CFException cause) {
			logger.throwing(CLS, "run", cause);
			throw cause;
		} catch (Exception cause) {
			CFException ex = new CFException(CFReason.UNKNOWN_ERROR, new Object[] { cause.getLocalizedMessage() }, cause);
			ex.log(logger, CLS, "run");
			logger.throwing(CLS, "run", cause);
			throw ex;
		}

		logger.exiting(CLS, "run");
	}
	
	/**
	 * Gets the DeploymentLookupTypePOJO and caches them for future use
	 * @return the POJOs
	 * @throws CFException
	 */
	private Map<String, List<DeploymentLookupTypePOJO>> getLookupMappings() throws CFException {
		// Shares the class lock with getMapping, so loading one cache also blocks reads of the
		// other.
		synchronized(RetrieveAnalytics.class) {
			if(typeToLookupMapping == null) {
				Map<String, List<DeploymentLookupTypePOJO>> newMapping = new HashMap<String, List<DeploymentLookupTypePOJO>>();
				try {
					List<DeploymentLookupTypePOJO> results = (List<DeploymentLookupTypePOJO>) (List) DeploymentLookupTypeDAO.getAll();
					for(DeploymentLookupTypePOJO pojo : results) {
						// Groups the lookup types by originating type stereotype, which run
						// matches against each object's type value.
						List<DeploymentLookupTypePOJO> list = newMapping.get(pojo.getOriginatingObjectTypeStereotype());
						if(list == null) {
							list = new ArrayList<DeploymentLookupTypePOJO>();
							newMapping.put(pojo.getOriginatingObjectTypeStereotype(), list);
						}
						list.add(pojo);
						typeToLookupMapping = newMapping;
					}					
				} catch(DAOException exc) {
					CFException e = new CFException(CFReason.GENERAL_DATABASE_ERROR, exc);
					logger.throwing(CLS, "getLookupMappings", e);
					throw e;
				} catch(Exception exc) {
					// Errors other than DAO errors are logged, not thrown. The caller then gets
					// the current field value, possibly null.
					CFReason.UNKNOWN_ERROR.log(new Object[]{exc.getLocalizedMessage()}, exc, logger, CLS, "getLookupMappings");
				}
			}
		}
		return typeToLookupMapping;
	}	
	
	/**
	 * This gets the type mapping information for the specified type. It will cache these POJOs for a reasonable amount of time.
	 * If the cashed data does not exist, it will recreate it.
	 * @param type the type
	 * @return the mapping
	 */
	private Map<String, Long> getMapping(String type) throws Exception {
		CachedHashMap<String, Long> item = null;
		synchronized(RetrieveAnalytics.class) {
			item = mappings.get(type);
			// An entry is rebuilt once it is older than MAX_CACHE_TIME. For example, one stamped
			// at 1,000 ms is reused until 601,000 ms.
			if(item == null || item.getTimestamp() + MAX_CACHE_TIME < System.currentTimeMillis()) {
				CachedHashMap<String, Long> temp = new CachedHashMap<String, Long>(); 
				ObjectType e = ObjectType.fromValue(type);
				List<GenericTypePOJO> pojoList = null;
				// Types other than these four leave pojoList null. An empty map is then cached and
				// refreshed on the same schedule.
				switch(e) {
					case ACCOUNT_TYPE:
						pojoList = GenericTypeDAO.getAll(StereotypeLookupType.ACCOUNT_TYPE);
						break;
					case EVENT_TYPE:
						pojoList = GenericTypeDAO.getAll(StereotypeLookupType.EVENT_TYPE);
						break;
					case PHYS_OBJECT_TYPE:
						pojoList = GenericTypeDAO.getAll(StereotypeLookupType.PHYSICAL_OBJECT_TYPE);
						break;
					case TRANSACTION_TYPE:
						pojoList = GenericTypeDAO.getAll(StereotypeLookupType.TRANSACTION_TYPE);
						break;
				}
				if(pojoList != null) {
					for(GenericTypePOJO pojo : pojoList) {
						temp.put(pojo.getStereotype(), pojo.getId());
					}
				}
				temp.setTimestamp(System.currentTimeMillis());
				mappings.put(type, temp);
				item = temp;
			}
		}		
		return item;
	}
	
	/**
	 * Adds the values to the deployment lookups
	 * @param pojo the lookup type describing which values to add
	 * @param dl the lookup to store data into
	 * @param obj the object to pull data from
	 * @throws NoSuchMethodException when a getter for a value does not exist
	 * @throws InvocationTargetException when a getter fails
	 * @throws IllegalAccessException when a getter cannot be accessed
	 */
	private void addValues(DeploymentLookupTypePOJO pojo, DeploymentLookupPOJO dl, com.ibm.cf.analysis.message.Object obj) throws NoSuchMethodException, InvocationTargetException, IllegalAccessException {
		List<DeploymentLookupValueTypePOJO> types = pojo.getDeploymentLookupValueTypes();
		if(types != null) {
			Set<String> setOfMethods = new HashSet<String>();
			Class clazz = obj.getObjectData().getClass();
			
			for(DeploymentLookupValueTypePOJO type : types) {
				String s = type.getObjectValueForComparison();
				// Each getter is read once per lookup. When a field is listed twice, the numeric
				// flag of the first entry wins.
				if(!setOfMethods.contains(s)) {
					Method methodName = clazz.getMethod("get" + s);
					if(methodName != null) {
						Object values = methodName.invoke(obj.getObjectData());
						DeploymentLookupValuePOJO dlvPojo = new DeploymentLookupValuePOJO();
						dlvPojo.setStereoType(s);
						// A null value still adds an entry, with neither its numeric nor its text
						// value set.
						if(values != null) {
							if(type.getNumeric()) {
								if(values instanceof java.math.BigDecimal) {
									dlvPojo.setNumericValue((BigDecimal)values);
								} else if(values instanceof java.lang.Number) {
									// Other numbers go through double. For example, Integer 5
									// becomes 5.0, and longs above 2^53 can lose digits.
									dlvPojo.setNumericValue(BigDecimal.valueOf(((Number)values).doubleValue()));
								} else if(values instanceof java.lang.String) {
									// A non-numeric string throws NumberFormatException, and run
									// then skips this lookup.
									dlvPojo.setNumericValue(new BigDecimal( (String) values ));
								} else {
									dlvPojo.setNumericValue(new BigDecimal(values.toString()));
								}
							} else {
								dlvPojo.setTextValue(values.toString());
							}
						}						
						setOfMethods.add(s);
						dl.getDeploymentLookupValues().add(dlvPojo);
					}

				}
			}
		}
	}
	
	/**
	 * This class is used to cache the mapping data from the database. It stores the timestamp of object.
	 * @param <K> the keyType
	 * @param <V> the valueType
	 */
	static class CachedHashMap<K, V> extends HashMap<K, V> {
		private static final long serialVersionUID = 1L;
		
		private long timestamp;
		
		public long getTimestamp() {
			return timestamp;
		}
		
		public void setTimestamp(long timestamp) {
			this.timestamp = timestamp;
		}

		public CachedHashMap() {}
	}
}
