/*
 * Sends case notifications and builds case packages for a case folder. sendNotification copies
 * only the non-empty arguments into a JSON payload and hands it to NotificationUtil. The two
 * packaging methods turn a braced folder ID into a relative REST path ending in /zip or /pdf. They
 * then pass that path and the original ID to a new CasePackageGenerator and return its string
 * result. Every public method wraps its work in entering and exiting calls to ASALogger.
 */
package com.ibm.casemgmt.asa.ii.components;

import com.ibm.casemgmt.asa.ii.components.util.ASALogger;
import com.ibm.casemgmt.asa.ii.components.util.CasePackageGenerator;
import com.ibm.casemgmt.asa.ii.components.util.NotificationUtil;

import java.net.URLEncoder;
import java.util.Arrays;

import org.apache.commons.json.JSONArray;
import org.apache.commons.json.JSONObject;
import org.apache.log4j.Logger;

/**
 * CFCaseMgmtOperations.java
 *  
 * Case operations: sending notifications for a case and packaging a case as ZIP or PDF.
 */
public class CFCaseMgmtOperations {

	private static Logger logger = Logger.getLogger(CFCaseMgmtOperations.class);
	private final String ENCODING = "utf-8";

	/**
	 * Send notification to the specified receivers.
	 * 
	 * @param caseFolderId
	 * 			The ID of the case folder.
	 * @param subject
	 * 			The subject.
	 * @param sender
	 * 			The user making the notification.
	 * @param receivers
	 * 			The receivers.
	 * @param receiverRoles
	 * 			The receiver roles.
	 * @param notificationType
	 * 			The notification type.
	 * @param content
	 * 			The original content.
	 * @param priority
	 * 			An overall priority status.
	 * @param retentionPeriod
	 * 			The retention period.
	 * @param excludedReceivers
	 * 			The users who will be removed from the receivers.
	 * @throws Exception
	 */
	public void sendNotification(String caseFolderId,
			String subject, 
			String  sender, 
			String[]  receivers, 
			String[]  receiverRoles,
			String  notificationType, 
			String  content, 
			int  priority, 
			String  retentionPeriod,
			String[]  excludedReceivers) throws Exception {
		
		// Builds one multi-line text of every argument so the entry log shows the full request,
		// with the three arrays rendered as JSON arrays.
		StringBuffer sb = new StringBuffer();
		sb	.append("Enter sendNotification with\n")
			.append("\tcaseFolderId: ").append(caseFolderId).append("\n")
			.append("\tsubject: ").append(subject).append("\n")
			.append("\tsender: ").append(sender).append("\n")
			.append("\treceivers: ").append(new JSONArray(receivers)).append("\n")
			.append("\treceiverRoles: ").append(new JSONArray(receiverRoles)).append("\n")
			.append("\tnotificationType: ").append(notificationType).append("\n")
			.append("\tcontent: ").append(content).append("\n")
			.append("\tpriority: ").append(priority).append("\n")
			.append("\tretentionPeriod: ").append(retentionPeriod).append("\n")
			.append("\texcludedReceivers: ").append(new JSONArray(excludedReceivers));
		ASALogger.entering(logger, "CFCaseMgmtOperations", "sendNotification", new Object[] { "parameters",  sb.toString()});
		

		JSONArray notificationObjectIds = null;
		// Any exception thrown while building or sending the payload is caught below and only
		// logged, so callers get a normal return and notificationObjectIds stays null in the debug
		// line.
		try {
			JSONObject jsonObject = new JSONObject();
			
			if(subject != null && subject.length() > 0)
				jsonObject.put("Subject", subject);
			if(sender != null && sender.length() > 0)
				jsonObject.put("Sender", sender);
			// An array is sent only when it is non-null, non-empty and not a single empty string;
			// for example {""} is left out just like null, while {"a",""} is sent with both
			// entries.
			if(receivers != null && receivers.length > 0 && !(receivers.length==1 && receivers[0].length()==0)){
				JSONArray receiverArray = new JSONArray();
				receiverArray.addAll(Arrays.asList(receivers));
				
				jsonObject.put("Receivers", receiverArray);
			}
			if(receiverRoles != null && receiverRoles.length > 0 && !(receiverRoles.length==1 && receiverRoles[0].length()==0)){
				JSONArray receiverRoleArray = new JSONArray();
				receiverRoleArray.addAll(Arrays.asList(receiverRoles));
				
				jsonObject.put("ReceiverRoles", receiverRoleArray);
			}
			if(excludedReceivers != null && excludedReceivers.length > 0 && !(excludedReceivers.length==1 && excludedReceivers[0].length()==0)){
				JSONArray excludedReceiversArray = new JSONArray();
				excludedReceiversArray.addAll(Arrays.asList(excludedReceivers));
				
				jsonObject.put("ExcludedReceivers", excludedReceiversArray);
			}
			
			if(notificationType != null && notificationType.length() > 0)
				jsonObject.put("NotificationType", notificationType);
			if(content != null && content.length() > 0)
				jsonObject.put("Content", content);
			// Priority is always put, even when zero, unlike the string fields, which are omitted
			// when null or empty.
			jsonObject.put("Priority", priority);
			
			if(retentionPeriod != null && retentionPeriod.length() > 0)
				jsonObject.put("RetentionPeriod", retentionPeriod);
			
			
			// The returned IDs are used only for the debug log; the method itself returns nothing.
			notificationObjectIds = NotificationUtil.sendNotification(jsonObject, caseFolderId);
		}
		catch(Exception e) {
			ASALogger.error(logger, "Error occurred:", e);
		}
		ASALogger.debug(logger, "notificationObjectIds = " + notificationObjectIds);
		ASALogger.exiting(logger, "CFCaseMgmtOperations", "sendNotification");
	}
	
