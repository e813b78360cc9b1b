/*
 * Stand-in for the library's web service, which can't be had here: a small working server on
 * 127.0.0.1 for the tests and the README's start. Its data (patrons, catalog, events) is read at
 * start from webservice-data.json beside this file; what requests change lives in memory for
 * the run. Routes: POST v1/register/, GET configurations/branch/<file> (the app's own
 * src/main/res/raw files), and the account, catalog and event routes under
 * <apiVersion>/<libraryCode>/ in AccountRoutes, CatalogRoutes and EventRoutes.
 * Run it alone with: java -cp <test classes>:<gson jar> standin.WebServiceStandIn <port>
 */
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WebServiceStandIn {

    /** One part of the service: answers the routes under <apiVersion>/<libraryCode>/ it knows. */
    interface Routes {
        /** Returns false when the route is not one of its own. */
        boolean handle(HttpExchange exchange, String route, Map<String, String> params) throws IOException;
    }

    static final Path DATA = Paths.get("stubs/server/webservice-data.json");
    static final Path RAW = Paths.get("src/main/res/raw");

    private final HttpServer server;
    private final List<Map<String, String>> registrations = new ArrayList<>();
    private final List<String> requests = new ArrayList<>();
    private final List<Routes> routes = new ArrayList<>();

    private WebServiceStandIn(int port) throws IOException {
        JsonObject data = JsonParser.parseString(new String(Files.readAllBytes(DATA), StandardCharsets.UTF_8)).getAsJsonObject();
        routes.add(new AccountRoutes(data));
        routes.add(new CatalogRoutes(data));
        routes.add(new EventRoutes(data));
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::dispatch);
    }

    /** Starts the service on the given port of 127.0.0.1; 0 takes any free port. */
    public static WebServiceStandIn start(int port) throws IOException {
        WebServiceStandIn standIn = new WebServiceStandIn(port);
        standIn.server.start();
        return standIn;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    /** The device registrations posted so far, each as its form fields. */
    public synchronized List<Map<String, String>> registrations() {
        return new ArrayList<>(registrations);
    }

    /** Path and query of every request so far, in order. */
    public synchronized List<String> requests() {
        return new ArrayList<>(requests);
    }

    private synchronized void dispatch(HttpExchange exchange) throws IOException {
        requests.add(exchange.getRequestURI().toString());
        try {
            String path = exchange.getRequestURI().getPath().replaceFirst("^/", "");
            Map<String, String> params = parseForm(exchange.getRequestURI().getRawQuery());
            if ("POST".equals(exchange.getRequestMethod())) {
                InputStream body = exchange.getRequestBody();
                params.putAll(parseForm(new String(body.readAllBytes(), StandardCharsets.UTF_8)));
            }
            if (path.equals("v1/register/") && "POST".equals(exchange.getRequestMethod())) {
                registrations.add(params);
                send(exchange, 200, "text/plain", "OK".getBytes(StandardCharsets.UTF_8));
                return;
            }
            if (path.startsWith("configurations/branch/")) {
                Path file = RAW.resolve(path.substring("configurations/branch/".length())).normalize();
                if (file.startsWith(RAW) && Files.isRegularFile(file)) {
                    send(exchange, 200, "application/json", Files.readAllBytes(file));
                } else {
                    send(exchange, 404, "text/plain", "Not Found".getBytes(StandardCharsets.UTF_8));
                }
                return;
            }
            // <apiVersion>/<libraryCode>/<route>
            String[] parts = path.split("/", 3);
            if (parts.length == 3) {
                for (Routes part : routes) {
                    if (part.handle(exchange, parts[2], params)) {
                        return;
                    }
                }
            }
            send(exchange, 404, "text/plain", "Not Found".getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    static Map<String, String> parseForm(String form) {
        Map<String, String> values = new HashMap<>();
        if (form == null || form.isEmpty()) {
            return values;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            values.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return values;
    }

    /** The base URL the client used, for links the answers carry (cover images). */
    static String baseUrl(HttpExchange exchange) {
        return "http://" + exchange.getRequestHeaders().getFirst("Host") + "/";
    }

    static void sendJson(HttpExchange exchange, int status, JsonElement json) throws IOException {
        send(exchange, status, "application/json", json.toString().getBytes(StandardCharsets.UTF_8));
    }

    static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        WebServiceStandIn standIn = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println(standIn.baseUrl());
    }
}
