package com.ibm.cf.dao.account;

import com.ibm.cf.CFException;
import com.ibm.cf.CFMLogger;
import com.ibm.cf.CFReason;
import com.ibm.cf.G11NUtils;
import com.ibm.cf.common.util.StringUtils;
import com.ibm.cf.common.util.Utils;
import com.ibm.cf.dao.account.pojo.AccountBalance;
import com.ibm.cf.dao.account.pojo.AccountBalances;
import com.ibm.cf.dao.common.GenericTypeDAO;
import com.ibm.cf.dao.common.pojo.GenericTypePOJO;
import com.ibm.cf.dao.common.pojo.StereotypeLookupType;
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
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.logging.Level;

/**
 *  Data access for account balances.
 *
 *  The type of an Account Balance amount is qualified using a system defined
 *  name, a 'stereotype'.
 *
 *  <pre>
 *     Name                        Type
 *     balance                     number      Balance amount
 *     timestamp                   string      dateTime value for the balance
 *     computedTimestamp           string      dateTime value for when the balance was last computed
 *     type                        string      Stereotype value identifying the type of the balance
 *  </pre>
 */
public class AccountBalanceDAO
{

/**
 * Informational constant; nothing in this class reads it.
 */
public static final String COPYRIGHT =
		"\n\nLicensed Materials - Property of IBM\n\n" +
		"PID 5725-P56\n\n" +
		"(C) Copyright IBM Corp. 2013, 2015  All Rights Reserved\n\n" +
		"US Government Users Restricted Rights - Use, duplication or\n" +
		"disclosure restricted by GSA ADP Schedule Contract with\n" +
		"IBM Corp.\n\n";

	private static final String CLS = AccountBalanceDAO.class.getName();
	private static final String PKG = AccountBalanceDAO.class.getPackage().getName();
	private static final CFMLogger _logger = CFMLogger.getLogger(PKG);

	private static final String OBJECT_TYPE_STRING = "OBJECT_TYPE_ACCOUNT_BALANCE";

	/**
	 * Used with LEFT_OF_DECIMAL to check a balance before insert, and alone as the scale when
	 * BALANCE is read back, so changing it affects both the read and write paths.
	 */
	private static int LEFT_OF_DECIMAL = 17;
	private static int RIGHT_OF_DECIMAL = 2;
	
	
    /**
     * This getAccountBalanceByAcctID method retrieves the account balances for a given account Id and system Id.
     * @param   con        The database connection
     * @param   locale     The locale
     * @param   acctId     The account Id
     * @param   systemId   The system Id
     * @return 	List<AccountBalance>:  Detailed account balances to be returned
     * @throws  DAOException 
     */
	
    public static List<AccountBalance>getAccountBalanceByAcctID(Connection con, ULocale locale, Long acctId, Long systemId) throws DAOException
    {
    	final            String METHOD = "getAccountBalanceByAcctID";
    	
    	PreparedStatement pstmt=null;
    	ResultSet rs=null;
    	String query = null;
    	List<AccountBalance> accountBalances = null;
    	
     	try {    		
    	       		
    		// Inner join: a balance row whose ACCT_BAL_TYPE_ID has no match in
    		// ACCOUNT_BALANCE_TYPE is not returned. The column order here must match the index
    		// reads in the loop below.
    		query ="SELECT A.BALANCE, A.TIMESTAMP, A.COMPUTED_TIMESTAMP, B.STEREOTYPE " +
    				"FROM CFFACT.ACCT_BALANCE A, CFFACT.ACCOUNT_BALANCE_TYPE B " +
    				"WHERE A.ACCOUNT_ID = ? " + 
    				"AND A.ACCOUNT_ID_SYS_ID = ? " +
    				"AND A.ACCT_BAL_TYPE_ID = B.ACCT_BAL_TYPE_ID";
    		
    		pstmt = con.prepareStatement(query);

    		int index = 1;
    		// setLong takes a primitive, so a null acctId or systemId fails with
    		// NullPointerException when unboxed, before any query runs.
    		pstmt.setLong(index++,  acctId);
    		pstmt.setLong(index,  systemId);
        	
    		rs = pstmt.executeQuery();

    		// Created only after the query succeeds, so a normal return is never null; no rows
    		// gives an empty list.
    		accountBalances = new ArrayList <AccountBalance>();
    		
			while (rs.next()) 
			{	
	    		// Reset for each row; columns are read in SELECT order: balance, timestamp,
	    		// computed timestamp, stereotype.
	    		index = 1;
	    		AccountBalance accountBalance = new  AccountBalance();
	    		
	    		accountBalance.setBalance(DBManager.getBigDecimal(rs, index++, RIGHT_OF_DECIMAL));
	    		accountBalance.setTimeStamp(StringUtils.convertToISOFormat(DBManager.getGeneratedTimestamp(rs, index++)));
	    		accountBalance.setComputedTimeStamp(StringUtils.convertToISOFormat(DBManager.getGeneratedTimestamp(rs, index++)));
	    		accountBalance.setType(DBManager.getString(rs, index++));
	    		        		
	    		accountBalances.add(accountBalance);
			}
        }
        catch(SQLException e) 
        {
            Utils.logException(_logger,CLS, METHOD, query, e);
            throw new DAOException(CFReason.DATABASE_ERROR);
        }
        finally
        {
        	// Only the result set and statement are closed. The connection belongs to the caller.
        	DBManager.close(rs);
        	DBManager.close(pstmt);
 		}

        return accountBalances;
    } // end getAccountBalanceByAcctID
    
