/*
 * Builds the render geometry for a sloped plate centred in the block. The plate's thickness and
 * its width at each end come from block state properties. Only the call for the THICKNESS property
 * emits anything, so each state yields one piece. The face axis picks which axis the plate is
 * centred on. The slope callback then interpolates the surface width from the bottom width to the
 * top width along one in-plane axis.
 */
package com.brabefen.copyfoxies.content.copycat.centered_variable_slope;

import com.copycatsplus.copycats.foundation.copycat.model.CopycatModelCore;
import com.copycatsplus.copycats.foundation.copycat.model.assembly.AssemblyTransform;
import com.copycatsplus.copycats.foundation.copycat.model.assembly.CopycatRenderContext;
import com.brabefen.copyfoxies.CopyFoxBlocks;
import com.brabefen.copyfoxies.content.copycat.variable_slope.CopyFoxVariableSlopeBlock;

import java.util.List;
import java.util.Objects;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.BlockState;

public class CopyFoxCenteredVariableSlopeModelCore extends CopycatModelCore {

    @Override
    public void registerModels(List<ModelEntry> modelEntries) {
        // Registers models for each sub-state of the multi-state block.
        registerForMultiState(modelEntries, CopyFoxBlocks.COPYFOX_CENTERED_VARIABLE_SLOPE.get(), false);
    }

    @Override
    public void emitCopycatQuads(String propertyName, BlockState state, CopycatRenderContext context, BlockState material) {
        // Calls for any other property return early, so width changes never produce a second
        // piece.
        if(!Objects.equals(propertyName, CopyFoxCenteredVariableSlopeBlock.THICKNESS.getName())) return;

        Direction face = state.getValue(CopyFoxCenteredVariableSlopeBlock.FACE);
        Direction facing = CopyFoxVariableSlopeBlock.normalizeWidthFacing(face, state.getValue(CopyFoxCenteredVariableSlopeBlock.FACING));
        // The thickness and both widths are doubled from their property values before they are
        // used as 0 to 16 coordinates. Example: THICKNESS 3 becomes 6.
        double thickness = state.getValue(CopyFoxCenteredVariableSlopeBlock.THICKNESS) * 2.0;
        double topWidth = state.getValue(CopyFoxCenteredVariableSlopeBlock.TOP_WIDTH) * 2.0;
        double bottomWidth = state.getValue(CopyFoxCenteredVariableSlopeBlock.BOTTOM_WIDTH) * 2.0;

        // The slope is applied on the face opposite the normalized facing.
        Direction slopeFace = facing.getOpposite();

        switch (face.getAxis()) {
            case Y -> {
                // Centring on 8 puts the plate symmetrically about the block centre. Example:
                // thickness 6 gives minY 5, spanning 5..11.
                double minY = 8.0 - thickness / 2.0;
                context.assemblePiece(
                        AssemblyTransform.IDENTITY,
                        CopycatRenderContext.vec3(0.0, minY, 0.0),
                        CopycatRenderContext.aabb(16.0, thickness, 16.0),
                        CopycatRenderContext.cull(0),
                        CopycatRenderContext.updateUV(
                                CopycatRenderContext.slope(slopeFace, (x, z) -> {
                                    // On a horizontal plate the width varies along x when facing
                                    // lies on Z, and along z otherwise. The vertical cases below
                                    // each use a fixed coordinate.
                                    double progress = facing.getAxis() == Direction.Axis.Z ? x : z;
                                    return map(0.0, 16.0, bottomWidth, topWidth, progress);
                                })
                        )
                );
            }
            case X -> {
                double minX = 8.0 - thickness / 2.0;
                context.assemblePiece(
                        AssemblyTransform.IDENTITY,
                        CopycatRenderContext.vec3(minX, 0.0, 0.0),
                        CopycatRenderContext.aabb(thickness, 16.0, 16.0),
                        CopycatRenderContext.cull(0),
                        CopycatRenderContext.updateUV(
                                CopycatRenderContext.slope(slopeFace, (u, v) -> map(0.0, 16.0, bottomWidth, topWidth, v))
                        )
                );
            }
            case Z -> {
                double minZ = 8.0 - thickness / 2.0;
                context.assemblePiece(
                        AssemblyTransform.IDENTITY,
                        CopycatRenderContext.vec3(0.0, 0.0, minZ),
                        CopycatRenderContext.aabb(16.0, 16.0, thickness),
                        CopycatRenderContext.cull(0),
                        CopycatRenderContext.updateUV(
                                CopycatRenderContext.slope(slopeFace, (u, v) -> map(0.0, 16.0, bottomWidth, topWidth, u))
                        )
                );
            }
        }
    }

    /**
     * Linear interpolation from one range to another, with the input clamped. Example:
     * map(0,16,4,12,8) gives 8, and a value of 20 clamps to 12. A near-zero source range returns
     * toStart, which avoids dividing by zero.
     */
    private static double map(double fromStart, double fromEnd, double toStart, double toEnd, double value) {
        if(Math.abs(fromEnd - fromStart) < 1.0e-6) return toStart;
        double progress = (value - fromStart) / (fromEnd - fromStart);
        progress = Math.max(0.0, Math.min(1.0, progress));
        return toStart + (toEnd - toStart) * progress;
    }
}
