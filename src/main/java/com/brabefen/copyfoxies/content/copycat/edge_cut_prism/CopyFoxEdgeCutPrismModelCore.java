/*
 * Builds the copycat geometry for the edge-cut prism block from its block state. The entry method
 * reads the face, corner, cut points, thickness and side flag, builds a LocalFrame for the face
 * and corner, then draws either one sloped triangle box or an outer piece made of a flat rectangle
 * plus a sloped wedge. Every box is given in local p/q/n units (0 to 16), turned into an
 * axis-aligned world box by computeBounds through localToWorld, and passed to assemblePiece. Slope
 * callbacks map each vertex back to local p through the frame to get the slope height.
 */
package com.brabefen.copyfoxies.content.copycat.edge_cut_prism;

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
 * Emits the copycat quads for {@link CopyFoxEdgeCutPrismBlock}.
 *
 * Renders the small triangle piece, or the outer piece (decomposed into a
 * rectangle + a sloped wedge), depending on the corner parity and the
 * POSITIVE_SIDE property.
 */
public class CopyFoxEdgeCutPrismModelCore extends CopycatModelCore {

    @Override
    public void registerModels(List<ModelEntry> out) {
        registerForMultiState(out, CopyFoxBlocks.COPYFOX_EDGE_CUT_PRISM.get(), false);
    }

    @Override
    public void emitCopycatQuads(String modelKey, BlockState state, CopycatRenderContext context, BlockState material) {
        // Only the model key named after the THICKNESS property produces geometry; any other key
        // returns with nothing emitted.
        if (!Objects.equals(modelKey, CopyFoxEdgeCutPrismBlock.THICKNESS.getName())) return;

        Direction face = state.getValue(CopyFoxEdgeCutPrismBlock.FACE);
        int corner = state.getValue(CopyFoxEdgeCutPrismBlock.CORNER);
        // Stored property values are doubled into local sixteenth units, so a U_POINT of 4 gives
        // pEnd = 8, half the block edge.
        double pEnd = state.getValue(CopyFoxEdgeCutPrismBlock.U_POINT) * 2.0;
        double qEnd = state.getValue(CopyFoxEdgeCutPrismBlock.V_POINT) * 2.0;
        double thickness = state.getValue(CopyFoxEdgeCutPrismBlock.THICKNESS) * 2.0;
        boolean positive = state.getValue(CopyFoxEdgeCutPrismBlock.POSITIVE_SIDE);

        LocalFrame frame = LocalFrame.of(face, corner);

        // Triangle or outer piece is chosen by corner parity against POSITIVE_SIDE: corner 0 with
        // positive true gives the triangle, corner 1 with positive true gives the outer piece, and
        // corner 1 with positive false gives the triangle again.
        boolean isPositiveCorner = (corner & 1) == 0;
        boolean isSmallTriangle = isPositiveCorner == positive;

        if (isSmallTriangle) {
            emitTriangle(context, frame, pEnd, qEnd, thickness);
        } else {
            emitOuter(context, frame, pEnd, qEnd, thickness);
        }
    }

    // ---- Triangle ----

    private static void emitTriangle(CopycatRenderContext context, LocalFrame frame,
                                     double pEnd, double qEnd, double thickness) {
        // The triangle's box covers p in [0, pEnd], q in [0, qEnd] and the full thickness inward;
        // the slope below cuts it down to a triangle.
        PieceBounds bounds = computeBounds(frame,
                0, pEnd,
                0, qEnd,
                0, thickness);

        // Slope normal == qDir.
        Direction slopeFace = frame.qDir();

        // The slope height per vertex is derived from the vertex's local p, mapped to [0, 16].
        context.assemblePiece(
                AssemblyTransform.IDENTITY,
                CopycatRenderContext.vec3(bounds.minX(), bounds.minY(), bounds.minZ()),
                CopycatRenderContext.aabb(bounds.sizeX(), bounds.sizeY(), bounds.sizeZ()),
                CopycatRenderContext.cull(0),
                CopycatRenderContext.updateUV(
                        CopycatRenderContext.slope(slopeFace, (argA, argB) -> {
                            // Height falls linearly from 16 at p = 0 to 0 at p = pEnd; with pEnd =
                            // 8, a vertex at p = 4 gives ratio 0.5 and height 8. A pEnd near zero
                            // gives height 0 rather than dividing by zero.
                            double p = frame.extractLocalP(slopeFace.getAxis(), argA, argB);
                            double ratio = (pEnd > 1e-6) ? (1.0 - p / pEnd) : 0.0;
                            return clamp01(ratio) * 16.0;
                        })
                )
        );
    }

