package com.ibm.cf.dao.common;

import com.ibm.cf.CFMLogger;
import com.ibm.cf.CFReason;
import com.ibm.cf.ObjectType;
import com.ibm.cf.common.util.StringUtils;
import com.ibm.cf.common.util.Utils;
import com.ibm.cf.dao.common.pojo.Annotation;
import com.ibm.cf.dao.common.pojo.Annotations;
import com.ibm.cf.dao.common.pojo.GenericTypePOJO;
import com.ibm.cf.dao.common.pojo.StereotypeLookupType;
import com.ibm.cf.dao.utils.DAOException;
import com.ibm.cf.dao.utils.DAOInputException;
import com.ibm.cf.dao.utils.DBManager;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;
import java.util.logging.Level;

/**
 * AnnotationDAO.
 *
 * The following objects are defined in this class:
 * 
 * <table border="1">
 * <td><tr><b>Object</b></tr><tr><b>Description</b></tr></td>
 * <td><tr>AnnotationDAO</tr><tr>AnnotationDAO contains method to get, add Annotation</tr></td>
 * </table>
 */
public class AnnotationDAO
{
  // cached logger instance for easier debugging
  private final static String CLS = AnnotationDAO.class.getName();
  private final static CFMLogger _logger = CFMLogger.getLogger(AnnotationDAO.class.getPackage().getName());

  /**
   * Return all annotations for the given parameters.
   * 
   * @param conn The database connection.
   * @param objectType The business object type for the annotation.
   * @param sysId The business object system id for the annotation.
   * @param objectId The business object id for the annotation.
   * @return Annotations The collection of annotations. Null if none found.
   * @throws DAOException for datastore and SQL errors
   * @see DAOException
   */
  public static Annotations getAll(Connection conn,
                                   ObjectType objectType,
                                   Long sysId,
                                   Long objectId)
    throws DAOException, DAOException
  {
    // The public getAll overloads share this log label, so log entries do not show which one ran.
    final String METHOD = "getAll";
    if (_logger.isLoggable(Level.FINER)) {
      _logger.entering(CLS, METHOD, new Object[] {conn,
                                                  objectType,
                                                  sysId,
                                                  objectId});
    }

    // return results
    Annotations ret = new Annotations();

    // convert the business object name to its id
    GenericTypePOJO objectTypeStereotype = GenericTypeDAO.getByStereotype(conn, 
                                                                          StereotypeLookupType.OBJECT_TYPE, 
                                                                          objectType.value());
    // An unknown object type here raises DAOException. The insert path raises DAOInputException
    // for the same condition.
    if (objectTypeStereotype == null) {
      throw new DAOException(CFReason.UNKNOWN_STEREOTYPE, new Object[] {objectType.value(), 
                                                                        StereotypeLookupType.OBJECT_TYPE.getTable()});
    }
    Long objectTypeId = objectTypeStereotype.getId();
    
    // prepare OBJECT STATEMENT
    PreparedStatement ps = null;
    ResultSet rs = null;
    // The row-value comparison binds three placeholders in the order object type id, system id,
    // object id. The setLong calls below must keep that order.
    String SQL = 
      
      // query
       "SELECT A.ANNOTATION_ID, " + 
              "A.ANNOTATION_TYPE_ID, " + 
              "A.DETAILS, " + 
              "A.TIMESTAMP, " + 
              "B.NAME, " + 
              "B.DESCRIPTION " +
      "FROM CFFACT.ANNOTATION A, " +
       "CFFACT.ANNOTATION_TYPE B " + 
      "WHERE A.ANNOTATION_TYPE_ID = B.ANNOTATION_TYPE_ID " +
        "AND (OBJECT_TYPE_ID, SYSTEM_ID, OBJECT_ID) = (?, ?, ?)";           

    _logger.fine(SQL);
    try
    {
      ps = conn.prepareStatement(SQL);

      // set parameters
      int i = 1;
      DBManager.setLong(ps, i++, objectTypeId);
      DBManager.setLong(ps, i++, sysId);
      DBManager.setLong(ps, i++, objectId);

      rs = ps.executeQuery();
      // process results
      while (rs.next())
      {
        // The column index restarts for each row. Reads take columns 1 to 4 in SELECT order:
        // ANNOTATION_ID, ANNOTATION_TYPE_ID, DETAILS, TIMESTAMP.
        i = 1;
        Annotation annotation = new Annotation();
        
        annotation.setAnnotationId(DBManager.getLong(rs, i++));
        Long annotationTypeId = DBManager.getLong(rs, i++);
        if (annotationTypeId != null) {
          // This runs one type lookup per row on the same connection. A type id with no matching
          // stereotype leaves the annotation type unset instead of failing the read.
          GenericTypePOJO pojo = GenericTypeDAO.getByID(conn, 
                                                        StereotypeLookupType.ANNOTATION_TYPE, 
                                                        new long[] {annotationTypeId.longValue()});
          if (pojo != null) {
            annotation.setAnnotationType(pojo.getStereotype());
          }
        }
        annotation.setDetails(DBManager.getString(rs, i++));
        // The timestamp is handed back as an ISO-format string, not as a SQL timestamp.
        annotation.setTimestamp(StringUtils.convertToISOFormat(DBManager.getTimestamp(rs, i++)));       
        ret.add(annotation);
      }
    }
    catch (SQLException e)
    {
      // log and throw application exception        
      Utils.logException(_logger, CLS, METHOD, SQL, e);
      throw new DAOException(CFReason.DATABASE_ERROR);
    }
    finally
    {
      // The result set is closed before its statement. This runs on both the success and the
      // SQLException paths.
      DBManager.close(rs);
      DBManager.close(ps);
    }
    
    // An empty result becomes null. Callers test for null, and a non-null return always holds at
    // least one annotation.
    if ((ret.getAnnotation() == null) ||
        (ret.getAnnotation().size() == 0))
    {
      ret = null;
    }
    
    _logger.exiting(CLS, METHOD, ret);
    return ret;
  }
  
