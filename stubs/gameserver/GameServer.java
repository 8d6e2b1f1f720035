/*
 * Stand-in for the game's API and logging servers, which are not rebuilt here. It prints each
 * request's URI and body; a JSON body whose cmd is Purchase or PurchaseExceptionalLog gets
 * {"result":0}, any other cmd {"result":1,...}; a form POST (the logging request) gets 200.
 * Run it by itself with `java stubs/gameserver/GameServer.java PORT`, or start(port) in-process.
 */
package gameserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GameServer {

    private static final Pattern kCmd = Pattern.compile("\"cmd\"\\s*:\\s*\"([^\"]*)\"");

    /** Starts on the loopback address; port 0 takes a free one. */
    public static GameServer start(int port) throws IOException {
        return new GameServer(port);
    }

    private GameServer(int port) throws IOException {
        m_server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        m_server.createContext("/", this::handle);
        m_server.start();
    }

    public int getPort() {
        return m_server.getAddress().getPort();
    }

    /** The next request as printed ("URI body"), or null when none came within the time. */
    public String takeRequest(long timeoutMillis) throws InterruptedException {
        return m_requests.poll(timeoutMillis, TimeUnit.MILLISECONDS);
    }

    public void stop() {
        m_server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String sBody = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String sLine = exchange.getRequestURI() + " " + sBody;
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
        System.out.println("GameServer listening on 127.0.0.1:" + server.getPort());
    }

    private final HttpServer m_server;
    private final BlockingQueue<String> m_requests = new LinkedBlockingQueue<String>();
}
