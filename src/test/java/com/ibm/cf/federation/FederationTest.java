/*
 * Creates BANK.BRANCH and BANK.CUSTOMER in the application's own database, starts the server on
 * free ports, and over HTTP registers and introspects both the fact store and that bank schema,
 * then maps CUSTOMER into T_PARTY. The test rewrites the bank system record as federated and runs
 * FederationConfigurator, checking the server option, user mapping and nicknames it creates. It
 * then fills the materialized table by hand and rebuilds the assembly views that merge federated
 * rows with the fact store's own. The one Connection c serves setup, DAO calls and queries and
 * stays open for the whole class.
 */
package com.ibm.cf.federation;

import static org.junit.jupiter.api.Assertions.*;

import java.net.ServerSocket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpRequest.BodyPublishers;
import java.net.http.HttpResponse.BodyHandlers;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.jetty.server.Server;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.ibm.cf.dao.data_import.SystemRefDAO;
import com.ibm.cf.dao.data_import.pojo.SystemRefPOJO;
import com.ibm.cf.dao.utils.DAOException;
import com.ibm.cf.federation.db.assemble.AssemblyViewGenerator;
import com.ibm.cf.federation.db.setup.FederationConfigurator;
import com.ibm.cf.federation.db.setup.FederationDBInitializer;

import standin.db.Database;
import standin.server.AppServer;

/** A source system introspected and mapped through the data import, then federated and assembled. */
class FederationTest {
    @TempDir
    static Path dir;
    static Server server;
    static String base;
    static Connection c;

    @BeforeAll
    static void start() throws Exception {
        // Opening two sockets on port 0 yields two free ports; both close when the try ends, so
        // the server can bind them.
        try (ServerSocket s = new ServerSocket(0); ServerSocket j = new ServerSocket(0)) {
            System.setProperty("cf.http.port", String.valueOf(s.getLocalPort()));
            System.setProperty("cf.jms.port", String.valueOf(j.getLocalPort()));
        }
        System.setProperty("cf.data.dir", dir.toString());
        c = Database.dataSource().getConnection();
        c.createStatement().execute("CREATE SCHEMA BANK; CREATE TABLE BANK.BRANCH (BRANCH_ID INTEGER PRIMARY KEY, CITY VARCHAR(40));"
                + "CREATE TABLE BANK.CUSTOMER (CUST_ID INTEGER PRIMARY KEY, NAME VARCHAR(99), BRANCH_ID INTEGER REFERENCES BANK.BRANCH);"
                + "INSERT INTO BANK.BRANCH VALUES (7, 'Leeds'); INSERT INTO BANK.CUSTOMER VALUES (3001, 'Carol', 7)");
        // The bank source points at this same database, where the BANK tables were just created.
        System.setProperty("cf.jdbc.bank", Database.url());
        server = AppServer.start();
        base = "http://localhost:" + System.getProperty("cf.http.port") + "/CounterFraud_DataImportSVC/jaxrs/dataimport/";
    }

    @AfterAll
    static void stop() throws Exception {
        server.stop();
    }

