// Stands in for the case-management REST server (context /CFCaseMgmtRest): the case dynamic properties and the checklists
// of a case, per target object store, kept in memory while the server runs.
//   GET  rest/v1/dynamicproperties/<case id>?TargetObjectStore=os   {"DynamicPropertyObjectList":[record...]}
//   POST rest/v1/dynamicproperties/<case id>   new property        PUT rest/v1/dynamicproperties/<property id>   new value
//   POST rest/v1/checklists/<case id>          new checklist       POST rest/v1/checklistitems/<checklist id>   new item
// A record is the posted JSON plus its object id, case and UniqueSequenceNumber; a PUT with a stale number answers 409.
package standin.casemgmt;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class CaseRestServlet extends HttpServlet {
	private static final ObjectMapper JSON = new ObjectMapper();
	private static final String[][] KINDS = { { "dynamicproperties", "DynamicPropertyObjectId", null },
		{ "checklists", "ChecklistObjectId", null }, { "checklistitems", "ChecklistItemObjectId", "checklists" } };
	/** store|kind -> object id -> record */
	private final Map<String, Map<String, Map<String, Object>>> records = new LinkedHashMap<>();

	private synchronized Map<String, Map<String, Object>> of(HttpServletRequest req, String kind) {
		return records.computeIfAbsent(req.getParameter("TargetObjectStore") + "|" + kind, k -> new LinkedHashMap<>());
	}

	@Override
	protected void service(HttpServletRequest req, HttpServletResponse rsp) throws IOException {
		String[] path = String.valueOf(req.getPathInfo()).replaceFirst("^/+", "").split("/");
		String[] kind = null;
		for (String[] k : KINDS) {
			kind = path.length == 2 && k[0].equals(path[0]) ? k : kind;
		}
		if (kind == null || req.getParameter("TargetObjectStore") == null) {
			rsp.sendError(404, "no such resource: " + req.getPathInfo());
			return;
		}
		Object answer;
		synchronized (this) {
			Map<String, Map<String, Object>> all = of(req, kind[0]);
			String method = req.getMethod();
			if (method.equals("GET") && kind[0].equals("dynamicproperties")) {
				List<Map<String, Object>> l = new ArrayList<>();
				for (Map<String, Object> r : all.values()) {
					if (path[1].equals(r.get("CaseIdentifier"))) {
						l.add(r);
					}
				}
				answer = Map.of("DynamicPropertyObjectList", l);
			} else if (method.equals("POST")) {
				if (kind[2] != null && !of(req, kind[2]).containsKey(path[1])) {
					rsp.sendError(404, "no such parent: " + path[1]);
					return;
				}
				@SuppressWarnings("unchecked")
				Map<String, Object> r = JSON.readValue(req.getInputStream(), LinkedHashMap.class);
				String id = "{" + UUID.randomUUID().toString().toUpperCase() + "}";
				r.put(kind[1], id);
				r.put(kind[2] == null ? "CaseIdentifier" : "ChecklistObjectId", path[1]);
				r.put("UniqueSequenceNumber", "1");
				all.put(id, r);
				answer = r;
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
}
