package com.ibm.cf.dao.search;
import com.ibm.cf.CFMLogger;
import com.ibm.cf.CFReason;
import com.ibm.cf.ObjectType;
import com.ibm.cf.dao.account.pojo.Account;
import com.ibm.cf.dao.account.pojo.Card;
import com.ibm.cf.dao.account.pojo.Product;
import com.ibm.cf.dao.cases.pojo.Case;
import com.ibm.cf.dao.common.pojo.AddressPOJO;
import com.ibm.cf.dao.common.pojo.AddressesPOJO;
import com.ibm.cf.dao.common.pojo.Properties;
import com.ibm.cf.dao.common.pojo.Property;
import com.ibm.cf.dao.common.pojo.StreetAddress;
import com.ibm.cf.dao.documentref.pojo.DocumentRef;
import com.ibm.cf.dao.event.pojo.Event;
import com.ibm.cf.dao.group.pojo.Group;
import com.ibm.cf.dao.object.pojo.PaymentInstrument;
import com.ibm.cf.dao.object.pojo.PhysicalObject;
import com.ibm.cf.dao.party.pojo.NamePOJO;
import com.ibm.cf.dao.party.pojo.NamesPOJO;
import com.ibm.cf.dao.party.pojo.OrganizationPOJO;
import com.ibm.cf.dao.party.pojo.PartyPOJO;
import com.ibm.cf.dao.search.pojo.CrossTypeSearchPOJO;
import com.ibm.cf.dao.search.pojo.SearchRequestPOJO;
import com.ibm.cf.dao.search.pojo.SearchResultsOrder;
import com.ibm.cf.dao.search.pojo.SearchResultsPOJO;
import com.ibm.cf.dao.transaction.pojo.Transaction;
import com.ibm.cf.dao.utils.DAOException;
import com.ibm.cf.dao.utils.DAOInputException;
import com.ibm.icu.util.ULocale;

import java.sql.Connection;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

/**
 * Data access for search requests that are not tied to one object type. The shown method runs one
 * search per object type in a fixed order and merges the results into a single page of a
 * SearchResultsPOJO.
 */
public class SearchResultsDAO 
{
    //Name of the class
    private static final String CLS = SearchResultsDAO.class.getName();

    //Logger
    private static final CFMLogger _logger = CFMLogger.getLogger(SearchResultsDAO.PKG);
    
    // Upper limit for the number of instances to return
    private static long MAX_COUNT = 0L;

