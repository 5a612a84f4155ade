/*
 * Reads, inserts and replaces the endorsement rows attached to one identification through static
 * JDBC methods. getAll reads rows joined with their type table and maps each to an Endorsement,
 * with an overload that borrows a pooled connection and hands it back; insert resolves each
 * endorsement's type stereotype to a type id and writes one row per endorsement; replace runs
 * delete and then insert for the same identification id. The write methods work on a caller-owned
 * connection and never commit, so the caller decides when the changes become permanent. SQL
 * failures are logged and turned into DAOException or, for input problems, DAOInputException.
 */
package com.ibm.cf.dao.party;

import com.ibm.cf.CFException;
import com.ibm.cf.CFMLogger;
import com.ibm.cf.CFReason;
import com.ibm.cf.G11NUtils;
import com.ibm.cf.common.util.StringUtils;
import com.ibm.cf.common.util.Utils;
import com.ibm.cf.dao.common.GenericTypeDAO;
import com.ibm.cf.dao.common.pojo.GenericTypePOJO;
import com.ibm.cf.dao.common.pojo.StereotypeLookupType;
import com.ibm.cf.dao.party.pojo.Endorsement;
import com.ibm.cf.dao.party.pojo.Endorsements;
import com.ibm.cf.dao.utils.DAOException;
import com.ibm.cf.dao.utils.DAOInputException;
import com.ibm.cf.dao.utils.DBManager;
import com.ibm.icu.util.ULocale;
import com.ibm.websphere.ce.cm.DuplicateKeyException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLDataException;
import java.sql.SQLException;
import java.sql.SQLIntegrityConstraintViolationException;
import java.util.List;
import java.util.logging.Level;

public class EndorsementDAO
{
  public static final String COPYRIGHT = 
        "\n\nLicensed Materials - Property of Example Vendor\n\nPID 5725-P56\n\n(C) Copyright Example Vendor 2013, 2015  All Rights Reserved\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nExample Vendor.\n\n";
  //--------------------------------------------------------------------------
  // Class name for logging purposes
  //--------------------------------------------------------------------------

  private static final String CLS   = EndorsementDAO.class.getName();
  private static final String PKG   = EndorsementDAO.class.getPackage().getName();
  private static final CFMLogger _logger = CFMLogger.getLogger(PKG);
  
  /**
   * Message key that insert localizes with the caller's locale to name this object type in its
   * duplicate-key, constraint and too-large errors.
   */
  private static final String OBJECT_TYPE_STRING = "OBJECT_TYPE_PARTY_IDENTIFICATION_ENDORSEMENT";
  //--------------------------------------------------------------------------
  // Static Methods
  //--------------------------------------------------------------------------
  public static Endorsements getAll(Connection con, long identificationId, long id) throws DAOException  {

    // Returns every endorsement whose IDENTIFICATION_ID equals identificationId and
    // IDENTIFICATION_ID_SYS_ID equals id, and never returns null: with no matching rows the result
    // is the freshly built, empty Endorsements. The connection is used but not closed here; only
    // the statement and result set are released.
    if (_logger.isLoggable(Level.FINER)) {
      _logger.entering(CLS, "getAll", new Object [] { con, identificationId, id });
    }

    ResultSet           rs       = null;
    Endorsements rtval   = null; 
    Endorsements endorsements = new Endorsements();
    PreparedStatement   ps       = null;
    String              sql      = null;

    try {
      // The outer join keeps endorsements stored without a type, with a null stereotype. The reads
      // below depend on this column order.
      sql = "SELECT EDR.START_TIMESTAMP, EDR.END_TIMESTAMP, EDR.DETAILS, EDR.POINTS, EDRTYPE.STEREOTYPE FROM CFFACT.IDENTIFICATION_ENDORSEMENT EDR LEFT OUTER JOIN CFFACT.IDENTIFICATION_ENDORSEMENT_TYPE EDRTYPE ON EDR.IDENTIFICATION_ENDORSEMENT_TYPE_ID = EDRTYPE.IDENTIFICATION_ENDORSEMENT_TYPE_ID WHERE EDR.IDENTIFICATION_ID=? and IDENTIFICATION_ID_SYS_ID=?";

      _logger.fine(sql);

      ps = con.prepareStatement(sql);

      // Parameter 1 binds the identification id and parameter 2 its system id, in the order the
      // WHERE clause names them.
      ps.setLong(1, identificationId);
      ps.setLong(2, id);
      rs = ps.executeQuery();

      while (rs.next()) {
        Endorsement endorsement = new Endorsement();

        // Read in values.
        int col = 1;

        // col runs from 1 to 5 in SELECT order: start timestamp at 1, end timestamp at 2, details
        // at 3, points at 4 and the type stereotype at 5; both timestamps are handed back as ISO
        // strings.
        endorsement.setStartTimestamp  (StringUtils.convertToISOFormat(DBManager.getTimestamp(rs, col++)));
        endorsement.setEndTimestamp    (StringUtils.convertToISOFormat(DBManager.getTimestamp(rs, col++)));
        endorsement.setDetails         (DBManager.getString    (rs, col++));
        endorsement.setPoints          (DBManager.getLong      (rs, col++));
        // The stereotype string, not the numeric type id, is kept as the endorsement type; insert
        // maps that string back to an id.
        endorsement.setEndorsementType     (DBManager.getString    (rs, col++));
        endorsements.addEndorsment(endorsement);
      }
    }
    catch (SQLException s) {
      Utils.logException(_logger, CLS, "getAll", sql, s);
      // The SQL text and the cause go to the log; callers only see the generic database reason
      // code.
      throw new DAOException(CFReason.DATABASE_ERROR);
    }
    finally {
      // Closing in finally releases the result set and statement whether the query succeeded or
      // threw.
      DBManager.close (rs);
      DBManager.close (ps);
    }
    rtval = endorsements;
    _logger.exiting(CLS, "getAll", rtval);

    return rtval;
  }


