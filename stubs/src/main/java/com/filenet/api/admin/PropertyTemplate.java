// Stands in for the content engine API: a property template, unique by symbolic name; it cannot be deleted while a class uses it.
package com.filenet.api.admin;

import com.filenet.api.collection.LocalizedStringList;
import com.filenet.api.constants.Cardinality;
import com.filenet.api.constants.PropertySettability;
import com.filenet.api.core.IndependentlyPersistableObject;
import com.filenet.api.core.ObjectStore;
import com.filenet.api.exception.EngineRuntimeException;
import com.filenet.api.exception.ExceptionCode;

import java.util.ArrayList;
import java.util.List;

public class PropertyTemplate extends IndependentlyPersistableObject {
	protected PropertyTemplate(ObjectStore os, String className) {
		super(os, className);
	}

	public void set_SymbolicName(String name) {
		getProperties().putValue("SymbolicName", name);
	}

	public String get_SymbolicName() {
		return getProperties().getStringValue("SymbolicName");
	}

	public void set_DisplayNames(LocalizedStringList names) {
		getProperties().putObjectValue("DisplayNames", names);
	}

	public void set_DescriptiveTexts(LocalizedStringList texts) {
		getProperties().putObjectValue("DescriptiveTexts", texts);
	}

	public void set_Cardinality(Cardinality cardinality) {
		getProperties().putObjectValue("Cardinality", cardinality);
	}

	public void set_IsValueRequired(Boolean required) {
		getProperties().putObjectValue("IsValueRequired", required);
	}

	public void set_Settability(PropertySettability settability) {
		getProperties().putObjectValue("Settability", settability);
	}

	public void set_PropertyDisplayCategory(String category) {
		getProperties().putValue("PropertyDisplayCategory", category);
	}

	public List<ClassDefinition> get_UsedInClasses() {
		List<ClassDefinition> used = new ArrayList<>();
		for (ClassDefinition c : os.list(ClassDefinition.class)) {
			for (PropertyDefinition p : c.get_PropertyDefinitions()) {
				if (equals(p.template) && !used.contains(c)) {
					used.add(c);
				}
			}
		}
		return used;
	}

	public PropertyDefinition createClassProperty() {
		return new PropertyDefinition(this);
	}

	@Override
	protected void onCreate() {
		for (PropertyTemplate t : os.list(PropertyTemplate.class)) {
			if (t.get_SymbolicName().equals(get_SymbolicName())) {
				throw new EngineRuntimeException(ExceptionCode.E_NOT_UNIQUE, "property template " + get_SymbolicName());
			}
		}
	}

	@Override
	protected void onDelete() {
		if (!get_UsedInClasses().isEmpty()) {
			throw new EngineRuntimeException(ExceptionCode.E_BAD_VALUE, get_SymbolicName() + " is used by a class");
		}
	}
}
