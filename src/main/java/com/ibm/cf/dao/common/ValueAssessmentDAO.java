/*
 * Reads, deletes and inserts value-assessment rows in one of several fact tables, chosen by a
 * ValueAssessmentType that supplies the table, the key column and the system-id column. getById
 * joins the chosen table with CFFACT.VALUE_ASSESSMENT_TYPE so that each row carries its type
 * stereotype. insert goes the other way, turning each stereotype into a type id through
 * GenericTypeDAO before writing. deletePrevValAssessments removes every row for a key and system
 * id, so calling it before insert replaces that set instead of adding to it. Every method works on
 * a caller's Connection and closes only the statements and result sets it opens.
 */
package com.ibm.cf.dao.common;

import com.ibm.cf.CFException;
import com.ibm.cf.CFMLogger;
import com.ibm.cf.CFReason;
import com.ibm.cf.common.util.StringUtils;
import com.ibm.cf.common.util.Utils;
import com.ibm.cf.dao.common.pojo.GenericTypePOJO;
import com.ibm.cf.dao.common.pojo.StereotypeLookupType;
import com.ibm.cf.dao.common.pojo.ValueAssessment;
import com.ibm.cf.dao.common.pojo.ValueAssessments;
import com.ibm.cf.dao.utils.DAOException;
import com.ibm.cf.dao.utils.DAOInputException;
import com.ibm.cf.dao.utils.DBManager;
import com.ibm.icu.util.ULocale;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.logging.Level;

/**
 * Contains various database operations associated with Value Assessment
 */
public class ValueAssessmentDAO {

	private static final String CLS = ValueAssessmentDAO.class.getName();
	
	private static final CFMLogger _logger = CFMLogger.getLogger(ValueAssessmentDAO.class.getPackage().getName());
	/**
	 * Digit limits for assessed values: insert passes both to Utils.checkValue and rejects a value
	 * that fails with VALUE_OUT_OF_BOUNDS, while getById passes the right-hand count when it reads
	 * a value.
	 */
	private static int LEFT_OF_DECIMAL = 17;
	private static int RIGHT_OF_DECIMAL = 2;
	/**
	 * Value assessment type enumeration
	 */
	public enum ValueAssessmentType 
	{
		/**
		 * Each constant names the table and the two columns that every method splices into its SQL
		 * as plain text, so these strings must be valid SQL identifiers; only the id values are
		 * bound as parameters.
		 */
		ACCOUNT ("CFFACT.ACCOUNT_VALUE_ASSESSMENT", "ACCOUNT_ID", "SYSTEM_ID"),
		CASE("CFFACT.CASE_VALUE_ASSESSMENT", "CASE_ID", "SYSTEM_ID"),
		PARTY("CFFACT.PARTY_VALUE_ASSESSMENT", "PARTY_ID", "SYSTEM_ID"),
		TRANSACTION("CFFACT.TRANSACTION_VALUE_ASSESSMENT", "TRANSACTION_ID", "SYSTEM_ID"),
		EVENT("CFFACT.EVENT_VALUE_ASSESSMENT", "EVENT_ID", "SYSTEM_ID"),
		GROUP("CFFACT.GROUP_VALUE_ASSESSMENT", "GROUP_ID", "SYSTEM_ID"),
		PHYS_OBJ("CFFACT.PHYSICAL_OBJECT_VALUE_ASSESSMENT", "OBJECT_ID", "SYSTEM_ID"),
		DOCUMENTREF("CFDOC.DOCUMENT_REF_VALUE_ASSESSMENT", "DOCUMENT_REF_ID", "SYSTEM_ID");
		
		private String tableName;
		private String key;
		private String sysId;

		private ValueAssessmentType(String tableName, String key, String sysId) {
			this.tableName = tableName;
			this.key = key;
			this.sysId = sysId;
		}

		public String getTableName() {
			return this.tableName;
		}

		public String getKey() {
			return this.key;
		}

		public String getSysId() {
			return this.sysId;
		}
	}
	
