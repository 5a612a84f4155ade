/*
 * Reads and rewrites the identifications that belong to a party, together with each
 * identification's endorsements. getByPartyId selects identification rows joined with their type,
 * and processMultipleResultSet maps each row and fetches its endorsements through EndorsementDAO
 * on the same connection. insert writes new rows and stores each generated key back into its
 * IdentificationPOJO; replace relies on those keys when it hands each identification's
 * endorsements to EndorsementDAO.replace. Every write runs on a caller-supplied connection, so a
 * single transaction can cover the whole delete, insert and endorsement sequence.
 */
package com.ibm.cf.dao.party;

import com.ibm.cf.CFConstants;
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
import com.ibm.cf.dao.party.pojo.IdentificationPOJO;
import com.ibm.cf.dao.party.pojo.IdentificationsPOJO;
import com.ibm.cf.dao.utils.DAOException;
import com.ibm.cf.dao.utils.DAOInputException;
import com.ibm.cf.dao.utils.DBManager;
import com.ibm.icu.util.ULocale;

import java.sql.Blob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLDataException;
import java.sql.SQLException;
import java.sql.SQLIntegrityConstraintViolationException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.logging.Level;

public class IdentificationDAO
{

  public static final String COPYRIGHT = 
        "\n\nLicensed Materials - Property of Example Vendor\n\nPID 5725-P56\n\n(C) Copyright Example Vendor 2013, 2015  All Rights Reserved\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nExample Vendor.\n\n";
  

  //--------------------------------------------------------------------------
  // Class name for logging purposes
  //--------------------------------------------------------------------------

  private static final String CLS   = IdentificationDAO.class.getName();
  private static final String PKG   = IdentificationDAO.class.getPackage().getName();
  private static final CFMLogger _logger = CFMLogger.getLogger(PKG);

  /**
   * Message key that insert localizes into its input errors to name this object type.
   */
  private static final String OBJECT_TYPE_STRING = "OBJECT_TYPE_PARTY_IDENTIFICATION";

  /**
   * Eighteen columns that processMultipleResultSet reads by position: identification id and system
   * id at 1 and 2, image at 5, row timestamp at 10, declared features at 17 and type stereotype at
   * 18. Adding or moving a column means changing that reader in step.
   */
  private final static String BASE_SELECT =
    "SELECT c1.identification_id, c1.identification_id_sys_id, c1.name, c1.description, c1.image, " +
    "c1.issue_date, c1.expiry_date, c1.issuing_organization_id, c1.issuing_organization_id_sys_id, c1.timestamp, c1.reference_number, c1.DECLARED_DOB, c1.DECLARED_HEIGHT, c1.DECLARED_WEIGHT, c1.DECLARED_EYE_COLOR, c1.DECLARED_HAIR_COLOR, c1.DECLARED_FEATURES, c2.STEREOTYPE ";

  /**
   * The outer join keeps identifications that have no type; their stereotype column then reads as
   * null.
   */
  private final static String BASE_FROM =
    "FROM cffact.identification c1 LEFT OUTER JOIN cffact.identification_type c2 ON c1.identification_type_id = c2.identification_type_id ";

  private final static String BASE_WHERE = " WHERE ";

  //--------------------------------------------------------------------------
  // Static Methods
  //--------------------------------------------------------------------------

  public static IdentificationsPOJO getByPartyId(Connection con, long id, long systemId) throws DAOException
  {
    // Returns the party's identifications, each with its endorsements attached, or null rather
    // than an empty container when the party has none. Parameter 1 binds party_id and parameter 2
    // binds party_id_sys_id.
    if (_logger.isLoggable(Level.FINER)) {
      _logger.entering(CLS, "getByPartyId", new Object [] { con, id, systemId });
    }

    IdentificationsPOJO            rtval   = null;
    IdentificationsPOJO            pojo    = new IdentificationsPOJO();
    ResultSet           rs      = null;
    PreparedStatement   ps      = null;
    String              sql     = null;


    try
    {
      sql = BASE_SELECT + BASE_FROM + BASE_WHERE + " c1.party_id=? and c1.party_id_sys_id=?";
      _logger.fine(sql);

      ps = con.prepareStatement(sql);

      ps.setLong(1, id);
      ps.setLong(2, systemId);
      rs = ps.executeQuery();
      // Endorsements are fetched inside the mapping loop, one extra query per identification,
      // while this result set is still open on the same connection.
      List<IdentificationPOJO> identifications = processMultipleResultSet(con, rs);
      pojo.setIdentifications(identifications);
    }
    catch (SQLException s)
    {
      Utils.logException(_logger, CLS, "getByPartyId", sql, s);
      throw new DAOException(CFReason.DATABASE_ERROR);
    }
    finally
    {
      DBManager.close (rs);
      DBManager.close (ps);
    }
    // The emptiness check runs after the finally, so the statement is already closed; a party with
    // zero rows yields null.
    List<IdentificationPOJO> identifications = pojo.getIdentifications();
    if(identifications != null && identifications.size() > 0){
      rtval = pojo;
    }
    _logger.exiting(CLS, "getByPartyId", rtval);

    return rtval;
  }

