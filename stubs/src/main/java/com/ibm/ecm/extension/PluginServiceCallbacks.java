// Stands in for the document-management web client's plug-in API: what the client hands a service for one request. A repository
// is an object store (named by the repository ID, the request's repositoryId parameter) of the content-engine stand-in at one URI.
package com.ibm.ecm.extension;

import com.filenet.api.core.Connection;
import com.filenet.api.core.Factory;
import com.filenet.api.core.ObjectStore;
import com.filenet.api.util.UserContext;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.security.auth.Subject;
import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionForm;
import org.apache.struts.upload.FormFile;

public class PluginServiceCallbacks {
	private static final Map<String, Object> LOCKS = new ConcurrentHashMap<>();
	private final HttpServletRequest request;
	private final String ceUri;
	private final PluginLogger logger;

	public PluginServiceCallbacks(HttpServletRequest request, String ceUri, PluginLogger logger) {
		this.request = request;
		this.ceUri = ceUri;
		this.logger = logger;
	}

	public PluginLogger getLogger() {
		return logger;
	}

	public String getRepositoryId() {
		return request.getParameter("repositoryId");
	}

	/** The signed-in user of the request; sign-in itself is not rebuilt. */
	public Subject getP8Subject(String repositoryId) {
		return UserContext.createSubject(getP8Connection(repositoryId), request.getRemoteUser(), null, null);
	}

	public Connection getP8Connection(String repositoryId) {
		// The repository ID is ignored, so every repository gets a connection to this object's one
		// URI; the real client connects to the server configured for that repository.
		return Factory.Connection.getConnection(ceUri);
	}

	public ObjectStore getP8ObjectStore(String repositoryId) {
		return Factory.ObjectStore.fetchInstance(Factory.Domain.fetchInstance(getP8Connection(repositoryId), null, null), repositoryId, null);
	}

	/** One lock object per repository, shared by all requests. */
	public Object getSynchObject(String repositoryId, String repositoryType) {
		return LOCKS.computeIfAbsent(repositoryType + ":" + repositoryId, k -> new Object());
	}

	/** Requests of this stand-in carry an upload as their body, not as a multipart form: no form file, no form. */
	public FormFile getRequestUploadFile() {
		return null;
	}

	public ActionForm getRequestActionForm() {
		return null;
	}
}
