/*
 * Serves the stub data over HTTP from one handler. handle merges the query string and the form
 * body into one field map, where a body field replaces a query field of the same name. It then
 * records the request and answers by path. Suggested apps come from catalogue.apps in file order
 * and stop at num_suggestions, which is 6 when absent. Creatives are numbered from 1 in catalogue
 * order, and each number goes into its impression URL.
 */
package com.mirino.host;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the player's cloud server and the ad server, which can't be had here: a small
 * HTTP server on 127.0.0.1 that answers from the files in stubs/data.
 * <ul>
 * <li>POST /app_player/get_default_home_layout: default_home_layout.json</li>
 * <li>POST /app_player/get_suggested_apps: the catalogue's apps less installed_apps, at most
 * num_suggestions, with icon URLs that this server serves, and a cpm_star block whose
 * server_url points back here when the catalogue has creatives</li>
 * <li>POST /app_player/promotionstats, /app_player/miscellaneousstats, GET /impression: recorded</li>
 * <li>GET /creatives: the catalogue's creatives; GET /icons/NAME: a placeholder PNG</li>
 * </ul>
 * Every request is printed to standard output with its fields and kept in {@link #requests()}.
 * Run alone: java ... com.mirino.host.StubCloudServer PORT [DATA_DIR]
 */
public class StubCloudServer {
    private static final ObjectMapper JSON = new ObjectMapper();

    private final HttpServer server;
    private final Path dataDir;
    private final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    /** The catalogue as read from catalogue.json; a run may change it before the requests come. */
    public final ObjectNode catalogue;

    public static void main(String[] args) throws IOException {
        StubCloudServer server = new StubCloudServer(Integer.parseInt(args[0]),
                Paths.get(args.length > 1 ? args[1] : "stubs/data"));
        server.start();
        System.out.println("stub cloud server on " + server.url());
    }

    public StubCloudServer(int port, Path dataDir) throws IOException {
        this.dataDir = dataDir;
        catalogue = (ObjectNode) JSON.readTree(dataDir.resolve("catalogue.json").toFile());
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Each request as "PATH field=value ...", in the order they came. */
    public List<String> requests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> fields = new LinkedHashMap<>();
        parse(exchange.getRequestURI().getRawQuery(), fields);
        parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), fields);
        StringBuilder record = new StringBuilder(path);
        fields.forEach((name, value) -> record.append(' ').append(name).append('=').append(value));
        record.append(" user-agent=").append(exchange.getRequestHeaders().getFirst("User-Agent"));
        requests.add(record.toString());
        System.out.println("stub: " + record);

        if (path.equals("/app_player/get_default_home_layout")) {
            reply(exchange, 200, "application/json", Files.readAllBytes(dataDir.resolve("default_home_layout.json")));
        } else if (path.equals("/app_player/get_suggested_apps")) {
            reply(exchange, 200, "application/json", JSON.writeValueAsBytes(suggestedApps(fields)));
        } else if (path.equals("/creatives")) {
            reply(exchange, 200, "application/json", JSON.writeValueAsBytes(creatives()));
        } else if (path.startsWith("/icons/") && Files.isRegularFile(dataDir.resolve(path.substring(1)))) {
            reply(exchange, 200, "image/png", Files.readAllBytes(dataDir.resolve(path.substring(1))));
        } else if (path.equals("/app_player/promotionstats") || path.equals("/app_player/miscellaneousstats")
                || path.equals("/impression")) {
            reply(exchange, 200, "text/plain", "ok".getBytes(StandardCharsets.UTF_8));
        } else {
            reply(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        }
    }

    private ObjectNode suggestedApps(Map<String, String> fields) throws IOException {
        Set<String> installed = new HashSet<>();
        String installedApps = fields.get("installed_apps");
        if (installedApps != null && !installedApps.isEmpty()) {
            for (JsonNode app : JSON.readTree(installedApps)) installed.add(app.path("app_package").asText());
        }
        int limit = Integer.parseInt(fields.getOrDefault("num_suggestions", "6"));
        ObjectNode answer = JSON.createObjectNode();
        ArrayNode suggested = answer.putArray("suggested_apps");
        for (JsonNode app : catalogue.path("apps")) {
            if (suggested.size() == limit) break;
            if (installed.contains(app.path("app_package").asText())) continue;
            ObjectNode entry = ((ObjectNode) app).deepCopy();
            entry.remove("icon");
            entry.put("app_icon", url() + "/icons/" + app.path("icon").asText());
            suggested.add(entry);
        }
        if (catalogue.has("cpm_star")) {
            ObjectNode cpmStar = ((ObjectNode) catalogue.get("cpm_star")).deepCopy();
            String macros = cpmStar.path("requiredmacros").asText("IMAGE90X90");
            cpmStar.remove("requiredmacros");
            cpmStar.put("server_url", catalogue.path("creatives").size() > 0
                    ? url() + "/creatives?requiredmacros=" + macros : "");
            answer.set("cpm_star", cpmStar);
        }
        return answer;
    }

    private ObjectNode creatives() {
        ObjectNode answer = JSON.createObjectNode();
        ArrayNode list = answer.putArray("creatives");
        int id = 0;
        for (JsonNode creative : catalogue.path("creatives")) {
            id++;
            ObjectNode entry = list.addObject();
            entry.put("pxCr", url() + "/impression?creative=" + id);
            entry.put("click", creative.path("click").asText());
            ObjectNode macros = entry.putObject("creativemacros");
            macros.put("title", creative.path("title").asText());
            for (String size : new String[]{"50x50", "90x90", "140x140", "200x200", "627x627"}) {
                macros.put("image" + size, url() + "/icons/" + creative.path("icon").asText() + "?size=" + size);
            }
        }
        return answer;
    }

    private static void parse(String form, Map<String, String> fields) {
        if (form == null || form.isEmpty()) return;
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            fields.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    private static void reply(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