  /**
   * Maps each row in BASE_SELECT order and attaches its endorsements. A DAOException from
   * EndorsementDAO.getAll passes through unchanged, while raw SQLExceptions are left for the
   * caller to translate.
   */
  private static List<IdentificationPOJO> processMultipleResultSet(Connection con, ResultSet rs) throws DAOException, SQLException  {

    List<IdentificationPOJO> identifications = new ArrayList <IdentificationPOJO>();

    while (rs.next()) {
      IdentificationPOJO identification = new IdentificationPOJO();

      // Read in values.
      int col = 1;

      identification.setId(DBManager.getLong(rs, col++));
      identification.setSystemId(DBManager.getLong(rs, col++));
      identification.setName(DBManager.getString(rs, col++));
      identification.setDescription(DBManager.getString(rs, col++));
      // JDBC Blob positions start at 1, so getBytes(1, length) copies the whole image; a null
      // column leaves the image unset.
      Blob image = rs.getBlob(col++);
      if (image != null) {
        identification.setImage(image.getBytes(1L, (int) image.length()));
      }
      identification.setIssueTimestamp(StringUtils.convertToISOFormat(DBManager.getTimestamp(rs, col++)));
      identification.setExpiryTimestamp(StringUtils.convertToISOFormat(DBManager.getTimestamp(rs, col++)));
      identification.setIssuingOrganizationId(DBManager.getLong(rs, col++));
      identification.setIssuingOrganizationIdSystemId(DBManager.getLong(rs, col++));
      identification.setTimestamp(StringUtils.convertToISOFormat(DBManager.getGeneratedTimestamp(rs, col++)));
      identification.setReferenceNumber(DBManager.getString(rs, col++));
      identification.setDeclaredDateOfBirth(DBManager.getDate(rs, col++));
      identification.setDeclaredHeight(DBManager.getString(rs, col++));
      identification.setDeclaredWeight(DBManager.getString(rs, col++));
      identification.setDeclaredEyeColor(DBManager.getString(rs, col++));
      identification.setDeclaredHairColor(DBManager.getString(rs, col++));
      identification.setDeclaredFeatures(DBManager.getString(rs, col++));
      identification.setType(DBManager.getString(rs, col++));
      // The endorsement lookup is keyed by this row's id and system id, read from columns 1 and 2.
      // Endorsements are attached only when at least one exists, so an identification without any
      // keeps the POJO's default value.
      Endorsements endorsements = EndorsementDAO.getAll(con, identification.getId(), identification.getSystemId());
      List<Endorsement> endorsementList = endorsements.getEndorsements();
      if(endorsementList != null && endorsementList.size() > 0){
        identification.setEndorsements(endorsements);
      }
      identifications.add(identification);
    }
    return identifications;
  }