    // ---- Outer (small rect + sloped wedge) ----

    private static void emitOuter(CopycatRenderContext context, LocalFrame frame,
                                  double pEnd, double qEnd, double thickness) {
        // (a) Corner rectangle: p in [pEnd, 16], full q. Only exists when
        //     pEnd < 16; at pEnd == 16 the whole outer piece is the slope below.
        if (pEnd < 16.0 - 1e-6) {
            // Covers the strip from the cut point to the far edge, across all of q, at the same
            // thickness as the other pieces.
            PieceBounds rectBounds = computeBounds(frame,
                    pEnd, 16,
                    0, 16,
                    0, thickness);
            context.assemblePiece(
                    AssemblyTransform.IDENTITY,
                    CopycatRenderContext.vec3(rectBounds.minX(), rectBounds.minY(), rectBounds.minZ()),
                    CopycatRenderContext.aabb(rectBounds.sizeX(), rectBounds.sizeY(), rectBounds.sizeZ()),
                    CopycatRenderContext.cull(0)
            );
        }

        // (b) Wedge: p in [0, pEnd], full q, sloped along the opposite of qDir.
        if (pEnd <= 1e-6) return; // wedge degenerates entirely

        // Shares p in [0, pEnd] with the triangle but spans the full q range, so together with the
        // rectangle it fills the area the triangle leaves out.
        PieceBounds wedgeBounds = computeBounds(frame,
                0, pEnd,
                0, 16,
                0, thickness);

        // The wedge slopes against qDir, opposite to the triangle's slope, so its sloped face lies
        // on the same line as the triangle's.
        Direction slopeFace = frame.qDir().getOpposite();
        context.assemblePiece(
                AssemblyTransform.IDENTITY,
                CopycatRenderContext.vec3(wedgeBounds.minX(), wedgeBounds.minY(), wedgeBounds.minZ()),
                CopycatRenderContext.aabb(wedgeBounds.sizeX(), wedgeBounds.sizeY(), wedgeBounds.sizeZ()),
                CopycatRenderContext.cull(0),
                CopycatRenderContext.updateUV(
                        CopycatRenderContext.slope(slopeFace, (argA, argB) -> {
                            // With pEnd = 8 and qEnd = 8: at p = 0, qMin = 8 and height 8; at p =
                            // 4, qMin = 4 and height 12; at p = 8, qMin = 0 and height 16.
                            double p = frame.extractLocalP(slopeFace.getAxis(), argA, argB);
                            // Boundary q at this p: qEnd * (1 - p/pEnd), with p/pEnd clamped to [0, 1].
                            double qMin = qEnd * (1.0 - clamp01(p / pEnd));
                            double lerp = 1.0 - qMin / 16.0;
                            return clamp01(lerp) * 16.0;
                        })
                )
        );
    }

    // ---- Helpers ----

    /**
     * Computes axis-aligned bounds in world coords for the 8-corner box
     * spanned by the given local (p, q, n) ranges.
     */
    private static PieceBounds computeBounds(LocalFrame frame,
                                             double pMin, double pMax,
                                             double qMin, double qMax,
                                             double nMin, double nMax) {
        // Starting at the infinities lets the first transformed vertex set both the minimum and
        // the maximum.
        double minX = Double.POSITIVE_INFINITY, minY = Double.POSITIVE_INFINITY, minZ = Double.POSITIVE_INFINITY;
        double maxX = Double.NEGATIVE_INFINITY, maxY = Double.NEGATIVE_INFINITY, maxZ = Double.NEGATIVE_INFINITY;

        double[] pVals = {pMin, pMax};
        double[] qVals = {qMin, qMax};
        double[] nVals = {nMin, nMax};

        // All eight corners are transformed because the corner mirroring and the face mapping can
        // flip or swap axes, so a local minimum need not map to a world minimum.
        for (double p : pVals) for (double q : qVals) for (double n : nVals) {
            Vec3 world = localToWorld(frame.face(), frame.corner(), p, q, n);
            minX = Math.min(minX, world.x);
            minY = Math.min(minY, world.y);
            minZ = Math.min(minZ, world.z);
            maxX = Math.max(maxX, world.x);
            maxY = Math.max(maxY, world.y);
            maxZ = Math.max(maxZ, world.z);
        }
        return new PieceBounds(minX, minY, minZ, maxX, maxY, maxZ);
    }

