/*
 * Loads cases from cffact.case_ref and adds their properties, related-object references and value
 * assessments. A single-case lookup goes from getCaseCoreById through processSingleResultSet into
 * processMultipleResultSet, which reads the core columns and properties. getCaseById then adds the
 * details through getFullCasesforSearch. search wraps BASE_SELECT and BASE_FROM around clause
 * fragments from the caller in a paging query, binds string parameters by index, and passes the
 * rows through the same reader, with full detail if asked. The overloads without a connection
 * borrow one, turn off autocommit, and in finally call commitOrRollback and return it.
 */
package com.ibm.cf.dao.cases;

import com.ibm.cf.CFConstants;
import com.ibm.cf.CFMLogger;
import com.ibm.cf.CFReason;
import com.ibm.cf.ObjectType;
import com.ibm.cf.common.util.StringUtils;
import com.ibm.cf.common.util.Utils;
import com.ibm.cf.dao.cases.pojo.AccountReferences;
import com.ibm.cf.dao.cases.pojo.Case;
import com.ibm.cf.dao.cases.pojo.CaseAccountRefPOJO;
import com.ibm.cf.dao.cases.pojo.CaseEventRefPOJO;
import com.ibm.cf.dao.cases.pojo.CaseGroupRefPOJO;
import com.ibm.cf.dao.cases.pojo.CaseObjectRefPOJO;
import com.ibm.cf.dao.cases.pojo.CasePartyRefPOJO;
import com.ibm.cf.dao.cases.pojo.CaseTxnReferencePOJO;
import com.ibm.cf.dao.cases.pojo.EventReferences;
import com.ibm.cf.dao.cases.pojo.GroupReferences;
import com.ibm.cf.dao.cases.pojo.ObjectReferences;
import com.ibm.cf.dao.cases.pojo.PartyReferences;
import com.ibm.cf.dao.cases.pojo.TransactionReferences;
import com.ibm.cf.dao.common.PropertyDAO;
import com.ibm.cf.dao.common.ValueAssessmentDAO;
import com.ibm.cf.dao.common.pojo.Properties;
import com.ibm.cf.dao.common.pojo.RelatedObject;
import com.ibm.cf.dao.utils.DAOException;
import com.ibm.cf.dao.utils.DAOInputException;
import com.ibm.cf.dao.utils.DBManager;
import com.ibm.icu.util.ULocale;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

public class CaseDAO {
	public static final String COPYRIGHT = "\n\nLicensed Materials - Property of IBM\n\nPID 5725-P56\n\n(C) Copyright IBM Corp. 2013, 2015  All Rights Reserved\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nIBM Corp.\n\n";
	private static final String CLS = CaseDAO.class.getName();
	private static final CFMLogger _logger = CFMLogger.getLogger(CaseDAO.class.getPackage().getName());

	/**
	 * The column order is fixed: ROWNUM, case_id, external ref, name, description, timestamp.
	 * processMultipleResultSet reads by position and skips ROWNUM, so any change here must be
	 * mirrored there. ROWNUM numbers rows by ascending case_id; search pages on its own row number.
	 */
	private static final String BASE_SELECT = "select INT(ROWNUMBER() OVER(ORDER BY c.case_id asc)) as ROWNUM, "
			+ "c.case_id, c.CASE_EXTERNAL_REF, trim(c.name), trim(c.description), c.timestamp ";
	/**
	 * Declares the alias c, which the join and where fragments passed to search must use; getFrom
	 * exposes it.
	 */
	private static final String BASE_FROM = "from cffact.case_ref c";

	/**
	 * Returns null when no row matches. Otherwise the details are filled into that same Case
	 * object through a one-element list.
	 */
	public static Case getCaseById(Connection con, ULocale locale, Long id) throws DAOException, SQLException,DAOInputException {
		if (_logger.isLoggable(Level.FINER))
			_logger.entering(CLS, "getCaseById", new Object[] {con, id });
		Case c = null;
		List<Case> cases = new ArrayList<Case>();
		c = getCaseCoreById(con, locale, id);
		if (c != null) {
			cases.add(c);
			getFullCasesforSearch(con, locale, cases);
		
		}

		_logger.exiting(CLS, "getCaseById", c);
		return c;
	}

