/*
 * Handles a content-pack upload request by running as the repository's P8 subject, finding the
 * uploaded file (or falling back to the raw request body), passing the stream and part filename to
 * ECMUploadContentPack, and reporting the outcome as JSON. The caller's UserContext is saved
 * first. A fresh one holding the P8 subject replaces it for the upload. The finally block restores
 * the caller's context and writes the JSON reply on every path, including early returns and
 * failures.
 */
package com.ibm.ecm.extension.cf.smc;

import com.filenet.api.core.Connection;
import com.filenet.api.core.ObjectStore;
import com.filenet.api.util.UserContext;
import com.ibm.cf.filenet.p8.util.ECMUploadContentPack;
import com.ibm.cf.unpack.Utilities;
import com.ibm.ecm.extension.PluginService;
import com.ibm.ecm.extension.PluginServiceCallbacks;
import com.ibm.ecm.extension.cf.smc.nls.MessageResources;
import com.ibm.json.java.JSONObject;

import java.io.InputStream;
import java.io.PrintWriter;
import java.util.Date;
import java.util.Iterator;

import javax.security.auth.Subject;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.upload.FormFile;
import org.apache.struts.upload.MultipartRequestHandler;

public class CounterFraudSMCAddContentPackService extends PluginService {

	private static final String REPOSITORY_TYPE = "repositoryType";

	@Override
	public String getId() {
		return "CounterFraudSMCAddContentPackService";
	}

	@Override
	public void execute(PluginServiceCallbacks callbacks,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {

		final String METHOD_NAME = "execute";
		callbacks.getLogger().logEntry(this, METHOD_NAME, request);

		// The try block fills in folderResult, ok and msg, and the finally block reads them to
		// build the reply, so their starting values are what an early return or failure sends.
		String folderResult = null;
		boolean ok = false;
		String msg = null;

		request.getParameter(REPOSITORY_TYPE);
		// The caller's context is kept so the finally block can put it back after the upload has
		// run under its own context.
		UserContext uc = UserContext.get();
		UserContext uc1 = null;

		String partFilename = request.getParameter("parm_part_filename");

		try {

			// A missing part filename becomes an exception so the catch block reports it through
			// the localized upload-failed message, with the exception text as the cause.
			if (partFilename == null) {
				throw new RuntimeException("null parameter");
			}

			// check for missing repository ID
			String repositoryId = (String) callbacks.getRepositoryId();
			// Without a repository ID the method returns with ok false and this message; the
			// finally block still sends the reply.
			if (repositoryId == null) {
				msg = MessageResources.getMessage(request.getLocale(),
						"error.service.missingRespositoryId"); //$NON-NLS-1$

				return;
			}

			// get P8 subject
			final Date startTime = callbacks.getLogger().logPerf(this,
					METHOD_NAME, request);
			Subject s = callbacks.getP8Subject(repositoryId);

			// A new context carrying the P8 subject is made the thread's current one, so the P8
			// calls that follow run as that subject.
			uc1 = new UserContext();
			uc1.pushSubject(s);
			UserContext.set(uc1);

			FormFile requestUploadFile = callbacks.getRequestUploadFile();
			String serverType = request.getParameter("serverType");

			callbacks.getLogger()
					.logDebug(
							this,
							METHOD_NAME,
							request,
							"Request Parameter: serverType = "
									+ (serverType != null ? serverType : ""));
			callbacks.getLogger()
					.logDebug(
							this,
							METHOD_NAME,
							request,
							"Request Parameter: repositoryId = "
									+ (repositoryId != null ? repositoryId : ""));
			callbacks.getLogger()
					.logDebug(
							this,
							METHOD_NAME,
							request,
							"Request Parameter: parm_part_filename = "
									+ (partFilename != null ? partFilename : ""));

			// Only the p8 server type uploads anything; any other value skips to the pop below and
			// replies with ok false and no message.
			if (serverType.equalsIgnoreCase("p8")) {

				// fall back to the first file element of the multipart request
				if (requestUploadFile == null) {
					ActionForm requestActionForm = callbacks
							.getRequestActionForm();
					if (requestActionForm != null) {
						MultipartRequestHandler multipartRequestHandler = requestActionForm
								.getMultipartRequestHandler();
						if (multipartRequestHandler != null) {
							@SuppressWarnings("unchecked")
							Iterator<FormFile> i = multipartRequestHandler
									.getFileElements().values().iterator();
							// Takes the first non-null file element; if there are none,
							// requestUploadFile stays null and the request body is used instead.
							while (i.hasNext()) {
								requestUploadFile = i.next();
								if (requestUploadFile != null) {
									break;
								}
							}
						}
					}
				}

				// get input stream
				InputStream stream = null;
				// An uploaded form file is read directly; otherwise the whole request body is
				// treated as the pack content.
				if (requestUploadFile != null) {
					stream = requestUploadFile.getInputStream();
					requestUploadFile.getFileSize();
				} else {
					stream = request.getInputStream();
					request.getContentLength();
				}

				Connection c = callbacks.getP8Connection(repositoryId);
				ObjectStore os = callbacks.getP8ObjectStore(repositoryId);
				callbacks.getLogger().logDebug(this, METHOD_NAME, request,
						"Invoking ECMUploadContentPack, " + partFilename);
				// A non-null result marks success and is later wrapped in the localized upload-OK
				// message.
				folderResult = ECMUploadContentPack.uploadFileViaStream(c,
						s, os, stream, partFilename);

				// Log response
				StringBuilder retVal = new StringBuilder("folderResult=");
				if (folderResult != null) {
					retVal.append(folderResult).append("\n");
				}

				callbacks
						.getLogger()
						.logInfo(this, METHOD_NAME, request,
								"folderResult=" + retVal.toString());
				ok = (folderResult != null);

				// Log performance
				callbacks.getLogger().logPerf(this, METHOD_NAME, request,
						startTime);
			}

			// Popping here and clearing uc1 keeps the finally block from popping a second time
			// after a normal run.
			uc1.popSubject();
			uc1 = null;

		} catch (Exception ex) {
			callbacks.getLogger().logError(this, METHOD_NAME, request, ex);
			ok = false;
			// The root cause's message, together with the part filename, fills the localized
			// failure message.
			final Throwable cause = Utilities.getRealCause(ex);
			msg = MessageResources.getMessage(request.getLocale(),
					"error.service.cpUploadedFailed", new Object[] {
							partFilename, cause.getLocalizedMessage() });
		} finally {
			JSONObject ret = new JSONObject();
			ret.put("ok", ok);
			ret.put("msg", msg);
			if (folderResult != null) {
				ret.put("folderResult", MessageResources.getMessage(
						request.getLocale(),
						"info.service.cpUploadedOK", new Object[] { folderResult })); //$NON-NLS-1$
			}

			System.out.println("ret=" + ret);

			// Write the response to client
			PrintWriter pw = response.getWriter();
			ret.serialize(pw);
			pw.close();

			// uc1 is still set only when the try block failed after installing the new context, so
			// the subject is popped exactly once.
			if (uc1 != null) {
				uc1.popSubject();
			}
			UserContext.set(uc);

			callbacks.getLogger().logExit(this, METHOD_NAME, request);
		}

	}

}
