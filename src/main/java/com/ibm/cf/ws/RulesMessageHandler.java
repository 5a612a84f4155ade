package com.ibm.cf.ws;

import com.ibm.cf.CFException;
import com.ibm.cf.CFMLogger;
import com.ibm.cf.CFReason;
import com.ibm.cf.common.message.Property;
import com.ibm.cf.common.util.WebServicesClient;
import com.ibm.cf.tuple.param.TupleList;
import com.ibm.cf.tuple.tupleschema.TupleListType;
import com.ibm.cf.tuple.tupleschema.TupleType;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Level;

import javax.ws.rs.core.UriBuilder;
import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBElement;
import javax.xml.namespace.QName;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.soap.MessageFactory;
import javax.xml.soap.SOAPMessage;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.XMLStreamWriter;
import javax.xml.transform.dom.DOMResult;
import javax.xml.transform.dom.DOMSource;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**Message handler class that abstracts WSDL to build and process ODM rules execution request*/
public class RulesMessageHandler
{
	public static final String COPYRIGHT = "\n\nLicensed Materials - Property of Acme Systems\n\nPID 5725-P56\n\n(C) Copyright Acme Systems 2013, 2015  All Rights Reserved\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nAcme Systems.\n\n";
	
	private static CFMLogger logger = CFMLogger.getLogger(RulesMessageHandler.class.getPackage().getName());
	private static final String clsName = RulesMessageHandler.class.getName();
	//DOM factory for the request payload document
	private static DocumentBuilderFactory domFactory = DocumentBuilderFactory.newInstance();
	//StAX writer factory for the request payload
	private static XMLOutputFactory xmlOutFactory = XMLOutputFactory.newInstance();
	//StAX reader factory for the response payload
	private static XMLInputFactory xmlInFactory = XMLInputFactory.newInstance();
	//cache handlers per web service URL to conserve resource
	protected static HashMap<String,RulesMessageHandler> handlerList = new HashMap<>(); 
	
	/**
	 * Set once here; after construction it only feeds log and error text.
	 */
	private URL wsdlLocation = null;
	private WebServicesClient wsc = null;
	private QName portQName = null;
	
	/**
	 * Loads the WSDL through WebServicesClient and fixes the port for this handler. It throws when
	 * no port is defined, so a constructed handler always has a port.
	 */
	protected RulesMessageHandler(URL wsdlUrl) throws CFException
	{
		final String methodName = "<constructor>";
		wsdlLocation = wsdlUrl;
		try
		{
			wsc = new WebServicesClient(wsdlLocation);
			QName[] portList = wsc.getPortsQName();
			
			//Verify port
			if(portList == null || portList.length == 0)
				throw new CFException(CFReason.ODM_RULE_EXECUTION_ERROR
						, new String[]{wsdlLocation.getPath(), wsdlLocation.getHost(), "No port is defined in WSDL."});
			else if(portList.length > 1)
			{
				//There is more
				if(logger.isLoggable(Level.FINE))
				{
					CFReason.ODM_RULE_EXECUTION_WARNING.log(
							new String[] {wsdlLocation.getPath(), wsdlLocation.getHost(), "More than one port is defined in WSDL." +
									" The first port is used."}
									, logger
									, Level.FINE
									, clsName
									, methodName
							);
				}
			}
			// With several ports the first one wins; the warning about this is only logged at
			// FINE.
			portQName = portList[0];
			
			if(logger.isLoggable(Level.FINER))
				CFReason.ODM_RULE_EXECUTION_INFO.log(
						new String[] {
								wsdlLocation.getPath(), wsdlLocation.getHost(), "Port=" + portQName
						}
						, logger
						, Level.FINER
						, clsName
						, methodName
						);
			
		}
		catch (CFException e)
		{
			// Logs and rethrows the same exception, so the caller caches nothing for a failed
			// construction.
			throw e.log(logger, clsName, methodName);
		}
		finally
		{
			logger.exiting(clsName, methodName);
		}
	}
	