	/**
	 * For each case with a non-null ID, related objects are fetched and sorted by ObjectType into
	 * six lists. Any other type matches no switch case and is dropped. A reference group is set on
	 * the case only when its list is non-empty, so a case with no links of one kind keeps that
	 * field unchanged.
	 */
	private static void getFullCasesforSearch(Connection con, ULocale locale, List<Case> cases) throws DAOException, SQLException {
		if (_logger.isLoggable(Level.FINER))
			_logger.entering(CLS, "getFullCasesforSearch", new Object[] {con, locale, cases });
		if (cases != null && cases.size() > 0) {
			for (int i = 0; i < cases.size(); i++) {
				Case c = cases.get(i);
				Long id = c.getId();
				if (id != null) {
					// Related objects are loaded with one query per case
					List<RelatedObject> relObjList = RelatedObjectsDAO.getAll(con,
							id);

					List<CasePartyRefPOJO> casePartyRefPOJOList = new ArrayList<CasePartyRefPOJO>();
					List<CaseGroupRefPOJO> caseGroupRefPOJOList = new ArrayList<CaseGroupRefPOJO>();
					List<CaseTxnReferencePOJO> caseTxnReferencePOJOList = new ArrayList<CaseTxnReferencePOJO>();
					List<CaseAccountRefPOJO> caseAccountRefPOJOList = new ArrayList<CaseAccountRefPOJO>();
					List<CaseEventRefPOJO> caseEventRefPOJOList = new ArrayList<CaseEventRefPOJO>();
					List<CaseObjectRefPOJO> caseObjectRefPOJOList = new  ArrayList<CaseObjectRefPOJO>();
					
					if (relObjList != null && relObjList.size() > 0) {
						for (RelatedObject relObj : relObjList) {
							ObjectType objectType = relObj.getObjectType();

							switch (objectType) {
							case PARTY: {
								CasePartyRefPOJO casePartyRefPOJO = new CasePartyRefPOJO();
								// Every reference gets the case ID from the loop, not from the
								// related object; the object supplies only its own ID and system
								// ID.
								casePartyRefPOJO.setCaseId(id);
								casePartyRefPOJO.setPartyId(relObj
										.getObjectID());
								casePartyRefPOJO.setSystemId(relObj
										.getSystemID());
								casePartyRefPOJOList.add(casePartyRefPOJO);
								break;
							}
							case GROUP: {
								CaseGroupRefPOJO caseGroupRefPOJO = new CaseGroupRefPOJO();
								caseGroupRefPOJO.setCaseId(id);
								caseGroupRefPOJO.setGroupId(relObj
										.getObjectID());
								caseGroupRefPOJO.setSystemId(relObj
										.getSystemID());
								caseGroupRefPOJOList.add(caseGroupRefPOJO);
								break;
							}
							case TRANSACTION: {
								CaseTxnReferencePOJO caseTxnReferencePOJO = new CaseTxnReferencePOJO();
								caseTxnReferencePOJO.setCaseId(id);
								caseTxnReferencePOJO.setTxnId(relObj
										.getObjectID());
								caseTxnReferencePOJO.setSystemId(relObj
										.getSystemID());
								caseTxnReferencePOJOList.add(caseTxnReferencePOJO);
								break;
							}
							case ACCOUNT: {
								CaseAccountRefPOJO caseAccountRefPOJO = new CaseAccountRefPOJO();
								caseAccountRefPOJO.setCaseId(id);
								caseAccountRefPOJO.setAccountId(relObj.getObjectID());
								caseAccountRefPOJO.setSystemId(relObj.getSystemID());
								caseAccountRefPOJOList.add(caseAccountRefPOJO);
								break;
							}
							case EVENT: {
								CaseEventRefPOJO caseEventRefPOJO = new CaseEventRefPOJO();
								caseEventRefPOJO.setCaseId(id);
								caseEventRefPOJO.setEventId(relObj.getObjectID());
								caseEventRefPOJO.setSystemId(relObj.getSystemID());
								caseEventRefPOJOList.add(caseEventRefPOJO);
								break;
							}
							case PHYSICAL_OBJECT:  {
								CaseObjectRefPOJO caseObjectRefPOJO = new CaseObjectRefPOJO();
								caseObjectRefPOJO.setCaseId(id);
								caseObjectRefPOJO.setObjId(relObj.getObjectID());
								caseObjectRefPOJO.setSystemId(relObj.getSystemID());
								caseObjectRefPOJOList.add(caseObjectRefPOJO);
								break;
							}
							}
						}
					}

					if (casePartyRefPOJOList != null
							&& casePartyRefPOJOList.size() > 0) {
						PartyReferences pArr = new PartyReferences();
						pArr.setPartyReferences(casePartyRefPOJOList);
						c.setPartyReferences(pArr);
					}
					if (caseGroupRefPOJOList != null
							&& caseGroupRefPOJOList.size() > 0) {
						GroupReferences gArr = new GroupReferences();
						gArr.setGroupReferences(caseGroupRefPOJOList);
						c.setGroupReferences(gArr);
					}
					if (caseTxnReferencePOJOList != null
							&& caseTxnReferencePOJOList.size() > 0) {
						TransactionReferences tArr = new TransactionReferences();
						tArr.setTransactionReferences(caseTxnReferencePOJOList);
						c.setTransactionReferences(tArr);
					}
					if (caseAccountRefPOJOList != null && caseAccountRefPOJOList.size() > 0) {
						AccountReferences aArr = new AccountReferences();
						aArr.setAccountReferences(caseAccountRefPOJOList);
						c.setAccountReferences(aArr);
					}
					if (caseEventRefPOJOList != null && caseEventRefPOJOList.size() > 0) {
						EventReferences eArr = new EventReferences();
						eArr.setEventReferences(caseEventRefPOJOList);
						c.setEventReferences(eArr);
					}					
					if (caseObjectRefPOJOList != null && caseObjectRefPOJOList.size() > 0) {
						ObjectReferences oArr = new ObjectReferences();
						oArr.setObjectReferences(caseObjectRefPOJOList);
						c.setObjectReferences(oArr);
					}	
					// Unlike the references, value assessments are always assigned, looked up for
					// the case under the local federation ID.
					c.setValueAssessments(ValueAssessmentDAO.getById(con,locale, ValueAssessmentDAO.ValueAssessmentType.CASE,id,CFConstants.LOCAL_FEDERATION_ID));
				}
			}
		}
		_logger.exiting(CLS, "getFullCasesforSearch", cases);
	}


