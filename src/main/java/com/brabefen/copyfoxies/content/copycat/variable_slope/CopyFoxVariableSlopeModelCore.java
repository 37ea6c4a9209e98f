/*
 * Builds the rendered geometry of the variable slope copycat block, measured in 0 to 16 pixel
 * units. Model entries are registered for every state of that multi-state block. When quads are
 * emitted for the thickness part, one slab-shaped box is placed against the block's face. A slope
 * then reshapes its surface, with its height running linearly from the bottom width value to the
 * top width value.
 */
package com.brabefen.copyfoxies.content.copycat.variable_slope;

import com.copycatsplus.copycats.foundation.copycat.model.CopycatModelCore;
import com.copycatsplus.copycats.foundation.copycat.model.assembly.AssemblyTransform;
import com.copycatsplus.copycats.foundation.copycat.model.assembly.CopycatRenderContext;
import com.brabefen.copyfoxies.CopyFoxBlocks;

import java.util.List;
import java.util.Objects;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.BlockState;

public class CopyFoxVariableSlopeModelCore extends CopycatModelCore {

    @Override
    public void registerModels(List<ModelEntry> entries) {
        registerForMultiState(
                entries,
                CopyFoxBlocks.COPYFOX_VARIABLE_SLOPE.get(),
                false
        );
    }

    @Override
    public void emitCopycatQuads(
            String key,
            BlockState state,
            CopycatRenderContext ctx,
            BlockState material
    ) {
        // Only the key matching the THICKNESS property name draws anything, and every other key
        // emits no quads, so the whole shape comes from that one part.
        if (!Objects.equals(key, CopyFoxVariableSlopeBlock.THICKNESS.getName())) return;

        Direction face = state.getValue(CopyFoxVariableSlopeBlock.FACE);
        Direction widthDirection = CopyFoxVariableSlopeBlock.normalizeWidthFacing(
                face,
                state.getValue(CopyFoxVariableSlopeBlock.FACING)
        );

        // Each property step counts as two pixels, so a THICKNESS of 3 gives a 6-pixel slab.
        double thickness = 2.0 * state.getValue(CopyFoxVariableSlopeBlock.THICKNESS);
        double topWidth = 2.0 * state.getValue(CopyFoxVariableSlopeBlock.TOP_WIDTH);
        double bottomWidth = 2.0 * state.getValue(CopyFoxVariableSlopeBlock.BOTTOM_WIDTH);
        // The slope is applied on the side opposite the normalized width direction.
        Direction slopeFace = widthDirection.getOpposite();

        switch (face.getAxis()) {
            case Y -> {
                // UP rests the slab on the bottom, and DOWN pins it to the top: with thickness 6,
                // yMin is 10, so the box spans 10 to 16.
                double yMin = face == Direction.UP ? 0.0 : 16.0 - thickness;
                ctx.assemblePiece(AssemblyTransform.IDENTITY,
                        CopycatRenderContext.vec3(0.0, yMin, 0.0),
                        CopycatRenderContext.aabb(16.0, thickness, 16.0),
                        CopycatRenderContext.cull(0),
                        CopycatRenderContext.updateUV(
                                CopycatRenderContext.slope(slopeFace, (u, v) -> {
                                    // On horizontal slabs, the texture coordinate that follows the
                                    // ramp depends on whether the width runs along Z (u) or along
                                    // X (v).
                                    double value = widthDirection.getAxis() == Direction.Axis.Z
                                            ? u
                                            : v;
                                    // With bottomWidth 4 and topWidth 12, a coordinate of 8 maps to 8.
                                    return map(0.0, 16.0, bottomWidth, topWidth, value);
                                })
                        )
                );
            }
            // X-facing slabs always ramp along v, while Z-facing slabs ramp along u.
            case X -> {
                double xMin = face == Direction.EAST ? 0.0 : 16.0 - thickness;
                ctx.assemblePiece(AssemblyTransform.IDENTITY,
                        CopycatRenderContext.vec3(xMin, 0.0, 0.0),
                        CopycatRenderContext.aabb(thickness, 16.0, 16.0),
                        CopycatRenderContext.cull(0),
                        CopycatRenderContext.updateUV(
                                CopycatRenderContext.slope(slopeFace, (u, v) -> map(0.0, 16.0, bottomWidth, topWidth, v))
                        )
                );
            }
            case Z -> {
                double zMin = face == Direction.SOUTH ? 0.0 : 16.0 - thickness;
                ctx.assemblePiece(AssemblyTransform.IDENTITY,
                        CopycatRenderContext.vec3(0.0, 0.0, zMin),
                        CopycatRenderContext.aabb(16.0, 16.0, thickness),
                        CopycatRenderContext.cull(0),
                        CopycatRenderContext.updateUV(
                                CopycatRenderContext.slope(slopeFace, (u, v) -> map(0.0, 16.0, bottomWidth, topWidth, u))
                        )
                );
            }
        }
    }

    // Linearly maps value from [fromStart, fromEnd] to [toStart, toEnd], clamped to the target range.
    private static double map(double fromStart, double fromEnd, double toStart, double toEnd, double value) {
        // A near-empty source range would divide by zero, so toStart is returned instead.
        if (Math.abs(fromEnd - fromStart) < 1.0E-6) return toStart;
        double progress = (value - fromStart) / (fromEnd - fromStart);
        // Clamping keeps out-of-range input at the ends: 20 in 0 to 16 gives progress 1.25,
        // clamped to 1, so toEnd is returned.
        progress = Math.max(0.0, Math.min(1.0, progress));
        return toStart + (toEnd - toStart) * progress;
    }
}
