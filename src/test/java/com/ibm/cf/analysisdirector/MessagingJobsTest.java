/*
 * Runs the application server in-process once for all tests, with its data in a fresh directory
 * under target, two credential aliases in a properties file, and a JMS connection to the server's
 * broker. Setup registers two systems, a context type, a party with a remote key, and an approved
 * analysis element deployed for that party, so every test can start analyses on party 1. Tests
 * send messages to request, response and job queues and read the replies with time limits. They
 * then check the outcome in the database or over HTTP, polling where the handlers work on their
 * own threads.
 */
package com.ibm.cf.analysisdirector;

import static standin.server.Http.call;
import static standin.server.Http.freePort;
import static standin.server.Http.status;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import javax.jms.Connection;
import javax.jms.Message;
import javax.jms.Session;
import javax.jms.TextMessage;
import org.apache.activemq.ActiveMQConnectionFactory;
import org.eclipse.jetty.server.Server;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import com.ibm.cf.CFException;
import com.ibm.cf.common.message.Property;
import com.ibm.cf.ws.RulesMessageHandler;
import standin.db.Database;
import standin.server.AppServer;

/** Messaging, publication and subscription jobs through the launcher, its queues and HTTP. */
class MessagingJobsTest {
    static Server server;
    static String base;
    static Path data;
    static Connection jms;
    static Session session;

    @BeforeAll
    static void start() throws Exception {
        // A new directory each run, so data left by earlier runs is never seen.
        data = Files.createTempDirectory(Path.of("target"), "msg-data");
        System.setProperty("cf.data.dir", data.toString());
        System.setProperty("cf.http.port", String.valueOf(freePort()));
        System.setProperty("cf.jms.port", String.valueOf(freePort()));
        System.setProperty("cf.ce.dir", data.resolve("ce").toString());
        Files.writeString(data.resolve("aliases.properties"), "CFSPSSAlias.user=scorer\nCFSPSSAlias.password=pw\nCFCEAlias.user=ce\nCFCEAlias.password=pw\n");
        System.setProperty("cf.j2c.aliases", data.resolve("aliases.properties").toString());
        server = AppServer.start();
        base = "http://localhost:" + System.getProperty("cf.http.port");
        // Connects straight to the broker on the port handed to the server, so the test sends to
        // and reads from the same queues the server uses.
        jms = new ActiveMQConnectionFactory("tcp://localhost:" + System.getProperty("cf.jms.port")).createConnection();
        jms.start();
        // Non-transacted with automatic acknowledgement, so a message is consumed as soon as
        // receive returns it.
        session = jms.createSession(false, Session.AUTO_ACKNOWLEDGE);
        // The fact database registered as the local system (-1) and a source system (0), then party 1 with a remote key
        // of system 0 and an approved analysis of it on its own queue.
        call("POST", base + "/CounterFraud_DataImportSVC/jaxrs/dataimport/system", "{'name':'CFDB','local_schema':'CFFACT','resource_location':'jdbc/cfdb','stereotype':'jdbc'}");
        call("POST", base + "/CounterFraud_DataImportSVC/jaxrs/dataimport/system", "{'name':'BANK','local_schema':'BANK','resource_location':'jdbc/cfdb','stereotype':'jdbc'}");
        String ac = base + "/CounterFraud_AnalysisConfigSVC/jaxrs/analysisconfig/";
        call("PUT", base + "/CounterFraud_TypesSVC/jaxrs/types/CFFACT.FRAUD_ASSESSMENT_CONTEXT", "[{'name':'Retail','description':'d','stereotype':'retail'}]");
        call("PUT", base + "/CounterFraud_FactSVC/jaxrs/fact/party", "{'systemId':0,'remoteKey':'C-1','individual':true,'individualData':{'gender':'male'},'names':{'names':[{'partyNameText':'Ann',"
                + "'partyNameType':'legal'}]},'addresses':{'addresses':[{'addressType':'legal','line1':'1 High St'}]}}");
        call("POST", ac + "analysis_element", "{'name':'Score','context':'retail','elementSystemStereotype':'spss','depMetadata':[{'versionString':'1',"
                + "'user':'u','elementSystemReference':'TEST.ANALYTIC'}]}");
        call("POST", ac + "deployment/1/deployment_lookup", "{'stereoType':'party','systemId':-1,'objectId':1}");
        call("PUT", ac + "analysis_element/1/state", "{'version':1,'state':'approved'}");
        // status holds only the code of the last call, so this checks just the approval step.
        assertEquals(200, status);
    }

    @AfterAll
    static void stop() throws Exception {
        jms.close();
        server.stop();
    }



