/*
 * Builds the render geometry of the edge-cut centered prism copycat block from its block state.
 * emitCopycatQuads reads the face, corner, the two cut points, the thickness and the side flag. It
 * builds a LocalFrame that mirrors a corner-relative (p, q, n) cell onto the face, then emits
 * either one sloped triangle piece or a rectangle plus a sloped wedge. Each piece's box comes from
 * computeBounds, which pushes the eight local corners through localToWorld. The slope UV callbacks
 * map coordinates back to local p through LocalFrame.extractLocalP. Local coordinates are in
 * voxels, 0 to 16 across the block.
 */
package com.brabefen.copyfoxies.content.copycat.edge_cut_centered_prism;

import com.copycatsplus.copycats.foundation.copycat.model.CopycatModelCore;
import com.copycatsplus.copycats.foundation.copycat.model.assembly.AssemblyTransform;
import com.copycatsplus.copycats.foundation.copycat.model.assembly.CopycatRenderContext;
import com.brabefen.copyfoxies.CopyFoxBlocks;

import java.util.List;
import java.util.Objects;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/**
 * Emits geometry for {@link CopyFoxEdgeCutCenteredPrismBlock}: one or two AABB pieces, with sloped UV
 * remapping where the cut runs diagonally.
 *
 * <p>For state {@code (face, corner, P, Q, thickness, positive_side)} the piece extents are
 * {@code P * 2}, {@code Q * 2} and {@code thickness * 2} voxels, centered on the face's middle plane:</p>
 * <ul>
 *   <li><b>Triangle piece</b>: a single sloped piece.</li>
 *   <li><b>Outer piece</b>: a rectangular prism plus a wedge piece.</li>
 * </ul>
 */
public class CopyFoxEdgeCutCenteredPrismModelCore extends CopycatModelCore {

    @Override
    public void registerModels(List<ModelEntry> entries) {
        registerForMultiState(entries, CopyFoxBlocks.COPYFOX_EDGE_CUT_CENTERED_PRISM.get(), false);
    }

    @Override
    public void emitCopycatQuads(String key, BlockState state, CopycatRenderContext context, BlockState material) {
        // Quads are emitted only for the pass whose key is the thickness property's name; any
        // other key returns without assembling anything.
        if (!Objects.equals(key, CopyFoxEdgeCutCenteredPrismBlock.THICKNESS.getName())) {
            return;
        }

        Direction face = state.getValue(CopyFoxEdgeCutCenteredPrismBlock.FACE);
        int corner = state.getValue(CopyFoxEdgeCutCenteredPrismBlock.CORNER);
        // Stored values are doubled into voxels, so a stored 3 becomes 6 of the block's 16 voxels.
        double p = state.getValue(CopyFoxEdgeCutCenteredPrismBlock.U_POINT) * 2.0;
        double q = state.getValue(CopyFoxEdgeCutCenteredPrismBlock.V_POINT) * 2.0;
        double t = state.getValue(CopyFoxEdgeCutCenteredPrismBlock.THICKNESS) * 2.0;
        boolean positiveSide = state.getValue(CopyFoxEdgeCutCenteredPrismBlock.POSITIVE_SIDE);

        LocalFrame frame = LocalFrame.of(face, corner);
        // Even corners (0 and 2) count as positive, and the triangle is chosen when the side flag
        // matches that parity. For example, corner 1 with positive_side false gives the triangle,
        // while corner 1 with true gives the outer pieces.
        boolean isPositiveCorner = (corner & 1) == 0;
        boolean trianglePiece = positiveSide == isPositiveCorner;

        if (trianglePiece) {
            emitTriangle(context, frame, p, q, t);
        } else {
            emitOuter(context, frame, p, q, t);
        }
    }

    private static void emitTriangle(CopycatRenderContext context, LocalFrame frame, double p, double q, double t) {
        // The slab is centered on the middle plane n = 8, so t = 4 makes it span n 6 to 10.
        double nMin = 8.0 - t / 2.0;
        double nMax = 8.0 + t / 2.0;

        // The triangle's box covers p 0..p and q 0..q in the corner's frame, and its UVs are
        // sloped along qDir.
        PieceBounds bounds = computeBounds(frame, 0.0, p, 0.0, q, nMin, nMax);
        Direction qDir = frame.qDir;
        context.assemblePiece(
                AssemblyTransform.IDENTITY,
                CopycatRenderContext.vec3(bounds.minX, bounds.minY, bounds.minZ),
                CopycatRenderContext.aabb(bounds.sizeX(), bounds.sizeY(), bounds.sizeZ()),
                CopycatRenderContext.cull(0),
                CopycatRenderContext.updateUV(
                        CopycatRenderContext.slope(qDir, (a, b) -> {
                            double pVal = frame.extractLocalP(qDir.getAxis(), a, b);
                            // u falls linearly from 1 at pVal 0 to 0 at pVal = p. With p = 8 and
                            // pVal = 4 the callback returns 0.5 * 16 = 8. A near-zero p yields 0
                            // instead of dividing by zero.
                            double uLocal = p <= 1e-6 ? 0.0 : 1.0 - pVal / p;
                            return clamp01(uLocal) * 16.0;
                        })
                )
        );
    }

