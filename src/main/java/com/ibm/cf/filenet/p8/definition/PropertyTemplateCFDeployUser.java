/*
 * Builds the definition of a single-valued, optional, read-write string property template limited
 * to 128 characters. create makes the template through the object store factory and takes its
 * localized texts and symbolic name from the deploy-user entry of the metadata constants. It
 * queues the template on the caller's updating batch instead of saving it, so the template exists
 * only once that batch is executed.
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

/**
 * Deploy User property template.
 *
 */
public class PropertyTemplateCFDeployUser implements ObjectDefinition {
	
	public static String copyrights = "Licensed Materials -- Property of Contoso\n"
			+ "(c) Copyright Contoso Ltd. 2014\n"
			+ "US Government Users Restricted Rights "
			+ "-Use, duplication or disclosure restricted by GSA "
			+ "ADP Schedule Contract with Contoso Ltd.";

	public final static String NAME = "PropertyTemplate.CFDeployUser";
	
	@Override
	public String getName() {
		return NAME;
	}

	@Override
	public IndependentlyPersistableObject create(
			ObjectStore objectStore, UpdatingBatch batch,
			Map<String, IndependentlyPersistableObject> dependentItems) {
	
		IndependentlyPersistableObject persistableObj = null;
		
		PropertyTemplateString pt = 
				Factory.PropertyTemplateString.createInstance(objectStore);
		pt.set_Cardinality(Cardinality.SINGLE);
		// Values longer than 128 characters are rejected for this property.
		pt.set_MaximumLengthString(128);
		pt.set_DescriptiveTexts(LocalizedHelper
						.createLocalizedStringList(
								CFMetadataConstants.PT_INFO.PT_DEPLOY_USER.getDescKey(), 
								CFMetadataConstants.PT_INFO.PT_DEPLOY_USER.getDescValue()));
		pt.set_DisplayNames(LocalizedHelper
				.createLocalizedStringList(
						CFMetadataConstants.PT_INFO.PT_DEPLOY_USER.getNameKey(), 
						CFMetadataConstants.PT_INFO.PT_DEPLOY_USER.getNameValue()));
		// Optional, so objects may be stored without a user name.
		pt.set_IsValueRequired(false);
		pt.set_SymbolicName(CFMetadataConstants.PT_INFO.PT_DEPLOY_USER.getSymbolicName());
		// READ_WRITE allows the value to be updated whenever the object is saved.
		pt.set_Settability(PropertySettability.READ_WRITE);
		pt.set_PropertyDisplayCategory("Contoso Counter Fraud Management");
		batch.add(pt, null);
		// Returns the queued, still unsaved template instance.
		persistableObj = pt;

		return persistableObj;
	}
}
