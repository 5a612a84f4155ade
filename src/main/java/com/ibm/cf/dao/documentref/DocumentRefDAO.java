/*
 * Reads and writes document reference rows in CFDOC.DOCUMENT_REF, along with their properties,
 * fraud assessments and value assessments. Overloads without a Connection borrow a pooled
 * connection, turn off auto-commit, call the Connection overload and return the connection in
 * finally. Of these, only insertOrUpdate commits or rolls back. Core loads fill the id, URI,
 * timestamp and properties, and full loads add assessments on top. search wraps caller-supplied
 * SQL fragments in a ROWNUMBER query to return one page.
 */
package com.ibm.cf.dao.documentref;

import com.ibm.cf.CFConstants;
import com.ibm.cf.CFMLogger;
import com.ibm.cf.CFReason;
import com.ibm.cf.G11NUtils;
import com.ibm.cf.ObjectType;
import com.ibm.cf.common.util.StringUtils;
import com.ibm.cf.common.util.Utils;
import com.ibm.cf.dao.common.FederatedReferenceMappingDAO;
import com.ibm.cf.dao.common.FraudAssessmentDAO;
import com.ibm.cf.dao.common.PropertyDAO;
import com.ibm.cf.dao.common.ValueAssessmentDAO;
import com.ibm.cf.dao.common.pojo.FederatedReferenceMappingPojo;
import com.ibm.cf.dao.documentref.pojo.DocumentRef;
import com.ibm.cf.dao.utils.DAOException;
import com.ibm.cf.dao.utils.DAOInputException;
import com.ibm.cf.dao.utils.DBManager;
import com.ibm.icu.util.ULocale;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLDataException;
import java.sql.SQLException;
import java.sql.SQLIntegrityConstraintViolationException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

public class DocumentRefDAO {

	public static final String COPYRIGHT = "\n\nLicensed Materials - Property of Example Corp\n\nPID 5725-P56\n\n(C) Copyright Example Corp. 2013, 2015  All Rights Reserved\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nExample Corp.\n\n";
	private static final String CLS = DocumentRefDAO.class.getName();
	private static final CFMLogger _logger = CFMLogger
			.getLogger(DocumentRefDAO.class.getPackage().getName());
	/**
	 * A message key, not display text. G11NUtils resolves it for the request locale, and the
	 * result fills the object-type argument of the constraint-violation and input-too-large
	 * errors.
	 */
	private static final String OBJECT_TYPE_STRING = "OBJECT_TYPE_DOCUMENT_REFERENCE";

	/**
	 * ROWNUM numbers rows by DOCUMENT_REF_ID whatever orderClause says; the paging filter in
	 * search numbers the fetched rows in orderClause's order instead. selectColumns is appended after the trailing space, so it must
	 * begin with a comma.
	 */
	private static final String BASE_SELECT = "SELECT INT(ROWNUMBER() OVER(ORDER BY DR.DOCUMENT_REF_ID ASC)) as ROWNUM, "
											+ "DR.DOCUMENT_REF_ID, DR.URI, DR.TIMESTAMP ";
	/**
	 * Aliases the table as DR, which the BASE_SELECT columns rely on. getFrom hands this string to
	 * callers building search clauses.
	 */
	private static final String BASE_FROM = "FROM CFDOC.DOCUMENT_REF DR ";

	/**
	 * Loads the core row, then attaches assessments on the same connection. An unknown id yields
	 * null and skips both lookups. The fraud lookup is keyed by requestingId and the row id. Value
	 * assessments are keyed by the row id and its system id, which the core load sets to -1.
	 */
	public static DocumentRef getFullDocumentRefById(Connection con,
			ULocale locale, long documentRefId, Long requestingId)
			throws DAOException {

		DocumentRef documentRef = null;
		documentRef = getCoreDocumentRefById(con, Long.valueOf(documentRefId), requestingId);
		if (documentRef != null && documentRef.getId() != null
				&& documentRef.getSystemId() != null) {
			documentRef.setFraudAssessments(FraudAssessmentDAO
					.getLatestByContext(
							con,
							FraudAssessmentDAO.FraudAssessmentType.DOCUMENTREF,
							requestingId,
							documentRef.getId()));

			documentRef.setValueAssessments(ValueAssessmentDAO.getById(con,
					locale, ValueAssessmentDAO.ValueAssessmentType.DOCUMENTREF, documentRef
							.getId(), documentRef.getSystemId()));
		}
		return documentRef;
	}

