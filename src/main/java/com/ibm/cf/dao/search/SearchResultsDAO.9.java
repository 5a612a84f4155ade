package com.ibm.cf.dao.search;

import com.ibm.cf.CFException;
import com.ibm.cf.CFMLogger;
import com.ibm.cf.CFReason;
import com.ibm.cf.common.util.StringUtils;
import com.ibm.cf.common.util.Utils;
import com.ibm.cf.dao.search.pojo.SearchRequestPOJO;
import com.ibm.cf.dao.search.pojo.SearchRequestPOJO.SearchType;
import com.ibm.cf.dao.search.pojo.SearchResultsOrder;
import com.ibm.cf.dao.search.pojo.SearchResultsPOJO;
import com.ibm.cf.dao.search.pojo.TypeSearchPOJO.SearchObjectClassType;
import com.ibm.cf.dao.transaction.TransactionDAO;
import com.ibm.cf.dao.transaction.pojo.Transaction;
import com.ibm.cf.dao.utils.DAOException;
import com.ibm.cf.dao.utils.DAOInputException;
import com.ibm.cf.dao.utils.DBManager;
import com.ibm.icu.util.ULocale;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLDataException;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

public class SearchResultsDAO {
	
	/** Class: Class Name */
	private static final String CLS = SearchResultsDAO.class.getName();
	private static final CFMLogger _logger = CFMLogger.getLogger(PKG);


	
	
	
	@SuppressWarnings("unchecked")
	private static List<Transaction> doTransactionSearch(final Connection connection,
			final ULocale locale,
			final List<Transaction> transactions,
			final SearchResultsOrder order,
			final boolean compactformat,
			final boolean wantscount,
			final List<Long> offsets,
			final long count)
			throws DAOException {
		List<Transaction> responsemap = null;
		if (_logger.isLoggable(Level.FINE)) {
			_logger.entering(CLS, "doTransactionSearch", new Object[]{
					connection, transactions, order, compactformat, wantscount, offsets, count
			});
		}
		HashMap<String, Set<String>> exactsearchterms;
		HashMap<String, String[]> rangesearchterms;
		
		// A null or empty transaction list skips the search entirely and returns null, not an
		// empty list.
		if (transactions != null && transactions.isEmpty() == false) {
			StringBuilder selectcolumns = new StringBuilder();
			// Only the first entry of offsets is read, so the caller must pass a list with at
			// least one element.
			final Long newoffset = offsets.get(0);
			final LinkedHashSet<String> fromcolumns = new LinkedHashSet<String>();
			final List<Set<String>> whereor = new ArrayList<Set<String>>();
			exactsearchterms = new HashMap<String, Set<String>>();
			rangesearchterms = new HashMap<String, String[]>();
			
			for (Transaction txn : transactions) {
				whereor.add(new HashSet<String>());
				
	
				
				//BUSINESS_TIMESTAMP
				if (SearchSortableColumnList.isColumnSearchable("BusinessTimestamp", SearchObjectClassType.Transaction)) {
					if (txn.getBusinessTimestamp() != null) {
						addSearchParameterValue(exactsearchterms, "txn.business_timestamp", txn.getBusinessTimestamp());
					}
					else {
						// One range array per column is shared by all transactions, so a later
						// transaction's minimum or maximum replaces an earlier one. An array is
						// created even when both bounds are null; the where builder skips null or
						// empty bounds.
						String[] range = rangesearchterms.get("txn.business_timestamp");
						if (range == null) {
							range = new String[2];
							rangesearchterms.put("txn.business_timestamp", range);
						}
						if (txn.getBusinessTimestampMinimum() != null) {
							range[0] = txn.getBusinessTimestampMinimum();
						}
						if (txn.getBusinessTimestampMaximum() != null) {
							range[1] = txn.getBusinessTimestampMaximum();
						}
					}
				}
				//SUBMISSION_TIMESTAMP
				if (SearchSortableColumnList.isColumnSearchable("SubmissionTimestamp", SearchObjectClassType.Transaction)) {
					if (txn.getSubmissionTimestamp() != null) {
						addSearchParameterValue(exactsearchterms, "txn.submission_timestamp", txn.getSubmissionTimestamp());
					}
					else {
						String[] range = rangesearchterms.get("txn.submission_timestamp");
						if (range == null) {
							range = new String[2];
							rangesearchterms.put("txn.submission_timestamp", range);
						}
						if (txn.getSubmissionTimestampMinimum() != null) {
							range[0] = txn.getSubmissionTimestampMinimum();
						}
						if (txn.getSubmissionTimestampMaximum() != null) {
							range[1] = txn.getSubmissionTimestampMaximum();
						}
					}
				}
				//COMPLETED_TIMESTAMP
				if (SearchSortableColumnList.isColumnSearchable("CompletedTimestamp", SearchObjectClassType.Transaction)) {
					if (txn.getCompletionTimestamp() != null) {
						addSearchParameterValue(exactsearchterms, "txn.completed_timestamp", txn.getCompletionTimestamp());
					}
					else {
						String[] range = rangesearchterms.get("txn.completed_timestamp");
						if (range == null) {
							range = new String[2];
							rangesearchterms.put("txn.completed_timestamp", range);
						}
						if (txn.getCompletedTimestampMinimum() != null) {
							range[0] = txn.getCompletedTimestampMinimum();
						}
						if (txn.getCompletedTimestampMaximum() != null) {
							range[1] = txn.getCompletedTimestampMaximum();
						}
					}
				}
	
				//CURRENCY_VALUE
				if (txn.getCurrencyValue() != null 
						&& SearchSortableColumnList.isColumnSearchable("CurrencyValue", SearchObjectClassType.Transaction)) {
					addSearchParameterValue(exactsearchterms, "txn.currency_value", txn.getCurrencyValue().toString());
				}
				//NORMALIZED_VALUE
				if (txn.getNormalizedValue() != null 
						&& SearchSortableColumnList.isColumnSearchable("NormalizedValue", SearchObjectClassType.Transaction)) {
					addSearchParameterValue(exactsearchterms, "txn.normalized_value", txn.getNormalizedValue().toString());
				}
				//TRANSACTION_REFERENCE
				if (txn.getTransactionReference() != null 
						&& SearchSortableColumnList.isColumnSearchable("TransactionReference", SearchObjectClassType.Transaction)) {
					addSearchParameterValue(exactsearchterms, "txn.transaction_reference", txn.getTransactionReference().toString());
				}
				//DESCRIPTION
				if (txn.getDescription() != null 
						&& SearchSortableColumnList.isColumnSearchable("Description", SearchObjectClassType.Transaction)) {
					addSearchParameterValue(exactsearchterms, "txn.description", txn.getDescription());
				}
				
				//TIMESTAMP
				if (SearchSortableColumnList.isColumnSearchable("Timestamp", SearchObjectClassType.Transaction)) {
					if (txn.getTimestamp() != null) {
						addSearchParameterValue(exactsearchterms, "txn.timestamp", txn.getTimestamp());
					}
					else {
						String[] range = rangesearchterms.get("txn.timestamp");
						if (range == null) {
							range = new String[2];
							rangesearchterms.put("txn.timestamp", range);
						}
						if (txn.getTimestampMinimum() != null) {
							range[0] = txn.getTimestampMinimum();
						}
						if (txn.getTimestampMaximum() != null) {
							range[1] = txn.getTimestampMaximum();
						}
					}
				}
				
				//CURRENCY symbol
				if (txn.getCurrency() != null 
						&& SearchSortableColumnList.isColumnSearchable("Currency", SearchObjectClassType.Transaction)) {
					selectcolumns.append(", curr.symbol ");
					// fromcolumns is a LinkedHashSet, so this join is added only once however many
					// transactions ask for a currency, and joins keep the order they were added
					// in.
					fromcolumns.add(" left outer join cffact.currency curr on txn.currency_id = curr.currency_id ");
					addSearchParameterValue(exactsearchterms, "curr.symbol", txn.getCurrency().toString());
				}
				
				//CHANNEL type
				if (txn.getChannelType() != null 
						&& SearchSortableColumnList.isColumnSearchable("Channel", SearchObjectClassType.Transaction)) {
					addSearchParameterValue(exactsearchterms, "chl.stereotype", txn.getChannelType().toString());
				}
				//TRANSACTION_TYPE stereotype
				if (txn.getTransactionType() != null 
						&& SearchSortableColumnList.isColumnSearchable("TransactionType", SearchObjectClassType.Transaction)) {
					addSearchParameterValue(exactsearchterms, "txnty.stereotype", txn.getTransactionType());
				}
				//TRANSACTION_STATUS_TYPE stereotype
				if (txn.getTransactionStatus() != null 
						&& SearchSortableColumnList.isColumnSearchable("TransactionStatus", SearchObjectClassType.Transaction)) {
					addSearchParameterValue(exactsearchterms, "txns.stereotype", txn.getTransactionStatus());
				}
				
			} // for each transaction in transactions
			
			//Use offset value based upon pagination request
			List<Transaction> searchredults = (ArrayList)prepareAndExecuteQuery(connection,
					locale,
					selectcolumns.toString(),
					fromcolumns,
					null,
					exactsearchterms,
					rangesearchterms,
					order, 
					compactformat,
					wantscount,
					SearchObjectClassType.Transaction,
					newoffset,
					count);

			// When a count is wanted and this page came back empty, every match is counted so the
			// caller learns how much of its offset this search used up.
			if (wantscount) {
				if(searchredults == null || searchredults.isEmpty()) {
						String search_from = prepareFromString(fromcolumns);
						//Prepare and combine exact and range where clauses
						HashMap<Integer, String> indexmap = new HashMap<Integer, String>();
		
						// With no leading clause and wantscount true, the exact-match terms are
						// joined with OR. Range bounds are still joined with AND.
						String where = prepareWhereAndRangeValueString(
								null,
								exactsearchterms,
								rangesearchterms,
								indexmap,
								wantscount);		
						Long gettransactioncount = 
								getCountForSearch(connection,
										TransactionDAO.getFrom(),
										search_from,
										where,
										indexmap);
						if (_logger.isLoggable(Level.FINE)) {
							_logger.logp(Level.FINE, CLS, "doTransactionSearch",
									", numOfTotalTransactions that match search criteria and no offset: " + gettransactioncount
									+ ", offset = " + newoffset);
						}
						// The caller's offsets list is changed in place to the offset still left
						// over. Example: offset 30 with 25 matches leaves [5]. If the offset is
						// below the total, the list is left as it is.
						if (newoffset >= gettransactioncount) {
							offsets.clear();
							offsets.add(newoffset - gettransactioncount);
						}
						if (_logger.isLoggable(Level.FINE)) {
							_logger.logp(Level.FINE,CLS, "doTransactionSearch",
									", offset changed to: " + offsets.get(0)
									+ ", count = " + count);
						}
				}
			}
			
			if (_logger.isLoggable(Level.FINE)) {
				_logger.exiting(CLS, "doTransactionSearch", searchredults);
			}
			return searchredults;
		}
		return responsemap;
	}
	
	
	
