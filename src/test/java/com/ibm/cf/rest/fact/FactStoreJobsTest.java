/*
 * Starts the application server once on free ports, with data in a temporary directory. Setup then
 * creates through the fact service an account with a card and an address, an individual party in
 * XML owning that account, and an organisation party with system 7 and remote key RK-1. The
 * account and party ids are shared by all tests. call sends a request with the given Content-Type
 * and Accept headers; ok also asserts 200 or 204, and id takes the first numeric id from a JSON or
 * XML reply. Tests put each object type in both formats, match properties by type, read nested
 * objects, do bulk reads and size limits, and cover annotations, relation instances, searches,
 * case links, scores, fraud assessment values, type lists and error replies.
 */
package com.ibm.cf.rest.fact;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.cf.dao.relation.RelationInstanceDAO;
import com.ibm.cf.dao.relation.pojo.RelationInstance;
import com.ibm.icu.util.ULocale;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.Statement;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.jetty.server.Server;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.db.Database;
import standin.server.AppServer;

/** The fact store jobs over HTTP against the launcher. */
class FactStoreJobsTest {
    /**
     * J and X serve as both Content-Type and Accept values.
     */
    static final String J = "application/json", X = "application/xml";
    @TempDir
    static Path dir;
    static Server server;
    static String base;
    static long account, party;

    @BeforeAll
    static void start() throws Exception {
        // Each port is found by binding a ServerSocket to port 0 and reading the port it got; the
        // socket is closed before the server starts, so the port can be bound again.
        for (String port : new String[] { "cf.http.port", "cf.jms.port" }) {
            try (ServerSocket s = new ServerSocket(0)) {
                System.setProperty(port, String.valueOf(s.getLocalPort()));
            }
        }
        System.setProperty("cf.data.dir", dir.toString());
        server = AppServer.start();
        base = "http://localhost:" + System.getProperty("cf.http.port") + "/CounterFraud_FactSVC/jaxrs/fact/";
        // The account's generated id is read from its JSON reply; the XML party put below refers
        // to it by accountId, with accountIdSystemId 0.
        account = id(ok("PUT", "account", J, J, "{\"name\":\"Zed acct\",\"type\":\"checking\",\"cards\":{\"card\":[{\"cardNumber\":\"4111\",\"type\":\"debit\"}]},"
                + "\"addresses\":{\"addresses\":[{\"addressType\":\"mailing\",\"line1\":\"1 Main St\",\"country\":\"United States\"}]}}"));
        party = id(ok("PUT", "party", X, X, "<party><individual>true</individual><individualData><gender>male</gender></individualData>"
                + "<names><names><partyNameText>Zed Testparty</partyNameText><partyNameType>legal</partyNameType></names></names>"
                + "<addresses><addresses><addressType>legal</addressType><line1>2 High St</line1></addresses></addresses><accountRoles><accountRoles>"
                + "<acctRoleType>owner</acctRoleType><accountId>" + account + "</accountId><accountIdSystemId>0</accountIdSystemId></accountRoles></accountRoles></party>"));
        // The third party's id is not kept; reference_key/search later finds it by system 7 and
        // remote key RK-1.
        ok("PUT", "party", J, J, "{\"individual\":false,\"organization\":{},\"systemId\":7,\"remoteKey\":\"RK-1\",\"names\":{\"names\":[{\"partyNameText\":\"Zed Testparty Ltd\","
                + "\"partyNameType\":\"legal\"}]},\"addresses\":{\"addresses\":[{\"addressType\":\"legal\",\"line1\":\"3 Low St\"}]}}");
    }

    @AfterAll
    static void stop() throws Exception {
        server.stop();
    }

