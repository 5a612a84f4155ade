package com.ibm.cf.federation.db.setup;

import com.ibm.cf.CFMLogger;
import com.ibm.cf.CFReason;
import com.ibm.cf.common.util.Utils;
import com.ibm.cf.dao.utils.DAOException;
import com.ibm.cf.dao.utils.DBManager;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;

/**
 * This class is used to configure nick names. 
 */
public class NickNameConfigurator
{
    public static final String COPYRIGHT =
            "\n\nLicensed Materials - Property of Examplesoft\n\nPID 5725-P56\n\n(C) Copyright Examplesoft Ltd. 2013, 2015  All Rights Reserved\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nExamplesoft Ltd.\n\n";
    private static final String CLS = NickNameConfigurator.class.getName();
    protected static final CFMLogger _logger = CFMLogger.getLogger(CLS);
    /**
     * Vendor error code compared with SQLException.getErrorCode() below. Only this code leads to
     * the drop-and-recreate path; every other error is rethrown.
     */
    private static final int SQL_ERROR_OBJECT_ALREADY_EXIST = -601;   

    /**
     * Update nick names. Each nick name in the map is created or dropped as the map specifies.
     * @param connection The connection to use.
     * @param schemaName The schema in which to store nick names.
     * @param nickNameMap A map from each nick name to whether it should be created (true) or dropped (false).
     * @param serverName The name of the server that has the remote tables.
     */
    public static void updateNickNames(Connection connection, String schemaName, HashMap<NickNameConfig,Boolean> nickNameMap, String serverName) throws DAOException
    {
        if (_logger.isLoggable(Level.FINER))
        {
            _logger.entering(CLS, "updateNickNames", new Object[]{schemaName, nickNameMap, serverName});
        }

        Statement statement = null;
        
        // The schema is ensured before the loop so every CREATE NICKNAME has a target schema. A
        // failure there also ends in a DAOException.
        try
        {
            // Make sure that the schema that will house the nicknames exist.
            addLocalSchema(connection, schemaName);

            // One statement is reused for every entry and closed once in the finally block.
            statement = connection.createStatement();
            
            // Loop over all the nick names in the map.
            for (Map.Entry<NickNameConfig, Boolean> entry : nickNameMap.entrySet())
            {
                // Create the DROP and CREATE strings.
                NickNameConfig config = entry.getKey();
                // Both parts are double-quoted, so they are used exactly as given, case included,
                // instead of being folded to upper case.
                String dropQuery = 
                    "DROP NICKNAME \"" + schemaName + "\".\"" + config.nickName + "\"";
                // For schema S, nick name N, server SRV, remote schema R and table T this gives
                // CREATE NICKNAME "S"."N" FOR "SRV"."R"."T".
                String createQuery = 
                    "CREATE NICKNAME \"" + schemaName + "\".\"" + config.nickName + "\"" + " FOR " + "\"" + serverName 
                        + "\".\"" + config.remoteSchemaName + "\".\"" + config.remoteTableName + "\"";
                
                // The inner try covers one entry only, so an already-existing nick name is handled
                // without leaving the loop. A null map value throws NullPointerException, which is
                // not turned into a DAOException.
                try
                {
                    // If this nick name is to be dropped, then drop it. 
                    // If this nick name is to be created, then first attempt to create it.
                    if (!entry.getValue().booleanValue())
                    {
                        statement.execute(dropQuery);
                    }
                    else
                    {
                        statement.execute(createQuery);
                    }
                }
                catch (SQLException e)
                {
                    // If the error is that the nick name already exists, drop it and then create it.
                    if (e.getErrorCode() == SQL_ERROR_OBJECT_ALREADY_EXIST)
                    {                    
                        // Reached only when a CREATE fails with -601. Dropping first lets the
                        // create succeed, so the nick name ends up pointing at the remote table
                        // named in this entry. If either statement fails here, it is not caught
                        // and ends the whole update.
                        statement.execute(dropQuery);
                        statement.execute(createQuery);                   
                    }
                    else
                    {
                        // Any other error ends the loop at this entry. Entries handled before it
                        // are not undone here.
                        throw e;
                    }
                }
            }            
        }
        catch (SQLException e)
        {
            Utils.logException(_logger, CLS, "updateNickNames", null, e);
            // The SQLException is only logged; callers see just the DATABASE_ERROR reason.
            throw new DAOException(CFReason.DATABASE_ERROR);
        }
        finally
        {
            // statement may still be null here when addLocalSchema failed before it was created.
            DBManager.close(statement);
        }
        
        if (_logger.isLoggable(Level.FINER))
        {
            _logger.exiting(CLS, "updateNickNames");
        }                

    }

    /**
     * Add the specified schema to the database if it doesn't exist yet.
     * @param connection The connection to use.
     * @param schemaName The schema to make sure exists in the database.
     * @throws SQLException
     */
    private static void addLocalSchema(Connection connection, String schemaName) throws SQLException
    {
        // Check to see if the given schema exists in the database.
        
        PreparedStatement preparedStatement = null;
        Statement statement = null;
        ResultSet resultSet = null;
        
        try
        {
            // The lookup is parameterised, and only existence matters, so at most one row is
            // fetched.
            preparedStatement = connection.prepareStatement("SELECT SCHEMANAME FROM SYSCAT.SCHEMATA WHERE SCHEMANAME = ? FETCH FIRST 1 ROW ONLY");
            preparedStatement.setString(1, schemaName);
            resultSet = preparedStatement.executeQuery();
            // No row means the schema does not exist yet.
            if (!resultSet.next())
            {
                statement = connection.createStatement();
                statement.execute("CREATE SCHEMA \"" + schemaName + "\"");
            }
        }
        finally
        {
            // Closed in reverse order of opening, the result set before its statement.
            if (resultSet != null)
            {
                resultSet.close();
            }
            if (preparedStatement != null)
            {
                preparedStatement.close();
            }
            if (statement != null)
            {
                statement.close();
            }
        }
    }
 
