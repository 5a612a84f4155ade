/*
 * Starts the application server on free HTTP and JMS ports with a temp data folder, then calls
 * CmdLineImport's non-public run method through reflection with fixed credentials and that port,
 * capturing everything it prints. The main test chains actions in order: register a CSV system,
 * register a mapping, run an import that fails on a bad row, read its status and error log, delete
 * the job, then run a direct CSV import. Later steps use the literal id 1 for the mapping and job
 * the earlier steps created, so the steps can't be reordered. Both tests share the one server.
 */
package com.ibm.cf.dataimport;

import static standin.server.Http.freePort;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;

import org.eclipse.jetty.server.Server;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.ibm.cf.dataimport.cmdline.CmdLineImport;

import standin.server.AppServer;

/** CmdLineImport's own run against the launcher. */
class CmdLineImportJobTest {
    @TempDir
    static Path dir;
    static Server server;

    @BeforeAll
    static void start() throws Exception {
        // Ports and the data folder are set before AppServer.start so the server uses them, and
        // run() later passes the same HTTP port to the tool.
        System.setProperty("cf.http.port", String.valueOf(freePort()));
        System.setProperty("cf.jms.port", String.valueOf(freePort()));
        System.setProperty("cf.data.dir", dir.toString());
        server = AppServer.start();
    }

    @AfterAll
    static void stop() throws Exception {
        server.stop();
    }

    /** Exit code and printed text of one run. */
    static String run(int rc, String... action) throws Exception {
        // The first six slots hold the login and port options; the action and its arguments follow
        // from slot 6.
        String[] args = new String[6 + action.length];
        System.arraycopy(new String[] { "-username", "u", "-password", "p", "-port", System.getProperty("cf.http.port") }, 0, args, 0, 6);
        System.arraycopy(action, 0, args, 6, action.length);
        // run is not public, so it is reached through reflection; the cast to Object below makes
        // invoke pass args as one String[] argument instead of spreading it as varargs.
        Method m = CmdLineImport.class.getDeclaredMethod("run", String[].class);
        m.setAccessible(true);
        PrintStream out = System.out, err = System.err;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buf, true));
        // stdout and stderr share one auto-flushing buffer, which also serves as the failure
        // message when the exit code differs.
        System.setErr(new PrintStream(buf, true));
        try {
            assertEquals(rc, m.invoke(new CmdLineImport(), (Object) args), buf.toString());
        } finally {
            System.setOut(out);
            System.setErr(err);
        }
        return buf.toString();
    }

    @Test
    void actionsAgainstTheServer() throws Exception {
        // The second row's id is "xx", which is not a number, so that row fails the import and
        // lands in the error log.
        Path csv = Files.writeString(dir.resolve("p.csv"), "id,ref\n1401,R-1\nxx,R-2\n");
        Path map = Files.writeString(dir.resolve("p.map"), "T_PARTY.PARTY_ID = id\nT_PARTY.REGISTERED_NUMBER = ref\n");
        run(0, "-regcsvsysref", "p", "d", csv.toString());
        assertTrue(run(0, "-regmapping", "0", "m", "d", map.toString()).contains("Created mapping 1"));
        // A failed import makes the tool exit with 1 and report the job's status 4.
        assertTrue(run(1, "-mapping", "1").contains("status 4"));
        assertTrue(run(0, "-listjobstatus", "1").contains("status     = 4"));
        // The error log entry names the rejected value xx.
        assertTrue(run(0, "-listerrorlog", "1").contains("bigInt=xx"));
        run(0, "-deljob", "1");
        Files.writeString(dir.resolve("q.csv"), "id,ref\n1402,R-3\n");
        Files.copy(map, dir.resolve("q.map"));
        // The only argument is the map path; q.map is a copy of p.map and sits next to q.csv,
        // which holds one valid row.
        assertTrue(run(0, "-csv", dir.resolve("q.map").toString()).contains("ended successfully"));
    }

    @Test
    void missingArgumentPrintsUsage() throws Exception {
        // An action missing its argument exits with 1 and prints that action's usage line.
        assertTrue(run(1, "-listerrorlog").contains("Usage: CmdLineImport <options> -listerrorlog"));
    }
}
