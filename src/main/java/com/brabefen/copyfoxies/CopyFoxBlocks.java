/*
 * Registers eleven copycat shape blocks and their items with the shared Create registrate. Each
 * block starts from iron block properties with an orange map color and gets no-op blockstate and
 * item-model generators. On registration it hands its model core constructor to
 * CopyFoxCTModel.register through onClient, so that hookup only happens on the client. Seven items
 * use CopyFoxStateChangeFreeBlockItem, the two slopes use helper items and the two prisms use
 * their own block items. CopyFoxBlockEntities names these entries as the valid hosts for its block
 * entity types.
 */
package com.brabefen.copyfoxies;

import com.copycatsplus.copycats.utility.Platform;
import com.simibubi.create.foundation.data.CreateRegistrate;
import com.tterrag.registrate.util.entry.BlockEntry;
import com.tterrag.registrate.util.nullness.NonNullConsumer;
import com.brabefen.copyfoxies.client.CopyFoxCTModel;
import com.brabefen.copyfoxies.content.copycat.center_variable_cube.CopyFoxCenterVariableCubeBlock;
import com.brabefen.copyfoxies.content.copycat.center_variable_cube.CopyFoxCenterVariableCubeModelCore;
import com.brabefen.copyfoxies.content.copycat.centered_half_panel.CopyFoxCenteredHalfPanelBlock;
import com.brabefen.copyfoxies.content.copycat.centered_half_panel.CopyFoxCenteredHalfPanelModelCore;
import com.brabefen.copyfoxies.content.copycat.centered_variable_slope.CopyFoxCenteredVariableSlopeBlock;
import com.brabefen.copyfoxies.content.copycat.centered_variable_slope.CopyFoxCenteredVariableSlopeHelperItem;
import com.brabefen.copyfoxies.content.copycat.centered_variable_slope.CopyFoxCenteredVariableSlopeModelCore;
import com.brabefen.copyfoxies.content.copycat.common.CopyFoxStateChangeFreeBlockItem;
import com.brabefen.copyfoxies.content.copycat.corner_variable_cube.CopyFoxCornerVariableCubeBlock;
import com.brabefen.copyfoxies.content.copycat.corner_variable_cube.CopyFoxCornerVariableCubeModelCore;
import com.brabefen.copyfoxies.content.copycat.dual_half_column.CopyFoxDualHalfColumnBlock;
import com.brabefen.copyfoxies.content.copycat.dual_half_column.CopyFoxDualHalfColumnModelCore;
import com.brabefen.copyfoxies.content.copycat.dual_half_layer.CopyFoxDualHalfLayerBlock;
import com.brabefen.copyfoxies.content.copycat.dual_half_layer.CopyFoxDualHalfLayerModelCore;
import com.brabefen.copyfoxies.content.copycat.edge_cut_centered_prism.CopyFoxEdgeCutCenteredPrismBlock;
import com.brabefen.copyfoxies.content.copycat.edge_cut_centered_prism.CopyFoxEdgeCutCenteredPrismBlockItem;
import com.brabefen.copyfoxies.content.copycat.edge_cut_centered_prism.CopyFoxEdgeCutCenteredPrismModelCore;
import com.brabefen.copyfoxies.content.copycat.edge_cut_prism.CopyFoxEdgeCutPrismBlock;
import com.brabefen.copyfoxies.content.copycat.edge_cut_prism.CopyFoxEdgeCutPrismBlockItem;
import com.brabefen.copyfoxies.content.copycat.edge_cut_prism.CopyFoxEdgeCutPrismModelCore;
import com.brabefen.copyfoxies.content.copycat.quarter_panel.CopyFoxQuarterPanelBlock;
import com.brabefen.copyfoxies.content.copycat.quarter_panel.CopyFoxQuarterPanelModelCore;
import com.brabefen.copyfoxies.content.copycat.three_band_panel.CopyFoxThreeBandPanelBlock;
import com.brabefen.copyfoxies.content.copycat.three_band_panel.CopyFoxThreeBandPanelModelCore;
import com.brabefen.copyfoxies.content.copycat.variable_slope.CopyFoxVariableSlopeBlock;
import com.brabefen.copyfoxies.content.copycat.variable_slope.CopyFoxVariableSlopeHelperItem;
import com.brabefen.copyfoxies.content.copycat.variable_slope.CopyFoxVariableSlopeModelCore;

import java.util.function.Supplier;

import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.material.MapColor;