  /**
   * Return all annotations for the given parameters.
   * 
   * @param objectType The business object type for the annotation.
   * @param objectSysId The business object system id for the annotation.
   * @param objectId The business object id for the annotation.
   * @return Annotations The collection of annotations. Null if none found.
   * @throws DAOException for SQL and datastore errors
   * @see DAOException
   */
  public static Annotations getAll(ObjectType objectType,
                                   Long objectSysId,
                                   Long objectId)
    throws DAOException, DAOException
  {
    final String METHOD = "getAll";

    // get DB connection
    Connection conn = null;
    // The read runs with auto-commit off. On every path, the finally block passes the connection
    // to commitOrRollback before returning it.
    try
    {
      // get DB connection
      conn = DBManager.getConnection( );
      
      // remove auto commit
      conn.setAutoCommit(false);

      // call implementation
      return getAll(conn, objectType, objectSysId, objectId);
    }
    catch (SQLException e)
    {
      // log and throw application exception        
      Utils.logException(_logger, CLS, METHOD, null, e);
      throw new DAOException(CFReason.DATABASE_ERROR);
    }
    finally
    {
      // cleanup resources
      DBManager.commitOrRollback(conn, true);
      DBManager.returnConnection(conn);
    }
  }

  /**
   * Inserts single or multiple annotations associated to a single
   * business object.
   * 
   * Note: annotation details are truncated to 6000 characters, if need be.
   * 
   * @param conn The db connection.
   * @param annotations The annotation objects to insert
   * @param objectType The business object type for the annotations.
   * @param objectSysId The business object system id for the annotations.
   * @param objectId The business object id for the annotations.
   * @throws DAOInputException for SQL input errors.
   * @throws DAOException for SQL and datastore errors
   * @see DAOInputException, DAOException
   */
  public static void insert(Connection conn,
                            Annotations annotations,
                            ObjectType objectType,
                            Long objectSysId,
                            Long objectId)
    throws DAOInputException, DAOException
  {
    final String METHOD = "insert";
    if (_logger.isLoggable(Level.FINER)) {
      _logger.entering(CLS, METHOD, new Object[] {conn,
                                                  annotations,
                                                  objectType,
                                                  objectSysId,
                                                  objectId});
    }    
    
    String SQL = null;
    
    // VALIDATION:
    // --------VALIDATE PARENT OBJECT TYPE------------------------------------
    // convert the business object name to its id
    GenericTypePOJO objectTypeStereotype = GenericTypeDAO.getByStereotype(conn, 
                                                                          StereotypeLookupType.OBJECT_TYPE, 
                                                                          objectType.value());
    // The parent object type is checked before any statement is prepared. An unknown type
    // therefore writes nothing and surfaces as an input error.
    if (objectTypeStereotype == null) {
      throw new DAOInputException(CFReason.UNKNOWN_STEREOTYPE, new Object[] {objectType.value(), 
                                                                        StereotypeLookupType.OBJECT_TYPE.getTable()});
    }
    Long objectTypeId = objectTypeStereotype.getId();
    
    // VALIDATE CHILD OBJECTS
    if ((annotations != null) &&
        (annotations.getAnnotation() != null) &&
        (annotations.getAnnotation().size() != 0))
    {      
      // insert statement
      SQL = 
        
        // insert statement
         "INSERT INTO CFFACT.ANNOTATION " +
           "(ANNOTATION_TYPE_ID, OBJECT_TYPE_ID, SYSTEM_ID, OBJECT_ID, DETAILS) " +
         "VALUES " + 
           "(?, ?, ?, ?, ?)";

      _logger.fine(SQL);
             
      // prepare statement & close resources
      PreparedStatement ps = null;
      ResultSet rs = null;
      try
      {  
         // Generated keys are requested so that each new ANNOTATION_ID can be written back onto
         // the caller's Annotation object.
         ps = conn.prepareStatement(SQL, PreparedStatement.RETURN_GENERATED_KEYS);
         // process annotations
         for (Annotation annotation : (List<Annotation>) (List) annotations.getAnnotation())
         {         
           // Null entries in the list are skipped. They insert nothing and raise no error.
           if (annotation != null)
           {
             GenericTypePOJO annotationTypeStereotype = GenericTypeDAO.getByStereotype(conn, 
                                                                                       StereotypeLookupType.ANNOTATION_TYPE, 
                                                                                       annotation.getAnnotationType());
             // An unknown annotation type aborts the loop. Annotations earlier in the list are
             // already inserted on this connection, and this method does not roll them back.
             if (annotationTypeStereotype == null) {
               throw new DAOInputException(CFReason.UNKNOWN_STEREOTYPE, 
                                           new Object[] {annotation.getAnnotationType(), 
                                                         StereotypeLookupType.ANNOTATION_TYPE.getTable()});
             }
             Long annotationTypeId = annotationTypeStereotype.getId();
           
             // guard against oversize details.
             annotation.setDetails( StringUtils.truncate(annotation.getDetails(), 6000) );
             
             // set parameters 
             int i = 1;
             // The binding order follows the column list of the INSERT: type id, object type id,
             // system id, object id, details.
             DBManager.setLong(ps, i++, annotationTypeId);
             DBManager.setLong(ps, i++, objectTypeId);
             DBManager.setLong(ps, i++, objectSysId);
             DBManager.setLong(ps, i++, objectId);
             DBManager.setString(ps, i++, annotation.getDetails());
             // insert object
             ps.executeUpdate();  

             // obtain generated keys
             rs = ps.getGeneratedKeys();  
             // If the driver returns no generated key, the annotation id keeps whatever value it
             // had before.
             if (rs.next())
             {
               annotation.setAnnotationId(DBManager.getLong(rs, 1)); 
             }
             // close the cursor
             DBManager.close(rs);
             // A new generated-keys cursor opens on every iteration. Nulling it after closing
             // stops the finally block from closing it a second time.
             rs = null;
           }
         }
      }
      catch (SQLException e)
      {
        // log and throw application exception        
        Utils.logException(_logger, CLS, METHOD, SQL, e);
        throw new DAOException(CFReason.DATABASE_ERROR);
      }
      finally
      {
        DBManager.close(rs);
        DBManager.close(ps);
      }      
    }
    _logger.exiting(CLS, METHOD);
  }