	/**Invoke rule service. Add rule result to property list
	 * <p>
	 * If a rule result modifies an existing property, the old property is updated.
	 * If a rule result adds a new property, the new property is appended to the property list parameter.
	 * 
	 * @param resUrl Resource URL
	 * @param rulesetCtx Ruleset path
	 * @param props List of property
	 * @throws CFException
	 */
	public static void mergeResponseToProps(final String resUrl, final String rulesetCtx, final List<Property> props) throws CFException
	{
		final String methodName = "mergeResponseToProps";
		
		if(resUrl == null)
			throw new CFException(CFReason.MISSING_ARG, new String[]{"resUrl"}).log(logger, Level.SEVERE, clsName, methodName);
		if(rulesetCtx == null)
			throw new CFException(CFReason.MISSING_ARG, new String[]{"rulesetCtx"}).log(logger, Level.SEVERE, clsName, methodName);
		if(props == null)
			throw new CFException(CFReason.MISSING_ARG, new String[]{"props"}).log(logger, Level.SEVERE, clsName, methodName);
		logger.entering(clsName, methodName, new Object[]{resUrl, rulesetCtx, props});
		
		// The URL is built on every call, even when a cached handler exists; a cached handler
		// keeps the URL it was created with.
		URL url = getWebServiceURL(resUrl, rulesetCtx);
		RulesMessageHandler rmh = null;
		// The cache is keyed by the built URL, so the same ruleset under a different resUrl
		// gets its own handler. Construction runs inside the lock, so concurrent first calls
		// create one handler, and a slow construction holds up callers for every ruleset.
		synchronized(handlerList)
		{
			rmh = handlerList.get(url.toString());
			if(rmh == null)
			{
				// If this throws, nothing is stored and the next call tries again.
				rmh = new RulesMessageHandler(url);
				handlerList.put(url.toString(), rmh);
			}
		}
		
		if(logger.isLoggable(Level.FINER))
			CFReason.ODM_RULE_EXECUTION_INFO.log(
					new String[] {
							url.getPath(), url.getHost(), "Property count=" + props.size()
					}
					, logger
					, Level.FINER
					, clsName
					, methodName
					);
		
		// Request, call and merge all use the same list. Its hashCode becomes the decision ID when
		// the request is built and is checked again before merging. The merge then updates and
		// appends to the caller's list.
		rmh.addResponseToProps(rmh.getResponse(rmh.createRequestFromProps(props)), props);
		
		logger.exiting(clsName, methodName);
	}
	
	/**Build the decision service WSDL URL from the resource URL and ruleset path
	 * 
	 * @param resUrl Resource URL
	 * @param rulesetCtx Ruleset path
	 * @return WSDL URL of the decision service
	 * @throws CFException
	 */
	protected static URL getWebServiceURL(final String resUrl, final String rulesetCtx) throws CFException
	{
		final String methodName = "getWebServiceURL";
		
		if(resUrl == null)
			throw new CFException(CFReason.MISSING_ARG, new String[]{"resUrl"}).log(logger, Level.SEVERE, clsName, methodName);
		if(rulesetCtx == null)
			throw new CFException(CFReason.MISSING_ARG, new String[]{"rulesetCtx"}).log(logger, Level.SEVERE, clsName, methodName);
		logger.entering(clsName, methodName, new Object[]{resUrl, rulesetCtx});
		
		URL url = null;
		String resBase = resUrl;
		int idx = resUrl.indexOf("/res", resUrl.indexOf("://") < 0 ? 0 : resUrl.indexOf("://") + 3);
		if(idx > 0)
			resBase = resUrl.substring(0, idx);
		
		// Joins the base, the service path and the ruleset path; normalize resolves "." and ".."
		// segments.
		String urlStr = UriBuilder.fromPath("{arg1}/{arg2}/{arg3}")
		.build(resBase, "/DecisionService/ws",  rulesetCtx).normalize().toString();
				
		//Remove the trailing '/'
		if(urlStr.endsWith("/"))
			urlStr = urlStr.substring(0, urlStr.length() - 1);
		// The trailing slash is removed first, so "?WSDL" follows the last path segment.
		urlStr += "?WSDL";
		
		try
		{
			url = new URL(urlStr);
		}
		catch (MalformedURLException e)
		{
			// The built URL goes into the message because it differs from the string the caller
			// passed.
			String errText = String.format("URL=%s", urlStr);
			throw new CFException(CFReason.ODM_RULE_EXECUTION_ERROR, new String[] {rulesetCtx, resUrl, errText})
						.log(logger, Level.SEVERE, clsName, methodName);
		}
		finally
		{
			logger.exiting(clsName, methodName);
		}
		
		return url;
	}

