package com.ibm.cf.dao.search;
import com.ibm.cf.CFException;
import com.ibm.cf.CFMLogger;
import com.ibm.cf.CFReason;
import com.ibm.cf.ObjectType;
import com.ibm.cf.common.util.StringUtils;
import com.ibm.cf.common.util.Utils;
import com.ibm.cf.dao.account.AccountDAO;
import com.ibm.cf.dao.account.CardDAO;
import com.ibm.cf.dao.account.ProductDAO;
import com.ibm.cf.dao.account.pojo.Account;
import com.ibm.cf.dao.account.pojo.Card;
import com.ibm.cf.dao.account.pojo.Product;
import com.ibm.cf.dao.cases.CaseDAO;
import com.ibm.cf.dao.cases.pojo.Case;
import com.ibm.cf.dao.common.StreetAddressDAO;
import com.ibm.cf.dao.common.pojo.AddressPOJO;
import com.ibm.cf.dao.common.pojo.AddressesPOJO;
import com.ibm.cf.dao.common.pojo.GenericDataPOJO;
import com.ibm.cf.dao.common.pojo.Properties;
import com.ibm.cf.dao.common.pojo.Property;
import com.ibm.cf.dao.common.pojo.StreetAddress;
import com.ibm.cf.dao.config.SystemPropertyDAO;
import com.ibm.cf.dao.config.pojo.SystemPropertyStereoTypePOJO;
import com.ibm.cf.dao.documentref.DocumentRefDAO;
import com.ibm.cf.dao.documentref.pojo.DocumentRef;
import com.ibm.cf.dao.event.EventDAO;
import com.ibm.cf.dao.event.pojo.Event;
import com.ibm.cf.dao.group.GroupDAO;
import com.ibm.cf.dao.group.pojo.Group;
import com.ibm.cf.dao.object.PaymentInstrumentDAO;
import com.ibm.cf.dao.object.PhysicalObjectDAO;
import com.ibm.cf.dao.object.pojo.PaymentInstrument;
import com.ibm.cf.dao.object.pojo.PhysicalObject;
import com.ibm.cf.dao.party.PartyDAO;
import com.ibm.cf.dao.party.pojo.NamePOJO;
import com.ibm.cf.dao.party.pojo.NamesPOJO;
import com.ibm.cf.dao.party.pojo.OrganizationPOJO;
import com.ibm.cf.dao.party.pojo.PartyPOJO;
import com.ibm.cf.dao.search.pojo.CrossTypeSearchPOJO;
import com.ibm.cf.dao.search.pojo.SearchRequestPOJO.SearchType;
import com.ibm.cf.dao.search.pojo.SearchRequestPOJO;
import com.ibm.cf.dao.search.pojo.SearchResultsOrder;
import com.ibm.cf.dao.search.pojo.SearchResultsPOJO;
import com.ibm.cf.dao.search.pojo.SearchableSortable;
import com.ibm.cf.dao.search.pojo.TypeSearchPOJO.SearchObjectClassType;
import com.ibm.cf.dao.search.pojo.TypeSearchPOJO;
import com.ibm.cf.dao.transaction.TransactionDAO;
import com.ibm.cf.dao.transaction.pojo.Transaction;
import com.ibm.cf.dao.types.TypeCodeDAO;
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

/**
 * The DAO layer for retrieving search results.
 */
public class SearchResultsDAO {

	public static final String COPYRIGHT = "\n\nLicensed Materials - Property of Example Corp\n\nPID 5725-P56\n\n(C) Copyright Example Corp. 2013, 2015  All Rights Reserved\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nExample Corp.\n\n";

	private static final String CLS = SearchResultsDAO.class.getName();
	private static final String PKG = SearchResultsDAO.class.getPackage().getName();

	/**
	 * The logger is keyed by package name, so it is shared with the rest of the package, while CLS
	 * marks which class wrote each record.
	 */
	private static final CFMLogger _logger = CFMLogger.getLogger(SearchResultsDAO.PKG);

	private long totalHandled = 0;

	private static final int RANGE_MINIMUM = 0;
	private static final int RANGE_MAXIMUM = 1;

	// maximum count used for global search
	private static long MAX_COUNT = 0;

	private static final int MAX_ADDRESS_NUMBER_LENGTH = 10;
	private static final int MAX_ADDRESS_CARE_OF_LENGTH = 50;
	private static final int MAX_ADDRESS_CITY_LENGTH = 50;
	private static final int MAX_ADDRESS_CODE_LENGTH = 20;
	private static final int MAX_ADDRESS_COUNTY_LENGTH = 50;
	private static final int MAX_ADDRESS_STATE_LENGTH = 100;
	private static final int MAX_ADDRESS_COUNTRY_LENGTH = 100;
	private static final int MAX_REGISTERED_NUMBER_LENGTH = 50;
	private static final int MAX_UNIQUE_REFERENCE_LENGTH = 50;
	private static final int MAX_ROUTING_CODE_LENGTH = 20;
	private static final int MAX_CARD_NUMBER_LENGTH = 50;
	private static final int MAX_CASE_EXTERNAL_REF_LENGTH = 50;
	private static final int MAX_ACCOUNT_NUMBER_LENGTH = 50;
	private static final int MAX_INSTRUMENT_NUMBER_LENGTH = 20;

	/**
	 * Default constructor.
	 */
	public SearchResultsDAO() {
		// totalHandled is reset only here. Reusing one instance for a second search would start
		// its limits from the previous search's total.
		totalHandled = 0;
		initMaxCount();
	}

	/**
	 * Initialize maximum count used for global search
	 */
	private synchronized static void initMaxCount() {
		// Zero means not yet loaded. If reading or parsing the property fails, it stays 0 and the
		// next construction tries again. A stored value of 0 is read again every time.
		if (MAX_COUNT == 0) {
			try {
				SystemPropertyStereoTypePOJO attrPOJO = 
					SystemPropertyDAO.getSystemPropertyByStereoType(
						"CF.ICM.SYS.GlobalSearchMaxCount");
				if (attrPOJO != null) {
					MAX_COUNT = Long.parseLong(attrPOJO.getValue());
				} else {
					MAX_COUNT = 10000; // the default value 
				}
			} catch (Exception e) {
				CFReason.INTERNAL_SERVER_ERROR.log(new Object[] { e.getLocalizedMessage() }, e, _logger, CLS, "initMaxCount");
			}
		}
	}

	/**
	 * Returns a results POJO that contains the summary search results for all data types
	 * @param searchText
	 * @param results
	 * @param maxResults
	 * @return results
	 * @exception DAOException
	 */
	public SearchResultsPOJO getAllTypesData(String searchText,
			SearchResultsPOJO results, long maxResults) throws DAOException {

		String methodName = "getAllTypesData";

		Connection conn = null;
		ResultSet rs = null;

		long loopNum = 0;

		try {

			// Created up front so that the MoreDataAvailable checks never see null, and every
			// category appends to the same object.
			if (results == null) {
				results = new SearchResultsPOJO();
			}

			// Party Data
			results = getPartyData(searchText, results,
					getIndividualMax(maxResults, 9));
			// Nothing in this class clears the flag. Once one category sets it, this check and
			// every later one in this method log again.
			if ( results.getMoreDataAvailable() ) {
				_logger.logp(java.util.logging.Level.FINE, CLS, methodName,
					" After called " + "getPartyData" + "(), maximum results has reached and more data" 
					+ " is available.");
			}

			// Account Data
			results = getAccountData(searchText, results,
					getIndividualMax(maxResults, 8));
			if ( results.getMoreDataAvailable() ) {
				_logger.logp(java.util.logging.Level.FINE, CLS, methodName,
					" After called " + "getAccountData" + "(), maximum results has reached and more data" 
					+ " is available.");
			}

			// Transaction Data
			results = getTranxData(searchText, results,
					getIndividualMax(maxResults, 7));
			if ( results.getMoreDataAvailable() ) {
				_logger.logp(java.util.logging.Level.FINE, CLS, methodName,
					" After called " + "getTranxData" + "(), maximum results has reached and more data" 
					+ " is available.");
			}

			// Object Data
			results = getObjectData(searchText, results,
					getIndividualMax(maxResults, 6));
			if ( results.getMoreDataAvailable() ) {
				_logger.logp(java.util.logging.Level.FINE, CLS, methodName,
					" After called " + "getObjectData" + "(), maximum results has reached and more data" 
					+ " is available.");
			}

			// Case Data
			results = getCaseData(searchText, results,
					getIndividualMax(maxResults, 5));
			if ( results.getMoreDataAvailable() ) {
				_logger.logp(java.util.logging.Level.FINE, CLS, methodName,
					" After called " + "getCaseData" + "(), maximum results has reached and more data" 
					+ " is available.");
			}

			// Event Data
			results = getEventData(searchText, results,
					getIndividualMax(maxResults, 4));
			if ( results.getMoreDataAvailable() ) {
				_logger.logp(java.util.logging.Level.FINE, CLS, methodName,
					" After called " + "getEventData" + "(), maximum results has reached and more data" 
					+ " is available.");
			}

			// Party Group Data
			results = getGroupData("party_group", searchText, results,
					getIndividualMax(maxResults, 3));
			if ( results.getMoreDataAvailable() ) {
				_logger.logp(java.util.logging.Level.FINE, CLS, methodName,
					" After called " + "getGroupData" + "() for party_group, maximum results has reached and more data" 
					+ " is available.");
			}

			// Account Group Data
			results = getGroupData("account_group", searchText, results,
					getIndividualMax(maxResults, 2));
			if ( results.getMoreDataAvailable() ) {
				_logger.logp(java.util.logging.Level.FINE, CLS, methodName,
					" After called " + "getGroupData" + "() for account_group, maximum results has reached and more data" 
					+ " is available.");
			}

			// Transaction Group Data
			results = getGroupData("transaction_group", searchText, results,
					maxResults - totalHandled);
			if ( results.getMoreDataAvailable() ) {
				_logger.logp(java.util.logging.Level.FINE, CLS, methodName,
					" After called " + "getGroupData" + "() for transaction_group, maximum results has reached and more data" 
					+ " is available.");
			}
		

		} catch (DAOException de) {
			throw de;
		} catch (Exception e) {
			CFReason.UNKNOWN_ERROR.log(new Object[] { e.getLocalizedMessage() }, e, _logger, CLS, methodName);
			throw new DAOException(CFReason.UNKNOWN_ERROR);
		}
		return results;
	}	

	/**
	 * API that returns a POJO that contains the search results
	 * @param conn
	 * @param searchText
	 * @param results
	 * @param maxResults
	 * @return results
	 * @throws DAOException
	 */
	public SearchResultsPOJO getPartyData(
			Connection conn, 
			String searchText, 
			SearchResultsPOJO results, 
			long maxResults)
			throws DAOException {

		String methodName = "getPartyData";
		if (_logger.isLoggable(java.util.logging.Level.FINER)) {
			_logger.entering(CLS, methodName, new Object[] { conn, searchText, results, Long.valueOf(maxResults), totalHandled });
		}

		ResultSet rs = null;
		long loopNum = 0;

		if (results == null) {
			results = new SearchResultsPOJO();
		}

		PreparedStatement ps = null;
		ResultSet rs_pn = null;
		String sql_pn = null;
		long number_rows_returned = 0;
		String sql_searchText = convertSearchString(searchText);
		// A % in the converted text switches the query to LIKE; otherwise the match is exact.
		boolean searchTextContainsWildcard = (sql_searchText.contains("%"));

		try {
			if (searchTextContainsWildcard) {
				sql_pn = "select p.party_id, p.party_id_sys_id, pn.text from cffact.party p, cffact.party_name pn where p.party_id = pn.party_id and pn.text like ?";
			} else {
				sql_pn = "select p.party_id, p.party_id_sys_id, pn.text from cffact.party p, cffact.party_name pn where p.party_id = pn.party_id and pn.text = ?";
			}
			ps = conn.prepareStatement(sql_pn);
			// One row beyond the limit is fetched so that reading it can set MoreDataAvailable.
			// Here the limit is on raw joined rows, so duplicate id/sysId pairs use up the
			// allowance too. With maxResults 0 the limit is 1 row, which can only set the flag.
			ps.setMaxRows((int) (maxResults + 1));
			ps.setString(1, sql_searchText);

			rs_pn = ps.executeQuery();

			// keys "id/sysId" already added, so duplicate party names are skipped
			Set party_id_sys_id_set = new HashSet();
			String idSysId_keyString;

			// loopNum starts at the running total of this instance, not at zero, so rows added by
			// earlier calls on this instance shrink what this call may add.
			loopNum = totalHandled;
			while (rs_pn.next()) 
			{
				loopNum++;
				int i = 1;
				GenericDataPOJO GDP = new GenericDataPOJO();
				Long id_value = rs_pn.getLong(i++);
				Long id_sys_id_value = rs_pn.getLong(i++);
				idSysId_keyString = id_value.toString() + "/" + id_sys_id_value.toString();
				if (party_id_sys_id_set.contains(idSysId_keyString))
				{
					_logger.logp(java.util.logging.Level.FINE, CLS, methodName,", id: " + id_value + " keyString: '" + idSysId_keyString + "' is in HashSet. Will skip this record." );
				}
				else 
				{
					_logger.logp(java.util.logging.Level.FINE, CLS, methodName, ", id: " + id_value + " keyString: '" + idSysId_keyString + "' is not in HashSet. Will process this record and add id to HashSet.");
					party_id_sys_id_set.add(idSysId_keyString);

					number_rows_returned++;

					_logger.logp(java.util.logging.Level.FINE, CLS, methodName,
						" loopNum = " + loopNum + ", maxResults = " + maxResults + ", "
								+ " totalHandled = " + totalHandled );
					// Unlike the other categories, this cap counts twice: distinct rows added by
					// this call, and loopNum, which started at totalHandled and also counts
					// skipped duplicates. With totalHandled 3 and maxResults 5, the third raw row
					// already makes loopNum 6, so at most two party rows are added.
					if (number_rows_returned<=maxResults && loopNum<=maxResults)
					{
						GDP.setId(id_value);
						GDP.setSystemId(id_sys_id_value);				
						// i is already 3 here because the two getLong calls advanced it. The name
						// is read only for rows that are kept.
						GDP.setName(rs_pn.getString(i++));
						GDP.setType("Party");
						results.add(GDP);	
					}
					else 
					{
						results.setMoreDataAvailable(true);
						
						if ( _logger.isLoggable(java.util.logging.Level.FINE) )
						{
							_logger.logp(java.util.logging.Level.FINE, CLS, methodName,
								" locallyHandled = " + number_rows_returned + ", maxResults = " + maxResults + ", " 
								+ "loopNum = " + loopNum
								+ ", will set MoreDataAvailable to true and break out of while loop.");
						}

						// The row that tripped the limit was counted but not added. Undoing the
						// count keeps totalHandled equal to rows really added: with maxResults 5,
						// the sixth distinct row makes the count 6, and it goes back to 5.
						number_rows_returned = number_rows_returned - 1;
						
						break;
					}
				}				
			}

			// Reached only when the loop ends normally. After a SQLDataException the count is left
			// unchanged, while rows already added stay in results.
			totalHandled = totalHandled + number_rows_returned;

		} catch (java.sql.SQLDataException e) {
			// Log the error and continue
			Utils.logException(_logger, CLS, methodName, sql_pn, e);
		} catch (SQLException e) {
			Utils.logException(_logger, CLS, methodName, sql_pn, e);
			throw new DAOException(CFReason.DATABASE_ERROR);
		} finally {
			DBManager.close(rs_pn);
			DBManager.close(ps);
		}

		_logger.exiting(CLS, methodName, results);
		return results;
	}

	/**
	 * Public API that returns a results POJO
	 * @param searchText
	 * @param results
	 * @param maxResults
	 * @return results
	 * @throws DAOException
	 */
	public SearchResultsPOJO getPartyData(String searchText,
			SearchResultsPOJO results, long maxResults) throws DAOException {
		String methodName = "getPartyData";
		// Get connection
		Connection conn = null;
		try {
			// A connection is taken per call and handed back in the finally block on every path.
			// Only obtaining it can raise SQLException here; the inner method turns its own SQL
			// failures into DAOException.
			conn = DBManager.getConnection();
			results = getPartyData(conn, searchText, results, maxResults);
		} catch (SQLException se) {
			Utils.logException(_logger, CLS, methodName, null, se);
			throw new DAOException(CFReason.DATABASE_ERROR);
		} catch (Exception e) {
			CFReason.UNKNOWN_ERROR.log(new Object[] { e.getLocalizedMessage() }, e, _logger, CLS, methodName);
			throw new DAOException(CFReason.UNKNOWN_ERROR, new Object[] {e.getLocalizedMessage()});
		} finally {
			// return obtained connection
			DBManager.returnConnection(conn);
		}
		return results;
	}

	/**
	 * Returns a results POJO that contains the Account search results
	 * @param conn
	 * @param searchText
	 * @param results
	 * @param maxResults
	 * @return results
	 * @exception DAOException
	 */
	public SearchResultsPOJO getAccountData(
			Connection conn, 
			String searchText, 
			SearchResultsPOJO results, 
			long maxResults)
			throws DAOException {

		String methodName = "getAccountData";
		if (_logger.isLoggable(java.util.logging.Level.FINER)) {
			_logger.entering(CLS, methodName, new Object[] { conn, searchText, results, Long.valueOf(maxResults), totalHandled });
		}

		ResultSet rs = null;
		if (results == null) {
			results = new SearchResultsPOJO();
		}

		PreparedStatement ps = null;
		String sql = null;
		long locallyHandled = 0;
		String sql_searchText = convertSearchString(searchText);
		boolean searchTextContainsWildcard = (sql_searchText.contains("%"));
		try {

			if (searchTextContainsWildcard) {
				sql = "select account_id, account_id_sys_id, name, description from cffact.account where name like ?";
			} else {
				sql = "select account_id, account_id_sys_id, name, description from cffact.account where name = ?";
			}

			ps = conn.prepareStatement(sql);
			// One row beyond the limit is fetched so that reading it can set MoreDataAvailable.
			// Unlike party search, the cap here counts only this call's rows, not totalHandled.
			ps.setMaxRows((int) (maxResults + 1));
			ps.setString(1, sql_searchText);

			rs = ps.executeQuery();

			while (rs.next()) {
				locallyHandled = locallyHandled + 1;
				if (locallyHandled <= maxResults) {
					GenericDataPOJO GDP = new GenericDataPOJO();
					int i = 1;
					GDP.setId(rs.getLong(i++));
					GDP.setSystemId(rs.getLong(i++));
					GDP.setName(rs.getString(i++));
					GDP.setDescription(rs.getString(i++));
					GDP.setType("Account");
					results.add(GDP);
				}
				else 
				{
					results.setMoreDataAvailable(true);
					
					if ( _logger.isLoggable(java.util.logging.Level.FINE) )
					{
						_logger.logp(java.util.logging.Level.FINE, CLS, methodName,
							" locallyHandled = " + locallyHandled + ", maxResults = " + maxResults 
							+ ", will set MoreDataAvailable to true and break out of while loop.");
					}

					// The extra row was counted but not added, so it is removed before adding to
					// totalHandled.
					locallyHandled = locallyHandled-1;
					
					break;
				}
			}

			// Increment global totalHandled count.
			totalHandled = totalHandled + locallyHandled;

		} catch (java.sql.SQLDataException e) {
			// Log the error and continue
			Utils.logException(_logger, CLS, methodName, sql, e);
		} catch (SQLException e) {
			Utils.logException(_logger, CLS, methodName, sql, e);
			throw new DAOException(CFReason.DATABASE_ERROR);
		} finally {
			DBManager.close(rs);
			DBManager.close(ps);
		}

		_logger.exiting(CLS, methodName, results);
		return results;
	}

	/**
	 * Public API that returns a results POJO that contains the Account search
	 * results
	 * @param searchText
	 * @param results
	 * @param maxResults
	 * @return results
	 * @throws DAOException
	 */
	public SearchResultsPOJO getAccountData(String searchText,
			SearchResultsPOJO results, long maxResults) throws DAOException {
		String methodName = "getAccountData";
		Connection conn = null;
		try {
			// A connection is taken per call and handed back in the finally block on every path.
			// Only obtaining it can raise SQLException here.
			conn = DBManager.getConnection();

			results = getAccountData(conn, searchText, results, maxResults);

		} catch (SQLException se) {
			Utils.logException(_logger, CLS, methodName, null, se);
			throw new DAOException(CFReason.DATABASE_ERROR);
		} catch (Exception e) {
			CFReason.UNKNOWN_ERROR.log(new Object[] { e.getLocalizedMessage() }, e, _logger, CLS, methodName);
			throw new DAOException(CFReason.UNKNOWN_ERROR, new Object[] {e.getLocalizedMessage()});
		} finally {
			// return obtained connection
			DBManager.returnConnection(conn);
		}

		return results;
	}

	/**
	 * Returns a results POJO that will contain the search results
	 * @param conn
	 * @param searchText
	 * @param results
	 * @param maxResults
	 * @return results
	 * @exception DAOException
	 */
	public SearchResultsPOJO getTranxData(Connection conn, String searchText,
			SearchResultsPOJO results, long maxResults) throws DAOException {

		String methodName = "getTranxData";
		if (_logger.isLoggable(java.util.logging.Level.FINER)) {
			_logger.entering(CLS, methodName, new Object[] { conn, searchText, results, Long.valueOf(maxResults), totalHandled });
		}

		ResultSet rs = null;
		if (results == null) {
			results = new SearchResultsPOJO();
		}

		PreparedStatement ps = null;
		String sql = null;
		long locallyHandled = 0;
		String sql_searchText = convertSearchString(searchText);
		boolean searchTextContainsWildcard = (sql_searchText.contains("%"));
		try {

			if (searchTextContainsWildcard) {
				sql = "select transaction_id, transaction_id_sys_id, transaction_reference, description from cffact.transaction_records where transaction_reference like ?";
			} else {
				sql = "select transaction_id, transaction_id_sys_id, transaction_reference, description from cffact.transaction_records where transaction_reference = ?";
			}

			ps = conn.prepareStatement(sql);
			// One extra row is fetched so that hitting it sets MoreDataAvailable. The cap counts
			// only this call's rows.
			ps.setMaxRows((int) (maxResults + 1));
			ps.setString(1, sql_searchText);

			rs = ps.executeQuery();

			while (rs.next()) {
				locallyHandled = locallyHandled + 1;
				if (locallyHandled <= maxResults) {
					GenericDataPOJO GDP = new GenericDataPOJO();
					int i = 1;
					GDP.setId(rs.getLong(i++));
					GDP.setSystemId(rs.getLong(i++));
					GDP.setName(rs.getString(i++));
					GDP.setDescription(rs.getString(i++));
					GDP.setType("Transaction");
					results.add(GDP);
				}
				else 
				{
					results.setMoreDataAvailable(true);
					
					if ( _logger.isLoggable(java.util.logging.Level.FINE) )
					{
						_logger.logp(java.util.logging.Level.FINE, CLS, methodName,
							" locallyHandled = " + locallyHandled + ", maxResults = " + maxResults 
							+ ", will set MoreDataAvailable to true and break out of while loop.");
					}

					// The extra row was counted but not added, so it is removed before adding to
					// totalHandled.
					locallyHandled = locallyHandled-1;
					
					break;
				}
			}

			// Increment global totalHandled count.
			totalHandled = totalHandled + locallyHandled;

		} catch (java.sql.SQLDataException e) {
			// Log the error and continue
			Utils.logException(_logger, CLS, methodName, sql, e);
		} catch (SQLException e) {
			Utils.logException(_logger, CLS, methodName, sql, e);
			throw new DAOException(CFReason.DATABASE_ERROR);
		} finally {
			DBManager.close(rs);
			DBManager.close(ps);
		}

		_logger.exiting(CLS, methodName, results);
		return results;
	}