	/**
	 * Same assembly as the id variant, but found by URI. With no requesting id available, the
	 * fraud lookup passes the row's system id (-1) in that position.
	 */
	public static DocumentRef getFullDocumentRefByUri(Connection con,
			ULocale locale, String uri) throws DAOException {

		DocumentRef documentRef = null;
		documentRef = getCoreDocumentRefByUri(con, uri);
		if (documentRef != null && documentRef.getId() != null
				&& documentRef.getSystemId() != null) {
			documentRef.setFraudAssessments(FraudAssessmentDAO
					.getLatestByContext(con, FraudAssessmentDAO.FraudAssessmentType.DOCUMENTREF,
							documentRef.getSystemId(), documentRef.getId()));

			documentRef.setValueAssessments(ValueAssessmentDAO.getById(con,
					locale, ValueAssessmentDAO.ValueAssessmentType.DOCUMENTREF, documentRef
							.getId(), documentRef.getSystemId()));
		}
		return documentRef;
	}

	/**
	 * Borrows a pooled connection, disables auto-commit and returns the connection in finally,
	 * without committing. SQLExceptions become DATABASE_ERROR, and other exceptions become
	 * UNKNOWN_ERROR carrying their localized message. documentRefId is unboxed, so it must not be
	 * null.
	 */
	public static DocumentRef getFullDocumentRefById(ULocale locale,
			Long documentRefId, Long requestingId) throws DAOException {
		Connection con = null;
		try {
			con = DBManager.getConnection();
			con.setAutoCommit(false);
			DocumentRef documentRef = getFullDocumentRefById(con, locale,
					documentRefId.longValue(), requestingId);
			return documentRef;
		} catch (SQLException e) {
			Utils.logException(_logger, CLS, "getFullDocumentRefById", null, e);
			throw new DAOException(CFReason.DATABASE_ERROR);
		} catch (Exception e) {
			CFReason.UNKNOWN_ERROR.log(new Object[] { e.getLocalizedMessage() },
					e, _logger, CLS, "getFullDocumentRefById");
			throw new DAOException(CFReason.UNKNOWN_ERROR,
					new Object[] { e.getLocalizedMessage() });
		} finally {
			DBManager.returnConnection(con);
		}
	}

	public static DocumentRef getFullDocumentRefByUri(ULocale locale,
			String uri) throws DAOException {
		Connection con = null;
		try {
			con = DBManager.getConnection();
			con.setAutoCommit(false);
			DocumentRef documentRef = getFullDocumentRefByUri(con, locale, uri);
			return documentRef;
		} catch (SQLException e) {
			Utils.logException(_logger, CLS, "getFullDocumentRefByUri", null, e);
			throw new DAOException(CFReason.DATABASE_ERROR);
		} catch (Exception e) {
			CFReason.UNKNOWN_ERROR.log(new Object[] { e.getLocalizedMessage() },
					e, _logger, CLS, "getFullDocumentRefByUri");
			throw new DAOException(CFReason.UNKNOWN_ERROR,
					new Object[] { e.getLocalizedMessage() });
		} finally {
			DBManager.returnConnection(con);
		}
	}

