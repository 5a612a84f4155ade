// Stands in for the case manager API: a case. It is a folder of the content engine under /<solution>, of the class of its
// case type, that holds the case properties, the ids of its related cases and its documents; creation, changes, relations
// and comments are kept as history events in the object store, the filed documents are read as history when asked.
package com.ibm.casemgmt.api;

import com.filenet.api.constants.RefreshMode;
import com.filenet.api.core.Document;
import com.filenet.api.core.Factory;
import com.filenet.api.core.Folder;
import com.filenet.api.core.IndependentObject;
import com.filenet.api.core.ObjectStore;
import com.filenet.api.exception.EngineRuntimeException;
import com.filenet.api.exception.ExceptionCode;
import com.filenet.api.property.Properties;
import com.filenet.api.property.PropertyFilter;
import com.filenet.api.util.Id;
import com.filenet.api.util.UserContext;
import com.ibm.casemgmt.api.constants.CommentContext;
import com.ibm.casemgmt.api.constants.HistoryObjectType;
import com.ibm.casemgmt.api.constants.ModificationIntent;
import com.ibm.casemgmt.api.objectref.ObjectStoreReference;
import com.ibm.casemgmt.api.properties.CaseMgmtProperties;
import com.ibm.casemgmt.api.properties.CaseMgmtProperty;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class Case {
	private static final String IDENTIFIER = "CmAcmCaseIdentifier", USN = "UpdateSequenceNumber", RELATED = "CmAcmRelatedCases";
	private final CaseType type;
	private final ObjectStore os;
	private Folder folder;
	private final CaseMgmtProperties properties = new CaseMgmtProperties();
	private Integer updateSequenceNumber;
	private final List<Object[]> relations = new ArrayList<>();

	private Case(CaseType type, Folder folder) {
		this.type = type;
		this.os = type.solution.os;
		this.folder = folder;
		for (String[] d : type.definitions().values()) {
			Object v = folder == null ? d[3] : folder.getProperties().getObjectValue(d[0]);
			properties.add(new CaseMgmtProperty(d[0], d[1], v));
		}
		updateSequenceNumber = folder == null ? null : folder.getProperties().getInteger32Value(USN);
	}

	/** A new case of the type; it is created in the store when saved. */
	public static Case createPendingInstance(CaseType type) {
		return new Case(type, null);
	}

	public static Case fetchInstance(ObjectStoreReference ref, Id id, PropertyFilter filter, ModificationIntent intent) {
		ObjectStore os = ref.getObjectStore();
		// filter and intent are ignored and every property of the case type is loaded; the real
		// fetch limits the properties to the filter.
		Folder f = Factory.Folder.fetchInstance(os, id, null);
		DeployedSolution s = DeployedSolution.ofCaseType(os, f.getClassName());
		if (s == null) {
			throw new EngineRuntimeException(ExceptionCode.E_OBJECT_NOT_FOUND, "case " + id);
		}
		return new Case(new CaseType(s, f.getClassName()), f);
	}

	public CaseType getCaseType() {
		return type;
	}

	public CaseMgmtProperties getProperties() {
		return properties;
	}

	public Id getId() {
		return folder == null ? null : folder.get_Id();
	}

	public String getIdentifier() {
		return folder == null ? null : folder.getProperties().getStringValue(IDENTIFIER);
	}

	/** The case folder. */
	public Folder getFolderReference() {
		return folder;
	}

	public boolean isCreatePending() {
		return folder == null;
	}

	public boolean isRelatePending() {
		return !relations.isEmpty();
	}

	/** The sequence number the save expects the stored case to have; null saves over any change made meanwhile. */
	public void setUpdateSequenceNumber(Integer n) {
		updateSequenceNumber = n;
	}

	/** Relates the case to another one when saved; a mutual relation is recorded on the other case too. */
	public void setRelated(Id caseId, String description, String relatedBy, boolean mutual, String relationshipName) {
		relations.add(new Object[] { caseId, description, relatedBy, mutual });
	}

	public void save(RefreshMode mode, PropertyFilter filter, ModificationIntent intent) {
		// filter and intent are ignored here; the real save uses the filter to pick which
		// properties are refreshed after saving.
		boolean created = folder == null;
		Properties p;
		if (created) {
			Folder f = Factory.Folder.createInstance(os, type.getName());
			Folder parent = type.solution.folder();
			Set<String> names = new HashSet<>();
			for (Folder sub : parent.get_SubFolders()) {
				names.add(sub.getProperties().getStringValue("FolderName"));
			}
			String identifier;
			for (int n = names.size() + 1;; n++) {
				identifier = String.format("%s_%012d", type.getName(), n);
				if (!names.contains(identifier)) {
					break;
				}
			}
			f.set_FolderName(identifier);
			f.set_Parent(parent);
			p = f.getProperties();
			p.putValue(IDENTIFIER, identifier);
			p.putObjectValue("CmAcmCaseState", 2);
			p.putObjectValue("CmAcmParentSolution", parent);
			p.putValue("DateCreated", new Date());
			p.putObjectValue(USN, 0);
			folder = f;
		} else {
			p = folder.getProperties();
			if (updateSequenceNumber != null && !updateSequenceNumber.equals(p.getInteger32Value(USN))) {
				throw new EngineRuntimeException(ExceptionCode.E_OBJECT_MODIFIED, "case " + getIdentifier() + " was changed meanwhile");
			}
		}
		boolean changed = false;
		for (CaseMgmtProperty cp : properties.asList()) {
			if (created || cp.isDirty()) {
				p.putObjectValue(cp.getSymbolicName(), cp.getValue());
				cp.clean();
				changed = true;
			}
		}
		if (!created && (changed || isRelatePending())) {
			p.putObjectValue(USN, p.getInteger32Value(USN) + 1);
		}
		p.putValue("LastModifier", UserContext.get().currentUser());
		folder.save(mode);
		if (created || changed) {
			event(created ? "CmAcmCaseCreatedEvent" : "CmAcmCaseUpdatedEvent", HistoryObjectType.CASE_FOLDER, type.getName()).save(mode);
		}
		for (Object[] r : relations) {
			Folder other = Factory.Folder.fetchInstance(os, (Id) r[0], null);
			relate(folder, other, r, mode);
			if ((Boolean) r[3]) {
				relate(other, folder, r, mode);
			}
		}
		relations.clear();
		updateSequenceNumber = p.getInteger32Value(USN);
	}

	@SuppressWarnings("unchecked")
	private void relate(Folder from, Folder to, Object[] r, RefreshMode mode) {
		List<Id> ids = (List<Id>) from.getProperties().getObjectValue(RELATED);
		ids = ids == null ? new ArrayList<>() : ids;
		if (!ids.contains(to.get_Id())) {
			ids.add(to.get_Id());
			from.getProperties().putObjectValue(RELATED, ids);
			from.save(mode);
		}
		CaseEvent e = event("CmAcmCaseRelatedEvent", HistoryObjectType.CASE_FOLDER, from.getClassName());
		Properties p = e.getProperties();
		p.putObjectValue("CmAcmCaseFolder", from.get_Id());
		p.putObjectValue("CmAcmRelatedCaseFolder", to.get_Id());
		for (String side : new String[] { "", "Related" }) {
			String id = (side.isEmpty() ? from : to).getProperties().getStringValue(IDENTIFIER);
			p.putValue("CmAcm" + side + "CaseTitle", id);
			p.putValue("CmAcm" + side + "CaseIdentifier", id);
		}
		p.putObjectValue("CmAcmRelationshipType", (Boolean) r[3] ? 1 : 0);
		p.putValue("Description", r[1] + " (" + r[2] + ")");
		e.save(mode);
	}

	private CaseEvent event(String className, HistoryObjectType kind, String sourceClass) {
		CaseEvent e = new CaseEvent(os, className);
		Properties p = e.getProperties();
		p.putObjectValue("CmAcmCaseFolder", folder.get_Id());
		p.putValue("HistoryObjectType", kind.name());
		p.putObjectValue("SourceClassId", os.classDefinition(sourceClass).get_Id());
		p.putObjectValue("SourceObjectId", folder.get_Id());
		p.putValue("DateCreated", new Date());
		p.putValue("LastModifier", UserContext.get().currentUser());
		p.putValue("CmAcmObjectName", getIdentifier());
		p.putObjectValue("CmAcmObjectState", folder.getProperties().getInteger32Value("CmAcmCaseState"));
		return e;
	}

	public void addCaseComment(CommentContext context, String text) {
		if (folder == null) {
			throw new EngineRuntimeException(ExceptionCode.E_NOT_SUPPORTED, "a new case takes comments once it is saved");
		}
		CaseEvent e = event("CmAcmCaseCommentEvent", HistoryObjectType.CASE_COMMENTS, DeployedSolution.COMMENT);
		e.getProperties().putValue("CmAcmCommentText", text);
		e.save(RefreshMode.REFRESH);
	}

	/** A page of the history of the kinds asked, oldest first, filtered by time, user and event class where given. */
	public FetchHistoryResult fetchHistory(List<HistoryObjectType> kinds, Date from, Date to, String user, String eventClass, int pageSize,
			String continuationToken) {
		List<IndependentObject> all = new ArrayList<>();
		for (CaseEvent e : os.list(CaseEvent.class)) {
			if (e.get_Id() != null && folder.get_Id().equals(e.getProperties().getObjectValue("CmAcmCaseFolder"))) {
				all.add(e);
			}
		}
		files(folder, all);
		List<IndependentObject> hits = new ArrayList<>();
		for (IndependentObject o : all) {
			Properties p = o.getProperties();
			Date d = p.getDateTimeValue("DateCreated");
			if (kinds.contains(HistoryObjectType.valueOf(p.getStringValue("HistoryObjectType"))) && (from == null || d != null && !d.before(from))
					&& (to == null || d != null && !d.after(to)) && (user == null || user.equals(p.getStringValue("LastModifier")))
					&& (eventClass == null || eventClass.equals(o.getClassName()))) {
				hits.add(o);
			}
		}
		int start = continuationToken == null ? 0 : Integer.parseInt(continuationToken);
		int end = Math.min(hits.size(), start + pageSize);
		return new FetchHistoryResult(end < hits.size() ? String.valueOf(end) : null, hits.subList(start, end));
	}

	/** File events of the documents in the folder and its subfolders, read from the store. */
	private void files(Folder f, List<IndependentObject> out) {
		for (Folder sub : f.get_SubFolders()) {
			files(sub, out);
		}
		for (Document d : f.get_ContainedDocuments()) {
			CaseEvent e = new CaseEvent(os, "CmAcmCaseFileEvent");
			Properties p = e.getProperties();
			p.putValue("HistoryObjectType", HistoryObjectType.DOCUMENT.name());
			p.putObjectValue("SourceClassId", os.classDefinition(d.getClassName()).get_Id());
			p.putObjectValue("SourceObjectId", d.get_Id());
			p.putObjectValue("VersionSeriesId", d.get_VersionSeries().get_Id());
			p.putValue("CmAcmFileFolderName", f.getProperties().getStringValue("FolderName"));
			p.putValue("CmAcmObjectName", d.getProperties().getStringValue("DocumentTitle"));
			p.putValue("LastModifier", d.getProperties().getStringValue("LastModifier"));
			out.add(e);
		}
	}

	@Override
	public String toString() {
		return String.valueOf(getIdentifier());
	}

	public static class FetchHistoryResult {
		private final String continuationToken;
		private final List<IndependentObject> results;

		FetchHistoryResult(String continuationToken, List<IndependentObject> results) {
			this.continuationToken = continuationToken;
			this.results = results;
		}

		public String getContinuationToken() {
			return continuationToken;
		}

		public List<IndependentObject> getResults() {
			return results;
		}
	}
}
