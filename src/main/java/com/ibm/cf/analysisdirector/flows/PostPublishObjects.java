/*
 * Sends the ids of the objects gathered in the request context's message data to a publish request
 * queue as one text message, unless a system property disables publishing. Each message-data entry
 * becomes a PublishObjectInputData with its system id, object id and type, and nothing is sent
 * when the list is empty. The send runs in a JMS session that is committed on success and rolled
 * back on failure. The producer, session and connection are closed afterwards. CFExceptions pass
 * through unchanged, while any other failure is wrapped as UNKNOWN_ERROR.
 */
package com.ibm.cf.analysisdirector.flows;

import com.ibm.cf.CFException;
import com.ibm.cf.CFMLogger;
import com.ibm.cf.CFReason;
import com.ibm.cf.analysisdirector.AnalysisRequestContext;
import com.ibm.cf.common.util.JmsUtils;
import com.ibm.cf.common.util.QueueConnectionManager;
import com.ibm.cf.publish.pojo.PublishInputObjects;
import com.ibm.cf.publish.pojo.PublishObjectInputData;

import java.util.ArrayList;
import java.util.List;

import javax.jms.Connection;
import javax.jms.MessageProducer;
import javax.jms.Session;

public class PostPublishObjects extends FlowAction<AnalysisRequestContext>
{
  public static final String COPYRIGHT = 
      "\n\nLicensed Materials - Property of Example Vendor\n\nPID 5725-P56\n\n" +
          "(C) Copyright Example Vendor 2013, 2015  All Rights Reserved\n\n" +
          "US Government Users Restricted Rights - Use, duplication or\n" +
          "disclosure restricted by GSA ADP Schedule Contract with\n" +
          "Example Vendor.\n\n";

  private static final String CLS = PostPublishObjects.class.getName();
  private static final CFMLogger logger = 
    CFMLogger.getLogger(PostPublishObjects.class.getPackage().getName());
  
  /**
   * Read once when the class loads. Boolean.parseBoolean yields true only for "true" in any letter
   * case, so any other value disables publishing, and an unset property keeps it enabled.
   */
  private static final boolean doPublish = 
      Boolean.parseBoolean(System.getProperty("cf.publish.objects", "true"));
  
  @Override
  public void run(AnalysisRequestContext requestContext) throws CFException
  {
    logger.entering(CLS, "run", requestContext);
    
    if (doPublish) {
      try {
        // Create a collection of PublishObjectInputData to embed in the
        // PublishInputObjects for sending to the publisher. This will be
        // the same list of object id's as the analysis request context 
        // gets from persistObjects.
        PublishInputObjects objects = new PublishInputObjects();
        // The list is placed in the wrapper before it is filled, so the additions below show up in
        // objects.getObjects().
        List list = new ArrayList();
        objects.setObjects(list);
        
        // Only ids and types are copied, not object data; remote-key objects deferred by
        // PersistObjects are not in this list.
        for (com.ibm.cf.analysis.message.Object obj : requestContext.getMessageData()) {
          PublishObjectInputData data = new PublishObjectInputData();
          data.setSystemId(obj.getSystemId());
          data.setId(obj.getObjectID());
          data.setType(obj.getObjectType());
          list.add(data);
        }
        
        // Avoids opening a queue connection when there is nothing to publish.
        if (objects.getObjects().size() > 0) {
          // Build the PublishMessage to send to the publisher
          Connection connection = null;
          Session session = null;
          MessageProducer producer = null;
          try {
            connection = QueueConnectionManager.createConnection();
            session = QueueConnectionManager.createSession(connection);
            javax.jms.Queue queue = 
                QueueConnectionManager.getQueue("/CF.PUBLISH.REQUEST", true);
            producer = session.createProducer(queue);
            producer.send(
                session.createTextMessage(toString(objects)));
            // The commit follows the send; a failure anywhere from creating the connection onward
            // goes to the rollback below instead.
            QueueConnectionManager.commitSession(session);
          }
          catch (Exception e) {
            // The session is still null here if creating the connection or session failed, and
            // that null is what rollbackSession receives.
            QueueConnectionManager.rollbackSession(session);
            // Rethrown so that the outer handlers pass a CFException through or wrap anything
            // else.
            throw e; // Propagate up to main handler
          }
          finally {
            // Closed in reverse order of creation; any of the three may be null when setup stopped
            // partway.
            JmsUtils.close(producer);
            JmsUtils.close(session);
            JmsUtils.close(connection);
          }
        }
      }
      catch (CFException e) {
        logger.throwing(CLS, "run", e);
        throw e;
      }
      catch (Exception e) {
        // Wrapped with the failure's message and logged, while the trace entry records the
        // original exception.
        CFException e2 = new CFException(CFReason.UNKNOWN_ERROR,
            new Object[] { e.getLocalizedMessage() }, e);
        e2.log(logger, CLS, "run");
        logger.throwing(CLS, "run", e);
        throw e2;
      }
    }
    logger.exiting(CLS, "run");
  }
}