	/**
	 * Returns every assessment for one key and system id, or null rather than an empty object when
	 * no row matches. id and sysId are unboxed by setLong, so a null in either throws
	 * NullPointerException before the query runs.
	 */
	public static ValueAssessments getById(Connection connection, ULocale locale, ValueAssessmentType type, Long id, Long sysId)
			throws DAOException {
		if (_logger.isLoggable(Level.FINER)) {
			_logger.entering(CLS, "getById", new Object[] {connection, locale, type, id, sysId});
		}
		PreparedStatement statement = null;
		ResultSet resultSet = null;
		String sql = null;
		ValueAssessments valueAssessments = null;
		List<ValueAssessment> valueAssessmentList = null;
		try {
			StringBuilder sb = new StringBuilder(400);
			sb.append("SELECT VAL.VALUE_ASSESSMENT_ID, VAL.ASSESSED_VALUE,");
			sb.append("VAL.ASSESSMENT_TIMESTAMP, VAT.STEREOTYPE FROM ");
			// For PARTY the finished text reads FROM CFFACT.PARTY_VALUE_ASSESSMENT VAL INNER JOIN
			// CFFACT.VALUE_ASSESSMENT_TYPE VAT ... WHERE PARTY_ID = ? AND SYSTEM_ID = ?.
			sb.append(type.getTableName());
			sb.append(" VAL INNER JOIN CFFACT.VALUE_ASSESSMENT_TYPE VAT ON ");
			sb.append("VAL.VALUE_ASSESSMENT_TYPE_ID = VAT.VALUE_ASSESSMENT_TYPE_ID WHERE ");
			sb.append(type.getKey());
			sb.append(" = ? AND ");
			sb.append(type.getSysId());
			sb.append(" = ? ");
			sql = sb.toString();
			_logger.finer(sql);
			statement = connection.prepareStatement(sql);
			statement.setLong(1, id);
			statement.setLong(2, sysId);
			resultSet = statement.executeQuery();
			valueAssessmentList = new ArrayList<ValueAssessment>();
			while (resultSet.next()) {
				ValueAssessment valAssessment = new ValueAssessment();
				// Columns are read by position 1 to 4 in the order of the select list, so
				// reordering the SELECT means reordering these reads too.
				int param = 1;
				valAssessment.setId(DBManager.getLong(resultSet, param++));				
				valAssessment.setAssessedValue(DBManager.getBigDecimal(
						resultSet, param++, RIGHT_OF_DECIMAL));
				// The timestamp reaches callers as an ISO-format string, which is the same form
				// that insert parses back with convertFromISOFormat.
				valAssessment.setAssessmentTimeStamp(StringUtils
						.convertToISOFormat(DBManager.getTimestamp(resultSet,
								param++)));
				valAssessment.setValueAssessmentType(DBManager.getString(
						resultSet, param++));
				valueAssessmentList.add(valAssessment);
			}
			
		} catch (SQLException e) {
			Utils.logException(_logger, CLS, "getById", sql, e);
			throw new DAOException(CFReason.DATABASE_ERROR);
		} finally {
			DBManager.close(resultSet);
			DBManager.close(statement);
		}
		
		// When no row matched, the result is left as null, so callers must test for null instead
		// of an empty list.
		if (valueAssessmentList != null && valueAssessmentList.size() > 0) {
			valueAssessments = new ValueAssessments();
			valueAssessments.setValueAssessment(valueAssessmentList);
		}
		_logger.exiting(CLS, "getById", valueAssessments);
		return valueAssessments;
	}
	
	/**
	 * Deletes every row of the chosen table for the key and system id; matching no row is not an
	 * error.
	 */
	public static void deletePrevValAssessments(Connection connection,
			ValueAssessmentType type, Long keyId, Long sysId)
			throws DAOException {
		if (_logger.isLoggable(Level.FINE)) {
			_logger.entering(CLS, "deletePrevValAssessments", new Object[] { connection,
					type, keyId });
		}
		
		PreparedStatement statement = null;
		String sql = null;
		try {
			sql = "DELETE FROM " + type.getTableName() + " WHERE " + type.getKey()
					+ " = ? AND " + type.getSysId() + "= ?";
			statement = connection.prepareStatement(sql);
			int param = 1;
			DBManager.setLong(statement, param++, keyId);
			DBManager.setLong(statement, param++, sysId);
			statement.execute();
		} catch (SQLException e) {
			Utils.logException(_logger, CLS, "deletePrevValAssessments", sql, e);
			throw new DAOException(CFReason.DATABASE_ERROR);
		} finally {
			DBManager.close(statement);
		}
		_logger.exiting(CLS, "deletePrevValAssessments");		
	}
	
