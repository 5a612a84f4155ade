/*
 * Publishes stored objects to handler classes configured per object type. run walks the requested
 * entries, skipping types with no handlers. For the six base types, publishObject loads the object
 * through its DAO, marshals it to XML and calls each handler through PublishInterface. Other types
 * are expanded by PublishHistoryDAO into individual entries that go through the same path. Failed
 * entries are added to the caller's list, while objects that are missing or lack key fields are
 * skipped silently. Handler names are kept in a static cache shared by all instances.
 */
package com.ibm.cf.publish.rest.resources;

import com.ibm.cf.CFException;
import com.ibm.cf.CFMLogger;
import com.ibm.cf.CFReason;
import com.ibm.cf.ObjectType;
import com.ibm.cf.common.util.CFXmlObject;
import com.ibm.cf.dao.account.AccountDAO;
import com.ibm.cf.dao.common.pojo.CFObject;
import com.ibm.cf.dao.event.EventDAO;
import com.ibm.cf.dao.group.GroupDAO;
import com.ibm.cf.dao.object.PhysicalObjectDAO;
import com.ibm.cf.dao.party.PartyDAO;
import com.ibm.cf.dao.publish.PublishDAO;
import com.ibm.cf.dao.publish.PublishHistoryDAO;
import com.ibm.cf.dao.publish.pojo.PublishPOJO;
import com.ibm.cf.dao.transaction.TransactionDAO;
import com.ibm.cf.dao.utils.DAOException;
import com.ibm.cf.dao.utils.DAOInputException;
import com.ibm.cf.publish.PublishInterface;
import com.ibm.cf.publish.pojo.PublishInputObjects;
import com.ibm.cf.publish.pojo.PublishObjectInputData;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

import javax.xml.bind.JAXBException;

public class PublishWork {
    private static final String CLS = PublishWork.class.getName();
    private static final CFMLogger _logger = CFMLogger.getLogger(PublishWork.class.getPackage().getName());

    // Cache of the publish handler class names for each object type
    static private Map<ObjectType, Set<String>> publishHandlers = new HashMap<ObjectType, Set<String>>();

    public PublishWork() {
    }

    /**
     * @param objects the objects to publish
     * @param failures receives the objects whose publication failed
     */
    public void run(List<PublishObjectInputData> objects, List<PublishObjectInputData> failures) throws CFException {
        _logger.entering(CLS, "run", objects);
        // Null entries are skipped without being counted as failures.
        for (PublishObjectInputData input : objects) {
        	if (input == null)
        		continue;
        	try {
        		// Types with no configured handler are neither published nor reported as failures.
        		if (getPublishHandlers(input.getType()).size() > 0) {
		            switch (input.getType()) {
		                case PARTY:
		                case GROUP:
		                case ACCOUNT:
		                case TRANSACTION:
		                case EVENT:
		                case PHYSICAL_OBJECT:
            				// OBJECT_NOT_FOUND is skipped; retrieval failure, partial success and
            				// failure record the input; SUCCESS falls through the default.
            				PUBLISH_RESULT stat = publishObject(input);
	                		switch (stat) {
		            			case OBJECT_NOT_FOUND:
		            				continue;
		            			case OBJECT_RETRIEVAL_FAILURE:
		            			case PARTIAL_HANDLER_SUCCESS:
		            			case FAILURE:
		            				failures.add(input);
		            				continue;
		            			default:
		            				break;
	                		}
		                    break;
		                default:
		                	// For these types, the expanded entries that fail are added
		                	// themselves, not the input, so one input can add several failures.
		                	publishObjectTypeData(input, failures);
		                    break;
		            }
        		}
        	} catch (CFException e) {
                failures.add(input);
        	}
        }
        _logger.exiting(CLS, "run");
    }

