/*
 * Connections come only from dataSource, whose proxy wraps each one. Every statement text then
 * passes rewrite and the federation and synonym checks before H2 sees it. The DB2 storage options
 * it strips and the geometry functions it defines take no effect here, unlike in DB2.
 */
package standin.db;

import com.ibm.websphere.ce.cm.DuplicateKeyException;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.sql.BatchUpdateException;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.sql.DataSource;

/**
 * Stands in for the DB2 server: an H2 file database in DB2 mode under the folder named by the
 * system property cf.data.dir (default "data"), created from db/cf-schema.sql and db/cf-seed.sql
 * on first use. Connections rewrite the DB2 constructs H2 lacks and raise DuplicateKeyException
 * for duplicate keys. The catalog types tables TABLE, as DB2 does (OLD_INFORMATION_SCHEMA).
 * Federation: CREATE/DROP WRAPPER, SERVER, USER MAPPING and NICKNAME are kept as rows of the
 * SYSCAT tables of standin/syscat.sql (remote passwords are not kept); a nickname is also a view
 * of the remote table, read from this same database (the driver opens it for any DB2 database
 * name). SET INTEGRITY is accepted and does nothing; a user-maintained MQT is a table made empty.
 * An object that already exists fails with DB2's error code -601, a missing one with -204.
 * A synonym stands for DB2's insertable view over its T_ table (H2's views take no inserts): a
 * CREATE VIEW of its name keeps it, reading the same rows.
 */
public final class Database {
    private static DataSource dataSource;

    private static final Pattern ROWNUMBER = Pattern.compile("(?i)\\bROWNUMBER\\s*\\(\\s*\\)");
    private static final Pattern INT_CALL = Pattern.compile("(?i)(?<![\\w.])INT\\s*\\(");
    private static final Pattern ROWNUM_ALIAS = Pattern.compile("(?i)\\bAS\\s+ROWNUM\\b");
    private static final Pattern ROWNUM = Pattern.compile("(?i)\\bROWNUM\\b");
    private static final Pattern ORDER_OF = Pattern.compile("(?i)\\bOVER\\s*\\(\\s*ORDER\\s+BY\\s+ORDER\\s+OF\\s+\\w+\\s*\\)");
    private static final Pattern SELECT_UNIQUE = Pattern.compile("(?i)\\bSELECT\\s+UNIQUE\\b");
    private static final Pattern DB2_OPTIONS = Pattern.compile("(?i)\\s+(NO\\s+ORDER|DATA\\s+CAPTURE\\s+NONE|COMPRESS\\s+NO"
            + "|MINPCTUSED\\s+\\d+|(?:DIS)?ALLOW\\s+REVERSE\\s+SCANS|PAGE\\s+SPLIT\\s+SYMMETRIC|COLLECT\\s+SAMPLED\\s+DETAILED\\s+STATISTICS)\\b");
    private static final Pattern MQT = Pattern.compile("(?i)\\)\\s*DATA\\s+INITIALLY\\s+DEFERRED\\s+REFRESH\\s+DEFERRED\\s+MAINTAINED\\s+BY\\s+USER\\s*$");
    private static final String ID = "\"?([^\\s\".]+)\"?";
    private static final Pattern[] FEDERATION = {
        Pattern.compile("(?i)CREATE\\s+WRAPPER\\s+" + ID),
        Pattern.compile("(?i)CREATE\\s+SERVER\\s+" + ID + "\\s+TYPE\\s+(\\S+)\\s+VERSION\\s+'([^']*)'\\s+WRAPPER\\s+" + ID + ".*?(?:OPTIONS\\s*\\((.*)\\))?"),
        Pattern.compile("(?i)CREATE\\s+USER\\s+MAPPING\\s+FOR\\s+" + ID + "\\s+SERVER\\s+" + ID + "\\s*(?:OPTIONS\\s*\\((.*)\\))?"),
        Pattern.compile("(?i)CREATE\\s+NICKNAME\\s+" + ID + "\\." + ID + "\\s+FOR\\s+" + ID + "\\." + ID + "\\." + ID),
        Pattern.compile("(?i)DROP\\s+USER\\s+MAPPING\\s+FOR\\s+" + ID + "\\s+SERVER\\s+" + ID),
        Pattern.compile("(?i)DROP\\s+SERVER\\s+" + ID),
        Pattern.compile("(?i)DROP\\s+NICKNAME\\s+" + ID + "\\." + ID),
        Pattern.compile("(?i)SET\\s+INTEGRITY\\s+FOR\\s.*")};
    private static final Pattern OPTION = Pattern.compile("(?i)ADD\\s+(\\w+)\\s+'((?:[^']|'')*)'");
    private static final Pattern CREATE_VIEW = Pattern.compile("(?is)\\s*CREATE\\s+VIEW\\s+(\\w+)\\.(\\w+)\\b.*");
    private static final Pattern SELECT_TABLE = Pattern.compile("(?i)\\bSELECT\\s+TABLE(?=\\s+FROM\\b)");