	/**
	 * Same wrapper pattern as the others, except that its UNKNOWN_ERROR carries no message
	 * arguments.
	 */
	public static DocumentRef getCoreDocumentRefById(Long documentRefId,
			Long requestingId) throws DAOException {
		Connection con = null;
		try {
			con = DBManager.getConnection();
			con.setAutoCommit(false);
			DocumentRef documentRef = getCoreDocumentRefById(con,
					documentRefId, requestingId);
			return documentRef;
		} catch (SQLException e) {
			Utils.logException(_logger, CLS, "getCoreDocumentRefById", null, e);
			throw new DAOException(CFReason.DATABASE_ERROR);
		} catch (Exception e) {
			CFReason.UNKNOWN_ERROR.log(new Object[] { e.getLocalizedMessage() },
					e, _logger, CLS, "getCoreDocumentRefById");
			throw new DAOException(CFReason.UNKNOWN_ERROR);
		} finally {
			DBManager.returnConnection(con);
		}
	}

	public static DocumentRef getCoreDocumentRefByUri(String uri)
			throws DAOException {
		Connection con = null;
		try {
			con = DBManager.getConnection();
			con.setAutoCommit(false);
			DocumentRef documentRef = getCoreDocumentRefByUri(con, uri);
			return documentRef;
		} catch (SQLException e) {
			Utils.logException(_logger, CLS, "getCoreDocumentRefByUri", null, e);
			throw new DAOException(CFReason.DATABASE_ERROR);
		} catch (Exception e) {
			CFReason.UNKNOWN_ERROR.log(new Object[] { e.getLocalizedMessage() },
					e, _logger, CLS, "getCoreDocumentRefByUri");
			throw new DAOException(CFReason.UNKNOWN_ERROR,
					new Object[] { e.getLocalizedMessage() });
		} finally {
			DBManager.returnConnection(con);
		}
	}

	/**
	 * Reads one row by primary key and returns null when there is none. A loaded row gets system
	 * id -1, so the checks that follow pass whenever a row was found, and its properties are
	 * loaded on the same connection. The timestamp becomes an ISO-format string. The result set
	 * and statement close in finally, even if the property load fails.
	 */
	public static DocumentRef getCoreDocumentRefById(Connection con,
			Long documentRefId, Long requestingId) throws DAOException {
		DocumentRef documentRef = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		String sqlStmt = null;
		try {
			sqlStmt = "SELECT DR.DOCUMENT_REF_ID, DR.URI, DR.TIMESTAMP FROM CFDOC.DOCUMENT_REF DR"
					+ " WHERE DR.DOCUMENT_REF_ID = ?";
			stmt = con.prepareStatement(sqlStmt);
			stmt.setLong(1, documentRefId);
			rs = stmt.executeQuery();
			if (rs.next()) {
				documentRef = new DocumentRef();
				documentRef.setId(rs.getLong("DOCUMENT_REF_ID"));
				documentRef.setUri(rs.getString("URI"));
				documentRef.setSystemId(-1L);
				documentRef.setTimestamp(StringUtils.convertToISOFormat(
						DBManager.getGeneratedTimestamp(rs, "TIMESTAMP")));
			}
			if (documentRef != null && documentRef.getId() != null
					&& documentRef.getSystemId() != null) {
				documentRef.setProperties(PropertyDAO.getAll(con,
						PropertyDAO.PropertyLookupType.DOCUMENT_REF_PROPERTY,
						documentRef.getId()));
			}
		} catch (SQLException e) {
			Utils.logException(_logger, CLS, "getCoreDocumentRefById", sqlStmt,
					e);
			throw new DAOException(CFReason.DATABASE_ERROR);
		} finally {
			DBManager.close(rs);
			DBManager.close(stmt);
		}
		return documentRef;
	}

