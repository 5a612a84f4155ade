package com.ibm.cf.dao.search;
import com.ibm.cf.CFMLogger;
import com.ibm.cf.dao.account.AccountDAO;
import com.ibm.cf.dao.account.CardDAO;
import com.ibm.cf.dao.account.pojo.Account;
import com.ibm.cf.dao.account.pojo.Card;
import com.ibm.cf.dao.cases.CaseDAO;
import com.ibm.cf.dao.cases.pojo.Case;
import com.ibm.cf.dao.documentref.DocumentRefDAO;
import com.ibm.cf.dao.documentref.pojo.DocumentRef;
import com.ibm.cf.dao.search.pojo.SearchResultsOrder;
import com.ibm.cf.dao.search.pojo.TypeSearchPOJO;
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
 * Builds and runs searches from example objects: each non-null field that the column list marks as
 * searchable becomes a criterion. When a page comes back empty, it can also count all matches and
 * move the caller's offset.
 */
public class SearchResultsDAO {
	/**
	 * CLS is the source class name passed to every entering, exiting and logp call.
	 */
	private static final String CLS = SearchResultsDAO.class.getName();
	private static final CFMLogger _logger = CFMLogger.getLogger(PKG);

	/**
	 * Search Accounts matching the non-null fields of the passed in Account objects.
	 * @param dbConn - database connection.
	 * @param userLocale - locale of the user.
	 * @param accountList - Accounts whose fields are used as search criteria.
	 * @param from - SearchResultsOrder object that contains Component and sort by.
	 * @param isDistinct - determine if a distinct query is used.
	 * @param countTotal - determine if the offset is adjusted by the total count when no results are found.
	 * @param offset - single element list holding the offset; may be replaced by the adjusted offset.
	 * @param count - number of results requested.
	 * @return - List of matching Accounts.
	 */
	private static List<Account> doAccountSearch(Connection dbConn,
			ULocale userLocale,
			List<Account> accountList,
			SearchResultsOrder from, 
			boolean isDistinct, 
			boolean countTotal, 
			List<Long> offset, 
			Long count) throws DAOException {

		// The guard avoids building the argument array when FINE logging is off.
		if (_logger.isLoggable(Level.FINE)) {
			_logger.entering(CLS, "doAccountSearch", new Object[]{dbConn, accountList, from, isDistinct, countTotal, offset, count});
		}

		List<Account> result = null;
		
		// A null list returns null before offset is read, so offset is neither checked nor
		// changed. An empty list still runs the query, with no criteria gathered.
		if (null == accountList) {
			return null;
		}

		StringBuilder selectExtraColumns = new StringBuilder();
		String innerWhereClause = null;
		
		Long searchOffset = Long.valueOf(0);
		// offset must hold at least one element, and its first value is the page start. It is read
		// here, before any change, so the page query and the later comparison both use the value
		// the caller passed in.
		Long originalOffset = offset.get(0);
		Set<String> joinFromList = new LinkedHashSet<String>();
		/*Positional parameter values for the count query.*/
		Map<Integer, String> rangeValues = null;

		Map<String, Set<String>> searchParams = new HashMap<String, Set<String>>();
		Map<String, String[]> searchRangeParams = new HashMap<String, String[]>();
		// Every account adds its fields to the same maps, so criteria from several accounts
		// combine per column instead of forming separate searches. searchParams holds a set of
		// values for each column.
		for (Account account : accountList) {
			
			// Null and empty strings both add no criterion for the account text fields.
			if ((null != account.getName()) && !account.getName().isEmpty()
					&&
					SearchSortableColumnList.isColumnSearchable("Name", TypeSearchPOJO.SearchObjectClassType.Account)) {
				addSearchParameterValue(searchParams, "acc.name", account.getName());
			}
			if ((null != account.getDescription()) && !account.getDescription().isEmpty()
					&&
					SearchSortableColumnList.isColumnSearchable("Description", TypeSearchPOJO.SearchObjectClassType.Account)) {
				addSearchParameterValue(searchParams, "acc.description", account.getDescription());
			}
			if ((null != account.getUniqueReference()) && !account.getUniqueReference().isEmpty()
					&&
					SearchSortableColumnList.isColumnSearchable("UniqueReference", TypeSearchPOJO.SearchObjectClassType.Account)) {
				// A unique reference longer than 50 characters adds no criterion, so the search
				// runs without it instead of failing. Exactly 50 characters is still used.
				if (account.getUniqueReference().length() <= 50) {
					addSearchParameterValue(searchParams, "acc.unique_reference", account.getUniqueReference());
				}
				else {
					// Logged only at FINE; the skipped value itself is not written, only its
					// length.
					if (_logger.isLoggable(Level.FINE)) {
						_logger.logp(Level.FINE, CLS, "doAccountSearch", new StringBuilder(", unique reference length: ")
								.append(account.getUniqueReference().length())
								.append(" > ").append(50)
								.append(", skip where clause.").toString());							
					}
				}
			}
			if ((null != account.getRoutingCode()) && !account.getRoutingCode().isEmpty()
					&&
					SearchSortableColumnList.isColumnSearchable("RoutingCode", TypeSearchPOJO.SearchObjectClassType.Account)) {
				// A routing code longer than 20 characters is dropped the same way, which widens
				// the search.
				if (account.getRoutingCode().length() <= 20) {
					addSearchParameterValue(searchParams, "acc.routing_code", account.getRoutingCode());
				}
				else {
					if (_logger.isLoggable(Level.FINE)) {
						
						_logger.logp(Level.FINE, CLS, "doAccountSearch", 
								new StringBuilder(", routing code length: ")
								.append(account.getRoutingCode().length())
								.append(" > ").append(20)
								.append(", skip where clause.").toString());
					}
				}
			}
			if (SearchSortableColumnList.isColumnSearchable("OriginationTimestamp", TypeSearchPOJO.SearchObjectClassType.Account)) {
				if (null != account.getOriginationTimestamp()) {
					addSearchParameterValue(searchParams, "acc.origination_timestamp", account.getOriginationTimestamp());
				}
				else {
					// An exact timestamp takes precedence, and min and max are read only when it
					// is null. The range array is shared by every account in the list, so a later
					// non-null bound overwrites an earlier one, while a null bound leaves the
					// earlier value in place. The array is created even when both bounds are null,
					// which leaves an entry holding two nulls.
					String rangeStrings[] = searchRangeParams.get("acc.origination_timestamp");
					if (null == rangeStrings) {
						rangeStrings = new String[2];
						searchRangeParams.put("acc.origination_timestamp", rangeStrings);
					}
					if (null != account.getOriginationTimestampMinimum()) {
						rangeStrings[0] = account.getOriginationTimestampMinimum();
					}
					if (null != account.getOriginationTimestampMaximum()) {
						rangeStrings[1] = account.getOriginationTimestampMaximum();
					}
				}
			}
			if (SearchSortableColumnList.isColumnSearchable("StartTimestamp", TypeSearchPOJO.SearchObjectClassType.Account)) {
				if (null != account.getStartTimestamp()) {
					addSearchParameterValue(searchParams, "acc.start_timestamp", account.getStartTimestamp().toString());
				}
				else {
					String rangeStrings[] = searchRangeParams.get("acc.start_timestamp");
					if (null == rangeStrings) {
						rangeStrings = new String[2];
						searchRangeParams.put("acc.start_timestamp", rangeStrings);
					}
					if (null != account.getStartTimestampMinimum()) {
						rangeStrings[0] = account.getStartTimestampMinimum();
					}
					if (null != account.getStartTimestampMaximum()) {
						rangeStrings[1] = account.getStartTimestampMaximum();
					}
				}
			}
			if (SearchSortableColumnList.isColumnSearchable("EndTimestamp", TypeSearchPOJO.SearchObjectClassType.Account)) {
				if (null != account.getEndTimestamp()) {
					addSearchParameterValue(searchParams, "acc.end_timestamp", account.getEndTimestamp().toString());
				}
				else {
					String rangeStrings[] = searchRangeParams.get("acc.end_timestamp");
					if (null == rangeStrings) {
						rangeStrings = new String[2];
						searchRangeParams.put("acc.end_timestamp", rangeStrings);
					}
					if (null != account.getEndTimestampMinimum()) {
						rangeStrings[0] = account.getEndTimestampMinimum();
					}
					if (null != account.getEndTimestampMaximum()) {
						rangeStrings[1] = account.getEndTimestampMaximum();
					}
				}
			}
			if (SearchSortableColumnList.isColumnSearchable("CancellationTimestamp", TypeSearchPOJO.SearchObjectClassType.Account)) {
				if (null != account.getCancellationTimestamp()) {
					addSearchParameterValue(searchParams, "acc.cancellation_timestamp", account.getCancellationTimestamp().toString());
				}
				else {
					String rangeStrings[] = searchRangeParams.get("acc.cancellation_timestamp");
					if (null == rangeStrings) {
						rangeStrings = new String[2];
						searchRangeParams.put("acc.cancellation_timestamp", rangeStrings);
					}
					if (null != account.getCancellationTimestampMinimum()) {
						rangeStrings[0] = account.getCancellationTimestampMinimum();
					}
					if (null != account.getCancellationTimestampMaximum()) {
						rangeStrings[1] = account.getCancellationTimestampMaximum();
					}
				}
			}
			if (SearchSortableColumnList.isColumnSearchable("TimeStamp", TypeSearchPOJO.SearchObjectClassType.Account)) {
				if (null != account.getTimeStamp()) {
					addSearchParameterValue(searchParams, "acc.timestamp", account.getTimeStamp().toString());
				}
				else {
					String rangeStrings[] = searchRangeParams.get("acc.timestamp");
					if (null == rangeStrings) {
						rangeStrings = new String[2];
						searchRangeParams.put("acc.timestamp", rangeStrings);
					}
					if (null != account.getTimestampMinimum()) {
						rangeStrings[0] = account.getTimestampMinimum();
					}
					if (null != account.getTimestampMaximum()) {
						rangeStrings[1] = account.getTimestampMaximum();
					}
				}
			}

			/*Type, status and purpose are looked up through joined stereotype tables.*/
			if ((null != account.getType())
					&& SearchSortableColumnList.isColumnSearchable("Type", TypeSearchPOJO.SearchObjectClassType.Account)) {
				selectExtraColumns.append(", atype.stereotype ");
				// joinFromList is a LinkedHashSet, so a join added for several accounts appears
				// only once, and joins keep the order in which they were first added.
				// selectExtraColumns is a plain builder and gets a column appended for each
				// account that sets a type.
				joinFromList.add(" left outer join cffact.account_type atype on acc.account_type_id = atype.account_type_id ");
				addSearchParameterValue(searchParams, "atype.stereotype", account.getType());
			}
			if ((null != account.getStatus())
					&& SearchSortableColumnList.isColumnSearchable("Status", TypeSearchPOJO.SearchObjectClassType.Account)) {
				selectExtraColumns.append(", astat.stereotype ");
				joinFromList.add(" left outer join cffact.account_status astat on acc.account_status_id = astat.account_status_id ");
				addSearchParameterValue(searchParams, "astat.stereotype", account.getStatus());
			}
			if ((null != account.getPurpose())
					&& SearchSortableColumnList.isColumnSearchable("Purpose", TypeSearchPOJO.SearchObjectClassType.Account)) {
				selectExtraColumns.append(", apurp.stereotype ");
				joinFromList.add(" left outer join cffact.account_purpose apurp on acc.account_purpose_id = apurp.account_purpose_id ");
				addSearchParameterValue(searchParams, "apurp.stereotype", account.getPurpose());
			}
		}	

		// The page query uses originalOffset. Any change to offset happens only after this call.
		List<Account> listAccount = (ArrayList) prepareAndExecuteQuery(dbConn, userLocale, selectExtraColumns.toString(), joinFromList, 
				null, searchParams, searchRangeParams, from, 
				isDistinct, countTotal, TypeSearchPOJO.SearchObjectClassType.Account, originalOffset, count);
		
		result = listAccount;
		
		/*No results on this page: count all matches and move the offset past them.*/
		if (countTotal && (null == listAccount || listAccount.isEmpty())) {
			
			String accountTableNameAlias = null;
			Long numOfTotalAccounts = null;
			
			// The count query is rebuilt from the same joins and criteria, so the total matches
			// what the page query searched. A fresh rangeValues map is filled while the where
			// clause is built and is then passed to the count.
			accountTableNameAlias = prepareFromString(joinFromList);
			rangeValues = new HashMap<Integer, String>();
			innerWhereClause = prepareWhereAndRangeValueString(null, searchParams, searchRangeParams, rangeValues, countTotal);

			numOfTotalAccounts = getCountForSearch(dbConn, AccountDAO.getFrom(), accountTableNameAlias, innerWhereClause, rangeValues);

			if (_logger.isLoggable(Level.FINE)) {
				_logger.logp(Level.FINE, CLS, "doAccountSearch", 
						new StringBuilder().append(", numOfTotalAccounts that match search criteria and no offset: ")
						.append(numOfTotalAccounts)
						.append(", offset = ").append(originalOffset).toString());
			}			

			// The offset is replaced only when it is at or past the total match count, so a caller
			// paging beyond the end learns how far past it went. For example, offset 120 with 45
			// matches becomes 75, and offset 45 with 45 matches becomes 0. When the offset is
			// below the total, the list keeps its original value.
			if (Long.compare(originalOffset.longValue(), numOfTotalAccounts.longValue()) >= 0) {
				Long lastOffset = Long.valueOf(originalOffset.longValue() - numOfTotalAccounts.longValue());
			
				// The list is cleared before the add so it still holds exactly one element for the
				// caller.
				offset.clear();
				offset.add(lastOffset);
			}			

			if (_logger.isLoggable(Level.FINE)) {
				_logger.logp(Level.FINE, CLS, "doAccountSearch", 
						new StringBuilder().append(", offset changed to: ")
						.append(offset.get(0))
						.append(", count = ").append(count).toString());
			}
		}

		if (_logger.isLoggable(Level.FINE)) {
			_logger.exiting(CLS, "doAccountSearch", result);
		}
		return result;
	}
		
