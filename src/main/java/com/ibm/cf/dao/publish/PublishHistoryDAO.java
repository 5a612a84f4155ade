/*
 * Keeps one PUBLISH_HISTORY row per object type, system id and object id, and returns the records
 * of one kind (physical object, transaction, account or event) whose TIMESTAMP falls inside a
 * window bounded by that row. A call first reads the history row, taking its TIMESTAMP as the
 * window start. It then either updates the row in place or inserts a new one, and reads the row's
 * TIMESTAMP again as the window end. Finally it queries the matching fact table for that window.
 * These steps share one transaction. The connection-taking form checks that auto-commit is off,
 * and the convenience form disables it and passes a success flag to DBManager.commitOrRollback.
 */
package com.ibm.cf.dao.publish;

import com.ibm.cf.CFMLogger;
import com.ibm.cf.CFReason;
import com.ibm.cf.ObjectType;
import com.ibm.cf.common.util.Utils;
import com.ibm.cf.dao.utils.DAOException;
import com.ibm.cf.dao.utils.DAOInputException;
import com.ibm.cf.dao.utils.DBManager;
import com.ibm.cf.publish.pojo.PublishInputObjects;
import com.ibm.cf.publish.pojo.PublishObjectInputData;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

public class PublishHistoryDAO
{
	public static final String COPYRIGHT = "\n\nLicensed Materials - Property of Example Corp" +
	        "\n\nPID 5725-P56" + "\n\n(C) Copyright Example Corp. 2013, 2015  All Rights Reserved" +
	        "\n\nUS Government Users Restricted Rights - Use, duplication or" +
	        "\ndisclosure restricted by GSA ADP Schedule Contract with" + "\nExample Corp.\n\n";
	
	/**
	 * Class name used as the source class in entry and exception logs.
	 */
	private static final String CLS = PublishHistoryDAO.class.getName();
	private static final CFMLogger _logger = CFMLogger.getLogger(PublishHistoryDAO.class.getPackage().getName());
	

	//business methods

	/**
	 * Get all physical object, transaction, account or event based on stereotype and timestamp
	 * 
	 * @param connection
	 * @param data
	 * @return
	 * @throws DAOException
	 * @throws DAOInputException
	 */

