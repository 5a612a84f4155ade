// Stands in for the content engine API: a class, unique by symbolic name; a subclass starts with its superclass's properties.
package com.filenet.api.admin;

import com.filenet.api.collection.LocalizedStringList;
import com.filenet.api.collection.PropertyDefinitionList;
import com.filenet.api.core.IndependentlyPersistableObject;
import com.filenet.api.core.ObjectStore;
import com.filenet.api.exception.EngineRuntimeException;
import com.filenet.api.exception.ExceptionCode;

public class ClassDefinition extends IndependentlyPersistableObject {
	public ClassDefinition(ObjectStore os, ClassDefinition superclass) {
		this(os, "ClassDefinition", superclass);
	}

	protected ClassDefinition(ObjectStore os, String className, ClassDefinition superclass) {
		super(os, className);
		getProperties().putObjectValue("SuperclassDefinition", superclass);
		PropertyDefinitionList definitions = new PropertyDefinitionList();
		if (superclass != null) {
			// The superclass's definitions are copied once, here, so a property added to the
			// superclass later never reaches this subclass; in the content engine, a subclass
			// inherits properties added to its superclass.
			definitions.addAll(superclass.get_PropertyDefinitions());
		}
		getProperties().putObjectValue("PropertyDefinitions", definitions);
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

	public PropertyDefinitionList get_PropertyDefinitions() {
		return (PropertyDefinitionList) getProperties().getObjectValue("PropertyDefinitions");
	}

	public ClassDefinition createSubclass() {
		return new ClassDefinition(os, this);
	}

	/** True when this class is the named one or descends from it (stand-in internal). */
	public boolean isOfClass(String name) {
		for (ClassDefinition c = this; c != null; c = (ClassDefinition) c.getProperties().getObjectValue("SuperclassDefinition")) {
			if (name.equals(c.get_SymbolicName())) {
				return true;
			}
		}
		return false;
	}

	/** The display name in the default locale (stand-in internal). */
	public String displayName() {
		return LocalizedString.pick((LocalizedStringList) getProperties().getObjectValue("DisplayNames"), get_SymbolicName());
	}

	@Override
	protected void onCreate() {
		if (get_SymbolicName() == null || os.findClass(get_SymbolicName()) != null) {
			throw new EngineRuntimeException(ExceptionCode.E_NOT_UNIQUE, "class " + get_SymbolicName());
		}
	}
}