    /*
     * Get all the publication handlers for the objectType
     */
    private Set<String> getPublishHandlers(ObjectType objectType) throws CFException {
        final String mthd = "getPublishHandlers";

        Set<String> handlers = null;
        List<PublishPOJO> pubObjs = null;
        ObjectType type = null;

        // The type categories of Account, Event, Transaction and PhysicalObject map to their base object type
        switch(objectType) {
	        case ACCOUNT_TYPE:
	        	type = ObjectType.ACCOUNT;
	        	break;
	        case EVENT_TYPE:
	        	type = ObjectType.EVENT;
	        	break;
	        case TRANSACTION_TYPE:
	        	type = ObjectType.TRANSACTION;
	        	break;
	        case PHYS_OBJECT_TYPE:
	        	type = ObjectType.PHYSICAL_OBJECT;
	        	break;
	        default:
	        	type = objectType;
	        	break;
        }

        try {
        	// ACCOUNT_TYPE and ACCOUNT, for example, both resolve to ACCOUNT here and so share one
        	// cache entry.
        	handlers = publishHandlers.get(type);
        	if (handlers == null) {
	            // Handler names are the publish targets of every publish record for the type's
	            // value; the set collapses duplicates. An empty set is cached too, so that type is
	            // not queried again.
	            pubObjs = PublishDAO.getPublishObjectByStereoType(type.value());
	            handlers = new HashSet<String>();
	            for (PublishPOJO pojo :pubObjs) {
	            	handlers.add(pojo.getPublish_target());
	            }
	            publishHandlers.put(type, handlers);
        	}
        }
        catch (DAOInputException e) {
            CFReason.GENERAL_DATABASE_ERROR.log(_logger, CLS, mthd);
            throw new CFException(CFReason.GENERAL_DATABASE_ERROR, e);
        }
        catch (DAOException e) {
            CFReason.GENERAL_DATABASE_ERROR.log(_logger, CLS, mthd);
            throw new CFException(CFReason.GENERAL_DATABASE_ERROR, e);
        }

        return handlers;
    }

    /**
     * Outcomes of publishObject: SUCCESS when every handler accepted the object, FAILURE when none
     * did, PARTIAL_HANDLER_SUCCESS in between, OBJECT_NOT_FOUND for missing data, and
     * OBJECT_RETRIEVAL_FAILURE when loading or marshalling threw.
     */
    public enum PUBLISH_RESULT {
    	SUCCESS,
    	OBJECT_NOT_FOUND,
    	OBJECT_RETRIEVAL_FAILURE,
    	PARTIAL_HANDLER_SUCCESS,
    	FAILURE
    }

    private PUBLISH_RESULT publishObject(PublishObjectInputData input) throws CFException {
        final String mthd = "publishObject";
        _logger.entering(CLS, mthd, input);

        PUBLISH_RESULT status = null;
        String objectXML = null;
        // Entries lacking a type, id or system id are logged and reported as not found, so callers
        // skip them rather than record a failure.
        if (input.getType() == null || input.getId() == null || input.getSystemID() == null) {
        	CFReason.FAILED_TO_PUBLISH_NOT_FOUND.log(new String[] { String.valueOf(input.getType()), String.valueOf(input.getId()), String.valueOf(input.getSystemID())}, _logger, CLS, mthd);
        	status = PUBLISH_RESULT.OBJECT_NOT_FOUND;
        	_logger.exiting(CLS, mthd, status);
        	return status;
    	}
        try {
            objectXML = getObjectXML(input.getType(), input.getId(), input.getSystemID());
       	} catch (Throwable t) {
       		CFReason.UNKNOWN_ERROR.log(new Object[] { t.getLocalizedMessage() }, t, _logger, CLS, mthd);
        	status = PUBLISH_RESULT.OBJECT_RETRIEVAL_FAILURE;	// failed to retrieve from db
        	_logger.exiting(CLS, mthd, status);
        	return status;
       	}

        if (objectXML == null) {
        	status = PUBLISH_RESULT.OBJECT_NOT_FOUND;	// not found in db
        	_logger.exiting(CLS, mthd, status);
        	return status;
        }
        else {
        	int successCount = 0;
	        // Normally served from the cache, since run already looked up this type.
	        Set<String> handlers = getPublishHandlers(input.getType());
	        Iterator<String> itr = handlers.iterator();
	        while (itr.hasNext()) {
	        	String handlerName = itr.next();
	        	try {
	        		// Each handler class is loaded and instantiated through its no-argument
	        		// constructor on every call. A class that is not a PublishInterface fails the
	        		// cast and lands in the Throwable catch.
	        		Class handlerCls = Class.forName(handlerName);
                    Object handlerObj = handlerCls.newInstance();
                    _logger.logp(Level.FINER, CLS, mthd, "Calling publish handler {0}", handlerName);
                    if (((PublishInterface)handlerObj).publish(input.getType().value(), objectXML)) {
                    	++successCount;
                    } else {
                    	CFReason.FAILED_TO_PUBLISH_OBJECT.log(new Object[] { input.getType().value(), String.valueOf(input.getId()), String.valueOf(input.getSystemID())}, _logger, CLS, mthd);
                    }
                } catch (IllegalAccessException e) {
    	            CFReason.FAILED_TO_LOAD_PUBLISH_RESOURCE.log(new Object[] { handlerName }, e, _logger, CLS, mthd);
                } catch (InstantiationException e) {
    	            CFReason.FAILED_TO_INSTANTIATE_PUBLISH_RESOURCE.log(new Object[] { handlerName }, e, _logger, CLS, mthd);
                } catch (ClassNotFoundException e) {
    	            CFReason.FAILED_TO_LOAD_PUBLISH_RESOURCE.log(new Object[] { handlerName }, e, _logger, CLS, mthd);
	        	} catch (Throwable t) {
                    CFReason.FAILED_TO_PUBLISH_OBJECT.log(new Object[] { input.getType().value(), String.valueOf(input.getId()), String.valueOf(input.getSystemID())}, t, _logger, CLS, mthd);
	        	}
	        }
        	// With 3 handlers: 3 successes give SUCCESS, 0 give FAILURE, and 1 or 2 give
        	// PARTIAL_HANDLER_SUCCESS. An empty handler set gives 0 == 0 and thus SUCCESS.
        	status = (successCount == handlers.size()) ? PUBLISH_RESULT.SUCCESS : ((successCount == 0) ? PUBLISH_RESULT.FAILURE : PUBLISH_RESULT.PARTIAL_HANDLER_SUCCESS);
        }

        _logger.exiting(CLS, mthd, status);
        return status;
    }