	public static Case getCaseById(ULocale locale, Long id) throws DAOException,DAOInputException {
		Connection con = null;
		try {
			con = DBManager.getConnection();
			// Autocommit is off, so the core query, property, reference and assessment reads share
			// one transaction, which the finally block ends through commitOrRollback.
			con.setAutoCommit(false);
			return getCaseById(con, locale,id);
		} catch (SQLException sqle) {
			Utils.logException(_logger, CLS, "getCaseById", null, sqle);
			throw new DAOException(CFReason.DATABASE_ERROR);
		} finally {
			DBManager.commitOrRollback(con, true);
			DBManager.returnConnection(con);
		}
	}
	
	/**
	 * Gives the lighter view: core columns and properties, with no references or value
	 * assessments.
	 */
	public static Case getCaseCoreById(ULocale locale, Long id) throws DAOException {
		Connection con = null;
		try {
			con = DBManager.getConnection();
			con.setAutoCommit(false);
			return getCaseCoreById(con,locale, id);
		} catch (SQLException sqle) {
			Utils.logException(_logger, CLS, "getCaseCoreById", null, sqle);
			throw new DAOException(CFReason.DATABASE_ERROR);
		} finally {
			DBManager.commitOrRollback(con, true);
			DBManager.returnConnection(con);
		}
	}

