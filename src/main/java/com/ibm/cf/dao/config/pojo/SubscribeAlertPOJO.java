/*
 * Holds one alert entry of a subscription: the owning subscription id, the alert type's id and
 * stereotype, and the id and stereotype of the event type it results in.
 */
package com.ibm.cf.dao.config.pojo;

public class SubscribeAlertPOJO {

	private Long subscribe_id;
	private Long alert_type_id;
	private String alert_stereotype;
	private Long resulting_event_type_id;
	private String resulting_event_stereotype;

	/**
	 * Accessor names keep the underscores of the fields, so bean-based mapping sees properties
	 * such as subscribe_id and alert_type_id.
	 */
	public Long getSubscribe_id() { return subscribe_id; }
	public void setSubscribe_id(Long subscribe_id) { this.subscribe_id = subscribe_id; }
	public Long getAlert_type_id() { return alert_type_id; }
	public void setAlert_type_id(Long alert_type_id) { this.alert_type_id = alert_type_id; }
	public String getAlert_stereotype() { return alert_stereotype; }
	public void setAlert_stereotype(String alert_stereotype) { this.alert_stereotype = alert_stereotype; }
	public Long getResulting_event_type_id() { return resulting_event_type_id; }
	public void setResulting_event_type_id(Long resulting_event_type_id) { this.resulting_event_type_id = resulting_event_type_id; }
	public String getResulting_event_stereotype() { return resulting_event_stereotype; }
	public void setResulting_event_stereotype(String resulting_event_stereotype) { this.resulting_event_stereotype = resulting_event_stereotype; }
}
