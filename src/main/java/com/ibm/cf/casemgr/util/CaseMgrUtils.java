/*
 * Wraps the case manager and content engine calls that the case work needs, always against the
 * object stores of a CFSolutionContext. Deployed solutions come from every target store and may be
 * cached per connection and store. Cases are searched, fetched for modification and given
 * documents only in the first target store. All case searches share one query builder over case
 * folders ordered by creation, and engine failures come back as CFException with a CFReason.
 */
package com.ibm.cf.casemgr.util;

import com.filenet.api.collection.PropertyDescriptionList;
import com.filenet.api.constants.AutoUniqueName;
import com.filenet.api.constants.DefineSecurityParentage;
import com.filenet.api.constants.RefreshMode;
import com.filenet.api.constants.TypeID;
import com.filenet.api.core.Document;
import com.filenet.api.core.Factory;
import com.filenet.api.core.Folder;
import com.filenet.api.core.ObjectStore;
import com.filenet.api.exception.EngineRuntimeException;
import com.filenet.api.meta.PropertyDescription;
import com.filenet.api.property.PropertyFilter;
import com.filenet.api.query.RepositoryRow;
import com.filenet.api.query.SearchSQL;
import com.filenet.api.query.SearchScope;
import com.filenet.api.util.Id;
import com.ibm.casemgmt.api.Case;
import com.ibm.casemgmt.api.CaseType;
import com.ibm.casemgmt.api.DeployedSolution;
import com.ibm.casemgmt.api.constants.ModificationIntent;
import com.ibm.casemgmt.api.objectref.ObjectStoreReference;
import com.ibm.casemgmt.api.properties.CaseMgmtProperties;
import com.ibm.casemgmt.api.properties.CaseMgmtProperty;
import com.ibm.cf.CFException;
import com.ibm.cf.CFMLogger;
import com.ibm.cf.CFReason;
import com.ibm.cf.node.caseMessage.internal.CaseContentRef;
import com.ibm.cf.node.caseMessage.internal.CaseDocumentRef;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;

/**
 * The case work done through the case manager API: solutions, case types and property
 * descriptions, case search, property values and the external documents filed in a case.
 */
public class CaseMgrUtils {
	private static final String CLS = CaseMgrUtils.class.getName();
	private static final CFMLogger logger = CFMLogger.getLogger(CaseMgrUtils.class.getPackage().getName());

	/** The properties read back when a case is saved. */
	public static final PropertyFilter CASE_PF_NAME = new PropertyFilter();
	static {
		// Only CmAcmCaseIdentifier is included, with a recursion depth of 0, so no related objects
		// are read.
		CASE_PF_NAME.addIncludeProperty(0, null, null, "CmAcmCaseIdentifier", null);
	}

	/** The case property, after the solution prefix, that holds the case status searched by findCase. */
	public static final String CASE_STATUS_PROP = "CaseStatus";

	/** The case folder class every case type descends from. */
	private static final String CASE_FOLDER_CLASS = "CmAcmCaseFolder";

	/** The deployed solutions per connection URI and object store, when the context uses the cache. */
	private static final Map<String, List<DeployedSolution>> SOLUTIONS = new ConcurrentHashMap<String, List<DeployedSolution>>();

	private static ObjectStore targetObjectStore(CFSolutionContext ctx) {
		return ctx.getCaseMgrConnection().getObjectStore(ctx.getTargetObjectStoreName());
	}

	/** The solutions deployed in every target object store of the context. */
	public static List<DeployedSolution> getDeployedSolutions(CFSolutionContext ctx) throws CFException {
		logger.entering(CLS, "getDeployedSolutions");
		List<DeployedSolution> all = new ArrayList<DeployedSolution>();
		try {
			for (String osName : ctx.getTargetObjectStoreNames()) {
				// The key joins the connection's identity hash and the store name, such as
				// 12345|OS1. Each CaseMgrConnection keeps one connection, so each gets its own
				// entries.
				String key = System.identityHashCode(ctx.getCaseMgrConnection().getConnection()) + "|" + osName;
				// With the cache off the map is neither read nor written, so every call fetches
				// afresh.
				List<DeployedSolution> l = ctx.isUseCache() ? SOLUTIONS.get(key) : null;
				if (l == null) {
					ObjectStore os = ctx.getCaseMgrConnection().getObjectStore(osName);
					l = DeployedSolution.fetchSolutions(new ObjectStoreReference(os));
					if (ctx.isUseCache()) {
						SOLUTIONS.put(key, l);
					}
				}
				// Solutions of all stores are appended in store order, so a solution deployed in
				// two stores appears twice.
				all.addAll(l);
			}
		} catch (RuntimeException e) {
			// Any runtime failure, even in a later store, drops the partial list; the failure is
			// logged at SEVERE and then thrown.
			throw new CFException(CFReason.UNABLE_TO_RETRIEVE_DEPLOYED_SOLUTIONS, new Object[0], e).log(logger, Level.SEVERE, CLS, "getDeployedSolutions");
		}
		logger.exiting(CLS, "getDeployedSolutions", all);
		return all;
	}

