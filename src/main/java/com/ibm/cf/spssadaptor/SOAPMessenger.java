/*
 * Builds the two SOAP requests sent to the SPSS process-management web service (job submission and
 * execution-status lookup) and posts them to the configured endpoint. Each builder asks the
 * SPSSConfigurationStore for the username/password pair, and the sender asks it for the service
 * URL. Callers build a request first and then pass it to sendSOAPRequest. On SOAP failures the
 * methods log, queue a fail message through MessagePasser and return instead of throwing, while a
 * CFException is logged as thrown and rethrown.
 */
package com.ibm.cf.spssadaptor;

import com.ibm.cf.CFException;
import com.ibm.cf.CFMLogger;
import com.ibm.cf.CFReason;
import com.ibm.cf.spssadaptor.invoke.model.Params;
import com.ibm.cf.spssadaptor.invoke.model.SPSSInvoke;
import com.ibm.cf.spssadaptor.utils.MessagePasser;

import java.util.Locale;
import java.util.logging.Level;

import javax.xml.soap.MessageFactory;
import javax.xml.soap.SOAPBody;
import javax.xml.soap.SOAPConnection;
import javax.xml.soap.SOAPConnectionFactory;
import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPEnvelope;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPHeader;
import javax.xml.soap.SOAPMessage;

/**
 * All members are static, so callers use the class directly and no instance state is shared
 * between calls.
 */
public class SOAPMessenger {

	public static final String COPYRIGHT = "\n\nLicensed Materials - Property of IBM\n\nPID 5725-P56\n\n(C) Copyright IBM Corp. 2013, 2015  All Rights Reserved\n\n"
			+ "US Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nIBM Corp.\n\n";

	private static final String CLS = SOAPMessenger.class.getName();
	private static final CFMLogger logger = CFMLogger.getLogger(SOAPMessenger.class.getPackage().getName());
	
	// Variables for constructing SOAP messages
	private static final String ANALYSIS_RUN_ID = "analysisRunID";
	private static final String CONTEXT_STEREOTYPE = "contextStereotype";
	// Namespace prefixes
	private static final String WSSE = "wsse";
	private static final String REM = "rem";
	private static final String PRMS = "prms";
	// Namespaces
	private static final String WSSE_NS = "http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-secext-1.0.xsd";
	private static final String REM_NS = "http://xml.spss.com/prms/remote";
	private static final String PRMS_NS = "http://xml.spss.com/prms";
	// xml tags and attributes
	private static final String SECURITY_TAG = "Security";
	private static final String USERNAME_TOKEN_TAG = "UsernameToken";
	private static final String USERNAME_TAG = "Username";
	private static final String PASSWORD_TAG = "Password";
	private static final String SUBMIT_JOB_WITH_OPTIONS_TAG = "submitJobWithOptions";
	private static final String JOB_LOCATION_URI_TAG = "jobLocationURI";
	private static final String JOB_OPTIONS_TAG = "jobOptions";
	private static final String PARAMETER_VALUES_TAG = "parameterValues";
	private static final String PARAMETER_VALUE_TAG = "parameterValue";
	private static final String NOTIFICATION_ENABLED_TAG = "notificationEnabled";
	private static final String GET_EXECUTION_DETAILS_TAG = "getExecutionDetails";
	private static final String EXECUTION_ID_TAG = "executionID";
	private static final String DELIVERY_TYPE_TAG = "deliveryType";
	private static final String DELIVERY_TYPE = "STRING";
	private static final String NAME_ATTRIBUTE_TAG = "name";
	private static final String VALUE_ATTRIBUTE_TAG = "value";
	