	/**Create rules service request message from property list
	 * 
	 * @param props Property list
	 * @return Rules message payload
	 * @throws CFException
	 */
	protected RulesMessagePayloadBase createRequestFromProps(final List<Property> props) throws CFException
	{
		final String methodName = "createRequestFromProps";
		
		//Verify parameter
		if(props == null)
			throw new CFException(CFReason.MISSING_ARG, new String[]{"props"}).log(logger, Level.SEVERE, clsName, methodName);
		// Only the hash is logged. The same hash becomes the decision ID, and addResponseToProps
		// recomputes it. Any change to the list between the two calls that alters its hashCode
		// fails that check.
		logger.entering(clsName, methodName, new Object[]{props.hashCode()});
		
		//Create payload
		RulesMessagePayloadBase requestPayload = new RulesMessagePayloadBase();
		//Set decision ID
		//Must exactly match the decision ID from response
		requestPayload.setDecisionID(String.valueOf(props.hashCode()));
		
		//Populate tuple list
		TupleListType tlt = new TupleListType();
		
		//Verify property list
		if(props.isEmpty())
			throw new CFException(CFReason.ODM_RULE_EXECUTION_ERROR
					, new String[]{wsdlLocation.getPath(), wsdlLocation.getHost(), "Property list is empty."}).log(logger, Level.SEVERE, clsName, methodName);
		
		//Build request from properties
		for(Property prop : props)
		{
			//Verify input
			String type = prop.getType();
			String value = prop.getValue();
			String form = prop.getForm();
			
			// Properties with a null type, value or form are skipped but stay in the list and in
			// its hash. A list where every property is skipped still sends an empty tuple list.
			if(type == null || value == null || form == null)
				continue;
			
			type = type.trim();
			// Values are sent trimmed; the caller's property itself is not changed.
			value = value.trim();
			form = form.trim();
			
			// Whitespace-only fields are skipped the same way as nulls.
			if(type.isEmpty() || value.isEmpty() || form.isEmpty())
				continue;
			
			TupleType tt = new TupleType();
			tt.setTTag(type);
			//Form is mapped to the tuple type
			tt.setTType(form);
			tt.setTValue(value);
			
			tlt.getTList().add(tt);
		}
		
		//Add tuple list to payload
		TupleList tl = new TupleList();
		tl.setTupleList(tlt);
		requestPayload.setTupleList(tl);
		
		// toXMLString returns "" on failure, so a marshal problem shows here as an empty request
		// instead of stopping the call.
		String payloadStr = String.format("Request: %s", requestPayload.toXMLString());
		if(logger.isLoggable(Level.FINEST))
			CFReason.ODM_RULE_EXECUTION_INFO.log(
					new String[] {
							wsdlLocation.getPath(), wsdlLocation.getHost(), payloadStr
					}
					, logger
					, Level.FINEST
					, clsName
					, methodName
					);
		
		logger.exiting(clsName, methodName);
		
		return requestPayload;
	}
	
