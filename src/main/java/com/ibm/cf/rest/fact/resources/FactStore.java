package com.ibm.cf.rest.fact.resources;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.ibm.cf.CFReason;
import com.ibm.cf.ObjectType;
import com.ibm.cf.common.util.CFXmlObject;
import com.ibm.cf.common.util.StringUtils;
import com.ibm.cf.dao.account.AccountDAO;
import com.ibm.cf.dao.account.CardDAO;
import com.ibm.cf.dao.account.pojo.Account;
import com.ibm.cf.dao.account.pojo.Card;
import com.ibm.cf.dao.common.AnnotationDAO;
import com.ibm.cf.dao.common.FederatedReferenceMappingDAO;
import com.ibm.cf.dao.common.StreetAddressDAO;
import com.ibm.cf.dao.common.pojo.Annotations;
import com.ibm.cf.dao.common.pojo.FederatedReferenceMappingPojo;
import com.ibm.cf.dao.common.pojo.ObjectRef;
import com.ibm.cf.dao.common.pojo.StreetAddress;
import com.ibm.cf.dao.config.SystemPropertyDAO;
import com.ibm.cf.dao.config.pojo.SystemPropertyStereoTypePOJO;
import com.ibm.cf.dao.documentref.DocumentRefDAO;
import com.ibm.cf.dao.documentref.pojo.DocumentRef;
import com.ibm.cf.dao.event.EventDAO;
import com.ibm.cf.dao.event.pojo.Event;
import com.ibm.cf.dao.group.GroupDAO;
import com.ibm.cf.dao.group.pojo.Group;
import com.ibm.cf.dao.networksearch.NetworkSearchResultsDAO;
import com.ibm.cf.dao.networksearch.pojo.NetworkSearchRequestPOJO;
import com.ibm.cf.dao.networksearch.pojo.NetworkSearchResultsPOJO;
import com.ibm.cf.dao.object.PhysicalObjectDAO;
import com.ibm.cf.dao.object.pojo.PhysicalObject;
import com.ibm.cf.dao.party.PartyDAO;
import com.ibm.cf.dao.party.pojo.PartyPOJO;
import com.ibm.cf.dao.relation.RelationInstanceDAO;
import com.ibm.cf.dao.relation.pojo.RelationInstances;
import com.ibm.cf.dao.search.SearchResultsDAO;
import com.ibm.cf.dao.search.pojo.SearchRequestPOJO;
import com.ibm.cf.dao.search.pojo.SearchResultsPOJO;
import com.ibm.cf.dao.search.pojo.SearchableSortable;
import com.ibm.cf.dao.search.pojo.TypeSearchPOJO;
import com.ibm.cf.dao.transaction.TransactionDAO;
import com.ibm.cf.dao.transaction.pojo.Transaction;
import com.ibm.cf.dao.utils.DAOException;
import com.ibm.cf.dao.utils.DAOInputException;
import com.ibm.cf.rest.AbstractResource;
import com.ibm.cf.rest.RestException;
import com.ibm.cf.rest.RestUtil;
import com.ibm.cf.rest.annotations.OutputClass;
import com.ibm.icu.util.ULocale;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.xml.bind.JAXBException;
import javax.xml.bind.MarshalException;

import org.apache.wink.common.http.HttpStatus;
import org.xml.sax.SAXParseException;

/**
 * JAX-RS resource at the root path for reading, searching and writing business objects: parties,
 * accounts, transactions, events, physical objects, groups, document references, cards and
 * addresses, plus their annotations and relation instances. Each object is addressed by id plus
 * systemId, and payloads are XML or JSON as negotiated from the request headers.
 */
@Path("/")
public class FactStore extends AbstractResource {

    public static final String COPYRIGHT = "\n"
        + "\n"
        + "Licensed Materials - Property of IBM\n"
        + "\n"
        + "PID 5725-P56\n"
        + "\n"
        + "(C) Copyright IBM Corp. 2013, 2015  All Rights Reserved\n"
        + "\n"
        + "US Government Users Restricted Rights - Use, duplication or\n"
        + "disclosure restricted by GSA ADP Schedule Contract with\n"
        + "IBM Corp.\n" + "\n";
    /**
     * The class name is passed as the source class to every entering, exiting and CFReason log
     * call.
     */
    private static final String CLS = FactStore.class.getName();
    /**
     * Stays null until getMaxCount first loads it, and is read and written only under that
     * method's class lock.
     */
    private static Long maxRetrievalCount = null;

    /**
     * Loads, once, the cap on how many object references a single list request may name, then
     * caches it for the life of the class. The method is synchronized, so callers that arrive
     * together on first use share one property lookup. Once the value is set it is never read
     * again, so a changed property takes effect only when the class is loaded again.
     */
    private static synchronized long getMaxCount() {
        if (maxRetrievalCount == null) {
            final String methodName = "initMaxCount";
            try {
                // Read from table to get the maximum number of records that can
                // be retrieved.
                SystemPropertyStereoTypePOJO pojo =
                    SystemPropertyDAO
                        .getSystemPropertyByStereoType("CF.ICM.SYS.GlobalSearchMaxCount");

                // A missing property row makes the cap 10000. A property value that is present but
                // not numeric makes parseLong throw. That lands in the catch below and leaves the
                // cache unset, so the next call repeats the lookup.
                if (pojo != null) {
                    // Value found, save for later use
                    maxRetrievalCount = Long.parseLong(pojo.getValue());
                }
                else {
                    // Default value
                    maxRetrievalCount = 10000L;
                }
            }
            catch (Exception exc) {
                CFReason.INTERNAL_SERVER_ERROR.log(new Object[] { exc.getLocalizedMessage() }, exc, _logger, CLS, methodName);
            }
        }
        return (maxRetrievalCount != null) ? maxRetrievalCount.longValue() : 10000L;
    }

    /**
     *
     * @param id -- the party id needed to be retrieved from the database
     * @param systemIdStr -- the optional system id path segment
     * @return the party read from the database, as XML or JSON
     * @throws Exception
     * @throws MarshalException
     * @throws JAXBException
     */
    @GET
    @Path("/party/{id}{systemId: (/[^/]+)?}")
    @Produces( { MediaType.APPLICATION_XML, MediaType.APPLICATION_JSON })
    @OutputClass(value = "PartyXmlPOJO", list = true)
    public String getParty(@PathParam("id") final Long id, @PathParam("systemId") final String systemIdStr)
        throws Exception, MarshalException, JAXBException {
        final String methodName = "getParty";
        if (_logger.isLoggable(Level.FINER)) {
            _logger.entering(CLS, methodName, new Object[] { id, systemIdStr });
        }

        // The systemId template matches either nothing or one extra path segment together with its
        // leading slash. So /party/42 captures an empty string and /party/42/7 captures "/7".
        // getSystemId receives that raw capture.
        Long systemId = getSystemId(systemIdStr);
        String result = null;
        PartyPOJO pojo = null;
        try {
            // Get party with all of the related info.
            pojo = PartyDAO.get(getRequestULocale(), id, systemId, true);
        }
        catch (DAOException e) {
            throwException(CLS, methodName, HttpStatus.INTERNAL_SERVER_ERROR.getCode(), CFReason.INTERNAL_SERVER_ERROR);
        }
        if (pojo != null) {
            // Only XML is marshalled here. Every other negotiated type falls through to JSON, so
            // this route never answers with UNSUPPORTED_MEDIA_TYPE.
            MediaType responseMT = RestUtil.getResponseMediaType(httpHeaders);
            if (RestUtil.isEquivalent(MediaType.APPLICATION_XML_TYPE, responseMT)) {
                // Marshal the pojo to an XML String and return it.
                try {
                    // MarshalException extends JAXBException, so its catch must stay ahead of the
                    // JAXBException catch, which in turn must stay ahead of the catch-all
                    // Exception. Java rejects the reverse order as unreachable code.
                    result = CFXmlObject.marshal(pojo);
                    if (_logger.isLoggable(Level.FINER)) {
                        _logger.fine("FactStore.getParty(), XML result string = " + result);
                    }
                }
                catch (MarshalException me) {
                    // Error marshalling the pojo.
                    if (_logger.isLoggable(Level.FINER)) {
                        _logger.fine("FactStore.getParty(), in MarshalException, error code = " + me.getErrorCode()
                            + ", e.toString() = " + me.toString());
                    }
                    CFReason.UNKNOWN_ERROR.log(new Object[] { me.getLocalizedMessage() }, me, _logger, CLS, methodName);
                    throwException(CLS, methodName, HttpStatus.INTERNAL_SERVER_ERROR.getCode(), CFReason.INTERNAL_SERVER_ERROR);
                }
                catch (JAXBException je) {
                    // Error marshalling the pojo.
                    if (_logger.isLoggable(Level.FINER)) {
                        _logger.fine("FactStore.getParty(), in JAXBException, error code = " + je.getErrorCode()
                            + ", e.toString() = " + je.toString());
                    }
                    CFReason.UNKNOWN_ERROR.log(new Object[] { je.getLocalizedMessage() }, je, _logger, CLS, methodName);
                    throwException(CLS, methodName, HttpStatus.INTERNAL_SERVER_ERROR.getCode(), CFReason.INTERNAL_SERVER_ERROR);
                }
                catch (Exception jax) {
                    // Error marshalling the pojo.
                    if (_logger.isLoggable(Level.FINER)) {
                        _logger.fine("FactStore.getParty(), in Exception, error message = " + jax.getMessage()
                            + ", e.toString() = " + jax.toString());
                    }
                    CFReason.UNKNOWN_ERROR.log(new Object[] { jax.getLocalizedMessage() }, jax, _logger, CLS, methodName);
                    throwException(CLS, methodName, HttpStatus.INTERNAL_SERVER_ERROR.getCode(), CFReason.INTERNAL_SERVER_ERROR);
                }
            }
            else {
                result = RestUtil.toJson(sec, httpHeaders, pojo);
            }
        }
        else {
            // Object not found, so throw an exception with an appropriate code.
            throwException(CLS, methodName, HttpStatus.NOT_FOUND.getCode(), CFReason.OBJECT_NOT_FOUND, String.valueOf(id));
        }
        // Return the result
        _logger.exiting(CLS, methodName, result);
        return result;
    }

    /**
     * Retrieves the core data of a list of parties given as object references.
     *
     * @param objListStr -- list of party id/systemId information needed to be retrieved from the database
     * @return the list of parties read from the database
     * @throws Exception
     * @throws MarshalException
     * @throws JAXBException
     */
    @POST
    @Path("/party/core")
    @Produces( { MediaType.APPLICATION_XML, MediaType.APPLICATION_JSON })
    public String getPartiesCore(final String objListStr)
        throws Exception, MarshalException, JAXBException {
        // This is the core variant: isFull=false. Every list endpoint funnels into doGetObjectList
        // and differs only in the object type and this flag.
        return doGetObjectList(getRequestULocale(), ObjectType.PARTY, objListStr, false);
    }

    /**
     *
     * @param partiesStr
     * @return
     * @throws Exception
     * @throws MarshalException
     * @throws JAXBException
     */
    @POST
    @Path("/party")
    @Produces( { MediaType.APPLICATION_XML, MediaType.APPLICATION_JSON })
    public String getParties(final String partiesStr)
        throws Exception, MarshalException, JAXBException {
        return doGetObjectList(getRequestULocale(), ObjectType.PARTY, partiesStr, true);
    }

    /**
     * Retrieves the core data of a list of events given as object references.
     *
     * @param eventStr -- the event id/systemId information needed to be retrieved from the database
     * @return the list of events read from the database
     * @throws Exception
     * @throws MarshalException
     * @throws JAXBException
     */
    @POST
    @Path("/event/core")
    @Produces( { MediaType.APPLICATION_XML, MediaType.APPLICATION_JSON })
    public String getEventsCore(final String eventStr)
        throws Exception, MarshalException, JAXBException {
        return doGetObjectList(getRequestULocale(), ObjectType.EVENT, eventStr, false);
    }

    /**
     * Retrieves the full data of a list of events given as object references.
     *
     * @param eventStr -- the event id/systemId information needed to be retrieved from the database
     * @return the list of events read from the database
     * @throws Exception
     * @throws MarshalException
     * @throws JAXBException
     */
    @POST
    @Path("/event")
    @Produces( { MediaType.APPLICATION_XML, MediaType.APPLICATION_JSON })
    public String getEvents(final String eventStr)
        throws Exception, MarshalException, JAXBException {
        return doGetObjectList(getRequestULocale(), ObjectType.EVENT, eventStr, true);
    }

