/*
 * Builds a case package description for one case and submits it to a REST service. packageCase
 * opens a repository connection, gathers the case's documents, case-data properties and paged
 * history through getAllCaseDocuments and getAllCasePropertiesAndHistory, then releases that
 * connection before any HTTP work starts. Those pieces, plus fixed related-case, custom-property
 * and review-package sections, form a JSON array of five sections, each naming a server handler
 * class. The array is POSTed to the casepackage endpoint under the configured resturl, and the
 * JSON that comes back is POSTed again to the caller-supplied fileTypeUrl under the same base.
 * CaseHistoryJsonizer turns raw history objects into flat ordered JSON records for the history
 * section.
 */
package com.ibm.casemgmt.asa.ii.components.util;

import com.filenet.api.collection.DocumentSet;
import com.filenet.api.collection.FolderSet;
import com.filenet.api.core.Document;
import com.filenet.api.core.Factory;
import com.filenet.api.core.Folder;
import com.filenet.api.core.IndependentObject;
import com.filenet.api.core.ObjectStore;
import com.filenet.api.meta.ClassDescription;
import com.filenet.api.property.Properties;
import com.filenet.api.property.Property;
import com.filenet.api.util.Id;
import com.ibm.casemgmt.api.Case;
import com.ibm.casemgmt.api.constants.CaseViewType;
import com.ibm.casemgmt.api.constants.HistoryObjectType;
import com.ibm.casemgmt.api.constants.ModificationIntent;
import com.ibm.casemgmt.api.context.CaseMgmtContext;
import com.ibm.casemgmt.api.context.P8ConnectionCache;
import com.ibm.casemgmt.api.context.SimpleP8ConnectionCache;
import com.ibm.casemgmt.api.context.SimpleVWSessionCache;
import com.ibm.casemgmt.api.objectref.ObjectStoreReference;
import com.ibm.casemgmt.api.properties.CaseMgmtProperties;
import com.ibm.casemgmt.api.properties.CaseMgmtProperty;
import com.ibm.casemgmt.api.views.PageView;
import com.ibm.casemgmt.api.views.PageViewGroup;
import com.ibm.casemgmt.asa.ii.components.authentication.CaseOpsCEConnection;
import com.ibm.casemgmt.asa.ii.components.authentication.CaseOpsUtil;

import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.SimpleTimeZone;

import org.apache.commons.json.JSONArray;
import org.apache.commons.json.JSONException;
import org.apache.commons.json.JSONObject;
import org.apache.commons.json.OrderedJSONObject;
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

public class CasePackageGenerator {
	protected static Logger logger = Logger.getLogger(CasePackageGenerator.class);
	/**
	 * Sent as the content type of both POST bodies.
	 */
	private final String CONTENT_TYPE = "application/json";				
	/**
	 * Charset passed to URLEncoder for the case folder id.
	 */
	private final String ENCODING = "utf-8";
	/**
	 * Key looked up in the connection options map; its value is the base for both POST targets and
	 * the source of the host and port the credentials are scoped to.
	 */
	private final String RESTURL = "resturl";

	public  CasePackageGenerator() {
	}