  public static PublishInputObjects getPublishObjects(Connection connection, PublishObjectInputData data) throws DAOException, DAOInputException {
        if (_logger.isLoggable(Level.FINER)) {
        	_logger.entering(CLS, "getPublishObjects", new Object[] { data });
        }
        // The history read, the update or insert, and the window query must share one transaction,
        // so auto-commit is checked before any SQL runs.
        DBManager.checkAutoCommitDisabled(connection);

        String sql = null;
        PreparedStatement statement = null;
        ResultSet rs = null;
        List<PublishObjectInputData> objectsList = new ArrayList<PublishObjectInputData>();
        // Result holder; it is returned with the window query's list set on it.
        PublishInputObjects objects = new PublishInputObjects();
        ObjectType type = data.getType();
        // Only the four kind types are accepted; a null or any other type skips to the else branch
        // and raises INVALID_OBJECT_TYPE.
        if (type != null
                && (type == ObjectType.PHYS_OBJECT_TYPE
                || type == ObjectType.TRANSACTION_TYPE
                || type == ObjectType.ACCOUNT_TYPE
                || type == ObjectType.EVENT_TYPE)) {
            try {
                // The join to OBJECT_TYPE lets the caller's stereotype string select the history
                // row without knowing its type id.
                sql = "SELECT ph.OBJECT_TYPE_ID, ph.SYSTEM_ID, ph.OBJECT_ID, ph.TIMESTAMP FROM " +
                        "CFFACT.PUBLISH_HISTORY ph, CFFACT.OBJECT_TYPE ot " +
                        "WHERE ph.SYSTEM_ID = ? and  ph.OBJECT_ID = ? and ph.OBJECT_TYPE_ID = ot.OBJECT_TYPE_ID and ot.STEREOTYPE = ?";
                _logger.fine(sql);
                statement = connection.prepareStatement(sql);
                statement.setLong(1, data.getSystemID());
                statement.setLong(2, data.getId());
                statement.setString(3, data.getType().value());
                rs = statement.executeQuery();
                // beginTimestamp stays null when no history row exists, which is what selects the
                // insert path below.
                long objectTypeID = 0L;
                long systemID = 0L;
                long ID = 0L;
                Timestamp beginTimestamp = null;
                Timestamp endTimestamp = null;
                // For each history row found, its stored TIMESTAMP becomes the window start, the
                // row is updated with its own key values, and its TIMESTAMP is read back as the
                // window end; if several rows match, the last one read wins.
                while (rs.next()) {
                    // update record
                    objectTypeID = rs.getLong("OBJECT_TYPE_ID");
                    systemID = rs.getLong("SYSTEM_ID");
                    ID = rs.getLong("OBJECT_ID");
                    beginTimestamp = rs.getTimestamp("TIMESTAMP");
                    updateRecord(connection, objectTypeID, systemID, ID);
                    endTimestamp = getEndTimestamp(connection, data);
                }
                if (null == beginTimestamp) {
                    // insert record and get new timestamp
                    beginTimestamp = new Timestamp(0L);
                    insertRecord(connection, data);
                    endTimestamp = getEndTimestamp(connection, data);
                }
                String stereotype = data.getType().value();
                String tableName, idCol, sysIdCol, typeIdCol;
                ObjectType objectType = null;
                // Transaction and physical-object kinds use fixed table and column names, listed
                // here.
                if (data.getType() == ObjectType.TRANSACTION_TYPE) {
                    tableName = "TRANSACTION_RECORDS";
                    idCol = "TRANSACTION_ID";
                    sysIdCol = "TRANSACTION_ID_SYS_ID";
                    typeIdCol = "TRANSACTION_TYPE_ID";
                    objectType = ObjectType.TRANSACTION;
                } else if (data.getType() == ObjectType.PHYS_OBJECT_TYPE) {
                    tableName = "PHYSICAL_OBJECT";
                    idCol = "OBJECT_ID";
                    sysIdCol = "OBJECT_ID_SYS_ID";
                    typeIdCol = "PHYSICAL_OBJECT_TYPE_ID";
                    objectType = ObjectType.PHYSICAL_OBJECT;
                } else {
                    // Account and event derive their names from the stereotype text before its
                    // first underscore; a stereotype of the form X_TYPE gives table X with columns
                    // X_ID, X_ID_SYS_ID and X_TYPE_ID.
                    int index = stereotype.indexOf("_");
                    tableName = stereotype.substring(0, index);
                    idCol = tableName.concat("_ID");
                    sysIdCol = tableName.concat("_ID_SYS_ID");
                    typeIdCol = tableName.concat("_TYPE_ID");
                    // Returned items are labelled with the record kind, not with the *_TYPE kind
                    // the caller passed in.
                    if (data.getType() == ObjectType.ACCOUNT_TYPE) {
                        objectType = ObjectType.ACCOUNT;
                    } else if (data.getType() == ObjectType.EVENT_TYPE) {
                        objectType = ObjectType.EVENT;
                    }
                }
                objects.setObjects(getObjects(connection, tableName, idCol,
                        sysIdCol, typeIdCol, beginTimestamp, endTimestamp,
                        data, objectType));
            } catch (SQLException e) {
                Utils.logException(_logger, CLS, "getPublishObjects", sql, e);
                throw new DAOException(CFReason.DATABASE_ERROR);
            } finally {
                DBManager.close(rs);
                DBManager.close(statement);
            }
        } else {
            // The offending type, possibly null, is passed as the message argument.
            throw new DAOInputException(CFReason.INVALID_OBJECT_TYPE, new Object[] { type });
        }
        return objects;
    }

