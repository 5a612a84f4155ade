package com.ibm.cf.dao.search;
import com.ibm.cf.CFMLogger;
import com.ibm.cf.dao.account.pojo.Account;
import com.ibm.cf.dao.account.pojo.Card;
import com.ibm.cf.dao.account.pojo.Product;
import com.ibm.cf.dao.cases.pojo.Case;
import com.ibm.cf.dao.common.pojo.StreetAddress;
import com.ibm.cf.dao.documentref.pojo.DocumentRef;
import com.ibm.cf.dao.event.pojo.Event;
import com.ibm.cf.dao.group.pojo.Group;
import com.ibm.cf.dao.object.pojo.PhysicalObject;
import com.ibm.cf.dao.party.pojo.PartyPOJO;
import com.ibm.cf.dao.search.pojo.SearchResultsPOJO;
import com.ibm.cf.dao.transaction.pojo.Transaction;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

/**
 * Filters lists of newly found entities against the entities already held in a SearchResultsPOJO,
 * so each entity is added to the results only once. Every helper keeps the order of the found list
 * and only compares against the existing results. Two equal items within the found list itself are
 * both kept.
 */
public class SearchResultsDAO {

    /**
     * Passed to logp as the source class so that log records name this DAO.
     */
    private static final String CLS = SearchResultsDAO.class.getName();

    private static final CFMLogger _logger = CFMLogger.getLogger(PKG);

    /**
     * Returns the found accounts that have no account in results with the same id and systemId. If
     * results holds no accounts, the caller's own list is returned as is, not a copy. If results
     * holds accounts but none were found, a new empty list is returned. Each found item is checked
     * against every existing account, so the cost grows with the product of both sizes.
     */
    private static List<Account> returnNoDupAccount(List<Account> accountsFound, SearchResultsPOJO results) {
        // Account
        List<Account> currentAccount = results.getResults().getAccounts();
        List<Account> noDup = new ArrayList<Account>();

        if (currentAccount == null || currentAccount.isEmpty()) {
            // This hands back the caller's list, so later changes to the returned list also change
            // accountsFound.
            noDup = accountsFound;
            if (_logger.isLoggable(Level.FINE)) {
                _logger
                        .logp(Level.FINE, CLS, "returnNoDupAccount", ", no retrieved account before" + ", accountsFound size: " + accountsFound.size() + ",  noDup size: "
                                + noDup.size());
            }
            return noDup;
        } else if (accountsFound == null || accountsFound.isEmpty()) {
            // nothing to filter, noDup stays empty
        } else {
            for (Account item : accountsFound) {
                boolean dup = false;
                for (Account existed : currentAccount) {
                    // Null entries in the existing results are skipped rather than compared.
                    if (existed != null) {
                        // Both keys must match. For example, existing (id 7, systemId A) and found
                        // (id 7, systemId B) count as different, so the found one is kept.
                        if (existed.getId().equals(item.getId()) && existed.getSystemId().equals(item.getSystemId())) {
                            dup = true;
                        }
                    }

                    // Once one match is seen, the remaining existing entries need not be checked.
                    if (dup == true) {
                        break;
                    }
                }
                // Kept items are added in the order they appear in cardsFound, casesFound and the
                // like, so the output order follows the input order.
                if (dup == false) {
                    noDup.add(item);
                }
            }

            if (_logger.isLoggable(Level.FINE)) {
                _logger.logp(Level.FINE, CLS, "returnNoDupAccount", ", accountsFound size: " + accountsFound.size() + ",  noDup size: " + noDup.size());
            }
        }
        return noDup;
    }

