// Stand-in for Minecraft's Language: en_us translations read from every assets/<namespace>/lang/en_us.json on the class path.
package net.minecraft.locale;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.stream.Stream;

public final class Language {
    private static Map<String, String> table;

    /**
     * Static here and loaded once on first call; in Minecraft getOrDefault is an instance method
     * reached through Language.getInstance(), though it likewise hands back the key itself when no
     * translation exists.
     */
    public static synchronized String getOrDefault(String key) {
        if (table == null) table = load();
        return table.getOrDefault(key, key);
    }

    /** Each class path root's assets folder (a folder or inside a jar), and each namespace in it that has the file. */
    private static Map<String, String> load() {
        Map<String, String> map = new HashMap<>();
        try {
            Enumeration<URL> roots = Language.class.getClassLoader().getResources("assets");
            while (roots.hasMoreElements()) {
                URI uri = roots.nextElement().toURI();
                try (FileSystem jar = uri.getScheme().equals("jar") ? FileSystems.newFileSystem(uri, Map.of()) : null;
                     Stream<Path> namespaces = Files.list(Path.of(uri))) {
                    for (Path lang : namespaces.map(ns -> ns.resolve("lang/en_us.json")).filter(Files::isRegularFile).toList())
                        try (Reader r = Files.newBufferedReader(lang)) {
                            JsonObject json = JsonParser.parseReader(r).getAsJsonObject();
                            json.entrySet().forEach(e -> map.put(e.getKey(), e.getValue().getAsString()));
                        }
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (URISyntaxException e) {
            throw new IllegalStateException(e);
        }
        return map;
    }

    private Language() {}
}
