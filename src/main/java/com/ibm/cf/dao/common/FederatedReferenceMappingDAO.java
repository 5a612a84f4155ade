package com.ibm.cf.dao.common;

import com.ibm.cf.CFMLogger;
import com.ibm.cf.CFReason;
import com.ibm.cf.common.util.Utils;
import com.ibm.cf.dao.common.pojo.FederatedReferenceMappingPojo;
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
 * Reference Key DAO.
 * 
 * The following objects are defined in this class:
 * 
 * <table border="1">
 * <td><tr><b>Object</b></tr><tr><b>Description</b></tr></td>
 * <td><tr>FederatedReferenceMappingDAO</tr><tr>FederatedReferenceMappingDAO contains methods to manage Reference Keys.</tr></td>
 * </table>
 */
public class FederatedReferenceMappingDAO
{
  // cached logger instance for easier debugging
  private final static String CLS = FederatedReferenceMappingDAO.class.getName();
  private final static String PKG = FederatedReferenceMappingDAO.class.getPackage().getName();
  private static final CFMLogger _logger = CFMLogger.getLogger(PKG);
  
  /**
   * Returns the local object id, system id & the object type for the given remote key. 
   * 
   * @param conn The db connection.
   * @param stereotype The object type stereotype (AC, PY etc.) 
   * @param remoteSystemId The remote system id of the remote key.
   * @param remoteKey The remote key. 
   * @return FederatedReferenceMappingPOJO Reference Key POJO.
   */
  public static FederatedReferenceMappingPojo getLocalObjectId(Connection conn,
                                                       String  stereotype,
                                                       Long    remoteSystemId,
                                                       String  remoteKey)
    throws DAOException
  {
    final String METHOD = "getLocalObjectId";
    if (_logger.isLoggable(Level.FINER))
    {
      _logger.entering(CLS, METHOD, new Object[] {conn,
                                                  stereotype,
                                                  remoteSystemId,
                                                  remoteKey});
    }    
    // This stays null when no row matches, and also when the driver raises SQLDataException for
    // the bound values.
    FederatedReferenceMappingPojo referenceKey = null;
    
    PreparedStatement ps = null;
    ResultSet rs = null;
    String SQL = null;
    int i = 0;
    try
    {
      // Joins reference key and object type relation.
      SQL =   "SELECT RK.OBJECT_ID, " + 
      				"RK.REMOTE_KEY, " + 
      				"RK.SYSTEM_ID, " +
      				"RK.OBJECT_TYPE_ID, " +
      				"OT.STEREOTYPE " +
               "FROM " + 
                 "CFFACT.REFERENCE_KEY RK " +
                 ", " + 
                 "CFFACT.OBJECT_TYPE OT " +
               "WHERE RK.REMOTE_KEY= ? " +
                 "and RK.SYSTEM_ID = ? " +
                 "and RK.OBJECT_TYPE_ID = OT.OBJECT_TYPE_ID " + 
                 "AND OT.STEREOTYPE = ? ";  
      
      ps = conn.prepareStatement(SQL); 
      i = 1;
      DBManager.setString(ps, i++, remoteKey);
      DBManager.setLong(ps, i++, remoteSystemId);
      DBManager.setString(ps, i++, stereotype);

      // execute query and read the first row
      rs = ps.executeQuery();      
      if ( rs.next() )
      {
        int j = 1;
        referenceKey = new FederatedReferenceMappingPojo();
        // ResultSet.getLong yields 0 for a SQL NULL, so a null column shows up as 0 in the pojo.
        referenceKey.setObjectId(rs.getLong(j++));
        referenceKey.setRemoteKey(rs.getString(j++));
        referenceKey.setSystemId(rs.getLong(j++));
        referenceKey.setObjectTypeId(rs.getLong(j++));
        referenceKey.setObjectType(rs.getString(j++));
      }
    }
    catch (SQLDataException e)
    {
      // return null if the remote key requested isn't in a column of that size
      Utils.logException(_logger, CLS, METHOD, SQL, e);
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
    _logger.exiting(CLS, METHOD, referenceKey);   
    
    return referenceKey;
  }
  
  /**
   * Returns the remote key and system id for the object id. 
   * 
   * @param conn The db connection.
   * @param objectId The object id for the object whose remote key and remote system id is to be found. 
   * @param stereotype The object type stereotype (AC, PY etc.)
   * @return FederatedReferenceMappingPOJO Reference Key POJO.
   */
  public static FederatedReferenceMappingPojo getRemoteKey(Connection conn,
                                       Long    objectId,
                                       String  stereotype)
    throws DAOException
  {
    final String METHOD = "getRemoteKey";
    if (_logger.isLoggable(Level.FINER))
    {
      _logger.entering(CLS, METHOD, new Object[] {conn,
                                                  objectId,
                                                  stereotype});
    }    

    // No SQLDataException is caught in this method. Any data error for the bound values surfaces
    // as DAOException, not as a null result.
    FederatedReferenceMappingPojo referenceKey = null;
    
    PreparedStatement ps = null;
    ResultSet rs = null;
    String SQL = null;
    int i = 0;
    try
    {
      // Joins reference key and object type relation.
      SQL =   "SELECT RK.REMOTE_KEY, " +
               "RK.SYSTEM_ID " +
               "FROM " +
                 "CFFACT.REFERENCE_KEY RK, " + 
                 "CFFACT.OBJECT_TYPE OT " + 
               "WHERE RK.OBJECT_ID = ? " +
                 "and OT.STEREOTYPE = ? " +
                 "and RK.OBJECT_TYPE_ID= OT.OBJECT_TYPE_ID  "; 
               
      
      ps = conn.prepareStatement(SQL); 
      i = 1;
      DBManager.setLong(ps, i++, objectId);
      DBManager.setString(ps, i++, stereotype);

      // execute query and read the first row
      rs = ps.executeQuery();
      if ( rs.next() )
      {
        referenceKey = new FederatedReferenceMappingPojo();
        
        referenceKey.setRemoteKey(rs.getString(1));
        referenceKey.setSystemId(rs.getLong(2));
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
    _logger.exiting(CLS, METHOD, referenceKey);
    
    return referenceKey;
  }  


  
  /**
   * Inserts a reference key
   * 
   * @param conn The db connection.
   * @param objectId The local object id.
   * @param systemId The system id of the remote key.
   * @param stereotype The object type stereotype (AC, PY etc.) 
   * @param remoteKey The remote key. 
   */
  public static void insert(Connection conn,
                            Long    objectId,
                            Long    systemId,
                            String  stereotype,
                            String  remoteKey)
    throws DAOException
  {
    final String METHOD = "insert";
    if (_logger.isLoggable(Level.FINER))
    {
      _logger.entering(CLS, METHOD, new Object[] {conn,
                                                  objectId,
                                                  systemId,
                                                  stereotype, 
                                                  remoteKey});
    }
    
    PreparedStatement ps = null;
    String SQL = null;

    try
    {
      int i = 0;

      // create query statement
      SQL = "INSERT INTO CFFACT.REFERENCE_KEY " +
               "(OBJECT_ID, SYSTEM_ID, OBJECT_TYPE_ID, REMOTE_KEY) " +
            "VALUES (" +
               "?, ?, " +
               "(SELECT OBJECT_TYPE_ID " + 
               "FROM CFFACT.OBJECT_TYPE " +
                 "WHERE STEREOTYPE = ?), " +
                 "? " +
                 ")";       
      ps = conn.prepareStatement(SQL);    
      
      i = 1;
      DBManager.setLong(ps, i++, objectId);
      DBManager.setLong(ps, i++, systemId);
      DBManager.setString(ps, i++, stereotype);
      DBManager.setString(ps, i++, remoteKey);
      // No commit is made here. The row belongs to whatever transaction the caller's connection is
      // in.
      ps.executeUpdate();
    }
    catch (SQLException e)
    {
      // log and throw application exception        
      Utils.logException(_logger, CLS, METHOD, SQL, e);
      throw new DAOException(CFReason.DATABASE_ERROR);

    }
    finally
    {
      DBManager.close(ps);
    }
    _logger.exiting(CLS, METHOD);
  }  
  
  
  /**
   * Return the list of @FederatedReferenceMappingPOJO updated with the local ids.
   * 
   * @param intFixReferenceKeys The list of remote keys and system ids to return local ids for. 
   * @return List<FederatedReferenceMappingPojo> The list remote keys and system ids with the local object ids and types. 
   */
  public static List<FederatedReferenceMappingPojo> resolve(List<FederatedReferenceMappingPojo> intFixReferenceKeys)
    throws DAOException
  {
    final String METHOD = "resolve";

	  Connection conn = null;
	  try {
      // get DB connection
      conn = DBManager.getConnection( );
      
      // invoke implementation
      return resolve(conn, intFixReferenceKeys);
	  }
    catch (SQLException e)
    {
      // log and throw application exception        
      Utils.logException(_logger, CLS, METHOD, null, e);
      throw new DAOException(CFReason.DATABASE_ERROR);
    }
    catch (Exception e)
    {
      // Runtime failures inside resolve are logged and rethrown as DAOException with
      // UNKNOWN_ERROR. A null element in the list is one such failure.
      CFReason.UNKNOWN_ERROR.log(new Object[]{e.getLocalizedMessage()}, e, _logger, CLS, METHOD);
      throw new DAOException(CFReason.UNKNOWN_ERROR, new Object[]{e.getLocalizedMessage()});
    }
	  finally
	  {
      // cleanup resources
      DBManager.returnConnection(conn);
	  }
  }
  
  /**
   * Return the list of @FederatedReferenceMappingPOJO updated with the local ids.
   * 
   * @param conn The db connection.
   * @param intFixReferenceKeys The list of remote keys and system ids to return local ids for. 
   * @return List<FederatedReferenceMappingPojo> The list remote keys and system ids with the local object ids and types.
   */
  public static List<FederatedReferenceMappingPojo> resolve(Connection conn, 
                                                    List<FederatedReferenceMappingPojo> intFixReferenceKeys)
    throws DAOException
  {
    final String METHOD = "resolve";

    // A null or empty input yields an empty list, never null. Otherwise there is one result per
    // input key, in input order.
    List<FederatedReferenceMappingPojo> setReferenceKeyResults = new ArrayList<FederatedReferenceMappingPojo>();
    
    if ((intFixReferenceKeys != null) && 
        (intFixReferenceKeys.size() > 0))
    {
      PreparedStatement ps = null;
      // Unlike getLocalObjectId, this query does not filter on stereotype. A remote key mapped
      // under several object types resolves to whichever row comes first.
      String SQL = 
        "SELECT RK.OBJECT_ID, OT.STEREOTYPE " +
        "FROM CFFACT.REFERENCE_KEY RK, " +
                  "CFFACT.OBJECT_TYPE OT " +
          "WHERE RK.REMOTE_KEY= ? " +
          "and RK.SYSTEM_ID = ? " +
          "and RK.OBJECT_TYPE_ID= OT.OBJECT_TYPE_ID  ";
   
      // prepare statement
      try
      {
        ps = conn.prepareStatement(SQL);      
        for (FederatedReferenceMappingPojo refKey : intFixReferenceKeys)
        {
          // One prepared statement serves every key. Its parameters are cleared and bound again
          // for each key.
          ps.clearParameters();
          
          int i = 1;
          DBManager.setString(ps, i++, refKey.getRemoteKey());
          DBManager.setLong(ps, i++, refKey.getSystemId());
      
          FederatedReferenceMappingPojo setReferenceKeyResult 
            = new FederatedReferenceMappingPojo();
          // Results are new objects, and the caller's list entries are not modified. An unresolved
          // key keeps its remote key and system id but no object id or type.
          setReferenceKeyResult.setRemoteKey(refKey.getRemoteKey());
          setReferenceKeyResult.setSystemId(refKey.getSystemId());
          ResultSet rs = null;
          try
          {
            // execute query and read the first row
            rs = ps.executeQuery();
            // A SQLDataException for one key leaves only that result unresolved. Any other
            // SQLException escapes to the outer catch and aborts the whole list.
            if ( rs.next() )
            {
              setReferenceKeyResult.setObjectId(rs.getLong(1));
              setReferenceKeyResult.setObjectType(rs.getString(2));
            }
          }
          catch (SQLDataException e)
          {
            Utils.logException(_logger, CLS, METHOD, SQL, e);
          }
          finally
          {
            // Each key's result set is closed before the next execution, because the statement is
            // reused.
            DBManager.close(rs);
          }
          setReferenceKeyResults.add(setReferenceKeyResult);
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
        DBManager.close(ps);
      }
    }
    return(setReferenceKeyResults);
  }
}