	/**
	 * Searches Cards matching the non-null fields of the passed-in Card objects. Like the account
	 * search, it returns null for a null list and may replace offset's single value when
	 * countTotal is set and the page is empty. Only the timestamp supports a min/max range.
	 */
	private static List<Card> doCardSearch(Connection con,
			ULocale userLocale,
			List<Card> cardList,
			SearchResultsOrder sortedBy, 
			boolean isDistinct, 
			boolean countTotal, 
			List<Long> offset, 
			Long count) throws DAOException {
		if (_logger.isLoggable(Level.FINE)) {
			_logger.entering(CLS, "doCardSearch", 
					new Object[]{con, cardList, sortedBy, isDistinct, countTotal, offset, count});
		}
		
		List<Card> result = null;
		if (null == cardList) {
			return null;
		}

		StringBuilder selectExtraColumns = new StringBuilder();
		String innerWhereClause = null;
		
		Long searchOffset = Long.valueOf(0);
		Long originalOffset = offset.get(0);
		
		Set<String> joinFromList = new LinkedHashSet<String>();
		List <Set<String>> joinValues = new ArrayList<Set<String>>();
		/*Positional parameter values for the count query.*/
		Map<Integer, String> rangeValues = null;		

		Map<String, Set<String>> searchParams = new HashMap<String, Set<String>>();
		Map<String, String[]> searchRangeParams = new HashMap<String, String[]>();
		for (Card c : cardList) {
			joinValues.add(new HashSet<String>());	
			// Only null is skipped here, so an empty name or description is still added as a
			// criterion, unlike the account search.
			if ((null != c.getName()) 
					&&
					SearchSortableColumnList.isColumnSearchable("Name", TypeSearchPOJO.SearchObjectClassType.Card)) {
				addSearchParameterValue(searchParams, "c.name", c.getName());
			}
			if ((null != c.getDescription())
					&&
					SearchSortableColumnList.isColumnSearchable("Description", TypeSearchPOJO.SearchObjectClassType.Card)) {
				addSearchParameterValue(searchParams, "c.description", c.getDescription());
			}
			if ((null != c.getCardNumber()) 
					&&
					SearchSortableColumnList.isColumnSearchable("CardNumber", TypeSearchPOJO.SearchObjectClassType.Card)) {
				// A card number longer than 50 characters adds no criterion. Exactly 50 is still
				// used.
				if (c.getCardNumber().length() <= 50) {
					addSearchParameterValue(searchParams, "c.card_number", c.getCardNumber());
				}
				else {
					if (_logger.isLoggable(Level.FINE)) {
						_logger.logp(Level.FINE, CLS, "doCardSearch", new StringBuilder(", cardNumber length: ")
								.append(c.getCardNumber().length())
								.append(" > ").append(50)
								.append(", skip where clause.").toString());		
					}
				}
			}
			if (SearchSortableColumnList.isColumnSearchable("Timestamp", TypeSearchPOJO.SearchObjectClassType.Card)) {
				if (null != c.getTimestamp()) {
					addSearchParameterValue(searchParams, "c.timestamp", c.getTimestamp());
				}
				else {
					// As in the account search, the range array is shared across all cards, and
					// later non-null bounds overwrite earlier ones.
					String rangeStrings[] = searchRangeParams.get("c.timestamp");
					if (null == rangeStrings) {
						rangeStrings = new String[2];
						searchRangeParams.put("c.timestamp", rangeStrings);
					}
					if (null != c.getTimestampMinimum()) {
						rangeStrings[0] = c.getTimestampMinimum();
					}
					if (null != c.getTimestampMaximum()) {
						rangeStrings[1] = c.getTimestampMaximum();
					}
				}
			}
		}	

		List<Card> listCard = (ArrayList) prepareAndExecuteQuery(con, userLocale, selectExtraColumns.toString(), 
				joinFromList, 
				null, 
				searchParams, searchRangeParams,
				sortedBy, isDistinct, countTotal, TypeSearchPOJO.SearchObjectClassType.Card, originalOffset, count);
		
		result = listCard;
		
		/*No results on this page: count all matches and move the offset past them.*/
		if (countTotal && 
				(null == listCard || listCard.isEmpty())) {
			
			String cardTableNameAlias = null;
			Long numOfTotalCards = null;
			
			// The count uses the same joins and criteria as the page query, so the total lines up
			// with what that query searched.
			cardTableNameAlias = prepareFromString(joinFromList);
			rangeValues = new HashMap<Integer, String>();
			innerWhereClause = prepareWhereAndRangeValueString(null, searchParams, searchRangeParams, rangeValues, countTotal);

			numOfTotalCards = getCountForSearch(con, CardDAO.getFrom(), cardTableNameAlias, innerWhereClause, rangeValues);

			if (_logger.isLoggable(Level.FINE)) {
				_logger.logp(Level.FINE, CLS, "doCardSearch", 
						new StringBuilder().append(", numOfTotalCards that match search criteria and no offset: ")
						.append(numOfTotalCards)
						.append(", offset = ").append(originalOffset).toString());
			}			

			// For example, offset 30 with 30 matches becomes 0; offset 10 with 30 matches is left
			// unchanged.
			if (Long.compare(originalOffset.longValue(), numOfTotalCards.longValue()) >= 0) {
				Long lastOffset = Long.valueOf(originalOffset.longValue() - numOfTotalCards.longValue());
				
				offset.clear();
				offset.add(lastOffset);				
			}
				
			if (_logger.isLoggable(Level.FINE)) {
				_logger.logp(Level.FINE, CLS, "doCardSearch", 
						new StringBuilder().append(", offset changed to: ")
						.append(offset.get(0))
						.append(", count = ").append(count).toString());
			}
		}	

		if (_logger.isLoggable(Level.FINE)) {
			_logger.exiting(CLS, "doCardSearch", result);
		}
		return result;
	}
	
