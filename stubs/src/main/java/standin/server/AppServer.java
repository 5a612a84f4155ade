// Stands in for the Java EE application server: starts the naming service, binds the database,
// starts the message broker, the work managers, the EJB singletons and the message-driven beans,
// and serves each JAX-RS application of the back end through an Apache Wink servlet in Jetty.
// Stops on Ctrl-C.
package standin.server;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;
import javax.ejb.MessageDriven;
import javax.jms.Connection;
import javax.jms.MessageListener;
import javax.jms.Queue;
import javax.jms.Session;

import javax.naming.Context;
import javax.naming.InitialContext;

import org.apache.activemq.ActiveMQConnectionFactory;
import org.apache.activemq.broker.BrokerService;
import org.apache.activemq.command.ActiveMQQueue;
import org.apache.wink.server.internal.servlet.RestServlet;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.handler.ContextHandlerCollection;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.util.component.AbstractLifeCycle;
import org.eclipse.jetty.util.component.LifeCycle;
import org.eclipse.jetty.servlet.ServletHolder;

import com.ibm.websphere.asynchbeans.WorkManager;

import standin.db.Database;
import standin.naming.MemoryContextFactory;
import standin.outside.RulesServer;
import standin.outside.ScoringJobServer;

public class AppServer {
	private static final Logger LOG = Logger.getLogger(AppServer.class.getName());

	/** JAX-RS application class, context path, servlet path; the README lists the same table. */
	static final String[][] APPS = {
		{ "com.ibm.cf.rest.analysisconfig.application.RESTApplication", "/CounterFraud_AnalysisConfigSVC", "/jaxrs/analysisconfig/*" },
		{ "com.ibm.cf.rest.data_access.application.RESTApplication", "/CounterFraud_DataAccessSVC", "/jaxrs/data_access/*" },
		{ "com.ibm.cf.rest.deploy.agent.application.RESTApplication", "/CounterFraud_DeployAgentSVC", "/jaxrs/deploy_agent/*" },
		{ "com.ibm.cf.rest.deploy.manager.application.RESTApplication", "/CounterFraud_DeployManagerSVC", "/jaxrs/deploy_manager/*" },
		{ "com.ibm.cf.rest.fact.application.RESTApplication", "/CounterFraud_FactSVC", "/jaxrs/fact/*" },
		{ "com.ibm.cf.rest.ping.application.RESTApplication", "/CounterFraud_PingSVC", "/jaxrs/ping/*" },
		{ "com.ibm.cf.rest.types.application.RESTApplication", "/CounterFraud_TypesSVC", "/jaxrs/types/*" },
		{ "com.ibm.cf.rest.utils.application.RESTApplication", "/CounterFraud_UtilsSVC", "/jaxrs/utils/*" },
		{ "com.ibm.cf.dataimport.application.RESTApplication", "/CounterFraud_DataImportSVC", "/jaxrs/dataimport/*" },
		{ "com.ibm.cf.subscribe.application.RESTApplication", "/CounterFraud_SubscribeSVC", "/jaxrs/subscribe/*" },
		{ "com.ibm.cf.publish.rest.CounterFraudPublishRESTServlet", "/CounterFraud_PublishSVC", "/jaxrs/publish/*" },
	};

	/** Queue names as the code looks them up. */
	static final String[] QUEUES = { "/CF.ANALYSIS.REQUEST", "/CF.ANALYSIS.REQUEST.ERROR", "/CF.ANALYSIS.RESPONSE",
		"/CF.ANALYSIS.RESPONSE.ERROR", "/CF.CASE", "/CF.CASE.ERROR", "/CF.PUBLISH.REQUEST", "/CF.PUBLISH.REQUEST.ERROR",
		"/CF.SPSS", "/CF.SPSS.RESPONSE", "/CF.IDENTITY.INSIGHTS", "jms/ISIIAlertSubscriberQueue" };

	/** EJB singletons and the local name each is bound at. */
	static final String[][] BEANS = {
		{ "com.ibm.cf.dataimport.DataImportBean", "ejblocal:com.ibm.cf.common.util.DataImportBeanInterface" },
		{ "com.ibm.cf.subscribeejb.WorkStarterBean", "ejblocal:com.ibm.cf.common.util.SubscribeBeanInterface" },
	};

	/** Message-driven beans; each listens on the queue its mappedName names. */
	static final String[] MDBS = { "com.ibm.cf.analysisdirector.AnalysisRequestMessageReceiver",
		"com.ibm.cf.analysisdirector.AnalysisResponseMessageReceiver", "com.ibm.cf.jms.mdb.CaseMgrUpdaterMDB",
		"com.ibm.cf.spssadaptor.SPSSInvokeAdaptor", "com.ibm.cf.publish.consumer.PublishObjectsConsumer" };

	public static void main(String[] args) throws Exception {
		Server server = start();
		Runtime.getRuntime().addShutdownHook(new Thread(() -> {
			try {
				server.stop();
			} catch (Exception e) {
				LOG.warning("Stop failed: " + e);
			}
		}, "AppServer-stop"));
		server.join();
	}

