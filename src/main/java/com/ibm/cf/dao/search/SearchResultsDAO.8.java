package com.ibm.cf.dao.search;
import com.ibm.cf.CFMLogger;
import com.ibm.cf.dao.account.ProductDAO;
import com.ibm.cf.dao.account.pojo.Product;
import com.ibm.cf.dao.common.StreetAddressDAO;
import com.ibm.cf.dao.common.pojo.StreetAddress;
import com.ibm.cf.dao.object.PaymentInstrumentDAO;
import com.ibm.cf.dao.object.PhysicalObjectDAO;
import com.ibm.cf.dao.object.pojo.PaymentInstrument;
import com.ibm.cf.dao.object.pojo.PhysicalObject;
import com.ibm.cf.dao.search.pojo.SearchResultsOrder;
import com.ibm.cf.dao.search.pojo.TypeSearchPOJO;
import com.ibm.cf.dao.types.TypeCodeDAO;
import com.ibm.cf.dao.utils.DAOException;
import com.ibm.icu.util.ULocale;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

/**
 * Builds and runs one search per object type and shares paging state across them through a
 * single-element offset list. Each search collects the criteria from every entry in its input list
 * into column-keyed maps before one query is run.
 */
public class SearchResultsDAO {
	private static final String CLS = SearchResultsDAO.class.getName();
	private static final CFMLogger _logger = CFMLogger.getLogger(PKG);
	
