package com.ibm.cf.dao.account;

import com.ibm.cf.CFConstants;
import com.ibm.cf.CFMLogger;
import com.ibm.cf.CFReason;
import com.ibm.cf.common.util.Utils;
import com.ibm.cf.dao.account.pojo.Account;
import com.ibm.cf.dao.common.GenericTypeDAO;
import com.ibm.cf.dao.common.pojo.AccountReference;
import com.ibm.cf.dao.common.pojo.AccountReferences;
import com.ibm.cf.dao.common.pojo.GenericTypePOJO;
import com.ibm.cf.dao.common.pojo.Stereotype;
import com.ibm.cf.dao.common.pojo.StereotypeLookupType;
import com.ibm.cf.dao.utils.DAOException;
import com.ibm.cf.dao.utils.DAOInputException;
import com.ibm.cf.dao.utils.DBManager;
import com.ibm.icu.util.ULocale;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

/**
 *  Data access for references between two accounts.
 *
 *  <pre>
 *     Name                 Type
 *     accountId		    string		Unique ID of the account represented by this reference
 *     description		    string		Description of the account 
 *     name				    string		Name of the account 
 *     referenceType	    string		Stereotype value identifying the reference type of this link
 *     routingCode		    string		Routing code of the account
 *     source			    boolean		Indicates whether the referenced account is the source of the link
 *     status			    string		Lifecycle status of the account 
 *     systemId			    string		System identifier for this account
 *     type				    string		Stereotype value identifying the type of the account 
 *     uniqueReference      string      Human-readable unique identifier associated with the account 
 *  </pre>
 */
public class AccountReferenceDAO {
    
	
	public static final String COPYRIGHT =
	        "\n\nLicensed Materials - Property of IBM\n\n" +
	        "PID 5725-P56\n\n" +
	        "(C) Copyright IBM Corp. 2013, 2015  All Rights Reserved\n\n" +
	        "US Government Users Restricted Rights - Use, duplication or\n" +
	        "disclosure restricted by GSA ADP Schedule Contract with\n" +
	        "IBM Corp.\n\n";

	    private static final String CLS = AccountReferenceDAO.class.getName();
	    private static final String PKG = AccountReferenceDAO.class.getPackage().getName();
	    private static final CFMLogger _logger = CFMLogger.getLogger(PKG);

	    
	    
