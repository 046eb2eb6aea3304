// Stand-in for the shop's web services (CDN, shop API, signed storage, database REST) and the pet's AI chat host, over HTTPS on 127.0.0.1:443, and the launcher's pet bridge (plain HTTP).
package standin.web;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.cert.X509Certificate;
import java.time.Instant;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * {@code --data DIR}: {@code cdn/} (the CDN's files), {@code storage/} (files served only for a
 * signed url), {@code db/<table>.json} (database tables), {@code server.json} (the database's anon
 * key, the shop's game tokens) and {@code launcher/jalberen_cosmetics.json} (the pet bridge's port
 * and token). {@code --dir DIR}: the key store, trust store and hosts file, made with keytool on the
 * first start or when the certificate lacks a served name ({@code --prepare}: make them and exit).
 * {@code --port N}: the HTTPS port (443).
 */
public final class WebStandIn {
    public static final String CDN = "cdn.cosmetics.example", SHOP = "shop-portal.example",
            STORAGE = "jalberen.r2.cloudflarestorage.com", DB = "db.cosmetics.example", AI = "text.pollinations.ai", PASSWORD = "changeit";
    private static final List<String> HOSTS = List.of(CDN, SHOP, "www." + SHOP, STORAGE, DB, AI);
    private static final Pattern TAG = Pattern.compile("\\[[A-Z]+\\]");
    private static final long URL_TTL_S = 300;
    private static final Logger LOG = LoggerFactory.getLogger("WebStandIn");

    private final Path data;
    private final JsonObject settings;
    private final byte[] key = new byte[32];
    private final Set<String> granted = ConcurrentHashMap.newKeySet();
    private final Map<String, AtomicInteger> hits = new ConcurrentHashMap<>();
    private final List<JsonObject> events = new ArrayList<>();
    private long seq;
    private HttpsServer https;
    private HttpServer bridge;

    private WebStandIn(Path data) throws IOException {
        this.data = data.toAbsolutePath().normalize();
        settings = read(this.data.resolve("server.json")).getAsJsonObject();
        new java.security.SecureRandom().nextBytes(key);
    }

    public static void main(String[] args) throws Exception {
        Path dir = Path.of(arg(args, "--dir", "target/web"));
        prepare(dir);
        if (List.of(args).contains("--prepare")) return;
        WebStandIn web = start(Path.of(arg(args, "--data", "stubs/data")), dir, Integer.parseInt(arg(args, "--port", "443")));
        Runtime.getRuntime().addShutdownHook(new Thread(web::stop));
    }

    /** Makes the TLS files with keytool when missing or made for fewer names, and the hosts file that maps the names to 127.0.0.1. */
    public static synchronized void prepare(Path dir) throws IOException, InterruptedException {
        Files.createDirectories(dir);
        String ks = dir.resolve("server.p12").toString(), crt = dir.resolve("server.crt").toString();
        Path trust = dir.resolve("truststore.p12");
        if (!names(trust).containsAll(HOSTS)) {
            for (String f : List.of(ks, trust.toString(), trust + ".tmp")) Files.deleteIfExists(Path.of(f));
            keytool("-genkeypair", "-alias", "web", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                    "-dname", "CN=JalbeRen web stand-in", "-ext", "SAN=ip:127.0.0.1,dns:" + String.join(",dns:", HOSTS),
                    "-keystore", ks, "-storetype", "PKCS12", "-storepass", PASSWORD);
            keytool("-exportcert", "-rfc", "-alias", "web", "-keystore", ks, "-storepass", PASSWORD, "-file", crt);
            keytool("-importcert", "-noprompt", "-alias", "web", "-file", crt, "-keystore", trust + ".tmp",
                    "-storetype", "PKCS12", "-storepass", PASSWORD);
            Files.move(Path.of(trust + ".tmp"), trust);
        }
        StringBuilder hosts = new StringBuilder("127.0.0.1 localhost\n");
        for (String h : HOSTS) hosts.append("127.0.0.1 ").append(h).append('\n');
        Files.writeString(dir.resolve("hosts"), hosts);
    }