	/**
	 * Public API that returns a results POJO that contains the Transaction
	 * search results
	 * @param searchText
	 * @param results
	 * @param maxResults
	 * @return results
	 * @throws DAOException
	 */
	public SearchResultsPOJO getTranxData(String searchText,
			SearchResultsPOJO results, long maxResults) throws DAOException {
		String methodName = "getTranxData";
		Connection conn = null;
		try {
			// A connection is taken per call and handed back in the finally block on every path.
			// Only obtaining it can raise SQLException here.
			conn = DBManager.getConnection();

			results = getTranxData(conn, searchText, results, maxResults);

		} catch (SQLException se) {
			Utils.logException(_logger, CLS, methodName, null, se);
			throw new DAOException(CFReason.DATABASE_ERROR);
		} catch (Exception e) {
			CFReason.UNKNOWN_ERROR.log(new Object[] { e.getLocalizedMessage() }, e, _logger, CLS, methodName);
			throw new DAOException(CFReason.UNKNOWN_ERROR, new Object[] {e.getLocalizedMessage()});
		} finally {
			// return obtained connection
			DBManager.returnConnection(conn);
		}
		return results;
	}

	/**
	 * Returns a results POJO that will contain the Physical Object search
	 * results
	 * @param conn
	 * @param searchText
	 * @param results
	 * @param maxResults
	 * @return results
	 * @exception DAOException
	 */
	public SearchResultsPOJO getObjectData(Connection conn, String searchText,
			SearchResultsPOJO results, long maxResults) throws DAOException {

		String methodName = "getObjectData";
		if (_logger.isLoggable(java.util.logging.Level.FINER)) {
			_logger.entering(CLS, methodName, new Object[] { conn, searchText, results, Long.valueOf(maxResults), totalHandled });
		}

		ResultSet rs = null;

		if (results == null) {
			results = new SearchResultsPOJO();
		}

		PreparedStatement ps = null;
		String sql = null;
		long locallyHandled = 0;
		String sql_searchText = convertSearchString(searchText);
		boolean searchTextContainsWildcard = (sql_searchText.contains("%"));

		try {

			if (searchTextContainsWildcard) {
				sql = "select object_id, object_id_sys_id, name, description from cffact.physical_object where name like ?";
			} else {
				sql = "select object_id, object_id_sys_id, name, description from cffact.physical_object where name = ?";
			}

			ps = conn.prepareStatement(sql);
			// One extra row is fetched so that hitting it sets MoreDataAvailable. The cap counts
			// only this call's rows.
			ps.setMaxRows((int) (maxResults + 1));
			ps.setString(1, sql_searchText);

			rs = ps.executeQuery();

			while (rs.next()) 
			{
				locallyHandled = locallyHandled + 1;
				if (locallyHandled <= maxResults) {
					GenericDataPOJO GDP = new GenericDataPOJO();
					int i = 1;
					GDP.setId(rs.getLong(i++));
					GDP.setSystemId(rs.getLong(i++));
					GDP.setName(rs.getString(i++));
					GDP.setDescription(rs.getString(i++));
					GDP.setType("Physical_Object");
					results.add(GDP);
				}
				else 
				{
					results.setMoreDataAvailable(true);
					
					if ( _logger.isLoggable(java.util.logging.Level.FINE) )
					{
						_logger.logp(java.util.logging.Level.FINE, CLS, methodName,
							" locallyHandled = " + locallyHandled + ", maxResults = " + maxResults 
							+ ", will set MoreDataAvailable to true and break out of while loop.");
					}

					// The extra row was counted but not added, so it is removed before adding to
					// totalHandled.
					locallyHandled = locallyHandled-1;
					
					break;
				}
			}

			// Increment global totalHandled count.
			totalHandled = totalHandled + locallyHandled;

		} catch (java.sql.SQLDataException e) {
			// Log the error and continue
			Utils.logException(_logger, CLS, methodName, sql, e);
		} catch (SQLException e) {
			Utils.logException(_logger, CLS, methodName, sql, e);
			throw new DAOException(CFReason.DATABASE_ERROR);
		} finally {
			DBManager.close(rs);
			DBManager.close(ps);
		}

		_logger.exiting(CLS, methodName, results);
		return results;
	}

	/**
	 * Public API that returns a results POJO that contains the Physical Object
	 * search results
	 * @param searchText
	 * @param results
	 * @param maxResults
	 * @return results
	 * @throws DAOException
	 */
	public SearchResultsPOJO getObjectData(String searchText,
			SearchResultsPOJO results, long maxResults) throws DAOException {
		String methodName = "getObjectData";
		Connection conn = null;
		try {
			// A connection is taken per call and handed back in the finally block on every path.
			// Only obtaining it can raise SQLException here.
			conn = DBManager.getConnection();

			results = getObjectData(conn, searchText, results, maxResults);

		} catch (SQLException se) {
			Utils.logException(_logger, CLS, methodName, null, se);
			throw new DAOException(CFReason.DATABASE_ERROR);
		} catch (Exception e) {
			CFReason.UNKNOWN_ERROR.log(new Object[] { e.getLocalizedMessage() }, e, _logger, CLS, methodName);
			throw new DAOException(CFReason.UNKNOWN_ERROR, new Object[] {e.getLocalizedMessage()});
		} finally {
			// return obtained connection
			DBManager.returnConnection(conn);
		}

		return results;
	}


/**
 * Searches the fact tables by name and fills SearchResultsPOJO batches. The instance keeps a row
 * count across calls, so each instance carries state from one batch to the next.
 */
    /**
     * Returns Case data only.
     *  
     * @param conn database connection
     * @param searchStr search string with wild card "*" 
     * @param results SearchResultsPOJO - result of earlier search, null for new search
     * @param maxResults - max number of records to return from the DB.
     *  
     * @return SearchResultsPOJO 
     */    
      
    public SearchResultsPOJO getCaseData(Connection conn, String searchStr, SearchResultsPOJO results, long maxResults) throws DAOException {
        // The guard avoids building the argument array when FINER tracing is off.
        if (_logger.isLoggable(Level.FINER)) {
            _logger.entering(CLS, "getCaseData", 
                    new Object[] {conn, searchStr, results, maxResults, totalHandled});
        }

        SearchResultsPOJO resultsTmp = null;

        // start with a clean results set if none provided
        if (results == null) {
        	// When an earlier result is passed in, rows are appended to it and its
        	// moreDataAvailable flag is never cleared here. Only a null argument starts an empty
        	// result.
        	resultsTmp = new SearchResultsPOJO();
        } else {
        	resultsTmp = results;
        }        	

        PreparedStatement stmt = null;
        ResultSet resultSet = null;
        
        String sqlPrepStmt = null;
        long locallyHandled = 0;
        
        String ss = convertSearchString(searchStr);
        // The query uses LIKE only when a "%" is present; otherwise it uses exact equality. An "_"
        // in the input therefore acts as a single-character wildcard only when a "*" or "%" is
        // also present.
        boolean wildCard = ss.contains("%");
        try {
        	if (wildCard) {
        		sqlPrepStmt = 
        				"select case_id, name, description from cffact.case_ref where name like ?";
        	}
        	else {
        		sqlPrepStmt =
        				"select case_id, name, description from cffact.case_ref where name = ?";
        	}
            stmt = conn.prepareStatement(sqlPrepStmt);
            // One row beyond maxResults is fetched only to tell whether more data exists. For
            // example, maxResults = 10 allows up to 11 rows; the 11th is not added and only sets
            // moreDataAvailable.
            stmt.setMaxRows((int)(maxResults + 1));

            stmt.setString(1, ss);
            
            resultSet = stmt.executeQuery();
            
            while (resultSet.next()) {
            	// one more item in this batch
            	locallyHandled++;

            	// handle max
            	if (locallyHandled <= maxResults) {
	                GenericDataPOJO gdp = new GenericDataPOJO();
	                // case_ref has no system id column, so unlike events and groups no system id
	                // is set.
	                int colNum = 1;
	                gdp.setId(resultSet.getLong(  colNum++ ));
	                gdp.setName(resultSet.getString( colNum++ ));
	                gdp.setDescription(resultSet.getString( colNum++ ));
	                gdp.setType("Case");
	                resultsTmp.add(gdp);
            	}
            	else { 
            		resultsTmp.setMoreDataAvailable(true);
            		if (_logger.isLoggable(Level.FINE)) {
            			_logger.logp(Level.FINE, CLS, "getCaseData", " locallyHandled = " 
            					+ locallyHandled + ", maxResults = " + maxResults 
            					+ ", will set MoreDataAvailable to true and break out of while loop.");
            		}

            		// the extra record was not added, so it is not counted
            		locallyHandled--; 
            		break;
            	}
            }

    		// done with the batch - update the totalHandled counter
    		totalHandled += locallyHandled; 
    		
        } catch (SQLDataException se) {
        	Utils.logException(_logger, CLS, "getCaseData", sqlPrepStmt, se);
        } catch (SQLException se) {
            Utils.logException(_logger, CLS, "getCaseData", sqlPrepStmt, se);
            throw new DAOException(CFReason.DATABASE_ERROR);
        } finally {
            // Both are closed on every path, including when executeQuery throws.
            DBManager.close(resultSet);
            DBManager.close(stmt);
        }

        _logger.exiting(CLS, "getCaseData", resultsTmp);

        // return the results
        results = resultsTmp;
        return results;
    }
    
    /**
     * Borrows a pooled connection for one case search and returns it afterwards, whether the
     * search succeeds or fails.
     */
    public SearchResultsPOJO getCaseData(String searchStr, SearchResultsPOJO results, long maxResults) throws DAOException {

        SearchResultsPOJO sr = null;
        
        Connection conn = null;
        
        try {
            conn = DBManager.getConnection();
            sr = getCaseData(conn, searchStr, results, maxResults);
            
        } catch (SQLException se) {
            Utils.logException(_logger, CLS, "getCaseData", null, se);
            throw new DAOException(CFReason.DATABASE_ERROR);
        } catch (Exception e) {
            CFReason.UNKNOWN_ERROR.log(new Object[]{e.getLocalizedMessage()}, e, _logger, CLS, "getCaseData");
            throw new DAOException(CFReason.UNKNOWN_ERROR, new Object[]{e.getLocalizedMessage()});
        } finally {
            // This runs even when getConnection failed, in which case conn is still null.
            DBManager.returnConnection(conn);
        }
        
        return sr;
    }
 
    
    /**
     * Returns Event data only.
     *  
     * @param conn database connection
     * @param searchStr search string with wild card "*" 
     * @param results SearchResultsPOJO - result of earlier search, null for new search
     * @param maxResults - max number of records to return from the DB.
     *  
     * @return SearchResultsPOJO 
     */    
    
    public SearchResultsPOJO getEventData(Connection conn, String searchStr, SearchResultsPOJO results, long maxResults) throws DAOException {
        
    	if (_logger.isLoggable(Level.FINER)) {
            _logger.entering(CLS, "getEventData", 
                    new Object[] {conn, searchStr, results, maxResults, totalHandled});
        }

        SearchResultsPOJO resultsTmp = null;

        // start with a clean results set if none provided
        if (results == null) {
        	resultsTmp = new SearchResultsPOJO();
        } else {
        	resultsTmp = results;
        }        	

        PreparedStatement stmt = null;
        ResultSet resultSet = null;
        
        String sqlPrepStmt = null;
        long locallyHandled = 0;
        String ss = convertSearchString(searchStr);
    	boolean wildCard = ss.contains("%");
        try {
        	if(wildCard) {
        		sqlPrepStmt = 
        				"select event_id, event_id_sys_id, name, description " + 
        						"from cffact.event where name like ?";
        	}
        	else {
        		sqlPrepStmt = 
        				"select event_id, event_id_sys_id, name, description " + 
    						"from cffact.event where name = ?";
        	}
            stmt = conn.prepareStatement(sqlPrepStmt);
            stmt.setMaxRows((int)(maxResults + 1));

            stmt.setString(1, ss);
            
            resultSet = stmt.executeQuery();
            
            while (resultSet.next()) {
            	// one more item in this batch
            	locallyHandled++;

            	// handle max
            	if (locallyHandled <= maxResults) {
	                GenericDataPOJO gdp = new GenericDataPOJO();
	                int colNum = 1;
	                gdp.setId(resultSet.getLong(  colNum++ ));
	                gdp.setSystemId(resultSet.getLong( colNum++ ));
	                gdp.setName(resultSet.getString( colNum++ ));
	                gdp.setDescription(resultSet.getString( colNum++ ));
	                gdp.setType("Event");
	                resultsTmp.add(gdp);
            	}
            	else { 
            		resultsTmp.setMoreDataAvailable(true);
            		if (_logger.isLoggable(Level.FINE)) {
            			_logger.logp(Level.FINE, CLS, "getEventData", " locallyHandled = " 
            					+ locallyHandled + ", maxResults = " + maxResults 
            					+ ", will set MoreDataAvailable to true and break out of while loop.");
            		}

            		// the extra record was not added, so it is not counted
            		locallyHandled--; 
            		break;
            	}
            }

    		// done with the batch - update the totalHandled counter
    		totalHandled += locallyHandled; 

        } catch (SQLDataException se) {
        	Utils.logException(_logger, CLS, "getEventData", sqlPrepStmt, se);
        } catch (SQLException se) {
            Utils.logException(_logger, CLS, "getEventData", sqlPrepStmt, se);
            throw new DAOException(CFReason.DATABASE_ERROR);
        } finally {
            DBManager.close(resultSet);
            DBManager.close(stmt);
        }

        _logger.exiting(CLS, "getEventData", resultsTmp);

        // return the results
        results = resultsTmp;
        return results;
    }
    
    /**
     * Borrows a pooled connection for one event search and returns it afterwards, whether the
     * search succeeds or fails.
     */
    public SearchResultsPOJO getEventData(String searchStr, SearchResultsPOJO results, long maxResults) throws DAOException {

        SearchResultsPOJO sr = null;
        
        Connection conn = null;
        
        try {
            conn = DBManager.getConnection();
            sr = getEventData(conn, searchStr, results, maxResults);
            
        } catch (SQLException se) {
            Utils.logException(_logger, CLS, "getEventData", null, se);
            throw new DAOException(CFReason.DATABASE_ERROR);
        } catch (Exception e) {
            CFReason.UNKNOWN_ERROR.log(new Object[]{e.getLocalizedMessage()}, e, _logger, CLS, "getEventData");
            throw new DAOException(CFReason.UNKNOWN_ERROR, new Object[]{e.getLocalizedMessage()});
        } finally {
            DBManager.returnConnection(conn);
        }
        
        return sr;
    }
    
    private String convertSearchString(String searchString) {
    	_logger.entering(CLS,"convertSearchString",searchString);
    	// The user's "*" wildcard becomes SQL "%". A "%" typed by the user stays as it is, so it
    	// also switches the query to LIKE. A null search string throws NullPointerException here.
    	// The public overloads report that as UNKNOWN_ERROR.
    	String res = searchString.replace('*', '%');
    	_logger.exiting(CLS,"convertSearchString",res);
    	return res;
    }
    
    //Group will cover Group and Party_Group, Account_Group, Transaction_Group
    public SearchResultsPOJO getGroupData(String groupType, String searchStr, SearchResultsPOJO results, long maxResults)
    		throws DAOException, DAOInputException {
        
        SearchResultsPOJO sr = null;
        
        Connection conn = null;
        
        try {
            conn = DBManager.getConnection();
            sr = getGroupData(conn, groupType, searchStr, results, maxResults);
            
        } catch (DAOException e) {
        	throw e;
        } catch (DAOInputException ie) {
        	throw ie;
        } catch (SQLException se) {
            Utils.logException(_logger, CLS, "getGroupData", null, se);
            throw new DAOException(CFReason.DATABASE_ERROR);
        } catch (Exception e) {
            CFReason.UNKNOWN_ERROR.log(new Object[]{e.getLocalizedMessage()}, e, _logger, CLS, "getGroupData");
            throw new DAOException(CFReason.UNKNOWN_ERROR, new Object[]{e.getLocalizedMessage()});
        } finally {
            DBManager.returnConnection(conn);
        }
        
        return sr;
    }
    
    /**
     * Shares the row limit and result-counting rules of getCaseData. Only the group table used and
     * the type label differ.
     */
    private SearchResultsPOJO getGroupData(Connection conn, String groupType, String searchStr, 
    		SearchResultsPOJO results, long maxResults) 
    				throws DAOException, DAOInputException {
        if (_logger.isLoggable(Level.FINER)) {
            _logger.entering(CLS, "getGroupData", 
                    new Object[] {conn, groupType, searchStr, results, maxResults, totalHandled});
        }

        SearchResultsPOJO resultsTmp = null;

        // start with a clean results set if none provided
        if (results == null) {
        	resultsTmp = new SearchResultsPOJO();
        } else {
        	resultsTmp = results;
        }        	

        PreparedStatement stmt = null;
        ResultSet resultSet = null;
        
        String sqlPrepStmt = null;
        long locallyHandled = 0;
        // groupTable is concatenated into the SQL text. It only ever holds one of the four literal
        // names set below, never caller input. Any other groupType, including null, is rejected
        // before a statement is prepared.
        String groupTable = null;
        boolean groupTypeOnly = false;
        
        if ("party_group".equals(groupType)) {
        	groupTable = "Party_Group";
        }
        else if ("account_group".equals(groupType)) {
        	groupTable = "Account_Group";
        }
        else if ("transaction_group".equals(groupType)) {
        	groupTable = "Transaction_Group";
        }
        else if ("group".equals(groupType)) {
        	groupTypeOnly =true;
        	groupTable = "Group";
        }
        else {
        	// Thrown before any statement exists, so nothing needs closing on this path.
        	throw new DAOInputException(CFReason.INVALID_SEARCH_TYPE, new Object[] {groupType});
        }
        
        String ss = convertSearchString(searchStr);
        boolean wildCard = ss.contains("%");
        try {
        	// "group" reads gen_group alone. The other types join their own table to gen_group on
        	// group_id, so only groups that appear in that table are returned.
        	if (groupTypeOnly) {
        		if (wildCard) {sqlPrepStmt =
        				"select gg.group_id, gg.group_id_sys_id, gg.name, gg.description " + 
	        			"from cffact.gen_group gg where gg.name like ?";
        		}
        		else {
            		sqlPrepStmt =
            				"select gg.group_id, gg.group_id_sys_id, gg.name, gg.description " + 
    	        			"from cffact.gen_group gg where gg.name  = ?";
                    }
        	}
        	else {
        		if (wildCard) {
        			sqlPrepStmt =
	        				"select gg.group_id, gg.group_id_sys_id, gg.name, gg.description " + 
		        			"from cffact." + groupTable + " gt, cffact.gen_group gg where gt.group_id=gg.group_id " +
		        					"and gg.name like ?";
        		}
        		else {
        			sqlPrepStmt =
    	        				"select gg.group_id, gg.group_id_sys_id, gg.name, gg.description " + 
    							"from cffact." + groupTable + " gt, cffact.gen_group gg where gt.group_id=gg.group_id " +
		        					"and gg.name  = ?";
        		}
            	
        	}
        
            stmt = conn.prepareStatement(sqlPrepStmt);
            stmt.setMaxRows((int)(maxResults + 1));

            stmt.setString(1, ss);
            
            resultSet = stmt.executeQuery();
            
            while (resultSet.next()) {
            	// one more item in this batch
            	locallyHandled++;

            	// handle max
            	if (locallyHandled <= maxResults) {
	                GenericDataPOJO gdp = new GenericDataPOJO();
	                // colNum must follow the column order of the select list: id, system id, name,
	                // description.
	                int colNum = 1;
	                gdp.setId(resultSet.getLong(  colNum++ ));
	                gdp.setSystemId(resultSet.getLong( colNum++ ));
	                gdp.setName(resultSet.getString( colNum++ ));
	                gdp.setDescription(resultSet.getString( colNum++ ));
	                // The type label is the table name chosen above, for example "Party_Group" or
	                // "Group", not the lower-case groupType passed in.
	                gdp.setType(groupTable);
	                resultsTmp.add(gdp);
            	}
            	else { 
            		resultsTmp.setMoreDataAvailable(true);
            		if (_logger.isLoggable(Level.FINE)) {
            			_logger.logp(Level.FINE, CLS, "getGroupData", " locallyHandled = " 
            					+ locallyHandled + ", maxResults = " + maxResults 
            					+ ", will set MoreDataAvailable to true and break out of while loop.");
            		}

            		// the extra record was not added, so it is not counted
            		locallyHandled--; 
            		break;
            	}
            }

    		// done with the batch - update the totalHandled counter
    		totalHandled += locallyHandled; 
    		
        } catch (SQLDataException se) {
        	Utils.logException(_logger, CLS, "getGroupData", sqlPrepStmt, se);
        } catch (SQLException se) {
            Utils.logException(_logger, CLS, "getGroupData", sqlPrepStmt, se);
            throw new DAOException(CFReason.DATABASE_ERROR);
        } finally {
            DBManager.close(resultSet);
            DBManager.close(stmt);
        }

        _logger.exiting(CLS, "getGroupData", resultsTmp);

        // return the results
        results = resultsTmp;
        return results;
    }

