package com.ibm.cf.dao.search;
import com.ibm.cf.CFMLogger;
import com.ibm.cf.CFReason;
import com.ibm.cf.common.util.Utils;
import com.ibm.cf.dao.account.pojo.Account;
import com.ibm.cf.dao.account.pojo.Card;
import com.ibm.cf.dao.account.pojo.Product;
import com.ibm.cf.dao.cases.pojo.Case;
import com.ibm.cf.dao.common.pojo.GenericDataPOJO;
import com.ibm.cf.dao.common.pojo.StreetAddress;
import com.ibm.cf.dao.documentref.pojo.DocumentRef;
import com.ibm.cf.dao.event.pojo.Event;
import com.ibm.cf.dao.group.pojo.Group;
import com.ibm.cf.dao.object.pojo.PhysicalObject;
import com.ibm.cf.dao.party.pojo.PartyPOJO;
import com.ibm.cf.dao.search.pojo.SearchRequestPOJO;
import com.ibm.cf.dao.search.pojo.SearchResultsOrder;
import com.ibm.cf.dao.search.pojo.SearchResultsPOJO;
import com.ibm.cf.dao.transaction.pojo.Transaction;
import com.ibm.cf.dao.utils.DAOException;
import com.ibm.cf.dao.utils.DAOInputException;
import com.ibm.cf.dao.utils.DBManager;
import com.ibm.icu.util.ULocale;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLDataException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

/**
 * Searches the fact tables by name and fills SearchResultsPOJO batches. The instance keeps a row
 * count across calls, so each instance carries state from one batch to the next.
 */
public class SearchResultsDAO {
	private static final String CLS = SearchResultsDAO.class.getName();

	/** The logger */
    private static final CFMLogger _logger = CFMLogger.getLogger(PKG);
    
    /**
     * This is a running count of rows added to results by every call on this instance. Nothing in
     * this class resets it, so successive batches keep adding to it, and getIndividualMax divides
     * what is left of the overall maximum.
     */
    private long totalHandled = 0;

    private static long MAX_COUNT = 0;
    
    /**
     * Returns Case data only.
     *  
     * @param conn database connection
     * @param searchStr search string with wild card "*" 
     * @param results SearchResultsPOJO - result of earlier search, null for new search
     * @param maxResults - max number of records to return from the DB.
     *  
     * @return SearchResultsPOJO 
     */    
      
    public SearchResultsPOJO getCaseData(Connection conn, String searchStr, SearchResultsPOJO results, long maxResults) throws DAOException {
        // The guard avoids building the argument array when FINER tracing is off.
        if (_logger.isLoggable(Level.FINER)) {
            _logger.entering(CLS, "getCaseData", 
                    new Object[] {conn, searchStr, results, maxResults, totalHandled});
        }

        SearchResultsPOJO resultsTmp = null;

        // start with a clean results set if none provided
        if (results == null) {
        	// When an earlier result is passed in, rows are appended to it and its
        	// moreDataAvailable flag is never cleared here. Only a null argument starts an empty
        	// result.
        	resultsTmp = new SearchResultsPOJO();
        } else {
        	resultsTmp = results;
        }        	

        PreparedStatement stmt = null;
        ResultSet resultSet = null;
        
        String sqlPrepStmt = null;
        long locallyHandled = 0;
        
        String ss = convertSearchString(searchStr);
        // The query uses LIKE only when a "%" is present; otherwise it uses exact equality. An "_"
        // in the input therefore acts as a single-character wildcard only when a "*" or "%" is
        // also present.
        boolean wildCard = ss.contains("%");
        try {
        	if (wildCard) {
        		sqlPrepStmt = 
        				"select case_id, name, description from cffact.case_ref where name like ?";
        	}
        	else {
        		sqlPrepStmt =
        				"select case_id, name, description from cffact.case_ref where name = ?";
        	}
            stmt = conn.prepareStatement(sqlPrepStmt);
            // One row beyond maxResults is fetched only to tell whether more data exists. For
            // example, maxResults = 10 allows up to 11 rows; the 11th is not added and only sets
            // moreDataAvailable.
            stmt.setMaxRows((int)(maxResults + 1));

            stmt.setString(1, ss);
            
            resultSet = stmt.executeQuery();
            
            while (resultSet.next()) {
            	// one more item in this batch
            	locallyHandled++;

            	// handle max
            	if (locallyHandled <= maxResults) {
	                GenericDataPOJO gdp = new GenericDataPOJO();
	                // case_ref has no system id column, so unlike events and groups no system id
	                // is set.
	                int colNum = 1;
	                gdp.setId(resultSet.getLong(  colNum++ ));
	                gdp.setName(resultSet.getString( colNum++ ));
	                gdp.setDescription(resultSet.getString( colNum++ ));
	                gdp.setType("Case");
	                resultsTmp.add(gdp);
            	}
            	else { 
            		resultsTmp.setMoreDataAvailable(true);
            		if (_logger.isLoggable(Level.FINE)) {
            			_logger.logp(Level.FINE, CLS, "getCaseData", " locallyHandled = " 
            					+ locallyHandled + ", maxResults = " + maxResults 
            					+ ", will set MoreDataAvailable to true and break out of while loop.");
            		}

            		// the extra record was not added, so it is not counted
            		locallyHandled--; 
            		break;
            	}
            }

    		// done with the batch - update the totalHandled counter
    		totalHandled += locallyHandled; 
    		
        } catch (SQLDataException se) {
        	Utils.logException(_logger, CLS, "getCaseData", sqlPrepStmt, se);
        } catch (SQLException se) {
            Utils.logException(_logger, CLS, "getCaseData", sqlPrepStmt, se);
            throw new DAOException(CFReason.DATABASE_ERROR);
        } finally {
            // Both are closed on every path, including when executeQuery throws.
            DBManager.close(resultSet);
            DBManager.close(stmt);
        }

        _logger.exiting(CLS, "getCaseData", resultsTmp);

        // return the results
        results = resultsTmp;
        return results;
    }
    
