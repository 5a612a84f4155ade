package com.ibm.cf.dao.search;

import com.ibm.cf.CFMLogger;
import com.ibm.cf.dao.account.AccountDAO;
import com.ibm.cf.dao.account.CardDAO;
import com.ibm.cf.dao.account.ProductDAO;
import com.ibm.cf.dao.cases.CaseDAO;
import com.ibm.cf.dao.common.StreetAddressDAO;
import com.ibm.cf.dao.common.pojo.AddressPOJO;
import com.ibm.cf.dao.documentref.DocumentRefDAO;
import com.ibm.cf.dao.event.EventDAO;
import com.ibm.cf.dao.group.GroupDAO;
import com.ibm.cf.dao.object.PaymentInstrumentDAO;
import com.ibm.cf.dao.object.PhysicalObjectDAO;
import com.ibm.cf.dao.party.PartyDAO;
import com.ibm.cf.dao.party.pojo.NamePOJO;
import com.ibm.cf.dao.party.pojo.PartyPOJO;
import com.ibm.cf.dao.search.pojo.SearchResultsOrder;
import com.ibm.cf.dao.search.pojo.TypeSearchPOJO.SearchObjectClassType;
import com.ibm.cf.dao.transaction.TransactionDAO;
import com.ibm.cf.dao.types.TypeCodeDAO;
import com.ibm.cf.dao.utils.DAOException;
import com.ibm.cf.dao.utils.DAOInputException;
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
 * Builds SQL select, from and where fragments from search POJOs and hands them to the DAO for the
 * requested object type. Unchecked warnings are suppressed because result lists and nested name
 * and address lists are cast through List<?>.
 */
@SuppressWarnings("unchecked")
public class SearchResultsDAO {

    private static final String CLS = SearchResultsDAO.class.getName();
    private static final CFMLogger           _logger = CFMLogger.getLogger(SearchResultsDAO.PKG);

