/*
 * Transforms an incoming XML document with an XSLT stylesheet and sends the result as a text
 * message to the JMS queue /CF.IDENTITY.INSIGHTS. The static initializer compiles the stylesheet
 * once, choosing it through getSource, and reads the data source code from the
 * CF.II.SYS.DataSource property; all publish calls share both. Each publish borrows a transformer
 * from a pool and passes the data source code as the dsrc_code parameter. It then sends and
 * commits within a JMS session, and in its finally block it returns the transformer and closes the
 * JMS objects. Failures are logged rather than thrown, and the Boolean result reports whether the
 * commit was reached.
 */
package com.ibm.cf.iipublish.impl;

import com.ibm.cf.CFException;
import com.ibm.cf.CFMLogger;
import com.ibm.cf.CFReason;
import com.ibm.cf.common.util.JmsUtils;
import com.ibm.cf.common.util.QueueConnectionManager;
import com.ibm.cf.dao.config.SystemPropertyDAO;
import com.ibm.cf.dao.config.pojo.SystemPropertyStereoTypePOJO;
import com.ibm.cf.dao.utils.DAOException;
import com.ibm.cf.publish.PublishInterface;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.logging.Level;

import javax.jms.Connection;
import javax.jms.JMSException;
import javax.jms.MessageProducer;
import javax.jms.Queue;
import javax.jms.Session;
import javax.jms.TextMessage;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.transform.ErrorListener;
import javax.xml.transform.Source;
import javax.xml.transform.Templates;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.sax.SAXSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * Implementation of PublishInterface to publish IST documents for
 * IdentityInsight. A Websphere MQ message queue is used to process the
 * document. You must create and configure the queue prior to running.
 */

public class IdentityInsightPublish implements PublishInterface {

	public static final String COPYRIGHT = "\n\nLicensed Materials - Property of Example Corp\n\nPID 5725-P56\n\n(C) Copyright Example Corp. 2013, 2014  All Rights Reserved\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nExample Corp.\n\n";

	// This holds the compiled templates used for doing the transforms. It is
	// initialized in the static block below.
	private static Templates transformerTemplates;

	// To change the xslt, create a new file with the name defined below and
	// change the statement of the class loader, or the
	// CF.II.SYS.Transform system property value
	private static String XSLT_FILE = "CF_IdentityInsight.xsl";

	private static final CFMLogger logger = CFMLogger
			.getLogger(IdentityInsightPublish.class.getCanonicalName());

	/**
	 * Class name passed as the source class to every entering, exiting, logp and CFException log
	 * call.
	 */
	private static final String CLS = IdentityInsightPublish.class.getName();

	/**
	 * The identity_insight_ds holds the value of the Inception Data Source Code
	 * needed by the system to pass into transformer to set parameter.
	 */

	private static String identity_insight_ds;

	/**
	 * Has no size limit: each transformer taken is either polled or newly created, and every one
	 * is put back, so the pool grows to the peak number of concurrent publish calls.
	 */
	private static SimplePool<Transformer> transformerPool = new SimplePool<Transformer>();

	// Shared listener that turns every transform warning or error into an
	// exception.
	private static ErrorListener errorListener = new TransformErrorListener();