@SuppressWarnings("all")
public class CopyFoxBlocks {
    /**
     * Must stay above the entries, since static fields initialize in declaration order and every
     * builder chain below starts from this instance.
     */
    private static final CreateRegistrate REGISTRATE = CopyFoxies.getRegistrate();
    /**
     * Sets the pattern every entry below repeats. The block is built by its constructor from a
     * copy of iron block's properties, recolored orange on the map. The empty blockstate and model
     * lambdas replace Registrate's default data generators, so none is written for the block or
     * its item. onRegister runs the consumer returned by onClient once the block is registered.
     * item(...) creates the block item from the given constructor, and build() returns to the
     * block builder before register().
     */
    public static final BlockEntry<CopyFoxDualHalfLayerBlock> COPYFOX_DUAL_HALF_LAYER = REGISTRATE
            .block("copyfox_dual_half_layer", CopyFoxDualHalfLayerBlock::new)
            .initialProperties(() -> Blocks.IRON_BLOCK)
            .properties(p -> p.mapColor(MapColor.COLOR_ORANGE))
            .blockstate((ctx, prov) -> {})
            .onRegister(onClient(() -> CopyFoxCTModel.register(CopyFoxDualHalfLayerModelCore::new)))
            .item(CopyFoxStateChangeFreeBlockItem::new)
            .model((ctx, prov) -> {})
            .build()
            .register();

    public static final BlockEntry<CopyFoxDualHalfColumnBlock> COPYFOX_DUAL_HALF_COLUMN = REGISTRATE
            .block("copyfox_dual_half_column", CopyFoxDualHalfColumnBlock::new)
            .initialProperties(() -> Blocks.IRON_BLOCK)
            .properties(p -> p.mapColor(MapColor.COLOR_ORANGE))
            .blockstate((ctx, prov) -> {})
            .onRegister(onClient(() -> CopyFoxCTModel.register(CopyFoxDualHalfColumnModelCore::new)))
            .item(CopyFoxStateChangeFreeBlockItem::new)
            .model((ctx, prov) -> {})
            .build()
            .register();

    public static final BlockEntry<CopyFoxCenteredHalfPanelBlock> COPYFOX_CENTERED_HALF_PANEL = REGISTRATE
            .block("copyfox_centered_half_panel", CopyFoxCenteredHalfPanelBlock::new)
            .initialProperties(() -> Blocks.IRON_BLOCK)
            .properties(p -> p.mapColor(MapColor.COLOR_ORANGE))
            .blockstate((ctx, prov) -> {})
            .onRegister(onClient(() -> CopyFoxCTModel.register(CopyFoxCenteredHalfPanelModelCore::new)))
            .item(CopyFoxStateChangeFreeBlockItem::new)
            .model((ctx, prov) -> {})
            .build()
            .register();

    public static final BlockEntry<CopyFoxQuarterPanelBlock> COPYFOX_QUARTER_PANEL = REGISTRATE
            .block("copyfox_quarter_panel", CopyFoxQuarterPanelBlock::new)
            .initialProperties(() -> Blocks.IRON_BLOCK)
            .properties(p -> p.mapColor(MapColor.COLOR_ORANGE))
            .blockstate((ctx, prov) -> {})
            .onRegister(onClient(() -> CopyFoxCTModel.register(CopyFoxQuarterPanelModelCore::new)))
            .item(CopyFoxStateChangeFreeBlockItem::new)
            .model((ctx, prov) -> {})
            .build()
            .register();

    public static final BlockEntry<CopyFoxThreeBandPanelBlock> COPYFOX_THREE_BAND_PANEL = REGISTRATE
            .block("copyfox_three_band_panel", CopyFoxThreeBandPanelBlock::new)
            .initialProperties(() -> Blocks.IRON_BLOCK)
            .properties(p -> p.mapColor(MapColor.COLOR_ORANGE))
            .blockstate((ctx, prov) -> {})
            .onRegister(onClient(() -> CopyFoxCTModel.register(CopyFoxThreeBandPanelModelCore::new)))
            .item(CopyFoxStateChangeFreeBlockItem::new)
            .model((ctx, prov) -> {})
            .build()
            .register();

    public static final BlockEntry<CopyFoxCornerVariableCubeBlock> COPYFOX_CORNER_VARIABLE_CUBE = REGISTRATE
            .block("copyfox_corner_variable_cube", CopyFoxCornerVariableCubeBlock::new)
            .initialProperties(() -> Blocks.IRON_BLOCK)
            .properties(p -> p.mapColor(MapColor.COLOR_ORANGE))
            .blockstate((ctx, prov) -> {})
            .onRegister(onClient(() -> CopyFoxCTModel.register(CopyFoxCornerVariableCubeModelCore::new)))
            .item(CopyFoxStateChangeFreeBlockItem::new)
            .model((ctx, prov) -> {})
            .build()
            .register();

