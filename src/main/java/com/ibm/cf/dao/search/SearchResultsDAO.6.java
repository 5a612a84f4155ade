package com.ibm.cf.dao.search;
import com.ibm.cf.CFMLogger;
import com.ibm.cf.dao.event.EventDAO;
import com.ibm.cf.dao.event.pojo.Event;
import com.ibm.cf.dao.group.GroupDAO;
import com.ibm.cf.dao.group.pojo.Group;
import com.ibm.cf.dao.search.pojo.SearchResultsOrder;
import com.ibm.cf.dao.search.pojo.TypeSearchPOJO;
import com.ibm.cf.dao.utils.DAOException;
import com.ibm.icu.util.ULocale;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

/**
 * Runs searches described by example objects: each object's non-null fields become exact-match
 * criteria, and its minimum and maximum fields become range criteria.
 */
public class SearchResultsDAO {
	
    private static final String CLS = SearchResultsDAO.class.getName();
 
    private static final CFMLogger _logger = CFMLogger.getLogger(PKG);
	
	/**
	 * Searches events matching every criteria object in vEvt. Returns null when vEvt is null. The
	 * offset list acts as input and output: its first element is the offset for this page, and it
	 * may be lowered when nothing matches.
	 */
	private static List<Event> doEventSearch(Connection conn, ULocale locale, List<Event> vEvt, SearchResultsOrder orderSpec,
		boolean returnDetails, boolean countIfEmpty, List<Long> offset, Long count) throws DAOException {

		final String METHOD = "doEventSearch";
        List<Event> eventResults = null;
        
        if (_logger.isLoggable(Level.FINE)) {
         	_logger.entering(CLS, METHOD, 
          			new Object[] { conn, vEvt, orderSpec, Boolean.valueOf(returnDetails), Boolean.valueOf(countIfEmpty), offset, count });
        }

        if (vEvt == null) {
       		return null;
       	}

        
        Map<String, Set<String>> searchFields;
        Map<String, String[]> searchRanges;
       	
       	StringBuilder from = new StringBuilder();
       	
        Long numSearchParams = Long.valueOf(0L);
    		 
        // The offset list must hold at least one element, or this throws.
        Long rangeOffset = (Long) offset.get(0);
        final Long rangeCount = count;

        // A linked set keeps each join clause once, in the order it was first added, however many
        // criteria objects ask for it.
        Set<String> joins = new LinkedHashSet<String>();
        
        searchFields = new HashMap<String, Set<String>>();
        searchRanges = new HashMap<String, String[]>();
        
        // Every criteria object writes into the same maps, so one query combines all of them.
        for (Event adm : vEvt) {
       		if (adm.getName() != null && SearchSortableColumnList.isColumnSearchable("Name", TypeSearchPOJO.SearchObjectClassType.Event)) {
       			String column = "ev.name";
       			addSearchParameterValue(searchFields, column, adm.getName());
       		}
       		if (adm.getDescription() != null && SearchSortableColumnList.isColumnSearchable("Description", TypeSearchPOJO.SearchObjectClassType.Event)) {
       			String column = "ev.description";
       			addSearchParameterValue(searchFields, column, adm.getDescription());
       		}
       		
       		// An exact value takes precedence. Only when it is null do this object's minimum and
       		// maximum apply to the column.
       		if (SearchSortableColumnList.isColumnSearchable("PlannedStart", TypeSearchPOJO.SearchObjectClassType.Event)) {
           		if (adm.getPlannedStart() != null) {
           			String column = "ev.planned_start";
           			addSearchParameterValue(searchFields, column, adm.getPlannedStart());
           		} else {
	           		String column = "ev.planned_start";
	           		// One two-slot array per column is shared by all criteria objects. Slot 0 is
	           		// the minimum and slot 1 the maximum. A later object's bound replaces an
	           		// earlier one, and a missing bound leaves the slot as it was. The array is
	           		// stored even when both bounds are null.
	           		String[] rangeVals = (String[])searchRanges.get(column);
	           		if (rangeVals == null) {
	           			rangeVals = new String[2];
	           			searchRanges.put(column, rangeVals);
	           		}
	           		if (adm.getPlannedStartMinimum() != null) 
	           			rangeVals[0] = adm.getPlannedStartMinimum(); // used as minimum field value
	           		if (adm.getPlannedStartMaximum() != null) 
	           			rangeVals[1] = adm.getPlannedStartMaximum(); // used as maximum field value
           		}
       		}
       		if (SearchSortableColumnList.isColumnSearchable("PlannedEnd", TypeSearchPOJO.SearchObjectClassType.Event)) {
           		if (adm.getPlannedEnd() != null) {
           			String column = "ev.planned_end";
           			addSearchParameterValue(searchFields, column, adm.getPlannedEnd());
           		} else {
	           		String column = "ev.planned_end";
	           		String[] rangeVals = (String[])searchRanges.get(column);
	           		if (rangeVals == null) {
	           			rangeVals = new String[2];
	           			searchRanges.put(column, rangeVals);
	           		}
	           		if (adm.getPlannedEndMinimum() != null) 
	           			rangeVals[0] = adm.getPlannedEndMinimum(); // used as minimum field value
	           		if (adm.getPlannedEndMaximum() != null) 
	           			rangeVals[1] = adm.getPlannedEndMaximum(); // used as maximum field value
           		}
       		}
       		if (SearchSortableColumnList.isColumnSearchable("ActualStart", TypeSearchPOJO.SearchObjectClassType.Event)) {
           		if (adm.getActualStart() != null) {
           			String column = "ev.actual_start";
           			addSearchParameterValue(searchFields, column, adm.getActualStart());
           		} else {
	           		String column = "ev.actual_start";
	           		String[] rangeVals = (String[])searchRanges.get(column);
	           		if (rangeVals == null) {
	           			rangeVals = new String[2];
	           			searchRanges.put(column, rangeVals);
	           		}
	           		if (adm.getActualStartMinimum() != null) 
	           			rangeVals[0] = adm.getActualStartMinimum(); // used as minimum field value
	           		if (adm.getActualStartMaximum() != null) 
	           			rangeVals[1] = adm.getActualStartMaximum(); // used as maximum field value
           		}
       		}
       		if (SearchSortableColumnList.isColumnSearchable("ActualEnd", TypeSearchPOJO.SearchObjectClassType.Event)) {
           		if (adm.getActualEnd() != null) {
           			String column = "ev.actual_end";
           			addSearchParameterValue(searchFields, column, adm.getActualEnd());
           		} else {
	           		String column = "ev.actual_end";
	           		String[] rangeVals = (String[])searchRanges.get(column);
	           		if (rangeVals == null) {
	           			rangeVals = new String[2];
	           			searchRanges.put(column, rangeVals);
	           		}
	           		if (adm.getActualEndMinimum() != null) 
	           			rangeVals[0] = adm.getActualEndMinimum(); // used as minimum field value
	           		if (adm.getActualEndMaximum() != null) 
	           			rangeVals[1] = adm.getActualEndMaximum(); // used as maximum field value
           		}
       		}
       		if (SearchSortableColumnList.isColumnSearchable("Timestamp", TypeSearchPOJO.SearchObjectClassType.Event)) {
           		if (adm.getTimestamp() != null) {
           			String column = "ev.timestamp";
           			addSearchParameterValue(searchFields, column, adm.getTimestamp());
           		} else {
	           		String column = "ev.timestamp";
	           		String[] rangeVals = (String[])searchRanges.get(column);
	           		if (rangeVals == null) {
	           			rangeVals = new String[2];
	           			searchRanges.put(column, rangeVals);
	           		}
	           		if (adm.getTimestampMinimum() != null) 
	           			rangeVals[0] = adm.getTimestampMinimum(); // used as minimum field value
	           		if (adm.getTimestampMaximum() != null) 
	           			rangeVals[1] = adm.getTimestampMaximum(); // used as maximum field value
           		}
       		}
       		// Stereotype lives in the event type table, so matching on type needs this outer join.
       		if (adm.getType() != null && SearchSortableColumnList.isColumnSearchable("Type", TypeSearchPOJO.SearchObjectClassType.Event)) {
   				from.append(", evt.stereotype ");
   				joins.add(" left outer join cffact.event_type evt on ev.event_type_id = evt.event_type_id ");
           		String column = "evt.stereotype";
           		addSearchParameterValue(searchFields, column, adm.getType());
       		}
       	}
        
        // This is the page query, bounded by the current offset and count.
        eventResults = (ArrayList<Event>) prepareAndExecuteQuery(conn, locale, from.toString(), joins, null, searchFields, 
        		searchRanges, orderSpec, returnDetails, countIfEmpty, TypeSearchPOJO.SearchObjectClassType.Event, rangeOffset, (Long)rangeCount);
        
        // An empty page may mean the offset lies beyond every match. Counting all matches lets a
        // caller carry the leftover offset into the next search.
        if (countIfEmpty && (eventResults == null || eventResults.isEmpty())) {
        	// check if the offset is larger than the number of results
           	String joinString = prepareFromString(joins);
        	String WHERE_clause;
           	Map<Integer, String> parameterList = new HashMap<Integer, String>();
           	// The count uses the same fields and ranges as the page query but has no offset or
           	// count, so it measures the full result set.
           	WHERE_clause = prepareWhereAndRangeValueString(null, searchFields, searchRanges, parameterList, countIfEmpty);
           	Long numOfTotalEvents = getCountForSearch(conn, EventDAO.getFrom(), joinString, WHERE_clause, parameterList);
               if (_logger.isLoggable(Level.FINE)) {
            	   _logger.logp(Level.FINE, CLS, METHOD, ", numOfTotalEvents that match search criteria and no offset: " + numOfTotalEvents + ", offset = "+offset.get(0));
               }
               
           	// Example: offset 25 with 12 total matches gives a new offset of 13, written back into
           	// the caller's list. If the offset is below the total, the empty page has some other
           	// cause and the offset stays unchanged.
           	if (rangeOffset >= numOfTotalEvents) {
           		rangeOffset = rangeOffset - numOfTotalEvents;
        		offset.clear();
        		offset.add(rangeOffset);           		
           	}
            if (_logger.isLoggable(Level.FINE)) {
         	   _logger.logp(Level.FINE, CLS, METHOD, ", offset changed to: " + offset.get(0)+", count = "+count);
            }
        }
        
        if (_logger.isLoggable(Level.FINE)) {
         	_logger.exiting(CLS, METHOD, eventResults);
        }
        return (eventResults);        
        
	}