	private static Case getCaseCoreById(Connection con, ULocale locale,Long id) throws DAOException {
		if (_logger.isLoggable(Level.FINER))
			_logger.entering(CLS, "getCaseCoreById", new Object[] {con, locale, id });

		Case c = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		String sql = null;
		try {
			sql = BASE_SELECT + BASE_FROM + " where c.case_id = ?";
			ps = con.prepareStatement(sql);
			// The id must be non-null, because it is unboxed to a long here.
			ps.setLong(1,id);
			_logger.fine(sql);
			rs = ps.executeQuery();
			c = processSingleResultSet(con, locale, rs);
		} catch (SQLException sqle) {
			Utils.logException(_logger, CLS, "getCaseCoreById", sql, sqle);
			throw new DAOException(CFReason.DATABASE_ERROR);
		} finally {
			DBManager.close(rs);
			DBManager.close(ps);
		}
		_logger.exiting(CLS,"getCaseCoreById",c);
		return c;
	}

	
	
	/**
	 * Reads all cases from the result set and loads their properties. Related
	 * objects and value assessments are loaded only when isGetDetailed is set.
	 */
	private static List<Case> processMultipleResultSet(Connection c,ULocale locale,
			ResultSet result, boolean isGetDetailed) throws DAOException,SQLException{
		if (_logger.isLoggable(Level.FINER))
			_logger.entering(CLS,"processMultipleResultSet",	new Object[] { c, isGetDetailed });

		List<Case> list = new ArrayList<Case>();


		while (result.next()) {
			// Positions start at 1 and are moved to 2 at once, past ROWNUM. That makes case_id
			// column 2, the external ref 3, the name 4, the description 5 and the timestamp 6.
			// Columns added by sqlSelectExtra come after 6 and are not read.
			int i = 1;
			Case casev = new Case();
			i++; // skip ROWNUM
			casev.setId(result.getLong(i++));
			casev.setCaseExternalReference(DBManager.getString(result, i++));
			casev.setName(DBManager.getString(result, i++));
			casev.setDescription(DBManager.getString(result, i++));
			// The database timestamp is turned into an ISO-format string before it is stored on
			// the case.
			casev.setTimestamp(StringUtils.convertToISOFormat(DBManager.getGeneratedTimestamp(result, i++)));		
			
			list.add(casev);
		}

		// Properties are loaded after all rows have been read
		for (Case cv : list) {
			if (cv != null) {

				Properties props = PropertyDAO.getAll(c, PropertyDAO.PropertyLookupType.CASE_PROPERTY, cv.getId());
				if (props != null) {

					cv.setProperties(props);
				}
			}
		}
		// Set by search's isGetFullCases; single-case lookups pass false and add details
		// themselves.
		if (isGetDetailed) {
			getFullCasesforSearch(c,locale, list);
		}

		 _logger.exiting(CLS, "processMultipleResultSet", list);
		 return list;
	}
	
	
	/**
	 * Takes the first case read, or null when the result set is empty. A lookup by case_id is
	 * expected to give at most one row.
	 */
	private static Case processSingleResultSet(Connection c, ULocale locale ,ResultSet result) throws DAOException,SQLException{
		
		List<Case> cases = processMultipleResultSet(c,locale,result,false);
		if (cases.size() == 0) {
			return null;
		}				
		return cases.get(0);				
		
	}

