// Build step for what Maven can't do with AARs (run by antrun in generate-sources, from the
// project folder): unpacks each AAR's classes into target/classes, jetifies the android.support
// ones (SmartRefreshLayout), links all resources with Debian's aapt into R classes and
// target/resources.ap_ for Robolectric, and makes the stand-in server's key store.
import com.android.tools.build.jetifier.core.config.ConfigParser;
import com.android.tools.build.jetifier.processor.FileMapping;
import com.android.tools.build.jetifier.processor.Processor;

import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.zip.*;

/**
 * Runs as a plain program with no arguments. Every relative path resolves against the working
 * folder, so the target folder, src/main/AndroidManifest.xml and src/main/res must all sit under
 * the folder it is started from.
 */
public class aars {
    public static void main(String[] args) throws Exception {
        // Made absolute so that the paths passed to aapt and written into test_config.properties
        // stay valid no matter which folder later reads them.
        Path target = Paths.get("target").toAbsolutePath(), classes = target.resolve("classes");
        // The list is mutable because each AAR that has resources appends its own -S folder below,
        // and --extra-packages is appended last, once every manifest has been read. The -f flag
        // lets aapt overwrite the outputs of an earlier run.
        List<String> aapt = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "--max-res-version", "29", "-M", "src/main/AndroidManifest.xml",
                "-I", "/usr/share/android-framework-res/framework-res.apk", "-S", "src/main/res",
                "-J", target.resolve("generated-sources/r").toString(), "-F", target.resolve("resources.ap_").toString()));
        // A TreeSet sorts the names and drops duplicates, so the --extra-packages argument names
        // each package once and comes out the same on every run.
        Set<String> packages = new TreeSet<>();
        // Built once, before the loop, and reused for every AAR that needs jetifying.
        Processor jetifier = Processor.Companion.createProcessor3(ConfigParser.INSTANCE.loadDefaultConfig(),
                false, false, true, false, false, null);
        // aars.txt holds the AAR paths joined by the platform path separator, ':' on Linux. The
        // trim drops a trailing newline first. An empty file splits into one empty path, which new
        // ZipFile then fails on.
        for (String path : Files.readString(target.resolve("aars.txt")).trim().split(File.pathSeparator)) {
            File aar = new File(path);
            // Only AARs whose path contains this string go through the jetifier. The rewritten
            // copy replaces aar, so every step below reads the jetified file and not the original.
            if (path.contains("scwang90")) {
                File out = target.resolve("jetified/" + aar.getName()).toFile();
                jetifier.transform(Set.of(new FileMapping(aar, out)), true);
                aar = out;
            }
            // Each AAR gets its own resource folder, named after its file, so libraries do not
            // write into one another's res trees.
            Path dir = target.resolve("aar/" + aar.getName());
            try (ZipFile zip = new ZipFile(aar)) {
                for (ZipEntry entry : Collections.list(zip.entries())) {
                    String name = entry.getName();
                    if (entry.isDirectory()) continue;
                    // Because && binds tighter than ||, this takes classes.jar or any .jar under
                    // libs/. All their classes merge into one target/classes, and a later jar
                    // overwrites an earlier one's class of the same name.
                    if (name.equals("classes.jar") || name.startsWith("libs/") && name.endsWith(".jar")) {
                        unjar(zip.getInputStream(entry), classes);
                    } else if (name.startsWith("res/")) {
                        byte[] data = zip.getInputStream(entry).readAllBytes();
                        // Only XML resources are rewritten through fix. Images and other binary
                        // files are copied byte for byte.
                        if (name.endsWith(".xml")) data = fix(new String(data, StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8);
                        Files.createDirectories(dir.resolve(name).getParent());
                        Files.write(dir.resolve(name), data);
                    } else if (name.equals("AndroidManifest.xml")) {
                        // The library's package attribute is collected so that aapt also writes an
                        // R class under that package. A manifest without the attribute adds
                        // nothing.
                        Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(new String(zip.getInputStream(entry).readAllBytes(), StandardCharsets.UTF_8));
                        if (m.find()) packages.add(m.group(1));
                    }
                }
            }
            // Added only when the AAR had res/ entries. The app's own src/main/res stays the first
            // -S argument.
            if (Files.isDirectory(dir.resolve("res"))) aapt.addAll(List.of("-S", dir.resolve("res").toString()));
        }
        // Example: the packages a.b and c.d become the single argument a.b:c.d.
        aapt.addAll(List.of("--extra-packages", String.join(":", packages)));
        Files.createDirectories(target.resolve("generated-sources/r"));
        // Throws if aapt exits with a nonzero code, which stops the build before the test config
        // is written.
        run(aapt);
        // Written into target/classes, so it is on the class path as
        // com/android/tools/test_config.properties. It points at the linked resources.ap_ and at
        // the app manifest, with com.obletia as the package.
        Path config = classes.resolve("com/android/tools/test_config.properties");
        Files.createDirectories(config.getParent());
        Files.writeString(config, "android_resource_apk=" + target.resolve("resources.ap_")
                + "\nandroid_merged_manifest=" + Paths.get("src/main/AndroidManifest.xml").toAbsolutePath()
                + "\nandroid_custom_package=com.obletia\n");
        // Generated only when missing, so an existing key store and its key survive rebuilds.
        if (!Files.exists(target.resolve("stub.p12"))) {
            run(List.of("keytool", "-genkeypair", "-keystore", target.resolve("stub.p12").toString(), "-storepass", "changeit",
                    "-alias", "stub", "-keyalg", "RSA", "-dname", "CN=stub", "-validity", "3650",
                    "-ext", "SAN=dns:api.comicsource.example,dns:app.updatecheck.example"));
        }
    }

    // Library resource forms that aapt1 rejects, rewritten into ones it takes.
    static String fix(String xml) {
        // Example: <id name="a"/> becomes <item type="id" name="a"/>, and <dimen
        // name="w">50%</dimen> becomes <item type="dimen" name="w">50%</item>. An attr loses its
        // format only when format comes right before a name starting with android:. Every "@id/
        // reference becomes "@+id/.
        return xml.replaceAll("<id name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>")
                .replaceAll("<attr format=\"[^\"]*\" name=\"android:", "<attr name=\"android:")
                .replaceAll("<dimen name=\"([^\"]+)\">([^<]*%)</dimen>", "<item type=\"dimen\" name=\"$1\">$2</item>")
                .replace("\"@id/", "\"@+id/");
    }

    /**
     * Copies every file entry of a jar stream into the folder, keeping the entry paths. META-INF
     * is skipped, so no jar's manifest or signature files land in target/classes. Closing the
     * ZipInputStream also closes the stream that was passed in.
     */
    static void unjar(InputStream in, Path to) throws Exception {
        try (ZipInputStream jar = new ZipInputStream(in)) {
            for (ZipEntry e; (e = jar.getNextEntry()) != null; ) {
                if (e.isDirectory() || e.getName().startsWith("META-INF/")) continue;
                Files.createDirectories(to.resolve(e.getName()).getParent());
                Files.write(to.resolve(e.getName()), jar.readAllBytes());
            }
        }
    }

    /**
     * Shares the build's console for input and output, and blocks until the process exits. A
     * nonzero exit becomes an exception that names the program and its exit code.
     */
    static void run(List<String> command) throws Exception {
        int code = new ProcessBuilder(command).inheritIO().start().waitFor();
        if (code != 0) throw new IllegalStateException(command.get(0) + " failed: " + code);
    }
}