	/**
     * Divides the results still open (maxResults minus totalHandled) by the 
     * given divider, rounding up.
	 * @param maxResults
	 * @param numSearches
	 * @return the rounded-up share per divider
	 */
	private long getIndividualMax(long maxResults, long numSearches) {
		// This is a ceiling division of the remaining budget. For example, maxResults = 10,
		// totalHandled = 3 and numSearches = 3 gives 7 / 3 = 2 with remainder 1, so each search
		// may take 3. numSearches = 0 throws ArithmeticException. If totalHandled already exceeds
		// maxResults, the share is negative and is not rounded.
		long individualMax = (maxResults - totalHandled) / numSearches;
		// integer math may drop remainder, account for that
		if (((maxResults - totalHandled) % numSearches) > 0) {
			individualMax+=1;
		}
		if (_logger.isLoggable(Level.FINE)) {
			_logger.logp(Level.FINE, CLS, "getIndividualMax", " totalHandled = " 
					+ totalHandled + ", maxResults = " + maxResults 
					+ ", divider = " + numSearches + ", will return " 
					+ individualMax);
		}
		return individualMax; 
	}
	
	
	/**
	 * Runs the one search matching the request's class type and copies at most count_ entries into
	 * sr. Types with no matching case, or with no criteria list, leave sr unchanged.
	 */
	private static void doTypeSearch(Connection conn, ULocale locale, SearchRequestPOJO req, SearchResultsPOJO sr)
			throws DAOException, DAOInputException {
		if(_logger.isLoggable(Level.FINE)) {
			_logger.entering(CLS,"doTypeSearch",new Object[] {conn,locale,req,sr});
		}
        ResultSet count = null;
        
        //Set all these from request.
        boolean fullobject = req.isFullobject();
        SearchResultsOrder order = req.getTypePOJO().getOrder();
        Long offset = req.getOffset();
        // This is auto-unboxed when compared to MAX_COUNT, so a request without a count throws
        // NullPointerException here.
        Long count_ = req.getCount();
        // The offset is passed to every type search inside a one-element list rather than as a
        // bare Long.
        List<Long> off = new ArrayList<>();
        off.add(offset);
        
        if(count_ > MAX_COUNT) count_ = MAX_COUNT;
        
        try {
        	switch(req.getTypePOJO().getClassType()) {
        	case Account:
        	    if(req.getTypePOJO().getAccounts() != null) {
        	        List<Account> accounts = doAccountSearch(conn, locale, req.getTypePOJO().getAccounts(), order, fullobject, false, off, count_);
        	        // A null or empty list leaves sr untouched, including whatever
        	        // moreDataAvailable value it already had.
        	        if(accounts != null && !accounts.isEmpty()) {
        	        	// Each type search is given count_. A list longer than that means more
        	        	// rows exist. For example, with count_ = 20 and 21 entries, the 21st is
        	        	// dropped, moreDataAvailable is set, and 20 are added.
        	        	if (accounts.size() > count_) {
    	                    sr.setMoreDataAvailable(true);
        	        		accounts.remove(accounts.size() - 1);
        	        	}
        	        	else {
    	                    sr.setMoreDataAvailable(false);
        	        	}
        	            sr.getResults().add(accounts, Account.class);
        	        }
        	    }
        		break;
        	case Card:
        	    if(req.getTypePOJO().getCards() != null) {
        	        List<Card> cards = doCardSearch(conn, locale, req.getTypePOJO().getCards(), order, fullobject, false, off, count_);
                    if(cards != null && !cards.isEmpty()) {
	 	            	if (cards.size() > count_) {
	 	                    sr.setMoreDataAvailable(true);
	 	                   cards.remove(cards.size() - 1);
	 	            	}
	 	            	else {
	 	                    sr.setMoreDataAvailable(false);
	 	            	}
	 	            	sr.getResults().add(cards, Card.class);
                	}
        	    }
        		break;
        	case Case:
                if(req.getTypePOJO().getCases() != null) {
                    List<Case> cases = doCaseSearch(conn, locale, req.getTypePOJO().getCases(), order, fullobject, false, off, count_);
                    if(cases != null && !cases.isEmpty()) {
	 	            	if (cases.size() > count_) {
	 	                    sr.setMoreDataAvailable(true);
	 	                    cases.remove(cases.size() - 1);
	 	            	}
	 	            	else {
	 	                    sr.setMoreDataAvailable(false);
	 	            	}
	 	            	sr.getResults().add(cases, Case.class);
                	}
                }
                break;
        	case DocumentRef:
                if(req.getTypePOJO().getDocumentRefs() != null) {
                    List<DocumentRef> docrefs = doDocumentRefSearch(conn, locale, req.getTypePOJO().getDocumentRefs(), order, fullobject, false, off, count_);
                    if(docrefs != null && !docrefs.isEmpty()) {
	 	            	if (docrefs.size() > count_) {
	 	                    sr.setMoreDataAvailable(true);
	 	                    docrefs.remove(docrefs.size() - 1);
	 	            	}
	 	            	else {
	 	                    sr.setMoreDataAvailable(false);
	 	            	}
	 	            	sr.getResults().add(docrefs, DocumentRef.class);
                	}
                }
        		break;
        	case Event:
                if(req.getTypePOJO().getEvents() != null) {
                    List<Event> events = doEventSearch(conn, locale, req.getTypePOJO().getEvents(), order, fullobject, false, off, count_);
                    if(events != null && !events.isEmpty()) {
	 	            	if (events.size() > count_) {
	 	                    sr.setMoreDataAvailable(true);
	 	                   events.remove(events.size() - 1);
	 	            	}
	 	            	else {
	 	                    sr.setMoreDataAvailable(false);
	 	            	}
	 	            	sr.getResults().add(events, Event.class);	
                	}
                }
    		break;
        	case Group:
        		if(req.getTypePOJO().getGroups() != null) {
        			List<Group> groups = doGroupSearch(conn, locale, req.getTypePOJO().getGroups(), order, fullobject, false, off, count_);
        			if(groups != null && !groups.isEmpty()) {
		            	if (groups.size() > count_) {
		                    sr.setMoreDataAvailable(true);
		                    groups.remove(groups.size() - 1);
		            	}
		            	else {
		                    sr.setMoreDataAvailable(false);
		            	}
		            	sr.getResults().add(groups, Group.class);
        			}
        		}
        		break;
        	case Individual:
        		if (req.getTypePOJO().getIndividuals() != null) {
        			// Individuals and organizations share doPartySearch and differ only in the
        			// last two flags, which are swapped between the two calls.
        			List<PartyPOJO> individuals = doPartySearch(conn, locale, req.getTypePOJO().getIndividuals(), order, fullobject,false,false,off,count_,true,false);
        			if (individuals != null && !individuals.isEmpty()) {
                    	if (individuals.size() > count_) {
                    		sr.setMoreDataAvailable(true);
                    		individuals.remove(individuals.size() - 1);
                    	}
        				else {
        					sr.setMoreDataAvailable(false);
        				}
        				sr.getResults().add(individuals, PartyPOJO.class);
                	}
        		}
        		break;
        	case Organization:
        		if (req.getTypePOJO().getOrganizations() != null) {
        			List<PartyPOJO> orgs = doPartySearch(conn, locale, req.getTypePOJO().getOrganizations(), order, fullobject, false,false,off,count_,false,true);
        			if (orgs != null && !orgs.isEmpty()) {
                    	if (orgs.size() > count_) {
                    		sr.setMoreDataAvailable(true);
                    		orgs.remove(orgs.size() - 1);
                    	}
        				else {
        					sr.setMoreDataAvailable(false);
        				}
        				sr.getResults().add(orgs, PartyPOJO.class);
                	}
            	}
            	break;
        	case PaymentInstrument:
        		if(req.getTypePOJO().getPaymentInstruments() != null) {
        			List<PhysicalObject> payins = doPaymentInstrumentSearch(conn, locale, req.getTypePOJO().getPaymentInstruments(), order, fullobject, false, off, count_);
        			if(payins != null && !payins.isEmpty()) {
		            	if (payins.size() > count_) {
		                    sr.setMoreDataAvailable(true);
		                    payins.remove(payins.size() - 1);
		            	}
		            	else {
		                    sr.setMoreDataAvailable(false);
		            	}
		            	// Payment instruments are stored under PhysicalObject.class, the same key
		            	// used for physical objects below.
		            	sr.getResults().add(payins, PhysicalObject.class);
		            }
        		}
        		break;
        	case Product:
        		if(req.getTypePOJO().getProducts() != null) {
        			List<Product> products = doProductSearch(conn, locale, req.getTypePOJO().getProducts(), order, fullobject, false, off, count_);
        			if(products != null && !products.isEmpty()) {
		            	if (products.size() > count_) {
		                    sr.setMoreDataAvailable(true);
		                    products.remove(products.size() - 1);
		            	}
		            	else {
		                    sr.setMoreDataAvailable(false);
		            	}
		            	sr.getResults().add(products, Product.class);
		            }
        		}
        		break;
        	case PhysicalObject:
        		if(req.getTypePOJO().getPhysicalObjects() != null) {
        			List<PhysicalObject> pos = doPhysicalObjectSearch(conn, locale, req.getTypePOJO().getPhysicalObjects(), order, fullobject, false, off, count_);
        			if(pos != null && !pos.isEmpty()) {
		            	if (pos.size() > count_) {
		                    sr.setMoreDataAvailable(true);
		                    pos.remove(pos.size() - 1);
		            	}
		            	else {
		                    sr.setMoreDataAvailable(false);
		            	}
		            	sr.getResults().add(pos, PhysicalObject.class);
		            }
        		}
        		break;
        	case StreetAddress:
            	if (req.getTypePOJO().getStreetAddresses() != null) {
        			List<StreetAddress> addrs = doAddressSearch(conn, locale, req.getTypePOJO().getStreetAddresses(), order, fullobject, false, off, count_);
        			if (addrs != null && !addrs.isEmpty()) {
                    	if (addrs.size() > count_) {
                    		sr.setMoreDataAvailable(true);
                    		addrs.remove(addrs.size() - 1);
                    	}
        				else {
        					sr.setMoreDataAvailable(false);
        				}
        				sr.getResults().add(addrs, StreetAddress.class);
                	}
            	}
            	break;
        	case Transaction:
        		if (req.getTypePOJO().getTransactions() != null) {
        			List<Transaction> trans = doTransactionSearch(conn, locale, req.getTypePOJO().getTransactions(), order, fullobject, false, off, count_);
        			if (trans != null && !trans.isEmpty()) {
                    	if (trans.size() > count_) {
                    		sr.setMoreDataAvailable(true);
                    		trans.remove(trans.size() - 1);
                    	}
        				else {
        					sr.setMoreDataAvailable(false);
        				}
        				sr.getResults().add(trans, Transaction.class);
                	}
            	}
            	break;
        	default:
        		break;
            }
        } finally {
        	DBManager.close(count);
        }
        if(_logger.isLoggable(Level.FINE)) _logger.exiting(CLS,"doTypeSearch",sr);
	}

/**
 * Data access for search requests that are not tied to one object type. The shown method runs one
 * search per object type in a fixed order and merges the results into a single page of a
 * SearchResultsPOJO.
 */
    /**
     * All search works in a best effort mode. That is, if a search term such as 
     * balance is provided by the user for a search type that does not support 
     * that search term then that search term is ignored.
     * 
     * @param connection active connection to the database.
     * @param locale component Locale.
     * @param searchType type of the search request.
     * @param searchTerms list of search term values.
     * @param crossTypeSearch cross type search criteria.
     * @param order order of the search results.
     * @param offset offset of the first instance to return.
     * @param count maximum number of instances to return if search is successful.
     * @param includeTotal boolean to indicate whether or not to include the total 
     *  count of the objects matching the request in the result(s).
     * @param typeFilter object types to search, or null/empty for all types.
     * @param searchResults results the found instances are added to.
     * @return number of instances added to the results.
     * @throws DAOException if search failed due to internal system error.
     * @throws DAOInputException if search failed due to bad user input.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static int doNoTypeSearch(Connection connection, ULocale locale,
                                      SearchRequestPOJO.SearchType searchType,
                                      List<String> searchTerms, 
                                      CrossTypeSearchPOJO crossTypeSearch,
                                      SearchResultsOrder order,
                                      long offset, long count, boolean includeTotal, 
                                      String typeFilter, 
                                      SearchResultsPOJO searchResults)
    throws DAOException, DAOInputException
    {
        // The argument array is built only when FINE is enabled, so a normal call does not pay for
        // boxing the offset, count and flag.
        if (_logger.isLoggable(Level.FINE)) {
            _logger.entering(CLS, "doNoTypeSearch", new Object[] {connection, searchType.toString(), searchTerms, crossTypeSearch, order, Long.valueOf(offset), Long.valueOf(count), Boolean.valueOf(includeTotal), typeFilter, searchResults});
        }

        // For a search type other than crosstypesearch, genericsearch or lastupdated, the name and
        // description stay empty and no timestamp, range or properties are set. Each object type
        // is then searched with no criteria from this request.
        Properties properties = null;
        String _name = "";
        String _description = "";
        String[] _timeStampMinMax = null;
        String _timestamp = null ;
        boolean genericSearch = false;
        boolean crosstypesearch = false;
        // The boxed copies are the working state of the page. count_temp is what is still left to
        // fill after each type has contributed, and offset_list carries the requested offset into
        // the searches.
        Long offsetTemp = offset;
        Long count_temp = count;
        // offset_list is handed to every type search as a mutable list rather than a plain value.
        // The caller's offset applies only until some type returns rows; after that it is reset to
        // 0, so later types start from their own first row.
        List<Long> offset_list = new ArrayList<Long>();
        offset_list.add(offsetTemp);
        // The page size requested by the caller is clamped so it never exceeds MAX_COUNT.
        if (count_temp > MAX_COUNT)
        {
        	count_temp = MAX_COUNT; 
        }
        // Counts only the objects this call adds to searchResults. Entries already present from
        // earlier are not included.
        int no_of_obj_return = 0;

        // A cross type search needs a non-null crossTypeSearch. Its getters are called without a
        // null check.
        if (searchType == SearchRequestPOJO.SearchType.crosstypesearch) 
        {
            crosstypesearch = true;
            _name = crossTypeSearch.getName();
            _description = crossTypeSearch.getDescription();
            _timestamp = crossTypeSearch.getDate();
            // An exact date takes precedence over a range. The minimum and maximum are read only
            // when no single date was given. Either bound may stay null, which leaves that side of
            // the range open.
            if ( _timestamp == null)
            {
                _timeStampMinMax = new String[2];
                if ( crossTypeSearch.getDateMinimum() != null)
                {
                    _timeStampMinMax[0] =  crossTypeSearch.getDateMinimum() ;
                }
                if ( crossTypeSearch.getDateMaximum() != null)
                {
                    _timeStampMinMax[1] =  crossTypeSearch.getDateMaximum() ;
                }            
            }
            List <Property> list_properties= crossTypeSearch.getProperties();
            // Each property is copied into a new Property holding only type and value. A null or
            // empty list leaves properties null, so no property criterion is sent.
            if (list_properties != null && ! list_properties.isEmpty() )
            {
                properties = new Properties();
                for (Property item : list_properties)
                {
                    Property new_property = new Property();
                    new_property.setType(item.getType());
                    new_property.setValue(item.getValue());
                    properties.addProperty(new_property);
                }            
            }
        }
        else if (searchType == SearchRequestPOJO.SearchType.genericsearch) 
        {
            // A generic search needs at least one search term. The first term is used at once as
            // the name, the description, a property value and, if it parses, a timestamp. Any
            // further terms are ignored.
            _name = searchTerms.get(0);
            _description = searchTerms.get(0);
            try
            {
                // Timestamp.valueOf accepts only the JDBC form yyyy-mm-dd hh:mm:ss[.f...]. Any
                // other text throws and is swallowed, which leaves _timestamp null, so a plain
                // word still searches by name. When the term does parse, toString adds a
                // fractional part; a term with no fraction comes back ending in ".0".
                _timestamp = Timestamp.valueOf(searchTerms.get(0)).toString();
            }
            catch (Exception ex) {}
            properties = new Properties();
            Property new_property = new Property();
            // The generic property carries only a value, with no type set.
            new_property.setValue(searchTerms.get(0));
            properties.addProperty(new_property);
            genericSearch = true;
        }
        else if (searchType == SearchRequestPOJO.SearchType.lastupdated) 
        {
            // A last-updated search filters on time only. Name and description are nulled so no
            // text criteria reach the type objects.
            _timestamp = null;
            _name = null;
            _description = null;
            _timeStampMinMax = new String[2];
            // Needs at least two terms; get(1) throws if only one is supplied. At least one of the
            // two bounds must be non-empty. When both are missing, this is treated as bad input
            // rather than as an unbounded search.
            if ((searchTerms.get(0) == null || searchTerms.get(0).length() == 0) && (searchTerms.get(1) == null || searchTerms.get(1).length() == 0)) {
                throw new DAOInputException(CFReason.INVALID_REQUEST, new String[] { " Both search terms for search type 'lastUpdated' are null or empty." });
            }
            if (searchTerms.get(0) != null && searchTerms.get(0).length() > 0) {
                // Both bounds are converted with the same column name, and that converted value is
                // used for every object type below.
                _timeStampMinMax[0] = convertTimestampFromISOFormat("CFFACT.ACCOUNT.TIMESTAMP", searchTerms.get(0));
            }
            else if (searchTerms.get(0) == null || searchTerms.get(0).length() == 0) {
                _timeStampMinMax[0] = null;
            }
            if (searchTerms.get(1) != null && searchTerms.get(1).length() > 0) {
                _timeStampMinMax[1] = convertTimestampFromISOFormat("CFFACT.ACCOUNT.TIMESTAMP", searchTerms.get(1));
            }
            else if (searchTerms.get(1) == null || searchTerms.get(1).length() == 0) {
                _timeStampMinMax[1] = null;
            }
        }
        // typeFilter determines the object types on which the search is performed.
        if (typeFilter == null || typeFilter.length() <= 0 || typeFilter.indexOf(ObjectType.ACCOUNT.value()) >= 0) // type filter included account
        {
            if (_logger.isLoggable(Level.FINE)) {
                _logger.logp(Level.FINE, CLS, "doNoTypeSearch", ", typeFilter either not provided, or it includes account, go through account search.");
            }
            List list_account_search = new ArrayList<>();
            Account account = new Account();
            // The one name term is tried against the name, unique reference and routing code of
            // the account.
            if (_name != null && _name.length() > 0) {
                account.setName(_name);
                account.setUniqueReference(_name);
                account.setRoutingCode(_name);
            }
            if (_description != null && _description.length() > 0) {
                account.setDescription(_description);
            }
            // An exact timestamp excludes the range. The min/max bounds are applied only when no
            // single timestamp is set.
            if (_timestamp != null) {
                account.setTimeStamp(_timestamp);
            }
            else if (_timeStampMinMax != null) {
                if (_timeStampMinMax[0] != null) {
                    account.setTimestampMinimum(_timeStampMinMax[0]);
                }
                if (_timeStampMinMax[1] != null) {
                    account.setTimestampMaximum(_timeStampMinMax[1]);
                }
            }
            account.setProperties(properties);
            list_account_search.add(account);
            // The remaining count, not the caller's original count, limits each type's search.
            // This keeps the combined page within the requested size.
            List account_list = doAccountSearch(connection, locale, list_account_search, order, includeTotal, genericSearch, (List)offset_list, (long)count_temp);
            if (account_list != null && !account_list.isEmpty()) {
                // The list returned by returnNoDupAccount, not the raw search result, is what
                // counts toward the page and the remaining count.
                List account_list_temp = returnNoDupAccount(account_list, searchResults);
                // A list longer than what is left means more matches exist than fit. The flag is
                // set, the last entry is dropped and nothing is left to fill.
                if (account_list_temp.size() > count_temp) {
                    searchResults.setMoreDataAvailable(true);
                    account_list_temp.remove(account_list_temp.size() - 1);
                    count_temp = 0L;
                    if (_logger.isLoggable(Level.FINER)) {
                        _logger.logp(Level.FINE, CLS, "doNoTypeSearch", ", after called doAccountSearch(), more_data_available set to true, count = " + count_temp);
                    }
                }
                else {
                    // When everything fits, the remaining count shrinks by what was added. For
                    // example, with 10 left and 4 accounts, 6 remain for card and the later types.
                    count_temp -= account_list_temp.size();
                }
                no_of_obj_return += account_list_temp.size();
                if (account_list_temp.size() > 0) {
                    searchResults.getResults().add(account_list_temp, Account.class);
                }
                // Once a type has returned rows, the caller's offset has been used up, so every
                // following type starts at offset 0.
                offset_list.clear();
                offset_list.add(0L);
            }
            else {
                Long offset_set = offset_list.get(0);
                if (_logger.isLoggable(Level.FINER)) {
                    _logger.logp(Level.FINE, CLS, "doNoTypeSearch", ", after called doAccountSearch(), offset = " + offset_set + ", count = " + count_temp);
                }
            }
            // Stops only when the page is full and more data is known to exist. If the count
            // reaches 0 by exact fit, the flag is not set and the next type is still searched with
            // a count of 0. For example, with 10 left and exactly 10 accounts, the card search
            // then runs with count 0. If it returns any row, 1 > 0 marks more data and that row is
            // dropped, so the page stays at 10.
            if ((count_temp <= 0L) && searchResults.getMoreDataAvailable()) {
                return no_of_obj_return; // no need to do further search
            }
        }
        if (typeFilter == null || typeFilter.length() <= 0 || typeFilter.indexOf("card") >= 0) // type filter included card
        {
            if (_logger.isLoggable(Level.FINE)) {
                _logger.logp(Level.FINE, CLS, "doNoTypeSearch", ", typeFilter either not provided, or it includes card, go through card search.");
            }
            List list_card_search = new ArrayList<>();
            Card card = new Card();
            // For cards, the name term is matched against both the name and the card number. No
            // properties are set on the card, so property criteria never narrow a card search.
            if (_name != null && _name.length() > 0) {
                card.setName(_name);
                card.setCardNumber(_name);
            }
            if (_description != null && _description.length() > 0) {
                card.setDescription(_description);
            }
            if (_timestamp != null) {
                card.setTimestamp(_timestamp);
            }
            else if (_timeStampMinMax != null) {
                if (_timeStampMinMax[0] != null) {
                    card.setTimestampMinimum(_timeStampMinMax[0]);
                }
                if (_timeStampMinMax[1] != null) {
                    card.setTimestampMaximum(_timeStampMinMax[1]);
                }
            }
            list_card_search.add(card);
            List card_list = doCardSearch(connection, locale, list_card_search, order, includeTotal, genericSearch, (List)offset_list, (long)count_temp);
            if (card_list != null && !card_list.isEmpty()) {
                List card_list_temp = returnNoDupCard(card_list, searchResults);
                if (card_list_temp.size() > count_temp) {
                    searchResults.setMoreDataAvailable(true);
                    card_list_temp.remove(card_list_temp.size() - 1);
                    count_temp = 0L;
                    if (_logger.isLoggable(Level.FINER)) {
                        _logger.logp(Level.FINE, CLS, "doNoTypeSearch", ", after called doCardSearch(), more_data_available set to true, count = " + count_temp);
                    }
                }
                else {
                    count_temp -= card_list_temp.size();
                }
                no_of_obj_return += card_list_temp.size();
                if (card_list_temp.size() > 0) {
                    searchResults.getResults().add(card_list_temp, Card.class);
                }
                offset_list.clear();
                offset_list.add(0L);
            }
            else {
                Long offset_set = offset_list.get(0);
                if (_logger.isLoggable(Level.FINER)) {
                    _logger.logp(Level.FINE, CLS, "doNoTypeSearch", ", after called doCardSearch(), offset = " + offset_set + ", count = " + count_temp);
                }
            }
            if ((count_temp <= 0L) && searchResults.getMoreDataAvailable()) {
                return no_of_obj_return; // no need to do further search
            }
        }
        if (typeFilter == null || typeFilter.length() <= 0 || typeFilter.indexOf("case") >= 0) // type filter included case
        {
            if (_logger.isLoggable(Level.FINE)) {
                _logger.logp(Level.FINE, CLS, "doNoTypeSearch", ", typeFilter either not provided, or it includes case, go through case search.");
            }
            List list_case_search = new ArrayList<>();
            Case cases = new Case();
            // For cases, the name term is also matched against the external case reference.
            if (_name != null && _name.length() > 0) {
                cases.setName(_name);
                cases.setCaseExternalReference(_name);
            }
            if (_description != null && _description.length() > 0) {
                cases.setDescription(_description);
            }
            cases.setProperties(properties);
            if (_timestamp != null) {
                cases.setTimestamp(_timestamp);
            }
            else if (_timeStampMinMax != null) {
                if (_timeStampMinMax[0] != null) {
                    cases.setTimestampMinimum(_timeStampMinMax[0]);
                }
                if (_timeStampMinMax[1] != null) {
                    cases.setTimestampMaximum(_timeStampMinMax[1]);
                }
            }
            list_case_search.add(cases);
            List case_list = doCaseSearch(connection, locale, list_case_search, order, includeTotal, genericSearch, (List)offset_list, (long)count_temp);
            if (case_list != null && !case_list.isEmpty()) {
                List case_list_temp = returnNoDupCase(case_list, searchResults);
                if (case_list_temp.size() > count_temp) {
                    searchResults.setMoreDataAvailable(true);
                    case_list_temp.remove(case_list_temp.size() - 1);
                    count_temp = 0L;
                    if (_logger.isLoggable(Level.FINER)) {
                        _logger.logp(Level.FINE, CLS, "doNoTypeSearch", ", after called doCaseSearch(), more_data_available set to true, count = " + count_temp);
                    }
                }
                else {
                    count_temp -= case_list_temp.size();
                }
                no_of_obj_return += case_list_temp.size();
                if (case_list_temp.size() > 0) {
                    searchResults.getResults().add(case_list_temp, Case.class);
                }
                offset_list.clear();
                offset_list.add(0L);
            }
            else {
                Long offset_set = offset_list.get(0);
                if (_logger.isLoggable(Level.FINER)) {
                    _logger.logp(Level.FINE, CLS, "doNoTypeSearch", ", after called doCaseSearch(), offset = " + offset_set + ", count = " + count_temp);
                }
            }
            if ((count_temp <= 0L) && searchResults.getMoreDataAvailable()) {
                return no_of_obj_return; // no need to do further search
            }
        }
        // Document references are matched only on properties and timestamps. The name and
        // description terms are not applied to them.
        if (typeFilter == null || typeFilter.length() <= 0 || typeFilter.indexOf("document_reference") >= 0) {
            if (_logger.isLoggable(Level.FINE)) {
                _logger.logp(Level.FINE, CLS, "doNoTypeSearch", ", typeFilter either not provided, or it includes document_reference, go through document_reference search.");
            }
            List list_document_reference_search = new ArrayList<>();
            DocumentRef document_reference = new DocumentRef();
            document_reference.setProperties(properties);
            if (_timestamp != null) {
                document_reference.setTimestamp(_timestamp);
            }
            else if (_timeStampMinMax != null) {
                if (_timeStampMinMax[0] != null) {
                    document_reference.setTimestampMinimum(_timeStampMinMax[0]);
                }
                if (_timeStampMinMax[1] != null) {
                    document_reference.setTimestampMaximum(_timeStampMinMax[1]);
                }
            }
            list_document_reference_search.add(document_reference);
            List document_reference_list = doDocumentRefSearch(connection, locale, list_document_reference_search, order, includeTotal, genericSearch, (List)offset_list, (long)count_temp);
            if (document_reference_list != null && !document_reference_list.isEmpty()) {
                // The filtered list is what counts toward the page; the same page rules as the
                // other types apply.
                List document_reference_list_temp = returnNoDocumentReference(document_reference_list, searchResults);
                if (document_reference_list_temp.size() > count_temp) {
                    searchResults.setMoreDataAvailable(true);
                    document_reference_list_temp.remove(document_reference_list_temp.size() - 1);
                    count_temp = 0L;
                    if (_logger.isLoggable(Level.FINER)) {
                        _logger.logp(Level.FINE, CLS, "doNoTypeSearch", ", after called doDocumentRefSearch(), more_data_available set to true, count = " + count_temp);
                    }
                }
                else {
                    count_temp -= document_reference_list_temp.size();
                }
                no_of_obj_return += document_reference_list_temp.size();
                if (document_reference_list_temp.size() > 0) {
                    searchResults.getResults().add(document_reference_list_temp, DocumentRef.class);
                }
                offset_list.clear();
                offset_list.add(0L);
            }
            else {
                Long offset_set = offset_list.get(0);
                if (_logger.isLoggable(Level.FINER)) {
                    _logger.logp(Level.FINE, CLS, "doNoTypeSearch", ", after called doDocumentRefSearch(), offset = " + offset_set + ", count = " + count_temp);
                }
            }
            if ((count_temp <= 0L) && searchResults.getMoreDataAvailable()) {
                return no_of_obj_return; // no need to do further search
            }
        }
        if (typeFilter == null || typeFilter.length() <= 0 || typeFilter.indexOf(ObjectType.EVENT.value()) >= 0) // type filter included event.
        {
            if (_logger.isLoggable(Level.FINE)) {
                _logger.logp(Level.FINE, CLS, "doNoTypeSearch", ", typeFilter either not provided, or it includes event, go through event search.");
            }
            List list_event_search = new ArrayList<>();
            Event event = new Event();
            // Events, groups and physical objects take the name, description, properties and
            // timestamps in the same way.
            if (_name != null && _name.length() > 0) {
                event.setName(_name);
            }
            if (_description != null && _description.length() > 0) {
                event.setDescription(_description);
            }
            event.setProperties(properties);
            if (_timestamp != null) {
                event.setTimestamp(_timestamp);
            }
            else if (_timeStampMinMax != null) {
                if (_timeStampMinMax[0] != null) {
                    event.setTimestampMinimum(_timeStampMinMax[0]);
                }
                if (_timeStampMinMax[1] != null) {
                    event.setTimestampMaximum(_timeStampMinMax[1]);
                }
            }
            list_event_search.add(event);
            List event_list = doEventSearch(connection, locale, list_event_search, order, includeTotal, genericSearch, (List)offset_list, (long)count_temp);
            if (event_list != null && !event_list.isEmpty()) {
                List event_list_temp = returnNoDupEvent(event_list, searchResults);
                if (event_list_temp.size() > count_temp) {
                    searchResults.setMoreDataAvailable(true);
                    event_list_temp.remove(event_list_temp.size() - 1);
                    count_temp = 0L;
                    if (_logger.isLoggable(Level.FINER)) {
                        _logger.logp(Level.FINE, CLS, "doNoTypeSearch", ", after called doEventSearch(), more_data_available set to true, count = " + count_temp);
                    }
                }
                else {
                    count_temp -= event_list_temp.size();
                }
                no_of_obj_return += event_list_temp.size();
                if (event_list_temp.size() > 0) {
                    searchResults.getResults().add(event_list_temp, Event.class);
                }
                offset_list.clear();
                offset_list.add(0L);
            }
            else {
                Long offset_set = offset_list.get(0);
                if (_logger.isLoggable(Level.FINER)) {
                    _logger.logp(Level.FINE, CLS, "doNoTypeSearch", ", after called doEventSearch(), offset = " + offset_set + ", count = " + count_temp);
                }
            }
            if ((count_temp <= 0L) && searchResults.getMoreDataAvailable()) {
                return no_of_obj_return; // no need to do further search
            }
        }
        if (typeFilter == null || typeFilter.length() <= 0 || typeFilter.indexOf(ObjectType.GROUP.value()) >= 0) // type filter included group.
        {
            if (_logger.isLoggable(Level.FINE)) {
                _logger.logp(Level.FINE, CLS, "doNoTypeSearch", ", typeFilter either not provided, or it includes group, go through group search.");
            }
            List list_group_search = new ArrayList<>();
            Group group = new Group();
            if (_name != null && _name.length() > 0) {
                group.setName(_name);
            }
            if (_description != null && _description.length() > 0) {
                group.setDescription(_description);
            }
            group.setProperties(properties);
            if (_timestamp != null) {
                group.setTimestamp(_timestamp);
            }
            else if (_timeStampMinMax != null) {
                if (_timeStampMinMax[0] != null) {
                    group.setTimestampMinimum(_timeStampMinMax[0]);
                }
                if (_timeStampMinMax[1] != null) {
                    group.setTimestampMaximum(_timeStampMinMax[1]);
                }
            }
            list_group_search.add(group);
            List group_list = doGroupSearch(connection, locale, list_group_search, order, includeTotal, genericSearch, (List)offset_list, (long)count_temp);
            if (group_list != null && !group_list.isEmpty()) {
                List group_list_temp = returnNoDupGroup(group_list, searchResults);
                if (group_list_temp.size() > count_temp) {
                    searchResults.setMoreDataAvailable(true);
                    group_list_temp.remove(group_list_temp.size() - 1);
                    count_temp = 0L;
                    if (_logger.isLoggable(Level.FINER)) {
                        _logger.logp(Level.FINE, CLS, "doNoTypeSearch", ", after called doGroupSearch(), more_data_available set to true, count = " + count_temp);
                    }
                }
                else {
                    count_temp -= group_list_temp.size();
                }
                no_of_obj_return += group_list_temp.size();
                if (group_list_temp.size() > 0) {
                    searchResults.getResults().add(group_list_temp, Group.class);
                }
                offset_list.clear();
                offset_list.add(0L);
            }
            else {
                Long offset_set = offset_list.get(0);
                if (_logger.isLoggable(Level.FINER)) {
                    _logger.logp(Level.FINE, CLS, "doNoTypeSearch", ", after called doGroupSearch(), offset = " + offset_set + ", count = " + count_temp);
                }
            }
            if ((count_temp <= 0L) && searchResults.getMoreDataAvailable()) {
                return no_of_obj_return; // no need to do further search
            }
        }
        // Party search runs when the filter names party, individual or organization, or when there
        // is no filter.
        if (typeFilter == null || typeFilter.length() <= 0 || typeFilter.indexOf(ObjectType.PARTY.value()) >= 0 || typeFilter.indexOf("individual") >= 0 || typeFilter.indexOf("organization") >= 0) // type filter included Party, or individual, or oganization
        {
            if (_logger.isLoggable(Level.FINE)) {
                _logger.logp(Level.FINE, CLS, "doNoTypeSearch", ", typeFilter either not provided, or it includes party, or individual, or organization, go through party search.");
            }
            List list_party_search = new ArrayList<>();
            PartyPOJO party = new PartyPOJO();
            boolean to_include_party = false;
            // Only individual or only organization narrows the party search to that kind. Each
            // applies only when it is the sole one of the three named. If both are named, or party
            // is named, or there is no filter, both flags stay false.
            boolean individual = false;
            boolean organization = false;
            if (typeFilter == null || typeFilter.length() <= 0 || typeFilter.indexOf(ObjectType.PARTY.value()) >= 0) {
                to_include_party = true;
            }
            if (typeFilter != null && typeFilter.length() > 0 && typeFilter.indexOf("individual") >= 0 && typeFilter.indexOf("organization") >= 0) {
                to_include_party = true;
            }
            if (typeFilter != null && typeFilter.length() > 0 && typeFilter.indexOf(ObjectType.PARTY.value()) < 0 && typeFilter.indexOf("individual") >= 0 && typeFilter.indexOf("organization") < 0) {
                individual = true;
            }
            if (typeFilter != null && typeFilter.length() > 0 && typeFilter.indexOf(ObjectType.PARTY.value()) < 0 && typeFilter.indexOf("individual") < 0 && typeFilter.indexOf("organization") >= 0) {
                organization = true;
            }
            if (_name != null && _name.length() > 0) {
                // The name term is tried against the registered number and as a party name text.
                party.setRegisteredNumber(_name);
                NamesPOJO names = new NamesPOJO();
                NamePOJO name = new NamePOJO();
                name.setPartyNameText(_name);
                names.addName(name);
                party.setNames(names);
            }
            if (_description != null && _description.length() > 0) {
                // The description term is matched through an organization description on the
                // party.
                OrganizationPOJO org = new OrganizationPOJO();
                org.setDescription(_description);
                party.setOrganization(org);
            }
            if (_timestamp != null) {
                party.setTimestamp(_timestamp);
            }
            else if (_timeStampMinMax != null) {
                if (_timeStampMinMax[0] != null) {
                    party.setTimestampMinimum(_timeStampMinMax[0]);
                }
                if (_timeStampMinMax[1] != null) {
                    party.setTimestampMaximum(_timeStampMinMax[1]);
                }
            }
            party.setProperties(properties);
            // The same name term is also put into every field of one address. A party can
            // therefore match through any part of its address.
            if (_name != null && _name.length() > 0) {
                AddressesPOJO addresses = new AddressesPOJO();
                AddressPOJO address = new AddressPOJO();
                address.setNumber(_name);
                address.setCareOf(_name);
                address.setLine1(_name);
                address.setLine2(_name);
                address.setLine3(_name);
                address.setCity(_name);
                address.setCode(_name);
                address.setCounty(_name);
                address.setState(_name);
                address.setCountry(_name);
                addresses.addAddress(address);
                party.setAddresses(addresses);
            }
            list_party_search.add(party);
            // Only the party search is told whether this is a cross type search.
            List party_list = doPartySearch(connection, locale, list_party_search, order, includeTotal, genericSearch, crosstypesearch, (List)offset_list, (long)count_temp, individual, organization);
            if (party_list != null && !party_list.isEmpty()) {
                List party_list_temp = returnNoDupParty(party_list, searchResults);
                if (party_list_temp.size() > count_temp) {
                    searchResults.setMoreDataAvailable(true);
                    party_list_temp.remove(party_list_temp.size() - 1);
                    count_temp = 0L;
                    if (_logger.isLoggable(Level.FINER)) {
                        _logger.logp(Level.FINE, CLS, "doNoTypeSearch", ", after called doPartySearch(), more_data_available set to true, count = " + count_temp);
                    }
                }
                else {
                    count_temp -= party_list_temp.size();
                }
                no_of_obj_return += party_list_temp.size();
                if (party_list_temp.size() > 0) {
                    searchResults.getResults().add(party_list_temp, PartyPOJO.class);
                }
                offset_list.clear();
                offset_list.add(0L);
            }
            else {
                Long offset_set = offset_list.get(0);
                if (_logger.isLoggable(Level.FINER)) {
                    _logger.logp(Level.FINE, CLS, "doNoTypeSearch", ", after called doPartySearch(), offset = " + offset_set + ", count = " + count_temp);
                }
            }
            if ((count_temp <= 0L) && searchResults.getMoreDataAvailable()) {
                return no_of_obj_return; // no need to do further search
            }
        }
        // The filter string is "physical_object", the same as this type's ObjectType value.
        if (typeFilter == null || typeFilter.length() <= 0 || typeFilter.indexOf(ObjectType.PHYSICAL_OBJECT.value()) >= 0) // type filter included physical_object.
        {
            if (_logger.isLoggable(Level.FINE)) {
                _logger.logp(Level.FINE, CLS, "doNoTypeSearch", ", typeFilter either not provided, or it includes phsical_object, go through physical_object search.");
            }
            List list_physical_object_search = new ArrayList<>();
            PhysicalObject physical_object = new PhysicalObject();
            if (_name != null && _name.length() > 0) {
                physical_object.setName(_name);
            }
            if (_description != null && _description.length() > 0) {
                physical_object.setDescription(_description);
            }
            physical_object.setProperties(properties);
            if (_timestamp != null) {
                physical_object.setTimestamp(_timestamp);
            }
            else if (_timeStampMinMax != null) {
                if (_timeStampMinMax[0] != null) {
                    physical_object.setTimestampMinimum(_timeStampMinMax[0]);
                }
                if (_timeStampMinMax[1] != null) {
                    physical_object.setTimestampMaximum(_timeStampMinMax[1]);
                }
            }
            list_physical_object_search.add(physical_object);
            List physical_object_list = doPhysicalObjectSearch(connection, locale, list_physical_object_search, order, includeTotal, genericSearch, (List)offset_list, (long)count_temp);
            if (physical_object_list != null && !physical_object_list.isEmpty()) {
                List physical_object_list_temp = returnNoDupObject(physical_object_list, searchResults);
                if (physical_object_list_temp.size() > count_temp) {
                    searchResults.setMoreDataAvailable(true);
                    physical_object_list_temp.remove(physical_object_list_temp.size() - 1);
                    count_temp = 0L;
                    if (_logger.isLoggable(Level.FINER)) {
                        _logger.logp(Level.FINE, CLS, "doNoTypeSearch", ", after called doPhysicalObjectSearch(), more_data_available set to true, count = " + count_temp);
                    }
                }
                else {
                    count_temp -= physical_object_list_temp.size();
                }
                no_of_obj_return += physical_object_list_temp.size();
                if (physical_object_list_temp.size() > 0) {
                    searchResults.getResults().add(physical_object_list_temp, PhysicalObject.class);
                }
                offset_list.clear();
                offset_list.add(0L);
            }
            else {
                Long offset_set = offset_list.get(0);
                if (_logger.isLoggable(Level.FINER)) {
                    _logger.logp(Level.FINE, CLS, "doNoTypeSearch", ", after called doPhysicalObjectSearch(), offset = " + offset_set + ", count = " + count_temp);
                }
            }
            if ((count_temp <= 0L) && searchResults.getMoreDataAvailable()) {
                return no_of_obj_return; // no need to do further search
            }
        }
        // The filter string is matched case-sensitively as "paymentInstrument".
        if (typeFilter == null || typeFilter.length() <= 0 || typeFilter.indexOf("paymentInstrument") >= 0) // type filter included payment instrument.
        {
            if (_logger.isLoggable(Level.FINE)) {
                _logger.logp(Level.FINE, CLS, "doNoTypeSearch", ", typeFilter either not provided, or it includes payment instrument, go through paymentInstrument search.");
            }
            List list_payment_instrument_search = new ArrayList<>();
            PaymentInstrument physical_object = new PaymentInstrument();
            // A payment instrument is matched only on the name term, as account number, instrument
            // number or memo line. Description, properties and timestamps are not applied.
            if (_name != null && _name.length() > 0) {
                physical_object.setAccountNumber(_name);
                physical_object.setInstrumentNumber(_name);
                physical_object.setMemoline(_name);
            }
            list_payment_instrument_search.add(physical_object);
            List payment_instrument_list = doPaymentInstrumentSearch(connection, locale, list_payment_instrument_search, order, includeTotal, genericSearch, (List)offset_list, (long)count_temp);
            if (payment_instrument_list != null && !payment_instrument_list.isEmpty()) {
                // Payment instruments are filtered and stored through the same object path as
                // physical objects.
                List payment_instrument_list_temp = returnNoDupObject(payment_instrument_list, searchResults);
                if (payment_instrument_list_temp.size() > count_temp) {
                    searchResults.setMoreDataAvailable(true);
                    payment_instrument_list_temp.remove(payment_instrument_list_temp.size() - 1);
                    count_temp = 0L;
                    if (_logger.isLoggable(Level.FINER)) {
                        _logger.logp(Level.FINE, CLS, "doNoTypeSearch", ", after called doPaymentInstrumentSearch(), more_data_available set to true, count = " + count_temp);
                    }
                }
                else {
                    count_temp -= payment_instrument_list_temp.size();
                }
                no_of_obj_return += payment_instrument_list_temp.size();
                if (payment_instrument_list_temp.size() > 0) {
                    searchResults.getResults().add(payment_instrument_list_temp, PhysicalObject.class);
                }
                offset_list.clear();
                offset_list.add(0L);
            }
            else {
                Long offset_set = offset_list.get(0);
                if (_logger.isLoggable(Level.FINER)) {
                    _logger.logp(Level.FINE, CLS, "doNoTypeSearch", ", after called doPhysicalObjectSearch(), offset = " + offset_set + ", count = " + count_temp);
                }
            }
            if ((count_temp <= 0L) && searchResults.getMoreDataAvailable()) {
                return no_of_obj_return; // no need to do further search
            }
        }
        if (typeFilter == null || typeFilter.length() <= 0 || typeFilter.indexOf("product") >= 0) // type filter included product.
        {
            if (_logger.isLoggable(Level.FINE)) {
                _logger.logp(Level.FINE, CLS, "doNoTypeSearch", ", typeFilter either not provided, or it includes product, go through product search.");
            }
            List list_product_search = new ArrayList<>();
            // A product is matched only on name and description. Properties and timestamps are not
            // applied.
            Product physical_object = new Product();
            if (_name != null && _name.length() > 0) {
                physical_object.setName(_name);
            }
            if (_description != null && _description.length() > 0) {
                physical_object.setDescription(_description);
            }
            list_product_search.add(physical_object);
            List product_list = doProductSearch(connection, locale, list_product_search, order, includeTotal, genericSearch, (List)offset_list, (long)count_temp);
            if (product_list != null && !product_list.isEmpty()) {
                List product_list_temp = returnNoDupProduct(product_list, searchResults);
                if (product_list_temp.size() > count_temp) {
                    searchResults.setMoreDataAvailable(true);
                    product_list_temp.remove(product_list_temp.size() - 1);
                    count_temp = 0L;
                    if (_logger.isLoggable(Level.FINER)) {
                        _logger.logp(Level.FINE, CLS, "doNoTypeSearch", ", after called doProductSearch(), more_data_available set to true, count = " + count_temp);
                    }
                }
                else {
                    count_temp -= product_list_temp.size();
                }
                no_of_obj_return += product_list_temp.size();
                if (product_list_temp.size() > 0) {
                    searchResults.getResults().add(product_list_temp, Product.class);
                }
                offset_list.clear();
                offset_list.add(0L);
            }
            else {
                Long offset_set = offset_list.get(0);
                if (_logger.isLoggable(Level.FINER)) {
                    _logger.logp(Level.FINE, CLS, "doNoTypeSearch", ", after called doProductSearch(), offset = " + offset_set + ", count = " + count_temp);
                }
            }
            if ((count_temp <= 0L) && searchResults.getMoreDataAvailable()) {
                return no_of_obj_return; // no need to do further search
            }
        }
        if (typeFilter == null || typeFilter.length() <= 0 || typeFilter.indexOf("street_address") >= 0) // type filter included street_address.
        {
            // Street address search runs only with a non-empty name term, since that term is its
            // only criterion. With no name, this type adds nothing and the count carries on
            // unchanged to transaction.
            if (_name != null && _name.length() > 0) {
                if (_logger.isLoggable(Level.FINE)) {
                    _logger.logp(Level.FINE, CLS, "doNoTypeSearch", ", typeFilter either not provided, or it includes street_address, go through street_address search.");
                }
                List list_street_address_search = new ArrayList<>();
                StreetAddress address = new StreetAddress();
                // A cross type or other non-generic search matches only address line 1. A generic
                // search spreads the term over every address field.
                address.setLine1(_name);
                if (genericSearch) {
                    address.setNumber(_name);
                    address.setCareOf(_name);
                    address.setLine2(_name);
                    address.setLine3(_name);
                    address.setCity(_name);
                    address.setCode(_name);
                    address.setCounty(_name);
                    address.setState(_name);
                    address.setCountry(_name);
                }
                list_street_address_search.add(address);
                List street_address_list = doAddressSearch(connection, locale, list_street_address_search, order, includeTotal, genericSearch, (List)offset_list, (long)count_temp);
                if (street_address_list != null && !street_address_list.isEmpty()) {
                    List street_address_list_temp = returnNoDupAddress(street_address_list, searchResults);
                    if (street_address_list_temp.size() > count_temp) {
                        searchResults.setMoreDataAvailable(true);
                        street_address_list_temp.remove(street_address_list_temp.size() - 1);
                        count_temp = 0L;
                        if (_logger.isLoggable(Level.FINER)) {
                            _logger.logp(Level.FINE, CLS, "doNoTypeSearch", ", after called doAddressSearch(), more_data_available set to true, count = " + count_temp);
                        }
                    }
                    else {
                        count_temp -= street_address_list_temp.size();
                    }
                    no_of_obj_return += street_address_list_temp.size();
                    if (street_address_list_temp.size() > 0) {
                        searchResults.getResults().add(street_address_list_temp, StreetAddress.class);
                    }
                    offset_list.clear();
                    offset_list.add(0L);
                }
                else {
                    Long offset_set = offset_list.get(0);
                    if (_logger.isLoggable(Level.FINER)) {
                        _logger.logp(Level.FINE, CLS, "doNoTypeSearch", ", after called doAddressSearch(), offset = " + offset_set + ", count = " + count_temp);
                    }
                }
                if ((count_temp <= 0L) && searchResults.getMoreDataAvailable()) {
                    return no_of_obj_return; // no need to do further search
                }
            }
        }
        // Transaction is the last type, so there is no early-exit check after it. The method
        // returns in either case.
        if (typeFilter == null || typeFilter.length() <= 0 || typeFilter.indexOf(ObjectType.TRANSACTION.value()) >= 0) // type filter included transaction.
        {
            if (_logger.isLoggable(Level.FINE)) {
                _logger.logp(Level.FINE, CLS, "doNoTypeSearch", ", typeFilter either not provided, or it includes transaction, go through transaction search.");
            }
            List list_transaction_object_search = new ArrayList<>();
            Transaction transaction = new Transaction();
            // For transactions, the name term is matched as the transaction reference.
            if (_name != null && _name.length() > 0) {
                transaction.setTransactionReference(_name);
            }
            if (_description != null && _description.length() > 0) {
                transaction.setDescription(_description);
            }
            transaction.setProperties(properties);
            if (_timestamp != null) {
                transaction.setTimestamp(_timestamp);
            }
            else if (_timeStampMinMax != null) {
                if (_timeStampMinMax[0] != null) {
                    transaction.setTimestampMinimum(_timeStampMinMax[0]);
                }
                if (_timeStampMinMax[1] != null) {
                    transaction.setTimestampMaximum(_timeStampMinMax[1]);
                }
            }
            list_transaction_object_search.add(transaction);
            List transaction_list = doTransactionSearch(connection, locale, list_transaction_object_search, order, includeTotal, genericSearch, (List)offset_list, (long)count_temp);
            if (transaction_list != null && !transaction_list.isEmpty()) {
                List transaction_list_temp = returnNoDupTransaction(transaction_list, searchResults);
                if (transaction_list_temp.size() > count_temp) {
                    searchResults.setMoreDataAvailable(true);
                    transaction_list_temp.remove(transaction_list_temp.size() - 1);
                    count_temp = 0L;
                    if (_logger.isLoggable(Level.FINER)) {
                        _logger.logp(Level.FINE, CLS, "doNoTypeSearch", ", after called doTransactionSearch(), more_data_available set to true, count = " + count_temp);
                    }
                }
                else {
                    count_temp -= transaction_list_temp.size();
                }
                no_of_obj_return += transaction_list_temp.size();
                if (transaction_list_temp.size() > 0) {
                    searchResults.getResults().add(transaction_list_temp, Transaction.class);
                }
                offset_list.clear();
                offset_list.add(0L);
            }
            else {
                Long offset_set = offset_list.get(0);
                if (_logger.isLoggable(Level.FINER)) {
                    _logger.logp(Level.FINE, CLS, "doNoTypeSearch", ", after called doTransactionSearch(), offset = " + offset_set + ", count = " + count_temp);
                }
            }
        }

        if (_logger.isLoggable(Level.FINE)) {
            _logger.exiting(CLS, "doNoTypeSearch", searchResults);
        }
        // The total added across all types searched. It is never more than the clamped count,
        // because each type is limited to what remains.
        return no_of_obj_return;
    }


/**
 * Filters lists of newly found entities against the entities already held in a SearchResultsPOJO,
 * so each entity is added to the results only once. Every helper keeps the order of the found list
 * and only compares against the existing results. Two equal items within the found list itself are
 * both kept.
 */
    /**
     * Returns the found accounts that have no account in results with the same id and systemId. If
     * results holds no accounts, the caller's own list is returned as is, not a copy. If results
     * holds accounts but none were found, a new empty list is returned. Each found item is checked
     * against every existing account, so the cost grows with the product of both sizes.
     */
    private static List<Account> returnNoDupAccount(List<Account> accountsFound, SearchResultsPOJO results) {
        // Account
        List<Account> currentAccount = results.getResults().getAccounts();
        List<Account> noDup = new ArrayList<Account>();

        if (currentAccount == null || currentAccount.isEmpty()) {
            // This hands back the caller's list, so later changes to the returned list also change
            // accountsFound.
            noDup = accountsFound;
            if (_logger.isLoggable(Level.FINE)) {
                _logger
                        .logp(Level.FINE, CLS, "returnNoDupAccount", ", no retrieved account before" + ", accountsFound size: " + accountsFound.size() + ",  noDup size: "
                                + noDup.size());
            }
            return noDup;
        } else if (accountsFound == null || accountsFound.isEmpty()) {
            // nothing to filter, noDup stays empty
        } else {
            for (Account item : accountsFound) {
                boolean dup = false;
                for (Account existed : currentAccount) {
                    // Null entries in the existing results are skipped rather than compared.
                    if (existed != null) {
                        // Both keys must match. For example, existing (id 7, systemId A) and found
                        // (id 7, systemId B) count as different, so the found one is kept.
                        if (existed.getId().equals(item.getId()) && existed.getSystemId().equals(item.getSystemId())) {
                            dup = true;
                        }
                    }

                    // Once one match is seen, the remaining existing entries need not be checked.
                    if (dup == true) {
                        break;
                    }
                }
                // Kept items are added in the order they appear in cardsFound, casesFound and the
                // like, so the output order follows the input order.
                if (dup == false) {
                    noDup.add(item);
                }
            }

            if (_logger.isLoggable(Level.FINE)) {
                _logger.logp(Level.FINE, CLS, "returnNoDupAccount", ", accountsFound size: " + accountsFound.size() + ",  noDup size: " + noDup.size());
            }
        }
        return noDup;
    }

