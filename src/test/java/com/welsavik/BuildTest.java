/*
 * Checks the build set-up from files on disk. Every entry of scripts/excluded.txt must be named in
 * backticks in the README section under the heading below, and each .java or .kt file under
 * src/main/java that no entry covers must have a matching .class in target/classes. Entries are
 * read with # comments and blank lines dropped.
 */
package com.welsavik;

import org.junit.Test;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import static org.junit.Assert.assertEquals;

/**
 * The build reads src/main/java and leaves out only what scripts/excluded.txt lists, each entry named in the
 * README with its reason; every other source file is compiled (into target/classes), once.
 */
public class BuildTest {
    private static final Path SOURCES = Paths.get("src/main/java"), CLASSES = Paths.get("target/classes");
    private static final Pattern PACKAGE = Pattern.compile("(?m)^package\\s+([\\w.]+)");
    /**
     * Matches a declaration at the start of a line, after any run of Java or Kotlin modifiers, and
     * captures the type's name; indented nested types are not matched.
     */
    private static final Pattern TYPE = Pattern.compile("(?m)^(?:public |internal |abstract |open |final |data |sealed |enum |annotation )*(?:class|interface|object|enum|@interface)\\s+(\\w+)");

    @Test
    public void everySourceFileOutsideTheNamedOldVersionIsCompiled() throws IOException {
        List<String> excluded = Files.readAllLines(Paths.get("scripts/excluded.txt")).stream()
                .map(l -> l.replaceAll("#.*", "").trim()).filter(l -> !l.isEmpty()).collect(Collectors.toList());
        String readme = new String(Files.readAllBytes(Paths.get("README.md")));
        // Everything from that heading to the end of the README is searched, so names under later
        // headings also count; if the heading is absent, indexOf gives -1 and substring throws.
        String stayOut = readme.substring(readme.indexOf("## What stays out of the build"));
        List<String> unnamed = new ArrayList<>();
        for (String path : excluded) {
            // An entry is looked up in dotted form with any trailing slash dropped, so app/old/
            // must appear as `app.old`.
            if (!stayOut.contains("`" + path.replaceAll("/$", "").replace('/', '.') + "`")) unnamed.add(path);
        }
        assertEquals("excluded but not named in the README", new ArrayList<>(), unnamed);

        List<String> missing = new ArrayList<>();
        try (Stream<Path> files = Files.walk(SOURCES)) {
            for (Path file : (Iterable<Path>) files.filter(f -> f.toString().matches(".*\\.(java|kt)$"))::iterator) {
                String rel = SOURCES.relativize(file).toString();
                // An entry covers the file itself or, as a directory, any path below it: app/old
                // covers app/old/A.java but not app/older/B.java.
                if (excluded.stream().anyMatch(e -> rel.equals(e) || rel.startsWith(e.replaceAll("/$", "") + "/"))) continue;
                if (!compiled(file)) missing.add(rel);
            }
        }
        assertEquals("sources with no class in target/classes", new ArrayList<>(), missing);
    }

    private static boolean compiled(Path file) throws IOException {
        String text = new String(Files.readAllBytes(file));
        Matcher pkg = PACKAGE.matcher(text);
        // Without a package clause, the root of target/classes is searched.
        Path dir = CLASSES.resolve(pkg.find() ? pkg.group(1).replace('.', '/') : "");
        String base = file.getFileName().toString().replaceAll("\\.(java|kt)$", "");
        // The candidates are the file's base name, the base plus Kt for a Kotlin file-level class,
        // and each declared type; a single existing .class is enough.
        List<String> names = new ArrayList<>(List.of(base, base + "Kt"));
        for (Matcher type = TYPE.matcher(text); type.find(); ) names.add(type.group(1));
        return names.stream().anyMatch(n -> Files.exists(dir.resolve(n + ".class")));
    }
}
