/*
 * Reads, deletes and inserts the facility rows of one account, always through a Connection the
 * caller supplies and keeps. No method here commits, rolls back or closes that connection.
 * getFacilitiesByAcctID joins each facility to its type table and turns every row into a Facility,
 * with ISO timestamp strings and the stereotype text as its type. insertFacilities works the other
 * way: it resolves each stereotype back to a type id through GenericTypeDAO, parses the ISO
 * strings into Calendars and checks VALUE against the 17 and 2 digit limits before binding.
 * deletePrevFacilities and insertFacilities both work on T_FACILITY by ACCOUNT_ID, so calling the
 * delete first replaces an account's set instead of adding to it.
 */
package com.ibm.cf.dao.account;

import com.ibm.cf.CFException;
import com.ibm.cf.CFMLogger;
import com.ibm.cf.CFReason;
import com.ibm.cf.common.util.StringUtils;
import com.ibm.cf.common.util.Utils;
import com.ibm.cf.dao.account.pojo.Facilities;
import com.ibm.cf.dao.account.pojo.Facility;
import com.ibm.cf.dao.common.GenericTypeDAO;
import com.ibm.cf.dao.common.pojo.GenericTypePOJO;
import com.ibm.cf.dao.common.pojo.StereotypeLookupType;
import com.ibm.cf.dao.utils.DAOException;
import com.ibm.cf.dao.utils.DAOInputException;
import com.ibm.cf.dao.utils.DBManager;
import com.ibm.icu.util.ULocale;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.logging.Level;

/**
 * Holds no instance state; every method is static and takes its Connection from the caller.
 */
public class FacilityDAO
{
    /**
     * Copyright
     */
    public static final String COPYRIGHT = "\n\n"
            + "Licensed Materials - Property of IBM\n\n"
            + "PID 5725-P56\n\n"
            + "(C) Copyright IBM Corp. 2013, 2015  All Rights Reserved\n\n"
            + "US Government Users Restricted Rights - Use, duplication or\n"
            + "disclosure restricted by GSA ADP Schedule Contract with\n"
            + "IBM Corp.\n\n";

    /** Name of class for logging purpose */
    private static final String CLS = FacilityDAO.class.getName();

    /** Package name for logging purpose */
    private static final String PKG = FacilityDAO.class.getPackage().getName();

    /** Logger */
    private static final CFMLogger _logger = CFMLogger.getLogger(PKG);

    /** Left of decimal setting for the VALUE column */
    private static int LEFT_OF_DECIMAL = 17;

    /** Right of decimal setting for the VALUE column */
    private static int RIGHT_OF_DECIMAL = 2;