    /**
     * Same rules as returnNoDupAccount, applied to cards; a duplicate needs an equal id and an
     * equal systemId.
     */
    private static List<Card> returnNoDupCard(List<Card> cardsFound, SearchResultsPOJO results) {
        // Card
        List<Card> currentCard = results.getResults().getCards();
        List<Card> noDup = new ArrayList<Card>();

        if (currentCard == null || currentCard.isEmpty()) {
            noDup = cardsFound;

            if (_logger.isLoggable(Level.FINE)) {
                _logger.logp(Level.FINE, CLS, "returnNoDupCard", ", no retrieved card before" + ", cardsFound size: " + cardsFound.size() + ",  noDup size: " + noDup.size());
            }
            return noDup;
        } else if (cardsFound == null || cardsFound.isEmpty()) {
            // nothing to filter, noDup stays empty
        } else {

            for (Card item : cardsFound) {
                boolean dup = false;
                for (Card existed : currentCard) {
                    if (existed != null) {
                        if (existed.getId().equals(item.getId()) && existed.getSystemId().equals(item.getSystemId())) {
                            dup = true;
                        }
                    }

                    if (dup == true) {
                        break;
                    }
                }
                if (dup == false) {
                    noDup.add(item);
                }
            }

            if (_logger.isLoggable(Level.FINE)) {
                _logger.logp(Level.FINE, CLS, "returnNoDupCard", ", cardsFound size: " + cardsFound.size() + ",  noDup size: " + noDup.size());
            }
        }
        return noDup;
    }