	/**
	 * Insert record into PUBLISH_HISTORY based on data
	 */
	private static void insertRecord(Connection connection, PublishObjectInputData data) throws DAOException
	{
		if (_logger.isLoggable(Level.FINER))
		{
			_logger.entering(CLS, "insertRecord", new Object[] { connection, data });
		}
		// The type id is resolved by a subquery on the stereotype in the same statement; TIMESTAMP
		// is not supplied, so its value is left to the database.
		String sql = "INSERT INTO CFFACT.PUBLISH_HISTORY " +
		        "(OBJECT_TYPE_ID, SYSTEM_ID, OBJECT_ID) VALUES ((SELECT OBJECT_TYPE_ID " +
		        "FROM CFFACT.OBJECT_TYPE WHERE STEREOTYPE = ?), ?, ?)";
		PreparedStatement statement = null;
		_logger.fine(sql);
		try
		{
			statement = connection.prepareStatement(sql);
			statement.setString(1, data.getType().value());
			statement.setLong(2, data.getSystemID());
			statement.setLong(3, data.getId());
			statement.executeUpdate();
		}
		catch (SQLException e)
		{
			Utils.logException(_logger, CLS, "insertRecord", sql, e);
			throw new DAOException(CFReason.DATABASE_ERROR);
		}
		finally
		{
			DBManager.close(statement);
		}
	}

	/**
	 * Get a list of physical objects or transactions or account or event based on the stereotype
	 * value
	 * 
	 * @param connection
	 * @param tablename
	 * @param studentIDcol
	 * @param studentSystemIDcol
	 * @param stereotypecol
	 * @param begin
	 * @param end
	 * @param data
	 * @return
	 * @throws DAOException
	 */
	private static List<PublishObjectInputData> getObjects(Connection connection, String tablename, String studentIDcol, String studentSystemIDcol, String stereotypecol, Timestamp begin, Timestamp end, PublishObjectInputData data, ObjectType type) throws DAOException
	{
		if (_logger.isLoggable(Level.FINER))
		{
			_logger.entering(CLS, "list", new Object[] { connection, tablename, studentIDcol, studentSystemIDcol, begin, end, data, type });
		}
		// Table and column names are concatenated because JDBC parameters cannot stand for
		// identifiers; they come only from getPublishObjects' fixed names or stereotype prefix,
		// while all values are bound.
		String sql = "select " + studentIDcol + ", " + studentSystemIDcol + " from CFFACT." + tablename + " where " + stereotypecol + " = ? and " + studentSystemIDcol + " = ? and TIMESTAMP >= ? and TIMESTAMP <= ?";
		_logger.fine(sql);
		PreparedStatement st = null;
		ResultSet rs = null;
		List<PublishObjectInputData> list = new ArrayList<PublishObjectInputData>();
		try
		{
			st = connection.prepareStatement(sql);
			st.setLong(1, data.getId());
			st.setLong(2, data.getSystemID());
			// Both bounds are inclusive, so a record stamped exactly at the window start or end is
			// returned.
			st.setTimestamp(3, begin);
			st.setTimestamp(4, end);
			rs = st.executeQuery();
			while (rs.next())
			{
				// Each row becomes a new input-data item holding its id, its system id and the
				// record kind passed in.
				PublishObjectInputData object = new PublishObjectInputData();
				object.setId(rs.getLong(1));
				object.setSystemId(rs.getLong(2));
				object.setType(type);
				list.add(object);
			}
		}
		catch (SQLException e)
		{
			Utils.logException(_logger, CLS, "list", sql, e);
			throw new DAOException(CFReason.DATABASE_ERROR);
		}
		finally
		{
			DBManager.close(rs);
			DBManager.close(st);
		}
		return list;
	}