    private Database() {
    }

    /** The JDBC URL of the H2 database. */
    public static String url() {
        File dir = new File(System.getProperty("cf.data.dir", "data"));
        return "jdbc:h2:file:" + new File(dir, "cfdb").getAbsolutePath()
                + ";MODE=DB2;NON_KEYWORDS=VALUE,TABLE;AUTO_SERVER=TRUE;OLD_INFORMATION_SCHEMA=TRUE";
    }

    /**
     * The data source of the current cf.data.dir (a new one when the setting changed); creates the
     * schema and seed rows when the database has no tables yet.
     */
    public static synchronized DataSource dataSource() throws SQLException {
        if (dataSource == null || !url().equals(dataSource.toString())) {
            String url = url();
            try (Connection c = open(url); Statement s = c.createStatement()) {
                try (ResultSet rs = s.executeQuery(
                        "SELECT COUNT(*) FROM INFORMATION_SCHEMA.TABLES WHERE TABLE_SCHEMA = 'CFCONFIG'")) {
                    rs.next();
                    if (rs.getInt(1) == 0) {
                        runScript(s, "/db/cf-schema.sql");
                        s.execute("CREATE SCHEMA DB2GSE");
                        s.execute("CREATE ALIAS DB2GSE.ST_ASTEXT FOR '" + Database.class.getName() + ".asText'");
                        s.execute("CREATE ALIAS DB2GSE.ST_GEOMFROMTEXT FOR '" + Database.class.getName() + ".geomFromText'");
                        runScript(s, "/db/cf-seed.sql");
                        runScript(s, "/standin/syscat.sql");
                    }
                }
            }
            dataSource = (DataSource) Proxy.newProxyInstance(Database.class.getClassLoader(),
                    new Class<?>[] {DataSource.class}, (p, m, a) -> {
                        switch (m.getName()) {
                            // Both getConnection overloads open the same URL and ignore any user
                            // name and password given, unlike a DB2 data source, which signs on
                            // with them.
                            case "getConnection":
                                return wrap(open(url), Connection.class);
                            case "isWrapperFor":
                                return false;
                            case "getLoginTimeout":
                                return 0;
                            case "toString":
                                return url;
                            // Every other method answers null or does nothing, so unwrap gives
                            // null where JDBC says it throws SQLException for a type it does not
                            // wrap.
                            default:
                                return null;
                        }
                    });
        }
        return dataSource;
    }

    /** DB2GSE.ST_AsText: geometries are kept as their well-known text. */
    public static String asText(String geometry) {
        // Returns the stored text as it is, unlike DB2 Spatial Extender, whose ST_AsText renders
        // an ST_Geometry value as text.
        return geometry;
    }

    /** DB2GSE.ST_GeomFromText: the well-known text is kept as given. */
    public static String geomFromText(String wkt, Integer srid) {
        // The srid is ignored and no geometry is built or checked, unlike DB2's ST_GeomFromText,
        // which makes an ST_Geometry in that spatial reference system and rejects malformed text.
        return wkt;
    }

    private static Connection open(String url) throws SQLException {
        Connection c = new org.h2.Driver().connect(url, new Properties());
        if (c == null) {
            throw new SQLException("Cannot open " + url);
        }
        return c;
    }

    private static void runScript(Statement s, String resource) throws SQLException {
        String text;
        try (InputStream in = Database.class.getResourceAsStream(resource)) {
            // The seeded URLs of this machine name the web port the server runs on.
            text = new String(in.readAllBytes(), StandardCharsets.UTF_8)
                    .replace("localhost:9080", "localhost:" + Integer.getInteger("cf.http.port", 9080));
        } catch (Exception e) {
            throw new SQLException("Cannot read " + resource, e);
        }
        for (String sql : text.split(";\\s*\n")) {
            if (!sql.replaceAll("(?m)^--.*$", "").isBlank()) {
                s.execute(sql);
            }
        }
    }