	/**
	 * Expects caseFolderId as a braced id string, since it is parsed as an Id and later has its
	 * first and last characters cut. Throws when the options lack resturl or when collecting case
	 * data fails; failures in the two POSTs are caught and logged, after which it returns null as
	 * it does on success.
	 */
	public  String packageCase(String caseFolderId, String fileTypeUrl) throws Exception{

		ASALogger.entering(logger, "CasePackageGenerator", "packageCase", new Object[] {"caseFolderId", caseFolderId, "fileTypeUrl", fileTypeUrl});
		
		String bSpaceHost = null;
		String resturl = null;
		int bSpacePort = 0;
		String	username = null;
		String	password = null;
		String	targetObjectStore = null;
				
		CaseOpsUtil util = new CaseOpsUtil();
		CaseOpsCEConnection cocc = util.getCEConnection();
		// Must run before the getAll helpers, which read the repository through this connection;
		// it is released in the finally after them or in the else branch.
		cocc.establishConnection();
		
		//
		//	to get user name, password and host of the BSpaceServlet Web Service
		//
		ObjectStore	targetOS = util.getIsolatedRegionObjectStore();
		username = cocc.getUsername();
		password = cocc.getPassword();
		targetObjectStore = targetOS.get_Name();
		
		// Only the resturl entry of these options is used here.
		Map	options = cocc.getOptions();

		if (options.containsKey(RESTURL))
		{
			resturl = options.get(RESTURL).toString();

			// URL.getPort returns -1 when the URL names no port, and AuthScope treats -1 as any
			// port, so the credentials still apply in that case.
			URL bspaceURL = new URL(resturl);
			bSpaceHost = bspaceURL.getHost();
			bSpacePort = bspaceURL.getPort();
			
			ASALogger.debug(logger,"resturl is: "+resturl+",bSpaceHost is: "+bSpaceHost+",bSpacePort is: "+bSpacePort);
			
			// Sections are added below in a fixed order: case data, related cases, custom
			// properties, case information, review package.
			JSONArray jsonParams = new JSONArray();
			
			// The getAll... methods below rely on the connection established above
			// Release the connection once they are done to avoid caching it
			try {
			
			// Both helpers read through cocc and must finish before the finally releases it.
			JSONObject caseDocumentsJson = getAllCaseDocuments(targetOS, caseFolderId, util, cocc);

			JSONObject[] casePropertiesAndHistory = getAllCasePropertiesAndHistory(targetOS, caseFolderId, util,cocc);
				
			// Index 0 carries the Case Data section and index 1 an object whose only key is
			// history; that history array then replaces the empty placeholder getAllCaseDocuments
			// put under serverHandlerParams.
			JSONObject casePropertiesJson = casePropertiesAndHistory[0];

			// update the json with the history array
			caseDocumentsJson.getJSONObject("serverHandlerParams").put("history", casePropertiesAndHistory[1].getJSONArray("history"));
			
			//
			// const for related cases
			//
			JSONObject relateCasesJson = new JSONObject();
			
			// Related Cases and Custom Properties are sent with empty arrays; only their titles
			// and handler names differ.
			relateCasesJson.put("title", "Related Cases");
			relateCasesJson.put("serverHandler", "com.ibm.casemgmt.asa.ii.casepackage.impl.CasePackageRelatedCases");
			
			JSONObject relateCasesParamsJson = new JSONObject();							
			relateCasesParamsJson.put("relatedCases", new JSONArray());			
			relateCasesJson.put("serverHandlerParams", relateCasesParamsJson);

			//
			// const for custom properties
			//
			JSONObject customPropertiesJson = new JSONObject();
			
			customPropertiesJson.put("title", "Custom Properties");
			customPropertiesJson.put("serverHandler", "com.ibm.casemgmt.asa.ii.casepackage.impl.CasePackageCustomProperties");
			
			JSONObject customPropertiesParamsJson = new JSONObject();							
			customPropertiesParamsJson.put("customProperties", new JSONArray());			
			customPropertiesJson.put("serverHandlerParams", customPropertiesParamsJson);

			//
			// const for review package
			//

			JSONObject reviewPackageJson = new JSONObject();
			
			reviewPackageJson.put("title", "Review Package");
			reviewPackageJson.put("serverHandler", "com.ibm.casemgmt.asa.ii.casepackage.impl.CasePackageReviewPackage");
			
			JSONObject reviewPackageParamsJson = new JSONObject();							
			// caseId is the case identifier getAllCasePropertiesAndHistory stored on the Case Data
			// section, not the folder id.
			reviewPackageParamsJson.put("caseId", casePropertiesJson.get("caseId"));			
			reviewPackageJson.put("serverHandlerParams", reviewPackageParamsJson);

			//
			//	generate jsonParams
			//
			jsonParams.add(casePropertiesJson);
			
			jsonParams.add(relateCasesJson);

			jsonParams.add(customPropertiesJson);

			jsonParams.add(caseDocumentsJson);

			jsonParams.add(reviewPackageJson);
			
			} finally {
				// Releasing the connection clears any user context data in FileNet
				cocc.releaseConnection();
			}
			
			//
			//	create case package
			//
			DefaultHttpClient httpclient = new DefaultHttpClient(); 			
			// Credentials from the repository connection are scoped to the resturl host and port,
			// so they are offered to both POSTs below.
			httpclient.getCredentialsProvider().setCredentials(new AuthScope(bSpaceHost, bSpacePort),new UsernamePasswordCredentials(username, password));
										
			StringBuffer base = new StringBuffer();		
			base.append(resturl);		

			// Chop off curly braces from caseFolderId
			caseFolderId = caseFolderId.substring(1, caseFolderId.length()-1);
			// The line above cuts one character from each end whatever they are, so "{12AB}"
			// becomes "12AB"; a value shorter than two characters makes substring throw.
			// URLEncoder then escapes any reserved characters.
			caseFolderId = URLEncoder.encode(caseFolderId, ENCODING);
			
			StringBuffer postPreviewParameters = new StringBuffer();
			postPreviewParameters.append("rest/v1/casepackage");
			
			// Plain concatenation adds no separator, so resturl must end with a slash for the path
			// to join correctly; fileTypeUrl is appended the same way.
			String postPreviewURI = base.toString() + postPreviewParameters.toString();
			String postPdfURI = base.toString() + fileTypeUrl;

			try 
			{
	
				String content = null;
				JSONObject contentJSON = null;
				
				HttpPost httppost = new HttpPost(postPreviewURI);
				StringEntity reqEntity = new StringEntity(jsonParams.toString());
				reqEntity.setContentType(CONTENT_TYPE);
				httppost.setEntity(reqEntity);
				ASALogger.debug(logger, "executing preview POST request:" + httppost.getRequestLine());
				// StringEntity is repeatable, so reading it for the log leaves the body intact for
				// execute.
				ASALogger.debug(logger, "POST request content:" + EntityUtils.toString(reqEntity));								
				HttpResponse responsePost = httpclient.execute(httppost);
				int statusCode = responsePost.getStatusLine().getStatusCode();
				ASALogger.debug(logger, "preview POST method response: " + responsePost.getStatusLine());
				// Only 200 and 201 count as success; any other status is thrown into the catch
				// below and the second POST is skipped.
				if (statusCode != HttpStatus.SC_CREATED && statusCode != HttpStatus.SC_OK)
					throw new Exception("POST method response status is not OK. " + responsePost.getStatusLine());
				HttpEntity resEntity = responsePost.getEntity();
				if (resEntity == null)
					throw new Exception("Can not gain POST response content.");
					
				content = EntityUtils.toString(resEntity);
				ASALogger.debug(logger, "POST response content:" + content);
				
				// The preview response must parse as a JSON object; that object, serialized again,
				// becomes the body of the second POST.
				contentJSON = new JSONObject(content);
				
				 httppost = new HttpPost(postPdfURI);
				 reqEntity = new StringEntity(contentJSON.toString());
				reqEntity.setContentType(CONTENT_TYPE);
				httppost.setEntity(reqEntity);
				ASALogger.debug(logger, "executing POST request:" + httppost.getRequestLine());
				ASALogger.debug(logger, "POST request content:" + EntityUtils.toString(reqEntity));								
				 responsePost = httpclient.execute(httppost);
				 statusCode = responsePost.getStatusLine().getStatusCode();
				ASALogger.debug(logger, "POST method response: " + responsePost.getStatusLine());
				if (statusCode != HttpStatus.SC_CREATED && statusCode != HttpStatus.SC_OK)
					throw new Exception("POST method response status is not OK. " + responsePost.getStatusLine());
				 // The second response body is checked for presence but not read.
				 resEntity = responsePost.getEntity();
				if (resEntity == null)
					throw new Exception("Can not gain POST response content.");
			}
			catch (Exception e)
			{
				// Errors from either POST, including status and parse failures, are logged here
				// and not rethrown.
				ASALogger.error(logger,"Failed to packageCase." , e);

			}
			finally
			{
				// Shutting down the connection manager closes the client's connections whether or
				// not the POSTs succeeded.
				httpclient.getConnectionManager().shutdown();
			}
			
		}
		else {
			// Released here because the try/finally above is not reached on this branch.
			cocc.releaseConnection();
			throw new Exception("Can not get RESTURL in JAAS configuration file.");
		}
		
		ASALogger.exiting(logger, "CasePackageGenerator", "packageCase");
		return null;
	}