    private void publishObjectTypeData(PublishObjectInputData input, List<PublishObjectInputData> failures) throws CFException {
        final String mthd = "publishObjectTypeData";
        _logger.entering(CLS, mthd, input);

        PublishInputObjects request = null;
        try {
        	// Database errors become a CFException, which makes run record the whole input as
        	// failed.
        	request = PublishHistoryDAO.getPublishObjects(input);
        }
        catch (DAOInputException e) {
            CFReason.GENERAL_DATABASE_ERROR.log(_logger, CLS, mthd);
            throw new CFException(CFReason.GENERAL_DATABASE_ERROR, e);
        }
        catch (DAOException e) {
            CFReason.GENERAL_DATABASE_ERROR.log(_logger, CLS, mthd);
            throw new CFException(CFReason.GENERAL_DATABASE_ERROR, e);
        }
        if (request != null) {
        	for (PublishObjectInputData in : request.getObjects()) {
	        	if (in == null)
	        		continue;
        		// Each expanded entry goes through publishObject with its own type, using the same
        		// status handling as run.
        		PUBLISH_RESULT stat = publishObject(in);
        		switch (stat) {
        			case OBJECT_NOT_FOUND:
        				continue;
        			case OBJECT_RETRIEVAL_FAILURE:
        			case PARTIAL_HANDLER_SUCCESS:
        			case FAILURE:
        				failures.add(in);
        				continue;
        			default:
        				break;
        		}
        	}
        }

        _logger.exiting(CLS, mthd);
    }

    /*
     * Get the XML of the object from the database.
     */
    private String getObjectXML(ObjectType type, Long objID, Long sysID) throws CFException {
        final String mthd = "getObjectXML";
        _logger.entering(CLS, mthd, new Object[]{type, objID, sysID});

        CFObject dbObject = null;
        String json = null;
        try {
            switch (type) {
            case PARTY:
                dbObject = PartyDAO.get(objID, sysID, true);
                break;
            case GROUP:
                dbObject = GroupDAO.get(objID, sysID, true);
                break;
            case ACCOUNT:
                dbObject = AccountDAO.get(objID, sysID, true);
                break;
            case TRANSACTION:
                dbObject = TransactionDAO.get(objID, sysID, true);
                break;
            case EVENT:
                dbObject = EventDAO.get(objID, sysID, true);
                break;
            case PHYSICAL_OBJECT:
                dbObject = PhysicalObjectDAO.get(objID, sysID, true);
                break;
            }
        }
        catch (DAOException e) {
            CFReason.GENERAL_DATABASE_ERROR.log(null, e, _logger, CLS, mthd);
            throw new CFException(CFReason.GENERAL_DATABASE_ERROR, null, e);
        }
        // A null result makes publishObject report OBJECT_NOT_FOUND.
        if (dbObject == null) {
        	CFReason.FAILED_TO_PUBLISH_NOT_FOUND.log(new String[] { type.value(), String.valueOf(objID), String.valueOf(sysID)}, _logger, CLS, mthd);
        }
        else {
	        // Convert the dbObject into XML
        	json = marshal(dbObject, type, objID, sysID);
        }

        // Return the XML record
        return json;
    }

    /**
     * Wraps JAXB errors in a PUBLISH_JAXB_FAIL CFException, which publishObject turns into
     * OBJECT_RETRIEVAL_FAILURE.
     */
    private String marshal(CFObject cfObj, ObjectType type, Long objectId, Long systemId) throws CFException {
    	final String mthd = "marshal";
    	String xml = null;

		try {
			xml = CFXmlObject.marshal(cfObj);
		} catch (JAXBException e) {
			_logger.throwing(CLS, mthd, e);
			throw new CFException(CFReason.PUBLISH_JAXB_FAIL, e);
		}

		return xml;
	}
}
