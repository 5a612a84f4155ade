// Stands in for the document-management web client as plug-in host: loads a plug-in class, lists what it declares and calls its
// services with in-memory servlet requests (parameters, locale, body) against the content-engine stand-in at -Dcf.ce.uri.
package standin.ecm;

import com.ibm.ecm.extension.Plugin;
import com.ibm.ecm.extension.PluginAction;
import com.ibm.ecm.extension.PluginFeature;
import com.ibm.ecm.extension.PluginLogger;
import com.ibm.ecm.extension.PluginMenu;
import com.ibm.ecm.extension.PluginMenuItem;
import com.ibm.ecm.extension.PluginMenuType;
import com.ibm.ecm.extension.PluginService;
import com.ibm.ecm.extension.PluginServiceCallbacks;

import java.io.ByteArrayInputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.servlet.ReadListener;
import javax.servlet.ServletInputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class PluginHost {
	public static final String CE_URI = System.getProperty("cf.ce.uri", "http://ce-server.example:9080/wsi/FNCEWS40MTOM");
	private final Plugin plugin;
	private final PluginLogger logger;

	public PluginHost(String pluginClass) throws ReflectiveOperationException {
		plugin = (Plugin) Class.forName(pluginClass).getDeclaredConstructor().newInstance();
		logger = new PluginLogger(plugin.getId());
	}

	/** One line per declaration; menu items show the name of the action they name, or that there is none. */
	public List<String> declarations(Locale l) {
		List<String> out = new ArrayList<>();
		Plugin p = plugin;
		out.add("plugin " + p.getId() + " \"" + p.getName(l) + "\" version " + p.getVersion() + ", script " + p.getScript()
				+ ", dojo module " + p.getDojoModule() + ", css " + p.getCSSFileName());
		Map<String, PluginAction> actions = new LinkedHashMap<>();
		for (PluginAction a : p.getActions()) {
			actions.put(a.getId(), a);
			out.add("action " + a.getId() + " \"" + a.getName(l) + "\" global=" + a.isGlobal() + " multiDoc=" + a.isMultiDoc()
					+ " servers=" + a.getServerTypes() + " function=" + a.getActionFunction() + " menuTypes="
					+ Arrays.toString(a.getMenuTypes()) + " model=" + a.getActionModelClass() + " config=" + a.getAdditionalConfiguration(l));
		}
		for (PluginMenuType t : p.getMenuTypes()) {
			out.add("menu type " + t.getId() + " \"" + t.getName(l) + "\" toolbar=" + t.isToolbar());
		}
		for (PluginMenu m : p.getMenus()) {
			List<String> items = new ArrayList<>();
			for (PluginMenuItem i : m.getMenuItems()) {
				PluginAction a = actions.get(i.getId());
				items.add(a == null ? i.getId() + " (no such action)" : "\"" + a.getName(l) + "\"");
			}
			out.add("menu " + m.getId() + " \"" + m.getName(l) + "\" type " + m.getMenuType() + " items " + items);
		}
		for (PluginFeature f : p.getFeatures()) {
			out.add("feature " + f.getId() + " \"" + f.getName(l) + "\" (" + f.getDescription(l) + ") icon " + f.getIconUrl()
					+ ", pane " + f.getContentClass() + ", preload=" + f.isPreLoad());
		}
		for (PluginService s : p.getServices()) {
			out.add("service " + s.getId());
		}
		return out;
	}

	/** Calls the service with the given request parameters and body; answers what it wrote. */
	public String call(String serviceId, Map<String, String> params, byte[] body) throws Exception {
		for (PluginService s : plugin.getServices()) {
			if (s.getId().equals(serviceId)) {
				HttpServletRequest req = request(params, body == null ? new byte[0] : body);
				StringWriter out = new StringWriter();
				PrintWriter pw = new PrintWriter(out);
				// The response takes only getWriter; setContentType, setStatus, getOutputStream
				// and every other call throw, unlike a servlet container's response.
				HttpServletResponse resp = proxy(HttpServletResponse.class, (o, m, a) -> {
					if (m.getName().equals("getWriter")) {
						return pw;
					}
					throw new UnsupportedOperationException(m.getName());
				});
				s.execute(new PluginServiceCallbacks(req, CE_URI, logger), req, resp);
				pw.flush();
				return out.toString();
			}
		}
		throw new IllegalArgumentException("no service " + serviceId + " in " + plugin.getId());
	}

	private static HttpServletRequest request(Map<String, String> params, byte[] body) {
		ByteArrayInputStream in = new ByteArrayInputStream(body);
		ServletInputStream sin = new ServletInputStream() {
			@Override
			public int read() {
				return in.read();
			}

			@Override
			public int read(byte[] b, int off, int len) {
				return in.read(b, off, len);
			}

			@Override
			public boolean isFinished() {
				return in.available() == 0;
			}

			@Override
			public boolean isReady() {
				return true;
			}

			@Override
			public void setReadListener(ReadListener l) {
				throw new UnsupportedOperationException();
			}
		};
		return proxy(HttpServletRequest.class, (o, m, a) -> switch (m.getName()) {
			case "getParameter" -> params.get(a[0]);
			// The locale is always the JVM default rather than the one the browser sends. The
			// remote user is the operating-system account running this process, not the signed-in
			// web client user.
			case "getLocale" -> Locale.getDefault();
			case "getInputStream" -> sin;
			case "getContentLength" -> body.length;
			case "getRemoteUser" -> System.getProperty("user.name");
			case "toString" -> "request " + params;
			// Headers, sessions, attributes and getParameterMap all throw here, while a
			// container's request supplies them.
			default -> throw new UnsupportedOperationException(m.getName());
		});
	}

	private static <T> T proxy(Class<T> type, InvocationHandler h) {
		return type.cast(Proxy.newProxyInstance(PluginHost.class.getClassLoader(), new Class<?>[] { type }, h));
	}

	public static void main(String[] args) throws Exception {
		if (args.length == 0) {
			System.err.println("usage: PluginHost <plug-in class> [<service id>[?name=value&...] [@<body file>]] ...");
			System.exit(1);
		}
		PluginHost host = new PluginHost(args[0]);
		host.declarations(Locale.getDefault()).forEach(System.out::println);
		for (int i = 1; i < args.length; i++) {
			String[] q = args[i].split("\\?", 2);
			Map<String, String> params = new LinkedHashMap<>();
			for (String kv : q.length > 1 ? q[1].split("&") : new String[0]) {
				String[] x = kv.split("=", 2);
				params.put(x[0], URLDecoder.decode(x.length > 1 ? x[1] : "", StandardCharsets.UTF_8));
			}
			byte[] body = i + 1 < args.length && args[i + 1].startsWith("@") ? Files.readAllBytes(Path.of(args[++i].substring(1))) : null;
			System.out.println("service " + q[0] + " " + params + " -> " + host.call(q[0], params, body));
		}
	}
}