    /**
     * Performs the actual party business object search in the party table.
     * 
     * @param c
     *        A JDBC connection to database.
     * @param locale
     *        The locale in which the search results string are to be returned in.       
     * @param searchParameter
     *        A list of party business objects which contain attribute values which will be used for the search.
     * @param orderByParamsList
     *        A pojo which indicates order-by criteria of search result.
     * @param isCountOnly
     *        The flag to indicate whether or not only to count search result list size. If true, just the list size, not the actual objects, is returned.
     * @param doCountWithOffset
     *        A flag to indicate whether or not to count offset if no search results after applying an offset and max result length range criteria
     * @param disableIndividualFlag
     *        A flag to indicate whether or not to disable counting party with isIndividual filter.
     * @param offset
     *        A passed-in offset and may be updated within this function if no search results
     * @param maxResultLength
     *        The largest size of search result list size
     * @param partyIsIndividualFlag
     *        A flag to indicate whether to only search party with isIndividual set to true.
     * @param partyExcludeIndividualFlag
     *        A flag to indicate whether to only search party with isIndividual set to false.
     * @return the search result of party business object
     */
    private static List<PartyPOJO> doPartySearch(Connection c, ULocale locale, List<PartyPOJO> searchParameter,
        SearchResultsOrder orderByParamsList, boolean isCountOnly, boolean doCountWithOffset,
        boolean disableIndividualFlag, List<Long> offset, Long maxResultLength, boolean partyIsIndividualFlag,
        boolean partyExcludeIndividualFlag) throws DAOException, DAOInputException {

        if (_logger.isLoggable(Level.FINE)) {
            _logger.entering(CLS, "doPartySearch", new Object[] { c,  searchParameter, orderByParamsList, 
                isCountOnly, doCountWithOffset, offset, maxResultLength, partyIsIndividualFlag, partyExcludeIndividualFlag });
        }
        
        List<PartyPOJO> searchResult = null;
        // A null or empty parameter list returns null rather than an empty list, and no query
        // runs. Callers must handle the null result.
        if (searchParameter == null || searchParameter.isEmpty()) {
            return searchResult;
        }

        // the element of from clause are kept in a LinkedHashSet to maintain order and to automatically dedupe
        Set<String> fromTables = null;
        StringBuilder selectClause = new StringBuilder("");
        Long lOffset = Long.valueOf(0L);
        // offset is an in/out holder: element 0 is read here and may be replaced after the search.
        // It must be non-null and hold at least one element, or this line throws.
        lOffset = offset.get(0);
        
        fromTables = new LinkedHashSet<String>();

        // Create a list of parameter value sets, one set for each party
        List<Set<String>> parameterValuesList = new ArrayList<Set<String>>();

        // Where param values shared by all parties
        Map<String, Set<String>> whereParamValues = new HashMap<String, Set<String>>();

        // Minimum and maximum values for range searches on date columns
        Map<String, String[]> rangeValuesMap = new HashMap<String, String[]>();

        // This holds at most one fixed is_individual condition and stays null when neither
        // individual flag applies. The flags are method arguments, so every loop pass computes the
        // same value.
        String whereClause = null;

        for (PartyPOJO searchParam : searchParameter) {

            parameterValuesList.add(new HashSet<String>());

            // Restrict the party type according to the individual flags
            if (!doCountWithOffset && !disableIndividualFlag) {
                if (SearchSortableColumnList.isColumnSearchable("IsIndividual", SearchObjectClassType.Party)) {
                    if (partyIsIndividualFlag) {
                        whereClause = "p.is_individual = 1 ";
                    } else if (partyExcludeIndividualFlag) {
                        whereClause = "p.is_individual = 0 ";
                    }
                }
            } else if (partyIsIndividualFlag && SearchSortableColumnList.isColumnSearchable("IsIndividual", SearchObjectClassType.Party)){
                whereClause = "p.is_individual = 1 ";
            } else if (partyExcludeIndividualFlag && SearchSortableColumnList.isColumnSearchable("IsIndividual", SearchObjectClassType.Party)) {
                whereClause = "p.is_individual = 0 ";
            }

            // Check the party properties and add their values to the search parameters
            if (searchParam.getRegisteredNumber() != null && SearchSortableColumnList.isColumnSearchable("RegisteredNumber", SearchObjectClassType.Party)) {
                // Values longer than 50 characters are dropped, not truncated. Such a party then
                // adds no registered_number filter at all, which widens the search. For example, a
                // 51-character number matches every registered number.
                if(searchParam.getRegisteredNumber().length() <= 50) {
                    addSearchParameterValue(whereParamValues, "p.registered_number", searchParam.getRegisteredNumber());                    
                } else {
                    if(_logger.isLoggable(Level.FINE))
                        _logger.logp(Level.FINE, CLS, "doPartySearch",
                            ", registeredNumber length: " + searchParam.getRegisteredNumber().length() 
                             +" > " +50+", skip where clause.");
                }
            }
            
            // An exact timestamp wins over the range. The minimum and maximum are read only when
            // the exact value is null.
            if (SearchSortableColumnList.isColumnSearchable("Timestamp", SearchObjectClassType.Party)) {
                if (searchParam.getTimestamp() != null) {
                    addSearchParameterValue(whereParamValues, "p.timestamp", searchParam.getTimestamp());
                } else {

                    // There is one range entry per column, shared by all parties. A later party's
                    // non-null minimum or maximum overwrites an earlier one. The two-element array
                    // is put in the map even when both bounds stay null.
                    String[] dateValues = rangeValuesMap.get("p.timestamp");
                    if (dateValues == null) {
                        dateValues = new String[2];
                        rangeValuesMap.put("p.timestamp", dateValues);
                    }

                    if (searchParam.getTimestampMinimum() != null) {
                        dateValues[0] = searchParam.getTimestampMinimum();
                    }

                    if (searchParam.getTimestampMaximum() != null) {
                        dateValues[1] = searchParam.getTimestampMaximum();
                    }
                }
            }

            if (SearchSortableColumnList.isColumnSearchable("ReviewedDate", SearchObjectClassType.Party)) {
                if (searchParam.getRevTimestamp() != null) {
                    // Unlike the other date columns, the exact reviewed date is converted from ISO
                    // format before it becomes a parameter value. The range bounds below are
                    // stored as given.
                    addSearchParameterValue(whereParamValues, "p.reviewed_date",
                        convertTimestampFromISOFormat("CFFACT.REVIEWED_DATE", searchParam.getRevTimestamp()));
                } else {

                    String[] dateValues = rangeValuesMap.get("p.reviewed_date");
                    if (dateValues == null) {
                        dateValues = new String[2];
                        rangeValuesMap.put("p.reviewed_date", dateValues);
                    }

                    if (searchParam.getRevTimestampMinimum() != null) {
                        dateValues[0] = searchParam.getRevTimestampMinimum();
                    }

                    if (searchParam.getRevTimestampMaximum() != null) {
                        dateValues[1] = searchParam.getRevTimestampMaximum();
                    }
                }
            }

            if (SearchSortableColumnList.isColumnSearchable("NextReviewDate", SearchObjectClassType.Party)) {
                if (searchParam.getNextRevTimestamp() != null) {
                    addSearchParameterValue(whereParamValues, "p.next_review_date", searchParam.getNextRevTimestamp());
                } else {

                    String[] dateValues = rangeValuesMap.get("p.next_review_date");
                    if (dateValues == null) {
                        dateValues = new String[2];
                        rangeValuesMap.put("p.next_review_date", dateValues);
                    }

                    if (searchParam.getNextRevTimestampMinimum() != null) {
                        dateValues[0] = searchParam.getNextRevTimestampMinimum();
                    }

                    if (searchParam.getRevTimestampMaximum() != null) {
                        dateValues[1] = searchParam.getNextRevTimestampMinimum();
                    }
                }
            }

            if (searchParam.getFinStmt() != null && SearchSortableColumnList.isColumnSearchable("FinancialStmtsRecvd", SearchObjectClassType.Party)) {
                addSearchParameterValue(whereParamValues, "p.financial_stmts_recvd", searchParam.getFinStmt().toString());
            }

            if (searchParam.getDeclCount() != null && SearchSortableColumnList.isColumnSearchable("PriorDeclinesCount", SearchObjectClassType.Party)) {
                addSearchParameterValue(whereParamValues, "p.prior_declines_count", searchParam.getDeclCount().toString());
            }

            if (searchParam.getSARCount() != null && SearchSortableColumnList.isColumnSearchable("PriorSARCount", SearchObjectClassType.Party)) {
                addSearchParameterValue(whereParamValues, "p.previous_sar_count", searchParam.getSARCount().toString());
            }

            if (searchParam.getTxAlertCount() != null && SearchSortableColumnList.isColumnSearchable("PriorTxnAlertCount", SearchObjectClassType.Party)) {
                addSearchParameterValue(whereParamValues, "p.prior_txn_alert_count", searchParam.getTxAlertCount().toString());
            }
            if (searchParam.getBankReferenceRecvd() != null && SearchSortableColumnList.isColumnSearchable("BankReferenceRecvd", SearchObjectClassType.Party)) {
                addSearchParameterValue(whereParamValues, "p.bank_reference_recvd", searchParam.getBankReferenceRecvd().toString());
            }
            if (searchParam.getLawEnfCount() != null && SearchSortableColumnList.isColumnSearchable("LawEnforcementAlertCount", SearchObjectClassType.Party)) {
                addSearchParameterValue(whereParamValues, "p.law_enforcement_alert_count", searchParam.getLawEnfCount().toString());
            }
             
            // Process names nested within party
            if (searchParam.getNames() != null) {
                if (SearchSortableColumnList.isColumnSearchable("PartyNameText", SearchObjectClassType.Party)) {
                    // The double cast through List<?> changes the element type without a copy.
                    // Elements that are not NamePOJO fail only when the loop reads them.
                    List<NamePOJO> nameList = (List<NamePOJO>) (List<?>) searchParam.getNames().getNames();
                    for (NamePOJO name : nameList) {
                        if (name != null) {
                            selectClause.append(", pn.text ");
                            // The same join text is added for every name. The LinkedHashSet keeps
                            // a single copy, in first-insertion order.
                            fromTables.add(
                                " left outer join cffact.party_name pn on p.party_id = pn.party_id and p.party_id_sys_id = pn.party_id_sys_id ");

                            if (name.getPartyNameType() != null) {
                                fromTables.add(
                                    "cffact.party_name_type pnt " + "on pn.party_name_type_id = pnt.party_name_type_id");
                                addSearchParameterValue(whereParamValues, "pnt.stereotype", name.getPartyNameType());
                            }

                            if (name.getPartyNameText() != null) {
                                addSearchParameterValue(whereParamValues, "pn.text", name.getPartyNameText());
                            }
                        }
                    }
                }
            }

            // Process addresses nested within party
            if (searchParam.getAddresses() != null) {
                List<AddressPOJO> addressList = (List<AddressPOJO>) (List<?>) searchParam.getAddresses().getAddresses();
                for (AddressPOJO address : addressList) {
                    selectClause.append(", ar.address_id  ");
                    // Both address joins are added once per address but appear once in the from
                    // clause because the set removes duplicates. The order matters: street_address
                    // joins on par, so par must come first.
                    fromTables.add(
                        " left outer join cffact.party_address_ref par on p.party_id = par.party_id" +
                            " and p.party_id_sys_id = par.party_id_sys_id ");
                    fromTables.add(
                        " left outer join cffact.street_address ar on par.address_id = ar.address_id" +
                            " and par.address_id_sys_id = ar.address_id_sys_id ");

                    if (address.getNumber() != null && SearchSortableColumnList.isColumnSearchable("Number", SearchObjectClassType.Party)) {
                        // Address values above the column limits (10 for number, 50 for care-of,
                        // city and county, 20 for code, 100 for state and country) are skipped,
                        // not truncated. That party then adds no condition for the column.
                        if(address.getNumber().length() <= 10) {
                            addSearchParameterValue(whereParamValues, "ar.number", address.getNumber());                               
                        } else {
                            if(_logger.isLoggable(Level.FINE))
                                _logger.logp(Level.FINE, CLS, "doPartySearch",
                                    ", addressNumber length: " + address.getNumber().length() 
                                    +" > " + 10 +", skipped where clause.");
                        }
                    }

                    if (address.getCareOf() != null && SearchSortableColumnList.isColumnSearchable("CareOf", SearchObjectClassType.Party)) {
                        if(address.getCareOf().length() <= 50) {
                            addSearchParameterValue(whereParamValues, "ar.care_of", address.getCareOf());                               
                        } else {
                            if(_logger.isLoggable(Level.FINE))
                                _logger.logp(Level.FINE, CLS, "doPartySearch",
                                    ", addressCareOf length: " + address.getCareOf().length() 
                                    +" > "+ 50 +", skipped where clause.");
                        }
                    }

                    if (address.getLine1() != null && SearchSortableColumnList.isColumnSearchable("Line1", SearchObjectClassType.Party)) {
                        addSearchParameterValue(whereParamValues, "ar.line1", address.getLine1());
                    }

                    if (address.getLine2() != null && SearchSortableColumnList.isColumnSearchable("Line2", SearchObjectClassType.Party)) {
                        addSearchParameterValue(whereParamValues, "ar.line2", address.getLine2());
                    }

                    if (address.getLine3() != null && SearchSortableColumnList.isColumnSearchable("Line3", SearchObjectClassType.Party)) {
                        addSearchParameterValue(whereParamValues, "ar.line3", address.getLine3());
                    }

                    if (address.getCity() != null && SearchSortableColumnList.isColumnSearchable("City", SearchObjectClassType.Party)) {
                        if(address.getCity().length() <= 50) {                        
                            addSearchParameterValue(whereParamValues, "ar.city", address.getCity());                               
                        } else {
                            if(_logger.isLoggable(Level.FINE))
                                _logger.logp(Level.FINE, CLS, "doPartySearch",
                                    ", addressCity length: " + address.getCity().length()
                                    + " > "+ 50 +", skipped where clause." );
                        }
                    }

                    if (address.getCode() != null && SearchSortableColumnList.isColumnSearchable("Code", SearchObjectClassType.Party)) {
                        if(address.getCode().length() <= 20) {
                            addSearchParameterValue(whereParamValues, "ar.code", address.getCode());                               
                        } else {
                            if(_logger.isLoggable(Level.FINE))
                                _logger.logp(Level.FINE, CLS, "doPartySearch",
                                    ", addressCode length: " + address.getCode().length()
                                    + " > " + 20 + ", skipped where clause." );
                        }
                    }

                    if (address.getCounty() != null && SearchSortableColumnList.isColumnSearchable("County", SearchObjectClassType.Party)) {
                        if(address.getCounty().length() <= 50) {                        
                            addSearchParameterValue(whereParamValues, "ar.county", address.getCounty());                               
                        } else {
                            if(_logger.isLoggable(Level.FINE))
                                _logger.logp(Level.FINE, CLS, "doPartySearch",
                                    ", addressCounty length: " + address.getCounty().length()
                                    + " > "+ 50 +", skipped where clause." );
                        }
                    }

                    if (address.getState() != null && SearchSortableColumnList.isColumnSearchable("State", SearchObjectClassType.Party)) {
                        if(address.getState().length() <= 100) {
                            addSearchParameterValue(whereParamValues, "ar.state", address.getState());                               
                        } else {
                            if(_logger.isLoggable(Level.FINE))
                                _logger.logp(Level.FINE, CLS, "doPartySearch",
                                    ", addressState length: " + address.getState().length()
                                    + " > " + 100 +", skipped where clause." );
                        }
                    }

                    if (address.getCountry() != null && SearchSortableColumnList.isColumnSearchable("Country", SearchObjectClassType.Party)) {

                        // A country longer than 100 characters skips both the country join and the
                        // condition, so no country table is joined for it.
                        if (address.getCountry().length() <= 100) {
                            // Country names are matched against the language table of the given locale when there is one
                            String languageTable = null;
                            // The language table is looked up again for every address that has a
                            // country. A null locale or a null table name falls back to the base
                            // country_region table.
                            if (locale != null) {
                                languageTable = TypeCodeDAO.getLangTableName(c,
                                        locale);
                            }

                            if (languageTable == null) {
                                fromTables
                                        .add(" left outer join cffact.country_region country on ar.country_id = country.country_id ");
                            } else {
                                StringBuilder fromString = new StringBuilder(300);

                                // The subquery exposes CODE_ID as COUNTRY_ID together with NAME
                                // under the alias COUNTRY. This lets the country.name condition
                                // below work with either join variant. The two variants are
                                // different strings, so both can end up in the set if the lookup
                                // result differs between addresses.
                                fromString
                                        .append(" left outer join (SELECT CODE_ID AS COUNTRY_ID, NAME FROM ")
                                        .append(languageTable)
                                        .append(" WHERE SOURCE='CFFACT.COUNTRY_REGION') COUNTRY ON AR.COUNTRY_ID = COUNTRY.COUNTRY_ID");

                                fromTables.add(fromString.toString());
                            }
                            addSearchParameterValue(whereParamValues, "country.name", address.getCountry());
                        }
                        else {
                            if(_logger.isLoggable(Level.FINE))
                                _logger.logp(Level.FINE, CLS, "doPartySearch",
                                    ", addressCountry length: " + address.getCountry().length()
                                    + " > " + 100 + ", skipped both from and where clauses.");
                        }
                    }
                }
            }
            // The organization description is only used for a non-individual party, or when
            // individuals are being excluded. The organization join is added only in that case.
            if ((!searchParam.isIndividual() || partyExcludeIndividualFlag)
                && searchParam.getOrganization() != null
                && searchParam.getOrganization().getDescription() != null) {
                fromTables.add(
                    " left outer join cffact.organization org on p.party_id = org.party_id" +
                         " and p.party_id_sys_id = org.party_id_sys_id ");
                addSearchParameterValue(whereParamValues, "org.description", searchParam.getOrganization().getDescription());
                
            }
        }
        
        // The original offset is used here. Any reduction happens only after the search has
        // returned nothing.
        searchResult = (List<PartyPOJO>)prepareAndExecuteQuery(c, locale, selectClause.toString(), fromTables, whereClause, whereParamValues, rangeValuesMap, orderByParamsList,
            isCountOnly, doCountWithOffset, SearchObjectClassType.Party, lOffset, maxResultLength);
        
        // If the search resulted in no hits, reduce the offset by the number of parties matching the criteria without the offset
        if (doCountWithOffset && (searchResult == null || searchResult.isEmpty())) {
            StringBuilder where = null;

            // The from and where strings are rebuilt from the same sets and maps used by the
            // search, so the count uses identical criteria.
            String fromClause = prepareFromString(fromTables);

            // The count gets its own parameter map, so the values it collects are not mixed with
            // those of the search.
            Map<Integer, String> parameters = new HashMap<Integer, String>();

            where = new StringBuilder(prepareWhereAndRangeValueString(whereClause, whereParamValues, rangeValuesMap, parameters,
                doCountWithOffset));

            Long partyCount = PartyDAO.getPartySearchCount(c, fromClause, where.toString(),
                prepareOrderString(orderByParamsList, SearchObjectClassType.Party), parameters, lOffset);
            if (_logger.isLoggable(Level.FINE)) {
                _logger.logp(Level.FINE, CLS, "doPartySearch", ", numOfTotalParties that match search criteria and no offset: " + partyCount
                    + ", offset = " + lOffset);
            }
            // The offset is reduced only when it reaches past every matching party. For example,
            // offset 25 with 18 matches becomes 7. With offset 10 and 18 matches, the offset stays
            // 10.
            if (lOffset >= partyCount) {
                lOffset -= partyCount;
                // The holder is cleared and refilled, so element 0 is the only value the caller
                // sees afterwards.
                offset.clear();
                offset.add(0, lOffset);
            }
            if (_logger.isLoggable(Level.FINE)) {
                _logger.logp(Level.FINE, CLS, "doPartySearch", ", offset changed to: " + offset.get(0) + ", count = " + maxResultLength);
            }
        }
        if (_logger.isLoggable(Level.FINE)) {
            _logger.exiting(CLS, "doPartySearch", searchResult);
        }
        return searchResult;
    }
    