	/**
	 * Mirrors the id lookup but matches on URI. If several rows share a URI, only the first one
	 * returned is used, and with no ORDER BY the database picks which one that is.
	 */
	public static DocumentRef getCoreDocumentRefByUri(Connection con, String uri)
			throws DAOException {
		DocumentRef documentRef = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		String sqlStmt = null;
		try {
			sqlStmt = "SELECT DR.DOCUMENT_REF_ID, DR.URI, DR.TIMESTAMP FROM CFDOC.DOCUMENT_REF DR"
					+ " WHERE DR.URI = ?";
			stmt = con.prepareStatement(sqlStmt);
			stmt.setString(1, uri);
			rs = stmt.executeQuery();
			if (rs.next()) {
				documentRef = new DocumentRef();
				documentRef.setId(rs.getLong("DOCUMENT_REF_ID"));
				documentRef.setUri(rs.getString("URI"));
				documentRef.setSystemId(-1L);
				documentRef.setTimestamp(StringUtils.convertToISOFormat(
						DBManager.getGeneratedTimestamp(rs, "TIMESTAMP")));
			}
			if (documentRef != null && documentRef.getId() != null
					&& documentRef.getSystemId() != null) {
				documentRef.setProperties(PropertyDAO.getAll(con,
						PropertyDAO.PropertyLookupType.DOCUMENT_REF_PROPERTY,
						documentRef.getId()));
			}
		} catch (SQLException e) {
			Utils.logException(_logger, CLS, "getCoreDocumentRefByUri", sqlStmt,
					e);
			throw new DAOException(CFReason.DATABASE_ERROR);
		} finally {
			DBManager.close(rs);
			DBManager.close(stmt);
		}
		return documentRef;
	}

	/**
	 * Marks the transaction boundary for a standalone save. isSuccess is set only after the inner
	 * call returns, so the row, properties and value assessments are committed together or rolled
	 * back together. DAO exceptions pass through unchanged.
	 */
	public static DocumentRef insertOrUpdate(ULocale locale,
			DocumentRef documentRef) throws DAOException, DAOInputException {
		if (_logger.isLoggable(Level.FINE)) {
			_logger.entering(CLS, "insertOrUpdate", documentRef);
		}
		Connection con = null;
		boolean isSuccess = false;
		try {
			con = DBManager.getConnection();
			con.setAutoCommit(false);
			documentRef = insertOrUpdate(con, locale, documentRef);
			isSuccess = true;
		} catch (DAOInputException e) {
			throw e;
		} catch (DAOException e) {
			throw e;
		} catch (SQLException e) {
			Utils.logException(_logger, CLS, "insertOrUpdate", null, e);
			throw new DAOException(CFReason.DATABASE_ERROR);
		} finally {
			DBManager.commitOrRollback(con, isSuccess);
			DBManager.returnConnection(con);
		}
		return documentRef;
	}

