/*
 * Starts the launcher once for all tests and drives the analysis configuration, code table and
 * utility REST services over HTTP with Http.call, reading Http.status after each call. The server,
 * the base URLs and a retail assessment context seeded at start are shared by every test. For that
 * reason each test creates its own named rows and checks only those. Some checks go straight to
 * the database through DeploymentMetadataDAO to see effects the HTTP answers do not show.
 */
package standin.server;

import static standin.server.Http.call;
import static standin.server.Http.freePort;
import static standin.server.Http.status;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.ibm.cf.dao.config.DeploymentMetadataDAO;
import java.nio.file.Files;
import java.nio.file.Path;
import org.eclipse.jetty.server.Server;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import standin.db.Database;

/** Analysis configuration, code table and queue reference jobs over HTTP against the launcher. */
class ServedJobsTest {
    /**
     * Started once in start and stopped once in stop; every test shares it and its database.
     */
    static Server server;
    /**
     * base is the server root; ac and types are the roots of the analysis configuration and code
     * table services built from it.
     */
    static String base, ac, types;

    @BeforeAll
    static void start() throws Exception {
        // Kept after the run: the data source of the JVM stays bound to the first folder opened.
        System.setProperty("cf.data.dir", Files.createTempDirectory(Path.of("target"), "jobs-data").toString());
        System.setProperty("cf.http.port", String.valueOf(freePort()));
        System.setProperty("cf.jms.port", String.valueOf(freePort()));
        server = AppServer.start();
        // Versions past 127, which Long.valueOf does not share: the version rules must compare values.
        try (var c = Database.dataSource().getConnection()) {
            c.createStatement().execute("ALTER TABLE CFCONFIG.DEPLOYMENT_METADATA ALTER COLUMN VERSION RESTART WITH 1000");
        }
        base = "http://localhost:" + System.getProperty("cf.http.port");
        ac = base + "/CounterFraud_AnalysisConfigSVC/jaxrs/analysisconfig/";
        types = base + "/CounterFraud_TypesSVC/jaxrs/types/";
        // Seeds the retail assessment context that every element and assessment action below
        // refers to.
        call("PUT", types + "CFFACT.FRAUD_ASSESSMENT_CONTEXT", "[{'name':'Retail','description':'d','stereotype':'retail'}]");
    }

    @AfterAll
    static void stop() throws Exception {
        server.stop();
    }



    /**
     * Posts a new element in the retail context with one version entry and asserts 200. It returns
     * the parsed answer, which carries the element id and the depMetadata array with the version
     * numbers the server assigned.
     */
    static JsonNode element(String name, String system) throws Exception {
        String out = call("POST", ac + "analysis_element", "{'name':'" + name + "','context':'retail','elementSystemStereotype':'"
                + system + "','depMetadata':[{'versionString':'1.0','user':'u','elementSystemReference':'r'}]}");
        assertEquals(200, status, out);
        return new ObjectMapper().readTree(out);
    }

    @Test
    void elementsCrudAndState() throws Exception {
        long a = element("Rule A", "odm").get("id").asLong();
        JsonNode b = element("Model B", "spss");
        call("PUT", ac + "analysis_element/" + a, "{'description':'changed'}");
        assertEquals(200, status);
        String list = call("GET", ac + "analysis_element", null);
        assertTrue(list.contains("Model B") && list.contains("changed"), list);
        // The number of B's first version addresses the state change below and the database check
        // after deletion.
        long bVersion = b.get("depMetadata").get(0).get("version").asLong();
        call("PUT", ac + "analysis_element/" + b.get("id") + "/state", "{'version':" + bVersion + ",'state':'rejected'}");
        assertEquals(200, status);
        assertTrue(call("GET", ac + "analysis_element?state=rejected", null).contains("Model B"));
        call("DELETE", ac + "analysis_element/" + b.get("id"), null);
        assertEquals(204, status);
        // Reading a deleted element answers an empty array rather than an error status.
        assertEquals("[]", call("GET", ac + "analysis_element/" + b.get("id"), null));
        assertNull(DeploymentMetadataDAO.getByVersion(bVersion)); // its versions go with it
        // A submitted element is still in use: refused.
        assertTrue(call("DELETE", ac + "analysis_element/" + a, null).startsWith("DELETE_FAILED"));
        assertEquals(400, status);
    }