	/**
	 * Builds the Case Information section: serverHandlerParams holds the version series ids found
	 * under the case folder tree in documents and an empty history array that packageCase later
	 * replaces. The folder is fetched from the isolated-region store obtained from util, not from
	 * the targetOS argument.
	 */
	private JSONObject getAllCaseDocuments (ObjectStore targetOS, String caseFolderId, CaseOpsUtil util, CaseOpsCEConnection cocc) throws Exception {
		
		ASALogger.entering(logger, "CasePackageGenerator", "getAllCaseDocuments", new Object[] {"targetOS", targetOS, "caseFolderId", caseFolderId});
		
		Folder folder = Factory.Folder.fetchInstance(util.getIsolatedRegionObjectStore(), new Id(caseFolderId), null);
		JSONArray ids = new JSONArray();
		getAllCaseDocumentIds(folder, ids);
		
		//
		// const for case info
		//
		JSONObject caseInfo = new JSONObject();
		
		caseInfo.put("title", "Case Information");
		caseInfo.put("serverHandler", "com.ibm.casemgmt.asa.ii.casepackage.impl.CasePackageCaseInfo");
		
		JSONObject docsAndHis = new JSONObject();		
		docsAndHis.put("documents", ids);		
		docsAndHis.put("history", new JSONArray());	
		caseInfo.put("serverHandlerParams", docsAndHis);

		ASALogger.debug(logger, "ids=" + ids + ",caseInfo=" + caseInfo);
		
		ASALogger.exiting(logger, "CasePackageGenerator", "getAllCaseDocuments");
		return caseInfo;
	}

