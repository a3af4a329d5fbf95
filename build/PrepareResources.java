/*
 * Decides from modification times whether the packed resources are stale, then copies assets,
 * unpacks each AAR into shared classes plus a rewritten res copy, writes a values file of fixed
 * drawable ids and local attributes, runs aapt over every res directory, strips one generated
 * drawable class and compiles the R sources. LOCAL_ATTRS is shared state: adaptRes fills it while
 * AARs are processed and main reads it afterwards, so every adaptRes call must come before
 * public.xml is written. When aapt or javac fails, resources.ap_ is deleted, so the next run is
 * not skipped as up to date.
 */
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import javax.tools.ToolProvider;

/**
 * The Android half of the Maven build, run by exec-maven-plugin before the compilers:
 * unpacks the AARs that maven-dependency-plugin copied into target/aars, puts their classes into
 * target/classes (where kotlinc, javac and surefire see them), adapts their resources for Debian's
 * aapt 1 and runs aapt once. aapt writes the R classes into target/generated-sources/r (compiled
 * here into target/classes) and packs the resources and merged assets into target/resources.ap_,
 * which Robolectric loads.
 * Usage: java build/PrepareResources.java PROJECT_DIR BUILD_DIR
 */
public class PrepareResources {
    static final String FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk";
    /**
     * Finds a -vN qualifier anywhere in a resource folder name, e.g. drawable-v31 or
     * values-night-v30, whose number adaptRes compares with 30.
     */
    static final Pattern VERSION_FOLDER = Pattern.compile("-v(\\d+)");
    /** Framework attributes newer than framework-res, declared as local attributes android_X. */
    static final Set<String> LOCAL_ATTRS = new TreeSet<>();
    /**
     * Non-greedy with DOTALL, so a macro body may span lines and each match stops at its first
     * closing tag; group 1 is the name, group 2 the body.
     */
    static final Pattern MACRO = Pattern.compile("<macro name=\"([^\"]+)\">(.*?)</macro>", Pattern.DOTALL);