    /** Maps local (p, q, n) for the given face and corner to world coordinates. */
    private static Vec3 localToWorld(Direction face, int corner, double p, double q, double nInward) {
        // Corners mirror the local square: 0 keeps p and q, 1 mirrors u, 2 mirrors both, 3 mirrors
        // v. Values outside 0 to 3 are treated as corner 0.
        double u, v;
        switch (corner) {
            case 0: u = p;        v = q;        break;
            case 1: u = 16.0 - p; v = q;        break;
            case 2: u = 16.0 - p; v = 16.0 - q; break;
            case 3: u = p;        v = 16.0 - q; break;
            default: u = p;       v = q;
        }
        // Coordinates are scaled to fractions of the block before uvwToWorld; for example corner 2
        // with p = 4, q = 0 passes u = 0.75, v = 1.0.
        return CopyFoxEdgeCutPrismBlock.uvwToWorld(face, u / 16.0, v / 16.0, nInward / 16.0);
    }

    /**
     * Returns the component of v along the given axis.
     */
    private static double axisValue(Vec3 v, Direction.Axis axis) {
        return switch (axis) {
            case X -> v.x;
            case Y -> v.y;
            case Z -> v.z;
        };
    }

    /** For UV-transform callbacks the args are the two axes other than the
     *  slope axis. Returns whichever of them maps to {@code targetAxis}. */
    private static double argForAxis(Direction.Axis slopeAxis, Direction.Axis targetAxis,
                                     double argA, double argB) {
        // The callback arguments are the remaining axes in X, Y, Z order: (Y, Z) for an X slope
        // and (X, Z) or (X, Y) otherwise, so the first axis of that pair selects argA.
        return switch (slopeAxis) {
            case X -> (targetAxis == Direction.Axis.Y) ? argA : argB;
            case Y -> (targetAxis == Direction.Axis.X) ? argA : argB;
            case Z -> (targetAxis == Direction.Axis.X) ? argA : argB;
        };
    }

    /**
     * Limits v to [0, 1]; used to keep slope heights within 0 to 16.
     */
    private static double clamp01(double v) {
        return Math.max(0.0, Math.min(1.0, v));
    }

    /**
     * World-space box as min and max corners; the size methods give the extents passed to aabb.
     */
    private record PieceBounds(double minX, double minY, double minZ,
                               double maxX, double maxY, double maxZ) {
        double sizeX() { return maxX - minX; }
        double sizeY() { return maxY - minY; }
        double sizeZ() { return maxZ - minZ; }
    }

    /** Per-(face, corner) frame in (p, q, n) form, plus enough information to
     *  project an emitted vertex's world coordinates back to a p value. */
    private record LocalFrame(
            Direction face,
            int corner,
            Direction pDir,
            Direction qDir,
            Direction.Axis pAxis,
            double pOriginCoord // component on pAxis of the local origin (p=0, q=0, n=0)
    ) {
        /**
         * Builds the frame whose directions match the mirroring in localToWorld for the same
         * corner.
         */
        static LocalFrame of(Direction face, int corner) {
            CopyFoxEdgeCutPrismBlock.FaceAxes axes = CopyFoxEdgeCutPrismBlock.getFaceAxes(face);

            // p follows the block's u axis and is reversed for corners 1 and 2, the corners where
            // localToWorld mirrors u.
            Direction pDir = switch (corner) {
                case 0, 3 -> axes.u();
                case 1, 2 -> axes.u().getOpposite();
                default -> axes.u();
            };
            // q follows the v axis and is reversed for corners 2 and 3, matching the v mirroring.
            Direction qDir = switch (corner) {
                case 0, 1 -> axes.v();
                case 2, 3 -> axes.v().getOpposite();
                default -> axes.v();
            };

            // The p = 0, q = 0, n = 0 corner is taken from localToWorld itself, so pOriginCoord
            // always agrees with the emitted boxes.
            Vec3 origin = localToWorld(face, corner, 0, 0, 0);
            Direction.Axis pAxis = pDir.getAxis();

            return new LocalFrame(face, corner, pDir, qDir, pAxis, axisValue(origin, pAxis));
        }

        /**
         * Given the two vertex coordinates on the axes other than the slope
         * axis, return the local p (∈[0, 16]) for the vertex.
         */
        double extractLocalP(Direction.Axis slopeAxis, double argA, double argB) {
            // Local p is the distance from the origin along pDir: the origin is subtracted when
            // pDir points positive and the order is reversed when it points negative, so p always
            // grows toward pEnd.
            double worldOnPAxis = argForAxis(slopeAxis, pAxis, argA, argB);
            double localP = (pDir.getAxisDirection() == Direction.AxisDirection.POSITIVE)
                    ? (worldOnPAxis - pOriginCoord)
                    : (pOriginCoord - worldOnPAxis);
            // Clamp to [0, 16].
            return Math.max(0.0, Math.min(16.0, localP));
        }
    }
}
