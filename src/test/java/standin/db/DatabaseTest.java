package standin.db;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.ibm.websphere.ce.cm.DuplicateKeyException;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DatabaseTest {
    @TempDir
    static Path dir;

    static Connection c;

    @BeforeAll
    static void open() throws Exception {
        System.setProperty("cf.data.dir", dir.toString());
        c = Database.dataSource().getConnection();
    }

    private static long one(String sql) throws Exception {
        try (Statement s = c.createStatement(); ResultSet rs = s.executeQuery(sql)) {
            rs.next();
            return rs.getLong(1);
        }
    }

    @Test
    void schemaAndSeedLoad() throws Exception {
        assertEquals(1506, one("SELECT VALUE FROM CFCONFIG.SYSTEM_PROPS WHERE STEREOTYPE = 'CF.SCHEMA.VERSION'"));
        assertEquals(3, one("SELECT COUNT(*) FROM CFCONFIG.DEPLOYMENT_STATUS_TRANSITIONS"));
    }

    @Test
    void insertReturnsKeyAndPagedQueryReadsPageTwo() throws Exception {
        long first = 0;
        try (PreparedStatement ps = c.prepareStatement("INSERT INTO CFFACT.T_EVENT (NAME) VALUES (?)",
                Statement.RETURN_GENERATED_KEYS)) {
            for (int i = 1; i <= 5; i++) {
                ps.setString(1, "ev" + i);
                ps.executeUpdate();
                try (ResultSet rs = ps.getGeneratedKeys()) {
                    rs.next();
                    first = first == 0 ? rs.getLong(1) : first;
                }
            }
        }
        assertEquals(0, one("SELECT EVENT_ID_SYS_ID FROM CFFACT.EVENT WHERE EVENT_ID = " + first));
        String page = "SELECT X.* FROM (select INT(ROWNUMBER() OVER(ORDER BY ev.event_id asc)) as ROWNUM, ev.event_id, "
                + "ev.name from cffact.event ev WHERE ev.name LIKE 'ev%' FETCH FIRST 4 ROWS ONLY ) X "
                + "WHERE ROWNUM BETWEEN 3 AND 4";
        try (Statement s = c.createStatement(); ResultSet rs = s.executeQuery(page)) {
            rs.next();
            assertEquals("ev3", rs.getString(3));
            rs.next();
            assertEquals("ev4", rs.getString(3));
        }
    }

    @Test
    void duplicateKeyRaisesDuplicateKeyException() throws Exception {
        String sql = "INSERT INTO CFFACT.CASE_REF (CASE_EXTERNAL_REF, NAME) VALUES ('C-1', 'n')";
        try (Statement s = c.createStatement()) {
            s.executeUpdate(sql);
            assertThrows(DuplicateKeyException.class, () -> s.executeUpdate(sql));
        }
    }
}