    private static void emitOuter(CopycatRenderContext context, LocalFrame frame, double p, double q, double t) {
        double nMin = 8.0 - t / 2.0;
        double nMax = 8.0 + t / 2.0;

        // Rectangle piece: p ∈ [p, 16], q ∈ [0, 16], n ∈ [nMin, nMax]
        if (p < 15.999999) {
            // The rectangle covers the rest of the cell beyond p and is skipped once p reaches 16,
            // where it would have no width.
            PieceBounds rectangle = computeBounds(frame, p, 16.0, 0.0, 16.0, nMin, nMax);
            context.assemblePiece(
                    AssemblyTransform.IDENTITY,
                    CopycatRenderContext.vec3(rectangle.minX, rectangle.minY, rectangle.minZ),
                    CopycatRenderContext.aabb(rectangle.sizeX(), rectangle.sizeY(), rectangle.sizeZ()),
                    CopycatRenderContext.cull(0)
            );
        }

        // Wedge piece: p ∈ [0, p], q ∈ [0, 16], n ∈ [nMin, nMax], sloped towards the opposite q direction
        if (p > 1e-6) {
            // The wedge is skipped when p is effectively 0. Its slope runs opposite to qDir, the
            // reverse of the triangle's slope.
            PieceBounds wedge = computeBounds(frame, 0.0, p, 0.0, 16.0, nMin, nMax);
            Direction slopeFace = frame.qDir.getOpposite();
            context.assemblePiece(
                    AssemblyTransform.IDENTITY,
                    CopycatRenderContext.vec3(wedge.minX, wedge.minY, wedge.minZ),
                    CopycatRenderContext.aabb(wedge.sizeX(), wedge.sizeY(), wedge.sizeZ()),
                    CopycatRenderContext.cull(0),
                    CopycatRenderContext.updateUV(
                            CopycatRenderContext.slope(slopeFace, (a, b) -> {
                                double pVal = frame.extractLocalP(slopeFace.getAxis(), a, b);
                                // qLocal shrinks from q at pVal 0 to 0 at pVal = p, and v is 1 -
                                // qLocal / 16. With q = 8 and p = 8, pVal 0 gives v 0.5 (returned
                                // as 8), and pVal 8 gives v 1 (returned as 16).
                                double qLocal = q * (1.0 - clamp01(pVal / p));
                                double v = 1.0 - qLocal / 16.0;
                                return clamp01(v) * 16.0;
                            })
                    )
            );
        }
    }

    /**
     * Computes the world AABB of a piece whose extent in {@code (p, q, n)} ranges over the given
     * bounding region. Transforms all 8 corners through {@link #localToWorld} so non-trivial
     * corner orientations bound the rotated cell correctly.
     */
    private static PieceBounds computeBounds(LocalFrame frame, double pMin, double pMax, double qMin, double qMax, double nMin, double nMax) {
        // Starting from opposite infinities lets the first transformed corner set both the minimum
        // and the maximum.
        double minX = Double.POSITIVE_INFINITY, minY = Double.POSITIVE_INFINITY, minZ = Double.POSITIVE_INFINITY;
        double maxX = Double.NEGATIVE_INFINITY, maxY = Double.NEGATIVE_INFINITY, maxZ = Double.NEGATIVE_INFINITY;
        double[] ps = { pMin, pMax };
        double[] qs = { qMin, qMax };
        double[] ns = { nMin, nMax };
        for (double p : ps) {
            for (double q : qs) {
                for (double n : ns) {
                    // Mirroring can reverse an axis, so the min and max are taken over all eight
                    // corners rather than trusting the local min and max. For example, corner 1
                    // maps p 0..8 to u 16..8.
                    Vec3 w = localToWorld(frame.face, frame.corner, p, q, n);
                    minX = Math.min(minX, w.x); minY = Math.min(minY, w.y); minZ = Math.min(minZ, w.z);
                    maxX = Math.max(maxX, w.x); maxY = Math.max(maxY, w.y); maxZ = Math.max(maxZ, w.z);
                }
            }
        }
        return new PieceBounds(minX, minY, minZ, maxX, maxY, maxZ);
    }

