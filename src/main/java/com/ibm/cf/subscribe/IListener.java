/*
 * The contract between subscribers and the submission side. A subscriber hands over built events
 * one at a time, as a batch, or with an outside alert stereotype that the listener translates
 * through its map.
 */
package com.ibm.cf.subscribe;

import com.ibm.cf.dao.event.pojo.Event;

import java.util.List;
import java.util.Map;

/**
 * Receives the events a subscriber makes of outside notifications and submits them for analysis.
 */
public interface IListener {
	/** Alert stereotypes of the outside system mapped to event stereotypes, per the subscription's alerts. */
	Map<String, String> getExternalAlertStereotypeToCounterFraudStereotypeMap();

	/** Submits the event with its type set to the event stereotype the alert stereotype maps to. */
	boolean processNotification(Event event, String alertStereotype);

	/** Submits the events in one interactive analysis request; true when none failed. */
	boolean processNotification(List<Event> eventList);

	/**
	 * Submits a single event as it is, with no stereotype translation; AbstractSubscriber passes
	 * its result on, false meaning not submitted.
	 */
	boolean processNotification(Event event);
}
