/*
 * Marker class for the Jackson view that MappingElementPOJO and MappingElementRef are tagged with.
 */
package com.ibm.cf.dao.data_import.pojo;

public class MappingJSONViews {


	public static class GetView {}
}