    @Test
    void search() throws Exception {
        long v = element("Sql C", "sql").get("depMetadata").get(0).get("version").asLong();
        // Filters by analysis type and status; an odm element, such as one made by another test,
        // must not appear.
        String out = call("POST", ac + "search", "{'analysis_types':['sql'],'deployment_status':['submitted']}");
        assertEquals(200, status);
        assertTrue(out.contains("Sql C") && !out.contains("odm"), out);
        // A version that lookups of two types find is listed once.
        String party = "{'stereoType':'party','systemId':1,'objectId':7}", account = "{'stereoType':'account','systemId':1,'objectId':7}";
        // Registers the same object under two lookup stereotypes on one version, so both lookups
        // in the search below find it.
        call("POST", ac + "deployment/" + v + "/deployment_lookup", party);
        call("POST", ac + "deployment/" + v + "/deployment_lookup", account);
        out = call("POST", ac + "search", "{'analysis_types':['sql'],'deployment_status':['submitted'],'deployment_lookups':[" + party + "," + account + "]}");
        // Counts occurrences of the name: split with limit -1 keeps trailing empty parts, so n
        // occurrences give n+1 pieces; one match gives 2 pieces, minus 1, which is 1.
        assertEquals(1, out.split("Sql C", -1).length - 1, out);
    }

    @Test
    void versionsAndLookups() throws Exception {
        long id = element("Cognos D", "cognos").get("id").asLong();
        // Adds a second version to the element through the deployment resource and takes its
        // number from the answer.
        long v = new ObjectMapper().readTree(call("POST", ac + "deployment", "{'analysisElementId':" + id
                + ",'versionString':'2.0','user':'u','elementSystemReference':'r2','deploymentStatus':'submitted'}")).get("version").asLong();
        String state = ac + "analysis_element/" + id + "/state";
        // Approval needs a lookup on the version.
        assertTrue(call("PUT", state, "{'version':" + v + ",'state':'approved'}").startsWith("NO_LOOKUP_DEFINED"));
        call("POST", ac + "deployment/" + v + "/deployment_lookup", "{'stereoType':'party','systemId':1,'objectId':42}");
        assertEquals(200, status);
        call("PUT", state, "{'version':" + v + ",'state':'approved'}");
        assertEquals(200, status);
        // get(1) picks the version added here; the version made with the element is at index 0.
        JsonNode dm = new ObjectMapper().readTree(call("GET", ac + "analysis_element/" + id, null)).get("depMetadata").get(1);
        assertEquals("approved", dm.get("deploymentStatus").asText());
        JsonNode lookup = dm.get("deploymentLookup").get(0);
        assertEquals(42, lookup.get("objectId").asLong());
        // The lookup's server-assigned id addresses its deletion.
        call("DELETE", ac + "deployment/" + v + "/deployment_lookup/" + lookup.get("id"), null);
        assertEquals(200, status);
        assertFalse(call("GET", ac + "analysis_element/" + id, null).contains("\"objectId\":42"));
    }

    @Test
    void referenceLists() throws Exception {
        assertTrue(call("GET", ac + "deployment_status", null).contains("Approved"));
        // Filtering the statuses by submitted still answers a list that contains Rejected.
        assertTrue(call("GET", ac + "deployment_status?status=submitted", null).contains("Rejected"));
        assertTrue(call("GET", ac + "deployment_lookup/deployment_lookup_types", null).contains("\"stereotype\":\"party\""));
        assertTrue(call("GET", ac + "assessment_action_type/action_handlers", null).contains("CaseHandler"));
    }

    @Test
    void systemProperties() throws Exception {
        // The stereotype in the path identifies the property in every call below.
        String p = ac + "system_property/MY.PROP";
        call("POST", p, "{'name':'My','stereotype':'MY.PROP','value':'one','description':'d'}");
        // Creation answers 204 with no body.
        assertEquals(204, status);
        assertTrue(call("GET", p, null).contains("\"one\""));
        call("PUT", p, "{'value':'two'}");
        assertTrue(call("GET", p, null).contains("\"two\""));
        assertTrue(call("GET", ac + "system_property", null).contains("MY.PROP"));
        call("DELETE", p, null);
        assertEquals(204, status);
        call("GET", p, null);
        // After deletion a read answers 404, unlike a deleted element, which answers an empty
        // array.
        assertEquals(404, status);
    }