    /**
     * Borrows a pooled connection for one case search and returns it afterwards, whether the
     * search succeeds or fails.
     */
    public SearchResultsPOJO getCaseData(String searchStr, SearchResultsPOJO results, long maxResults) throws DAOException {

        SearchResultsPOJO sr = null;
        
        Connection conn = null;
        
        try {
            conn = DBManager.getConnection();
            sr = getCaseData(conn, searchStr, results, maxResults);
            
        } catch (SQLException se) {
            Utils.logException(_logger, CLS, "getCaseData", null, se);
            throw new DAOException(CFReason.DATABASE_ERROR);
        } catch (Exception e) {
            CFReason.UNKNOWN_ERROR.log(new Object[]{e.getLocalizedMessage()}, e, _logger, CLS, "getCaseData");
            throw new DAOException(CFReason.UNKNOWN_ERROR, new Object[]{e.getLocalizedMessage()});
        } finally {
            // This runs even when getConnection failed, in which case conn is still null.
            DBManager.returnConnection(conn);
        }
        
        return sr;
    }
 
    
    /**
     * Returns Event data only.
     *  
     * @param conn database connection
     * @param searchStr search string with wild card "*" 
     * @param results SearchResultsPOJO - result of earlier search, null for new search
     * @param maxResults - max number of records to return from the DB.
     *  
     * @return SearchResultsPOJO 
     */    
    