      /**
        * This getAccountReferenceByAccountID method retrieves the account references using a given account id,
        * in which the account is either the source or the target.
        * @param   connection  The database connection
        * @param   locale      The locale
        * @param   accountId         The account id
        * @param   systemId          The system Id
        * @return  AccountReferences object with the references found, or null if there are none
        * @throws  DAOException 
        */
      public static AccountReferences getAccountReferenceByAccountID(Connection connection, ULocale locale, Long accountId, Long systemId) throws DAOException
      {
          // Holds the method name used in log entries.
          final String CCE = "getAccountReferenceByAccountID";
          PreparedStatement pstmt = null;
          ResultSet rs = null;
          String query = null;
          // Created before the query, so when nothing resolves the method returns null rather than
          // an empty wrapper.
          List<AccountReference> accountReferences = new ArrayList<AccountReference>();

        try {
            // Matches the account on either side of a link. A row linking the account to itself is
            // returned once.
            query = "SELECT ACCOUNT_ACCOUNT_REF_TYPE_ID, SRC_ACCOUNT_ID, SRC_ACCOUNT_ID_SYS_ID, TRG_ACCOUNT_ID , TRG_ACCOUNT_ID_SYS_ID " +
                    "FROM CFFACT.ACCOUNT_ACCOUNT_REFERENCE " + "WHERE (SRC_ACCOUNT_ID = ? AND SRC_ACCOUNT_ID_SYS_ID = ?) "
                            + "OR (TRG_ACCOUNT_ID = ? AND TRG_ACCOUNT_ID_SYS_ID = ?)";

            pstmt = connection.prepareStatement(query);
            
            // The same id and system id are bound to both halves of the OR. A null value fails on
            // unboxing.
            pstmt.setLong(1,accountId);
            pstmt.setLong(2,systemId);
            pstmt.setLong(3,accountId);
            pstmt.setLong(4,systemId);
            rs = pstmt.executeQuery();

            // All rows are collected first, so the account and type lookups below run only after
            // this result set has been fully read.
            List<AccountReferenceHolder> holders = new ArrayList<AccountReferenceHolder>();
            
            while (rs.next()) 
            {  
                AccountReferenceHolder holder = new AccountReferenceHolder();
                // getLong returns 0 for SQL NULL, so these fields are never null once filled.
                holder.referenceTypeId = rs.getLong("ACCOUNT_ACCOUNT_REF_TYPE_ID");
                holder.sourceId = rs.getLong("SRC_ACCOUNT_ID");
                holder.sourceSystemId = rs.getLong("SRC_ACCOUNT_ID_SYS_ID");
                holder.targetId = rs.getLong("TRG_ACCOUNT_ID");
                holder.targetSystemId = rs.getLong("TRG_ACCOUNT_ID_SYS_ID");
                holders.add(holder);
            }
            
            // Get the other account in the reference and build accountReference
            for(AccountReferenceHolder accountReferenceHolder : holders)
            {
                if(null == accountReferenceHolder)
                    continue;
                Account account = null;
                // Only the account id is compared, not the system id. When the account is the
                // source, the referenced account is the target, so source is false; a self-link
                // takes this first branch.
                if(accountId.equals(accountReferenceHolder.sourceId)){
                    accountReferenceHolder.source= false;
                    account = AccountDAO.get(connection, locale, accountReferenceHolder.targetId , accountReferenceHolder.targetSystemId, false);
                }else if(accountId.equals(accountReferenceHolder.targetId)){
                    accountReferenceHolder.source= true;
                    account = AccountDAO.get(connection, locale, accountReferenceHolder.sourceId , accountReferenceHolder.sourceSystemId, false);
                }
                
                // A link whose other account cannot be loaded is left out of the result.
                if(account != null){
                    AccountReference accountReference = new AccountReference();
                    accountReference.setAccountId( account.getId());
                    Stereotype referenceType = new Stereotype(StereotypeLookupType.ACCOUNT_ACCOUNT_REF_TYPE);
                    // The stored type id is turned back into its stereotype value, the same form
                    // insertAcctRefs accepts.
                    referenceType.setValue((GenericTypeDAO.getByID(connection, StereotypeLookupType.ACCOUNT_ACCOUNT_REF_TYPE, new long[]{accountReferenceHolder.referenceTypeId }).getStereotype()));
                    accountReference.setReferenceType((referenceType));
                    accountReference.setSystemId( account.getSystemId());
                    accountReference.setDescription( account.getDescription());
                    accountReference.setName(account.getName());
                    accountReference.setType((account.getType()));
                    accountReference.setRoutingCode(account.getRoutingCode());
                    accountReference.setStatus( account.getStatus());
                    accountReference.setUniqueReference( account.getUniqueReference());
                    // Set from the holder flag. Example: a row with SRC=9, TRG=5 read for account
                    // 5 yields account 9 with source true.
                    accountReference.setSource(new Boolean(accountReferenceHolder.source));
                    accountReferences.add(accountReference);
                }
            }   

        }catch (SQLException e) {
            Utils.logException(_logger, CLS, CCE, query, e);
            throw new DAOException(CFReason.DATABASE_ERROR);
        } finally {
            DBManager.close(rs);
            DBManager.close(pstmt);
        }
        
        // Null means no resolvable references, even when link rows exist whose other account could
        // not be loaded.
        AccountReferences value = null;
        
        if (accountReferences.size() > 0){
        	value = new AccountReferences();
        	value.setAccountReference(accountReferences);
        }
            
        return value;
    }

    
    
    /**
      *
      * This deletePrevAcctRefs method deletes previous account links
      * where the account is referenced in either source or target.
      *
      * @param con      a database connection
      * @param accountId         The account id
      *
      * @throws DAOException
      */

    public static void deletePrevAcctRefs(Connection con, Long accountId) throws DAOException
    {

        final     String          METHOD = "deletePrevAcctRefs";
        if (_logger.isLoggable(Level.FINE)) {
            _logger.entering(CLS, METHOD, new Object[]{con, accountId});
        } 


                
        // prepared statements and query string
        PreparedStatement  pstmt        = null;
        String             query        = null; 

        try {           
          
        	// Removes links on either side of the account, regardless of system id.
        	query = "DELETE FROM CFFACT.T_ACCOUNT_ACCOUNT_REFERENCE "                                     
                    + "WHERE SRC_ACCOUNT_ID = ? OR TRG_ACCOUNT_ID = ?";          

            // create statement and Execute the query
            pstmt = con.prepareStatement(query);           
            DBManager.setLong(pstmt, 1, accountId);
            DBManager.setLong(pstmt, 2, accountId);            
            pstmt.execute();   

        }catch(SQLException e)
        {
            Utils.logException(_logger, CLS, METHOD, query,  e);
            throw new DAOException(CFReason.DATABASE_ERROR);
        }finally
        {
            DBManager.close(pstmt);
        }
        _logger.exiting(CLS, METHOD);
        
    } // end deletePrevAcctRefs


