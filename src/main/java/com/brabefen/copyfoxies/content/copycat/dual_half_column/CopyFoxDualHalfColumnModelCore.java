/*
 * Builds the rendered geometry for each part of the dual half column copycat block, one box per
 * part, with size and place taken from the block state. emitCopycatQuads keeps only the two part
 * names and reads that part's layer and height counts along with FACING and ROTATED.
 * getLayerBounds, with getLineAxis and remainingAxis, maps these onto three distinct axes. The
 * resulting min corner and size, in sixteenths of a block, feed both the auto-cull transform and
 * the assembled piece.
 */
package com.brabefen.copyfoxies.content.copycat.dual_half_column;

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

public class CopyFoxDualHalfColumnModelCore extends CopycatModelCore {

    @Override
    public void registerModels(List<ModelEntry> registry) {
        registerForMultiState(registry, CopyFoxBlocks.COPYFOX_DUAL_HALF_COLUMN.get(), false);
    }

    @Override
    public void emitCopycatQuads(
        String key,
        BlockState state,
        CopycatRenderContext ctx,
        BlockState material
    ) {
        // Any key other than the two part names emits no geometry.
        if (
            !Objects.equals(key, CopyFoxDualHalfColumnBlock.UPPER_LAYERS.getName())
            && !Objects.equals(key, CopyFoxDualHalfColumnBlock.LOWER_LAYERS.getName())
        ) {
            return;
        }
        boolean upper = key.equals(CopyFoxDualHalfColumnBlock.UPPER_LAYERS.getName());

        int thickness = state.getValue(upper ? CopyFoxDualHalfColumnBlock.UPPER_LAYERS : CopyFoxDualHalfColumnBlock.LOWER_LAYERS);
        int height = state.getValue(upper ? CopyFoxDualHalfColumnBlock.UPPER_HEIGHT : CopyFoxDualHalfColumnBlock.LOWER_HEIGHT);
        // A zero count means the part is absent; getLayerBounds clamps counts up to at least 1, so
        // without this return an empty part would still render as a thin sliver.
        if (thickness <= 0 || height <= 0) return;

        Direction facing = state.getValue(CopyFoxDualHalfColumnBlock.FACING);
        boolean rotated = state.getValue(CopyFoxDualHalfColumnBlock.ROTATED);

        LayerBounds bounds = getLayerBounds(facing, rotated, thickness, height, upper);

        // The cull box is built from the same bounds as the piece below, so the two stay aligned.
        QuadAutoCull quadTransform = CopycatRenderContext.autoCull(CopycatRenderContext.aabb(bounds.sizeX, bounds.sizeY, bounds.sizeZ).move(bounds.minX, bounds.minY, bounds.minZ));

        ctx.assemblePiece(
            AssemblyTransform.IDENTITY,
            CopycatRenderContext.vec3(bounds.minX, bounds.minY, bounds.minZ),
            CopycatRenderContext.aabb(bounds.sizeX, bounds.sizeY, bounds.sizeZ),
            CopycatRenderContext.cull(0),
            new QuadTransform[]{quadTransform}
        );
    }

    /**
     * Example: facing EAST, not rotated, height 3, thickness 2, upper: X is forward, Y is the line
     * axis and Z is the thickness axis, giving X 10..16, Y 8..16 and Z 4..12.
     */
    private static LayerBounds getLayerBounds(Direction facing, boolean rotated, int thickness, int height, boolean upper) {
        Direction.Axis forwardAxis = facing.getAxis();
        Direction.Axis lineAxis = getLineAxis(forwardAxis, rotated);
        Direction.Axis thicknessAxis = remainingAxis(forwardAxis, lineAxis);

        // Height is clamped to 1..8 and thickness to 1..4, so depth is 2..16 and halfThickness
        // is 2..8 pixels.
        double depth = Math.max(1, Math.min(8, height)) * 2.0;
        double halfThickness = Math.max(1, Math.min(4, thickness)) * 2.0;

        // compute min/max for each axis
        double forwardMin = facing.getAxisDirection() == Direction.AxisDirection.POSITIVE ? 16.0 - depth : 0.0;
        // The forward extent sits against the block face that FACING points to.
        double forwardMax = facing.getAxisDirection() == Direction.AxisDirection.POSITIVE ? 16.0 : depth;

        // The line axis splits the block in two: upper takes 8..16 and lower takes 0..8.
        double lineMin = upper ? 8.0 : 0.0;
        double lineMax = upper ? 16.0 : 8.0;

        // halfThickness is a half-width around the centre, so the full span is twice that, 4..16
        // pixels.
        double thicknessMin = 8.0 - halfThickness;
        double thicknessMax = 8.0 + halfThickness;

        // default full block bounds for x,y,z then override by axes
        double minX = 0.0, maxX = 16.0;
        double minY = 0.0, maxY = 16.0;
        double minZ = 0.0, maxZ = 16.0;

        // assign axis constraints
        if (forwardAxis == Direction.Axis.X) {
            minX = forwardMin; maxX = forwardMax;
        } else if (forwardAxis == Direction.Axis.Y) {
            minY = forwardMin; maxY = forwardMax;
        } else {
            minZ = forwardMin; maxZ = forwardMax;
        }

        // The three axes are always distinct, so each pass sets a different coordinate and none of
        // the full-block defaults survive.
        if (lineAxis == Direction.Axis.X) {
            minX = lineMin; maxX = lineMax;
        } else if (lineAxis == Direction.Axis.Y) {
            minY = lineMin; maxY = lineMax;
        } else {
            minZ = lineMin; maxZ = lineMax;
        }

        if (thicknessAxis == Direction.Axis.X) {
            minX = thicknessMin; maxX = thicknessMax;
        } else if (thicknessAxis == Direction.Axis.Y) {
            minY = thicknessMin; maxY = thicknessMax;
        } else {
            minZ = thicknessMin; maxZ = thicknessMax;
        }

        // Returns the min corner and sizes, not the max corner, because that is what the aabb and
        // vec3 calls take.
        return new LayerBounds(minX, minY, minZ, maxX - minX, maxY - minY, maxZ - minZ);
    }

    /**
     * The axis returned always differs from forwardAxis, which remainingAxis relies on.
     */
    private static Direction.Axis getLineAxis(Direction.Axis forwardAxis, boolean rotated) {

        return switch (forwardAxis) {
            case X -> rotated ? Direction.Axis.Z : Direction.Axis.Y;
            case Y -> rotated ? Direction.Axis.Z : Direction.Axis.X;
            case Z -> rotated ? Direction.Axis.Y : Direction.Axis.X;
        };
    }

    private static Direction.Axis remainingAxis(Direction.Axis first, Direction.Axis second) {
        for (Direction.Axis axis : Direction.Axis.values()) {
            if (axis != first && axis != second) {
                return axis;
            }
        }
        // Reached only if first and second together cover all three axes, which the callers here
        // never pass.
        return Direction.Axis.X;
    }

    private record LayerBounds(double minX, double minY, double minZ, double sizeX, double sizeY, double sizeZ) {
    }
}
