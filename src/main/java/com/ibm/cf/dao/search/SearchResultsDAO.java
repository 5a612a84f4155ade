package com.ibm.cf.dao.search;
import com.ibm.cf.CFMLogger;
import com.ibm.cf.CFReason;
import com.ibm.cf.common.util.Utils;
import com.ibm.cf.dao.common.pojo.GenericDataPOJO;
import com.ibm.cf.dao.config.SystemPropertyDAO;
import com.ibm.cf.dao.config.pojo.SystemPropertyStereoTypePOJO;
import com.ibm.cf.dao.search.pojo.SearchResultsPOJO;
import com.ibm.cf.dao.utils.DAOException;
import com.ibm.cf.dao.utils.DBManager;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashSet;
import java.util.Set;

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

}
