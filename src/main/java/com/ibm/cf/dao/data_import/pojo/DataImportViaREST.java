package com.ibm.cf.dao.data_import.pojo;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.ibm.cf.CFMLogger;
import com.ibm.cf.dao.audit.pojo.DataImportErrorLogPOJO;
import com.ibm.cf.dao.audit.pojo.DataImportPOJO;
import com.ibm.cf.dao.audit.pojo.SeqStatusPOJO;
import com.ibm.cf.dao.common.pojo.GenericTypePOJO;

import java.io.IOException;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.logging.Level;

import org.apache.http.HttpHeaders;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.utils.URIBuilder;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;

/**
 * Client of the data import REST service at
 * http://host:port/CounterFraud_DataImportSVC/jaxrs/dataimport/ (system, introspect, datamap,
 * dataimport, error_log and sequence_status). A request the service refuses is reported on
 * System.err with the service's answer (a GET answered 404 silently), and gives null, -1, false or
 * an empty list.
 */
public class DataImportViaREST {
	private static final String CLS = DataImportViaREST.class.getName();
	private static final String PKG = DataImportViaREST.class.getPackage().getName();
	private static final CFMLogger logger = CFMLogger.getLogger(PKG);

	/** System ref stereotype the service lists by default (GET system). */
	private static final String SYSTEM_STEREOTYPE = "default";

	private final String baseUrl;
	private final String authorization;
	private final ObjectMapper mapper = new ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
	private boolean is1504 = false;

	public DataImportViaREST(String user, String pw, String host, String port) {
		this.baseUrl = "http://" + host + ":" + port + "/CounterFraud_DataImportSVC/jaxrs/dataimport/";
		this.authorization = (user == null || user.isEmpty()) ? null
				: "Basic " + Base64.getEncoder().encodeToString((user + ":" + (pw == null ? "" : pw)).getBytes(StandardCharsets.UTF_8));
	}

	/** true: mapping text is sent as the "data" field of a JSON block (datamap/jsonstr). */
	public void set1504(boolean is1504) {
		this.is1504 = is1504;
	}

	public SystemRefPOJO getSystemRef(long id) {
		return read(send(new HttpGet(url("system/" + id))), SystemRefPOJO.class);
	}

	public List<SystemRefPOJO> getAllSystemRefs() {
		return readList(send(new HttpGet(url("system"))), SystemRefPOJO.class);
	}

	public SystemRefPOJO createSysRefJDBC(String name, String desc, String schemas, String jndi) {
		return createSysRef(name, desc, schemas, jndi);
	}

	public SystemRefPOJO createSysRefCSV(String name, String desc, String file) {
		return createSysRef(name, desc, null, file);
	}

	private SystemRefPOJO createSysRef(String name, String desc, String schemas, String location) {
		SystemRefPOJO pojo = new SystemRefPOJO();
		pojo.setName(name);
		pojo.setDescription(desc);
		pojo.setStereotype(SYSTEM_STEREOTYPE);
		pojo.setLocal_schema(schemas);
		pojo.setResource_location(location);
		try {
			return read(send(post(url("system"), mapper.writeValueAsString(pojo), ContentType.APPLICATION_JSON)), SystemRefPOJO.class);
		} catch (IOException e) {
			return fail("POST system", e);
		}
	}

	/** Reads the metadata of the system ref's source (database schemas or CSV file). */
	public boolean introspect(long sysRefId, String sepChar) {
		return null != send(post(url("introspect/" + sysRefId, "sep_char", sepChar), "{}", ContentType.APPLICATION_JSON));
	}

	/** Saves the mapping text for the system ref; the new mapping id, or -1. */
	public long loadMapping(long sysRefId, String name, String desc, String text, String sepChar) {
		String body = text;
		String path = "datamap/" + sysRefId;
		if (is1504) {
			path = "datamap/jsonstr/" + sysRefId;
			body = mapper.createObjectNode().put("data", text).toString();
		}
		HttpPost post = post(url(path, "name", name, "desc", desc, "sep_char", sepChar), body,
				is1504 ? ContentType.APPLICATION_JSON : ContentType.create("text/plain", StandardCharsets.UTF_8));
		GenericTypePOJO ret = read(send(post), GenericTypePOJO.class);
		return ret == null ? -1 : ret.getId();
	}

