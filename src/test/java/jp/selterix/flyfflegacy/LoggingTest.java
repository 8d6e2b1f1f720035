/*
 * Checks the Logging command end to end, and the failure path of HttpRequestUtil's JSON POST. Each
 * test starts a GameServer on a free port. The first test routes HTTPS through it as the JVM's
 * proxy, using a socket factory from its SSL context, and reads the captured form back with
 * takeRequest. The second points HttpRequestWithHandler at a port nobody listens on, then idles
 * the main looper until the listener has run. startServer and stopServer must pair up, because the
 * proxy properties and the default socket factory are JVM-wide.
 */
package jp.selterix.flyfflegacy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.net.Uri;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.selterix.api.util.HttpRequestUtil;

import gameserver.GameServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.net.ServerSocket;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.TreeSet;
import java.util.function.BooleanSupplier;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

public class LoggingTest extends PluginTestCase {

    private GameServer m_server;
    private SSLSocketFactory m_defaultSocketFactory;

    /**
     * The logging URL's host does not resolve here: the JVM's HTTPS proxy is the stand-in, and its
     * certificate is trusted.
     */
    @Before
    public void startServer() throws Exception {
        m_server = GameServer.start(0);
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(m_server.getHttpsProxyPort()));
        // The previous factory is kept so stopServer can put it back; without that, later tests in
        // the same JVM would keep using the game server's SSL context.
        m_defaultSocketFactory = HttpsURLConnection.getDefaultSSLSocketFactory();
        HttpsURLConnection.setDefaultSSLSocketFactory(GameServer.sslContext().getSocketFactory());
    }

    @After
    public void stopServer() {
        // Cleared before the server stops so that no later HTTPS connection in this JVM is sent to
        // a closed proxy port.
        System.clearProperty("https.proxyHost");
        System.clearProperty("https.proxyPort");
        HttpsURLConnection.setDefaultSSLSocketFactory(m_defaultSocketFactory);
        m_server.stop();
    }

    @Test
    public void loggingPostsDeviceFieldsAndContent() throws Exception {
        // Exactly the names the logging form must carry. They are compared as a set, so order does
        // not matter, but any extra or missing field fails.
        Set<String> fields = new HashSet<String>(Arrays.asList("appId", "udid", "brand", "model", "osName", "osVersion",
                "version", "versionCode", "language", "country", "cpuUsage", "freeMemory", "content"));

        // The second string holds non-ASCII text and an ampersand, which must survive form
        // encoding: an unencoded & would split content into two parameters and break both the
        // field-set check and the value check.
        for (String sContent : new String[] { "stage 3 cleared", "뽑기 & 결제" }) {
            assertResult(0, request("{\"cmd\":\"Logging\",\"content\":\"" + sContent + "\"}"));

            String sRequest = m_server.takeRequest(10000);
            assertNotNull("the logging server got nothing", sRequest);
            // Limit 2 splits only at the first space, so the URL comes first and the whole body
            // after it.
            String[] parts = sRequest.split(" ", 2);
            assertEquals("https://logging.live.example/Log/Logging.ashx", parts[0]);

            // Prefixing ? lets Uri parse the form body as a query string, so getQueryParameter
            // hands back each value decoded.
            Uri form = Uri.parse("?" + parts[1]);
            assertEquals(fields, new TreeSet<String>(form.getQueryParameterNames()));
            assertEquals(sContent, form.getQueryParameter("content"));
            assertEquals("jp.selterix.flyfflegacy", form.getQueryParameter("appId"));
            assertEquals("1.2.0", form.getQueryParameter("version"));
            assertEquals("12", form.getQueryParameter("versionCode"));
        }
    }

    @Test
    public void refusedConnectionReachesTheListenerOnTheLooper() throws Exception {
        // Binding port 0 and closing the socket at once yields a port that was free a moment ago,
        // so the POST below is refused.
        int nPort;
        try (ServerSocket socket = new ServerSocket(0)) {
            nPort = socket.getLocalPort();
        }
        // Filled by the listener: the result code, the response text, and the looper the callback
        // ran on.
        final Object[] outcome = new Object[3];
        HttpRequestUtil util = new HttpRequestUtil();
        util.setFinishListener(new HttpRequestUtil.IFinishListener() {
            public void onCompleted(int nResult, String sResponse) {
                outcome[0] = nResult;
                outcome[1] = sResponse;
                outcome[2] = Looper.myLooper();
            }
        });

        JsonObject params = new JsonObject();
        params.addProperty("cmd", "Purchase");
        // Called from the test thread, whose looper is the main looper, as the last assertion
        // checks; so the handler posts the outcome there.
        util.HttpRequestWithHandler("http://127.0.0.1:" + nPort + "/Purchase.ashx", params);

        // The listener runs only when the main looper is idled, so waiting without idling would
        // never see outcome[0] set.
        idleUntil("the listener", new BooleanSupplier() {
            public boolean getAsBoolean() {
                return outcome[0] != null;
            }
        });
        // 1 is kResult_Error, and the IOException's text is passed through as the response.
        assertEquals(1, outcome[0]);
        assertTrue(String.valueOf(outcome[1]), String.valueOf(outcome[1]).contains("Connection refused"));
        assertSame(Looper.getMainLooper(), outcome[2]);
    }
}
