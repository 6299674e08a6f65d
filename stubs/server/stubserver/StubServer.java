/*
 * Stub server: a stand-in for the app's backend server, which cannot be had, for local runs and
 * tests. Plain JDK HTTP server on 127.0.0.1 speaking the wire format of the app's common.http.ServerAdaptor:
 *   POST <ctx>/ServiceServlet/<action>        JSON params -> {"code","message","data"} (Actions)
 *   POST <ctx>/ServiceServlet/upload?fileName= raw zip body, kept until a submit names it
 *   POST <ctx>/ttask/getConfig, ttask/saveInfo form field parameters = Base64(AES/ECB/PKCS5(json))
 *   GET  <ctx>/files/<relaPath>                 stored attachments
 *   GET  <ctx>/report/<userid>                  the report page
 * <ctx> is whatever precedes those markers (the app uses "/app"). Settings: server.properties
 * next to the data file, each overridable by a system property "stubserver.<name>".
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import static java.nio.charset.StandardCharsets.UTF_8;

public final class StubServer {

    static final String DEFAULT_DATA = "stubs/server/data.json";
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().serializeNulls().create();

    private final HttpServer http;
    private final Store store;
    private final Actions actions;
    private final String aesKey;
    private final List<String> log = Collections.synchronizedList(new ArrayList<>());

    /** Starts a server on 127.0.0.1:port (0 = any free port) seeded from stubs/server/data.json. */
    public static StubServer start(int port) {
        return start(port, DEFAULT_DATA);
    }

    /** Starts a server on 127.0.0.1:port (0 = any free port) seeded from the given data file. */
    public static StubServer start(int port, String dataFile) {
        Path data = Paths.get(dataFile);
        try {
            return new StubServer(port, data, settings(data));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Runs the server on the configured port until the process is stopped. Optional arg: data file. */
    public static void main(String[] args) throws Exception {
        Path data = Paths.get(args.length > 0 ? args[0] : DEFAULT_DATA);
        Properties settings = settings(data);
        StubServer server = new StubServer(Integer.parseInt(settings.getProperty("port").trim()), data, settings);
        Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
        Thread.currentThread().join();
    }

    /** server.properties next to the data file (if any), then system properties "stubserver.<name>". */
    static Properties settings(Path data) throws IOException {
        Properties p = new Properties();
        p.setProperty("port", "18080");
        p.setProperty("aesKey", "txzlapp194aeskey");
        p.setProperty("pageSize", "10");
        Path file = data.toAbsolutePath().resolveSibling("server.properties");
        if (Files.isRegularFile(file)) {
            try (InputStream in = Files.newInputStream(file)) {
                p.load(new java.io.InputStreamReader(in, UTF_8));
            }
        }
        for (String name : p.stringPropertyNames()) {
            p.setProperty(name, System.getProperty("stubserver." + name, p.getProperty(name)));
        }
        return p;
    }

    private StubServer(int port, Path data, Properties settings) throws IOException {
        aesKey = settings.getProperty("aesKey");
        store = new Store(data);
        actions = new Actions(store, Integer.parseInt(settings.getProperty("pageSize").trim()), this::log);
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        http.createContext("/", this::handle);
        http.start();
        log("START http://127.0.0.1:" + port() + " data=" + data + " storage=" + store.storage);
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** Stops the server and removes its storage directory. */
    public void stop() {
        http.stop(0);
        store.delete();
    }

    /** The lines logged so far (requests, issued SMS codes, uploads, device info...). */
    public List<String> log() {
        synchronized (log) {
            return new ArrayList<>(log);
        }
    }

    private void log(String line) {
        log.add(line);
        System.out.println("[stubserver] " + line);
    }

    // ---------------------------------------------------------------- HTTP

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            int i;
            if ((i = path.indexOf("/ServiceServlet/")) >= 0) {
                String action = path.substring(i + "/ServiceServlet/".length());
                String base = "http://" + host(ex) + path.substring(0, i);
                JsonObject reply;
                try {
                    reply = action.equals("upload") ? upload(ex) : actions.run(action, params(ex), base);
                } catch (Actions.Fail f) {
                    reply = Actions.reply(f.code, f.getMessage(), null);
                }
                log(ex.getRequestMethod() + " " + path + " -> " + reply.get("code") + " " + Store.str(reply, "message"));
                send(ex, 200, "application/json; charset=UTF-8", GSON.toJson(reply).getBytes(UTF_8));
            } else if ((i = path.indexOf("/ttask/")) >= 0) {
                JsonObject reply = ttask(path.substring(i + "/ttask/".length()), form(ex));
                log(ex.getRequestMethod() + " " + path + " -> " + reply.get("code"));
                send(ex, 200, "application/json; charset=UTF-8", GSON.toJson(reply).getBytes(UTF_8));
            } else if ((i = path.indexOf("/files/")) >= 0) {
                Path file = store.file(path.substring(i + "/files/".length()));
                if (file == null || !Files.isRegularFile(file)) {
                    send(ex, 404, "text/plain; charset=UTF-8", "not found".getBytes(UTF_8));
                } else {
                    send(ex, 200, contentType(file.getFileName().toString()), Files.readAllBytes(file));
                }
            } else if ((i = path.indexOf("/report/")) >= 0) {
                String html = actions.reportPage(path.substring(i + "/report/".length()));
                send(ex, html == null ? 404 : 200, "text/html; charset=UTF-8",
                        (html == null ? "not found" : html).getBytes(UTF_8));
            } else {
                send(ex, 404, "text/plain; charset=UTF-8", "not found".getBytes(UTF_8));
            }
        } catch (RuntimeException | IOException e) {
            log("ERROR " + ex.getRequestURI() + " " + e);
            send(ex, 500, "text/plain; charset=UTF-8", String.valueOf(e).getBytes(UTF_8));
        } finally {
            ex.close();
        }
    }

    private String host(HttpExchange ex) {
        String host = ex.getRequestHeaders().getFirst("Host");
        return host == null || host.isEmpty() ? "127.0.0.1:" + port() : host;
    }

    private static byte[] body(HttpExchange ex) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        try (InputStream in = ex.getRequestBody()) {
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
        }
        return out.toByteArray();
    }

    /** The JSON object body of an action ({} when empty). */
    private static JsonObject params(HttpExchange ex) throws IOException {
        String text = new String(body(ex), UTF_8).trim();
        try {
            JsonElement e = JsonParser.parseString(text.isEmpty() ? "{}" : text);
            if (e.isJsonObject()) {
                return e.getAsJsonObject();
            }
        } catch (RuntimeException ignored) {
            // answered below
        }
        throw new Actions.Fail(400, "请求格式错误：应为 JSON 对象");
    }

    /** Query string or form body fields, URL-decoded. */
    private static Map<String, String> fields(String raw) throws IOException {
        Map<String, String> out = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    out.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                            URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        return out;
    }

    private static Map<String, String> form(HttpExchange ex) throws IOException {
        return fields(new String(body(ex), UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String contentType(String name) {
        String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
        switch (ext) {
            case "png":
                return "image/png";
            case "jpg":
            case "jpeg":
                return "image/jpeg";
            case "mp4":
                return "video/mp4";
            default:
                return "application/octet-stream";
        }
    }

    // ---------------------------------------------------------------- upload and ttask

    /** Keeps the raw zip body under its fileName until a submit action names it as zipName. */
    private JsonObject upload(HttpExchange ex) throws IOException {
        String name = fields(ex.getRequestURI().getRawQuery()).getOrDefault("fileName", "");
        byte[] zip = body(ex);
        if (!name.endsWith(".zip") || name.contains("/") || name.contains("\\")) {
            return Actions.reply(1, "上传文件名无效：" + name, null);
        }
        if (zip.length < 4 || zip[0] != 'P' || zip[1] != 'K') {
            return Actions.reply(1, "上传内容不是 zip 文件", null);
        }
        store.saveUpload(name, new ByteArrayInputStream(zip));
        log("UPLOAD " + name + " " + zip.length + " bytes");
        JsonObject data = new JsonObject();
        data.addProperty("fileName", name);
        data.addProperty("size", zip.length);
        return Actions.reply(0, "上传成功", data);
    }

    private JsonObject ttask(String op, Map<String, String> form) {
        JsonObject p;
        String plain;
        try {
            // a '+' sent unencoded arrives as ' '
            plain = aes(false, form.getOrDefault("parameters", "").replace(' ', '+'));
            p = JsonParser.parseString(plain).getAsJsonObject();
        } catch (GeneralSecurityException | RuntimeException e) {
            return Actions.reply(1, "参数解密失败", null);
        }
        if (op.equals("getConfig")) {
            String terminal = Store.str(p, "terminal");
            JsonObject ratios = store.db.getAsJsonObject("compressRatio");
            if (ratios == null || !ratios.has(terminal)) {
                return Actions.reply(1, "未配置该终端：" + terminal, null);
            }
            JsonObject config = new JsonObject();
            config.addProperty(terminal, Store.str(ratios, terminal));
            log("CONFIG " + plain + " -> " + config);
            try {
                return Actions.reply(0, "ok", new JsonPrimitive(aes(true, config.toString())));
            } catch (GeneralSecurityException e) {
                return Actions.reply(1, "加密失败", null);
            }
        }
        if (op.equals("saveInfo")) {
            if (!store.db.has("deviceInfo")) {
                store.db.add("deviceInfo", new JsonObject());
            }
            store.db.getAsJsonObject("deviceInfo").add(Store.str(p, "loginAccount"), p);
            log("SAVEINFO " + plain);
            return Actions.reply(0, "ok", null);
        }
        return Actions.reply(404, "未知的接口：ttask/" + op, null);
    }

    /** AES/ECB/PKCS5Padding with the UTF-8 bytes of aesKey; ciphertext as Base64 without line breaks. */
    private String aes(boolean encrypt, String text) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(encrypt ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE,
                new SecretKeySpec(aesKey.getBytes(UTF_8), "AES"));
        return encrypt
                ? Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(UTF_8)))
                : new String(cipher.doFinal(Base64.getDecoder().decode(text.trim())), UTF_8);
    }
}
