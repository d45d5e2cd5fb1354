/*
 * Stand-in for the app's web service, written from its callers BentenAPIV1 and BentenAPIV2: an
 * HTTP server on 127.0.0.1 that keeps sessions, devices and confirm responses in memory.
 *   POST /v2/sessions/register/            -> {"session_id"}, a new session
 *   POST /v2/devices/register/{sid}         -> {"benten_device_id"}, a new device kept with its fields
 *   PUT  /v2/devices/updateToken/{sid}      -> {"benten_device_id"}, the device's token replaced
 *   PUT  /v2/devices/register/confirm/{sid} and /v2/devices/admin/confirm/{sid}
 *                                           -> {"benten_device_id"}, the response kept
 *   POST /ws/index.php?/svc/registerDevice (V1, form-encoded) -> {"benten_device_id"}, a new device
 * An unknown session is refused with 403, an unknown device or path with 404, a bad body with 400.
 * The app is pointed at it by the system properties benten.v1.url and benten.v2.url (v1Url, v2Url).
 */
package webservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

public class StubWebService {
    private final HttpServer server;
    private final AtomicLong lastId = new AtomicLong();
    private final AtomicInteger requests = new AtomicInteger();
    private final Set<String> sessions = ConcurrentHashMap.newKeySet();
    private final Map<String, JSONObject> devices = new ConcurrentHashMap<>();
    private final List<JSONObject> responses = new CopyOnWriteArrayList<>();

    /** Starts the server on 127.0.0.1; port 0 takes a free one. */
    public StubWebService(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String v1Url() {
        return v2Url() + "/ws/index.php?/svc";
    }

    public String v2Url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Points the app's V1 and V2 services at this server. */
    public void setAsServiceUrls() {
        System.setProperty("benten.v1.url", v1Url());
        System.setProperty("benten.v2.url", v2Url());
    }

    /** The devices kept, by benten_device_id, each with the fields it was sent with. */
    public Map<String, JSONObject> devices() {
        return devices;
    }

    /** The confirm requests kept, each with the endpoint it came to under "confirm". */
    public List<JSONObject> responses() {
        return responses;
    }

    /** How many requests have come in. */
    public int requestCount() {
        return requests.get();
    }

    private static class Refused extends Exception {
        final int status;

        Refused(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        requests.incrementAndGet();
        int status = 200;
        JSONObject result;
        try {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String route = exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath();
            String query = exchange.getRequestURI().getQuery();
            result = query == null ? routeV2(route, body) : routeV1(route + "?" + query, body);
        } catch (Refused e) {
            status = e.status;
            result = error(e.getMessage());
        } catch (Exception e) {
            status = 400;
            result = error(String.valueOf(e.getMessage()));
        }
        byte[] out = result.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(status, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    private JSONObject routeV2(String route, String body) throws Exception {
        if (route.equals("POST /v2/sessions/register/")) {
            new JSONObject(body);
            String sid = "S" + lastId.incrementAndGet();
            sessions.add(sid);
            return new JSONObject().put("session_id", sid);
        }
        int slash = route.lastIndexOf('/');
        String action = route.substring(0, slash + 1);
        String sid = route.substring(slash + 1);
        switch (action) {
            case "POST /v2/devices/register/": {
                checkSession(sid);
                return newDevice(new JSONObject(body));
            }
            case "PUT /v2/devices/updateToken/": {
                checkSession(sid);
                JSONObject request = new JSONObject(body);
                String deviceId = request.getString("benten_device_id");
                knownDevice(deviceId).put("token", request.getString("token"));
                return new JSONObject().put("benten_device_id", deviceId);
            }
            case "PUT /v2/devices/register/confirm/":
            case "PUT /v2/devices/admin/confirm/": {
                checkSession(sid);
                JSONObject request = new JSONObject(body);
                String deviceId = request.getString("benten_device_id");
                knownDevice(deviceId);
                responses.add(request.put("confirm", action));
                return new JSONObject().put("benten_device_id", deviceId);
            }
            default:
                throw new Refused(404, "no such resource: " + route);
        }
    }

    private JSONObject routeV1(String route, String body) throws Exception {
        if (!route.equals("POST /ws/index.php?/svc/registerDevice")) {
            throw new Refused(404, "no such resource: " + route);
        }
        JSONObject device = new JSONObject();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            device.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return newDevice(device);
    }

    private JSONObject newDevice(JSONObject device) throws Exception {
        String deviceId = "D" + lastId.incrementAndGet();
        devices.put(deviceId, device.put("benten_device_id", deviceId));
        return new JSONObject().put("benten_device_id", deviceId);
    }

    private void checkSession(String sid) throws Refused {
        if (!sessions.contains(sid)) {
            throw new Refused(403, "unknown session: " + sid);
        }
    }

    private JSONObject knownDevice(String deviceId) throws Refused {
        JSONObject device = devices.get(deviceId);
        if (device == null) {
            throw new Refused(404, "unknown device: " + deviceId);
        }
        return device;
    }

    private static JSONObject error(String message) {
        try {
            return new JSONObject().put("error", message);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
