/*
 * Defines a single-valued string property template for the deploy status, limited to the choice
 * list that ChoiceListDeployStatus created and cached under its NAME, so that definition has to
 * run first. The template is optional, defaults to "New" and stays writable after checkin. It is
 * queued in the UpdatingBatch and returned, and DocumentTypeCFIndustryUseCase picks it up from the
 * cache under this class's NAME.
 */
package com.ibm.cf.filenet.p8.definition;

import com.filenet.api.admin.ChoiceList;
import com.filenet.api.admin.PropertyTemplateString;
import com.filenet.api.constants.Cardinality;
import com.filenet.api.constants.PropertySettability;
import com.filenet.api.core.Factory;
import com.filenet.api.core.IndependentlyPersistableObject;
import com.filenet.api.core.ObjectStore;
import com.filenet.api.core.UpdatingBatch;
import com.ibm.cf.filenet.p8.util.CFMetadataConstants;

import java.util.Map;

public class PropertyTemplateCFDeployStatus implements ObjectDefinition {
	public static String copyrights = "Licensed Materials -- Property of Examplesoft\n(c) Copyright Examplesoft Corp. 2014\nUS Government Users Restricted Rights -Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Examplesoft Corp.";
	public final static String NAME = "PropertyTemplate.CFDeployStatus";
	
	@Override
	public String getName() {
		return NAME;
	}


	@Override
	public IndependentlyPersistableObject create(ObjectStore os, UpdatingBatch updatingBatch,
			Map<String, IndependentlyPersistableObject> cache) {
		String defVal = null;
		PropertyTemplateString propertyTemplate = Factory.PropertyTemplateString.createInstance(os);
		propertyTemplate.set_Cardinality(Cardinality.SINGLE);
		// The cached object is cast to the administrative ChoiceList. If the cache has no entry
		// under that key, the template gets a null choice list.
		propertyTemplate.set_ChoiceList((ChoiceList) cache.get(ChoiceListDeployStatus.NAME));
		propertyTemplate.set_DescriptiveTexts(LocalizedHelper.createLocalizedStringList(CFMetadataConstants.PT_INFO.PT_DEPLOY_STATUS.getDescKey(),
				CFMetadataConstants.PT_INFO.PT_DEPLOY_STATUS.getDescValue()));
		propertyTemplate.set_DisplayNames(LocalizedHelper.createLocalizedStringList(CFMetadataConstants.PT_INFO.PT_DEPLOY_STATUS.getNameKey(),
				CFMetadataConstants.PT_INFO.PT_DEPLOY_STATUS.getNameValue()));
		propertyTemplate.set_IsValueRequired(Boolean.FALSE);
		// "New" equals the first stored value in ChoiceListDeployStatus, so the default is a valid
		// choice, and changing only one of them would break that match.
		propertyTemplate.set_PropertyDefaultString("New");		
		propertyTemplate.set_SymbolicName(CFMetadataConstants.PT_INFO.PT_DEPLOY_STATUS.getSymbolicName());
		propertyTemplate.set_Settability(PropertySettability.READ_WRITE);
		propertyTemplate.set_PropertyDisplayCategory("Examplesoft Counter Fraud Management");
		updatingBatch.add(propertyTemplate, null);
		return propertyTemplate;
	}
}