    /**
     * Retrieves the core data of a list of accounts given as object references.
     *
     * @param accountStr -- the account id/systemId information needed to be retrieved from the database
     * @return the list of accounts read from the database
     * @throws Exception
     * @throws MarshalException
     * @throws JAXBException
     */
    @POST
    @Path("/account/core")
    @Produces( { MediaType.APPLICATION_XML, MediaType.APPLICATION_JSON })
    public String getAccountsCore(final String accountStr)
        throws Exception, MarshalException, JAXBException {
        return doGetObjectList(getRequestULocale(), ObjectType.ACCOUNT, accountStr, false);
    }

    /**
     * Retrieves the full data of a list of accounts given as object references.
     *
     * @param accountStr -- the account id/systemId information needed to be retrieved from the database
     * @return the list of accounts read from the database
     * @throws Exception
     * @throws MarshalException
     * @throws JAXBException
     */
    @POST
    @Path("/account")
    @Produces( { MediaType.APPLICATION_XML, MediaType.APPLICATION_JSON })
    public String getAccounts(final String accountStr)
        throws Exception, MarshalException, JAXBException {
        return doGetObjectList(getRequestULocale(), ObjectType.ACCOUNT, accountStr, true);
    }

    /**
     * Retrieves the core data of a list of transactions given as object references.
     *
     * @param transactionStr -- the transaction id/systemId information needed to be retrieved from the database
     * @return the list of transactions read from the database
     * @throws Exception
     * @throws MarshalException
     * @throws JAXBException
     */
    @POST
    @Path("/transaction/core")
    @Produces( { MediaType.APPLICATION_XML, MediaType.APPLICATION_JSON })
    public String getTransactionsCore(final String transactionStr)
        throws Exception, MarshalException, JAXBException {
        return doGetObjectList(getRequestULocale(), ObjectType.TRANSACTION, transactionStr, false);
    }

    /**
     * Retrieves the full data of a list of transactions given as object references.
     *
     * @param transactionStr -- the transaction id/systemId information needed to be retrieved from the database
     * @return the list of transactions read from the database
     * @throws Exception
     * @throws MarshalException
     * @throws JAXBException
     */
    @POST
    @Path("/transaction")
    @Produces( { MediaType.APPLICATION_XML, MediaType.APPLICATION_JSON })
    public String getTransactions(final String transactionStr)
        throws Exception, MarshalException, JAXBException {
        return doGetObjectList(getRequestULocale(), ObjectType.TRANSACTION, transactionStr, true);
    }

    /**
     * Retrieves the core data of a list of physical objects given as object references.
     *
     * @param physObjectStr -- the physical object id/systemId information needed to be retrieved from the
     * database
     * @return the list of physical objects read from the database
     * @throws Exception
     * @throws MarshalException
     * @throws JAXBException
     */
    @POST
    @Path("/physical_object/core")
    @Produces( { MediaType.APPLICATION_XML, MediaType.APPLICATION_JSON })
    public String getPhysicalObjectsCore(final String physObjectStr)
        throws Exception, MarshalException, JAXBException {
        return doGetObjectList(getRequestULocale(), ObjectType.PHYSICAL_OBJECT, physObjectStr, false);
    }

    /**
     * Retrieves the full data of a list of physical objects given as object references.
     *
     * @param physObjectStr
     * @return
     * @throws Exception
     * @throws MarshalException
     * @throws JAXBException
     */
    @POST
    @Path("/physical_object")
    @Produces( { MediaType.APPLICATION_XML, MediaType.APPLICATION_JSON })
    public String getPhysicalObjects(final String physObjectStr)
        throws Exception, MarshalException, JAXBException {
        return doGetObjectList(getRequestULocale(), ObjectType.PHYSICAL_OBJECT, physObjectStr, true);
    }

    /**
     * Retrieves the full data of a list of groups given as object references.
     *
     * @param groupStr -- the group id/systemId information needed to be retrieved from the
     * database
     * @return the list of groups read from the database
     * @throws Exception
     * @throws MarshalException
     * @throws JAXBException
     */
    @POST
    @Path("/group")
    @Produces( { MediaType.APPLICATION_XML, MediaType.APPLICATION_JSON })
    public String getGroups(final String groupStr)
        throws Exception, MarshalException, JAXBException {
        return doGetObjectList(getRequestULocale(), ObjectType.GROUP, groupStr, true);
    }

    /**
     * Retrieves the core data of a list of groups given as object references.
     *
     * @param groupStr -- the group id/systemId information needed to be retrieved from the database
     * @return the list of groups read from the database
     * @throws Exception
     * @throws MarshalException
     * @throws JAXBException
     */
    @POST
    @Path("/group/core")
    @Produces( { MediaType.APPLICATION_XML, MediaType.APPLICATION_JSON })
    public String getGroupsCore(final String groupStr)
        throws Exception, MarshalException, JAXBException {
        return doGetObjectList(getRequestULocale(), ObjectType.GROUP, groupStr, false);
    }

    /**
     * Generic method to do a XML/JSON get list of an objectType such as PARTY, ACCOUNT, TRANSACTION,
     * EVENT, PHYSICAL_OBJECT, GROUP
     */
    private String doGetObjectList(final ULocale locale, final ObjectType objectType, final String listStr,
        final boolean isFull) throws Exception, MarshalException, JAXBException {
        // This is the shared path for the POST list endpoints. It parses a list of ObjectRef, caps
        // its size, validates each entry against objectType, fetches with the matching DAO and
        // renders the result as XML or JSON.
        final String methodName = "doGetObjectList";
        if (_logger.isLoggable(Level.FINER)) {
            _logger.entering(CLS, methodName, new Object[] { objectType, listStr, isFull });
        }
        String result = null;
        List<?> list = null;
        List<ObjectRef> objList = null;
        // See what kind of media types were used for the input and output. If
        // they were
        // not supported, throw an exception with a BAD_REQUEST response.
        MediaType inputMT = RestUtil.getInputMediaType(httpHeaders);
        // An XML parse error is a client error (400) whose message carries the full cause chain.
        // Any other failure while reading the list is a 500 with no detail.
        if (RestUtil.isEquivalent(MediaType.APPLICATION_XML_TYPE, inputMT)) {
            try {
                objList = CFXmlObject.unmarshalToList(listStr, ObjectRef.class);
            }
            catch (JAXBException excp) {
                // Format error message
                StringBuilder sb = new StringBuilder(200);
                sb.append(excp.getClass().getName()).append(": ");
                String msg = excp.getLocalizedMessage();
                if (!StringUtils.isBlank(msg)) {
                    sb.append(msg);
                }
                // Walks the whole cause chain so the client sees the parser's own detail and not
                // just the outer JAXB wrapper. A JAXBException keeps its cause in
                // getLinkedException and a SAXParseException in getException, so each gets its own
                // step, and anything else falls back to getCause. The result reads like
                // "javax.xml.bind.UnmarshalException: ... org.xml.sax.SAXParseException: <parser
                // text>".
                Throwable linkedExcp = excp.getLinkedException();
                while (linkedExcp != null) {
                    if (sb.length() > 0) {
                        sb.append(" ... ");
                    }
                    sb.append(linkedExcp.getClass().getName()).append(": ");
                    msg = linkedExcp.getLocalizedMessage();
                    // Unlike the outer message, a linked message is appended even when blank, so a
                    // null message shows as the text "null".
                    sb.append(msg);
                    if (linkedExcp instanceof JAXBException) {
                        linkedExcp = ((JAXBException)linkedExcp).getLinkedException();
                    }
                    else if (linkedExcp instanceof SAXParseException) {
                        linkedExcp = ((SAXParseException)linkedExcp).getException();
                    }
                    else {
                        linkedExcp = linkedExcp.getCause();
                    }
                }

                // Log error and throw exception
                CFReason.XML_PARSING_ERROR.log(new Object[] { sb.toString() }, excp, _logger, CLS, methodName);
                throwException(CLS, methodName, HttpStatus.BAD_REQUEST.getCode(), CFReason.XML_PARSING_ERROR, sb.toString());
            }
            catch (Throwable excp) {
                // Error unmarshalling the list.
                CFReason.UNKNOWN_ERROR.log(new Object[] { excp.getLocalizedMessage() }, excp, _logger, CLS, methodName);
                throwException(CLS, methodName, HttpStatus.INTERNAL_SERVER_ERROR.getCode(), CFReason.INTERNAL_SERVER_ERROR);
            }
        }
        else if (RestUtil.isEquivalent(MediaType.APPLICATION_JSON_TYPE, inputMT)) {
            ObjectMapper mapper = new ObjectMapper();
            try {
                // The anonymous TypeReference subclass carries the ArrayList<ObjectRef> element
                // type to Jackson at runtime. A plain List.class would give a list of maps instead
                // of ObjectRef instances.
                objList = mapper.readValue(listStr, new TypeReference<ArrayList<ObjectRef>>() { });
            }
            catch (JsonParseException excp) {
                // Malformed JSON and JSON that does not fit ObjectRef are both client errors and
                // return Jackson's message with a 400.
                CFReason.JSON_ERROR.log(new Object[] { excp.getLocalizedMessage() }, excp, _logger, CLS, methodName);
                throwException(CLS, methodName, HttpStatus.BAD_REQUEST.getCode(), CFReason.JSON_ERROR, excp.getLocalizedMessage());
            }
            catch (JsonMappingException excp) {
                CFReason.JSON_ERROR.log(new Object[] { excp.getLocalizedMessage() }, excp, _logger, CLS, methodName);
                throwException(CLS, methodName, HttpStatus.BAD_REQUEST.getCode(), CFReason.JSON_ERROR, excp.getLocalizedMessage());
            }
            catch (Throwable excp) {
                CFReason.UNKNOWN_ERROR.log(new Object[] { excp.getLocalizedMessage() }, excp, _logger, CLS, methodName);
                throwException(CLS, methodName, HttpStatus.INTERNAL_SERVER_ERROR.getCode(), CFReason.INTERNAL_SERVER_ERROR);
            }
        }
        else {
            throwException(CLS, methodName, HttpStatus.BAD_REQUEST.getCode(), CFReason.UNSUPPORTED_MEDIA_TYPE);
        }
        // Get the list of pojos from the database.
        try {
            // The size cap is checked before validation and before any database call. With the
            // default cap of 10000, a list of 10000 references passes and a list of 10001 is
            // refused with HTTP 413 (REQUEST_TOO_LONG).
            if (objList.size() > getMaxCount()) {
                throwException(CLS, methodName, HttpStatus.REQUEST_TOO_LONG.getCode(), CFReason.INTERNAL_SERVER_ERROR);
            }
            // Determine the correct DAO to use from the list of supported
            // object types.
            validateList(objectType, objList);
            // Each object type has its own DAO. isFull chooses full data (true) or core data only
            // (false).
            switch (objectType) {
                case PARTY:
                    list = PartyDAO.get(getRequestULocale(),objList, isFull);
                    break;
                case ACCOUNT:
                    list = AccountDAO.get(getRequestULocale(),objList, isFull);
                    break;
                case GROUP:
                    list = GroupDAO.get(getRequestULocale(),objList, isFull);
                    break;
                case PHYSICAL_OBJECT:
                    list = PhysicalObjectDAO.get(getRequestULocale(),objList, isFull);
                    break;
                case EVENT:
                    list = EventDAO.get(getRequestULocale(),objList, isFull);
                    break;
                case TRANSACTION:
                    list = TransactionDAO.get(getRequestULocale(), objList, isFull);
                    break;
                default:
                    break;
            }
        }
        catch (DAOException e) {
            // DAO failures reach the client only as a generic 500; the DAOException detail is not
            // passed on.
            throwException(CLS, methodName, HttpStatus.INTERNAL_SERVER_ERROR.getCode(), CFReason.INTERNAL_SERVER_ERROR);
        }

        // Now that we have our list of pojos from the database, see if we
        // should return the result in XML or JSON format.
        MediaType responseMT = RestUtil.getResponseMediaType(httpHeaders);
        // The output format follows the negotiated response type on its own, independent of the
        // input format, so an XML list request can get a JSON answer.
        if (RestUtil.isEquivalent(MediaType.APPLICATION_XML_TYPE, responseMT)) {
            // Marshal the list to an XML String.
            try {
                // A list has no single root element of its own, so the XML output is wrapped under
                // the name "Response".
                result = CFXmlObject.marshal(list, "Response");
            }
            catch (Throwable t) {
                // Error marshalling the list.
                CFReason.UNKNOWN_ERROR.log(new Object[] { t.getLocalizedMessage() }, t, _logger, CLS, methodName);
                throwException(CLS, methodName, HttpStatus.INTERNAL_SERVER_ERROR.getCode(), CFReason.INTERNAL_SERVER_ERROR);
            }
        }
        else if (RestUtil.isEquivalent(MediaType.APPLICATION_JSON_TYPE, responseMT)) {
            // Marshal the list to a JSON String.
            result = RestUtil.toJson(sec, httpHeaders, list);
        }
        else {
            throwException(CLS, methodName, HttpStatus.BAD_REQUEST.getCode(), CFReason.UNSUPPORTED_MEDIA_TYPE);
        }
        // Return the result
        _logger.exiting(CLS, methodName, result);
        return result;
    }

