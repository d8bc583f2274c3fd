/*
 * A small stand-in for the device server the attendance app syncs with, which cannot be had here.
 *
 * It speaks the app's protocol: the app POSTs a JSON object to <address>/api/dvc/<endpoint> and
 * reads a JSON object back. The endpoints are sh (say hello), getusr (download employees),
 * getlic (licence; always refused here), upldusr (upload an employee) and upldtran (upload a
 * punch). Every answer carries ec ("0" = success) and em. State lives in memory and is seeded
 * from a JSON file:
 *
 *   {"devices":   [{"did": "...", "active": true, "commands": [{"cmd": "7", "itrt": "30"}]}],
 *    "employees": [{"pid": "101", "en": "...", "eml": "...", "pt": "", "iso1": "...", ...}]}
 *
 * Start from the command line with: java devserver.DeviceServer <port> <seed.json>
 */
package devserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DeviceServer {

    /** Employees handed out per getusr answer. */
    public static final int BATCH_SIZE = 5;

    /** Say-hello response keys a queued command may carry besides cmd. */
    private static final Set<String> COMMAND_FIELDS =
            Set.of("adl", "ifu", "intt", "isloc", "itrt", "lav", "su");

    private static final String PREFIX = "/api/dvc/";

    /** An employee as the app's User model has it; Gson writes these field names as keys. */
    public static class Employee {
        public String pid, en, eml, pt, iso1, iso2, ics1, ics2;

        Employee copy() {
            Employee e = new Employee();
            e.pid = pid; e.en = en; e.eml = eml; e.pt = pt;
            e.iso1 = iso1; e.iso2 = iso2; e.ics1 = ics1; e.ics2 = ics2;
            return e;
        }
    }

    /** One recorded punch from upldtran. */
    public record Punch(String pid, String did, String iot, String loc, String ladd) { }

    private static class Device {
        final String did;
        boolean active = true;
        final Deque<Map<String, String>> commands = new ArrayDeque<>();
        Map<String, String> lastHello;
        final Set<String> received = new HashSet<>();

        Device(String did) {
            this.did = did;
        }
    }

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final int requestedPort;
    private final Map<String, Device> devices = new LinkedHashMap<>();
    private final Map<String, Employee> employees = new LinkedHashMap<>();
    private final List<Punch> punches = new ArrayList<>();
    private HttpServer server;

    /** port 0 picks any free port; seedJson may be null for an empty server. */
    public DeviceServer(int port, Path seedJson) {
        this.requestedPort = port;
        if (seedJson != null) {
            try {
                loadSeed(JsonParser.parseString(Files.readString(seedJson)).getAsJsonObject());
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
    }

    private void loadSeed(JsonObject seed) {
        if (seed.has("devices")) {
            for (JsonElement el : seed.getAsJsonArray("devices")) {
                JsonObject o = el.getAsJsonObject();
                Device d = new Device(o.get("did").getAsString());
                d.active = !o.has("active") || o.get("active").getAsBoolean();
                if (o.has("commands")) {
                    for (JsonElement c : o.getAsJsonArray("commands")) {
                        JsonObject co = c.getAsJsonObject();
                        Map<String, String> fields = new LinkedHashMap<>();
                        for (String key : co.keySet()) {
                            fields.put(key, co.get(key).getAsString());
                        }
                        d.commands.add(commandOf(fields.remove("cmd"), fields));
                    }
                }
                devices.put(d.did, d);
            }
        }
        if (seed.has("employees")) {
            for (JsonElement el : seed.getAsJsonArray("employees")) {
                Employee e = gson.fromJson(el, Employee.class);
                employees.put(e.pid, e);
            }
        }
    }

    // ---- lifecycle ----

    public synchronized void start() {
        try {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), requestedPort), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        server.createContext("/", this::handle);
        server.start();
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    /** The bound port (after start), else the port asked for. */
    public synchronized int port() {
        return server != null ? server.getAddress().getPort() : requestedPort;
    }

    // ---- state access for tests ----

    public synchronized List<Punch> punches() {
        return new ArrayList<>(punches);
    }

    /** A copy of the employee, or null. */
    public synchronized Employee employee(String pid) {
        Employee e = employees.get(pid);
        return e == null ? null : e.copy();
    }

    /** The fields of the device's last say-hello request, or null if none yet / unknown did. */
    public synchronized Map<String, String> lastHello(String did) {
        Device d = devices.get(did);
        return d == null || d.lastHello == null ? null : new LinkedHashMap<>(d.lastHello);
    }

    /** Employee ids the device has confirmed receiving (via ppid). */
    public synchronized Set<String> receivedBy(String did) {
        Device d = device(did);
        return new HashSet<>(d.received);
    }

    /** Queues a command for the device's next say-hello; fields are e.g. itrt, intt, su, lav, ifu, adl. */
    public synchronized void queueCommand(String did, String cmd, Map<String, String> fields) {
        device(did).commands.add(commandOf(cmd, fields));
    }

    public synchronized void setActive(String did, boolean active) {
        device(did).active = active;
    }

    private Device device(String did) {
        Device d = devices.get(did);
        if (d == null) {
            throw new IllegalArgumentException("unknown device " + did);
        }
        return d;
    }

    private static Map<String, String> commandOf(String cmd, Map<String, String> fields) {
        if (cmd == null || cmd.isBlank()) {
            throw new IllegalArgumentException("command without cmd");
        }
        Map<String, String> c = new LinkedHashMap<>();
        c.put("cmd", cmd);
        for (Map.Entry<String, String> f : fields.entrySet()) {
            if (!COMMAND_FIELDS.contains(f.getKey())) {
                throw new IllegalArgumentException("not a say-hello field: " + f.getKey());
            }
            c.put(f.getKey(), f.getValue());
        }
        return c;
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        try (ex) {
            String path = ex.getRequestURI().getPath();
            String endpoint = path.startsWith(PREFIX) ? path.substring(PREFIX.length()) : "";
            if (!Set.of("sh", "getusr", "getlic", "upldusr", "upldtran").contains(endpoint)) {
                send(ex, 404, error("404", "No such endpoint: " + path));
                return;
            }
            if (!"POST".equals(ex.getRequestMethod())) {
                send(ex, 405, error("405", "POST only"));
                return;
            }
            JsonObject req;
            try {
                String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                req = JsonParser.parseString(body).getAsJsonObject();
            } catch (RuntimeException e) {
                send(ex, 400, error("1", "Request body is not a JSON object"));
                return;
            }
            JsonObject res;
            try {
                res = switch (endpoint) {
                    case "sh" -> sayHello(req);
                    case "getusr" -> downloadUsers(req);
                    case "getlic" -> error("1", "Licence refused");
                    case "upldusr" -> uploadUser(req);
                    default -> uploadTransaction(req);
                };
            } catch (RuntimeException e) {
                send(ex, 500, error("1", "Server error: " + e));
                return;
            }
            send(ex, 200, res);
        }
    }

    private void send(HttpExchange ex, int status, JsonObject body) throws IOException {
        byte[] bytes = gson.toJson(body).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static JsonObject error(String ec, String em) {
        JsonObject o = new JsonObject();
        o.addProperty("ec", ec);
        o.addProperty("em", em);
        return o;
    }

    private static JsonObject ok() {
        return error("0", "Success");
    }

    private static String str(JsonObject req, String key) {
        JsonElement el = req.get(key);
        return el != null && el.isJsonPrimitive() ? el.getAsString() : null;
    }

    private static boolean blank(String s) {
        return s == null || s.isBlank();
    }

    private static JsonObject unknownDevice() {
        return error("-5", "Device not registered");
    }

    // ---- endpoints ----

    private synchronized JsonObject sayHello(JsonObject req) {
        Device d = devices.get(str(req, "did"));
        if (d == null) {
            return unknownDevice();
        }
        Map<String, String> hello = new LinkedHashMap<>();
        for (String key : req.keySet()) {
            hello.put(key, str(req, key));
        }
        d.lastHello = hello;

        JsonObject res = ok();
        if (!d.active) {
            res.addProperty("cmd", "1");
        } else if (d.commands.isEmpty()) {
            res.addProperty("cmd", "0");
        } else {
            d.commands.poll().forEach(res::addProperty);
        }
        return res;
    }

    /**
     * ppid is "0" on a first request, otherwise the ids received last time, comma-joined
     * ("12,15"), or a single id; "-6" reports the engine's user limit. Ids that name an employee
     * are marked received for this device; the rest are ignored.
     */
    private synchronized JsonObject downloadUsers(JsonObject req) {
        Device d = devices.get(str(req, "did"));
        if (d == null) {
            return unknownDevice();
        }
        String ppid = str(req, "ppid");
        if (ppid != null) {
            for (String pid : ppid.split(",")) {
                pid = pid.trim();
                if (employees.containsKey(pid)) {
                    d.received.add(pid);
                }
            }
        }
        List<Employee> batch = new ArrayList<>();
        for (Employee e : employees.values()) {
            if (batch.size() == BATCH_SIZE) {
                break;
            }
            if (!d.received.contains(e.pid)) {
                batch.add(e);
            }
        }
        JsonObject res = ok();
        res.add("ul", gson.toJsonTree(batch));
        return res;
    }

    /** Stores or replaces the employee; other devices will receive the new version again. */
    private synchronized JsonObject uploadUser(JsonObject req) {
        Employee e = gson.fromJson(req, Employee.class);
        if (blank(e.pid)) {
            return error("1", "Missing pid");
        }
        employees.put(e.pid, e);
        String did = str(req, "did");
        for (Device d : devices.values()) {
            if (d.did.equals(did)) {
                d.received.add(e.pid);
            } else {
                d.received.remove(e.pid);
            }
        }
        return ok();
    }

    private synchronized JsonObject uploadTransaction(JsonObject req) {
        Punch p = new Punch(str(req, "pid"), str(req, "did"), str(req, "iot"), str(req, "loc"), str(req, "ladd"));
        if (blank(p.pid())) {
            return error("1", "Missing pid");
        }
        if (blank(p.iot())) {
            return error("1", "Missing iot");
        }
        punches.add(p);
        return ok();
    }

    public static void main(String[] args) {
        if (args.length != 2) {
            System.err.println("usage: java devserver.DeviceServer <port> <seed.json>");
            System.exit(2);
        }
        DeviceServer s = new DeviceServer(Integer.parseInt(args[0]), Path.of(args[1]));
        s.start();
        System.out.println("Device server at http://127.0.0.1:" + s.port() + PREFIX);
    }
}