    /**
     * Takes the project directory and the build directory as its two arguments; with fewer,
     * indexing args throws before anything is written.
     */
    public static void main(String[] args) throws Exception {
        Path project = Paths.get(args[0]);
        Path target = Paths.get(args[1]);
        Path apk = target.resolve("resources.ap_");
        Path drawables = project.resolve("src/main/java/com/google/android/material/R$drawable.java");
        // Work is skipped only when the output exists and is newer than every file under these
        // inputs; newest gives 0 for missing paths, so an absent input never forces a rebuild, and
        // the AAR files themselves are not among the inputs.
        if (Files.exists(apk) && newest(project.resolve("src/main/res"), project.resolve("src/main/assets"),
                project.resolve("src/main/AndroidManifest.xml"), project.resolve("pom.xml"), drawables)
                < Files.getLastModifiedTime(apk).toMillis()) {
            System.out.println("resources up to date");
            return;
        }
        Path capacitor = project.resolve("node_modules/@capacitor/android/capacitor/src/main");
        Path assets = target.resolve("assets");
        Path classes = target.resolve("classes");
        // Project assets are copied first, then the capacitor assets, then each AAR's; with
        // REPLACE_EXISTING, the later source wins on a clashing path.
        copyTree(project.resolve("src/main/assets"), assets);
        copyTree(capacitor.resolve("assets"), assets);

        // Runs aapt dump once; adaptRes uses this set to tell which android: attributes
        // framework-res already defines.
        Set<String> known = frameworkAttrs();
        // These two packages always get R classes through --extra-packages; each AAR package whose
        // classes mention its R class is appended.
        List<String> packages = new ArrayList<>(List.of("com.capacitorjs.plugins.oppo", "com.getcapacitor.android"));
        List<Path> resDirs = new ArrayList<>();
        List<Path> aars;
        try (Stream<Path> s = Files.list(target.resolve("aars"))) {
            // Sorted so AARs, and their overlaid assets, are handled in the same file-name order
            // on every run.
            aars = s.sorted().collect(Collectors.toList());
        }
        for (Path aar : aars) {
            // Strips only a trailing .aar, e.g. core-1.2.aar unpacks into aar/core-1.2.
            String name = aar.getFileName().toString().replaceAll("\\.aar$", "");
            Path dir = target.resolve("aar").resolve(name);
            // A null marker extracts every file entry of the AAR, not just classes.
            unzip(Files.newInputStream(aar), dir, null);
            // match gives null when the manifest has no package attribute, and pkg.replace below
            // then throws NullPointerException.
            String pkg = match("package=\"([^\"]+)\"", Files.readString(dir.resolve("AndroidManifest.xml")));
            boolean readsR = false;
            List<Path> jars = new ArrayList<>(List.of(dir.resolve("classes.jar")));
            if (Files.isDirectory(dir.resolve("libs"))) {
                try (Stream<Path> s = Files.list(dir.resolve("libs"))) {
                    s.filter(p -> p.toString().endsWith(".jar")).forEach(jars::add);
                }
            }
            // classes.jar may be absent, hence the exists check; all jars unpack into the one
            // classes directory, so a later jar overwrites a same-named class.
            for (Path jar : jars) {
                if (Files.exists(jar)) {
                    // For package com.example.lib the marker is com/example/lib/R$, whose bytes
                    // appear in any class file that names one of that package's R classes.
                    readsR |= unzip(Files.newInputStream(jar), classes, pkg.replace('.', '/') + "/R$");
                }
            }
            if (readsR) {
                packages.add(pkg);
            }
            // Only AARs with a res directory add an -S directory, and it is the adapted copy that
            // aapt reads.
            if (Files.isDirectory(dir.resolve("res"))) {
                Path res = target.resolve("aar-res").resolve(name);
                adaptRes(dir.resolve("res"), res, known);
                resDirs.add(res);
            }
            // copyTree returns quietly when the AAR has no assets directory.
            copyTree(dir.resolve("assets"), assets);
        }

        // The drawables of R$drawable.java keep their numbers: aapt is told them as public ids.
        StringBuilder pub = new StringBuilder("<resources>\n");
        // Each int field and its decimal value, e.g. int ic_x = 2131165184; becomes id 0x7f070000
        // through %08x; parsing as long keeps values above the int range from throwing.
        Matcher m = Pattern.compile("int (\\w+) = (\\d+);").matcher(Files.readString(drawables));
        while (m.find()) {
            pub.append(String.format("<public type=\"drawable\" name=\"%s\" id=\"0x%08x\"/>%n", m.group(1), Long.parseLong(m.group(2))));
        }
        // The TreeSet keeps these declarations sorted and without duplicates; adaptRes stripped
        // each attribute's own format, so a wide format list is declared.
        for (String attr : LOCAL_ATTRS) {
            pub.append(String.format("<attr name=\"android_%s\" format=\"reference|string|color|dimension|boolean|integer|float|fraction\"/>%n", attr));
        }
        // Rewritten on every run, so ids or attributes from an earlier run do not linger.
        Path publicRes = target.resolve("public-res");
        Files.createDirectories(publicRes.resolve("values"));
        Files.writeString(publicRes.resolve("values/public.xml"), pub.append("</resources>\n"));

        Path r = target.resolve("generated-sources/r");
        Files.createDirectories(r);
        // aapt takes the first match from left to right across -S directories, so the project res
        // wins over the public ids, capacitor res and the AAR res in sorted order.
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "--no-version-vectors", "-M", project.resolve("src/main/AndroidManifest.xml").toString(),
                "-I", FRAMEWORK, "-S", project.resolve("src/main/res").toString(), "-S", publicRes.toString(),
                "-S", capacitor.resolve("res").toString()));
        for (Path res : resDirs) {
            cmd.add("-S");
            cmd.add(res.toString());
        }
        cmd.addAll(List.of("-A", assets.toString(), "-J", r.toString(),
                "--extra-packages", String.join(":", packages), "-F", apk.toString()));
        // inheritIO sends aapt's messages straight to the build log; waitFor blocks until it
        // exits.
        Process aapt = new ProcessBuilder(cmd).inheritIO().start();
        if (aapt.waitFor() != 0) {
            Files.deleteIfExists(apk);
            throw new IllegalStateException("aapt failed");
        }
        // R$drawable.java is the material package's drawable class: drop the generated one.
        Path materialR = r.resolve("com/google/android/material/R.java");
        // Files.readString throws if aapt wrote no R.java for that package; the non-greedy (?s)
        // pattern removes the drawable class up to the first line holding just four spaces and a
        // closing brace, which is that nested class's end.
        String text = Files.readString(materialR);
        Files.writeString(materialR, text.replaceAll(
                "(?s)\\n    public static final class drawable \\{.*?\\n    \\}", ""));
        // Compiled here once, so that the compilers of the app don't parse the large R sources.
        List<String> javac = new ArrayList<>(List.of("-d", classes.toString(), "-nowarn"));
        try (Stream<Path> s = Files.walk(r)) {
            s.filter(p -> p.toString().endsWith(".java")).forEach(p -> javac.add(p.toString()));
        }
        // Null streams leave javac's messages on System.out and System.err, and a nonzero result
        // means a compile error; getSystemJavaCompiler returns null on a runtime without the
        // compiler.
        if (ToolProvider.getSystemJavaCompiler().run(null, null, null, javac.toArray(new String[0])) != 0) {
            Files.deleteIfExists(apk);
            throw new IllegalStateException("javac failed on the R classes");
        }
    }

    /** Public attributes of the framework that aapt builds against. */
    static Set<String> frameworkAttrs() throws Exception {
        // The whole output is read before waitFor, so a full pipe can't stall aapt; merged error
        // text just matches nothing, and an empty dump makes adaptRes treat every android:
        // attribute as unknown.
        Process p = new ProcessBuilder("aapt", "dump", "resources", FRAMEWORK).redirectErrorStream(true).start();
        Set<String> known = new TreeSet<>();
        Matcher m = Pattern.compile("android:attr/(\\w+): flags=0x40000000")
                .matcher(new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
        while (m.find()) {
            known.add(m.group(1));
        }
        p.waitFor();
        return known;
    }

    /** Copies an AAR's res, rewritten where aapt 1 reads aapt2's resources otherwise. */
    static void adaptRes(Path from, Path to, Set<String> known) throws IOException {
        // The first pass collects macros from every values folder, including -v30 and above ones
        // skipped later, so any kept file can inline them; a repeated name keeps the last one
        // found.
        Map<String, String> macros = new HashMap<>();
        List<Path> files;
        try (Stream<Path> s = Files.walk(from)) {
            files = s.filter(Files::isRegularFile).collect(Collectors.toList());
        }
        for (Path f : files) {
            if (f.getParent().getFileName().toString().startsWith("values") && f.toString().endsWith(".xml")) {
                Matcher m = MACRO.matcher(Files.readString(f));
                while (m.find()) {
                    macros.put(m.group(1), m.group(2).trim());
                }
            }
        }
        for (Path f : files) {
            String folder = f.getParent().getFileName().toString();
            Matcher v = VERSION_FOLDER.matcher(folder);
            // Whole folders qualified -v30 or higher, e.g. values-v31, are dropped; layout-v21 is
            // kept.
            if (v.find() && Integer.parseInt(v.group(1)) >= 30) {
                continue;
            }
            Path out = to.resolve(from.relativize(f).toString());
            Files.createDirectories(out.getParent());
            // Non-XML files, such as images, are copied unchanged.
            if (!f.toString().endsWith(".xml")) {
                Files.copy(f, out, StandardCopyOption.REPLACE_EXISTING);
                continue;
            }
            String text = Files.readString(f);
            // Only references followed by < or enclosed in quotes are replaced, so @macro/m1<
            // never touches @macro/m10<.
            for (Map.Entry<String, String> e : macros.entrySet()) {
                text = text.replace("@macro/" + e.getKey() + "<", e.getValue() + "<")
                        .replace("\"@macro/" + e.getKey() + "\"", "\"" + e.getValue() + "\"");
            }
            if (folder.startsWith("values")) {
                // Definitions go once inlined, so no macro element reaches aapt.
                text = MACRO.matcher(text).replaceAll("");
                text = text.replaceAll("<id name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>");
                // A dimen whose text ends in %, e.g. 50%, becomes a fraction item.
                text = text.replaceAll("<dimen name=\"([^\"]+)\">([^<]*%)</dimen>",
                        "<item type=\"dimen\" format=\"fraction\" name=\"$1\">$2</item>");
                // Both orders are covered: a format before an android: name goes first, then a
                // format after it.
                text = text.replaceAll("<attr format=\"[^\"]*\" name=\"android:", "<attr name=\"android:");
                text = text.replaceAll("(<attr name=\"android:[^\"]+\") format=\"[^\"]*\"", "$1");
                // Unknown android: attributes become android_X and are recorded for main to
                // declare; known ones stay as framework references.
                text = replace(text, "<attr name=\"android:(\\w+)\"", known, m -> {
                    LOCAL_ATTRS.add(m.group(1));
                    return "<attr name=\"android_" + m.group(1) + "\"";
                });
                // Style items setting an unknown android: attribute go with their leading
                // whitespace, in self-closing and content forms alike.
                text = replace(text, "(?s)\\s*<item name=\"android:(\\w+)\"[^>]*?(/>|>.*?</item>)", known, m -> "");
            } else {
                // Outside values, @id references become @+id, so each id used there is declared
                // even without a values entry.
                text = text.replaceAll("\"@id/", "\"@+id/");
                // Unknown android: attributes are dropped with the whitespace before them.
                text = replace(text, "\\s+android:(\\w+)=\"[^\"]*\"", known, m -> "");
            }
            Files.writeString(out, text);
        }
    }

    /** Replaces the matches whose first group is no known framework attribute. */
    static String replace(String text, String regex, Set<String> known, java.util.function.Function<Matcher, String> with) {
        // The function runs only for unknown names, and known matches are put back unchanged;
        // quoteReplacement keeps $ or a backslash in the output from being read as group
        // references.
        Matcher m = Pattern.compile(regex).matcher(text);
        StringBuilder sb = new StringBuilder();
        while (m.find()) {
            m.appendReplacement(sb, Matcher.quoteReplacement(known.contains(m.group(1)) ? m.group() : with.apply(m)));
        }
        return m.appendTail(sb).toString();
    }

    /** Unzips into dir, classes only when marker is set; answers whether a class names the marker. */
    static boolean unzip(InputStream in, Path dir, String marker) throws IOException {
        boolean found = false;
        byte[] needle = marker == null ? null : marker.getBytes(StandardCharsets.UTF_8);
        try (ZipInputStream zip = new ZipInputStream(in)) {
            for (ZipEntry e; (e = zip.getNextEntry()) != null; ) {
                // With a marker only .class entries are written; without one every file entry is.
                if (e.isDirectory() || (marker != null && !e.getName().endsWith(".class"))) {
                    continue;
                }
                // On a ZipInputStream this reads just the current entry.
                byte[] bytes = zip.readAllBytes();
                found |= needle != null && indexOf(bytes, needle) >= 0;
                // Entries keep their stored paths under dir, replacing files from earlier
                // archives.
                Path out = dir.resolve(e.getName());
                Files.createDirectories(out.getParent());
                Files.write(out, bytes);
            }
        }
        return found;
    }

    /**
     * Returns the first offset of needle in hay, or -1; an empty needle matches at 0, and a needle
     * longer than hay gives -1 because the loop never runs.
     */
    static int indexOf(byte[] hay, byte[] needle) {
        outer:
        for (int i = 0; i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) {
                if (hay[i + j] != needle[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    /**
     * A missing source is a no-op; files keep their relative paths and overwrite existing ones.
     */
    static void copyTree(Path from, Path to) throws IOException {
        if (!Files.isDirectory(from)) {
            return;
        }
        try (Stream<Path> s = Files.walk(from)) {
            // The cast lets a for-each run over the stream, so an IOException from copy propagates
            // without a lambda wrapper.
            for (Path f : (Iterable<Path>) s.filter(Files::isRegularFile)::iterator) {
                Path out = to.resolve(from.relativize(f).toString());
                Files.createDirectories(out.getParent());
                Files.copy(f, out, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    /**
     * Latest modification time in milliseconds over every path under the given roots, directories
     * included; missing roots are skipped, and 0 means none exists.
     */
    static long newest(Path... paths) throws IOException {
        long newest = 0;
        for (Path p : paths) {
            if (Files.exists(p)) {
                try (Stream<Path> s = Files.walk(p)) {
                    for (Path f : (Iterable<Path>) s::iterator) {
                        newest = Math.max(newest, Files.getLastModifiedTime(f).toMillis());
                    }
                }
            }
        }
        return newest;
    }

    /**
     * First group of the first match, or null when nothing matches.
     */
    static String match(String regex, String text) {
        Matcher m = Pattern.compile(regex).matcher(text);
        return m.find() ? m.group(1) : null;
    }
}
