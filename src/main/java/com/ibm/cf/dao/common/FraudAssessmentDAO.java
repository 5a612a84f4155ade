/*
 * Reads, flags and inserts fraud assessment rows for several kinds of business object, where a
 * nested enum picks the assessment table and the key column that each SQL string is built from.
 * Each read comes as a pair. One overload runs on the caller's connection, which must have
 * auto-commit off. The other borrows a pooled connection, turns auto-commit off, delegates, then
 * passes true to DBManager.commitOrRollback and returns the connection. Read rows are joined to
 * their context stereotype, and any value id is resolved through GenericTypeDAO. The list insert
 * resolves each score's type, context and value to ids, checks that the target object exists and
 * inserts the row, all in one transaction.
 */
package com.ibm.cf.dao.common;

import com.ibm.cf.CFMLogger;
import com.ibm.cf.CFReason;
import com.ibm.cf.G11NUtils;
import com.ibm.cf.ObjectType;
import com.ibm.cf.common.util.StringUtils;
import com.ibm.cf.common.util.Utils;
import com.ibm.cf.dao.common.pojo.FraudAssessment;
import com.ibm.cf.dao.common.pojo.FraudAssessmentScore;
import com.ibm.cf.dao.common.pojo.FraudAssessments;
import com.ibm.cf.dao.common.pojo.GenericTypePOJO;
import com.ibm.cf.dao.common.pojo.Stereotype;
import com.ibm.cf.dao.common.pojo.StereotypeLookupType;
import com.ibm.cf.dao.utils.DAOException;
import com.ibm.cf.dao.utils.DAOInputException;
import com.ibm.cf.dao.utils.DBManager;
import com.ibm.icu.util.ULocale;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLIntegrityConstraintViolationException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

/**
 * Every member is static and the only static fields are constants and the logger, so no state
 * carries over between calls; the transaction state lives in the Connection passed in or borrowed.
 */
public class FraudAssessmentDAO {

	public final static String COPYRIGHT =
			"\n\nLicensed Materials - Property of IBM\n\nPID 5725-P56\n\n(C) Copyright IBM Corp. 2013, 2015  All Rights Reserved\n\n"
					+ "US Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\n"
					+ "IBM Corp.\n\n";

	/** The class name. */
	private static final String CLS = FraudAssessmentDAO.class.getName();
	
	/** The object type string. */
	private static final String OBJECT_TYPE_STRING = "OBJECT_TYPE_FRAUD_ASSESSMENT";
	
