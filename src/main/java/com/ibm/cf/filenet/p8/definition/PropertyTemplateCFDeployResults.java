/*
 * Defines an optional, multi-valued string property template for deploy results, with each value
 * up to 1024 characters. Its localized name and description come from CFMetadataConstants. It
 * matches the autodeploy list template except that its values stay writable after checkin. The
 * template is queued in the UpdatingBatch and returned, and DocumentTypeCFIndustryUseCase reads it
 * from the cache under NAME.
 */
package com.ibm.cf.filenet.p8.definition;

import com.filenet.api.admin.PropertyTemplateString;
import com.filenet.api.constants.Cardinality;
import com.filenet.api.constants.PropertySettability;
import com.filenet.api.core.Factory;
import com.filenet.api.core.IndependentlyPersistableObject;
import com.filenet.api.core.ObjectStore;
import com.filenet.api.core.UpdatingBatch;
import com.ibm.cf.filenet.p8.util.CFMetadataConstants;

import java.util.Map;

public class PropertyTemplateCFDeployResults implements ObjectDefinition {
	public static String copyrights = "Licensed Materials -- Property of Examplesoft\n(c) Copyright Examplesoft Corp. 2014\nUS Government Users Restricted Rights -Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Examplesoft Corp.";
	public final static String NAME = "PropertyTemplate.CFDeployResults";
	
	@Override
	public String getName() {
		return NAME;
	}


	@Override
	public IndependentlyPersistableObject create(ObjectStore os, UpdatingBatch updatingBatch,
			Map<String, IndependentlyPersistableObject> cache) {
		String defVal = null;
		PropertyTemplateString propertyTemplate = Factory.PropertyTemplateString.createInstance(os);
		// LIST cardinality allows several result entries on one document.
		propertyTemplate.set_Cardinality(Cardinality.LIST);
		propertyTemplate.set_MaximumLengthString(1024);
		propertyTemplate.set_DescriptiveTexts(LocalizedHelper.createLocalizedStringList(CFMetadataConstants.PT_INFO.PT_DEPLOY_RESULTS.getDescKey(),
				CFMetadataConstants.PT_INFO.PT_DEPLOY_RESULTS.getDescValue()));
		propertyTemplate.set_DisplayNames(LocalizedHelper.createLocalizedStringList(CFMetadataConstants.PT_INFO.PT_DEPLOY_RESULTS.getNameKey(),
				CFMetadataConstants.PT_INFO.PT_DEPLOY_RESULTS.getNameValue()));
		propertyTemplate.set_IsValueRequired(Boolean.FALSE);
		propertyTemplate.set_SymbolicName(CFMetadataConstants.PT_INFO.PT_DEPLOY_RESULTS.getSymbolicName());
		// READ_WRITE lets the values change after checkin as well, whereas the autodeploy list is
		// fixed at checkin.
		propertyTemplate.set_Settability(PropertySettability.READ_WRITE);
		propertyTemplate.set_PropertyDisplayCategory("Examplesoft Counter Fraud Management");
		updatingBatch.add(propertyTemplate, null);
		return propertyTemplate;
	}
}
