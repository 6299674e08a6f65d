/*
 * Unpacks the AARs named in target/aars.txt, merges their jar classes into target/classes and
 * their res folders into one aapt run, then writes the Robolectric config that points at aapt's
 * output. main drives the whole run: unzip and readAll copy archive entries, fixIds patches AAR
 * values files before aapt reads them, and remapClass rewrites the class files of the one AAR
 * picked by its path. Unpacking is skipped when target/aars/list.txt equals the current list, and
 * that stamp is written only after aapt succeeds, so a failed run unpacks again next time. AAR
 * folders are numbered by list position, so an unchanged list finds the same folders.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Build step run by Maven (exec-maven-plugin) before compiling: Maven resolves AARs but puts none on
 * a class path. This unpacks each AAR listed in target/aars.txt, copies its classes into
 * target/classes, runs Debian's aapt once over the app's and the AARs' resources (R sources and the
 * resource APK that Robolectric reads) and writes Robolectric's test_config.properties.
 * Args: target dir, project dir, framework-res.apk.
 */
public class AarTool {

    /** AndPermission is built on the old support library: its references are mapped to AndroidX, as Jetifier does. */
    private static final String[][] SUPPORT_TO_ANDROIDX = {
            {"android/support/v4/app/FragmentActivity", "androidx/fragment/app/FragmentActivity"},
            {"android/support/v4/app/Fragment", "androidx/fragment/app/Fragment"},
            {"android/support/v4/app/ActivityCompat", "androidx/core/app/ActivityCompat"},
            {"android/support/v4/app/AppOpsManagerCompat", "androidx/core/app/AppOpsManagerCompat"},
            {"android/support/v4/content/ContextCompat", "androidx/core/content/ContextCompat"},
            {"android/support/v7/app/AlertDialog", "androidx/appcompat/app/AlertDialog"},
            {"android/support/annotation/", "androidx/annotation/"},
    };

    public static void main(String[] args) throws Exception {
        Path target = Paths.get(args[0]);
        Path project = Paths.get(args[1]);
        Path classes = target.resolve("classes");
        Path aars = target.resolve("aars");
        // aars.txt holds the AAR paths joined by the platform path separator; trim drops a
        // trailing newline so the text can equal the stored stamp.
        String list = new String(Files.readAllBytes(target.resolve("aars.txt")), StandardCharsets.UTF_8).trim();
        Path stamp = aars.resolve("list.txt");
        // fresh is true when the stamp or target/classes is missing or the stamp differs from the
        // list; otherwise the folders under target/aars from the last run are reused as they are.
        boolean fresh = !(Files.exists(stamp) && Files.exists(classes)
                && new String(Files.readAllBytes(stamp), StandardCharsets.UTF_8).equals(list));

        // The app's own res folder is the first -S; AAR res folders are appended after it in list
        // order, and aapt lets the leftmost folder win when a resource is defined twice. -m puts
        // R.java under package folders inside the -J folder.
        List<String> aapt = new ArrayList<>(Arrays.asList("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "-I", args[2], "-M", project.resolve("src/main/AndroidManifest.xml").toString(),
                "-J", target.resolve("generated-sources/r").toString(), "-F", target.resolve("resources.ap_").toString(),
                "-S", project.resolve("src/main/res").toString()));
        List<String> packages = new ArrayList<>();
        int n = 0;
        // Splitting an empty list gives one empty string, which the check below skips, so no AAR
        // is processed; on Linux "a.aar:b.aar" gives folders 0 and 1.
        for (String aar : list.split(File.pathSeparator)) {
            if (aar.isEmpty()) {
                continue;
            }
            // n counts only non-empty entries, so the same list always maps each AAR to the same
            // folder.
            Path dir = aars.resolve(String.valueOf(n++));
            if (fresh) {
                unzip(Files.newInputStream(Paths.get(aar)), dir, null, false);
                List<Path> jars = new ArrayList<>();
                jars.add(dir.resolve("classes.jar"));
                // An AAR may bundle extra jars under libs/; their classes are merged into
                // target/classes too.
                if (Files.isDirectory(dir.resolve("libs"))) {
                    try (Stream<Path> libs = Files.list(dir.resolve("libs"))) {
                        libs.filter(p -> p.toString().endsWith(".jar")).forEach(jars::add);
                    }
                }
                for (Path jar : jars) {
                    // An AAR with no classes.jar, such as a resource-only one, just adds no
                    // classes.
                    if (Files.exists(jar)) {
                        // META-INF entries of each jar stay out of target/classes; class files are
                        // remapped only when the AAR path contains the string tested here.
                        unzip(Files.newInputStream(jar), classes, "META-INF/", aar.contains("yanzhenjie"));
                    }
                }
                // The patch runs right after extraction, before aapt reads these folders.
                fixIds(dir.resolve("res"));
            }
            // This runs for fresh and reused folders alike, since the package list is rebuilt
            // every run; the first package attribute is taken, a manifest without one adds
            // nothing, and a missing manifest throws and stops the build.
            Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(
                    new String(Files.readAllBytes(dir.resolve("AndroidManifest.xml")), StandardCharsets.UTF_8));
            if (m.find()) {
                packages.add(m.group(1));
            }
            if (Files.isDirectory(dir.resolve("res"))) {
                aapt.add("-S");
                aapt.add(dir.resolve("res").toString());
            }
        }
        if (!packages.isEmpty()) {
            // --extra-packages makes aapt also write an R class in each AAR package with the same
            // ids; packages a.b and c.d are passed as a.b:c.d.
            aapt.add("--extra-packages");
            aapt.add(String.join(":", packages));
        }
        Files.createDirectories(target.resolve("generated-sources/r"));
        // inheritIO sends aapt's output to the build log; a non-zero exit throws before the stamp
        // is written.
        Process p = new ProcessBuilder(aapt).inheritIO().start();
        if (p.waitFor() != 0) {
            throw new IllegalStateException("aapt failed");
        }
        Files.write(stamp, list.getBytes(StandardCharsets.UTF_8));

        Path config = target.resolve("test-classes/com/android/tools/test_config.properties");
        Files.createDirectories(config.getParent());
        // The file points Robolectric at the app manifest and at the resource APK aapt just
        // produced, and names the package whose R class it uses; being under test-classes puts it
        // on the test class path.
        Files.write(config, ("android_merged_manifest=" + project.resolve("src/main/AndroidManifest.xml") + "\n"
                + "android_resource_apk=" + target.resolve("resources.ap_") + "\n"
                + "android_custom_package=com.ixlaren.txzlapp\n").getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Extracts each file entry under to, skipping directory entries and, when skipPrefix is not
     * null, names that start with it; with remap set, .class entries pass through remapClass
     * first. The ZipInputStream closes the given stream when done.
     */
    private static void unzip(InputStream in, Path to, String skipPrefix, boolean remap) throws IOException {
        try (ZipInputStream zip = new ZipInputStream(in)) {
            for (ZipEntry e; (e = zip.getNextEntry()) != null; ) {
                if (e.isDirectory() || (skipPrefix != null && e.getName().startsWith(skipPrefix))) {
                    continue;
                }
                // A name such as ../x normalizes to a path outside to and is skipped.
                Path out = to.resolve(e.getName()).normalize();
                if (!out.startsWith(to)) {
                    continue;
                }
                // Parent folders are made here because directory entries were skipped.
                Files.createDirectories(out.getParent());
                // ZipInputStream reports end of data at the end of the current entry, so this
                // reads just one entry.
                byte[] data = readAll(zip);
                if (remap && e.getName().endsWith(".class")) {
                    data = remapClass(data);
                }
                Files.write(out, data);
            }
        }
    }

    /**
     * Copies in 8 KB chunks until read returns -1; unlike the stream it reads, it closes nothing.
     */
    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int r; (r = in.read(buf)) > 0; ) {
            out.write(buf, 0, r);
        }
        return out.toByteArray();
    }