    /** Status, a blank, then the body. */
    static String call(String method, String path, String type, String accept, String body) throws Exception {
        // base already ends in /jaxrs/fact/, so path is relative, e.g. "party/12/-1".
        HttpURLConnection c = (HttpURLConnection) new URL(base + path).openConnection();
        c.setRequestMethod(method);
        c.setRequestProperty("Accept", accept);
        // A Content-Type header and an output stream are set only when there is a body, so GET and
        // DELETE send neither.
        if (body != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", type);
            c.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
        }
        // HttpURLConnection throws from getInputStream on an error status, so codes of 400 and up
        // are read from getErrorStream, which can be null when there is no body.
        InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
        return c.getResponseCode() + " " + (in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8));
    }

    static String ok(String method, String path, String type, String accept, String body) throws Exception {
        String r = call(method, path, type, accept, body);
        // 204 is accepted as well as 200, for calls that answer no body; the failure message
        // carries the path and the reply.
        assertTrue(r.startsWith("200 ") || r.startsWith("204 "), path + ": " + r);
        return r;
    }

    static long id(String r) {
        // The alternation puts a JSON "id":n in group 1 and an XML <id>n</id> in group 2; only the
        // first match in the reply is used, so for {"id":12,...} the answer is 12.
        Matcher m = Pattern.compile("\"id\":(\\d+)|<id>(\\d+)</id>").matcher(r);
        assertTrue(m.find(), r);
        return Long.parseLong(m.group(1) != null ? m.group(1) : m.group(2));
    }

    @Test
    void putsEachTypeInJsonAndXml() throws Exception {
        String[][] puts = { { "transaction", "{\"transactionType\":\"payment\",\"currency\":\"USD\",\"currencyValue\":12.5}",
                "<Transaction><transactionType>transfer</transactionType><currency>GBP</currency></Transaction>" },
                { "event", "{\"name\":\"Login\",\"type\":\"login\"}", "<Event><name>Claim</name><type>claim</type></Event>" },
                { "physical_object", "{\"name\":\"Car\",\"objectType\":\"vehicle\"}", "<physicalObject><name>Phone</name><objectType>device</objectType></physicalObject>" },
                { "group", "{\"name\":\"Ring\"}", "<Group><name>Ring 2</name></Group>" },
                { "documentref", "{\"uri\":\"http://h/d1\"}", "<DocumentRef><uri>http://h/d2</uri></DocumentRef>" } };
        for (String[] p : puts) {
            // Each type is put once in JSON and once in XML; the XML object is read by type/id and
            // the JSON one by type/id/-1/core.
            long a = id(ok("PUT", p[0], J, J, p[1])), b = id(ok("PUT", p[0], X, X, p[2]));
            assertTrue(ok("GET", p[0] + "/" + b, null, X, null).contains("<id>" + b + "</id>"));
            assertTrue(ok("GET", p[0] + "/" + a + "/-1/core", null, J, null).contains("\"id\":" + a));
        }
        // A blank remote key names no remote object: each put adds a new party.
        String blank = "{\"individual\":false,\"organization\":{},\"systemId\":7,\"remoteKey\":\"\",\"names\":{\"names\":[{\"partyNameText\":\"Blank Ltd\","
                + "\"partyNameType\":\"legal\"}]},\"addresses\":{\"addresses\":[{\"addressType\":\"legal\",\"line1\":\"4 Side St\"}]}}";
        // The two puts of the same body run left to right and must answer different ids.
        assertTrue(id(ok("PUT", "party", J, J, blank)) != id(ok("PUT", "party", J, J, blank)));
    }

    @Test
    void propertiesAreMatchedByType() throws Exception {
        try (Connection c = Database.dataSource().getConnection(); Statement s = c.createStatement()) {
            // The types pages and lang are inserted directly, so the document property put below
            // can name them.
            s.executeUpdate("INSERT INTO CFDOC.DOCUMENT_REF_PROPERTY_TYPE (NAME, STEREOTYPE) VALUES ('Pages', 'pages'), ('Lang', 'lang')");
        }
        long doc = id(ok("PUT", "documentref", J, J, "{\"uri\":\"http://h/d3\",\"properties\":{\"property\":[{\"type\":{\"value\":\"pages\"},\"value\":\"12\"},"
                + "{\"type\":{\"value\":\"lang\"},\"value\":\"en\"}]}}"));
        // The second put keeps the id and sends only pages with the value 13; the read back must
        // show pages 13 and no lang, so a put replaces the property list.
        ok("PUT", "documentref", J, J, "{\"id\":" + doc + ",\"uri\":\"http://h/d3\",\"properties\":{\"property\":[{\"type\":{\"value\":\"pages\"},\"value\":\"13\"}]}}");
        String r = ok("GET", "documentref/" + doc, null, J, null);
        assertTrue(r.contains("{\"type\":\"pages\",\"value\":\"13\"") && !r.contains("lang"), r);
        // A property without a type doesn't stop the next put of its party.
        String p = "\"individual\":false,\"organization\":{},\"names\":{\"names\":[{\"partyNameText\":\"Free Ltd\",\"partyNameType\":\"legal\"}]},"
                + "\"addresses\":{\"addresses\":[{\"addressType\":\"legal\",\"line1\":\"5 Side St\"}]},\"properties\":{\"property\":[{\"value\":\"free\"}]}}";
        // The inner put runs first and supplies the id; the outer put resends the same fields with
        // that id in front, both with a property that has no type.
        ok("PUT", "party", J, J, "{\"id\":" + id(ok("PUT", "party", J, J, "{" + p)) + "," + p);
    }

    @Test
    void getsObjectsCardAndAddress() throws Exception {
        String xml = ok("GET", "account/" + account + "/-1", null, X, null);
        // The ids are cut from the XML with patterns where (?s) lets .* cross lines; the greedy
        // leading .* makes each match land on the last <card><id> or address id in the reply.
        long card = Long.parseLong(xml.replaceAll("(?s).*<card><id>(\\d+)</id>.*", "$1"));
        long address = Long.parseLong(xml.replaceAll("(?s).*<addresses><addresses><id>(\\d+)</id>.*", "$1"));
        assertTrue(ok("GET", "account/" + account, null, J, null).contains("\"cardNumber\":\"4111\""));
        assertTrue(ok("GET", "party/" + party + "/core", null, J, null).contains("Zed Testparty"));
        assertTrue(ok("GET", "party/" + party, null, X, null).contains("<acctRoleType>owner</acctRoleType>"));
        assertTrue(ok("GET", "party/" + party, null, X, null).contains("<gender>male</gender>"));
        // The card reads back with objectID equal to its account's id.
        assertTrue(ok("GET", "card/" + card + "/-1", null, J, null).contains("\"objectID\":" + account));
        assertTrue(ok("GET", "address/" + address + "/-1", null, X, null).contains("<line1>1 Main St</line1>"));
    }

    @Test
    void bulkReadAndTooManyReferences() throws Exception {
        // The bulk POST on party takes a list of object refs in XML and must answer the referenced
        // party.
        String r = ok("POST", "party", X, X, "<refs><objectRef><objectID>" + party + "</objectID><systemId>-1</systemId></objectRef></refs>");
        assertTrue(r.contains("Zed Testparty"), r);
        StringBuilder many = new StringBuilder("[");
        for (int i = 1; i <= 501; i++) { // CF.ICM.SYS.GlobalSearchMaxCount is 500
            many.append(i > 1 ? "," : "").append("{\"objectID\":").append(i).append(",\"systemId\":-1}");
        }
        // The loop joins 501 refs with commas between them, and the closing bracket is added here;
        // one ref over the limit must answer 413.
        assertTrue(call("POST", "account/core", J, J, many + "]").startsWith("413 "));
    }

    @Test
    void annotationsAndRelationInstances() throws Exception {
        // The annotation is posted in JSON and read back in XML.
        ok("POST", "party/" + party + "/-1/annotation", J, J, "{\"annotation\":[{\"annotationType\":\"note\",\"details\":\"called\"}]}");
        assertTrue(ok("GET", "party/" + party + "/-1/annotation", null, X, null).contains("<details>called</details>"));
        try (Connection c = Database.dataSource().getConnection(); Statement s = c.createStatement()) {
            // The lifecycle state and the relation type rows come first, as the relation instance
            // names their stereotypes active and supports.
            s.executeUpdate("INSERT INTO CFDOC.LIFECYCLE_STATE (NAME, STEREOTYPE) VALUES ('Active', 'active')");
            s.executeUpdate("INSERT INTO CFDOC.DOCUMENT_RELATION_TYPE (NAME, STEREOTYPE) VALUES ('Supports', 'supports')");
            RelationInstance r = new RelationInstance();
            r.setSourceObjectType("party");
            r.setSourceSystemId(7L);
            r.setSourceObjectId(party);
            r.setTargetObjectType("account");
            r.setTargetSystemId(-1L);
            r.setTargetObjectId(account);
            r.setLifecycleState("active");
            r.setRelationType("supports");
            // Autocommit is switched off for the DAO insert and the row is then committed, so the
            // server's reads can see it.
            c.setAutoCommit(false);
            RelationInstanceDAO.insertOrUpdate(c, ULocale.ENGLISH, r);
            c.commit();
        }
        // The listing selects the relation instances whose source is the path's object in its system.
        String listed = ok("GET", "party/" + party + "/7/relationinstance", null, J, null);
        assertTrue(listed.contains("\"sourceObjectId\":" + party) && listed.contains("\"targetObjectType\":\"account\""), listed);
        // The same party without the /7 segment must list no relation instance.
        assertFalse(ok("GET", "party/" + party + "/relationinstance", null, J, null).contains("sourceObjectId"));
    }

    @Test
    void searchPagesNetworkAndReferenceKeys() throws Exception {
        // name=Zed%20Test%25 is "Zed Test%" URL-encoded, matching both Zed Testparty parties, so
        // max_results=1 leaves more data.
        assertTrue(ok("POST", "search?name=Zed%20Test%25&max_results=1", null, J, null).contains("\"moreDataAvailable\":true"));
        String q = "{\"searchType\":\"genericsearch\",\"searchTerms\":[\"Zed Test*\"],\"count\":1,\"offset\":";
        // searchall pages by offset and count: offset 0 with count 1 must report more data, and
        // offset 1, read in XML, none, so the term has two hits.
        String p1 = ok("POST", "searchall", J, J, q + "0}"), p2 = ok("POST", "searchall", J, X, q + "1}");
        assertTrue(p1.contains("\"moreDataAvailable\":true") && p2.contains("<moreDataAvailable>false"), p1 + p2);
        // The network query links party p, matched by Id, to account a through link l; the reply
        // must name the account as the link's target in system -1.
        assertTrue(ok("POST", "networksearch", J, J, "{\"networkSearch\":[{\"id\":\"p\",\"type\":\"Party\",\"propertySearch\":[{\"name\":\"Id\","
                + "\"style\":\"EQUAL_TO\",\"values\":[\"" + party + "\"]}]},{\"id\":\"a\",\"type\":\"Account\"},{\"id\":\"l\",\"type\":\"Link\","
                + "\"sourceId\":\"p\",\"targetId\":\"a\"}]}").contains("\"targetId\":\"" + account + "\",\"targetSystemId\":\"-1\",\"targetType\":\"Account\""));
        // The reply must hold a numeric objectId for the organisation party found by system 7 and
        // RK-1.
        assertTrue(ok("POST", "reference_key/search", J, J, "[{\"objectType\":\"party\",\"systemId\":7,\"remoteKey\":\"RK-1\"}]").matches("(?s).*\"objectId\":\\d+.*"));
    }

    @Test
    void caseAndRelatedObjects() throws Exception {
        // The case is read by its numeric id, while related objects are addressed by its external
        // reference ZC-1.
        long id = id(ok("PUT", "case", J, J, "{\"caseExternalReference\":\"ZC-1\",\"name\":\"Zed case\"}"));
        assertTrue(ok("GET", "case/" + id, null, X, null).contains("<caseExternalReference>ZC-1<"));
        ok("POST", "case/ZC-1/relatedObjects", J, J, "{\"objectList\":[{\"objectID\":" + party + ",\"systemID\":-1,\"objectType\":\"party\"},"
                + "{\"objectID\":" + account + ",\"systemID\":-1,\"objectType\":\"account\"}]}");
        assertTrue(ok("GET", "case/ZC-1/relatedObjects", null, J, null).contains("\"account\""));
        // The path names type, id and system of one related object, so only the account is removed
        // and the party stays.
        ok("DELETE", "case/ZC-1/relatedObjects/account/" + account + "/-1", null, J, null);
        String left = ok("GET", "case/ZC-1/relatedObjects", null, J, null);
        assertTrue(left.contains("\"party\"") && !left.contains("\"account\""), left);
    }

    @Test
    void scoresShowOnTheObject() throws Exception {
        // The score is put against the account's id and system -1; the account's JSON must then
        // show that score and its context.
        ok("PUT", "fraud_assessment", J, J, "[{\"id\":" + account + ",\"systemId\":-1,\"objectType\":\"account\",\"fraudAssessmentScore\":0.87,"
                + "\"fraudAssessmentContext\":\"onboarding\",\"fraudAssessmentValue\":\"positive\"}]");
        assertTrue(ok("GET", "account/" + account, null, J, null).contains("\"assessmentScore\":0.87,\"context\":\"onboarding\""));
    }

    @Test
    void fraudAssessmentValuesCrud() throws Exception {
        ok("POST", "fraud_assessment_values", J, J, "{\"name\":\"Zcleared\",\"stereotype\":\"zcleared\",\"detection\":false}");
        // The new value's id is cut from the list by matching the id just before
        // "name":"Zcleared".
        long id = Long.parseLong(ok("GET", "fraud_assessment_values", null, J, null).replaceAll("(?s).*\"id\":(\\d+),\"name\":\"Zcleared\".*", "$1"));
        ok("PUT", "fraud_assessment_values/" + id, J, J, "{\"name\":\"Zreviewed\",\"stereotype\":\"zcleared\",\"detection\":false}");
        assertTrue(ok("GET", "fraud_assessment_values", null, J, null).contains("\"id\":" + id + ",\"name\":\"Zreviewed\""));
        ok("DELETE", "fraud_assessment_values/" + id, null, J, null);
        // After the DELETE, the renamed value must be gone from the list.
        assertTrue(!ok("GET", "fraud_assessment_values", null, J, null).contains("Zreviewed"));
    }

    @Test
    void typeListsAnswerRows() throws Exception {
        for (String t : new String[] { "account_types", "transaction_types", "event_types", "phys_object_types" }) {
            // Each list must hold at least one row with a stereotype.
            assertTrue(ok("GET", t, null, J, null).contains("\"stereotype\""), t);
        }
    }

    @Test
    void unknownTypeAndMissingObjectAnswerTheReason() throws Exception {
        // An unknown object type in the path must answer 400 with the reason UNKNOWN_OBJTYPE ahead
        // of the message.
        assertTrue(call("POST", "planet/1/-1/annotation", J, J, "{}").startsWith("400 UNKNOWN_OBJTYPE: "));
        // call puts "404 " before the body, so the first 20 characters are those 4 plus the
        // 16-letter reason, and any message after it is ignored.
        assertEquals("404 OBJECT_NOT_FOUND", call("GET", "party/987654", null, J, null).substring(0, 20));
    }
}
