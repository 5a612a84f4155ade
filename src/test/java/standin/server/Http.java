/*
 * Sends one HTTP request per call and keeps the last response status in a static field, which the
 * job tests read after each call. Because that status is shared, it only belongs to the call just
 * made when calls are not made concurrently.
 */
package standin.server;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** HTTP calls of the job tests against the launcher. */
public class Http {
    /** Status of the last call. */
    public static int status;

    /**
     * Binds port 0 so the operating system picks an unused port, and releases it on return.
     */
    public static int freePort() throws Exception {
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        }
    }

    /** Sends the request (single quotes in a JSON body stand for double quotes); sets status, answers the body. */
    public static String call(String method, String url, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setRequestMethod(method);
        if (body != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json");
            try (OutputStream o = c.getOutputStream()) {
                // Single quotes become double quotes before UTF-8 encoding, so {'a':1} is sent as
                // {"a":1}; as a result, a literal single quote can never be sent.
                o.write(body.replace('\'', '"').getBytes(StandardCharsets.UTF_8));
            }
        }
        status = c.getResponseCode();
        // For statuses of 400 and above the body is read from the error stream, since
        // getInputStream throws for them; a null stream gives an empty string.
        try (InputStream in = status < 400 ? c.getInputStream() : c.getErrorStream()) {
            return in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