	/**
	 * Searches Cases matching the non-null fields of the passed-in Case objects, with the same
	 * null-list, empty-page and offset rules as the card search. Only the timestamp supports a
	 * min/max range.
	 */
	private static List<Case> doCaseSearch(Connection con,
			ULocale userLocale,
			List<Case> caseList,
			SearchResultsOrder sortedBy, 
			boolean isDistinct, 
			boolean countTotal, 
			List<Long> offset, 
			Long count) throws DAOException {
		if (_logger.isLoggable(Level.FINE)) {
			_logger.entering(CLS, "doCaseSearch", 
					new Object[]{con, caseList, sortedBy, isDistinct, countTotal, offset, count});
		}

		List<Case> result = null;
		if (null == caseList) {
			return null;
		}

		StringBuilder selectExtraColumns = new StringBuilder();
		String innerWhereClause = null;
		
		Long searchOffset = Long.valueOf(0);

		Long originalOffset = offset.get(0);
		
		Set<String> joinFromList = new LinkedHashSet<String>();
		List <Set<String>> joinValues = new ArrayList<Set<String>>();
		/*Positional parameter values for the count query.*/
		Map<Integer, String> rangeValues = null;		

		Map<String, Set<String>> searchParams = new HashMap<String, Set<String>>();
		Map<String, String[]> searchRangeParams = new HashMap<String, String[]>();
		for (Case c : caseList) {
			joinValues.add(new HashSet<String>());
			if ((null != c.getCaseExternalReference()) 
					&&
					SearchSortableColumnList.isColumnSearchable("ExternalRef", TypeSearchPOJO.SearchObjectClassType.Case)) {
				// An external reference longer than 50 characters adds no criterion. Exactly 50 is
				// still used.
				if (c.getCaseExternalReference().length() <= 50) {
					addSearchParameterValue(searchParams, "c.case_external_ref", c.getCaseExternalReference());		

				}
				else {
					if (_logger.isLoggable(Level.FINE)) {
						_logger.logp(Level.FINE, CLS, "doCaseSearch", new StringBuilder(", Case external reference length: ")
								.append(c.getCaseExternalReference().length())
								.append(" > ").append(50)
								.append(", skip where clause.").toString());		
					}
				}
			}		
			// Only null is skipped, so an empty name or description is still added as a criterion.
			if ((null != c.getName())
					&&
					SearchSortableColumnList.isColumnSearchable("Name", TypeSearchPOJO.SearchObjectClassType.Case)) {
				addSearchParameterValue(searchParams, "c.name", c.getName());
			}
			if ((null != c.getDescription()) 
					&&
					SearchSortableColumnList.isColumnSearchable("Description", TypeSearchPOJO.SearchObjectClassType.Case)) {
				addSearchParameterValue(searchParams, "c.description", c.getDescription());
			}
			if (SearchSortableColumnList.isColumnSearchable("Timestamp", TypeSearchPOJO.SearchObjectClassType.Case)) {
				if (null != c.getTimestamp()) {
					addSearchParameterValue(searchParams, "c.timestamp", c.getTimestamp());
				}
				else {
					// The exact timestamp takes precedence over the range, and the range array is
					// shared by every case in the list.
					String rangeStrings[] = searchRangeParams.get("c.timestamp");
					if (null == rangeStrings) {
						rangeStrings = new String[2];
						searchRangeParams.put("c.timestamp", rangeStrings);
					}
					if (null != c.getTimestampMinimum()) {
						rangeStrings[0] = c.getTimestampMinimum();
					}
					if (null != c.getTimestampMaximum()) {
						rangeStrings[1] = c.getTimestampMaximum();
					}
				}
			}
		}	

		List<Case> listCase = (ArrayList) prepareAndExecuteQuery(con, userLocale, selectExtraColumns.toString(), 
				joinFromList, 
				null, 
				searchParams, searchRangeParams,
				sortedBy, isDistinct, countTotal, TypeSearchPOJO.SearchObjectClassType.Case, originalOffset, count);
		
		result = listCase;
		
		/*No results on this page: count all matches and move the offset past them.*/
		if (countTotal && 
				(null == listCase || listCase.isEmpty())) {
			
			String caseTableNameAlias = null;
			Long numOfTotalCases = null;

			caseTableNameAlias = prepareFromString(joinFromList);
			rangeValues = new HashMap<Integer, String>();
			innerWhereClause = prepareWhereAndRangeValueString(null, searchParams, searchRangeParams, rangeValues, countTotal);

			numOfTotalCases = getCountForSearch(con, CaseDAO.getFrom(), caseTableNameAlias, innerWhereClause, 
					rangeValues);

			if (_logger.isLoggable(Level.FINE)) {
				_logger.logp(Level.FINE, CLS, "doCaseSearch", 
						new StringBuilder().append(", numOfTotalCases that match search criteria and no offset: ")
						.append(numOfTotalCases)
						.append(", offset = ").append(originalOffset).toString());
			}			

			// The offset is replaced only when it reaches the total, for example 60 with 25
			// matches becomes 35.
			if (Long.compare(originalOffset.longValue(), numOfTotalCases.longValue()) >= 0) {
				Long lastOffset = Long.valueOf(originalOffset.longValue() - numOfTotalCases.longValue());
				
				offset.clear();
				offset.add(lastOffset);				
			}
				
			if (_logger.isLoggable(Level.FINE)) {
				_logger.logp(Level.FINE, CLS, "doCaseSearch", 
						new StringBuilder().append(", offset changed to: ")
						.append(offset.get(0))
						.append(", count = ").append(count).toString());
			}
		}	
		
		if (_logger.isLoggable(Level.FINE)) {
			_logger.exiting(CLS, "doCaseSearch", result);
		}
		return result;
	}