	/**Invoke rules web service.
	 * 
	 * @param request Rules request message payload
	 * @return Rules response message payload
	 * @throws CFException
	 */
	protected RulesMessagePayloadBase getResponse(final RulesMessagePayloadBase request) throws CFException
	{
		// Uses the runtime class name, so subclasses log under their own name, unlike the static
		// clsName used elsewhere.
		final String classname = getClass().getName();
		final String methodName = "getResponse";
		
		if(request == null)
			throw new CFException(CFReason.MISSING_ARG, new String[]{"request"}).log(logger, Level.SEVERE, classname, methodName);
		logger.entering(classname, methodName, new Object[]{request.toString()});
		
		try
		{
			// The request element name from the WSDL replaces the @XmlRootElement name as the
			// payload root.
			QName qname = wsc.getRequestQNameforPort();
			
			// A new context is built on every call.
			JAXBContext context = JAXBContext.newInstance(RulesMessagePayloadBase.class);
			
			//Request payload is handled by JAXB
			JAXBElement<RulesMessagePayloadBase> payloadRoot = new JAXBElement<RulesMessagePayloadBase>(qname, RulesMessagePayloadBase.class, request);
			
			//Marshal request payload into SOAP envelope by XMLStreamWriter
			domFactory.setNamespaceAware(true);
			
			//Output DOM doc into a fragment (SOAP body fragment)
			DOMResult doR = new DOMResult(domFactory.newDocumentBuilder().newDocument());
			
			// Writes straight into the new DOM document, which becomes the SOAP body content.
			XMLStreamWriter xmlsw = RulesMessageHandler.xmlOutFactory.createXMLStreamWriter(doR);
			// The writer is wrapped with the element type QName from the WSDL before marshalling.
			xmlsw = new RulesMessageStreamWriter(xmlsw, wsc.getQNameForElementType());
			context.createMarshaller().marshal(payloadRoot, xmlsw);
			
			//Create SOAP message
			Document doc = (Document) doR.getNode();
			// The default factory creates SOAP 1.1 messages.
			MessageFactory mf = MessageFactory.newInstance();
			SOAPMessage soapMsgRequest = mf.createMessage();
			//Payload document is inserted into the body as a whole
			soapMsgRequest.getSOAPBody().addDocument(doc);
			
			//Invoke
			SOAPMessage soapMsgResponse = wsc.invoke(portQName, soapMsgRequest);
			
			//Parse response message body to response payload
			Node resSoapBodyNode = soapMsgResponse.getSOAPBody().getFirstChild();
			
			//Use StAX to unmarshal response SOAP body to RulesMessagePayloadBase
			XMLStreamReader xmlsr = RulesMessageHandler.xmlInFactory.createXMLStreamReader(new DOMSource(resSoapBodyNode));
			xmlsr = new RulesMessageStreamReader(xmlsr);

			// Unmarshalling by declared type does not check the root element name of the response.
			// Only the first child of the SOAP body is read.
			JAXBElement<RulesMessagePayloadBase> payloadEle = context.createUnmarshaller().unmarshal(xmlsr, RulesMessagePayloadBase.class);
			RulesMessagePayloadBase responsePayload = payloadEle.getValue();
			
			String payloadStr = String.format("Response: %s", responsePayload.toXMLString());
			if(logger.isLoggable(Level.FINEST))
				CFReason.ODM_RULE_EXECUTION_INFO.log(
						new String[] {
								wsdlLocation.getPath(), wsdlLocation.getHost(), payloadStr
						}
						, logger
						, Level.FINEST
						, classname
						, methodName
						);
			
			return responsePayload;
		}
		catch (Exception e)
		{
			// Any exception from the try is wrapped as ODM_RULE_EXECUTION_ERROR with the cause
			// kept; its message text may be null.
			throw new CFException(CFReason.ODM_RULE_EXECUTION_ERROR
					, new String[]{wsdlLocation.getPath(), wsdlLocation.getHost(), e.getMessage()}
					, e).log(logger, Level.SEVERE, classname, methodName);
		}
		finally
		{
			logger.exiting(classname, methodName);
		}
	}
	
