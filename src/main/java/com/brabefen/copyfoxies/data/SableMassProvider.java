/*
 * Generates one JSON file per block in the copyfoxies namespace under
 * data/copyfoxies/physics_block_properties. Each file holds a selector for the block id, priority
 * 1000, a base "sable:mass" properties object and a table of overrides per block-state property.
 * run walks the whole block registry and picks a base mass from the block's path. Blocks with two
 * layer-count properties get their overrides from panel, and mass wraps each number as a
 * properties object. gatherData adds the provider for server data.
 */
package com.brabefen.copyfoxies.data;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.data.CachedOutput;
import net.minecraft.data.DataProvider;
import net.minecraft.data.PackOutput;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.neoforged.neoforge.data.event.GatherDataEvent;

public final class SableMassProvider implements DataProvider {
    /**
     * The base mass of panel blocks; panel writes an override only where a layer pair's mass
     * differs from this value.
     */
    private static final double PANEL_BASE = 0.8;
    /**
     * Mass by layer count 0 to 8; a panel's mass is the entry for the larger of its two counts.
     */
    private static final double[] LAYER_MASS = {0, 0.1, 0.2, 0.4, 0.4, 0.8, 0.8, 0.8, 1.0};

    private final PackOutput output;
    public SableMassProvider(PackOutput output) { this.output = output; }

    public static void gatherData(final GatherDataEvent event) {
        event.getGenerator().addProvider(event.includeServer(), new SableMassProvider(event.getGenerator().getPackOutput()));
    }

    @Override
    public CompletableFuture<?> run(final CachedOutput cache) {
        List<CompletableFuture<?>> writes = new ArrayList<>();
        for (Block block : BuiltInRegistries.BLOCK) {
            ResourceLocation id = BuiltInRegistries.BLOCK.getKey(block);
            // Blocks from other namespaces are skipped, so every remaining block must match a case
            // below.
            if (!id.getNamespace().equals("copyfoxies")) continue;
            JsonObject overrides = new JsonObject();
            double base = switch (id.getPath()) {
                case "copyfox_edge_cut_prism", "copyfox_edge_cut_centered_prism",
                        "copyfox_variable_slope", "copyfox_centered_variable_slope",
                        "copyfox_dual_half_column", "copyfox_quarter_panel", "copyfox_corner_variable_cube" -> 0.1;
                // Only thickness 2, 3 and 4 get overrides; any other thickness value keeps the
                // base of 0.1.
                case "copyfox_center_variable_cube" -> {
                    overrides.add("thickness=2", mass(0.2));
                    overrides.add("thickness=3", mass(0.4));
                    overrides.add("thickness=4", mass(0.8));
                    yield 0.1;
                }
                case "copyfox_dual_half_layer" -> panel(overrides, "lower_layers", "upper_layers");
                case "copyfox_centered_half_panel" -> panel(overrides, "negative_layers", "positive_layers");
                case "copyfox_three_band_panel" -> panel(overrides, "center_height", "side_height");
                // A block in the namespace with no case stops the whole run, so new blocks need a
                // mass entry before data can be generated.
                default -> throw new IllegalStateException("Missing coarse mass policy for " + id);
            };
            JsonObject definition = new JsonObject();
            definition.addProperty("selector", id.toString());
            definition.addProperty("priority", 1000);
            definition.add("properties", mass(base));
            definition.add("overrides", overrides);
            // Each write returns its own future; they are gathered and joined by allOf so the run
            // completes only when every file is written.
            writes.add(DataProvider.saveStable(cache, definition,
                    output.getOutputFolder().resolve("data/copyfoxies/physics_block_properties/" + id.getPath() + ".json")));
        }
        return CompletableFuture.allOf(writes.toArray(CompletableFuture[]::new));
    }

    /**
     * Fills overrides for every pair of layer counts (a, b) from 0 to 8 with mass
     * LAYER_MASS[max(a, b)] and returns PANEL_BASE as the base. For example, a=2 and b=3 give
     * LAYER_MASS[3] = 0.4 under the key "lower_layers=2,upper_layers=3". Pairs whose larger count
     * is 5, 6 or 7 give 0.8, equal to the base, and are skipped.
     */
    private static double panel(JsonObject overrides, String first, String second) {
        for (int a = 0; a < LAYER_MASS.length; a++) {
            // When the first count is 8 the maximum is 8 for every second count, so one key on the
            // first property alone, with mass 1, covers the whole row.
            if (a == 8) {
                overrides.add(first + "=8", mass(1));
                continue;
            }
            for (int b = 0; b < LAYER_MASS.length; b++) {
                double value = LAYER_MASS[Math.max(a, b)];
                // Exact comparison with PANEL_BASE holds because both sides are the same literal
                // 0.8, not computed values.
                if (value != PANEL_BASE) overrides.add(first + "=" + a + "," + second + "=" + b, mass(value));
            }
        }
        return PANEL_BASE;
    }

    private static JsonObject mass(double value) {
        JsonObject properties = new JsonObject();
        properties.addProperty("sable:mass", value);
        return properties;
    }

    @Override
    public String getName() { return "Copyfoxies Sable mass properties"; }
}