    /**
     * Cases count as duplicates on id alone; systemId is not compared here, unlike accounts or
     * cards.
     */
    private static List<Case> returnNoDupCase(List<Case> casesFound, SearchResultsPOJO results) {
        // Case
        List<Case> currentCase = results.getResults().getCases();
        List<Case> noDup = new ArrayList<Case>();

        if (currentCase == null || currentCase.isEmpty()) {
            noDup = casesFound;

            if (_logger.isLoggable(Level.FINE)) {
                _logger.logp(Level.FINE, CLS, "returnNoDupCase", ", no retrieved case before" + ", casesFound size: " + casesFound.size() + ",  noDup size: " + noDup.size());
            }
            return noDup;
        } else if (casesFound == null || casesFound.isEmpty()) {
            // nothing to filter, noDup stays empty
        } else {
            for (Case item : casesFound) {
                boolean dup = false;
                for (Case existed : currentCase) {
                    if (existed != null) {
                        // A found case with the same id as an existing case is dropped even if it
                        // comes from another system.
                        if (existed.getId().equals(item.getId())) {
                            dup = true;
                        }
                    }

                    if (dup == true) {
                        break;
                    }
                }
                if (dup == false) {
                    noDup.add(item);
                }
            }

            if (_logger.isLoggable(Level.FINE)) {
                _logger.logp(Level.FINE, CLS, "returnNoDupCase", ", casesFound size: " + casesFound.size() + ",  noDup size: " + noDup.size());
            }
        }
        return noDup;
    }

    /**
     * Document references are also matched on id alone, with no systemId check.
     */
    private static List<DocumentRef> returnNoDocumentReference(List<DocumentRef> documentRefsFound, SearchResultsPOJO results) {
        // DocumentReference
        List<DocumentRef> currentDocResults = results.getResults().getDocumentRefs();
        List<DocumentRef> noDup = new ArrayList<DocumentRef>();

        if (currentDocResults == null || currentDocResults.isEmpty()) {
            noDup = documentRefsFound;

            if (_logger.isLoggable(Level.FINE)) {
                // The log record uses the name "returnNoDocRef", not the method name, so searches
                // of the log must use that text.
                _logger
                        .logp(Level.FINE, CLS, "returnNoDocRef", ", no retrieved document references before" + ", documentRefsFound size: " + documentRefsFound.size() + ",  noDup size: "
                                + noDup.size());
            }
            return noDup;
        } else if (documentRefsFound == null || documentRefsFound.isEmpty()) {
            // nothing to filter, noDup stays empty
        } else {

            for (DocumentRef item : documentRefsFound) {
                boolean dup = false;
                for (DocumentRef existed : currentDocResults) {
                    if (existed != null) {
                        if (existed.getId().equals(item.getId())) {
                            dup = true;
                        }
                    }

                    if (dup == true) {
                        break;
                    }
                }
                if (dup == false) {
                    noDup.add(item);
                }
            }

            if (_logger.isLoggable(Level.FINE)) {
                _logger.logp(Level.FINE, CLS, "returnNoDocRef", ", documentRefsFound size: " + documentRefsFound.size() + ",  noDup size: " + noDup.size());
            }
        }
        return noDup;
    }

    /**
     * Same id plus systemId rule, applied to events.
     */
    private static List<Event> returnNoDupEvent(List<Event> eventsFound, SearchResultsPOJO results) {
        // Event
        List<Event> currentEvent = results.getResults().getEvents();
        List<Event> noDup = new ArrayList<Event>();

        if (currentEvent == null || currentEvent.isEmpty()) {
            noDup = eventsFound;

            if (_logger.isLoggable(Level.FINE)) {
                _logger.logp(Level.FINE, CLS, "returnNoDupEvent", ", no retrieved event before" + ", eventsFound size: " + eventsFound.size() + ",  noDup size: " + noDup.size());
            }
            return noDup;
        } else if (eventsFound == null || eventsFound.isEmpty()) {
            // nothing to filter, noDup stays empty
        } else {
            for (Event item : eventsFound) {
                boolean dup = false;
                for (Event existed : currentEvent) {
                    if (existed != null) {
                        if (existed.getId().equals(item.getId()) && existed.getSystemId().equals(item.getSystemId())) {
                            dup = true;
                        }
                    }

                    if (dup == true) {
                        break;
                    }
                }
                if (dup == false) {
                    noDup.add(item);
                }
            }

            if (_logger.isLoggable(Level.FINE)) {
                _logger.logp(Level.FINE, CLS, "returnNoDupEvent", ", eventsFound size: " + eventsFound.size() + ",  noDup size: " + noDup.size());
            }
        }
        return noDup;
    }

    /**
     * Same id plus systemId rule, applied to groups.
     */
    private static List<Group> returnNoDupGroup(List<Group> groupsFound, SearchResultsPOJO results) {
        // Group
        List<Group> currentGroup = results.getResults().getGroups();
        List<Group> noDup = new ArrayList<Group>();

        if (currentGroup == null || currentGroup.isEmpty()) {
            noDup = groupsFound;

            if (_logger.isLoggable(Level.FINE)) {
                _logger.logp(Level.FINE, CLS, "returnNoDupGroup", ", no retrieved group before" + ", groupsFound size: " + groupsFound.size() + ",  noDup size: " + noDup.size());
            }
            return noDup;
        } else if (groupsFound == null || groupsFound.isEmpty()) {
            // nothing to filter, noDup stays empty
        } else {
            for (Group item : groupsFound) {
                boolean dup = false;
                for (Group existed : currentGroup) {
                    if (existed != null) {
                        if (existed.getId().equals(item.getId()) && existed.getSystemId().equals(item.getSystemId())) {
                            dup = true;
                        }
                    }

                    if (dup == true) {
                        break;
                    }
                }
                if (dup == false) {
                    noDup.add(item);
                }
            }

            if (_logger.isLoggable(Level.FINE)) {
                _logger.logp(Level.FINE, CLS, "returnNoDupGroup", ", groupsFound size: " + groupsFound.size() + ",  noDup size: " + noDup.size());
            }
        }
        return noDup;
    }

    /**
     * A found party counts as a duplicate if it matches, by id and systemId, any entry in either
     * the individuals list or the organizations list of results. The input list is returned as is
     * only when both of those lists are null or empty.
     */
    private static List<PartyPOJO> returnNoDupParty(List<PartyPOJO> partiesFound, SearchResultsPOJO results) {
        // Party Search
        List currentinds = results.getResults().getIndividuals();
        List currentorgs = results.getResults().getOrganizations();
        List<PartyPOJO> noDup = new ArrayList<PartyPOJO>();
        boolean currentIndsNull = false;
        boolean currentOrgsNull = false;

        if (currentinds == null || currentinds.isEmpty()) {
            currentIndsNull = true;
        }
        if (currentorgs == null || currentorgs.isEmpty()) {
            currentOrgsNull = true;
        }

        // NO searched Ind and Org, return original inputs
        if (currentIndsNull == true && currentOrgsNull == true) {
            noDup = partiesFound;
            if (_logger.isLoggable(Level.FINE)) {
                _logger.logp(Level.FINE, CLS, "returnNoDupParty", ", no retrieved party before" + ", partiesFound size: " + partiesFound.size() + ",  noDup size: " + noDup.size());
            }
            return noDup;

        }
        // If partiesFound is null or empty, directly return noDup to save more process
        else if (partiesFound == null || partiesFound.isEmpty()) {
            // Unlike the other helpers, this returns at once, without the size log, when there is
            // nothing to filter.
            return noDup;
        } else {
            for (PartyPOJO item : partiesFound) {
                boolean dup = false;

                // The individuals list is checked first.
                if (currentIndsNull == false) {
                    // compare with searched subclasses of Ind
                    for (Object ind : currentinds) {
                        PartyPOJO existedInd = (PartyPOJO) ind;
                        if (existedInd != null) {
                            if (existedInd.getId().equals(item.getId()) && existedInd.getSystemId().equals(item.getSystemId())) {
                                dup = true;
                            }
                        }

                        if (dup == true) {
                            break;
                        }
                    }
                }

                // The organizations list is only checked when no individual matched, so a party is
                // never counted twice.
                if (dup != true) {
                    // compare with searched subclasses of Org
                    if (currentOrgsNull == false) {
                        for (Object org : currentorgs) {
                            PartyPOJO existedOrg = (PartyPOJO) org;
                            if (existedOrg != null) {
                                if (existedOrg.getId().equals(item.getId()) && existedOrg.getSystemId().equals(item.getSystemId())) {
                                    dup = true;
                                }
                            }

                            if (dup == true) {
                                break;
                            }
                        }
                    }
                }

                if (dup == false) {
                    noDup.add(item);
                }
            }

            if (_logger.isLoggable(Level.FINE)) {
                _logger.logp(Level.FINE, CLS, "returnNoDupParty", ", partiesFound size: " + partiesFound.size() + ",  noDup size: " + noDup.size());
            }
        }
        return noDup;
    }

    /**
     * Same id plus systemId rule, applied to physical objects.
     */
    private static List<PhysicalObject> returnNoDupObject(List<PhysicalObject> objectsFound, SearchResultsPOJO results) {
        // PhysicalObject
        List<PhysicalObject> currentObject = results.getResults().getPhysicalObjects();
        List<PhysicalObject> noDup = new ArrayList<PhysicalObject>();

        if (currentObject == null || currentObject.isEmpty()) {
            noDup = objectsFound;

            if (_logger.isLoggable(Level.FINE)) {
                _logger.logp(Level.FINE, CLS, "returnNoDupObject", ", no retrieved object before" + ", objectsFound size: " + objectsFound.size() + ",  noDup size: " + noDup.size());
            }
            return noDup;
        } else if (objectsFound == null || objectsFound.isEmpty()) {
            // nothing to filter, noDup stays empty
        } else {
            for (PhysicalObject item : objectsFound) {
                boolean dup = false;
                for (PhysicalObject existed : currentObject) {
                    if (existed != null) {
                        if (existed.getId().equals(item.getId()) && existed.getSystemId().equals(item.getSystemId())) {
                            dup = true;
                        }
                    }

                    if (dup == true) {
                        break;
                    }
                }
                if (dup == false) {
                    noDup.add(item);
                }
            }
            if (_logger.isLoggable(Level.FINE)) {
                _logger.logp(Level.FINE, CLS, "returnNoDupObject", ", objectsFound size: " + objectsFound.size() + ",  noDup size: " + noDup.size());
            }
        }
        return noDup;
    }

    /**
     * Same id plus systemId rule, applied to products.
     */
    private static List<Product> returnNoDupProduct(List<Product> productsFound, SearchResultsPOJO results) {
        // Product
        List<Product> currentProduct = results.getResults().getProducts();
        List<Product> noDup = new ArrayList<Product>();

        if (currentProduct == null || currentProduct.isEmpty()) {
            noDup = productsFound;

            if (_logger.isLoggable(Level.FINE)) {
                _logger.logp(Level.FINE, CLS, "returnNoDupProduct", ", no retrieved product before" + ", productsFound size: " + productsFound.size() + ",  noDup size: " + noDup.size());
            }
            return noDup;
        } else if (productsFound == null || productsFound.isEmpty()) {
            // nothing to filter, noDup stays empty
        } else {
            for (Product item : productsFound) {
                boolean dup = false;
                for (Product existed : currentProduct) {
                    if (existed != null) {
                        if (existed.getId().equals(item.getId()) && existed.getSystemId().equals(item.getSystemId())) {
                            dup = true;
                        }
                    }

                    if (dup == true) {
                        break;
                    }
                }
                if (dup == false) {
                    noDup.add(item);
                }
            }

            if (_logger.isLoggable(Level.FINE)) {
                _logger.logp(Level.FINE, CLS, "returnNoDupProduct", ", productsFound size: " + productsFound.size() + ",  noDup size: " + noDup.size());
            }
        }
        return noDup;
    }

    /**
     * Same id plus systemId rule, applied to street addresses.
     */
    private static List<StreetAddress> returnNoDupAddress(List<StreetAddress> addressesFound, SearchResultsPOJO results) {
        // Address
        List<StreetAddress> currentAddress = results.getResults().getStreetAddresses();
        List<StreetAddress> noDup = new ArrayList<StreetAddress>();

        if (currentAddress == null || currentAddress.isEmpty()) {
            noDup = addressesFound;

            if (_logger.isLoggable(Level.FINE)) {
                _logger.logp(Level.FINE, CLS, "returnNoDupAddress", ", no retrieved address before" + ", addressesFound size: " + addressesFound.size() + ",  noDup size: " + noDup.size());
            }
            return noDup;
        } else if (addressesFound == null || addressesFound.isEmpty()) {
            // nothing to filter, noDup stays empty
        } else {
            for (StreetAddress item : addressesFound) {
                boolean dup = false;
                for (StreetAddress existed : currentAddress) {
                    if (existed != null) {
                        if (existed.getId().equals(item.getId()) && existed.getSystemId().equals(item.getSystemId())) {
                            dup = true;
                        }
                    }

                    if (dup == true) {
                        break;
                    }
                }
                if (dup == false) {
                    noDup.add(item);
                }
            }

            if (_logger.isLoggable(Level.FINE)) {
                _logger.logp(Level.FINE, CLS, "returnNoDupAddress", ", addressesFound size: " + addressesFound.size() + ",  noDup size: " + noDup.size());
            }
        }
        return noDup;
    }