    /**
     * Same rules as returnNoDupAccount, applied to cards; a duplicate needs an equal id and an
     * equal systemId.
     */
    private static List<Card> returnNoDupCard(List<Card> cardsFound, SearchResultsPOJO results) {
        // Card
        List<Card> currentCard = results.getResults().getCards();
        List<Card> noDup = new ArrayList<Card>();

        if (currentCard == null || currentCard.isEmpty()) {
            noDup = cardsFound;

            if (_logger.isLoggable(Level.FINE)) {
                _logger.logp(Level.FINE, CLS, "returnNoDupCard", ", no retrieved card before" + ", cardsFound size: " + cardsFound.size() + ",  noDup size: " + noDup.size());
            }
            return noDup;
        } else if (cardsFound == null || cardsFound.isEmpty()) {
            // nothing to filter, noDup stays empty
        } else {

            for (Card item : cardsFound) {
                boolean dup = false;
                for (Card existed : currentCard) {
                    if (existed != null) {
                        if (existed.getId().equals(item.getId()) && existed.getSystemId().equals(item.getSystemId())) {
                            dup = true;
                        }
                    }

                    if (dup == true) {
                        break;
                    }
                }
                if (dup == false) {
                    noDup.add(item);
                }
            }

            if (_logger.isLoggable(Level.FINE)) {
                _logger.logp(Level.FINE, CLS, "returnNoDupCard", ", cardsFound size: " + cardsFound.size() + ",  noDup size: " + noDup.size());
            }
        }
        return noDup;
    }

    /**
     * Cases count as duplicates on id alone; systemId is not compared here, unlike accounts or
     * cards.
     */
    private static List<Case> returnNoDupCase(List<Case> casesFound, SearchResultsPOJO results) {
        // Case
        List<Case> currentCase = results.getResults().getCases();
        List<Case> noDup = new ArrayList<Case>();

        if (currentCase == null || currentCase.isEmpty()) {
            noDup = casesFound;

            if (_logger.isLoggable(Level.FINE)) {
                _logger.logp(Level.FINE, CLS, "returnNoDupCase", ", no retrieved case before" + ", casesFound size: " + casesFound.size() + ",  noDup size: " + noDup.size());
            }
            return noDup;
        } else if (casesFound == null || casesFound.isEmpty()) {
            // nothing to filter, noDup stays empty
        } else {
            for (Case item : casesFound) {
                boolean dup = false;
                for (Case existed : currentCase) {
                    if (existed != null) {
                        // A found case with the same id as an existing case is dropped even if it
                        // comes from another system.
                        if (existed.getId().equals(item.getId())) {
                            dup = true;
                        }
                    }

                    if (dup == true) {
                        break;
                    }
                }
                if (dup == false) {
                    noDup.add(item);
                }
            }

            if (_logger.isLoggable(Level.FINE)) {
                _logger.logp(Level.FINE, CLS, "returnNoDupCase", ", casesFound size: " + casesFound.size() + ",  noDup size: " + noDup.size());
            }
        }
        return noDup;
    }

    /**
     * Document references are also matched on id alone, with no systemId check.
     */
    private static List<DocumentRef> returnNoDocumentReference(List<DocumentRef> documentRefsFound, SearchResultsPOJO results) {
        // DocumentReference
        List<DocumentRef> currentDocResults = results.getResults().getDocumentRefs();
        List<DocumentRef> noDup = new ArrayList<DocumentRef>();

        if (currentDocResults == null || currentDocResults.isEmpty()) {
            noDup = documentRefsFound;

            if (_logger.isLoggable(Level.FINE)) {
                // The log record uses the name "returnNoDocRef", not the method name, so searches
                // of the log must use that text.
                _logger
                        .logp(Level.FINE, CLS, "returnNoDocRef", ", no retrieved document references before" + ", documentRefsFound size: " + documentRefsFound.size() + ",  noDup size: "
                                + noDup.size());
            }
            return noDup;
        } else if (documentRefsFound == null || documentRefsFound.isEmpty()) {
            // nothing to filter, noDup stays empty
        } else {

            for (DocumentRef item : documentRefsFound) {
                boolean dup = false;
                for (DocumentRef existed : currentDocResults) {
                    if (existed != null) {
                        if (existed.getId().equals(item.getId())) {
                            dup = true;
                        }
                    }

                    if (dup == true) {
                        break;
                    }
                }
                if (dup == false) {
                    noDup.add(item);
                }
            }

            if (_logger.isLoggable(Level.FINE)) {
                _logger.logp(Level.FINE, CLS, "returnNoDocRef", ", documentRefsFound size: " + documentRefsFound.size() + ",  noDup size: " + noDup.size());
            }
        }
        return noDup;
    }

