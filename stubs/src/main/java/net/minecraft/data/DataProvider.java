// Stand-in for Minecraft's DataProvider: one generator of data files.
package net.minecraft.data;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.TreeMap;
import java.util.concurrent.CompletableFuture;

public interface DataProvider {
    CompletableFuture<?> run(CachedOutput output);
    String getName();

    /** Writes the JSON with its object keys sorted, so the same data always gives the same bytes. */
    static CompletableFuture<?> saveStable(CachedOutput output, JsonElement json, Path path) {
        return CompletableFuture.runAsync(() -> {
            try {
                String text = new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create().toJson(sorted(json));
                output.writeIfNeeded(path, (text + "\n").getBytes(StandardCharsets.UTF_8));
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        });
    }

    /**
     * Keys come out in plain alphabetical order, and objects inside arrays keep their order. The
     * game's saveStable puts some keys, such as type and parent, first and sorts objects at every
     * depth.
     */
    private static JsonElement sorted(JsonElement json) {
        if (!json.isJsonObject()) return json;
        TreeMap<String, JsonElement> keys = new TreeMap<>();
        json.getAsJsonObject().entrySet().forEach(e -> keys.put(e.getKey(), sorted(e.getValue())));
        JsonObject out = new JsonObject();
        keys.forEach(out::add);
        return out;
    }
}
