/*
 * Runs the DBUpgrade and Populate command-line mains against the database under a temp data
 * folder, capturing what they print. Both tools get the fixed URL as their argument. Results are
 * checked in the printed text and in table contents read back through one(). version() rewrites
 * the schema-version property directly so the upgrade runs from chosen starting points.
 */
package com.ibm.cf.db;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.ResultSet;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.db.Database;

/** DBUpgrade and Populate through their mains on a temp database (test scripts for the 1505 step). */
class DBToolsTest {
    static final String URL = "jdbc:db2://localhost:50000/CFDB";
    @TempDir
    static Path dir;

    @BeforeAll
    static void data() {
        // Set before any Database call so the database lives under the temp folder.
        System.setProperty("cf.data.dir", dir.toString());
    }

    /**
     * Captures System.out for one main; the finally restores the stream even if main throws.
     */
    static String run(Runnable main) {
        PrintStream out = System.out;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buf, true));
        try {
            main.run();
        } finally {
            System.setOut(out);
        }
        return buf.toString();
    }

    static String one(String sql) throws Exception {
        try (Connection c = Database.dataSource().getConnection(); ResultSet rs = c.createStatement().executeQuery(sql)) {
            // Returns the first column of the first row, or null when the query yields no rows.
            return rs.next() ? rs.getString(1) : null;
        }
    }

    static void version(String v) throws Exception {
        try (Connection c = Database.dataSource().getConnection()) {
            // The value is placed inside the SQL quotes as given, so v must hold no single quote;
            // only fixed numeric strings are passed.
            c.createStatement().execute("UPDATE CFCONFIG.SYSTEM_PROPS SET VALUE = '" + v + "' WHERE STEREOTYPE = 'CF.SCHEMA.VERSION'");
        }
    }

    @Test
    void upgrade() throws Exception {
        // A fresh database is already at the current schema version.
        assertTrue(run(() -> DBUpgrade.main(new String[] {URL})).contains("up to date"));
        version("1505");
        // The second argument is a folder, which the upgrade step stores in CFAUDIT.UPGRADE_NOTE
        // with a trailing separator.
        String out = run(() -> DBUpgrade.main(new String[] {URL, dir.toString()}));
        assertTrue(out.contains("1505 to 1506"), out);
        assertEquals(dir + File.separator, one("SELECT PATH FROM CFAUDIT.UPGRADE_NOTE"));
        assertEquals("1506", one("SELECT VALUE FROM CFCONFIG.SYSTEM_PROPS WHERE STEREOTYPE = 'CF.SCHEMA.VERSION'"));
        version("-1505"); // left by a step that stopped
        // A negative version makes the tool report an unfinished step instead of upgrading.
        assertTrue(run(() -> DBUpgrade.main(new String[] {URL})).contains("did not finish"));
        version("1504");
        // Starting from 1504, the run stops on a check for the spatial extender.
        assertTrue(run(() -> DBUpgrade.main(new String[] {URL})).contains("spatial extender is not installed"));
        // With no arguments the tool prints its usage.
        assertTrue(run(() -> DBUpgrade.main(new String[0])).startsWith("Usage: DBUpgrade"));
    }

    @Test
    void populate() throws Exception {
        run(() -> Populate.main(new String[] {URL}));
        // Populate loads reference data: US maps to the american nationality, and the French
        // type-code table names the single marital status.
        assertEquals("american", one("SELECT N.STEREOTYPE FROM CFFACT.COUNTRY_REGION C JOIN CFFACT.NATIONALITY N ON C.NATIONALITY_ID = N.NATIONALITY_ID WHERE C.STEREOTYPE = 'US'"));
        assertEquals("Célibataire", one("SELECT T.NAME FROM CFCONFIG.TYPECODES_fr T JOIN CFFACT.MARITAL_STATUS M ON T.CODE_ID = M.MARITAL_STATUS_ID WHERE M.STEREOTYPE = 'single'"));
        // a second run: the first duplicate rolls the whole type-code file back, the language exists
        String out = run(() -> Populate.main(new String[] {URL}));
        assertTrue(out.contains("DuplicateKeyException") && out.contains("language fr failed"), out);
        // After the failed second run there are still just two marital statuses, so no rows were
        // doubled.
        assertEquals("2", one("SELECT COUNT(*) FROM CFFACT.MARITAL_STATUS"));
        // An unknown option prints the usage.
        assertTrue(run(() -> Populate.main(new String[] {"-x", URL})).startsWith("Usage: Populate"));
    }
}
