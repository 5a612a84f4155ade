/*
 * Reads, inserts, updates and deletes rows of CFFACT.FRAUD_ASSESSMENT_VALUE through static
 * methods. Each operation has two forms: one borrows a pooled connection from DBManager, and the
 * other works on a connection the caller supplies. Reads can left-join a per-locale language table
 * so that translated names and descriptions replace the base ones. Insert and delete also add or
 * remove a matching type-code row through TypeCodeDAO on the same connection, and their
 * connection-less forms wrap both steps in one transaction. SQL failures are logged and rethrown
 * as DAOException, and missing or oversized input as DAOInputException.
 */
package com.ibm.cf.dao.fraudassessment;

import com.ibm.cf.CFMLogger;
import com.ibm.cf.CFReason;
import com.ibm.cf.G11NUtils;
import com.ibm.cf.common.util.StringUtils;
import com.ibm.cf.common.util.Utils;
import com.ibm.cf.dao.common.pojo.FraudAssessmentValue;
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
import java.sql.SQLIntegrityConstraintViolationException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

public class FraudAssessmentValueDAO {

    public static final String COPYRIGHT = "\n\nLicensed Materials - Property of Example Corp.\n\nPID 5725-P56\n\n(C) Copyright Example Corp. 2013, 2015  All Rights Reserved\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nExample Corp.\n\n";

    /**
     * Class name for logging
     */
    private static final String CLS = FraudAssessmentValueDAO.class.getName();
    
    /**
     * Logger
     */
    private static final CFMLogger _logger = CFMLogger.getLogger(FraudAssessmentValueDAO.class.getPackage().getName());

	/**
	 * G11N message key for the object type name
	 */
	private static final String OBJECT_TYPE_STRING = "OBJECT_TYPE_FRAUD_ASSESSMENT_VALUE";

	/**
	 * Find all rows in cffact.fraud_assessment_value
	 * 
	 * @param locale - for G11N translations
	 * @return A list of FraudAssessmentValue objects or an empty list
	 * @throws DAOException
	 */
	public static List<FraudAssessmentValue> getFraudAssessmentValues(ULocale locale)
			throws DAOException {

		// Starts as null so the finally block still has a value to pass to returnConnection when
		// getConnection itself throws.
		Connection conn = null;

		try {
			conn = DBManager.getConnection();

            return getFraudAssessmentValues(conn, locale);
		} catch (DAOException e) {
			throw e;
		} catch (SQLException e) {
	        // No SQL text is logged here (null) because the query is built and logged by the
	        // connection-taking overload.
	        Utils.logException(_logger, CLS, "getFraudAssessmentValues", null, e);
			throw new DAOException(CFReason.DATABASE_ERROR);
		} catch (Exception e) {
	        CFReason.UNKNOWN_ERROR.log(
	                new Object[] { e.getLocalizedMessage() },
	                e,
	                _logger, CLS, "getFraudAssessmentValues");
	        throw new DAOException(CFReason.UNKNOWN_ERROR, new Object[] { e.getLocalizedMessage() });		    
		} finally {
			// Runs after the inner call has fully built the list, so the connection goes back to
			// the pool on success and on every failure path.
			DBManager.returnConnection(conn);
		}
	}

