/*
 * Validates each submitted object of an analysis request against the import pattern, upserts any
 * inline object data through the matching DAO, and builds the request context's message-data list
 * that later steps read. Objects given only by object id and system id are passed through without
 * persistence. Objects given by remote key are collected and handed to the context for resolution
 * elsewhere. Counts of persisted records and rejected objects, plus start and end times, are
 * written onto the context's data import record, which PostDataImport then inserts. Each rejection
 * is logged by logBadRequest with the object marshalled to XML, and processing continues with the
 * next object.
 */
package com.ibm.cf.analysisdirector.flows;

import com.ibm.cf.CFException;
import com.ibm.cf.CFMLogger;
import com.ibm.cf.CFReason;
import com.ibm.cf.ImportPattern;
import com.ibm.cf.ObjectType;
import com.ibm.cf.analysisdirector.AnalysisRequestContext;
import com.ibm.cf.common.message.SubmittedObject;
import com.ibm.cf.common.util.CFXmlObject;
import com.ibm.cf.common.util.StringUtils;
import com.ibm.cf.dao.account.AccountDAO;
import com.ibm.cf.dao.account.pojo.Account;
import com.ibm.cf.dao.audit.pojo.DataImportPOJO;
import com.ibm.cf.dao.common.pojo.CFObject;
import com.ibm.cf.dao.event.EventDAO;
import com.ibm.cf.dao.event.pojo.Event;
import com.ibm.cf.dao.group.GroupDAO;
import com.ibm.cf.dao.group.pojo.Group;
import com.ibm.cf.dao.object.PhysicalObjectDAO;
import com.ibm.cf.dao.object.pojo.PhysicalObject;
import com.ibm.cf.dao.party.PartyDAO;
import com.ibm.cf.dao.party.pojo.PartyPOJO;
import com.ibm.cf.dao.transaction.TransactionDAO;
import com.ibm.cf.dao.transaction.pojo.Transaction;
import com.ibm.cf.dao.utils.DAOInputException;
import com.ibm.icu.util.ULocale;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class PersistObjects extends FlowAction<AnalysisRequestContext>
{
  public static final String COPYRIGHT = 
      "\n\nLicensed Materials - Property of Example Vendor\n\nPID 5725-P56\n\n" +
          "(C) Copyright Example Vendor 2013, 2015  All Rights Reserved\n\n" +
          "US Government Users Restricted Rights - Use, duplication or\n" +
          "disclosure restricted by GSA ADP Schedule Contract with\n" +
          "Example Vendor.\n\n";

  /**
   * Class name passed to the logger's entering, exiting and reason-log calls so that entries name
   * this class.
   */
  private static final String CLS = PersistObjects.class.getName();
  private static final CFMLogger logger = 
    CFMLogger.getLogger(PersistObjects.class.getPackage().getName());
  
  /**
   * This method persists the objects, sets up the analysis request, and records basic
   * import statistics.
   */
  @Override
  public void run(AnalysisRequestContext requestContext) throws CFException
  {
    logger.entering(CLS, "run", requestContext);
    
    // recordCount counts only objects whose data was persisted and type objects that were passed
    // on; id-only and remote-key objects are added or deferred without being counted. errorCount
    // counts every rejected or failed object.
    long recordCount = 0;
    long errorCount = 0;
    
    // Save status counts in the data import object
    DataImportPOJO dataImport = requestContext.getDataImport();
    // Start time is stamped before any object is processed, so the import window covers all the
    // DAO calls below.
    dataImport.setImportStart(StringUtils.convertToISOFormat(System.currentTimeMillis()));
    
    // Both flags are false for any other import pattern, in which case the pattern checks below
    // are skipped and only the type check and persistence rules apply.
    boolean isInteractive = 
        ImportPattern.INTERACTIVE.equals(requestContext.getAnalysisRequest().getImportPattern());
    boolean isBatch = ImportPattern.BATCH.equals(requestContext.getAnalysisRequest().getImportPattern());
    
    // Raw list of submitted entries; the cast inside the loop relies on every element being a
    // SubmittedObject.
    List messageData = requestContext.getAnalysisRequest().getMessageData();
    // Collects submitted objects that carry a remote key and no data; it is set on the context
    // after the loop only when non-empty.
    List remoteKeys = new ArrayList();
    
    if (messageData != null) { // Should not be null, but just in case
      for (Iterator it = messageData.iterator(); it.hasNext(); /*empty*/) {
        SubmittedObject object = (SubmittedObject) it.next();
        
        // Perform some validation on the submitted object based on the
        // configured import pattern.
        if (isBatch) {
          // Batch imports carry references only, so any inline data rejects the object.
          if (object.getObjectData() != null) {
            errorCount++;
            logBadRequest(CFReason.AD_BATCH_HAS_DATA, object, null);
            continue;
          }
          else if ( !((object.getObjectId() != null && object.getSystemId() != null &&
              object.getRemoteKey() == null) ||
              (object.getRemoteKey() != null && object.getSystemId() != null &&
                  object.getObjectId() == null))) {
            // Key rule shared by batch objects and by interactive objects without data: exactly
            // one of two key sets must be present. That is either object id plus system id with no
            // remote key, or remote key plus system id with no object id. For example, an object
            // id and a system id with a null remote key passes. An object id and a remote key both
            // set fails, and a system id alone fails.
            errorCount++;
            logBadRequest(CFReason.AD_OBJECT_NO_KEYS, object, null);
            continue;
          }
        }
        else if (isInteractive) {
          // Interactive objects may carry inline data, but then they must carry no object id,
          // system id or remote key at all.
          if (object.getObjectData() != null) {
            if (object.getObjectId() != null || object.getSystemId() != null || object.getRemoteKey() != null) {
              errorCount++;
              logBadRequest(CFReason.AD_INTERACTIVE_OBJECT_HAS_KEYS, object, null);
              continue;
            }
          }
          else if ( !((object.getObjectId() != null && object.getSystemId() != null &&
              object.getRemoteKey() == null) ||
              (object.getRemoteKey() != null && object.getSystemId() != null &&
                  object.getObjectId() == null))) {
            errorCount++;
            logBadRequest(CFReason.AD_OBJECT_NO_KEYS, object, null);
            continue;
          }
        }

        // Validate the object type
        if ((object.getRemoteKey() == null) && (object.getObjectType() == null)) {
          // The type may be omitted only when a remote key is given; every other object needs a
          // type to drive the switch or to be passed on by id.
          errorCount++;
          logBadRequest(CFReason.AD_SUBMITTED_OBJECT_MISSING_TYPE, object, null);
          continue;
        }

        try {
          // Three paths follow: inline data is upserted and added by type, a remote key defers the
          // object, and otherwise the object id and system id are passed on as given.
          CFObject obj = object.getObjectData();
          if (obj != null) {
            // The object data was supplied
            switch (object.getObjectType()) {
            // Each entity case follows the same steps. It checks that the data's class matches the
            // declared type and upserts the data with the default locale. It then adds a message
            // object built from the entity's id and system id, the fixed type and the entity
            // itself. These ids are read from the entity after the upsert, not from the submitted
            // keys.
            case PARTY:
              if (obj instanceof PartyPOJO) {
                PartyPOJO party = (PartyPOJO) obj;
                // Must do a "upsert" here for interactive. That is, data
                // doesn't matter if there already.
                PartyDAO.insertOrUpdate(ULocale.getDefault(), party);
                
                // Add the party to the analysis request context
                com.ibm.cf.analysis.message.Object obj2 =
                    new com.ibm.cf.analysis.message.Object();
                obj2.setObjectID(party.getId());
                obj2.setSystemId(party.getSystemId());
                obj2.setObjectType(ObjectType.PARTY);
                obj2.setObjectData(party);
                
                // Appending here is what makes the object visible to later steps;
                // PostPublishObjects builds its publish list from this same message-data list.
                requestContext.getMessageData().add(obj2);
                recordCount++;
              }
              else {
                // A declared type that does not match the data's class is rejected; the continue
                // inside the switch moves on to the next submitted object.
                errorCount++;
                logBadRequest(CFReason.AD_AR_MISMATCHING_OBJECT_TYPE, object, null);
                continue;
              }
              break;
            case ACCOUNT:
              if (obj instanceof Account) {
                Account account = (Account) obj;
                AccountDAO.insertOrUpdate(ULocale.getDefault(), account);
                
                // Add the account to the analysis request context
                com.ibm.cf.analysis.message.Object obj2 =
                    new com.ibm.cf.analysis.message.Object();
                obj2.setObjectID(account.getId());
                obj2.setSystemId(account.getSystemId());
                obj2.setObjectType(ObjectType.ACCOUNT);
                obj2.setObjectData(account);
                requestContext.getMessageData().add(obj2);
                recordCount++;
              }
              else {
                errorCount++;
                logBadRequest(CFReason.AD_AR_MISMATCHING_OBJECT_TYPE, object, null);
                continue;
              }
              break;
            case GROUP:
              if (obj instanceof Group) {
                Group group = (Group) obj;
                GroupDAO.insertOrUpdate(ULocale.getDefault(), group);
                
                // Add the group to the analysis request context
                com.ibm.cf.analysis.message.Object obj2 =
                    new com.ibm.cf.analysis.message.Object();
                obj2.setObjectID(group.getId());
                obj2.setSystemId(group.getSystemId());
                obj2.setObjectType(ObjectType.GROUP);
                obj2.setObjectData(group);
                requestContext.getMessageData().add(obj2);
                recordCount++;
              }
              else {
                errorCount++;
                logBadRequest(CFReason.AD_AR_MISMATCHING_OBJECT_TYPE, object, null);
                continue;
              }
              break;
            case PHYSICAL_OBJECT:
              if (obj instanceof PhysicalObject) {
                PhysicalObject physObj = (PhysicalObject) obj;
                PhysicalObjectDAO.insertOrUpdate(ULocale.getDefault(), physObj);
                
                // Add the physObj to the analysis request context
                com.ibm.cf.analysis.message.Object obj2 =
                    new com.ibm.cf.analysis.message.Object();
                obj2.setObjectID(physObj.getId());
                obj2.setSystemId(physObj.getSystemId());
                obj2.setObjectType(ObjectType.PHYSICAL_OBJECT);
                obj2.setObjectData(physObj);
                requestContext.getMessageData().add(obj2);
                recordCount++;
              }
              else {
                errorCount++;
                logBadRequest(CFReason.AD_AR_MISMATCHING_OBJECT_TYPE, object, null);
                continue;
              }
              break;
            case EVENT:
              if (obj instanceof Event) {
                Event event = (Event) obj;
                EventDAO.insertOrUpdate(ULocale.getDefault(), event);
                
                // Add the event to the analysis request context
                com.ibm.cf.analysis.message.Object obj2 =
                    new com.ibm.cf.analysis.message.Object();
                obj2.setObjectID(event.getId());
                obj2.setSystemId(event.getSystemId());
                obj2.setObjectType(ObjectType.EVENT);
                obj2.setObjectData(event);
                requestContext.getMessageData().add(obj2);
                recordCount++;
              }
              else {
                errorCount++;
                logBadRequest(CFReason.AD_AR_MISMATCHING_OBJECT_TYPE, object, null);
                continue;
              }
              break;
            case TRANSACTION:
              if (obj instanceof Transaction) {
                Transaction trans = (Transaction) obj;
                TransactionDAO.insertOrUpdate(ULocale.getDefault(), trans);
                
                // Add the trans to the analysis request context
                com.ibm.cf.analysis.message.Object obj2 =
                    new com.ibm.cf.analysis.message.Object();
                obj2.setObjectID(trans.getId());
                obj2.setSystemId(trans.getSystemId());
                obj2.setObjectType(ObjectType.TRANSACTION);
                obj2.setObjectData(trans);
                requestContext.getMessageData().add(obj2);
                recordCount++;
              }
              else {
                errorCount++;
                logBadRequest(CFReason.AD_AR_MISMATCHING_OBJECT_TYPE, object, null);
                continue;
              }
              break;
            // Type objects are not persisted even when data is supplied. Only the submitted object
            // id, system id and type are forwarded, and each one is counted as a record.
            case ACCOUNT_TYPE:
            case EVENT_TYPE:
            case PHYS_OBJECT_TYPE:
            case TRANSACTION_TYPE:
              {
                // Type objects are passed on by their id information only
                com.ibm.cf.analysis.message.Object obj2 =
                    new com.ibm.cf.analysis.message.Object();
                obj2.setObjectID(object.getObjectId());
                obj2.setSystemId(object.getSystemId());
                obj2.setObjectType(object.getObjectType());
                requestContext.getMessageData().add(obj2);
                recordCount++;
              }
              break;
            // Any other object type with data is counted as an error, with no log entry and no
            // persistence.
            default:
              errorCount++;
              break;
            }
          }
          else if (object.getRemoteKey() != null) {
            // Deferred objects are neither added to message data nor counted.
            remoteKeys.add(object);
            // Will be resolved later on
          }
          else {
            // The object data wasn't supplied, just the id information. So just
            // add it to the request context as is.
            com.ibm.cf.analysis.message.Object obj2 =
                new com.ibm.cf.analysis.message.Object();
            // Unlike the typed branches, this pass-through does not increment recordCount.
            obj2.setObjectID(object.getObjectId());
            obj2.setSystemId(object.getSystemId());
            obj2.setObjectType(object.getObjectType());
            requestContext.getMessageData().add(obj2);
          }
        }
        catch (DAOInputException e) {
          // Prefers the exception's reason, formatted with its arguments in the default locale,
          // and falls back to the exception's own localized message when no reason is set. Either
          // way the object's data, not the submitted wrapper, is marshalled for the log.
          if (e.getReason() != null) {
            logBadRequest(CFReason.AD_OBJ_PERSISTENCE_FAILED, object.getObjectData(),
                e.getReason().getLocalizedMessage(Locale.getDefault(), e.getArgs()));
          }
          else {
            logBadRequest(CFReason.AD_OBJ_PERSISTENCE_FAILED, object.getObjectData(),
                e.getLocalizedMessage());
          }
          errorCount++;
        }
        catch (Exception e) {
          // Any other failure, from a DAO or while building the message object, is logged the same
          // way and counted, and processing continues with the next object.
          logBadRequest(CFReason.AD_OBJ_PERSISTENCE_FAILED, object.getObjectData(),
              e.getLocalizedMessage());
          errorCount++;
        }
      }
    }
    
    // Leaves the context's remote keys untouched when nothing was deferred.
    if (remoteKeys.size() > 0) {
      requestContext.setRemoteKeys(remoteKeys);
    }
    
    // The pattern value is read here without a null check, so the analysis request must carry an
    // import pattern.
    dataImport.setDataImportPattern(
        requestContext.getAnalysisRequest().getImportPattern().value());
    // For example, 5 submitted objects with 3 persisted parties, 1 mismatched type and 1 id-only
    // object give errorCount 1 and recordCount 3. The id-only object appears in neither count.
    dataImport.setErrorCount(errorCount);
    dataImport.setRecordCount(recordCount);
    // The end time uses the Timestamp overload of convertToISOFormat, while the start time was
    // converted from raw milliseconds.
    dataImport.setImportEnd(
        StringUtils.convertToISOFormat(new Timestamp(System.currentTimeMillis())));

    logger.exiting(CLS, "run");
  }
  
  /**
   * Logs a rejection under the given reason with two message arguments: the content marshalled to
   * XML, and the error text or an empty string when ex is null.
   */
  private void logBadRequest(CFReason reason, Object content, String ex) {
    String xml = null;
    try {
      // A marshalling failure of any kind is swallowed and leaves xml null, so logging a rejection
      // cannot abort the import loop.
      xml = CFXmlObject.marshal(content);
      if (xml != null) {
        // Renames every occurrence of submittedObject so the logged XML shows the element as
        // messageData.
        xml = xml.replace("submittedObject", "messageData");
      }
    }
    catch (Throwable t) {
      // don't really care
    }
    // Entries are attributed to the run method whatever the caller.
    reason.log(new String[] {xml, ex == null ? "" : ex}, logger, CLS, "run");
  }
}
