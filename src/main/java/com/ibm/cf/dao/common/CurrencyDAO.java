package com.ibm.cf.dao.common;

import com.ibm.cf.CFMLogger;
import com.ibm.cf.CFReason;
import com.ibm.cf.common.util.Utils;
import com.ibm.cf.dao.utils.DAOException;
import com.ibm.cf.dao.utils.DBManager;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLDataException;
import java.sql.SQLException;
import java.util.logging.Level;

/**
 * The Currency DAO.
 * 
 * The following objects are defined in this class:
 * 
 * <table border="1">
 * <td><tr><b>Object</b></tr><tr><b>Description</b></tr></td>
 * <td><tr>CurrencyDAO</tr><tr>Contains get methods to look up currencies by id or symbol</tr></td>
 * </table>
 */
public class CurrencyDAO 
{
  // cached logger instance for easier debugging
  private final static String CLS = CurrencyDAO.class.getName();
  private final static CFMLogger _logger = CFMLogger.getLogger(CurrencyDAO.class.getPackage().getName());

  /**
   * Get symbol by currency id.
   * 
   * @param conn connection
   * @param currencyId currency id
   * @return symbol
   * @throws DAOException for SQL and datastore errors 
   * @see DAOException
   */
  public static String getByID(Connection conn,
                               Long currencyId)
    throws DAOException
  {
    final String METHOD = "getByID";
    if (_logger.isLoggable(Level.FINER))
    {
      _logger.entering(CLS, METHOD, new Object[] {conn, currencyId});
    }
    
    // return code
    String symbol = null;

    // if there was no id, don't bother
    if (currencyId != null)
    {
      PreparedStatement ps = null;
      ResultSet rs = null;

      // TRIM drops surrounding blanks from the stored symbol. The returned value can therefore
      // differ from the column contents by padding.
      String SQL =
    // query statement
    "SELECT TRIM(SYMBOL) " + 
    "FROM CFFACT.CURRENCY " +
    "WHERE CURRENCY_ID = ?";
    
      try
      {
        _logger.fine(SQL);

        // prep query statement
        ps = conn.prepareStatement(SQL);
        ps.setLong(1, currencyId);
      
        // execute query
        rs = ps.executeQuery();
      
        // get result
        if (rs.next())
        {
          symbol = rs.getString(1);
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
        // clean resources
        DBManager.close(rs);
        DBManager.close(ps);
      }
    }

    _logger.exiting(CLS, METHOD, symbol);
    return symbol;
  }
  
  /**
   * Get currency id by currency symbol.
   * 
   * @param conn connection
   * @param symbol currency symbol
   * @return currency id
   * @throws DAOException for SQL and datastore errors 
   * @see DAOException
   */
  public static Long getByString(Connection conn,
                                 String symbol)
    throws DAOException
  {
    // Log entries from this method carry the same label as getByID, so the two lookups look alike
    // in the log.
    final String METHOD = "getByID";
    if (_logger.isLoggable(Level.FINER))
    {
      _logger.entering(CLS, METHOD, new Object[] {conn, symbol});
    }
    
    // return code
    Long ret = null;
    
    // if there was no symbol, don't bother
    if (symbol != null)
    {
      PreparedStatement ps = null;
      ResultSet rs = null;
      
      // The symbol is compared as given, without TRIM, unlike the symbol getByID returns.
      String SQL =
    // query statement
    "SELECT CURRENCY_ID " + 
    "FROM CFFACT.CURRENCY " + 
    "WHERE SYMBOL = ?";
    
      try
      {
        _logger.fine(SQL);

        // prep query statement
        ps = conn.prepareStatement(SQL);
        ps.setString(1, symbol);
      
        // execute query
        rs = ps.executeQuery();
      
        // get result
        if (rs.next())
        {
          // Only the first matching row is read. If no row matches, ret stays null.
          ret = rs.getLong(1);
        }
      }
      catch (SQLDataException e)
      {
        // If there's a length exception the symbol can't be found
        // eat it and leave 'ret' null.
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
        // clean resources
        DBManager.close(rs);
        DBManager.close(ps);
      }
    }
    _logger.exiting(CLS, METHOD, ret);
    return ret;
  }  
}
