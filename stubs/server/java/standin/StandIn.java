// Stand-in for the doctor app's backend, run on this machine for runs and tests (not the real service).
// One MockWebServer on port 443 of the address the hosts file gives the names serves, for every name in stubs/server/hosts: signed form posts
// (JSON replies {"ret","msg","data"}), GETs (stored files, downloads) and the WebSocket at /wss/.
// State lives in memory, seeded from stubs/server/data/*.json; each area (LoginApi, HomeApi, ...)
// registers its endpoints through on()/onGet()/onSocket().
package standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import okhttp3.Protocol;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.*;
import java.util.concurrent.*;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public final class StandIn {
    public interface Handler { Object handle(Req r) throws Exception; }
    public interface SocketHandler { void handle(Sock s, JSONObject m) throws Exception; }

    /** Thrown by a handler: answered as {"ret":ret,"msg":msg,"data":""} (ret 400 unless given). */
    public static class Fail extends RuntimeException {
        public final int ret;
        public Fail(String msg) { this(400, msg); }
        public Fail(int ret, String msg) { super(msg); this.ret = ret; }
    }

    public static final String FILES = "https://api.medical.vendor-two.example/files/";
    private static final String[] AREAS = {"standin.LoginApi", "standin.HomeApi", "standin.VideoApi",
            "standin.PrescriptApi", "standin.ApplyApi", "standin.MessageApi", "standin.MyApi", "standin.ScheduleApi", "standin.ReportApi"};
    private static final String BEAT = "standin-heartbeat";
    private static final Logger QUIET = Logger.getLogger(MockWebServer.class.getName());
    private static StandIn instance;

    private final MockWebServer server = new MockWebServer();
    private final Map<String, Handler> posts = new ConcurrentHashMap<>(), gets = new ConcurrentHashMap<>();
    private final Map<String, SocketHandler> sockHandlers = new ConcurrentHashMap<>();
    private final List<Sock> socks = new CopyOnWriteArrayList<>();
    private final Map<String, List<JSONObject>> recorded = new ConcurrentHashMap<>();
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private final File root = root();
    private volatile JSONObject state = new JSONObject();
    private volatile boolean stopped;

    /** Starts the server once per JVM and returns it. A copy of this class loaded by another class
     *  loader (another Robolectric sandbox) is stopped first through its heartbeat thread. */
    public static synchronized StandIn start() {
        if (instance != null && !instance.stopped) return instance;
        for (Thread t : Thread.getAllStackTraces().keySet())
            if (BEAT.equals(t.getName())) { t.interrupt(); try { t.join(15000); } catch (InterruptedException ignored) { } }
        try {
            StandIn s = new StandIn();
            s.listen();
            return instance = s;
        } catch (Exception e) {
            throw new IllegalStateException("stand-in server did not start", e);
        }
    }

    private void listen() throws Exception {
        QUIET.setLevel(Level.WARNING);
        KeyStore ks = KeyStore.getInstance("PKCS12");
        File kf = new File(System.getProperty("standin.keystore", new File(root, "target/standin/keystore.p12").getPath()));
        try (InputStream in = new FileInputStream(kf)) { ks.load(in, "changeit".toCharArray()); }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, "changeit".toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        server.useHttps(ssl.getSocketFactory(), false);
        server.setProtocols(Collections.singletonList(Protocol.HTTP_1_1));
        server.setDispatcher(new Dispatcher() {
            @Override public MockResponse dispatch(RecordedRequest rq) { return serve(rq); }
        });
        onGet("/files/", r -> {
            String name = r.path().substring(7);
            r.type(name.endsWith(".png") ? "image/png" : name.matches(".*\\.jpe?g") ? "image/jpeg" : "application/octet-stream");
            return files.get(name);
        });
        onSocket("bind", (s, m) -> {
            JSONObject d = findDoctor(m.getString("session_key"));
            if (d == null) { s.send(reply(308, "用户绑定失败，请重新登录")); return; }
            s.doctor = d;
            s.send(reply(200, "用户绑定成功"));
        });
        onSocket("pong", (s, m) -> {
            JSONObject d = s.doctor != null ? s.doctor : findDoctor(m.getString("session_key"));
            if (d != null) d.put("last_pong", System.currentTimeMillis());
        });
        reset();
        server.start(InetAddress.getByName("api.medical.vendor-two.example"), 443);
        Thread beat = new Thread(() -> {
            try {
                while (true) {
                    Thread.sleep(5000);
                    for (Sock s : socks) s.send(reply(200, "websocket心跳"));
                    while (server.takeRequest(0, TimeUnit.MILLISECONDS) != null) { } // recorded copies only
                }
            } catch (InterruptedException e) { stop(); }
        }, BEAT);
        beat.setDaemon(true);
        beat.start();
    }

    private void stop() {
        stopped = true;
        for (Sock s : socks) s.ws.cancel();
        socks.clear();
        try { server.shutdown(); } catch (Exception ignored) { }
    }

    /** Reloads the seed files and the areas' handlers (a test may have replaced one), forgets sockets,
     *  recorded requests, SMS codes and stored files. */
    public synchronized void reset() {
        for (String c : AREAS) {
            Class<?> k;
            try { k = Class.forName(c); } catch (ClassNotFoundException e) { continue; }
            try { k.getMethod("register", StandIn.class).invoke(null, this); }
            catch (ReflectiveOperationException e) { throw new IllegalStateException("area " + c, e); }
        }
        for (Sock s : socks) s.ws.close(1001, "reset");
        socks.clear();
        recorded.clear();
        files.clear();
        JSONObject st = new JSONObject(true);
        File[] seeds = new File(root, "stubs/server/data").listFiles((d, n) -> n.endsWith(".json"));
        if (seeds != null) {
            Arrays.sort(seeds);
            for (File f : seeds) {
                try { st.putAll(JSON.parseObject(new String(Files.readAllBytes(f.toPath()), UTF_8), Feature.OrderedField)); }
                catch (Exception e) { throw new IllegalStateException("bad seed file " + f, e); }
            }
        }
        st.putIfAbsent("sessions", new JSONObject(true));
        st.put("sms_codes", new JSONObject(true));
        seedImages(st);
        state = st;
    }

    public JSONObject state() { return state; }

    /** The state's array under key; an empty one is put there when it is absent. */
    public JSONArray list(String key) {
        JSONArray a = state.getJSONArray(key);
        if (a == null) state.put(key, a = new JSONArray());
        return a;
    }

    /** The row of a whose field key equals value, or null. */
    public static JSONObject find(JSONArray a, String key, String value) {
        for (int i = 0; i < a.size(); i++) if (a.getJSONObject(i).getString(key).equals(value)) return a.getJSONObject(i);
        return null;
    }

    /** The limit rows of the zero-based page the request asks for; all rows when it sends no limit. */
    public static JSONArray page(Req r, List<?> rows) {
        int limit = r.params().getIntValue("limit"), from = limit * r.params().getIntValue("page");
        return new JSONArray(new ArrayList<>(limit <= 0 ? rows : rows.subList(Math.min(from, rows.size()), Math.min(from + limit, rows.size()))));
    }

    public void on(String path, Handler h) { posts.put(path, h); }

    /** GET handler for every path starting with pathPrefix (longest prefix wins); returns byte[] or String. */
    public void onGet(String pathPrefix, Handler h) { gets.put(pathPrefix, h); }

    public void onSocket(String msgType, SocketHandler h) { sockHandlers.put(msgType, h); }

    public void push(JSONObject doctor, JSONObject message) {
        String text = message.toJSONString();
        for (Sock s : socks) if (same(s.doctor, doctor)) s.ws.send(text);
    }

    public boolean online(JSONObject doctor) {
        for (Sock s : socks) if (same(s.doctor, doctor)) return true;
        return false;
    }

    /** Params of each request received on that path, in order. Socket messages are under "/wss/<msg_type>". */
    public List<JSONObject> requests(String path) {
        List<JSONObject> l = recorded.get(path);
        return l == null ? new ArrayList<>() : new ArrayList<>(l);
    }

    public String fileUrl(String name) { return FILES + name; }

    /** Stores a file in memory and returns its URL. */
    public String putFile(String name, byte[] data) { files.put(name, data); return fileUrl(name); }

    public byte[] file(String name) { return files.get(name); }

    /** The last SMS code sent to that number (null if none is pending). */
    public String lastCode(String mobile) {
        JSONObject c = state.getJSONObject("sms_codes").getJSONObject(mobile);
        return c == null ? null : c.getString("code");
    }

    /** The doctor record with that doctor_id, or null. */
    public JSONObject doctor(String doctorId) {
        JSONArray ds = state.getJSONArray("doctors");
        if (ds != null) for (int i = 0; i < ds.size(); i++)
            if (ds.getJSONObject(i).getString("doctor_id").equals(doctorId)) return ds.getJSONObject(i);
        return null;
    }

    /** Opens a session for the doctor valid for the given seconds; returns its session_key. */
    public synchronized String newSession(JSONObject doctor, long seconds) {
        String key = UUID.randomUUID().toString().replace("-", "");
        JSONObject s = new JSONObject(true);
        s.put("doctor_id", doctor.getString("doctor_id"));
        s.put("expire_at", System.currentTimeMillis() / 1000 + seconds);
        state.getJSONObject("sessions").put(key, s);
        return key;
    }

    /** The doctor of a live session, or null. */
    public JSONObject findDoctor(String sessionKey) {
        JSONObject s = sessionKey == null ? null : state.getJSONObject("sessions").getJSONObject(sessionKey);
        return s == null || s.getLongValue("expire_at") < System.currentTimeMillis() / 1000 ? null : doctor(s.getString("doctor_id"));
    }

    /** MD5 (lowercase hex) of the params other than sign, sorted by key, joined as key=value with &. */
    public static String sign(Map<String, ?> params) {
        StringBuilder b = new StringBuilder();
        for (Map.Entry<String, ?> e : new TreeMap<>(params).entrySet())
            if (!e.getKey().equals("sign")) b.append(b.length() == 0 ? "" : "&").append(e.getKey()).append('=').append(e.getValue());
        try {
            return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(b.toString().getBytes(UTF_8))));
        } catch (Exception e) { throw new IllegalStateException(e); }
    }

    public final class Req {
        private final String path, host;
        private final JSONObject params = new JSONObject(true);
        private byte[] file;
        private String fileName, msg = "成功", type;

        Req(String path, String host) { this.path = path; this.host = host; }
        public String p(String name) { return params.getString(name); }
        public JSONObject params() { return params; }
        public byte[] file() { return file; }
        public String fileName() { return fileName; }
        public String host() { return host; }
        public String path() { return path; }
        public void msg(String m) { msg = m; }
        /** Content-Type of a GET body. */
        public void type(String t) { type = t; }
        /** The doctor whose session_key was sent; a 308 reply when the key is unknown or expired. */
        public JSONObject doctor() {
            JSONObject d = findDoctor(p("session_key"));
            if (d == null) throw new Fail(308, "登录已失效，请重新登录");
            return d;
        }
    }

    public final class Sock extends WebSocketListener {
        private WebSocket ws;
        private volatile JSONObject doctor;
        public JSONObject doctor() { return doctor; }
        public void send(JSONObject m) { ws.send(m.toJSONString()); }
        @Override public void onOpen(WebSocket w, Response r) { ws = w; socks.add(this); send(reply(200, "连接成功")); }
        @Override public void onMessage(WebSocket w, String text) { socketMessage(this, text); }
        @Override public void onClosing(WebSocket w, int code, String reason) { socks.remove(this); w.close(1000, null); }
        @Override public void onClosed(WebSocket w, int code, String reason) { socks.remove(this); }
        @Override public void onFailure(WebSocket w, Throwable t, Response r) { socks.remove(this); }
    }

    private void socketMessage(Sock s, String text) {
        synchronized (this) {
            JSONObject m;
            try { m = JSON.parseObject(text, Feature.OrderedField); } catch (Exception e) { s.send(reply(400, "消息格式错误")); return; }
            String type = m.getString("msg_type");
            record("/wss/" + type, m);
            SocketHandler h = sockHandlers.get(type == null ? "" : type);
            try {
                if (h == null) throw new Fail("未知消息类型");
                h.handle(s, m);
            } catch (Fail f) {
                s.send(reply(f.ret, f.getMessage()));
            } catch (Exception e) {
                e.printStackTrace();
                s.send(reply(500, "服务器错误"));
            }
        }
    }

    private MockResponse serve(RecordedRequest rq) {
        String full = rq.getPath(), path = full.contains("?") ? full.substring(0, full.indexOf('?')) : full;
        String host = String.valueOf(rq.getHeader("Host")).replaceAll(":\\d+$", "");
        if ("websocket".equalsIgnoreCase(rq.getHeader("Upgrade")) && path.startsWith("/wss"))
            return new MockResponse().withWebSocketUpgrade(new Sock());
        Req r = new Req(path, host);
        if (full.contains("?")) form(full.substring(full.indexOf('?') + 1), r);
        byte[] body = rq.getBody().readByteArray();
        String ct = String.valueOf(rq.getHeader("Content-Type"));
        if (ct.startsWith("multipart") || (body.length > 2 && body[0] == '-' && body[1] == '-')) multipart(body, r);
        else form(new String(body, ISO_8859_1), r);
        record(path, r.params);
        if (rq.getMethod().equals("GET")) return serveGet(r);
        synchronized (this) {
            int ret = 200;
            Object data = null;
            try {
                Handler h = posts.get(path);
                if (h == null) {
                    System.err.println("[standin] no handler for POST " + path);
                    throw new Fail(404, "接口不存在");
                }
                if (!sign(r.params).equals(r.p("sign"))) throw new Fail("签名错误");
                if (r.params.containsKey("session_key")) r.doctor();
                data = h.handle(r);
                if (data instanceof MockResponse) return (MockResponse) data; // e.g. a dropped connection
            } catch (Fail f) {
                ret = f.ret;
                r.msg = f.getMessage();
            } catch (Exception e) {
                e.printStackTrace();
                ret = 500;
                r.msg = "服务器错误";
            }
            JSONObject o = reply(ret, r.msg);
            o.put("data", data == null ? "" : data);
            return new MockResponse().setHeader("Content-Type", "application/json; charset=utf-8").setBody(o.toJSONString());
        }
    }

    private MockResponse serveGet(Req r) {
        String best = null;
        for (String p : gets.keySet()) if (r.path.startsWith(p) && (best == null || p.length() > best.length())) best = p;
        Object body = null;
        if (best != null) {
            synchronized (this) {
                try { body = gets.get(best).handle(r); } catch (Fail ignored) { } catch (Exception e) { e.printStackTrace(); }
            }
        }
        if (body == null) return new MockResponse().setResponseCode(404).setBody("not found");
        byte[] b = body instanceof byte[] ? (byte[]) body : body.toString().getBytes(UTF_8);
        String t = r.type != null ? r.type : body instanceof byte[] ? "application/octet-stream" : "text/plain; charset=utf-8";
        return new MockResponse().setHeader("Content-Type", t).setBody(new Buffer().write(b));
    }

    private static void form(String s, Req r) {
        for (String kv : s.split("&")) {
            if (kv.isEmpty()) continue;
            int i = kv.indexOf('=');
            try {
                r.params.put(URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), "UTF-8"), i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
            } catch (Exception ignored) { }
        }
    }

    private static final Pattern NAME = Pattern.compile("name=\"([^\"]*)\""), FILENAME = Pattern.compile("filename=\"([^\"]*)\"");

    /** Multipart body: the boundary is taken from its first line. Text parts become params, the file part file(). */
    private static void multipart(byte[] body, Req r) {
        String s = "\r\n" + new String(body, ISO_8859_1);
        int nl = s.indexOf("\r\n", 2);
        if (nl < 0) return;
        for (String part : s.split(Pattern.quote(s.substring(0, nl)))) {
            int h = part.indexOf("\r\n\r\n");
            if (part.startsWith("--") || h < 0) continue;
            String head = new String(part.substring(0, h).getBytes(ISO_8859_1), UTF_8);
            byte[] content = part.substring(h + 4).getBytes(ISO_8859_1);
            Matcher n = NAME.matcher(head), f = FILENAME.matcher(head);
            if (f.find()) { r.file = content; r.fileName = f.group(1); }
            else if (n.find()) r.params.put(n.group(1), new String(content, UTF_8));
        }
    }

    private void record(String path, JSONObject params) {
        recorded.computeIfAbsent(path, k -> new CopyOnWriteArrayList<>()).add(params);
    }

    private static JSONObject reply(int ret, String msg) {
        JSONObject o = new JSONObject(true);
        o.put("ret", ret);
        o.put("msg", msg);
        return o;
    }

    private static boolean same(JSONObject a, JSONObject b) {
        return a != null && b != null && Objects.equals(a.getString("doctor_id"), b.getString("doctor_id"));
    }

    /** Every seed string naming a file under FILES gets a small generated PNG. */
    private void seedImages(Object o) {
        if (o instanceof Map) for (Object v : ((Map<?, ?>) o).values()) seedImages(v);
        else if (o instanceof List) for (Object v : (List<?>) o) seedImages(v);
        else if (o instanceof String && ((String) o).startsWith(FILES)) {
            String name = ((String) o).substring(FILES.length());
            if (!files.containsKey(name)) files.put(name, png(name));
        }
    }

    private static byte[] png(String name) {
        BufferedImage img = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(0x808080 | name.hashCode() & 0x7f7f7f));
        g.fillRect(0, 0, 48, 48);
        g.setColor(Color.WHITE);
        g.fillOval(12, 8, 24, 24);
        g.fillRect(8, 34, 32, 14);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try { ImageIO.write(img, "png", out); } catch (Exception e) { throw new IllegalStateException(e); }
        return out.toByteArray();
    }

    private static File root() {
        String p = System.getProperty("standin.root");
        if (p != null) return new File(p);
        for (File d = new File(System.getProperty("user.dir")).getAbsoluteFile(); d != null; d = d.getParentFile())
            if (new File(d, "pom.xml").exists() && new File(d, "stubs/server").isDirectory()) return d;
        return new File(System.getProperty("user.dir"));
    }

    public static void main(String[] args) throws Exception {
        StandIn s = start();
        System.out.println("[standin] listening on " + s.server.getHostName() + ":" + s.server.getPort() + " (seed from " + new File(s.root, "stubs/server/data") + ")");
        new CountDownLatch(1).await();
    }
}