    /**
     * All search works in a best effort mode. That is, if a search term such as 
     * balance is provided by the user for a search type that does not support 
     * that search term then that search term is ignored.
     * 
     * @param connection active connection to the database.
     * @param locale component Locale.
     * @param searchType type of the search request.
     * @param searchTerms list of search term values.
     * @param crossTypeSearch cross type search criteria.
     * @param order order of the search results.
     * @param offset offset of the first instance to return.
     * @param count maximum number of instances to return if search is successful.
     * @param includeTotal boolean to indicate whether or not to include the total 
     *  count of the objects matching the request in the result(s).
     * @param typeFilter object types to search, or null/empty for all types.
     * @param searchResults results the found instances are added to.
     * @return number of instances added to the results.
     * @throws DAOException if search failed due to internal system error.
     * @throws DAOInputException if search failed due to bad user input.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static int doNoTypeSearch(Connection connection, ULocale locale,
                                      SearchRequestPOJO.SearchType searchType,
                                      List<String> searchTerms, 
                                      CrossTypeSearchPOJO crossTypeSearch,
                                      SearchResultsOrder order,
                                      long offset, long count, boolean includeTotal, 
                                      String typeFilter, 
                                      SearchResultsPOJO searchResults)
    throws DAOException, DAOInputException
    {
        // The argument array is built only when FINE is enabled, so a normal call does not pay for
        // boxing the offset, count and flag.
        if (_logger.isLoggable(Level.FINE)) {
            _logger.entering(CLS, "doNoTypeSearch", new Object[] {connection, searchType.toString(), searchTerms, crossTypeSearch, order, Long.valueOf(offset), Long.valueOf(count), Boolean.valueOf(includeTotal), typeFilter, searchResults});
        }

        // For a search type other than crosstypesearch, genericsearch or lastupdated, the name and
        // description stay empty and no timestamp, range or properties are set. Each object type
        // is then searched with no criteria from this request.
        Properties properties = null;
        String _name = "";
        String _description = "";
        String[] _timeStampMinMax = null;
        String _timestamp = null ;
        boolean genericSearch = false;
        boolean crosstypesearch = false;
        // The boxed copies are the working state of the page. count_temp is what is still left to
        // fill after each type has contributed, and offset_list carries the requested offset into
        // the searches.
        Long offsetTemp = offset;
        Long count_temp = count;
        // offset_list is handed to every type search as a mutable list rather than a plain value.
        // The caller's offset applies only until some type returns rows; after that it is reset to
        // 0, so later types start from their own first row.
        List<Long> offset_list = new ArrayList<Long>();
        offset_list.add(offsetTemp);
        // The page size requested by the caller is clamped so it never exceeds MAX_COUNT.
        if (count_temp > MAX_COUNT)
        {
        	count_temp = MAX_COUNT; 
        }
        // Counts only the objects this call adds to searchResults. Entries already present from
        // earlier are not included.
        int no_of_obj_return = 0;

        // A cross type search needs a non-null crossTypeSearch. Its getters are called without a
        // null check.
        if (searchType == SearchRequestPOJO.SearchType.crosstypesearch) 
        {
            crosstypesearch = true;
            _name = crossTypeSearch.getName();
            _description = crossTypeSearch.getDescription();
            _timestamp = crossTypeSearch.getDate();
            // An exact date takes precedence over a range. The minimum and maximum are read only
            // when no single date was given. Either bound may stay null, which leaves that side of
            // the range open.
            if ( _timestamp == null)
            {
                _timeStampMinMax = new String[2];
                if ( crossTypeSearch.getDateMinimum() != null)
                {
                    _timeStampMinMax[0] =  crossTypeSearch.getDateMinimum() ;
                }
                if ( crossTypeSearch.getDateMaximum() != null)
                {
                    _timeStampMinMax[1] =  crossTypeSearch.getDateMaximum() ;
                }            
            }
            List <Property> list_properties= crossTypeSearch.getProperties();
            // Each property is copied into a new Property holding only type and value. A null or
            // empty list leaves properties null, so no property criterion is sent.
            if (list_properties != null && ! list_properties.isEmpty() )
            {
                properties = new Properties();
                for (Property item : list_properties)
                {
                    Property new_property = new Property();
                    new_property.setType(item.getType());
                    new_property.setValue(item.getValue());
                    properties.addProperty(new_property);
                }            
            }
        }
        else if (searchType == SearchRequestPOJO.SearchType.genericsearch) 
        {
            // A generic search needs at least one search term. The first term is used at once as
            // the name, the description, a property value and, if it parses, a timestamp. Any
            // further terms are ignored.
            _name = searchTerms.get(0);
            _description = searchTerms.get(0);
            try
            {
                // Timestamp.valueOf accepts only the JDBC form yyyy-mm-dd hh:mm:ss[.f...]. Any
                // other text throws and is swallowed, which leaves _timestamp null, so a plain
                // word still searches by name. When the term does parse, toString adds a
                // fractional part; a term with no fraction comes back ending in ".0".
                _timestamp = Timestamp.valueOf(searchTerms.get(0)).toString();
            }
            catch (Exception ex) {}
            properties = new Properties();
            Property new_property = new Property();
            // The generic property carries only a value, with no type set.
            new_property.setValue(searchTerms.get(0));
            properties.addProperty(new_property);
            genericSearch = true;
        }
        else if (searchType == SearchRequestPOJO.SearchType.lastupdated) 
        {
            // A last-updated search filters on time only. Name and description are nulled so no
            // text criteria reach the type objects.
            _timestamp = null;
            _name = null;
            _description = null;
            _timeStampMinMax = new String[2];
            // Needs at least two terms; get(1) throws if only one is supplied. At least one of the
            // two bounds must be non-empty. When both are missing, this is treated as bad input
            // rather than as an unbounded search.
            if ((searchTerms.get(0) == null || searchTerms.get(0).length() == 0) && (searchTerms.get(1) == null || searchTerms.get(1).length() == 0)) {
                throw new DAOInputException(CFReason.INVALID_REQUEST, new String[] { " Both search terms for search type 'lastUpdated' are null or empty." });
            }
            if (searchTerms.get(0) != null && searchTerms.get(0).length() > 0) {
                // Both bounds are converted with the same column name, and that converted value is
                // used for every object type below.
                _timeStampMinMax[0] = convertTimestampFromISOFormat("CFFACT.ACCOUNT.TIMESTAMP", searchTerms.get(0));
            }
            else if (searchTerms.get(0) == null || searchTerms.get(0).length() == 0) {
                _timeStampMinMax[0] = null;
            }
            if (searchTerms.get(1) != null && searchTerms.get(1).length() > 0) {
                _timeStampMinMax[1] = convertTimestampFromISOFormat("CFFACT.ACCOUNT.TIMESTAMP", searchTerms.get(1));
            }
            else if (searchTerms.get(1) == null || searchTerms.get(1).length() == 0) {
                _timeStampMinMax[1] = null;
            }
        }
        // typeFilter determines the object types on which the search is performed.
        if (typeFilter == null || typeFilter.length() <= 0 || typeFilter.indexOf(ObjectType.ACCOUNT.value()) >= 0) // type filter included account
        {
            if (_logger.isLoggable(Level.FINE)) {
                _logger.logp(Level.FINE, CLS, "doNoTypeSearch", ", typeFilter either not provided, or it includes account, go through account search.");
            }
            List list_account_search = new ArrayList<>();
            Account account = new Account();
            // The one name term is tried against the name, unique reference and routing code of
            // the account.
            if (_name != null && _name.length() > 0) {
                account.setName(_name);
                account.setUniqueReference(_name);
                account.setRoutingCode(_name);
            }
            if (_description != null && _description.length() > 0) {
                account.setDescription(_description);
            }
            // An exact timestamp excludes the range. The min/max bounds are applied only when no
            // single timestamp is set.
            if (_timestamp != null) {
                account.setTimeStamp(_timestamp);
            }
            else if (_timeStampMinMax != null) {
                if (_timeStampMinMax[0] != null) {
                    account.setTimestampMinimum(_timeStampMinMax[0]);
                }
                if (_timeStampMinMax[1] != null) {
                    account.setTimestampMaximum(_timeStampMinMax[1]);
                }
            }
            account.setProperties(properties);
            list_account_search.add(account);
            // The remaining count, not the caller's original count, limits each type's search.
            // This keeps the combined page within the requested size.
            List account_list = doAccountSearch(connection, locale, list_account_search, order, includeTotal, genericSearch, (List)offset_list, (long)count_temp);
            if (account_list != null && !account_list.isEmpty()) {
                // The list returned by returnNoDupAccount, not the raw search result, is what
                // counts toward the page and the remaining count.
                List account_list_temp = returnNoDupAccount(account_list, searchResults);
                // A list longer than what is left means more matches exist than fit. The flag is
                // set, the last entry is dropped and nothing is left to fill.
                if (account_list_temp.size() > count_temp) {
                    searchResults.setMoreDataAvailable(true);
                    account_list_temp.remove(account_list_temp.size() - 1);
                    count_temp = 0L;
                    if (_logger.isLoggable(Level.FINER)) {
                        _logger.logp(Level.FINE, CLS, "doNoTypeSearch", ", after called doAccountSearch(), more_data_available set to true, count = " + count_temp);
                    }
                }
                else {
                    // When everything fits, the remaining count shrinks by what was added. For
                    // example, with 10 left and 4 accounts, 6 remain for card and the later types.
                    count_temp -= account_list_temp.size();
                }
                no_of_obj_return += account_list_temp.size();
                if (account_list_temp.size() > 0) {
                    searchResults.getResults().add(account_list_temp, Account.class);
                }
                // Once a type has returned rows, the caller's offset has been used up, so every
                // following type starts at offset 0.
                offset_list.clear();
                offset_list.add(0L);
            }
            else {
                Long offset_set = offset_list.get(0);
                if (_logger.isLoggable(Level.FINER)) {
                    _logger.logp(Level.FINE, CLS, "doNoTypeSearch", ", after called doAccountSearch(), offset = " + offset_set + ", count = " + count_temp);
                }
            }
            // Stops only when the page is full and more data is known to exist. If the count
            // reaches 0 by exact fit, the flag is not set and the next type is still searched with
            // a count of 0. For example, with 10 left and exactly 10 accounts, the card search
            // then runs with count 0. If it returns any row, 1 > 0 marks more data and that row is
            // dropped, so the page stays at 10.
            if ((count_temp <= 0L) && searchResults.getMoreDataAvailable()) {
                return no_of_obj_return; // no need to do further search
            }
        }
        if (typeFilter == null || typeFilter.length() <= 0 || typeFilter.indexOf("card") >= 0) // type filter included card
        {
            if (_logger.isLoggable(Level.FINE)) {
                _logger.logp(Level.FINE, CLS, "doNoTypeSearch", ", typeFilter either not provided, or it includes card, go through card search.");
            }
            List list_card_search = new ArrayList<>();
            Card card = new Card();
            // For cards, the name term is matched against both the name and the card number. No
            // properties are set on the card, so property criteria never narrow a card search.
            if (_name != null && _name.length() > 0) {
                card.setName(_name);
                card.setCardNumber(_name);
            }
            if (_description != null && _description.length() > 0) {
                card.setDescription(_description);
            }
            if (_timestamp != null) {
                card.setTimestamp(_timestamp);
            }
            else if (_timeStampMinMax != null) {
                if (_timeStampMinMax[0] != null) {
                    card.setTimestampMinimum(_timeStampMinMax[0]);
                }
                if (_timeStampMinMax[1] != null) {
                    card.setTimestampMaximum(_timeStampMinMax[1]);
                }
            }
            list_card_search.add(card);
            List card_list = doCardSearch(connection, locale, list_card_search, order, includeTotal, genericSearch, (List)offset_list, (long)count_temp);
            if (card_list != null && !card_list.isEmpty()) {
                List card_list_temp = returnNoDupCard(card_list, searchResults);
                if (card_list_temp.size() > count_temp) {
                    searchResults.setMoreDataAvailable(true);
                    card_list_temp.remove(card_list_temp.size() - 1);
                    count_temp = 0L;
                    if (_logger.isLoggable(Level.FINER)) {
                        _logger.logp(Level.FINE, CLS, "doNoTypeSearch", ", after called doCardSearch(), more_data_available set to true, count = " + count_temp);
                    }
                }
                else {
                    count_temp -= card_list_temp.size();
                }
                no_of_obj_return += card_list_temp.size();
                if (card_list_temp.size() > 0) {
                    searchResults.getResults().add(card_list_temp, Card.class);
                }
                offset_list.clear();
                offset_list.add(0L);
            }
            else {
                Long offset_set = offset_list.get(0);
                if (_logger.isLoggable(Level.FINER)) {
                    _logger.logp(Level.FINE, CLS, "doNoTypeSearch", ", after called doCardSearch(), offset = " + offset_set + ", count = " + count_temp);
                }
            }
            if ((count_temp <= 0L) && searchResults.getMoreDataAvailable()) {
                return no_of_obj_return; // no need to do further search
            }
        }
        if (typeFilter == null || typeFilter.length() <= 0 || typeFilter.indexOf("case") >= 0) // type filter included case
        {
            if (_logger.isLoggable(Level.FINE)) {
                _logger.logp(Level.FINE, CLS, "doNoTypeSearch", ", typeFilter either not provided, or it includes case, go through case search.");
            }
            List list_case_search = new ArrayList<>();
            Case cases = new Case();
            // For cases, the name term is also matched against the external case reference.
            if (_name != null && _name.length() > 0) {
                cases.setName(_name);
                cases.setCaseExternalReference(_name);
            }
            if (_description != null && _description.length() > 0) {
                cases.setDescription(_description);
            }
            cases.setProperties(properties);
            if (_timestamp != null) {
                cases.setTimestamp(_timestamp);
            }
            else if (_timeStampMinMax != null) {
                if (_timeStampMinMax[0] != null) {
                    cases.setTimestampMinimum(_timeStampMinMax[0]);
                }
                if (_timeStampMinMax[1] != null) {
                    cases.setTimestampMaximum(_timeStampMinMax[1]);
                }
            }
            list_case_search.add(cases);
            List case_list = doCaseSearch(connection, locale, list_case_search, order, includeTotal, genericSearch, (List)offset_list, (long)count_temp);
            if (case_list != null && !case_list.isEmpty()) {
                List case_list_temp = returnNoDupCase(case_list, searchResults);
                if (case_list_temp.size() > count_temp) {
                    searchResults.setMoreDataAvailable(true);
                    case_list_temp.remove(case_list_temp.size() - 1);
                    count_temp = 0L;
                    if (_logger.isLoggable(Level.FINER)) {
                        _logger.logp(Level.FINE, CLS, "doNoTypeSearch", ", after called doCaseSearch(), more_data_available set to true, count = " + count_temp);
                    }
                }
                else {
                    count_temp -= case_list_temp.size();
                }
                no_of_obj_return += case_list_temp.size();
                if (case_list_temp.size() > 0) {
                    searchResults.getResults().add(case_list_temp, Case.class);
                }
                offset_list.clear();
                offset_list.add(0L);
            }
            else {
                Long offset_set = offset_list.get(0);
                if (_logger.isLoggable(Level.FINER)) {
                    _logger.logp(Level.FINE, CLS, "doNoTypeSearch", ", after called doCaseSearch(), offset = " + offset_set + ", count = " + count_temp);
                }
            }
            if ((count_temp <= 0L) && searchResults.getMoreDataAvailable()) {
                return no_of_obj_return; // no need to do further search
            }
        }
        // Document references are matched only on properties and timestamps. The name and
        // description terms are not applied to them.
        if (typeFilter == null || typeFilter.length() <= 0 || typeFilter.indexOf("document_reference") >= 0) {
            if (_logger.isLoggable(Level.FINE)) {
                _logger.logp(Level.FINE, CLS, "doNoTypeSearch", ", typeFilter either not provided, or it includes document_reference, go through document_reference search.");
            }
            List list_document_reference_search = new ArrayList<>();
            DocumentRef document_reference = new DocumentRef();
            document_reference.setProperties(properties);
            if (_timestamp != null) {
                document_reference.setTimestamp(_timestamp);
            }
            else if (_timeStampMinMax != null) {
                if (_timeStampMinMax[0] != null) {
                    document_reference.setTimestampMinimum(_timeStampMinMax[0]);
                }
                if (_timeStampMinMax[1] != null) {
                    document_reference.setTimestampMaximum(_timeStampMinMax[1]);
                }
            }
            list_document_reference_search.add(document_reference);
            List document_reference_list = doDocumentRefSearch(connection, locale, list_document_reference_search, order, includeTotal, genericSearch, (List)offset_list, (long)count_temp);
            if (document_reference_list != null && !document_reference_list.isEmpty()) {
                // The filtered list is what counts toward the page; the same page rules as the
                // other types apply.
                List document_reference_list_temp = returnNoDocumentReference(document_reference_list, searchResults);
                if (document_reference_list_temp.size() > count_temp) {
                    searchResults.setMoreDataAvailable(true);
                    document_reference_list_temp.remove(document_reference_list_temp.size() - 1);
                    count_temp = 0L;
                    if (_logger.isLoggable(Level.FINER)) {
                        _logger.logp(Level.FINE, CLS, "doNoTypeSearch", ", after called doDocumentRefSearch(), more_data_available set to true, count = " + count_temp);
                    }
                }
                else {
                    count_temp -= document_reference_list_temp.size();
                }
                no_of_obj_return += document_reference_list_temp.size();
                if (document_reference_list_temp.size() > 0) {
                    searchResults.getResults().add(document_reference_list_temp, DocumentRef.class);
                }
                offset_list.clear();
                offset_list.add(0L);
            }
            else {
                Long offset_set = offset_list.get(0);
                if (_logger.isLoggable(Level.FINER)) {
                    _logger.logp(Level.FINE, CLS, "doNoTypeSearch", ", after called doDocumentRefSearch(), offset = " + offset_set + ", count = " + count_temp);
                }
            }
            if ((count_temp <= 0L) && searchResults.getMoreDataAvailable()) {
                return no_of_obj_return; // no need to do further search
            }
        }
        if (typeFilter == null || typeFilter.length() <= 0 || typeFilter.indexOf(ObjectType.EVENT.value()) >= 0) // type filter included event.
        {
            if (_logger.isLoggable(Level.FINE)) {
                _logger.logp(Level.FINE, CLS, "doNoTypeSearch", ", typeFilter either not provided, or it includes event, go through event search.");
            }
            List list_event_search = new ArrayList<>();
            Event event = new Event();
            // Events, groups and physical objects take the name, description, properties and
            // timestamps in the same way.
            if (_name != null && _name.length() > 0) {
                event.setName(_name);
            }
            if (_description != null && _description.length() > 0) {
                event.setDescription(_description);
            }
            event.setProperties(properties);
            if (_timestamp != null) {
                event.setTimestamp(_timestamp);
            }
            else if (_timeStampMinMax != null) {
                if (_timeStampMinMax[0] != null) {
                    event.setTimestampMinimum(_timeStampMinMax[0]);
                }
                if (_timeStampMinMax[1] != null) {
                    event.setTimestampMaximum(_timeStampMinMax[1]);
                }
            }
            list_event_search.add(event);
            List event_list = doEventSearch(connection, locale, list_event_search, order, includeTotal, genericSearch, (List)offset_list, (long)count_temp);
            if (event_list != null && !event_list.isEmpty()) {
                List event_list_temp = returnNoDupEvent(event_list, searchResults);
                if (event_list_temp.size() > count_temp) {
                    searchResults.setMoreDataAvailable(true);
                    event_list_temp.remove(event_list_temp.size() - 1);
                    count_temp = 0L;
                    if (_logger.isLoggable(Level.FINER)) {
                        _logger.logp(Level.FINE, CLS, "doNoTypeSearch", ", after called doEventSearch(), more_data_available set to true, count = " + count_temp);
                    }
                }
                else {
                    count_temp -= event_list_temp.size();
                }
                no_of_obj_return += event_list_temp.size();
                if (event_list_temp.size() > 0) {
                    searchResults.getResults().add(event_list_temp, Event.class);
                }
                offset_list.clear();
                offset_list.add(0L);
            }
            else {
                Long offset_set = offset_list.get(0);
                if (_logger.isLoggable(Level.FINER)) {
                    _logger.logp(Level.FINE, CLS, "doNoTypeSearch", ", after called doEventSearch(), offset = " + offset_set + ", count = " + count_temp);
                }
            }
            if ((count_temp <= 0L) && searchResults.getMoreDataAvailable()) {
                return no_of_obj_return; // no need to do further search
            }
        }
        if (typeFilter == null || typeFilter.length() <= 0 || typeFilter.indexOf(ObjectType.GROUP.value()) >= 0) // type filter included group.
        {
            if (_logger.isLoggable(Level.FINE)) {
                _logger.logp(Level.FINE, CLS, "doNoTypeSearch", ", typeFilter either not provided, or it includes group, go through group search.");
            }
            List list_group_search = new ArrayList<>();
            Group group = new Group();
            if (_name != null && _name.length() > 0) {
                group.setName(_name);
            }
            if (_description != null && _description.length() > 0) {
                group.setDescription(_description);
            }
            group.setProperties(properties);
            if (_timestamp != null) {
                group.setTimestamp(_timestamp);
            }
            else if (_timeStampMinMax != null) {
                if (_timeStampMinMax[0] != null) {
                    group.setTimestampMinimum(_timeStampMinMax[0]);
                }
                if (_timeStampMinMax[1] != null) {
                    group.setTimestampMaximum(_timeStampMinMax[1]);
                }
            }
            list_group_search.add(group);
            List group_list = doGroupSearch(connection, locale, list_group_search, order, includeTotal, genericSearch, (List)offset_list, (long)count_temp);
            if (group_list != null && !group_list.isEmpty()) {
                List group_list_temp = returnNoDupGroup(group_list, searchResults);
                if (group_list_temp.size() > count_temp) {
                    searchResults.setMoreDataAvailable(true);
                    group_list_temp.remove(group_list_temp.size() - 1);
                    count_temp = 0L;
                    if (_logger.isLoggable(Level.FINER)) {
                        _logger.logp(Level.FINE, CLS, "doNoTypeSearch", ", after called doGroupSearch(), more_data_available set to true, count = " + count_temp);
                    }
                }
                else {
                    count_temp -= group_list_temp.size();
                }
                no_of_obj_return += group_list_temp.size();
                if (group_list_temp.size() > 0) {
                    searchResults.getResults().add(group_list_temp, Group.class);
                }
                offset_list.clear();
                offset_list.add(0L);
            }
            else {
                Long offset_set = offset_list.get(0);
                if (_logger.isLoggable(Level.FINER)) {
                    _logger.logp(Level.FINE, CLS, "doNoTypeSearch", ", after called doGroupSearch(), offset = " + offset_set + ", count = " + count_temp);
                }
            }
            if ((count_temp <= 0L) && searchResults.getMoreDataAvailable()) {
                return no_of_obj_return; // no need to do further search
            }
        }
        // Party search runs when the filter names party, individual or organization, or when there
        // is no filter.
        if (typeFilter == null || typeFilter.length() <= 0 || typeFilter.indexOf(ObjectType.PARTY.value()) >= 0 || typeFilter.indexOf("individual") >= 0 || typeFilter.indexOf("organization") >= 0) // type filter included Party, or individual, or oganization
        {
            if (_logger.isLoggable(Level.FINE)) {
                _logger.logp(Level.FINE, CLS, "doNoTypeSearch", ", typeFilter either not provided, or it includes party, or individual, or organization, go through party search.");
            }
            List list_party_search = new ArrayList<>();
            PartyPOJO party = new PartyPOJO();
            boolean to_include_party = false;
            // Only individual or only organization narrows the party search to that kind. Each
            // applies only when it is the sole one of the three named. If both are named, or party
            // is named, or there is no filter, both flags stay false.
            boolean individual = false;
            boolean organization = false;
            if (typeFilter == null || typeFilter.length() <= 0 || typeFilter.indexOf(ObjectType.PARTY.value()) >= 0) {
                to_include_party = true;
            }
            if (typeFilter != null && typeFilter.length() > 0 && typeFilter.indexOf("individual") >= 0 && typeFilter.indexOf("organization") >= 0) {
                to_include_party = true;
            }
            if (typeFilter != null && typeFilter.length() > 0 && typeFilter.indexOf(ObjectType.PARTY.value()) < 0 && typeFilter.indexOf("individual") >= 0 && typeFilter.indexOf("organization") < 0) {
                individual = true;
            }
            if (typeFilter != null && typeFilter.length() > 0 && typeFilter.indexOf(ObjectType.PARTY.value()) < 0 && typeFilter.indexOf("individual") < 0 && typeFilter.indexOf("organization") >= 0) {
                organization = true;
            }
            if (_name != null && _name.length() > 0) {
                // The name term is tried against the registered number and as a party name text.
                party.setRegisteredNumber(_name);
                NamesPOJO names = new NamesPOJO();
                NamePOJO name = new NamePOJO();
                name.setPartyNameText(_name);
                names.addName(name);
                party.setNames(names);
            }
            if (_description != null && _description.length() > 0) {
                // The description term is matched through an organization description on the
                // party.
                OrganizationPOJO org = new OrganizationPOJO();
                org.setDescription(_description);
                party.setOrganization(org);
            }
            if (_timestamp != null) {
                party.setTimestamp(_timestamp);
            }
            else if (_timeStampMinMax != null) {
                if (_timeStampMinMax[0] != null) {
                    party.setTimestampMinimum(_timeStampMinMax[0]);
                }
                if (_timeStampMinMax[1] != null) {
                    party.setTimestampMaximum(_timeStampMinMax[1]);
                }
            }
            party.setProperties(properties);
            // The same name term is also put into every field of one address. A party can
            // therefore match through any part of its address.
            if (_name != null && _name.length() > 0) {
                AddressesPOJO addresses = new AddressesPOJO();
                AddressPOJO address = new AddressPOJO();
                address.setNumber(_name);
                address.setCareOf(_name);
                address.setLine1(_name);
                address.setLine2(_name);
                address.setLine3(_name);
                address.setCity(_name);
                address.setCode(_name);
                address.setCounty(_name);
                address.setState(_name);
                address.setCountry(_name);
                addresses.addAddress(address);
                party.setAddresses(addresses);
            }
            list_party_search.add(party);
            // Only the party search is told whether this is a cross type search.
            List party_list = doPartySearch(connection, locale, list_party_search, order, includeTotal, genericSearch, crosstypesearch, (List)offset_list, (long)count_temp, individual, organization);
            if (party_list != null && !party_list.isEmpty()) {
                List party_list_temp = returnNoDupParty(party_list, searchResults);
                if (party_list_temp.size() > count_temp) {
                    searchResults.setMoreDataAvailable(true);
                    party_list_temp.remove(party_list_temp.size() - 1);
                    count_temp = 0L;
                    if (_logger.isLoggable(Level.FINER)) {
                        _logger.logp(Level.FINE, CLS, "doNoTypeSearch", ", after called doPartySearch(), more_data_available set to true, count = " + count_temp);
                    }
                }
                else {
                    count_temp -= party_list_temp.size();
                }
                no_of_obj_return += party_list_temp.size();
                if (party_list_temp.size() > 0) {
                    searchResults.getResults().add(party_list_temp, PartyPOJO.class);
                }
                offset_list.clear();
                offset_list.add(0L);
            }
            else {
                Long offset_set = offset_list.get(0);
                if (_logger.isLoggable(Level.FINER)) {
                    _logger.logp(Level.FINE, CLS, "doNoTypeSearch", ", after called doPartySearch(), offset = " + offset_set + ", count = " + count_temp);
                }
            }
            if ((count_temp <= 0L) && searchResults.getMoreDataAvailable()) {
                return no_of_obj_return; // no need to do further search
            }
        }
        // The filter string is "physical_object", the same as this type's ObjectType value.
        if (typeFilter == null || typeFilter.length() <= 0 || typeFilter.indexOf(ObjectType.PHYSICAL_OBJECT.value()) >= 0) // type filter included physical_object.
        {
            if (_logger.isLoggable(Level.FINE)) {
                _logger.logp(Level.FINE, CLS, "doNoTypeSearch", ", typeFilter either not provided, or it includes phsical_object, go through physical_object search.");
            }
            List list_physical_object_search = new ArrayList<>();
            PhysicalObject physical_object = new PhysicalObject();
            if (_name != null && _name.length() > 0) {
                physical_object.setName(_name);
            }
            if (_description != null && _description.length() > 0) {
                physical_object.setDescription(_description);
            }
            physical_object.setProperties(properties);
            if (_timestamp != null) {
                physical_object.setTimestamp(_timestamp);
            }
            else if (_timeStampMinMax != null) {
                if (_timeStampMinMax[0] != null) {
                    physical_object.setTimestampMinimum(_timeStampMinMax[0]);
                }
                if (_timeStampMinMax[1] != null) {
                    physical_object.setTimestampMaximum(_timeStampMinMax[1]);
                }
            }
            list_physical_object_search.add(physical_object);
            List physical_object_list = doPhysicalObjectSearch(connection, locale, list_physical_object_search, order, includeTotal, genericSearch, (List)offset_list, (long)count_temp);
            if (physical_object_list != null && !physical_object_list.isEmpty()) {
                List physical_object_list_temp = returnNoDupObject(physical_object_list, searchResults);
                if (physical_object_list_temp.size() > count_temp) {
                    searchResults.setMoreDataAvailable(true);
                    physical_object_list_temp.remove(physical_object_list_temp.size() - 1);
                    count_temp = 0L;
                    if (_logger.isLoggable(Level.FINER)) {
                        _logger.logp(Level.FINE, CLS, "doNoTypeSearch", ", after called doPhysicalObjectSearch(), more_data_available set to true, count = " + count_temp);
                    }
                }
                else {
                    count_temp -= physical_object_list_temp.size();
                }
                no_of_obj_return += physical_object_list_temp.size();
                if (physical_object_list_temp.size() > 0) {
                    searchResults.getResults().add(physical_object_list_temp, PhysicalObject.class);
                }
                offset_list.clear();
                offset_list.add(0L);
            }
            else {
                Long offset_set = offset_list.get(0);
                if (_logger.isLoggable(Level.FINER)) {
                    _logger.logp(Level.FINE, CLS, "doNoTypeSearch", ", after called doPhysicalObjectSearch(), offset = " + offset_set + ", count = " + count_temp);
                }
            }
            if ((count_temp <= 0L) && searchResults.getMoreDataAvailable()) {
                return no_of_obj_return; // no need to do further search
            }
        }
        // The filter string is matched case-sensitively as "paymentInstrument".
        if (typeFilter == null || typeFilter.length() <= 0 || typeFilter.indexOf("paymentInstrument") >= 0) // type filter included payment instrument.
        {
            if (_logger.isLoggable(Level.FINE)) {
                _logger.logp(Level.FINE, CLS, "doNoTypeSearch", ", typeFilter either not provided, or it includes payment instrument, go through paymentInstrument search.");
            }
            List list_payment_instrument_search = new ArrayList<>();
            PaymentInstrument physical_object = new PaymentInstrument();
            // A payment instrument is matched only on the name term, as account number, instrument
            // number or memo line. Description, properties and timestamps are not applied.
            if (_name != null && _name.length() > 0) {
                physical_object.setAccountNumber(_name);
                physical_object.setInstrumentNumber(_name);
                physical_object.setMemoline(_name);
            }
            list_payment_instrument_search.add(physical_object);
            List payment_instrument_list = doPaymentInstrumentSearch(connection, locale, list_payment_instrument_search, order, includeTotal, genericSearch, (List)offset_list, (long)count_temp);
            if (payment_instrument_list != null && !payment_instrument_list.isEmpty()) {
                // Payment instruments are filtered and stored through the same object path as
                // physical objects.
                List payment_instrument_list_temp = returnNoDupObject(payment_instrument_list, searchResults);
                if (payment_instrument_list_temp.size() > count_temp) {
                    searchResults.setMoreDataAvailable(true);
                    payment_instrument_list_temp.remove(payment_instrument_list_temp.size() - 1);
                    count_temp = 0L;
                    if (_logger.isLoggable(Level.FINER)) {
                        _logger.logp(Level.FINE, CLS, "doNoTypeSearch", ", after called doPaymentInstrumentSearch(), more_data_available set to true, count = " + count_temp);
                    }
                }
                else {
                    count_temp -= payment_instrument_list_temp.size();
                }
                no_of_obj_return += payment_instrument_list_temp.size();
                if (payment_instrument_list_temp.size() > 0) {
                    searchResults.getResults().add(payment_instrument_list_temp, PhysicalObject.class);
                }
                offset_list.clear();
                offset_list.add(0L);
            }
            else {
                Long offset_set = offset_list.get(0);
                if (_logger.isLoggable(Level.FINER)) {
                    _logger.logp(Level.FINE, CLS, "doNoTypeSearch", ", after called doPhysicalObjectSearch(), offset = " + offset_set + ", count = " + count_temp);
                }
            }
            if ((count_temp <= 0L) && searchResults.getMoreDataAvailable()) {
                return no_of_obj_return; // no need to do further search
            }
        }
        if (typeFilter == null || typeFilter.length() <= 0 || typeFilter.indexOf("product") >= 0) // type filter included product.
        {
            if (_logger.isLoggable(Level.FINE)) {
                _logger.logp(Level.FINE, CLS, "doNoTypeSearch", ", typeFilter either not provided, or it includes product, go through product search.");
            }
            List list_product_search = new ArrayList<>();
            // A product is matched only on name and description. Properties and timestamps are not
            // applied.
            Product physical_object = new Product();
            if (_name != null && _name.length() > 0) {
                physical_object.setName(_name);
            }
            if (_description != null && _description.length() > 0) {
                physical_object.setDescription(_description);
            }
            list_product_search.add(physical_object);
            List product_list = doProductSearch(connection, locale, list_product_search, order, includeTotal, genericSearch, (List)offset_list, (long)count_temp);
            if (product_list != null && !product_list.isEmpty()) {
                List product_list_temp = returnNoDupProduct(product_list, searchResults);
                if (product_list_temp.size() > count_temp) {
                    searchResults.setMoreDataAvailable(true);
                    product_list_temp.remove(product_list_temp.size() - 1);
                    count_temp = 0L;
                    if (_logger.isLoggable(Level.FINER)) {
                        _logger.logp(Level.FINE, CLS, "doNoTypeSearch", ", after called doProductSearch(), more_data_available set to true, count = " + count_temp);
                    }
                }
                else {
                    count_temp -= product_list_temp.size();
                }
                no_of_obj_return += product_list_temp.size();
                if (product_list_temp.size() > 0) {
                    searchResults.getResults().add(product_list_temp, Product.class);
                }
                offset_list.clear();
                offset_list.add(0L);
            }
            else {
                Long offset_set = offset_list.get(0);
                if (_logger.isLoggable(Level.FINER)) {
                    _logger.logp(Level.FINE, CLS, "doNoTypeSearch", ", after called doProductSearch(), offset = " + offset_set + ", count = " + count_temp);
                }
            }
            if ((count_temp <= 0L) && searchResults.getMoreDataAvailable()) {
                return no_of_obj_return; // no need to do further search
            }
        }
        if (typeFilter == null || typeFilter.length() <= 0 || typeFilter.indexOf("street_address") >= 0) // type filter included street_address.
        {
            // Street address search runs only with a non-empty name term, since that term is its
            // only criterion. With no name, this type adds nothing and the count carries on
            // unchanged to transaction.
            if (_name != null && _name.length() > 0) {
                if (_logger.isLoggable(Level.FINE)) {
                    _logger.logp(Level.FINE, CLS, "doNoTypeSearch", ", typeFilter either not provided, or it includes street_address, go through street_address search.");
                }
                List list_street_address_search = new ArrayList<>();
                StreetAddress address = new StreetAddress();
                // A cross type or other non-generic search matches only address line 1. A generic
                // search spreads the term over every address field.
                address.setLine1(_name);
                if (genericSearch) {
                    address.setNumber(_name);
                    address.setCareOf(_name);
                    address.setLine2(_name);
                    address.setLine3(_name);
                    address.setCity(_name);
                    address.setCode(_name);
                    address.setCounty(_name);
                    address.setState(_name);
                    address.setCountry(_name);
                }
                list_street_address_search.add(address);
                List street_address_list = doAddressSearch(connection, locale, list_street_address_search, order, includeTotal, genericSearch, (List)offset_list, (long)count_temp);
                if (street_address_list != null && !street_address_list.isEmpty()) {
                    List street_address_list_temp = returnNoDupAddress(street_address_list, searchResults);
                    if (street_address_list_temp.size() > count_temp) {
                        searchResults.setMoreDataAvailable(true);
                        street_address_list_temp.remove(street_address_list_temp.size() - 1);
                        count_temp = 0L;
                        if (_logger.isLoggable(Level.FINER)) {
                            _logger.logp(Level.FINE, CLS, "doNoTypeSearch", ", after called doAddressSearch(), more_data_available set to true, count = " + count_temp);
                        }
                    }
                    else {
                        count_temp -= street_address_list_temp.size();
                    }
                    no_of_obj_return += street_address_list_temp.size();
                    if (street_address_list_temp.size() > 0) {
                        searchResults.getResults().add(street_address_list_temp, StreetAddress.class);
                    }
                    offset_list.clear();
                    offset_list.add(0L);
                }
                else {
                    Long offset_set = offset_list.get(0);
                    if (_logger.isLoggable(Level.FINER)) {
                        _logger.logp(Level.FINE, CLS, "doNoTypeSearch", ", after called doAddressSearch(), offset = " + offset_set + ", count = " + count_temp);
                    }
                }
                if ((count_temp <= 0L) && searchResults.getMoreDataAvailable()) {
                    return no_of_obj_return; // no need to do further search
                }
            }
        }
        // Transaction is the last type, so there is no early-exit check after it. The method
        // returns in either case.
        if (typeFilter == null || typeFilter.length() <= 0 || typeFilter.indexOf(ObjectType.TRANSACTION.value()) >= 0) // type filter included transaction.
        {
            if (_logger.isLoggable(Level.FINE)) {
                _logger.logp(Level.FINE, CLS, "doNoTypeSearch", ", typeFilter either not provided, or it includes transaction, go through transaction search.");
            }
            List list_transaction_object_search = new ArrayList<>();
            Transaction transaction = new Transaction();
            // For transactions, the name term is matched as the transaction reference.
            if (_name != null && _name.length() > 0) {
                transaction.setTransactionReference(_name);
            }
            if (_description != null && _description.length() > 0) {
                transaction.setDescription(_description);
            }
            transaction.setProperties(properties);
            if (_timestamp != null) {
                transaction.setTimestamp(_timestamp);
            }
            else if (_timeStampMinMax != null) {
                if (_timeStampMinMax[0] != null) {
                    transaction.setTimestampMinimum(_timeStampMinMax[0]);
                }
                if (_timeStampMinMax[1] != null) {
                    transaction.setTimestampMaximum(_timeStampMinMax[1]);
                }
            }
            list_transaction_object_search.add(transaction);
            List transaction_list = doTransactionSearch(connection, locale, list_transaction_object_search, order, includeTotal, genericSearch, (List)offset_list, (long)count_temp);
            if (transaction_list != null && !transaction_list.isEmpty()) {
                List transaction_list_temp = returnNoDupTransaction(transaction_list, searchResults);
                if (transaction_list_temp.size() > count_temp) {
                    searchResults.setMoreDataAvailable(true);
                    transaction_list_temp.remove(transaction_list_temp.size() - 1);
                    count_temp = 0L;
                    if (_logger.isLoggable(Level.FINER)) {
                        _logger.logp(Level.FINE, CLS, "doNoTypeSearch", ", after called doTransactionSearch(), more_data_available set to true, count = " + count_temp);
                    }
                }
                else {
                    count_temp -= transaction_list_temp.size();
                }
                no_of_obj_return += transaction_list_temp.size();
                if (transaction_list_temp.size() > 0) {
                    searchResults.getResults().add(transaction_list_temp, Transaction.class);
                }
                offset_list.clear();
                offset_list.add(0L);
            }
            else {
                Long offset_set = offset_list.get(0);
                if (_logger.isLoggable(Level.FINER)) {
                    _logger.logp(Level.FINE, CLS, "doNoTypeSearch", ", after called doTransactionSearch(), offset = " + offset_set + ", count = " + count_temp);
                }
            }
        }

        if (_logger.isLoggable(Level.FINE)) {
            _logger.exiting(CLS, "doNoTypeSearch", searchResults);
        }
        // The total added across all types searched. It is never more than the clamped count,
        // because each type is limited to what remains.
        return no_of_obj_return;
    }

}
