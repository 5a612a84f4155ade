/*
 * Defines a document class for industry use cases as a subclass of the object store's Document
 * class. Its localized names, description and symbolic name come from CFMetadataConstants. It
 * attaches six class properties built from property templates that other definitions put in the
 * shared cache, so those templates, including deploy status, deploy results and autodeploy list,
 * must be created first. The new class definition is queued in the UpdatingBatch and returned.
 */
package com.ibm.cf.filenet.p8.definition;

import com.filenet.api.admin.DocumentClassDefinition;
import com.filenet.api.admin.PropertyTemplate;
import com.filenet.api.collection.PropertyDefinitionList;
import com.filenet.api.core.Factory;
import com.filenet.api.core.IndependentlyPersistableObject;
import com.filenet.api.core.ObjectStore;
import com.filenet.api.core.UpdatingBatch;
import com.ibm.cf.filenet.p8.util.CFMetadataConstants;

import java.util.Map;

/**
 * DocumentTypeCFIndustryUseCase is used to store information about a specific Industry Use Case for Counter Fraud<br>
 *
 */
public class DocumentTypeCFIndustryUseCase implements ObjectDefinition {
	public static String copyrights = "Licensed Materials -- Property of Examplesoft\n(c) Copyright Examplesoft Corp. 2014\nUS Government Users Restricted Rights -Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Examplesoft Corp.";
	public final static String NAME = "PropertyTemplate.DocTypeCFIndusryUseCase";

	@Override
	public String getName() {
		return NAME;
	}

	@Override
	public IndependentlyPersistableObject create(ObjectStore os, UpdatingBatch updatingBatch, Map<String, IndependentlyPersistableObject> cache) {
		// Fetching the Document class and calling createSubclass gives a new, unsaved class
		// definition derived from Document.
		DocumentClassDefinition classDefinition = (DocumentClassDefinition) Factory.DocumentClassDefinition.fetchInstance(os, "Document", null).createSubclass();
		
		classDefinition.set_DescriptiveTexts(LocalizedHelper.createLocalizedStringList(CFMetadataConstants.DT_INFO.DT_CF_INDUSTRY_USECASE.getDescKey(),
					CFMetadataConstants.DT_INFO.DT_CF_INDUSTRY_USECASE.getDescValue()));
		classDefinition.set_DisplayNames(LocalizedHelper.createLocalizedStringList(CFMetadataConstants.DT_INFO.DT_CF_INDUSTRY_USECASE.getNameKey(),
					CFMetadataConstants.DT_INFO.DT_CF_INDUSTRY_USECASE.getNameValue()));
		classDefinition.set_SymbolicName(CFMetadataConstants.DT_INFO.DT_CF_INDUSTRY_USECASE.getSymbolicName());
		PropertyDefinitionList propertiesDef = classDefinition.get_PropertyDefinitions();
		
		// Some cache keys are literal strings and others come from NAME constants. Each must match
		// the key its template was cached under. A missing entry makes cache.get return null, and
		// createClassProperty then throws a NullPointerException.
		propertiesDef.add(((PropertyTemplate)cache.get("PropertyTemplate.CFVersion")).createClassProperty());
		propertiesDef.add(((PropertyTemplate)cache.get(PropertyTemplateCFDeployStatus.NAME)).createClassProperty());
		propertiesDef.add(((PropertyTemplate)cache.get("PropertyTemplate.CFDeployUser")).createClassProperty());
		propertiesDef.add(((PropertyTemplate)cache.get(PropertyTemplateCFDeployResults.NAME)).createClassProperty());
		propertiesDef.add(((PropertyTemplate)cache.get("PropertyTemplate.CFDeployTimestamp")).createClassProperty());
		propertiesDef.add(((PropertyTemplate)cache.get(PropertyTemplateCFAutodeployList.NAME)).createClassProperty());
		
		// The class is queued, not saved, and the added property definitions go with it when the
		// batch is committed.
		updatingBatch.add(classDefinition, null);
		return classDefinition;
	} 
}
