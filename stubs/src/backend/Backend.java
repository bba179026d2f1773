// Stand-in for the app's backend server, which can't be had: one in-memory HTTP server that answers
// every path the app posts to, from what the app sent and what it stored, in the app's wire format.
package backend;

import com.garrono.tusousou.utils.Constant;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Starts the stand-in server once per JVM: on the address of Constant.getServiceUrl(), and on
 * 127.0.0.1:80 / :443 for the fixed hosts the app names (a hosts file maps them to 127.0.0.1).
 * Paths on those hosts route by their tail ("/user/publishPro2", "/AliPay/App", ...).
 */
public final class Backend {

    /** One endpoint: reads the request, answers from the state. */
    interface Handler {
        Ans handle(Req r) throws Exception;
    }

    static final Gson GSON = new Gson();
    static final Random RANDOM = new Random();
    /** The routing table: path (or path tail, for the fixed hosts) to handler. */
    static final Map<String, Handler> ROUTES = new LinkedHashMap<>();
    static State S;

    private static final List<HttpServer> servers = new ArrayList<>();
    /**
     * The app's classes may be loaded more than once in a JVM (a Robolectric sandbox, the plain
     * class path); these JVM-wide names keep it to one server: a system property says it runs and
     * where, the SMS log is kept in system properties, and an interned literal is the lock.
     */
    private static final String RUNNING = "backend.standin.running";
    static final String SMS = "backend.standin.sms.";
    private static final Object JVM_LOCK = "backend.standin.lock";
    private static final String STOP_PATH = "/_backend/stop";

    static {
        Users.register(ROUTES);
        Orders.register(ROUTES);
        Mall.register(ROUTES);
        Wallet.register(ROUTES);
    }

    private Backend() {
    }

