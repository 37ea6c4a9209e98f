/*
 * Builds the copycat model for the three-band panel block. It registers that block for multi-state
 * models, and for each render segment it asks the block's getPieceBounds for the pieces that
 * belong to that segment. It then emits one identity-transformed box for each piece that has
 * positive size on every axis.
 */
package com.brabefen.copyfoxies.content.copycat.three_band_panel;

import com.copycatsplus.copycats.foundation.copycat.model.CopycatModelCore;
import com.copycatsplus.copycats.foundation.copycat.model.assembly.AssemblyTransform;
import com.copycatsplus.copycats.foundation.copycat.model.assembly.CopycatRenderContext;
import com.brabefen.copyfoxies.CopyFoxBlocks;

import java.util.List;
import java.util.Objects;

import net.minecraft.world.level.block.state.BlockState;

public class CopyFoxThreeBandPanelModelCore extends CopycatModelCore {

    @Override
    public void registerModels(List<CopycatModelCore.ModelEntry> models) {
        registerForMultiState(models, CopyFoxBlocks.COPYFOX_THREE_BAND_PANEL.get(), false);
    }

    @Override
    public void emitCopycatQuads(String segmentId, BlockState state, CopycatRenderContext context, BlockState material) {
        // Only the segments named after the side-height and center-height properties produce
        // geometry. Any other segment id, including null through Objects.equals, emits nothing.
        if (!Objects.equals(segmentId, CopyFoxThreeBandPanelBlock.SIDE_HEIGHT.getName())
                && !Objects.equals(segmentId, CopyFoxThreeBandPanelBlock.CENTER_HEIGHT.getName())) {
            return;
        }

        for (CopyFoxThreeBandPanelBlock.PieceBounds piece : CopyFoxThreeBandPanelBlock.getPieceBounds(state, segmentId)) {
            // Boxes with a zero or negative extent are skipped, so a piece with sizeY 0 adds no
            // quads.
            if (piece.sizeX() <= 0 || piece.sizeY() <= 0 || piece.sizeZ() <= 0) {
                continue;
            }

            // Each piece is placed at its min corner with its own size as the box.
            context.assemblePiece(
                    AssemblyTransform.IDENTITY,
                    CopycatRenderContext.vec3(piece.minX(), piece.minY(), piece.minZ()),
                    CopycatRenderContext.aabb(piece.sizeX(), piece.sizeY(), piece.sizeZ()),
                    CopycatRenderContext.cull(0),
                    CopycatRenderContext.noCull()
            );
        }
    }
}
