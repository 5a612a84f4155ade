/*
 * Creates a file-based H2 database holding one BANK.CUSTOMER row and passes its URL in
 * cf.jdbc.bank. It then starts the application server on free HTTP and JMS ports, with its data in
 * a temporary directory. Before any test runs, setup registers the fact database as a jdbc system
 * and introspects system -1. call sends a request to the data import paths, or to the fact service
 * when the path starts with FactSVC, and asserts the status; num picks a numeric field out of a
 * JSON reply. Tests register CSV or JDBC systems, introspect them, post mappings, run import jobs
 * by polling until they leave status 1, and check the fact store, error log and sequence status.
 */
package com.ibm.cf.dataimport;

import static standin.server.Http.freePort;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpRequest.BodyPublishers;
import java.net.http.HttpResponse.BodyHandlers;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.DriverManager;
import java.sql.Timestamp;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.naming.InitialContext;

import org.eclipse.jetty.server.Server;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.ibm.cf.common.util.StringUtils;
import com.ibm.cf.dao.audit.DataImportErrorLogDAO;
import com.ibm.cf.dao.audit.SeqStatusDAO;

import standin.server.AppServer;

/** Data import over HTTP: source systems, introspection and refresh, mappings, import jobs from CSV and JDBC. */
class DataImportJobsTest {
    /**
     * Each BEGIN/END block fills one target table from CSV columns; the USING ACTION clause gives
     * the name type column its value through a subquery on the legal stereotype.
     */
    static final String MAP = "BEGIN\nT_PARTY.PARTY_ID = id\nT_PARTY.REGISTERED_NUMBER = ref\nEND\nBEGIN\nT_PARTY_NAME.PARTY_ID = id\n"
            + "T_PARTY_NAME.TEXT = name\nT_PARTY_NAME.PARTY_NAME_TYPE_ID = name USING ACTION \"(SELECT PARTY_NAME_TYPE_ID FROM CFFACT.PARTY_NAME_TYPE WHERE STEREOTYPE = 'legal')\"\nEND\n";
    @TempDir
    static Path dir;
    static Server server;
    static String base;

    @BeforeAll
    static void start() throws Exception {
        // The server is started only after these properties are set, and base reuses cf.http.port
        // to build its URL.
        System.setProperty("cf.http.port", String.valueOf(freePort()));
        System.setProperty("cf.jms.port", String.valueOf(freePort()));
        System.setProperty("cf.data.dir", dir.toString());
        // The source is an H2 file database in the temp dir, so its table and row outlive the
        // connection closed here.
        String src = "jdbc:h2:file:" + dir.resolve("src");
        try (var c = DriverManager.getConnection(src); var s = c.createStatement()) {
            s.execute("CREATE SCHEMA BANK; CREATE TABLE BANK.CUSTOMER (CUST_ID VARCHAR(20), NAME VARCHAR(99), SEEN TIMESTAMP);"
                    + "INSERT INTO BANK.CUSTOMER VALUES ('3000000001','Carol',TIMESTAMP '2014-03-01 10:15:00')");
        }
        System.setProperty("cf.jdbc.bank", src);
        server = AppServer.start();
        base = "http://localhost:" + System.getProperty("cf.http.port") + "/CounterFraud_";
        // Both setup calls must answer 200, or the whole class fails before any test runs.
        call("POST", "system", "{\"name\":\"CFDB\",\"local_schema\":\"CFFACT\",\"resource_location\":\"jdbc/cfdb\",\"stereotype\":\"jdbc\"}", 200);
        call("POST", "introspect/-1", "{}", 200);
    }

    @AfterAll
    static void stop() throws Exception {
        server.stop();
    }