  /**
   * Inserts single or multiple annotations associated to a single
   * business object.
   * 
   * Note: annotation details are truncated to 6000 characters, if need be.
   * 
   * @param annotations The annotation objects to insert
   * @param objectType The business object type for the annotations.
   * @param objectSysId The business object system id for the annotations.
   * @param objectId The business object id for the annotations.
   * @throws DAOInputException for SQL input errors.
   * @throws DAOException for SQL and datastore errors
   * @see DAOInputException, DAOException
   */
  public static void insert(Annotations annotations,
                            ObjectType objectType,
                            Long objectSysId,
                            Long objectId)
    throws DAOInputException, DAOException
  {
    final String METHOD = "insert";

    // get connection
    Connection conn = null;
    // Unlike the getAll wrapper, this one leaves auto-commit as the connection arrives. It also
    // never calls commitOrRollback before returning the connection.
    try
    {
      // get DB connection
      conn = DBManager.getConnection( );
      // do insert
      insert(conn, annotations, objectType, objectSysId, objectId);
    }
    catch (SQLException e)
    {
      // log and throw application exception        
      Utils.logException(_logger, CLS, METHOD, null, e);
      throw new DAOException(CFReason.DATABASE_ERROR);
    }
    finally
    {
      // cleanup resources
      DBManager.returnConnection(conn);
    }
  }

