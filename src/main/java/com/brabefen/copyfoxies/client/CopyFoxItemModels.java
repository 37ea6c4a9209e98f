/*
 * Replaces the inventory model of each CopyFox copycat block with a wrapper that renders one fixed
 * block state through that block's model core. registerModels runs on the client mod bus when
 * baking finishes. It calls register once per block, each time with a fresh core and a state built
 * from the block's default state with its shape properties set. register finds the inventory model
 * under the block's id, fails if it is missing, and puts a CopyFoxRepresentativeItemModel in the
 * same map slot. The original model stays inside the wrapper, so the item keeps its display
 * transforms.
 */
package com.brabefen.copyfoxies.client;

import com.copycatsplus.copycats.foundation.copycat.model.CopycatModelCore;
import com.tterrag.registrate.util.entry.BlockEntry;
import com.brabefen.copyfoxies.CopyFoxBlocks;
import com.brabefen.copyfoxies.content.copycat.center_variable_cube.CopyFoxCenterVariableCubeBlock;
import com.brabefen.copyfoxies.content.copycat.center_variable_cube.CopyFoxCenterVariableCubeModelCore;
import com.brabefen.copyfoxies.content.copycat.centered_half_panel.CopyFoxCenteredHalfPanelBlock;
import com.brabefen.copyfoxies.content.copycat.centered_half_panel.CopyFoxCenteredHalfPanelModelCore;
import com.brabefen.copyfoxies.content.copycat.centered_variable_slope.CopyFoxCenteredVariableSlopeBlock;
import com.brabefen.copyfoxies.content.copycat.centered_variable_slope.CopyFoxCenteredVariableSlopeModelCore;
import com.brabefen.copyfoxies.content.copycat.corner_variable_cube.CopyFoxCornerVariableCubeBlock;
import com.brabefen.copyfoxies.content.copycat.corner_variable_cube.CopyFoxCornerVariableCubeModelCore;
import com.brabefen.copyfoxies.content.copycat.dual_half_column.CopyFoxDualHalfColumnBlock;
import com.brabefen.copyfoxies.content.copycat.dual_half_column.CopyFoxDualHalfColumnModelCore;
import com.brabefen.copyfoxies.content.copycat.dual_half_layer.CopyFoxDualHalfLayerBlock;
import com.brabefen.copyfoxies.content.copycat.dual_half_layer.CopyFoxDualHalfLayerModelCore;
import com.brabefen.copyfoxies.content.copycat.edge_cut_centered_prism.CopyFoxEdgeCutCenteredPrismBlock;
import com.brabefen.copyfoxies.content.copycat.edge_cut_centered_prism.CopyFoxEdgeCutCenteredPrismModelCore;
import com.brabefen.copyfoxies.content.copycat.edge_cut_prism.CopyFoxEdgeCutPrismBlock;
import com.brabefen.copyfoxies.content.copycat.edge_cut_prism.CopyFoxEdgeCutPrismModelCore;
import com.brabefen.copyfoxies.content.copycat.quarter_panel.CopyFoxQuarterPanelBlock;
import com.brabefen.copyfoxies.content.copycat.quarter_panel.CopyFoxQuarterPanelModelCore;
import com.brabefen.copyfoxies.content.copycat.three_band_panel.CopyFoxThreeBandPanelBlock;
import com.brabefen.copyfoxies.content.copycat.three_band_panel.CopyFoxThreeBandPanelModelCore;
import com.brabefen.copyfoxies.content.copycat.variable_slope.CopyFoxVariableSlopeBlock;
import com.brabefen.copyfoxies.content.copycat.variable_slope.CopyFoxVariableSlopeModelCore;

import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.client.resources.model.ModelResourceLocation;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ModelEvent;

/**
 * The annotation registers the static handler on the mod event bus for the client side only, so
 * none of this runs on a dedicated server.
 */
@EventBusSubscriber(modid = "copyfoxies", value = Dist.CLIENT, bus = EventBusSubscriber.Bus.MOD)
public final class CopyFoxItemModels {
    /**
     * Only static members are used, so the class is never instantiated.
     */
    private CopyFoxItemModels() {}