	/**
	 * Searches DocumentRefs by URI and timestamp, with the same null-list, empty-page and offset
	 * rules as the other searches.
	 */
	private static List<DocumentRef> doDocumentRefSearch(Connection con,
			ULocale userLocale,
			List<DocumentRef> documentRefList,
			SearchResultsOrder sortedBy, 
			boolean isDistinct, 
			boolean countTotal, 
			List<Long> offset, 
			Long count) throws DAOException {
		if (_logger.isLoggable(Level.FINE)) {
			_logger.entering(CLS, "doDocumentRefSearch", 
					new Object[]{con, documentRefList, sortedBy, isDistinct, countTotal, offset, count});
		}

		List<DocumentRef> result = null;
		if (null == documentRefList) {
			return null;
		}

		StringBuilder selectExtraColumns = new StringBuilder();
		String innerWhereClause = null;
		
		Long searchOffset = Long.valueOf(0);

		Long originalOffset = offset.get(0);
		
		Set<String> joinFromList = new LinkedHashSet<String>();
		List <Set<String>> joinValues = new ArrayList<Set<String>>();
		/*Positional parameter values for the count query.*/
		Map<Integer, String> rangeValues = null;		

		Map<String, Set<String>> searchParams = new HashMap<String, Set<String>>();
		Map<String, String[]> searchRangeParams = new HashMap<String, String[]>();
		for (DocumentRef dr : documentRefList) {
			joinValues.add(new HashSet<String>());
			
			// Only null is skipped, so an empty URI is still added as a criterion.
			if ((null != dr.getUri()) 
					&&
					SearchSortableColumnList.isColumnSearchable("URI", TypeSearchPOJO.SearchObjectClassType.DocumentRef)) {
				addSearchParameterValue(searchParams, "dr.uri", dr.getUri());
			}

			if (SearchSortableColumnList.isColumnSearchable("Timestamp", TypeSearchPOJO.SearchObjectClassType.DocumentRef)) {
				if (null != dr.getTimestamp()) {
					addSearchParameterValue(searchParams, "dr.timestamp", dr.getTimestamp());
				}
				else {
					// The exact timestamp takes precedence, and min and max from every document
					// reference in the list share one range array.
					String rangeStrings[] = searchRangeParams.get("dr.timestamp");
					if (null == rangeStrings) {
						rangeStrings = new String[2];
						searchRangeParams.put("dr.timestamp", rangeStrings);
					}
					if (null != dr.getTimestampMinimum()) {
						rangeStrings[0] = dr.getTimestampMinimum();
					}
					if (null != dr.getTimestampMaximum()) {
						rangeStrings[1] = dr.getTimestampMaximum();
					}
				}
			}
		}	

		List<DocumentRef> listDocumentRef = prepareAndExecuteQuery(con, userLocale, selectExtraColumns.toString(), 
				joinFromList, 
				null, 
				searchParams, searchRangeParams,
				sortedBy, isDistinct, countTotal, TypeSearchPOJO.SearchObjectClassType.DocumentRef, originalOffset, count);
		
		result = listDocumentRef;

		/*No results on this page: count all matches and move the offset past them.*/
		if (countTotal && 
				(null == listDocumentRef || listDocumentRef.isEmpty())) {
			
			String documentRefTableNameAlias = null;
			Long numOfTotalDocumentRefs = null;

			documentRefTableNameAlias = prepareFromString(joinFromList);
			rangeValues = new HashMap<Integer, String>();
			innerWhereClause = prepareWhereAndRangeValueString(null, searchParams, searchRangeParams, rangeValues, countTotal);

			numOfTotalDocumentRefs = getCountForSearch(con, DocumentRefDAO.getFrom(), documentRefTableNameAlias, 
					innerWhereClause, rangeValues);

			if (_logger.isLoggable(Level.FINE)) {
				_logger.logp(Level.FINE, CLS, "doDocumentRefSearch", 
						new StringBuilder().append(", numOfTotalDocumentRefs that match search criteria and no offset: ")
						.append(numOfTotalDocumentRefs)
						.append(", offset = ").append(originalOffset).toString());
			}			

			// The offset is replaced only when it is at or past the total match count; otherwise
			// the caller's value stays.
			if (Long.compare(originalOffset.longValue(), numOfTotalDocumentRefs.longValue()) >= 0) {
				Long lastOffset = Long.valueOf(originalOffset.longValue() - numOfTotalDocumentRefs.longValue());
				
				offset.clear();					
				offset.add(lastOffset);				
			}
		
			if (_logger.isLoggable(Level.FINE)) {
				_logger.logp(Level.FINE, CLS, "doDocumentRefSearch", 
						new StringBuilder().append(", offset changed to: ")
						.append(offset.get(0))
						.append(", count = ").append(count).toString());
			}
		}	

		if (_logger.isLoggable(Level.FINE)) {
			_logger.exiting(CLS, "doDocumentRefSearch", result);
		}
		return result;
	}
}
