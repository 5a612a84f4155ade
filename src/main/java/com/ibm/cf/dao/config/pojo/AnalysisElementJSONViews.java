/*
 * Jackson @JsonView markers, where each chained view also includes every view it extends and
 * AssessmentActionsView stands alone.
 */
package com.ibm.cf.dao.config.pojo;

public class AnalysisElementJSONViews {


	public static class TerseView {}
	public static class SummaryView extends TerseView {}
	public static class DefaultArrayWithoutLookupView extends SummaryView {}
	public static class DefaultArrayView extends DefaultArrayWithoutLookupView {}
	public static class AssessmentActionsView {}
}