	/**
	 * Writes each non-null element of valAssessments as a new row under keyId and sysId, then
	 * stores the generated key in that element's id. A null valAssessments, a null list or null
	 * elements are skipped without error. If a later element fails, this method does not undo the
	 * rows it has already written.
	 */
	public static void insert(Connection connection, ULocale locale,
			ValueAssessments valAssessments, ValueAssessmentType type,
			Long keyId, Long sysId) throws DAOException, DAOInputException {
		if (_logger.isLoggable(Level.FINE)) {
			_logger.entering(CLS, "insert", new Object[] { connection, locale,
					valAssessments, keyId, sysId });
		}

		if (null != valAssessments) {
			List<ValueAssessment> list = valAssessments.getValueAssessment();
			if (null != list) {
				PreparedStatement statement = null;
				ResultSet resultSet = null;
				String sql = null;
				int param = 1;
				try {
					StringBuilder sb = new StringBuilder();
					sb.append("INSERT INTO ");
					sb.append(type.getTableName());
					sb.append(" (ASSESSED_VALUE, ASSESSMENT_TIMESTAMP, ");
					sb.append(type.getKey());
					sb.append(", ");
					sb.append(type.getSysId());
					sb.append(", VALUE_ASSESSMENT_TYPE_ID) VALUES ");
					sb.append("( ?, ?, ?, ?, ?)");
					sql = sb.toString();
					_logger.fine(sql);
					// One prepared statement is reused for every element, and
					// RETURN_GENERATED_KEYS lets each execution report the id of its new row.
					statement = connection.prepareStatement(sql,
							Statement.RETURN_GENERATED_KEYS);
					for (ValueAssessment valAssessment : list) {
						if (null != valAssessment) {
							Long typeId = null;
							// A null stereotype leaves typeId null for VALUE_ASSESSMENT_TYPE_ID. A
							// non-null stereotype that GenericTypeDAO cannot resolve stops the
							// loop with UNKNOWN_STEREOTYPE, and the remaining elements are not
							// inserted.
							if (null != valAssessment
									.getValueAssessmentType()) {
								GenericTypePOJO gtPojo = GenericTypeDAO.getByStereotype(
										connection,
										StereotypeLookupType.VALUE_ASSESSMENT_TYPE,
										valAssessment.getValueAssessmentType());
								if (null != gtPojo) {
									typeId = gtPojo.getId();
								} else {
									throw new DAOInputException(
											CFReason.UNKNOWN_STEREOTYPE,
											new Object[] {
													valAssessment
															.getValueAssessmentType(),
													StereotypeLookupType.VALUE_ASSESSMENT_TYPE
															.getTable() });
								}
							}
							// Parameters are bound again from index 1 for each element because the
							// statement is shared across iterations.
							param = 1;
							Calendar assessmentTimeStamp = StringUtils
									.convertFromISOFormat(
											"assessmentTimeStamp",
											valAssessment
													.getAssessmentTimeStamp());
							
							// The range check runs before this row is executed. Its error carries
							// the value and a column label made from the table name plus
							// .ASSESSMENT_VALUE.
							if(Utils.checkValue(valAssessment.getAssessedValue(), LEFT_OF_DECIMAL , RIGHT_OF_DECIMAL)){
							DBManager.setBigDecimal(statement, param++,
									valAssessment.getAssessedValue());
							}
							else
							{
								throw new DAOInputException(CFReason.VALUE_OUT_OF_BOUNDS, new Object[] {String.valueOf(valAssessment.getAssessedValue()), type.getTableName() + ".ASSESSMENT_VALUE"});								
							}
							DBManager.setTimestamp(statement, param++,
									assessmentTimeStamp);
							DBManager.setLong(statement, param++, keyId);
							DBManager.setLong(statement, param++, sysId);
							DBManager.setLong(statement, param++, typeId);
							statement.executeUpdate();
							// The generated-keys result set is closed at the end of each element,
							// so only one is open at a time.
							resultSet = statement.getGeneratedKeys();
							if (resultSet.next()) {
								valAssessment.setId(DBManager.getLong(
										resultSet, 1));
							}
							DBManager.close(resultSet);
							resultSet = null;
						}
					}
				} catch (CFException e) {
					throw new DAOInputException(e.getReasonCode(), e.getArgs());
				} catch (SQLException e) {
					Utils.logException(_logger, CLS, "insert", sql, e);
					throw new DAOException(CFReason.DATABASE_ERROR);
				} finally {
					DBManager.close(statement);
				}
			}
		}
		_logger.exiting(CLS, "insert");
	}	

}