	/**
	 * Posts an already built message to the URL from configStore and returns the server's reply,
	 * or null when the call fails with a SOAPException or UnsupportedOperationException.
	 */
	public static SOAPMessage sendSOAPRequest(SOAPMessage message, SPSSConfigurationStore configStore) throws CFException
	{
		String cls = CLS;
		String meth = "sendSOAPRequest";
		logger.entering(cls, meth);
		
		SOAPMessage soapResponse = null;
		
		try {

			// Create SOAP Connection
			SOAPConnectionFactory soapConnectionFactory = SOAPConnectionFactory.newInstance();
			SOAPConnection soapConnection = soapConnectionFactory.createConnection();

			// Send SOAP message to SPSS SCD Server
			soapResponse = soapConnection.call(message, configStore.getCadsWebServicesURL().toString());
			
			// Reached only when call returns normally; the catch branches skip it.
			soapConnection.close();
	
		} catch (UnsupportedOperationException unsupportedOpEx) {
			logger.logp(
					Level.SEVERE,
					cls,
					meth,
					CFReason.UNKNOWN_ERROR
							.getLocalizedMessage(Locale.getDefault(), null));
				// soapResponse is still null here, so the caller receives null after the fail
				// message is queued.
				MessagePasser.sendFailMessageToQueue();
		} catch (SOAPException soapEx) {
			logger.logp(
					Level.SEVERE,
					cls,
					meth,
					CFReason.INVALID_HOST_OR_PORT
							.getLocalizedMessage(Locale.getDefault(), null),
					message);
				 
			// Unlike the other branch, the request message itself is passed to the logger as a
			// parameter.
			MessagePasser.sendFailMessageToQueue();
		} catch (CFException ce) {
			// A CFException can come only from getCadsWebServicesURL; it is rethrown without
			// queuing a fail message here.
			logger.throwing(cls, meth, ce);
			throw ce;
		}
		
		logger.exiting(cls, meth);
		return soapResponse;
	}
	
	
	/**
	 * Produces Envelope/Header/Security/UsernameToken with Username and Password, and
	 * Body/submitJobWithOptions holding jobLocationURI (the invocation path) and jobOptions.
	 * jobOptions holds parameterValues, followed by notificationEnabled set to true.
	 */
	public static SOAPMessage createJobSOAPRequest(SPSSInvoke invocation, SPSSConfigurationStore configStore) throws CFException 
	{
		String cls = CLS;
		String meth = "createJobSOAPRequest";
		logger.entering(cls, meth);
		
		SOAPMessage soapMsg = null;
		try {
			
			MessageFactory mf = MessageFactory.newInstance();
			SOAPMessage soapRequest = mf.createMessage();
			// soapMsg is set before any element is added, so a later SOAPException returns the
			// partly built message. Only a failure in MessageFactory or createMessage leaves it
			// null.
			soapMsg = soapRequest;

			// Set namespace declarations for the soap:Envelope
			SOAPEnvelope soapEnvelope = soapRequest.getSOAPPart()
					.getEnvelope();
			soapEnvelope.addNamespaceDeclaration(WSSE, WSSE_NS);
			soapEnvelope.addNamespaceDeclaration(REM, REM_NS);
			soapEnvelope.addNamespaceDeclaration(PRMS, PRMS_NS);
			
			// Add SOAP header information
			SOAPHeader header = soapEnvelope.getHeader();
			SOAPElement securityElement = header
					.addChildElement(SECURITY_TAG,
							WSSE);
			SOAPElement usernameTokenElement = securityElement.addChildElement(
					USERNAME_TOKEN_TAG, 
					WSSE);
			// Credentials are looked up on every call; index 0 fills Username and index 1 fills
			// Password as plain text nodes. If the lookup fails, the store has already queued a
			// fail message before the CFException reaches the catch below.
			String[] userPassToken = configStore.getCadsWebServicesUserPassToken();
			SOAPElement usernameElement = usernameTokenElement
					.addChildElement(USERNAME_TAG, WSSE);
			usernameElement.addTextNode(userPassToken[0]);
			SOAPElement passwordElement = usernameTokenElement
					.addChildElement(PASSWORD_TAG, WSSE);
			passwordElement.addTextNode(userPassToken[1]);
	
			// Add SOAP body information
			SOAPBody soapBody = soapEnvelope.getBody();
			SOAPElement submitJobWithOptionsElement = soapBody
					.addChildElement(SUBMIT_JOB_WITH_OPTIONS_TAG,
							REM);
			// Add job document path
			SOAPElement jobLocationURIElement = submitJobWithOptionsElement
					.addChildElement(JOB_LOCATION_URI_TAG, REM);
			jobLocationURIElement.addTextNode(invocation.getPath());
	
			// Add job options information
			SOAPElement jobOptionsElement = submitJobWithOptionsElement
					.addChildElement(JOB_OPTIONS_TAG,
							PRMS);
			SOAPElement parameterValuesElement = jobOptionsElement
					.addChildElement(PARAMETER_VALUES_TAG,
							PRMS);
			// Analysis Run ID
			SOAPElement analysisRunIDParameterElement = parameterValuesElement
					.addChildElement(PARAMETER_VALUE_TAG,
							PRMS);
			// Each entry is an empty element carrying both attributes, e.g. name="analysisRunID"
			// value equal to the invocation's run id.
			analysisRunIDParameterElement.setAttribute(
					NAME_ATTRIBUTE_TAG, ANALYSIS_RUN_ID);
			analysisRunIDParameterElement.setAttribute(
					VALUE_ATTRIBUTE_TAG,
					invocation.getAnalysisRunId());
			// Context
			SOAPElement contextStereotypeElement = parameterValuesElement
					.addChildElement(PARAMETER_VALUE_TAG,
							PRMS);
			contextStereotypeElement.setAttribute(
					NAME_ATTRIBUTE_TAG,
					CONTEXT_STEREOTYPE);
			contextStereotypeElement.setAttribute(
					VALUE_ATTRIBUTE_TAG,
					invocation.getContext());
			// Job Parameters
			for (Params jobParameter : invocation.getJobParams().getParams()) {
				SOAPElement parameterValueElement = parameterValuesElement
						.addChildElement(PARAMETER_VALUE_TAG,
								PRMS);
				parameterValueElement.setAttribute(
						NAME_ATTRIBUTE_TAG,
						jobParameter.getName());
				parameterValueElement.setAttribute(
						VALUE_ATTRIBUTE_TAG,
						jobParameter.getValue().trim());
			}
			// Added after the loop, so notificationEnabled follows parameterValues as a sibling
			// inside jobOptions.
			SOAPElement notificationEnabledElement = jobOptionsElement
					.addChildElement(NOTIFICATION_ENABLED_TAG, PRMS);
			notificationEnabledElement.addTextNode("true");
		
			// Writes the element changes into the message so the reply from sendSOAPRequest
			// reflects the full tree.
			soapRequest.saveChanges();
		} catch (CFException ce){
			logger.throwing(cls, meth, ce);
			throw ce;
		} catch (SOAPException soapEx) {
			// Creation failures are logged at SEVERE here, while the status builder logs the same
			// reason at FINEST.
			logger.logp(
				Level.SEVERE,
				cls,
				meth,
				CFReason.SOAP_CREATION_ERROR
					.getLocalizedMessage(Locale.getDefault(), null));
			MessagePasser.sendFailMessageToQueue();
		}

		logger.exiting(cls, meth);

		return soapMsg;
	}
	
