/*
 * Builds the render geometry for a centered half panel that has two independent layer counts, one
 * for each half. Each call handles one layer property: it reads that property's count, the facing
 * and the rotated flag from the block state, and turns them into a box in 0 to 16 units through
 * getLayerBounds. The box is emitted as a single piece, with an auto-cull built from the same box.
 * Counts of zero or less emit nothing, so an empty half leaves no quads.
 */
package com.brabefen.copyfoxies.content.copycat.centered_half_panel;

import com.copycatsplus.copycats.foundation.copycat.model.CopycatModelCore;
import com.copycatsplus.copycats.foundation.copycat.model.assembly.AssemblyTransform;
import com.copycatsplus.copycats.foundation.copycat.model.assembly.CopycatRenderContext;
import com.copycatsplus.copycats.foundation.copycat.model.assembly.quad.QuadAutoCull;
import com.brabefen.copyfoxies.CopyFoxBlocks;

import java.util.List;
import java.util.Objects;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.BlockState;

public class CopyFoxCenteredHalfPanelModelCore extends CopycatModelCore {

    @Override
    public void registerModels(List<ModelEntry> modelEntries) {
        // Registers models per sub-state of the multi-state block.
        registerForMultiState(modelEntries, CopyFoxBlocks.COPYFOX_CENTERED_HALF_PANEL.get(), false);
    }

    @Override
    public void emitCopycatQuads(String propertyName, BlockState state, CopycatRenderContext context, BlockState material) {
        // Any property other than the two layer properties is ignored, so each call draws at most
        // one half.
        if(!Objects.equals(propertyName, CopyFoxCenteredHalfPanelBlock.POSITIVE_LAYERS.getName())
                                    && !Objects.equals(propertyName, CopyFoxCenteredHalfPanelBlock.NEGATIVE_LAYERS.getName())) return;

        boolean isPositive = propertyName.equals(CopyFoxCenteredHalfPanelBlock.POSITIVE_LAYERS.getName());
        int layers = state.getValue(isPositive ? CopyFoxCenteredHalfPanelBlock.POSITIVE_LAYERS : CopyFoxCenteredHalfPanelBlock.NEGATIVE_LAYERS);

        if(layers <= 0) return;

        Direction facing = state.getValue(CopyFoxCenteredHalfPanelBlock.FACING);
        boolean rotated = state.getValue(CopyFoxCenteredHalfPanelBlock.ROTATED);
        // The layer count is clamped to 1..8 and used as a half-thickness, so the slab grows
        // symmetrically about the block centre and spans at most 0..16.
        LayerBounds bounds = getLayerBounds(facing, rotated, Math.max(1, Math.min(8, (double) layers)), isPositive);
        // The cull box is built from the same origin and size as the piece, so faces are culled
        // against the piece's own outline.
        QuadAutoCull cull = CopycatRenderContext.autoCull(
                CopycatRenderContext.aabb(bounds.sizeX, bounds.sizeY, bounds.sizeZ)
                        .move(bounds.minX, bounds.minY, bounds.minZ)
        );

        context.assemblePiece(
                AssemblyTransform.IDENTITY,
                CopycatRenderContext.vec3(bounds.minX, bounds.minY, bounds.minZ),
                CopycatRenderContext.aabb(bounds.sizeX, bounds.sizeY, bounds.sizeZ),
                CopycatRenderContext.cull(0),
                cull
        );
    }

    /**
     * Returns the piece's origin and size in 0 to 16 units. The normal axis spans 8 minus to 8
     * plus thickness, the split axis covers one half, and the third axis spans the whole block.
     * Example: facing on Z, not rotated, positive half, thickness 3 gives split X and long Y. That
     * yields X 8..16, Y 0..16 and Z 5..11, so the size is 8, 16, 6.
     */
    private static LayerBounds getLayerBounds(Direction facing, boolean rotated, double thickness, boolean isPositive) {
        Direction.Axis normalAxis = facing.getAxis();
        Direction.Axis splitAxis = getSplitAxis(normalAxis, rotated);
        Direction.Axis longAxis = remainingAxis(normalAxis, splitAxis);

        double minX = 0.0, minY = 0.0, minZ = 0.0;
        double maxX = 16.0, maxY = 16.0, maxZ = 16.0;
        double normalMin = 8.0 - thickness;
        double normalMax = 8.0 + thickness;

        if(normalAxis == Direction.Axis.X) {
            minX = normalMin;
            maxX = normalMax;
        } else if(normalAxis == Direction.Axis.Y) {
            minY = normalMin;
            maxY = normalMax;
        } else {
            minZ = normalMin;
            maxZ = normalMax;
        }

        // The positive half lies on the high side of the split axis and the negative half on the
        // low side. They meet at 8, so the two halves never overlap.
        double splitMin = isPositive ? 8.0 : 0.0;
        double splitMax = isPositive ? 16.0 : 8.0;

        if(splitAxis == Direction.Axis.X) {
            minX = splitMin;
            maxX = splitMax;
        } else if(splitAxis == Direction.Axis.Y) {
            minY = splitMin;
            maxY = splitMax;
        } else {
            minZ = splitMin;
            maxZ = splitMax;
        }

        // The long axis is set to the full block span, whatever the earlier steps left on it.
        if(longAxis == Direction.Axis.X) {
            minX = 0.0;
            maxX = 16.0;
        } else if(longAxis == Direction.Axis.Y) {
            minY = 0.0;
            maxY = 16.0;
        } else {
            minZ = 0.0;
            maxZ = 16.0;
        }

        return new LayerBounds(minX, minY, minZ, maxX - minX, maxY - minY, maxZ - minZ);
    }

    /**
     * Picks which in-plane axis divides the panel into halves. The rotated flag swaps it for the
     * other axis perpendicular to the normal, so the split axis always differs from the normal
     * axis.
     */
    private static Direction.Axis getSplitAxis(Direction.Axis normalAxis, boolean rotated) {
        return switch (normalAxis) {
            case X -> rotated ? Direction.Axis.Z : Direction.Axis.Y;
            case Y -> rotated ? Direction.Axis.Z : Direction.Axis.X;
            case Z -> rotated ? Direction.Axis.Y : Direction.Axis.X;
        };
    }

    /**
     * Returns the first axis that equals neither argument. With distinct normal and split axes,
     * this is the single third axis.
     */
    private static Direction.Axis remainingAxis(Direction.Axis axisA, Direction.Axis axisB) {
        for(Direction.Axis axis : Direction.Axis.values()) {
            if(axis != axisA && axis != axisB) return axis;
        }
        return Direction.Axis.X;
    }

    private record LayerBounds(double minX, double minY, double minZ, double sizeX, double sizeY, double sizeZ) {}
}
