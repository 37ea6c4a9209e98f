/*
 * Renders a quarter-panel copycat by emitting one cuboid of the copied material for each quadrant
 * property key. Models are registered for the quarter-panel block through the multi-state path. At
 * render time, each key is checked and mapped to its integer property. The block then supplies
 * that piece's bounds, and the piece is assembled at them with an auto-cull transform built from
 * the same box.
 */
package com.brabefen.copyfoxies.content.copycat.quarter_panel;

import com.copycatsplus.copycats.foundation.copycat.model.CopycatModelCore;
import com.copycatsplus.copycats.foundation.copycat.model.assembly.AssemblyTransform;
import com.copycatsplus.copycats.foundation.copycat.model.assembly.CopycatRenderContext;
import com.copycatsplus.copycats.foundation.copycat.model.assembly.quad.QuadAutoCull;
import com.copycatsplus.copycats.foundation.copycat.model.assembly.quad.QuadTransform;
import com.brabefen.copyfoxies.CopyFoxBlocks;

import java.util.List;

import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.IntegerProperty;

public class CopyFoxQuarterPanelModelCore extends CopycatModelCore {

    @Override
    public void registerModels(List<ModelEntry> entries) {
        registerForMultiState(entries, CopyFoxBlocks.COPYFOX_QUARTER_PANEL.get(), false);
    }

    @Override
    public void emitCopycatQuads(
            String key,
            BlockState state,
            CopycatRenderContext context,
            BlockState material
    ) {
        // Keys that are not quadrant properties yield no quads.
        if (!CopyFoxQuarterPanelBlock.isQuadrantProperty(key)) return;

        IntegerProperty property = CopyFoxQuarterPanelBlock.propertyFromName(key);
        if (property == null) return;

        CopyFoxQuarterPanelBlock.PieceBounds bounds = CopyFoxQuarterPanelBlock.getPieceBounds(state, property);
        // A missing piece, or one with zero or negative size on any axis, would form a degenerate
        // box, so nothing is emitted.
        if (bounds == null || bounds.sizeX() <= 0 || bounds.sizeY() <= 0 || bounds.sizeZ() <= 0) return;

        // The cull box is the piece's size moved to its minimum corner, so it covers exactly the
        // region the assembled piece fills.
        QuadAutoCull autoCull = CopycatRenderContext.autoCull(
                CopycatRenderContext.aabb(bounds.sizeX(), bounds.sizeY(), bounds.sizeZ())
                        .move(bounds.minX(), bounds.minY(), bounds.minZ())
        );

        context.assemblePiece(
                AssemblyTransform.IDENTITY,
                CopycatRenderContext.vec3(bounds.minX(), bounds.minY(), bounds.minZ()),
                CopycatRenderContext.aabb(bounds.sizeX(), bounds.sizeY(), bounds.sizeZ()),
                CopycatRenderContext.cull(0),
                new QuadTransform[]{autoCull}
        );
    }
}