    public SearchResultsPOJO getEventData(Connection conn, String searchStr, SearchResultsPOJO results, long maxResults) throws DAOException {
        
    	if (_logger.isLoggable(Level.FINER)) {
            _logger.entering(CLS, "getEventData", 
                    new Object[] {conn, searchStr, results, maxResults, totalHandled});
        }

        SearchResultsPOJO resultsTmp = null;

        // start with a clean results set if none provided
        if (results == null) {
        	resultsTmp = new SearchResultsPOJO();
        } else {
        	resultsTmp = results;
        }        	

        PreparedStatement stmt = null;
        ResultSet resultSet = null;
        
        String sqlPrepStmt = null;
        long locallyHandled = 0;
        String ss = convertSearchString(searchStr);
    	boolean wildCard = ss.contains("%");
        try {
        	if(wildCard) {
        		sqlPrepStmt = 
        				"select event_id, event_id_sys_id, name, description " + 
        						"from cffact.event where name like ?";
        	}
        	else {
        		sqlPrepStmt = 
        				"select event_id, event_id_sys_id, name, description " + 
    						"from cffact.event where name = ?";
        	}
            stmt = conn.prepareStatement(sqlPrepStmt);
            stmt.setMaxRows((int)(maxResults + 1));

            stmt.setString(1, ss);
            
            resultSet = stmt.executeQuery();
            
            while (resultSet.next()) {
            	// one more item in this batch
            	locallyHandled++;

            	// handle max
            	if (locallyHandled <= maxResults) {
	                GenericDataPOJO gdp = new GenericDataPOJO();
	                int colNum = 1;
	                gdp.setId(resultSet.getLong(  colNum++ ));
	                gdp.setSystemId(resultSet.getLong( colNum++ ));
	                gdp.setName(resultSet.getString( colNum++ ));
	                gdp.setDescription(resultSet.getString( colNum++ ));
	                gdp.setType("Event");
	                resultsTmp.add(gdp);
            	}
            	else { 
            		resultsTmp.setMoreDataAvailable(true);
            		if (_logger.isLoggable(Level.FINE)) {
            			_logger.logp(Level.FINE, CLS, "getEventData", " locallyHandled = " 
            					+ locallyHandled + ", maxResults = " + maxResults 
            					+ ", will set MoreDataAvailable to true and break out of while loop.");
            		}

            		// the extra record was not added, so it is not counted
            		locallyHandled--; 
            		break;
            	}
            }

    		// done with the batch - update the totalHandled counter
    		totalHandled += locallyHandled; 

        } catch (SQLDataException se) {
        	Utils.logException(_logger, CLS, "getEventData", sqlPrepStmt, se);
        } catch (SQLException se) {
            Utils.logException(_logger, CLS, "getEventData", sqlPrepStmt, se);
            throw new DAOException(CFReason.DATABASE_ERROR);
        } finally {
            DBManager.close(resultSet);
            DBManager.close(stmt);
        }

        _logger.exiting(CLS, "getEventData", resultsTmp);

        // return the results
        results = resultsTmp;
        return results;
    }
    
    /**
     * Borrows a pooled connection for one event search and returns it afterwards, whether the
     * search succeeds or fails.
     */
    public SearchResultsPOJO getEventData(String searchStr, SearchResultsPOJO results, long maxResults) throws DAOException {

        SearchResultsPOJO sr = null;
        
        Connection conn = null;
        
        try {
            conn = DBManager.getConnection();
            sr = getEventData(conn, searchStr, results, maxResults);
            
        } catch (SQLException se) {
            Utils.logException(_logger, CLS, "getEventData", null, se);
            throw new DAOException(CFReason.DATABASE_ERROR);
        } catch (Exception e) {
            CFReason.UNKNOWN_ERROR.log(new Object[]{e.getLocalizedMessage()}, e, _logger, CLS, "getEventData");
            throw new DAOException(CFReason.UNKNOWN_ERROR, new Object[]{e.getLocalizedMessage()});
        } finally {
            DBManager.returnConnection(conn);
        }
        
        return sr;
    }
    
    private String convertSearchString(String searchString) {
    	_logger.entering(CLS,"convertSearchString",searchString);
    	// The user's "*" wildcard becomes SQL "%". A "%" typed by the user stays as it is, so it
    	// also switches the query to LIKE. A null search string throws NullPointerException here.
    	// The public overloads report that as UNKNOWN_ERROR.
    	String res = searchString.replace('*', '%');
    	_logger.exiting(CLS,"convertSearchString",res);
    	return res;
    }
    
    //Group will cover Group and Party_Group, Account_Group, Transaction_Group
    public SearchResultsPOJO getGroupData(String groupType, String searchStr, SearchResultsPOJO results, long maxResults)
    		throws DAOException, DAOInputException {
        
        SearchResultsPOJO sr = null;
        
        Connection conn = null;
        
        try {
            conn = DBManager.getConnection();
            sr = getGroupData(conn, groupType, searchStr, results, maxResults);
            
        } catch (DAOException e) {
        	throw e;
        } catch (DAOInputException ie) {
        	throw ie;
        } catch (SQLException se) {
            Utils.logException(_logger, CLS, "getGroupData", null, se);
            throw new DAOException(CFReason.DATABASE_ERROR);
        } catch (Exception e) {
            CFReason.UNKNOWN_ERROR.log(new Object[]{e.getLocalizedMessage()}, e, _logger, CLS, "getGroupData");
            throw new DAOException(CFReason.UNKNOWN_ERROR, new Object[]{e.getLocalizedMessage()});
        } finally {
            DBManager.returnConnection(conn);
        }
        
        return sr;
    }
    