    /**
     * Get list of facilities by an account id.
     * 
     * @param conn
     * @param accountId
     * @param accountIdSysId
     * @return Facilities
     * 
     */
    public static Facilities getFacilitiesByAcctID(Connection conn, ULocale locale, Long accountId, Long accountIdSysId)
        throws DAOException
    {
        PreparedStatement ps = null;

        String sqlStmt = null;

        ResultSet rs = null;

        Facility facility = null;

        try
        {

            /*------------------------*/
            /* Build the SQL */
            /*------------------------*/
            sqlStmt = new StringBuilder().append(
                    "SELECT A.FACILITY_ID, A.FACILITY_ID_SYS_ID, A.IDENTIFIER, A.START_TIMESTAMP, ")
                    .append(
                            "A.END_TIMESTAMP, A.VALUE, A.FREQUENCY_DAYS, B.STEREOTYPE FROM CFFACT.FACILITY A, CFFACT.FACILITY_TYPE B ")
                    .append("WHERE A.ACCOUNT_ID = ? AND A.ACCOUNT_ID_SYS_ID = ? AND A.FACILITY_TYPE_ID = B.FACILITY_TYPE_ID")
                    .toString();

            _logger.fine(sqlStmt);

            int idx = 1;

            ps = conn.prepareStatement(sqlStmt);

            /*------------------------*/
            /* Set bind parameters */
            /*------------------------*/
            ps.setLong(idx++, accountId);
            // Both ids are unboxed by setLong, so a null accountId or accountIdSysId throws
            // NullPointerException before the query runs; that exception is not turned into a
            // DAOException.
            ps.setLong(idx++, accountIdSysId);

            /*------------------------*/
            /* Execute the query */
            /*------------------------*/
            rs = ps.executeQuery();

            List<Facility> facilitiesList = new ArrayList<Facility>();

            while (rs.next())
            {
                facility = new Facility();

                // Column positions restart at 1 for each row and must follow the SELECT list: 1
                // FACILITY_ID, 2 FACILITY_ID_SYS_ID, 3 IDENTIFIER, 4 and 5 the timestamps, 6
                // VALUE, 7 FREQUENCY_DAYS, 8 STEREOTYPE. A column added anywhere but the end
                // shifts every later read.
                idx = 1;

                /*------------------------*/
                /* Get the output */
                /*------------------------*/
                facility.setFacilityId(DBManager.getLong(rs, idx++));
                facility.setSystemId(DBManager.getLong(rs, idx++));
                facility.setIdentifier(DBManager.getString(rs, idx++));

                /*------------------------*/
                /* Start Timestamp */
                /*------------------------*/
                Timestamp startTimestamp = DBManager.getGeneratedTimestamp(rs, idx++);

                // A null timestamp leaves the Facility field unset instead of passing null to the
                // ISO formatter.
                if (startTimestamp != null)
                {
                    facility.setStartTimeStamp(StringUtils.convertToISOFormat(startTimestamp));
                }

                /*------------------------*/
                /* End Timestamp */
                /*------------------------*/
                Timestamp endTimestamp = DBManager.getGeneratedTimestamp(rs, idx++);

                if (endTimestamp != null)
                {
                    facility.setEndTimeStamp(StringUtils.convertToISOFormat(endTimestamp));
                }

                // VALUE is read with RIGHT_OF_DECIMAL (2) passed to DBManager.getBigDecimal, the
                // same digit count insertFacilities checks on the way in.
                facility.setValue(DBManager.getBigDecimal(rs, idx++, RIGHT_OF_DECIMAL));
                facility.setFrequencyDays(DBManager.getLong(rs, idx++));
                // The type is the joined FACILITY_TYPE.STEREOTYPE text, not the numeric
                // FACILITY_TYPE_ID, and it is this text that insertFacilities looks up again.
                facility.setType(DBManager.getString(rs, idx++));

                facilitiesList.add(facility);

            } // While

            Facilities facilities = null;

            // When no row matches, the method returns null rather than an empty Facilities, so
            // callers must null-check the result.
            if (facilitiesList.size() > 0)
            {
                facilities = new Facilities();
                facilities.setFacilities(facilitiesList);
            }

            return facilities;
        }
        catch (SQLException e)
        {
            Utils.logException(_logger, CLS, "getFacilitiesByAcctID", sqlStmt, e);

            // Only the reason code reaches the caller; the SQL text and the cause go to the log.
            throw new DAOException(CFReason.DATABASE_ERROR);
        }
        finally
        {
            // The result set and the statement are closed on every path, including after the
            // return or a thrown DAOException; the Connection stays open for the caller.
            DBManager.close(rs);
            DBManager.close(ps);
        }
    }

    /**
     * Delete all facilities by an account id.
     * 
     * @param conn
     * @param accountId
     * 
     */
    public static void deletePrevFacilities(Connection conn, Long accountId) throws DAOException
    {
        // The FINE check guards only the entering call. The exiting call at the end runs whenever
        // the method returns normally and is skipped when an exception leaves it.
        boolean logFINE = _logger.isLoggable(Level.FINE);

        if (logFINE)
        {
            _logger.entering(CLS, "deletePrevFacilities", accountId);
        }

        PreparedStatement ps = null;

        String sqlStmt = null;

        try
        {

            /*------------------------*/
            /* Build the SQL */
            /*------------------------*/
            sqlStmt = "DELETE FROM CFFACT.T_FACILITY WHERE ACCOUNT_ID = ?";

            // Only ACCOUNT_ID is in the WHERE clause, so every facility row of the account is
            // removed; an account with no rows simply deletes nothing.
            _logger.fine(sqlStmt);

            int idx = 1;

            ps = conn.prepareStatement(sqlStmt);

            /*------------------------*/
            /* Set bind parameters */
            /*------------------------*/
            DBManager.setLong(ps, idx++, accountId);

            /*------------------------*/
            /* Execute the query */
            /*------------------------*/
            ps.execute();

        }
        catch (SQLException e)
        {
            Utils.logException(_logger, CLS, "deletePrevFacilities", null, e);

            throw new DAOException(CFReason.DATABASE_ERROR);
        }
        catch (Exception e)
        {
            // Anything other than a SQLException is logged as UNKNOWN_ERROR and rethrown as a
            // DAOException that carries its localized message.
            CFReason.UNKNOWN_ERROR.log(new Object[]{e.getLocalizedMessage()}, e, _logger, CLS, "deletePrevFacilities");

            throw new DAOException(CFReason.UNKNOWN_ERROR, new Object[]{e.getLocalizedMessage()});
        }
        finally
        {
            DBManager.close(ps);
        }

        _logger.exiting(CLS, "deletePrevFacilities");
    }

