package com.ibm.cf.dao.audit;

import com.ibm.cf.CFMLogger;
import com.ibm.cf.CFReason;
import com.ibm.cf.common.util.Utils;
import com.ibm.cf.dao.audit.pojo.ContentDeployRefPOJO;
import com.ibm.cf.dao.common.GenericTypeDAO;
import com.ibm.cf.dao.common.pojo.GenericTypePOJO;
import com.ibm.cf.dao.common.pojo.StereotypeLookupType;
import com.ibm.cf.dao.utils.DAOException;
import com.ibm.cf.dao.utils.DAOInputException;
import com.ibm.cf.dao.utils.DBManager;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLIntegrityConstraintViolationException;
import java.util.logging.Level;

/**
 * Data Access Object class for the ContentDeployReference DB-Table
 *
 */
public class ContentDeployRefDAO {
    /*define the common copyright into the class*/	
    public static final String COPYRIGHT = "\n\nLicensed Materials - Property of Example Company\n\nPID 5725-P56\n\n(C) Copyright Example Company 2013, 2015  All Rights Reserved\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nExample Company\n\n";
    private static final String CLS = ContentDeployRefDAO.class.getName();
    private static final CFMLogger _logger = CFMLogger.getLogger(ContentDeployRefDAO.class.getPackage().getName());
    
    // object type reported on constraint violations
    private static final String OBJECT_TYPE_STRING = "ContentDeployRef";
    