    /**
     * Same id plus systemId rule, applied to transactions. For example, existing [(1, X)] and
     * found [(1, X), (2, X)] return [(2, X)].
     */
    private static List<Transaction> returnNoDupTransaction(List<Transaction> transactionsFound, SearchResultsPOJO results) {
        // Transaction
        List<Transaction> currentTransaction = results.getResults().getTransactions();
        List<Transaction> noDup = new ArrayList<Transaction>();

        if (currentTransaction == null || currentTransaction.isEmpty()) {
            noDup = transactionsFound;

            if (_logger.isLoggable(Level.FINE)) {
                _logger.logp(Level.FINE, CLS, "returnNoDupTransaction", ", no retrieved transaction before" + ", transactionsFound size: " + transactionsFound.size() + ",  noDup size: "
                        + noDup.size());
            }
            return noDup;
        } else if (transactionsFound == null || transactionsFound.isEmpty()) {
            // nothing to filter, noDup stays empty
        } else {

            for (Transaction item : transactionsFound) {
                boolean dup = false;
                for (Transaction existed : currentTransaction) {
                    if (existed != null) {
                        if (existed.getId().equals(item.getId()) && existed.getSystemId().equals(item.getSystemId())) {
                            dup = true;
                        }
                    }

                    if (dup == true) {
                        break;
                    }
                }
                if (dup == false) {
                    noDup.add(item);
                }
            }

            if (_logger.isLoggable(Level.FINE)) {
                _logger.logp(Level.FINE, CLS, "returnNoDupTransaction", ", transactionsFound size: " + transactionsFound.size() + ",  noDup size: " + noDup.size());
            }
        }
        return noDup;
    }

/**
 * Builds and runs searches from example objects: each non-null field that the column list marks as
 * searchable becomes a criterion. When a page comes back empty, it can also count all matches and
 * move the caller's offset.
 */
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