	/**
	 * Decides between insert and update, writes the row, then replaces the dependent data on the
	 * caller's connection without committing. The argument itself is mutated and returned: its id
	 * is filled after an insert or a remote-key match, and its system id ends as
	 * LOCAL_FEDERATION_ID.
	 */
	public static DocumentRef insertOrUpdate(Connection con, ULocale locale,
			DocumentRef documentRef) throws DAOException, DAOInputException {
		if (_logger.isLoggable(Level.FINE)) {
			Object[] parms = { con, documentRef };
			_logger.entering(CLS, "insertOrUpdate", parms);
		}
		if (documentRef == null) {
			throw new DAOInputException(CFReason.MISSING_ARG,
					new String[] { "documentRef" });
		}
		boolean isInsert = false;
		Long documentRefId = documentRef.getId();
		Long systemId = documentRef.getSystemId();
		String remotekey = documentRef.getRemoteKey();
		// The reference counts as new when there is no id and no usable remote key. A key of only
		// spaces counts as missing because of trim.
		if ((documentRefId == null) && ((systemId == null) || (remotekey == null) || (remotekey.trim().length() == 0))) {
			isInsert = true;
		} else if (documentRefId != null
				&& CFConstants.LOCAL_FEDERATION_ID.equals(systemId)) {
			if (!isExist(con, documentRefId.longValue())) {
				CFReason.OBJECT_NOT_FOUND.log(new String[]{String.valueOf(documentRefId)}, _logger, CLS, "insertOrUpdate");
				throw new DAOInputException(CFReason.OBJECT_NOT_FOUND, new String[] { String.valueOf(documentRefId) });
			}
		}
		else if (documentRefId == null && systemId != null && remotekey != null && remotekey.trim().length() != 0) {
			// A remote key is translated through the federated mapping. A match becomes an update
			// of the mapped local row and records the remote system. A mapping of another object
			// type is rejected, and no mapping at all means insert.
			FederatedReferenceMappingPojo fedRefMapping = FederatedReferenceMappingDAO.getLocalObjectId(con, ObjectType.DOCUMENTREF.value(), systemId, remotekey);
			if (fedRefMapping != null) {
				if (!fedRefMapping.getObjectType().equals(ObjectType.DOCUMENTREF.value())) {
					CFReason.RK_MISMATCHING_TYPE.log(new String[] { remotekey }, _logger, CLS, "insertOrUpdate");
					throw new DAOInputException(CFReason.RK_MISMATCHING_TYPE, new Object[] { remotekey, ObjectType.DOCUMENTREF.value(), fedRefMapping.getObjectType() });
				}
				documentRefId = fedRefMapping.getObjectId();
				documentRef.setId(documentRefId);
				documentRef.setSystemId(CFConstants.LOCAL_FEDERATION_ID);
				documentRef.setRemoteSystemId(fedRefMapping.getSystemId());
			} else {
				isInsert = true;
			}
		}
		insertOrUpdateDocumentRef(con, locale, documentRef, isInsert);
		if ( isInsert ) {
			// insertOrUpdateDocumentRef stored the generated key in documentRef, so the local id
			// is refreshed here. Without this, PropertyDAO would receive null for a new row.
			documentRefId = documentRef.getId();
		}
		documentRef.setSystemId(CFConstants.LOCAL_FEDERATION_ID);
		PropertyDAO.upsert(con, locale, documentRefId,
				PropertyDAO.PropertyType.DOCUMENT_REF_PROPERTY, documentRef.getProperties());
		// Deleting before inserting leaves exactly the value assessments carried by this call.
		// Properties are merged through upsert instead.
		ValueAssessmentDAO.deletePrevValAssessments(con,
				ValueAssessmentDAO.ValueAssessmentType.DOCUMENTREF, documentRef.getId(), documentRef.getSystemId());
		ValueAssessmentDAO.insert(con, locale, documentRef.getValueAssessments(),
				ValueAssessmentDAO.ValueAssessmentType.DOCUMENTREF, documentRef.getId(), documentRef.getSystemId());
		_logger.exiting(CLS, "insertOrUpdate", documentRef);
		return documentRef;
	}

