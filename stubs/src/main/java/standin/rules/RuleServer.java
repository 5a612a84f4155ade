// Stands in for the rules execution server's management REST API, as the deploy manager's rule
// agent calls it at <CF.DM.ODM.RES.URL>/apiauth/ruleapps: POST a rule app archive (a zip whose
// entries lie under <rule app>/<version>/...) deploys it, GET ?count=true answers how many rule
// app versions are deployed. Basic authentication must be sent; the credentials are not checked.
package standin.rules;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.handler.ContextHandlerCollection;
import org.eclipse.jetty.servlet.ServletContextHandler;

public class RuleServer extends HttpServlet {
	private static final long serialVersionUID = 1L;
	/** Deployed rule app paths (/name/version) and when each was last deployed. */
	static final Map<String, Long> RULEAPPS = new ConcurrentHashMap<String, Long>();

	/** Serves the stand-in at /res of the launcher's web server. */
	public static void addTo(ContextHandlerCollection contexts) {
		ServletContextHandler res = new ServletContextHandler(ServletContextHandler.NO_SESSIONS);
		res.setContextPath("/res");
		res.addServlet(RuleServer.class, "/apiauth/ruleapps");
		contexts.addHandler(res);
	}

	private static boolean authorized(HttpServletRequest req, HttpServletResponse rsp) throws IOException {
		String auth = req.getHeader("Authorization");
		if (auth != null && auth.startsWith("Basic "))
			return true;
		rsp.setHeader("WWW-Authenticate", "Basic realm=\"res\"");
		rsp.sendError(401);
		return false;
	}

	@Override
	protected void doGet(HttpServletRequest req, HttpServletResponse rsp) throws IOException {
		if (!authorized(req, rsp))
			return;
		rsp.setContentType("true".equals(req.getParameter("count")) ? "text/plain" : "application/json");
		rsp.getWriter().print("true".equals(req.getParameter("count")) ? String.valueOf(RULEAPPS.size())
				: new ObjectMapper().writeValueAsString(new ArrayList<String>(RULEAPPS.keySet())));
	}

	@Override
	protected void doPost(HttpServletRequest req, HttpServletResponse rsp) throws IOException {
		if (!authorized(req, rsp))
			return;
		Set<String> paths = new LinkedHashSet<String>();
		try (ZipInputStream zin = new ZipInputStream(req.getInputStream())) {
			for (ZipEntry e; (e = zin.getNextEntry()) != null;) {
				String[] seg = e.getName().split("/");
				if (seg.length > 2)
					paths.add("/" + seg[0] + "/" + seg[1]);
			}
		}
		Map<String, Object> out = new LinkedHashMap<String, Object>();
		out.put("succeeded", !paths.isEmpty());
		if (paths.isEmpty()) {
			out.put("message", "The archive holds no rule app (entries <rule app>/<version>/...)");
		} else {
			List<Map<String, String>> resources = new ArrayList<Map<String, String>>();
			for (String p : paths) {
				Map<String, String> r = new LinkedHashMap<String, String>();
				r.put("initialPath", p);
				r.put("operationType", RULEAPPS.put(p, System.currentTimeMillis()) == null ? "ADD" : "REPLACE");
				r.put("resultPath", p);
				resources.add(r);
			}
			out.put("resource", resources);
			rsp.setStatus(201);
		}
		rsp.setContentType("application/json");
		rsp.getWriter().print(new ObjectMapper().writeValueAsString(out));
	}
}
