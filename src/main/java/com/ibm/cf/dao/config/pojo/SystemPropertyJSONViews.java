/*
 * Empty marker classes naming the Jackson views that SystemPropertyPOJO's getters are tagged with.
 */
package com.ibm.cf.dao.config.pojo;

public class SystemPropertyJSONViews {


	public static class RecordView {}
	public static class CreateView {}
	public static class UpdateView {}
}