 /**
  * This insertAcctRefs method inserts one account link per reference; the
  * reference's source flag decides the direction of the link.
  * @param con      a database connection
  * @param accountId         The account id
  * @param refs A POJO representing the refs information
  *
  * @throws DAOException
  * @throws DAOInputException
  */
    public static void insertAcctRefs(Connection con, Long accountId, AccountReferences refs) throws DAOException, DAOInputException   
    {

        final            String METHOD = "insertAcctRefs";
        if (_logger.isLoggable(Level.FINE)) 
        {
            _logger.entering(CLS, METHOD, new Object[]{con, accountId});
        } // end if

        // if links are null, nothing to do here
        if(refs == null)
        {
        	_logger.exiting(CLS, METHOD);
        	return;
        }
        List<AccountReference> accountReference = refs.getAccountReference();
        if(accountReference == null || accountReference.size() <= 0)            
        {
        	_logger.exiting(CLS, METHOD);
        	return;
        }

        // prepared statements and query string
        PreparedStatement pstmt = null;
        String            query = null;
        
        try {

            // INSERT one link per reference
            query = "INSERT INTO CFFACT.T_ACCOUNT_ACCOUNT_REFERENCE " 
                    + "(SRC_ACCOUNT_ID, TRG_ACCOUNT_ID, ACCOUNT_ACCOUNT_REF_TYPE_ID) " + "VALUES ( ?, ?, ?) ";

            pstmt = con.prepareStatement(query);

            // Each reference is validated and inserted in turn. A failure part way leaves earlier
            // inserts on the caller's connection, with no rollback here.
            for (AccountReference ref : accountReference)   
            {
                if (ref != null) {
                    // The direction cannot be decided without the source flag. The error carries
                    // the referenced account id.
                    if (ref.getSource() == null){
                        throw new DAOInputException(CFReason.NO_SOURCE_REFLEXIVE, new Object[]{String.valueOf(ref.getAccountId())});
                    }
                      
                    
                    // reference type
                    Long   prefID = null;
                    if (ref.getReferenceType()!=null)
                    {
                        // The stereotype lookup is limited to the local federation id.
                        GenericTypePOJO temp = GenericTypeDAO.getByStereotype(con, StereotypeLookupType.ACCOUNT_ACCOUNT_REF_TYPE, ref.getReferenceType(), CFConstants.LOCAL_FEDERATION_ID  );
     
                        if (temp == null) {
                            throw new DAOInputException(CFReason.UNKNOWN_STEREOTYPE,  new Object[]{ref.getReferenceType(), StereotypeLookupType.ACCOUNT_ACCOUNT_REF_TYPE.getTable()});
                        }
                        prefID = temp.getId(); 
                    }
                    int index = 1;                  

                    // source true means the referenced account is the source. Example: for account
                    // 5 and a reference to 9 with source true, the row stored is SRC=9, TRG=5.
                    // getAccountReferenceByAccountID reads that row back as source true.
                    if(Boolean.TRUE.equals(ref.getSource())) { 
                      
                    	DBManager.setLong(pstmt, index++, ref.getAccountId());
                    	DBManager.setLong(pstmt, index++, accountId);
                    }
                    else{
                    	DBManager.setLong(pstmt, index++, accountId);                      
                    	DBManager.setLong(pstmt, index++, ref.getAccountId());                  	
                    }               
                    // prefID is still null when the reference carries no type.
                    DBManager.setLong(pstmt, index++, prefID);                    
                    pstmt.executeUpdate();
                }               
            } // end for

        }
        catch(SQLException e) 
        {
            Utils.logException(_logger, CLS, METHOD, query,  e);
            throw new DAOException(CFReason.DATABASE_ERROR);
        }
        finally
        {
            DBManager.close(pstmt);
        }
        _logger.exiting(CLS, METHOD);
    }
    
    /*
     * Using local class to hold on the bidirectional reference values
     */
    static class AccountReferenceHolder {
        Long sourceId;
        Long sourceSystemId;
        Long targetId;
        Long targetSystemId; 
        Long referenceTypeId;
        boolean source;    
    }

}