   /**
    * Overload for callers without a connection: it borrows one from DBManager for a single read
    * and hands it back in finally, even when the read fails.
    */
   public static Endorsements getAll(long identificationId, long id)  throws DAOException {

    Connection          con      = null;
    Endorsements rtval   = null; 

    try {

      con = DBManager.getConnection();

      rtval = getAll(con, identificationId, id);
    }
    catch (SQLException s) {
      // Only obtaining the connection can raise SQLException here, because the inner overload
      // already converts its own SQL errors into DAOException.
      Utils.logException(_logger, CLS, "getAll", null, s);
      throw new DAOException(CFReason.DATABASE_ERROR);
    }
    finally {
        DBManager.returnConnection(con);
    }

    return rtval;
  }


  /**
   * Writes one row per non-null endorsement under identificationId on the caller's connection; a
   * null container or a null or empty list writes nothing and prepares no statement.
   */
  public static void insert(Connection con, ULocale locale, Endorsements endorsements, Long identificationId) throws DAOException, DAOInputException {

    if (_logger.isLoggable(Level.FINER)) {
      _logger.entering(CLS, "insert", new Object [] { con, locale, endorsements, identificationId });
    }

    DBManager.checkAutoCommitDisabled(con);

    if (endorsements != null) {
      List<Endorsement> endorsementList = endorsements.getEndorsements();

      if (endorsementList != null && endorsementList.size() > 0) {

        PreparedStatement ps = null;
        ResultSet         rs   = null;
        String            sql  = null;

        try {
          sql = "INSERT INTO CFFACT.T_IDENTIFICATION_ENDORSEMENT ( IDENTIFICATION_ID, IDENTIFICATION_ENDORSEMENT_TYPE_ID, START_TIMESTAMP, END_TIMESTAMP, DETAILS, POINTS) values (?, ?, ?, ?, ?, ?)";
          // One prepared statement is reused for every endorsement, and each pass rebinds all six
          // parameters before executing.
          ps = con.prepareStatement(sql);
          _logger.fine(sql);

          for (Endorsement endorsement : endorsementList) {
            if (endorsement != null) {
              Long endorsementTypeId = null;
              String endorsementType = endorsement.getEndorsementType();
              if (endorsementType != null) {
                // A non-null type is resolved by stereotype; an unknown one throws
                // UNKNOWN_STEREOTYPE and stops the loop, leaving rows already inserted in this
                // call to the caller's transaction. A null type goes on as a null type id.
                GenericTypePOJO genericTypePOJO = GenericTypeDAO.getByStereotype(con,
                    StereotypeLookupType.IDENTIFICATION_ENDORSEMENT_TYPE, endorsementType);
                if (genericTypePOJO == null) {
                  throw new DAOInputException(CFReason.UNKNOWN_STEREOTYPE,
                      endorsementType , StereotypeLookupType.IDENTIFICATION_ENDORSEMENT_TYPE.getTable());
                } else {
                  endorsementTypeId = genericTypePOJO.getId();
                }
              }              
              int col = 1;
              
              // Truncate the details to the column size
              endorsement.setDetails(StringUtils.truncate(endorsement.getDetails(), 2000));
              
              // Binding order follows the INSERT column list: identification id 1, type id 2,
              // start 3, end 4, details 5, points 6. The truncation just above also rewrites the
              // details held in the caller's Endorsement.
              DBManager.setLong(ps, col++, identificationId);
              DBManager.setLong(ps, col++, endorsementTypeId);
              DBManager.setTimestamp(ps, col++, StringUtils.convertFromISOFormat("startTimestamp", endorsement.getStartTimestamp()));
              DBManager.setTimestamp(ps, col++, StringUtils.convertFromISOFormat("endTimestamp", endorsement.getEndTimestamp()));
              DBManager.setString(ps, col++, endorsement.getDetails());
              DBManager.setLong(ps, col++, endorsement.getPoints());

              ps.executeUpdate();
            }
          }
        }
        catch (CFException cfe) {
          // Any CFException raised in the loop keeps its reason code and arguments but is rethrown
          // as an input error.
          throw new DAOInputException(cfe.getReasonCode(), cfe.getArgs());
        }
        catch(DuplicateKeyException dk) {
          // This catch and the next two must come before the SQLException catch, since the JDBC
          // exceptions they name are SQLException subclasses; each becomes a localized input error
          // naming this object type.
          Utils.logException(_logger, CLS, "insert", sql, dk);
          throw new DAOInputException(CFReason.DATABASE_DUPLICATE_KEY_VIOLATION, G11NUtils.getMessage(locale, OBJECT_TYPE_STRING));
        }
        catch(SQLIntegrityConstraintViolationException sq) {
          Utils.logException(_logger, CLS, "insert", sql, sq);
          throw new DAOInputException(CFReason.DATABASE_CONSTRAINT_VIOLATION, G11NUtils.getMessage(locale, OBJECT_TYPE_STRING));
        }
        catch(SQLDataException sd) {
          Utils.logException(_logger, CLS, "insert", sql, sd);
          throw new DAOInputException(CFReason.DATABASE_INPUT_TOO_LARGE_ERROR, G11NUtils.getMessage(locale, OBJECT_TYPE_STRING));
        }
        catch(SQLException s) {
          // Anything else counts as a general database error and is logged without the SQL text.
          Utils.logException(_logger, CLS, "insert", null, s);
          throw new DAOException(CFReason.DATABASE_ERROR);
        }
        finally {
          DBManager.close (rs);
          DBManager.close (ps);
        }
      }
    }
    _logger.exiting(CLS, "insert");
  }