	/**
	 * Walks the folder tree depth first, adding each subfolder's ids before the folder's own
	 * documents. It records version series ids rather than document ids, and nothing removes
	 * repeats, so a version series filed in two folders under the case appears twice.
	 */
	private void getAllCaseDocumentIds (Folder folder, JSONArray ids) {

		ASALogger.entering(logger, "CasePackageGenerator", "getAllCaseDocumentIds", new Object[] {"folder", folder, "ids", ids});
		
		FolderSet folders = folder.get_SubFolders();
		Iterator<Folder> folderIter = folders.iterator();
		while(folderIter.hasNext()) {
			Folder subFolder = folderIter.next();
			getAllCaseDocumentIds(subFolder, ids);
		}

		DocumentSet documents = folder.get_ContainedDocuments();
		Iterator<Document> docIter = documents.iterator();
		while(docIter.hasNext()) {
			Document doc = docIter.next();
			ids.add(doc.get_VersionSeries().get_Id().toString());
		}
			
		ASALogger.exiting(logger, "CasePackageGenerator", "getAllCaseDocumentIds");
		
	}
	
	/**
	 * Returns two objects: the Case Data section and a holder for the history array. It sets a new
	 * CaseMgmtContext for the case API calls below; the connection those calls use is the one
	 * packageCase releases afterward.
	 */
	private JSONObject[] getAllCasePropertiesAndHistory (ObjectStore targetOS, String caseFolderId, CaseOpsUtil util, CaseOpsCEConnection cocc) throws Exception {

		ASALogger.entering(logger, "CasePackageGenerator", "getAllCasePropertiesAndHistory", new Object[] {"targetOS", targetOS, "caseFolderId", caseFolderId});

		// The connection is released after all operations are finished (see packageCase method)
		P8ConnectionCache connCache = new SimpleP8ConnectionCache();

		CaseMgmtContext.set( new CaseMgmtContext(new SimpleVWSessionCache(), connCache));
		
		Case caseInst = Case.fetchInstance(new ObjectStoreReference(util.getIsolatedRegionObjectStore()), new Id(caseFolderId), null, ModificationIntent.NOT_MODIFY);
		
		ASALogger.debug(logger,"caseInst=" + caseInst);

		CaseMgmtProperties properties = caseInst.getProperties();
		PageView pageView = null;
		List<PageView> pageViews = caseInst.getCaseType().getPageViews();
		JSONObject serverHandlerParamsJson = new JSONObject();
		JSONObject casePropertiesJson = new JSONObject();
		// Only the first page view of type CASE_DATA is used, because of the break at the end of
		// the body; if the case type has none, serverHandlerParams stays an empty object with no
		// caseData key.
		for (int i=0; i<pageViews.size(); i++) {
			pageView = pageViews.get(i);
			if (pageView.getType() != CaseViewType.CASE_DATA)
				continue;
			
			// create groups
			List<PageViewGroup> groups = pageView.getGroups();
			// Each group becomes an entry keyed by its name holding its fields; every field and
			// group is marked checked.
			for (int j=0; j< groups.size(); j++) {
				PageViewGroup group = groups.get(j);
				JSONArray fieldsJson = new JSONArray();
				String groupName = group.getName();
				List<String> names = group.getProperties();
				for (int m=0; m<names.size(); m++) {
					String name = names.get(m);
					CaseMgmtProperty property = properties.get(name);
					JSONObject propertyJson = new JSONObject();
					propertyJson.put("name", name);
					propertyJson.put("value", property.getValue());
					propertyJson.put("displayName", property.getDisplayName());
					propertyJson.put("checked", new Boolean(true));
					fieldsJson.add(propertyJson);
				}

				JSONObject caseDataGroupJson = new JSONObject();
				caseDataGroupJson.put("checked", new Boolean(true));
				caseDataGroupJson.put("fields", fieldsJson);
				casePropertiesJson.put(groupName, caseDataGroupJson);
				
			} // end loop through groups

			// create regular properties
			List<String> names = pageView.getProperties();
			// Ungrouped properties go into the same object keyed by property name, so a property
			// whose name equals a group name replaces that group's entry.
			for (int m=0; m<names.size(); m++)
			{
				String name = names.get(m);
				CaseMgmtProperty property = properties.get(name);
				JSONObject simplePropertyJson = new JSONObject();
				simplePropertyJson.put("name", name);
				simplePropertyJson.put("value", property.getValue());
				simplePropertyJson.put("displayName", property.getDisplayName());
				simplePropertyJson.put("checked", new Boolean(true));
				casePropertiesJson.put(name, simplePropertyJson);
			}

			serverHandlerParamsJson.put("caseData", casePropertiesJson);

			ASALogger.debug(logger, "casePropertiesJson=" + casePropertiesJson);
			ASALogger.debug(logger, "serverHandlerParamsJson=" + serverHandlerParamsJson);			
			break;
		} // end loop through page views

		//
		//generate properties json
		//
		JSONObject caseDataJson = new JSONObject();
		
		caseDataJson.put("title", "Case Data");
		caseDataJson.put("serverHandler","com.ibm.casemgmt.asa.ii.casepackage.impl.CasePackageCaseData");
		caseDataJson.put("serverHandlerParams", serverHandlerParamsJson);
		// packageCase copies this case identifier into the Review Package section.
		caseDataJson.put("caseId", caseInst.getIdentifier());

		//
		// generate history json
		//
		JSONObject caseHistoryJson = new JSONObject();
		JSONArray caseHistoryItemsJson = new JSONArray();
		// History is requested for case and work item comments, the case folder and subfolders,
		// tasks and documents.
		List<HistoryObjectType> objectTypes = new ArrayList<HistoryObjectType>();
		objectTypes.add(HistoryObjectType.CASE_COMMENTS);
		objectTypes.add(HistoryObjectType.WORK_ITEM_COMMENTS);
		objectTypes.add(HistoryObjectType.CASE_FOLDER);
		objectTypes.add(HistoryObjectType.CASE_SUBFOLDER);
		objectTypes.add(HistoryObjectType.CASE_TASK);
		objectTypes.add(HistoryObjectType.DOCUMENT);
		
		Case.FetchHistoryResult histories = null;
		String continuationToken = null;
		List<IndependentObject> historyResults = null;
		CaseHistoryJsonizer historyJsonUtil = new CaseHistoryJsonizer(targetOS);
		JSONArray items;
		do {
			// Pages of up to 200 results are fetched until the service returns no continuation
			// token; each page is converted and appended in the order received.
			histories = caseInst.fetchHistory(objectTypes, null, null, null, null, 200, continuationToken);
			continuationToken = histories.getContinuationToken();
			historyResults = histories.getResults();
			items = historyJsonUtil.getJSONFromObjectsRetrieved(historyResults);
			caseHistoryItemsJson.addAll(items);
		} while (continuationToken != null);
		caseHistoryJson.put("history", caseHistoryItemsJson);
		
		ASALogger.debug(logger,"caseDataJson=" + caseDataJson + ",caseHistoryJson=" + caseHistoryJson);
		
		ASALogger.exiting(logger, "CasePackageGenerator", "getAllCasePropertiesAndHistory");

		return new JSONObject[] { caseDataJson, caseHistoryJson };
	}