	/**
	 * Precondition: offsetThreadList holds at least one element, or get(0) throws. A null
	 * physObjList returns null and leaves the offset untouched. When includeTotalCount is set and
	 * nothing is returned, the offset in offsetThreadList may be lowered for whoever reads it
	 * next.
	 */
	private static List<PhysicalObject> doPhysicalObjectSearch(Connection conn, ULocale locale, List<PhysicalObject> physObjList, SearchResultsOrder searchResultsOrder, boolean includeDetails, boolean includeTotalCount, List<Long> offsetThreadList, long count)	throws DAOException {
		if(_logger.isLoggable(Level.FINE)) {
			_logger.entering(CLS,	"doPhysicalObjectSearch", new Object[] {conn, physObjList, searchResultsOrder, includeDetails, includeTotalCount, offsetThreadList, count});	
		}

		if(physObjList == null){return null;} // do not search
		StringBuilder selectAttList = new StringBuilder();
		Long numOfTotalObjects = 0L;
		// The offset is read once here. The query below uses this value even if it is rewritten
		// later in this method.
		Long offset = offsetThreadList.get(0);
		//FROM used for physical_object table
		Set<String> joinList = new LinkedHashSet<String>();
		
		List<Set<String>> paramWhereStringAttList = new ArrayList<Set<String>>();
		Map<String, Set<String>> paramWhereStringValuesMap = new HashMap<String, Set<String>>();
		Map<String, String[]> rangeQueryValuesMap = new HashMap<String, String[]>();
		
		//WHERE statement preparation and value lists generation (e.g.: po.name = 'whatever123', pobjtype.stereotype = 'unicorns', etc ...)
		for(PhysicalObject physObj : physObjList){
			paramWhereStringAttList.add(new HashSet<String>());
			
			// A criterion counts only when the value is non-null and the column is marked
			// searchable for this object type. Otherwise the field is ignored and does not narrow
			// the result.
			if(physObj.getName() != null && SearchSortableColumnList.isColumnSearchable("Name", TypeSearchPOJO.SearchObjectClassType.PhysicalObject)){
				addSearchParameterValue(paramWhereStringValuesMap, "po.name", physObj.getName());
			}
			
			if(physObj.getDescription() != null && SearchSortableColumnList.isColumnSearchable("Description", TypeSearchPOJO.SearchObjectClassType.PhysicalObject)){
				addSearchParameterValue(paramWhereStringValuesMap, "po.description", physObj.getDescription());
			}
			
			if(physObj.getObjectType() != null && SearchSortableColumnList.isColumnSearchable("ObjectType", TypeSearchPOJO.SearchObjectClassType.PhysicalObject)){
				selectAttList.append(", pobjtype.stereotype ");
				
				// joinList is a LinkedHashSet, so the same join string added by several entries
				// appears once, and joins keep the order in which they were first added.
				joinList.add(" left outer join cffact.PHYSICAL_OBJECT_TYPE pobjtype on po.physical_object_type_id = pobjtype.physical_object_type_id ");	
				
				addSearchParameterValue(paramWhereStringValuesMap, "pobjtype.stereotype", physObj.getObjectType());
			}
			
			if(physObj.getObjectMake() != null && SearchSortableColumnList.isColumnSearchable("ObjectMake", TypeSearchPOJO.SearchObjectClassType.PhysicalObject)){
				selectAttList.append(", pobjmake.stereotype ");
				
				joinList.add(" left outer join cffact.PHYSICAL_OBJECT_MAKE pobjmake on po.physical_object_make_id = pobjmake.physical_object_make_id and po.physical_object_make_id_sys_id = pobjmake.physical_object_make_id_sys_id ");	
				
				addSearchParameterValue(paramWhereStringValuesMap, "pobjmake.stereotype", physObj.getObjectMake());
			}
			
			if(physObj.getObjectModel() != null && SearchSortableColumnList.isColumnSearchable("ObjectModel", TypeSearchPOJO.SearchObjectClassType.PhysicalObject)){
				selectAttList.append(", pobjmodel.stereotype ");
				
				joinList.add(" left outer join cffact.PHYSICAL_OBJECT_MODEL pobjmodel on po.physical_object_model_id= pobjmodel.physical_object_model_id and po.physical_object_model_id_sys_id = pobjmodel.physical_object_model_id_sys_id ");			
							
				addSearchParameterValue(paramWhereStringValuesMap, "pobjmodel.stereotype", physObj.getObjectModel());
			}
			
			if(physObj.getObjectColor() != null && SearchSortableColumnList.isColumnSearchable("ObjectColor", TypeSearchPOJO.SearchObjectClassType.PhysicalObject)){
				selectAttList.append(", pobjcolor.stereotype ");
				
				joinList.add(" left outer join cffact.PHYSICAL_OBJECT_COLOR pobjcolor on po.physical_object_color_id = pobjcolor.physical_object_color_id ");			
				
				addSearchParameterValue(paramWhereStringValuesMap, "pobjcolor.stereotype", physObj.getObjectColor());
			}
			
			if(physObj.getIdentifier() != null && SearchSortableColumnList.isColumnSearchable("Identifier", TypeSearchPOJO.SearchObjectClassType.PhysicalObject)){
				addSearchParameterValue(paramWhereStringValuesMap, "po.identifier", physObj.getIdentifier());
			}
			
			// An exact timestamp takes precedence over a range. If getTimestamp() is non-null,
			// that entry's minimum and maximum are not read.
			if(SearchSortableColumnList.isColumnSearchable("Timestamp", TypeSearchPOJO.SearchObjectClassType.PhysicalObject)){
				if(physObj.getTimestamp() != null){				
					addSearchParameterValue(paramWhereStringValuesMap, "po.timestamp", physObj.getTimestamp());
				}
				else{
					//range query: [0] is the minimum, [1] the maximum
					String[] valuesArray = rangeQueryValuesMap.get("po.timestamp");
					// A single range array is shared by all entries. The entry is created even
					// when both bounds are null, which leaves both slots null.
					if(valuesArray == null){
						valuesArray = new String[2];
						rangeQueryValuesMap.put("po.timestamp", valuesArray);
					}
					
					// A later entry's non-null bound overwrites an earlier one, and a null bound
					// keeps the earlier value. For example, entries with minimum A and then
					// minimum B end with [0] = B.
					if(physObj.getTimestampMinimum() != null){valuesArray[0] = physObj.getTimestampMinimum();}
					if(physObj.getTimestampMaximum() != null){valuesArray[1] = physObj.getTimestampMaximum();}
				}
			}
		}
		// The raw cast requires the query to return an ArrayList or null. Any other List type
		// throws ClassCastException here.
		physObjList = (ArrayList) prepareAndExecuteQuery(conn, locale, selectAttList.toString(), joinList, null, paramWhereStringValuesMap, rangeQueryValuesMap, searchResultsOrder, includeDetails, includeTotalCount, TypeSearchPOJO.SearchObjectClassType.PhysicalObject, offset, count);

		//check if offset needs to be adjusted. only adjust if no objects were returned.
		if(includeTotalCount && (physObjList==null || physObjList.isEmpty())) {		
			// The count query reuses the same joins, values and ranges as the search but has no
			// offset. It therefore reports how many rows match overall.
			String fromString = prepareFromString(joinList);
			Map<Integer, String> paramWhereStringValuesArrayMap = new HashMap<Integer, String>();			
			String whereString = prepareWhereAndRangeValueString(null, paramWhereStringValuesMap, rangeQueryValuesMap, paramWhereStringValuesArrayMap, includeTotalCount);	
			numOfTotalObjects = getCountForSearch(conn, PhysicalObjectDAO.getFrom(),fromString, whereString, paramWhereStringValuesArrayMap);
			if(_logger.isLoggable(Level.FINE)) {		
				_logger.logp(Level.FINE, CLS,	"doPhysicalObjectSearch", ", numOfTotalObjects that match search criteria and no offset: " + numOfTotalObjects + ", offset = " + offset);
			}
			// Only an offset that skips past every match is consumed. For example, offset 25 with
			// 10 matches becomes 15, so the next search starts 15 rows into its own results. If
			// offset is 5 with 10 matches and still no rows come back, the offset stays unchanged.
			if(offset >= numOfTotalObjects) {
				//reduce the offset by the number of matching objects
				offset = offset - numOfTotalObjects; 		
				// The list is the caller-visible holder for the offset, so it is replaced in place
				// rather than reassigned.
				offsetThreadList.clear();
				offsetThreadList.add(offset);
			}
			if(_logger.isLoggable(Level.FINE)) {		
				_logger.logp(Level.FINE, CLS,	"doPhysicalObjectSearch", ", offset changed to: " + offsetThreadList.get(0) + ", count = " + count);
			}			
		}
		if(_logger.isLoggable(Level.FINE)) {
			_logger.exiting(CLS,	"doPhysicalObjectSearch", physObjList);
		}			
		return physObjList;
	}
	
