/*
 * Builds the copycat model for the dual half-layer block, drawing each of its two layer counts as
 * one box of the copied material. For a part named after a layer property, it reads that count and
 * the facing from the block state, sizes a box in pixel units with getLayerBounds, and hands it to
 * the render context with an auto-cull transform over the same box. The halves split the block
 * along the facing axis.
 */
package com.brabefen.copyfoxies.content.copycat.dual_half_layer;

import com.copycatsplus.copycats.foundation.copycat.model.CopycatModelCore;
import com.copycatsplus.copycats.foundation.copycat.model.assembly.AssemblyTransform;
import com.copycatsplus.copycats.foundation.copycat.model.assembly.CopycatRenderContext;
import com.copycatsplus.copycats.foundation.copycat.model.assembly.quad.QuadAutoCull;
import com.copycatsplus.copycats.foundation.copycat.model.assembly.quad.QuadTransform;
import com.brabefen.copyfoxies.CopyFoxBlocks;

import java.util.List;
import java.util.Objects;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.BlockState;

public class CopyFoxDualHalfLayerModelCore extends CopycatModelCore {
    @Override
    public void registerModels(List<ModelEntry> entries) {
        registerForMultiState(entries, CopyFoxBlocks.COPYFOX_DUAL_HALF_LAYER.get(), false);
    }

    @Override
    public void emitCopycatQuads(String partName, BlockState sourceState, CopycatRenderContext context, BlockState material) {
        // Part names other than the two layer counts produce no geometry.
        if (!Objects.equals(partName, CopyFoxDualHalfLayerBlock.UPPER_LAYERS.getName()) &&
                !Objects.equals(partName, CopyFoxDualHalfLayerBlock.LOWER_LAYERS.getName())) {
            return;
        }

        boolean upper = partName.equals(CopyFoxDualHalfLayerBlock.UPPER_LAYERS.getName());
        int layers = sourceState.getValue(upper ? CopyFoxDualHalfLayerBlock.UPPER_LAYERS : CopyFoxDualHalfLayerBlock.LOWER_LAYERS);
        // A count of zero leaves that half empty, so nothing is assembled for it.
        if (layers <= 0) {
            return;
        }

        Direction facing = sourceState.getValue(CopyFoxDualHalfLayerBlock.FACING);
        LayerBounds bounds = getLayerBounds(facing, layers, upper);

        // The cull box is the piece's own box moved to its minimum corner, matching the offset and
        // size passed to assemblePiece.
        QuadAutoCull autoCull = CopycatRenderContext.autoCull(CopycatRenderContext.aabb(bounds.sizeX, bounds.sizeY, bounds.sizeZ).move(bounds.minX, bounds.minY, bounds.minZ));
        context.assemblePiece(
                AssemblyTransform.IDENTITY,
                CopycatRenderContext.vec3(bounds.minX, bounds.minY, bounds.minZ),
                CopycatRenderContext.aabb(bounds.sizeX, bounds.sizeY, bounds.sizeZ),
                CopycatRenderContext.cull(0),
                new QuadTransform[]{autoCull}
        );
    }

    // Bounds are in pixel units (0-16).
    private static LayerBounds getLayerBounds(Direction facing, int layers, boolean upper) {
        // Layers are clamped to 1..8 and each adds two pixels to a square cross-section centred on
        // 8; for 3 layers the width is 6, so the two non-facing axes span 5 to 11.
        double width = Math.max(1, Math.min(8, layers)) * 2.0;
        double min = 8.0 - width * 0.5;
        double max = 8.0 + width * 0.5;

        // Along the facing axis each half is 8 pixels long; for EAST the lower half spans 8..16
        // and the upper 0..8, and for WEST they swap.
        double lowerStart = facing.getAxisDirection() == Direction.AxisDirection.POSITIVE ? 8.0 : 0.0;
        double lowerEnd = lowerStart + 8.0;
        double upperStart = facing.getAxisDirection() == Direction.AxisDirection.POSITIVE ? 0.0 : 8.0;
        double upperEnd = upperStart + 8.0;
        double start = upper ? upperStart : lowerStart;
        double end = upper ? upperEnd : lowerEnd;

        double minX = min;
        double maxX = max;
        double minY = min;
        double maxY = max;
        double minZ = min;
        double maxZ = max;

        switch (facing.getAxis()) {
            case X -> {
                minX = start;
                maxX = end;
            }
            case Y -> {
                minY = start;
                maxY = end;
            }
            case Z -> {
                minZ = start;
                maxZ = end;
            }
        }

        // Returned as minimum corner plus size, the form the render context calls take.
        return new LayerBounds(minX, minY, minZ, maxX - minX, maxY - minY, maxZ - minZ);
    }

    private record LayerBounds(double minX, double minY, double minZ, double sizeX, double sizeY, double sizeZ) {
    }
}