  /**
   * Inserts one row per non-null identification under the given party id; a null container or a
   * null list writes nothing. Each inserted POJO is changed in place: it gets its generated id,
   * the local federation system id and any truncated declared values.
   */
  public static void insert(Connection con, ULocale locale, IdentificationsPOJO identifications, Long id) throws DAOException, DAOInputException
  {

    if (_logger.isLoggable(Level.FINER)) {
      _logger.entering(CLS, "insert", new Object [] { con, id, identifications });
    }
    if (identifications != null) {
      List<IdentificationPOJO> identificationsList = identifications.getIdentifications();
      if (identificationsList != null) {

        PreparedStatement ps  = null;
        String sql = "INSERT INTO CFFACT.T_IDENTIFICATION (PARTY_ID, NAME, DESCRIPTION, IMAGE, " +
                          "ISSUE_DATE, EXPIRY_DATE, ISSUING_ORGANIZATION_ID,  " +
                          " IDENTIFICATION_TYPE_ID, REFERENCE_NUMBER, DECLARED_DOB, DECLARED_HEIGHT, " +
                          "DECLARED_WEIGHT, DECLARED_EYE_COLOR, DECLARED_HAIR_COLOR, DECLARED_FEATURES) " +
                          "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ? )";
        try {
          _logger.fine(sql);

          // RETURN_GENERATED_KEYS allows the new row's key to be read after each executeUpdate;
          // the same statement is reused for every identification.
          ps = con.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS);
          Long identificationTypeId;
          for (IdentificationPOJO identification : identificationsList) {

            if (identification != null) {
              ps.clearParameters();
              identificationTypeId = null;
              // Only a missing type is allowed: a null type goes on as a null type id, while a
              // type string with no matching stereotype throws UNKNOWN_STEREOTYPE and stops the
              // loop.
              if (identification.getType() != null) {  //ok if it doesn't exist
                GenericTypePOJO genericTypePOJO = GenericTypeDAO.getByStereotype(con,
                    StereotypeLookupType.IDENTIFICATION_TYPE, identification.getType());
                if (genericTypePOJO == null) {
                  throw new DAOInputException(CFReason.UNKNOWN_STEREOTYPE,
                      identification.getType(), StereotypeLookupType.IDENTIFICATION_TYPE.getTable());
                } else {
                  identificationTypeId = genericTypePOJO.getId();
                }
              }

              // Both timestamps are parsed before this row's parameters are bound, so a parse
              // failure comes before anything is sent for the row.
              Calendar issueTimestamp = StringUtils.convertFromISOFormat("issueTimestamp", identification.getIssueTimestamp());
              Calendar expiryTimestamp = StringUtils.convertFromISOFormat("expiryTimestamp", identification.getExpiryTimestamp());

              int col = 1;

              // Parameter order follows the INSERT column list: party id 1, name 2, description 3,
              // image 4, issue 5, expiry 6, issuing organization 7, type id 8, reference number 9,
              // then declared date of birth through features at 10 to 15.
              DBManager.setLong(ps, col++, id);
              DBManager.setString(ps, col++, identification.getName());
              DBManager.setString(ps, col++, identification.getDescription());
              byte[] image = identification.getImage();
              // A null or empty image binds SQL NULL; otherwise a Blob is created on this
              // connection and filled from position 1. Both branches advance col, so the later
              // positions stay aligned.
              if(image != null && image.length > 0){
                Blob blob = con.createBlob();
                blob.setBytes(1L, image);
                ps.setBlob(col++, blob);
              } else {
                ps.setNull(col++, Types.BLOB);
              }
              DBManager.setTimestamp(ps, col++, issueTimestamp);
              DBManager.setTimestamp(ps, col++, expiryTimestamp);
              DBManager.setLong(ps, col++, identification.getIssuingOrganizationId());
              DBManager.setLong(ps, col++, identificationTypeId);
              DBManager.setString(ps, col++, identification.getReferenceNumber());
              // Truncate the declared values to their column sizes
              identification.setDeclaredHeight(StringUtils.truncate(identification.getDeclaredHeight(), 10));
              // Height and weight are capped at 10, eye and hair color at 30 and features at 100,
              // and the shortened strings are written back into the caller's POJO before binding.
              identification.setDeclaredWeight(StringUtils.truncate(identification.getDeclaredWeight(), 10));
              identification.setDeclaredEyeColor(StringUtils.truncate(identification.getDeclaredEyeColor(), 30));
              identification.setDeclaredHairColor(StringUtils.truncate(identification.getDeclaredHairColor(), 30));
              identification.setDeclaredFeatures(StringUtils.truncate(identification.getDeclaredFeatures(), 100));

              DBManager.setDate(ps, col++, identification.getDeclaredDateOfBirth());
              DBManager.setString(ps, col++, identification.getDeclaredHeight());
              DBManager.setString(ps, col++, identification.getDeclaredWeight());
              DBManager.setString(ps, col++, identification.getDeclaredEyeColor());
              DBManager.setString(ps, col++, identification.getDeclaredHairColor());
              DBManager.setString(ps, col++, identification.getDeclaredFeatures());
              ps.executeUpdate();
              
              ResultSet rs = null;
              
              try{
                // The generated key becomes the POJO's id and its system id is set to the local
                // federation id, which replace needs in order to attach endorsements; if no key
                // comes back, the id stays as it was.
                rs = ps.getGeneratedKeys();
                if(rs.next()){
                  identification.setId(rs.getLong(1));
                  identification.setSystemId(CFConstants.LOCAL_FEDERATION_ID);
                }
              }finally {
                DBManager.close(rs);
              }
            }
          }
        }
        catch (CFException cfe) {
          // Any CFException from the loop keeps its reason and arguments and becomes an input
          // error.
          throw new DAOInputException(cfe.getReasonCode(), cfe.getArgs());
        }
        catch(SQLDataException sd) {
          // The subclass catches must come before the SQLException catch; data and constraint
          // problems become localized input errors that name this object type.
          Utils.logException(_logger, CLS, "insert", sql, sd);
          throw new DAOInputException(CFReason.DATABASE_INPUT_TOO_LARGE_ERROR, G11NUtils.getMessage(locale, OBJECT_TYPE_STRING));
        }
        catch(SQLIntegrityConstraintViolationException sq) {
          Utils.logException(_logger, CLS, "insert", sql, sq);
          throw new DAOInputException(CFReason.DATABASE_CONSTRAINT_VIOLATION, G11NUtils.getMessage(locale, OBJECT_TYPE_STRING));
        }
        catch(SQLException s) {
          Utils.logException(_logger, CLS, "insert", sql, s);
          throw new DAOException(CFReason.DATABASE_ERROR);
        }
        finally {
          DBManager.close (ps);
        }
      }
    }
    _logger.exiting(CLS, "insert");
  }
  
  /**
   * Deletes every identification row whose PARTY_ID equals id, binding only that one parameter;
   * this method does not touch endorsement rows.
   */
  public static void deleteAllAssociatedIdentifications(Connection con, Long id, Long systemId) throws DAOException, DAOInputException
  {
    if (_logger.isLoggable(Level.FINER)) {
      _logger.entering(CLS, "deleteAllAssociatedIdentifications", new Object [] { con, id });
    }

    DBManager.checkAutoCommitDisabled(con);
    PreparedStatement ps        = null;

    try
    {
      String sql = "DELETE FROM CFFACT.T_IDENTIFICATION WHERE PARTY_ID = ?";
      ps = con.prepareStatement(sql);

      DBManager.setLong(ps, 1, id);
      ps.execute();
    }
    catch (SQLException s)
    {
      Utils.logException(_logger, CLS, "deleteAllAssociatedIdentifications", null, s);
      throw new DAOException(CFReason.DATABASE_ERROR);
    }
    finally
    {
      DBManager.close (ps);
    }

    _logger.exiting(CLS, "deleteAllAssociatedIdentifications");
  }

  /**
   * Rewrites a party's identifications in three ordered steps on the caller's connection: delete
   * the existing rows, insert the supplied ones, then replace each identification's endorsements.
   * The order matters because endorsements are keyed by the ids that insert writes back into the
   * POJOs. A null pojo leaves the party with no identifications.
   */
  public static void replace(Connection con, ULocale locale, IdentificationsPOJO pojo, Long partyId, Long partySystemId)
      throws DAOInputException, DAOException
  {
    if (_logger.isLoggable(Level.FINER)) {
      _logger.entering(CLS, "replace", new Object [] { con, locale, pojo, partyId, partySystemId });
    }

    DBManager.checkAutoCommitDisabled(con);

    //First delete all existing associated identifications
    deleteAllAssociatedIdentifications(con, partyId, partySystemId);

    //Now insert any new identifications provided to us
    insert(con, locale, pojo, partyId);

    //Check for endorsements for each identification then insert those
    if(pojo != null){
      List<IdentificationPOJO> identifications = pojo.getIdentifications();
      if(identifications != null){
        for (IdentificationPOJO identificationPOJO: identifications){
          if (identificationPOJO != null) {
            // EndorsementDAO.replace deletes by the newly generated id and then inserts this
            // POJO's endorsements, so null endorsements insert nothing; a failure here leaves the
            // earlier steps for the caller to roll back.
            EndorsementDAO.replace(con, locale, identificationPOJO.getEndorsements(), identificationPOJO.getId());
          }
        }
      }
    }
    _logger.exiting(CLS, "replace");
  }
}
