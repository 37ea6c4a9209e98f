/*
 * Loads the mod on the client side and checks what registration produced: for each of the eleven
 * ids, a block with an adjustment adapter, a block item for that block, and a block entity type
 * whose instances are the consumable kind only for the prisms. A second test builds the main
 * creative tab and compares its icon, title key and item order with CopyFoxCreativeTabs.MAIN. A
 * third runs data generation into a temporary folder and reads back the mass JSON written for each
 * block. Each test loads or runs the host itself, and read and mass are small JSON helpers for the
 * third test.
 */
package com.brabefen.copyfoxies;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.brabefen.copyfoxies.content.copycat.common.CopyFoxConsumableCopycatBlockEntity;
import com.brabefen.copyfoxies.foundation.adjustment.BlockAdjustments;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.api.distmarker.Dist;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.host.Host;
import standin.host.ModLoader;

class StartTest {
    /**
     * The eleven block ids under the mod's namespace; this one list drives the registry lookups,
     * the count of registered blocks and the count of generated data files.
     */
    static final List<String> IDS = List.of("copyfox_dual_half_layer", "copyfox_dual_half_column", "copyfox_centered_half_panel",
            "copyfox_quarter_panel", "copyfox_three_band_panel", "copyfox_corner_variable_cube", "copyfox_center_variable_cube",
            "copyfox_variable_slope", "copyfox_edge_cut_prism", "copyfox_centered_variable_slope", "copyfox_edge_cut_centered_prism");

    @Test
    void startRegistersBlocksItemsAndBlockEntities() {
        ModLoader.load(Dist.CLIENT);
        for (String id : IDS) {
            ResourceLocation key = CopyFoxies.asResource(id);
            Block block = BuiltInRegistries.BLOCK.get(key);
            assertNotNull(BlockAdjustments.adapter(block), id);
            assertEquals(block, ((BlockItem) BuiltInRegistries.ITEM.get(key)).getBlock());
            var type = BuiltInRegistries.BLOCK_ENTITY_TYPE.get(key);
            // Only ids containing "prism" (copyfox_edge_cut_prism and
            // copyfox_edge_cut_centered_prism) must create a CopyFoxConsumableCopycatBlockEntity;
            // every other id must create some other block entity.
            assertEquals(id.contains("prism"), type.create(BlockPos.ZERO, block.defaultBlockState()) instanceof CopyFoxConsumableCopycatBlockEntity, id);
        }
        // No block beyond IDS may be registered in the mod's namespace, so a new block also needs
        // its id added to IDS.
        assertEquals(IDS.size(), BuiltInRegistries.BLOCK.keySet().stream().filter(k -> k.getNamespace().equals(CopyFoxies.MODID)).count());
        assertInstanceOf(com.brabefen.copyfoxies.content.copycat.variable_slope.CopyFoxVariableSlopeHelperItem.class, CopyFoxBlocks.COPYFOX_VARIABLE_SLOPE.asItem());
        // A block from outside the mod gets a null adapter.
        assertNull(BlockAdjustments.adapter(Blocks.STONE));
    }

    @Test
    void creativeTabListsTheBlocksInOrder() {
        ModLoader.load(Dist.CLIENT);
        CreativeModeTab tab = BuiltInRegistries.CREATIVE_MODE_TAB.get(CopyFoxies.asResource("main"));
        // The tab's display items are only filled when its contents are built, so this has to run
        // before getDisplayItems is read below.
        tab.buildContents(new CreativeModeTab.ItemDisplayParameters(false));
        assertEquals("itemGroup.copyfoxies.main", ((net.minecraft.network.chat.MutableComponent) tab.getDisplayName()).getKey());
        assertEquals(CopyFoxBlocks.COPYFOX_DUAL_HALF_LAYER.asItem(), tab.getIconItem().getItem());
        // Order matters: the tab must list exactly the items of CopyFoxCreativeTabs.MAIN, in the
        // same sequence.
        assertEquals(CopyFoxCreativeTabs.MAIN.stream().map(e -> e.asItem()).toList(), tab.getDisplayItems().stream().map(ItemStack::getItem).toList());
    }

    @Test
    void dataRunWritesMassProperties(@TempDir Path out) throws Exception {
        Host.runData(out);
        Path folder = out.resolve("data/copyfoxies/physics_block_properties");
        // One file per id, and nothing else in the folder.
        assertEquals(IDS.size(), Files.list(folder).count());
        JsonObject cube = read(folder.resolve("copyfox_center_variable_cube.json"));
        assertEquals("copyfoxies:copyfox_center_variable_cube", cube.get("selector").getAsString());
        assertEquals(1000, cube.get("priority").getAsInt());
        assertEquals(0.1, mass(cube.getAsJsonObject("properties")));
        // Only thickness=2, 3 and 4 get override entries, and their keys are expected in that
        // order.
        assertEquals(List.of("thickness=2", "thickness=3", "thickness=4"), List.copyOf(cube.getAsJsonObject("overrides").keySet()));
        assertEquals(0.8, mass(cube.getAsJsonObject("overrides").getAsJsonObject("thickness=4")));
        JsonObject layer = read(folder.resolve("copyfox_dual_half_layer.json")).getAsJsonObject("overrides");
        assertEquals(0.8, mass(read(folder.resolve("copyfox_dual_half_layer.json")).getAsJsonObject("properties")));
        assertEquals(1.0, mass(layer.getAsJsonObject("lower_layers=8")));
        assertEquals(0.4, mass(layer.getAsJsonObject("lower_layers=2,upper_layers=3")));
        // Some layer combinations get no override entry at all; this one must be absent, not
        // merely present with some mass.
        assertNull(layer.get("lower_layers=6,upper_layers=1"));
        assertEquals(0.1, mass(read(folder.resolve("copyfox_edge_cut_prism.json")).getAsJsonObject("properties")));
    }

    private static JsonObject read(Path file) throws Exception {
        return JsonParser.parseString(Files.readString(file)).getAsJsonObject();
    }

    /**
     * Reads the "sable:mass" number from a base properties object or from one override entry.
     */
    private static double mass(JsonObject properties) {
        return properties.get("sable:mass").getAsDouble();
    }
}