	/**
	 * The logger is named after the package, so CLS is passed to every entering, exiting and
	 * logException call to keep the class name in the records.
	 */
	private static final CFMLogger _logger = CFMLogger.getLogger(FraudAssessmentDAO.class.getPackage().getName());

	
	/**
	 * Returns every assessment stored for the object in the table chosen by type, each with its
	 * context text and, when set, its value stereotype. Returns null rather than an empty wrapper
	 * when nothing matches.
	 */
	public static FraudAssessments getById(Connection connection, FraudAssessmentType type, Long systemId, Long objectId) throws DAOException {
		if (_logger.isLoggable(Level.FINER)) {
			_logger.entering(CLS, "getById", new Object[] {type, systemId, objectId});
		}
		// Enforces the contract that the caller owns the transaction; the no-connection overload
		// sets auto-commit off before calling here so this check passes.
		DBManager.checkAutoCommitDisabled(connection);
		PreparedStatement ps = null;
		ResultSet rs = null;
		String sql = null;
		List<FraudAssessment> fraudAssessments = null;
		try {
			int i = 1;
			StringBuilder sb = new StringBuilder(400);
			sb.append("SELECT FRD.FRAUD_ASSESSMENT_ID, FRD.NAME, FRD.DESCRIPTION, FRD.ASSESSMENT_TIMESTAMP, FRD.ASSESSMENT_SCORE, ");
			sb.append(" FRDCXT.STEREOTYPE, FRD.FRAUD_ASSESSMENT_VALUE_ID");
			// Only the enum's table and key column are concatenated into the SQL; the ids are
			// bound as parameters below.
			sb.append(" FROM ").append(type.getTableName()).append(" FRD");
			sb.append(" INNER JOIN CFFACT.FRAUD_ASSESSMENT_CONTEXT FRDCXT ON FRD.CONTEXT_ID = FRDCXT.CONTEXT_ID");
			sb.append(" WHERE ").append(type.getKey()).append(" = ? AND SYSTEM_ID = ? ");

			sql = sb.toString();
			_logger.finer(sql);

			ps = connection.prepareStatement(sql);
			// Binding order follows the placeholders, key column first, then SYSTEM_ID. Both Longs
			// are unboxed by setLong, so a null id throws NullPointerException instead of a
			// DAOException.
			ps.setLong(i++, objectId);
			ps.setLong(i++, systemId);
			rs = ps.executeQuery();
			fraudAssessments = new ArrayList<>();
			FraudAssessment fraudAssessment = null;
			while (rs.next()) {
				fraudAssessment = new FraudAssessment();
				// The index walks the SELECT list in order: id, name, description, timestamp,
				// score, context stereotype, value id; reordering the columns means reordering
				// these reads.
				int index = 1;
				fraudAssessment.setId(DBManager.getLong(rs, index++));
				fraudAssessment.setName(DBManager.getString(rs, index++));
				fraudAssessment.setDescription(DBManager.getString(rs, index++));
				fraudAssessment.setAssessmentTimestamp(StringUtils.convertToISOFormat(DBManager.getTimestamp(rs, index++)));
				fraudAssessment.setAssessmentScore(DBManager.getDouble(rs, index++));
				// The context is read directly as text from the joined context table, so it needs
				// no separate lookup, unlike the value.
				fraudAssessment.setContext(rs.getString(index++));
				Long fraudValueId = DBManager.getLong(rs, index++);
				// The value column is nullable. When it is set, one extra GenericTypeDAO query
				// runs on the same connection while this result set is still open, so N rows can
				// cost up to N more queries.
				if (null != fraudValueId) {
					Stereotype fraudValue = new Stereotype(StereotypeLookupType.FRAUD_ASSESSMENT_VALUE);
					GenericTypePOJO fraudAssessmentValuePojo = GenericTypeDAO.getByID(connection, StereotypeLookupType.FRAUD_ASSESSMENT_VALUE,
							new long[] {fraudValueId});
					fraudValue.setValue(fraudAssessmentValuePojo.getStereotype());
					fraudAssessment.setValue(fraudValue);
				}
				fraudAssessments.add(fraudAssessment);
			}

		} catch (SQLException e) {
			Utils.logException(_logger, CLS, "getById", sql, e);
			// A database error occurred during the transaction.
			throw new DAOException(CFReason.DATABASE_ERROR);
		} finally {
			// Both resources close in finally on success and on error, result set before
			// statement.
			DBManager.close(rs);
			DBManager.close(ps);
		}
		FraudAssessments ffsmts = null;
		// An empty result maps to null, so callers test for null, not for an empty list.
		if (null != fraudAssessments && fraudAssessments.size() > 0) {
			ffsmts = new FraudAssessments();
			ffsmts.setFraudAssessment(fraudAssessments);
		}
		_logger.exiting(CLS, "getById", ffsmts);
		return ffsmts;
	}

	
	/**
	 * Like getById, but for each context it keeps only the rows whose timestamp equals that
	 * context's latest timestamp for this object. Example: context A at t1 and t2, with t2 later,
	 * and context B at t3 return A@t2 and B@t3. If two rows in one context share the latest
	 * timestamp, both are returned.
	 */
	public static FraudAssessments getLatestByContext(Connection connection, FraudAssessmentType type, Long systemId, Long objectId)
			throws DAOException {
		if (_logger.isLoggable(Level.FINER)) {
			_logger.entering(CLS, "getLatestByContext", new Object[] {connection, type, systemId, objectId});
		}
		DBManager.checkAutoCommitDisabled(connection);
		PreparedStatement ps = null;
		ResultSet rs = null;
		String sql = null;
		List<FraudAssessment> fraudAssessments = null;
		try {
			int i = 1;
			StringBuilder sb = new StringBuilder(400);
			sb.append("SELECT FRD1.FRAUD_ASSESSMENT_ID, FRD1.NAME, FRD1.DESCRIPTION, FRD1.ASSESSMENT_TIMESTAMP, FRD1.ASSESSMENT_SCORE, ");
			sb.append(" FRDCXT.STEREOTYPE, FRD1.FRAUD_ASSESSMENT_VALUE_ID FROM ").append(type.getTableName()).append(" FRD1");
			// The derived table groups this object's rows by CONTEXT_ID and takes each group's
			// maximum timestamp; the join on context and timestamp then keeps only those rows.
			sb.append(" INNER JOIN (SELECT CONTEXt_ID, MAX(ASSESSMENT_TIMESTAMP) as MAX_TS FROM ");
			sb.append(type.getTableName()).append(" WHERE ").append(type.getKey()).append(" = ? AND SYSTEM_ID = ? GROUP BY CONTEXT_ID)");
			sb.append(" as FRD2 ON FRD1.CONTEXT_ID = FRD2.CONTEXT_ID AND FRD1.ASSESSMENT_TIMESTAMP = FRD2.MAX_TS");
			sb.append(" INNER JOIN CFFACT.FRAUD_ASSESSMENT_CONTEXT FRDCXT ON FRD1.CONTEXT_ID = FRDCXT.CONTEXT_ID WHERE ");
			// The outer WHERE repeats the object and system filter, so the query has four
			// placeholders.
			sb.append(type.getKey()).append(" = ? AND SYSTEM_ID = ? ");
			sql = sb.toString();
			_logger.finer(sql);

			ps = connection.prepareStatement(sql);
			// The bind order must match the SQL: subquery object id, subquery system id, outer
			// object id, outer system id.
			ps.setLong(i++, objectId);
			ps.setLong(i++, systemId);
			ps.setLong(i++, objectId);
			ps.setLong(i++, systemId);
			rs = ps.executeQuery();
			fraudAssessments = new ArrayList<>();
			FraudAssessment fraudAssessment = null;
			while (rs.next()) {
				fraudAssessment = new FraudAssessment();
				int index = 1;
				fraudAssessment.setId(DBManager.getLong(rs, index++));
				fraudAssessment.setName(DBManager.getString(rs, index++));
				fraudAssessment.setDescription(DBManager.getString(rs, index++));
				fraudAssessment.setAssessmentTimestamp(StringUtils.convertToISOFormat(DBManager.getTimestamp(rs, index++)));
				fraudAssessment.setAssessmentScore(DBManager.getDouble(rs, index++));
				fraudAssessment.setContext(rs.getString(index++));
				Long fraudValueId = DBManager.getLong(rs, index++);
				if (null != fraudValueId) {
					Stereotype fraudValue = new Stereotype(StereotypeLookupType.FRAUD_ASSESSMENT_VALUE);
					GenericTypePOJO fraudAssessmentValuePojo = GenericTypeDAO.getByID(connection, StereotypeLookupType.FRAUD_ASSESSMENT_VALUE,
							new long[] {fraudValueId});
					fraudValue.setValue(fraudAssessmentValuePojo.getStereotype());
					fraudAssessment.setValue(fraudValue);
				}
				fraudAssessments.add(fraudAssessment);
			}

		} catch (SQLException e) {
			Utils.logException(_logger, CLS, "getLatestByContext", sql, e);
			// A database error occurred during the transaction.
			throw new DAOException(CFReason.DATABASE_ERROR);
		} finally {
			DBManager.close(rs);
			DBManager.close(ps);
		}
		FraudAssessments ffsmts = null;
		if (null != fraudAssessments && fraudAssessments.size() > 0) {
			ffsmts = new FraudAssessments();
			ffsmts.setFraudAssessment(fraudAssessments);
		}

		_logger.exiting(CLS, "getLatestByContext", ffsmts);
		return ffsmts;
	}
	
	
	/**
	 * Returns a map with exactly the keys "confirmed" and "positive". Each is true when at least
	 * one of the object's assessments with a score of exactly 1000.0 carries a value stereotype
	 * with that text. Example: stereotypes "positive" and "other" at 1000.0 give confirmed=false
	 * and positive=true; rows at any other score are ignored.
	 */
	public static Map<String,Boolean> getObjectMarkers(Connection connection, FraudAssessmentType type, Long systemId, Long objectId) throws DAOException {
		if (_logger.isLoggable(Level.FINER)) {
			_logger.entering(CLS, "getObjectMarkers", new Object[] {connection, type, systemId, objectId});
		}
		DBManager.checkAutoCommitDisabled(connection);
		PreparedStatement ps = null;
		ResultSet rs = null;
		String sql = null;
		boolean foundFraud = false;
		// Both keys are seeded with false so callers always find them, including when no row
		// matches.
		Map<String, Boolean> flags = new HashMap<String, Boolean>();
		flags.put("confirmed", false);
		flags.put("positive", false);
		try {
			int i = 1;
			StringBuilder sb = new StringBuilder(400);
			// DISTINCT returns each stereotype at most once, so the loop sees at most one row per
			// value text.
			sb.append("SELECT DISTINCT FRDVAL.STEREOTYPE FROM ").append(type.getTableName()).append(" FRD");
			sb.append(" INNER JOIN CFFACT.FRAUD_ASSESSMENT_VALUE FRDVAL ON FRD.FRAUD_ASSESSMENT_VALUE_ID = FRDVAL.FRAUD_ASSESSMENT_VALUE_ID");
			// The score is compared for exact equality with 1000.0; a row scored 999.9 does not
			// count.
			sb.append(" WHERE ").append(type.getKey()).append(" = ? AND SYSTEM_ID = ? AND ASSESSMENT_SCORE = 1000.0");
			sql = sb.toString();
			_logger.finer(sql);

			ps = connection.prepareStatement(sql);
			ps.setLong(i++, objectId);
			ps.setLong(i++, systemId);
			rs = ps.executeQuery();
			while (rs.next()) {
				int index = 1;
				String fraudValueStereotype = DBManager.getString(rs, index++);
				// String.equals is case-sensitive, so a stereotype stored as "Confirmed" would
				// leave the flag false.
				if("confirmed".equals(fraudValueStereotype)) {
					flags.put("confirmed", true); 
				}
				
				if("positive".equals(fraudValueStereotype)) {
					flags.put("positive", true); 
				}
			}

		} catch (SQLException e) {
			Utils.logException(_logger, CLS, "getObjectMarkers", sql, e);
			// A database error occurred during the transaction.
			throw new DAOException(CFReason.DATABASE_ERROR);
		} finally {
			DBManager.close(rs);
			DBManager.close(ps);
		}

		_logger.exiting(CLS, "getObjectMarkers", foundFraud);
		return flags;
	}

	
	/**
	 * Borrows a connection and runs getById in its own transaction. The DAOException thrown by the
	 * delegate passes straight through. The SQLException caught here can only come from obtaining
	 * or configuring the connection, because the delegate converts its own. The finally block
	 * passes true to commitOrRollback whether or not the read succeeded, then returns the
	 * connection.
	 */
	public static FraudAssessments getById(FraudAssessmentType type, Long systemId, Long objectId) throws DAOException {
		Connection connection = null;
		try {
			connection = DBManager.getConnection();
			connection.setAutoCommit(false);
			FraudAssessments ffsmts = getById(connection, type, systemId, objectId);
			return ffsmts;
		} catch (SQLException e) {
			Utils.logException(_logger, CLS, "getById", null, e);
			// A database error occurred during the transaction.
			throw new DAOException(CFReason.DATABASE_ERROR);
		} finally {
			DBManager.commitOrRollback(connection, true);
			DBManager.returnConnection(connection);
		}
	}
	
	
	/**
	 * Same connection handling as the getById overload above, wrapping getLatestByContext.
	 */
	public static FraudAssessments getLatestByContext(FraudAssessmentType type, Long systemId, Long objectId) throws DAOException {
		Connection connection = null;
		try {
			connection = DBManager.getConnection();
			connection.setAutoCommit(false);
			FraudAssessments ffsmts = getLatestByContext(connection, type, systemId, objectId);
			return ffsmts;
		} catch (SQLException e) {
			Utils.logException(_logger, CLS, "getLatestByContext", null, e);
			// A database error occurred during the transaction.
			throw new DAOException(CFReason.DATABASE_ERROR);
		} finally {
			DBManager.commitOrRollback(connection, true);
			DBManager.returnConnection(connection);
		}
	}
	
	
	/**
	 * Same connection handling as the getById overload above, wrapping getObjectMarkers.
	 */
	public static Map<String, Boolean> getObjectMarkers(FraudAssessmentType type, Long systemId, Long objectId) throws DAOException {
		Connection connection = null;
		try {
			connection = DBManager.getConnection();
			connection.setAutoCommit(false);
			Map<String, Boolean> kvps = getObjectMarkers(connection, type, systemId, objectId);
			return kvps;
		} catch (SQLException e) {
			Utils.logException(_logger, CLS, "getObjectMarkers", null, e);
			// A database error occurred during the transaction.
			throw new DAOException(CFReason.DATABASE_ERROR);
		} finally {
			DBManager.commitOrRollback(connection, true);
			DBManager.returnConnection(connection);
		}
	}