    /**
     * Get the core party by party Id
     *
     * @param id
     * @param systemIdStr
     * @return
     * @throws Exception
     * @throws MarshalException
     * @throws JAXBException
     */
    @GET
    @Path("/party/{id}{systemId: (/[^/]+)?}/core")
    @Produces( { MediaType.APPLICATION_JSON })
    @OutputClass(value = "PartyXmlPOJO", list = true)
    public String getPartyCore(@PathParam("id") Long id, @PathParam("systemId") String systemIdStr) throws Exception,
        MarshalException, JAXBException {
        // This route produces only JSON and always converts with toJson, so core reads never
        // return XML. The same holds for the other /core single-object routes.
        final String methodName = "getPartyCore";
        if (_logger.isLoggable(Level.FINER)) {
            _logger.entering(CLS, methodName, new Object[] { id, systemIdStr });
        }
        Long systemId = getSystemId(systemIdStr);
        String result = null;
        PartyPOJO pojo = null;
        try {
            // Get party with its core info only.
            pojo = PartyDAO.get(getRequestULocale(), id, systemId, false);
        }
        catch (DAOException e) {
            throwException(CLS, methodName, HttpStatus.INTERNAL_SERVER_ERROR.getCode(), CFReason.INTERNAL_SERVER_ERROR);
        }
        if (pojo != null) {
            result = RestUtil.toJson(sec, httpHeaders, pojo);
        }
        else {
            // Object not found, so throw an exception with an appropriate code.
            throwException(CLS, methodName, HttpStatus.NOT_FOUND.getCode(), CFReason.OBJECT_NOT_FOUND, String.valueOf(id));
        }
        // Return the result
        _logger.exiting(CLS, methodName, result);
        return result;
    }

    /**
     * Free-text search by name over one type or over all types. Type matching ignores case.
     * "object", "physicalobject" and "physical_object" are aliases, and the four group kinds pass
     * their literal name to getGroupData. Results are plain Jackson JSON whatever the Accept
     * header says.
     */
    @POST
    @Path("search")
    @Produces( { MediaType.APPLICATION_JSON })
    public String searchObjInfo(@QueryParam("name") String data, @QueryParam("type") String type,
        @QueryParam("max_results") Long max_results) {
        final String methodName = "searchObjInfo";
        String objList = "";

        if (_logger.isLoggable(Level.FINER)) {
            _logger.entering(CLS, methodName, new Object[] { data, type, max_results });
        }

        SearchResultsPOJO pojo = null;
        // portPojo is an empty holder handed to whichever DAO method runs. The DAO's return value,
        // not portPojo, is what gets serialized.
        SearchResultsPOJO portPojo = new SearchResultsPOJO();
        try {
            // The name is required: null or zero length is a BAD_REQUEST, raised before any DAO is
            // built.
            if (data == null || data.length() == 0) {
                // Must supply a search string
                throwException(CLS, methodName, HttpStatus.BAD_REQUEST.getCode(), CFReason.NO_SEARCH_STRING);
            }
            // max_results is clamped to 1..500 before it reaches the DAO; see getMaxReturnResults.
            long maxReturnResults = getMaxReturnResults(max_results);
            SearchResultsDAO searchResultsDAO = new SearchResultsDAO();
            // A missing type parameter searches every type. That differs from an unknown type,
            // which is rejected below.
            if (type == null){
                pojo = searchResultsDAO.getAllTypesData(data, portPojo, maxReturnResults);
            } else if (type.equalsIgnoreCase("party")) {
                pojo = searchResultsDAO.getPartyData(data, portPojo, maxReturnResults);
            } else if (type.equalsIgnoreCase("account")) {
                pojo = searchResultsDAO.getAccountData(data, portPojo, maxReturnResults);
            } else if (type.equalsIgnoreCase("transaction")) {
                pojo = searchResultsDAO.getTranxData(data, portPojo, maxReturnResults);
            } else if (type.equalsIgnoreCase("object") || type.equalsIgnoreCase("physicalobject")
                || type.equalsIgnoreCase("physical_object")) {
                pojo = searchResultsDAO.getObjectData(data, portPojo, maxReturnResults);
            } else if (type.equalsIgnoreCase("case")) {
                pojo = searchResultsDAO.getCaseData(data, portPojo, maxReturnResults);
            } else if (type.equalsIgnoreCase("event")) {
                pojo = searchResultsDAO.getEventData(data, portPojo, maxReturnResults);
            } else if (type.equalsIgnoreCase("party_group")) {
                pojo = searchResultsDAO.getGroupData("party_group", data, portPojo, maxReturnResults);
            } else if (type.equalsIgnoreCase("account_group")) {
                pojo = searchResultsDAO.getGroupData("account_group", data, portPojo, maxReturnResults);
            } else if (type.equalsIgnoreCase("transaction_group")) {
                pojo = searchResultsDAO.getGroupData("transaction_group", data, portPojo, maxReturnResults);
            } else if (type.equalsIgnoreCase("group")) {
                pojo = searchResultsDAO.getGroupData("group", data, portPojo, maxReturnResults);
            } else {
                // The search type string is not supported, throw invalid type
                // exception.
                throwException(CLS, methodName, HttpStatus.BAD_REQUEST.getCode(), CFReason.INVALID_SEARCH_TYPE,
                    new String[] { type });
            }
        }
        catch (DAOInputException e) {
            // Return BAD_REQUEST status
            throwException(CLS, methodName, HttpStatus.BAD_REQUEST.getCode(), e.getReason(), e.getArgs());
        }
        catch (DAOException e) {
            // Internal database related error
            throwException(CLS, methodName, HttpStatus.INTERNAL_SERVER_ERROR.getCode(), CFReason.INTERNAL_SERVER_ERROR);
        }
        // When no branch produced a result, the body stays an empty string rather than JSON.
        if (pojo != null) {
            ObjectMapper mapper = new ObjectMapper();
            try {
                objList =
                    mapper.writeValueAsString(pojo);
            }
            catch (JsonMappingException excp) {
                CFReason.JSON_ERROR.log((Object[])null, excp, _logger, CLS, methodName);
                throwException(CLS, methodName, HttpStatus.INTERNAL_SERVER_ERROR.getCode(), CFReason.INTERNAL_SERVER_ERROR);
            }
            catch (Exception excp) {
                CFReason.UNKNOWN_ERROR.log(new Object[] { excp.getLocalizedMessage() }, excp, _logger, CLS, methodName);
                throwException(CLS, methodName, HttpStatus.INTERNAL_SERVER_ERROR.getCode(), CFReason.INTERNAL_SERVER_ERROR);
            }
        }
        // Return the result
        _logger.exiting(CLS, methodName, objList);
        return objList;

    }
    /**
     * Returns the list of searchable and sortable columns for the given object type, or for all types
     * when the type is "all".
     */
    private List<SearchableSortable> returnSearchSortColumns(String type){
        final String methodName = "returnSearchSortColumns";
        List<SearchableSortable> columns = null;
        // "all" passes null to listColumns, which asks for every type's columns. Matching ignores
        // case, so "paymentInstrument" also matches "PAYMENTINSTRUMENT". This set differs from
        // searchObjInfo's: it adds card, product, documentref, paymentInstrument and
        // streetAddress, and has a single "group".
        if (type.equalsIgnoreCase("all")){
            columns = SearchResultsDAO.SearchSortableColumnList.listColumns(null);
            }
        else if (type.equalsIgnoreCase("party")) {
            columns = SearchResultsDAO.SearchSortableColumnList.listColumns(TypeSearchPOJO.SearchObjectClassType.Party);
        } else if (type.equalsIgnoreCase("account")) {
            columns = SearchResultsDAO.SearchSortableColumnList.listColumns(TypeSearchPOJO.SearchObjectClassType.Account);
        } else if (type.equalsIgnoreCase("transaction")) {
            columns = SearchResultsDAO.SearchSortableColumnList.listColumns(TypeSearchPOJO.SearchObjectClassType.Transaction);
        } else if (type.equalsIgnoreCase("object") || type.equalsIgnoreCase("physicalobject")
            || type.equalsIgnoreCase("physical_object")) {
            columns = SearchResultsDAO.SearchSortableColumnList.listColumns(TypeSearchPOJO.SearchObjectClassType.PhysicalObject);
        } else if (type.equalsIgnoreCase("case")) {
            columns = SearchResultsDAO.SearchSortableColumnList.listColumns(TypeSearchPOJO.SearchObjectClassType.Case);
        } else if (type.equalsIgnoreCase("event")) {
            columns = SearchResultsDAO.SearchSortableColumnList.listColumns(TypeSearchPOJO.SearchObjectClassType.Event);
        } else if (type.equalsIgnoreCase("group")) {
            columns = SearchResultsDAO.SearchSortableColumnList.listColumns(TypeSearchPOJO.SearchObjectClassType.Group);
        } else if (type.equalsIgnoreCase("card")) {
            columns = SearchResultsDAO.SearchSortableColumnList.listColumns(TypeSearchPOJO.SearchObjectClassType.Card);
        } else if (type.equalsIgnoreCase("product")) {
            columns = SearchResultsDAO.SearchSortableColumnList.listColumns(TypeSearchPOJO.SearchObjectClassType.Product);
        } else if (type.equalsIgnoreCase("documentref")) {
            columns = SearchResultsDAO.SearchSortableColumnList.listColumns(TypeSearchPOJO.SearchObjectClassType.DocumentRef);
        } else if (type.equalsIgnoreCase("paymentInstrument")) {
            columns = SearchResultsDAO.SearchSortableColumnList.listColumns(TypeSearchPOJO.SearchObjectClassType.PaymentInstrument);
        } else if (type.equalsIgnoreCase("streetAddress")) {
            columns = SearchResultsDAO.SearchSortableColumnList.listColumns(TypeSearchPOJO.SearchObjectClassType.StreetAddress);
        } else {
            // An unknown type is a client error, and the type is sent back as the INVALID_REQUEST
            // argument.
            throwException(CLS, methodName, HttpStatus.BAD_REQUEST.getCode(), CFReason.INVALID_REQUEST, new String[] { type });
        }
        return columns;
    }

