/*
 * Lists the case manager properties as constants, each with the property name looked up in the
 * configuration, a default as text and a required flag. Every required property has a null
 * default, so a missing one has no fallback. The optional ones default to "true", "10" and "5",
 * which callers must parse; an unset MAX_RELATED_CASES therefore yields "10". CF_J2C_AUTH_ALIAS is
 * optional and has no default, so it may read as null.
 */
package com.ibm.cf.casemgr.util;

/**
 * The system properties (CFCONFIG.SYSTEM_PROPS stereotypes) that configure the case manager
 * connection and the case data, with their defaults and whether they must be set.
 */
public class CFProperties {

	public enum CFProp {
		CE_URI("CF.ICM.CONN.CEURI", null, true),
		CF_J2C_AUTH_ALIAS("CF.ICM.CONN.J2CAlias", null, false),
		TARGET_OBJECT_STORES("CF.ICM.DATA.TargetObjectStores", null, true),
		SOLUTION_NAME("CF.ICM.DATA.SolutionName", null, true),
		SOLUTION_PREFIX("CF.ICM.DATA.SolutionPrefix", null, true),
		CASE_TYPE_UID("CF.ICM.DATA.CaseType", null, true),
		DOC_TYPE_UID("CF.ICM.DATA.DocumentType", null, true),
		CASE_NAME_PROP("CF.ICM.DATA.CaseName", null, true),
		CASE_DESC_PROP("CF.ICM.DATA.CaseDesc", null, true),
		CASE_SYSTEMKEY_PROP("CF.ICM.DATA.SystemKey", null, true),
		USE_CM_API_CACHE("CF.ICM.SYS.UseCMAPICache", "true", false),
		MAX_RELATED_CASES("CF.ICM.SYS.MaxRelatedCases", "10", false),
		CONSECUTIVE_FAILURE_THRESHOLD("CF.ICM.SYS.ConsecutiveFailureThreshold", "5", false);

		private final String propName;
		private final String defaultValue;
		private final boolean required;

		CFProp(String propName, String defaultValue, boolean required) {
			this.propName = propName;
			this.defaultValue = defaultValue;
			this.required = required;
		}

		public String getPropName() {
			return propName;
		}

		public String getDefaultValue() {
			return defaultValue;
		}

		public boolean isRequired() {
			return required;
		}
	}
}