	// Define the transform.
	static {
		String methodName = "Static block";
		// Stays null if compiling fails, and the finally block still assigns it. Later calls to
		// getTransformer then hit a null Templates, which publish reports through its Throwable
		// branch.
		Templates templatess = null;

		// We need to load the XSLT and the system properties that it uses.
		try {
			// The stylesheet is compiled once into a Templates object, and each transformer is
			// created from it. A single Transformer is not meant for concurrent use, which is why
			// transformers are pooled.
			templatess = TransformerFactory
					.newInstance()
					.newTemplates(
							getSource());

			SystemPropertyStereoTypePOJO sysProps = SystemPropertyDAO
					.getSystemPropertyByStereoType("CF.II.SYS.DataSource");
			if (sysProps != null) {
				identity_insight_ds = sysProps.getValue();
				logger.log(Level.FINE, identity_insight_ds);
			} else {
				// The exception is only logged, never thrown, so class loading carries on and
				// identity_insight_ds stays null.
				new CFException(
						CFReason.PROPERTY_NOT_FOUND,
						new Object[] { "CF.II.SYS.DataSource" }).log(
						logger, CLS, methodName);
			}
		} catch (Exception e) {
			new CFException(CFReason.UNKNOWN_ERROR,
					new Object[] { e.getLocalizedMessage() }, e).log(logger,
					CLS, methodName);
		} finally {
			transformerTemplates = templatess;
		}
	}

	/**
	 * Return a transformer to use for the transform. Transformers will be kept
	 * in a pool for reuse rather than recreated.
	 * 
	 * @return a pooled or newly created transformer
	 * @throws TransformerConfigurationException
	 */
	private static Transformer getTransformer()
			throws TransformerConfigurationException {
		// An empty pool yields null, so a transformer is built only when none is idle.
		Transformer result = transformerPool.get();
		if (result == null) {
			result = transformerTemplates.newTransformer();
		}
		return result;
	}

	private static void returnTransformer(Transformer t) {
		if (t != null) {
			// reset clears parameters and the error listener, which is why publish sets both again
			// on every call.
			t.reset();
			transformerPool.put(t);
		}
	}

	/**
	 * The CF.II.SYS.Transform property holds a file path. If the property is absent, the file is
	 * missing, the file cannot be opened, or the DAO fails, the bundled classpath stylesheet is
	 * used instead.
	 */
	private static Source getSource() {
		logger.entering(CLS, "getSource");
		Source result = null;
		try {
			SystemPropertyStereoTypePOJO sysProps = SystemPropertyDAO
					.getSystemPropertyByStereoType("CF.II.SYS.Transform");
			if (sysProps != null) {
				String xslfile = sysProps.getValue();
				File file = new File(xslfile);
				if (file.exists()) {
					try {
						result = new StreamSource(new FileInputStream(file));
					} catch (IOException e) {
						CFReason.FAILED_TO_LOAD_FILE.log(new Object[] { xslfile },
								e, logger, CLS, "getSource");
					}
				} else {
					CFReason.FAILED_TO_LOAD_FILE.log(new Object[] { xslfile }, logger,
							CLS, "getSource");
				}
			}
		} catch (DAOException e) {
			CFReason.UNKNOWN_ERROR.log(new Object[] { e.getLocalizedMessage() },
					e, logger, CLS, "getSource");
		}
		if (result == null) {
			logger.logp(Level.FINE, CLS, "getSource",
					"Using default XSLT template");
			result = getDefaultSource();
		}

		logger.exiting(CLS, "getSource", result);
		return result;
	}

	private static Source getDefaultSource() {
		return new StreamSource(IdentityInsightPublish.class.getClassLoader().getResourceAsStream(XSLT_FILE));
	}

	/**
	 * Builds a new namespace-aware SAX parser on each call. Disabling external entities and
	 * external DTD loading keeps the input from pulling content from files or the network during
	 * parsing.
	 */
	private static Source getInputSource(String xml)
			throws ParserConfigurationException, SAXException {
		SAXParserFactory spf = SAXParserFactory.newInstance();
		spf.setNamespaceAware(true);
		spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
		spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		spf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		XMLReader reader = spf.newSAXParser().getXMLReader();
		return new SAXSource(reader, new InputSource(new StringReader(xml)));
	}