    public static void start() {
        synchronized (JVM_LOCK) {
            if (System.getProperty(RUNNING) != null) {
                return;
            }
            try {
                synchronized (Backend.class) {
                    S = new State(loadData());
                }
                URI uri = URI.create(serviceUrl());
                int port = uri.getPort() == -1 ? 80 : uri.getPort();
                serve(HttpServer.create(new InetSocketAddress(uri.getHost(), port), 0));
                if (port != 80) {
                    try {
                        serve(HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0));
                    } catch (Exception e) {
                        System.out.println("[backend] can't listen on 127.0.0.1:80: " + e);
                    }
                }
                try {
                    HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
                    https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
                    serve(https);
                } catch (Exception e) {
                    System.out.println("[backend] can't listen on 127.0.0.1:443: " + e);
                }
                System.setProperty(RUNNING, serviceUrl());
                System.out.println("[backend] listening on " + serviceUrl());
            } catch (Exception e) {
                stopHere();
                throw new IllegalStateException("backend stand-in could not start", e);
            }
        }
    }

    /** Stops every listener (wherever in this JVM it was started); the next start() begins afresh. */
    public static void stop() {
        synchronized (JVM_LOCK) {
            String url = System.getProperty(RUNNING);
            if (!servers.isEmpty() || url == null) {
                stopHere();
                return;
            }
            try {
                java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(url + STOP_PATH).openConnection();
                c.setRequestMethod("POST");
                c.getResponseCode();
                URI uri = URI.create(url);
                for (int i = 0; i < 60; i++) {
                    try (java.net.Socket probe = new java.net.Socket(uri.getHost(), uri.getPort() == -1 ? 80 : uri.getPort())) {
                        Thread.sleep(50);
                    }
                }
            } catch (Exception stopped) {
                // connection refused: the listener is gone
            }
            System.clearProperty(RUNNING);
        }
    }

    private static void stopHere() {
        for (HttpServer s : servers) {
            s.stop(0);
        }
        servers.clear();
        for (String k : System.getProperties().stringPropertyNames()) {
            if (k.startsWith(SMS)) {
                System.clearProperty(k);
            }
        }
        System.clearProperty(RUNNING);
    }

    /** The last SMS code sent to a phone (the gateway's log shows the same), or null. */
    public static String lastCode(String phone) {
        return System.getProperty(SMS + phone);
    }

    static String serviceUrl() {
        return Constant.getServiceUrl();
    }

    private static void serve(HttpServer s) {
        s.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) {
                exchange(ex);
            }
        });
        s.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend");
            t.setDaemon(true);
            return t;
        }));
        // The dispatcher thread takes its daemon flag from the thread that starts the server, so a
        // daemon thread starts it: the stand-in never keeps the JVM alive.
        Thread starter = new Thread(s::start);
        starter.setDaemon(true);
        starter.start();
        try {
            starter.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        servers.add(s);
    }

    private static SSLContext sslContext() throws Exception {
        String file = System.getProperty("javax.net.ssl.trustStore");
        char[] pass = System.getProperty("javax.net.ssl.trustStorePassword", "changeit").toCharArray();
        if (file == null) {
            throw new IllegalStateException("no javax.net.ssl.trustStore keystore given");
        }
        KeyStore ks = KeyStore.getInstance(KeyStore.getDefaultType());
        try (InputStream in = new FileInputStream(file)) {
            ks.load(in, pass);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pass);
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);
        return ctx;
    }

    private static JsonObject loadData() throws Exception {
        try (InputStream in = Backend.class.getResourceAsStream("/backend-data.json")) {
            if (in == null) {
                throw new IllegalStateException("backend-data.json is not on the class path");
            }
            return JsonParser.parseReader(new InputStreamReader(in, "UTF-8")).getAsJsonObject();
        }
    }

    // ---------------------------------------------------------------- one exchange

    private static void exchange(HttpExchange ex) {
        try {
            String path = ex.getRequestURI().getPath();
            byte[] body = readAll(ex.getRequestBody());
            if ("GET".equals(ex.getRequestMethod())) {
                State.Upload file;
                synchronized (Backend.class) {
                    file = S.files.get(path);
                }
                if (file != null) {
                    send(ex, 200, file.type, file.bytes);
                } else if (path.equals(State.text(S.obj("version"), "url"))) {
                    // the release package the version check offers (a stand-in: not an installable package)
                    send(ex, 200, "application/vnd.android.package-archive", ("tusousou " + State.text(S.obj("version"), "name")).getBytes("UTF-8"));
                } else if (Wallet.qrImage(path) != null) {
                    send(ex, 200, "image/png", Wallet.qrImage(path));
                } else if (path.endsWith(".html")) {
                    send(ex, 200, "text/html; charset=UTF-8", Wallet.html(path).getBytes("UTF-8"));
                } else {
                    send(ex, 404, "text/plain", "not found".getBytes("UTF-8"));
                }
                return;
            }
            if (path.equals(STOP_PATH) && ex.getRemoteAddress().getAddress().isLoopbackAddress()) {
                send(ex, 200, "text/plain", "stopping".getBytes("UTF-8"));
                new Thread(Backend::stopHere).start();
                return;
            }
            Handler h = route(path);
            if (h == null) {
                System.out.println("[backend] no endpoint " + path);
                send(ex, 404, "text/plain", ("no endpoint " + path).getBytes("UTF-8"));
                return;
            }
            Req r = new Req(path, ex.getRequestHeaders().getFirst("Content-Type"), body);
            Ans a;
            synchronized (Backend.class) {
                try {
                    Orders.sweep();
                    a = h.handle(r);
                } catch (Exception e) {
                    e.printStackTrace(System.out);
                    a = fail("9999", "服务器繁忙，请稍后再试");
                }
            }
            JsonObject o = new JsonObject();
            o.addProperty("code", a.code);
            o.addProperty("msg", a.msg);
            o.add("data", a.data == null ? new com.google.gson.JsonPrimitive("") : GSON.toJsonTree(a.data));
            String json = GSON.toJson(o);
            if (a.plain) {
                send(ex, 200, "application/json; charset=UTF-8", json.getBytes("UTF-8"));
            } else {
                send(ex, 200, "text/plain; charset=UTF-8",
                        URLEncoder.encode(json, "UTF-8").replace("+", "%20").getBytes("UTF-8"));
            }
        } catch (Throwable t) {
            t.printStackTrace();
            try {
                send(ex, 500, "text/plain", String.valueOf(t).getBytes("UTF-8"));
            } catch (Exception ignored) {
            }
        }
    }

    /** The exact path, else the longest route that the path ends with. */
    static Handler route(String path) {
        Handler h = ROUTES.get(path);
        if (h != null) {
            return h;
        }
        String best = null;
        for (String k : ROUTES.keySet()) {
            if (path.endsWith(k) && (best == null || k.length() > best.length())) {
                best = k;
            }
        }
        return best == null ? null : ROUTES.get(best);
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws Exception {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    static byte[] readAll(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    // ---------------------------------------------------------------- request and answer

    /** A request: its form fields, its files (multipart), and the params JSON. */
    static final class Req {
        final String path;
        final Map<String, String> form = new LinkedHashMap<>();
        final Map<String, State.Upload> files = new LinkedHashMap<>();
        final JsonObject p;

        Req(String path, String type, byte[] body) throws Exception {
            this.path = path;
            if (type != null && type.startsWith("multipart/form-data")) {
                multipart(type.substring(type.indexOf("boundary=") + 9).replace("\"", ""), body);
            } else {
                for (String pair : new String(body, "UTF-8").split("&")) {
                    int eq = pair.indexOf('=');
                    if (eq > 0) {
                        form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                    }
                }
            }
            JsonObject params = new JsonObject();
            String s = form.get("params");
            if (s != null && !s.trim().isEmpty()) {
                try {
                    JsonElement e = JsonParser.parseString(s);
                    if (e.isJsonObject()) {
                        params = e.getAsJsonObject();
                    }
                } catch (Exception ignored) {
                }
            }
            p = params;
        }

        private void multipart(String boundary, byte[] body) throws Exception {
            byte[] delim = ("--" + boundary).getBytes("UTF-8");
            int pos = indexOf(body, delim, 0);
            while (pos >= 0) {
                int start = pos + delim.length;
                if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                    break;
                }
                start += 2; // CRLF
                int headEnd = indexOf(body, "\r\n\r\n".getBytes("UTF-8"), start);
                int next = indexOf(body, delim, headEnd);
                if (headEnd < 0 || next < 0) {
                    break;
                }
                String head = new String(body, start, headEnd - start, "UTF-8");
                byte[] content = java.util.Arrays.copyOfRange(body, headEnd + 4, next - 2);
                String name = headerParam(head, "name");
                String filename = headerParam(head, "filename");
                if (filename != null) {
                    String ct = "application/octet-stream";
                    for (String line : head.split("\r\n")) {
                        if (line.toLowerCase(Locale.ROOT).startsWith("content-type:")) {
                            ct = line.substring(13).trim();
                        }
                    }
                    String key = name;
                    for (int i = 2; files.containsKey(key); i++) {
                        key = name + i;
                    }
                    files.put(key, new State.Upload(filename, ct, content));
                } else if (name != null) {
                    form.put(name, new String(content, "UTF-8"));
                }
                pos = next;
            }
        }

        private static String headerParam(String head, String key) {
            java.util.regex.Matcher m = java.util.regex.Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(head);
            return m.find() ? m.group(1) : null;
        }

        private static int indexOf(byte[] a, byte[] b, int from) {
            outer:
            for (int i = Math.max(from, 0); i <= a.length - b.length; i++) {
                for (int j = 0; j < b.length; j++) {
                    if (a[i + j] != b[j]) {
                        continue outer;
                    }
                }
                return i;
            }
            return -1;
        }

        /** A params member as text ("" when absent or null). */
        String str(String key) {
            JsonElement e = p.get(key);
            return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
        }

        int integer(String key, int def) {
            try {
                return (int) Double.parseDouble(str(key).trim());
            } catch (Exception e) {
                return def;
            }
        }

        double num(String key) {
            return State.parse(str(key));
        }

        /** A form field (uploads, and the extra userId/accessToken fields) as text. */
        String field(String key) {
            String v = form.get(key);
            return v == null ? "" : v;
        }

        /** The user named by the params' userId, or by the form field userId. */
        State.User user() {
            String id = str("userId");
            if (id.isEmpty()) {
                id = field("userId");
            }
            return S.users.get(id);
        }
    }

    /** An answer: code, message and data; plain answers are not URL-encoded. */
    static final class Ans {
        final String code;
        final String msg;
        final Object data;
        boolean plain;

        Ans(String code, String msg, Object data) {
            this.code = code;
            this.msg = msg;
            this.data = data;
        }

        Ans plain() {
            plain = true;
            return this;
        }
    }

    static Ans ok(String msg, Object data) {
        return new Ans("0000", msg, data);
    }

    static Ans ok(Object data) {
        return new Ans("0000", "成功", data);
    }

    static Ans fail(String code, String msg) {
        return new Ans(code, msg, null);
    }

    /** "0001": the request can't be carried out, with the reason. */
    static Ans fail(String msg) {
        return new Ans("0001", msg, null);
    }

    static Ans noUser() {
        return fail("0002", "用户不存在，请重新登录");
    }

    /** A page of a list, as {listField, pageNo, pageSize, count, extra...} of the given bean class. */
    static <T> T page(Class<T> c, String listField, List<?> all, Req r, Object... extra) {
        int pageNo = Math.max(1, r.integer("pageNo", 1));
        int pageSize = r.integer("pageSize", 10);
        if (pageSize <= 0) {
            pageSize = 10;
        }
        int from = Math.min(all.size(), (pageNo - 1) * pageSize);
        int to = Math.min(all.size(), from + pageSize);
        Map<String, Object> kv = m(extra);
        kv.put(listField, new ArrayList<>(all.subList(from, to)));
        kv.put("pageNo", pageNo);
        kv.put("pageSize", pageSize);
        kv.put("count", all.size());
        return c.cast(fill(c, kv));
    }

    // ---------------------------------------------------------------- the app's beans

    /** A map of key/value pairs, for nested beans and for data the app reads as raw JSON. */
    static Map<String, Object> m(Object... kv) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            map.put((String) kv[i], kv[i + 1]);
        }
        return map;
    }

    /**
     * One of the app's bean classes, its fields set by name (nested beans and list elements may
     * be given as maps). A name the class lacks is an error, so the names always match the app.
     * Text left unset is "" and lists left unset are empty, as the screens expect.
     */
    static <T> T bean(Class<T> c, Object... kv) {
        return c.cast(fill(c, m(kv)));
    }

    private static Object fill(Class<?> c, Map<String, Object> values) {
        try {
            Object o = instance(c);
            Map<String, Field> fields = new HashMap<>();
            for (Class<?> k = c; k != null && k != Object.class; k = k.getSuperclass()) {
                for (Field f : k.getDeclaredFields()) {
                    if (!Modifier.isStatic(f.getModifiers()) && !f.isSynthetic() && !fields.containsKey(f.getName())) {
                        f.setAccessible(true);
                        fields.put(f.getName(), f);
                    }
                }
            }
            for (Map.Entry<String, Object> e : values.entrySet()) {
                Field f = fields.get(e.getKey());
                if (f == null) {
                    throw new IllegalArgumentException(c.getName() + " has no field " + e.getKey());
                }
                f.set(o, convert(e.getValue(), f.getGenericType()));
            }
            for (Field f : fields.values()) {
                if (!values.containsKey(f.getName()) && f.get(o) == null) {
                    if (f.getType() == String.class) {
                        f.set(o, "");
                    } else if (List.class.isAssignableFrom(f.getType())) {
                        f.set(o, new ArrayList<>());
                    }
                }
            }
            return o;
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static Object instance(Class<?> c) throws Exception {
        try {
            Constructor<?> k = c.getDeclaredConstructor();
            k.setAccessible(true);
            return k.newInstance();
        } catch (NoSuchMethodException e) {
            return GSON.fromJson("{}", c); // an inner class: made without its outer instance
        }
    }

    @SuppressWarnings("unchecked")
    private static Object convert(Object v, Type t) {
        if (v == null) {
            return null;
        }
        Class<?> raw = t instanceof Class ? (Class<?>) t : (Class<?>) ((ParameterizedType) t).getRawType();
        if (raw.isInstance(v) && !(v instanceof Collection) && !(v instanceof Map)) {
            return v;
        }
        if (v instanceof JsonElement) {
            return GSON.fromJson((JsonElement) v, t);
        }
        if (raw == String.class) {
            return v instanceof Double ? State.money((Double) v) : String.valueOf(v);
        }
        if (raw == int.class || raw == Integer.class) {
            return (int) State.parse(String.valueOf(v));
        }
        if (raw == long.class || raw == Long.class) {
            return (long) State.parse(String.valueOf(v));
        }
        if (raw == double.class || raw == Double.class) {
            return State.parse(String.valueOf(v));
        }
        if (raw == float.class || raw == Float.class) {
            return (float) State.parse(String.valueOf(v));
        }
        if (raw == boolean.class || raw == Boolean.class) {
            return Boolean.valueOf(String.valueOf(v));
        }
        if (raw.isArray() && v instanceof Collection) {
            Collection<?> in = (Collection<?>) v;
            Object arr = java.lang.reflect.Array.newInstance(raw.getComponentType(), in.size());
            int i = 0;
            for (Object x : in) {
                java.lang.reflect.Array.set(arr, i++, convert(x, raw.getComponentType()));
            }
            return arr;
        }
        if (List.class.isAssignableFrom(raw) && v instanceof Collection) {
            Type elem = t instanceof ParameterizedType ? ((ParameterizedType) t).getActualTypeArguments()[0] : Object.class;
            List<Object> out = new ArrayList<>();
            for (Object x : (Collection<?>) v) {
                out.add(elem == Object.class ? x : convert(x, elem));
            }
            return out;
        }
        if (v instanceof Map) {
            return fill(raw, (Map<String, Object>) v);
        }
        throw new IllegalArgumentException("can't put " + v.getClass().getSimpleName() + " into " + t);
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(new Date());
    }
}