	/**
	 * Find all rows in cffact.fraud_assessment_value
	 * 
	 * @param conn - database connection
	 * @param locale - for translations
	 * @return A list of FraudAssessmentValue objects or an empty list
	 * @throws DAOException
	 */
	public static List<FraudAssessmentValue> getFraudAssessmentValues(Connection conn, ULocale locale)
			throws DAOException {
		// Stays empty when the table has no rows, so callers get an empty list rather than null.
		List<FraudAssessmentValue> result = new ArrayList<FraudAssessmentValue>();

		// Get the language table name for the locale, if any
	    String langCountryTableName = TypeCodeDAO.getLangTableName(conn, locale);

		PreparedStatement pstmt = null;
		ResultSet rs = null;

		StringBuilder sql = new StringBuilder(200);
		sql.append("SELECT A.FRAUD_ASSESSMENT_VALUE_ID, A.NAME, A.DESCRIPTION, A.STEREOTYPE, A.IS_DETECTION ");
		// Get the name and description in the requested locale
		if (langCountryTableName != null) {
	        // The translated columns become positions 6 and 7 of the result, after the five base
	        // columns.
	        sql.append(", B.NAME, B.DESCRIPTION ");
		}
        sql.append(" FROM CFFACT.FRAUD_ASSESSMENT_VALUE A ");
		if (langCountryTableName != null) {
	        // The table name is concatenated rather than bound because JDBC parameters cannot
	        // stand for identifiers. The LEFT OUTER JOIN keeps base rows that have no translation;
	        // for those rows the B columns are null.
	        sql.append(" LEFT OUTER JOIN (SELECT C.CODE_ID, C.NAME, C.DESCRIPTION FROM ").append(langCountryTableName).append(" C ");
			// The SOURCE filter limits the language table to entries for this table, using the
			// same source string that insert passes to TypeCodeDAO.insert.
			sql.append("WHERE C.SOURCE = 'CFFACT.FRAUD_ASSESSMENT_VALUE' ) AS B ON A.FRAUD_ASSESSMENT_VALUE_ID = B.CODE_ID ");
		}
		String query = sql.toString();

		try {

			pstmt = conn.prepareStatement(query);

			rs = pstmt.executeQuery();

			while (rs.next()) {
			    // The column counter restarts for each row and must follow the SELECT order: id=1,
			    // name=2, description=3, stereotype=4, is_detection=5, then translated name=6 and
			    // description=7.
			    int i = 1;
			    FraudAssessmentValue fav = new FraudAssessmentValue();
			    fav.setId(DBManager.getLong(rs, i++));
			    fav.setName(DBManager.getString(rs, i++));
			    fav.setDescription(DBManager.getString(rs, i++));
			    fav.setStereotype(DBManager.getString(rs, i++));
			    fav.setDetection(DBManager.getBoolean(rs, i++));

			    // language specific row?
				if (langCountryTableName != null) {
				    String val = DBManager.getString(rs, i++);
				    // A blank or null translation keeps the base value. For example, a row with no
				    // language entry reads B.NAME as null, so A.NAME stays as the name.
				    if (!StringUtils.isBlank(val)) {
				        fav.setName(val);
				    }
				    val = DBManager.getString(rs, i++);
				    if (!StringUtils.isBlank(val)) {
				        fav.setDescription(val);
				    }
				}
				result.add(fav);
			}
		} catch (SQLException e) {
	        Utils.logException(_logger, CLS, "getFraudAssessmentValues", query, e);
			throw new DAOException(CFReason.DATABASE_ERROR);
		} finally {
			DBManager.close(rs);
			DBManager.close(pstmt);
		}

		// Only the exit is traced here; no matching entering call is logged by this method.
		_logger.exiting(CLS, "getFraudAssessmentValues", result);
		return result;
	}

	/**
     * Insert a row into cffact.fraud_assessment_value
     * 
     * @param fraudAssessmentValue
     * @throws DAOException
     * @throws DAOInputException 
     */
    public static void insert(ULocale locale, FraudAssessmentValue fraudAssessmentValue) throws DAOException, DAOInputException {

        Connection conn = null;
        // Becomes true only after the inner insert returns, so any exception leads
        // commitOrRollback to undo both the fraud row and its type-code row.
        boolean okToCommit = false;

        try {
            conn = DBManager.getConnection();
            // start transaction
            conn.setAutoCommit(false);

            insert(conn, locale, fraudAssessmentValue);
            
            okToCommit = true;
        } catch (DAOException e) {
            throw e;
        } catch (DAOInputException e) {
            throw e;
        } catch (SQLException e) {
            Utils.logException(_logger, CLS, "insert", null, e);
            throw new DAOException(CFReason.DATABASE_ERROR);
        } catch (Exception e) {
            CFReason.UNKNOWN_ERROR.log(
                    new Object[] { e.getLocalizedMessage() },
                    e,
                    _logger, CLS, "insert");
            throw new DAOException(CFReason.UNKNOWN_ERROR, new Object[] { e.getLocalizedMessage() });       
        } finally {
            // The transaction is settled before the connection goes back to the pool, so the next
            // borrower never inherits uncommitted work.
            DBManager.commitOrRollback(conn, okToCommit);
            DBManager.returnConnection(conn);
        }

    }    	
	