	/**
	 * Update PUBLISH_HISTORY record
	 */
	private static void updateRecord(Connection connection, long objectTypeID, long systemID, long ID) throws DAOException
	{
		if (_logger.isLoggable(Level.FINER))
		{
			_logger.entering(CLS, "updateRecord", new Object[] { connection, objectTypeID, systemID, ID });
		}
		// Every SET value equals its WHERE value, so no key column changes; if no row matches,
		// nothing is updated and no error is raised.
		String sql = "UPDATE CFFACT.PUBLISH_HISTORY " + "SET OBJECT_TYPE_ID = ?, SYSTEM_ID = ?, OBJECT_ID = ? " + "WHERE OBJECT_TYPE_ID = ? and SYSTEM_ID = ? and OBJECT_ID = ?";
		PreparedStatement statement = null;
		_logger.fine(sql);
		try
		{
			statement = connection.prepareStatement(sql);
			statement.setLong(1, objectTypeID);
			statement.setLong(2, systemID);
			statement.setLong(3, ID);
			statement.setLong(4, objectTypeID);
			statement.setLong(5, systemID);
			statement.setLong(6, ID);
			statement.executeUpdate();
		}
		catch (SQLException e)
		{
			Utils.logException(_logger, CLS, "updateRecord", sql, e);
			throw new DAOException(CFReason.DATABASE_ERROR);
		}
		finally
		{
			DBManager.close(statement);
		}
	}

	/**
	 * Get end timestamp for the current request
	 * 
	 * @return
	 */
	private static Timestamp getEndTimestamp(Connection connection, PublishObjectInputData data) throws DAOException
	{
		if (_logger.isLoggable(Level.FINER))
		{
			_logger.entering(CLS, "getEndTimestamp", new Object[] { connection, data });
		}
		// Resolves the type id from the stereotype the same way insertRecord does, so it finds the
		// row just inserted or updated.
		String sql = "SELECT TIMESTAMP FROM CFFACT.PUBLISH_HISTORY WHERE " + "OBJECT_TYPE_ID = (SELECT OBJECT_TYPE_ID FROM CFFACT.OBJECT_TYPE WHERE " + "STEREOTYPE = ?) AND SYSTEM_ID = ? AND OBJECT_ID = ?";
		PreparedStatement statement = null;
		_logger.fine(sql);
		ResultSet rs = null;
		Timestamp endTimestamp = null;
		try
		{
			statement = connection.prepareStatement(sql);
			statement.setString(1, data.getType().value());
			statement.setLong(2, data.getSystemID());
			statement.setLong(3, data.getId());
			rs = statement.executeQuery();
			// If several rows match, the last one read is kept; if none match, null is returned.
			while (rs.next())
			{
				endTimestamp = rs.getTimestamp("TIMESTAMP");
			}
		}
		catch (SQLException e)
		{
			Utils.logException(_logger, CLS, "getEndTimestamp", sql, e);
			throw new DAOException(CFReason.DATABASE_ERROR);
		}
		finally
		{
			DBManager.close(rs);
			DBManager.close(statement);
		}
		return endTimestamp;
	}
	
	/**
	 * Get all physical object, transaction, account or event based on stereotype and timestamp
	 * 
	 * @param data
	 * @return
	 * @throws DAOException
	 * @throws DAOInputException
	 */
	public static PublishInputObjects getPublishObjects(PublishObjectInputData data) throws DAOException, DAOInputException
	{
		Connection connection = null;
		// Set only after the whole read returns, so any exception leaves it false when finally
		// runs.
		boolean committed = false;
		try
		{
			connection = DBManager.getConnection();
			// Auto-commit is turned off before delegating, as the worker requires.
			connection.setAutoCommit(false);
			PublishInputObjects result = getPublishObjects(connection, data);
			committed = true;
			return result;
		}
		catch (SQLException e)
		{
			// Only getConnection or setAutoCommit can raise a raw SQLException here; DAOException
			// and DAOInputException propagate unchanged.
			Utils.logException(_logger, CLS, "getPublishObjects", null, e);
			throw new DAOException(CFReason.DATABASE_ERROR);
		}
		finally
		{
            // Runs on every exit; the success flag lets DBManager.commitOrRollback end the
            // transaction according to whether the read finished, and only then is the connection
            // returned.
            DBManager.commitOrRollback(connection, committed);
			DBManager.returnConnection(connection);
		}
	}


}
