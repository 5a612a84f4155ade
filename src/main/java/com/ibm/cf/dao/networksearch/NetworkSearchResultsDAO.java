package com.ibm.cf.dao.networksearch;

import com.ibm.cf.CFMLogger;
import com.ibm.cf.CFReason;
import com.ibm.cf.common.util.Utils;
import com.ibm.cf.dao.config.SystemPropertyDAO;
import com.ibm.cf.dao.config.pojo.SystemPropertyStereoTypePOJO;
import com.ibm.cf.dao.networksearch.OutputData.Result;
import com.ibm.cf.dao.networksearch.pojo.CountPOJO;
import com.ibm.cf.dao.networksearch.pojo.NetworkSearchRequestPOJO;
import com.ibm.cf.dao.networksearch.pojo.NetworkSearchResultPOJO;
import com.ibm.cf.dao.networksearch.pojo.NetworkSearchResultsPOJO;
import com.ibm.cf.dao.networksearch.pojo.OrderPOJO;
import com.ibm.cf.dao.networksearch.pojo.PagePOJO;
import com.ibm.cf.dao.networksearch.pojo.PropertySearchPOJO;
import com.ibm.cf.dao.networksearch.pojo.SearchNodePOJO;
import com.ibm.cf.dao.utils.DAOException;
import com.ibm.cf.dao.utils.DBManager;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.logging.Level;

public class NetworkSearchResultsDAO
{
    public static final String COPYRIGHT = "\n\nLicensed Materials - Property of Acme Ltd.\n\nPID 5725-P56\n\n(C) Copyright Acme Ltd. 2013, 2015  All Rights Reserved\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nAcme Ltd.\n\n"; //$NON-NLS-1$
 
    private final static String CLS = NetworkSearchResultsDAO.class.getName();
    private final static String PKG = NetworkSearchResultsDAO.class.getPackage().getName();
    private static final CFMLogger _logger = CFMLogger.getLogger(PKG);
    private static final String ORDER_ASCENDING  = "ASCENDING";
    private static final String ORDER_DECENDING  = "DESCENDING";
    
    
    private static int MAX_COUNT = 0;

    
    /**
     * API entry point for {@link NetworkSearchResultsDAO} 
     * @param request NetworkSearchRequestPOJO. The search to be executed
     * @param results NetworkSearchResultsPOJO. The return entities and links
     * @throws DAOException
     */
    public static void getData( NetworkSearchRequestPOJO request, NetworkSearchResultsPOJO results ) throws DAOException
    {
        if ( _logger.isLoggable(Level.FINER) ) 
        {
            _logger.entering(CLS, "getData", new Object[] { request, results }); //$NON-NLS-1$
        }

        // MAX_COUNT is loaded once and cached for later calls. A missing property gives 10000. A
        // value that fails Integer.parseInt throws INTERNAL_SERVER_ERROR and leaves MAX_COUNT at
        // 0, so the lookup is tried again on the next call.
        if (MAX_COUNT == 0)
        {
	        try
	        {
	        	SystemPropertyStereoTypePOJO property = SystemPropertyDAO.getSystemPropertyByStereoType("CF.ICM.SYS.GlobalSearchMaxCount");
	        	if ( property!=null )
	        	{
		        	MAX_COUNT  = Integer.parseInt(property.getValue());
	        	}
	        	else
	        	{
	        		MAX_COUNT  = 10000;
	        	}
	        }
	        catch ( Exception de )
	        {
        		throw new DAOException( CFReason.INTERNAL_SERVER_ERROR );
	        }
        }
 
        // Now get the data
        Connection conn = null;
        // Stays false if getData throws, including a DAOException, which is not caught here, so
        // the finally block rolls back instead of committing.
        boolean committed = false;
        try
        {
            conn = DBManager.getConnection();
            // Auto-commit is off so every statement for every search tree runs in one transaction
            // that is committed or rolled back as a whole.
            conn.setAutoCommit(false);

            getData(conn, request, results);
            
            // Set the committed flag so we commit rather than rollback
            committed = true;
        }

        catch ( SQLException sqle ) 
        {
        	Utils.logException( _logger, CLS, "getData", null, sqle ); //$NON-NLS-1$
            throw new DAOException(CFReason.DATABASE_ERROR);
        } 
        finally
        {
            DBManager.commitOrRollback(conn, committed);
            DBManager.returnConnection(conn);
        }

        _logger.exiting(CLS, "getData",results); //$NON-NLS-1$
    }
    

    /**
     * Execute the search 
     * @param Connection conn The DB connection
     * @param request NetworkSearchRequestPOJO. The search to be executed
     * @param results NetworkSearchResultsPOJO. The return entities and links
     * @throws DAOException
     */
    public static void getData( Connection conn, NetworkSearchRequestPOJO request, NetworkSearchResultsPOJO results ) throws DAOException
    {
        if ( _logger.isLoggable(Level.FINER) ) 
        {
            _logger.entering(CLS, "getData", request ); //$NON-NLS-1$
        }
        
        validateRequest(request);
 
        // Each tree is run and filtered separately, but all of them write into the same results
        // object.
        List<SearchNode<SearchData>> nodes = NetworkSearchBuilder.buildCompleteSearch(request);

        // Loop around searches and SQL them 
        for ( SearchNode<SearchData> searchNode : nodes )
        {
	        // The tree goes to SQLBuilder before runSQLStatements reads node.data.sql and
	        // node.data.parameters from it.
	        SQLBuilder.processSearch(searchNode,MAX_COUNT);

	        runSQLStatements(searchNode,conn);
	        
	        SearchNode<SearchData> root = filterNetworkSearchResults(searchNode);
	        
	        // A null root means some node in this tree ended with no results, so nothing from this
	        // tree is added.
	        if ( root != null )
	        {
	        	populateNetworkSearchResultsPOJO(searchNode, results);	
	        }
        }
	    
        if ( _logger.isLoggable(Level.FINER) ) 
        {
            _logger.exiting(CLS, "getData", results ); //$NON-NLS-1$
        }
    }