    /** Rewrites the DB2 constructs H2 lacks; any other text is left as it is. */
    static String rewrite(String sql) {
        if (sql == null) {
            return null;
        }
        String r = ROWNUMBER.matcher(sql).replaceAll("ROW_NUMBER()");
        r = SELECT_UNIQUE.matcher(r).replaceAll("SELECT DISTINCT");
        // DB2 numbers by the order of an ordered derived table; H2 does so with an empty window.
        r = ORDER_OF.matcher(r).replaceAll("OVER()");
        // A column named TABLE alone in a select list is read by H2 as its TABLE query.
        r = SELECT_TABLE.matcher(r).replaceAll("SELECT \"TABLE\"");
        if (ROWNUM_ALIAS.matcher(r).find()) {
            // H2 reads ROWNUM as its own pseudo-column, so the alias gets another name.
            r = ROWNUM.matcher(r).replaceAll("CF_ROWNUM");
        }
        if (r.trim().regionMatches(true, 0, "CREATE", 0, 6)) {
            // DB2 storage options of CREATE TABLE and CREATE INDEX.
            r = DB2_OPTIONS.matcher(r).replaceAll("");
            r = MQT.matcher(r).replaceAll(") FETCH FIRST 0 ROWS ONLY");
        }
        Matcher m = INT_CALL.matcher(r);
        while (m.find()) {
            int depth = 1;
            int i = m.end();
            while (i < r.length() && depth > 0) {
                char ch = r.charAt(i++);
                depth += ch == '(' ? 1 : ch == ')' ? -1 : 0;
            }
            if (depth != 0) {
                break;
            }
            r = r.substring(0, m.start()) + "CAST(" + r.substring(m.end(), i - 1) + " AS INTEGER)" + r.substring(i);
            m = INT_CALL.matcher(r);
        }
        return r;
    }

    /** Runs a federation statement on the SYSCAT tables; false when the text is none. */
    private static boolean federation(Statement st, String sql) throws SQLException {
        int k = 0;
        Matcher m = null;
        while (k < FEDERATION.length && !(m = FEDERATION[k].matcher(sql.trim())).matches()) {
            k++;
        }
        if (k == FEDERATION.length) {
            return false;
        }
        Connection c = st.getConnection();
        try {
            switch (k) {
                case 0:
                    update(c, "INSERT INTO SYSCAT.WRAPPERS VALUES (?)", m.group(1));
                    break;
                case 1:
                    update(c, "INSERT INTO SYSCAT.SERVERS VALUES (?, ?, ?, ?)", m.group(1), m.group(4), m.group(2), m.group(3));
                    options(c, "INSERT INTO SYSCAT.SERVEROPTIONS VALUES (?, ?, ?)", m.group(5), m.group(1));
                    break;
                case 2:
                    options(c, "INSERT INTO SYSCAT.USEROPTIONS VALUES (?, ?, ?, ?)", m.group(3), m.group(1).toUpperCase(), m.group(2));
                    break;
                case 3:
                    update(c, "INSERT INTO SYSCAT.NICKNAMES VALUES (?, ?, ?, ?, ?)", m.group(1), m.group(2), m.group(3), m.group(4), m.group(5));
                    st.execute("CREATE VIEW \"" + m.group(1) + "\".\"" + m.group(2) + "\" AS SELECT * FROM \"" + m.group(4) + "\".\"" + m.group(5) + "\"");
                    break;
                case 4:
                    found(update(c, "DELETE FROM SYSCAT.USEROPTIONS WHERE AUTHID = ? AND SERVERNAME = ?", m.group(1), m.group(2)));
                    break;
                case 5:
                    update(c, "DELETE FROM SYSCAT.USEROPTIONS WHERE SERVERNAME = ?", m.group(1));
                    update(c, "DELETE FROM SYSCAT.SERVEROPTIONS WHERE SERVERNAME = ?", m.group(1));
                    found(update(c, "DELETE FROM SYSCAT.SERVERS WHERE SERVERNAME = ?", m.group(1)));
                    break;
                case 6:
                    found(update(c, "DELETE FROM SYSCAT.NICKNAMES WHERE TABSCHEMA = ? AND TABNAME = ?", m.group(1), m.group(2)));
                    st.execute("DROP VIEW \"" + m.group(1) + "\".\"" + m.group(2) + "\"");
                    break;
                default: // SET INTEGRITY: nothing is pending here
            }
        } catch (SQLException e) {
            if ("23505".equals(e.getSQLState()) || exists(e)) {
                throw new SQLException(e.getMessage(), "42710", -601, e);
            }
            throw e;
        }
        return true;
    }