    /**
     * inserts a new cross-reference between the deploy information for the content, 
     * version of the content and its deploy status
     * @param conn
     * @param contentRef
     * @throws DAOException
     * @throws DAOInputException
     */
    public static void insert(Connection conn, ContentDeployRefPOJO contentRef)
            throws DAOException, DAOInputException {
        if (_logger.isLoggable(Level.FINER)) {
            _logger.entering(CLS, "insert", new Object[] { conn, contentRef });
        }
        // Auto-commit should be disabled to ensure multiple statements are
        // executed as a single transaction
        DBManager.checkAutoCommitDisabled(conn);
        
        // A positive deployStatusId set by the caller is used as is, and the status text is then
        // ignored. Only a null or non-positive id is resolved from the status stereotype.
        if (contentRef.getDeployStatusId() == null || contentRef.getDeployStatusId() <= 0) {
            // deploy status id has not been set so we will resolve using the
            // deploy status
            GenericTypePOJO generic = GenericTypeDAO.getByStereotype(conn,
                    StereotypeLookupType.DEPLOY_STATUS,
                    contentRef.getStatus());
            if (generic == null) {
                if (_logger.isLoggable(Level.FINE)) {
                    _logger.fine(CLS + ".insert(), no deploy status defined in the database with status value: "
                            + contentRef.getStatus()
                            + ". An error will be thrown...");
                }
                // no status defined in the database with matching stereotype
                // value
                throw new DAOInputException(
                        CFReason.UNKNOWN_STEREOTYPE, new Object[] {
                                contentRef.getStatus(),
                                StereotypeLookupType.DEPLOY_STATUS.getTable() });
            }
	            else {
	                // The resolved id is written back into the caller's object.
	                contentRef.setDeployStatusId(generic.getId());
	            }
        }
        // This check runs after the status lookup, so an unresolvable status is reported before a
        // missing deploy id. Zero and negative ids are rejected just like null.
        if (contentRef.getDeployId() == null || contentRef.getDeployId() <= 0) {
        	if (_logger.isLoggable(Level.FINE)) {
                _logger.fine(CLS + ".insert(), no deploy Id is specified.  An error will be thrown...");
            }
        	throw new DAOInputException(
                    CFReason.MISSING_ARG, new Object[] {"CONTENT_DEPLOY_ID"});
        }
        // Version must be positive. Zero is rejected the same way as null.
        if (contentRef.getVersion() == null || contentRef.getVersion() <= 0) {
        	if (_logger.isLoggable(Level.FINE)) {
                _logger.fine(CLS + ".insert(), no valid version is specified.  An error will be thrown...");
            }
        	throw new DAOInputException(
                    CFReason.MISSING_ARG, new Object[] {"VERSION"});
        }
        else {
        	String sql = null;
            PreparedStatement stmt = null;
            try {
                sql = ("INSERT INTO cfaudit.content_deploy_reference (content_deploy_id, version, deploy_status_id, details) VALUES (?,?,?,?)");
                _logger.fine(sql);
                stmt = conn.prepareStatement(sql);
                int paramIndx = 1;
                // Deploy id and version are non-null and positive by this point, so unboxing them
                // into setLong cannot fail.
                stmt.setLong(paramIndx++, contentRef.getDeployId());
                stmt.setLong(paramIndx++, contentRef.getVersion());
                stmt.setLong(paramIndx++, contentRef.getDeployStatusId());
                stmt.setString(paramIndx++, contentRef.getDeployDetails());
                stmt.execute();
                         
            }catch (SQLIntegrityConstraintViolationException iex) {
                Utils.logException(_logger, CLS, "insert", sql, iex);
                // Some foreign key constraint was violated.
                throw new DAOInputException(
                        CFReason.DATABASE_CONSTRAINT_VIOLATION, new Object[] { OBJECT_TYPE_STRING });
            } catch (SQLException ex) {
                /* Throw general db error */
                Utils.logException(_logger, CLS, "insert", sql, ex);
                throw new DAOException(CFReason.DATABASE_ERROR);
            } finally {
                DBManager.close(stmt);
            }
        }
        _logger.exiting(CLS, "insert", contentRef);
    }
    /**
     * inserts a new cross-reference between the deploy information for the content, 
     * version of the content and its deploy status
     * @param contentRef
     * @throws DAOException
     * @throws DAOInputException
     */
    public static void insert(ContentDeployRefPOJO contentRef) throws DAOException,
            DAOInputException {
        Connection conn = null;
        // success stays false on any exception, so the finally block rolls back whatever was
        // written.
        boolean success = false;
        try {
            conn = DBManager.getConnection();
            /*
             * Disable AutoCommit so we can rollback any partial results in case
             * of error.
             */
            conn.setAutoCommit(false);
            // Auto-commit was turned off above, as the connection-taking overload requires.
            insert(conn, contentRef);      
            success = true;
        } catch (DAOInputException dife) {
            // DAO exceptions are rethrown unchanged so the catch-all below does not wrap them
            // again.
            throw dife;
        } catch (DAOException dfe) {
            throw dfe;
        } catch (SQLException e) {
            /* Throw general db error */
            Utils.logException(_logger, CLS, "insert", null, e);
            throw new DAOException(CFReason.DATABASE_ERROR);
        } catch (Exception ex) {
            // Any other exception, including runtime ones, is logged and reported as UNKNOWN_ERROR
            // with its localized message.
            CFReason.UNKNOWN_ERROR.log(new Object[] { ex.getLocalizedMessage() }, ex, _logger, CLS, "insert");
            throw new DAOException(
                    CFReason.UNKNOWN_ERROR, new Object[] { ex.getLocalizedMessage() });
        } finally {
            /* Commit or roll back the changes that we just made. */
            DBManager.commitOrRollback(conn, success);
            // The connection is handed back whether the call succeeded or failed.
            DBManager.returnConnection(conn);
        }
    }
    /**
     * updates the statustype of a
     * cross-reference between the deploy information for the content, 
     * version of the content and its deploy status
     * @param conn
     * @param contentRef
     * @throws DAOException
     * @throws DAOInputException
     */
    public static void update(Connection conn, ContentDeployRefPOJO contentRef)
            throws DAOException, DAOInputException {
        if (_logger.isLoggable(Level.FINER)) {
            _logger.entering(CLS, "update", new Object[] { conn, contentRef });
        }
        // Auto-commit should be disabled to ensure multiple statements are
        // executed as a single transaction
        DBManager.checkAutoCommitDisabled(conn);
        // Unlike insert, the status text is always looked up here, and any deployStatusId already
        // on the object is overwritten with the resolved id.
        GenericTypePOJO generic = GenericTypeDAO.getByStereotype(conn,
                StereotypeLookupType.DEPLOY_STATUS, contentRef.getStatus());
        if (generic == null) {
            // no status defined in the database with matching stereotype value
            throw new DAOInputException(
                    CFReason.UNKNOWN_STEREOTYPE, new Object[] { contentRef.getStatus(),StereotypeLookupType.DEPLOY_STATUS });
        }
        else {
        	contentRef.setDeployStatusId(generic.getId());
        }
        String sql = null;
        PreparedStatement stmt = null;
        try {
            // Matching on content_deploy_id and version changes the status of only the one version
            // row for that deploy. The affected-row count is not checked, so an unknown
            // id updates nothing and raises no error.
            sql = "UPDATE cfaudit.content_deploy_reference SET deploy_status_id=? WHERE content_deploy_id=? AND version=?";
            _logger.fine(sql);
            stmt = conn.prepareStatement(sql);
            int paramIndx = 1;
            stmt.setLong(paramIndx++, generic.getId());
            stmt.setLong(paramIndx++,contentRef.getDeployId());
            stmt.setLong(paramIndx++, contentRef.getVersion());
            stmt.execute();
        }catch (SQLIntegrityConstraintViolationException iex) {
            Utils.logException(_logger, CLS, "update", sql, iex);
            // Some foreign key constraint was violated.
            throw new DAOInputException(
                    CFReason.DATABASE_CONSTRAINT_VIOLATION, new Object[] { OBJECT_TYPE_STRING });
        } catch (SQLException ex) {
            /* Throw general db error */
            Utils.logException(_logger, CLS, "update", sql, ex);
            throw new DAOException(CFReason.DATABASE_ERROR);
        } finally {
            DBManager.close(stmt);
        }
        _logger.exiting(CLS, "update", contentRef);
    }
    /**
     * updates the statustype of an 
     * cross-reference between the deploy information for the content, 
     * version of the content and its deploy status
     * @param contentRef
     * @throws DAOException
     * @throws DAOInputException
     */
    public static void update(ContentDeployRefPOJO contentRef) throws DAOException,
            DAOInputException {
        Connection conn = null;
        boolean success = false;
        try {
            conn = DBManager.getConnection();
            /*
             * Disable AutoCommit so we can rollback any partial results in case
             * of error.
             */
            conn.setAutoCommit(false);
            update(conn, contentRef);
            success = true;
        } catch (DAOInputException dife) {
            throw dife;
        } catch (DAOException dfe) {
            throw dfe;
        } catch (SQLException e) {
            /* Throw general db error */
            Utils.logException(_logger, CLS, "update", null, e);
            throw new DAOException(CFReason.DATABASE_ERROR);
        } catch (Exception ex) {
            CFReason.UNKNOWN_ERROR.log(new Object[] { ex.getLocalizedMessage() }, ex, _logger, CLS, "update");
            throw new DAOException(
                    CFReason.UNKNOWN_ERROR, new Object[] { ex.getLocalizedMessage() });
        } finally {
            /* Commit or roll back the changes that we just made. */
            DBManager.commitOrRollback(conn, success);
            DBManager.returnConnection(conn);
        }
    }
    /**
     * Retrieves cross-reference between the deploy information for the content, 
     * version of the content and its deploy status
     * @param conn
     * @param contentDeployId
     * @return
     * @throws DAOException
     */
    public static ContentDeployRefPOJO getById(Connection conn, long contentDeployId)
            throws DAOException {
        ContentDeployRefPOJO ret = null;
        if (_logger.isLoggable(Level.FINER)) {
            _logger.entering(CLS, "getById", new Object[] { conn, contentDeployId });
        }
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        String sql = null;
        try {
            // One deploy id can have a row for each version. With no ORDER BY, which of those rows
            // comes first is up to the database.
            sql = "SELECT cdr.content_deploy_id, cdr.version, cdr.deploy_status_id, cdr.details, ds.stereotype FROM cfaudit.content_deploy_reference cdr, cfaudit.deploy_status ds "
                    + "WHERE ds.deploy_status_id=cdr.deploy_status_id AND content_deploy_id=?";
            _logger.fine(sql);
            pstmt = conn.prepareStatement(sql);
            int paramindx = 1;
            pstmt.setLong(paramindx++, contentDeployId);
            rs = pstmt.executeQuery();
            // Only the first row is read. null means there is no row for this id whose status has
            // a deploy_status entry.
            while (rs.next()) {
                ret = new ContentDeployRefPOJO();
                paramindx = 1;
                ret.setDeployId(rs.getLong(paramindx++));
                ret.setVersion(rs.getLong(paramindx++));
                ret.setDeployStatusId(rs.getLong(paramindx++));
                ret.setDeployDetails(rs.getString(paramindx++));
                    ret.setStatus(rs.getString(paramindx++));                   
                break;
            }

        } catch (SQLException ex) {
            Utils.logException(_logger, CLS, "getById", sql, ex);
            throw new DAOException(CFReason.DATABASE_ERROR);

        } finally {
            DBManager.close(rs);
            DBManager.close(pstmt);
        }
        _logger.exiting(CLS, "getById", ret);
        return ret;
    }
    /**
     * Retrieves cross-reference between the deploy information for the content, 
     * version of the content and its deploy status
     * @param contentDeployId
     * @return
     * @throws DAOException
     */
    public static ContentDeployRefPOJO getById(long contentDeployId)
            throws DAOException {
        Connection conn = null;
        try {
            conn = DBManager.getConnection();
            // This is a read-only call, so auto-commit is left unchanged and nothing is committed
            // or rolled back before the connection is returned.
            return getById(conn, contentDeployId);
        } catch (DAOException dfe) {
            throw dfe;
        } catch (SQLException e) {
            /* Throw general db error */
            Utils.logException(_logger, CLS, "getById", null, e);
            throw new DAOException(CFReason.DATABASE_ERROR);
        } catch (Exception ex) {
            CFReason.UNKNOWN_ERROR.log(new Object[] { ex.getLocalizedMessage() }, ex, _logger, CLS, "getById");
            throw new DAOException(
                    CFReason.UNKNOWN_ERROR, new Object[] { ex.getLocalizedMessage() });
        } finally {
            DBManager.returnConnection(conn);
        }
    }

}