    /**
     * Same id plus systemId rule, applied to events.
     */
    private static List<Event> returnNoDupEvent(List<Event> eventsFound, SearchResultsPOJO results) {
        // Event
        List<Event> currentEvent = results.getResults().getEvents();
        List<Event> noDup = new ArrayList<Event>();

        if (currentEvent == null || currentEvent.isEmpty()) {
            noDup = eventsFound;

            if (_logger.isLoggable(Level.FINE)) {
                _logger.logp(Level.FINE, CLS, "returnNoDupEvent", ", no retrieved event before" + ", eventsFound size: " + eventsFound.size() + ",  noDup size: " + noDup.size());
            }
            return noDup;
        } else if (eventsFound == null || eventsFound.isEmpty()) {
            // nothing to filter, noDup stays empty
        } else {
            for (Event item : eventsFound) {
                boolean dup = false;
                for (Event existed : currentEvent) {
                    if (existed != null) {
                        if (existed.getId().equals(item.getId()) && existed.getSystemId().equals(item.getSystemId())) {
                            dup = true;
                        }
                    }

                    if (dup == true) {
                        break;
                    }
                }
                if (dup == false) {
                    noDup.add(item);
                }
            }

            if (_logger.isLoggable(Level.FINE)) {
                _logger.logp(Level.FINE, CLS, "returnNoDupEvent", ", eventsFound size: " + eventsFound.size() + ",  noDup size: " + noDup.size());
            }
        }
        return noDup;
    }

    /**
     * Same id plus systemId rule, applied to groups.
     */
    private static List<Group> returnNoDupGroup(List<Group> groupsFound, SearchResultsPOJO results) {
        // Group
        List<Group> currentGroup = results.getResults().getGroups();
        List<Group> noDup = new ArrayList<Group>();

        if (currentGroup == null || currentGroup.isEmpty()) {
            noDup = groupsFound;

            if (_logger.isLoggable(Level.FINE)) {
                _logger.logp(Level.FINE, CLS, "returnNoDupGroup", ", no retrieved group before" + ", groupsFound size: " + groupsFound.size() + ",  noDup size: " + noDup.size());
            }
            return noDup;
        } else if (groupsFound == null || groupsFound.isEmpty()) {
            // nothing to filter, noDup stays empty
        } else {
            for (Group item : groupsFound) {
                boolean dup = false;
                for (Group existed : currentGroup) {
                    if (existed != null) {
                        if (existed.getId().equals(item.getId()) && existed.getSystemId().equals(item.getSystemId())) {
                            dup = true;
                        }
                    }

                    if (dup == true) {
                        break;
                    }
                }
                if (dup == false) {
                    noDup.add(item);
                }
            }

            if (_logger.isLoggable(Level.FINE)) {
                _logger.logp(Level.FINE, CLS, "returnNoDupGroup", ", groupsFound size: " + groupsFound.size() + ",  noDup size: " + noDup.size());
            }
        }
        return noDup;
    }