	/**
	 * Counts the rows matching the key, and zero gives false. On SQLException it adds the
	 * statement, error code, SQL state and message to DATABASE_ERROR.
	 */
	private static boolean isExist(Connection con, long documentRefId) throws DAOException {
		_logger.entering(CLS, "isExist", new Object[] { con, Long.valueOf(documentRefId) });
		String sqlStmt = null;
		boolean retValue = true;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			int i = 0;
			sqlStmt = "SELECT DOCUMENT_REF_ID FROM CFDOC.DOCUMENT_REF"
					+ " WHERE DOCUMENT_REF_ID = ?";
			_logger.fine(sqlStmt);
			int parmCount = 1;
			stmt = con.prepareStatement(sqlStmt);
			DBManager.setLong(stmt, parmCount++, documentRefId);

			rs = stmt.executeQuery();
			while (rs.next()) {
				i++;
			}
			if (i == 0) retValue = false;
		} catch (SQLException e) {
			Utils.logException(_logger, CLS, "isExist", sqlStmt, e);
			Object[] messageArgs = {
					sqlStmt, 
					Integer.valueOf(e.getErrorCode()),
					e.getSQLState(), 
					e.getMessage() 
			};
			throw new DAOException(CFReason.DATABASE_ERROR, messageArgs);
		} finally {
			DBManager.close(rs);
			DBManager.close(stmt);
		}
		_logger.exiting(CLS, "isExist");
		return retValue;
	}
	
	/**
	 * Writes only the URI column. Parameters bind in order: the URI first, then the id for an
	 * update.
	 */
	private static void insertOrUpdateDocumentRef(Connection con,
			ULocale locale, DocumentRef documentRef, boolean isInsert)
			throws DAOException, DAOInputException {
		if (_logger.isLoggable(Level.FINER)) {
			Object[] parameters = { con, documentRef, Boolean.valueOf(isInsert) };
			_logger.entering(CLS, "insertOrUpdateDocumentRef", parameters);
		}
		PreparedStatement stmt = null;
		String sqlStmt = null;
		ResultSet rs = null;
		try {
			if (isInsert) {
				sqlStmt = "INSERT INTO CFDOC.DOCUMENT_REF"
					+ " (URI)"
					+ " VALUES (?)";
			} else {
				sqlStmt = "UPDATE CFDOC.DOCUMENT_REF"
					+ " SET URI = ? WHERE DOCUMENT_REF_ID = ?";
			}
			sqlStmt = sqlStmt.toString();
			_logger.fine(sqlStmt);
			stmt = con.prepareStatement(sqlStmt,
					Statement.RETURN_GENERATED_KEYS);
			int paramterIndex = 1;
			DBManager.setString(stmt, paramterIndex++, documentRef.getUri());
			if (!isInsert) {
				DBManager.setLong(stmt, paramterIndex++, documentRef.getId());
			}
			stmt.execute();

			// Both statements request generated keys. When a key row is present, its first column
			// replaces documentRef's id.
			rs = stmt.getGeneratedKeys();
			if ((rs != null) && (rs.next())) {
				documentRef.setId(DBManager.getLong(rs, 1));
			}
			documentRef.setSystemId(CFConstants.LOCAL_FEDERATION_ID);
		} catch (SQLIntegrityConstraintViolationException e) {
			Utils.logException(_logger, CLS, "insertOrUpdateDocumentRef",
					sqlStmt, e);
			throw new DAOInputException(
					CFReason.DATABASE_CONSTRAINT_VIOLATION, new Object[] { G11NUtils.getMessage(locale, OBJECT_TYPE_STRING)});
		} catch (SQLDataException e) {
			Utils.logException(_logger, CLS, "insertOrUpdateDocumentRef",
					sqlStmt, e);
			throw new DAOInputException(
					CFReason.DATABASE_INPUT_TOO_LARGE_ERROR, new Object[] { G11NUtils.getMessage(locale, OBJECT_TYPE_STRING) });
		} catch (SQLException e) {
			Utils.logException(_logger, CLS, "insertOrUpdateDocumentRef",
					sqlStmt, e);
			throw new DAOException(CFReason.DATABASE_ERROR);
		} finally {
			DBManager.close(rs);
			DBManager.close(stmt);
		}
		_logger.exiting(CLS, "insertOrUpdateDocumentRef");
	}

	/**
	 * Returns one page of document references with their properties. It returns null without
	 * querying when whereClause is null or empty. orderClause is appended directly after
	 * whereClause, so it must start with a space or be empty.
	 */
	public static List<DocumentRef> search(Connection con,
			String selectColumns, String fromClause, String whereClause,
			String orderClause, Map<Integer, String> parameterMap,
			boolean fullLoad, long pageNum, long pageSize) throws DAOException {
		String m = "search";
		String selectClause = BASE_SELECT;
		// lastRow bounds both the inner fetch and the page filter. For pageNum 20 and pageSize 10,
		// lastRow is 31, so rows 21 through 31 are kept, which is up to pageSize + 1 rows.
		long lastRow = pageNum + pageSize + 1;
		if (_logger.isLoggable(java.util.logging.Level.FINER)) {
			Object[] parms = { con, selectColumns, fromClause, whereClause, orderClause,
					parameterMap, Boolean.valueOf(fullLoad), Long.valueOf(pageNum),
					Long.valueOf(pageSize) };
			_logger.entering(CLS, m, parms);
		}
		if (whereClause == null || whereClause.isEmpty()) {
			return null;
		}
		
		if (selectColumns != null) {
			selectClause = BASE_SELECT + selectColumns;
		}

		List<DocumentRef> documentRefs = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		StringBuilder select = new StringBuilder();
		fromClause = BASE_FROM + fromClause;
		try {
			// ORDER OF Y numbers the inner rows in the order the inner query produced them, so
			// PAGE_ROW follows orderClause.
			select.append("SELECT X.* FROM (SELECT Y.*, ROWNUMBER() OVER(ORDER BY ORDER OF Y) AS PAGE_ROW FROM (");
			select.append(selectClause + fromClause + " WHERE " + whereClause + orderClause);
			select.append(" FETCH FIRST ").append(lastRow).append(" ROWS ONLY ");
			select.append(") Y) X ");
			select.append("WHERE PAGE_ROW BETWEEN ").append(pageNum + 1)
					.append(" AND ").append(lastRow);
			stmt = con.prepareStatement(select.toString());
			// Every value is bound with setString at its map key. The keys must match the ?
			// markers in the caller's fragments, which are otherwise concatenated unchanged.
			for (Integer index : parameterMap.keySet()) {
				stmt.setString(index, parameterMap.get(index));
				if (_logger.isLoggable(Level.FINE)) {
					StringBuilder logLine = new StringBuilder();
					logLine.append(", index: ").append(index);
					logLine.append(", parm: ").append(parameterMap.get(index));
					_logger.logp(Level.FINE, CLS, m, logLine.toString());
				}
			}
			_logger.fine(select.toString());
			rs = stmt.executeQuery();
			documentRefs = processMultipleResultSet(con, rs, fullLoad, false);
		} catch (SQLException e) {
			// SQLCODE -302 yields an empty list instead of an error
			if (e.getErrorCode() != -302) {
				Utils.logException(_logger, CLS, "doSearch", select.toString(),
						e);
				throw new DAOException(CFReason.DATABASE_ERROR);
			}
			documentRefs = new ArrayList<DocumentRef>();
		} finally {
			DBManager.close(rs);
			DBManager.close(stmt);
		}
		_logger.exiting(CLS, m);
		return documentRefs;
	}

	/**
	 * Builds a DocumentRef from each remaining row, with system id -1 and properties loaded
	 * through one PropertyDAO call per row. An empty result set gives an empty list, not null.
	 */
	private static List<DocumentRef> processMultipleResultSet(Connection con,
			ResultSet rs, boolean fullLoad, boolean singleTransaction)
			throws DAOException {
		List<DocumentRef> returnList = new ArrayList<DocumentRef>();
		DocumentRef documentRef;
		try {
			while (rs.next()) {
				documentRef = null;
				documentRef = new DocumentRef();
				documentRef.setId(Long.valueOf(rs.getLong("DOCUMENT_REF_ID")));
				documentRef.setUri(rs.getString("URI"));
				documentRef.setSystemId(-1L);
				documentRef.setTimestamp(StringUtils.convertToISOFormat(
						DBManager.getGeneratedTimestamp(rs, "TIMESTAMP")));
				// load available child elements of the document ref
				if (documentRef != null && documentRef.getId() != null
						&& documentRef.getSystemId() != null) {
					// -- Properties --
					documentRef.setProperties(PropertyDAO.getAll(con,
							PropertyDAO.PropertyLookupType.DOCUMENT_REF_PROPERTY,
							documentRef.getId()));
				}
				returnList.add(documentRef);
			}
		} catch (DAOException e) {
			throw e;
		} catch (SQLException e) {
			Utils.logException(_logger, CLS, "processMultipleResultSet", null, e);
			throw new DAOException(CFReason.DATABASE_ERROR);
		}

		return returnList;
	}

	/**
	 * Returns the first element from the multi-row reader, or null for an empty result. Every row
	 * is still read and its properties are loaded.
	 */
	private static DocumentRef processSingleResultSet(Connection con,
			ResultSet rs, boolean singleTransaction) throws DAOException,
			SQLException {
		List<DocumentRef> dr = processMultipleResultSet(con, rs, true,
				singleTransaction);
		if (dr.size() == 0) {
			return null;
		} else {
			return dr.get(0);
		}
	}

	/**
	 * Exposes the FROM fragment, including alias DR, so search clauses can refer to the same
	 * alias.
	 */
	public static String getFrom() {
		return BASE_FROM;
	}

}
