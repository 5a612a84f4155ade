/*
 * Holds one allowed pairing of a deployment lookup type with a lookup value type, together with
 * the value type's stereotype, a comparison operator stereotype, a comparison value kept as text,
 * and two flags.
 */
package com.ibm.cf.dao.config.pojo;

public class ValidDeploymentValueLookupTypePOJO {

	/**
	 * Boxed ids, so an unset id is null rather than 0.
	 */
	private Long deploymentLookupTypeId;
	private Long deploymentLookupValueTypeId;
	private String deploymentValueTypeStereotype;
	private String comparisonOperatorStereotype;
	private String objectValueForComparison;
	private boolean isNumericValue;
	private boolean required;

	public Long getDeploymentLookupTypeId() { return deploymentLookupTypeId; }
	public void setDeploymentLookupTypeId(Long deploymentLookupTypeId) { this.deploymentLookupTypeId = deploymentLookupTypeId; }
	public Long getDeploymentLookupValueTypeId() { return deploymentLookupValueTypeId; }
	public void setDeploymentLookupValueTypeId(Long deploymentLookupValueTypeId) { this.deploymentLookupValueTypeId = deploymentLookupValueTypeId; }
	public String getDeploymentValueTypeStereotype() { return deploymentValueTypeStereotype; }
	public void setDeploymentValueTypeStereotype(String deploymentValueTypeStereotype) { this.deploymentValueTypeStereotype = deploymentValueTypeStereotype; }
	public String getComparisonOperatorStereotype() { return comparisonOperatorStereotype; }
	public void setComparisonOperatorStereotype(String comparisonOperatorStereotype) { this.comparisonOperatorStereotype = comparisonOperatorStereotype; }
	public String getObjectValueForComparison() { return objectValueForComparison; }
	public void setObjectValueForComparison(String objectValueForComparison) { this.objectValueForComparison = objectValueForComparison; }
	/**
	 * Named getIsNumericValue, so bean introspection sees a property called isNumericValue rather
	 * than numericValue; both flags default to false.
	 */
	public boolean getIsNumericValue() { return isNumericValue; }
	public void setIsNumericValue(boolean isNumericValue) { this.isNumericValue = isNumericValue; }
	public boolean getRequired() { return required; }
	public void setRequired(boolean required) { this.required = required; }
}