    static String call(String method, String path, String body, int status) throws Exception {
        // Paths starting with FactSVC go to the fact service under the same prefix; all others go
        // under DataImportSVC/jaxrs/dataimport/.
        String url = (path.startsWith("FactSVC") ? base : base + "DataImportSVC/jaxrs/dataimport/") + path;
        // A null body sends none; a body starting with { or [ is sent as application/json and any
        // other, such as mapping text, as text/plain. Since && binds tighter than ||, each
        // startsWith is guarded by its own null check.
        var rsp = HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(url)).method(method, body == null ? BodyPublishers.noBody()
                : BodyPublishers.ofString(body)).header("Content-Type", body != null && body.startsWith("{") || body != null && body.startsWith("[")
                ? "application/json" : "text/plain").build(), BodyHandlers.ofString());
        // The failure message carries the URL, the actual status and the body.
        assertTrue(rsp.statusCode() == status, url + ": " + rsp.statusCode() + " " + rsp.body());
        return rsp.body();
    }

    static String num(String json, String field) {
        // Matches the quoted field name, a colon and an optionally negative integer, and answers
        // the first match's digits: for {"system_id":-3} and field system_id it gives "-3"; a
        // missing field or a quoted value gives null.
        Matcher m = Pattern.compile("\"" + field + "\":(-?\\d+)").matcher(json);
        return m.find() ? m.group(1) : null;
    }

    /** Registers and introspects a CSV system and maps it; the system and mapping ids. */
    static String[] csvMapping(String rows) throws Exception {
        // Each call makes a new file and registers a new system, so tests don't share sources.
        Path f = Files.createTempFile(dir, "p", ".csv");
        Files.writeString(f, "id,name,ref\n" + rows);
        String sys = num(call("POST", "system", "{\"name\":\"p\",\"resource_location\":\"" + f + "\",\"stereotype\":\"csv\"}", 200), "system_id");
        call("POST", "introspect/" + sys, "{}", 200);
        // Answers the system id and then the id field of the datamap reply.
        return new String[] { sys, num(call("POST", "datamap/" + sys + "?name=m", MAP, 200), "id") };
    }

    /** Starts a job on the mapping and answers the ended job. */
    static String runJob(String mapping) throws Exception {
        String job = num(call("POST", "dataimport/" + mapping, null, 200), "id");
        // Polls up to 50 times, 200 ms apart, about ten seconds in all; status 1 counts as still
        // running, and any other status ends the wait and is returned.
        for (int i = 0; i < 50; i++) {
            String j = call("GET", "dataimport/" + job, null, 200);
            if (!j.contains("\"status\":1")) return j;
            Thread.sleep(200);
        }
        throw new AssertionError("job " + job + " did not end");
    }

    @Test
    void systemsAndMetadata() throws Exception {
        Path f = Files.writeString(dir.resolve("s.csv"), "a,b\n1,2\n");
        String sys = num(call("POST", "system", "{\"name\":\"s\",\"resource_location\":\"" + f + "\",\"stereotype\":\"csv\"}", 200), "system_id");
        // A resource location that doesn't exist is refused with 404 when the system is
        // registered.
        call("POST", "system", "{\"name\":\"x\",\"resource_location\":\"/no/such.csv\",\"stereotype\":\"csv\"}", 404);
        assertTrue(call("GET", "system", null, 200).contains("\"name\":\"s\""));
        call("POST", "introspect/" + sys, "{}", 200);
        // After introspection, the CSV system's metadata holds an element of stereotype csvfile.
        assertTrue(call("GET", "system/metadata_element?system_id=" + sys, null, 200).contains("\"stereotype\":\"csvfile\""));
        String bank = num(call("POST", "system", "{\"name\":\"b\",\"local_schema\":\"BANK\",\"resource_location\":\"jdbc/bank\",\"stereotype\":\"jdbc\"}", 200), "system_id");
        call("POST", "introspect/" + bank, "{}", 200);
        // A metadata element list naming the BANK schema is posted to the jdbc system and must be
        // accepted.
        call("POST", "system/" + bank + "/metadata", "[{\"stereotype\":\"dbschema\",\"qualified_identifier\":\"BANK\"}]", 200);
    }

    @Test
    void mappingsAsTextAndJson() throws Exception {
        String[] m = csvMapping("1,a,r\n");
        String sys = m[0], map = m[1];
        assertTrue(call("GET", "datamap/" + sys + "/" + map, null, 200).contains("\"mapping_id\":" + map));
        assertTrue(call("GET", "datamap/" + sys + "/" + map + "?wantText=true", null, 200).contains("T_PARTY_NAME.TEXT = name"));
        assertTrue(call("GET", "system/mapping/" + map, null, 200).contains("\"reference_stereotype\":\"target\""));
        // A mapping line naming an unknown target column is refused with 400.
        call("POST", "datamap/" + sys + "?name=bad", "T_PARTY.NOPE = id\n", 400);
        // sep_char=%3B asks for a semicolon separator on a comma-separated file, and the expected
        // answer is 400.
        call("POST", "introspect/" + sys + "?sep_char=%3B", "{}", 400); // a failed introspection keeps the mapping
        assertTrue(call("GET", "datamap/" + sys + "/" + map, null, 200).contains("\"mapping_id\":" + map));
    }

    @Test
    void csvImportIntoFactStore() throws Exception {
        String job = runJob(csvMapping("1201,Ann Lee,R-9\n")[1]);
        // Status 2 is expected for a job that imported its row; the party 1201 is then read
        // through the fact service.
        assertTrue(job.contains("\"status\":2"), job);
        assertTrue(call("GET", "FactSVC/jaxrs/fact/party/1201/-1", null, 200).contains("Ann Lee"));
        // The sequence status is looked up by the job id that num takes from the ended job's JSON.
        assertTrue(call("GET", "sequence_status/" + num(job, "id"), null, 200).contains("\"import_status_id\":2"));
    }

    @Test
    void badRowFailsTheJobIntoTheErrorLog() throws Exception {
        // The second row's id xx is not a number: the job must end with status 4, log exactly one
        // error naming bigInt=xx, and leave party 1301 from the good row unwritten too.
        String job = num(runJob(csvMapping("1301,Ok,R\nxx,Bad,R\n")[1]), "id");
        assertTrue(call("GET", "dataimport/" + job, null, 200).contains("\"status\":4"));
        assertTrue(call("GET", "error_log/" + job, null, 200).contains("bigInt=xx"));
        assertTrue(call("GET", "error_log/" + job + "/error_count", null, 200).contains("\"error_count\":1"));
        call("GET", "FactSVC/jaxrs/fact/party/1301/-1", null, 404);
        // Deleting the job deletes its error log and sequence status.
        call("DELETE", "dataimport/" + job, null, 200);
        // After the DELETE, the DAOs are queried directly, in the same JVM as the server.
        assertEquals(0, DataImportErrorLogDAO.getErrorCount(Long.parseLong(job)));
        assertTrue(SeqStatusDAO.getByImportId(Long.parseLong(job)).isEmpty());
    }

    @Test
    void jdbcImport() throws Exception {
        String bank = num(call("POST", "system", "{\"name\":\"b2\",\"local_schema\":\"BANK\",\"resource_location\":\"jdbc/bank\",\"stereotype\":\"jdbc\"}", 200), "system_id");
        call("POST", "introspect/" + bank, "{}", 200);
        // This mapping names source columns as table.column and has no BEGIN/END block; SEEN goes
        // to REVIEWED_DATE.
        String map = num(call("POST", "datamap/" + bank + "?name=j", "T_PARTY.PARTY_ID = CUSTOMER.CUST_ID\nT_PARTY.REGISTERED_NUMBER = CUSTOMER.NAME\nT_PARTY.REVIEWED_DATE = CUSTOMER.SEEN\n", 200), "id");
        assertTrue(runJob(map).contains("\"status\":2"));
        String party = call("GET", "FactSVC/jaxrs/fact/party/3000000001/-1", null, 200); // an id beyond the int range
        String seen = StringUtils.convertToISOFormat(Timestamp.valueOf("2014-03-01 10:15:00")); // keeps the time of day
        // The party JSON must hold Carol and a revTimestamp starting with the ISO form of the
        // source timestamp.
        assertTrue(party.contains("Carol") && party.contains("\"revTimestamp\":\"" + seen), party);
        // A source that can't be reached ends the job as failed.
        Object bound = new InitialContext().lookup("jdbc/bank");
        // Unbinding jdbc/bank makes the source unreachable for the next run of the same mapping;
        // the finally block rebinds the saved object so later tests still find it.
        new InitialContext().unbind("jdbc/bank");
        try {
            assertTrue(runJob(map).contains("\"status\":4"));
        } finally {
            new InitialContext().rebind("jdbc/bank", bound);
        }
    }
}
