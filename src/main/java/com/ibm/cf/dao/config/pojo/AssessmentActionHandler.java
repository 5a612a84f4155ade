/*
 * Bean pairing a stereotype string with a handler string; neither value is checked or resolved
 * here.
 */
package com.ibm.cf.dao.config.pojo;

public class AssessmentActionHandler {

	private String stereotype;
	private String handler;

	public String getStereotype() { return stereotype; }
	public void setStereotype(String stereotype) { this.stereotype = stereotype; }
	public String getHandler() { return handler; }
	public void setHandler(String handler) { this.handler = handler; }
}