    /**
      *
      * This deletePrevAcctBalances method deletes previously stored balances.
      *
      * @param con      a database connection
      * @param acctId   The account id
      *
      * @throws	DAOException
      */

	public static void deletePrevAcctBalances(Connection con, Long acctId) throws DAOException   
    {
		
		final           String METHOD = "deletePrevAcctBalances";
		String query      = null;
		
		if (_logger.isLoggable(Level.FINE)) 
		{
			_logger.entering(CLS, METHOD, acctId);
		} // end if

		PreparedStatement pstmt  = null;
		ResultSet         rs     = null;
		
		try
		{			
			// Removes every balance row for the account id; no system id is part of the match.
			query = "DELETE FROM CFFACT.T_ACCT_BALANCE " +
			        "WHERE ACCOUNT_ID = ?";
			
			pstmt = con.prepareStatement(query);		
    		
			DBManager.setLong(pstmt, 1, acctId);
    		
    		pstmt.execute();
		}
		catch(SQLException e) 
		{   
			Utils.logException(_logger,CLS, METHOD, null, e);
			throw new DAOException(CFReason.DATABASE_ERROR);
		}
		catch (Exception e) 
		{
			// Any non-SQL failure is reported as UNKNOWN_ERROR, with its localized message as the
			// argument.
			CFReason.UNKNOWN_ERROR.log(new Object[]{e.getLocalizedMessage()},  e, _logger, CLS, METHOD);
			throw new DAOException(CFReason.UNKNOWN_ERROR, new Object[]{e.getLocalizedMessage()});
		}
		finally
		{
			DBManager.close(pstmt);
		}
		
		_logger.exiting(CLS, METHOD);
		
    } // end deletePrevAcctBalances

	/**
      *
      * This insertAcctBalances method inserts account balances.
      *
      * @param con              a database connection
      * @param locale           The locale
      * @param acctID           The account id
      * @param accountBalances  A POJO representing the account balances information
      *
      * @throws	DAOException
      * @throws DAOInputException
      */