    /**
     * Insert facilities.
     * 
     * @param connection
     * @param accountId
     * 
     * @throws DAOInputException 
     * 
     */
    public static void insertFacilities(Connection connection, ULocale locale, Long accountId, Facilities facilities) throws DAOException, DAOInputException
    {
        boolean logFINE = _logger.isLoggable(Level.FINE);

        if (logFINE)
        {
            _logger.entering(CLS, "insertFacilities", new Object[] { connection, locale, accountId, facilities });
        }

        // Determine if facilities exist
        if (facilities == null || facilities.getFacilities() == null)
        {
            // A null Facilities or a null list makes the method do nothing. An empty list still
            // prepares the statement but inserts nothing.
            _logger.finest("Exiting the method as input facilities is null");

            _logger.exiting(CLS, "insertFacilities", (Object) null);

            return;
        }

        PreparedStatement ps = null;

        String sqlStmt = null;

        try
        {

            /*------------------------*/
            /* Build the SQL */
            /*------------------------*/
            sqlStmt = new StringBuilder().append(
                    "INSERT INTO CFFACT.T_FACILITY (FACILITY_TYPE_ID, ACCOUNT_ID, IDENTIFIER, START_TIMESTAMP, ")
                    .append("END_TIMESTAMP, VALUE, FREQUENCY_DAYS ) VALUES (?, ?, ?, ?, ?, ?, ? )").toString();

            _logger.fine(sqlStmt);

            int idx = 1;

            // One PreparedStatement serves every facility. Each pass of the loop rebinds all seven
            // parameters and calls executeUpdate, so rows are written one at a time, not as a
            // batch.
            ps = connection.prepareStatement(sqlStmt);

            /*------------------------*/
            /* set bind variables */
            /*------------------------*/ 
            // set facility level insertion
            for (Facility facility : facilities.getFacilities())
            {
                // Null entries in the list are skipped without error.
                if (facility != null)
                {
                    
                    // Stereotype
                    Long facilityTypeId = null;
                    if (facility.getType() != null)
                    {
                        // Each facility resolves its stereotype with its own lookup on the same
                        // connection. A null type skips the lookup and leaves facilityTypeId null
                        // when it is bound.
                        GenericTypePOJO phoneType = GenericTypeDAO.getByStereotype(connection, StereotypeLookupType.FACILITY_TYPE, facility.getType());
                        if (phoneType == null)
                        {
                            // An unknown stereotype stops the loop. Facilities inserted in earlier
                            // passes stay on the connection, because this method neither commits
                            // nor rolls back.
                            throw new DAOInputException (CFReason.UNKNOWN_STEREOTYPE, new Object[] {facility.getType(), StereotypeLookupType.FACILITY_TYPE.getTable()});
                        }
                        facilityTypeId = phoneType.getId();
                    }
                    
                    // StartTimestamp
                    Calendar startTimeStampCalendar = StringUtils.convertFromISOFormat("startTimestamp", facility.getStartTimeStamp());

                    // EndTimestamp
                    Calendar endTimeStampCalendar = StringUtils.convertFromISOFormat("endTimestamp", facility.getEndTimeStamp());

                    // check for incorrect value 
                    if (!Utils.checkValue(facility.getValue(), LEFT_OF_DECIMAL, RIGHT_OF_DECIMAL))
                    {
                        // The value is checked against LEFT_OF_DECIMAL (17) and RIGHT_OF_DECIMAL
                        // (2). A failure reports the value's text and the target column name.
                        throw new DAOInputException(CFReason.VALUE_OUT_OF_BOUNDS, new Object[]{String.valueOf(facility.getValue()), "CFFACT.T_FACILITY.VALUE"});
                    }

                    // All checks for this facility run above, before any parameter is bound, so a
                    // rejected facility never reaches executeUpdate.
                    idx = 1;

                    // The bind order must match the INSERT column list exactly; idx counts 1 to 7
                    // in that order.
                    DBManager.setLong(ps, idx++, facilityTypeId);
                    DBManager.setLong(ps, idx++, accountId);
                    DBManager.setString(ps, idx++, facility.getIdentifier());
                    DBManager.setTimestamp(ps, idx++, startTimeStampCalendar);
                    DBManager.setTimestamp(ps, idx++, endTimeStampCalendar);
                    DBManager.setBigDecimal(ps, idx++, facility.getValue());
                    DBManager.setLong(ps, idx++, facility.getFrequencyDays());

                    // insert the facility row
                    ps.executeUpdate();
                }
            } // For

        }
        catch (CFException e)
        {
            // Any CFException raised in the try is rethrown as a DAOInputException that keeps its
            // reason code and arguments, so helper failures reach the caller as input errors.
            throw new DAOInputException(e.getReasonCode(), e.getArgs());
        }
        catch (SQLException e)
        {
            // Log the Exception
            Utils.logException(_logger,CLS, "insertFacilities", null, e);

            throw new DAOException(CFReason.DATABASE_ERROR);
        }
        finally
        {
            DBManager.close(ps);
        }

        _logger.exiting(CLS, "insertFacilities");

    }

}
