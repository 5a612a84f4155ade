// Stands in for the rules server's decision service, as the rules message handler calls it: at
// /DecisionService/ws/<ruleset path> a GET with ?WSDL answers the WSDL of the ruleset's service
// and a SOAP POST executes the ruleset on the request's tuples. A ruleset is the file
// <cf.data.dir>/rules/<ruleset path>.properties whose lines tag=value set a tuple of the answer;
// ${tag} in a value stands for the tuple value of the request. An unknown ruleset is a fault.
package standin.outside;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.namespace.QName;
import javax.xml.soap.MessageFactory;
import javax.xml.soap.MimeHeaders;
import javax.xml.soap.SOAPConstants;
import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPFault;
import javax.xml.soap.SOAPMessage;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class RulesServer extends HttpServlet {
	private static final long serialVersionUID = 1L;
	private static final Pattern REF = Pattern.compile("\\$\\{([^}]+)\\}");

	private static String ns(String ruleset) {
		return "urn:decision-service:" + ruleset;
	}

	@Override
	protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws IOException {
		String ruleset = req.getPathInfo().substring(1);
		resp.setContentType("text/xml; charset=utf-8");
		resp.getWriter().print("<definitions xmlns='http://schemas.xmlsoap.org/wsdl/' xmlns:soap='http://schemas.xmlsoap.org/wsdl/soap/'"
				+ " xmlns:xsd='http://www.w3.org/2001/XMLSchema' xmlns:tns='" + ns(ruleset) + "' targetNamespace='" + ns(ruleset) + "'>"
				+ "<types><xsd:schema targetNamespace='" + ns(ruleset) + "' elementFormDefault='qualified'>"
				+ "<xsd:element name='DecisionServiceRequest' type='tns:DecisionRequest'/>"
				+ "<xsd:element name='DecisionServiceResponse' type='tns:DecisionRequest'/></xsd:schema></types>"
				+ "<message name='request'><part name='parameters' element='tns:DecisionServiceRequest'/></message>"
				+ "<message name='response'><part name='parameters' element='tns:DecisionServiceResponse'/></message>"
				+ "<portType name='DecisionService'><operation name='execute'><input message='tns:request'/><output message='tns:response'/></operation></portType>"
				+ "<binding name='DecisionServiceBinding' type='tns:DecisionService'><soap:binding transport='http://schemas.xmlsoap.org/soap/http'/></binding>"
				+ "<service name='DecisionService'><port name='DecisionServicePort' binding='tns:DecisionServiceBinding'>"
				+ "<soap:address location='" + req.getRequestURL() + "'/></port></service></definitions>");
	}

	@Override
	protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws IOException {
		String ruleset = req.getPathInfo().substring(1);
		try {
			MessageFactory mf = MessageFactory.newInstance();
			SOAPMessage in = mf.createMessage(new MimeHeaders(), req.getInputStream());
			SOAPMessage out = mf.createMessage();
			File file = new File(new File(System.getProperty("cf.data.dir", "data"), "rules"), ruleset + ".properties");
			if (!file.isFile()) {
				SOAPFault f = out.getSOAPBody().addFault();
				f.setFaultCode(new QName(SOAPConstants.URI_NS_SOAP_ENVELOPE, "Server"));
				f.setFaultString("Ruleset not deployed: " + ruleset);
			} else {
				Properties rules = new Properties();
				try (InputStream r = new FileInputStream(file)) {
					rules.load(r);
				}
				Map<String, String[]> tuples = new LinkedHashMap<>();
				NodeList list = in.getSOAPBody().getElementsByTagNameNS("*", "t_list");
				for (int i = 0; i < list.getLength(); i++) {
					Element t = (Element) list.item(i);
					tuples.put(text(t, "t_tag"), new String[] { text(t, "t_value"), text(t, "t_type") });
				}
				Map<String, String[]> answer = new LinkedHashMap<>();
				for (String tag : rules.stringPropertyNames()) {
					Matcher m = REF.matcher(rules.getProperty(tag));
					StringBuffer v = new StringBuffer();
					while (m.find()) {
						String[] t = tuples.get(m.group(1));
						m.appendReplacement(v, Matcher.quoteReplacement(t == null ? "" : t[0]));
					}
					m.appendTail(v);
					// No rule logic runs. Only tags of the file are answered, in the order of
					// stringPropertyNames rather than of the file. Each answer tuple takes type
					// string, and a ${tag} the request lacks becomes empty.
					answer.put(tag, new String[] { v.toString(), "string" });
				}
				String n = ns(ruleset);
				SOAPElement r = out.getSOAPBody().addChildElement("DecisionServiceResponse", "", n);
				r.addChildElement("DecisionID", "", n).addTextNode(text((Element) in.getSOAPBody().getFirstChild(), "DecisionID"));
				SOAPElement l = r.addChildElement("tuple_list", "", n).addChildElement("tuple_list", "", n);
				for (Map.Entry<String, String[]> e : answer.entrySet()) {
					SOAPElement t = l.addChildElement("t_list", "", n);
					t.addChildElement("t_tag", "", n).addTextNode(e.getKey());
					t.addChildElement("t_value", "", n).addTextNode(e.getValue()[0]);
					t.addChildElement("t_type", "", n).addTextNode(e.getValue()[1]);
				}
			}
			out.saveChanges();
			resp.setContentType("text/xml; charset=utf-8");
			if (out.getSOAPBody().hasFault()) {
				resp.setStatus(500);
			}
			out.writeTo(resp.getOutputStream());
		} catch (Exception e) {
			// A request that cannot be read gets HTTP 400 with the exception text, not the SOAP
			// fault with status 500 that a SOAP 1.1 service answers for processing errors.
			resp.sendError(400, e.toString());
		}
	}

	private static String text(Element parent, String localName) {
		NodeList l = parent.getElementsByTagNameNS("*", localName);
		return l.getLength() == 0 ? "" : l.item(0).getTextContent().trim();
	}
}
