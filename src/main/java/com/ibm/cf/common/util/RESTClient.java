/*
 * Wraps Apache HttpClient for calls to one base URL. The public issue methods build a GET, POST or
 * PUT, and the private issue applies the stored headers and credentials, sends the request, checks
 * the status and converts the body. Settings given through the setters stay on the instance and
 * apply to every later call. Each call creates and closes its own HTTP client, so no connections
 * are kept between calls.
 */
package com.ibm.cf.common.util;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.ibm.cf.CFException;
import com.ibm.cf.CFMLogger;
import com.ibm.cf.CFReason;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeSet;
import java.util.logging.Level;

import javax.resource.spi.security.PasswordCredential;
import javax.security.auth.login.LoginException;

import org.apache.http.HttpHost;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.protocol.HttpClientContext;
import org.apache.http.client.utils.URIBuilder;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.InputStreamEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.auth.BasicScheme;
import org.apache.http.impl.client.BasicAuthCache;
import org.apache.http.impl.client.BasicCredentialsProvider;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;

/**
 * A client of one REST server. The user and password come from setCredentials or else from the
 * J2C authentication alias. A reply is accepted with status 200 or a status given to
 * setAllowedErrors; it is returned as text, or read as JSON into the class asked for.
 */
public class RESTClient {
	private static final String CLS = RESTClient.class.getName();
	private static final String PKG = RESTClient.class.getPackage().getName();
	private static final CFMLogger logger = CFMLogger.getLogger(PKG);

	private final String baseUrl;
	private final String j2cAlias;
	private final String realm;
	/**
	 * Insertion-ordered; setting a name again replaces its value and keeps its place.
	 */
	private final Map<String, String> headers = new LinkedHashMap<String, String>();
	private String user;
	private String password;
	private boolean preemptive = false;
	private TreeSet<Integer> allowedErrors = new TreeSet<Integer>();

	public RESTClient(String baseUrl, String j2cAlias) {
		// ANY_REALM lets the credentials answer a challenge from any realm on the host.
		this(baseUrl, j2cAlias, AuthScope.ANY_REALM);
	}

	public RESTClient(String baseUrl, String j2cAlias, String realm) {
		this.baseUrl = baseUrl;
		this.j2cAlias = j2cAlias;
		this.realm = realm;
	}

	public void setHeader(String name, String value) {
		headers.put(name, value);
	}

	public void setCredentials(String user, String password) {
		this.user = user;
		this.password = password;
	}

	public void usePreemptiveAuthentication() {
		preemptive = true;
	}

	public void setAllowedErrors(TreeSet<Integer> allowedErrors) {
		// The given set is kept, not copied, so later changes by the caller affect later calls;
		// null clears the list.
		this.allowedErrors = allowedErrors == null ? new TreeSet<Integer>() : allowedErrors;
	}

	public Object issueRESTGet(String path, Map<String, String> queryParams, Class<?> responseClass) throws CFException {
		try {
			URIBuilder b = new URIBuilder(url(path));
			if (queryParams != null) {
				for (Map.Entry<String, String> e : queryParams.entrySet()) {
					// addParameter encodes names and values; a null map adds no query string.
					b.addParameter(e.getKey(), e.getValue());
				}
			}
			return issue(new HttpGet(b.build()), responseClass);
		} catch (java.net.URISyntaxException e) {
			throw new CFException(CFReason.UNKNOWN_ERROR, new Object[] { e.getLocalizedMessage() }, e);
		}
	}

	public Object issueRESTPost(String path, String json, Class<?> responseClass) throws CFException {
		return issue(withBody(new HttpPost(url(path)), json), responseClass);
	}

	public Object issueRESTPost(String path, InputStream body, Class<?> responseClass) throws CFException {
		HttpPost post = new HttpPost(url(path));
		// The stream is sent as application/octet-stream with an unknown length, so it is read
		// only when the request is executed.
		post.setEntity(new InputStreamEntity(body, ContentType.APPLICATION_OCTET_STREAM));
		return issue(post, responseClass);
	}

