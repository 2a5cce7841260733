/*
 * Runs an HTTP server on a free local port that answers every path with one fixed JSON body. It
 * records each request's URI and User-Agent, and points the tweaker.site system property at its
 * own address until close. The static helpers build that JSON as a tweaker array of tweak objects.
 */
package com.zenveza.gmanrainy.tweakerforhuawei;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * A tweak server on this machine for the tests; "tweaker.site" points the app at it while open.
 */
public class TweakServer implements AutoCloseable {
    private final HttpServer server;
    /**
     * Field initialisers run before the constructor body, so this holds the value from before this
     * server set the property.
     */
    private final String previousSite = System.getProperty("tweaker.site");
    public final List<String> requests = new ArrayList<>();

    public TweakServer(String json) throws IOException {
        // Port 0 lets the system choose a free port, which is read back below to build the
        // property.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            requests.add(exchange.getRequestURI() + " " + exchange.getRequestHeaders().getFirst("User-Agent"));
            byte[] body = json.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        System.setProperty("tweaker.site", "http://127.0.0.1:" + server.getAddress().getPort());
    }

    public static String tweak(String name, String sdk, String selector, String values) {
        // values is spliced in as raw JSON, so it must already be an encoded array or object; null
        // leaves the key out.
        return "{\"func_name\":\"" + name + "\",\"func_desc\":\"d\",\"func_info\":\"i\",\"db_name\":\"" + name
                + "\",\"sdk_version\":\"" + sdk + "\",\"selector_type\":\"" + selector + "\"" + (values == null ? "" : ",\"values\":" + values) + "}";
    }

    public static String list(String... tweaks) {
        return "{\"tweaker\":[" + String.join(",", tweaks) + "]}";
    }

    @Override
    public void close() {
        server.stop(0);
        System.setProperty("tweaker.site", previousSite);
    }
}
