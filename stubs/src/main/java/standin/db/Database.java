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
 * for duplicate keys.
 */
public final class Database {
    private static DataSource dataSource;

    private static final Pattern ROWNUMBER = Pattern.compile("(?i)\\bROWNUMBER\\s*\\(\\s*\\)");
    private static final Pattern INT_CALL = Pattern.compile("(?i)(?<![\\w.])INT\\s*\\(");
    private static final Pattern ROWNUM_ALIAS = Pattern.compile("(?i)\\bAS\\s+ROWNUM\\b");
    private static final Pattern ROWNUM = Pattern.compile("(?i)\\bROWNUM\\b");
    private static final Pattern SELECT_UNIQUE = Pattern.compile("(?i)\\bSELECT\\s+UNIQUE\\b");
    private static final Pattern DB2_OPTIONS = Pattern.compile("(?i)\\s+(NO\\s+ORDER|DATA\\s+CAPTURE\\s+NONE|COMPRESS\\s+NO"
            + "|MINPCTUSED\\s+\\d+|ALLOW\\s+REVERSE\\s+SCANS|PAGE\\s+SPLIT\\s+SYMMETRIC|COLLECT\\s+SAMPLED\\s+DETAILED\\s+STATISTICS)\\b");
    private static final Pattern SELECT_TABLE = Pattern.compile("(?i)\\bSELECT\\s+TABLE(?=\\s+FROM\\b)");

    private Database() {
    }

    /** The JDBC URL of the H2 database. */
    public static String url() {
        File dir = new File(System.getProperty("cf.data.dir", "data"));
        return "jdbc:h2:file:" + new File(dir, "cfdb").getAbsolutePath()
                + ";MODE=DB2;NON_KEYWORDS=VALUE,TABLE;AUTO_SERVER=TRUE";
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
                    }
                }
            }
            dataSource = (DataSource) Proxy.newProxyInstance(Database.class.getClassLoader(),
                    new Class<?>[] {DataSource.class}, (p, m, a) -> {
                        switch (m.getName()) {
                            case "getConnection":
                                return wrap(open(url), Connection.class);
                            case "isWrapperFor":
                                return false;
                            case "getLoginTimeout":
                                return 0;
                            case "toString":
                                return url;
                            default:
                                return null;
                        }
                    });
        }
        return dataSource;
    }

    /** DB2GSE.ST_AsText: geometries are kept as their well-known text. */
    public static String asText(String geometry) {
        return geometry;
    }

    /** DB2GSE.ST_GeomFromText: the well-known text is kept as given. */
    public static String geomFromText(String wkt, Integer srid) {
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
        // A column named TABLE alone in a select list is read by H2 as its TABLE query.
        r = SELECT_TABLE.matcher(r).replaceAll("SELECT \"TABLE\"");
        if (ROWNUM_ALIAS.matcher(r).find()) {
            // H2 reads ROWNUM as its own pseudo-column, so the alias gets another name.
            r = ROWNUM.matcher(r).replaceAll("CF_ROWNUM");
        }
        if (r.trim().regionMatches(true, 0, "CREATE", 0, 6)) {
            // DB2 storage options of CREATE TABLE and CREATE INDEX.
            r = DB2_OPTIONS.matcher(r).replaceAll("");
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

    @SuppressWarnings("unchecked")
    private static <T> T wrap(Object target, Class<T> type) {
        InvocationHandler h = (p, m, a) -> {
            if (a != null && a.length > 0 && a[0] instanceof String
                    && m.getName().matches("prepareStatement|prepareCall|nativeSQL|execute.*|addBatch")) {
                a[0] = rewrite((String) a[0]);
            }
            try {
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
                throw t;
            }
        };
        return (T) Proxy.newProxyInstance(Database.class.getClassLoader(), new Class<?>[] {type}, h);
    }
}