    /**
     * Shares the row limit and result-counting rules of getCaseData. Only the group table used and
     * the type label differ.
     */
    private SearchResultsPOJO getGroupData(Connection conn, String groupType, String searchStr, 
    		SearchResultsPOJO results, long maxResults) 
    				throws DAOException, DAOInputException {
        if (_logger.isLoggable(Level.FINER)) {
            _logger.entering(CLS, "getGroupData", 
                    new Object[] {conn, groupType, searchStr, results, maxResults, totalHandled});
        }

        SearchResultsPOJO resultsTmp = null;

        // start with a clean results set if none provided
        if (results == null) {
        	resultsTmp = new SearchResultsPOJO();
        } else {
        	resultsTmp = results;
        }        	

        PreparedStatement stmt = null;
        ResultSet resultSet = null;
        
        String sqlPrepStmt = null;
        long locallyHandled = 0;
        // groupTable is concatenated into the SQL text. It only ever holds one of the four literal
        // names set below, never caller input. Any other groupType, including null, is rejected
        // before a statement is prepared.
        String groupTable = null;
        boolean groupTypeOnly = false;
        
        if ("party_group".equals(groupType)) {
        	groupTable = "Party_Group";
        }
        else if ("account_group".equals(groupType)) {
        	groupTable = "Account_Group";
        }
        else if ("transaction_group".equals(groupType)) {
        	groupTable = "Transaction_Group";
        }
        else if ("group".equals(groupType)) {
        	groupTypeOnly =true;
        	groupTable = "Group";
        }
        else {
        	// Thrown before any statement exists, so nothing needs closing on this path.
        	throw new DAOInputException(CFReason.INVALID_SEARCH_TYPE, new Object[] {groupType});
        }
        
        String ss = convertSearchString(searchStr);
        boolean wildCard = ss.contains("%");
        try {
        	// "group" reads gen_group alone. The other types join their own table to gen_group on
        	// group_id, so only groups that appear in that table are returned.
        	if (groupTypeOnly) {
        		if (wildCard) {sqlPrepStmt =
        				"select gg.group_id, gg.group_id_sys_id, gg.name, gg.description " + 
	        			"from cffact.gen_group gg where gg.name like ?";
        		}
        		else {
            		sqlPrepStmt =
            				"select gg.group_id, gg.group_id_sys_id, gg.name, gg.description " + 
    	        			"from cffact.gen_group gg where gg.name  = ?";
                    }
        	}
        	else {
        		if (wildCard) {
        			sqlPrepStmt =
	        				"select gg.group_id, gg.group_id_sys_id, gg.name, gg.description " + 
		        			"from cffact." + groupTable + " gt, cffact.gen_group gg where gt.group_id=gg.group_id " +
		        					"and gg.name like ?";
        		}
        		else {
        			sqlPrepStmt =
    	        				"select gg.group_id, gg.group_id_sys_id, gg.name, gg.description " + 
    							"from cffact." + groupTable + " gt, cffact.gen_group gg where gt.group_id=gg.group_id " +
		        					"and gg.name  = ?";
        		}
            	
        	}
        
            stmt = conn.prepareStatement(sqlPrepStmt);
            stmt.setMaxRows((int)(maxResults + 1));

            stmt.setString(1, ss);
            
            resultSet = stmt.executeQuery();
            
            while (resultSet.next()) {
            	// one more item in this batch
            	locallyHandled++;

            	// handle max
            	if (locallyHandled <= maxResults) {
	                GenericDataPOJO gdp = new GenericDataPOJO();
	                // colNum must follow the column order of the select list: id, system id, name,
	                // description.
	                int colNum = 1;
	                gdp.setId(resultSet.getLong(  colNum++ ));
	                gdp.setSystemId(resultSet.getLong( colNum++ ));
	                gdp.setName(resultSet.getString( colNum++ ));
	                gdp.setDescription(resultSet.getString( colNum++ ));
	                // The type label is the table name chosen above, for example "Party_Group" or
	                // "Group", not the lower-case groupType passed in.
	                gdp.setType(groupTable);
	                resultsTmp.add(gdp);
            	}
            	else { 
            		resultsTmp.setMoreDataAvailable(true);
            		if (_logger.isLoggable(Level.FINE)) {
            			_logger.logp(Level.FINE, CLS, "getGroupData", " locallyHandled = " 
            					+ locallyHandled + ", maxResults = " + maxResults 
            					+ ", will set MoreDataAvailable to true and break out of while loop.");
            		}

            		// the extra record was not added, so it is not counted
            		locallyHandled--; 
            		break;
            	}
            }

    		// done with the batch - update the totalHandled counter
    		totalHandled += locallyHandled; 
    		
        } catch (SQLDataException se) {
        	Utils.logException(_logger, CLS, "getGroupData", sqlPrepStmt, se);
        } catch (SQLException se) {
            Utils.logException(_logger, CLS, "getGroupData", sqlPrepStmt, se);
            throw new DAOException(CFReason.DATABASE_ERROR);
        } finally {
            DBManager.close(resultSet);
            DBManager.close(stmt);
        }

        _logger.exiting(CLS, "getGroupData", resultsTmp);

        // return the results
        results = resultsTmp;
        return results;
    }