    @POST
    @Path("searchall")
    @Produces( { MediaType.APPLICATION_JSON, MediaType.APPLICATION_XML })
    @Consumes( { MediaType.APPLICATION_XML, MediaType.APPLICATION_JSON })
    public String searchAllObjects(final String searchRequest, @QueryParam("searchablecolumns") String sc) {
        final String methodName = "searchAllObjects";
        String result = "";
        SearchResultsPOJO pojo = new SearchResultsPOJO();

        if (_logger.isLoggable(Level.FINER)) {
            _logger.entering(CLS, methodName, new Object[] { searchRequest, sc});
        }
        // This check runs before the empty-body check, so a column-list lookup works with no
        // request body at all. When it applies, the body is ignored and the answer is always JSON,
        // whatever the Accept header says.
        if (sc != null && sc.length() != 0){
            List<SearchableSortable> columns = null;
            columns = returnSearchSortColumns(sc);
            result = RestUtil.toJson(sec, httpHeaders, columns);
            // Return the result
            _logger.exiting(CLS, methodName, result);
            return result;
        }
        if ((searchRequest == null) || searchRequest.isEmpty()){
            // Both a null body and an empty body are rejected with INVALID_REQUEST.
            throwException(CLS, methodName, HttpStatus.BAD_REQUEST.getCode(), CFReason.INVALID_REQUEST);
        }
        else {
            // The RestException catch below rethrows as is, so the status and reason set by
            // unmarshal reach the client unchanged.
            try {
                MediaType inputMT = RestUtil.getInputMediaType(httpHeaders);
                SearchRequestPOJO requestPojo = unmarshal(inputMT, searchRequest, SearchRequestPOJO.class);
                // getData fills pojo in place; its return value is not used.
                SearchResultsDAO.getData(getRequestULocale(), requestPojo, pojo);
                if (pojo != null) {
                    MediaType responseMT = RestUtil.getResponseMediaType(httpHeaders);
                    if (RestUtil.isEquivalent(MediaType.APPLICATION_XML_TYPE, responseMT)) {
                        // Marshal the pojo to an XML String and return it.
                        try {
                            result = CFXmlObject.marshal(pojo);
                            if (_logger.isLoggable(Level.FINER)) {
                                _logger.fine("FactStore.searchAllObjects(), XML result string = " + result);
                            }
                        }
                        catch (MarshalException me) {
                            // Error marshalling the pojo.
                            if (_logger.isLoggable(Level.FINER)) {
                                _logger.fine("FactStore.searchAllObjects(), in MarshalException, error code = " + me.getErrorCode()
                                    + ", e.toString() = " + me.toString());
                            }
                            CFReason.UNKNOWN_ERROR.log(new Object[] { me.getLocalizedMessage() }, me, _logger, CLS, methodName);
                            throwException(CLS, methodName, HttpStatus.INTERNAL_SERVER_ERROR.getCode(), CFReason.INTERNAL_SERVER_ERROR);
                        }
                        catch (JAXBException je) {
                            // Error marshalling the pojo.
                            if (_logger.isLoggable(Level.FINER)) {
                                _logger.fine("FactStore.searchAllObjects(), in JAXBException, error code = " + je.getErrorCode()
                                    + ", e.toString() = " + je.toString());
                            }
                            CFReason.UNKNOWN_ERROR.log(new Object[] { je.getLocalizedMessage() }, je, _logger, CLS, methodName);
                            throwException(CLS, methodName, HttpStatus.INTERNAL_SERVER_ERROR.getCode(), CFReason.INTERNAL_SERVER_ERROR);
                        }
                        catch (Exception jax) {
                            // Error marshalling the pojo.
                            if (_logger.isLoggable(Level.FINER)) {
                                _logger.fine("FactStore.searchAllObjects(), in Exception, error message = " + jax.getMessage()
                                    + ", e.toString() = " + jax.toString());
                            }
                            CFReason.UNKNOWN_ERROR.log(new Object[] { jax.getLocalizedMessage() }, jax, _logger, CLS, methodName);
                            throwException(CLS, methodName, HttpStatus.INTERNAL_SERVER_ERROR.getCode(), CFReason.INTERNAL_SERVER_ERROR);
                        }
                    }
                    else {
                        result = RestUtil.toJson(sec, httpHeaders, pojo);
                    }
                }
            }
            catch (RestException re) {
                // This is the result of the error from unmarshalling the
                // request.
                throw re;
            }
            catch (DAOInputException e) {
                // Return BAD_REQUEST status
                throwException(CLS, methodName, HttpStatus.BAD_REQUEST.getCode(), e.getReason(), e.getArgs());
            }
            catch (DAOException e) {
                // Internal database related error
                CFReason.UNKNOWN_ERROR.log(new Object[] { e.getLocalizedMessage() }, e, _logger, CLS, methodName);
                throwException(CLS, methodName, HttpStatus.INTERNAL_SERVER_ERROR.getCode(), CFReason.INTERNAL_SERVER_ERROR);
            }
        }
        // Return the result
        _logger.exiting(CLS, methodName, result);
        return result;
    }

    /**
     * The input is always parsed as JSON, whatever the Content-Type says, while the response may
     * be XML or JSON.
     */
    @POST
    @Path("networksearch")
    @Produces( { MediaType.APPLICATION_JSON, MediaType.APPLICATION_XML })
    @Consumes( { MediaType.APPLICATION_JSON })
    public String networkSearch(String nodeListString) {
        final String methodName = "networkSearch";
        String result = "";
        NetworkSearchResultsPOJO pojo = new NetworkSearchResultsPOJO();

        if (_logger.isLoggable(Level.FINER)) {
            _logger.entering(CLS, methodName);
        }

        // An absent or empty body is rejected with INVALID_REQUEST.
        if ((nodeListString != null) && !nodeListString.isEmpty()) {
            if (_logger.isLoggable(Level.FINE)) {
                // At FINE level the whole request body is written to the log.
                _logger.fine("Network Search input data [" + nodeListString + "]");
            }
            NetworkSearchRequestPOJO nodeListPojo =
                unmarshal(MediaType.APPLICATION_JSON_TYPE, nodeListString, NetworkSearchRequestPOJO.class);
            if (_logger.isLoggable(Level.FINE)) {
                _logger.fine("Successfully Unmarshalled NetworkSearchNodeList " + nodeListPojo);
            }
            try {
                NetworkSearchResultsDAO.getData(nodeListPojo, pojo);
            }
            catch (DAOException e) {
                // Internal database related error
                e.getReason().log(e.getArgs(), e, _logger, CLS, methodName);
                // Unlike the other handlers, this one logs the DAO's own reason and arguments and
                // sends them with the 500, so the client sees the specific cause.
                throwException(CLS, methodName, HttpStatus.INTERNAL_SERVER_ERROR.getCode(), e.getReason(), e.getArgs());
            }

            MediaType responseMT = RestUtil.getResponseMediaType(httpHeaders);
            if (RestUtil.isEquivalent(MediaType.APPLICATION_XML_TYPE, responseMT)) {
                // Marshal the pojo to an XML String and return it.
                try {
                    result = CFXmlObject.marshal(pojo);
                    if (_logger.isLoggable(Level.FINER)) {
                        _logger.fine("FactStore.networkSearch(), XML result string = " + result);
                    }
                }
                catch (MarshalException me) {
                    // Error marshalling the pojo.
                    if (_logger.isLoggable(Level.FINER)) {
                        _logger.fine("FactStore.networkSearch(), in MarshalException, error code = " + me.getErrorCode()
                            + ", e.toString() = " + me.toString());
                    }
                    CFReason.UNKNOWN_ERROR.log(new Object[] { me.getLocalizedMessage() }, me, _logger, CLS, methodName);
                    throwException(CLS, methodName, HttpStatus.INTERNAL_SERVER_ERROR.getCode(), CFReason.INTERNAL_SERVER_ERROR);
                }
                catch (JAXBException je) {
                    // Error marshalling the pojo.
                    if (_logger.isLoggable(Level.FINER)) {
                        _logger.fine("FactStore.networkSearch(), in JAXBException, error code = " + je.getErrorCode()
                            + ", e.toString() = " + je.toString());
                    }
                    CFReason.UNKNOWN_ERROR.log(new Object[] { je.getLocalizedMessage() }, je, _logger, CLS, methodName);
                    throwException(CLS, methodName, HttpStatus.INTERNAL_SERVER_ERROR.getCode(), CFReason.INTERNAL_SERVER_ERROR);
                }
                catch (Exception jax) {
                    // Error marshalling the pojo.
                    if (_logger.isLoggable(Level.FINER)) {
                        _logger.fine("FactStore.networkSearch(), in Exception, error message = " + jax.getMessage()
                            + ", e.toString() = " + jax.toString());
                    }
                    CFReason.UNKNOWN_ERROR.log(new Object[] { jax.getLocalizedMessage() }, jax, _logger, CLS, methodName);
                    throwException(CLS, methodName, HttpStatus.INTERNAL_SERVER_ERROR.getCode(), CFReason.INTERNAL_SERVER_ERROR);
                }
            }
            else {
                result = RestUtil.toJson(sec, httpHeaders, pojo);
            }
        }
        else {
            throwException(CLS, methodName, HttpStatus.BAD_REQUEST.getCode(), CFReason.INVALID_REQUEST);
        }

        // Return the result
        _logger.exiting(CLS, methodName, result);
        return result;
    }

    /**
     * Reads a JSON array of FederatedReferenceMappingPojo, resolves the whole array in one DAO
     * call and returns the answer as plain Jackson JSON. Malformed JSON is a 400. A mapping
     * failure, whether on reading or on writing, is a 500.
     */
    @POST
    @Path("/reference_key/search")
    @Consumes( { MediaType.APPLICATION_JSON })
    @Produces(MediaType.APPLICATION_JSON)
    public String resolveRemoteKeys(final String referenceKeys) {
        final String methodName = "resolveRemoteKeys";
        if (_logger.isLoggable(Level.FINER)) {
            _logger.entering(CLS, methodName, new Object[] { referenceKeys });
        }
        String results = null;
        try {
            ObjectMapper mapper = new ObjectMapper();
            // As in doGetObjectList, the TypeReference keeps the element type so Jackson builds
            // FederatedReferenceMappingPojo instances.
            List<FederatedReferenceMappingPojo> lkup = mapper.readValue(referenceKeys,
                new TypeReference<List<FederatedReferenceMappingPojo>>() { });
            results = mapper.writeValueAsString(FederatedReferenceMappingDAO.resolve(lkup));
        }
        catch (JsonParseException excp) {
            CFReason.JSON_ERROR.log(new Object[] { excp.getLocalizedMessage() }, excp, _logger, CLS, methodName);
            throwException(CLS, methodName, HttpStatus.BAD_REQUEST.getCode(), CFReason.JSON_ERROR);
        }
        catch (JsonMappingException excp) {
            CFReason.JSON_ERROR.log((Object[])null, excp, _logger, CLS, methodName);
            throwException(CLS, methodName, HttpStatus.INTERNAL_SERVER_ERROR.getCode(), CFReason.INTERNAL_SERVER_ERROR);
        }
        catch (DAOException e) {
            // Return in internal server error
            throwException(CLS, methodName, HttpStatus.INTERNAL_SERVER_ERROR.getCode(), CFReason.INTERNAL_SERVER_ERROR);
        }
        catch (Exception excp) {
            CFReason.UNKNOWN_ERROR.log(new Object[] { excp.getLocalizedMessage() }, excp, _logger, CLS, methodName);
            throwException(CLS, methodName, HttpStatus.INTERNAL_SERVER_ERROR.getCode(), CFReason.INTERNAL_SERVER_ERROR);
        }

        _logger.exiting(CLS, methodName, results);
        return results;
    }

    /**
     *
     * @param id -- the account id needed to be retrieved from the database
     * @param systemIdStr -- the optional system id path segment
     * @return the account read from the database, as XML or JSON
     * @throws Exception
     * @throws MarshalException
     * @throws JAXBException
     */
    @GET
    @Path("/account/{id}{systemId: (/[^/]+)?}")
    @Produces( { MediaType.APPLICATION_XML, MediaType.APPLICATION_JSON })
    @OutputClass(value = "Account", list = true)
    public String getAccount(@PathParam("id") final Long id, @PathParam("systemId") final String systemIdStr) throws Exception,
        MarshalException, JAXBException {
        final String methodName = "getAccount";
        if (_logger.isLoggable(Level.FINER)) {
            _logger.entering(CLS, methodName, new Object[] { id, systemIdStr });
        }
        Long systemId = getSystemId(systemIdStr);
        String result = null;
        Account account = null;

        try {
            account = AccountDAO.get(getRequestULocale(), id, systemId, true);
        }
        catch (DAOException e) {
            throwException(CLS, methodName, HttpStatus.INTERNAL_SERVER_ERROR.getCode(), CFReason.INTERNAL_SERVER_ERROR);
        }
        // Marshal the Account.
        if (account != null) {
            // marshal picks XML or JSON from the response media type and rejects any other type
            // with BAD_REQUEST. This differs from getParty's inline marshalling, which falls back
            // to JSON.
            result = marshal(RestUtil.getResponseMediaType(httpHeaders), account);
        }
        else {
            // Object not found, so throw an exception with an appropriate code.
            throwException(CLS, methodName, HttpStatus.NOT_FOUND.getCode(), CFReason.OBJECT_NOT_FOUND, String.valueOf(id));
        }

        // Return the result
        _logger.exiting(CLS, methodName, result);
        return result;
    }

