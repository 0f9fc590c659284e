// Stand-in for the app's template servers: the catalogue (https://config.appvendor.example/services/polyart/items)
// and the media server (http://media.example/polyart2d/<file>), serving the data set in stubs/server-data.
// The host names reach 127.0.0.1 through the settings build/server-cert.sh writes (hosts file, truststore).
package com.obtetro.stub.server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class TemplateServer {
    private static final File DATA = new File("stubs/server-data");
    private static final File KEYSTORE = new File("target/server.jks");
    private static final char[] PASSWORD = "polyart".toCharArray();
    // The app's dates look like "2018-9-1".
    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("y-M-d");

    private static HttpServer http;
    private static HttpsServer https;
    private static final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

    /**
     * Robolectric loads this class again in each sandbox; the copy of the system class loader owns
     * the ports, and the others hand their calls to it.
     */
    private static Class<?> home() {
        try {
            return Class.forName(TemplateServer.class.getName(), true, ClassLoader.getSystemClassLoader());
        } catch (ClassNotFoundException e) {
            return TemplateServer.class;
        }
    }

    /**
     * Listens on 127.0.0.1: HTTPS on 443 and HTTP on 80, both serving items and polyart2d. Returns
     * at once when already listening.
     */
    public static synchronized void start() throws Exception {
        if (home() != TemplateServer.class) {
            home().getMethod("start").invoke(null);
            return;
        }
        if (http != null) {
            return;
        }
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(KEYSTORE)) {
            keyStore.load(in, PASSWORD);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keyStore, PASSWORD);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keyManagers.getKeyManagers(), null, null);
        https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        for (HttpServer server : new HttpServer[]{https, http}) {
            server.createContext("/", TemplateServer::handle);
            server.start();
        }
    }

    public static synchronized void stop() throws Exception {
        if (home() != TemplateServer.class) {
            home().getMethod("stop").invoke(null);
            return;
        }
        if (http != null) {
            http.stop(0);
            https.stop(0);
            http = null;
            https = null;
        }
    }

    /**
     * The requests served, as "GET /path?query", oldest first; tests may clear the list.
     */
    @SuppressWarnings("unchecked")
    public static List<String> requests() throws Exception {
        if (home() != TemplateServer.class) {
            return (List<String>) home().getMethod("requests").invoke(null);
        }
        return requests;
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getRawQuery();
        requests.add(exchange.getRequestMethod() + " " + path + (query == null ? "" : "?" + query));
        try {
            if (path.equals("/services/polyart/items")) {
                items(exchange, query);
            } else if (path.startsWith("/polyart2d/")) {
                file(exchange, path.substring("/polyart2d/".length()));
            } else {
                send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } finally {
            exchange.close();
        }
    }

    /**
     * {"page":[...]}: the entries of items.json whose activeTime lies after startActiveTime and up
     * to endActiveTime (included), at most pageSize of them, in the file's order.
     */
    private static void items(HttpExchange exchange, String query) throws IOException {
        Map<String, String> params = new HashMap<>();
        if (query != null) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        LocalDate start = LocalDate.parse(params.get("startActiveTime"), DATE);
        LocalDate end = LocalDate.parse(params.get("endActiveTime"), DATE);
        int pageSize = Integer.parseInt(params.get("pageSize"));
        ObjectMapper mapper = new ObjectMapper();
        ObjectNode reply = mapper.createObjectNode();
        ArrayNode page = reply.putArray("page");
        for (JsonNode item : mapper.readTree(new File(DATA, "items.json"))) {
            LocalDate active = LocalDate.parse(item.get("activeTime").asText(), DATE);
            if (page.size() < pageSize && active.isAfter(start) && !active.isAfter(end)) {
                page.add(item);
            }
        }
        send(exchange, 200, "application/json", mapper.writeValueAsBytes(reply));
    }

    private static void file(HttpExchange exchange, String name) throws IOException {
        File file = new File(new File(DATA, "polyart2d"), name);
        if (!file.isFile()) {
            send(exchange, 404, "text/plain", ("no " + name).getBytes(StandardCharsets.UTF_8));
            return;
        }
        send(exchange, 200, name.endsWith(".svg") ? "image/svg+xml" : "image/png", Files.readAllBytes(file.toPath()));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