	/**
	 * Produces the same security header as the job request. The body is getExecutionDetails with
	 * executionID set to the given id and deliveryType set to STRING. The same null-or-partial
	 * return rule as createJobSOAPRequest applies on a SOAPException.
	 */
	public static SOAPMessage createStatusSOAPRequest(String executionId, SPSSConfigurationStore configStore) 
			throws CFException {		
		String cls = CLS;
		String meth = "createStatusSOAPRequest";
		logger.entering(cls, meth);
		
		SOAPMessage soapMsg = null;
		try {

			MessageFactory mf = MessageFactory.newInstance();
			SOAPMessage soapRequest = mf.createMessage();
			soapMsg = soapRequest;

			// Set namespace declarations for the soap:Envelope
			SOAPEnvelope soapEnvelope = soapRequest.getSOAPPart()
					.getEnvelope();
			soapEnvelope.addNamespaceDeclaration(WSSE, WSSE_NS);
			soapEnvelope.addNamespaceDeclaration(REM, REM_NS);
			soapEnvelope.addNamespaceDeclaration(PRMS, PRMS_NS);

			// Add SOAP header information
			SOAPHeader header = soapEnvelope.getHeader();
			SOAPElement securityElement = header
					.addChildElement(SECURITY_TAG,
							WSSE);
			SOAPElement usernameTokenElement = securityElement.addChildElement(
					USERNAME_TOKEN_TAG,
							WSSE);
			String[] userPassToken = configStore.getCadsWebServicesUserPassToken();
			SOAPElement usernameElement = usernameTokenElement
					.addChildElement(USERNAME_TAG, WSSE);
			usernameElement.addTextNode(userPassToken[0]);
			SOAPElement passwordElement = usernameTokenElement
					.addChildElement(PASSWORD_TAG, WSSE);
			passwordElement.addTextNode(userPassToken[1]);

			// Add SOAP body information
			SOAPBody soapBody = soapEnvelope.getBody();
			SOAPElement getExecutionDetailsElement = soapBody
					.addChildElement(GET_EXECUTION_DETAILS_TAG,
							REM);
			SOAPElement executionIDElement = getExecutionDetailsElement
					.addChildElement(EXECUTION_ID_TAG, REM);
			executionIDElement.addTextNode(executionId);
			// deliveryType is qualified with the prms prefix, while its sibling executionID uses
			// rem.
			SOAPElement deliveryTypeElement = getExecutionDetailsElement.addChildElement(DELIVERY_TYPE_TAG, PRMS);
			deliveryTypeElement.addTextNode(DELIVERY_TYPE);
			
			soapRequest.saveChanges();
		} catch (SOAPException soapEx) {
			// At FINEST this failure is hidden under a default logging setup; the fail message is
			// still queued.
			logger.logp(
				Level.FINEST,
				cls,
				meth,
				CFReason.SOAP_CREATION_ERROR
					.getLocalizedMessage(Locale.getDefault(), null));
			MessagePasser.sendFailMessageToQueue();
		} catch (CFException ce){
			logger.throwing(cls, meth, ce);
			throw ce;
		}

		logger.exiting(cls, meth);
		
		return soapMsg;
	}

}