	/**
	 * Converts history objects into ordered JSON records; it keeps the object store so it can
	 * fetch class descriptions for each record's source class.
	 */
	static class CaseHistoryJsonizer
	{
		private ObjectStore targetOS;
		
		/**
		 * Timestamp pattern with a literal Z; convertDateToString sets the formatter to UTC so the
		 * suffix matches the zone.
		 */
		private static final String DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss'Z'";
		
		public CaseHistoryJsonizer(ObjectStore targetOS) {
			this.targetOS = targetOS;
		}
		
		/**
		 * Produces one record per input object, in input order. Each record carries the event
		 * class, its display name, UTC creation time, last modifier and the resolved object type
		 * and display name; further keys depend on that object type and the event class.
		 */
		public JSONArray getJSONFromObjectsRetrieved(List<IndependentObject> ios) throws JSONException
		{
			JSONArray result = new JSONArray();
			
			Properties itemProps = null;
			
			for (int i = 0; i < ios.size(); i++)
			{
				IndependentObject item = ios.get(i);
				
				String eventType = item.getClassName();
				String eventTypeLocalizedName = item.get_ClassDescription().get_DisplayName();
				
				itemProps = item.getProperties();
				
				Property sourceClassProp = itemProps.get("SourceClassId");
				Id sourceClassId = sourceClassProp.getIdValue();
				// Maps the source class onto one of a fixed set of known object types so the
				// checks below can match on those names.
				ObjectNames ons = getAcceptableObjectNames(sourceClassId);
				String eventObjectSymbolicName = ons.objectSymbolicName;
				String eventObjectLocalizedName = ons.objectDisplayName;
				
				// A missing DateCreated becomes an empty string in EventDateTime.
				Date dateCreated = itemProps.getDateTimeValue("DateCreated");
				
				String lastModifier = itemProps.getStringValue("LastModifier");
				
				OrderedJSONObject historyPackage = new OrderedJSONObject();
				historyPackage.put("EventType", eventType);
				
				historyPackage.put("EventTypeLocalizedName", eventTypeLocalizedName);
				
				historyPackage.put("EventDateTime", this.convertDateToString(dateCreated));
				
				historyPackage.put("EventUser", lastModifier);
				
				historyPackage.put("EventObjectType", eventObjectSymbolicName);

				historyPackage.put("EventObjectLocalizedName", eventObjectLocalizedName);
				
				// Document events also carry their version series id when one is set, and file or
				// unfile events add the folder name.
				if (eventObjectSymbolicName.equalsIgnoreCase("Document"))
				{
					// Get the document's VersionSeriesID value
					Property VSIDProp = itemProps.get("VersionSeriesId"); 
					Id VSID = VSIDProp.getIdValue();
					if (VSID != null) {
						String vsId = VSID.toString(); 
						// Add the VersionSeriesId to the JSON ouput as well
						historyPackage.put("VersionSeriesId", vsId);
					}
					if ( eventType.equalsIgnoreCase("CmAcmCaseFileEvent") || 
						 eventType.equalsIgnoreCase("CmAcmCaseUnfileEvent") ) {
						String folderName = itemProps.getStringValue("CmAcmFileFolderName");
						historyPackage.put("CmAcmObjectName", folderName);
					}
				}
				
				// Case folder and task events record the object state, except case-related events,
				// which take the branch below instead.
				if ((eventObjectSymbolicName.equalsIgnoreCase("CmAcmCaseFolder") || eventObjectSymbolicName.equalsIgnoreCase("CmAcmCaseTask")) && !eventType.equalsIgnoreCase("CmAcmCaseRelatedEvent"))
				{
					Integer eventStateInt = itemProps.getInteger32Value("CmAcmObjectState");
					historyPackage.put("CmAcmObjectState", eventStateInt); 
				}
				
				// A related-case event on a case folder records both sides of the relationship;
				// when a folder property is absent, null is put for that key.
				if ((eventObjectSymbolicName.equalsIgnoreCase("CmAcmCaseFolder") && eventType.equalsIgnoreCase("CmAcmCaseRelatedEvent")))
				{
					// add data to json
					String caseFolder = null;
					Property caseFolderProp = itemProps.get("CmAcmCaseFolder");
					if (caseFolderProp != null ) {
						caseFolder = caseFolderProp.getIdValue().toString(); 
					}
					historyPackage.put("CmAcmCaseFolder", caseFolder);

					// add data to json
					String relatedCaseFolder = null;
					Property relatedCaseFolderProp = itemProps.get("CmAcmRelatedCaseFolder");
					if (relatedCaseFolderProp != null ) {
						relatedCaseFolder = relatedCaseFolderProp.getIdValue().toString();
					}
					historyPackage.put("CmAcmRelatedCaseFolder", relatedCaseFolder);
					
					String caseTitle = itemProps.getStringValue("CmAcmCaseTitle");
					historyPackage.put("CmAcmCaseTitle", caseTitle);
					
					String relatedCaseTitle = itemProps.getStringValue("CmAcmRelatedCaseTitle");
					historyPackage.put("CmAcmRelatedCaseTitle", relatedCaseTitle);
					
					String caseIdentifier = itemProps.getStringValue("CmAcmCaseIdentifier");
					historyPackage.put("CmAcmCaseIdentifier", caseIdentifier);
					
					String relatedCaseIdentifier = itemProps.getStringValue("CmAcmRelatedCaseIdentifier");
					historyPackage.put("CmAcmRelatedCaseIdentifier", relatedCaseIdentifier);
					
					int relationshipType = itemProps.getInteger32Value("CmAcmRelationshipType");
					historyPackage.put("CmAcmRelationshipType", relationshipType);

					String eventDescription = itemProps.getStringValue("Description");
					historyPackage.put("Description", eventDescription);
				}
	
				// Object types that carry an object name
				String[] needsObjectName = { "CmAcmVersionSeriesComment", "Document", "CmAcmCaseFolder", "CmAcmCaseSubfolder", "CmAcmCaseTask" };
				// Matching is case-insensitive through propertyNameInList.
				if (this.propertyNameInList(eventObjectSymbolicName, needsObjectName)) 
				{
					String objectName = itemProps.getStringValue("CmAcmObjectName");
					historyPackage.put("CmAcmObjectName", objectName);
				}
				
				String[] commentTypes = { "CmAcmCaseComment", "CmAcmVersionSeriesComment", "CmAcmTaskComment", "CmAcmWorkItemComment" }; 
				// All four comment types store their text; task and work item comments also take
				// the task name from CmAcmObjectName, and work item comments add the step name.
				if (this.propertyNameInList(eventObjectSymbolicName, commentTypes))
				{
					String commentText = itemProps.getStringValue("CmAcmCommentText");
					historyPackage.put("CmAcmCommentText", commentText);
					
					if (eventObjectSymbolicName.equalsIgnoreCase("CmAcmTaskComment") || eventObjectSymbolicName.equalsIgnoreCase("CmAcmWorkItemComment"))
					{
						String taskName = itemProps.getStringValue("CmAcmObjectName");
						historyPackage.put("CmAcmTaskName", taskName);
						if (eventObjectSymbolicName.equalsIgnoreCase("CmAcmWorkItemComment"))
						{
							String stepName = itemProps.getStringValue("CmAcmStepName");
							historyPackage.put("CmAcmStepName", stepName);
						}
					}
				}
				result.add(historyPackage);				
			}
			return result;
		}
		
