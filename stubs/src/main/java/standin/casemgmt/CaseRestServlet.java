// Stands in for the case-management REST server (context /CFCaseMgmtRest): the case dynamic properties and the checklists
// of a case and the notifications, per target object store, kept in memory while the server runs; and case packages.
//   GET  rest/v1/dynamicproperties/<case folder GUID>?TargetObjectStore=os   {"DynamicPropertyObjectList":[record...]}
//   POST rest/v1/dynamicproperties/<case folder GUID>   new property      PUT rest/v1/dynamicproperties/<property id>   new value
//   POST rest/v1/checklists/<case folder GUID>          new checklist     POST rest/v1/checklistitems/<checklist id>   new item
//   POST rest/v1/notifications?TargetObjectStore=os&AppSpaceName=a   a record per receiver (Receivers and ReceiverRoles, a role
//        kept under its name as its members are not known, less ExcludedReceivers)   {"NotificationObjectId":[id...]}
//   GET  rest/v1/notifications/<receiver>?TargetObjectStore=os   {"NotificationObjectList":[record...]}
// A record is the posted JSON plus its object id, case (or receiver) and UniqueSequenceNumber; a PUT with a stale number answers 409.
// Case packages work on the content-engine stand-in, in the store where the case manager keeps the cases: the back end's
// CF.ICM.CONN.CEURI and first CF.ICM.DATA.TargetObjectStores.
//   POST rest/v1/casepackage   the posted sections -> {"caseId":..,"sections":[..],"documents":[{"VersionSeriesId":..,"DocumentTitle":..}]}
//   POST rest/v1/casepackage/<case folder GUID>/zip?documentClass=c   that package -> a zip of case.json (the sections) and the
//        content of each document (its content elements, else what its ContentReferences URLs hold), filed in the case folder
//        as a document of class c titled "<case id> package"   {"DocumentId":..,"DocumentTitle":..}
//   .../pdf?documentClass=c   no PDF renderer is rebuilt: the same zip is filed.
package standin.casemgmt;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.filenet.api.collection.ContentElementList;
import com.filenet.api.constants.AutoClassify;
import com.filenet.api.constants.AutoUniqueName;
import com.filenet.api.constants.CheckinType;
import com.filenet.api.constants.DefineSecurityParentage;
import com.filenet.api.constants.RefreshMode;
import com.filenet.api.core.ContentElement;
import com.filenet.api.core.ContentTransfer;
import com.filenet.api.core.Document;
import com.filenet.api.core.Factory;
import com.filenet.api.core.Folder;
import com.filenet.api.core.ObjectStore;
import com.filenet.api.exception.EngineRuntimeException;
import com.filenet.api.exception.ExceptionCode;
import com.filenet.api.util.Id;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import standin.db.Database;

public class CaseRestServlet extends HttpServlet {
	private static final ObjectMapper JSON = new ObjectMapper();
	/** path, id key, parent kind, key of the case, checklist or receiver the record is kept for */
	private static final String[][] KINDS = { { "dynamicproperties", "DynamicPropertyObjectId", null, "CaseIdentifier" },
		{ "checklists", "ChecklistObjectId", null, "CaseIdentifier" }, { "checklistitems", "ChecklistItemObjectId", "checklists", "ChecklistObjectId" },
		{ "notifications", "NotificationObjectId", null, "Receiver" } };
	/** store|kind -> object id -> record */
	private final Map<String, Map<String, Map<String, Object>>> records = new LinkedHashMap<>();

	private synchronized Map<String, Map<String, Object>> of(HttpServletRequest req, String kind) {
		// Any TargetObjectStore name opens its own empty store here, whereas the case manager
		// works only on object stores that exist.
		return records.computeIfAbsent(req.getParameter("TargetObjectStore") + "|" + kind, k -> new LinkedHashMap<>());
	}

