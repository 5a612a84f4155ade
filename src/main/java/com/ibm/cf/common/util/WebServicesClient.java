/*
 * Reads a WSDL once, in the constructor, and keeps what a document/literal call needs: each port's
 * endpoint address, the request element's name and its schema type. The getters only return these
 * stored values. invoke then posts a prepared SOAPMessage to the stored address of the chosen
 * port.
 */
package com.ibm.cf.common.util;

import com.ibm.cf.CFException;
import com.ibm.cf.CFMLogger;
import com.ibm.cf.CFReason;

import java.io.InputStream;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.namespace.QName;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.soap.SOAPConnection;
import javax.xml.soap.SOAPConnectionFactory;
import javax.xml.soap.SOAPMessage;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Client of a document/literal SOAP service described by its WSDL: the service's ports and their
 * addresses, the request element of the port's operation and its type, and the call itself.
 */
public class WebServicesClient {
	private static final String CLS = WebServicesClient.class.getName();
	private static final CFMLogger logger = CFMLogger.getLogger(WebServicesClient.class.getPackage().getName());
	private static final String WSDL_NS = "http://schemas.xmlsoap.org/wsdl/";
	private static final String XSD_NS = "http://www.w3.org/2001/XMLSchema";

	private final Map<QName, String> addresses = new LinkedHashMap<QName, String>();
	private QName requestQName;
	private QName elementType;

	public WebServicesClient(URL wsdlLocation) throws CFException {
		logger.entering(CLS, "<init>", wsdlLocation);
		try (InputStream in = wsdlLocation.openStream()) {
			DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
			f.setNamespaceAware(true);
			// External entities and DTDs are not loaded, so parsing does not fetch other
			// documents.
			f.setFeature("http://xml.org/sax/features/external-general-entities", false);
			f.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			f.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			f.setXIncludeAware(false);
			Document doc = f.newDocumentBuilder().parse(in);
			Element defs = doc.getDocumentElement();
			String tns = defs.getAttribute("targetNamespace");
			NodeList ports = doc.getElementsByTagNameNS(WSDL_NS, "port");
			// Every wsdl:port in the document is taken, in document order; a repeated name
			// replaces the earlier address.
			for (int i = 0; i < ports.getLength(); i++) {
				Element port = (Element) ports.item(i);
				// Any namespace matches, so both SOAP 1.1 and SOAP 1.2 address elements are found;
				// a port without one maps to null.
				NodeList addr = port.getElementsByTagNameNS("*", "address");
				addresses.put(new QName(tns, port.getAttribute("name")),
						addr.getLength() > 0 ? ((Element) addr.item(0)).getAttribute("location") : null);
			}
			// The first part of the first operation's input message names the request element.
			NodeList parts = doc.getElementsByTagNameNS(WSDL_NS, "part");
			if (parts.getLength() > 0) {
				Element part = (Element) parts.item(0);
				requestQName = resolve(part, part.getAttribute("element"));
				NodeList elements = doc.getElementsByTagNameNS(XSD_NS, "element");
				for (int i = 0; i < elements.getLength(); i++) {
					Element e = (Element) elements.item(i);
					// Matched by local name only, and the loop does not stop, so the last matching
					// declaration wins.
					if (requestQName.getLocalPart().equals(e.getAttribute("name")) && e.hasAttribute("type"))
						elementType = resolve(e, e.getAttribute("type"));
				}
			}
		} catch (Exception e) {
			// I/O, parser setup and parse failures are all wrapped with the WSDL's path, host and
			// message, and logged.
			throw new CFException(CFReason.ODM_RULE_EXECUTION_ERROR,
					new String[] { wsdlLocation.getPath(), wsdlLocation.getHost(), e.getLocalizedMessage() }, e)
					.log(logger, CLS, "<init>");
		}
		logger.exiting(CLS, "<init>");
	}

	private static QName resolve(Element context, String prefixed) {
		int i = prefixed.indexOf(':');
		// With no colon the prefix is null, which looks up the default namespace, and substring(0)
		// keeps the whole name.
		String prefix = i < 0 ? null : prefixed.substring(0, i);
		return new QName(context.lookupNamespaceURI(prefix), prefixed.substring(i + 1));
	}

	public QName[] getPortsQName() {
		return addresses.keySet().toArray(new QName[0]);
	}

	public QName getRequestQNameforPort() {
		return requestQName;
	}

	/** The schema type of the request element; its namespace is that of the payload's elements. */
	public QName getQNameForElementType() {
		// Falls back to the request element when no named type was found, as with an inline type.
		return elementType != null ? elementType : requestQName;
	}

	public SOAPMessage invoke(QName port, SOAPMessage request) throws Exception {
		SOAPConnection c = SOAPConnectionFactory.newInstance().createConnection();
		try {
			// A port not returned by getPortsQName, or one without an address, passes a null
			// endpoint to call.
			return c.call(request, addresses.get(port));
		} finally {
			c.close();
		}
	}
}