    /**
     * Whether or not a nick name exists for a given schema & table name.
     * @param connection The connection to use.
     * @param schemaName The name of the schema in which the nick name should be located.
     * @param tableName The name of the nick name.
     * @return true if the nick name exists; false otherwise. 
     * @throws DAOException If there is an error with the database.
     */
    public static boolean hasNickName(Connection connection, String schemaName, String tableName) throws DAOException
    {
        if (_logger.isLoggable(Level.FINER))
        {
            _logger.entering(CLS, "hasNickName", new Object[]{connection, schemaName, tableName});
        }
        
        PreparedStatement preparedStatement = null;
        ResultSet resultSet = null;

        int i = 0;
        boolean found;
        try
        {
            // The query runs on a connection obtained from DBManager.
            preparedStatement = DBManager.getConnection().prepareStatement("SELECT TABNAME FROM SYSCAT.NICKNAMES WHERE TABSCHEMA = ? AND TABNAME = ? FETCH FIRST 1 ROW ONLY");
            preparedStatement.setString(1, schemaName);
            preparedStatement.setString(2, tableName);
            resultSet = preparedStatement.executeQuery();
            
            // Only whether a row exists is used, and both names must match the catalog values
            // exactly.
            found = resultSet.next();
        }
        catch (SQLException e)
        {
            Utils.logException(_logger, CLS, "hasNickName", null, e);
            throw new DAOException(CFReason.DATABASE_ERROR);
        }
        finally
        {
            DBManager.close(resultSet);
            DBManager.close(preparedStatement);
        }

        if (_logger.isLoggable(Level.FINER))
        {
            _logger.exiting(CLS, "hasNickName");
        }

        return found;
    }

    /**
     * Get a list of the nick names that are in a schema.
     * @param connection The connection to use.
     * @param schemaName The schema to search.
     * @return An ArrayList of Strings representing the names of the nick name that are in the schema.
     */
    public static ArrayList<String> getNickNames(Connection connection, String schemaName) throws DAOException
    {
        if (_logger.isLoggable(Level.FINER))
        {
            _logger.entering(CLS, "getNickNames", new Object[]{connection, schemaName});
        }
        
        PreparedStatement preparedStatement = null;
        ResultSet resultSet = null;
        // Returns an empty list, not null, when the schema holds no nick names.
        ArrayList<String> nickNames = new ArrayList<String>();
        
        try
        {
            preparedStatement = connection.prepareStatement("SELECT TABNAME FROM SYSCAT.NICKNAMES WHERE TABSCHEMA = ?");
            preparedStatement.setString(1, schemaName);
            resultSet = preparedStatement.executeQuery();
            while (resultSet.next())
            {
                // JDBC columns are numbered from 1.
                nickNames.add(resultSet.getString(1));
            }
        }
        catch (SQLException e)
        {
            Utils.logException(_logger, CLS, "getNickNames", null, e);
            throw new DAOException(CFReason.DATABASE_ERROR);
        }
        finally
        {
            DBManager.close(resultSet);
            DBManager.close(preparedStatement);
        }

        if (_logger.isLoggable(Level.FINER))
        {
            _logger.exiting(CLS, "getNickNames");
        }
        
        return nickNames;
    }

    /**
     * Drop all the nick names from the given schema
     * @param connection The connection to use.
     * @param schemaName The name of the schema from which to drop all the nick names.
     * @throws DAOException If there is a problem with the database.
     */
    public static void dropAllNickNames(Connection connection, String schemaName) throws DAOException
    {
        if (_logger.isLoggable(Level.FINER))
        {
            _logger.entering(CLS, "getNickNames", new Object[]{schemaName});
        }
        
        PreparedStatement preparedStatement = null;
        Statement statement = null;
        ResultSet resultSet = null;
        ArrayList<String> nickNames = new ArrayList<String>();
        
        try
        {
            preparedStatement = connection.prepareStatement("SELECT TABNAME FROM SYSCAT.NICKNAMES WHERE TABSCHEMA = ?");
            preparedStatement.setString(1, schemaName);
            resultSet = preparedStatement.executeQuery();
            while (resultSet.next())
            {
                nickNames.add(resultSet.getString(1));
            }
            statement = connection.createStatement();
            for (String nickName : nickNames)
            {
                statement.execute("DROP NICKNAME \"" + schemaName + "\".\"" + nickName + "\"");
            }
        }
        catch (SQLException e)
        {
            Utils.logException(_logger, CLS, "getNickNames", null, e);
            throw new DAOException(CFReason.DATABASE_ERROR);
        }
        finally
        {
            DBManager.close(resultSet);
            DBManager.close(preparedStatement);
            DBManager.close(statement);
        }

        if (_logger.isLoggable(Level.FINER))
        {
            _logger.exiting(CLS, "getNickNames");
        }
    }
}