    /**
     * Insert a row into cffact.fraud_assessment_value
     * 
     * @param conn - database connection
     * @param fraudAssessmentValue
     * @throws DAOException
     * @throws DAOInputException 
     */
    public static void insert(Connection conn, ULocale locale, FraudAssessmentValue fraudAssessmentValue) throws DAOException, DAOInputException {

        if (_logger.isLoggable(Level.FINER)) {
            _logger.entering(CLS, "insert", new Object[] { conn, fraudAssessmentValue });
        }

        // Refuses a connection in auto-commit mode, because the fraud row and the type-code row
        // must commit or roll back together under the caller's control.
        DBManager.checkAutoCommitDisabled(conn);
        
        // some fields can't be null
        if (StringUtils.isBlank(fraudAssessmentValue.getStereotype())){
            throw new DAOInputException(CFReason.OBJECT_FIELD_REQUIRED, new String[] {"stereotype"});
        } else if(StringUtils.isBlank(fraudAssessmentValue.getName())) {
            throw new DAOInputException(CFReason.OBJECT_FIELD_REQUIRED, new String[] {"name"});            
        }
        
        String sql = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;

        try {
            sql = "INSERT INTO CFFACT.FRAUD_ASSESSMENT_VALUE (name, description, stereotype, is_detection) " +
                    "VALUES (?, ?, ?, ?)";
            // RETURN_GENERATED_KEYS lets the database-assigned FRAUD_ASSESSMENT_VALUE_ID be read
            // back, since the INSERT does not supply it.
            stmt = conn.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS);

            int i = 1;
            // The caller's object is modified, so after the call its name and description hold the
            // values as passed through StringUtils.truncate with limits 100 and 2000.
            fraudAssessmentValue.setName(StringUtils.truncate(fraudAssessmentValue.getName(), 100));
            fraudAssessmentValue.setDescription(StringUtils.truncate(fraudAssessmentValue.getDescription(), 2000));
            DBManager.setString(stmt, i++, fraudAssessmentValue.getName());
            DBManager.setString(stmt, i++, fraudAssessmentValue.getDescription());
            DBManager.setString(stmt, i++, fraudAssessmentValue.getStereotype());
            DBManager.setBoolean(stmt, i++, fraudAssessmentValue.getDetection());

            stmt.execute();   
            rs = stmt.getGeneratedKeys();
            // When no key comes back, the id is left unset and no type-code row is created, and
            // the method still returns normally.
            if (rs.next()) {
                Long id = DBManager.getLong(rs, 1);
                fraudAssessmentValue.setId(id);

                // create type_code record for language look up
                TypeCodeDAO.insert(conn, locale, "CFFACT.FRAUD_ASSESSMENT_VALUE", id);
            } 
        } catch (SQLIntegrityConstraintViolationException e) {
            // A constraint violation is reported as input error, naming the table and its id
            // column. This handler and the SQLDataException handler must stay above the general
            // SQLException handler to be reached.
            Utils.logException(_logger, CLS, "insert", sql, e);
            throw new DAOInputException(CFReason.DATABASE_CONSTRAINT_VIOLATION_ERROR, 
                    new Object[] { "CFFACT.FRAUD_ASSESSMENT_VALUE", "FRAUD_ASSESSMENT_VALUE_ID" });
        } catch (SQLDataException e) {
            // SQLDataException covers data errors such as values too long for a column. It becomes
            // an input-too-large error carrying the localized object type name.
            Utils.logException(_logger, CLS, "insert", sql, e);
            throw new DAOInputException(CFReason.DATABASE_INPUT_TOO_LARGE_ERROR, 
                    new Object[] { G11NUtils.getMessage(locale, OBJECT_TYPE_STRING)});
        } catch (SQLException e) {
            Utils.logException(_logger, CLS, "insert", sql, e);
            throw new DAOException(CFReason.DATABASE_ERROR);
        } catch (Exception e) {
            CFReason.UNKNOWN_ERROR.log(
                    new Object[] { e.getLocalizedMessage() },
                    e,
                    _logger, CLS, "insert");
            throw new DAOException(CFReason.UNKNOWN_ERROR, new Object[] { e.getLocalizedMessage() });   
        } finally {
            DBManager.close(rs);
            DBManager.close(stmt);
        }