    /**
     * Converts a local-cell {@code (p, q, n)} position (in voxels) to world coordinates,
     * delegating the face-local conversion to {@link CopyFoxEdgeCutCenteredPrismBlock#uvwToWorld}.
     */
    private static Vec3 localToWorld(Direction face, int corner, double p, double q, double nInward) {
        // Mirror the local cell position onto face UV (voxels) according to the corner.
        double u;
        double v;
        // The corner decides which face axes are mirrored: corner 1 flips u, corner 3 flips v and
        // corner 2 flips both. Any other value is treated like corner 0.
        switch (corner) {
            case 0 -> { u =  p;        v =  q;        }
            case 1 -> { u = 16.0 - p;  v =  q;        }
            case 2 -> { u = 16.0 - p;  v = 16.0 - q;  }
            case 3 -> { u =  p;        v = 16.0 - q;  }
            default -> { u = p; v = q; }
        }
        // Voxel values are divided by 16 into block fractions before being handed to uvwToWorld.
        return CopyFoxEdgeCutCenteredPrismBlock.uvwToWorld(face, u / 16.0, v / 16.0, nInward / 16.0);
    }

    private static double clamp01(double v) {
        // Limits v to 0..1, so the slope callbacks never return UVs outside 0..16.
        return Math.max(0.0, Math.min(1.0, v));
    }

    /**
     * Returns the component of v lying on the given axis.
     */
    private static double axisValue(Vec3 v, Direction.Axis axis) {
        return switch (axis) {
            case X -> v.x;
            case Y -> v.y;
            case Z -> v.z;
        };
    }

    /**
     * For a slope along X, a is taken as the Y coordinate and b as Z. For slopes along Y or Z, a
     * is taken as X and b as the remaining axis.
     */
    private static double argForAxis(Direction.Axis axis, Direction.Axis wantedAxis, double a, double b) {
        // Picks which of the slope callback's two coordinates lies on the wanted world axis.
        return switch (axis) {
            case X -> wantedAxis == Direction.Axis.Y ? a : b;
            case Y -> wantedAxis == Direction.Axis.X ? a : b;
            case Z -> wantedAxis == Direction.Axis.X ? a : b;
        };
    }

    /**
     * A corner-relative basis whose pDir and qDir point away from the corner, matching the flips
     * in localToWorld. For corner 1, u is mirrored, so pDir is the opposite of the face's u axis.
     */
    private record LocalFrame(Direction face, int corner, Direction pDir, Direction qDir, Direction.Axis pAxis, double pOriginCoord) {
        static LocalFrame of(Direction face, int corner) {
            CopyFoxEdgeCutCenteredPrismBlock.FaceAxes axes = CopyFoxEdgeCutCenteredPrismBlock.getFaceAxes(face);
            Direction pDir = switch (corner) {
                case 0, 3 -> axes.u();
                case 1, 2 -> axes.u().getOpposite();
                default -> axes.u();
            };
            Direction qDir = switch (corner) {
                case 0, 1 -> axes.v();
                case 2, 3 -> axes.v().getOpposite();
                default -> axes.v();
            };
            // pOriginCoord is the local origin's coordinate on pAxis, the reference point
            // extractLocalP measures from.
            Vec3 origin = localToWorld(face, corner, 0.0, 0.0, 0.0);
            Direction.Axis pAxis = pDir.getAxis();
            return new LocalFrame(face, corner, pDir, qDir, pAxis, axisValue(origin, pAxis));
        }

        /**
         * Returns the p-coordinate (clamped to 0..16) of a point given by the slope callback's
         * coordinates {@code (a, b)} for a slope along {@code qAxis}.
         */
        double extractLocalP(Direction.Axis qAxis, double a, double b) {
            double worldAtPAxis = argForAxis(qAxis, pAxis, a, b);
            // The distance is measured in the direction of pDir, so a negative pDir subtracts the
            // point from the origin instead of the reverse.
            double delta = pDir.getAxisDirection() == Direction.AxisDirection.POSITIVE ? worldAtPAxis - pOriginCoord : pOriginCoord - worldAtPAxis;
            return Math.max(0.0, Math.min(16.0, delta));
        }
    }

    /**
     * An axis-aligned box; because computeBounds fills it with true minima and maxima, the sizes
     * are never negative.
     */
    private record PieceBounds(double minX, double minY, double minZ, double maxX, double maxY, double maxZ) {
        double sizeX() {
            return maxX - minX;
        }

        double sizeY() {
            return maxY - minY;
        }

        double sizeZ() {
            return maxZ - minZ;
        }
    }
}
