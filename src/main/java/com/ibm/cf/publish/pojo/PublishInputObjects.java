/*
 * Bean wrapping a list of PublishObjectInputData, stored as given and null until set.
 */
package com.ibm.cf.publish.pojo;

import java.util.List;

public class PublishInputObjects {

	private List<PublishObjectInputData> objects;

	public List<PublishObjectInputData> getObjects() { return objects; }
	public void setObjects(List<PublishObjectInputData> objects) { this.objects = objects; }
}