    /**
     * Each register call replaces a different map key, so the calls can run in any order.
     * ExternalCTModel's handler, which runs later at lowest priority, skips inventory variants and
     * leaves these wrappers alone. Every value passed to setValue must be allowed by that block's
     * property. setValue throws on a disallowed value, and that would abort this handler during
     * model baking.
     */
    @SubscribeEvent
    public static void registerModels(ModelEvent.ModifyBakingResult event) {
        // Any property not set in a chain keeps its value from the block's default state. Here the
        // lower and upper layer counts differ (8 and 4).
        register(
                event,
                CopyFoxBlocks.COPYFOX_DUAL_HALF_LAYER,
                new CopyFoxDualHalfLayerModelCore(),
                CopyFoxBlocks.COPYFOX_DUAL_HALF_LAYER.getDefaultState()
                        .setValue(CopyFoxDualHalfLayerBlock.FACING, Direction.DOWN)
                        .setValue(CopyFoxDualHalfLayerBlock.LOWER_LAYERS, 8)
                        .setValue(CopyFoxDualHalfLayerBlock.UPPER_LAYERS, 4));
        // The column sets four independent sizes (3, 2, 7 and 4) and leaves ROTATED false.
        register(
                event,
                CopyFoxBlocks.COPYFOX_DUAL_HALF_COLUMN,
                new CopyFoxDualHalfColumnModelCore(),
                CopyFoxBlocks.COPYFOX_DUAL_HALF_COLUMN.getDefaultState()
                        .setValue(CopyFoxDualHalfColumnBlock.FACING, Direction.DOWN)
                        .setValue(CopyFoxDualHalfColumnBlock.ROTATED, false)
                        .setValue(CopyFoxDualHalfColumnBlock.LOWER_LAYERS, 3)
                        .setValue(CopyFoxDualHalfColumnBlock.UPPER_LAYERS, 2)
                        .setValue(CopyFoxDualHalfColumnBlock.LOWER_HEIGHT, 7)
                        .setValue(CopyFoxDualHalfColumnBlock.UPPER_HEIGHT, 4));
        // This is the only entry here with ROTATED set to true. Its positive and negative layer
        // counts differ (2 and 5).
        register(
                event,
                CopyFoxBlocks.COPYFOX_CENTERED_HALF_PANEL,
                new CopyFoxCenteredHalfPanelModelCore(),
                CopyFoxBlocks.COPYFOX_CENTERED_HALF_PANEL.getDefaultState()
                        .setValue(CopyFoxCenteredHalfPanelBlock.FACING, Direction.NORTH)
                        .setValue(CopyFoxCenteredHalfPanelBlock.ROTATED, true)
                        .setValue(CopyFoxCenteredHalfPanelBlock.POSITIVE_LAYERS, 2)
                        .setValue(CopyFoxCenteredHalfPanelBlock.NEGATIVE_LAYERS, 5));
        // Each of the four quadrants gets a different count, from 1 through 4.
        register(
                event,
                CopyFoxBlocks.COPYFOX_QUARTER_PANEL,
                new CopyFoxQuarterPanelModelCore(),
                CopyFoxBlocks.COPYFOX_QUARTER_PANEL.getDefaultState()
                        .setValue(CopyFoxQuarterPanelBlock.FACING, Direction.UP)
                        .setValue(CopyFoxQuarterPanelBlock.QUADRANT_NEG_NEG, 1)
                        .setValue(CopyFoxQuarterPanelBlock.QUADRANT_POS_NEG, 2)
                        .setValue(CopyFoxQuarterPanelBlock.QUADRANT_NEG_POS, 3)
                        .setValue(CopyFoxQuarterPanelBlock.QUADRANT_POS_POS, 4));
        // TOP_WIDTH is 0 against a BOTTOM_WIDTH of 8, with FACE NORTH and FACING UP.
        register(
                event,
                CopyFoxBlocks.COPYFOX_VARIABLE_SLOPE,
                new CopyFoxVariableSlopeModelCore(),
                CopyFoxBlocks.COPYFOX_VARIABLE_SLOPE.getDefaultState()
                        .setValue(CopyFoxVariableSlopeBlock.FACE, Direction.NORTH)
                        .setValue(CopyFoxVariableSlopeBlock.FACING, Direction.UP)
                        .setValue(CopyFoxVariableSlopeBlock.THICKNESS, 6)
                        .setValue(CopyFoxVariableSlopeBlock.BOTTOM_WIDTH, 8)
                        .setValue(CopyFoxVariableSlopeBlock.TOP_WIDTH, 0));
        // This prism uses CORNER 0 with equal U and V points of 5 on the negative side.
        register(
                event,
                CopyFoxBlocks.COPYFOX_EDGE_CUT_PRISM,
                new CopyFoxEdgeCutPrismModelCore(),
                CopyFoxBlocks.COPYFOX_EDGE_CUT_PRISM.getDefaultState()
                        .setValue(CopyFoxEdgeCutPrismBlock.FACE, Direction.DOWN)
                        .setValue(CopyFoxEdgeCutPrismBlock.CORNER, 0)
                        .setValue(CopyFoxEdgeCutPrismBlock.U_POINT, 5)
                        .setValue(CopyFoxEdgeCutPrismBlock.V_POINT, 5)
                        .setValue(CopyFoxEdgeCutPrismBlock.POSITIVE_SIDE, false)
                        .setValue(CopyFoxEdgeCutPrismBlock.THICKNESS, 5));
        // This uses the same property set as the plain variable slope, but with thickness 3 and a
        // nonzero top width of 3.
        register(
                event,
                CopyFoxBlocks.COPYFOX_CENTERED_VARIABLE_SLOPE,
                new CopyFoxCenteredVariableSlopeModelCore(),
                CopyFoxBlocks.COPYFOX_CENTERED_VARIABLE_SLOPE.getDefaultState()
                        .setValue(CopyFoxCenteredVariableSlopeBlock.FACE, Direction.NORTH)
                        .setValue(CopyFoxCenteredVariableSlopeBlock.FACING, Direction.UP)
                        .setValue(CopyFoxCenteredVariableSlopeBlock.THICKNESS, 3)
                        .setValue(CopyFoxCenteredVariableSlopeBlock.BOTTOM_WIDTH, 8)
                        .setValue(CopyFoxCenteredVariableSlopeBlock.TOP_WIDTH, 3));
        // Unlike the plain prism's 5 and 5, the U and V points here are unequal (7 and 4).
        register(
                event,
                CopyFoxBlocks.COPYFOX_EDGE_CUT_CENTERED_PRISM,
                new CopyFoxEdgeCutCenteredPrismModelCore(),
                CopyFoxBlocks.COPYFOX_EDGE_CUT_CENTERED_PRISM.getDefaultState()
                        .setValue(CopyFoxEdgeCutCenteredPrismBlock.FACE, Direction.DOWN)
                        .setValue(CopyFoxEdgeCutCenteredPrismBlock.CORNER, 0)
                        .setValue(CopyFoxEdgeCutCenteredPrismBlock.U_POINT, 7)
                        .setValue(CopyFoxEdgeCutCenteredPrismBlock.V_POINT, 4)
                        .setValue(CopyFoxEdgeCutCenteredPrismBlock.POSITIVE_SIDE, false)
                        .setValue(CopyFoxEdgeCutCenteredPrismBlock.THICKNESS, 3));
        // The side bands (3) and the center band (7) get different heights.
        register(
                event,
                CopyFoxBlocks.COPYFOX_THREE_BAND_PANEL,
                new CopyFoxThreeBandPanelModelCore(),
                CopyFoxBlocks.COPYFOX_THREE_BAND_PANEL.getDefaultState()
                        .setValue(CopyFoxThreeBandPanelBlock.FACING, Direction.UP)
                        .setValue(CopyFoxThreeBandPanelBlock.ROTATED, false)
                        .setValue(CopyFoxThreeBandPanelBlock.SIDE_HEIGHT, 3)
                        .setValue(CopyFoxThreeBandPanelBlock.CENTER_HEIGHT, 7));
        // The cube sits on the Y edge axis with both U and V on the negative side, and all three
        // of its sizes differ.
        register(
                event,
                CopyFoxBlocks.COPYFOX_CENTER_VARIABLE_CUBE,
                new CopyFoxCenterVariableCubeModelCore(),
                CopyFoxBlocks.COPYFOX_CENTER_VARIABLE_CUBE.getDefaultState()
                        .setValue(CopyFoxCenterVariableCubeBlock.EDGE_AXIS, Direction.Axis.Y)
                        .setValue(CopyFoxCenterVariableCubeBlock.U_POS, false)
                        .setValue(CopyFoxCenterVariableCubeBlock.V_POS, false)
                        .setValue(CopyFoxCenterVariableCubeBlock.U_LEN, 7)
                        .setValue(CopyFoxCenterVariableCubeBlock.V_LEN, 5)
                        .setValue(CopyFoxCenterVariableCubeBlock.THICKNESS, 2));
        // The corner is the all-negative one, since all three CORNER_*_POS flags are false. Y gets
        // 6 layers while X and Z get 4.
        register(
                event,
                CopyFoxBlocks.COPYFOX_CORNER_VARIABLE_CUBE,
                new CopyFoxCornerVariableCubeModelCore(),
                CopyFoxBlocks.COPYFOX_CORNER_VARIABLE_CUBE.getDefaultState()
                        .setValue(CopyFoxCornerVariableCubeBlock.CORNER_X_POS, false)
                        .setValue(CopyFoxCornerVariableCubeBlock.CORNER_Y_POS, false)
                        .setValue(CopyFoxCornerVariableCubeBlock.CORNER_Z_POS, false)
                        .setValue(CopyFoxCornerVariableCubeBlock.X_LAYERS, 4)
                        .setValue(CopyFoxCornerVariableCubeBlock.Y_LAYERS, 6)
                        .setValue(CopyFoxCornerVariableCubeBlock.Z_LAYERS, 4));
    }

    /**
     * This replaces exactly one entry of the baked model map. Each caller builds a new core, so no
     * core instance is shared between blocks.
     */
    private static void register(
            ModelEvent.ModifyBakingResult event,
            BlockEntry<?> block,
            CopycatModelCore core,
            BlockState representativeState) {
        // Item models are keyed by the inventory variant of the block's registry id, so this key
        // points at the block item's model.
        var id = ModelResourceLocation.inventory(block.getId());
        BakedModel original = event.getModels().get(id);
        // Throwing stops model baking, instead of silently keeping the plain model, when a block
        // has no item model entry.
        if (original == null)
            throw new IllegalStateException("Missing CopyFox item model: " + id);
        // The original model becomes both the source of the core-built geometry and the delegate
        // for every property the wrapper does not override.
        event.getModels().put(
                id,
                new CopyFoxRepresentativeItemModel(original, core, representativeState));
    }
}
