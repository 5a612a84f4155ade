/*
 * Declares how callers start, stop and query subscribers by subscription id. Start and stop report
 * their outcome as a CFReason instead of an exception, although stop may throw RestException.
 */
package com.ibm.cf.common.util;

import com.ibm.cf.CFReason;
import com.ibm.cf.dao.common.pojo.GenericTypePOJO;
import com.ibm.cf.rest.RestException;

import java.util.List;

/**
 * Local interface of the bean that runs the subscribers, bound at
 * ejblocal:com.ibm.cf.common.util.SubscribeBeanInterface.
 */
public interface SubscribeBeanInterface {
	/** Starts the subscriber of this subscription id; SUB_OK or the reason it did not start. */
	CFReason startSubscriber(Long subscriberId);

	/** Asks the running subscriber to stop; SUB_OK or the reason it was not running. */
	CFReason stopSubscriber(Long subscriberId) throws RestException;

	/** The work status of the subscriber, or null when it is not running. */
	GenericTypePOJO getStatus(Long subscriberId);

	List<GenericTypePOJO> getAllStatus();
}