    /**
     * Get core Account object
     *
     * @param id
     * @param systemIdStr
     * @return
     * @throws Exception
     * @throws MarshalException
     * @throws JAXBException
     */
    @GET
    @Path("/account/{id}{systemId: (/[^/]+)?}/core")
    @Produces( { MediaType.APPLICATION_JSON })
    @OutputClass(value = "Account", list = true)
    public String getAccountCore(@PathParam("id") final Long id, @PathParam("systemId") final String systemIdStr) throws Exception,
        MarshalException, JAXBException {
        final String methodName = "getAccountCore";
        if (_logger.isLoggable(Level.FINER)) {
            _logger.entering(CLS, methodName, new Object[] { id, systemIdStr });
        }
        Long systemId = getSystemId(systemIdStr);
        String result = null;
        Account account = null;

        try {
            account = AccountDAO.get(getRequestULocale(), id, systemId, false);
        }
        catch (DAOException e) {
            throwException(CLS, methodName, HttpStatus.INTERNAL_SERVER_ERROR.getCode(), CFReason.INTERNAL_SERVER_ERROR);
        }
        // Convert the Account to JSON.
        if (account != null) {
            result = RestUtil.toJson(sec, httpHeaders, account);
        }
        else {
            // Object not found, so throw an exception with an appropriate code.
            throwException(CLS, methodName, HttpStatus.NOT_FOUND.getCode(), CFReason.OBJECT_NOT_FOUND, String.valueOf(id));
        }

        // Return the result
        _logger.exiting(CLS, methodName, result);
        return result;
    }

    /**
     *
     * @param id -- the card id needed to be retrieved from the database
     * @param systemId -- the system id. 0..N
     * @return doc - Returns the Card read from the database
     * @throws Exception
     * @throws MarshalException
     * @throws JAXBException
     */
    @GET
    @Path("/card/{cardId}/{systemId}")
    @Produces( { MediaType.APPLICATION_XML, MediaType.APPLICATION_JSON })
    @OutputClass(value = "Card", list = true)
    public String getCard(@PathParam("cardId") final Long id, @PathParam("systemId") final Long systemId) throws Exception,
        MarshalException, JAXBException {
        // Here both cardId and systemId are required path segments, unlike the optional systemId
        // on the party, account and other object routes.
        final String methodName = "getCard";
        if (_logger.isLoggable(Level.FINER)) {
            _logger.entering(CLS, methodName, new Object[] { id, systemId });
        }
        String result = null;
        Card card = null;

        try {
            card = CardDAO.getCardByCardID(getRequestULocale(), id, systemId, true);
            if (_logger.isLoggable(Level.FINER)) {
                _logger.fine("FactStore.getCard(), after called CardDAO.getCardByCardID(cardId). card = " + card);
            }
        }
        catch (DAOException e) {
            throwException(CLS, methodName, HttpStatus.INTERNAL_SERVER_ERROR.getCode(), CFReason.INTERNAL_SERVER_ERROR);
        }
        // Marshal the Card.
        if (card != null) {
            result = marshal(RestUtil.getResponseMediaType(httpHeaders), card);
        }
        else {
            // Object not found, so throw an exception with an appropriate code.
            throwException(CLS, methodName, HttpStatus.NOT_FOUND.getCode(), CFReason.OBJECT_NOT_FOUND, String.valueOf(id));
        }

        // Return the result
        _logger.exiting(CLS, methodName, result);
        return result;
    }

    /**
     * The address route also requires the systemId segment; a request without it does not match
     * this path.
     */
    @GET
    @Path("/address/{id}/{systemId}")
    @Produces( { MediaType.APPLICATION_XML, MediaType.APPLICATION_JSON })
    @OutputClass(value = "StreetAddress", list = true)
    public String getAddress(@PathParam("id") final Long id, @PathParam("systemId") final Long systemId) throws Exception,
        MarshalException, JAXBException {
        final String methodName = "getAddress";
        if (_logger.isLoggable(Level.FINER)) {
            _logger.entering(CLS, methodName, new Object[] { id, systemId });
        }
        String result = null;
        StreetAddress address = null;
        try {
            address = StreetAddressDAO.get(getRequestULocale(), id, systemId, true);
            if (_logger.isLoggable(Level.FINER)) {
                _logger.fine("FactStore.getAddress(), after called StreetAddressDAO.get(addressId). address = " + address);
            }
        }
        catch (DAOException e) {
            throwException(CLS, methodName, HttpStatus.INTERNAL_SERVER_ERROR.getCode(), CFReason.INTERNAL_SERVER_ERROR);
        }
        // Marshal the Address.
        if (address != null) {
            result = marshal(RestUtil.getResponseMediaType(httpHeaders), address);
        }
        else {
            // Object not found, so throw an exception with an appropriate code.
            throwException(CLS, methodName, HttpStatus.NOT_FOUND.getCode(), CFReason.OBJECT_NOT_FOUND, String.valueOf(id));
        }

        // Return the result
        _logger.exiting(CLS, methodName, result);
        return result;
    }

    /**
     * The type segment must name an ObjectType through fromValue. The "TYPE" test below runs on
     * the upper-cased raw path text, so "partyType" or "type" in any case is refused.
     */
    @GET
    @Path("/{type}/{objectId}/{systemId}/annotation")
    @Produces( { MediaType.APPLICATION_XML, MediaType.APPLICATION_JSON })
    @OutputClass(value = "Annotations", list = true)
    public String getAnnotations(@PathParam("type") final String objectType, @PathParam("objectId") final Long objectId,
        @PathParam("systemId") final Long systemId) throws Exception, MarshalException, JAXBException {
        final String methodName = "getAnnotations";
        if (_logger.isLoggable(Level.FINER)) {
            _logger.entering(CLS, methodName, new Object[] { objectType, objectId, systemId });
        }
        String result = null;
        Annotations annotations = null;
        ObjectType type = null;

        // See if we are dealing with a known object type.
        try {
            // fromValue reports an unknown name with IllegalArgumentException, which is mapped to
            // UNKNOWN_OBJTYPE (400).
            type = ObjectType.fromValue(objectType);
        }
        catch (IllegalArgumentException iae) {
            // Unknown object type, so throw an exception.
            throwException(CLS, methodName, HttpStatus.BAD_REQUEST.getCode(), CFReason.UNKNOWN_OBJTYPE);
        }
        // Object type names containing "TYPE" are rejected as well.
        if (objectType.toUpperCase().indexOf("TYPE") != -1) {
            throwException(CLS, methodName, HttpStatus.BAD_REQUEST.getCode(), CFReason.UNKNOWN_OBJTYPE);
        }
        // Existence is checked before reading, so a missing business object gives 404 rather than
        // an empty annotation list.
        try {
            // Determine if the given systemId and id is associated to the
            // actual business object with the given objectType.
            if (!AnnotationDAO.validateBusinessObject(type, systemId, objectId)) {
                // Object not found, so throw an exception with an appropriate
                // code.
                throwException(CLS, methodName, HttpStatus.NOT_FOUND.getCode(), CFReason.OBJECT_NOT_FOUND, objectType,
                    String.valueOf(objectId), String.valueOf(systemId));
            }
            annotations = AnnotationDAO.getAll(type, systemId, objectId);
            // An object with no annotations still returns an empty Annotations document, not 404.
            if (annotations == null) {
                annotations = new Annotations();
            }
            if (_logger.isLoggable(Level.FINER)) {
                _logger
                    .fine("FactStore.getAnnotations(), after called AnnotationDAO.getAll(objectType, objectId, systemId). annotations = "
                        + annotations);
            }
        }
        catch (DAOException e) {
            throwException(CLS, methodName, HttpStatus.INTERNAL_SERVER_ERROR.getCode(), CFReason.INTERNAL_SERVER_ERROR);
        }
        // Marshal the annotations.
        result = marshal(RestUtil.getResponseMediaType(httpHeaders), annotations);

        // Return the result
        _logger.exiting(CLS, methodName, result);
        return result;
    }

    /**
     * Function for GET method to get the relation instance core only information for the given object informaiton
     * @param objType
     * @param objId
     * @param systemIdStr
     * @return
     * @throws Exception
     * @throws MarshalException
     * @throws JAXBException
     */
    @GET
    @Path("/{objectType}/{id}{systemId: (/[^/]+)?}/relationinstance")
    @Produces( { MediaType.APPLICATION_XML, MediaType.APPLICATION_JSON })
    @OutputClass(value = "RelationInstance", list = true)
    public String getRelationInstance(@PathParam("objectType") final String objType, @PathParam("id") final Long objId,
        @PathParam("systemId") final String systemIdStr) throws Exception, MarshalException, JAXBException {
        // objType goes to the DAO as the raw path string; unlike the annotation routes, it is not
        // checked through ObjectType here.
        final String methodName = "getRelationInstance";
        if (_logger.isLoggable(Level.FINER)) {
            _logger.entering(CLS, methodName, new Object[] { objId, systemIdStr });
        }

        Long systemId = getSystemId(systemIdStr);
        String result = null;
        // The wrapper is created before the lookup, so the response is always a RelationInstances
        // document, whatever the DAO returns.
        RelationInstances relInstances = new RelationInstances();

        try {
            relInstances.setRelationInstances(RelationInstanceDAO.getCoreRelationInstanceByObjectSystemId(objType, objId, systemId));
        }
        catch (DAOException e) {
            throwException(CLS, methodName, HttpStatus.INTERNAL_SERVER_ERROR.getCode(), CFReason.INTERNAL_SERVER_ERROR);
        }
        // Marshal the RelationInstances.
        if (relInstances != null) {
            result = marshal(RestUtil.getResponseMediaType(httpHeaders), relInstances);
        }
        else {
            // Object not found, so throw an exception with an appropriate code.
            throwException(CLS, methodName, HttpStatus.NOT_FOUND.getCode(), CFReason.OBJECT_NOT_FOUND, String.valueOf(objId));
        }

        // Return the result
        _logger.exiting(CLS, methodName, result);
        return result;
    }

    /**
     * This method retrieves DocumentRef from the database
     *
     * @param id -- the document reference id needed to be retrieved from the database
     * @param systemIdStr -- the optional system id path segment
     * @return DocumentRef - Returns the DocumentRef read from the database
     * @throws Exception
     * @throws MarshalException
     * @throws JAXBException
     */
    @GET
    @Path("/documentref/{id}{systemId: (/[^/]+)?}")
    @Produces( { MediaType.APPLICATION_XML, MediaType.APPLICATION_JSON })
    @OutputClass(value = "DocumentRef", list = true)
    public String getDocumentRef(@PathParam("id") final Long id, @PathParam("systemId") final String systemIdStr) throws Exception,
        MarshalException, JAXBException {
        final String methodName = "getDocumentRef";
        if (_logger.isLoggable(Level.FINER)) {
            _logger.entering(CLS, methodName, new Object[] { id, systemIdStr });
        }
        Long systemId = getSystemId(systemIdStr);
        String result = null;
        DocumentRef documentRef = null;

        try {
            // The full DocumentRef read takes the request locale; the core reads below take none.
            documentRef = DocumentRefDAO.getFullDocumentRefById(getRequestULocale(),id, systemId);
        }
        catch (DAOException e) {
            throwException(CLS, methodName, HttpStatus.INTERNAL_SERVER_ERROR.getCode(), CFReason.INTERNAL_SERVER_ERROR);
        }
        // Marshal the DocumentRef.
        if (documentRef != null) {
            result = marshal(RestUtil.getResponseMediaType(httpHeaders), documentRef);
        }
        else {
            // Object not found, so throw an exception with an appropriate code.
            throwException(CLS, methodName, HttpStatus.NOT_FOUND.getCode(), CFReason.OBJECT_NOT_FOUND, String.valueOf(id));
        }

        // Return the result
        _logger.exiting(CLS, methodName, result);
        return result;
    }

    /**
     * This method retrieves the core DocumentRef from the database
     *
     * @param id -- the document reference id needed to be retrieved from the database
     * @param systemIdStr -- the optional system id path segment
     * @return DocumentRef - Returns the DocumentRef read from the database
     * @throws Exception
     * @throws MarshalException
     * @throws JAXBException
     */
    @GET
    @Path("/documentref/{id}{systemId: (/[^/]+)?}/core")
    @Produces( { MediaType.APPLICATION_JSON })
    @OutputClass(value = "DocumentRef", list = true)
    public String getDocumentRefCore(@PathParam("id") final Long id, @PathParam("systemId") final String systemIdStr)
        throws Exception, MarshalException, JAXBException {
        final String methodName = "getDocumentRefCore";
        if (_logger.isLoggable(Level.FINER)) {
            _logger.entering(CLS, methodName, new Object[] { id, systemIdStr });
        }
        Long systemId = getSystemId(systemIdStr);
        String result = null;
        DocumentRef documentRef = null;

        try {
            documentRef = DocumentRefDAO.getCoreDocumentRefById(id, systemId);
        }
        catch (DAOException e) {
            throwException(CLS, methodName, HttpStatus.INTERNAL_SERVER_ERROR.getCode(), CFReason.INTERNAL_SERVER_ERROR);
        }
        // Convert the DocumentRef to JSON.
        if (documentRef != null) {
            result = RestUtil.toJson(sec, httpHeaders, documentRef);
        }
        else {
            // Object not found, so throw an exception with an appropriate code.
            throwException(CLS, methodName, HttpStatus.NOT_FOUND.getCode(), CFReason.OBJECT_NOT_FOUND, String.valueOf(id));
        }

        // Return the result
        _logger.exiting(CLS, methodName, result);
        return result;
    }

