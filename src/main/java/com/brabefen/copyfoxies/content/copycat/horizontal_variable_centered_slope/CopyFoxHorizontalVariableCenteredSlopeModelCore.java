/*
 * Renders the centered variable slope copycat. registerModels registers models for the block held
 * by CopyFoxBlocks, and emitCopycatQuads assembles one slab placed in the middle of the block
 * along the axis of its FACE value. The slab's surface follows a function, built with slope and
 * updateUV, whose value runs from BOTTOM_WIDTH to TOP_WIDTH across one coordinate through map.
 * Orientation comes from normalizeWidthFacing on CopyFoxHorizontalVariableSlopeBlock, so both
 * slope models share that step and differ only in where the slab sits.
 */
package com.brabefen.copyfoxies.content.copycat.horizontal_variable_centered_slope;

import com.copycatsplus.copycats.foundation.copycat.model.CopycatModelCore;
import com.copycatsplus.copycats.foundation.copycat.model.assembly.AssemblyTransform;
import com.copycatsplus.copycats.foundation.copycat.model.assembly.CopycatRenderContext;
import com.copycatsplus.copycats.foundation.copycat.multistate.IMultiStateCopycatBlock;
import com.brabefen.copyfoxies.CopyFoxBlocks;
import com.brabefen.copyfoxies.content.copycat.horizontal_variable_slope.CopyFoxHorizontalVariableSlopeBlock;

import java.util.List;
import java.util.Objects;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.BlockState;
import org.jetbrains.annotations.NotNull;

import static com.copycatsplus.copycats.foundation.copycat.model.assembly.CopycatRenderContext.aabb;
import static com.copycatsplus.copycats.foundation.copycat.model.assembly.CopycatRenderContext.cull;
import static com.copycatsplus.copycats.foundation.copycat.model.assembly.CopycatRenderContext.slope;
import static com.copycatsplus.copycats.foundation.copycat.model.assembly.CopycatRenderContext.updateUV;
import static com.copycatsplus.copycats.foundation.copycat.model.assembly.CopycatRenderContext.vec3;

public class CopyFoxHorizontalVariableCenteredSlopeModelCore extends CopycatModelCore {
    @Override
    public void registerModels(List<ModelEntry> entries) {
        registerForMultiState(entries, (IMultiStateCopycatBlock) CopyFoxBlocks.COPYFOX_HORIZONTAL_VARIABLE_CENTERED_SLOPE.get(), false);
    }

    @Override
    public void emitCopycatQuads(@NotNull String key, BlockState state, CopycatRenderContext context, BlockState material) {
        // Quads are emitted only for the key matching THICKNESS.m_61708_(), and any other key
        // returns with nothing drawn, so a state yields one piece rather than one per key.
        if (!Objects.equals(key, CopyFoxHorizontalVariableCenteredSlopeBlock.THICKNESS.m_61708_())) return;

        Direction face = state.m_61143_(CopyFoxHorizontalVariableCenteredSlopeBlock.FACE);
        Direction facing = CopyFoxHorizontalVariableSlopeBlock.normalizeWidthFacing(face, state.m_61143_(CopyFoxHorizontalVariableCenteredSlopeBlock.FACING));
        // The three values are doubled before use against the 0 to 16 extents the piece is built
        // in.
        double thickness = state.m_61143_(CopyFoxHorizontalVariableCenteredSlopeBlock.THICKNESS) * 2.0;
        double topWidth = state.m_61143_(CopyFoxHorizontalVariableCenteredSlopeBlock.TOP_WIDTH) * 2.0;
        double bottomWidth = state.m_61143_(CopyFoxHorizontalVariableCenteredSlopeBlock.BOTTOM_WIDTH) * 2.0;
        Direction slopeFace = facing.m_122424_();

        switch (face.m_122434_()) {
            case X -> {
                // Centers the slab on 8. For example, a THICKNESS value of 3 gives a thickness of
                // 6, so xMin is 5 and the slab spans 5 to 11.
                double xMin = 8.0 - (thickness / 2);
                context.assemblePiece(AssemblyTransform.IDENTITY,
                        vec3(xMin, 0.0D, 0.0D), aabb(thickness, 16.0D, 16.0D), cull(0),
                        updateUV(slope(slopeFace, (x, z) -> map(0.0D, 16.0D, bottomWidth, topWidth, z)))
                );
            }
            case Y -> {
                double yMin = 8.0 - (thickness / 2);
                context.assemblePiece(AssemblyTransform.IDENTITY,
                        vec3(0.0D, yMin, 0.0D), aabb(16.0D, thickness, 16.0D), cull(0),
                        updateUV(slope(slopeFace, (x, z) -> {
                            // When facing's axis is Z the value varies along x, otherwise along z,
                            // so the width change runs across whichever horizontal coordinate
                            // facing does not lie along.
                            double progress = facing.m_122434_() == Direction.Axis.Z ? x : z;
                            return map(0.0D, 16.0D, bottomWidth, topWidth, progress);
                        }))
                );
            }
            case Z -> {
                double zMin = 8.0 - (thickness / 2);
                context.assemblePiece(AssemblyTransform.IDENTITY,
                        vec3(0.0D, 0.0D, zMin), aabb(16.0D, 16.0D, thickness), cull(0),
                        updateUV(slope(slopeFace, (x, z) ->
                                map(0.0D, 16.0D, bottomWidth, topWidth, x)))
                );
            }
        }
    }

    /**
     * Linear interpolation with clamping, for example map(0, 16, 4, 12, 8) gives progress 0.5 and
     * returns 8.
     */
    private static double map(double fromStart, double fromEnd, double toStart, double toEnd, double value) {
        // Guards against a zero-length input range, which would divide by zero. Every call here
        // passes 0 and 16, so this branch is not reached from this class.
        if (Math.abs(fromEnd - fromStart) < 1.0E-6) return toStart;
        double progress = (value - fromStart) / (fromEnd - fromStart);
        // Clamping keeps results between the two widths, so an input of 20 gives progress 1.25,
        // which is cut to 1 and returns topWidth.
        progress = Math.max(0.0D, Math.min(1.0D, progress));
        return toStart + (toEnd - toStart) * progress;
    }
}
