/*
 * Builds the definition of a single-valued, optional string property template of at most 16
 * characters. Its value can be set only before check-in. create makes the template through the
 * object store factory and reads its localized texts and symbolic name from the version entry of
 * the metadata constants. It queues the template on the caller's updating batch; nothing is
 * written until that batch is executed.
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

public class PropertyTemplateCFVersion implements ObjectDefinition {
	
	public static String copyrights = "Licensed Materials -- Property of Contoso\n"
			+ "(c) Copyright Contoso Ltd. 2014\n"
			+ "US Government Users Restricted Rights "
			+ "-Use, duplication or disclosure restricted by GSA "
			+ "ADP Schedule Contract with Contoso Ltd.";

	public final static String NAME = "PropertyTemplate.CFVersion";
	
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
		pt.set_DescriptiveTexts(LocalizedHelper
						.createLocalizedStringList(
								CFMetadataConstants.PT_INFO.PT_VERSION.getDescKey(), 
								CFMetadataConstants.PT_INFO.PT_VERSION.getDescValue()));
		pt.set_DisplayNames(LocalizedHelper
				.createLocalizedStringList(
						CFMetadataConstants.PT_INFO.PT_VERSION.getNameKey(), 
						CFMetadataConstants.PT_INFO.PT_VERSION.getNameValue()));
		pt.set_IsValueRequired(false);
		// Values are capped at 16 characters, so longer strings are rejected.
		pt.set_MaximumLengthString(16);
		pt.set_SymbolicName(CFMetadataConstants.PT_INFO.PT_VERSION.getSymbolicName());
		// Once an object is checked in, this value can no longer be changed.
		pt.set_Settability(PropertySettability.SETTABLE_ONLY_BEFORE_CHECKIN);
		pt.set_PropertyDisplayCategory("Contoso Counter Fraud Management"); 
		batch.add(pt, null);
		// Returns the queued, still unsaved template instance.
		persistableObj = pt;

		return persistableObj;
	}
}