		/**
		 * Returns the class's own names when its symbolic name is in the accepted list. Otherwise
		 * it takes the first accepted name, in array order, that the class is described as being
		 * of, with that class's display name; a class under none of them keeps its own names.
		 * Example: a custom subclass of CmAcmCaseTask yields CmAcmCaseTask and that class's
		 * display name.
		 */
		private ObjectNames getAcceptableObjectNames(Id sourceClassId) {
			String[] acceptableSymbolicNames = { "Document", "CmAcmCaseTask", "CmAcmCaseSubfolder", "CmAcmCaseFolder", "CmAcmVersionSeriesComment", "CmAcmWorkItemComment", "CmAcmTaskComment", "CmAcmCaseComment" };
			ObjectNames ons = new ObjectNames();
			
			ClassDescription cd = Factory.ClassDescription.fetchInstance(this.targetOS, sourceClassId, null);
			String symbolicName = cd.get_SymbolicName();
			String localizedName = cd.get_DisplayName();
			
			boolean found = false;
			for (String s : acceptableSymbolicNames)
			{
				if (s.equalsIgnoreCase(symbolicName))
				{
					found = true;
					break;
				}
			}
			
			if (found == false)
			{
				for (String s : acceptableSymbolicNames)
				{
					if (cd.describedIsOfClass(s))
					{
						symbolicName = s;
						ClassDescription parentCD = Factory.ClassDescription.fetchInstance(this.targetOS, s, null);
						localizedName = parentCD.get_DisplayName();
						break;	
					}
				}
			}
			ons.objectDisplayName = localizedName;
			ons.objectSymbolicName = symbolicName;
			return ons;
		}
		
		/**
		 * Case-insensitive membership test; an empty array gives false.
		 */
		private boolean propertyNameInList(String propertyName, String[] propsToIgnore)
		{
			for (String s : propsToIgnore)
			{
				if (propertyName.equalsIgnoreCase(s))
					return true;
			}
			return false;
		}
		
		/**
		 * Null gives an empty string. A new formatter is created per call, so no SimpleDateFormat
		 * instance is shared between threads.
		 */
		private String convertDateToString(Date date)
		{
			if (date == null)
				return "";
			SimpleDateFormat dateFormatter = new SimpleDateFormat(DATE_FORMAT);
			dateFormatter.setTimeZone(new SimpleTimeZone(0, "UTC"));
			
			return dateFormatter.format(date);
		}
		
		/**
		 * Pair of names returned by getAcceptableObjectNames.
		 */
		private class ObjectNames
		{
			public String objectSymbolicName;
			public String objectDisplayName;
		}
	}
}
