/*
 * Stand-in for the app's JSON web service and for the newsletter service (MailChimp API 2.0
 * style). It serves content, images and PDFs from data files in stubs/server/data and stores
 * users and newsletter subscriptions in memory while it runs.
 *
 * Paths:
 *   /ws/<name>                       web service (form posts; content endpoints also by GET)
 *   /newsletter/<dc>/2.0/<method>    newsletter service (raw JSON bodies)
 *   /img/<file>, /pdf/<file>         files from data/img and data/pdf
 *
 * "{base}" in a served data file becomes "http://" + the request's Host header.
 *
 * Run from the project root: java stubs/server/standin/StandInServer.java [port] [dataDir]
 * Uses the JDK only and compiles with javac --release 8.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;

public class StandInServer {

    private static final int DEFAULT_PORT = 18080;
    private static final String DEFAULT_DATA_DIR = "stubs/server/data";
    private static final String JSON_TYPE = "application/json; charset=utf-8";
    private static final Pattern EMAIL = Pattern.compile("^[^@\\s]+@[^@\\s]+\\.[^@\\s]+$");

    /** Web service names answered with the file data/<name>.json. */
    private static final Set<String> CONTENT = new HashSet<String>(Arrays.asList(
            "get_news", "get_message", "get_albuns", "get_videos", "get_documents",
            "get_press_releases", "get_wallpapers", "get_links", "get_provincias"));

    /** Web service names that read or change the stored users; POST only. */
    private static final Set<String> ACCOUNT = new HashSet<String>(Arrays.asList(
            "register", "login", "login_face", "recover", "get_user", "set_user"));

    private int port; // the bound port once started
    private final File dataDir;
    private final String apiKey = System.getProperty("standin.apikey", "standin-key");
    private final String listId = System.getProperty("standin.listid", "mpla-news");

    private HttpServer server;
    private ExecutorService executor;

    // In-memory state; every access holds this server's lock.
    private final List<User> users = new ArrayList<User>();
    private final Set<String> subscribers = new HashSet<String>(); // lower-case e-mails on the list
    private int nextLeid = 1;

    private static class User {
        int id;
        String name = "";
        String email = "";
        String password = "";
        String secret = UUID.randomUUID().toString();
        String idFacebook = "";
        String address = "";
        String birthday = "";
        String telephone = "";
        int numberMpla;
        int cidadeId;
    }

    public StandInServer(int port, File dataDir) {
        this.port = port;
        this.dataDir = dataDir;
    }

    public void start() {
        try {
            server = HttpServer.create(new InetSocketAddress(port), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        port = server.getAddress().getPort();
        executor = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "standin-http");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
            server = null;
        }
    }

    /** The port listened on; useful when the server was created with port 0. */
    public int getPort() {
        return port;
    }

    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        File data = new File(args.length > 1 ? args[1] : DEFAULT_DATA_DIR);
        StandInServer s = new StandInServer(port, data);
        s.start();
        System.out.println("StandInServer listening on http://localhost:" + s.getPort()
                + "/ with data from " + data.getAbsolutePath());
    }

    // ---- dispatch ----

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/ws/")) {
                webService(ex, path.substring("/ws/".length()));
            } else if (path.startsWith("/newsletter/")) {
                newsletter(ex, path.substring("/newsletter/".length()));
            } else if (path.startsWith("/img/")) {
                media(ex, "img", path.substring("/img/".length()));
            } else if (path.startsWith("/pdf/")) {
                media(ex, "pdf", path.substring("/pdf/".length()));
            } else {
                sendError(ex, 404, "not found: " + path);
            }
        } catch (IllegalArgumentException e) {
            sendError(ex, 400, String.valueOf(e.getMessage()));
        } catch (Exception e) {
            sendError(ex, 500, String.valueOf(e));
        } finally {
            ex.close();
        }
    }

    // ---- web service ----

    private void webService(HttpExchange ex, String name) throws IOException {
        if (CONTENT.contains(name)) {
            File file = new File(dataDir, name + ".json");
            if (!file.isFile()) {
                sendError(ex, 404, "no data file for " + name);
                return;
            }
            send(ex, 200, JSON_TYPE, withBase(ex, readFile(file)).getBytes(StandardCharsets.UTF_8));
            return;
        }
        if (!ACCOUNT.contains(name)) {
            sendError(ex, 404, "unknown web service: " + name);
            return;
        }
        if (!"POST".equals(ex.getRequestMethod())) {
            sendError(ex, 405, name + " takes a POST");
            return;
        }
        Map<String, String> form = readForm(ex);
        Map<String, Object> reply;
        switch (name) {
            case "register": reply = register(form); break;
            case "login": reply = login(form); break;
            case "login_face": reply = loginFace(form); break;
            case "recover": reply = recover(form); break;
            case "get_user": reply = getUser(form); break;
            default: reply = setUser(form); break; // set_user
        }
        sendJson(ex, reply);
    }

    private synchronized Map<String, Object> register(Map<String, String> f) {
        String email = f.get("email").trim();
        if (email.isEmpty() || userByEmail(email) != null) {
            return obj("status", 1);
        }
        User u = newUser(f.get("name"), email, f.get("password"));
        return obj("status", 0, "user_id", u.id, "secret", u.secret);
    }

    private synchronized Map<String, Object> login(Map<String, String> f) {
        User u = userByEmail(f.get("email").trim());
        if (u == null || !u.password.equals(f.get("password"))) {
            return obj("status", 1);
        }
        return obj("status", 0, "user_id", u.id, "secret", u.secret);
    }

    private synchronized Map<String, Object> loginFace(Map<String, String> f) {
        String idFacebook = f.get("id_facebook").trim();
        String email = f.get("email").trim();
        if (idFacebook.isEmpty()) {
            return obj("status", 1);
        }
        User u = null;
        for (User each : users) {
            if (u == null && each.idFacebook.equals(idFacebook)) {
                u = each;
            }
        }
        if (u == null && !email.isEmpty()) {
            u = userByEmail(email);
        }
        if (u == null) {
            u = newUser(f.get("name"), email, f.get("password"));
        }
        u.idFacebook = idFacebook;
        return obj("status", 0, "user_id", u.id, "secret", u.secret);
    }

    private synchronized Map<String, Object> recover(Map<String, String> f) {
        String email = f.get("email").trim();
        return obj("status", !email.isEmpty() && userByEmail(email) != null ? 0 : 1);
    }

    private synchronized Map<String, Object> getUser(Map<String, String> f) throws IOException {
        User u = userBySecret(f);
        if (u == null) {
            return obj("status", 2);
        }
        // Province and city names come from the provinces data file.
        int provinciaId = 0;
        String provinciaNome = "";
        String cidadeNome = "";
        Object root = Json.parse(readFile(new File(dataDir, "get_provincias.json")));
        for (Object p : list(((Map<?, ?>) root).get("data"))) {
            Map<?, ?> provincia = (Map<?, ?>) p;
            for (Object c : list(provincia.get("cidades"))) {
                Map<?, ?> cidade = (Map<?, ?>) c;
                if (u.cidadeId != 0 && ((Number) cidade.get("id")).intValue() == u.cidadeId) {
                    provinciaId = ((Number) provincia.get("id")).intValue();
                    provinciaNome = (String) provincia.get("nome");
                    cidadeNome = (String) cidade.get("nome");
                }
            }
        }
        Map<String, Object> data = obj("name", u.name, "email", u.email, "address", u.address,
                "birthday", u.birthday, "telephone", u.telephone, "numberMpla", u.numberMpla,
                "provincia_id", provinciaId, "provincia_nome", provinciaNome,
                "cidade_id", u.cidadeId, "cidade_nome", cidadeNome);
        List<Object> array = new ArrayList<Object>();
        array.add(data);
        return obj("status", 0, "data", array);
    }

    private synchronized Map<String, Object> setUser(Map<String, String> f) {
        User u = userBySecret(f);
        if (u == null) {
            return obj("status", 2);
        }
        u.name = f.get("name");
        u.address = f.get("address");
        u.birthday = f.get("birthday");
        u.telephone = f.get("telephone");
        u.numberMpla = toInt(f.get("numberMpla"));
        u.cidadeId = toInt(f.get("cidade_id"));
        u.email = f.get("email").trim();
        return obj("status", 0);
    }

    private User newUser(String name, String email, String password) {
        User u = new User();
        u.id = users.size() + 1;
        u.name = name;
        u.email = email;
        u.password = password;
        users.add(u);
        return u;
    }

    private User userByEmail(String email) {
        for (User u : users) {
            if (u.email.equalsIgnoreCase(email)) {
                return u;
            }
        }
        return null;
    }

    private User userBySecret(Map<String, String> f) {
        int id = toInt(f.get("user_id"));
        for (User u : users) {
            if (u.id == id && u.secret.equals(f.get("secret"))) {
                return u;
            }
        }
        return null;
    }

    // ---- newsletter ----

    private void newsletter(HttpExchange ex, String rest) throws IOException {
        int at = rest.indexOf("/2.0/");
        String method = at < 0 ? "" : rest.substring(at + "/2.0/".length());
        if (!method.equals("lists/subscribe.json") && !method.equals("lists/unsubscribe.json")
                && !method.equals("helper/lists-for-email.json")) {
            sendError(ex, 404, "unknown newsletter method: " + rest);
            return;
        }
        Map<?, ?> body;
        try {
            Object parsed = Json.parse(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8));
            body = parsed instanceof Map ? (Map<?, ?>) parsed : new HashMap<String, Object>();
        } catch (IllegalArgumentException e) {
            sendJson(ex, mcError(-100, "ValidationError", "Invalid JSON body: " + e.getMessage()));
            return;
        }
        sendJson(ex, newsletterReply(method, body));
    }

    private synchronized Object newsletterReply(String method, Map<?, ?> body) {
        if (!apiKey.equals(body.get("apikey"))) {
            return mcError(104, "Invalid_ApiKey", "Invalid API key: " + body.get("apikey"));
        }
        Object emailStruct = body.get("email");
        Object email = emailStruct instanceof Map ? ((Map<?, ?>) emailStruct).get("email") : null;
        if (!(email instanceof String) || !EMAIL.matcher((String) email).matches()) {
            return mcError(-100, "ValidationError", "An email address must contain a single @");
        }
        String key = ((String) email).toLowerCase();

        if (method.equals("helper/lists-for-email.json")) {
            List<Object> lists = new ArrayList<Object>();
            if (subscribers.contains(key)) {
                // The answer is always the one configured list with a fixed web_id of 1 and the
                // name "Newsletter", whereas MailChimp's helper/lists-for-email returns each
                // list's own web_id and name.
                lists.add(obj("id", listId, "web_id", 1, "name", "Newsletter"));
            }
            return lists;
        }
        if (!listId.equals(body.get("id"))) {
            return mcError(200, "List_DoesNotExist", "Invalid list id: " + body.get("id"));
        }
        if (method.equals("lists/subscribe.json")) {
            if (subscribers.contains(key)) {
                return mcError(214, "List_AlreadySubscribed", email + " is already subscribed to the list.");
            }
            // The address joins the list at once; MailChimp API 2.0 subscribes with double opt-in
            // by default, so there the address stays pending until the confirmation e-mail is
            // answered.
            subscribers.add(key);
            // The euid here is computed from the lower-cased address's hash code as ten hex
            // digits, not issued per list member as MailChimp's is.
            String euid = String.format("%010x", key.hashCode() & 0xffffffffL);
            return obj("email", email, "euid", euid, "leid", String.valueOf(nextLeid++));
        }
        // lists/unsubscribe.json
        if (!subscribers.remove(key)) {
            return mcError(215, "List_NotSubscribed", email + " is not subscribed to the list.");
        }
        return obj("complete", true);
    }

    private static Map<String, Object> mcError(int code, String name, String message) {
        return obj("status", "error", "code", code, "name", name, "error", message);
    }

    // ---- media ----

    private void media(HttpExchange ex, String dir, String name) throws IOException {
        File file = new File(new File(dataDir, dir), name);
        if (name.isEmpty() || name.contains("..") || name.contains("/") || name.contains("\\") || !file.isFile()) {
            sendError(ex, 404, "no such file: " + dir + "/" + name);
            return;
        }
        String lower = name.toLowerCase();
        String type = lower.endsWith(".png") ? "image/png"
                : lower.endsWith(".jpg") || lower.endsWith(".jpeg") ? "image/jpeg"
                : lower.endsWith(".pdf") ? "application/pdf"
                : "application/octet-stream";
        try (InputStream in = new FileInputStream(file)) {
            send(ex, 200, type, readAll(in));
        }
    }

    // ---- helpers ----

    /** Form fields from the query string and a url-encoded body; missing fields read as "". */
    private static Map<String, String> readForm(HttpExchange ex) throws IOException {
        Map<String, String> form = new HashMap<String, String>() {
            @Override
            public String get(Object key) {
                String v = super.get(key);
                return v == null ? "" : v;
            }
        };
        String query = ex.getRequestURI().getRawQuery();
        String body = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
        for (String text : new String[] {query == null ? "" : query, body}) {
            for (String pair : text.split("&")) {
                if (pair.isEmpty()) {
                    continue;
                }
                int eq = pair.indexOf('=');
                form.put(decode(eq < 0 ? pair : pair.substring(0, eq)), decode(eq < 0 ? "" : pair.substring(eq + 1)));
            }
        }
        return form;
    }

    private static String decode(String s) throws UnsupportedEncodingException {
        return URLDecoder.decode(s, "UTF-8");
    }

    private String withBase(HttpExchange ex, String text) {
        String host = ex.getRequestHeaders().getFirst("Host");
        return text.replace("{base}", "http://" + (host != null ? host : "localhost:" + getPort()));
    }

    private static String readFile(File file) throws IOException {
        try (InputStream in = new FileInputStream(file)) {
            return new String(readAll(in), StandardCharsets.UTF_8);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static int toInt(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static List<?> list(Object o) {
        return o instanceof List ? (List<?>) o : new ArrayList<Object>();
    }

    /** An ordered map from alternating keys and values. */
    private static Map<String, Object> obj(Object... keysAndValues) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            m.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return m;
    }

    private static void sendJson(HttpExchange ex, Object value) throws IOException {
        send(ex, 200, JSON_TYPE, Json.write(value).getBytes(StandardCharsets.UTF_8));
    }

    private static void sendError(HttpExchange ex, int code, String message) throws IOException {
        send(ex, code, JSON_TYPE, Json.write(obj("status", code, "error", message)).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        ex.getResponseBody().write(body);
    }

    // ---- JSON ----

    /** Minimal JSON: objects become LinkedHashMaps, arrays ArrayLists, integers Longs. */
    static final class Json {
        private final String s;
        private int i;

        private Json(String s) {
            this.s = s;
        }

        static Object parse(String text) {
            Json p = new Json(text);
            p.skipSpace();
            Object value = p.value();
            p.skipSpace();
            if (p.i != text.length()) {
                throw p.error("unexpected text");
            }
            return value;
        }

        private Object value() {
            if (i >= s.length()) {
                throw error("unexpected end");
            }
            char c = s.charAt(i);
            if (c == '{') {
                return object();
            } else if (c == '[') {
                return array();
            } else if (c == '"') {
                return string();
            } else if (s.startsWith("true", i)) {
                i += 4;
                return Boolean.TRUE;
            } else if (s.startsWith("false", i)) {
                i += 5;
                return Boolean.FALSE;
            } else if (s.startsWith("null", i)) {
                i += 4;
                return null;
            }
            return number();
        }

        private Map<String, Object> object() {
            Map<String, Object> m = new LinkedHashMap<String, Object>();
            i++;
            skipSpace();
            if (at('}')) {
                i++;
                return m;
            }
            while (true) {
                skipSpace();
                if (!at('"')) {
                    throw error("expected a key");
                }
                String key = string();
                skipSpace();
                expect(':');
                skipSpace();
                m.put(key, value());
                skipSpace();
                if (at(',')) {
                    i++;
                } else {
                    expect('}');
                    return m;
                }
            }
        }

        private List<Object> array() {
            List<Object> a = new ArrayList<Object>();
            i++;
            skipSpace();
            if (at(']')) {
                i++;
                return a;
            }
            while (true) {
                skipSpace();
                a.add(value());
                skipSpace();
                if (at(',')) {
                    i++;
                } else {
                    expect(']');
                    return a;
                }
            }
        }

        private String string() {
            StringBuilder b = new StringBuilder();
            i++; // opening quote
            while (true) {
                if (i >= s.length()) {
                    throw error("unterminated string");
                }
                char c = s.charAt(i++);
                if (c == '"') {
                    return b.toString();
                }
                if (c != '\\') {
                    b.append(c);
                    continue;
                }
                char e = i < s.length() ? s.charAt(i++) : ' ';
                switch (e) {
                    case '"': b.append('"'); break;
                    case '\\': b.append('\\'); break;
                    case '/': b.append('/'); break;
                    case 'b': b.append('\b'); break;
                    case 'f': b.append('\f'); break;
                    case 'n': b.append('\n'); break;
                    case 'r': b.append('\r'); break;
                    case 't': b.append('\t'); break;
                    case 'u':
                        if (i + 4 > s.length()) {
                            throw error("bad \\u escape");
                        }
                        b.append((char) Integer.parseInt(s.substring(i, i + 4), 16));
                        i += 4;
                        break;
                    default:
                        throw error("bad escape");
                }
            }
        }

        private Number number() {
            int start = i;
            while (i < s.length() && "+-0123456789.eE".indexOf(s.charAt(i)) >= 0) {
                i++;
            }
            String t = s.substring(start, i);
            if (t.isEmpty()) {
                throw error("unexpected character");
            }
            try {
                return t.matches("-?\\d{1,18}") ? (Number) Long.parseLong(t) : (Number) Double.parseDouble(t);
            } catch (NumberFormatException e) {
                throw error("bad number");
            }
        }

        private boolean at(char c) {
            return i < s.length() && s.charAt(i) == c;
        }

        private void expect(char c) {
            if (!at(c)) {
                throw error("expected '" + c + "'");
            }
            i++;
        }

        private void skipSpace() {
            while (i < s.length() && Character.isWhitespace(s.charAt(i))) {
                i++;
            }
        }

        private IllegalArgumentException error(String message) {
            return new IllegalArgumentException("JSON: " + message + " at " + i);
        }

        static String write(Object value) {
            StringBuilder b = new StringBuilder();
            write(value, b);
            return b.toString();
        }

        private static void write(Object v, StringBuilder b) {
            if (v == null) {
                b.append("null");
            } else if (v instanceof Map) {
                b.append('{');
                boolean first = true;
                for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
                    if (!first) {
                        b.append(',');
                    }
                    first = false;
                    quote(String.valueOf(e.getKey()), b);
                    b.append(':');
                    write(e.getValue(), b);
                }
                b.append('}');
            } else if (v instanceof List) {
                b.append('[');
                boolean first = true;
                for (Object item : (List<?>) v) {
                    if (!first) {
                        b.append(',');
                    }
                    first = false;
                    write(item, b);
                }
                b.append(']');
            } else if (v instanceof Number || v instanceof Boolean) {
                b.append(v);
            } else {
                quote(v.toString(), b);
            }
        }

        private static void quote(String s, StringBuilder b) {
            b.append('"');
            for (int k = 0; k < s.length(); k++) {
                char c = s.charAt(k);
                switch (c) {
                    case '"': b.append("\\\""); break;
                    case '\\': b.append("\\\\"); break;
                    case '\n': b.append("\\n"); break;
                    case '\r': b.append("\\r"); break;
                    case '\t': b.append("\\t"); break;
                    default:
                        if (c < 0x20) {
                            b.append(String.format("\\u%04x", (int) c));
                        } else {
                            b.append(c);
                        }
                }
            }
            b.append('"');
        }
    }
}
