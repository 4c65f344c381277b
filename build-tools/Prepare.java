// Build step run by Maven with the JDK's source launcher, before compiling:
// 1. patches the served kotlin-android-extensions compiler plugin so that kotlin-maven-plugin loads it
//    (constant-pool Utf8 entries only: embeddable IntelliJ package names, and its "no longer supported" ERROR to WARNING);
// 2. unpacks the AAR dependencies (classes and libs into one folder, res kept per library);
// 3. runs aapt to make R.java and the resource APK, and writes Robolectric's test_config.properties.
// Usage: java Prepare.java <basedir> <target dir> <framework-res.apk>
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;

public class Prepare {
    /**
     * Runs the three steps in order: the plugin patch, then unpacking every AAR while building
     * aapt's arguments, then aapt and the Robolectric config. Any failure throws and ends the
     * launcher with an error.
     */
    public static void main(String[] args) throws Exception {
        Path base = Paths.get(args[0]), target = Paths.get(args[1]);
        String frameworkRes = args[2];
        patchPlugin(target.resolve("plugin/kotlin-android-extensions.jar"), target.resolve("plugin/kae-patched.jar"));

        Path classes = target.resolve("aar-classes"), aars = target.resolve("aars");
        List<Path> aarFiles;
        // Walks aar-files recursively and sorts the paths, so the unpack order is the same on
        // every run. That order also decides which AAR's copy wins when two AARs write the same
        // file into aar-classes.
        try (Stream<Path> s = Files.walk(target.resolve("aar-files"))) {
            aarFiles = s.filter(p -> p.toString().endsWith(".aar")).sorted().collect(Collectors.toList());
        }
        // The app's own manifest and res folder come first, and each library's res folder is
        // appended later as another -S; -m makes aapt create package folders under the -J folder.
        List<String> command = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "-I", frameworkRes, "-M", base.resolve("src/main/AndroidManifest.xml").toString(),
                "-S", base.resolve("src/main/res").toString()));
        // A sorted set, so a package declared by more than one AAR is passed once and the
        // --extra-packages value is stable.
        Set<String> packages = new TreeSet<>();
        for (Path aar : aarFiles) {
            // Each AAR gets its own folder named after the file (lib-1.0.aar unpacks to
            // aars/lib-1.0), which keeps each library's res apart.
            String name = aar.getFileName().toString().replaceAll("\\.aar$", "");
            Path dir = aars.resolve(name);
            unzip(Files.newInputStream(aar), dir);
            // Every AAR's jars go into the one shared aar-classes folder, where a file already
            // there is replaced.
            for (Path jar : jarsOf(dir)) unzip(Files.newInputStream(jar), classes);
            if (Files.isDirectory(dir.resolve("res"))) {
                command.add("-S");
                command.add(dir.resolve("res").toString());
            }
            Path rTxt = dir.resolve("R.txt");
            // Only a library with a non-empty R.txt has its manifest package added, so aapt also
            // writes an R class in that package; a missing or empty R.txt skips it.
            if (Files.exists(rTxt) && Files.size(rTxt) > 0) {
                // The package comes from the first package="..." match in the manifest text. With
                // no match nothing is added, and a missing manifest throws.
                Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(Files.readString(dir.resolve("AndroidManifest.xml")));
                if (m.find()) packages.add(m.group(1));
            }
        }
        Path rDir = target.resolve("generated-sources/r");
        Files.createDirectories(rDir);
        // Packages are joined with colons, so {a.b, c.d} gives a.b:c.d. -J is where R.java lands,
        // and -F is the resource APK that the config below points to.
        command.addAll(List.of("--extra-packages", String.join(":", packages), "-J", rDir.toString(),
                "-F", target.resolve("resources.ap_").toString()));
        // inheritIO sends aapt's output to the build log. A non-zero exit stops the step before
        // the config is written.
        Process aapt = new ProcessBuilder(command).inheritIO().start();
        if (aapt.waitFor() != 0) throw new IllegalStateException("aapt failed");

        Path config = target.resolve("test-config/com/android/tools/test_config.properties");
        Files.createDirectories(config.getParent());
        Files.writeString(config, "android_merged_manifest=" + base.resolve("src/main/AndroidManifest.xml")
                + "\nandroid_resource_apk=" + target.resolve("resources.ap_")
                + "\nandroid_merged_assets=" + base.resolve("src/main/assets")
                + "\nandroid_custom_package=br.com.obtevo\n");
    }

    /**
     * Lists classes.jar first, then the .jar files in libs in directory-listing order. An AAR with
     * neither yields an empty list, and a libs jar overwrites same-named files from classes.jar.
     */
    static List<Path> jarsOf(Path dir) throws IOException {
        List<Path> jars = new ArrayList<>();
        if (Files.exists(dir.resolve("classes.jar"))) jars.add(dir.resolve("classes.jar"));
        if (Files.isDirectory(dir.resolve("libs"))) {
            try (Stream<Path> s = Files.list(dir.resolve("libs"))) {
                s.filter(p -> p.toString().endsWith(".jar")).forEach(jars::add);
            }
        }
        return jars;
    }

    static void unzip(InputStream in, Path dir) throws IOException {
        try (ZipInputStream zip = new ZipInputStream(in)) {
            for (ZipEntry e; (e = zip.getNextEntry()) != null; ) {
                Path out = dir.resolve(e.getName()).normalize();
                if (e.isDirectory()) { Files.createDirectories(out); continue; }
                // Parents are created for each file, since an archive need not hold entries for
                // its directories.
                Files.createDirectories(out.getParent());
                // Copies only the current entry, because ZipInputStream reports end of stream at
                // the entry's end.
                Files.copy(zip, out, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    /**
     * Copies every entry of the plugin jar into the new jar, passing .class entries through
     * patchClass and other entries through unchanged.
     */
    static void patchPlugin(Path in, Path out) throws IOException {
        try (ZipInputStream zip = new ZipInputStream(Files.newInputStream(in));
             ZipOutputStream zout = new ZipOutputStream(Files.newOutputStream(out))) {
            for (ZipEntry e; (e = zip.getNextEntry()) != null; ) {
                byte[] data = zip.readAllBytes();
                if (e.getName().endsWith(".class")) {
                    // Only this exact class gets the ERROR to WARNING swap; the package rename
                    // applies to every class.
                    boolean companion = e.getName().equals("org/jetbrains/kotlin/android/synthetic/AndroidComponentRegistrar$Companion.class");
                    data = patchClass(data, companion);
                }
                // A fresh entry carrying only the name, so size and CRC are computed from the
                // patched bytes rather than taken from the source entry.
                zout.putNextEntry(new ZipEntry(e.getName()));
                zout.write(data);
                zout.closeEntry();
            }
        }
    }

    /** Rewrites the Utf8 entries of a class file's constant pool; everything after the pool is copied as it is. */
    static byte[] patchClass(byte[] data, boolean companion) throws IOException {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        // Copies the magic number, then the minor and major version (two shorts read as one int),
        // unchanged.
        out.writeInt(in.readInt());
        out.writeInt(in.readInt());
        // The count is one more than the number of pool slots, which are numbered from 1.
        int count = in.readUnsignedShort();
        out.writeShort(count);
        for (int i = 1; i < count; i++) {
            int tag = in.readUnsignedByte();
            out.writeByte(tag);
            int size;
            switch (tag) {
                case 1:
                    byte[] utf = new byte[in.readUnsignedShort()];
                    in.readFully(utf);
                    // ISO-8859-1 maps each byte to one char and back, so non-ASCII bytes survive
                    // the round trip. The length is recomputed: each rename shrinks an entry by 21
                    // bytes (a 34-char prefix becomes 13 chars).
                    String s = new String(utf, StandardCharsets.ISO_8859_1)
                            .replace("org/jetbrains/kotlin/com/intellij/", "com/intellij/");
                    // Exact match, so only a Utf8 entry whose whole text is ERROR changes.
                    if (companion && s.equals("ERROR")) s = "WARNING";
                    byte[] patched = s.getBytes(StandardCharsets.ISO_8859_1);
                    out.writeShort(patched.length);
                    out.write(patched);
                    // Skips the fixed-size copy below, because this entry is already written.
                    continue;
                // Long and Double entries are eight bytes and take two pool slots, so the index
                // skips one; without this the loop would read past the pool.
                case 5: case 6: size = 8; i++; break;
                case 3: case 4: case 9: case 10: case 11: case 12: case 17: case 18: size = 4; break;
                case 15: size = 3; break;
                case 7: case 8: case 16: case 19: case 20: size = 2; break;
                // An unknown tag has no known size, so the rest of the class could not be walked.
                default: throw new IOException("constant pool tag " + tag);
            }
            byte[] rest = new byte[size];
            in.readFully(rest);
            out.write(rest);
        }
        // Only Utf8 lengths changed and no pool index moved, so fields, methods and attributes
        // that refer to indices stay valid when copied raw.
        in.transferTo(out);
        return bytes.toByteArray();
    }
}
