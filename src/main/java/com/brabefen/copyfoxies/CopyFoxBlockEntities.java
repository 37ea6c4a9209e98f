/*
 * Registers one block entity type per shape block with the shared Create registrate and binds each
 * type to the block that may host it. Every entry reads its block from CopyFoxBlocks, so
 * initializing this class also initializes that one if it has not run yet. Nine types construct
 * MultiStateCopycatBlockEntity. The two edge-cut prisms construct
 * CopyFoxConsumableCopycatBlockEntity instead.
 */
package com.brabefen.copyfoxies;

import com.copycatsplus.copycats.foundation.copycat.multistate.MultiStateCopycatBlockEntity;
import com.simibubi.create.foundation.data.CreateRegistrate;
import com.tterrag.registrate.util.entry.BlockEntityEntry;
import com.brabefen.copyfoxies.content.copycat.common.CopyFoxConsumableCopycatBlockEntity;

@SuppressWarnings("all")
public class CopyFoxBlockEntities {
    /**
     * Declared before the entries because static fields initialize top to bottom; placed after
     * them, it would still be null when the first builder call runs.
     */
    private static final CreateRegistrate REGISTRATE = CopyFoxies.getRegistrate();
    /**
     * Each entry repeats one chain: the id string becomes the registry name, the constructor
     * reference creates instances, validBlocks limits which block may host the type, and
     * register() returns the entry handle.
     */
    public static final BlockEntityEntry<MultiStateCopycatBlockEntity> COPYFOX_DUAL_HALF_LAYER = REGISTRATE
            .blockEntity("copyfox_dual_half_layer", MultiStateCopycatBlockEntity::new)
            .validBlocks(CopyFoxBlocks.COPYFOX_DUAL_HALF_LAYER)
            .register();

    public static final BlockEntityEntry<MultiStateCopycatBlockEntity> COPYFOX_DUAL_HALF_COLUMN = REGISTRATE
            .blockEntity("copyfox_dual_half_column", MultiStateCopycatBlockEntity::new)
            .validBlocks(CopyFoxBlocks.COPYFOX_DUAL_HALF_COLUMN)
            .register();

    public static final BlockEntityEntry<MultiStateCopycatBlockEntity> COPYFOX_CENTERED_HALF_PANEL = REGISTRATE
            .blockEntity("copyfox_centered_half_panel", MultiStateCopycatBlockEntity::new)
            .validBlocks(CopyFoxBlocks.COPYFOX_CENTERED_HALF_PANEL)
            .register();

    public static final BlockEntityEntry<MultiStateCopycatBlockEntity> COPYFOX_QUARTER_PANEL = REGISTRATE
            .blockEntity("copyfox_quarter_panel", MultiStateCopycatBlockEntity::new)
            .validBlocks(CopyFoxBlocks.COPYFOX_QUARTER_PANEL)
            .register();

    public static final BlockEntityEntry<MultiStateCopycatBlockEntity> COPYFOX_THREE_BAND_PANEL = REGISTRATE
            .blockEntity("copyfox_three_band_panel", MultiStateCopycatBlockEntity::new)
            .validBlocks(CopyFoxBlocks.COPYFOX_THREE_BAND_PANEL)
            .register();

    public static final BlockEntityEntry<MultiStateCopycatBlockEntity> COPYFOX_CORNER_VARIABLE_CUBE = REGISTRATE
            .blockEntity("copyfox_corner_variable_cube", MultiStateCopycatBlockEntity::new)
            .validBlocks(CopyFoxBlocks.COPYFOX_CORNER_VARIABLE_CUBE)
            .register();

    public static final BlockEntityEntry<MultiStateCopycatBlockEntity> COPYFOX_CENTER_VARIABLE_CUBE = REGISTRATE
            .blockEntity("copyfox_center_variable_cube", MultiStateCopycatBlockEntity::new)
            .validBlocks(CopyFoxBlocks.COPYFOX_CENTER_VARIABLE_CUBE)
            .register();

    public static final BlockEntityEntry<MultiStateCopycatBlockEntity> COPYFOX_VARIABLE_SLOPE = REGISTRATE
            .blockEntity("copyfox_variable_slope", MultiStateCopycatBlockEntity::new)
            .validBlocks(CopyFoxBlocks.COPYFOX_VARIABLE_SLOPE)
            .register();

    /**
     * Uses the consumable copycat block entity rather than the multi-state one, as does the
     * centered prism entry further down.
     */
    public static final BlockEntityEntry<CopyFoxConsumableCopycatBlockEntity> COPYFOX_EDGE_CUT_PRISM = REGISTRATE
            .blockEntity("copyfox_edge_cut_prism", CopyFoxConsumableCopycatBlockEntity::new)
            .validBlocks(CopyFoxBlocks.COPYFOX_EDGE_CUT_PRISM)
            .register();

    public static final BlockEntityEntry<MultiStateCopycatBlockEntity> COPYFOX_CENTERED_VARIABLE_SLOPE = REGISTRATE
            .blockEntity("copyfox_centered_variable_slope", MultiStateCopycatBlockEntity::new)
            .validBlocks(CopyFoxBlocks.COPYFOX_CENTERED_VARIABLE_SLOPE)
            .register();

    public static final BlockEntityEntry<CopyFoxConsumableCopycatBlockEntity> COPYFOX_EDGE_CUT_CENTERED_PRISM = REGISTRATE
            .blockEntity("copyfox_edge_cut_centered_prism", CopyFoxConsumableCopycatBlockEntity::new)
            .validBlocks(CopyFoxBlocks.COPYFOX_EDGE_CUT_CENTERED_PRISM)
            .register();

    /**
     * Has no body; the first call to it initializes this class, which runs every registration
     * above.
     */
    public static void register(){}
}