	@Override
	protected void service(HttpServletRequest req, HttpServletResponse rsp) throws IOException {
		String[] path = String.valueOf(req.getPathInfo()).replaceFirst("^/+", "").split("/");
		String method = req.getMethod();
		if (path[0].equals("casepackage") && method.equals("POST") && (path.length == 1 || path.length == 3 && req.getParameter("documentClass") != null)) {
			casePackage(req, rsp, path);
			return;
		}
		String[] kind = null;
		for (String[] k : KINDS) {
			// a notification is posted to the collection, the others to their case or checklist
			kind = path.length == (k[0].equals("notifications") && method.equals("POST") ? 1 : 2) && k[0].equals(path[0]) ? k : kind;
		}
		if (kind == null || req.getParameter("TargetObjectStore") == null) {
			rsp.sendError(404, "no such resource: " + req.getPathInfo());
			return;
		}
		Object answer;
		synchronized (this) {
			Map<String, Map<String, Object>> all = of(req, kind[0]);
			if (method.equals("GET") && !kind[0].startsWith("checklist")) {
				List<Map<String, Object>> l = new ArrayList<>();
				for (Map<String, Object> r : all.values()) {
					if (path[1].equals(r.get(kind[3]))) {
						l.add(r);
					}
				}
				answer = Map.of(kind[1].replace("Id", "List"), l);
			} else if (method.equals("POST") && path.length == 1) {
				@SuppressWarnings("unchecked")
				Map<String, Object> in = JSON.readValue(req.getInputStream(), LinkedHashMap.class);
				List<Object> receivers = new ArrayList<>();
				for (String key : new String[] { "Receivers", "ReceiverRoles" }) {
					receivers.addAll((List<?>) in.getOrDefault(key, List.of()));
				}
				receivers.removeAll((List<?>) in.getOrDefault("ExcludedReceivers", List.of()));
				in.put("AppSpaceName", req.getParameter("AppSpaceName"));
				List<Object> ids = new ArrayList<>();
				for (Object receiver : receivers) {
					ids.add(keep(all, kind, receiver.toString(), new LinkedHashMap<>(in)).get(kind[1]));
				}
				answer = Map.of(kind[1], ids);
			} else if (method.equals("POST")) {
				if (kind[2] != null && !of(req, kind[2]).containsKey(path[1])) {
					rsp.sendError(404, "no such parent: " + path[1]);
					return;
				}
				@SuppressWarnings("unchecked")
				Map<String, Object> r = JSON.readValue(req.getInputStream(), LinkedHashMap.class);
				answer = keep(all, kind, path[1], r);
			} else if (method.equals("PUT") && all.containsKey(path[1])) {
				Map<?, ?> in = JSON.readValue(req.getInputStream(), Map.class);
				Map<String, Object> r = all.get(path[1]);
				Object usn = in.get("UniqueSequenceNumber");
				if (usn != null && !usn.toString().equals(r.get("UniqueSequenceNumber"))) {
					rsp.sendError(409, "changed meanwhile: " + path[1]);
					return;
				}
				for (Map.Entry<?, ?> e : in.entrySet()) {
					r.put(e.getKey().toString(), e.getValue());
				}
				r.put("UniqueSequenceNumber", String.valueOf(Integer.parseInt(r.get("UniqueSequenceNumber").toString()) + 1));
				answer = r;
			} else {
				rsp.sendError(method.equals("PUT") ? 404 : 405, method + " " + req.getPathInfo());
				return;
			}
		}
		rsp.setContentType("application/json");
		JSON.writeValue(rsp.getOutputStream(), answer);
	}

	/** Keeps the record under a new id for its case, checklist or receiver. */
	private static Map<String, Object> keep(Map<String, Map<String, Object>> all, String[] kind, String owner, Map<String, Object> r) {
		String id = "{" + UUID.randomUUID().toString().toUpperCase() + "}";
		r.put(kind[1], id);
		r.put(kind[3], owner);
		r.put("UniqueSequenceNumber", "1");
		all.put(id, r);
		return r;
	}