		List<DocumentRef> listDocumentRef = (List<DocumentRef>) prepareAndExecuteQuery(con, userLocale, selectExtraColumns.toString(), 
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

/**
 * Runs searches described by example objects: each object's non-null fields become exact-match
 * criteria, and its minimum and maximum fields become range criteria.
 */
	/**
	 * Searches events matching every criteria object in vEvt. Returns null when vEvt is null. The
	 * offset list acts as input and output: its first element is the offset for this page, and it
	 * may be lowered when nothing matches.
	 */
	private static List<Event> doEventSearch(Connection conn, ULocale locale, List<Event> vEvt, SearchResultsOrder orderSpec,
		boolean returnDetails, boolean countIfEmpty, List<Long> offset, Long count) throws DAOException {

		final String METHOD = "doEventSearch";
        List<Event> eventResults = null;
        
        if (_logger.isLoggable(Level.FINE)) {
         	_logger.entering(CLS, METHOD, 
          			new Object[] { conn, vEvt, orderSpec, Boolean.valueOf(returnDetails), Boolean.valueOf(countIfEmpty), offset, count });
        }

        if (vEvt == null) {
       		return null;
       	}

        
        Map<String, Set<String>> searchFields;
        Map<String, String[]> searchRanges;
       	
       	StringBuilder from = new StringBuilder();
       	
        Long numSearchParams = Long.valueOf(0L);
    		 
        // The offset list must hold at least one element, or this throws.
        Long rangeOffset = offset.get(0);
        final Long rangeCount = count;

        // A linked set keeps each join clause once, in the order it was first added, however many
        // criteria objects ask for it.
        Set<String> joins = new LinkedHashSet<String>();
        
        searchFields = new HashMap<String, Set<String>>();
        searchRanges = new HashMap<String, String[]>();
        
        // Every criteria object writes into the same maps, so one query combines all of them.
        for (Event adm : vEvt) {
       		if (adm.getName() != null && SearchSortableColumnList.isColumnSearchable("Name", TypeSearchPOJO.SearchObjectClassType.Event)) {
       			String column = "ev.name";
       			addSearchParameterValue(searchFields, column, adm.getName());
       		}
       		if (adm.getDescription() != null && SearchSortableColumnList.isColumnSearchable("Description", TypeSearchPOJO.SearchObjectClassType.Event)) {
       			String column = "ev.description";
       			addSearchParameterValue(searchFields, column, adm.getDescription());
       		}
       		
       		// An exact value takes precedence. Only when it is null do this object's minimum and
       		// maximum apply to the column.
       		if (SearchSortableColumnList.isColumnSearchable("PlannedStart", TypeSearchPOJO.SearchObjectClassType.Event)) {
           		if (adm.getPlannedStart() != null) {
           			String column = "ev.planned_start";
           			addSearchParameterValue(searchFields, column, adm.getPlannedStart());
           		} else {
	           		String column = "ev.planned_start";
	           		// One two-slot array per column is shared by all criteria objects. Slot 0 is
	           		// the minimum and slot 1 the maximum. A later object's bound replaces an
	           		// earlier one, and a missing bound leaves the slot as it was. The array is
	           		// stored even when both bounds are null.
	           		String[] rangeVals = searchRanges.get(column);
	           		if (rangeVals == null) {
	           			rangeVals = new String[2];
	           			searchRanges.put(column, rangeVals);
	           		}
	           		if (adm.getPlannedStartMinimum() != null) 
	           			rangeVals[0] = adm.getPlannedStartMinimum(); // used as minimum field value
	           		if (adm.getPlannedStartMaximum() != null) 
	           			rangeVals[1] = adm.getPlannedStartMaximum(); // used as maximum field value
           		}
       		}
       		if (SearchSortableColumnList.isColumnSearchable("PlannedEnd", TypeSearchPOJO.SearchObjectClassType.Event)) {
           		if (adm.getPlannedEnd() != null) {
           			String column = "ev.planned_end";
           			addSearchParameterValue(searchFields, column, adm.getPlannedEnd());
           		} else {
	           		String column = "ev.planned_end";
	           		String[] rangeVals = searchRanges.get(column);
	           		if (rangeVals == null) {
	           			rangeVals = new String[2];
	           			searchRanges.put(column, rangeVals);
	           		}
	           		if (adm.getPlannedEndMinimum() != null) 
	           			rangeVals[0] = adm.getPlannedEndMinimum(); // used as minimum field value
	           		if (adm.getPlannedEndMaximum() != null) 
	           			rangeVals[1] = adm.getPlannedEndMaximum(); // used as maximum field value
           		}
       		}
       		if (SearchSortableColumnList.isColumnSearchable("ActualStart", TypeSearchPOJO.SearchObjectClassType.Event)) {
           		if (adm.getActualStart() != null) {
           			String column = "ev.actual_start";
           			addSearchParameterValue(searchFields, column, adm.getActualStart());
           		} else {
	           		String column = "ev.actual_start";
	           		String[] rangeVals = searchRanges.get(column);
	           		if (rangeVals == null) {
	           			rangeVals = new String[2];
	           			searchRanges.put(column, rangeVals);
	           		}
	           		if (adm.getActualStartMinimum() != null) 
	           			rangeVals[0] = adm.getActualStartMinimum(); // used as minimum field value
	           		if (adm.getActualStartMaximum() != null) 
	           			rangeVals[1] = adm.getActualStartMaximum(); // used as maximum field value
           		}
       		}
       		if (SearchSortableColumnList.isColumnSearchable("ActualEnd", TypeSearchPOJO.SearchObjectClassType.Event)) {
           		if (adm.getActualEnd() != null) {
           			String column = "ev.actual_end";
           			addSearchParameterValue(searchFields, column, adm.getActualEnd());
           		} else {
	           		String column = "ev.actual_end";
	           		String[] rangeVals = searchRanges.get(column);
	           		if (rangeVals == null) {
	           			rangeVals = new String[2];
	           			searchRanges.put(column, rangeVals);
	           		}
	           		if (adm.getActualEndMinimum() != null) 
	           			rangeVals[0] = adm.getActualEndMinimum(); // used as minimum field value
	           		if (adm.getActualEndMaximum() != null) 
	           			rangeVals[1] = adm.getActualEndMaximum(); // used as maximum field value
           		}
       		}
       		if (SearchSortableColumnList.isColumnSearchable("Timestamp", TypeSearchPOJO.SearchObjectClassType.Event)) {
           		if (adm.getTimestamp() != null) {
           			String column = "ev.timestamp";
           			addSearchParameterValue(searchFields, column, adm.getTimestamp());
           		} else {
	           		String column = "ev.timestamp";
	           		String[] rangeVals = searchRanges.get(column);
	           		if (rangeVals == null) {
	           			rangeVals = new String[2];
	           			searchRanges.put(column, rangeVals);
	           		}
	           		if (adm.getTimestampMinimum() != null) 
	           			rangeVals[0] = adm.getTimestampMinimum(); // used as minimum field value
	           		if (adm.getTimestampMaximum() != null) 
	           			rangeVals[1] = adm.getTimestampMaximum(); // used as maximum field value
           		}
       		}
       		// Stereotype lives in the event type table, so matching on type needs this outer join.
       		if (adm.getType() != null && SearchSortableColumnList.isColumnSearchable("Type", TypeSearchPOJO.SearchObjectClassType.Event)) {
   				from.append(", evt.stereotype ");
   				joins.add(" left outer join cffact.event_type evt on ev.event_type_id = evt.event_type_id ");
           		String column = "evt.stereotype";
           		addSearchParameterValue(searchFields, column, adm.getType());
       		}
       	}
        
        // This is the page query, bounded by the current offset and count.
        eventResults = (ArrayList<Event>) prepareAndExecuteQuery(conn, locale, from.toString(), joins, null, searchFields, 
        		searchRanges, orderSpec, returnDetails, countIfEmpty, TypeSearchPOJO.SearchObjectClassType.Event, rangeOffset, rangeCount);
        
        // An empty page may mean the offset lies beyond every match. Counting all matches lets a
        // caller carry the leftover offset into the next search.
        if (countIfEmpty && (eventResults == null || eventResults.isEmpty())) {
        	// check if the offset is larger than the number of results
           	String joinString = prepareFromString(joins);
        	String WHERE_clause;
           	Map<Integer, String> parameterList = new HashMap<Integer, String>();
           	// The count uses the same fields and ranges as the page query but has no offset or
           	// count, so it measures the full result set.
           	WHERE_clause = prepareWhereAndRangeValueString(null, searchFields, searchRanges, parameterList, countIfEmpty);
           	Long numOfTotalEvents = getCountForSearch(conn, EventDAO.getFrom(), joinString, WHERE_clause, parameterList);
               if (_logger.isLoggable(Level.FINE)) {
            	   _logger.logp(Level.FINE, CLS, METHOD, ", numOfTotalEvents that match search criteria and no offset: " + numOfTotalEvents + ", offset = "+offset.get(0));
               }
               
           	// Example: offset 25 with 12 total matches gives a new offset of 13, written back into
           	// the caller's list. If the offset is below the total, the empty page has some other
           	// cause and the offset stays unchanged.
           	if (rangeOffset >= numOfTotalEvents) {
           		rangeOffset = rangeOffset - numOfTotalEvents;
        		offset.clear();
        		offset.add(rangeOffset);           		
           	}
            if (_logger.isLoggable(Level.FINE)) {
         	   _logger.logp(Level.FINE, CLS, METHOD, ", offset changed to: " + offset.get(0)+", count = "+count);
            }
        }
        
        if (_logger.isLoggable(Level.FINE)) {
         	_logger.exiting(CLS, METHOD, eventResults);
        }
        return (eventResults);        
        
	}

	/**
	 * Group counterpart of doEventSearch. It applies the same null, criteria and offset rules, but
	 * only to name, description and timestamp. No joins are added.
	 */
	private static List<Group> doGroupSearch(Connection conn, ULocale locale, List<Group> vGroup, SearchResultsOrder orderSpec,
		boolean returnDetails, boolean countIfEmpty, List<Long> offset, Long count) throws DAOException {

		final String METHOD = "doGroupSearch";
        List<Group> groupResults = null;
        
        if (_logger.isLoggable(Level.FINE)) {
         	_logger.entering(CLS, METHOD, 
          			new Object[] { conn, vGroup, orderSpec, Boolean.valueOf(returnDetails), Boolean.valueOf(countIfEmpty), offset, count });
        }

        if (vGroup == null) {
       		return null;
       	}
        
       	StringBuilder from = new StringBuilder();
        Long numSearchParams = Long.valueOf(0L);
    		 
        Long rangeOffset = offset.get(0);
        final Long rangeCount = count;

        Set<String> joins = new LinkedHashSet<String>();
        List<Set<String>> jParams = new ArrayList<Set<String>>();
        
        Map<String, Set<String>> searchFields = new HashMap<String, Set<String>>();
        Map<String, String[]> searchRanges = new HashMap<String, String[]>();
       
        // As with events, all criteria objects feed one shared set of maps. Timestamp bounds from
        // a later object overwrite those from an earlier one.
        for (Group adm : vGroup) {
        	Set<String> jTable = new HashSet<String>();
        	jParams.add(jTable);
       		if (adm.getName() != null && SearchSortableColumnList.isColumnSearchable("Name", TypeSearchPOJO.SearchObjectClassType.Group)) {
       			String column = "g.name";
       			addSearchParameterValue(searchFields, column, adm.getName());
       		}
       		if (adm.getDescription() != null && SearchSortableColumnList.isColumnSearchable("Description", TypeSearchPOJO.SearchObjectClassType.Group)) {
       			String column = "g.description";
       			addSearchParameterValue(searchFields, column, adm.getDescription());
       		}
       		if (SearchSortableColumnList.isColumnSearchable("Timestamp", TypeSearchPOJO.SearchObjectClassType.Group)) {
           		if (adm.getTimestamp() != null) {
           			String column = "g.timestamp";
           			addSearchParameterValue(searchFields, column, adm.getTimestamp());
           		} else {
	           		String column = "g.timestamp";
	           		String[] rangeVals = searchRanges.get(column);
	           		if (rangeVals == null) {
	           			rangeVals = new String[2];
	           			searchRanges.put(column, rangeVals);
	           		}
	           		if (adm.getTimestampMinimum() != null) 
	           			rangeVals[0] = adm.getTimestampMinimum(); // used as minimum field value
	           		if (adm.getTimestampMaximum() != null) 
	           			rangeVals[1] = adm.getTimestampMaximum(); // used as maximum field value
           		}
       		}
        }
       	
        // This is the page query, bounded by the current offset and count.
        groupResults = (ArrayList<Group>) prepareAndExecuteQuery(conn, locale, from.toString(), joins, null, searchFields, 
        		searchRanges, orderSpec, returnDetails, countIfEmpty, TypeSearchPOJO.SearchObjectClassType.Group, rangeOffset, rangeCount);
        
        // An empty page may mean the offset lies beyond every matching group. In that case the
        // remaining offset is returned through the list.
        if (countIfEmpty && (groupResults == null || groupResults.isEmpty())) {
        	// check if the offset is larger than the number of results
           	String joinString = prepareFromString(joins);
        	String WHERE_clause;
           	Map<Integer, String> parameterList = new HashMap<Integer, String>();
           	// The count reuses the page's criteria without offset or count, so it covers every
           	// matching group.
           	WHERE_clause = prepareWhereAndRangeValueString(null, searchFields, searchRanges, parameterList, countIfEmpty);
           	Long numOfTotalGroups = getCountForSearch(conn, GroupDAO.getFrom(), joinString, WHERE_clause, parameterList);
               if (_logger.isLoggable(Level.FINE)) {
            	   _logger.logp(Level.FINE, CLS, METHOD, ", numOfTotalGroups that match search criteria and no offset: " + numOfTotalGroups + ", offset = "+offset.get(0));
               }
               
           	// Example: offset 7 with 5 matching groups leaves an offset of 2 for the caller to use
           	// next.
           	if (rangeOffset >= numOfTotalGroups) {
           		rangeOffset = rangeOffset - numOfTotalGroups;
        		offset.clear();
        		offset.add(rangeOffset);           		
           	}
            if (_logger.isLoggable(Level.FINE)) {
         	   _logger.logp(Level.FINE, CLS, METHOD, ", offset changed to: " + offset.get(0)+", count = "+count);
            }
        }
        
        if (_logger.isLoggable(Level.FINE)) {
         	_logger.exiting(CLS, METHOD, groupResults);
        }
        return (groupResults);        
        
	}


/**
 * Builds SQL select, from and where fragments from search POJOs and hands them to the DAO for the
 * requested object type. Unchecked warnings are suppressed because result lists and nested name
 * and address lists are cast through List<?>.
 */
    /**
     * Performs the actual party business object search in the party table.
     * 
     * @param c
     *        A JDBC connection to database.
     * @param locale
     *        The locale in which the search results string are to be returned in.       
     * @param searchParameter
     *        A list of party business objects which contain attribute values which will be used for the search.
     * @param orderByParamsList
     *        A pojo which indicates order-by criteria of search result.
     * @param isCountOnly
     *        The flag to indicate whether or not only to count search result list size. If true, just the list size, not the actual objects, is returned.
     * @param doCountWithOffset
     *        A flag to indicate whether or not to count offset if no search results after applying an offset and max result length range criteria
     * @param disableIndividualFlag
     *        A flag to indicate whether or not to disable counting party with isIndividual filter.
     * @param offset
     *        A passed-in offset and may be updated within this function if no search results
     * @param maxResultLength
     *        The largest size of search result list size
     * @param partyIsIndividualFlag
     *        A flag to indicate whether to only search party with isIndividual set to true.
     * @param partyExcludeIndividualFlag
     *        A flag to indicate whether to only search party with isIndividual set to false.
     * @return the search result of party business object
     */
    private static List<PartyPOJO> doPartySearch(Connection c, ULocale locale, List<PartyPOJO> searchParameter,
        SearchResultsOrder orderByParamsList, boolean isCountOnly, boolean doCountWithOffset,
        boolean disableIndividualFlag, List<Long> offset, Long maxResultLength, boolean partyIsIndividualFlag,
        boolean partyExcludeIndividualFlag) throws DAOException, DAOInputException {

        if (_logger.isLoggable(Level.FINE)) {
            _logger.entering(CLS, "doPartySearch", new Object[] { c,  searchParameter, orderByParamsList, 
                isCountOnly, doCountWithOffset, offset, maxResultLength, partyIsIndividualFlag, partyExcludeIndividualFlag });
        }
        
        List<PartyPOJO> searchResult = null;
        // A null or empty parameter list returns null rather than an empty list, and no query
        // runs. Callers must handle the null result.
        if (searchParameter == null || searchParameter.isEmpty()) {
            return searchResult;
        }

        // the element of from clause are kept in a LinkedHashSet to maintain order and to automatically dedupe
        Set<String> fromTables = null;
        StringBuilder selectClause = new StringBuilder("");
        Long lOffset = Long.valueOf(0L);
        // offset is an in/out holder: element 0 is read here and may be replaced after the search.
        // It must be non-null and hold at least one element, or this line throws.
        lOffset = offset.get(0);
        
        fromTables = new LinkedHashSet<String>();

        // Create a list of parameter value sets, one set for each party
        List<Set<String>> parameterValuesList = new ArrayList<Set<String>>();

        // Where param values shared by all parties
        Map<String, Set<String>> whereParamValues = new HashMap<String, Set<String>>();

        // Minimum and maximum values for range searches on date columns
        Map<String, String[]> rangeValuesMap = new HashMap<String, String[]>();

        // This holds at most one fixed is_individual condition and stays null when neither
        // individual flag applies. The flags are method arguments, so every loop pass computes the
        // same value.
        String whereClause = null;

        for (PartyPOJO searchParam : searchParameter) {

            parameterValuesList.add(new HashSet<String>());

            // Restrict the party type according to the individual flags
            if (!doCountWithOffset && !disableIndividualFlag) {
                if (SearchSortableColumnList.isColumnSearchable("IsIndividual", SearchObjectClassType.Party)) {
                    if (partyIsIndividualFlag) {
                        whereClause = "p.is_individual = 1 ";
                    } else if (partyExcludeIndividualFlag) {
                        whereClause = "p.is_individual = 0 ";
                    }
                }
            } else if (partyIsIndividualFlag && SearchSortableColumnList.isColumnSearchable("IsIndividual", SearchObjectClassType.Party)){
                whereClause = "p.is_individual = 1 ";
            } else if (partyExcludeIndividualFlag && SearchSortableColumnList.isColumnSearchable("IsIndividual", SearchObjectClassType.Party)) {
                whereClause = "p.is_individual = 0 ";
            }

            // Check the party properties and add their values to the search parameters
            if (searchParam.getRegisteredNumber() != null && SearchSortableColumnList.isColumnSearchable("RegisteredNumber", SearchObjectClassType.Party)) {
                // Values longer than 50 characters are dropped, not truncated. Such a party then
                // adds no registered_number filter at all, which widens the search. For example, a
                // 51-character number matches every registered number.
                if(searchParam.getRegisteredNumber().length() <= 50) {
                    addSearchParameterValue(whereParamValues, "p.registered_number", searchParam.getRegisteredNumber());                    
                } else {
                    if(_logger.isLoggable(Level.FINE))
                        _logger.logp(Level.FINE, CLS, "doPartySearch",
                            ", registeredNumber length: " + searchParam.getRegisteredNumber().length() 
                             +" > " +50+", skip where clause.");
                }
            }
            
            // An exact timestamp wins over the range. The minimum and maximum are read only when
            // the exact value is null.
            if (SearchSortableColumnList.isColumnSearchable("Timestamp", SearchObjectClassType.Party)) {
                if (searchParam.getTimestamp() != null) {
                    addSearchParameterValue(whereParamValues, "p.timestamp", searchParam.getTimestamp());
                } else {

                    // There is one range entry per column, shared by all parties. A later party's
                    // non-null minimum or maximum overwrites an earlier one. The two-element array
                    // is put in the map even when both bounds stay null.
                    String[] dateValues = rangeValuesMap.get("p.timestamp");
                    if (dateValues == null) {
                        dateValues = new String[2];
                        rangeValuesMap.put("p.timestamp", dateValues);
                    }

                    if (searchParam.getTimestampMinimum() != null) {
                        dateValues[0] = searchParam.getTimestampMinimum();
                    }

                    if (searchParam.getTimestampMaximum() != null) {
                        dateValues[1] = searchParam.getTimestampMaximum();
                    }
                }
            }

            if (SearchSortableColumnList.isColumnSearchable("ReviewedDate", SearchObjectClassType.Party)) {
                if (searchParam.getRevTimestamp() != null) {
                    // Unlike the other date columns, the exact reviewed date is converted from ISO
                    // format before it becomes a parameter value. The range bounds below are
                    // stored as given.
                    addSearchParameterValue(whereParamValues, "p.reviewed_date",
                        convertTimestampFromISOFormat("CFFACT.REVIEWED_DATE", searchParam.getRevTimestamp()));
                } else {

                    String[] dateValues = rangeValuesMap.get("p.reviewed_date");
                    if (dateValues == null) {
                        dateValues = new String[2];
                        rangeValuesMap.put("p.reviewed_date", dateValues);
                    }

                    if (searchParam.getRevTimestampMinimum() != null) {
                        dateValues[0] = searchParam.getRevTimestampMinimum();
                    }

                    if (searchParam.getRevTimestampMaximum() != null) {
                        dateValues[1] = searchParam.getRevTimestampMaximum();
                    }
                }
            }

            if (SearchSortableColumnList.isColumnSearchable("NextReviewDate", SearchObjectClassType.Party)) {
                if (searchParam.getNextRevTimestamp() != null) {
                    addSearchParameterValue(whereParamValues, "p.next_review_date", searchParam.getNextRevTimestamp());
                } else {

                    String[] dateValues = rangeValuesMap.get("p.next_review_date");
                    if (dateValues == null) {
                        dateValues = new String[2];
                        rangeValuesMap.put("p.next_review_date", dateValues);
                    }

                    if (searchParam.getNextRevTimestampMinimum() != null) {
                        dateValues[0] = searchParam.getNextRevTimestampMinimum();
                    }

                    if (searchParam.getNextRevTimestampMaximum() != null) {
                        dateValues[1] = searchParam.getNextRevTimestampMaximum();
                    }
                }
            }

            if (searchParam.getFinStmt() != null && SearchSortableColumnList.isColumnSearchable("FinancialStmtsRecvd", SearchObjectClassType.Party)) {
                addSearchParameterValue(whereParamValues, "p.financial_stmts_recvd", searchParam.getFinStmt().toString());
            }

            if (searchParam.getDeclCount() != null && SearchSortableColumnList.isColumnSearchable("PriorDeclinesCount", SearchObjectClassType.Party)) {
                addSearchParameterValue(whereParamValues, "p.prior_declines_count", searchParam.getDeclCount().toString());
            }

            if (searchParam.getSARCount() != null && SearchSortableColumnList.isColumnSearchable("PriorSARCount", SearchObjectClassType.Party)) {
                addSearchParameterValue(whereParamValues, "p.previous_sar_count", searchParam.getSARCount().toString());
            }

            if (searchParam.getTxAlertCount() != null && SearchSortableColumnList.isColumnSearchable("PriorTxnAlertCount", SearchObjectClassType.Party)) {
                addSearchParameterValue(whereParamValues, "p.prior_txn_alert_count", searchParam.getTxAlertCount().toString());
            }
            if (searchParam.getBankReferenceRecvd() != null && SearchSortableColumnList.isColumnSearchable("BankReferenceRecvd", SearchObjectClassType.Party)) {
                addSearchParameterValue(whereParamValues, "p.bank_reference_recvd", searchParam.getBankReferenceRecvd().toString());
            }
            if (searchParam.getLawEnfCount() != null && SearchSortableColumnList.isColumnSearchable("LawEnforcementAlertCount", SearchObjectClassType.Party)) {
                addSearchParameterValue(whereParamValues, "p.law_enforcement_alert_count", searchParam.getLawEnfCount().toString());
            }
             
            // Process names nested within party
            if (searchParam.getNames() != null) {
                if (SearchSortableColumnList.isColumnSearchable("PartyNameText", SearchObjectClassType.Party)) {
                    // The double cast through List<?> changes the element type without a copy.
                    // Elements that are not NamePOJO fail only when the loop reads them.
                    List<NamePOJO> nameList = (List<NamePOJO>) (List<?>) searchParam.getNames().getNames();
                    for (NamePOJO name : nameList) {
                        if (name != null) {
                            selectClause.append(", pn.text ");
                            // The same join text is added for every name. The LinkedHashSet keeps
                            // a single copy, in first-insertion order.
                            fromTables.add(
                                " left outer join cffact.party_name pn on p.party_id = pn.party_id and p.party_id_sys_id = pn.party_id_sys_id ");

                            if (name.getPartyNameType() != null) {
                                fromTables.add(
                                    " left outer join cffact.party_name_type pnt " + "on pn.party_name_type_id = pnt.party_name_type_id ");
                                addSearchParameterValue(whereParamValues, "pnt.stereotype", name.getPartyNameType());
                            }

                            if (name.getPartyNameText() != null) {
                                addSearchParameterValue(whereParamValues, "pn.text", name.getPartyNameText());
                            }
                        }
                    }
                }
            }

            // Process addresses nested within party
            if (searchParam.getAddresses() != null) {
                List<AddressPOJO> addressList = (List<AddressPOJO>) (List<?>) searchParam.getAddresses().getAddresses();
                for (AddressPOJO address : addressList) {
                    selectClause.append(", ar.address_id  ");
                    // Both address joins are added once per address but appear once in the from
                    // clause because the set removes duplicates. The order matters: street_address
                    // joins on par, so par must come first.
                    fromTables.add(
                        " left outer join cffact.party_address_ref par on p.party_id = par.party_id" +
                            " and p.party_id_sys_id = par.party_id_sys_id ");
                    fromTables.add(
                        " left outer join cffact.street_address ar on par.address_id = ar.address_id" +
                            " and par.address_id_sys_id = ar.address_id_sys_id ");

                    if (address.getNumber() != null && SearchSortableColumnList.isColumnSearchable("Number", SearchObjectClassType.Party)) {
                        // Address values above the column limits (10 for number, 50 for care-of,
                        // city and county, 20 for code, 100 for state and country) are skipped,
                        // not truncated. That party then adds no condition for the column.
                        if(address.getNumber().length() <= 10) {
                            addSearchParameterValue(whereParamValues, "ar.number", address.getNumber());                               
                        } else {
                            if(_logger.isLoggable(Level.FINE))
                                _logger.logp(Level.FINE, CLS, "doPartySearch",
                                    ", addressNumber length: " + address.getNumber().length() 
                                    +" > " + 10 +", skipped where clause.");
                        }
                    }

                    if (address.getCareOf() != null && SearchSortableColumnList.isColumnSearchable("CareOf", SearchObjectClassType.Party)) {
                        if(address.getCareOf().length() <= 50) {
                            addSearchParameterValue(whereParamValues, "ar.care_of", address.getCareOf());                               
                        } else {
                            if(_logger.isLoggable(Level.FINE))
                                _logger.logp(Level.FINE, CLS, "doPartySearch",
                                    ", addressCareOf length: " + address.getCareOf().length() 
                                    +" > "+ 50 +", skipped where clause.");
                        }
                    }

                    if (address.getLine1() != null && SearchSortableColumnList.isColumnSearchable("Line1", SearchObjectClassType.Party)) {
                        addSearchParameterValue(whereParamValues, "ar.line1", address.getLine1());
                    }

                    if (address.getLine2() != null && SearchSortableColumnList.isColumnSearchable("Line2", SearchObjectClassType.Party)) {
                        addSearchParameterValue(whereParamValues, "ar.line2", address.getLine2());
                    }

                    if (address.getLine3() != null && SearchSortableColumnList.isColumnSearchable("Line3", SearchObjectClassType.Party)) {
                        addSearchParameterValue(whereParamValues, "ar.line3", address.getLine3());
                    }

                    if (address.getCity() != null && SearchSortableColumnList.isColumnSearchable("City", SearchObjectClassType.Party)) {
                        if(address.getCity().length() <= 50) {                        
                            addSearchParameterValue(whereParamValues, "ar.city", address.getCity());                               
                        } else {
                            if(_logger.isLoggable(Level.FINE))
                                _logger.logp(Level.FINE, CLS, "doPartySearch",
                                    ", addressCity length: " + address.getCity().length()
                                    + " > "+ 50 +", skipped where clause." );
                        }
                    }

                    if (address.getCode() != null && SearchSortableColumnList.isColumnSearchable("Code", SearchObjectClassType.Party)) {
                        if(address.getCode().length() <= 20) {
                            addSearchParameterValue(whereParamValues, "ar.code", address.getCode());                               
                        } else {
                            if(_logger.isLoggable(Level.FINE))
                                _logger.logp(Level.FINE, CLS, "doPartySearch",
                                    ", addressCode length: " + address.getCode().length()
                                    + " > " + 20 + ", skipped where clause." );
                        }
                    }

                    if (address.getCounty() != null && SearchSortableColumnList.isColumnSearchable("County", SearchObjectClassType.Party)) {
                        if(address.getCounty().length() <= 50) {                        
                            addSearchParameterValue(whereParamValues, "ar.county", address.getCounty());                               
                        } else {
                            if(_logger.isLoggable(Level.FINE))
                                _logger.logp(Level.FINE, CLS, "doPartySearch",
                                    ", addressCounty length: " + address.getCounty().length()
                                    + " > "+ 50 +", skipped where clause." );
                        }
                    }

                    if (address.getState() != null && SearchSortableColumnList.isColumnSearchable("State", SearchObjectClassType.Party)) {
                        if(address.getState().length() <= 100) {
                            addSearchParameterValue(whereParamValues, "ar.state", address.getState());                               
                        } else {
                            if(_logger.isLoggable(Level.FINE))
                                _logger.logp(Level.FINE, CLS, "doPartySearch",
                                    ", addressState length: " + address.getState().length()
                                    + " > " + 100 +", skipped where clause." );
                        }
                    }

                    if (address.getCountry() != null && SearchSortableColumnList.isColumnSearchable("Country", SearchObjectClassType.Party)) {

                        // A country longer than 100 characters skips both the country join and the
                        // condition, so no country table is joined for it.
                        if (address.getCountry().length() <= 100) {
                            // Country names are matched against the language table of the given locale when there is one
                            String languageTable = null;
                            // The language table is looked up again for every address that has a
                            // country. A null locale or a null table name falls back to the base
                            // country_region table.
                            if (locale != null) {
                                languageTable = TypeCodeDAO.getLangTableName(c,
                                        locale);
                            }

                            if (languageTable == null) {
                                fromTables
                                        .add(" left outer join cffact.country_region country on ar.country_id = country.country_id ");
                            } else {
                                StringBuilder fromString = new StringBuilder(300);

                                // The subquery exposes CODE_ID as COUNTRY_ID together with NAME
                                // under the alias COUNTRY. This lets the country.name condition
                                // below work with either join variant. The two variants are
                                // different strings, so both can end up in the set if the lookup
                                // result differs between addresses.
                                fromString
                                        .append(" left outer join (SELECT CODE_ID AS COUNTRY_ID, NAME FROM ")
                                        .append(languageTable)
                                        .append(" WHERE SOURCE='CFFACT.COUNTRY_REGION') COUNTRY ON AR.COUNTRY_ID = COUNTRY.COUNTRY_ID");

                                fromTables.add(fromString.toString());
                            }
                            addSearchParameterValue(whereParamValues, "country.name", address.getCountry());
                        }
                        else {
                            if(_logger.isLoggable(Level.FINE))
                                _logger.logp(Level.FINE, CLS, "doPartySearch",
                                    ", addressCountry length: " + address.getCountry().length()
                                    + " > " + 100 + ", skipped both from and where clauses.");
                        }
                    }
                }
            }
            // The organization description is only used for a non-individual party, or when
            // individuals are being excluded. The organization join is added only in that case.
            if ((!searchParam.isIndividual() || partyExcludeIndividualFlag)
                && searchParam.getOrganization() != null
                && searchParam.getOrganization().getDescription() != null) {
                fromTables.add(
                    " left outer join cffact.organization org on p.party_id = org.party_id" +
                         " and p.party_id_sys_id = org.party_id_sys_id ");
                addSearchParameterValue(whereParamValues, "org.description", searchParam.getOrganization().getDescription());
                
            }
        }
        
        // The original offset is used here. Any reduction happens only after the search has
        // returned nothing.
        searchResult = (List<PartyPOJO>)prepareAndExecuteQuery(c, locale, selectClause.toString(), fromTables, whereClause, whereParamValues, rangeValuesMap, orderByParamsList,
            isCountOnly, doCountWithOffset, SearchObjectClassType.Party, lOffset, maxResultLength);
        
        // If the search resulted in no hits, reduce the offset by the number of parties matching the criteria without the offset
        if (doCountWithOffset && (searchResult == null || searchResult.isEmpty())) {
            StringBuilder where = null;

            // The from and where strings are rebuilt from the same sets and maps used by the
            // search, so the count uses identical criteria.
            String fromClause = prepareFromString(fromTables);

            // The count gets its own parameter map, so the values it collects are not mixed with
            // those of the search.
            Map<Integer, String> parameters = new HashMap<Integer, String>();

            where = new StringBuilder(prepareWhereAndRangeValueString(whereClause, whereParamValues, rangeValuesMap, parameters,
                doCountWithOffset));

            Long partyCount = PartyDAO.getPartySearchCount(c, fromClause, where.toString(),
                prepareOrderString(orderByParamsList, SearchObjectClassType.Party), parameters, lOffset);
            if (_logger.isLoggable(Level.FINE)) {
                _logger.logp(Level.FINE, CLS, "doPartySearch", ", numOfTotalParties that match search criteria and no offset: " + partyCount
                    + ", offset = " + lOffset);
            }
            // The offset is reduced only when it reaches past every matching party. For example,
            // offset 25 with 18 matches becomes 7. With offset 10 and 18 matches, the offset stays
            // 10.
            if (lOffset >= partyCount) {
                lOffset -= partyCount;
                // The holder is cleared and refilled, so element 0 is the only value the caller
                // sees afterwards.
                offset.clear();
                offset.add(0, lOffset);
            }
            if (_logger.isLoggable(Level.FINE)) {
                _logger.logp(Level.FINE, CLS, "doPartySearch", ", offset changed to: " + offset.get(0) + ", count = " + maxResultLength);
            }
        }
        if (_logger.isLoggable(Level.FINE)) {
            _logger.exiting(CLS, "doPartySearch", searchResult);
        }
        return searchResult;
    }
    
    /*
     * Prepares and executes a query for the given object.
     * Containing arrays/sets/maps that need to be parsed (e.g. method arguments for addresses, names, etc) need 
     * to be parsed prior to calling this method.
     */
    private static List<?> prepareAndExecuteQuery(Connection c, ULocale locale, String selectClause, Set<String> fromClause,
        String primaryWhereClause, Map<String, Set<String>> whereClauseParameterValues, Map<String, String[]> rangeParameterValues,
        SearchResultsOrder orderByParamsList, boolean isCountOnly, boolean doCountWithOffset, SearchObjectClassType searchClassType,
        Long offset, Long maxResultLength) throws DAOException {

        List<?> searchResult = null;
        Map<Integer, String> parameters = new HashMap<Integer, String>();

        // offset and maxResultLength are unboxed here, so a null value for either throws before
        // anything is logged.
        long startIndex = offset.longValue();
        long maxCount = maxResultLength.longValue();

        if (_logger.isLoggable(Level.FINE)) {
            _logger.entering(CLS, "prepareAndExecuteQuery", new Object[] { c, selectClause, fromClause, primaryWhereClause, whereClauseParameterValues, 
                rangeParameterValues, orderByParamsList,  Boolean.valueOf(isCountOnly), Boolean.valueOf(doCountWithOffset), 
                searchClassType, offset, maxResultLength });
        }
        
        String from = prepareFromString(fromClause);

        // The where string is built before dispatch because it fills parameters, and that map is
        // passed unchanged to the chosen DAO.
        String where = prepareWhereAndRangeValueString(primaryWhereClause, whereClauseParameterValues, rangeParameterValues, parameters,
            doCountWithOffset);

        String order = prepareOrderString(orderByParamsList, searchClassType);
            
            switch (searchClassType) {
            
                // Perform the search
                case Account: {
                    searchResult = AccountDAO.search(c, locale, selectClause, from, where, order, parameters, isCountOnly, startIndex, maxCount);
                    break;
                }
    
                case Card: {
                    searchResult = CardDAO.search(c, selectClause, from, where, order, parameters, isCountOnly, startIndex, maxCount);
                    break;
                }
        
                case Case: {
                    searchResult = CaseDAO.search(c, locale, selectClause, from, where, order, parameters, isCountOnly, startIndex, maxCount);
                    break;
                }
                
                case DocumentRef: {
                    searchResult = DocumentRefDAO.search(c, selectClause, from, where, order, parameters, isCountOnly, startIndex, maxCount);
                    break;
                }
                    
                case Event: {
                    searchResult = EventDAO.search(c, locale, selectClause, from, where, order, parameters, isCountOnly, startIndex, maxCount);
                    break;
                }
                
                case Group: {
                    searchResult = GroupDAO.search(c, locale, selectClause, from, where, order, parameters, isCountOnly, startIndex, maxCount);
                    break;
                }
                    
            // Individual, Organization and Party all use the party search. Any restriction between
            // them comes only from the clauses built by the caller.
            case Individual: 
            case Organization: 
            case Party: {
                    searchResult = PartyDAO.search(c, locale, selectClause, from, where, order, parameters, isCountOnly, startIndex, maxCount);
                    break;
                }
    
                case PhysicalObject: {
                    searchResult = PhysicalObjectDAO.search(c, locale, selectClause, from, where, order, parameters, isCountOnly, startIndex, maxCount);
                    break;
                }

                case Transaction: {
                    searchResult = TransactionDAO.search(c, locale, selectClause, from, where, order, parameters, isCountOnly, startIndex, maxCount);
                    break;
                }

                case StreetAddress: {
                    searchResult = StreetAddressDAO.search(c, locale, selectClause, from, where, order, parameters, isCountOnly, startIndex,
                        maxCount, false);
                    break;
                }
            case PaymentInstrument: {
                // PaymentInstrument receives an empty order string, so the order built above has
                // no effect for this type.
                searchResult = PaymentInstrumentDAO.search(c, locale, selectClause, from, where, "", parameters,
                    isCountOnly, startIndex, maxCount);
                break;
            }
            case Product: {
                searchResult = ProductDAO.search(c, selectClause, from, where, order, parameters, isCountOnly,
                    startIndex, maxCount);
                break;
            }
            default:
                break;
            }   // end switch statement

        if (_logger.isLoggable(Level.FINE)) {
            _logger.exiting(CLS, "prepareAndExecuteQuery", searchResult);
        }
        return searchResult;
    }


/**
 * Builds and runs one search per object type and shares paging state across them through a
 * single-element offset list. Each search collects the criteria from every entry in its input list
 * into column-keyed maps before one query is run.
 */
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
			where.append(whereclause_begin);
			if (!whereandcolumns.isEmpty()) {
				where.append(connector).append("(");
			}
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
			if (!whereandcolumns.isEmpty()) {
				where.append(")");
			}
			first = false;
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
				// produces no ORDER BY, and the sortable check is repeated on the requested name.
				String ordercolumn = SearchSortableColumnList.getColumnName(columnsearched, searchtype);
		
				if (ordercolumn == null || ordercolumn.length() == 0) {
					if (_logger.isLoggable(Level.FINE) && columnsearched != null) {
						_logger.logp(Level.FINE, CLS, "prepareOrderString", ", Column is not listed as searchable or sortable: " + columnsearched);
					}
					//continue without order by clause
				} else if (SearchSortableColumnList.isColumnSortable(columnsearched, searchtype)) {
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


/**
 * The outer class only hosts the column list enum. All lookups are static and hold no state
 * between calls.
 */
    // Lists the searchable and sortable result columns for each search object type, and provides
    // static lookup helpers over those entries.
    public enum SearchSortableColumnList {


        /**
         * Each entry is (isSearchable, isSortable, type, commonName, columnName). A common name is
         * unique only within one type; "Name", "Id", "systemId" and "Timestamp" recur across
         * types. Every lookup therefore keys on the pair of common name and type. Within a type,
         * the first entry in declaration order wins, so a duplicate common name added later in the
         * same type would never be returned.
         */
        ACCOUNT_ID_SYS_ID(false, true, TypeSearchPOJO.SearchObjectClassType.Account, "systemId", "ACCOUNT_ID_SYS_ID"),
        ACCOUNT_ID(false, true, TypeSearchPOJO.SearchObjectClassType.Account, "Id", "ACCOUNT_ID"),
        ACCOUNT_NAME(true, true, TypeSearchPOJO.SearchObjectClassType.Account, "Name", "NAME"),
        ACCOUNT_DESCRIPTION(false, false, TypeSearchPOJO.SearchObjectClassType.Account, "Description", "DESCRIPTION"),
        UNIQUE_REFERENCE(true, true, TypeSearchPOJO.SearchObjectClassType.Account, "UniqueReference", "UNIQUE_REFERENCE"),
        ROUTING_CODE(true, true, TypeSearchPOJO.SearchObjectClassType.Account, "RoutingCode", "ROUTING_CODE"),
        ORIGINATION_TIMESTAMP(false, false, TypeSearchPOJO.SearchObjectClassType.Account, "OriginationTimestamp", "ORIGINATION_TIMESTAMP"),
        START_TIMESTAMP(false, false, TypeSearchPOJO.SearchObjectClassType.Account, "StartTimestamp", "START_TIMESTAMP"),
        END_TIMESTAMP(false, false, TypeSearchPOJO.SearchObjectClassType.Account, "EndTimestamp", "END_TIMESTAMP"),
        CANCELLATION_TIMESTAMP(false, false, TypeSearchPOJO.SearchObjectClassType.Account, "CancellationTimestamp", "CANCELLATION_TIMESTAMP"),
        ACCOUNT_TIMESTAMP(true, true, TypeSearchPOJO.SearchObjectClassType.Account, "TimeStamp", "TIMESTAMP"),
        ACCOUNT_STEREOTYPE(false, false, TypeSearchPOJO.SearchObjectClassType.Account, "Type", "accty.stereotype"),
        ACCOUNT_STATUS_STEREOTYPE(false, false, TypeSearchPOJO.SearchObjectClassType.Account, "Status", "astat.stereotype"),
        ACCOUNT_PURPOSE_STEREOTYPE(false, false, TypeSearchPOJO.SearchObjectClassType.Account, "Purpose", "apurp.stereotype"),

        CASE_ID(false, true, TypeSearchPOJO.SearchObjectClassType.Case, "Id", "CASE_ID"),
        CASE_EXTERNAL_REF(true, true, TypeSearchPOJO.SearchObjectClassType.Case, "ExternalRef", "CASE_EXTERNAL_REF"),
        CASE_NAME(true, true, TypeSearchPOJO.SearchObjectClassType.Case, "Name", "NAME"),
        CASE_DESCRIPTION(false, false, TypeSearchPOJO.SearchObjectClassType.Case, "Description", "DESCRIPTION"),
        CASE_TIMESTAMP(true, true, TypeSearchPOJO.SearchObjectClassType.Case, "Timestamp", "TIMESTAMP"),


        /**
         * The flags are independent. IsIndividual is searchable but not sortable, while the Id and
         * systemId entries of every type are sortable but not searchable. Neither flag implies the
         * other.
         */
        PARTY_ID_SYS_ID(false, true, TypeSearchPOJO.SearchObjectClassType.Party, "systemId", "PARTY_ID_SYS_ID"),
        PARTY_ID(false, true, TypeSearchPOJO.SearchObjectClassType.Party, "Id", "PARTY_ID"),
        IS_INDIVIDUAL(true, false, TypeSearchPOJO.SearchObjectClassType.Party, "IsIndividual", "IS_INDIVIDUAL"),
        REGISTERED_NUMBER(true, true, TypeSearchPOJO.SearchObjectClassType.Party, "RegisteredNumber", "REGISTERED_NUMBER"),
        PARTY_TIMESTAMP(true, true, TypeSearchPOJO.SearchObjectClassType.Party, "Timestamp", "TIMESTAMP"),
        REVIEWED_DATE(false, false, TypeSearchPOJO.SearchObjectClassType.Party, "ReviewedDate", "REVIEWED_DATE"),
        NEXT_REVIEW_DATE(false, false, TypeSearchPOJO.SearchObjectClassType.Party, "NextReviewDate", "NEXT_REVIEW_DATE"),
        FINANCIAL_STMTS_RECVD(false, false, TypeSearchPOJO.SearchObjectClassType.Party, "FinancialStmtsRecvd", "FINANCIAL_STMTS_RECVD"),
        PRIOR_DECLINES_COUNT(false, false, TypeSearchPOJO.SearchObjectClassType.Party, "PriorDeclinesCount", "PRIOR_DECLINES_COUNT"),
        PREVIOUS_SAR_COUNT(false, false, TypeSearchPOJO.SearchObjectClassType.Party, "PriorSARCount", "PREVIOUS_SAR_COUNT"),
        PRIOR_TXN_ALERT_COUNT (false, false, TypeSearchPOJO.SearchObjectClassType.Party, "PriorTxnAlertCount", "PRIOR_TXN_ALERT_COUNT"),
        BANK_REFERENCE_RECVD(false, false, TypeSearchPOJO.SearchObjectClassType.Party, "BankReferenceRecvd", "BANK_REFERENCE_RECVD"),
        LAW_ENFORCEMENT_ALERT_COUNT(false, false, TypeSearchPOJO.SearchObjectClassType.Party, "LawEnforcementAlertCount", "LAW_ENFORCEMENT_ALERT_COUNT"),
        PARTY_NAME_STEREOTYPE(false, false, TypeSearchPOJO.SearchObjectClassType.Party, "partyNameType", "pnt.stereotype"),
        PARTY_NAME_TEXT(true, true, TypeSearchPOJO.SearchObjectClassType.Party, "partyNameText", "pn.text"),

        /**
         * These address columns are filed under Party, not StreetAddress. They share common names
         * such as "Number" and "City" with the StreetAddress entries below. The type decides which
         * column comes back, for example "Number" gives "AR.NUMBER" for Party and "SA.NUMBER" for
         * StreetAddress.
         */
        NUMBER(true, true, TypeSearchPOJO.SearchObjectClassType.Party, "Number", "AR.NUMBER"),
        CARE_OF(true, true, TypeSearchPOJO.SearchObjectClassType.Party, "CareOf", "AR.CARE_OF"),
        LINE1(true, true, TypeSearchPOJO.SearchObjectClassType.Party, "Line1", "AR.LINE1"),
        LINE2(true, true, TypeSearchPOJO.SearchObjectClassType.Party, "Line2", "AR.LINE2"),
        LINE3(true, true, TypeSearchPOJO.SearchObjectClassType.Party, "Line3", "AR.LINE3"),
        CITY(true, true, TypeSearchPOJO.SearchObjectClassType.Party, "City", "AR.CITY"),
        CODE(true, true, TypeSearchPOJO.SearchObjectClassType.Party, "Code", "AR.CODE"),
        COUNTY(true, true, TypeSearchPOJO.SearchObjectClassType.Party, "County", "AR.COUNTY"),
        STATE(true, true, TypeSearchPOJO.SearchObjectClassType.Party, "State", "AR.STATE"),
        /**
         * The common name and type are the same as ADDR_COUNTRY, but this entry maps to a
         * different column expression. Changing one does not change the other.
         */
        COUNTRY(true, true, TypeSearchPOJO.SearchObjectClassType.Party, "Country", "country.name"),



        EVENT_ID_SYS_ID(false, true, TypeSearchPOJO.SearchObjectClassType.Event, "systemId", "EVENT_ID_SYS_ID"),
        EVENT_ID(false, true, TypeSearchPOJO.SearchObjectClassType.Event, "Id", "EVENT_ID"),
        EVENT_TYPE(false, false, TypeSearchPOJO.SearchObjectClassType.Event, "Type", "evt.stereotype"),
        PLANNED_START(false, false, TypeSearchPOJO.SearchObjectClassType.Event, "PlannedStart", "PLANNED_START"),
        PLANNED_END(false, false, TypeSearchPOJO.SearchObjectClassType.Event, "PlannedEnd", "PLANNED_END"),
        ACTUAL_START(false, false, TypeSearchPOJO.SearchObjectClassType.Event, "ActualStart", "ACTUAL_START"),
        ACTUAL_END(false, false, TypeSearchPOJO.SearchObjectClassType.Event, "ActualEnd", "ACTUAL_END"),
        EVENT_NAME(true, true, TypeSearchPOJO.SearchObjectClassType.Event, "Name", "NAME"),
        EVENT_DESCRIPTION(false, false, TypeSearchPOJO.SearchObjectClassType.Event, "Description", "DESCRIPTION"),
        EVENT_TIMESTAMP(true, true, TypeSearchPOJO.SearchObjectClassType.Event, "Timestamp", "TIMESTAMP"),


        GROUP_ID_SYS_ID(false, true, TypeSearchPOJO.SearchObjectClassType.Group, "systemId", "GROUP_ID_SYS_ID"),
        GROUP_ID(false, true, TypeSearchPOJO.SearchObjectClassType.Group, "Id", "GROUP_ID"),
        GROUP_NAME(true, true, TypeSearchPOJO.SearchObjectClassType.Group, "Name", "NAME"),
        GROUP_DESCRIPTION(false, false, TypeSearchPOJO.SearchObjectClassType.Group, "Description", "DESCRIPTION"),
        GROUP_TIMESTAMP(true, true, TypeSearchPOJO.SearchObjectClassType.Group, "Timestamp", "TIMESTAMP"),

        OBJECT_ID_SYS_ID(false, true, TypeSearchPOJO.SearchObjectClassType.PhysicalObject, "systemId", "OBJECT_ID_SYS_ID"),
        OBJECT_ID(false, true, TypeSearchPOJO.SearchObjectClassType.PhysicalObject, "Id", "OBJECT_ID"),
        OBJECT_NAME(true, true, TypeSearchPOJO.SearchObjectClassType.PhysicalObject, "Name", "NAME"),
        OBJECT_DESCRIPTION(false, false, TypeSearchPOJO.SearchObjectClassType.PhysicalObject, "Description", "DESCRIPTION"),
        PHYSICAL_OBJECT_TYPE(false, false, TypeSearchPOJO.SearchObjectClassType.PhysicalObject, "ObjectType", "pobjtype.stereotype"),
        PHYSICAL_OBJECT_MODEL(false, false, TypeSearchPOJO.SearchObjectClassType.PhysicalObject, "ObjectModel", "pobjmodel.stereotype"),
        PHYSICAL_OBJECT_MAKE(false, false, TypeSearchPOJO.SearchObjectClassType.PhysicalObject, "ObjectMake", "pobjmake.stereotype"),
        IDENTIFIER(false, false, TypeSearchPOJO.SearchObjectClassType.PhysicalObject, "Identifier", "po.identifier"),
        OBJECT_TIMESTAMP(true, true, TypeSearchPOJO.SearchObjectClassType.PhysicalObject, "Timestamp", "TIMESTAMP"),
        PHYSICAL_OBJECT_COLOR(false, false, TypeSearchPOJO.SearchObjectClassType.PhysicalObject, "Objectcolor", "pobjcolor.stereotype"),

        TRANSACTION_ID_SYS_ID(false, true, TypeSearchPOJO.SearchObjectClassType.Transaction, "systemId", "TRANSACTION_ID_SYS_ID"),
        TRANSACTION_ID(false, true, TypeSearchPOJO.SearchObjectClassType.Transaction, "Id", "TRANSACTION_ID"),
        BUSINESS_TIMESTAMP(false, false, TypeSearchPOJO.SearchObjectClassType.Transaction, "BusinessTimestamp", "BUSINESS_TIMESTAMP"),
        SUBMISSION_TIMESTAMP(false, false, TypeSearchPOJO.SearchObjectClassType.Transaction, "SubmissionTimestamp", "SUBMISSION_TIMESTAMP"),
        COMPLETED_TIMESTAMP(false, false, TypeSearchPOJO.SearchObjectClassType.Transaction, "CompletedTimestamp", "COMPLETED_TIMESTAMP"),
        CURRENCY_VALUE(false, false, TypeSearchPOJO.SearchObjectClassType.Transaction, "CurrencyValue", "txn.currency_value"),
        NORMALIZED_VALUE(false, false, TypeSearchPOJO.SearchObjectClassType.Transaction, "NormalizedValue", "txn.normalized_value"),
        CURRENCY_ID(false, false, TypeSearchPOJO.SearchObjectClassType.Transaction, "Currency", "curr.symbol"),
        TRANSACTION_TYPE(false, false, TypeSearchPOJO.SearchObjectClassType.Transaction, "TransactionType", "txnty.stereotype"),
        TRANSACTION_STATUS(false, false, TypeSearchPOJO.SearchObjectClassType.Transaction, "TransactionStatus", "txns.stereotype"),
        TRANSACTION_REFERENCE(true, true, TypeSearchPOJO.SearchObjectClassType.Transaction, "TransactionReference", "txn.transaction_reference"),
        TRANSACTION_TIMESTAMP(true, true, TypeSearchPOJO.SearchObjectClassType.Transaction, "Timestamp", "TIMESTAMP"),
        CHANNEL_ID(false, false, TypeSearchPOJO.SearchObjectClassType.Transaction, "Channel", "chl.stereotype"),

        PRODUCT_ID_SYS_ID(false, true, TypeSearchPOJO.SearchObjectClassType.Product, "systemId", "PRODUCT_ID_SYS_ID"),
        PRODUCT_ID(false, true, TypeSearchPOJO.SearchObjectClassType.Product, "Id", "PRODUCT_ID"),
        PRODUCT_NAME(true, true, TypeSearchPOJO.SearchObjectClassType.Product, "Name", "NAME"),
        PRODUCT_DESCRIPTION(false, false, TypeSearchPOJO.SearchObjectClassType.Product, "Description", "DESCRIPTION"),
        PRODUCT_TYPE(false, false, TypeSearchPOJO.SearchObjectClassType.Product, "ProductType", "B.STEREOTYPE"),
        LINE_OF_BUSINESS(false, false, TypeSearchPOJO.SearchObjectClassType.Product, "LineOfBusiness", "C.STEREOTYPE"),

        CARD_ID_SYS_ID(false, true, TypeSearchPOJO.SearchObjectClassType.Card, "systemId", "CARD_ID_SYS_ID"),
        CARD_ID(false, true, TypeSearchPOJO.SearchObjectClassType.Card, "Id", "CARD_ID"),
        CARD_NUMBER(true, true, TypeSearchPOJO.SearchObjectClassType.Card, "CardNumber", "CARD_NUMBER"),
        CARD_NAME(true, true, TypeSearchPOJO.SearchObjectClassType.Card, "Name", "NAME"),
        CARD_DESCRIPTION(false, false, TypeSearchPOJO.SearchObjectClassType.Card, "Description", "DESCRIPTION"),
        CARD_TYPE_ID(false, false, TypeSearchPOJO.SearchObjectClassType.Card, "CardTypeId", "CARD_TYPE_ID"),
        CARD_TIMESTAMP(true, true, TypeSearchPOJO.SearchObjectClassType.Card, "Timestamp", "TIMESTAMP"),


        /**
         * The StreetAddress identifiers carry an "SA." prefix, unlike the bare identifier columns
         * of the other types.
         */
        ADDRESS_ID_SYS_ID(false, true, TypeSearchPOJO.SearchObjectClassType.StreetAddress, "systemId", "SA.ADDRESS_ID_SYS_ID"),
        ADDRESS_ID(false, true, TypeSearchPOJO.SearchObjectClassType.StreetAddress, "Id", "SA.ADDRESS_ID"),
        ADDR_NUMBER(true, true, TypeSearchPOJO.SearchObjectClassType.StreetAddress, "Number", "SA.NUMBER"),
        ADDR_CARE_OF(true, true, TypeSearchPOJO.SearchObjectClassType.StreetAddress, "CareOf", "SA.CARE_OF"),
        ADDR_LINE1(true, true, TypeSearchPOJO.SearchObjectClassType.StreetAddress, "Line1", "SA.LINE1"),
        ADDR_LINE2(true, true, TypeSearchPOJO.SearchObjectClassType.StreetAddress, "Line2", "SA.LINE2"),
        ADDR_LINE3(true, true, TypeSearchPOJO.SearchObjectClassType.StreetAddress, "Line3", "SA.LINE3"),
        ADDR_CITY(true, true, TypeSearchPOJO.SearchObjectClassType.StreetAddress, "City", "SA.CITY"),
        ADDR_CODE(true, true, TypeSearchPOJO.SearchObjectClassType.StreetAddress, "Code", "SA.CODE"),
        ADDR_COUNTY(true, true, TypeSearchPOJO.SearchObjectClassType.StreetAddress, "County", "SA.COUNTY"),
        ADDR_STATE(true, true, TypeSearchPOJO.SearchObjectClassType.StreetAddress, "State", "SA.STATE"),
        ADDR_COUNTRY(true, true, TypeSearchPOJO.SearchObjectClassType.StreetAddress, "Country", "CO.name"),

        DOCUMENT_REF_ID(false, true, TypeSearchPOJO.SearchObjectClassType.DocumentRef, "Id", "DOCUMENT_REF_ID"),
        DOCUMENT_URI(true, true, TypeSearchPOJO.SearchObjectClassType.DocumentRef, "Uri", "URI"),
        DOCUMENT_TIMESTAMP(true, true, TypeSearchPOJO.SearchObjectClassType.DocumentRef, "Timestamp", "TIMESTAMP"),

        /**
         * These common names and column names are identical to the PhysicalObject identifier
         * entries. The lookups stay distinct only because the type differs.
         */
        PAYMENT_OBJECT_ID_SYS_ID(false, true, TypeSearchPOJO.SearchObjectClassType.PaymentInstrument, "systemId", "OBJECT_ID_SYS_ID"),
        PAYMENT_OBJECT_ID(false, true, TypeSearchPOJO.SearchObjectClassType.PaymentInstrument, "Id", "OBJECT_ID"),
        PAYMENT_INSTRUMENT_ID(false, true, TypeSearchPOJO.SearchObjectClassType.PaymentInstrument, "PaymentInstrumentId", "PAYMENT_INSTRUMENT_ID"),
        PAYMENT_INSTRUMENT_ID_SYS_ID(false, true, TypeSearchPOJO.SearchObjectClassType.PaymentInstrument, "PaymentSystemId", "PAYMENT_INSTRUMENT_ID_SYS_ID"),
        ACCOUNT_NUMBER(true, true, TypeSearchPOJO.SearchObjectClassType.PaymentInstrument, "AccountNumber", "ACCOUNT_NUMBER"),
        INSTRUMENT_NUMBER(true, true, TypeSearchPOJO.SearchObjectClassType.PaymentInstrument, "InstrumentNumber", "INSTRUMENT_NUMBER"),
        MEMOLINE(true, true, TypeSearchPOJO.SearchObjectClassType.PaymentInstrument, "MemoLine", "MEMOLINE");


        /**
         * These fields are assigned only in the constructor and read only by the static lookups
         * below. Nothing here exposes them directly.
         */
        private boolean isSearchable;
        private boolean isSortable;
        private TypeSearchPOJO.SearchObjectClassType type;
        private java.lang.String commonName;
        private java.lang.String columnName;

        SearchSortableColumnList(boolean isSearchable, boolean isSortable, TypeSearchPOJO.SearchObjectClassType type,
                            java.lang.String commonName, java.lang.String columnName) {
            this.isSearchable = isSearchable;
            this.isSortable = isSortable;
            this.type = type;
            this.commonName = commonName;
            this.columnName = columnName;
        }

        /**
         * Reports only whether the common name exists for the type. The searchable and sortable
         * flags are ignored.
         */
        public static boolean containsColumn(java.lang.String name, TypeSearchPOJO.SearchObjectClassType type) {
            // Each call to values() returns a fresh copy of all constants, and the scan is linear
            // over every type's entries. Lookup cost therefore grows with the whole list, not with
            // the entries of the queried type.
            for (SearchSortableColumnList column : values()) {
                // Matching here is case-sensitive, unlike the other three lookups, which use
                // equalsIgnoreCase. So "name" with type Account returns false here but is
                // searchable, sortable and maps to "NAME" below. A null name or a null type never
                // matches, so the result is false and no exception is thrown.
                if (column.commonName.equals(name) && column.type == type)
                    return true;
            }
            return false;
        }

        /**
         * True only if an entry with this common name, in any case, and this type exists and is
         * marked searchable. An unknown name and a known but non-searchable name both give false.
         */
        public static boolean isColumnSearchable(java.lang.String name, TypeSearchPOJO.SearchObjectClassType type) {
            for (SearchSortableColumnList column : values()) {
                if (column.commonName.equalsIgnoreCase(name) && column.type == type && column.isSearchable)
                    return true;
            }
            return false;
        }

        /**
         * Same rule as isColumnSearchable, but tested against the sortable flag.
         */
        public static boolean isColumnSortable(java.lang.String name, TypeSearchPOJO.SearchObjectClassType type) {
            for (SearchSortableColumnList column : values()) {
                if (column.commonName.equalsIgnoreCase(name) && column.type == type && column.isSortable)
                    return true;
            }
            return false;
        }

        /**
         * Maps a client-facing common name to the stored column expression for one type, matching
         * the name without regard to case. The value is returned exactly as declared, including
         * any prefix such as "AR." or "pn." and any lower-case form such as "country.name".
         */
        public static java.lang.String getColumnName(java.lang.String name, TypeSearchPOJO.SearchObjectClassType type) {
            for (SearchSortableColumnList column : values()) {
                if (column.commonName.equalsIgnoreCase(name) && column.type == type)
                    return column.columnName;
            }
            // When nothing matches, including a null name or type, the result is an empty string,
            // not null. Callers need to test for "" before using the result as a column.
            return "";
        }

		/**
		 * Individual, Organization and Party share the PARTY_ID column. Unlisted types return an
		 * empty string, and a null type throws NullPointerException.
		 */
		public static String getIdColumnName(SearchObjectClassType searchType) {
			String columnName = "";
			switch (searchType) {
			case Account:
				columnName = ACCOUNT_ID.columnName;
				break;
			case Card:
				columnName = CARD_ID.columnName;
				break;
			case PhysicalObject:
				columnName = OBJECT_ID.columnName;
				break;
			case Case:
				columnName = CASE_ID.columnName;
				break;
			case DocumentRef:
				columnName = DOCUMENT_REF_ID.columnName;
				break;
			case Event:
				columnName = EVENT_ID.columnName;
				break;
			case Group:
				columnName = GROUP_ID.columnName;
				break;
			case Individual:
				columnName = PARTY_ID.columnName;
				break;
			case Organization:
				columnName = PARTY_ID.columnName;
				break;
			case PaymentInstrument:
				columnName = PAYMENT_INSTRUMENT_ID.columnName;
				break;
			case Party:
				columnName = PARTY_ID.columnName;
				break;
			case Product:
				columnName = PRODUCT_ID.columnName;
				break;
			case StreetAddress:
				columnName = ADDRESS_ID.columnName;
				break;
			case Transaction:
				columnName = TRANSACTION_ID.columnName;
				break;
			default:
				break;
			}
			return columnName;
		}

		/**
		 * Case and DocumentRef, like any type not listed, yield an empty string, so callers must
		 * handle a blank column name. A null type throws NullPointerException from the switch.
		 */
		public static String getSysIdColumnName(SearchObjectClassType searchType) {
			String columnName = "";
			switch (searchType) {
			case Account:
				columnName = ACCOUNT_ID_SYS_ID.columnName;
				break;
			case Card:
				columnName = CARD_ID_SYS_ID.columnName;
				break;
			case Case:
				break;
			case DocumentRef:
				break;
			case Event:
				columnName = EVENT_ID_SYS_ID.columnName;
				break;
			case Group:
				columnName = GROUP_ID_SYS_ID.columnName;
				break;
			case Individual:
				columnName = PARTY_ID_SYS_ID.columnName;
				break;
			case Organization:
				columnName = PARTY_ID_SYS_ID.columnName;
				break;
			case Party:
				columnName = PARTY_ID_SYS_ID.columnName;
				break;
			case PaymentInstrument:
				columnName = PAYMENT_INSTRUMENT_ID_SYS_ID.columnName;
				break;
			case Product:
				columnName = PRODUCT_ID_SYS_ID.columnName;
				break;
			case StreetAddress:
				columnName = ADDRESS_ID_SYS_ID.columnName;
				break;
			case Transaction:
				columnName = TRANSACTION_ID_SYS_ID.columnName;
				break;
			case PhysicalObject:
				columnName = OBJECT_ID_SYS_ID.columnName;
				break;
			default:
				break;
			}
			return columnName;

		}

		/**
		 * Returns null, not an empty list, when no column has this type, so callers must check for
		 * null. Matches are kept in declaration order.
		 */
		public static List<SearchSortableColumnList> getColumnsByType(SearchObjectClassType type) {
			List<SearchSortableColumnList> list = null;
			for (SearchSortableColumnList col : SearchSortableColumnList.values()) {
				if (col.type == type) {
					if (list == null)
						list = new ArrayList<SearchSortableColumnList>();
					list.add(col);
				}
			}
			return list;
		}

		/**
		 * A null type lists every column, and no match gives an empty list, never null. Every
		 * constant needs a non-null type, since its toString() is called.
		 */
		public static List<SearchableSortable> listColumns(SearchObjectClassType type) {
			List<SearchableSortable> list = new ArrayList<SearchableSortable>();

			if (type == null) {
				for (SearchSortableColumnList col : SearchSortableColumnList
						.values()) {
					SearchableSortable pojo = new SearchableSortable();
					pojo.setType(col.type.toString());
					pojo.setCommonName(col.commonName);
					pojo.setIsSearchable(col.isSearchable);
					list.add(pojo);
				}
			} else {
				for (SearchSortableColumnList col : SearchSortableColumnList
						.values()) {
					if (col.type == type) {
						SearchableSortable pojo = new SearchableSortable();
						pojo.setType(col.type.toString());
						pojo.setCommonName(col.commonName);
						pojo.setIsSearchable(col.isSearchable);
						list.add(pojo);
					}
				}
			}
			return list;

		}
    }
}