	/** The solution of that name, or null. */
	public static DeployedSolution findSolution(List<DeployedSolution> solutions, String name) {
		if (solutions != null) {
			for (DeployedSolution s : solutions) {
				// An exact, case-sensitive match; the first solution of that name wins.
				if (s.getSolutionName().equals(name)) {
					return s;
				}
			}
		}
		return null;
	}

	/** The case type of that name in the solution, or null. */
	public static CaseType findCaseType(DeployedSolution solution, String caseTypeName) {
		for (CaseType ct : solution.getCaseTypes()) {
			if (ct.getName().equals(caseTypeName)) {
				return ct;
			}
		}
		return null;
	}

	/** The property descriptions of the case type; empty when the solution has no such type. */
	public static PropertyDescriptionList getCaseTypePropDescs(DeployedSolution solution, String caseTypeName) {
		CaseType ct = findCaseType(solution, caseTypeName);
		// Returns an empty list rather than null, so callers can iterate without a check.
		return ct == null ? new PropertyDescriptionList() : ct.getPropertyDescriptions();
	}

	/** The description whose symbolic name is the name, with or without the prefix, ignoring case; or null. */
	public static PropertyDescription findPropertyDescription(PropertyDescriptionList descs, String name, String prefix) {
		if (descs != null) {
			for (PropertyDescription pd : descs) {
				String sn = pd.get_SymbolicName();
				// Example: with prefix CF_ and name CaseName, the symbolic names CaseName,
				// casename and CF_CASENAME all match; the first match in list order is returned.
				if (sn.equalsIgnoreCase(name) || sn.equalsIgnoreCase(prefix + name)) {
					return pd;
				}
			}
		}
		return null;
	}

	/**
	 * Sets the case property of the description to the text converted to its type (dates as ISO
	 * yyyy-MM-dd or yyyy-MM-dd'T'HH:mm:ss). Returns true when the value changed.
	 */
	public static boolean setCasePropertyValue(PropertyDescription pd, CaseMgmtProperties props, String text) throws CFException {
		// A property the case lacks gives false before any conversion, so bad text for it raises
		// nothing.
		CaseMgmtProperty p = props.get(pd.get_SymbolicName());
		if (p == null) {
			return false;
		}
		Object value;
		try {
			value = convert(pd.get_DataType(), text);
		} catch (RuntimeException | ParseException e) {
			throw new CFException(CFReason.PROPERTY_NOT_VALID, new Object[] { pd.get_SymbolicName(), text }, e);
		}
		// Comparing first lets callers skip a save when nothing changed. A null text clears the
		// value and counts as a change only when a value was set.
		if (value == null ? p.getValue() == null : value.equals(p.getValue())) {
			return false;
		}
		p.setValue(value);
		return true;
	}

	private static Object convert(TypeID type, String text) throws ParseException {
		if (text == null) {
			return null;
		}
		// Numbers, booleans and dates are trimmed before parsing; other types keep the text as
		// given, spaces included.
		switch (type) {
		case LONG:
			return Long.valueOf(text.trim());
		case FLOAT64:
			return Double.valueOf(text.trim());
		case BOOLEAN:
			// This never fails: only "true", in any case, gives true, and anything else gives
			// false.
			return Boolean.valueOf(text.trim());
		case DATE:
			// Ten characters or fewer take the day pattern and longer texts the date-time pattern.
			// Parsing uses the default time zone.
			return new SimpleDateFormat(text.trim().length() > 10 ? "yyyy-MM-dd'T'HH:mm:ss" : "yyyy-MM-dd").parse(text.trim());
		default:
			return text;
		}
	}

	/** The case of that id ({GUID}) or case identifier; CFException when there is none. */
	public static Case getExistingCase(CFSolutionContext ctx, String caseID) throws CFException {
		ObjectStore os = targetObjectStore(ctx);
		Id id = null;
		// A text starting with a brace is taken as a GUID; any other text is searched as
		// CmAcmCaseIdentifier, stopping at the first hit. caseID must not be null.
		if (caseID.trim().startsWith("{")) {
			id = new Id(caseID);
		} else {
			Id[] ids = search(os, new String[] { "CmAcmCaseIdentifier" }, new String[] { caseID.trim() }, null, 1);
			id = ids.length == 0 ? null : ids[0];
		}
		if (id == null) {
			throw new CFException(CFReason.CASE_NOT_FOUND, new Object[] { caseID });
		}
		return Case.fetchInstance(new ObjectStoreReference(os), id, null, ModificationIntent.MODIFY);
	}

	/** The newest case whose properties have the values and whose status is one of the statuses; or null. */
	public static Case findCase(CFSolutionContext ctx, String[] props, String[] values, String[] statuses) throws CFException {
		ObjectStore os = targetObjectStore(ctx);
		try {
			// Statuses are tested against prefix_CaseStatus, for example CF_CaseStatus for prefix
			// CF; null statuses skip the status test.
			Id[] ids = search(os, props, values, statuses == null ? null : new Object[] { ctx.getSolutionPrefix() + "_" + CASE_STATUS_PROP, statuses }, 0);
			// Rows arrive oldest first, so the last id is the newest case.
			return ids.length == 0 ? null : Case.fetchInstance(new ObjectStoreReference(os), ids[ids.length - 1], null, ModificationIntent.MODIFY);
		} catch (EngineRuntimeException e) {
			throw new CFException(CFReason.CASE_NOT_FOUND, new Object[] { e.getLocalizedMessage() }, e);
		}
	}