    /**
     * Runs the SQL for the search node. Continues recursively through the tree
     * @param node SearchNode - The node which represents the search or part of a search
     * @param conn Connection - 
     * @throws DAOException
     */
	private static void runSQLStatements(SearchNode<SearchData> node, Connection conn) throws DAOException
	{
		if ( _logger.isLoggable(Level.FINER)) {
			_logger.entering(CLS, "runSQLStatements",new Object[]{node.data.sql, node.data.parameters}); //$NON-NLS-1$
		}

		// The root runs SQL only for an entity search. Every other node always runs its own
		// statement.
		if ( node.isEntitySearch() || !node.isRoot )
		{
			PreparedStatement ps = null;
			ResultSet rs = null;
			String sql = null;
			try
			{
		        // Always execute on every node apart from the Root
				sql = node.data.sql;
				// A node with no SQL returns here, so its children are not run either.
				if ( sql == null )
					return;
	
				ps = conn.prepareStatement(sql);
				
				if (node.data.parameters != null)
				{
					for (int i = 0; i < node.data.parameters.size(); i++)
					{
						Date formattedDate = null;
				        // Try to parse input param as a date (isoFormat)
				        DateFormat isoFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
				        try
				        {
				            formattedDate = isoFormat.parse(node.data.parameters.get(i));
				        }
				        catch (ParseException e)
				        {
				            // Any exeptions can be ignored, default behavior it to treat as
				            // a string
				        }
	
				        // Try adding as date (if required)
						if (formattedDate != null)
						{
		                    // The parsed instant is rendered by Timestamp.toString in the JVM
		                    // default time zone as "yyyy-mm-dd hh:mm:ss.f...", and that text, not
		                    // a Timestamp object, is bound.
		                    String formattedTimestamp = new Timestamp(formattedDate.getTime()).toString();
					            
			                if ( _logger.isLoggable(Level.FINE)) 
			                {
			                    _logger.fine(CLS + "." + "runSQLStatements" + " Converted date [" + node.data.parameters.get(i) + "] to [" + formattedTimestamp + "]"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
			                }
			                
			                // JDBC parameter indexes start at 1, hence i+1.
			                ps.setObject(i+1, formattedTimestamp);
		                    
						}
						else
						{
							// Just add a String
							ps.setObject(i+1, node.data.parameters.get(i));							
						}
					}
				}
				
				rs = ps.executeQuery();
				int resultsCount = 0;
				while(rs.next())
				{
				    // Checked before the row is read, so exactly MAX_COUNT distinct results are
				    // kept and the next row fetched throws, even if it would have been a
				    // duplicate. With MAX_COUNT 10000, row 10001 raises the limit error.
				    if ( resultsCount == MAX_COUNT )
	                {
	                    throw new DAOException(CFReason.NETWORK_SEARCH_MAXIMUM_RESULTS_EXCEEDED, new Object[] {Integer.toString(MAX_COUNT)});
	                }
				    
					Result result = new Result(rs.getString("FROM_TYPE"),rs.getString("FROM_ID"),rs.getString("FROM_SYS_ID"),rs.getString("TO_TYPE"),rs.getString("TO_ID"),rs.getString("TO_SYS_ID")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$

					// Only store the result if there are no matching existing results in our collection
					if ( !node.data.outputData.results.contains(result))
					{
					    node.data.outputData.results.add(result);	
					    resultsCount++;
					}
				}

				if (_logger.isLoggable(Level.FINE)) 
				{
					_logger.fine(CLS + "." + "runSQLStatements" + " Results [" + node.data.outputData.results + "]"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				}
			}
			catch ( SQLException sqle)
			{
				Utils.logException( _logger, CLS, "runSQLStatements",sql, sqle ); //$NON-NLS-1$
				throw new DAOException(CFReason.DATABASE_ERROR);
			}
			finally
			{
				// The result set is closed before the statement that produced it.
				DBManager.close(rs);
				DBManager.close(ps);
			}
		}
		else
		{
			// The root item won't have a SQL statement and so should just be ignored
			if (_logger.isLoggable(Level.FINE)) 
			{
				_logger.fine(CLS + "." + "runSQLStatements" + " Skipping empty root node continuing with [" + node.children.size() + "] children"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			}
		}

		// Navigate all the way down through the tree
		for (SearchNode<SearchData> child : node.children)
		{
			// If the node is not root and there are no results then no point
			// running the child searches
			if ( !node.isRoot && node.data.outputData.results.isEmpty() )
			{
				if (_logger.isLoggable(Level.FINE)) 
				{
					_logger.fine(CLS + "." + "runSQLStatements" + " No results from running sql on node [" + node + "] so skipping child searches"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				}
			}
			else
			{
				runSQLStatements(child,conn);
			}
		}

		if ( _logger.isLoggable(Level.FINER)) 
		{
			_logger.exiting(CLS, "runSQLStatements"); //$NON-NLS-1$
		}
	}

	/**
	 * Recursively parse the search tree and record results into the result collection
	 * @param node SearchNode - Node of the search tree to start from
	 * @param result NetworkSearchResultsPOJO - Stores the search results 
	 */
    private static void populateNetworkSearchResultsPOJO(SearchNode<SearchData> node, NetworkSearchResultsPOJO result)
    {
    	if ( _logger.isLoggable(Level.FINER)) 
        {
    		_logger.entering(CLS, "populateNetworkSearchResultsPOJO", node); //$NON-NLS-1$
        }
          
	    // Same rule as runSQLStatements: the root contributes results only for an entity search.
	    if ( node.isEntitySearch() || !node.isRoot )
	    {
	        // Always execute on every node apart from the Root
	
	        for (Result r : node.data.outputData.results)
	        {
	            NetworkSearchResultPOJO o = new NetworkSearchResultPOJO();
	            o.setSourceId(r.src.id);
	            o.setSourceSystemId(r.src.sysId);
	            o.setSourceType(r.src.type);
	            o.setTargetId(r.trg.id);
	            o.setTargetSystemId(r.trg.sysId);
	            o.setTargetType(r.trg.type);

		        // Dedupes across trees as well as within one, because results is shared by every
		        // tree in the request.
		        if ( !result.getResults().contains(o))
		        {
		        	result.add(o);
		        }	
	        }
	    }
	
	    // Navigate all the way down through the tree
	    for (SearchNode<SearchData> child : node.children)
	    {
	        populateNetworkSearchResultsPOJO(child, result);
	    }
	
	    if ( _logger.isLoggable(Level.FINER)) 
	    {
	    	_logger.exiting(CLS, "populateNetworkSearchResultsPOJO"); //$NON-NLS-1$
	    }
    }

	/**
	 * Validation of the search request
	 * @param request
	 * @throws DAOException
	 */
	private static void validateRequest(NetworkSearchRequestPOJO request) throws DAOException
	{
		// Checks run in this order and the first failure is reported, so a request with several
		// problems reports only one.
		if (request.getNetworkSearch().isEmpty())
		{
			throw new DAOException(CFReason.NETWORK_SEARCH_EMPTY_SEARCH_NODES);
		}

		OrderPOJO order = request.getOrder();
		if ( order != null )
		{
			if (order.getField().isEmpty())
			{
				throw new DAOException(CFReason.NETWORK_SEARCH_MISSING_PROPERTY, new Object[] {"field"}); //$NON-NLS-1$
			}
	
			if (order.getDirection().isEmpty())
			{
				throw new DAOException(CFReason.NETWORK_SEARCH_MISSING_PROPERTY, new Object[] {"direction"}); //$NON-NLS-1$
			}
	
			// Direction must be exactly ASCENDING or DESCENDING, case sensitive.
			if ( !order.getDirection().equals(ORDER_ASCENDING) && !order.getDirection().equals(ORDER_DECENDING))
			{
				throw new DAOException(CFReason.NETWORK_SEARCH_INVALID_PROPERTY, new Object[] {"direction", order.getDirection()}); //$NON-NLS-1$
			}
		}

		PagePOJO pagination = request.getPagination();
		if ( pagination != null )
		{
			// Page number counts from 1 and the offset from 0.
			if ( pagination != null && pagination.getNumber() < 1)
			{
				throw new DAOException(CFReason.NETWORK_SEARCH_INVALID_PROPERTY, new Object[] {"number", pagination.getNumber()}); //$NON-NLS-1$
			}
			if ( pagination != null && pagination.getOffset() < 0)
			{
				throw new DAOException(CFReason.NETWORK_SEARCH_INVALID_PROPERTY, new Object[] {"offset", pagination.getOffset()}); //$NON-NLS-1$
			}
		}

		// For each search node make sure if a source/target is specified that the id  is present
		List<SearchNodePOJO> searchNodes = request.getNetworkSearch();
		for (SearchNodePOJO searchNode : searchNodes)
		{
			// A search node's source id and target id must be given together or not at all.
			if ( searchNode.getSourceId().isEmpty() && !searchNode.getTargetId().isEmpty() )
			{
				throw new DAOException(CFReason.NETWORK_SEARCH_MISSING_PROPERTY, new Object[] { "sourceid"}); //$NON-NLS-1$
			}
			if ( searchNode.getTargetId().isEmpty() && !searchNode.getSourceId().isEmpty() )
			{
				throw new DAOException(CFReason.NETWORK_SEARCH_MISSING_PROPERTY, new Object[] { "targetid"}); //$NON-NLS-1$
			}
			// Referenced ids must name a search node in the same request. Since any node's id is
			// accepted, a node may reference itself.
			if ( !searchNode.getSourceId().isEmpty() && !containsSearchNode(searchNodes, searchNode.getSourceId()))
			{
				// Search Node " + "{0}" + " specifies source id " + "{1}" + " which doesn't represent a search node
				throw new DAOException(CFReason.NETWORK_SEARCH_MISSING_SOURCE_ENTITY, new Object[] { searchNode.getId(),searchNode.getSourceId()});
			}
			if ( !searchNode.getTargetId().isEmpty() && !containsSearchNode(searchNodes, searchNode.getTargetId()))
			{
				// Search Node " + "{0}" + " specifies target id " + "{1}" + " which doesn't represent a search node
				throw new DAOException(CFReason.NETWORK_SEARCH_MISSING_TARGET_ENTITY, new Object[] { searchNode.getId(),searchNode.getTargetId()});
			}
			if (searchNode.getId().isEmpty() )
			{
				throw new DAOException(CFReason.NETWORK_SEARCH_MISSING_PROPERTY, new Object[] {"id"}); //$NON-NLS-1$
			}
			if (searchNode.getType().isEmpty() )
			{
				throw new DAOException(CFReason.NETWORK_SEARCH_MISSING_PROPERTY, new Object[] {"type"}); //$NON-NLS-1$
			}
			
			// Type must be "Link", "Any" or have a "<type>.Table" entry in the SQL properties.
			if (!isValidType(searchNode.getType()) )
			{
				throw new DAOException(CFReason.NETWORK_SEARCH_INVALID_ENTITY_TYPE, new Object[] {searchNode.getType()});
			}
			
			if (searchNode.getCount() != null)
			{
				if ( !searchNode.getCount().getValues().isEmpty() && searchNode.getCount().getStyle().isEmpty())
				{
					throw new DAOException(CFReason.NETWORK_SEARCH_MISSING_PROPERTY, new Object[] { "style"}); //$NON-NLS-1$
				}

				if ( !searchNode.getCount().getStyle().isEmpty() && searchNode.getCount().getValues().isEmpty())
				{
					throw new DAOException(CFReason.NETWORK_SEARCH_MISSING_PROPERTY, new Object[] { "values"}); //$NON-NLS-1$
				}

				// Runs even when style is empty. Enum.valueOf rejects the empty name, so a count
				// with neither style nor values is refused here.
				if ( !isValidStyle(searchNode.getCount().getStyle()))
				{
					throw new DAOException(CFReason.NETWORK_SEARCH_INVALID_PROPERTY, new Object[] { "style", searchNode.getCount().getStyle()}); //$NON-NLS-1$
				}

				for (String value : searchNode.getCount().getValues())
				{
					// Every non-empty value must parse as a non-negative int. Text beyond the int
					// range, for example 2147483648, fails to parse.
					if ( !value.isEmpty() && (!isValidIntValue(value) || Integer.parseInt(value) < 0))
					{
						throw new DAOException(CFReason.NETWORK_SEARCH_INVALID_PROPERTY, new Object[] { "values", searchNode.getCount().getValues()}); //$NON-NLS-1$
					}
				}		
				
				// BETWEEN needs exactly a lower and an upper bound, and every other style exactly
				// one value.
				if ( !searchNode.getCount().getStyle().isEmpty() &&
						SearchStyle.valueOf(searchNode.getCount().getStyle()) == SearchStyle.BETWEEN &&
						searchNode.getCount().getValues().size() != 2 )
				{
					throw new DAOException(CFReason.NETWORK_SEARCH_INVALID_PROPERTY, new Object[] { "values", searchNode.getCount().getValues()}); //$NON-NLS-1$
				}

				if ( !searchNode.getCount().getStyle().isEmpty() &&
						SearchStyle.valueOf(searchNode.getCount().getStyle()) != SearchStyle.BETWEEN &&
						searchNode.getCount().getValues().size() != 1 )
				{
					throw new DAOException(CFReason.NETWORK_SEARCH_INVALID_PROPERTY, new Object[] { "values", searchNode.getCount().getValues()}); //$NON-NLS-1$
				}
			}
	        
			for ( PropertySearchPOJO propertySearch : searchNode.getPropertySearch())
			{
				// Name, style and values must be given together or all left empty.
				if (propertySearch.getName().isEmpty() && (!propertySearch.getStyle().isEmpty() || !propertySearch.getValues().isEmpty()))
				{
					throw new DAOException(CFReason.NETWORK_SEARCH_MISSING_PROPERTY, new Object[] { "name"}); //$NON-NLS-1$
				}
				
				if (propertySearch.getStyle().isEmpty() && (!propertySearch.getName().isEmpty() || !propertySearch.getValues().isEmpty()))
				{
					throw new DAOException(CFReason.NETWORK_SEARCH_MISSING_PROPERTY, new Object[] { "style"}); //$NON-NLS-1$
				}
				
				if ( propertySearch.getValues().isEmpty() && (!propertySearch.getName().isEmpty() || !propertySearch.getStyle().isEmpty()))
				{
					throw new DAOException(CFReason.NETWORK_SEARCH_MISSING_PROPERTY, new Object[] { "values"}); //$NON-NLS-1$
				}

				// The property name must exist as "<type>.<name>" in the SQL properties for this
				// node's type.
				if ( !propertySearch.getName().isEmpty() && !isValidProperty(searchNode.getType(),propertySearch.getName()))
				{
					throw new DAOException(CFReason.NETWORK_SEARCH_INVALID_PROPERTY_SEARCH, new Object[] { propertySearch.getName(),searchNode.getType()}); //$NON-NLS-1$
				}

				if ( !propertySearch.getStyle().isEmpty() && !isValidStyle(propertySearch.getStyle()))
				{
					throw new DAOException(CFReason.NETWORK_SEARCH_INVALID_PROPERTY, new Object[] { "style", propertySearch.getStyle()}); //$NON-NLS-1$
				}

			}
		}
	}

	/**
	 * Checks that a search node with the given id exists in the list
	 * @param searchNodes
	 * @param id
	 * @return
	 */
	private static boolean containsSearchNode(List<SearchNodePOJO> searchNodes, String id)
	{
		for (SearchNodePOJO searchNode : searchNodes)
		{
			if (searchNode.getId().equals(id))
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * Makes sure that the entity/link type actually exists
	 * @param type
	 * @return
	 */
	private static boolean isValidType(String type)
	{
		if (type.equals("Link")) //$NON-NLS-1$
		{
			return true;
		}
		if (type.equals("Any")) //$NON-NLS-1$
		{
			return true;
		}
		// Any non-null entry under "<type>.Table" makes the type valid, whatever its value.
		if ( SQLBuilder.getSQLProperties().getProperty(type + ".Table") != null ) //$NON-NLS-1$
		{
			return true;
		}
		return false;
	}

	/**
	 * Makes sure that the property is valid for the type
	 * @param type
	 * @param property
	 * @return
	 */
	private static boolean isValidProperty(String type, String property)
	{
		if ( SQLBuilder.getSQLProperties().getProperty(type + "." + property) != null ) //$NON-NLS-1$
		{
			return true;
		}
		return false;
	}

	/**
	 * Makes sure that the search style is correct
	 * @param style
	 * @return
	 */
	private static boolean isValidStyle(String style)
	{
		try
		{
		    SearchStyle.valueOf(style);
		}
		catch (IllegalArgumentException iae )
		{
			return false;
		}
		return true;
	}


	/**
	 * Validates that a string value of a number is that number
	 * @param count
	 * @return
	 */
	private static boolean isValidIntValue(String count)
	{
		try
		{
			Integer.parseInt(count);
		}
		catch (NumberFormatException nfe)
		{
			return false;
		}
		return true;
	}

	/**
	 * Filters out results from the search tree based on the constraints of the search
	 * @param node SearchNode<SearchData> Search tree, first call should start from the root node
	 * @return SearchNode<SearchData> - the node, or null if the search has no results
	 */
	public static SearchNode<SearchData> filterNetworkSearchResults(SearchNode<SearchData> node) 
	{
		if ( _logger.isLoggable(Level.FINER)) 
		{
			_logger.entering(CLS, "filterNetworkSearchResults", node); //$NON-NLS-1$
		}

		// An entity-search root is returned as is, so none of the link filters below apply to it.
		if (node.isEntitySearch())
		{
			return node;
		}

		boolean changeMade = false;
		List<OutputData.Result> filteredResults = new ArrayList<OutputData.Result>();
		
		// Repeats until a pass removes nothing from this node and no root-level child changed
		// size, since each filter can empty results that an earlier filter or a sibling relied on.
		// Size changes are only tracked under a root with more than one child. Any filter
		// returning null makes the whole tree return null.
		do {
			// Reset for each iteration
			changeMade = false;
						
			
			if (!node.isRoot)
			{ 
				//Perform all checks hich involve comparing parent result entries with child results					
				filteredResults.clear();
				List<OutputData.Result> subResults = removeEntitiesThatDontMatchCount(node);
				if ( subResults == null )
				{
					// node contained no results, meaning entire network search should be returned to client with no links or entities
					return null;
				}
				filteredResults.addAll(subResults);
	            subResults.clear();
	            
				subResults = removeResultsWhereChildDoesntContainMatchingSourceEntity(node);
				if ( subResults == null )
				{
					// node contained no results, meaning entire network search should be returned to client with no links or entities
					return null;
				}
				filteredResults.addAll(subResults);
	            subResults.clear();

				// First find the root node
				SearchNode<SearchData> parentNode = node;
				// The root-sibling check always runs from the root, whichever node is being
				// filtered.
				while ( !parentNode.isRoot )
				{
					parentNode = parentNode.parent;
				}
				subResults = removeResultsWhereAllChildrenOfRootDontContainMatchingSourceEntity(parentNode);
				if ( subResults == null )
				{
					// node contained no results, meaning entire network search should be returned to client with no links or entities
					return null;
				}
				filteredResults.addAll(subResults);
                subResults.clear();				
				
				subResults = removeResultsWhereParentDoesntContainMatchingTargetEntity(node);
				if ( subResults == null )
				{
					// node contained no results, meaning entire network search should be returned to client with no links or entities
					return null;
				}
				filteredResults.addAll(subResults);
                subResults.clear();

                subResults = removeResultsWhereTargetEntityDoesntExistInAllLinkedNodes(node);
				if ( subResults == null )
				{
					// node contained no results, meaning entire network search should be returned to client with no links or entities
					return null;
				}
				filteredResults.addAll(subResults);
                subResults.clear();
			}

			for ( SearchNode<SearchData> child : node.children )
			{
			    int size = child.data.outputData.results.size();
			    
			    // Children are filtered to their own fixed point inside each pass of this loop.
			    if ( filterNetworkSearchResults(child) == null )
			    {
			        return null;
			    }
			    
			    // Add change value to the flag
			    if ( node.isRoot && node.children.size() > 1 )
			    {
			        // Only worry about changing state for root level children
			        if ( child.data.outputData.results.size() != size )
			        {
	                    changeMade = true;
			        }
			    }
			}
		}
		while (!filteredResults.isEmpty() || changeMade);

		if ( _logger.isLoggable(Level.FINER)) 
		{
			_logger.exiting(CLS, "filterNetworkSearchResults", node); //$NON-NLS-1$
		}

		return node;
	}
	

	/**
	 * Parses all 'result' elements in the child nodes and checks that the 'src' entity is represented as a target entity in this node. 
	 * If it is not this element is removed from the search results
	 * @param node The parent node whose children are being checked against it
	 * @return Deleted items of type OutputData.Result. These items are those which have been removed from the nodes data structures
	 */
	private static List<OutputData.Result> removeResultsWhereParentDoesntContainMatchingTargetEntity(SearchNode<SearchData> node)
	{
		if ( _logger.isLoggable(Level.FINER)) {
			_logger.entering(CLS, "removeResultsWhereParentDoesntContainMatchingTargetEntity", node.data.outputData.results); //$NON-NLS-1$
		}
		
		List<OutputData.Result> deletedResultEntry = new ArrayList<OutputData.Result>();

		// For each child in the current node - need to check every parent child combination
		// recursively further down the tree.
		for ( SearchNode<SearchData> child : node.children )
		{
			if ( _logger.isLoggable(Level.FINEST) )
			{
				_logger.finest("Processing child node " + child.data.outputData.results );
			}            
			
			if ( child.isRoot)
				continue;
			
			List<OutputData.Result> deletedResultsFromChild = new ArrayList<OutputData.Result>();

			// A child result is kept only if its source entity is a target entity in this node's results
			for (OutputData.Result childResult : child.data.outputData.results)
			{
				// Probe carrying only the child's src in the trg slot, for the target-entity
				// match.
				OutputData.Result result = new OutputData.Result();
				result.trg = childResult.src;
				
	            if ( _logger.isLoggable(Level.FINE) )
                {
                    _logger.fine("Checking child results src entity " + childResult );
                }                
	            
	            if ( _logger.isLoggable(Level.FINE) )
                {
                    _logger.fine("Exists as a target in parents results " + node.data.outputData.results );
                }                
	            
	            if ( !node.data.outputData.containsMatchingTargetEntity(result) )
				{
					// Match not found, this result should be deleted
                    deletedResultsFromChild.add(childResult);
                    if ( _logger.isLoggable(Level.FINE) )
                    {
                        _logger.fine("Deleting from child node " + childResult );
                    }                   
				}
	            result = null;
			}
			
            // delete all items recorded above in the list
            child.data.outputData.results.removeAll(deletedResultsFromChild);

            deletedResultEntry.addAll(deletedResultsFromChild);

            // If by deleting these results there are now no results in this child node then we need to remove all results
			// in this node becuase it can't exit without a result in this particular child node
			if ( child.data.outputData.results.size() == 0 )
			{
			    node.data.outputData.results.clear();

			    if ( _logger.isLoggable(Level.FINER)) 
                {
	                _logger.exiting(CLS, "removeResultsWhereParentDoesntContainMatchingTargetEntity", node.data.outputData.results); //$NON-NLS-1$
                }
			    deletedResultEntry = null;
			    return null;
			}

			List<OutputData.Result> subResults = removeResultsWhereParentDoesntContainMatchingTargetEntity(child);
			
			if ( subResults != null )
			{
			    deletedResultEntry.addAll(subResults);
			}
		}

		if ( _logger.isLoggable(Level.FINER)) {
			_logger.exiting(CLS, "removeResultsWhereParentDoesntContainMatchingTargetEntity", node.data.outputData.results); //$NON-NLS-1$
		}
		
		return deletedResultEntry;
	}
	

    /**
     * Removes results from each child of the root node whose source entity is not the source entity of a result
     * in every child of the root node.
     * @param root SearchNode<SearchData> The root node of the search tree
     * @return The results which were removed
     */
	private static List<OutputData.Result> removeResultsWhereAllChildrenOfRootDontContainMatchingSourceEntity(SearchNode<SearchData> root)
	{
        if ( _logger.isLoggable(Level.FINER)) {
            _logger.entering(CLS, "removeResultsWhereAllChildrenOfRootDontContainMatchingSourceEntity", root.data.outputData.results); //$NON-NLS-1$
        }
        
        List<OutputData.Result> deletedResultEntries = new ArrayList<OutputData.Result>();
        
        // A result in one root child is kept only if every root child has a result with the same
        // src.
        for ( SearchNode<SearchData> nextLevel : root.children )
        {
            if ( _logger.isLoggable(Level.FINEST))
            {
                _logger.finest("Checking child node of ROOT " + nextLevel );
            }

            for ( Result result : nextLevel.data.outputData.results )
            {	            	
                if ( _logger.isLoggable(Level.FINEST))
                {
                    _logger.finest("Checking result exists in all [" + root.children.size() + "] children" );
                }
                
                int count = 0;
                for ( SearchNode<SearchData> child : root.children )
                {
                    if ( child.data.outputData.containsMatchingSourceEntity(result))
                    {
                        if ( _logger.isLoggable(Level.FINEST))
                        {
                            _logger.finest("Child node contains " + result.src );
                        }
                        count++;
                    }
                }

                if ( count != root.children.size() )
                {
                    if ( root.children.size() > 0 )
                    {
                        deletedResultEntries.add(result);
                                    
                        if ( _logger.isLoggable(Level.FINE))
                        {
                            _logger.fine("Only [" +count+"] children out of ["+root.children.size() +"] contained a source match for [" + result.src + "]. Deleting from child node " + result );
                        }
                    }
                }
            }
            
            // deletedResultEntries accumulates across siblings, so this also drops results equal
            // to ones deleted from earlier siblings.
            nextLevel.data.outputData.results.removeAll(deletedResultEntries);
        }     
        
        if ( _logger.isLoggable(Level.FINER)) 
        {
            _logger.exiting(CLS, "removeResultsWhereAllChildrenOfRootDontContainMatchingSourceEntity", root.data.outputData.results); //$NON-NLS-1$
        }

        return deletedResultEntries;
        
	}

	/**
     * Parses all 'result' elements in this node and checks that the 'trg' entity is represented as a source entity in all of the child nodes. 
     * If it is not this element is removed from the search results
     * @param node SearchNode<SearchData> The node which is being checked against child nodes
     * @return The results which were removed, or null if the node has no results left
     */
    private static List<OutputData.Result> removeResultsWhereChildDoesntContainMatchingSourceEntity(SearchNode<SearchData> node)
    {
        if ( _logger.isLoggable(Level.FINER)) {
            _logger.entering(CLS, "removeResultsWhereChildDoesntContainMatchingSourceEntity", node.data.outputData.results); //$NON-NLS-1$
        }
        
        List<OutputData.Result> deleted = new ArrayList<OutputData.Result>();
        
        // Root nodes are not checked here, and reaching the root ends the upward walk.
        if (node.isRoot)
        {
            // There is no equivalent check for the root node since anything can be the source 
            // entity and so this processing step is not required
            if ( _logger.isLoggable(Level.FINER)) 
            {
                _logger.exiting(CLS, "removeResultsWhereChildDoesntContainMatchingSourceEntity", node.data.outputData.results); //$NON-NLS-1$
            }
            return deleted;
        }
        
        if ( _logger.isLoggable(Level.FINEST))
        {
            _logger.finest("Processing node " + node.data.outputData.results );
        }
        // A result is kept only if its trg is the src of some result in every child. A leaf has no
        // children, so nothing is removed from it.
        for ( Result result : node.data.outputData.results )
        {
            int count = 0;
            for ( SearchNode<SearchData> child : node.children )
            {
                // How can we optimize this. Should have a collection for each src 
                //that we can check in one go 
                OutputData.Result source = new OutputData.Result();
                source.src = result.trg;
                
                if ( _logger.isLoggable(Level.FINEST) )
                {
                    _logger.finest("Checking child node " + child.data.outputData.results );
                }                
                
                if ( child.data.outputData.containsMatchingSourceEntity(source))
                {
                    if ( _logger.isLoggable(Level.FINEST))
                    {
                        _logger.finest("Child node contains " + source );
                    }
                    count++;
                }
            }
            
            if ( _logger.isLoggable(Level.FINEST) )
            {
                _logger.finest("Found " + count  +" out of " + node.children.size() +" contains " + result );
            }
            
            if ( count != node.children.size() )
            {
                if ( node.children.size() > 0 )
                {
                    deleted.add(result);
                        
                    if ( _logger.isLoggable(Level.FINE) )
                    {
                        _logger.fine("Deleting from parent node " + result );
                    }
                }
            }
        }

        // delete all items recorded above in the list
        node.data.outputData.results.removeAll(deleted);

        // If by deleting these results there are now no results in this node then the search has no results
        if ( node.data.outputData.results.size() == 0 )
        {
            deleted = null;
            return null;
        }
        
        // Removals here can invalidate the parent, so the check is repeated up the chain to the
        // root.
        if ( !node.isRoot)
        {
            List<OutputData.Result> sub = removeResultsWhereChildDoesntContainMatchingSourceEntity(node.parent); 
            if ( sub!= null)
            {
                deleted.addAll(sub);
            }
        }
        
        if ( _logger.isLoggable(Level.FINER)) 
        {
            _logger.exiting(CLS, "removeResultsWhereChildDoesntContainMatchingSourceEntity", node.data.outputData.results); //$NON-NLS-1$
        }

        return deleted;
    }
	
	
	
	/**
	 * 
	 * Parses all 'result' elements in this node and finds all nodes which have entities which match the target. 
	 * All nodes which match the target must then contain the same result item otherwise the item is removed in this node to 
	 * constrain the result when combined with all other search results.
	 * @param self SearchNode<SearchData>
	 * @return List<OutputData.Result> The results which were removed from this node
	 */
	private static List<OutputData.Result> removeResultsWhereTargetEntityDoesntExistInAllLinkedNodes(SearchNode<SearchData> self)
	{
		if ( _logger.isLoggable(Level.FINER)) 
		{
			_logger.entering(CLS, "removeResultsWhereTargetEntityDoesntExistInAllLinkedNodes",self.data.outputData.results); //$NON-NLS-1$
		}

		// Get the list of all nodes whose searches specified the same constraint (i.e. the node being passed in)
		List<SearchNode<SearchData>> nodes = getNodesWhoseTargetsMatch(self);
		
		// No linked nodes means no constraint, and this empty list is only read and cleared by the
		// caller.
		if ( nodes.isEmpty() )
		{
			return Collections.emptyList();
		}
		
        List<OutputData.Result> filteredResults = new ArrayList<OutputData.Result>();		

		// For every result in the data for this node it must exist in all of the found nodes,
		// either as a matching target or with source and target swapped

		int count = 0;
		
		// A candidate is kept only if each linked node holds a result with the same trg, or one
		// whose src is the candidate's trg. Self is normally among the linked nodes and counts for
		// itself.
		for ( Result candidate : self.data.outputData.results )
		{
		    Result swapped = new Result();
		    swapped.src = candidate.trg;
		    swapped.trg = candidate.src;
		    
			for ( SearchNode<SearchData> node : nodes )
			{
			    if ( node.data.outputData.containsMatchingTargetEntity(candidate))
			    {
			        count++;
			    }
			    else if ( node.data.outputData.containsMatchingSourceEntity(swapped))
			    {
			        count++;
			    }
			}
			
			// When not all nodes contain the result in either order then the result is removed
			if ( count < nodes.size() )
			{
				if (_logger.isLoggable(Level.FINE)) 
				{
					_logger.fine("Deleting from linked node " + candidate ); //$NON-NLS-1$
				}
				filteredResults.add(candidate);
			}
            // Reset so each candidate is counted on its own.
            count = 0;
		}

        self.data.outputData.results.removeAll(filteredResults);

		if ( _logger.isLoggable(Level.FINER)) 
		{
			_logger.exiting(CLS, "removeResultsWhereTargetEntityDoesntExistInAllLinkedNodes",self.data.outputData.results); //$NON-NLS-1$
		}
		
		return filteredResults;
	}

	
	/**
	 * Finds the run of elements in the (sorted) list, starting at 'index', which have the same source
	 * entity as the element at 'index'.
	 * @param list List<OutputData.Result> Sorted result set
	 * @param index int The starting point in the list to check
	 * @return int The index of the first element after the run
	 */
	private static int getMatchingSourceNodes(List<OutputData.Result>  list,int index)
	{
      // The list must be sorted by src so equal entities are adjacent. The result is always at
      // least index+1, so caller loops advance. For srcs A,A,B and index 0 it returns 2.
      int count = index + 1;
      for ( ; count < list.size(); count++ )
      {
            // Finds elements which have the same src
            if ( !list.get(index).src.equals(list.get(count).src))
            {
                // Stop on the last element
                break;
            }
      }
      
      if ( _logger.isLoggable(Level.FINE)) 
      {
          _logger.fine("Found ["+(count - index)+"] instances where [" + list.get(index).src + "] is the source entity" ); //$NON-NLS-1$
      }

      return count;
    }

	/**
	 * Finds the run of elements in the (sorted) list, starting at 'index', which have the same target
	 * entity as the element at 'index'.
	 * @param list List<OutputData.Result> Sorted result set
	 * @param index int The starting point in the list to check
	 * @return int The index of the first element after the run
	 */
	private static int getMatchingTargetNodes(List<OutputData.Result>  list,int index)
	{
		  // The list must be sorted by trg so equal entities are adjacent. The result is always at
		  // least index+1, so caller loops advance.
		  int count = index + 1;
	      for ( ; count < list.size(); count++ )
	      {
	            // Finds elements which have the same trg
	            if ( !list.get(index).trg.equals(list.get(count).trg))
	            {
	                // Stop on the last element
	                break;
	            }
	      }
	      
		  if ( _logger.isLoggable(Level.FINE)) 
		  {
		      _logger.fine("Found ["+(count - index)+"] instances where [" + list.get(index).trg + "] is the target entity" ); //$NON-NLS-1$
		  }
          
	      return count;
	  }
	

	
    private static List<OutputData.Result> removeEntitiesThatDontMatchCount(SearchNode<SearchData> tree)
    {
        if ( _logger.isLoggable(Level.FINER)) 
        {
            _logger.entering(CLS, "removeEntitiesThatDontMatchCount", tree); //$NON-NLS-1$
        }
 
        List<OutputData.Result> results = new ArrayList<OutputData.Result>();
        
        SearchNodePOJO sourceNode = getSourceEntityFromDumbellSearch(tree);
        if ( sourceNode == null )
        {
        	// No source pattern means no count constraint to apply, so nothing is removed.
        	return Collections.emptyList();
        }
        
        // Source criteria if counting targets
        if ( sourceNode.getCount() != null )
        {
	        // Groups the source pattern's count by target: with count GREATER_THAN 1 and results
	        // a->x, b->x, c->y, group x (2) passes and c->y is marked for removal.
	        List<OutputData.Result> entries = tree.data.outputData.sortResultsByTarget();
	        if ( !entries.isEmpty() )
	        {
		        int next = 0;
		        for ( int index = 0; index < entries.size(); index = next )
		        {
		        	// Each of the results within this collection are all pointing towards the same target entity
		            next = getMatchingTargetNodes(entries, index);
	            
		    		// Every result in a failing group is marked, not just the extra ones.
		    		if (!isCountValid(sourceNode.getCount(), next-index))
		    		{
	                    // Delete indexes from index to next
	                    for ( int i = index; i < next; i++ )
	                    {
	                         results.add(entries.get(i));
	                    }
		    		}
		        }
	        }
        }
 
        SearchNodePOJO targetNode = getTargetEntityFromDumbellSearch(tree);
        // Target criteria if counting sources
        if ( targetNode.getCount() != null )
        {
	        // Groups the target pattern's count by source, so each group is the number of links
	        // leaving one source entity.
	        List<OutputData.Result> entries = tree.data.outputData.sortResultsBySource();
	        if ( !entries.isEmpty() )
	        {
		        int next = 0;
		        for ( int index = 0; index < entries.size(); index = next)
		        {
		            // Each of the results within this collection are all linking from the same src entity
		            next = getMatchingSourceNodes(entries, index);	            
		        	
		            if (!isCountValid(targetNode.getCount(), next-index))
		            {
		                // Delete indexes from index to next
	                    for ( int i = index; i < next; i++ )
	                    {
	                        results.add(entries.get(i));
	                    }
		            }
		        }
	        }
        }
        
        // Removal is deferred to here, so both groupings count over the same, unpruned result set.
        // A result marked by both passes is listed twice, which removeAll tolerates.
        tree.data.outputData.results.removeAll(results);
        
        // Null tells filterNetworkSearchResults this node is empty and the whole tree has no
        // results.
        if ( tree.data.outputData.results.isEmpty() )
        {
            return null;
        }

        if ( _logger.isLoggable(Level.FINER)) 
        {
            _logger.exiting(CLS, "removeEntitiesThatDontMatchCount", results); //$NON-NLS-1$
        }

        return results;
    }

        
    private static boolean isCountValid( CountPOJO searchCount, int actual)
    {
        if ( _logger.isLoggable(Level.FINER)) 
        {
            _logger.entering(CLS, "isCountValid",new Object[] {searchCount, actual} ); //$NON-NLS-1$
        }
        // If there is no count then assume all search results are valid 
      	if ( searchCount == null )
    	{
        	return true;
     	}

        String style = searchCount.getStyle();
        boolean rc = false;
        
        // A style not matched below leaves rc false, so every group fails. BETWEEN ["2","5"]
        // accepts 2 to 5 inclusive, and GREATER_THAN "3" rejects 3 and accepts 4.
        if ( style.equals(SearchStyle.EQUAL_TO.style))
        {
            rc = actual == Integer.parseInt(searchCount.getValues().get(0));
        }
        else if ( style.equals(SearchStyle.GREATER_THAN.style ))
        {
            rc = actual > Integer.parseInt(searchCount.getValues().get(0));
        }               
        else if ( style.equals(SearchStyle.GREATER_THAN_OR_EQUAL_TO.style ))
        {
            rc = actual >= Integer.parseInt(searchCount.getValues().get(0));
        }          
        else if ( style.equals(SearchStyle.BETWEEN.style))
        {
        	rc = actual >= Integer.parseInt(searchCount.getValues().get(0)) && actual <= Integer.parseInt(searchCount.getValues().get(1));
        }
        
        if ( _logger.isLoggable(Level.FINER)) 
        {
            _logger.exiting(CLS, "isCountValid" , rc); //$NON-NLS-1$
        }
        
        return rc;
    }

    private static SearchNodePOJO getSourceEntityFromDumbellSearch(SearchNode<SearchData> node)
    {
        if (_logger.isLoggable(Level.FINER)) {
            _logger.entering(CLS, "getSourceNodeFromDumbellSearch", node); //$NON-NLS-1$
        }

        SearchNodePOJO sourceNode = null;
       
        // Should only find one source

        String value = null;
        // The first search node with a non-empty source id decides. If none has one, value stays
        // null, nothing matches and null is returned.
        for (SearchNodePOJO data : node.data.inputData.searchNodes) {
            if (!data.getSourceId().isEmpty()) {
                value = data.getSourceId();
                break;
            }
        }
        
        // TODO if a source is not specified something somewhere is wrong

        // Should only find one source pattern
        for (SearchNodePOJO data1 : node.data.inputData.searchNodes) {
           // If several search nodes carry the same id, the last one wins.
           if ( data1.getId().equals(value))
           {
               sourceNode = data1; 
           }
        }
        
        if (_logger.isLoggable(Level.FINER)) {
            _logger.exiting(CLS, "getSourceNodeFromDumbellSearch"); //$NON-NLS-1$
        }

        return sourceNode;
    }

    private static SearchNodePOJO getTargetEntityFromDumbellSearch(SearchNode<SearchData> node)
    {
        if (_logger.isLoggable(Level.FINER)) {
            _logger.entering(CLS, "getTargetNodeFromDumbellSearch", node); //$NON-NLS-1$
        }

        SearchNodePOJO targetData1 = null;
       
        // Should only find one target

        String value = null;
        // The first search node with a non-empty target id decides. If none has one, null is
        // returned.
        for (SearchNodePOJO data : node.data.inputData.searchNodes) {
            if (!data.getTargetId().isEmpty()) {
                value = data.getTargetId();
                break;
            }
        }
        
        // TODO if a target is not specified something somewhere is wrong

        // Should only find one target pattern
        for (SearchNodePOJO data1 : node.data.inputData.searchNodes) {
           if ( data1.getId().equals(value))
           {
               targetData1 = data1; 
           }
        }
        
        if (_logger.isLoggable(Level.FINER)) {
            _logger.exiting(CLS, "getTargetNodeFromDumbellSearch"); //$NON-NLS-1$
        }

        return targetData1;
    }
    
	/**
	 * Adds the node and all nodes below it in the tree to the list
	 * @param tree SearchNode<SearchData> The node to start from
	 * @param nodes List of SearchNode<SearchData> which receives the nodes
	 */
	private static void populateSearchNodeList(SearchNode<SearchData> tree, List<SearchNode<SearchData>> nodes)
	{
		if (_logger.isLoggable(Level.FINER)) {
			_logger.entering(CLS, "populateSearchNodeList", tree); //$NON-NLS-1$
		}

		nodes.add(tree);
			
		for (SearchNode<SearchData> node : tree.children )
		{
			// Skip nodes which have already been added
			if ( !nodes.contains(node))
			{
				populateSearchNodeList(node, nodes);
			}
		}
		
		if (_logger.isLoggable(Level.FINER)) {
			_logger.exiting(CLS, "populateSearchNodeList"); //$NON-NLS-1$
		}
	}
    
	
	/**
	 * Returns a list of all SearchNode<SearchData> objects in the tree whose dumbell search has a target or source
	 * search node matching the target search node of 'criteria'.
	 * @param criteria SearchNode<SearchData> A node which represents the criteria used to match other nodes against.
	 * @return List of SearchNode<SearchData> which match the target of 'criteria'
	 */
	private static List<SearchNode<SearchData>> getNodesWhoseTargetsMatch(SearchNode<SearchData> criteria)
	{
		if (_logger.isLoggable(Level.FINER)) {
			_logger.entering(CLS, "getNodesWhoseTargetsMatch",criteria); //$NON-NLS-1$
		}

		List<SearchNode<SearchData>> results = new ArrayList<SearchNode<SearchData>>();
		
		List<SearchNode<SearchData>> allNodes = new ArrayList<SearchNode<SearchData>>();
		
		// finds the root node
		SearchNode<SearchData> node = criteria;
		
		while(!node.isRoot)
		{
			node = node.parent;
		}
		
		populateSearchNodeList(node, allNodes);
				
		// sourceNode here holds the target pattern of criteria. If criteria has none, nothing
		// matches and the list is empty.
		SearchNodePOJO sourceNode = getTargetEntityFromDumbellSearch(criteria);
		
		for (SearchNode<SearchData> node1 : allNodes)
		{
		    SearchNodePOJO sourceNode1 = getTargetEntityFromDumbellSearch(node1);
		    SearchNodePOJO node2 = getSourceEntityFromDumbellSearch(node1);

		    // Two checks required. Identify nodes who have the same target entity
		    // and nodes whose source entity is the same as the target entity of 'criteria'
		    if ( sourceNode != null &&
		            (
		                    (
		                            sourceNode1 != null &&
		                            sourceNode1.getId() != null &&
		                            sourceNode1.getId().equals(sourceNode.getId()))
		                            ||
		                            (
		                            		node2 != null &&
		                            		node2.getId() != null &&
		                            		node2.getId().equals(sourceNode.getId()))
		            )
		    	)
            {
		    	results.add(node1);
            }
        }
		
		if (_logger.isLoggable(Level.FINER)) {
			_logger.exiting(CLS, "getNodesWhoseTargetsMatch", results); //$NON-NLS-1$
		}
		return results;
	}

}