    /**
     * A found party counts as a duplicate if it matches, by id and systemId, any entry in either
     * the individuals list or the organizations list of results. The input list is returned as is
     * only when both of those lists are null or empty.
     */
    private static List<PartyPOJO> returnNoDupParty(List<PartyPOJO> partiesFound, SearchResultsPOJO results) {
        // Party Search
        List currentinds = results.getResults().getIndividuals();
        List currentorgs = results.getResults().getOrganizations();
        List<PartyPOJO> noDup = new ArrayList<PartyPOJO>();
        boolean currentIndsNull = false;
        boolean currentOrgsNull = false;

        if (currentinds == null || currentinds.isEmpty()) {
            currentIndsNull = true;
        }
        if (currentorgs == null || currentorgs.isEmpty()) {
            currentOrgsNull = true;
        }

        // NO searched Ind and Org, return original inputs
        if (currentIndsNull == true && currentOrgsNull == true) {
            noDup = partiesFound;
            if (_logger.isLoggable(Level.FINE)) {
                _logger.logp(Level.FINE, CLS, "returnNoDupParty", ", no retrieved party before" + ", partiesFound size: " + partiesFound.size() + ",  noDup size: " + noDup.size());
            }
            return noDup;

        }
        // If partiesFound is null or empty, directly return noDup to save more process
        else if (partiesFound == null || partiesFound.isEmpty()) {
            // Unlike the other helpers, this returns at once, without the size log, when there is
            // nothing to filter.
            return noDup;
        } else {
            for (PartyPOJO item : partiesFound) {
                boolean dup = false;

                // The individuals list is checked first.
                if (currentIndsNull == false) {
                    // compare with searched subclasses of Ind
                    for (Object ind : currentinds) {
                        PartyPOJO existedInd = (PartyPOJO) ind;
                        if (existedInd != null) {
                            if (existedInd.getId().equals(item.getId()) && existedInd.getSystemId().equals(item.getSystemId())) {
                                dup = true;
                            }
                        }

                        if (dup == true) {
                            break;
                        }
                    }
                }

                // The organizations list is only checked when no individual matched, so a party is
                // never counted twice.
                if (dup != true) {
                    // compare with searched subclasses of Org
                    if (currentOrgsNull == false) {
                        for (Object org : currentorgs) {
                            PartyPOJO existedOrg = (PartyPOJO) org;
                            if (existedOrg != null) {
                                if (existedOrg.getId().equals(item.getId()) && existedOrg.getSystemId().equals(item.getSystemId())) {
                                    dup = true;
                                }
                            }

                            if (dup == true) {
                                break;
                            }
                        }
                    }
                }

                if (dup == false) {
                    noDup.add(item);
                }
            }

            if (_logger.isLoggable(Level.FINE)) {
                _logger.logp(Level.FINE, CLS, "returnNoDupParty", ", partiesFound size: " + partiesFound.size() + ",  noDup size: " + noDup.size());
            }
        }
        return noDup;
    }

    /**
     * Same id plus systemId rule, applied to physical objects.
     */
    private static List<PhysicalObject> returnNoDupObject(List<PhysicalObject> objectsFound, SearchResultsPOJO results) {
        // PhysicalObject
        List<PhysicalObject> currentObject = results.getResults().getPhysicalObjects();
        List<PhysicalObject> noDup = new ArrayList<PhysicalObject>();

        if (currentObject == null || currentObject.isEmpty()) {
            noDup = objectsFound;

            if (_logger.isLoggable(Level.FINE)) {
                _logger.logp(Level.FINE, CLS, "returnNoDupObject", ", no retrieved object before" + ", objectsFound size: " + objectsFound.size() + ",  noDup size: " + noDup.size());
            }
            return noDup;
        } else if (objectsFound == null || objectsFound.isEmpty()) {
            // nothing to filter, noDup stays empty
        } else {
            for (PhysicalObject item : objectsFound) {
                boolean dup = false;
                for (PhysicalObject existed : currentObject) {
                    if (existed != null) {
                        if (existed.getId().equals(item.getId()) && existed.getSystemId().equals(item.getSystemId())) {
                            dup = true;
                        }
                    }

                    if (dup == true) {
                        break;
                    }
                }
                if (dup == false) {
                    noDup.add(item);
                }
            }
            if (_logger.isLoggable(Level.FINE)) {
                _logger.logp(Level.FINE, CLS, "returnNoDupObject", ", objectsFound size: " + objectsFound.size() + ",  noDup size: " + noDup.size());
            }
        }
        return noDup;
    }