	/**
	 * Same flow as doPhysicalObjectSearch: null input returns null, offsetThreadList must be
	 * non-empty, and the offset may be reduced when nothing is returned.
	 */
	private static List<PhysicalObject> doPaymentInstrumentSearch(Connection conn, ULocale locale, List<PaymentInstrument> paymentInstruments, SearchResultsOrder searchResultsOrder, boolean includeDetails, boolean includeTotalCount, List<Long> offsetThreadList, long count)	throws DAOException {
		if(_logger.isLoggable(Level.FINE)) {
			_logger.entering(CLS,	"doPaymentInstrumentSearch", new Object[] {conn, paymentInstruments, searchResultsOrder, includeDetails, includeTotalCount, offsetThreadList, count});	
		}
		if(paymentInstruments == null){return null;} // do not search
		
		StringBuilder selectAttList = new StringBuilder();
		Long numOfTotalObjects = 0L;
		Long offset = offsetThreadList.get(0);
		// No joins or select columns are added for payment instruments. Both stay empty and only
		// the base FROM of PaymentInstrumentDAO applies.
		Set<String> joinList = new LinkedHashSet<String>();
		List<Set<String>> paramWhereStringAttList = new ArrayList<Set<String>>();
		Map<String, Set<String>> paramWhereStringValuesMap = new HashMap<String, Set<String>>();
		Map<String, String[]> rangeQueryValuesMap = new HashMap<String, String[]>();
		//WHERE statement preparation and value lists generation
		//Value entries with values greater than the Table field limits are ignored. The map may be left empty at the end.

		for(PaymentInstrument paymentInstrument : paymentInstruments){
			paramWhereStringAttList.add(new HashSet<String>());
			
			if(paymentInstrument.getAccountNumber() != null && SearchSortableColumnList.isColumnSearchable("AccountNumber", TypeSearchPOJO.SearchObjectClassType.PaymentInstrument)){
				// A value over the length limit is dropped with only a FINE log, so that entry
				// puts no constraint on the column. A 51-character account number therefore widens
				// the search instead of failing it.
				if(paymentInstrument.getAccountNumber().length() <= 50){
					addSearchParameterValue(paramWhereStringValuesMap, "ACCOUNT_NUMBER", paymentInstrument.getAccountNumber());
				}
				else{
					if(_logger.isLoggable(Level.FINE)) {
						_logger.logp(Level.FINE, CLS, "doPaymentInstrumentSearch", ", accountNumber length: " + paymentInstrument.getAccountNumber().length() + " > " + 50 + ", skipped where clause.");
					}
				}
			}
			
			if(paymentInstrument.getInstrumentNumber() != null && SearchSortableColumnList.isColumnSearchable("InstrumentNumber", TypeSearchPOJO.SearchObjectClassType.PaymentInstrument)){
				if(paymentInstrument.getInstrumentNumber().length() <= 20){
					addSearchParameterValue(paramWhereStringValuesMap, "INSTRUMENT_NUMBER", paymentInstrument.getInstrumentNumber());
				}
				else{
					if(_logger.isLoggable(Level.FINE)) {
						_logger.logp(Level.FINE, CLS, "doPaymentInstrumentSearch", ", instrumentNumber length: " + paymentInstrument.getInstrumentNumber().length() + " > " + 20 + ", skipped where clause.");
					}
				}
			}
			
			if(paymentInstrument.getMemoline() != null && SearchSortableColumnList.isColumnSearchable("MemoLine", TypeSearchPOJO.SearchObjectClassType.PaymentInstrument)){
				addSearchParameterValue(paramWhereStringValuesMap, "MEMOLINE", paymentInstrument.getMemoline());
			}
		}
		// The result must be an ArrayList or null, or the cast throws.
		List<PhysicalObject> searchResults = (ArrayList) prepareAndExecuteQuery(conn, locale, selectAttList.toString(), joinList, null, paramWhereStringValuesMap, rangeQueryValuesMap, searchResultsOrder, includeDetails, includeTotalCount, TypeSearchPOJO.SearchObjectClassType.PaymentInstrument, offset, count);

		//check if offset needs to be adjusted. only adjust if no objects were returned.
		if(includeTotalCount && (searchResults==null || searchResults.isEmpty())) {		
			String fromString = prepareFromString(joinList);
			Map<Integer, String> paramWhereStringValuesArrayMap = new HashMap<Integer, String>();			
			String whereString = prepareWhereAndRangeValueString(null, paramWhereStringValuesMap, rangeQueryValuesMap, paramWhereStringValuesArrayMap, includeTotalCount);	
			// Counts against the PaymentInstrumentDAO base FROM with the same criteria as the
			// search above, without an offset.
			numOfTotalObjects = getCountForSearch(conn, PaymentInstrumentDAO.getFrom(),fromString, whereString, paramWhereStringValuesArrayMap);
			if(_logger.isLoggable(Level.FINE)) {		
				_logger.logp(Level.FINE, CLS,	"doPaymentInstrumentSearch", ", numOfTotalObjects that match search criteria and no offset: " + numOfTotalObjects + ", offset = " + offset);
			}
			// Offset 25 with 10 matches becomes 15. An offset below the match count is left as is.
			if(offset >= numOfTotalObjects) {
				//reduce the offset by the number of matching objects
				offset = offset - numOfTotalObjects; 		
				offsetThreadList.clear();
				offsetThreadList.add(offset);
			}
			if(_logger.isLoggable(Level.FINE)) {		
				_logger.logp(Level.FINE, CLS,	"doPaymentInstrumentSearch", ", offset changed to: " + offsetThreadList.get(0) + ", count = " + count);
			}			
		}
		if(_logger.isLoggable(Level.FINE)) {
			_logger.exiting(CLS,	"doPaymentInstrumentSearch", searchResults);
		}			
		return searchResults;
	}	
	
	
	/**
	 * Same flow as the other searches. The b. and c. columns get no join here, so they rely on
	 * aliases already present in the ProductDAO FROM.
	 */
	private static List<Product> doProductSearch(Connection conn, ULocale locale, List<Product> products, SearchResultsOrder searchResultsOrder, boolean includeDetails, boolean includeTotalCount, List<Long> offsetThreadList, long count)	throws DAOException {
		if(_logger.isLoggable(Level.FINE)) {
			_logger.entering(CLS,	"doProductSearch", new Object[] {conn, products, searchResultsOrder, includeDetails, includeTotalCount, offsetThreadList, count});	
		}	
		
		if(products == null){return null;} // do not search
		StringBuilder selectAttList = new StringBuilder();
		Long numOfTotalObjects = 0L;
		Long offset = offsetThreadList.get(0);
		Set<String> joinList = new LinkedHashSet<String>();
		
		List<Set<String>> paramWhereStringAttList = new ArrayList<Set<String>>();
		Map<String, Set<String>> paramWhereStringValuesMap = new HashMap<String, Set<String>>();
		Map<String, String[]> rangeQueryValuesMap = new HashMap<String, String[]>();
		
		//WHERE statement preparation and value lists generation
		for(Product product : products){
			paramWhereStringAttList.add(new HashSet<String>());
			
			if(product.getName() != null && SearchSortableColumnList.isColumnSearchable("Name", TypeSearchPOJO.SearchObjectClassType.Product)){
				addSearchParameterValue(paramWhereStringValuesMap, "a.name", product.getName());
			}
			
			if(product.getDescription() != null && SearchSortableColumnList.isColumnSearchable("Description", TypeSearchPOJO.SearchObjectClassType.Product)){
				addSearchParameterValue(paramWhereStringValuesMap, "a.description", product.getDescription());
			}
			
			if(product.getType() != null && SearchSortableColumnList.isColumnSearchable("ProductType", TypeSearchPOJO.SearchObjectClassType.Product)){
				addSearchParameterValue(paramWhereStringValuesMap, "b.stereotype", product.getType());
			}
			
			if(product.getLineOfBusiness() != null && SearchSortableColumnList.isColumnSearchable("LineOfBusiness", TypeSearchPOJO.SearchObjectClassType.Product)){
				addSearchParameterValue(paramWhereStringValuesMap, "c.stereotype", product.getLineOfBusiness());
			}
		}
		
		// The result must be an ArrayList or null, or the cast throws.
		products = (ArrayList) prepareAndExecuteQuery(conn, locale, selectAttList.toString(), joinList, null, paramWhereStringValuesMap, rangeQueryValuesMap, searchResultsOrder, includeDetails, includeTotalCount, TypeSearchPOJO.SearchObjectClassType.Product, offset, count);

		//check if offset needs to be adjusted. only adjust if no objects were returned.
		if(includeTotalCount && (products==null || products.isEmpty())) {		
			String fromString = prepareFromString(joinList);
			Map<Integer, String> paramWhereStringValuesArrayMap = new HashMap<Integer, String>();			
			String whereString = prepareWhereAndRangeValueString(null, paramWhereStringValuesMap, rangeQueryValuesMap, paramWhereStringValuesArrayMap, includeTotalCount);
			numOfTotalObjects = getCountForSearch(conn, ProductDAO.getFrom(),fromString, whereString, paramWhereStringValuesArrayMap);
			if(_logger.isLoggable(Level.FINE)) {		
				_logger.logp(Level.FINE, CLS,	"doProductSearch", ", numOfTotalProducts that match search criteria and no offset: " + numOfTotalObjects + ", offset = " + offset);
			}
			// Offset 25 with 10 matching products becomes 15. An offset below the match count is
			// left as is.
			if(offset >= numOfTotalObjects) {
				//reduce the offset by the number of matching products
				offset = offset - numOfTotalObjects; 		
				offsetThreadList.clear();
				offsetThreadList.add(offset);
			}
			if(_logger.isLoggable(Level.FINE)) {		
				_logger.logp(Level.FINE, CLS,	"doProductSearch", ", offset changed to: " + offsetThreadList.get(0) + ", count = " + count);
			}									
		}
		if(_logger.isLoggable(Level.FINE)) {
			_logger.exiting(CLS,	"doProductSearch", products);
		}			
		return products;
	}	
		