	/**
     * Divides the results still open (maxResults minus totalHandled) by the 
     * given divider, rounding up.
	 * @param maxResults
	 * @param numSearches
	 * @return the rounded-up share per divider
	 */
	private long getIndividualMax(long maxResults, long numSearches) {
		// This is a ceiling division of the remaining budget. For example, maxResults = 10,
		// totalHandled = 3 and numSearches = 3 gives 7 / 3 = 2 with remainder 1, so each search
		// may take 3. numSearches = 0 throws ArithmeticException. If totalHandled already exceeds
		// maxResults, the share is negative and is not rounded.
		long individualMax = (maxResults - totalHandled) / numSearches;
		// integer math may drop remainder, account for that
		if (((maxResults - totalHandled) % numSearches) > 0) {
			individualMax+=1;
		}
		if (_logger.isLoggable(Level.FINE)) {
			_logger.logp(Level.FINE, CLS, "getIndividualMax", " totalHandled = " 
					+ totalHandled + ", maxResults = " + maxResults 
					+ ", divider = " + numSearches + ", will return " 
					+ individualMax);
		}
		return individualMax; 
	}
	
	
	/**
	 * Runs the one search matching the request's class type and copies at most count_ entries into
	 * sr. Types with no matching case, or with no criteria list, leave sr unchanged.
	 */
	private static void doTypeSearch(Connection conn, ULocale locale, SearchRequestPOJO req, SearchResultsPOJO sr)
			throws DAOException, DAOInputException {
		if(_logger.isLoggable(Level.FINE)) {
			_logger.entering(CLS,"doTypeSearch",new Object[] {conn,locale,req,sr});
		}
        ResultSet count = null;
        
        //Set all these from request.
        boolean fullobject = req.isFullobject();
        SearchResultsOrder order = req.getTypePOJO().getOrder();
        Long offset = req.getOffset();
        // This is auto-unboxed when compared to MAX_COUNT, so a request without a count throws
        // NullPointerException here.
        Long count_ = req.getCount();
        // The offset is passed to every type search inside a one-element list rather than as a
        // bare Long.
        List<Long> off = new ArrayList<>();
        off.add(offset);
        
        if(count_ > MAX_COUNT) count_ = MAX_COUNT;
        
        try {
        	switch(req.getTypePOJO().getClassType()) {
        	case Account:
        	    if(req.getTypePOJO().getAccounts() != null) {
        	        List<Account> accounts = doAccountSearch(conn, locale, req.getTypePOJO().getAccounts(), order, fullobject, false, off, count_);
        	        // A null or empty list leaves sr untouched, including whatever
        	        // moreDataAvailable value it already had.
        	        if(accounts != null && !accounts.isEmpty()) {
        	        	// Each type search is given count_. A list longer than that means more
        	        	// rows exist. For example, with count_ = 20 and 21 entries, the 21st is
        	        	// dropped, moreDataAvailable is set, and 20 are added.
        	        	if (accounts.size() > count_) {
    	                    sr.setMoreDataAvailable(true);
        	        		accounts.remove(accounts.size() - 1);
        	        	}
        	        	else {
    	                    sr.setMoreDataAvailable(false);
        	        	}
        	            sr.getResults().add(accounts, Account.class);
        	        }
        	    }
        		break;
        	case Card:
        	    if(req.getTypePOJO().getCards() != null) {
        	        List<Card> cards = doCardSearch(conn, locale, req.getTypePOJO().getCards(), order, fullobject, false, off, count_);
                    if(cards != null && !cards.isEmpty()) {
	 	            	if (cards.size() > count_) {
	 	                    sr.setMoreDataAvailable(true);
	 	                   cards.remove(cards.size() - 1);
	 	            	}
	 	            	else {
	 	                    sr.setMoreDataAvailable(false);
	 	            	}
	 	            	sr.getResults().add(cards, Card.class);
                	}
        	    }
        		break;
        	case Case:
                if(req.getTypePOJO().getCases() != null) {
                    List<Case> cases = doCaseSearch(conn, locale, req.getTypePOJO().getCases(), order, fullobject, false, off, count_);
                    if(cases != null && !cases.isEmpty()) {
	 	            	if (cases.size() > count_) {
	 	                    sr.setMoreDataAvailable(true);
	 	                    cases.remove(cases.size() - 1);
	 	            	}
	 	            	else {
	 	                    sr.setMoreDataAvailable(false);
	 	            	}
	 	            	sr.getResults().add(cases, Case.class);
                	}
                }
                break;
        	case DocumentRef:
                if(req.getTypePOJO().getDocumentRefs() != null) {
                    List<DocumentRef> docrefs = doDocumentRefSearch(conn, locale, req.getTypePOJO().getDocumentRefs(), order, fullobject, false, off, count_);
                    if(docrefs != null && !docrefs.isEmpty()) {
	 	            	if (docrefs.size() > count_) {
	 	                    sr.setMoreDataAvailable(true);
	 	                    docrefs.remove(docrefs.size() - 1);
	 	            	}
	 	            	else {
	 	                    sr.setMoreDataAvailable(false);
	 	            	}
	 	            	sr.getResults().add(docrefs, DocumentRef.class);
                	}
                }
        		break;
        	case Event:
                if(req.getTypePOJO().getEvents() != null) {
                    List<Event> events = doEventSearch(conn, locale, req.getTypePOJO().getEvents(), order, fullobject, false, off, count_);
                    if(events != null && !events.isEmpty()) {
	 	            	if (events.size() > count_) {
	 	                    sr.setMoreDataAvailable(true);
	 	                   events.remove(events.size() - 1);
	 	            	}
	 	            	else {
	 	                    sr.setMoreDataAvailable(false);
	 	            	}
	 	            	sr.getResults().add(events, Event.class);	
                	}
                }
    		break;
        	case Group:
        		if(req.getTypePOJO().getGroups() != null) {
        			List<Group> groups = doGroupSearch(conn, locale, req.getTypePOJO().getGroups(), order, fullobject, false, off, count_);
        			if(groups != null && !groups.isEmpty()) {
		            	if (groups.size() > count_) {
		                    sr.setMoreDataAvailable(true);
		                    groups.remove(groups.size() - 1);
		            	}
		            	else {
		                    sr.setMoreDataAvailable(false);
		            	}
		            	sr.getResults().add(groups, Group.class);
        			}
        		}
        		break;
        	case Individual:
        		if (req.getTypePOJO().getIndividuals() != null) {
        			// Individuals and organizations share doPartySearch and differ only in the
        			// last two flags, which are swapped between the two calls.
        			List<PartyPOJO> individuals = doPartySearch(conn, locale, req.getTypePOJO().getIndividuals(), order, fullobject,false,false,off,count_,true,false);
        			if (individuals != null && !individuals.isEmpty()) {
                    	if (individuals.size() > count_) {
                    		sr.setMoreDataAvailable(true);
                    		individuals.remove(individuals.size() - 1);
                    	}
        				else {
        					sr.setMoreDataAvailable(false);
        				}
        				sr.getResults().add(individuals, PartyPOJO.class);
                	}
        		}
        		break;
        	case Organization:
        		if (req.getTypePOJO().getOrganizations() != null) {
        			List<PartyPOJO> orgs = doPartySearch(conn, locale, req.getTypePOJO().getOrganizations(), order, fullobject, false,false,off,count_,false,true);
        			if (orgs != null && !orgs.isEmpty()) {
                    	if (orgs.size() > count_) {
                    		sr.setMoreDataAvailable(true);
                    		orgs.remove(orgs.size() - 1);
                    	}
        				else {
        					sr.setMoreDataAvailable(false);
        				}
        				sr.getResults().add(orgs, PartyPOJO.class);
                	}
            	}
            	break;
        	case PaymentInstrument:
        		if(req.getTypePOJO().getPaymentInstruments() != null) {
        			List<PhysicalObject> payins = doPaymentInstrumentSearch(conn, locale, req.getTypePOJO().getPaymentInstruments(), order, fullobject, false, off, count_);
        			if(payins != null && !payins.isEmpty()) {
		            	if (payins.size() > count_) {
		                    sr.setMoreDataAvailable(true);
		                    payins.remove(payins.size() - 1);
		            	}
		            	else {
		                    sr.setMoreDataAvailable(false);
		            	}
		            	// Payment instruments are stored under PhysicalObject.class, the same key
		            	// used for physical objects below.
		            	sr.getResults().add(payins, PhysicalObject.class);
		            }
        		}
        		break;
        	case Product:
        		if(req.getTypePOJO().getProducts() != null) {
        			List<Product> products = doProductSearch(conn, locale, req.getTypePOJO().getProducts(), order, fullobject, false, off, count_);
        			if(products != null && !products.isEmpty()) {
		            	if (products.size() > count_) {
		                    sr.setMoreDataAvailable(true);
		                    products.remove(products.size() - 1);
		            	}
		            	else {
		                    sr.setMoreDataAvailable(false);
		            	}
		            	sr.getResults().add(products, Product.class);
		            }
        		}
        		break;
        	case PhysicalObject:
        		if(req.getTypePOJO().getPhysicalObjects() != null) {
        			List<PhysicalObject> pos = doPhysicalObjectSearch(conn, locale, req.getTypePOJO().getPhysicalObjects(), order, fullobject, false, off, count_);
        			if(pos != null && !pos.isEmpty()) {
		            	if (pos.size() > count_) {
		                    sr.setMoreDataAvailable(true);
		                    pos.remove(pos.size() - 1);
		            	}
		            	else {
		                    sr.setMoreDataAvailable(false);
		            	}
		            	sr.getResults().add(pos, PhysicalObject.class);
		            }
        		}
        		break;
        	case StreetAddress:
            	if (req.getTypePOJO().getStreetAddresses() != null) {
        			List<StreetAddress> addrs = doAddressSearch(conn, locale, req.getTypePOJO().getStreetAddresses(), order, fullobject, false, off, count_);
        			if (addrs != null && !addrs.isEmpty()) {
                    	if (addrs.size() > count_) {
                    		sr.setMoreDataAvailable(true);
                    		addrs.remove(addrs.size() - 1);
                    	}
        				else {
        					sr.setMoreDataAvailable(false);
        				}
        				sr.getResults().add(addrs, StreetAddress.class);
                	}
            	}
            	break;
        	case Transaction:
        		if (req.getTypePOJO().getTransactions() != null) {
        			List<Transaction> trans = doTransactionSearch(conn, locale, req.getTypePOJO().getTransactions(), order, fullobject, false, off, count_);
        			if (trans != null && !trans.isEmpty()) {
                    	if (trans.size() > count_) {
                    		sr.setMoreDataAvailable(true);
                    		trans.remove(trans.size() - 1);
                    	}
        				else {
        					sr.setMoreDataAvailable(false);
        				}
        				sr.getResults().add(trans, Transaction.class);
                	}
            	}
            	break;
        	default:
        		break;
            }
        } finally {
        	DBManager.close(count);
        }
        if(_logger.isLoggable(Level.FINE)) _logger.exiting(CLS,"doTypeSearch",sr);
	}
}
