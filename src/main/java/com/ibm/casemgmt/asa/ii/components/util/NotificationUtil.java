/*
 * Posts a JSON notification to a REST service and returns the notification object ids from its
 * reply. The service's base URL comes from the "resturl" option of the CE connection. The target
 * object store's name and, when a case folder id is given, the folder name of that folder's parent
 * solution are URL-encoded into the query string. The connection's username and password are sent
 * as credentials scoped to the URL's host and port. The connection is released on both paths:
 * after the request, or before throwing when the option is absent.
 */
package com.ibm.casemgmt.asa.ii.components.util;

import com.filenet.api.core.Factory;
import com.filenet.api.core.Folder;
import com.filenet.api.core.ObjectStore;
import com.filenet.api.util.Id;
import com.ibm.casemgmt.asa.ii.components.authentication.CaseOpsCEConnection;
import com.ibm.casemgmt.asa.ii.components.authentication.CaseOpsUtil;

import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

import org.apache.commons.json.JSONArray;
import org.apache.commons.json.JSONObject;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.apache.log4j.Logger;

public class NotificationUtil {
	private static Logger m_logger = Logger.getLogger(NotificationUtil.class);
	private static final String CONTENT_TYPE = "application/json";
	private static final String RESTURL = "resturl";
	private static final String ENCODING = "utf-8";
	public static JSONArray sendNotification(JSONObject notification, String caseFolderId) throws Exception {
		ASALogger.entering(m_logger, "NotificationUtil", "sendNotification", 
				new Object[] {"notification", notification, "caseFolderId", caseFolderId});
		String bSpaceHost = null;
		String resturl = null;
		int bSpacePort = 0;
		String username = null;
		String password = null;

		CaseOpsUtil util = new CaseOpsUtil();
		CaseOpsCEConnection cocc = util.getCEConnection();
		cocc.establishConnection();
		ObjectStore targetOS = util.getIsolatedRegionObjectStore();
        username = cocc.getUsername();
        password = cocc.getPassword();
        Map options = cocc.getOptions();
        
        if (options.containsKey(RESTURL)) {
        	resturl = options.get(RESTURL).toString();
        	URL url = new URL(resturl);
        	bSpaceHost = url.getHost();
        	// getPort() gives -1 when the URL has no explicit port, and AuthScope treats a
        	// negative port as matching any port.
        	bSpacePort = url.getPort();
        	
        	ASALogger.debug(m_logger, "resturl is: " + resturl + ",bSpaceHost is: " + bSpaceHost + ",bSpacePort is: " + bSpacePort);
        	if (resturl.endsWith("/")) {
        		resturl = resturl.substring(0, resturl.length() - 1);
        	}
        	resturl += "/rest/v1/notifications";
        	
	        //execute a post request
	        JSONArray array = null;
	        try
	        {
	        	
	        	//get target os name
	        	String tosName = targetOS.get_Name();
	        	
	        	//get case solution/application space name
	        	String appSpaceName = "";
	        	// With a null or empty id, no folder is fetched and AppSpaceName is sent blank.
	        	if(caseFolderId != null && caseFolderId.length() > 0) {
	        		Folder folder = Factory.Folder.fetchInstance(targetOS, new Id(caseFolderId), null);
	        		//get parentSolution
	        		Folder parentSolution = (Folder) folder.getProperties().getObjectValue("CmAcmParentSolution");
	        		appSpaceName = parentSolution.getProperties().getStringValue("FolderName");
	        	}
	        	
	        	//encode paramters
	        	tosName = URLEncoder.encode(tosName, ENCODING);
	        	// Encoding keeps spaces or '&' in either name from breaking the query string;
	        	// URLEncoder turns a space into '+'.
	        	appSpaceName = URLEncoder.encode(appSpaceName, ENCODING);
	        	
	        	//append to resturl
	        	resturl += "?TargetObjectStore=" + tosName + "&AppSpaceName=" + appSpaceName;
	        	
	            HttpPost httppost = new HttpPost(resturl);
	            
	            // write() serializes the notification JSON into the request body.
	            StringEntity reqEntity = new StringEntity(notification.write());
	            reqEntity.setContentType(CONTENT_TYPE);
	            httppost.setEntity(reqEntity);
	            
	            ASALogger.debug(m_logger, "executing POST request:" + httppost.getRequestLine());
	            // Reading a StringEntity for logging does not consume it, because its content is
	            // held in memory and can be read again when the request is sent.
	            ASALogger.debug(m_logger, "POST request content:" + EntityUtils.toString(reqEntity));
	            
	            // Credentials are registered before execute so the client can answer an
	            // authentication challenge from that host and port.
	            DefaultHttpClient httpclient = new DefaultHttpClient();
	            
	            httpclient.getCredentialsProvider().setCredentials(
	                    new AuthScope(bSpaceHost, bSpacePort),
	                    new UsernamePasswordCredentials(username, password));
	            
	            //call the POST method
	            HttpResponse responsePost = httpclient.execute(httppost);
	            
	            int statusCode = responsePost.getStatusLine().getStatusCode();
	            ASALogger.debug(m_logger, "preview POST method response: " + responsePost.getStatusLine());
	            String responseContent = null;
	            JSONObject responseContentJSON = null;
	            // Only 200 and 201 count as success; any other status is thrown and then handled
	            // by the catch below.
	            if (statusCode != HttpStatus.SC_CREATED && statusCode != HttpStatus.SC_OK) {
	            	throw new Exception ("POST method response status is not OK. " + responsePost.getStatusLine());
	            } else {
	            	HttpEntity responseEntity = responsePost.getEntity();
	            	if (responseEntity == null) {
	            		throw new Exception("Can not gain POST response content.");
	            	}
	            	
	            	responseContent = EntityUtils.toString(responseEntity);
	            	ASALogger.debug(m_logger, "POST response content:" + responseContent);
	            	//parse the response content
	            	responseContentJSON = new JSONObject(responseContent);
	            	// The reply must be a JSON object whose "NotificationObjectId" member is an
	            	// array; that array is what the caller receives.
	            	array = responseContentJSON.getJSONArray("NotificationObjectId");
	            } 
	            
	        }catch (Exception ex) {
				// Every failure inside the try is logged here and not rethrown. This includes a
				// bad status, an empty reply or a fetch error, so the method then returns null.
				// Only a missing "resturl" option, or a failure before the try such as an
				// unparsable URL, reaches the caller as an exception.
				ex.printStackTrace();
				ASALogger.error(m_logger, "Error occurred at send notification", ex);
			} finally {
				// make sure to release the connection
				cocc.releaseConnection();
			}
	        
			ASALogger.debug(m_logger, "notificationObjectIds = " + array);
	        ASALogger.exiting(m_logger, "NotificationUtil", "sendNotification");
	        return array;
        } else {
        	//release connection
        	cocc.releaseConnection();
        	
        	// The connection is released before this throw, because the finally block above covers
        	// only the branch that sends the request.
        	throw new Exception ("Can not get RESTURL in JAAS configuration file.");
        }
        
        
	}

}