    /**
     * This method retrieves the properties of a DocumentRef from the database
     *
     * @param id -- the document reference id needed to be retrieved from the database
     * @param systemIdStr -- the optional system id path segment
     * @return the DocumentRef properties as JSON, or "{}" when there are none
     * @throws Exception
     * @throws MarshalException
     * @throws JAXBException
     */
    @GET
    @Path("/documentref/{id}{systemId: (/[^/]+)?}/property")
    @Produces( { MediaType.APPLICATION_JSON })
    @OutputClass(value = "DocumentRef", list = true)
    public String getDocumentRefProperty(@PathParam("id") final Long id, @PathParam("systemId") final String systemIdStr)
        throws Exception, MarshalException, JAXBException {
        final String methodName = "getDocumentRefProperty";
        if (_logger.isLoggable(Level.FINER)) {
            _logger.entering(CLS, methodName, new Object[] { id, systemIdStr });
        }
        Long systemId = getSystemId(systemIdStr);
        String result = null;
        DocumentRef documentRef = null;

        try {
            // The properties route reuses the core lookup and reads the properties off the core
            // object.
            documentRef = DocumentRefDAO.getCoreDocumentRefById(id, systemId);
        }
        catch (DAOException e) {
            throwException(CLS, methodName, HttpStatus.INTERNAL_SERVER_ERROR.getCode(), CFReason.INTERNAL_SERVER_ERROR);
        }
        // Convert the DocumentRef properties to JSON.
        if (documentRef != null) {
            result = RestUtil.toJson(sec, httpHeaders, documentRef.getProperties());
            // When the document has no properties, toJson may give either null or the literal text
            // "null". Both become "{}", so callers always receive a JSON object.
            if ((result == null) || "null".equals(result)) {
                result = "{}";
            }
        }
        else {
            // Object not found, so throw an exception with an appropriate code.
            throwException(CLS, methodName, HttpStatus.NOT_FOUND.getCode(), CFReason.OBJECT_NOT_FOUND, String.valueOf(id));
        }

        // Return the result
        _logger.exiting(CLS, methodName, result);
        return result;
    }

    @GET
    @Path("/transaction/{id}{systemId: (/[^/]+)?}")
    @Produces( { MediaType.APPLICATION_XML, MediaType.APPLICATION_JSON })
    @OutputClass(value = "Transaction", list = true)
    public String getTransaction(@PathParam("id") final Long id, @PathParam("systemId") final String systemIdStr) throws Exception,
        MarshalException, JAXBException {
        final String methodName = "getTransaction";
        if (_logger.isLoggable(Level.FINER)) {
            _logger.entering(CLS, methodName, new Object[] { id, systemIdStr });
        }
        Long systemId = getSystemId(systemIdStr);
        String result = null;
        Transaction transaction = null;

        try {
            transaction = TransactionDAO.get(getRequestULocale(),id, systemId, true);
        }
        catch (DAOException e) {
            throwException(CLS, methodName, HttpStatus.INTERNAL_SERVER_ERROR.getCode(), CFReason.INTERNAL_SERVER_ERROR);
        }
        // Marshal the Transaction.
        if (transaction != null) {
            result = marshal(RestUtil.getResponseMediaType(httpHeaders), transaction);
        }
        else {
            // Object not found, so throw an exception with an appropriate code.
            throwException(CLS, methodName, HttpStatus.NOT_FOUND.getCode(), CFReason.OBJECT_NOT_FOUND, String.valueOf(id));
        }

        // Return the result
        _logger.exiting(CLS, methodName, result);
        return result;
    }

    /**
     * Get Core Transaction object
     * @param id
     * @param systemIdStr
     * @return
     * @throws Exception
     * @throws MarshalException
     * @throws JAXBException
     */
    @GET
    @Path("/transaction/{id}{systemId: (/[^/]+)?}/core")
    @Produces( { MediaType.APPLICATION_JSON })
    @OutputClass(value = "Transaction", list = true)
    public String getTransactionCore(@PathParam("id") final Long id, @PathParam("systemId") final String systemIdStr)
        throws Exception, MarshalException, JAXBException {
        final String methodName = "getTransactionCore";
        if (_logger.isLoggable(Level.FINER)) {
            _logger.entering(CLS, methodName, new Object[] { id, systemIdStr });
        }
        Long systemId = getSystemId(systemIdStr);
        String result = null;
        Transaction transaction = null;

        try {
            transaction = TransactionDAO.get(getRequestULocale(), id, systemId, false);
        }
        catch (DAOException e) {
            throwException(CLS, methodName, HttpStatus.INTERNAL_SERVER_ERROR.getCode(), CFReason.INTERNAL_SERVER_ERROR);
        }
        // Convert the Transaction to JSON.
        if (transaction != null) {
            result = RestUtil.toJson(sec, httpHeaders, transaction);
        }
        else {
            // Object not found, so throw an exception with an appropriate code.
            throwException(CLS, methodName, HttpStatus.NOT_FOUND.getCode(), CFReason.OBJECT_NOT_FOUND, String.valueOf(id));
        }

        // Return the result
        _logger.exiting(CLS, methodName, result);
        return result;
    }

    @GET
    @Path("/event/{id}{systemId: (/[^/]+)?}")
    @Produces( { MediaType.APPLICATION_XML, MediaType.APPLICATION_JSON })
    @OutputClass(value = "Event", list = true)
    public String getEvent(@PathParam("id") final Long id, @PathParam("systemId") final String systemIdStr) throws Exception,
        MarshalException, JAXBException {
        final String methodName = "getEvent";
        if (_logger.isLoggable(Level.FINER)) {
            _logger.entering(CLS, methodName, new Object[] { id, systemIdStr });
        }
        Long systemId = getSystemId(systemIdStr);
        String result = null;
        Event event = null;

        try {
            event = EventDAO.get(getRequestULocale(), id, systemId, true);
        }
        catch (DAOException e) {
            throwException(CLS, methodName, HttpStatus.INTERNAL_SERVER_ERROR.getCode(), CFReason.INTERNAL_SERVER_ERROR);
        }
        // Marshal the Event.
        if (event != null) {
            result = marshal(RestUtil.getResponseMediaType(httpHeaders), event);
        }
        else {
            // Object not found, so throw an exception with an appropriate code.
            throwException(CLS, methodName, HttpStatus.NOT_FOUND.getCode(), CFReason.OBJECT_NOT_FOUND, String.valueOf(id));
        }

        // Return the result
        _logger.exiting(CLS, methodName, result);
        return result;
    }

    /**
     * Get Core Event object
     * @param id
     * @param systemIdStr
     * @return
     * @throws Exception
     * @throws MarshalException
     * @throws JAXBException
     */
    @GET
    @Path("/event/{id}{systemId: (/[^/]+)?}/core")
    @Produces( { MediaType.APPLICATION_JSON })
    @OutputClass(value = "Event", list = true)
    public String getEventCore(@PathParam("id") final Long id, @PathParam("systemId") final String systemIdStr) throws Exception,
        MarshalException, JAXBException {
        final String methodName = "getEventCore";
        if (_logger.isLoggable(Level.FINER)) {
            _logger.entering(CLS, methodName, new Object[] { id, systemIdStr });
        }
        Long systemId = getSystemId(systemIdStr);
        String result = null;
        Event event = null;

        try {
            event = EventDAO.get(getRequestULocale(), id, systemId, false);
        }
        catch (DAOException e) {
            throwException(CLS, methodName, HttpStatus.INTERNAL_SERVER_ERROR.getCode(), CFReason.INTERNAL_SERVER_ERROR);
        }
        // Convert the Event to JSON.
        if (event != null) {
            result = RestUtil.toJson(sec, httpHeaders, event);
        }
        else {
            // Object not found, so throw an exception with an appropriate code.
            throwException(CLS, methodName, HttpStatus.NOT_FOUND.getCode(), CFReason.OBJECT_NOT_FOUND, String.valueOf(id));
        }

        // Return the result
        _logger.exiting(CLS, methodName, result);
        return result;
    }

    /**
     * Get the PhysicalObject by physicalObjectId
     *
     * @param id -- the physical object id
     * @param systemIdStr -- the optional system id path segment
     * @return string value of the requested PhysicalObject
     * @throws Exception
     * @throws MarshalException
     * @throws JAXBException
     */
    @GET
    @Path("/physical_object/{id}{systemId: (/[^/]+)?}")
    @Produces( { MediaType.APPLICATION_XML, MediaType.APPLICATION_JSON })
    @OutputClass(value = "PhysicalObject", list = true)
    public String getPhysicalObject(@PathParam("id") final Long id, @PathParam("systemId") final String systemIdStr) throws Exception,
        MarshalException, JAXBException {
        final String methodName = "getPhysicalObject";
        if (_logger.isLoggable(Level.FINER)) {
            _logger.entering(CLS, methodName, new Object[] { id, systemIdStr });
        }
        Long systemId = getSystemId(systemIdStr);
        String result = null;
        PhysicalObject physicalObject = null;

        try {
            physicalObject = PhysicalObjectDAO.get(getRequestULocale(),id, systemId, true);
        }
        catch (DAOException e) {
            throwException(CLS, methodName, HttpStatus.INTERNAL_SERVER_ERROR.getCode(), CFReason.INTERNAL_SERVER_ERROR);
        }
        if (physicalObject != null) {
            result = marshal(RestUtil.getResponseMediaType(httpHeaders), physicalObject);
        }
        else {
            // Object not found, so throw an exception with an appropriate code.
            throwException(CLS, methodName, HttpStatus.NOT_FOUND.getCode(), CFReason.OBJECT_NOT_FOUND, String.valueOf(id));
        }

        // Return the result
        _logger.exiting(CLS, methodName, result);
        return result;
    }

    /**
     * Get the core PhysicalObject by physicalObjectId
     */
    @GET
    @Path("/physical_object/{id}{systemId: (/[^/]+)?}/core")
    @Produces( { MediaType.APPLICATION_JSON })
    @OutputClass(value = "PhysicalObject", list = true)
    public String getPhysicalObjectCore(@PathParam("id") Long id, @PathParam("systemId") String systemIdStr) throws Exception,
        MarshalException, JAXBException {
        final String methodName = "getPhysicalObjectCore";
        _logger.entering(CLS, methodName, new Object[] { id, systemIdStr });
        Long systemId = getSystemId(systemIdStr);
        String result = null;
        PhysicalObject physicalObject = null;

        try {
            physicalObject = PhysicalObjectDAO.get(getRequestULocale(),id, systemId, false);
        }
        catch (DAOException e) {
            throwException(CLS, methodName, HttpStatus.INTERNAL_SERVER_ERROR.getCode(), CFReason.INTERNAL_SERVER_ERROR);
        }
        // Convert the Object to JSON.
        if (physicalObject != null) {
            result = RestUtil.toJson(sec, httpHeaders, physicalObject);
        }
        else {
            // Object not found, so throw an exception with an appropriate code.
            throwException(CLS, methodName, HttpStatus.NOT_FOUND.getCode(), CFReason.OBJECT_NOT_FOUND, String.valueOf(id));
        }

        // Return the result
        _logger.exiting(CLS, methodName, result);
        return result;
    }

    /**
     * get the Group with specified groupId
     *
     * @param id
     * @param systemIdStr
     * @return
     * @throws Exception
     * @throws MarshalException
     * @throws JAXBException
     */
    @GET
    @Path("/group/{id}{systemId: (/[^/]+)?}")
    @Produces( { MediaType.APPLICATION_XML, MediaType.APPLICATION_JSON })
    @OutputClass(value = "Group", list = true)
    public String getGroup(@PathParam("id") final Long id, @PathParam("systemId") final String systemIdStr) throws Exception,
        MarshalException, JAXBException {
        final String methodName = "getGroup";
        _logger.entering(CLS, methodName, new Object[] { id, systemIdStr });
        Long systemId = getSystemId(systemIdStr);
        String result = null;
        Group groupPojo = null;

        try {
            groupPojo = GroupDAO.get(getRequestULocale(), id, systemId, true);
            if (_logger.isLoggable(Level.FINER)) {
                _logger
                    .fine("FactStore.getGroup(), after called GroupDAO.getGroupById(groupId, systemId, true), groupPojo = "
                        + groupPojo);
            }
        }
        catch (DAOException e) {
            throwException(CLS, methodName, HttpStatus.INTERNAL_SERVER_ERROR.getCode(), CFReason.INTERNAL_SERVER_ERROR);
        }
        // Marshal the GroupPojo.
        if (groupPojo != null) {
            result = marshal(RestUtil.getResponseMediaType(httpHeaders), groupPojo);
        }
        else {
            // Object not found, so throw an exception with an appropriate code.
            throwException(CLS, methodName, HttpStatus.NOT_FOUND.getCode(), CFReason.OBJECT_NOT_FOUND, String.valueOf(id));
        }

        // Return the result
        _logger.exiting(CLS, methodName, result);
        return result;
    }