    /** Debian's aapt rejects {@code <id name="x"/>} in values files: rewrite it as an id item. */
    private static void fixIds(Path res) throws IOException {
        if (!Files.isDirectory(res)) {
            return;
        }
        try (Stream<Path> files = Files.walk(res)) {
            // Only files in folders whose name starts with values, such as values or values-v21,
            // are changed; layouts and other XML stay as they are.
            for (Path f : (Iterable<Path>) files.filter(p -> p.toString().endsWith(".xml")
                    && p.getParent().getFileName().toString().startsWith("values"))::iterator) {
                String s = new String(Files.readAllBytes(f), StandardCharsets.UTF_8);
                // Both forms become an id item: <id name="a"/> and <id name="a"></id> each turn
                // into <item type="id" name="a"/>. An id element with content or other attributes
                // matches neither pattern and stays.
                String t = s.replaceAll("<id\\s+name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>")
                        .replaceAll("<id\\s+name=\"([^\"]+)\"\\s*>\\s*</id>", "<item type=\"id\" name=\"$1\"/>");
                // Files are written only when a replacement happened, so untouched files keep
                // their timestamps.
                if (!t.equals(s)) {
                    Files.write(f, t.getBytes(StandardCharsets.UTF_8));
                }
            }
        }
    }

    /** Rewrites the class file's UTF-8 constants with {@link #SUPPORT_TO_ANDROIDX}. */
    private static byte[] remapClass(byte[] data) throws IOException {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        // The first int is the class-file magic, the second the minor and major version; both are
        // copied unchanged.
        out.writeInt(in.readInt());
        out.writeInt(in.readInt());
        // The pool count is one more than the entries because index 0 is unused, so the loop runs
        // from 1.
        int count = in.readUnsignedShort();
        out.writeShort(count);
        for (int i = 1; i < count; i++) {
            int tag = in.readUnsignedByte();
            out.writeByte(tag);
            switch (tag) {
                case 1:
                    // Class-file UTF-8 constants use the length-prefixed modified UTF-8 that
                    // readUTF and writeUTF handle, so a changed string gets its new length.
                    // Example: the descriptor Landroid/support/annotation/NonNull; becomes
                    // Landroidx/annotation/NonNull;.
                    String s = in.readUTF();
                    for (String[] map : SUPPORT_TO_ANDROIDX) {
                        s = s.replace(map[0], map[1]);
                    }
                    out.writeUTF(s);
                    break;
                case 5:
                case 6:
                    out.writeLong(in.readLong());
                    // Long and double constants take two pool slots, so the next index is skipped.
                    i++;
                    break;
                // Integer, float, field, method and interface-method refs, name-and-type and the
                // two dynamic kinds are four bytes each.
                case 3: case 4: case 9: case 10: case 11: case 12: case 17: case 18:
                    out.writeInt(in.readInt());
                    break;
                case 15:
                    // A method handle is a one-byte kind followed by a two-byte index.
                    out.writeByte(in.readUnsignedByte());
                    out.writeShort(in.readUnsignedShort());
                    break;
                default:
                    // The remaining tags (class, string, method type, module, package) hold one
                    // two-byte index.
                    out.writeShort(in.readUnsignedShort());
            }
        }
        // Everything after the pool is copied as is; only string contents change, so indexes
        // elsewhere stay valid.
        out.write(readAll(in));
        out.flush();
        return bytes.toByteArray();
    }
}