    @Test
    void assessmentActions() throws Exception {
        String p = ac + "assessment_action/retail";
        // The first PUT stores an action with two values; the second PUT for the same context
        // should leave none of them.
        call("PUT", p, "[{'type':'case','value':'positive','context':'retail','values':[{'type':'caseType','value':'CF_Old'},{'type':'caseType','value':'CF_Old2'}]}]");
        call("PUT", p, "[{'type':'case','value':'positive','context':'retail','values':[{'type':'caseType','value':'CF_Fraud'}]}]");
        assertEquals(204, status);
        String out = call("GET", p, null);
        // The new actions replace the old ones with their values.
        assertTrue(out.contains("positive") && out.contains("CF_Fraud") && !out.contains("CF_Old"), out);
        // The context of the body must be the one of the path.
        call("POST", p, "{'type':'case','value':'confirmed','context':'other'}");
        assertEquals(400, status);
    }

    @Test
    void publishTargets() throws Exception {
        // publish_id 100 is chosen by the caller, so posting the same body a second time repeats
        // the key.
        String target = "{'publish_id':100,'publish_type_id':1,'name':'Audit log','publish_target':'x.Y','audit':1}";
        call("POST", ac + "publish/party", target);
        assertEquals(204, status);
        assertTrue(call("POST", ac + "publish/party", target).startsWith("DATABASE_CONSTRAINT_VIOLATION"));
        assertEquals(400, status); // a duplicate key is the caller's error
        assertTrue(call("GET", ac + "publish", null).contains("Audit log"));
        // Deletion uses publish_id alone, without the stereotype.
        call("DELETE", ac + "publish/100", null);
        assertEquals(204, status);
        assertFalse(call("GET", ac + "publish/party", null).contains("Audit log"));
    }

    @Test
    void codeTablesAndLanguages() throws Exception {
        String t = types + "CFCONFIG.ALERT_TYPE";
        // Adds French as a language with no request body; the code table calls below then use
        // lang=fr.
        call("POST", types + "languages/fr", null);
        assertEquals(200, status);
        assertTrue(call("GET", types + "languages", null).contains("\"fr\""));
        // The PUT answers the stored rows, and the first row's id is needed to translate and
        // delete it.
        long id = new ObjectMapper().readTree(call("PUT", t, "[{'name':'Watch','description':'d','stereotype':'watch'}]")).get(0).get("id").asLong();
        // The French text is tied to the English row by its id.
        call("PUT", t + "?lang=fr", "[{'id':" + id + ",'name':'Veille','description':'d','stereotype':'watch'}]");
        assertTrue(call("GET", t, null).contains("Watch"));
        assertTrue(call("GET", t + "?lang=fr", null).contains("Veille"));
        call("DELETE", t + "/" + id, null);
        assertEquals(200, status);
        assertFalse(call("GET", t, null).contains("Watch"));
        call("PUT", t, "[{'name':'Watch','description':'d','stereotype':'watch'}]"); // a deleted code can be added again
        assertTrue(call("GET", t, null).contains("Watch"));
    }

    @Test
    void everyCodeTableWithDetails() throws Exception {
        // CFFACT.ACCOUNT_PURPOSE has no rows.
        assertTrue(call("GET", types + "?detail=all&sortBy=stereotype", null).contains("\"codeTableName\":\"CFFACT.ACCOUNT_PURPOSE\""));
        assertEquals(200, status);
    }

    @Test
    void queueReferences() throws Exception {
        // The answer must hold both a destination name and a JNDI queue name.
        String out = call("GET", base + "/CounterFraud_UtilsSVC/jaxrs/utils/qref", null);
        assertTrue(out.contains("\"/CF.CASE\"") && out.contains("jms/ISIIAlertSubscriberQueue"), out);
    }
}
