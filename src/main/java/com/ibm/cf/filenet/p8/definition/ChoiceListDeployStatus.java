/*
 * Defines the choice list of deploy states used by the deploy status property template.
 * getChoiceListForDeployStatus builds a collection of six string choices, each pairing a stored
 * value with localized display names from LocalizedHelper. create wraps that collection in an
 * administrative ChoiceList object, queues it in the UpdatingBatch and returns it.
 * PropertyTemplateCFDeployStatus later looks this object up in the cache under NAME, so this list
 * has to be created and cached before that template.
 */
package com.ibm.cf.filenet.p8.definition;

import com.filenet.api.admin.Choice;
import com.filenet.api.collection.ChoiceList;
import com.filenet.api.collection.LocalizedStringList;
import com.filenet.api.constants.ChoiceType;
import com.filenet.api.constants.TypeID;
import com.filenet.api.core.Factory;
import com.filenet.api.core.IndependentlyPersistableObject;
import com.filenet.api.core.ObjectStore;
import com.filenet.api.core.UpdatingBatch;

import java.util.Map;

/**
 * ChoiceListDeployStatus
 * String values for the deploy status of an industry use case
 *
 */
public class ChoiceListDeployStatus implements ObjectDefinition {
	public static String copyrights = "Licensed Materials -- Property of Examplesoft\n(c) Copyright Examplesoft Corp. 2014\nUS Government Users Restricted Rights -Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Examplesoft Corp.";
	public final static String NAME = "ChoiceList.CFDeployStatus";

	@Override
	public String getName() {
		return NAME;
	}

	/**
	 * Returns a new, unsaved collection on each call. The stored values here are what a deploy
	 * status property holds, and "New" must match the default set by
	 * PropertyTemplateCFDeployStatus.
	 */
	public static ChoiceList getChoiceListForDeployStatus(ObjectStore objectStore) {
		
		ChoiceList choiceList = Factory.Choice.createList();
		choiceList.add(createStringChoiceItem(objectStore, "New", LocalizedHelper.createLocalizedStringList("Choice_IUC_DeployStatus_New_displayName", "New")));
		// The stored value "Deployment in-progress" is hyphenated while its default text
		// "Deployment in progress" is not, so code comparing statuses must use the stored form.
		choiceList.add(createStringChoiceItem(objectStore, "Deployment in-progress", LocalizedHelper.createLocalizedStringList("Choice_IUC_DeployStatus_Deploying_displayName", "Deployment in progress")));
		choiceList.add(createStringChoiceItem(objectStore, "Deployment successful", LocalizedHelper.createLocalizedStringList("Choice_IUC_DeployStatus_Deployed_displayName", "Deployment successful")));
		choiceList.add(createStringChoiceItem(objectStore, "Deployment failed", LocalizedHelper.createLocalizedStringList("Choice_IUC_DeployStatus_FailedDeployed_displayName", "Deployment failed")));
		choiceList.add(createStringChoiceItem(objectStore, "Registration failed", LocalizedHelper.createLocalizedStringList("Choice_IUC_DeployStatus_FailedRegistered_displayName", "Registration failed")));
		choiceList.add(createStringChoiceItem(objectStore, "No autodeployable", LocalizedHelper.createLocalizedStringList("Choice_IUC_DeployStatus_NoAutodeployable_displayName", "No autodeployable")));

		
		return choiceList;
	}

	private static Choice createStringChoiceItem(ObjectStore objectStore, String choiceValue,
			LocalizedStringList localizedStringList) {
		Choice choiceString = Factory.Choice.createInstance(objectStore);
		choiceString.set_ChoiceStringValue(choiceValue);
		choiceString.set_DisplayNames(localizedStringList);
		// STRING matches the STRING data type set on the list in create, and the value is held in
		// ChoiceStringValue.
		choiceString.set_ChoiceType(ChoiceType.STRING);
		return choiceString;
	}

	@Override
	public IndependentlyPersistableObject create(ObjectStore os, UpdatingBatch updatingBatch,
			Map<String, IndependentlyPersistableObject> cache) {
		// The type is fully qualified because the imported ChoiceList is the collection returned
		// by getChoiceListForDeployStatus, not this persistable list.
		com.filenet.api.admin.ChoiceList choiceList = Factory.ChoiceList.createInstance(os);
		choiceList.set_ChoiceValues(getChoiceListForDeployStatus(os));
		choiceList.set_DataType(TypeID.STRING);
		choiceList.set_DescriptiveText("CF IUC Deploy Status States");
		choiceList.set_DisplayName("CF_IUC Deploy Status");
		// The list is only queued here and is not saved until the batch is committed, but it is
		// returned at once so dependents can reference it.
		updatingBatch.add(choiceList, null);
		return choiceList;
	}
}