	private static  String prepareFromString(final Set<String> fromcolumns) {

		StringBuilder from = new StringBuilder();
		for (String address : fromcolumns) {
			from.append(address);
		}
		
		return from.toString();
	}
	
	
	
	private static String prepareWhereAndRangeValueString(final String whereclause_begin,
			final Map<String, Set<String>> whereandcolumns,
			final Map<String, String[]> rangecolumns,
			final Map<Integer, String> indexmap,
			final boolean usingor) {
		if (_logger.isLoggable(Level.FINE)) {
			_logger.entering(CLS, "prepareWhereAndRangeValueString", new Object[] {
					whereclause_begin, whereandcolumns, rangecolumns, indexmap, usingor
			});
		}
		StringBuilder where = new StringBuilder();
		boolean first = true;
		// Placeholder indexes start at 1 to match JDBC parameter numbering. They are given out in
		// the order the "?" markers are appended, so values stay aligned even though the map keys
		// come in no fixed order.
		int index = 1;
		String connector = " AND ";
			
		// With a leading clause, the exact-match terms are wrapped in parentheses after it, so an
		// OR between them cannot escape into the leading clause.
		if (whereclause_begin != null && whereclause_begin.length() > 0) {
			where.append(whereclause_begin).append(connector).append("(");
		}
		for (String key : whereandcolumns.keySet()) {
			for (String value : whereandcolumns.get(key)) {
				if (first == false) {
					if (usingor == true) {
						where.append(" OR ");
					}
					else {
						where.append(connector);				
					}
				}
				else {
					first = false;
				}
				// A "*" anywhere in the value switches the comparison to LIKE and becomes the SQL
				// wildcard. Example: "ab*" is bound as "ab%" with LIKE.
				String op = (value.indexOf("*") >= 0 ? " LIKE " : " = ");
				value = value.replace("*", "%");
				where.append(key).append(op).append("?");
				indexmap.put(index++, value);
			} // for each string in set
		}
		if (whereclause_begin != null && whereclause_begin.length() > 0) {
			where.append(")");
		}
		
		// Range conditions always follow the exact-match terms and are joined with AND. Each bound
		// adds its own placeholder, for example "txn.timestamp >= ?".
		if (rangecolumns != null) {
			for (String key : rangecolumns.keySet()) {
				String[] range = rangecolumns.get(key);
				if (range != null) {
					String min = range[0];
					String max = range[1];
					if (min != null && min.isEmpty() == false) {
						if (first == false) {
							where.append(connector);
						}
						else {
							first = false;
						}
						where.append(key).append(" >= ?");
						indexmap.put(index++, min);
					}
					if (max != null && max.isEmpty() == false) {
						if (first == false) {
							where.append(connector);
						}
						else {
							first = false;
						}
						where.append(key).append(" <= ?");
						indexmap.put(index++, max);
					}
				}
				
			} // for each range search entry
		}
		if (_logger.isLoggable(Level.FINE)) {
			_logger.exiting(CLS, "prepareWhereAndRangeValueString", where.toString());
		}
		return where.toString();		
	}				

	

	
	public static void getData(final Connection connection,
			final ULocale locale,
			final SearchRequestPOJO request,
			final SearchResultsPOJO searchresponse) throws DAOException, DAOInputException {
		
		// Both arguments are required; a null fails before any logging or database work.
		if(request == null) {
			throw new IllegalArgumentException("request");
		}
		if(searchresponse == null) {
			throw new IllegalArgumentException("results");
		}
		if (_logger.isLoggable(Level.FINER)) {
			_logger.entering(CLS, "getData", new Object[] { connection, request, searchresponse });
		}
		
		initMaxCount();
		
		List<String> searchterms = request.getSearchTerms();
		
		//number of results found so far by the generic search
		int totalcount = 0;
		
		
		//Search types: type search, generic search and lastUpdated search
		if(request.getSearchType() == SearchType.typesearch) {
			doTypeSearch(connection, locale, request, searchresponse);
		}
		else if (request.getSearchType() == SearchType.genericsearch) {
			// A generic search needs a non-null list of at most one term. An empty list passes
			// this check but searches nothing.
			if (searchterms == null || (searchterms != null && searchterms.size() > 1)) {
				throw new DAOInputException(CFReason.INVALID_REQUEST, new String[] {
						" More than one search terms in json/XML request."
				});				
			}
			for (String term : searchterms) {			
				// After an earlier term found results, the next term asks only for the remainder
				// from offset 0. Example: count 50 with 20 found asks for 30. The method stops
				// once the count is reached.
				if (totalcount > 0) {
					if (totalcount >= request.getCount()) {
						_logger.exiting(CLS, "getData", searchresponse);
						return;
					}
					request.setCount(request.getCount() - totalcount);
					request.setOffset(0L);
					if (_logger.isLoggable(Level.FINE)) {
						_logger.logp(Level.FINE,CLS, "getData", ", type: generic search, totalResults = " + totalcount
							+ ", count adjusted to: " + request.getCount()
							+ ", offset reset to 0.");
					}
				}
				totalcount =
					doNoTypeSearch(
					connection, 
					locale,
					request.getSearchType(),
					searchterms,
					null,
					null,
					request.getOffset(),
					request.getCount(),
					request.isFullobject(),
					request.getTypeFilter(),
					searchresponse);										
			}	
		}
		else if (request.getSearchType() == SearchType.lastupdated) {
			// A lastUpdated search must receive exactly two terms. Search types other than the
			// three handled here add nothing to the response.
			if (searchterms == null || (searchterms != null && searchterms.size() != 2)) {
				throw new DAOInputException(CFReason.INVALID_REQUEST, new String[] {
						" Must be exactly two search terms in json/XML request for lastUpdated type."
				});				
			}
			doNoTypeSearch(
				connection, 
				locale,
				request.getSearchType(),
				searchterms,
				null,
				null,
				request.getOffset(),
				request.getCount(),
				request.isFullobject(),
				request.getTypeFilter(),
				searchresponse);								
		}
		if (_logger.isLoggable(Level.FINE)) {
			_logger.exiting(CLS, "getData", searchresponse);
		}
	}

	