	/** Answers the package of the posted sections, or makes the posted package and files it in the case folder. */
	private void casePackage(HttpServletRequest req, HttpServletResponse rsp, String[] path) throws IOException {
		JsonNode in = JSON.readTree(req.getInputStream());
		ObjectNode answer = JSON.createObjectNode();
		try {
			ObjectStore os = caseStore();
			if (path.length == 1) {
				answer.set("caseId", in.findValue("caseId"));
				answer.set("sections", in);
				ArrayNode documents = answer.putArray("documents");
				for (JsonNode vs : in.findPath("documents")) {
					documents.addObject().put("VersionSeriesId", vs.asText())
							.put("DocumentTitle", document(os, vs.asText()).getProperties().getStringValue("DocumentTitle"));
				}
			} else {
				Folder folder = Factory.Folder.fetchInstance(os, new Id("{" + path[1] + "}"), null);
				ByteArrayOutputStream zip = new ByteArrayOutputStream();
				try (ZipOutputStream out = new ZipOutputStream(zip)) {
					out.putNextEntry(new ZipEntry("case.json"));
					out.write(JSON.writeValueAsBytes(in.path("sections")));
					int n = 0;
					for (JsonNode d : in.path("documents")) {
						for (byte[] part : content(document(os, d.path("VersionSeriesId").asText()))) {
							out.putNextEntry(new ZipEntry(++n + "_" + d.path("DocumentTitle").asText()));
							out.write(part);
						}
					}
				}
				String title = in.path("caseId").asText() + " package";
				Document doc = Factory.Document.createInstance(os, req.getParameter("documentClass"));
				ContentTransfer ct = Factory.ContentTransfer.createInstance(os);
				ct.setCaptureSource(new ByteArrayInputStream(zip.toByteArray()));
				ct.set_RetrievalName(in.path("caseId").asText() + ".zip");
				ct.set_ContentType("application/zip");
				ContentElementList elements = Factory.ContentElement.createList();
				elements.add(ct);
				doc.set_ContentElements(elements);
				doc.getProperties().putValue("DocumentTitle", title);
				doc.checkin(AutoClassify.DO_NOT_AUTO_CLASSIFY, CheckinType.MAJOR_VERSION);
				doc.save(RefreshMode.REFRESH);
				folder.file(doc, AutoUniqueName.AUTO_UNIQUE, title, DefineSecurityParentage.DO_NOT_DEFINE_SECURITY_PARENTAGE).save(RefreshMode.REFRESH);
				answer.put("DocumentId", doc.get_Id().toString()).put("DocumentTitle", title);
			}
		} catch (EngineRuntimeException e) {
			rsp.sendError(e.getExceptionCode() == ExceptionCode.E_OBJECT_NOT_FOUND ? 404 : 400, e.getMessage());
			return;
		} catch (SQLException e) {
			throw new IOException(e);
		}
		rsp.setContentType("application/json");
		JSON.writeValue(rsp.getOutputStream(), answer);
	}

	/** The object store of the cases: the back end's case-manager settings. */
	private static ObjectStore caseStore() throws SQLException {
		String[] setting = new String[2];
		try (Connection c = Database.dataSource().getConnection();
				PreparedStatement ps = c.prepareStatement("SELECT VALUE FROM CFCONFIG.SYSTEM_PROPS WHERE STEREOTYPE = ?")) {
			for (int i = 0; i < 2; i++) {
				ps.setString(1, i == 0 ? "CF.ICM.CONN.CEURI" : "CF.ICM.DATA.TargetObjectStores");
				try (ResultSet rs = ps.executeQuery()) {
					setting[i] = rs.next() ? rs.getString(1) : "";
				}
			}
		}
		return Factory.ObjectStore.fetchInstance(Factory.Domain.fetchInstance(Factory.Connection.getConnection(setting[0]), null, null),
				setting[1].split(",")[0].trim(), null);
	}

	/** The document of the version series (the stand-in keeps one document per series). */
	private static Document document(ObjectStore os, String versionSeriesId) {
		for (Document d : os.list(Document.class)) {
			if (d.get_VersionSeries().get_Id().equals(new Id(versionSeriesId))) {
				return d;
			}
		}
		throw new EngineRuntimeException(ExceptionCode.E_OBJECT_NOT_FOUND, "version series " + versionSeriesId);
	}

	/** The content of the document: its content elements, else what its external content references (URLs) hold. */
	private static List<byte[]> content(Document d) throws IOException {
		List<byte[]> parts = new ArrayList<>();
		if (d.get_ContentElements() != null) {
			for (ContentElement e : d.get_ContentElements()) {
				parts.add(((ContentTransfer) e).accessContentStream().readAllBytes());
			}
		} else if (d.getProperties().getObjectValue("ContentReferences") != null) {
			for (Object url : (List<?>) d.getProperties().getObjectValue("ContentReferences")) {
				try (InputStream in = new URL(url.toString()).openStream()) {
					parts.add(in.readAllBytes());
				}
			}
		}
		return parts;
	}
}