	public Object issueRESTPut(String path, String json, Class<?> responseClass) throws CFException {
		return issue(withBody(new HttpPut(url(path)), json), responseClass);
	}

	@Override
	public String toString() {
		return baseUrl;
	}

	private static HttpRequestBase withBody(HttpEntityEnclosingRequestBase req, String json) {
		if (json != null) {
			req.setEntity(new StringEntity(json, ContentType.APPLICATION_JSON));
		}
		return req;
	}

	/** The base URL and the path joined by exactly one "/". */
	private String url(String path) {
		if (path == null || path.isEmpty()) {
			return baseUrl;
		}
		boolean a = baseUrl.endsWith("/"), b = path.startsWith("/");
		// Example: base a/ with path /x drops one slash and gives a/x; base a with path x adds one
		// and gives a/x.
		return a && b ? baseUrl + path.substring(1) : (a || b ? baseUrl + path : baseUrl + "/" + path);
	}

	private Object issue(HttpRequestBase req, Class<?> responseClass) throws CFException {
		if (logger.isLoggable(Level.FINER)) {
			logger.entering(CLS, "issue", new Object[] { req.getMethod(), req.getURI() });
		}
		for (Map.Entry<String, String> h : headers.entrySet()) {
			req.setHeader(h.getKey(), h.getValue());
		}
		HttpClientContext context = HttpClientContext.create();
		BasicCredentialsProvider provider = new BasicCredentialsProvider();
		// Local copies, so that credentials read from the alias for this request are never stored
		// on the instance.
		String u = user, p = password;
		if (u == null && j2cAlias != null) {
			try {
				// The alias file is read again on every request that has no explicit credentials.
				PasswordCredential pc = new J2CAuthAlias(j2cAlias).getCredentials();
				u = pc.getUserName();
				p = new String(pc.getPassword());
			} catch (LoginException e) {
				throw new CFException(CFReason.UNKNOWN_ERROR, new Object[] { e.getLocalizedMessage() }, e);
			}
		}
		if (u != null) {
			// AuthScope is keyed on the request's host and port; a URI without a port gives -1,
			// which AuthScope takes as any port.
			URI uri = req.getURI();
			HttpHost host = new HttpHost(uri.getHost(), uri.getPort(), uri.getScheme());
			provider.setCredentials(new AuthScope(host.getHostName(), host.getPort(), realm), new UsernamePasswordCredentials(u, p));
			context.setCredentialsProvider(provider);
			// With preemptive on, a cached Basic scheme for the host makes the first request carry
			// the Authorization header instead of waiting for a 401 challenge.
			if (preemptive) {
				BasicAuthCache cache = new BasicAuthCache();
				cache.put(host, new BasicScheme());
				context.setAuthCache(cache);
			}
		}
		try (CloseableHttpClient client = HttpClients.createDefault();
				CloseableHttpResponse rsp = client.execute(req, context)) {
			int status = rsp.getStatusLine().getStatusCode();
			// The body is read before the status check, so an error message can include it.
			String body = rsp.getEntity() == null ? null : EntityUtils.toString(rsp.getEntity(), StandardCharsets.UTF_8);
			// Only 200 counts as success by default; 201 or 204 fail unless they are added with
			// setAllowedErrors.
			if (status != 200 && !allowedErrors.contains(status)) {
				throw new CFException(CFReason.UNKNOWN_ERROR, new Object[] {
						req.getMethod() + " " + req.getURI() + ": " + rsp.getStatusLine() + (body == null ? "" : " " + body) });
			}
			Object ret = body;
			if (responseClass != null) {
				// An empty or missing body gives null; unknown JSON properties are ignored rather
				// than failing.
				ret = body == null || body.isEmpty() ? null
						: new ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false).readValue(body, responseClass);
			}
			logger.exiting(CLS, "issue", Integer.valueOf(status));
			return ret;
		} catch (IOException e) {
			// This also catches Jackson's parse errors, which extend IOException, so bad JSON is
			// reported with the method and URI.
			throw new CFException(CFReason.UNKNOWN_ERROR, new Object[] { req.getMethod() + " " + req.getURI() + ": " + e.getLocalizedMessage() }, e);
		}
	}
}