	public static void getData(final ULocale locale,
			final SearchRequestPOJO request,
			final SearchResultsPOJO searchresponse) throws DAOException, DAOInputException {
		if (_logger.isLoggable(Level.FINER)) {
			_logger.entering(CLS, "getData", new Object[] { locale, request, searchresponse });
		}
		
		Connection _con = null;
		boolean complete = false;
		try {
			_con = DBManager.getConnection();
			// Auto-commit is turned off so that the finally block decides: commit only if the
			// search finished, otherwise roll back.
			_con.setAutoCommit(false);
			getData(_con, locale, request, searchresponse);
			complete = true;
		} catch (SQLException ex) {
			Utils.logException(_logger, CLS, "getData", null, ex);	
			throw new DAOException(CFReason.DATABASE_ERROR);
		} finally {
			DBManager.commitOrRollback(_con, complete);
			// The connection is handed back on every path, including failures.
			DBManager.returnConnection(_con);
		}
		if (_logger.isLoggable(Level.FINE)) {
			_logger.exiting(CLS, "getData", searchresponse);
		}
	}
	
	
	/**
	 * Values are kept in a set per column, so the same value requested by several transactions is
	 * bound only once.
	 */
	private static void addSearchParameterValue(final Map<String, Set<String>> map, final String key, final String value) {		
		Set<String> set = map.get(key);
		if (set == null) {
			set = new HashSet<String>();
			map.put(key, set);
		}
		set.add(value);
	}
	
	

	
	
