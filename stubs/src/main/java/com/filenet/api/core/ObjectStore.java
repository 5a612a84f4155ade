// Stands in for the content engine API: an object store: its objects by id, with a root folder and the system classes
// Document and Folder made when the store is made.
package com.filenet.api.core;

import com.filenet.api.admin.ChoiceList;
import com.filenet.api.admin.ClassDefinition;
import com.filenet.api.admin.DocumentClassDefinition;
import com.filenet.api.admin.PropertyTemplate;
import com.filenet.api.collection.ChoiceListSet;
import com.filenet.api.collection.PropertyTemplateSet;
import com.filenet.api.exception.EngineRuntimeException;
import com.filenet.api.exception.ExceptionCode;
import com.filenet.api.property.PropertyFilter;
import com.filenet.api.util.Id;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ObjectStore implements Serializable {
	private final Domain domain;
	private final String name;
	private final Id id = Id.createId();
	private final Map<Id, IndependentlyPersistableObject> objects = new LinkedHashMap<>();
	private final Folder root;

	ObjectStore(Domain domain, String name) {
		this.domain = domain;
		this.name = name;
		root = new Folder(this, "Folder");
		root.apply();
		for (ClassDefinition c : new ClassDefinition[] { new DocumentClassDefinition(this, null), new ClassDefinition(this, null) }) {
			c.set_SymbolicName(c instanceof DocumentClassDefinition ? "Document" : "Folder");
			((IndependentlyPersistableObject) c).apply();
		}
	}

	public String get_Name() {
		return name;
	}

	public Id get_Id() {
		return id;
	}

	public Folder get_RootFolder() {
		return root;
	}

	/** The stand-in holds every object whole, so there is nothing to fetch again. */
	public void refresh() {
	}

	public void refresh(PropertyFilter filter) {
	}

	public void refresh(String[] propertyNames) {
	}

	public PropertyTemplateSet get_PropertyTemplates() {
		PropertyTemplateSet set = new PropertyTemplateSet();
		set.addAll(list(PropertyTemplate.class));
		return set;
	}

	public ChoiceListSet get_ChoiceLists() {
		ChoiceListSet set = new ChoiceListSet();
		set.addAll(list(ChoiceList.class));
		return set;
	}

	/** The stored objects of a type (stand-in internal). */
	public <T> List<T> list(Class<T> type) {
		List<T> result = new ArrayList<>();
		for (IndependentlyPersistableObject o : objects.values()) {
			if (type.isInstance(o)) {
				result.add(type.cast(o));
			}
		}
		return result;
	}

	/** The stored object of that id (stand-in internal). */
	public IndependentlyPersistableObject get(Id id) {
		IndependentlyPersistableObject o = objects.get(id);
		if (o == null) {
			throw new EngineRuntimeException(ExceptionCode.E_OBJECT_NOT_FOUND, "object " + id);
		}
		return o;
	}

	/** The class of that symbolic name or id, or null (stand-in internal). */
	public ClassDefinition findClass(String nameOrId) {
		for (ClassDefinition c : list(ClassDefinition.class)) {
			if (nameOrId.equals(c.get_SymbolicName()) || nameOrId.equalsIgnoreCase(c.get_Id().toString())) {
				return c;
			}
		}
		return null;
	}

	/** The class of that symbolic name or id (stand-in internal). */
	public ClassDefinition classDefinition(String nameOrId) {
		ClassDefinition c = findClass(nameOrId);
		if (c == null) {
			throw new EngineRuntimeException(ExceptionCode.E_BAD_CLASSID, "class " + nameOrId);
		}
		return c;
	}

	Folder folder(String path) {
		if (path.startsWith("{")) {
			return (Folder) get(new Id(path));
		}
		Folder f = root;
		for (String part : path.split("/")) {
			Folder next = null;
			for (Folder sub : part.isEmpty() ? new ArrayList<Folder>() : f.get_SubFolders()) {
				if (part.equals(sub.name())) {
					next = sub;
				}
			}
			if (!part.isEmpty() && next == null) {
				throw new EngineRuntimeException(ExceptionCode.E_OBJECT_NOT_FOUND, "folder " + path);
			}
			f = next == null ? f : next;
		}
		return f;
	}

	void add(IndependentlyPersistableObject o) {
		objects.put(o.get_Id(), o);
	}

	void remove(IndependentlyPersistableObject o) {
		objects.remove(o.get_Id());
	}

	void persist() {
		domain.persist();
	}
}