    /**
     * get the core Group with specified groupId
     *
     * @param id
     * @param systemIdStr
     * @return
     * @throws Exception
     * @throws MarshalException
     * @throws JAXBException
     */
    @GET
    @Path("/group/{id}{systemId: (/[^/]+)?}/core")
    @Produces( { MediaType.APPLICATION_JSON })
    @OutputClass(value = "Group", list = true)
    public String getGroupCore(@PathParam("id") Long id, @PathParam("systemId") String systemIdStr) throws Exception,
        MarshalException, JAXBException {
        final String methodName = "getGroupCore";
        _logger.entering(CLS, methodName, new Object[] { id, systemIdStr });
        Long systemId = getSystemId(systemIdStr);
        String result = null;
        Group groupPojo = null;

        try {
            groupPojo = GroupDAO.get(getRequestULocale(),id, systemId, false);
        }
        catch (DAOException e) {
            throwException(CLS, methodName, HttpStatus.INTERNAL_SERVER_ERROR.getCode(), CFReason.INTERNAL_SERVER_ERROR);
        }
        // Convert the Group to JSON.
        if (groupPojo != null) {
            result = RestUtil.toJson(sec, httpHeaders, groupPojo);
        }
        else {
            // Object not found, so throw an exception with an appropriate code.
            throwException(CLS, methodName, HttpStatus.NOT_FOUND.getCode(), CFReason.OBJECT_NOT_FOUND, String.valueOf(id));
        }

        // Return the result
        _logger.exiting(CLS, methodName, result);
        return result;
    }

    /**
     * Clamps the caller's max_results to 1..500, with 500 as the default. For example, null, 0 or
     * -3 give 500; 20 gives 20; 499 gives 499; 500 or 1000 give 500.
     */
    private long getMaxReturnResults(Long max_results) {
        long maxRes = 500;
        if (max_results != null && max_results > 0 && max_results < maxRes) {
            maxRes = max_results;
        }
        return maxRes;
    }

    /**
     * PUT party XML or JSON into CF
     *
     * @param xmlString
     * @return
     */
    @PUT
    @Path("/party")
    @Consumes( { MediaType.APPLICATION_XML, MediaType.APPLICATION_JSON })
    @Produces( { MediaType.APPLICATION_XML, MediaType.APPLICATION_JSON })
    public Response putParty(String xmlString) {
        final String methodName = "putParty";
        if (_logger.isLoggable(Level.FINER)) {
            _logger.entering(CLS, methodName, new Object[] { xmlString });
        }

        // The body is parsed before the try, so a malformed body produces the 400 raised by
        // unmarshal rather than the generic 500 of the catch-all below.
        PartyPOJO pojo = unmarshal(RestUtil.getInputMediaType(httpHeaders), xmlString, PartyPOJO.class);
        try {
            // The write takes its language from the Content-Language header, while the read-back
            // below takes the request locale.
            PartyDAO.insertOrUpdate(RestUtil.getContentLanguage(httpHeaders), pojo);
            // The stored party is read back by the pojo's id and systemId with full data. The
            // response therefore shows what the store now holds, not an echo of the request body.
            pojo = PartyDAO.get(getRequestULocale(),pojo.getId(), pojo.getSystemId(), true);
        }
        catch (DAOInputException e) {
            // Return BAD_REQUEST status to client
            throwException(CLS, methodName, HttpStatus.BAD_REQUEST.getCode(), e.getReason(), e.getArgs());
        }
        catch (DAOException e) {
            // Internal database related error
            throwException(CLS, methodName, HttpStatus.INTERNAL_SERVER_ERROR.getCode(), CFReason.INTERNAL_SERVER_ERROR);
        }
        catch (Exception e) {
            // Unknown error
            throwException(CLS, methodName, HttpStatus.INTERNAL_SERVER_ERROR.getCode(), CFReason.INTERNAL_SERVER_ERROR);
        }
        // marshal rejects an unsupported response media type with BAD_REQUEST only after the write
        // above has been done.
        String result = marshal(RestUtil.getResponseMediaType(httpHeaders), pojo);
        _logger.exiting(CLS, methodName, result);
        return Response.ok(result).build();
    }

    @PUT
    @Path("/account")
    @Consumes( { MediaType.APPLICATION_XML, MediaType.APPLICATION_JSON })
    @Produces( { MediaType.APPLICATION_XML, MediaType.APPLICATION_JSON })
    public Response putAccount(String xmlString) {
        final String methodName = "putAccount";
        if (_logger.isLoggable(Level.FINER)) {
            _logger.entering(CLS, methodName, new Object[] { xmlString });
        }
        Account pojo = unmarshal(RestUtil.getInputMediaType(httpHeaders), xmlString, Account.class);
        try {
            AccountDAO.insertOrUpdate(RestUtil.getContentLanguage(httpHeaders), pojo);
            // Same order as putParty: write, then read back with full data by the stored id and
            // systemId.
            pojo = AccountDAO.get(getRequestULocale(), pojo.getId(), pojo.getSystemId(), true);
        }
        catch (DAOInputException e) {
            // Return BAD_REQUEST status to client
            throwException(CLS, methodName, HttpStatus.BAD_REQUEST.getCode(), e.getReason(), e.getArgs());
        }
        catch (DAOException e) {
            // Internal database related error
            throwException(CLS, methodName, HttpStatus.INTERNAL_SERVER_ERROR.getCode(), CFReason.INTERNAL_SERVER_ERROR);
        }
        catch (Exception e) {
            // Unknown error
            throwException(CLS, methodName, HttpStatus.INTERNAL_SERVER_ERROR.getCode(), CFReason.INTERNAL_SERVER_ERROR);
        }
        String result = marshal(RestUtil.getResponseMediaType(httpHeaders), pojo);
        _logger.exiting(CLS, methodName, result);
        return Response.ok(result).build();
    }

    @PUT
    @Path("/transaction")
    @Consumes( { MediaType.APPLICATION_XML, MediaType.APPLICATION_JSON })
    @Produces( { MediaType.APPLICATION_XML, MediaType.APPLICATION_JSON })
    public Response putTransaction(String xmlString) {
        final String methodName = "putTransaction";
        if (_logger.isLoggable(Level.FINER)) {
            _logger.entering(CLS, methodName, new Object[] { xmlString });
        }

        Transaction pojo = unmarshal(RestUtil.getInputMediaType(httpHeaders), xmlString, Transaction.class);
        try {
            TransactionDAO.insertOrUpdate(RestUtil.getContentLanguage(httpHeaders), pojo);
            // Same write-then-read-back order as putParty.
            pojo = TransactionDAO.get(getRequestULocale(),pojo.getId(), pojo.getSystemId(), true);
        }
        catch (DAOInputException e) {
            // Return BAD_REQUEST status to client
            throwException(CLS, methodName, HttpStatus.BAD_REQUEST.getCode(), e.getReason(), e.getArgs());
        }
        catch (DAOException e) {
            // Internal database related error
            throwException(CLS, methodName, HttpStatus.INTERNAL_SERVER_ERROR.getCode(), CFReason.INTERNAL_SERVER_ERROR);
        }
        catch (Exception e) {
            // Unknown error
            throwException(CLS, methodName, HttpStatus.INTERNAL_SERVER_ERROR.getCode(), CFReason.INTERNAL_SERVER_ERROR);
        }
        String result = marshal(RestUtil.getResponseMediaType(httpHeaders), pojo);
        _logger.exiting(CLS, methodName, result);
        return Response.ok(result).build();
    }

    /**
     * Put event data into database
     *
     * @param xmlString
     * @return
     */
    @PUT
    @Path("/event")
    @Consumes( { MediaType.APPLICATION_XML, MediaType.APPLICATION_JSON })
    @Produces( { MediaType.APPLICATION_XML, MediaType.APPLICATION_JSON })
    public Response putEvent(String xmlString) {
        final String methodName = "putEvent";
        if (_logger.isLoggable(Level.FINER)) {
            _logger.entering(CLS, methodName, new Object[] { xmlString });
        }
        Event pojo = unmarshal(RestUtil.getInputMediaType(httpHeaders), xmlString, Event.class);
        try {

            EventDAO.insertOrUpdate(RestUtil.getContentLanguage(httpHeaders), pojo);
            // Same write-then-read-back order as putParty.
            pojo = EventDAO.get(getRequestULocale(),pojo.getId(), pojo.getSystemId(), true);
        }
        catch (DAOInputException e) {
            // Return BAD_REQUEST status to client
            throwException(CLS, methodName, HttpStatus.BAD_REQUEST.getCode(), e.getReason(), e.getArgs());

        }
        catch (DAOException e) {
            // Internal database related error
            throwException(CLS, methodName, HttpStatus.INTERNAL_SERVER_ERROR.getCode(), CFReason.INTERNAL_SERVER_ERROR);
        }
        catch (Exception e) {
            // Unknown error
            throwException(CLS, methodName, HttpStatus.INTERNAL_SERVER_ERROR.getCode(), CFReason.INTERNAL_SERVER_ERROR);
        }

        String result = marshal(RestUtil.getResponseMediaType(httpHeaders), pojo);
        _logger.exiting(CLS, methodName, result);
        return Response.ok(result).build();
    }

    @PUT
    @Path("/physical_object")
    @Consumes( { MediaType.APPLICATION_XML, MediaType.APPLICATION_JSON })
    @Produces( { MediaType.APPLICATION_XML, MediaType.APPLICATION_JSON })
    public Response putPhysicalObject(String xmlString) {
        final String methodName = "putPhysicalObject";
        if (_logger.isLoggable(Level.FINER)) {
            _logger.entering(CLS, methodName, new Object[] { xmlString });
        }

        PhysicalObject pojo = unmarshal(RestUtil.getInputMediaType(httpHeaders), xmlString, PhysicalObject.class);
        try {
            PhysicalObjectDAO.insertOrUpdate(RestUtil.getContentLanguage(httpHeaders), pojo);
            // Same write-then-read-back order as putParty.
            pojo = PhysicalObjectDAO.get(getRequestULocale(),pojo.getId(), pojo.getSystemId(), true);
        }
        catch (DAOInputException e) {
            // Return BAD_REQUEST status to client
            throwException(CLS, methodName, HttpStatus.BAD_REQUEST.getCode(), e.getReason(), e.getArgs());
        }
        catch (DAOException e) {
            // Internal database related error
            throwException(CLS, methodName, HttpStatus.INTERNAL_SERVER_ERROR.getCode(), CFReason.INTERNAL_SERVER_ERROR);
        }
        catch (Exception e) {
            // Unknown error
            throwException(CLS, methodName, HttpStatus.INTERNAL_SERVER_ERROR.getCode(), CFReason.INTERNAL_SERVER_ERROR);
        }
        String result = marshal(RestUtil.getResponseMediaType(httpHeaders), pojo);
        _logger.exiting(CLS, methodName, result);
        return Response.ok(result).build();
    }

    @PUT
    @Path("/group")
    @Consumes( { MediaType.APPLICATION_XML, MediaType.APPLICATION_JSON })
    @Produces( { MediaType.APPLICATION_XML, MediaType.APPLICATION_JSON })
    public Response putGroup(String xmlString) {
        final String methodName = "putGroup";
        if (_logger.isLoggable(Level.FINER)) {
            _logger.entering(CLS, methodName, new Object[] { xmlString });
        }

        Group pojo = unmarshal(RestUtil.getInputMediaType(httpHeaders), xmlString, Group.class);
        try {
            GroupDAO.insertOrUpdate(RestUtil.getContentLanguage(httpHeaders), pojo);
            // Same write-then-read-back order as putParty.
            pojo = GroupDAO.get(getRequestULocale(),pojo.getId(), pojo.getSystemId(), true);

        }
        catch (DAOInputException e) {
            // Return BAD_REQUEST status to client
            throwException(CLS, methodName, HttpStatus.BAD_REQUEST.getCode(), e.getReason(), e.getArgs());
        }
        catch (DAOException e) {
            // Internal database related error
            throwException(CLS, methodName, HttpStatus.INTERNAL_SERVER_ERROR.getCode(), CFReason.INTERNAL_SERVER_ERROR);
        }
        catch (Exception e) {
            // Unknown error
            throwException(CLS, methodName, HttpStatus.INTERNAL_SERVER_ERROR.getCode(), CFReason.INTERNAL_SERVER_ERROR);
        }
        String result = marshal(RestUtil.getResponseMediaType(httpHeaders), pojo);
        _logger.exiting(CLS, methodName, result);
        return Response.ok(result).build();
    }

