/*
 * Stand-in for the game's API and logging servers, which are not rebuilt here. It prints each
 * request's URI and body; a JSON body whose cmd is Purchase or PurchaseExceptionalLog gets
 * {"result":0}, any other cmd {"result":1,...}; a form POST (the logging request) gets 200.
 * HTTPS requests come through its proxy port (PORT + 1), which answers CONNECT and hands the
 * stream to an HTTPS side whose certificate for logging.live.example is in logging.p12
 * (password "gameserver"); a client that is to reach it trusts that file.
 * Run it by itself with `java stubs/gameserver/GameServer.java PORT`, or start(port) in-process.
 */
package gameserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public class GameServer {

    private static final Pattern kCmd = Pattern.compile("\"cmd\"\\s*:\\s*\"([^\"]*)\"");

    /** Starts on the loopback address; port 0 takes a free one for each side. */
    public static GameServer start(int port) throws IOException {
        return new GameServer(port);
    }

    private GameServer(int port) throws IOException {
        m_server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        m_server.createContext("/", this::handle);
        m_server.start();
        m_tlsServer = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        m_tlsServer.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        m_tlsServer.createContext("/", this::handle);
        m_tlsServer.start();
        m_proxy = new ServerSocket(port == 0 ? 0 : port + 1, 50, InetAddress.getByName("127.0.0.1"));
        startDaemon(this::acceptProxied);
    }

    public int getPort() {
        return m_server.getAddress().getPort();
    }

    /** The port to give as https.proxyPort. */
    public int getHttpsProxyPort() {
        return m_proxy.getLocalPort();
    }

    /** Keys and trust from logging.p12: the HTTPS side serves with it, and a client may trust it. */
    public static SSLContext sslContext() throws IOException {
        char[] password = "gameserver".toCharArray();
        try (InputStream in = new FileInputStream("stubs/gameserver/logging.p12")) {
            KeyStore store = KeyStore.getInstance("PKCS12");
            store.load(in, password);
            KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keys.init(store, password);
            TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trust.init(store);
            SSLContext context = SSLContext.getInstance("TLS", "SunJSSE");
            context.init(keys.getKeyManagers(), trust.getTrustManagers(), null);
            return context;
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    /** The next request as printed ("URI body"), or null when none came within the time. */
    public String takeRequest(long timeoutMillis) throws InterruptedException {
        return m_requests.poll(timeoutMillis, TimeUnit.MILLISECONDS);
    }

    public void stop() {
        m_server.stop(0);
        m_tlsServer.stop(0);
        try {
            m_proxy.close();
        } catch (IOException e) {
        }
    }

    private static void startDaemon(Runnable work) {
        Thread thread = new Thread(work, "GameServer proxy");
        thread.setDaemon(true);
        thread.start();
    }

    private void acceptProxied() {
        while (!m_proxy.isClosed()) {
            try {
                Socket client = m_proxy.accept();
                startDaemon(() -> tunnel(client));
            } catch (IOException e) {
                // closed by stop()
            }
        }
    }

    /** Reads the CONNECT request up to its empty line, answers 200, then relays bytes both ways. */
    private void tunnel(Socket client) {
        try (Socket caller = client; Socket server = new Socket(InetAddress.getByName("127.0.0.1"), m_tlsServer.getAddress().getPort())) {
            InputStream in = caller.getInputStream();
            for (int nLast = 0; nLast != 0x0d0a0d0a; ) {
                int b = in.read();
                if (b < 0) {
                    return;
                }
                nLast = (nLast << 8) | b;
            }
            caller.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
            startDaemon(() -> {
                try {
                    in.transferTo(server.getOutputStream());
                } catch (IOException e) {
                    // either side closed
                }
            });
            server.getInputStream().transferTo(caller.getOutputStream());
        } catch (IOException e) {
            // either side closed
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        String sBody = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String sUri = exchange.getRequestURI().toString();
        if (exchange instanceof HttpsExchange) {
            sUri = "https://" + exchange.getRequestHeaders().getFirst("Host") + sUri;
        }
        String sLine = sUri + " " + sBody;
        System.out.println("GameServer: " + sLine);
        m_requests.add(sLine);

        String sContentType = exchange.getRequestHeaders().getFirst("Content-Type");
        String sAnswer;
        if (sContentType != null && sContentType.startsWith("application/x-www-form-urlencoded")) {
            sAnswer = "OK";
        } else {
            Matcher m = kCmd.matcher(sBody);
            String sCmd = m.find() ? m.group(1) : null;
            if ("Purchase".equals(sCmd) || "PurchaseExceptionalLog".equals(sCmd)) {
                sAnswer = "{\"result\":0}";
            } else {
                sAnswer = "{\"result\":1,\"errMsg\":\"unknown cmd: " + sCmd + "\"}";
            }
        }

        byte[] answer = sAnswer.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, answer.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer);
        }
    }

    public static void main(String[] args) throws IOException {
        GameServer server = start(Integer.parseInt(args[0]));
        System.out.println("GameServer listening on 127.0.0.1:" + server.getPort() + ", HTTPS proxy on " + server.getHttpsProxyPort());
    }

    private final HttpServer m_server;
    private final HttpsServer m_tlsServer;
    private final ServerSocket m_proxy;
    private final BlockingQueue<String> m_requests = new LinkedBlockingQueue<String>();
}
