package com.ibm.cf.dao.config;

import com.ibm.cf.CFMLogger;
import com.ibm.cf.CFReason;
import com.ibm.cf.dao.common.pojo.GenericTypePOJO;
import com.ibm.cf.dao.config.pojo.SystemPropertyStereoTypePOJO;
import com.ibm.cf.dao.utils.DAOException;
import com.ibm.cf.mq.MQUtils;
import com.ibm.mq.MQException;
import com.ibm.mq.MQMessage;
import com.ibm.mq.pcf.MQCFH;
import com.ibm.mq.pcf.MQCFIN;
import com.ibm.mq.pcf.MQCFSL;
import com.ibm.mq.pcf.MQCFST;
import com.ibm.mq.pcf.PCFAgent;
import com.ibm.mq.pcf.PCFParameter;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

/**
 * DAO class used for providing queue manager related queries.
 */
public class QueueManagerDAO {

	public static final String COPYRIGHT = "\n\nLicensed Materials - Property of Example Vendor\n\nPID 5725-P56\n\n(C) Copyright Example Vendor 2013, 2015  All Rights Reserved\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nExample Vendor.\n\n";
	
	private static final String CLS = QueueManagerDAO.class.getName();
	private static final CFMLogger _logger = CFMLogger.getLogger(QueueManagerDAO.class.getPackage().getName());
	
	/**
	 *  Retrieves queues information from queue manager.
	 *  
	 * @return List of POJO(s)
	 * @throws DAOException
	 *             if the queue manager lookup fails
	 */
	public static List<GenericTypePOJO> getAllQueueReferences() throws DAOException {
		PCFAgent _agt = null;
		MQCFH _response = null;

		// Create a filter request to look for all queues (queue name "*", any queue type)
		PCFParameter[] myParms = { new MQCFST(2016, "*"), new MQCFIN(20, 1001) };

		List<GenericTypePOJO> queueRefs = new ArrayList<GenericTypePOJO>();

		// Saved before setupMQPath changes java.library.path, so finally can restore it whether or
		// not the lookup succeeds.
		String origianlPath = System.getProperty("java.library.path");
		try {
			// Change the path temporarily.
			MQUtils.setupMQPath(getMQHomePath(), origianlPath);

			// null here only means the CF.MQ.QMGR property is absent; getQueueManagerName has
			// already logged that.
			String queueManager = getQueueManagerName();
			if (queueManager == null) {
				// IF it ain't there, use the default.
				queueManager = "";
			}

			if (_logger.isLoggable(Level.FINER)) {
				_logger.fine("Checking Queue Manager name : " + queueManager);
			}

			// The agent is created only after the path is set up. From here on, finally must
			// disconnect it.
			_agt = new PCFAgent(queueManager);

			// Send the inquire queue names command and receive the responses
			MQMessage[] rr = null;
			rr = _agt.send(18, myParms);

			// Only the first response message is parsed, both for the reason code and for the name
			// list.
			if (rr != null) {
				_response = new MQCFH(rr[0]);
			}

			// Check for errors
			if (_response != null && _response.reason == 0) {
				MQCFSL qNameList = new MQCFSL(rr[0]);
				for (int i = 0; i < qNameList.strings.length; i++) {
					GenericTypePOJO _g = new GenericTypePOJO();
					// Ids are 1-based list positions, not MQ identifiers: the third name gets id
					// 3. Name and stereotype both hold the queue name.
					_g.setId(i + 1);
					_g.setName(qNameList.strings[i]);
					_g.setStereotype(qNameList.strings[i]);
					queueRefs.add(_g);
				}
			} else {
				if (_logger.isLoggable(Level.FINER)) {
					_logger.fine("Unable to connect to the queue manager to obtain the queues");
				}
				throw new DAOException(CFReason.QUEUE_MANAGER_LOOKUP_ERROR);
			}
		} catch (DAOException e) {
			// Rethrown as is, so the lookup error raised above is not logged a second time by the
			// generic branch.
			throw e;
		} catch (Exception e) {
			CFReason.QUEUE_MANAGER_LOOKUP_ERROR.log(null, e, _logger, CLS, "getAllQueueReferences");
			throw new DAOException(CFReason.QUEUE_MANAGER_LOOKUP_ERROR);
		} finally {
			// Restore the library path and close the agent.
			try {
				// The path is restored before disconnect, so it is put back even if disconnecting
				// throws. A disconnect failure replaces even a successful result with
				// QUEUE_MANAGER_LOOKUP_ERROR.
				System.setProperty("java.library.path", origianlPath);
				if (_agt != null) {
					_agt.disconnect();
				}
			} catch (MQException e) {
				CFReason.QUEUE_MANAGER_LOOKUP_ERROR.log(null, e, _logger, CLS, "getAllQueueReferences");
				throw new DAOException(CFReason.QUEUE_MANAGER_LOOKUP_ERROR);
			}
		}

		return queueRefs;
	}

	/**
	 * Retrieves queue manager name from system property table
	 * @return the queue manager name, or null if it is not configured
	 * @throws DAOException
	 *             if the property lookup fails
	 */
	public static String getQueueManagerName() throws DAOException {
		_logger.entering(CLS, "getQueueManagerName");
		
		// A missing property is not an error here. It is logged and null is returned, leaving the
		// caller to choose a default.
		SystemPropertyStereoTypePOJO q = SystemPropertyDAO.getSystemPropertyByStereoType("CF.MQ.QMGR");

		String queueManager = null;
		if (q == null) {
			// Property not found; log it and return null.
			CFReason.PROPERTY_NOT_FOUND.log(new String[] { "CF.MQ.QMGR" }, _logger, CLS, "getQueueManagerName");
		} else {
			queueManager = q.getValue();
		}
		
		_logger.exiting(CLS, "getQueueManagerName", queueManager);

		return queueManager;
	}

	/**
	 * Retrieves MQ path from system property table
	 * @return the MQ home path, or null if it is not configured
	 * @throws DAOException
	 *             if the property lookup fails
	 */
	public static String getMQHomePath() throws DAOException {
		_logger.entering(CLS, "getMQHomePath");

		// null is returned when CF.MQ.HOME is absent, and getAllQueueReferences passes that null
		// to MQUtils.setupMQPath unchanged.
		SystemPropertyStereoTypePOJO q = SystemPropertyDAO.getSystemPropertyByStereoType("CF.MQ.HOME");

		String mqPath = null;
		if (q == null) {
			// Property not found; log it and return null.
			CFReason.PROPERTY_NOT_FOUND.log(new String[] { "CF.MQ.HOME" }, _logger, CLS, "getMQHomePath");
		} else {
			mqPath = q.getValue();
		}

		_logger.exiting(CLS, "getMQHomePath", mqPath);

		return mqPath;
	}
}
