/*
 * Pairs a status type with a message as one line of a deployment status report. The static get
 * builds a filled instance in one call, while the getters and setters keep it a plain bean.
 */
package com.ibm.cf.unpack.pojo;

public class DeploySystemStatusDetailPOJO {

	private String type;
	private String msg;

	public String getType() { return type; }
	public void setType(String type) { this.type = type; }
	public String getMsg() { return msg; }
	public void setMsg(String msg) { this.msg = msg; }

	/** A status line of the given type (ERROR, INFO, OK, ...) with its message. */
	public static DeploySystemStatusDetailPOJO get(String type, String msg) {
		DeploySystemStatusDetailPOJO d = new DeploySystemStatusDetailPOJO();
		d.type = type;
		d.msg = msg;
		return d;
	}
}
