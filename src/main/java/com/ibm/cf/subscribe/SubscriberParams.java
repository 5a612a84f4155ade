/*
 * An immutable holder of the one subscription a subscriber is built for; AbstractSubscriber reads
 * the subscription's id and initialization string through it.
 */
package com.ibm.cf.subscribe;

import com.ibm.cf.dao.config.pojo.SubscribePOJO;

/**
 * The subscription a subscriber runs for.
 */
public class SubscriberParams {
	private final SubscribePOJO subscribePOJO;

	public SubscriberParams(SubscribePOJO subscribePOJO) {
		this.subscribePOJO = subscribePOJO;
	}

	public SubscribePOJO getSubscribePOJO() {
		return subscribePOJO;
	}
}