  /**
   * Removes every endorsement row for identificationId in one statement; finding no matching rows
   * is not an error.
   */
  public static void delete(Connection con, Long identificationId) throws DAOInputException, DAOException {

    if (_logger.isLoggable(Level.FINER)) {
      _logger.entering(CLS, "delete", new Object [] { con, identificationId });
    }

    DBManager.checkAutoCommitDisabled(con);

    PreparedStatement ps = null;
    String sql = null;

    try {
    
        sql = "DELETE FROM CFFACT.T_IDENTIFICATION_ENDORSEMENT where IDENTIFICATION_ID = ?";
        _logger.fine(sql);

        ps = con.prepareStatement(sql);

        int col = 1;
        DBManager.setLong(ps, col++, identificationId);

        ps.executeUpdate();
      }
      catch (SQLException s)
      {
        Utils.logException(_logger, CLS, "delete", null, s);
        throw new DAOException(CFReason.DATABASE_ERROR);
      }
      finally
      {
        DBManager.close (ps);
      }

      _logger.exiting(CLS, "delete");
  }

  /**
   * Replaces an identification's endorsements: the delete runs first so that the insert leaves
   * just the supplied non-null endorsements, and null or empty input leaves the identification
   * with none. Both steps share the caller's connection, so they commit or roll back together
   * under the caller's control.
   */
  public static void replace(Connection con, ULocale locale, Endorsements endorsements, Long identificationId) throws DAOInputException, DAOException {

    if (_logger.isLoggable(Level.FINER)) {
      _logger.entering(CLS, "replace", new Object [] { con, locale, endorsements, identificationId });
    }

    DBManager.checkAutoCommitDisabled(con);

    // First delete all related endorsements
    delete(con, identificationId);

    // A failure here comes after the delete has already run, so the caller has to roll back to
    // keep the old rows.
    insert(con, locale, endorsements, identificationId);
  }
}