    /*
     * Prepares and executes a query for the given object.
     * Containing arrays/sets/maps that need to be parsed (e.g. method arguments for addresses, names, etc) need 
     * to be parsed prior to calling this method.
     */
    private static List<?> prepareAndExecuteQuery(Connection c, ULocale locale, String selectClause, Set<String> fromClause,
        String primaryWhereClause, Map<String, Set<String>> whereClauseParameterValues, Map<String, String[]> rangeParameterValues,
        SearchResultsOrder orderByParamsList, boolean isCountOnly, boolean doCountWithOffset, SearchObjectClassType searchClassType,
        Long offset, Long maxResultLength) throws DAOException {

        List<?> searchResult = null;
        Map<Integer, String> parameters = new HashMap<Integer, String>();

        // offset and maxResultLength are unboxed here, so a null value for either throws before
        // anything is logged.
        long startIndex = offset.longValue();
        long maxCount = maxResultLength.longValue();

        if (_logger.isLoggable(Level.FINE)) {
            _logger.entering(CLS, "prepareAndExecuteQuery", new Object[] { c, selectClause, fromClause, primaryWhereClause, whereClauseParameterValues, 
                rangeParameterValues, orderByParamsList,  Boolean.valueOf(isCountOnly), Boolean.valueOf(doCountWithOffset), 
                searchClassType, offset, maxResultLength });
        }
        
        String from = prepareFromString(fromClause);

        // The where string is built before dispatch because it fills parameters, and that map is
        // passed unchanged to the chosen DAO.
        String where = prepareWhereAndRangeValueString(primaryWhereClause, whereClauseParameterValues, rangeParameterValues, parameters,
            doCountWithOffset);

        String order = prepareOrderString(orderByParamsList, searchClassType);
            
            switch (searchClassType) {
            
                // Perform the search
                case Account: {
                    searchResult = AccountDAO.search(c, locale, selectClause, from, where, order, parameters, isCountOnly, startIndex, maxCount);
                    break;
                }
    
                case Card: {
                    searchResult = CardDAO.search(c, selectClause, from, where, order, parameters, isCountOnly, startIndex, maxCount);
                    break;
                }
        
                case Case: {
                    searchResult = CaseDAO.search(c, locale, selectClause, from, where, order, parameters, isCountOnly, startIndex, maxCount);
                    break;
                }
                
                case DocumentRef: {
                    searchResult = DocumentRefDAO.search(c, selectClause, from, where, order, parameters, isCountOnly, startIndex, maxCount);
                    break;
                }
                    
                case Event: {
                    searchResult = EventDAO.search(c, locale, selectClause, from, where, order, parameters, isCountOnly, startIndex, maxCount);
                    break;
                }
                
                case Group: {
                    searchResult = GroupDAO.search(c, locale, selectClause, from, where, order, parameters, isCountOnly, startIndex, maxCount);
                    break;
                }
                    
            // Individual, Organization and Party all use the party search. Any restriction between
            // them comes only from the clauses built by the caller.
            case Individual: 
            case Organization: 
            case Party: {
                    searchResult = PartyDAO.search(c, locale, selectClause, from, where, order, parameters, isCountOnly, startIndex, maxCount);
                    break;
                }
    
                case PhysicalObject: {
                    searchResult = PhysicalObjectDAO.search(c, locale, selectClause, from, where, order, parameters, isCountOnly, startIndex, maxCount);
                    break;
                }

                case Transaction: {
                    searchResult = TransactionDAO.search(c, locale, selectClause, from, where, order, parameters, isCountOnly, startIndex, maxCount);
                    break;
                }

                case StreetAddress: {
                    searchResult = StreetAddressDAO.search(c, locale, selectClause, from, where, order, parameters, isCountOnly, startIndex,
                        maxCount, false);
                    break;
                }
            case PaymentInstrument: {
                // PaymentInstrument receives an empty order string, so the order built above has
                // no effect for this type.
                searchResult = PaymentInstrumentDAO.search(c, locale, selectClause, from, where, "", parameters,
                    isCountOnly, startIndex, maxCount);
                break;
            }
            case Product: {
                searchResult = ProductDAO.search(c, selectClause, from, where, order, parameters, isCountOnly,
                    startIndex, maxCount);
                break;
            }
            default:
                break;
            }   // end switch statement

        if (_logger.isLoggable(Level.FINE)) {
            _logger.exiting(CLS, "prepareAndExecuteQuery", searchResult);
        }
        return searchResult;
    }

}
