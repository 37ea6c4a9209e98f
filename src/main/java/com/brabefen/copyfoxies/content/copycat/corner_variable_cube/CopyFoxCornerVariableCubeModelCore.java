/*
 * Draws a copycat corner cube as one textured box whose position and size come from the block
 * state. The block's state is read into piece bounds. Those bounds set both where the box sits and
 * the box used for automatic face culling, so the two stay in step.
 */
package com.brabefen.copyfoxies.content.copycat.corner_variable_cube;

import com.copycatsplus.copycats.foundation.copycat.model.CopycatModelCore;
import com.copycatsplus.copycats.foundation.copycat.model.assembly.AssemblyTransform;
import com.copycatsplus.copycats.foundation.copycat.model.assembly.CopycatRenderContext;
import com.copycatsplus.copycats.foundation.copycat.model.assembly.quad.QuadAutoCull;
import com.brabefen.copyfoxies.CopyFoxBlocks;

import java.util.List;
import java.util.Objects;

import net.minecraft.world.level.block.state.BlockState;

public class CopyFoxCornerVariableCubeModelCore extends CopycatModelCore {
    @Override
    public void registerModels(List<ModelEntry> entries) {
        registerForMultiState(entries, CopyFoxBlocks.COPYFOX_CORNER_VARIABLE_CUBE.get(), false);
    }

    @Override
    public void emitCopycatQuads(String key, BlockState state, CopycatRenderContext context, BlockState material) {
        // Only the key named after the X_LAYERS property draws anything, and every other key
        // returns early, so the box is emitted once per block.
        if (!Objects.equals(key, CopyFoxCornerVariableCubeBlock.X_LAYERS.getName())) {
            return;
        }

        CopyFoxCornerVariableCubeBlock.PieceBounds bounds = CopyFoxCornerVariableCubeBlock.getPieceBounds(state);
        // The cull box is built at the origin and then moved to the bounds' minimum corner, so it
        // covers the same space as the piece placed below.
        QuadAutoCull autoCull = CopycatRenderContext.autoCull(
                CopycatRenderContext.aabb(bounds.sizeX(), bounds.sizeY(), bounds.sizeZ())
                        .move(bounds.minX(), bounds.minY(), bounds.minZ())
        );
        // With the identity transform, the piece is drawn exactly where the bounds place it.
        context.assemblePiece(
                AssemblyTransform.IDENTITY,
                CopycatRenderContext.vec3(bounds.minX(), bounds.minY(), bounds.minZ()),
                CopycatRenderContext.aabb(bounds.sizeX(), bounds.sizeY(), bounds.sizeZ()),
                CopycatRenderContext.cull(0),
                autoCull
        );
    }
}
