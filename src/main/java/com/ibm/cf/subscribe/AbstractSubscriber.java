/*
 * Holds the subscription parameters and the listener that every concrete subscriber shares.
 * Subclasses read the subscription's id and initialization string through the wrapper and pass
 * each event they build to processNotification. The listener must be set before events arrive,
 * otherwise each one is dropped and reported as false.
 */
package com.ibm.cf.subscribe;

import com.ibm.cf.dao.event.pojo.Event;
import com.ibm.websphere.asynchbeans.Work;

/**
 * Base of the subscribers, the classes a subscription's target names: started as work of the
 * wm/subscribe work manager, each runs until release() and hands what it receives to its listener.
 */
public abstract class AbstractSubscriber implements Work {
	/**
	 * Null when built with the no-argument constructor and until setParamWrapper is called; the
	 * getters below then answer -1 and null.
	 */
	private SubscriberParams paramWrapper;
	private IListener iListener;

	public AbstractSubscriber() {
	}

	public AbstractSubscriber(SubscriberParams params) {
		this.paramWrapper = params;
	}

	public SubscriberParams getParamWrapper() {
		return paramWrapper;
	}

	public void setParamWrapper(SubscriberParams paramWrapper) {
		this.paramWrapper = paramWrapper;
	}

	public void setIListener(IListener iListener) {
		this.iListener = iListener;
	}

	/** The subscription id, or -1 without a subscription. */
	public long getSubscriberId() {
		// A null id inside the subscription is treated like a missing wrapper, so both give -1. A
		// wrapper that holds no subscription is assumed never to occur.
		return paramWrapper == null || paramWrapper.getSubscribePOJO().getSubscribe_id() == null ? -1
				: paramWrapper.getSubscribePOJO().getSubscribe_id();
	}

	/** The subscription's initialization string, or null. */
	public String getInitializationString() {
		return paramWrapper == null ? null : paramWrapper.getSubscribePOJO().getInit_string();
	}

	/** Hands one event to the listener; false without a listener or when it was not submitted. */
	protected boolean processNotification(Event event) {
		// Short-circuits on a null listener, so no call is made and the event is lost with false.
		return iListener != null && iListener.processNotification(event);
	}
}