        _logger.exiting(CLS, "insert", fraudAssessmentValue);
    }   	
	
	/**
	 * Delete a single row from cffact.fraud_assessment_value
	 * 
	 * @param id
	 * @throws DAOException
	 */
	public static void delete(Connection conn, ULocale locale, Long id) throws DAOException {

        if (_logger.isLoggable(Level.FINER)) {
            _logger.entering(CLS, "delete", new Object[] { conn, id });
        }

		// A null id skips the delete entirely and raises no error; only the exit is logged.
		if (id != null) {
		    String sql = "DELETE FROM CFFACT.FRAUD_ASSESSMENT_VALUE WHERE FRAUD_ASSESSMENT_VALUE_ID = ?";
		    PreparedStatement stmt = null;

			try {
				stmt = conn.prepareStatement(sql);
				stmt.setLong(1, id);

	            if (_logger.isLoggable(Level.FINEST)) {
	                _logger.logp(Level.FINEST, CLS, "delete",
	                        String.format("%s, params=%s\n", sql, id));
	            }

				// No row count is checked, so an id that matches nothing is not an error, and the
				// type-code delete still runs for it.
				stmt.execute();

                // delete type_code record for language look up
                TypeCodeDAO.delete(conn, locale, "CFFACT.FRAUD_ASSESSMENT_VALUE", id);
			} catch (SQLException e) {
		        Utils.logException(_logger, CLS, "delete", sql, e);
				throw new DAOException(CFReason.DATABASE_ERROR);
			} catch (Exception e) {
		        CFReason.UNKNOWN_ERROR.log(
		                new Object[] { e.getLocalizedMessage() },
		                e,
		                _logger, CLS, "delete");
		        throw new DAOException(CFReason.UNKNOWN_ERROR, new Object[] { e.getLocalizedMessage() });		        
			} finally {
				DBManager.close(stmt);
			}
		}

		_logger.exiting(CLS, "delete");
	}
	
    /**
     * Delete a single row from cffact.fraud_assessment_value
     * 
     * @param id
     * @throws DAOException
     */
    public static void delete(ULocale locale, Long id) throws DAOException {

        Connection conn = null;
        // Same pattern as insert: set to true only after both deletes succeed, so a failure in
        // either rolls back the pair.
        boolean okToCommit = false;

        try {
            conn = DBManager.getConnection();
            
            // start transaction
            conn.setAutoCommit(false);

            delete(conn, locale, id);

            okToCommit = true;
        } catch (DAOException e) {
            throw e;
        } catch (SQLException e) {
            Utils.logException(_logger, CLS, "delete", null, e);
            throw new DAOException(CFReason.DATABASE_ERROR);
        } catch (Exception e) {
            CFReason.UNKNOWN_ERROR.log(
                    new Object[] { e.getLocalizedMessage() },
                    e,
                    _logger, CLS, "delete");
            throw new DAOException(CFReason.UNKNOWN_ERROR, new Object[] { e.getLocalizedMessage() });           
        } finally {
            DBManager.commitOrRollback(conn, okToCommit);
            DBManager.returnConnection(conn);
        }
    }

    public static void update(Connection conn, ULocale locale, FraudAssessmentValue fraudAssessmentValue) throws DAOException, DAOInputException, DAOInputException {

        if (_logger.isLoggable(Level.FINER)) {
            _logger.entering(CLS, "update", new Object[] { conn, locale, fraudAssessmentValue});
        }

        // some fields can't be null
        if (StringUtils.isBlank(fraudAssessmentValue.getStereotype())){
            throw new DAOInputException(CFReason.OBJECT_FIELD_REQUIRED, new String[] {"stereotype"});
        } else if(StringUtils.isBlank(fraudAssessmentValue.getName())) {
            throw new DAOInputException(CFReason.OBJECT_FIELD_REQUIRED, new String[] {"name"});            
        }
        
        String sql = "UPDATE cffact.fraud_assessment_value SET name=?, description=?, stereotype=?, is_detection=? WHERE fraud_assessment_value_id = ?";
        PreparedStatement stmt = null;

        try {
            stmt = conn.prepareStatement(sql);
            
            int i = 1;
            fraudAssessmentValue.setName(StringUtils.truncate(fraudAssessmentValue.getName(), 100));
            fraudAssessmentValue.setDescription(StringUtils.truncate(fraudAssessmentValue.getDescription(), 2000));

            DBManager.setString(stmt, i++, fraudAssessmentValue.getName());
            DBManager.setString(stmt, i++, fraudAssessmentValue.getDescription());
            DBManager.setString(stmt, i++, fraudAssessmentValue.getStereotype());
            DBManager.setBoolean(stmt, i++, fraudAssessmentValue.getDetection());
            // The id is bound last because it fills the WHERE clause, which is the fifth
            // placeholder.
            DBManager.setLong(stmt, i++, fraudAssessmentValue.getId());

            if (_logger.isLoggable(Level.FINEST)) {
                // The id is not included in this trace, although it is bound as the fifth
                // parameter.
                _logger.logp(Level.FINEST, CLS, "update",
                        String.format("%s, params=%s,%s,%s,%s\n", 
                        		sql,
                        		fraudAssessmentValue.getName(),
                        		fraudAssessmentValue.getDescription(),
                        		fraudAssessmentValue.getStereotype(),
                        		fraudAssessmentValue.getDetection()));
            }

            // The returned row count is ignored, so an id with no matching row updates nothing and
            // raises no error. The type-code row is left alone because the id does not change.
            stmt.executeUpdate();            
        } catch(SQLDataException e) {
            Utils.logException(_logger, CLS, "update", sql, e);
            throw new DAOInputException(CFReason.DATABASE_INPUT_TOO_LARGE_ERROR, 
                    new Object[] { G11NUtils.getMessage(locale, OBJECT_TYPE_STRING)});
        } catch (SQLException e) {
            Utils.logException(_logger, CLS, "update", sql, e);
            throw new DAOException(CFReason.DATABASE_ERROR);
        } finally {
            // Close statement
            DBManager.close(stmt);
        }
    }
    
    /**
     * Unlike insert and delete, this form neither turns off auto-commit nor calls
     * commitOrRollback, so the single UPDATE depends on the commit mode of the connection
     * DBManager returns.
     */
    public static void update(ULocale locale, FraudAssessmentValue fraudAssessmentValue) throws DAOException, DAOInputException {

        Connection conn = null;

        try {
            conn = DBManager.getConnection();
            update(conn, locale, fraudAssessmentValue);
        } catch (DAOInputException e) {
            throw e;
        } catch (DAOException e) {
            throw e;
        } catch (SQLException e) {
            Utils.logException(_logger, CLS, "update", null, e);
            throw new DAOException(CFReason.DATABASE_ERROR);
        } catch (Exception e) {
            CFReason.UNKNOWN_ERROR.log(
                    new Object[] { e.getLocalizedMessage() },
                    e,
                    _logger, CLS, "update");
            throw new DAOException(CFReason.UNKNOWN_ERROR, new Object[] { e.getLocalizedMessage() });
        } finally {
            // The connection is returned on every path, including when getConnection fails and
            // conn is still null.
            DBManager.returnConnection(conn);
        }

    }
}