    public static final BlockEntry<CopyFoxCenterVariableCubeBlock> COPYFOX_CENTER_VARIABLE_CUBE = REGISTRATE
            .block("copyfox_center_variable_cube", CopyFoxCenterVariableCubeBlock::new)
            .initialProperties(() -> Blocks.IRON_BLOCK)
            .properties(p -> p.mapColor(MapColor.COLOR_ORANGE))
            .blockstate((ctx, prov) -> {})
            .onRegister(onClient(() -> CopyFoxCTModel.register(CopyFoxCenterVariableCubeModelCore::new)))
            .item(CopyFoxStateChangeFreeBlockItem::new)
            .model((ctx, prov) -> {})
            .build()
            .register();

    /**
     * Only the item differs from the shared pattern: CopyFoxVariableSlopeHelperItem replaces the
     * state-change-free block item, while the block entity type stays a multi-state copycat one.
     */
    public static final BlockEntry<CopyFoxVariableSlopeBlock> COPYFOX_VARIABLE_SLOPE = REGISTRATE
            .block("copyfox_variable_slope", CopyFoxVariableSlopeBlock::new)
            .initialProperties(() -> Blocks.IRON_BLOCK)
            .properties(p -> p.mapColor(MapColor.COLOR_ORANGE))
            .blockstate((ctx, prov) -> {})
            .onRegister(onClient(() -> CopyFoxCTModel.register(CopyFoxVariableSlopeModelCore::new)))
            .item(CopyFoxVariableSlopeHelperItem::new)
            .model((ctx, prov) -> {})
            .build()
            .register();

    /**
     * Uses CopyFoxEdgeCutPrismBlockItem for its item. In CopyFoxBlockEntities this is one of the
     * two blocks bound to CopyFoxConsumableCopycatBlockEntity instead of the multi-state type.
     */
    public static final BlockEntry<CopyFoxEdgeCutPrismBlock> COPYFOX_EDGE_CUT_PRISM = REGISTRATE
            .block("copyfox_edge_cut_prism", CopyFoxEdgeCutPrismBlock::new)
            .initialProperties(() -> Blocks.IRON_BLOCK)
            .properties(p -> p.mapColor(MapColor.COLOR_ORANGE))
            .blockstate((ctx, prov) -> {})
            .onRegister(onClient(() -> CopyFoxCTModel.register(CopyFoxEdgeCutPrismModelCore::new)))
            .item(CopyFoxEdgeCutPrismBlockItem::new)
            .model((ctx, prov) -> {})
            .build()
            .register();

    /**
     * Same as the variable slope entry above, with the centered helper item and centered model
     * core in place of the plain ones.
     */
    public static final BlockEntry<CopyFoxCenteredVariableSlopeBlock> COPYFOX_CENTERED_VARIABLE_SLOPE = REGISTRATE
            .block("copyfox_centered_variable_slope", CopyFoxCenteredVariableSlopeBlock::new)
            .initialProperties(() -> Blocks.IRON_BLOCK)
            .properties(p -> p.mapColor(MapColor.COLOR_ORANGE))
            .blockstate((ctx, prov) -> {})
            .onRegister(onClient(() -> CopyFoxCTModel.register(CopyFoxCenteredVariableSlopeModelCore::new)))
            .item(CopyFoxCenteredVariableSlopeHelperItem::new)
            .model((ctx, prov) -> {})
            .build()
            .register();

    /**
     * Mirrors the edge-cut prism entry with its centered block, item and model core, and likewise
     * pairs with the consumable block entity type.
     */
    public static final BlockEntry<CopyFoxEdgeCutCenteredPrismBlock> COPYFOX_EDGE_CUT_CENTERED_PRISM = REGISTRATE
            .block("copyfox_edge_cut_centered_prism", CopyFoxEdgeCutCenteredPrismBlock::new)
            .initialProperties(() -> Blocks.IRON_BLOCK)
            .properties(p -> p.mapColor(MapColor.COLOR_ORANGE))
            .blockstate((ctx, prov) -> {})
            .onRegister(onClient(() -> CopyFoxCTModel.register(CopyFoxEdgeCutCenteredPrismModelCore::new)))
            .item(CopyFoxEdgeCutCenteredPrismBlockItem::new)
            .model((ctx, prov) -> {})
            .build()
            .register();

    // Runs the supplied consumer only on the client; elsewhere a no-op consumer is used.
    public static <T> NonNullConsumer<? super T> onClient(Supplier<NonNullConsumer<? super T>> supplier) {
        // Taking a Supplier rather than the consumer itself defers building it. The lambdas passed
        // in call CopyFoxCTModel.register only when the supplier is invoked, which happens on the
        // client. On other sides the fallback b -> {} receives the block and does nothing.
        return Platform.Environment.CLIENT.getIfCurrent(supplier, b -> {});
    }

    /**
     * Has no body; the first call to it initializes this class and so runs all the block
     * registrations above.
     */
    public static void register(){}
}