    /**
     * Always POSTs; returns the first system_id or id number in the body, or null when there is
     * none.
     */
    static String call(String path, String body) throws Exception {
        var rsp = HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(base + path)).POST(BodyPublishers.ofString(body))
                .header("Content-Type", body.startsWith("{") ? "application/json" : "text/plain").build(), BodyHandlers.ofString());
        assertEquals(200, rsp.statusCode(), rsp.body());
        Matcher m = Pattern.compile("\"(?:system_id|id)\":(-?\\d+)").matcher(rsp.body());
        return m.find() ? m.group(1) : null;
    }

    static String one(String sql) throws Exception {
        try (Statement s = c.createStatement(); ResultSet rs = s.executeQuery(sql)) {
            return rs.next() ? rs.getString(1) : null;
        }
    }

    @Test
    void federationAndAssemblyViews() throws Exception {
        call("system", "{\"name\":\"CFDB\",\"local_schema\":\"CFFACT\",\"resource_location\":\"jdbc/cfdb\",\"stereotype\":\"jdbc\"}");
        call("introspect/-1", "{}");
        long bank = Long.parseLong(call("system", "{\"name\":\"b\",\"local_schema\":\"BANK\",\"resource_location\":\"jdbc/bank\",\"stereotype\":\"jdbc\"}"));
        call("introspect/" + bank, "{}");
        long map = Long.parseLong(call("datamap/" + bank + "?name=f", "T_PARTY.PARTY_ID = CUSTOMER.CUST_ID\n"
                + "T_PARTY.REGISTERED_NUMBER = CUSTOMER.NAME\nT_PARTY.PRIOR_DECLINES_COUNT = CUSTOMER.BRANCH_ID\n"));
        // Reads back the record registered over HTTP and rewrites it as federated: FED becomes the
        // local schema and the location takes the form server.database.
        SystemRefPOJO sys = SystemRefDAO.getSystemRefByID(c, bank);
        sys.setStereotype("federated");
        sys.setLocal_schema("FED");
        sys.setResource_location("BANKSRV.BANKDB");
        sys.setResource_provider("db2");
        sys.setResource_version("10.0");
        SystemRefDAO.saveSystemRef(c, sys);
        FederationConfigurator fed = new FederationConfigurator(c);
        // The mapping belongs to the bank system, so asking for it under system -1 is refused.
        assertThrows(DAOException.class, () -> fed.setupFederation(-1, map, "cfuser", "remote", "secret")); // another system's mapping
        // With version 10.0 setup is refused; after the change to 10.5 the same call passes.
        assertThrows(DAOException.class, () -> fed.setupFederation(bank, map, "cfuser", "remote", "secret")); // version
        sys.setResource_version("10.5");
        SystemRefDAO.saveSystemRef(c, sys);
        fed.setupFederation(bank, map, "cfuser", "remote", "secret");
        // cfuser is the user that gets the mapping on BANKSRV.
        assertTrue(FederationDBInitializer.hasUserMapping(c, "BANKSRV", "cfuser"));
        // The part of the location after the dot becomes the server's option setting.
        assertEquals("BANKDB", one("SELECT SETTING FROM SYSCAT.SERVEROPTIONS WHERE SERVERNAME = 'BANKSRV'"));
        // One nickname in FED for each BANK table: BRANCH and CUSTOMER.
        assertEquals("2", one("SELECT COUNT(*) FROM SYSCAT.NICKNAMES WHERE TABSCHEMA = 'FED'"));
        // The materialized branch table and its id map are filled from the nickname here, before
        // the mapping's view is read.
        c.createStatement().execute("INSERT INTO FED.MQT_BANK_BRANCH SELECT * FROM FED.BANK_BRANCH;"
                + "INSERT INTO FED.MT_MQT_BANK_BRANCH_BRANCH_ID_ID_MAP (BRANCH_ID) SELECT BRANCH_ID FROM FED.MQT_BANK_BRANCH");
        // The mapping's view is named TV_T_PARTY followed by the mapping id; REGISTERED_NUMBER
        // carries CUSTOMER.NAME, as the mapping says.
        assertEquals("Carol", one("SELECT REGISTERED_NUMBER FROM FED.TV_T_PARTY" + map + " WHERE PARTY_ID = 3001"));
        // A party stored directly in the fact store, which has no federated source.
        c.createStatement().execute("INSERT INTO CFFACT.T_PARTY (REGISTERED_NUMBER) VALUES ('Local')");
        AssemblyViewGenerator.rebuildAssemblyViews(c);
        // After the rebuild PARTY holds both rows: the federated one carries the bank system's id
        // in PARTY_ID_SYS_ID.
        assertEquals(String.valueOf(bank), one("SELECT PARTY_ID_SYS_ID FROM CFFACT.PARTY WHERE REGISTERED_NUMBER = 'Carol'"));
        assertEquals("-1", one("SELECT PARTY_ID_SYS_ID FROM CFFACT.PARTY WHERE REGISTERED_NUMBER = 'Local'")); // system -1's own rows
    }
}
