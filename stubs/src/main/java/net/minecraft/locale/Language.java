// Stand-in for Minecraft's Language: en_us translations read from every assets/<namespace>/lang/en_us.json on the class path.
package net.minecraft.locale;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

public final class Language {
    private static Map<String, String> table;

    public static synchronized String getOrDefault(String key) {
        if (table == null) table = load();
        return table.getOrDefault(key, key);
    }

    public static synchronized boolean has(String key) {
        if (table == null) table = load();
        return table.containsKey(key);
    }

    private static Map<String, String> load() {
        Map<String, String> map = new HashMap<>();
        try {
            for (String ns : new String[]{"minecraft", "create", "copycats", "copyfoxies"}) {
                Enumeration<URL> urls = Language.class.getClassLoader().getResources("assets/" + ns + "/lang/en_us.json");
                while (urls.hasMoreElements()) {
                    try (Reader r = new InputStreamReader(urls.nextElement().openStream(), StandardCharsets.UTF_8)) {
                        JsonObject json = JsonParser.parseReader(r).getAsJsonObject();
                        json.entrySet().forEach(e -> map.put(e.getKey(), e.getValue().getAsString()));
                    }
                }
            }
        } catch (java.io.IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
        return map;
    }

    private Language() {}
}
