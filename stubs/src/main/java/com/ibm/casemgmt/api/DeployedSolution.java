// Stands in for the case manager API: a solution deployed in a target object store of the content engine. The solutions
// are read from the definition file casemgmt/solutions.properties; on first use in a store the solution is deployed there:
// the case folder class, a folder class per case type, a document class per document type, the comment and history event
// classes, and the folder /<solution> that holds the cases.
package com.ibm.casemgmt.api;

import com.filenet.api.admin.ClassDefinition;
import com.filenet.api.constants.RefreshMode;
import com.filenet.api.core.Factory;
import com.filenet.api.core.Folder;
import com.filenet.api.core.ObjectStore;
import com.ibm.casemgmt.api.objectref.ObjectStoreReference;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class DeployedSolution {
	private static final Properties DEFINITION = new Properties();
	static final String CASE_FOLDER = "CmAcmCaseFolder", COMMENT = "CmAcmCaseComment", EVENT = "CmAcmCaseEvent";
	static final String[] EVENTS = { "CmAcmCaseCreatedEvent", "CmAcmCaseUpdatedEvent", "CmAcmCaseCommentEvent", "CmAcmCaseRelatedEvent",
			"CmAcmCaseFileEvent" };

	static {
		try (InputStream in = DeployedSolution.class.getResourceAsStream("/casemgmt/solutions.properties")) {
			DEFINITION.load(in);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	private final String name;
	final ObjectStore os;

	private DeployedSolution(String name, ObjectStore os) {
		this.name = name;
		this.os = os;
	}

	/** The solutions of the definition file, deployed in the store on first use. */
	public static synchronized List<DeployedSolution> fetchSolutions(ObjectStoreReference ref) {
		ObjectStore os = ref.getObjectStore();
		List<DeployedSolution> result = new ArrayList<>();
		for (String name : list("solutions")) {
			DeployedSolution s = new DeployedSolution(name, os);
			s.deploy();
			result.add(s);
		}
		return result;
	}

	private void deploy() {
		defineClass(CASE_FOLDER, "Folder");
		defineClass(COMMENT, null);
		defineClass(EVENT, null);
		for (String e : EVENTS) {
			defineClass(e, EVENT);
		}
		for (String t : list(name + ".caseTypes")) {
			defineClass(t, CASE_FOLDER);
		}
		for (String t : list(name + ".documentTypes")) {
			defineClass(t, "Document");
		}
		try {
			folder();
		} catch (RuntimeException e) {
			Folder f = Factory.Folder.createInstance(os, null);
			f.set_FolderName(name);
			f.set_Parent(os.get_RootFolder());
			f.save(RefreshMode.REFRESH);
		}
	}

	private void defineClass(String symbolicName, String superclass) {
		if (os.findClass(symbolicName) == null) {
			ClassDefinition c = superclass == null ? new ClassDefinition(os, null) : os.classDefinition(superclass).createSubclass();
			c.set_SymbolicName(symbolicName);
			c.save(RefreshMode.REFRESH);
		}
	}

	static String def(String key) {
		return DEFINITION.getProperty(key);
	}

	static List<String> list(String key) {
		String v = def(key);
		List<String> l = new ArrayList<>();
		for (String s : v == null ? new String[0] : v.split(",")) {
			if (!s.isBlank()) {
				l.add(s.trim());
			}
		}
		return l;
	}

	/** The folder of the solution's cases. */
	Folder folder() {
		return Factory.Folder.fetchInstance(os, "/" + name, null);
	}

	public String getSolutionName() {
		return name;
	}

	public String getPrefix() {
		return def(name + ".prefix");
	}

	public String getDescription() {
		return def(name + ".description");
	}

	public List<CaseType> getCaseTypes() {
		List<CaseType> l = new ArrayList<>();
		for (String t : list(name + ".caseTypes")) {
			l.add(new CaseType(this, t));
		}
		return l;
	}

	public List<DocumentType> getDocumentTypes() {
		List<DocumentType> l = new ArrayList<>();
		for (String t : list(name + ".documentTypes")) {
			l.add(new DocumentType(t));
		}
		return l;
	}

	/** The deployed solution that has the case type, or null. */
	static DeployedSolution ofCaseType(ObjectStore os, String caseType) {
		for (DeployedSolution s : fetchSolutions(new ObjectStoreReference(os))) {
			if (list(s.name + ".caseTypes").contains(caseType)) {
				return s;
			}
		}
		return null;
	}
}