	private static String prepareOrderString(final SearchResultsOrder order, final SearchObjectClassType searchtype) throws DAOException {
		if (_logger.isLoggable(Level.FINE)) {
			_logger.entering(CLS, "prepareOrderString", new Object[] { order, searchtype });
		}
		String orderstring = "";
		// When no usable order is given, rows are ordered by the id column and then the sys id
		// column, both ascending, so paging with offsets returns rows in a repeatable order.
		if (order == null || SearchSortableColumnList.isColumnSortable(order.getColumnname(), searchtype) == false) {
			final String ascorder_idcolumn = SearchSortableColumnList.getIdColumnName(searchtype);
			final String ascorder_syscolumn = SearchSortableColumnList.getSysIdColumnName(searchtype);
			if (ascorder_idcolumn != null && ascorder_idcolumn.isEmpty() == false) {
				orderstring = " ORDER BY " + SearchSortableColumnList.getIdColumnName(searchtype) + " ASC";
			}
			if (ascorder_syscolumn != null && ascorder_syscolumn.isEmpty() == false) {
				orderstring += ", " + SearchSortableColumnList.getSysIdColumnName(searchtype) + " ASC";
			}
		}
		else if (order.getColumnname().isEmpty() == false) {
			// An empty direction produces no ORDER BY at all.
			if (order.getDirection().isEmpty() == false) {
				String columnsearched = order.getColumnname();
				String direction = "ASC";
				String directionfromrequest = order.getDirection();
				// The requested name is mapped to a database column. A name with no mapping
				// produces no ORDER BY, and the sortable check is repeated on the mapped name.
				String ordercolumn = SearchSortableColumnList.getColumnName(columnsearched, searchtype);
		
				if (ordercolumn == null || ordercolumn.length() == 0) {
					if (_logger.isLoggable(Level.FINE) && columnsearched != null) {
						_logger.logp(Level.FINE, CLS, "prepareOrderString", ", Column is not listed as searchable or sortable: " + columnsearched);
					}
					//continue without order by clause
				} else if (SearchSortableColumnList.isColumnSortable(ordercolumn, searchtype)) {
					// Only "desc" or "descending", in any case, give DESC; any other direction
					// gives ASC.
					if (directionfromrequest.equalsIgnoreCase("desc") || directionfromrequest.equalsIgnoreCase("descending")) {
						direction = "DESC";
					}
					orderstring += " ORDER BY " + ordercolumn + " " + direction;
				}
				else if (_logger.isLoggable(Level.WARNING) && columnsearched != null) {
					_logger.logp(Level.FINE, CLS, "prepareOrderString", ", Column is not sortable: " + columnsearched);
				}
			}
		}
		_logger.exiting(CLS, "prepareOrderString", orderstring);
		return orderstring;
	}
	
	
	//Counts the rows that match the given where clause
	public static Long getCountForSearch(final Connection _con,
			final String sourcefrom,
			final String search_from,
			final String where,
			final Map<Integer, String> indexmap)
	throws DAOException
	{
		final String CFM = "getCountForSearch";
		Long count = 0L;
		if (_logger.isLoggable(Level.FINER)) {
			_logger.entering(CLS, CFM, new Object[] { _con, sourcefrom, search_from, where, indexmap });
		}

		// No limit range is passed, so this count covers all matches regardless of offset or page
		// size.
		count = getCount(_con, sourcefrom, search_from, "", where, indexmap);
		
		if (_logger.isLoggable(Level.FINE)) {
			_logger.exiting(CLS, CFM, count);
		}
		return count;
	}

	
	