    /** True for a CREATE VIEW of a synonym's name. */
    private static boolean synonym(Statement st, String sql) throws SQLException {
        Matcher m = CREATE_VIEW.matcher(sql);
        if (!m.matches()) {
            return false;
        }
        try (PreparedStatement ps = st.getConnection().prepareStatement(
                "SELECT 1 FROM INFORMATION_SCHEMA.SYNONYMS WHERE SYNONYM_SCHEMA = ? AND SYNONYM_NAME = ?")) {
            ps.setString(1, m.group(1).toUpperCase());
            ps.setString(2, m.group(2).toUpperCase());
            try (ResultSet rs = ps.executeQuery()) {
                // A CREATE VIEW of a synonym's name is reported done, but its SELECT text is never
                // applied, so the name keeps reading the T_ table's rows; DB2 defines the view as
                // written.
                return rs.next();
            }
        }
    }

    private static int update(Connection c, String sql, String... values) throws SQLException {
        try (PreparedStatement ps = c.prepareStatement(sql)) {
            for (int i = 0; i < values.length; i++) {
                ps.setString(i + 1, values[i]);
            }
            return ps.executeUpdate();
        }
    }

    /** One row per ADD option of the text; the password options are kept masked. */
    private static void options(Connection c, String sql, String text, String... key) throws SQLException {
        Matcher o = OPTION.matcher(text == null ? "" : text);
        while (o.find()) {
            String v = o.group(1).toUpperCase().endsWith("PASSWORD") ? "********" : o.group(2).replace("''", "'");
            String[] a = java.util.Arrays.copyOf(key, key.length + 2);
            a[key.length] = o.group(1).toUpperCase();
            a[key.length + 1] = v;
            update(c, sql, a);
        }
    }

    /** H2's table or view, index and schema "already exists". */
    private static boolean exists(SQLException e) {
        return e.getErrorCode() == 42101 || e.getErrorCode() == 42111 || e.getErrorCode() == 90078;
    }

    private static void found(int rows) throws SQLException {
        if (rows == 0) {
            throw new SQLException("The object is not defined", "42704", -204);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T> T wrap(Object target, Class<T> type) {
        InvocationHandler h = (p, m, a) -> {
            if (m.getName().equals("equals") && a != null && a.length == 1) {
                return p == a[0]; // a wrapper equals only itself (connections are map keys)
            }
            if (a != null && a.length > 0 && a[0] instanceof String
                    && m.getName().matches("prepareStatement|prepareCall|nativeSQL|execute.*|addBatch")) {
                a[0] = rewrite((String) a[0]);
            }
            try {
                // Statement.execute, executeUpdate and executeQuery calls carrying federation or
                // synonym text answer false, 0 or null. A DB2 driver's executeQuery instead gives
                // a result set or throws for a statement that makes none. Text handed to
                // prepareStatement is not caught here and reaches H2 unhandled.
                if (target instanceof Statement && m.getName().startsWith("execute") && a != null && a.length > 0
                        && a[0] instanceof String
                        && (federation((Statement) target, (String) a[0]) || synonym((Statement) target, (String) a[0]))) {
                    return m.getReturnType() == boolean.class ? Boolean.FALSE : m.getReturnType() == int.class ? 0 : null;
                }
                Object r = m.invoke(target, a);
                if (r instanceof CallableStatement) {
                    return wrap(r, CallableStatement.class);
                }
                if (r instanceof PreparedStatement) {
                    return wrap(r, PreparedStatement.class);
                }
                if (r instanceof Statement) {
                    return wrap(r, Statement.class);
                }
                return r;
            } catch (InvocationTargetException e) {
                Throwable t = e.getCause();
                if (t instanceof SQLException && !(t instanceof BatchUpdateException)
                        && "23505".equals(((SQLException) t).getSQLState())) {
                    throw new DuplicateKeyException((SQLException) t);
                }
                if (t instanceof SQLException && exists((SQLException) t)) {
                    throw new SQLException(t.getMessage(), "42710", -601, t);
                }
                throw t;
            }
        };
        return (T) Proxy.newProxyInstance(Database.class.getClassLoader(), new Class<?>[] {type}, h);
    }
}
