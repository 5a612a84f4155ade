/*
 * Holds one subscription: id, name, description, target, an init string, an audit value and its
 * alert entries, each a SubscribeAlertPOJO that carries the same subscribe_id.
 */
package com.ibm.cf.dao.config.pojo;

import java.util.List;

public class SubscribePOJO {

	private Long subscribe_id;
	private String name;
	private String description;
	private String subscribe_target;
	private String init_string;
	/**
	 * A boxed Integer, so an unset audit stays null instead of 0.
	 */
	private Integer audit;
	/**
	 * Has no initial list: until set, getSubscribe_alerts returns null, so callers must check
	 * before iterating.
	 */
	private List<SubscribeAlertPOJO> subscribe_alerts;

	public Long getSubscribe_id() { return subscribe_id; }
	public void setSubscribe_id(Long subscribe_id) { this.subscribe_id = subscribe_id; }
	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public String getDescription() { return description; }
	public void setDescription(String description) { this.description = description; }
	public String getSubscribe_target() { return subscribe_target; }
	public void setSubscribe_target(String subscribe_target) { this.subscribe_target = subscribe_target; }
	public String getInit_string() { return init_string; }
	public void setInit_string(String init_string) { this.init_string = init_string; }
	public Integer getAudit() { return audit; }
	public void setAudit(Integer audit) { this.audit = audit; }
	public List<SubscribeAlertPOJO> getSubscribe_alerts() { return subscribe_alerts; }
	public void setSubscribe_alerts(List<SubscribeAlertPOJO> subscribe_alerts) { this.subscribe_alerts = subscribe_alerts; }
}