	public static Long getCount(final Connection _con,
			final String from,
			final String additional_joins,
			final String limitrange,
			final String where,
			final Map<Integer, String> indexmap)
	throws DAOException {
		if (_logger.isLoggable(Level.FINER)) {
			_logger.entering(CLS, "getCount", new Object[] { _con, additional_joins, limitrange, where });
		}
		Long count = 0L;
		
		// A null or empty where clause returns 0 without running a query.
		if (where != null && where.isEmpty() == false) {
			
			String query = null;
			PreparedStatement stmt = null;
			ResultSet res = null;
			try {
				// from, additional_joins, where and limitrange are joined directly, so each must
				// supply its own leading spaces.
				query = "SELECT count(*) " + from + additional_joins + " WHERE " + where + limitrange;
				_logger.fine(query);
				stmt = _con.prepareStatement(query);
				// Each map key is used as the JDBC parameter index, and every value is bound as a
				// string.
				for (Integer index : indexmap.keySet()) {
					stmt.setString(index, indexmap.get(index));
					if (_logger.isLoggable(Level.FINE)) {
						_logger.logp(Level.FINE,CLS, "getCount", ", index: " + index + ", parm: " + indexmap.get(index));
					}
				}
				res = stmt.executeQuery();
				if (res.next()) {
					count = res.getLong(1);
				}
			} catch (final SQLDataException ex) {
				Utils.logException(_logger, CLS, "getCount", query, ex);					
			} catch (final SQLException ex) {
				Utils.logException(_logger, CLS, "getCount", query, ex);					
				throw new DAOException(CFReason.DATABASE_ERROR);
			} finally {
				DBManager.close(res);
				DBManager.close(stmt);
				if (_logger.isLoggable(Level.FINE)) {
					_logger.exiting(CLS, "getCount", count);
				}
			}
		}

		return count;
	}
	
		
		
	
	private static String convertTimestampFromISOFormat(final String isotime, 
			final String timezoneisoformat) throws DAOInputException {

		if (_logger.isLoggable(Level.FINER)) {
			_logger.entering(CLS, "convertTimestampFromISOFormat", new Object[] { isotime, timezoneisoformat });
		}
		Calendar iso_cal;
		String dbtimestamp = null;
	
		try {
			iso_cal = StringUtils.convertFromISOFormat(isotime, timezoneisoformat);
			// The ISO time goes through epoch milliseconds, and Timestamp.toString then writes it
			// in JDBC escape format, yyyy-mm-dd hh:mm:ss.fffffffff, in the JVM default time zone.
			long epoctime = iso_cal.getTimeInMillis();
			Timestamp timestampFromEpoc = new Timestamp(epoctime);
			dbtimestamp = timestampFromEpoc.toString();
		} catch (CFException e) {
			// A parse failure keeps its reason code and arguments but is raised as an input error.
			throw new DAOInputException(e.getReasonCode(), e.getArgs());
		}
		if (_logger.isLoggable(Level.FINE)) {
			_logger.exiting(CLS, "convertTimestampFromISOFormat", dbtimestamp);
		}
		return dbtimestamp;
	}

}