	/** The ids of at most max cases whose properties have the values. */
	public static Id[] findAllCases(CFSolutionContext ctx, String[] props, String[] values, Integer max) throws CFException {
		try {
			return search(targetObjectStore(ctx), props, values, null, max == null ? 0 : max);
		} catch (EngineRuntimeException e) {
			throw new CFException(CFReason.CASE_NOT_FOUND, new Object[] { e.getLocalizedMessage() }, e);
		}
	}

	/** Case folders matching all property values and, when given, one of the statuses {name, String[]}. */
	private static Id[] search(ObjectStore os, String[] props, String[] values, Object[] status, int max) {
		StringBuilder and = new StringBuilder();
		for (int i = 0; i < props.length; i++) {
			// props and values pair by index, so values needs at least as many entries as props.
			// Single quotes are doubled, so it's becomes 'it''s'.
			and.append(i == 0 ? "" : " AND ").append(props[i]).append(" = '").append(values[i].replace("'", "''")).append('\'');
		}
		String where = and.toString();
		if (status != null) {
			StringBuilder or = new StringBuilder();
			// Each status repeats the whole AND clause, relying on AND binding tighter than OR.
			// For example, A = 'x' AND S = 'Open' OR A = 'x' AND S = 'New'.
			for (String s : (String[]) status[1]) {
				or.append(or.length() == 0 ? "" : " OR ").append(where).append(where.isEmpty() ? "" : " AND ").append(status[0]).append(" = '")
						.append(s.replace("'", "''")).append('\'');
			}
			// An empty status array means no case can match, so no query is run.
			if (or.length() == 0) {
				return new Id[0];
			}
			where = or.toString();
		}
		SearchSQL sql = new SearchSQL();
		sql.setSelectList("Id");
		// The true flag includes subclasses of the case folder class, so every case type is
		// searched.
		sql.setFromClauseInitialValue(CASE_FOLDER_CLASS, "c", true);
		sql.setWhereClause(where);
		sql.setOrderByClause("DateCreated");
		sql.setMaxRecords(max);
		List<Id> ids = new ArrayList<Id>();
		for (RepositoryRow row : new SearchScope(os).fetchRows(sql, null, null, Boolean.FALSE)) {
			ids.add(row.getProperties().get("Id").getIdValue());
		}
		return ids.toArray(new Id[ids.size()]);
	}

	/**
	 * Files in the case folder a document of the reference's class and title whose content stays at
	 * the referenced locations. In an existing case a document of the same class, title and
	 * references is not filed twice.
	 */
	public static void createExternalReferenceDocument(CFSolutionContext ctx, Folder caseFolder, CaseDocumentRef docRef, boolean existingCase)
			throws CFException {
		logger.entering(CLS, "createExternalReferenceDocument", new Object[] { docRef, existingCase });
		List<String> refs = new ArrayList<String>();
		// Reference values keep their order, because the duplicate test compares them as a list.
		for (CaseContentRef ref : docRef.getContentReference()) {
			refs.add(ref.getValue());
		}
		try {
			if (existingCase) {
				for (Document d : caseFolder.get_ContainedDocuments()) {
					// A duplicate needs the same class name, the same ContentReferences in the
					// same order and the same title; a null title is compared as the text "null".
					if (d.getClassName().equals(docRef.getDocumentClass()) && refs.equals(d.getProperties().getObjectValue("ContentReferences"))
							&& String.valueOf(docRef.getDocumentTitle()).equals(d.getProperties().getStringValue("DocumentTitle"))) {
						logger.exiting(CLS, "createExternalReferenceDocument", "already filed");
						return;
					}
				}
			}
			Document doc = Factory.Document.createInstance(targetObjectStore(ctx), docRef.getDocumentClass());
			doc.getProperties().putValue("DocumentTitle", docRef.getDocumentTitle());
			doc.getProperties().putObjectValue("ContentReferences", refs);
			// The document is saved first, and the containment made by file is saved by a second
			// call. If filing fails, a saved document is left outside the folder.
			doc.save(RefreshMode.REFRESH);
			// AUTO_UNIQUE lets the engine change the containment name when the folder already
			// holds that title.
			caseFolder.file(doc, AutoUniqueName.AUTO_UNIQUE, docRef.getDocumentTitle(), DefineSecurityParentage.DO_NOT_DEFINE_SECURITY_PARENTAGE)
					.save(RefreshMode.REFRESH);
		} catch (EngineRuntimeException e) {
			// Engine errors are reported with the case folder's name, not the document's.
			throw new CFException(CFReason.CM_CASE_CREATE_CASE_DOC_FAILED, new Object[] { caseFolder.getProperties().getStringValue("FolderName") }, e);
		}
		logger.exiting(CLS, "createExternalReferenceDocument");
	}
}