    /**
     * The steps run in this order: check the type name, parse the body, confirm the target object
     * exists, then insert. Because the body is parsed before the existence check, a malformed body
     * gets a 400 even when the object does not exist.
     */
    @POST
    @Path("/{type}/{objectId}/{systemId}/annotation")
    @Consumes( { MediaType.APPLICATION_XML, MediaType.APPLICATION_JSON })
    @Produces( { MediaType.APPLICATION_XML, MediaType.APPLICATION_JSON })
    public String postAnnotation(String xmlString, @PathParam("type") final String objectType,
        @PathParam("objectId") final Long objectId, @PathParam("systemId") final Long systemId) {
        final String methodName = "putAnnotation";
        if (_logger.isLoggable(Level.FINER)) {
            _logger.entering(CLS, methodName, new Object[] { xmlString, objectType, objectId, systemId });
        }
        ObjectType type = null;

        // See if we are dealing with a known object type.
        try {
            type = ObjectType.fromValue(objectType);
        }
        catch (IllegalArgumentException iae) {
            // Unknown object type, so throw an exception.
            throwException(CLS, methodName, HttpStatus.BAD_REQUEST.getCode(), CFReason.UNKNOWN_OBJTYPE);
        }
        // Object type names containing "TYPE" are rejected as well.
        if (objectType.toUpperCase().indexOf("TYPE") != -1) {
            throwException(CLS, methodName, HttpStatus.BAD_REQUEST.getCode(), CFReason.UNKNOWN_OBJTYPE);
        }
        Annotations pojo = unmarshal(RestUtil.getInputMediaType(httpHeaders), xmlString, Annotations.class);
        try {
            // Determine if the given systemId and id is associated to the
            // actual business object with the given objectType.
            if (!AnnotationDAO.validateBusinessObject(type, systemId, objectId)) {
                // Object not found, so throw an exception with an appropriate
                // code.
                throwException(CLS, methodName, HttpStatus.NOT_FOUND.getCode(), CFReason.OBJECT_NOT_FOUND, objectType,
                    String.valueOf(objectId), String.valueOf(systemId));
            }
        }
        catch (DAOInputException e) {
            // Return bad request response
            throwException(CLS, methodName, HttpStatus.BAD_REQUEST.getCode(), e.getReason(), e.getArgs());
        }
        catch (DAOException e) {
            // Return in internal server error
            throwException(CLS, methodName, HttpStatus.INTERNAL_SERVER_ERROR.getCode(), CFReason.INTERNAL_SERVER_ERROR);
        }

        try {
            // Now insert this annotation
            AnnotationDAO.insert(pojo, type, systemId, objectId);
        }
        catch (DAOInputException e) {
            // Return bad request response
            throwException(CLS, methodName, HttpStatus.BAD_REQUEST.getCode(), e.getReason(), e.getArgs());
        }
        catch (DAOException e) {
            // Return in internal server error
            throwException(CLS, methodName, HttpStatus.INTERNAL_SERVER_ERROR.getCode(), CFReason.INTERNAL_SERVER_ERROR);
        }
        catch (Exception e) {
            // Unknown error
            throwException(CLS, methodName, HttpStatus.INTERNAL_SERVER_ERROR.getCode(), CFReason.INTERNAL_SERVER_ERROR);
        }
        // The response is the annotation pojo that was passed to insert.
        String result = marshal(RestUtil.getResponseMediaType(httpHeaders), pojo);
        _logger.exiting(CLS, methodName, result);
        return result;
    }

    @PUT
    @Path("/documentref")
    @Consumes( { MediaType.APPLICATION_XML, MediaType.APPLICATION_JSON })
    @Produces( { MediaType.APPLICATION_XML, MediaType.APPLICATION_JSON })
    public Response putDocumentRef(String xmlString) {
        final String methodName = "putDocumentRef";
        if (_logger.isLoggable(Level.FINER)) {
            _logger.entering(CLS, methodName, new Object[] { xmlString });
        }
        DocumentRef pojo = unmarshal(RestUtil.getInputMediaType(httpHeaders), xmlString, DocumentRef.class);
        try {
            // Unlike the other PUT handlers, nothing is read back here. The response marshals the
            // same pojo instance that was passed to insertOrUpdate.
            DocumentRefDAO.insertOrUpdate(RestUtil.getContentLanguage(httpHeaders), pojo);
        }
        catch (DAOInputException e) {
            // Return BAD_REQUEST status to client
            throwException(CLS, methodName, HttpStatus.BAD_REQUEST.getCode(), e.getReason(), e.getArgs());
        }
        catch (DAOException cfe) {
            // Internal database related error
            throwException(CLS, methodName, HttpStatus.INTERNAL_SERVER_ERROR.getCode(), CFReason.INTERNAL_SERVER_ERROR);
        }
        catch (Exception e) {
            // Unknown error
            throwException(CLS, methodName, HttpStatus.INTERNAL_SERVER_ERROR.getCode(), CFReason.INTERNAL_SERVER_ERROR);
        }

        String result = marshal(RestUtil.getResponseMediaType(httpHeaders), pojo);
        _logger.exiting(CLS, methodName, result);
        return Response.ok(result).build();
    }

    /**
     * Unmarshals a string of either JSON or XML into an object of the given class.
     *
     * @param mediaType
     * @param xmlJson
     * @param clazz
     * @return
     * @throws RestException
     */
    private <T> T unmarshal(final MediaType mediaType, final String xmlJson, final Class<T> clazz) throws RestException {
        // Shared body parser for the single-object routes. An XML parse failure is a 400 carrying
        // the cause chain, and a JSON syntax or mapping failure is a 400 carrying Jackson's
        // message. Any other failure is a 500. A media type other than XML or JSON is
        // UNSUPPORTED_MEDIA_TYPE, sent as 400.
        final String methodName = "unmarshal";
        T result = null;
        if (RestUtil.isEquivalent(MediaType.APPLICATION_XML_TYPE, mediaType)) {
            try {
                result = CFXmlObject.unmarshal(xmlJson, clazz);
            }
            catch (JAXBException exc) {
                // Format error message
                StringBuilder sb = new StringBuilder(200);
                sb.append(exc.getClass().getName()).append(": ");
                String msg = exc.getLocalizedMessage();
                if (!StringUtils.isBlank(msg)) {
                    sb.append(msg);
                }
                // This is the same cause-chain walk as in doGetObjectList. Keeping the two alike
                // makes list requests and single-object requests report XML errors in the same
                // form.
                Throwable linkedExcp = exc.getLinkedException();
                while (linkedExcp != null) {
                    if (sb.length() > 0) {
                        sb.append(" ... ");
                    }
                    sb.append(linkedExcp.getClass().getName()).append(": ");
                    msg = linkedExcp.getLocalizedMessage();
                    sb.append(msg);
                    if (linkedExcp instanceof JAXBException) {
                        linkedExcp = ((JAXBException)linkedExcp).getLinkedException();
                    }
                    else if (linkedExcp instanceof SAXParseException) {
                        linkedExcp = ((SAXParseException)linkedExcp).getException();
                    }
                    else {
                        linkedExcp = linkedExcp.getCause();
                    }
                }

                // Log error and throw exception
                CFReason.XML_PARSING_ERROR.log(new Object[] { sb.toString() }, exc, _logger, CLS, methodName);
                throwException(CLS, methodName, HttpStatus.BAD_REQUEST.getCode(), CFReason.XML_PARSING_ERROR, sb.toString());
            }
            catch (Throwable excp) {
                CFReason.UNKNOWN_ERROR.log(new Object[] { excp.getLocalizedMessage() }, excp, _logger, CLS, methodName);
                throwException(CLS, methodName, HttpStatus.INTERNAL_SERVER_ERROR.getCode(), CFReason.INTERNAL_SERVER_ERROR);
            }
        }
        else if (RestUtil.isEquivalent(MediaType.APPLICATION_JSON_TYPE, mediaType)) {
            ObjectMapper mapper = new ObjectMapper();
            try {
                result = mapper.readValue(xmlJson, clazz);
            }
            catch (JsonParseException excp) {
                CFReason.JSON_ERROR.log(new Object[] { excp.getLocalizedMessage() }, excp, _logger, CLS, methodName);
                throwException(CLS, methodName, HttpStatus.BAD_REQUEST.getCode(), CFReason.JSON_ERROR, excp.getLocalizedMessage());
            }
            catch (JsonMappingException excp) {
                CFReason.JSON_ERROR.log(new Object[] { excp.getLocalizedMessage() }, excp, _logger, CLS, methodName);
                throwException(CLS, methodName, HttpStatus.BAD_REQUEST.getCode(), CFReason.JSON_ERROR, excp.getLocalizedMessage());
            }
            catch (Throwable excp) {
                CFReason.UNKNOWN_ERROR.log(new Object[] { excp.getLocalizedMessage() }, excp, _logger, CLS, methodName);
                throwException(CLS, methodName, HttpStatus.INTERNAL_SERVER_ERROR.getCode(), CFReason.INTERNAL_SERVER_ERROR);
            }
        }
        else {
            throwException(CLS, methodName, HttpStatus.BAD_REQUEST.getCode(), CFReason.UNSUPPORTED_MEDIA_TYPE);
        }
        return result;
    }

    /**
     * Marshals an object into an xml or json string.
     *
     * @param mediaType
     * @param obj
     * @return
     * @throws RestException
     */
    private String marshal(final MediaType mediaType, final Object obj) throws RestException {
        // Dispatches on the response media type. An XML failure of any kind is a 500, and JSON
        // goes through RestUtil.toJson with the security context and request headers.
        final String methodName = "marshal";
        String result = null;
        if (RestUtil.isEquivalent(MediaType.APPLICATION_XML_TYPE, mediaType)) {
            try {
                result = CFXmlObject.marshal(obj);
            }
            catch (Throwable t) {
                CFReason.UNKNOWN_ERROR.log(new Object[] { t.getLocalizedMessage() }, t, _logger, CLS, methodName);
                throwException(CLS, methodName, HttpStatus.INTERNAL_SERVER_ERROR.getCode(), CFReason.INTERNAL_SERVER_ERROR);
            }
        }
        else if (RestUtil.isEquivalent(MediaType.APPLICATION_JSON_TYPE, mediaType)) {
            result = RestUtil.toJson(sec, httpHeaders, obj);
        }
        else {
            throwException(CLS, methodName, HttpStatus.BAD_REQUEST.getCode(), CFReason.UNSUPPORTED_MEDIA_TYPE);
        }
        return result;
    }

    /**
     * Validates the entries in a list of object references.
     */
    private void validateList(final ObjectType objectType, final List<ObjectRef> objRefList) throws RestException {
        // The id, system id, and object type for each objRef must be consistent
        for (ObjectRef obj : objRefList) {
            // An entry is accepted only when both objectID and systemId are set. Its objectType
            // may be left out, but if present it must equal the type of the endpoint that was
            // called, so a PARTY reference sent to /event is rejected.
            if ((obj.getObjectID() == null) || (obj.getSystemId() == null)
                || ((obj.getObjectType() != null) && !objectType.equals(obj.getObjectType()))) {
                // An example message for a rejected entry is
                // "[objectID=42,systemId=null,objectType=null]". A missing objectType prints as
                // null rather than calling value() on it.
                StringBuilder msg = new StringBuilder(200);
                msg.append("[objectID=").append(obj.getObjectID());
                msg.append(",systemId=").append(obj.getSystemId());
                msg.append(",objectType=").append((obj.getObjectType() != null ? obj.getObjectType().value() : null)).append("]");
                throwException(CLS, "validateList", HttpStatus.BAD_REQUEST.getCode(), CFReason.INVALID_REQUEST, new String[] { msg.toString() });
            }
        }
    }
}
