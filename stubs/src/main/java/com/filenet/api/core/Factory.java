// Stands in for the content engine API: the factory methods that make, find and fetch objects.
package com.filenet.api.core;

import com.filenet.api.admin.DocumentClassDefinition;
import com.filenet.api.exception.EngineRuntimeException;
import com.filenet.api.exception.ExceptionCode;
import com.filenet.api.property.PropertyFilter;
import com.filenet.api.util.Id;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Factory {
	public static class Connection {
		public static com.filenet.api.core.Connection getConnection(String uri) {
			return new com.filenet.api.core.Connection(uri);
		}
	}

	public static class EntireNetwork {
		public static com.filenet.api.core.EntireNetwork fetchInstance(com.filenet.api.core.Connection conn, PropertyFilter pf) {
			return new com.filenet.api.core.EntireNetwork(com.filenet.api.core.Domain.of(conn));
		}
	}

	public static class Domain {
		public static com.filenet.api.core.Domain fetchInstance(com.filenet.api.core.Connection conn, String name, PropertyFilter pf) {
			return com.filenet.api.core.Domain.of(conn);
		}

		public static com.filenet.api.core.Domain getInstance(com.filenet.api.core.Connection conn, String name) {
			return com.filenet.api.core.Domain.of(conn);
		}
	}

	public static class ObjectStore {
		public static com.filenet.api.core.ObjectStore getInstance(com.filenet.api.core.Domain domain, Id id) {
			return domain.store(id);
		}

		/**
		 * A name that no store has yet makes a new store in this stub, while the real API never
		 * creates an object store through this call.
		 */
		public static com.filenet.api.core.ObjectStore getInstance(com.filenet.api.core.Domain domain, String name) {
			return domain.store(name);
		}

		public static com.filenet.api.core.ObjectStore fetchInstance(com.filenet.api.core.Domain domain, String name, PropertyFilter pf) {
			return domain.store(name);
		}
	}

	public static class Folder {
		public static com.filenet.api.core.Folder createInstance(com.filenet.api.core.ObjectStore os, String className) {
			return new com.filenet.api.core.Folder(os, className == null ? "Folder" : className);
		}

		public static com.filenet.api.core.Folder fetchInstance(com.filenet.api.core.ObjectStore os, String path, PropertyFilter pf) {
			return os.folder(path);
		}

		public static com.filenet.api.core.Folder fetchInstance(com.filenet.api.core.ObjectStore os, Id id, PropertyFilter pf) {
			return os.folder(id.toString());
		}

		/**
		 * The class name is ignored and the folder is looked up at once, so a missing path throws
		 * here; the real getInstance makes no round trip and fails only on first use.
		 */
		public static com.filenet.api.core.Folder getInstance(com.filenet.api.core.ObjectStore os, String className, String path) {
			return os.folder(path);
		}
	}

	public static class Document {
		public static com.filenet.api.core.Document createInstance(com.filenet.api.core.ObjectStore os, String className) {
			if (!os.classDefinition(className).isOfClass("Document")) {
				throw new EngineRuntimeException(ExceptionCode.E_BAD_CLASSID, className + " is no document class");
			}
			return new com.filenet.api.core.Document(os, className);
		}

		public static com.filenet.api.core.Document fetchInstance(com.filenet.api.core.ObjectStore os, Id id, PropertyFilter pf) {
			IndependentlyPersistableObject o = os.get(id);
			if (!(o instanceof com.filenet.api.core.Document)) {
				throw new EngineRuntimeException(ExceptionCode.E_OBJECT_NOT_FOUND, "document " + id);
			}
			return (com.filenet.api.core.Document) o;
		}
	}

	public static class ClassDefinition {
		public static com.filenet.api.admin.ClassDefinition fetchInstance(com.filenet.api.core.ObjectStore os, String name, PropertyFilter pf) {
			return os.classDefinition(name);
		}
	}

	public static class DocumentClassDefinition {
		public static com.filenet.api.admin.DocumentClassDefinition fetchInstance(com.filenet.api.core.ObjectStore os, String name, PropertyFilter pf) {
			com.filenet.api.admin.ClassDefinition c = os.classDefinition(name);
			if (!(c instanceof com.filenet.api.admin.DocumentClassDefinition)) {
				throw new EngineRuntimeException(ExceptionCode.E_BAD_CLASSID, name + " is no document class");
			}
			return (com.filenet.api.admin.DocumentClassDefinition) c;
		}
	}

	public static class ClassDescription {
		public static com.filenet.api.meta.ClassDescription fetchInstance(com.filenet.api.core.ObjectStore os, Id id, PropertyFilter pf) {
			return new com.filenet.api.meta.ClassDescription(os.classDefinition(id.toString()));
		}

		public static com.filenet.api.meta.ClassDescription fetchInstance(com.filenet.api.core.ObjectStore os, String name, PropertyFilter pf) {
			return new com.filenet.api.meta.ClassDescription(os.classDefinition(name));
		}
	}

	public static class ContentElement {
		public static com.filenet.api.collection.ContentElementList createList() {
			return new com.filenet.api.collection.ContentElementList();
		}
	}

	public static class ContentTransfer {
		public static com.filenet.api.core.ContentTransfer createInstance(com.filenet.api.core.ObjectStore os) {
			return new com.filenet.api.core.ContentTransfer();
		}
	}

	public static class Choice {
		public static com.filenet.api.collection.ChoiceList createList() {
			return new com.filenet.api.collection.ChoiceList();
		}

		public static com.filenet.api.admin.Choice createInstance(com.filenet.api.core.ObjectStore os) {
			return new com.filenet.api.admin.Choice();
		}
	}

	public static class ChoiceList {
		public static com.filenet.api.admin.ChoiceList createInstance(com.filenet.api.core.ObjectStore os) {
			return new com.filenet.api.admin.ChoiceList(os);
		}
	}

	public static class PropertyTemplateString {
		public static com.filenet.api.admin.PropertyTemplateString createInstance(com.filenet.api.core.ObjectStore os) {
			return new com.filenet.api.admin.PropertyTemplateString(os);
		}
	}

	public static class PropertyTemplateDateTime {
		public static com.filenet.api.admin.PropertyTemplateDateTime createInstance(com.filenet.api.core.ObjectStore os) {
			return new com.filenet.api.admin.PropertyTemplateDateTime(os);
		}
	}

	public static class LocalizedString {
		public static com.filenet.api.collection.LocalizedStringList createList() {
			return new com.filenet.api.collection.LocalizedStringList();
		}

		public static com.filenet.api.admin.LocalizedString createInstance() {
			return new com.filenet.api.admin.LocalizedString();
		}
	}

	public static class BooleanList {
		public static List<Boolean> createList() {
			return new ArrayList<>();
		}
	}

	public static class DateTimeList {
		public static List<Date> createList() {
			return new ArrayList<>();
		}
	}

	public static class Float64List {
		public static List<Double> createList() {
			return new ArrayList<>();
		}
	}

	public static class Integer32List {
		public static List<Integer> createList() {
			return new ArrayList<>();
		}
	}

	public static class StringList {
		public static List<String> createList() {
			return new ArrayList<>();
		}
	}
}