    /**
     * Queue names are used as given, leading slash included, so they must match the names the
     * server listens on.
     */
    static void send(String queue, String text) throws Exception {
        session.createProducer(session.createQueue(queue)).send(session.createTextMessage(text));
    }

    /**
     * The consumer is closed after a single receive, so later calls on the same queue do not
     * compete with a lingering consumer; the result is null after ms milliseconds without a
     * message.
     */
    static Message receive(String queue, long ms) throws Exception {
        try (var c = session.createConsumer(session.createQueue(queue))) {
            return c.receive(ms);
        }
    }

    /**
     * Returns the first column of the first row, or null when the query finds nothing; the polling
     * loops below rely on that null to keep waiting.
     */
    static String query(String sql) throws Exception {
        try (var c = Database.dataSource().getConnection(); ResultSet rs = c.createStatement().executeQuery(sql)) {
            return rs.next() ? rs.getString(1) : null;
        }
    }

    /**
     * Builds a successful run response for party 1 of the local system, with result name Risk,
     * context retail, score 0.9 and the given value; the run id ties it to the run that the
     * request started.
     */
    static String result(long run, String value) {
        return "<analysisRunDetails><analysisRunID>" + run + "</analysisRunID><success>true</success><resultData><name>Risk</name><context>retail</context><value>"
                + value + "</value><score>0.9</score><focalObjectRef><objectID>1</objectID><systemId>-1</systemId><objectType>party</objectType></focalObjectRef></resultData></analysisRunDetails>";
    }

    @Test
    void requestStartsAnalysisAndResponseStoresResults() throws Exception {
        // A positive retail result runs the case action: a case in the case manager, its reference kept for the run.
        call("PUT", base + "/CounterFraud_AnalysisConfigSVC/jaxrs/analysisconfig/assessment_action/retail", "[{'type':'case','value':'positive','context':'retail','values':[]}]");
        send("/CF.ANALYSIS.REQUEST", "<analysisRequest><importPattern>BATCH</importPattern><messageData><objectId>1</objectId><systemId>-1</systemId>"
                + "<objectType>party</objectType></messageData></analysisRequest>");
        // The start message arrives on TEST.ANALYTIC, the element's system reference, and carries
        // the new run's id.
        String start = ((TextMessage) receive("TEST.ANALYTIC", 10000)).getText();
        // The regex keeps only the digits inside analysisRunID, so a message containing
        // <analysisRunID>42</analysisRunID> gives 42; (?s) lets the match span lines.
        long run = Long.parseLong(start.replaceAll("(?s).*<analysisRunID>(\\d+)<.*", "$1"));
        send("/CF.ANALYSIS.RESPONSE", result(run, "positive"));
        // A fixed pause for the response handler to store the run outcome and the party
        // assessment.
        Thread.sleep(2000);
        assertEquals("1", query("SELECT RUN_SUCCEEDED FROM CFAUDIT.ANALYSIS_RUN WHERE ANALYSIS_RUN_ID = " + run));
        assertEquals("Risk", query("SELECT NAME FROM CFFACT.PARTY_FRAUD_ASSESSMENT WHERE PARTY_ID = 1"));
        String ref = "SELECT CASE_EXTERNAL_REF FROM CFFACT.CASE_REF C JOIN CFAUDIT.ANALYSIS_RUN_CASE_REFERENCE R ON C.CASE_ID = R.CASE_ID WHERE ANALYSIS_RUN_ID = " + run;
        // The case reference appears later than the results, so it is polled up to 50 times at 200
        // ms, about ten seconds.
        for (int i = 0; i < 50 && query(ref) == null; i++) {
            Thread.sleep(200);
        }
        assertEquals("CF_Alert_000000000001", query(ref));
        assertEquals("cmV0YWls", query( // retail, Base64
                "SELECT VALUE FROM CFFACT.CASE_PROPERTY P JOIN CFFACT.CASE_PROPERTY_TYPE T ON P.CASE_PROPERTY_TYPE_ID = T.CASE_PROPERTY_TYPE_ID WHERE T.STEREOTYPE = 'cf.caseprop.context'"));
    }