	/**
	 * Add a new FraudAssessment object to a specific table
	 *
	 * @param connection the database connection already opened.
	 * @param locale
	 * @param type
	 * @param systemId
	 * @param objectId
	 * @param fraudAssessment
	 * @throws DAOInputException the dAO input exception
	 * @throws DAOException the dAO exception
	 */
	public static void insert(Connection connection, ULocale locale, FraudAssessmentType type, Long systemId, Long objectId, FraudAssessment fraudAssessment)
			throws DAOInputException, DAOException {
		// Unlike the reads, this insert does not check auto-commit; commit and rollback are left
		// entirely to the caller.
		StringBuilder sb = new StringBuilder(400);
		sb.append("INSERT INTO ").append(type.getTableName());
		sb.append(" (NAME, DESCRIPTION, ASSESSMENT_SCORE, ");
		sb.append(" FRAUD_ASSESSMENT_VALUE_ID, SYSTEM_ID, ").append(type.getKey()).append(", CONTEXT_ID) ");
		sb.append("VALUES( ?, ?, ?, ?, ?, ?, ? )");

		final String sql = sb.toString();

		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			// RETURN_GENERATED_KEYS lets the new row's id be read back and written into the passed
			// fraudAssessment, which the method changes.
			ps = connection.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS);
			int i = 1;
			DBManager.setString(ps, i++, fraudAssessment.getName());
			DBManager.setString(ps, i++, fraudAssessment.getDescription());
			DBManager.setDouble(ps, i++, fraudAssessment.getAssessmentScore());
			// DBManager.setLong is used for the nullable value id. systemId and objectId go
			// through ps.setLong and are unboxed, so a null for either throws
			// NullPointerException.
			DBManager.setLong(ps, i++, fraudAssessment.getFraudAssessmentValueId());
			ps.setLong(i++, systemId);
			ps.setLong(i++, objectId);
			ps.setLong(i++, fraudAssessment.getContextId());
			
