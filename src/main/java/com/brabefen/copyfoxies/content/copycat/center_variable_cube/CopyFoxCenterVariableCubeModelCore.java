/*
 * Builds the render geometry of the centre variable cube copycat. Models are registered through
 * the multi-state path for that block. A single piece is assembled from the bounds the block
 * computes for the current state, offset to their min corner and auto-culled against that same
 * box.
 */
package com.brabefen.copyfoxies.content.copycat.center_variable_cube;

import com.copycatsplus.copycats.foundation.copycat.model.CopycatModelCore;
import com.copycatsplus.copycats.foundation.copycat.model.assembly.AssemblyTransform;
import com.copycatsplus.copycats.foundation.copycat.model.assembly.CopycatRenderContext;
import com.copycatsplus.copycats.foundation.copycat.model.assembly.quad.QuadAutoCull;
import com.brabefen.copyfoxies.CopyFoxBlocks;

import java.util.List;
import java.util.Objects;

import net.minecraft.world.level.block.state.BlockState;

public class CopyFoxCenterVariableCubeModelCore extends CopycatModelCore {
    @Override
    public void registerModels(List<ModelEntry> modelEntries) {
        registerForMultiState(modelEntries, CopyFoxBlocks.COPYFOX_CENTER_VARIABLE_CUBE.get(), false);
    }

    @Override
    public void emitCopycatQuads(String part, BlockState state, CopycatRenderContext ctx, BlockState material) {
        // Only the x_len part emits quads, so the single piece is drawn once and not once per
        // registered part.
        if (!Objects.equals(part, CopyFoxCenterVariableCubeBlock.BODY_PROPERTY))
            return;
        CopyFoxCenterVariableCubeBlock.PieceBounds bounds = CopyFoxCenterVariableCubeBlock.getPieceBounds(state);
        QuadAutoCull autoCull = CopycatRenderContext.autoCull(CopycatRenderContext.aabb(bounds.sizeX(), bounds.sizeY(), bounds.sizeZ()).move(bounds.minX(), bounds.minY(), bounds.minZ()));
        ctx.assemblePiece(
            AssemblyTransform.IDENTITY,
            CopycatRenderContext.vec3(bounds.minX(), bounds.minY(), bounds.minZ()),
            CopycatRenderContext.aabb(bounds.sizeX(), bounds.sizeY(), bounds.sizeZ()),
            CopycatRenderContext.cull(0),
            autoCull
        );
    }
}