	/** Starts the server parts in order and answers the running web server; tests stop it themselves. */
	public static Server start() throws Exception {
		// Naming: every new InitialContext() of the JVM opens the same in-memory names.
		System.setProperty(Context.INITIAL_CONTEXT_FACTORY, MemoryContextFactory.class.getName());
		InitialContext ic = new InitialContext();

		// Database: the DB2 stand-in, bound under the names the DAOs and the deploy manager look up.
		ic.rebind("jdbc/cfdb", Database.dataSource());
		ic.rebind("jdbc/dwdb", Database.dataSource());
		// Source databases for data import: -Dcf.jdbc.<name>=<H2 URL> binds jdbc/<name>.
		for (String p : System.getProperties().stringPropertyNames()) {
			if (p.startsWith("cf.jdbc.")) {
				org.h2.jdbcx.JdbcDataSource ds = new org.h2.jdbcx.JdbcDataSource();
				ds.setURL(System.getProperty(p) + ";OLD_INFORMATION_SCHEMA=TRUE"); // tables typed TABLE, as DB2 answers
				ic.rebind("jdbc/" + p.substring(8), ds);
			}
		}

		// Messaging: embedded broker, vm:// inside and tcp:// for tools; every queue the code names bound.
		BrokerService broker = new BrokerService();
		broker.setBrokerName("localhost");
		broker.setPersistent(false);
		broker.setUseJmx(false);
		broker.addConnector("tcp://localhost:" + Integer.getInteger("cf.jms.port", 61616));
		broker.start();
		ActiveMQConnectionFactory cf = new ActiveMQConnectionFactory("vm://localhost?create=false");
		ic.rebind("jms/CounterFraudCF", cf);
		ic.rebind("java:comp/env/jms/CounterFraudCF", cf);
		for (String q : QUEUES) {
			ActiveMQQueue queue = new ActiveMQQueue(q);
			broker.getDestination(queue);
			ic.rebind(q, queue);
		}
		// The publish consumer's mappedName names the queue the senders look up as /CF.PUBLISH.REQUEST.
		ic.rebind("CF.PUBLISH.REQUEST", ic.lookup("/CF.PUBLISH.REQUEST"));

		// Work managers, then the beans: singletons created and their @PostConstruct called, each
		// message-driven bean set as the listener of its queue.
		ic.rebind("wm/default", new WorkManager("wm/default"));
		ic.rebind("wm/subscribe", new WorkManager("wm/subscribe"));
		List<Object> singletons = new ArrayList<Object>();
		for (String[] bean : BEANS) {
			Object b = Class.forName(bean[0]).getDeclaredConstructor().newInstance();
			call(b, PostConstruct.class);
			ic.rebind(bean[1], b);
			singletons.add(b);
		}
		Connection jms = cf.createConnection();
		for (String mdb : MDBS) {
			Object b = Class.forName(mdb).getDeclaredConstructor().newInstance();
			call(b, PostConstruct.class);
			Queue queue = (Queue) ic.lookup(b.getClass().getAnnotation(MessageDriven.class).mappedName());
			// Each message-driven bean is one instance on a session of its own, so its messages
			// arrive one at a time, unlike a Java EE container, which pools bean instances and can
			// deliver messages to them concurrently.
			jms.createSession(false, Session.AUTO_ACKNOWLEDGE).createConsumer(queue).setMessageListener((MessageListener) b);
		}
		jms.start();

		// Web, started last: one Wink servlet per JAX-RS application.
		int port = Integer.getInteger("cf.http.port", 9080);
		Server server = new Server(port);
		ContextHandlerCollection contexts = new ContextHandlerCollection();
		for (String[] app : APPS) {
			ServletContextHandler handler = new ServletContextHandler(ServletContextHandler.NO_SESSIONS);
			handler.setContextPath(app[1]);
			ServletHolder holder = new ServletHolder(RestServlet.class);
			holder.setInitParameter("javax.ws.rs.Application", app[0]);
			holder.setInitOrder(1);
			handler.addServlet(holder, app[2]);
			contexts.addHandler(handler);
			LOG.info("Serving " + app[0] + " at http://localhost:" + port + app[1] + app[2].replace("*", ""));
		}
		// Stand-ins of outside servers on paths of their own; the seeded CF.* properties point at them.
		String[][] outside = { { "/spss", "/process/services/ProcessManagement", ScoringJobServer.class.getName() },
			{ "/DecisionService", "/ws/*", RulesServer.class.getName() },
			{ "/CFCaseMgmtRest", "/rest/v1/*", standin.casemgmt.CaseRestServlet.class.getName() } };
		for (String[] o : outside) {
			ServletContextHandler handler = new ServletContextHandler(ServletContextHandler.NO_SESSIONS);
			handler.setContextPath(o[0]);
			handler.addServlet(o[2], o[1]);
			contexts.addHandler(handler);
		}
		standin.rules.RuleServer.addTo(contexts); // rules server stand-in at /res (CF.DM.ODM.RES.URL)
		server.setHandler(contexts);
		server.addLifeCycleListener(new AbstractLifeCycle.AbstractLifeCycleListener() {
			@Override
			public void lifeCycleStopped(LifeCycle event) {
				// Only the singletons get their @PreDestroy here; the message-driven beans get
				// none at stop, unlike a Java EE container, which calls it on them as well.
				for (Object b : singletons) {
					call(b, PreDestroy.class);
				}
				try {
					jms.close();
					broker.stop();
				} catch (Exception e) {
					LOG.warning("Broker stop failed: " + e);
				}
			}
		});
		server.start();
		LOG.info("Started on port " + port);
		return server;
	}

	/** Calls the bean's methods that carry the lifecycle annotation. */
	private static void call(Object bean, Class<? extends java.lang.annotation.Annotation> annotation) {
		// Only methods declared on the bean's own class are searched, so a lifecycle method
		// inherited from a superclass is never called here, unlike a Java EE container, which also
		// calls those of superclasses.
		for (Method m : bean.getClass().getDeclaredMethods()) {
			if (m.isAnnotationPresent(annotation)) {
				try {
					m.setAccessible(true);
					m.invoke(bean);
				} catch (Exception e) {
					// A failing callback is only logged, and the bean is still bound and used,
					// unlike a Java EE container, which discards a bean whose @PostConstruct
					// throws.
					LOG.warning(bean.getClass().getName() + "." + m.getName() + " failed: " + e);
				}
			}
		}
	}
}