			ps.executeUpdate();
			rs = ps.getGeneratedKeys();
			// If the driver returns no generated key, the object's id is left as it was.
			if (rs.next()) {
				fraudAssessment.setId(DBManager.getLong(rs, 1));
			}
		} catch (SQLIntegrityConstraintViolationException e) {
			Utils.logException(_logger, CLS, "insert", sql, e);
			throw new DAOInputException(CFReason.DATABASE_CONSTRAINT_VIOLATION, new Object[] { G11NUtils.getMessage(locale, OBJECT_TYPE_STRING) });
		} catch (SQLException e) {
			Utils.logException(_logger, CLS, "insert", sql, e);
			// An unknown database error occurred during the transaction.
			throw new DAOException(CFReason.DATABASE_ERROR);
		} finally {
			DBManager.close(rs);
			DBManager.close(ps);
		}
	}
	
	/**
	 * 
	 * Add a new FraudAssessment object to a specific table
	 *
	 * @param locale
	 * @param fraudAssessmentScores
	 * @throws DAOInputException
	 * @throws DAOException
	 */
	public static void insert(ULocale locale, List<FraudAssessmentScore> fraudAssessmentScores) throws DAOException, DAOInputException {
		// Inserts one row per non-null score, all in one borrowed connection and one transaction;
		// null entries in the list are skipped.
		if (_logger.isLoggable(Level.FINER)) {
			_logger.entering(CLS, "insert", fraudAssessmentScores);
		}

		String sql = null;
		Connection connection = null;
		// Set only after the whole loop finishes. If any item fails, false goes to
		// commitOrRollback for the whole batch, including rows already inserted for earlier items;
		// with three scores and an unknown context on the third, the first two are not committed.
		boolean wasSuccessful = false;

		try {
			connection = DBManager.getConnection();
			connection.setAutoCommit(false);
			// A null list throws NullPointerException inside the try, so it surfaces as a
			// DAOException with UNKNOWN_ERROR.
			for (FraudAssessmentScore fraudAssessmentScore : fraudAssessmentScores) {
				if (null != fraudAssessmentScore) {
					Long objectId = fraudAssessmentScore.getId();
					Long systemId = fraudAssessmentScore.getSystemId();
					String objectType = fraudAssessmentScore.getObjectType();
					FraudAssessmentType type = null;
					// obtainFraudType throws for strings ObjectType does not recognize and returns
					// null for recognized types it has no table for; the check below turns a null
					// into UNKNOWN_OBJTYPE.
					type = obtainFraudType(objectType);

					if (null == objectType || null == type) {
						throw new DAOInputException(CFReason.UNKNOWN_OBJTYPE, new Object[] {objectType});
					}

					// create FraudAssessment instance
					FraudAssessment fraudAssessment = new FraudAssessment();

					fraudAssessment.setName(fraudAssessmentScore.getName());
					fraudAssessment.setDescription(fraudAssessmentScore.getDescription());
					// This timestamp is held only on the in-memory object, because the row
					// insert's column list does not include ASSESSMENT_TIMESTAMP.
					fraudAssessment.setAssessmentTimestamp(StringUtils.convertToISOFormat(System.currentTimeMillis()));
					fraudAssessment.setAssessmentScore(fraudAssessmentScore.getFraudAssessmentScore());
					fraudAssessment.setContext(fraudAssessmentScore.getFraudAssessmentContext());

					Stereotype fraudAssessmentValue = new Stereotype(StereotypeLookupType.FRAUD_ASSESSMENT_VALUE);
					fraudAssessmentValue.setValue(fraudAssessmentScore.getFraudAssessmentValue());
					

					fraudAssessment.setValue(fraudAssessmentValue);

					GenericTypePOJO fraudAssessmentContextPojo = null;
					GenericTypePOJO fraudAssessmentValuePojo = null;

					Stereotype valueStereotype = null;
					String contextValue = fraudAssessment.getContext();
					// A null context skips the lookup and leaves the context id unset; a context
					// text with no matching stereotype aborts the whole batch with
					// UNKNOWN_STEREOTYPE.
					if (null != contextValue) {
						fraudAssessmentContextPojo = GenericTypeDAO.getByStereotype(connection, StereotypeLookupType.FRAUD_ASSESSMENT_CONTEXT,
								contextValue);
						if (null != fraudAssessmentContextPojo) {
							fraudAssessment.setContextId(fraudAssessmentContextPojo.getId());
						} else {
							throw new DAOInputException(CFReason.UNKNOWN_STEREOTYPE,
									new Object[] {contextValue, StereotypeLookupType.FRAUD_ASSESSMENT_CONTEXT.getTable()});
						}
					}

					valueStereotype = fraudAssessment.getValueStereotype();
					if (null != valueStereotype) {
						// The value text is turned into its lookup-table id, which the row insert
						// writes as FRAUD_ASSESSMENT_VALUE_ID.
						fraudAssessmentValuePojo = GenericTypeDAO.getByStereotype(connection, StereotypeLookupType.FRAUD_ASSESSMENT_VALUE,
								valueStereotype.getValue());
						if (null != fraudAssessmentValuePojo) {
							fraudAssessment.setFraudAssessmentValueId(fraudAssessmentValuePojo.getId());
						} else {
							throw new DAOInputException(CFReason.UNKNOWN_STEREOTYPE,
									new Object[] {valueStereotype, StereotypeLookupType.FRAUD_ASSESSMENT_VALUE.getTable()});
						}
					}

					// verify whether target business object exist
					validateBusinessObject(connection, type, systemId, objectId);
					// The existence check and the insert share this connection, so both run inside
					// the same transaction.
					insert(connection, locale, type, systemId, objectId, fraudAssessment);
				}
			}
			wasSuccessful = true;
		} catch (DAOInputException ie) {
			// Input and DAO exceptions are rethrown unchanged so the broad Exception catch below
			// does not rewrap them as UNKNOWN_ERROR.
			throw ie;
		} catch (DAOException de) {
			throw de;
		} catch (SQLException e) {
			Utils.logException(_logger, CLS, "insert", sql, e);

			throw new DAOException(CFReason.DATABASE_ERROR);
		} catch (Exception e) {
			// Any other exception, such as a runtime error from a lookup, is logged and rethrown
			// as UNKNOWN_ERROR with its localized message.
			CFReason.UNKNOWN_ERROR.log(new Object[] {e.getLocalizedMessage()}, e, _logger, CLS, "insert");
			throw new DAOException(CFReason.UNKNOWN_ERROR, new Object[] {e.getLocalizedMessage()});
		} finally {
			// The transaction is ended before the connection goes back to the pool.
			DBManager.commitOrRollback(connection, wasSuccessful);
			DBManager.returnConnection(connection);
		}
	}
	
	
	/**
	 * 
	 * Validate the existence of business object
	 *
	 * @param connection
	 * @param type
	 * @param systemId
	 * @param objectId
	 * @throws DAOInputException
	 * @throws DAOException
	 */
	private static void validateBusinessObject(Connection connection, FraudAssessmentType type, Long systemId, Long objectId)
			throws DAOInputException, DAOException {
		// Picks a query that looks the object up by its id and the matching *_SYS_ID column of its
		// own table. DOCUMENTREF has no case here, but obtainFraudType never returns it, so the
		// list insert does not reach the default branch.
		_logger.entering(CLS, "validateBusinessObject", new Object[] {type, systemId, objectId});
		String sql = "";
		int sysIdColumn = 0;
		switch (type) {
		case ACCOUNT:
			sql = "SELECT ACCOUNT_ID FROM CFFACT.ACCOUNT " + " WHERE ACCOUNT_ID = ? AND ACCOUNT_ID_SYS_ID = ?";
			break;
		case PARTY:
			sql = "SELECT PARTY_ID " + " FROM CFFACT.PARTY " + " WHERE PARTY_ID = ? AND PARTY_ID_SYS_ID = ?";
			break;
		case GROUP:
			sql = "SELECT GROUP_ID FROM CFFACT.GEN_GROUP " + " WHERE GROUP_ID = ? AND GROUP_ID_SYS_ID = ?";
			break;
		case EVENT:
			sql = "SELECT EVENT_ID FROM CFFACT.EVENT " + " WHERE EVENT_ID = ? AND EVENT_ID_SYS_ID = ?";
			break;
		case TRANSACTION:
			sql = "SELECT TRANSACTION_ID FROM CFFACT.TRANSACTION_RECORDS " + " WHERE TRANSACTION_ID = ? AND TRANSACTION_ID_SYS_ID = ?";
			break;
		case PHYS_OBJ:
			sql = "SELECT OBJECT_ID FROM CFFACT.PHYSICAL_OBJECT " + " WHERE OBJECT_ID = ? AND OBJECT_ID_SYS_ID = ?";
			break;
		default:
			break;
		}
		
		// A missing object is logged as OBJECT_NOT_FOUND and then thrown as
		// UNKNOWN_BUSINESS_OBJECT, with the id, system id and type as message arguments.
		if (!doesTargetObjectExist(connection, sql, systemId, objectId)) {
			CFReason.OBJECT_NOT_FOUND.log(new String[] {String.valueOf(objectId), String.valueOf(systemId)}, _logger, CLS, "validateBusinessObject");
			throw new DAOInputException(CFReason.UNKNOWN_BUSINESS_OBJECT,
					new String[] {String.valueOf(objectId), String.valueOf(systemId), String.valueOf(type)});
		}
	}

	/**
	 * 
	 * Check if the business object already exists
	 *
	 * @param connection
	 * @param sql
	 * @param systemId
	 * @param objectId
	 * @return
	 * @throws DAOException
	 */
	private static boolean doesTargetObjectExist(Connection connection, String sql, Long systemId, Long objectId) throws DAOException {
		// Every query built in validateBusinessObject has the object id placeholder first and the
		// system id second, which is the bind order used here. Only the first row is checked, so
		// counter ends at 0 or 1.
		_logger.entering(CLS, "isExist", new Object[] {sql, systemId, objectId});
		PreparedStatement ps = null;
		ResultSet rs = null;
		int counter = 0;
		try {
			_logger.fine(sql);
			int columnIndex = 1;

			ps = connection.prepareStatement(sql);
			DBManager.setLong(ps, columnIndex++, objectId);
			DBManager.setLong(ps, columnIndex++, systemId);
			rs = ps.executeQuery();
			if (rs.next()) {
				counter++;
			}
		}

		catch (SQLException e) {
			Utils.logException(_logger, CLS, "isExist", sql, e);
			// A database error occurred during the transaction.
			throw new DAOException(CFReason.DATABASE_ERROR);
		} finally {
			DBManager.close(rs);
			DBManager.close(ps);
		}

		_logger.exiting(CLS, "isExist");
		return counter > 0;
	}

	
	/**
	 * 
	 * Getting the enum type from the corresponding string
	 *
	 * @param objectType
	 * @return
	 * @throws DAOInputException
	 */
	private static FraudAssessmentType obtainFraudType(String objectType) throws DAOInputException {
		// Maps the public object type string onto the assessment enum; PHYSICAL_OBJECT becomes
		// PHYS_OBJ. An IllegalArgumentException from fromValue becomes UNKNOWN_OBJTYPE, and
		// recognized types not listed here give null.
		FraudAssessmentType type = null;
		try {
			ObjectType objType = ObjectType.fromValue(objectType);
			switch (objType) {
			case ACCOUNT:
				type = FraudAssessmentType.ACCOUNT;
				break;
			case PARTY:
				type = FraudAssessmentType.PARTY;
				break;
			case GROUP:
				type = FraudAssessmentType.GROUP;
				break;
			case EVENT:
				type = FraudAssessmentType.EVENT;
				break;
			case TRANSACTION:
				type = FraudAssessmentType.TRANSACTION;
				break;
			case PHYSICAL_OBJECT:
				type = FraudAssessmentType.PHYS_OBJ;
				break;
			default:
				type = null;
				break;
			}
		} catch (IllegalArgumentException e) {
			throw new DAOInputException(CFReason.UNKNOWN_OBJTYPE, new Object[] {objectType});
		}
		return type;
	}

	/**
	 * The FraudAssessmentType enumeration entity to separate fraud search results belonging to different business object types
	 *
	 */
	public static enum FraudAssessmentType {
		/**
		 * Each constant pairs an assessment table with the column that holds the assessed object's
		 * id. Both strings are concatenated straight into the SQL built above. DOCUMENTREF is the
		 * only table outside the CFFACT schema and has no ObjectType mapping or existence query in
		 * this class.
		 */
		ACCOUNT("CFFACT.ACCOUNT_FRAUD_ASSESSMENT", "ACCOUNT_ID"), 
		PARTY("cffact.party_fraud_assessment", "PARTY_ID"), 
		TRANSACTION("cffact.TXN_FRAUD_ASSESSMENT", "TRANSACTION_ID"), 
		EVENT("cffact.event_fraud_assessment", "EVENT_ID"), 
		GROUP("cffact.GROUP_FRAUD_ASSESSMENT", "GROUP_ID"), 
		DOCUMENTREF("CFDOC.DOCUMENT_REF_FRAUD_ASSESSMENT", "DOCUMENT_REF_ID"), 
		PHYS_OBJ("CFFACT.PHYS_OBJ_FRAUD_ASSESSMENT", "OBJECT_ID");

		/** table name corresponding to specific object type. */
		private String tableName;

		/** table unique key. */
		private String key;

		/**
		 * Constructor
		 * 
		 * @param tableName
		 *            The table name corresponding to specific object type
		 * @param key
		 *            The table name of the unique key for such table
		 */
		private FraudAssessmentType(String tableName, String key) {
			this.tableName = tableName;
			this.key = key;
		}

		/**
		 * Getter of table
		 * 
		 * @return tableName
		 */
		public String getTableName() {
			return tableName;
		}

		/**
		 * Getter of the unique key for table
		 * 
		 * @return key
		 */
		public String getKey() {
			return key;
		}
	}
}