	/**Update property list with response from rules service
	 * <p>
	 * Existing properties get the value from the response.
	 * Properties in the response that are not in the list are appended to the list.
	 * 
	 * @param resp Response message payload from ODM rules web service
	 * @param props Property list
	 * @throws CFException
	 */
	protected void addResponseToProps(final RulesMessagePayloadBase resp, final List<Property> props) throws CFException
	{
		final String methodName = "addResponseToProps";
		
		//Verify input
		if(resp == null)
			throw new CFException(CFReason.MISSING_ARG
					, new String[]{"resp"}).log(logger, Level.SEVERE, clsName, methodName);
		if(props == null)
			throw new CFException(CFReason.MISSING_ARG
					, new String[]{"props"}).log(logger, Level.SEVERE, clsName, methodName);
		
		logger.entering(clsName, methodName, new Object[]{resp.toString(), props});
		
		//Verify input parameter
		if(props.isEmpty())
			throw new CFException(CFReason.ODM_RULE_EXECUTION_ERROR
					, new String[] {wsdlLocation.getPath(), wsdlLocation.getHost(), "Property list is empty."})
					.log(logger, Level.SEVERE, clsName, methodName);
		
		// The ID must equal the hash of props as it is now, before anything below appends to it.
		// Otherwise the whole response is rejected.
		if(resp.getDecisionID().compareTo(String.valueOf(props.hashCode())) != 0)
			throw new CFException(CFReason.ODM_RULE_EXECUTION_ERROR
					, new String[] {wsdlLocation.getPath(), wsdlLocation.getHost(), "Decision ID mismatch."})
					.log(logger, Level.SEVERE, clsName, methodName);
		
		//Verify payload tuple list
		TupleList tl = resp.getTupleList();
		if(tl == null)
			throw new CFException(CFReason.ODM_RULE_EXECUTION_ERROR
					, new String[] {wsdlLocation.getPath(), wsdlLocation.getHost(), "Tuple list from response is null."})
					.log(logger, Level.SEVERE, clsName, methodName);
		TupleListType tlt = tl.getTupleList();
		if(tlt == null)
			throw new CFException(CFReason.ODM_RULE_EXECUTION_ERROR
					, new String[] {wsdlLocation.getPath(), wsdlLocation.getHost(), "Tuple list type from response is null."})
					.log(logger, Level.SEVERE, clsName, methodName);
		List<TupleType> tupleList = tlt.getTList();
		if(tupleList == null)
			throw new CFException(CFReason.ODM_RULE_EXECUTION_ERROR
					, new String[] {wsdlLocation.getPath(), wsdlLocation.getHost(), "List of Tuple type from response is null."})
					.log(logger, Level.SEVERE, clsName, methodName);
		
		//Create a map of input property name and value pair to reduce complexity
		HashMap<String,Property> propMap = new HashMap<String,Property>();
		// Keys are the raw types as given, while request tags were trimmed. With duplicate types
		// the last property wins, and only that one is updated.
		for(Property prop : props)
			propMap.put(prop.getType(), prop);
		
		//Now loop through the list to modify the input property values
		for(TupleType tt : tupleList)
		{
			String tTag = tt.getTTag();
			String logEntry = "";
			//Modify existing value or add new property
			if(propMap.containsKey(tTag))
			{
				//Update the property
				logEntry = String.format("Updating property: %s=%s", tTag, tt.getTValue());
				Property p = propMap.get(tTag);
				//Update value
				p.setValue(tt.getTValue());
			}
			else
			{
				//Populate new property and update propMap
				logEntry = String.format("Adding property: %s=%s", tTag, tt.getTValue());
				
				Property p = new Property();
				p.setType(tt.getTTag());
				//Tuple type is mapped to the form
				p.setForm(tt.getTType());
				p.setValue(tt.getTValue());
				// Appends to the caller's list, which therefore must be modifiable.
				props.add(p);
				// Registering the new property lets a repeated tag update it instead of appending
				// a second one.
				propMap.put(tTag, p);
			}
			
			if(logger.isLoggable(Level.FINEST))
				CFReason.ODM_RULE_EXECUTION_INFO.log(
						new String[] {
								wsdlLocation.getPath(), wsdlLocation.getHost(), logEntry
						}
						, logger
						, Level.FINEST
						, clsName
						, methodName
						);
		}
		
		logger.exiting(clsName, methodName);
	}
}
