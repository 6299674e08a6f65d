/*
 * Stub server data store: part of a stand-in for the app's backend server, which cannot be had,
 * for local runs and tests. Holds everything in memory, seeded from the plain data file
 * stubs/server/data.json (Gson tree, changed in place by the actions), and keeps the uploaded
 * zips and their unpacked files in a temp directory per server instance.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.imageio.ImageIO;

final class Store {

    /** The seed data; the actions read and change it in place. */
    final JsonObject db;
    /** uploads/ holds the zips as received, files/ their unpacked content (served at /files/). */
    final Path storage;
    private int seq = 9000;

    Store(Path dataFile) throws IOException {
        db = JsonParser.parseString(new String(Files.readAllBytes(dataFile), StandardCharsets.UTF_8))
                .getAsJsonObject();
        storage = Files.createTempDirectory("stubserver");
        for (JsonObject f : rows("files")) {
            writePlaceholder(file(str(f, "relaPath")), str(f, "fileId"));
        }
    }

    // ---------------------------------------------------------------- data access

    /** The named top-level array of the data (created empty when the data file lacks it). */
    JsonArray table(String name) {
        if (!db.has(name)) {
            db.add(name, new JsonArray());
        }
        return db.getAsJsonArray(name);
    }

    /** The objects of a table (live, not copies). */
    List<JsonObject> rows(String name) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : table(name)) {
            out.add(e.getAsJsonObject());
        }
        return out;
    }

    /** First row of the table whose key has the given value, or null. */
    JsonObject find(String table, String key, String value) {
        for (JsonObject r : rows(table)) {
            if (str(r, key).equals(value)) {
                return r;
            }
        }
        return null;
    }

    /** A member as text: "" when absent or null, the value of a primitive, else its JSON text. */
    static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        if (e == null || e.isJsonNull()) {
            return "";
        }
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    String newId(String prefix) {
        return prefix + (++seq);
    }

    JsonArray categories(String type) {
        JsonObject all = db.getAsJsonObject("categories");
        return all != null && all.has(type) ? all.getAsJsonArray(type) : new JsonArray();
    }

    /** The questionnaire {questionnaireId, questions[]} used for a return-visit type, or null. */
    JsonObject questionnaire(String typeName) {
        JsonObject all = db.getAsJsonObject("questionnaires");
        return all != null && all.has(typeName) ? all.getAsJsonObject(typeName) : null;
    }

    // ---------------------------------------------------------------- files

    /** Where a stored file lives; null when relaPath would leave the files folder. */
    Path file(String relaPath) {
        Path root = storage.resolve("files");
        Path p = root.resolve(relaPath).normalize();
        return p.startsWith(root) && !p.equals(root) ? p : null;
    }

    /** Where an uploaded zip is kept, by its bare name. */
    Path upload(String zipName) {
        return storage.resolve("uploads").resolve(Paths.get(zipName).getFileName().toString());
    }

    void saveUpload(String zipName, InputStream body) throws IOException {
        Path target = upload(zipName);
        Files.createDirectories(target.getParent());
        Files.copy(body, target, StandardCopyOption.REPLACE_EXISTING);
    }

    /** Unpacks an uploaded zip into files/<month>/<zipBase>/ (entries flattened to their names). */
    void unpack(String zipName, String month) throws IOException {
        String base = zipName.substring(0, zipName.lastIndexOf('.'));
        Path dir = file(month + "/" + base);
        Files.createDirectories(dir);
        try (ZipInputStream in = new ZipInputStream(Files.newInputStream(upload(zipName)))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                String name = e.getName().substring(e.getName().lastIndexOf('/') + 1);
                if (!e.isDirectory() && !name.isEmpty() && !name.equals("..")) {
                    Files.copy(in, dir.resolve(name), StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
    }

    /** Absolute URL of a stored file; base is "http://" + host + context. */
    static String url(String base, String relaPath) {
        StringBuilder sb = new StringBuilder(base).append("/files");
        for (String seg : relaPath.split("/")) {
            try {
                sb.append('/').append(URLEncoder.encode(seg, "UTF-8").replace("+", "%20"));
            } catch (java.io.UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
        }
        return sb.toString();
    }

    /** Files recorded under a category group (A01..A05) and task key, oldest first. */
    List<JsonObject> files(String group, String taskKey) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject f : rows("files")) {
            if (str(f, "attv1").equals(group) && str(f, "taskKey").equals(taskKey)) {
                out.add(f);
            }
        }
        return out;
    }

    /** attList of a task: one map per file, category fId first: {"<fId>": url[, "fileId": id]}. */
    JsonArray attList(String group, String taskKey, String base, boolean withFileId) {
        JsonArray out = new JsonArray();
        for (JsonObject f : files(group, taskKey)) {
            JsonObject m = new JsonObject();
            m.addProperty(str(f, "attv3"), url(base, str(f, "relaPath")));
            if (withFileId) {
                m.addProperty("fileId", str(f, "fileId"));
            }
            out.add(m);
        }
        return out;
    }

    /** A small generated PNG (no text, so no fonts needed) standing in for a seeded photo. */
    private static void writePlaceholder(Path p, String label) throws IOException {
        if (p == null || Files.exists(p)) {
            return;
        }
        Files.createDirectories(p.getParent());
        BufferedImage img = new BufferedImage(160, 120, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(label.hashCode() & 0x7F7F7F));
        g.fillRect(0, 0, 160, 120);
        g.setColor(Color.WHITE);
        g.fillOval(50, 30, 60, 60);
        g.dispose();
        ImageIO.write(img, "png", p.toFile());
    }

    void delete() {
        try (Stream<Path> all = Files.walk(storage)) {
            all.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
        } catch (IOException ignored) {
            // a temp dir left behind is harmless
        }
    }
}
