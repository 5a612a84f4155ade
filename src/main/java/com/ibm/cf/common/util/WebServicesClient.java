package com.ibm.cf.common.util;

import com.ibm.cf.CFException;
import com.ibm.cf.CFMLogger;
import com.ibm.cf.CFReason;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.xml.namespace.QName;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.soap.SOAPConnection;
import javax.xml.soap.SOAPConnectionFactory;
import javax.xml.soap.SOAPMessage;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * A SOAP client of the web service a WSDL describes: its ports, the request element of the first
 * operation and the type of that element, and the call of a port at its SOAP address.
 */
public class WebServicesClient {
	private static final String CLS = WebServicesClient.class.getName();
	private static final CFMLogger logger = CFMLogger.getLogger(WebServicesClient.class.getPackage().getName());
	private static final String WSDL = "http://schemas.xmlsoap.org/wsdl/";

	private final URL wsdl;
	private final Element definitions;
	private final String tns;

	public WebServicesClient(URL wsdl) throws CFException {
		this.wsdl = wsdl;
		try {
			DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
			f.setNamespaceAware(true);
			f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			Document d = f.newDocumentBuilder().parse(wsdl.toString());
			definitions = d.getDocumentElement();
			tns = definitions.getAttribute("targetNamespace");
		} catch (Exception e) {
			throw new CFException(CFReason.ODM_RULE_EXECUTION_ERROR, new Object[] { wsdl.getPath(), wsdl.getHost(), e.getLocalizedMessage() }, e)
					.log(logger, CLS, "<constructor>");
		}
	}

	private List<Element> all(Element in, String ns, String local) {
		List<Element> l = new ArrayList<Element>();
		NodeList nl = in.getElementsByTagNameNS(ns, local);
		for (int i = 0; i < nl.getLength(); i++) {
			l.add((Element) nl.item(i));
		}
		return l;
	}

	private Element named(String local, String name) throws CFException {
		String n = name.substring(name.indexOf(':') + 1);
		for (Element e : all(definitions, WSDL, local)) {
			if (n.equals(e.getAttribute("name"))) {
				return e;
			}
		}
		throw new CFException(CFReason.ODM_RULE_EXECUTION_ERROR, new Object[] { wsdl.getPath(), wsdl.getHost(), "No " + local + " " + name + " in WSDL." });
	}

	private QName resolve(Element at, String prefixed) {
		int i = prefixed.indexOf(':');
		String prefix = i < 0 ? null : prefixed.substring(0, i);
		return new QName(at.lookupNamespaceURI(prefix), prefixed.substring(i + 1));
	}

	/** The ports of the services, in WSDL order. */
	public QName[] getPortsQName() {
		List<QName> ports = new ArrayList<QName>();
		for (Element p : all(definitions, WSDL, "port")) {
			ports.add(new QName(tns, p.getAttribute("name")));
		}
		return ports.toArray(new QName[ports.size()]);
	}

	/** The element of the input message of the first operation of the first port's binding. */
	public QName getRequestQNameforPort() throws CFException {
		Element port = all(definitions, WSDL, "port").get(0);
		Element portType = named("portType", named("binding", port.getAttribute("binding")).getAttribute("type"));
		Element input = all(all(portType, WSDL, "operation").get(0), WSDL, "input").get(0);
		Element part = all(named("message", input.getAttribute("message")), WSDL, "part").get(0);
		return resolve(part, part.getAttribute("element"));
	}

	/** The type of the request element, as the schema of the WSDL declares it. */
	public QName getQNameForElementType() throws CFException {
		QName request = getRequestQNameforPort();
		for (Element e : all(definitions, "http://www.w3.org/2001/XMLSchema", "element")) {
			if (request.getLocalPart().equals(e.getAttribute("name")) && e.hasAttribute("type")) {
				return resolve(e, e.getAttribute("type"));
			}
		}
		return request;
	}

	/** Sends the message to the SOAP address of the port and returns the reply. */
	public SOAPMessage invoke(QName port, SOAPMessage request) throws Exception {
		Element p = named("port", port.getLocalPart());
		String address = all(p, "http://schemas.xmlsoap.org/wsdl/soap/", "address").get(0).getAttribute("location");
		SOAPConnection c = SOAPConnectionFactory.newInstance().createConnection();
		try {
			return c.call(request, address);
		} finally {
			c.close();
		}
	}
}
