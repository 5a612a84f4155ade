/*
 * Builds the definition of a single-valued, optional, read-write date-time property template.
 * create makes the template through the object store factory and fills in its localized
 * description, display name and symbolic name from the deploy-timestamp entry of the metadata
 * constants. It then queues the template on the caller's updating batch, so it reaches the object
 * store only when the caller executes that batch.
 */
package com.ibm.cf.filenet.p8.definition;

import com.filenet.api.admin.PropertyTemplateDateTime;
import com.filenet.api.constants.Cardinality;
import com.filenet.api.constants.PropertySettability;
import com.filenet.api.core.Factory;
import com.filenet.api.core.IndependentlyPersistableObject;
import com.filenet.api.core.ObjectStore;
import com.filenet.api.core.UpdatingBatch;
import com.ibm.cf.filenet.p8.util.CFMetadataConstants;

import java.util.Map;

public class PropertyTemplateCFDeployTimestamp implements ObjectDefinition {
	
	public static String copyrights = "Licensed Materials -- Property of Contoso\n"
			+ "(c) Copyright Contoso Ltd. 2014\n"
			+ "US Government Users Restricted Rights "
			+ "-Use, duplication or disclosure restricted by GSA "
			+ "ADP Schedule Contract with Contoso Ltd.";
	
	public final static String NAME = "PropertyTemplate.CFDeployTimestamp";
	
	@Override
	public String getName() {
		return NAME;
	}

	@Override
	public IndependentlyPersistableObject create(
			ObjectStore objectStore, UpdatingBatch batch,
			Map<String, IndependentlyPersistableObject> dependentItems) {
	
		IndependentlyPersistableObject persistableObj = null;

		PropertyTemplateDateTime pt = 
				Factory.PropertyTemplateDateTime.createInstance(objectStore);
		// SINGLE keeps one date per object rather than a list of dates.
		pt.set_Cardinality(Cardinality.SINGLE);
		pt.set_DescriptiveTexts(LocalizedHelper
						.createLocalizedStringList(
								CFMetadataConstants.PT_INFO.PT_DEPLOY_TIMESTAMP.getDescKey(), 
								CFMetadataConstants.PT_INFO.PT_DEPLOY_TIMESTAMP.getDescValue()));
		pt.set_DisplayNames(LocalizedHelper
				.createLocalizedStringList(
						CFMetadataConstants.PT_INFO.PT_DEPLOY_TIMESTAMP.getNameKey(), 
						CFMetadataConstants.PT_INFO.PT_DEPLOY_TIMESTAMP.getNameValue()));
		// Not required, so objects whose class uses this template may leave the value empty.
		pt.set_IsValueRequired(false);
		pt.set_SymbolicName(CFMetadataConstants.PT_INFO.PT_DEPLOY_TIMESTAMP.getSymbolicName());
		// READ_WRITE lets the value be changed at any time, not only before check-in.
		pt.set_Settability(PropertySettability.READ_WRITE);
		pt.set_PropertyDisplayCategory("Contoso Counter Fraud Management"); 
		batch.add(pt, null);
		
		// The returned template is the same unsaved instance that was queued on the batch.
		persistableObj = pt;
		
		return persistableObj;
	}
}
