/*
 * Loads, for one deployment lookup type stereotype, the list of value types that are valid for it.
 * A four-table join adds the comparison operator symbol, the numeric flag and the value-type
 * stereotype to each link row. The caller supplies a connection with auto-commit disabled, and
 * nothing is committed here. No matching rows gives an empty list, and SQL errors become a
 * DAOException with DATABASE_ERROR.
 */
package com.ibm.cf.dao.config;

import com.ibm.cf.CFMLogger;
import com.ibm.cf.CFReason;
import com.ibm.cf.common.util.Utils;
import com.ibm.cf.dao.config.pojo.ValidDeploymentValueLookupTypePOJO;
import com.ibm.cf.dao.utils.DAOException;
import com.ibm.cf.dao.utils.DBManager;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLDataException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

/**
 * All members are static; the class has no instance state.
 */
public class ValidDeploymentValueLookupTypeDAO {
    public final static String COPYRIGHT = "\n\nLicensed Materials - Property of Examplesoft\n\nPID 5725-P56\n\n(C) Copyright Examplesoft Ltd. 2013, 2015  All Rights Reserved\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nExamplesoft Ltd.\n\n";
    private final static String CLS = ValidDeploymentValueLookupTypeDAO.class.getName();
    
    private final static CFMLogger _logger = CFMLogger.getLogger(ValidDeploymentValueLookupTypeDAO.class.getPackage().getName());

    /**
     * Maps each joined row to a POJO by column name. A null stereotype compares as SQL NULL, which
     * matches no rows and yields an empty list.
     */
    public static List<ValidDeploymentValueLookupTypePOJO> getValidDeploymentLookupValues(Connection connection, String stereoType) throws DAOException {

        if (_logger.isLoggable(Level.FINER)) {
            _logger.entering(CLS, "getValidDeploymentLookupValues", new Object[] { connection, stereoType });
        }
        List<ValidDeploymentValueLookupTypePOJO> validValues = new ArrayList<ValidDeploymentValueLookupTypePOJO>();
        DBManager.checkAutoCommitDisabled(connection);
        
        PreparedStatement ps = null;
        ResultSet rs = null;
        // The value-type stereotype is aliased so it is not confused with DLT.STEREOTYPE used in
        // the filter; there is no ORDER BY, so list order is whatever the database returns.
        String sql =
            "SELECT VDLVT.DEPLOYMENT_LOOKUP_TYPE_ID, VDLVT.DEPLOYMENT_LOOKUP_VALUE_TYPE_ID, " + 
            "VDLVT.REQUIRED, COT.SYMBOL,  DLVT.IS_NUMERIC_VALUE, DLVT.STEREOTYPE AS DEPLOYMENT_VALUE_TYPE_STEREOTYPE, VDLVT.OBJECT_VALUE_FOR_COMPARISON_XML " + 
            "FROM CFCONFIG.VALID_DEPLOYMENT_LOOKUP_VALUE_TYPES VDLVT, " + 
            "CFCONFIG.DEPLOYMENT_LOOKUP_VALUE_TYPE DLVT, " + 
            "CFCONFIG.COMPARISON_OPERATOR_TYPE COT ," + 
            "CFCONFIG.DEPLOYMENT_LOOKUP_TYPE DLT " + 
            "WHERE VDLVT.COMPARISON_OPERATOR_TYPE_ID = COT.COMPARISON_OPERATOR_TYPE_ID " + 
            "AND VDLVT.DEPLOYMENT_LOOKUP_VALUE_TYPE_ID = DLVT.DEPLOYMENT_LOOKUP_VALUE_TYPE_ID " + 
            "AND VDLVT.DEPLOYMENT_LOOKUP_TYPE_ID = DLT.DEPLOYMENT_LOOKUP_TYPE_ID " + 
            "AND DLT.STEREOTYPE =  ? ";

        _logger.fine(sql);


        try {
            ps = connection.prepareStatement(sql);
            ps.setString(1, stereoType);

            rs = ps.executeQuery();
            while (rs.next()) {
                ValidDeploymentValueLookupTypePOJO pojo = new ValidDeploymentValueLookupTypePOJO();
                pojo.setDeploymentLookupTypeId(rs.getLong("DEPLOYMENT_LOOKUP_TYPE_ID"));
                pojo.setDeploymentLookupValueTypeId(rs.getLong("DEPLOYMENT_LOOKUP_VALUE_TYPE_ID"));
                // JDBC returns false for a NULL boolean and 0 for a NULL long, so missing REQUIRED
                // or IS_NUMERIC_VALUE values read as false.
                pojo.setRequired(rs.getBoolean("REQUIRED"));
                pojo.setComparisonOperatorStereotype(rs.getString("SYMBOL"));
                pojo.setIsNumericValue(rs.getBoolean("IS_NUMERIC_VALUE"));
                pojo.setDeploymentValueTypeStereotype(rs.getString("DEPLOYMENT_VALUE_TYPE_STEREOTYPE"));
                // The XML column is stored as a raw string, with no parsing here.
                pojo.setObjectValueForComparison(rs.getString("OBJECT_VALUE_FOR_COMPARISON_XML"));
                validValues.add(pojo);
            }
        } catch (SQLDataException e) {
            // data errors fail the read; no partial list is returned
            Utils.logException(_logger, CLS, "getValidDeploymentLookupValues", sql, e);

            throw new DAOException(CFReason.DATABASE_ERROR);
        } catch (SQLException e) {
            Utils.logException(_logger, CLS, "getValidDeploymentLookupValues", sql, e);

            throw new DAOException(CFReason.DATABASE_ERROR);
        } finally {
            // The result set and statement are closed whether the read succeeded or threw.
            DBManager.close(rs);
            DBManager.close(ps);
        }

        // Only a list read in full reaches this point to be logged and returned.
        _logger.exiting(CLS, "getValidDeploymentLookupValues", validValues);
        return validValues;

    }
}