	/**
	 * Group counterpart of doEventSearch. It applies the same null, criteria and offset rules, but
	 * only to name, description and timestamp. No joins are added.
	 */
	private static List<Group> doGroupSearch(Connection conn, ULocale locale, List<Group> vGroup, SearchResultsOrder orderSpec,
		boolean returnDetails, boolean countIfEmpty, List<Long> offset, Long count) throws DAOException {

		final String METHOD = "doGroupSearch";
        List<Group> groupResults = null;
        
        if (_logger.isLoggable(Level.FINE)) {
         	_logger.entering(CLS, METHOD, 
          			new Object[] { conn, vGroup, orderSpec, Boolean.valueOf(returnDetails), Boolean.valueOf(countIfEmpty), offset, count });
        }

        if (vGroup == null) {
       		return null;
       	}
        
       	StringBuilder from = new StringBuilder();
        Long numSearchParams = Long.valueOf(0L);
    		 
        Long rangeOffset = (Long) offset.get(0);
        final Long rangeCount = count;

        Set<String> joins = new LinkedHashSet<String>();
        List<Set<String>> jParams = new ArrayList<Set<String>>();
        
        Map<String, Set<String>> searchFields = new HashMap<String, Set<String>>();
        Map<String, String[]> searchRanges = new HashMap<String, String[]>();
       
        // As with events, all criteria objects feed one shared set of maps. Timestamp bounds from
        // a later object overwrite those from an earlier one.
        for (Group adm : vGroup) {
        	Set<String> jTable = new HashSet<String>();
        	jParams.add(jTable);
       		if (adm.getName() != null && SearchSortableColumnList.isColumnSearchable("Name", TypeSearchPOJO.SearchObjectClassType.Group)) {
       			String column = "g.name";
       			addSearchParameterValue(searchFields, column, adm.getName());
       		}
       		if (adm.getDescription() != null && SearchSortableColumnList.isColumnSearchable("Description", TypeSearchPOJO.SearchObjectClassType.Group)) {
       			String column = "g.description";
       			addSearchParameterValue(searchFields, column, adm.getDescription());
       		}
       		if (SearchSortableColumnList.isColumnSearchable("Timestamp", TypeSearchPOJO.SearchObjectClassType.Group)) {
           		if (adm.getTimestamp() != null) {
           			String column = "g.timestamp";
           			addSearchParameterValue(searchFields, column, adm.getTimestamp());
           		} else {
	           		String column = "g.timestamp";
	           		String[] rangeVals = (String[])searchRanges.get(column);
	           		if (rangeVals == null) {
	           			rangeVals = new String[2];
	           			searchRanges.put(column, rangeVals);
	           		}
	           		if (adm.getTimestampMinimum() != null) 
	           			rangeVals[0] = adm.getTimestampMinimum(); // used as minimum field value
	           		if (adm.getTimestampMaximum() != null) 
	           			rangeVals[1] = adm.getTimestampMaximum(); // used as maximum field value
           		}
       		}
        }
       	
        // This is the page query, bounded by the current offset and count.
        groupResults = (ArrayList<Group>) prepareAndExecuteQuery(conn, locale, from.toString(), joins, null, searchFields, 
        		searchRanges, orderSpec, returnDetails, countIfEmpty, TypeSearchPOJO.SearchObjectClassType.Group, rangeOffset, (Long)rangeCount);
        
        // An empty page may mean the offset lies beyond every matching group. In that case the
        // remaining offset is returned through the list.
        if (countIfEmpty && (groupResults == null || groupResults.isEmpty())) {
        	// check if the offset is larger than the number of results
           	String joinString = prepareFromString(joins);
        	String WHERE_clause;
           	Map<Integer, String> parameterList = new HashMap<Integer, String>();
           	// The count reuses the page's criteria without offset or count, so it covers every
           	// matching group.
           	WHERE_clause = prepareWhereAndRangeValueString(null, searchFields, searchRanges, parameterList, countIfEmpty);
           	Long numOfTotalGroups = getCountForSearch(conn, GroupDAO.getFrom(), joinString, WHERE_clause, parameterList);
               if (_logger.isLoggable(Level.FINE)) {
            	   _logger.logp(Level.FINE, CLS, METHOD, ", numOfTotalGroups that match search criteria and no offset: " + numOfTotalGroups + ", offset = "+offset.get(0));
               }
               
           	// Example: offset 7 with 5 matching groups leaves an offset of 2 for the caller to use
           	// next.
           	if (rangeOffset >= numOfTotalGroups) {
           		rangeOffset = rangeOffset - numOfTotalGroups;
        		offset.clear();
        		offset.add(rangeOffset);           		
           	}
            if (_logger.isLoggable(Level.FINE)) {
         	   _logger.logp(Level.FINE, CLS, METHOD, ", offset changed to: " + offset.get(0)+", count = "+count);
            }
        }
        
        if (_logger.isLoggable(Level.FINE)) {
         	_logger.exiting(CLS, METHOD, groupResults);
        }
        return (groupResults);        
        
	}

}