	/**
	 * The key is only logged. The result becomes true only after the JMS commit returns without an
	 * exception.
	 */
	public Boolean publish(String key, String xml) {
		final String methodName = "publish";
		logger.entering(CLS, methodName, new Object[] { key, xml });
		// Track whether the publish completed and the session was committed.
		boolean commit = false;
		Connection connection = null;
		Session session = null;
		MessageProducer ip = null;
		Transformer t = null;

		try {
			// The initial capacity of 16384 characters only presizes the buffer, which grows for
			// larger output.
			StringWriter outStringWriter = new StringWriter(16384);

			t = getTransformer();
			// The shared listener rethrows warnings too, so any stylesheet warning aborts the
			// publish as a TransformerException.
			t.setErrorListener(errorListener);
			t.setParameter("dsrc_code", identity_insight_ds);
			// The transform runs before any JMS connection is opened, so a transform failure never
			// touches the queue. That is why the TransformerException branch has no rollback.
			t.transform(getInputSource(xml),
					new StreamResult(outStringWriter));

			String xml2 = outStringWriter.toString();

			logger.logp(Level.FINER, CLS, methodName,
					"Sending xml to WebSphere MQ: {0}", xml2);
			connection = QueueConnectionManager.createConnection();
			session = QueueConnectionManager.createSession(connection);
			Queue targetQueue = QueueConnectionManager.getQueue(
					"/CF.IDENTITY.INSIGHTS", true);
			TextMessage txtmsg = session.createTextMessage(xml2);

			ip = session.createProducer(targetQueue);
			ip.send(txtmsg);
			QueueConnectionManager.commitSession(session);
			commit = true;

		} catch (TransformerException e1) {
			new CFException(CFReason.FAILED_TO_TRANSFORM_PUBLISH_RESOURCE,
					new Object[] {}, e1).log(logger, CLS, methodName);
		} catch (JMSException e) {
			// Rollback failures are swallowed so that the original JMS exception is the one
			// logged.
			try {
				QueueConnectionManager.rollbackSession(session);
			} catch (JMSException e1) {
				// Ignore
			}
			new CFException(CFReason.FAILED_TO_PUBLISH_TO_JMS,
					new Object[] { "/CF.IDENTITY.INSIGHTS" }, e).log(logger,
					CLS, methodName);
		} catch (CFException e) {
			try {
				QueueConnectionManager.rollbackSession(session);
			} catch (JMSException e1) {
				// Ignore
			}
			new CFException(CFReason.FAILED_TO_PUBLISH_TO_JMS,
					new Object[] { "/CF.IDENTITY.INSIGHTS" }, e).log(logger,
					CLS, methodName);
		} catch (Throwable th) {
			// Catches everything not handled above, including parser setup exceptions from
			// getInputSource and a null Templates. None of these are rolled back.
			new CFException(CFReason.UNKNOWN_ERROR,
					new Object[] { th.getLocalizedMessage() }, th).log(logger,
					CLS, methodName);
		} finally {
			// Runs on success and failure alike. The transformer goes back to the pool, then the
			// producer, session and connection are closed in reverse order of creation.
			returnTransformer(t);
			JmsUtils.close(ip);
			JmsUtils.close(session);
			JmsUtils.close(connection);
		}
		return commit;
	}

	/**
	 * Stateless and throws on all three severities, so one shared instance serves every
	 * transformer.
	 */
	static class TransformErrorListener implements ErrorListener {
		public void error(TransformerException exception)
				throws TransformerException {
			throw exception;
		}

		public void warning(TransformerException exception)
				throws TransformerException {
			throw exception;
		}

		public void fatalError(TransformerException exception)
				throws TransformerException {
			throw exception;
		}
	}

	/**
	 * A non-blocking unbounded pool: get returns null when empty, and put drops null so a failed
	 * creation never enters the queue.
	 */
	static class SimplePool<T> {
		private ConcurrentLinkedQueue<T> queue = new ConcurrentLinkedQueue<T>();

		public SimplePool() {
			super();
		}

		public T get() {
			return queue.poll();
		}

		public void put(T t) {
			if (t != null) {
				queue.offer(t);
			}
		}
	}
}