	/**
	 * Search Address fields table
	 * @param conn Connection to the database
	 * @param StreetAddressAttList List containing the StreetAddress objects containing the search parameters
	 * @return List containing the StreetAddress objects that match the search parameters
	 * @throws DAOException Error while querying database
	 */	
	private static List<StreetAddress> doAddressSearch(Connection conn, ULocale locale, List<StreetAddress> StreetAddressAttList, SearchResultsOrder searchResultsOrder, boolean includeDetails, boolean includeTotalCount, List<Long> offsetThreadList, long count)	throws DAOException {
		if(_logger.isLoggable(Level.FINE)) {
			_logger.entering(CLS,	"doAddressSearch", new Object[] {conn, StreetAddressAttList, searchResultsOrder, includeDetails, includeTotalCount, offsetThreadList, count});	
		}
		if(StreetAddressAttList == null){return null;} // do not search			
		StringBuilder selectAttList = new StringBuilder();
		Long numOfTotalObjects = 0L;
		Long offset = offsetThreadList.get(0);
		//FROM used for the streetaddresses's table
		Set<String> joinList = new LinkedHashSet<String>();
		List<Set<String>> paramWhereStringAttList = new ArrayList<Set<String>>();
		Map<String, Set<String>> paramWhereStringValuesMap = new HashMap<String, Set<String>>();
		Map<String, String[]> rangeQueryValuesMap = new HashMap<String, String[]>();
		//WHERE statement preparation and value lists generation
		//Value entries with values greater than the Table field limits are ignored. The map may be left empty at the end.
		for(StreetAddress streetAddress : StreetAddressAttList){
			paramWhereStringAttList.add(new HashSet<String>());
			
			if(streetAddress.getNumber() != null && SearchSortableColumnList.isColumnSearchable("Number", TypeSearchPOJO.SearchObjectClassType.StreetAddress)){
				// Over-limit values are skipped with only a FINE log, so that entry does not
				// filter on the column. The limits are 10 for number, 20 for code, 50 for care-of,
				// city and county, and 100 for state and country. line1 to line3 have no limit.
				if(streetAddress.getNumber().length() <= 10){
					addSearchParameterValue(paramWhereStringValuesMap, "sa.number", streetAddress.getNumber());
				}
				else{
					if(_logger.isLoggable(Level.FINE)) {
						_logger.logp(Level.FINE, CLS, "doAddressSearch", ", addressNumber length: " + streetAddress.getNumber().length() + " > " + 10 + ", skipped where clause.");
					}
				}
			}
			
			if(streetAddress.getCareOf() != null && SearchSortableColumnList.isColumnSearchable("CareOf", TypeSearchPOJO.SearchObjectClassType.StreetAddress)){
				if(streetAddress.getCareOf().length() <= 50){
					addSearchParameterValue(paramWhereStringValuesMap, "sa.care_of", streetAddress.getCareOf());
				}
				else{
					if(_logger.isLoggable(Level.FINE)) {
						_logger.logp(Level.FINE, CLS, "doAddressSearch", ", addressCareOf length: " + streetAddress.getCareOf().length() + " > " + 50 + ", skipped where clause.");
					}		
				}
			}
			
			if(streetAddress.getLine1() != null && SearchSortableColumnList.isColumnSearchable("Line1", TypeSearchPOJO.SearchObjectClassType.StreetAddress)){
				addSearchParameterValue(paramWhereStringValuesMap, "sa.line1", streetAddress.getLine1());
			}
			
			if(streetAddress.getLine2() != null && SearchSortableColumnList.isColumnSearchable("Line2", TypeSearchPOJO.SearchObjectClassType.StreetAddress)){
				addSearchParameterValue(paramWhereStringValuesMap, "sa.line2", streetAddress.getLine2());
			}
	
			if(streetAddress.getLine3() != null && SearchSortableColumnList.isColumnSearchable("Line3", TypeSearchPOJO.SearchObjectClassType.StreetAddress)){
				addSearchParameterValue(paramWhereStringValuesMap, "sa.line3", streetAddress.getLine3());
			}
			if(streetAddress.getCity() != null && SearchSortableColumnList.isColumnSearchable("City", TypeSearchPOJO.SearchObjectClassType.StreetAddress)){
				if(streetAddress.getCity().length() <= 50){
					addSearchParameterValue(paramWhereStringValuesMap, "sa.city", streetAddress.getCity());
				}
				else{
					if(_logger.isLoggable(Level.FINE)) {
						_logger.logp(Level.FINE, CLS, "doAddressSearch", ", addressCity length: " + streetAddress.getCity().length() + " > " + 50 + ", skipped where clause.");
					}			
				}
			}
	
			if(streetAddress.getCode() != null && SearchSortableColumnList.isColumnSearchable("Code", TypeSearchPOJO.SearchObjectClassType.StreetAddress)){
				if(streetAddress.getCode().length() <= 20){
					addSearchParameterValue(paramWhereStringValuesMap, "sa.code", streetAddress.getCode());
				}
				else{
					if(_logger.isLoggable(Level.FINE)) {
						_logger.logp(Level.FINE, CLS, "doAddressSearch", ", addressCode length: " + streetAddress.getCode().length() + " > " + 20 + ", skipped where clause.");
					}				
				}
			}
	
			if(streetAddress.getCounty() != null && SearchSortableColumnList.isColumnSearchable("County", TypeSearchPOJO.SearchObjectClassType.StreetAddress)){
				if(streetAddress.getCounty().length() <= 50){
					addSearchParameterValue(paramWhereStringValuesMap, "sa.county", streetAddress.getCounty());
				}
				else{
					if(_logger.isLoggable(Level.FINE)) {
						_logger.logp(Level.FINE, CLS, "doAddressSearch", ", addressCounty length: " + streetAddress.getCounty().length() + " > " + 50 + ", skipped where clause.");
					}				
				}
			}
	
			if(streetAddress.getState() != null && SearchSortableColumnList.isColumnSearchable("State", TypeSearchPOJO.SearchObjectClassType.StreetAddress)){
				if(streetAddress.getState().length() <= 100){
					addSearchParameterValue(paramWhereStringValuesMap, "sa.state", streetAddress.getState());
				}
				else{
					if(_logger.isLoggable(Level.FINE)) {
						_logger.logp(Level.FINE, CLS, "doAddressSearch", ", addressState length: " + streetAddress.getState().length() + " > " + 100 + ", skipped where clause.");					}
				}
			}
	
			if(streetAddress.getCountry() != null && SearchSortableColumnList.isColumnSearchable("Country", TypeSearchPOJO.SearchObjectClassType.StreetAddress)){
				if(streetAddress.getCountry().length() <= 100){
						// The language table is looked up only when a locale is given. A null
						// locale or a null lookup result falls back to the plain country_region
						// join.
						String langTable = null;
						if(locale != null) {
							langTable = TypeCodeDAO.getLangTableName(conn, locale);
						}
						// Both join variants alias the table as country, so the "country.name"
						// criterion below resolves either way. The language-table subquery
						// supplies NAME and maps CODE_ID to COUNTRY_ID for the join.
						if(langTable == null) {
							joinList.add(" left outer join cffact.country_region country on sa.country_id = country.country_id ");
						} else {
							//country names from the locale's language table
							StringBuilder f1Buff = new StringBuilder(300);
							// One StringBuilder is created per entry, but identical join strings
							// collapse in joinList, so entries with the same locale add the join
							// once.
							f1Buff.append(" left outer join (SELECT CODE_ID AS COUNTRY_ID, NAME FROM ")
								.append(langTable)
								.append(" WHERE SOURCE='CFFACT.COUNTRY_REGION') COUNTRY ON sa.COUNTRY_ID = COUNTRY.COUNTRY_ID");								
							joinList.add(f1Buff.toString());
						}
	
					// The country criterion is added only together with its join. Adding it
					// without the join would leave country.name without a table.
					addSearchParameterValue(paramWhereStringValuesMap, "country.name", streetAddress.getCountry());
				}
				else{
					if(_logger.isLoggable(Level.FINE)) {
						_logger.logp(Level.FINE, CLS, "doAddressSearch", ", addressCountry length: " + streetAddress.getCountry().length() + " > " + 100 + ", skipped where clauses.");
					}
					
				}
			}
		}
		

		// The result must be an ArrayList or null, or the cast throws. The input list variable is
		// reused to hold the results.
		StreetAddressAttList = (ArrayList) prepareAndExecuteQuery(conn, locale, selectAttList.toString(), joinList, null, paramWhereStringValuesMap, rangeQueryValuesMap, searchResultsOrder, includeDetails, includeTotalCount, TypeSearchPOJO.SearchObjectClassType.StreetAddress, offset, count);

		//check if offset needs to be adjusted. only adjust if no objects were returned.
		if(includeTotalCount && (StreetAddressAttList==null || StreetAddressAttList.isEmpty())) {		
			String fromString = prepareFromString(joinList);
			Map<Integer, String> paramWhereStringValuesArrayMap = new HashMap<Integer, String>();			
			String whereString = prepareWhereAndRangeValueString(null, paramWhereStringValuesMap, rangeQueryValuesMap, paramWhereStringValuesArrayMap,includeTotalCount);
			// Counts against the StreetAddressDAO base FROM, including any country join added
			// above, so the count covers the same rows as the search.
			numOfTotalObjects = getCountForSearch(conn, StreetAddressDAO.getFrom(),fromString, whereString, paramWhereStringValuesArrayMap);
			if(_logger.isLoggable(Level.FINE)) {		
				_logger.logp(Level.FINE, CLS,	"doAddressSearch", ", numOfTotalAddresses that match search criteria and no offset: " + numOfTotalObjects + ", offset = " + offset);
			}
			// Offset 25 with 10 matching addresses becomes 15. An offset below the match count is
			// left as is.
			if(offset >= numOfTotalObjects) {
				//reduce the offset by the number of matching addresses
				offset = offset - numOfTotalObjects; 		
				offsetThreadList.clear();
				offsetThreadList.add(offset);
			}
			if(_logger.isLoggable(Level.FINE)) {		
				_logger.logp(Level.FINE, CLS,	"doAddressSearch", ", offset changed to: " + offsetThreadList.get(0) + ", count = " + count);
			}								
		}
		if(_logger.isLoggable(Level.FINE)) {
			_logger.exiting(CLS,	"doAddressSearch", StreetAddressAttList);
		}			
		return StreetAddressAttList;
	}		

}