  /**
   * Determines whether a specified business object exists.
   * 
   * @param conn The db connection.
   * @param queryString SELECT statement that uniquely identifies the given business object.
   * @param objectSysId The system id that uniquely identifies the business object
   * @param objectId The id that uniquely identifies the business object
   * @return true if its a legal business object, false otherwise
   */
  private static boolean doesTargetObjectExist(Connection conn,
                                               String queryString,
                                               Long objectSysId,
                                               Long objectId)
    throws DAOException
  {
    // Log entries from this method carry the label isExist.
    final String METHOD = "isExist";
    _logger.entering(CLS, METHOD, new Object[] {queryString,
                                                objectSysId,
                                                objectId});

    boolean exists = false;
    
    // execute query 
    PreparedStatement ps = null;
    ResultSet rs = null;
    int i = 0;
    try
    {
      _logger.fine(queryString);
      // set placeholders
      i = 1;
      ps = conn.prepareStatement(queryString);
      // The object id is bound first and the system id second. Every query passed in must put its
      // placeholders in that order, as the queries in validateBusinessObject do.
      DBManager.setLong(ps, i++, objectId);
      DBManager.setLong(ps, i++, objectSysId);
      rs = ps.executeQuery();
      // Existence means at least one matching row. The selected column value is never read.
      exists = rs.next();
    }
    catch (SQLException e)
    {
      // log and throw application exception        
      Utils.logException(_logger, CLS, METHOD, queryString, e);
      throw new DAOException(CFReason.DATABASE_ERROR);
    }
    finally
    {
      // cleanup resources
      DBManager.close(rs);
      DBManager.close(ps);
    }

    _logger.exiting(CLS, METHOD);
    return exists;
  }  
  
  /**
   * Determines whether a specified business object exists.
   * 
   * @param conn DB connection.
   * @param objectType Business object type.
   * @param objectSysId System id that uniquely identifies the business object
   * @param objectId Id that uniquely identifies the business object
   * @return true if its a legal business object, false otherwise
   * @throws DAOInputException for "DNE" errors.
   * @throws DAOException for SQL and datastore errors.
   */
  public static boolean validateBusinessObject(Connection conn,
                                               ObjectType objectType,
                                               Long objectSysId,
                                               Long objectId)
     throws DAOInputException, DAOException
  {
    final String METHOD = "validateBusinessObject";
    _logger.entering(CLS, METHOD, new Object[] {objectType, 
                                                objectSysId,
                                                objectId});

    
    // local vars
    String SQL = "";
    int i = 0;
    
    // select the query for the business object type
    switch (objectType)
    {
      // validate party
      case PARTY:
        SQL =  
       "SELECT PARTY_ID  " + 
       "FROM CFFACT.PARTY  " +
       "WHERE PARTY_ID = ? " + 
       "AND PARTY_ID_SYS_ID = ?" ;    
        break;
        // validate account
      case ACCOUNT:
        SQL = 
       "SELECT ACCOUNT_ID " + 
       "FROM CFFACT.ACCOUNT  " + 
       "WHERE ACCOUNT_ID = ? " +
       "AND ACCOUNT_ID_SYS_ID = ?";    
        break; 
        // validate group       
      case GROUP:     
        SQL = 
       "SELECT GROUP_ID " + 
       "FROM CFFACT.GEN_GROUP  " + 
       "WHERE GROUP_ID = ? " +
       "AND GROUP_ID_SYS_ID = ?";    
        break; 
        // validate event 
      case EVENT:     
        SQL = 
       "SELECT EVENT_ID " + 
       "FROM CFFACT.EVENT  " + 
       "WHERE EVENT_ID = ? "  +
       "AND EVENT_ID_SYS_ID = ?";    
        break;    
      // validate transaction
      case TRANSACTION:
        SQL = 
          "SELECT TRANSACTION_ID " + 
          "FROM CFFACT.TRANSACTION_RECORDS  " + 
          "WHERE TRANSACTION_ID = ? "  + 
          "AND TRANSACTION_ID_SYS_ID = ?";    
          break;
      case PHYSICAL_OBJECT:
        SQL = 
        "SELECT OBJECT_ID " + 
        "FROM CFFACT.PHYSICAL_OBJECT  " + 
        "WHERE OBJECT_ID = ? "  + 
        "AND OBJECT_ID_SYS_ID = ?";    
         break;                 
      default:
        break;
    }

    // do validation
    return doesTargetObjectExist(conn, SQL, objectSysId, objectId);
  }  
  
  /**
   * Determines whether a specified business object exists.
   * 
   * @param objectType Business object type.
   * @param objectSysId System id that uniquely identifies the business object
   * @param objectId Id that uniquely identifies the business object
   * @return true if its a legal business object, false otherwise
   * @throws DAOInputException for "DNE" errors.
   * @throws DAOException for SQL and datastore errors.
   */
  public static boolean validateBusinessObject(ObjectType objectType,
                                               Long objectSysId,
                                               Long objectId)
     throws DAOInputException, DAOException
  {
    final String METHOD = "validateBusinessObject";
    // get connection
    Connection conn = null;
    try
    {
      // get DB connection
      conn = DBManager.getConnection( );
      // do validation
      return validateBusinessObject(conn, objectType, objectSysId, objectId);
    }
    catch (SQLException e)
    {
      // log and throw application exception        
      Utils.logException(_logger, CLS, METHOD, null, e);
      throw new DAOException(CFReason.DATABASE_ERROR);
    }
    finally
    {
      // cleanup resources
      DBManager.returnConnection(conn);
    }
  }
}