    @Test
    void synchronousRequestAnswersAcknowledgementAndResults() throws Exception {
        // The call blocks until results arrive or waitTime runs out, so it runs on another thread
        // while the test plays the analytic.
        CompletableFuture<String> answer = CompletableFuture.supplyAsync(() -> {
            try {
                return call("POST", base + "/CounterFraud_DataAccessSVC/jaxrs/data_access/analysis_request?waitTime=20",
                        "{'messageData':[{'objectId':1,'systemId':-1,'objectType':'party'}]}");
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        String start = ((TextMessage) receive("TEST.ANALYTIC", 10000)).getText();
        send("/CF.ANALYSIS.RESPONSE", result(Long.parseLong(start.replaceAll("(?s).*<analysisRunID>(\\d+)<.*", "$1")), "confirmed"));
        String out = answer.get();
        // errorCode 0 and a single analytic answering with the value the test sent.
        assertTrue(out.contains("\"errorCode\":0") && out.contains("\"analyticCount\":1") && out.contains("\"value\":\"confirmed\""), out);
        assertTrue(out.contains("\"errorCount\":0,\"recordCount\":0"), out);
        // A request with no message data and waitTime=0 is refused with 400.
        call("POST", base + "/CounterFraud_DataAccessSVC/jaxrs/data_access/analysis_request?waitTime=0", "{}");
        assertEquals(400, status);
    }

    @Test
    void requestOnRemoteKeyStartsAnalysis() throws Exception {
        // Names the party by system 0's remote key C-1 instead of its local id.
        send("/CF.ANALYSIS.REQUEST", "<analysisRequest><importPattern>BATCH</importPattern><messageData><remoteKey>C-1</remoteKey><systemId>0</systemId>"
                + "<objectType>party</objectType></messageData></analysisRequest>");
        String start = ((TextMessage) receive("TEST.ANALYTIC", 10000)).getText();
        // The start message names the party by local id 1 on system -1, so the remote key was
        // resolved before dispatch.
        assertTrue(start.contains("<objectID>1</objectID><systemId>-1</systemId><objectType>party</objectType>"), start);
    }

    @Test
    void badMessagesGoToErrorQueues() throws Exception {
        // Each bad message ends up on the queue's .ERROR counterpart, with the failure reason in
        // the CFException string property.
        send("/CF.ANALYSIS.REQUEST", "not xml");
        assertTrue(receive("/CF.ANALYSIS.REQUEST.ERROR", 10000).getStringProperty("CFException").startsWith("UNABLE_TO_PARSE_MESSAGE"));
        // An interactive request needs an endpoint for its answers.
        send("/CF.ANALYSIS.REQUEST", "<analysisRequest><importPattern>INTERACTIVE</importPattern></analysisRequest>");
        assertTrue(receive("/CF.ANALYSIS.REQUEST.ERROR", 10000).getStringProperty("CFException").startsWith("AD_INTERACTIVE_NO_ENDPOINT"));
        // A request document sent to the response queue is rejected too; only its arrival on the
        // error queue is checked.
        send("/CF.ANALYSIS.RESPONSE", "<analysisRequest/>");
        assertNotNull(receive("/CF.ANALYSIS.RESPONSE.ERROR", 10000));
        send("/CF.PUBLISH.REQUEST", "{oops");
        assertTrue(receive("/CF.PUBLISH.REQUEST.ERROR", 10000).getStringProperty("CFException").contains("JSON_ERROR"));
    }

    @Test
    void publishSendsIdentityDocument() throws Exception {
        assertEquals("200", call("POST", base + "/CounterFraud_PublishSVC/jaxrs/publish/publish_objects", "{'objects':[{'id':1,'systemId':-1,'type':'party'}]}"));
        // the subscriber's new event may be published too: read on to the party's document
        String doc = "";
        // Up to three documents are read, since other publications can arrive first; a receive
        // that times out returns null and fails the test in getText.
        for (int i = 0; i < 3 && !doc.contains("<object-type>party"); i++) {
            doc = ((TextMessage) receive("/CF.IDENTITY.INSIGHTS", 10000)).getText();
        }
        // object-key joins the system and the id as -1:1.
        assertTrue(doc.contains("<object-key>-1:1</object-key>") && doc.contains("<dsrc-code>CFM</dsrc-code>"), doc);
    }

    @Test
    void subscriberTurnsAlertsIntoEvents() throws Exception {
        String s = base + "/CounterFraud_SubscribeSVC/jaxrs/subscribe/subscribe";
        // The init string sets the stereotype and name of the events the subscriber creates; the
        // subscribe_id is cut out of the reply with a regex.
        String id = call("POST", s, "{'name':'alerts','subscribe_target':'com.ibm.cf.subscribe.ISII.ISIIAlertSubscriber',"
                + "'init_string':'EventStereotype:login,EventName:Bank Alert','subscribe_alerts':[]}").replaceAll(".*\"subscribe_id\":(\\d+).*", "$1");
        assertEquals(200, status);
        // POST on control starts the subscription; a second POST while it runs is refused with
        // 409.
        call("POST", s + "/control/" + id, null);
        String st = "";
        // Polls the status up to 50 times at 100 ms until it reports started.
        for (int i = 0; i < 50 && !st.contains("\"description\":\"started\""); i++) {
            Thread.sleep(100); // the work manager starts the subscriber's work on a thread of its own
            st = call("GET", s + "/status/" + id, null);
        }
        assertTrue(st.contains("\"description\":\"started\""), st);
        call("POST", s + "/control/" + id, null);
        assertEquals(409, status);
        // Plain text on the subscriber's queue becomes an event named after EventName in the init
        // string.
        send("jms/ISIIAlertSubscriberQueue", "suspicious login");
        for (int i = 0; i < 50 && query("SELECT NAME FROM CFFACT.EVENT") == null; i++) {
            Thread.sleep(200);
        }
        assertEquals("Bank Alert", query("SELECT NAME FROM CFFACT.EVENT"));
        // DELETE on control stops the subscription; stopping it again gives 409.
        call("DELETE", s + "/control/" + id, null);
        assertEquals(200, status);
        call("DELETE", s + "/control/" + id, null);
        assertEquals(409, status);
    }

    @Test
    void deletedSubscriptionTakesItsAlerts() throws Exception {
        String s = base + "/CounterFraud_SubscribeSVC/jaxrs/subscribe/";
        // Adds the alert type watch so that the subscription's alert mapping can refer to it.
        call("PUT", base + "/CounterFraud_TypesSVC/jaxrs/types/CFCONFIG.ALERT_TYPE", "[{'name':'Watch','description':'d','stereotype':'watch'}]");
        String id = call("POST", s + "subscribe", "{'name':'watch','subscribe_target':'com.ibm.cf.subscribe.ISII.ISIIAlertSubscriber','init_string':'',"
                + "'subscribe_alerts':[{'alert_stereotype':'watch','resulting_event_stereotype':'login'}]}").replaceAll(".*\"subscribe_id\":(\\d+).*", "$1");
        // The trailing comma stops id 1 from also matching ids such as 12.
        assertTrue(call("GET", s + "subscribe_alert", null).contains("\"subscribe_id\":" + id + ","));
        // Deleting the subscription must also delete its alert mappings.
        call("DELETE", s + "subscribe/" + id, null);
        assertEquals(200, status);
        assertFalse(call("GET", s + "subscribe_alert", null).contains("\"subscribe_id\":" + id + ","));
    }

    @Test
    void rulesRunOnTheServerTheUrlNames() throws Exception {
        Files.createDirectories(data.resolve("rules"));
        // The route ruleset answers from this file under the data directory's rules folder.
        Files.writeString(data.resolve("rules/route.properties"), "queue=fraud\n");
        Property p = new Property();
        p.setType("score"); p.setValue("0.9"); p.setForm("string");
        List<Property> props = new ArrayList<>(List.of(p));
        // Merging appends the ruleset's answer as a new property after score, so it sits at index
        // 1.
        RulesMessageHandler.mergeResponseToProps(base + "/res", "route", props);
        assertEquals("fraud", props.get(1).getValue());
        // The same ruleset on a server that is not there is not answered by the first server.
        assertThrows(CFException.class, () -> RulesMessageHandler.mergeResponseToProps("http://localhost:" + freePort() + "/res", "route", props));
    }

    @Test
    void scoringJobRunsAndReportsResult() throws Exception {
        // The job file names region, the parameter the job needs.
        Files.createDirectories(data.resolve("scoring-jobs/jobs"));
        Files.writeString(data.resolve("scoring-jobs/jobs/score.job"), "region\n");
        // %s takes the region value; the repo:/ path resolves under scoring-jobs in the data
        // directory.
        String job = "<spss-invoke><analysis-run-id>7</analysis-run-id><context>retail</context><run-timeout>20000</run-timeout><path>repo:/jobs/score.job</path>"
                + "<job-params><params><name>region</name><value>%s</value></params></job-params></spss-invoke>";
        send("/CF.SPSS", String.format(job, "north"));
        assertTrue(((TextMessage) receive("/CF.SPSS.RESPONSE", 15000)).getText().contains("<successful>true</successful>"));
        // A needed parameter left empty fails the job.
        send("/CF.SPSS", String.format(job, " "));
        assertTrue(((TextMessage) receive("/CF.SPSS.RESPONSE", 15000)).getText().contains("<successful>false</successful>"));
        // A path to a job that does not exist also answers with false instead of no response.
        send("/CF.SPSS", String.format(job, "north").replace("score.job", "missing.job"));
        assertTrue(((TextMessage) receive("/CF.SPSS.RESPONSE", 15000)).getText().contains("<successful>false</successful>"));
    }
}