	/** Starts an import job on the mapping; the job id, or -1. */
	public long startJob(int mappingId, int batchSize) {
		GenericTypePOJO ret = read(send(post(url("dataimport/" + mappingId, "batch_size", String.valueOf(batchSize)), null, null)),
				GenericTypePOJO.class);
		return ret == null ? -1 : ret.getId();
	}

	public DataImportPOJO jobStatus(long jobId) {
		return read(send(new HttpGet(url("dataimport/" + jobId))), DataImportPOJO.class);
	}

	/** At most maxEntries entries of the job's error log; -1 for all. */
	public List<DataImportErrorLogPOJO> getErrorLog(long jobId, int maxEntries) {
		return readList(send(new HttpGet(url("error_log/" + jobId, "count", String.valueOf(maxEntries)))), DataImportErrorLogPOJO.class);
	}

	public List<MetadataMappingPOJO> getMappings(long sysRefId) {
		return readList(send(new HttpGet(url("datamap/" + sysRefId))), MetadataMappingPOJO.class);
	}

	public List<SeqStatusPOJO> getJobSeqStatus(long jobId) {
		return readList(send(new HttpGet(url("sequence_status/" + jobId))), SeqStatusPOJO.class);
	}

	public Object deleteJobById(long jobId) {
		return send(new HttpDelete(url("dataimport/" + jobId)));
	}

	public Object deleteMapping(long mappingId) {
		return send(new HttpDelete(url("datamap/" + mappingId)));
	}

	public Object deleteSysRef(long sysRefId) {
		return send(new HttpDelete(url("system/" + sysRefId)));
	}

	/** The service URL of the path, with the query parameters given as name, value pairs. */
	private String url(String path, String... query) {
		try {
			URIBuilder b = new URIBuilder(baseUrl + path);
			for (int i = 0; i + 1 < query.length; i += 2) {
				b.addParameter(query[i], query[i + 1]);
			}
			return b.build().toString();
		} catch (URISyntaxException e) {
			throw new IllegalArgumentException(e);
		}
	}

	private static HttpPost post(String url, String body, ContentType type) {
		HttpPost post = new HttpPost(url);
		if (body != null) {
			post.setEntity(new StringEntity(body, type));
		}
		return post;
	}

	/** The body of a successful (2xx) answer ("" when empty), or null after reporting the failure. */
	private String send(HttpRequestBase req) {
		if (logger.isLoggable(Level.FINER)) {
			logger.entering(CLS, "send", new Object[] { req.getMethod(), req.getURI() });
		}
		req.setHeader(HttpHeaders.ACCEPT, "application/json");
		if (authorization != null) {
			req.setHeader(HttpHeaders.AUTHORIZATION, authorization);
		}
		try (CloseableHttpClient client = HttpClients.createDefault(); CloseableHttpResponse rsp = client.execute(req)) {
			int status = rsp.getStatusLine().getStatusCode();
			String body = rsp.getEntity() == null ? "" : EntityUtils.toString(rsp.getEntity(), StandardCharsets.UTF_8);
			if (status < 200 || status > 299) {
				// A GET answered 404 only means "not there"; the caller tells the user.
				if (!(status == 404 && HttpGet.METHOD_NAME.equals(req.getMethod()))) {
					System.err.println(req.getMethod() + " " + req.getURI() + ": " + rsp.getStatusLine() + (body.isEmpty() ? "" : " " + body));
				}
				return null;
			}
			return body;
		} catch (IOException e) {
			return fail(req.getMethod() + " " + req.getURI(), e);
		}
	}

	private <T> T read(String json, Class<T> cls) {
		try {
			return json == null || json.isEmpty() ? null : mapper.readValue(json, cls);
		} catch (IOException e) {
			return fail(cls.getSimpleName(), e);
		}
	}

	private <T> List<T> readList(String json, Class<T> cls) {
		JavaType type = mapper.getTypeFactory().constructCollectionType(List.class, cls);
		try {
			return json == null || json.isEmpty() ? new ArrayList<T>() : mapper.<List<T>>readValue(json, type);
		} catch (IOException e) {
			fail(cls.getSimpleName(), e);
			return new ArrayList<T>();
		}
	}

	private static <T> T fail(String what, Exception e) {
		logger.logp(Level.FINE, CLS, "fail", what, e);
		System.err.println(what + ": " + e.getLocalizedMessage());
		return null;
	}
}