	public static void insertAcctBalances(Connection con, ULocale locale, Long acctID, AccountBalances accountBalances) throws DAOException, DAOInputException   
    {
		
		final String METHOD = "insertAcctBalances";
	
		if (_logger.isLoggable(Level.FINE)) 
		{
			_logger.entering(CLS, METHOD, new Object[]{con, locale, acctID, accountBalances});
		}

		// if account balances null, no need to continue
		if(accountBalances == null || accountBalances.getAccountBalance() == null)
		{
			_logger.finest("Exiting the method as input balances is null");
			_logger.exiting(CLS, METHOD, null);
			return;
		}

		String query = null;
		PreparedStatement pstmt = null;			
		
		query = "INSERT INTO CFFACT.T_ACCT_BALANCE " +
		        "(ACCOUNT_ID, BALANCE, ACCT_BAL_TYPE_ID, COMPUTED_TIMESTAMP ) " +
		        "VALUES (?, ?, ?, ? )";

		_logger.finer(query.toString());

		try
		{
			pstmt = con.prepareStatement(query);		

			List<AccountBalance> tmpList = accountBalances.getAccountBalance();
			for(AccountBalance acctBal : tmpList)     
			{
				// Null entries are skipped silently.
				if(acctBal != null)
				{
					//get balance type
					Long   balTypeID = null;
					
					// With no type given, balTypeID stays null and is passed as null to
					// DBManager.setLong.
					if (acctBal.getType()!=null){
						GenericTypePOJO temp = GenericTypeDAO.getByStereotype(con, StereotypeLookupType.ACCOUNT_BALANCE_TYPE, acctBal.getType());
						
						if (temp == null) {
							// Throws before this balance is inserted. Rows inserted earlier in the
							// loop are not undone here; commit and rollback are left to the owner
							// of the connection.
							throw new DAOInputException(CFReason.UNKNOWN_STEREOTYPE ,  new Object[]{acctBal.getType(),StereotypeLookupType.ACCOUNT_BALANCE_TYPE.getTable()});
                        }
						balTypeID = temp.getId();
					}
					// Check validity
					if (!Utils.checkValue(acctBal.getBalance(), LEFT_OF_DECIMAL, RIGHT_OF_DECIMAL)) 
					{
					    throw new DAOInputException(CFReason.VALUE_OUT_OF_BOUNDS, new Object[]{String.valueOf(acctBal.getBalance()), "CFFACT.T_ACCT_BALANCE.BALANCE"});
					}
						
					
					// Converted before any parameter is bound, so a bad timestamp stops the row
					// before executeUpdate.
					Calendar computedTimestamp = StringUtils.convertFromISOFormat("computedTimestamp", acctBal.getComputedTimeStamp());
					
					int index  = 1;
					// Bind order follows the INSERT column list: account, balance, type id,
					// computed timestamp.
					DBManager.setLong(pstmt, index++, acctID);
					DBManager.setBigDecimal(pstmt, index++, acctBal.getBalance());
					DBManager.setLong(pstmt, index++,  balTypeID);   
					DBManager.setTimestamp(pstmt, index++, computedTimestamp);
					
					// One statement is executed per balance; there is no batching.
					pstmt.executeUpdate();
				}// end if

			} // end for
		} 
		catch (CFException  e){
			// Any CFException raised in the loop is reissued as a DAOInputException with the same
			// reason code and arguments.
			throw new DAOInputException(e.getReasonCode(), e.getArgs());
		}
		catch (SQLDataException sqlSDE) 
		{
			Utils.logException(_logger, CLS, METHOD, query, sqlSDE);
			throw new DAOInputException(CFReason.DATABASE_INPUT_TOO_LARGE_ERROR, new Object[] {G11NUtils.getMessage(locale, OBJECT_TYPE_STRING)}); 
		}
		
		catch(DuplicateKeyException dck)
		{
			Utils.logException(_logger, CLS, METHOD, query, dck);
			throw new DAOInputException(CFReason.DATABASE_DUPLICATE_KEY_VIOLATION, new Object[]{G11NUtils.getMessage(locale, OBJECT_TYPE_STRING)});
		}
	

		catch(SQLIntegrityConstraintViolationException cve) 
		{   
			Utils.logException(_logger, CLS, METHOD, query, cve);
			throw new DAOInputException(CFReason.DATABASE_CONSTRAINT_VIOLATION,  new Object[]{G11NUtils.getMessage(locale, OBJECT_TYPE_STRING)});
			
		}
		catch(SQLException e) 
		{   
			Utils.logException(_logger,CLS, METHOD, null, e);
			throw new DAOException(CFReason.DATABASE_ERROR);
		}
		finally
		{
			DBManager.close(pstmt);
		}
		
		_logger.exiting(CLS, METHOD);
    
    } // end insertAcctBalances
 
}