	/**
	 * Pages through matching cases. For example, offset 20 and count 10 give upperBound 31: the
	 * inner query fetches the first 31 rows, and PAGE_ROW BETWEEN 21 AND 31 keeps up to 11 of
	 * them, one more than count.
	 */
	public static List<Case> search(Connection con, ULocale locale,
			String sqlSelectExtra, String sqlJoinClause, String sqlWhereClause,
			String optionalClause, Map<Integer, String> parameters,
			boolean isGetFullCases, long offset, long count)
			throws DAOException {

		String methodName = "search";

		if (_logger.isLoggable(Level.FINER))
			_logger.entering(CLS, methodName, new Object[] {con,locale, sqlSelectExtra,
					sqlJoinClause, sqlWhereClause, optionalClause, parameters,
					isGetFullCases, offset, count });

		List<Case> list = null;
		
		// Our query is
		// SELECT X.* FROM (SELECT Y.*, ROWNUMBER() OVER(ORDER BY ORDER OF Y) AS PAGE_ROW
		// FROM (SELECT INT(ROWNUMBER() OVER(ORDER BY c.case_id asc)) as ROWNUM, c.case_id, ...
		// FROM cffact.case_ref c WHERE ... ORDER BY ...
		// FETCH FIRST offset + count + 1 ROWS ONLY) Y) X WHERE PAGE_ROW BETWEEN offset +
		// 1 AND offset + count + 1

		String sqlSelect = BASE_SELECT;
		String sqlFrom = BASE_FROM;
		long upperBound = offset + count + 1;

		// A missing or empty where clause returns null, not an empty list, and sends no SQL.
		if (sqlWhereClause == null || sqlWhereClause.isEmpty()) {
			// without a where clause nothing is returned
			return null;
		} else {
			
			
			// The extra text is appended right after the trailing space of BASE_SELECT, so it has
			// to continue the column list, for example ", x.col".
			if(sqlSelectExtra != null){
				sqlSelect = BASE_SELECT + sqlSelectExtra;
			}
	

			PreparedStatement ps = null;
			ResultSet rs = null;
			StringBuilder sql = new StringBuilder();

			// sqlJoinClause and optionalClause are joined without null checks. Callers must pass
			// empty strings, since a null would put the text "null" into the SQL. An ORDER BY, if
			// any, would go in optionalClause.
			String sqlFROMWHERE = sqlFrom + sqlJoinClause + " WHERE " + sqlWhereClause + optionalClause;

			try {

				// ORDER BY ORDER OF Y numbers PAGE_ROW in the order of the inner query. This can
				// differ from ROWNUM, which always follows case_id.
				sql.append("SELECT X.* FROM (SELECT Y.*, ROWNUMBER() OVER(ORDER BY ORDER OF Y) AS PAGE_ROW FROM (");
				sql.append(sqlSelect + sqlFROMWHERE);

				// The paging bounds are written into the SQL as literals; only the entries in
				// parameters are bound.
				sql.append(" FETCH FIRST " + upperBound + " ROWS ONLY ");

				sql.append(") Y) X ");

				sql.append("WHERE PAGE_ROW BETWEEN " + (offset + 1) + " AND "+ upperBound);

				ps = con.prepareStatement(sql.toString());

				// Each key is a 1-based JDBC parameter index and must match a ? in the supplied
				// fragments. Every value is bound as a string, and the map must be non-null.
				Iterator<Integer> it = parameters.keySet().iterator();
				Integer key = null;
				while (it.hasNext()) {
					key = it.next();
					ps.setString(key, parameters.get(key));
					
						
					if (_logger.isLoggable(Level.FINE)) {
						_logger.logp(Level.FINE, CLS, methodName,"" + ", index: " + key + ", parm: "+ parameters.get(key));
					}
					
				}
				_logger.fine(sql.toString());
				rs = ps.executeQuery();
				list = processMultipleResultSet(con,locale, rs, isGetFullCases);
				 

	
			} catch (SQLException sqle) {
				Utils.logException(_logger, CLS, "doSearch", sql.toString(), sqle);
				throw new DAOException(CFReason.DATABASE_ERROR);
			} finally {
				DBManager.close(rs);
				DBManager.close(ps);
			}
			_logger.exiting(CLS,methodName,list);
			return list;
		}
	}


	/**
	 * Lets callers build queries against the same table and alias c.
	 */
	public static String getFrom() {
		return BASE_FROM;
	}

}
