// Stands in for the scoring job server's process-management SOAP service, as the scoring adaptor
// calls it: submitJobWithOptions starts a job of the repository folder
// <cf.data.dir>/scoring-jobs (a job file lists, one a line, the parameters the job needs), and
// getExecutionDetails reports it queued, then running, then ended, successful when every needed
// parameter was given. Faults as the adaptor reads them: NOT_AUTHENTICATED without a user name,
// objectNotFoundException for an unknown job or execution id.
package standin.outside;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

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

public class ScoringJobServer extends HttpServlet {
	private static final long serialVersionUID = 1L;

	/** A submitted job: whether it will succeed, and how often its state was asked. */
	private static final class Job {
		final boolean success;
		int polls;

		Job(boolean success) {
			this.success = success;
		}
	}

	private final Map<String, Job> jobs = new ConcurrentHashMap<>();

	@Override
	protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws IOException {
		try {
			MessageFactory mf = MessageFactory.newInstance();
			SOAPMessage in = mf.createMessage(new MimeHeaders(), req.getInputStream());
			SOAPMessage out = mf.createMessage();
			out.getSOAPPart().getEnvelope().addNamespaceDeclaration("soapenv", SOAPConstants.URI_NS_SOAP_ENVELOPE);
			Element op = first(in.getSOAPBody(), "*");
			String rem = op.getNamespaceURI();
			String prms = first(in.getSOAPBody(), "parameterValues") != null ? first(in.getSOAPBody(), "parameterValues").getNamespaceURI()
					: first(in.getSOAPBody(), "deliveryType").getNamespaceURI();
			Element user = first(in.getSOAPHeader(), "Username");
			if (user == null || user.getTextContent().isBlank()) {
				fault(out, "NOT_AUTHENTICATED", null, null, null);
			} else if ("submitJobWithOptions".equals(op.getLocalName())) {
				String path = first(op, "jobLocationURI").getTextContent().trim().replaceFirst("^[a-z]+:/*", "");
				File file = new File(new File(System.getProperty("cf.data.dir", "data"), "scoring-jobs"), path);
				if (!file.isFile()) {
					fault(out, "Server", prms + "/exception", "objectNotFoundException", path);
				} else {
					Map<String, String> given = new HashMap<>();
					NodeList values = op.getElementsByTagNameNS("*", "parameterValue");
					for (int i = 0; i < values.getLength(); i++) {
						Element v = (Element) values.item(i);
						given.put(v.getAttribute("name"), v.getAttribute("value"));
					}
					boolean ok = true;
					for (String need : Files.readAllLines(file.toPath())) {
						ok &= need.isBlank() || !given.getOrDefault(need.trim(), "").isBlank();
					}
					String id = UUID.randomUUID().toString();
					jobs.put(id, new Job(ok));
					out.getSOAPBody().addChildElement("submitJobWithOptionsResponse", "c", rem)
							.addChildElement("jobExecutionID", "c", rem).addTextNode(id);
				}
			} else {
				String id = first(op, "executionID").getTextContent().trim();
				Job job = jobs.get(id);
				if (job == null) {
					fault(out, "Server", prms + "/exception", "objectNotFoundException", id);
				} else {
					int polls = job.polls++;
					SOAPElement d = out.getSOAPBody().addChildElement("getExecutionDetailsResponse", "c", rem)
							.addChildElement("executionDetails", "d", prms);
					d.setAttribute("uuid", id);
					d.setAttribute("executionState", polls == 0 ? "queued" : polls == 1 ? "running" : "ended");
					d.setAttribute("executionSuccess", String.valueOf(polls > 1 && job.success));
				}
			}
			out.saveChanges();
			resp.setContentType("text/xml; charset=utf-8");
			if (out.getSOAPBody().hasFault()) {
				resp.setStatus(500);
			}
			out.writeTo(resp.getOutputStream());
		} catch (Exception e) {
			resp.sendError(400, e.toString());
		}
	}

	private static void fault(SOAPMessage out, String code, String detailNs, String detail, String text) throws Exception {
		SOAPFault f = out.getSOAPBody().addFault();
		f.setFaultCode(new QName(SOAPConstants.URI_NS_SOAP_ENVELOPE, code, "soapenv"));
		f.setFaultString(detail == null ? code : detail + ": " + text);
		if (detail != null) {
			f.addDetail().addChildElement(detail, "a", detailNs).addTextNode(text);
		}
	}

	private static Element first(org.w3c.dom.Node parent, String localName) {
		NodeList l = ((Element) parent).getElementsByTagNameNS("*", localName);
		return l.getLength() == 0 ? null : (Element) l.item(0);
	}
}