    /** The names in the trust store's certificate (none when there is no readable one). */
    private static List<String> names(Path trust) {
        List<String> out = new ArrayList<>();
        try (InputStream in = Files.newInputStream(trust)) {
            KeyStore ts = KeyStore.getInstance("PKCS12");
            ts.load(in, PASSWORD.toCharArray());
            for (List<?> san : ((X509Certificate) ts.getCertificate("web")).getSubjectAlternativeNames()) out.add(String.valueOf(san.get(1)));
        } catch (Exception missingOrBroken) {
            out.clear();
        }
        return out;
    }

    private static void keytool(String... args) throws IOException, InterruptedException {
        List<String> cmd = new ArrayList<>(List.of(Path.of(System.getProperty("java.home"), "bin", "keytool").toString()));
        cmd.addAll(List.of(args));
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        if (p.waitFor() != 0) throw new IOException("keytool " + args[0] + " failed: " + out);
    }

    /** Starts the HTTPS server on 127.0.0.1:port and the pet bridge on the launcher config's port. */
    public static WebStandIn start(Path data, Path dir, int port) throws Exception {
        prepare(dir);
        WebStandIn w = new WebStandIn(data);
        JsonObject pet = read(w.data.resolve("launcher/jalberen_cosmetics.json")).getAsJsonObject().getAsJsonObject("petBridge");
        String petToken = pet.get("token").getAsString();
        w.bridge = HttpServer.create(new InetSocketAddress("127.0.0.1", pet.get("port").getAsInt()), 0);
        w.bridge.createContext("/pet/", x -> w.serve(x, () -> w.pet(x, petToken)));
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(dir.resolve("server.p12"))) {
            ks.load(in, PASSWORD.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, PASSWORD.toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        w.https = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        w.https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        w.https.createContext("/", x -> w.serve(x, () -> w.route(x)));
        w.bridge.start();
        w.https.start();
        LOG.info("listening on https://127.0.0.1:{} for {}; pet bridge on http://127.0.0.1:{}", port, HOSTS, pet.get("port"));
        return w;
    }

    public void stop() {
        https.stop(0);
        bridge.stop(0);
    }

    /** Grants the item to the game token's account: the only way past the unpaid purchase check (a test calls it in-process). */
    public void grant(String gameToken, String id) {
        granted.add(gameToken + " " + id);
    }

    /** Requests answered so far for "host/path". */
    public int hits(String hostAndPath) {
        AtomicInteger n = hits.get(hostAndPath);
        return n == null ? 0 : n.get();
    }

    /** A storage url for the file under key, signed at the given second and valid for ttl seconds. */
    public String signedUrl(String key, long date, long ttl) {
        // Unlike real S3-style presigned urls, X-Amz-Date here is epoch seconds rather than a
        // compact ISO timestamp. There are no X-Amz-Algorithm or X-Amz-Credential parameters. The
        // signature is a single HMAC-SHA256 over key, date and ttl, under a key drawn at random
        // for each instance, so urls signed before a restart fail afterwards.
        return "https://" + STORAGE + "/cosmetics/" + key + "?X-Amz-Date=" + date + "&X-Amz-Expires=" + ttl
                + "&X-Amz-Signature=" + hmac(key + "\n" + date + "\n" + ttl);
    }

    private record Reply(int code, String type, byte[] body) {
        static Reply json(int code, JsonElement o) { return new Reply(code, "application/json", o.toString().getBytes(StandardCharsets.UTF_8)); }
        static Reply error(int code, String message) {
            JsonObject o = new JsonObject();
            o.addProperty("error", message);
            return json(code, o);
        }
    }

    private interface Handler { Reply run() throws IOException; }

    private void serve(HttpExchange x, Handler h) throws IOException {
        Reply r;
        try {
            r = h.run();
        } catch (RuntimeException e) { // malformed input: a body that is not the JSON asked for, a bad filter
            r = Reply.error(400, e.getMessage() != null ? e.getMessage() : e.toString());
        }
        String where = host(x) + x.getRequestURI().getPath(), q = x.getRequestURI().getRawQuery();
        hits.computeIfAbsent(where, k -> new AtomicInteger()).incrementAndGet();
        // The database's filters are shown; other queries (cache busters, signatures) are not. Pet polls (every 2 s) are debug.
        if (where.endsWith("/pet/in") && r.code == 200) LOG.debug("GET {} -> 200 ({} bytes)", where, r.body.length);
        else LOG.info("{} {}{} -> {} ({} bytes)", x.getRequestMethod(), where,
                host(x).equals(DB) && q != null ? "?" + URLDecoder.decode(q, StandardCharsets.UTF_8) : "", r.code, r.body.length);
        x.getResponseHeaders().set("Content-Type", r.type);
        x.sendResponseHeaders(r.code, r.body.length == 0 ? -1 : r.body.length);
        try (OutputStream out = x.getResponseBody()) {
            out.write(r.body);
        }
    }

    private Reply route(HttpExchange x) throws IOException {
        String host = host(x), path = x.getRequestURI().getPath(), method = x.getRequestMethod();
        if (host.equals(CDN) && method.equals("GET")) return file(data.resolve("cdn"), path);
        if (host.equals(STORAGE) && method.equals("GET") && path.startsWith("/cosmetics/")) {
            String key = path.substring("/cosmetics/".length());
            // Real S3-compatible storage answers errors with an XML body; this stub sends JSON. It
            // also accepts any X-Amz-Expires, where S3 refuses presigned urls valid for more than
            // seven days.
            return valid(key, query(x)) ? file(data.resolve("storage"), "/" + key) : Reply.error(403, "SignatureDoesNotMatch or expired");
        }
        if ((host.equals(SHOP) || host.equals("www." + SHOP)) && path.equals("/api/cosmetics/url") && method.equals("POST")) return sign(x);
        if (host.equals(DB) && method.equals("GET") && path.startsWith("/rest/v1/")) return table(x, path.substring("/rest/v1/".length()));
        if (host.equals(AI) && method.equals("POST") && path.equals("/openai")) return chat(x);
        return Reply.error(404, "no route for " + method + " " + host + path);
    }

    private static Reply file(Path root, String path) throws IOException {
        Path f = root.resolve(path.substring(1)).normalize();
        if (!f.startsWith(root) || !Files.isRegularFile(f)) return Reply.error(404, "not found: " + path);
        String name = f.getFileName().toString();
        return new Reply(200, name.endsWith(".json") ? "application/json" : name.endsWith(".png") ? "image/png" : "application/octet-stream",
                Files.readAllBytes(f));
    }

    // ---- shop API and storage ----

    /** POST /api/cosmetics/url {"ids":[...]} with the game token: {"items":{id:{"url":...} or {"error":...}}}. */
    private Reply sign(HttpExchange x) throws IOException {
        String token = x.getRequestHeaders().getFirst("X-JalbeRen-Game-Token");
        if (token == null || !settings.getAsJsonObject("gameTokens").has(token)) return Reply.error(401, "invalid game token");
        JsonArray ids = body(x).getAsJsonArray("ids");
        if (ids == null || ids.isEmpty() || ids.size() > 50) throw new IllegalArgumentException("ids: 1 to 50 catalog ids");
        JsonObject items = new JsonObject();
        long now = Instant.now().getEpochSecond();
        for (JsonElement e : ids) {
            String id = e.getAsString(), key = storageKey(id);
            JsonObject o = new JsonObject();
            if (key == null) o.addProperty("error", "not found");
            else if (!paid(token, id)) o.addProperty("error", "not purchased");
            else o.addProperty("url", signedUrl(key, now, URL_TTL_S));
            items.add(id, o);
        }
        JsonObject res = new JsonObject();
        res.add("items", items);
        return Reply.json(200, res);
    }

    /** The purchase check stands unpaid (no payments here): it refuses every item that no grant() let through. */
    private boolean paid(String token, String id) {
        return granted.contains(token + " " + id);
    }

    /** "wings:dragon" → "wings/dragon.bbmodel" (or .png) when storage holds that file, else null. */
    private String storageKey(String id) {
        if (!id.matches("[a-z]+:[a-z0-9][a-z0-9-]{0,60}")) return null;
        for (String ext : List.of(".bbmodel", ".png")) {
            String k = id.replace(':', '/') + ext;
            if (Files.isRegularFile(data.resolve("storage").resolve(k))) return k;
        }
        return null;
    }

    private boolean valid(String key, Map<String, String> q) {
        try {
            long date = Long.parseLong(q.get("X-Amz-Date")), ttl = Long.parseLong(q.get("X-Amz-Expires"));
            long now = Instant.now().getEpochSecond();
            String sig = q.getOrDefault("X-Amz-Signature", "");
            return MessageDigest.isEqual(hmac(key + "\n" + date + "\n" + ttl).getBytes(StandardCharsets.UTF_8), sig.getBytes(StandardCharsets.UTF_8))
                    && date <= now + 60 && now <= date + ttl;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    private String hmac(String text) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key, "HmacSHA256"));
            return HexFormat.of().formatHex(mac.doFinal(text.getBytes(StandardCharsets.UTF_8)));
        } catch (java.security.GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- database REST ----

    /** GET /rest/v1/<table>?select=a,b&col=op.value&or=(col.op.value,...) against db/<table>.json; the anon key is required. */
    private Reply table(HttpExchange x, String name) throws IOException {
        if (!settings.get("anonKey").getAsString().equals(x.getRequestHeaders().getFirst("apikey"))) return Reply.error(401, "No API key found in request");
        Path file = data.resolve("db").resolve(name + ".json");
        if (!name.matches("[a-z_]+") || !Files.isRegularFile(file)) return Reply.error(404, "relation public." + name + " does not exist");
        Map<String, String> q = query(x);
        String select = q.getOrDefault("select", "*");
        JsonArray out = new JsonArray();
        for (JsonElement e : read(file).getAsJsonArray()) {
            JsonObject row = e.getAsJsonObject();
            boolean keep = true;
            for (Map.Entry<String, String> f : q.entrySet()) {
                // Only eq., in.(...) and or=(...) are understood. The database REST this imitates
                // also has operators such as neq, gt, like and is, and parameters such as order
                // and limit. Here those reach test and end as an unsupported-filter 400 instead of
                // being applied.
                if (!f.getKey().equals("select")) keep &= f.getKey().equals("or") ? any(row, f.getValue()) : test(row, f.getKey(), f.getValue());
            }
            if (!keep) continue;
            JsonObject o = new JsonObject();
            // A selected column that a row lacks is silently left out of that row's object, where
            // the real REST interface answers an unknown column with an error.
            for (String col : select.equals("*") ? row.keySet() : List.of(select.split(","))) if (row.has(col)) o.add(col, row.get(col));
            out.add(o);
        }
        return Reply.json(200, out);
    }

    /** or=(col.op.value,...): true when any condition holds for the row. */
    private static boolean any(JsonObject row, String list) {
        if (!list.startsWith("(") || !list.endsWith(")")) throw new IllegalArgumentException("or: expected (condition,...)");
        boolean hit = false;
        for (String c : split(list.substring(1, list.length() - 1))) {
            int dot = c.indexOf('.');
            if (dot < 1) throw new IllegalArgumentException("or: bad condition " + c);
            hit |= test(row, c.substring(0, dot), c.substring(dot + 1));
        }
        return hit;
    }

    /** col=eq.value or col=in.(a,"b",...). */
    private static boolean test(JsonObject row, String col, String filter) {
        // A filter on a column the row lacks gives no match rather than the column-does-not-exist
        // error the real interface returns.
        JsonElement v = row.get(col);
        String value = v != null && v.isJsonPrimitive() ? v.getAsString() : null;
        if (filter.startsWith("eq.")) return filter.substring(3).equals(value);
        if (!filter.startsWith("in.(") || !filter.endsWith(")")) throw new IllegalArgumentException("unsupported filter " + col + "=" + filter);
        for (String s : split(filter.substring(4, filter.length() - 1))) {
            if (s.length() >= 2 && s.startsWith("\"") && s.endsWith("\"")) s = s.substring(1, s.length() - 1);
            if (s.equals(value)) return true;
        }
        return false;
    }

    /** Splits at the commas outside parentheses and double quotes. */
    private static List<String> split(String s) {
        List<String> out = new ArrayList<>();
        int depth = 0, from = 0;
        boolean quoted = false;
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '"') quoted = !quoted;
            else if (!quoted && c == '(') depth++;
            else if (!quoted && c == ')') depth--;
            else if (!quoted && depth == 0 && c == ',') {
                out.add(s.substring(from, i));
                from = i + 1;
            }
        }
        out.add(s.substring(from));
        return out;
    }

    // ---- the pet's AI chat host ----

    /**
     * POST /openai with the OpenAI-style body PetAi.ask builds: {"choices":[{"message":{"role":"assistant","content":...}}]}.
     * No model and nothing canned: the content is computed from the request alone, the last (user) message given back
     * in one Uzbek sentence, then of the system prompt's emotion tags ([TAG] tokens, in order) the one at that message's
     * word count modulo their number. No messages array, or a last message not the user's: 400.
     */
    private static Reply chat(HttpExchange x) throws IOException {
        JsonArray messages = body(x).get("messages") instanceof JsonArray a ? a : new JsonArray();
        JsonObject last = messages.isEmpty() ? null : messages.get(messages.size() - 1).getAsJsonObject();
        String said = last == null ? null : string(last, "content"), system = "";
        if (said == null || !"user".equals(string(last, "role"))) return Reply.error(400, "messages: an array ending with the user's message");
        for (JsonElement m : messages) if ("system".equals(string(m.getAsJsonObject(), "role"))) {
            system = string(m.getAsJsonObject(), "content");
            break;
        }
        List<String> tags = new ArrayList<>();
        for (Matcher m = TAG.matcher(system == null ? "" : system); m.find(); ) tags.add(m.group());
        int words = said.isBlank() ? 0 : said.trim().split("\\s+").length;
        String text = "Sen \u00ab" + said.trim() + "\u00bb deding." + (tags.isEmpty() ? "" : " " + tags.get(words % tags.size()));
        // The reply holds only choices, without the id, model and usage fields that OpenAI-style
        // chat responses also carry.
        return Reply.json(200, JsonParser.parseString("{\"choices\":[{\"message\":{\"role\":\"assistant\",\"content\":" + new JsonPrimitive(text) + "}}]}"));
    }

    private static String string(JsonObject o, String key) {
        return o.get(key) instanceof JsonPrimitive p && p.isString() ? p.getAsString() : null;
    }

    // ---- pet bridge ----

    /** POST /pet/hello|out|bye {server, uuid, nick, ...}; GET /pet/in?since=N: {"seq": last, "events": [out events after N]}. */
    private Reply pet(HttpExchange x, String token) throws IOException {
        if (!token.equals(x.getRequestHeaders().getFirst("X-Pet-Token"))) return Reply.error(401, "bad pet bridge token");
        String path = x.getRequestURI().getPath();
        boolean get = x.getRequestMethod().equals("GET");
        JsonObject res = new JsonObject();
        synchronized (events) {
            if (get && path.equals("/pet/in")) {
                long since = Long.parseLong(query(x).getOrDefault("since", "0"));
                JsonArray list = new JsonArray();
                for (JsonObject e : events) if (e.get("seq").getAsLong() > since) list.add(e);
                res.add("events", list);
            } else if (!get && path.matches("/pet/(hello|out|bye)")) {
                JsonObject ev = body(x);
                for (String k : List.of("server", "uuid", "nick"))
                    if (string(ev, k) == null) throw new IllegalArgumentException("missing " + k);
                if (path.equals("/pet/out")) {
                    ev.addProperty("seq", ++seq);
                    events.add(ev);
                    if (events.size() > 500) events.remove(0);
                } else {
                    LOG.info("pet bridge: {} from {} on {}", path.substring(5), ev.get("nick").getAsString(), ev.get("server").getAsString());
                }
                res.addProperty("ok", true);
            } else {
                return Reply.error(404, "no route for " + x.getRequestMethod() + " " + path);
            }
            res.addProperty("seq", seq);
        }
        return Reply.json(200, res);
    }

    // ---- helpers ----

    private static String host(HttpExchange x) {
        String h = x.getRequestHeaders().getFirst("Host");
        return h == null ? "" : h.replaceFirst(":\\d+$", "").toLowerCase(java.util.Locale.ROOT);
    }

    private static Map<String, String> query(HttpExchange x) {
        Map<String, String> q = new HashMap<>();
        String raw = x.getRequestURI().getRawQuery();
        if (raw != null) for (String kv : raw.split("&")) {
            int eq = kv.indexOf('=');
            if (eq > 0) q.put(URLDecoder.decode(kv.substring(0, eq), StandardCharsets.UTF_8), URLDecoder.decode(kv.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return q;
    }

    private static JsonObject body(HttpExchange x) throws IOException {
        byte[] b = x.getRequestBody().readNBytes(64 * 1024);
        return JsonParser.parseString(new String(b, StandardCharsets.UTF_8)).getAsJsonObject();
    }

    private static JsonElement read(Path file) throws IOException {
        return JsonParser.parseString(Files.readString(file));
    }

    private static String arg(String[] args, String name, String def) {
        for (int i = 0; i + 1 < args.length; i++) if (args[i].equals(name)) return args[i + 1];
        return def;
    }
}