    /**
     * Same id plus systemId rule, applied to products.
     */
    private static List<Product> returnNoDupProduct(List<Product> productsFound, SearchResultsPOJO results) {
        // Product
        List<Product> currentProduct = results.getResults().getProducts();
        List<Product> noDup = new ArrayList<Product>();

        if (currentProduct == null || currentProduct.isEmpty()) {
            noDup = productsFound;

            if (_logger.isLoggable(Level.FINE)) {
                _logger.logp(Level.FINE, CLS, "returnNoDupProduct", ", no retrieved product before" + ", productsFound size: " + productsFound.size() + ",  noDup size: " + noDup.size());
            }
            return noDup;
        } else if (productsFound == null || productsFound.isEmpty()) {
            // nothing to filter, noDup stays empty
        } else {
            for (Product item : productsFound) {
                boolean dup = false;
                for (Product existed : currentProduct) {
                    if (existed != null) {
                        if (existed.getId().equals(item.getId()) && existed.getSystemId().equals(item.getSystemId())) {
                            dup = true;
                        }
                    }

                    if (dup == true) {
                        break;
                    }
                }
                if (dup == false) {
                    noDup.add(item);
                }
            }

            if (_logger.isLoggable(Level.FINE)) {
                _logger.logp(Level.FINE, CLS, "returnNoDupProduct", ", productsFound size: " + productsFound.size() + ",  noDup size: " + noDup.size());
            }
        }
        return noDup;
    }

    /**
     * Same id plus systemId rule, applied to street addresses.
     */
    private static List<StreetAddress> returnNoDupAddress(List<StreetAddress> addressesFound, SearchResultsPOJO results) {
        // Address
        List<StreetAddress> currentAddress = results.getResults().getStreetAddresses();
        List<StreetAddress> noDup = new ArrayList<StreetAddress>();

        if (currentAddress == null || currentAddress.isEmpty()) {
            noDup = addressesFound;

            if (_logger.isLoggable(Level.FINE)) {
                _logger.logp(Level.FINE, CLS, "returnNoDupAddress", ", no retrieved address before" + ", addressesFound size: " + addressesFound.size() + ",  noDup size: " + noDup.size());
            }
            return noDup;
        } else if (addressesFound == null || addressesFound.isEmpty()) {
            // nothing to filter, noDup stays empty
        } else {
            for (StreetAddress item : addressesFound) {
                boolean dup = false;
                for (StreetAddress existed : currentAddress) {
                    if (existed != null) {
                        if (existed.getId().equals(item.getId()) && existed.getSystemId().equals(item.getSystemId())) {
                            dup = true;
                        }
                    }

                    if (dup == true) {
                        break;
                    }
                }
                if (dup == false) {
                    noDup.add(item);
                }
            }

            if (_logger.isLoggable(Level.FINE)) {
                _logger.logp(Level.FINE, CLS, "returnNoDupAddress", ", addressesFound size: " + addressesFound.size() + ",  noDup size: " + noDup.size());
            }
        }
        return noDup;
    }

    /**
     * Same id plus systemId rule, applied to transactions. For example, existing [(1, X)] and
     * found [(1, X), (2, X)] return [(2, X)].
     */
    private static List<Transaction> returnNoDupTransaction(List<Transaction> transactionsFound, SearchResultsPOJO results) {
        // Transaction
        List<Transaction> currentTransaction = results.getResults().getTransactions();
        List<Transaction> noDup = new ArrayList<Transaction>();

        if (currentTransaction == null || currentTransaction.isEmpty()) {
            noDup = transactionsFound;

            if (_logger.isLoggable(Level.FINE)) {
                _logger.logp(Level.FINE, CLS, "returnNoDupTransaction", ", no retrieved transaction before" + ", transactionsFound size: " + transactionsFound.size() + ",  noDup size: "
                        + noDup.size());
            }
            return noDup;
        } else if (transactionsFound == null || transactionsFound.isEmpty()) {
            // nothing to filter, noDup stays empty
        } else {

            for (Transaction item : transactionsFound) {
                boolean dup = false;
                for (Transaction existed : currentTransaction) {
                    if (existed != null) {
                        if (existed.getId().equals(item.getId()) && existed.getSystemId().equals(item.getSystemId())) {
                            dup = true;
                        }
                    }

                    if (dup == true) {
                        break;
                    }
                }
                if (dup == false) {
                    noDup.add(item);
                }
            }

            if (_logger.isLoggable(Level.FINE)) {
                _logger.logp(Level.FINE, CLS, "returnNoDupTransaction", ", transactionsFound size: " + transactionsFound.size() + ",  noDup size: " + noDup.size());
            }
        }
        return noDup;
    }
}