	public String createCasePackageToZip(String caseFolderId) throws Exception {
		ASALogger.entering(logger, "CFCaseMgmtOperations", "createCasePackageToZip", new Object[] { "caseFolderId",  caseFolderId});
		
		// strip the enclosing braces of the ID
		String caseFolderIdParam ;
		// The first and last characters are dropped without checking what they are, so "{A1B2}"
		// becomes "A1B2"; an ID shorter than two characters makes substring throw.
		caseFolderIdParam = caseFolderId.substring(1, caseFolderId.length() - 1);
		caseFolderIdParam = URLEncoder.encode( caseFolderIdParam, ENCODING );
		
		StringBuffer postParameters = new StringBuffer();
		// For "{A1B2}" the path becomes rest/v1/casepackage/A1B2/zip?documentClass=Document; the
		// generator receives both this relative path and the ID still in braces.
		postParameters
			.append("rest/v1/casepackage/").append(caseFolderIdParam).append("/zip")
			.append("?documentClass=").append("Document");
		
		CasePackageGenerator zipGenerator = new CasePackageGenerator();
		
		// The exit is logged before packageCase runs, so the log shows an exit even when packaging
		// then throws.
		ASALogger.exiting(logger, "CFCaseMgmtOperations", "createCasePackageToZip");
		return zipGenerator.packageCase(caseFolderId, postParameters.toString());
	}
	
	public String createCasePackageToPdf(String caseFolderId) throws Exception {
		ASALogger.entering(logger, "CFCaseMgmtOperations", "createCasePackageToPdf", new Object[] { "caseFolderId",  caseFolderId});
		
		// strip the enclosing braces of the ID
		String caseFolderIdParam ;
		// Same stripping and UTF-8 URL encoding as the ZIP variant; only the /pdf segment of the
		// path differs.
		caseFolderIdParam = caseFolderId.substring(1, caseFolderId.length() - 1);
		caseFolderIdParam = URLEncoder.encode( caseFolderIdParam, ENCODING );
		
		StringBuffer postParameters = new StringBuffer();
		postParameters
			.append("rest/v1/casepackage/").append(caseFolderIdParam).append("/pdf")
			.append("?documentClass=").append("Document");
		
		CasePackageGenerator pdfGenerator = new CasePackageGenerator();
		
		ASALogger.exiting(logger, "CFCaseMgmtOperations", "createCasePackageToPdf");
		return pdfGenerator.packageCase(caseFolderId, postParameters.toString());
	}
}
