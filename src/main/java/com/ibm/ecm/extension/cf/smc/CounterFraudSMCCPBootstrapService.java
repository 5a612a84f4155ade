/*
 * Runs the CFM metadata bootstrap on the repository's P8 object store as that repository's P8
 * subject, and answers with a JSON object holding a res flag and a details string. A missing
 * repository ID or a repository type other than p8 ends the call early with res false and a
 * localized message. The finally block writes the reply on every path. For p8 it also pops a
 * subject from the current UserContext.
 */
package com.ibm.ecm.extension.cf.smc;

import com.filenet.api.core.ObjectStore;
import com.filenet.api.util.UserContext;
import com.ibm.cf.filenet.p8.util.ECMBootstrapMetadata;
import com.ibm.cf.unpack.Utilities;
import com.ibm.ecm.extension.PluginService;
import com.ibm.ecm.extension.PluginServiceCallbacks;
import com.ibm.ecm.extension.cf.smc.nls.MessageResources;
import com.ibm.json.java.JSONObject;

import java.io.PrintWriter;
import java.util.Date;

import javax.security.auth.Subject;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Checks the parameters and bootstraps the metadata in the P8 object store
 *
 */
public class CounterFraudSMCCPBootstrapService extends PluginService {

	public static final String REPOSITORY_ID = "repositoryId";
	public static final String REPOSITORY_TYPE = "repositoryType";

	@Override
	public String getId() {
		return "CounterFraudSMCCPBootstrapService";
	}

	@Override
	public void execute(PluginServiceCallbacks callbacks,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {

		final String METHOD_NAME = "execute";
		callbacks.getLogger().logEntry(this, METHOD_NAME, request);

		final String repositoryType = request.getParameter(REPOSITORY_TYPE);

		// Starts as success; each failing check or exception sets res to false and replaces
		// details.
		boolean res = true;
		String details = "OK";
		try {

			// check for missing repository ID
			final Date startTime = callbacks.getLogger().logPerf(this,
					METHOD_NAME, request);
			String repositoryId = (String) callbacks.getRepositoryId();
			if (repositoryId == null) {
				details = MessageResources.getMessage(request.getLocale(),
						"error.service.missingRespositoryId"); //$NON-NLS-1$

				res = false;

				return;
			}

			// Output the repositoryId just for debug purpose.
			System.out.println("TEST:" + repositoryType + ", " + repositoryId);

			// Only p8 is bootstrapped; any other type returns res false with the invalid-type
			// message.
			if (!repositoryType.equals("p8")) {
				res = false;
				details = MessageResources.getMessage(request.getLocale(),
						"error.service.invalidRepositoryType");

				return;
			}

			// get P8 subject
			final Subject s = (Subject) callbacks.getP8Subject(repositoryId);
			UserContext.get().pushSubject(s);

			/*
			 * Serialize the bootstrap on the repository's synchronization
			 * object when one is available
			 */
			Object lock = callbacks.getSynchObject(repositoryId, repositoryType);
			// When the framework supplies a synchronization object, bootstrap requests holding the
			// same object run one at a time; without one the bootstrap runs unguarded.
			if (lock != null) {
				synchronized (lock) {
					final ObjectStore os = (ObjectStore) callbacks
							.getP8ObjectStore(repositoryId);
					ECMBootstrapMetadata.bootstrapCFM(s,
							callbacks.getP8Connection(repositoryId), os);
				}
			} else {
				if (repositoryType.equals("p8")) {
					final ObjectStore os = (ObjectStore) callbacks
							.getP8ObjectStore(repositoryId);
					ECMBootstrapMetadata.bootstrapCFM(s,
							callbacks.getP8Connection(repositoryId), os);
				}
			}

			// Log performance
			callbacks.getLogger().logPerf(this, METHOD_NAME, request, startTime);

		} catch (Exception ex) {
			callbacks.getLogger().logError(this, METHOD_NAME, request, ex);
			res = false;
			final Throwable cause = Utilities.getRealCause(ex);
			// Errors are reported as the root cause's message prefixed with EX:.
			details = "EX:" + cause.getLocalizedMessage();
		} finally {
			JSONObject ret = new JSONObject();
			ret.put("res", res);
			ret.put("details", details);

			// Write the response to client
			PrintWriter pw = response.getWriter();
			ret.serialize(pw);
			pw.close();

			// For P8 repositories pop the subject to get the original one
			if (repositoryType.equals("p8")) {
				UserContext.get().popSubject();
			}

			callbacks.getLogger().logExit(this, METHOD_NAME, request);
		}

	}

}
