/*
 * Draws a client-side preview of a slope placement that is picked in steps on one block face,
 * using Create's outliner boxes and lines. render redraws everything on each call: it clears the
 * slots, then shows the face slice and target block, then the first point, the second point with
 * the cut line, and the chosen side as the step grows. Positions are worked out in face-local (u,
 * v, w) coordinates in 0..1, where w runs along the face normal and w = 1 is the face surface.
 * Edges are numbered 0 (v = 0), 1 (u = 1), 2 (v = 1) and 3 (u = 0), and points on an edge are
 * indices 0..8 in eighths. Each outline slot is keyed by player and by the centered flag, so both
 * preview modes can be cleared on their own.
 */
package com.brabefen.copyfoxies.content.copycat.horizontal_variable_slope_helper;

import com.simibubi.create.CreateClient;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * Holds only static helpers and a private constructor; the annotation keeps the class on the
 * client side, where CreateClient and the Minecraft client exist.
 */
@OnlyIn(Dist.CLIENT)
public final class CopyFoxHorizontalVariableSlopePlacementPreview {

    /**
     * Thickness of the highlighted face slice, 1/64 of a block; it is also reused as the outline
     * line width.
     */
    private static final double FACE_DEPTH = 1.0 / 64.0;
    /**
     * Start of the surface slice: 63/64, so the slice spans the outer 1/64 of the block on the hit
     * face.
     */
    private static final double FACE_W_SURFACE = 1.0 - FACE_DEPTH;
    private static final double FACE_W_CENTER = 0.5D;
    /**
     * Half the side of the marker cubes, so each marker is 0.05 blocks wide.
     */
    private static final double MARKER_RADIUS = 0.025D;

    private CopyFoxHorizontalVariableSlopePlacementPreview() {
    }

    /**
     * Draws the outlines for the given progress step; centered moves the preview onto the target
     * block's mid-plane instead of the support block's surface.
     */
    static void render(Player player, CopyFoxHorizontalVariableSlopeHelperBaseItem.PlacementProgress progress, boolean centered) {
        // Step 0 or below means nothing is chosen yet, so the previous outlines are only removed.
        if (progress.step() <= 0) {
            clear(player, centered);
            return;
        }

        // Rebuild all outlines from scratch for the current step.
        clear(player, centered);

        BlockPos supportPos = progress.supportPos();
        BlockPos previewPos = centered ? progress.targetPos() : supportPos;
        Direction face = progress.face();
        double wMarker = centered ? FACE_W_CENTER : FACE_W_SURFACE;
        // Centered mode uses a slice that straddles the mid-plane, 0.5 ± 1/128, giving
        // 0.4921875..0.5078125; surface mode uses 63/64..1.
        double wMin = centered ? (FACE_W_CENTER - FACE_DEPTH / 2.0) : FACE_W_SURFACE;
        double wMax = centered ? (FACE_W_CENTER + FACE_DEPTH / 2.0) : 1.0D;

        CreateClient.OUTLINER
            .showAABB(slot(player, centered, "face"), faceSliceAabb(previewPos, face, wMin, wMax))
            .colored(0x66B3FF)
            .lineWidth((float) FACE_DEPTH)
            .disableLineNormals();
        CreateClient.OUTLINER
            .showAABB(slot(player, centered, "target"), new AABB(progress.targetPos()))
            .colored(0x5E6B78)
            .lineWidth((float) (FACE_DEPTH / 2.0));

        // Hover is read from the support block's face even in centered mode; it is null whenever
        // the crosshair is not on that exact block and face.
        HoveredFace hovered = getHoveredFace(progress);

        // Step 1 has no stored point yet, so the candidate first point follows the cursor, snapped
        // to the nearest edge.
        if (progress.step() == 1) {
            if (hovered == null) {
                return;
            }
            EdgeSelection first = chooseNearestEdge(hovered.u, hovered.v);
            EdgePoint p = edgePoint(first.edge, first.point);
            CreateClient.OUTLINER
                .showAABB(slot(player, centered, "first_point"), marker(toWorld(previewPos, face, p.u, p.v, wMarker)))
                .colored(0xFFD166)
                .lineWidth(0.027777778F);
            return;
        }

        // From step 2 on, the first point comes from the stored progress rather than the cursor.
        EdgePoint firstPoint = edgePoint(progress.firstEdge(), progress.firstPoint());
        CreateClient.OUTLINER
            .showAABB(slot(player, centered, "first_point"), marker(toWorld(previewPos, face, firstPoint.u, firstPoint.v, wMarker)))
            .colored(0xFFD166)
            .lineWidth(0.027777778F);

        // The second point is always taken on the edge opposite the first, so the cut line crosses
        // the whole face.
        int oppositeEdge = oppositeEdge(progress.firstEdge());

        if (progress.step() == 2) {
            if (hovered == null) {
                return;
            }
            // The cursor is snapped only along the opposite edge; its distance to that edge is
            // ignored.
            EdgeSelection second = choosePointOnEdge(hovered.u, hovered.v, oppositeEdge);
            EdgePoint secondPoint = edgePoint(second.edge, second.point);
            CreateClient.OUTLINER
                .showAABB(slot(player, centered, "second_point"), marker(toWorld(previewPos, face, secondPoint.u, secondPoint.v, wMarker)))
                .colored(0x9EE493)
                .lineWidth(0.027777778F);

            ResolvedLine resolved = resolveLine(progress.firstEdge(), progress.firstPoint(), second.point);
            if (resolved != null) {
                renderCutLine(player, centered, previewPos, face, resolved, wMarker);
            }
            return;
        }

        // Step 3 and above: both points are fixed, and only the side marker still reacts to the
        // cursor.
        EdgePoint secondPoint = edgePoint(oppositeEdge, progress.secondPoint());
        CreateClient.OUTLINER
            .showAABB(slot(player, centered, "second_point"), marker(toWorld(previewPos, face, secondPoint.u, secondPoint.v, wMarker)))
            .colored(0x9EE493)
            .lineWidth(0.027777778F);

        ResolvedLine resolved = resolveLine(progress.firstEdge(), progress.firstPoint(), progress.secondPoint());
        if (resolved == null) {
            return;
        }

        renderCutLine(player, centered, previewPos, face, resolved, wMarker);

        // With a hover, the side under the cursor replaces the stored side so the marker shows
        // which half would be picked; without one, the stored side is shown at a sample point
        // inside that half.
        boolean positiveSide = progress.positiveSide();
        double sampleU;
        double sampleV;
        if (hovered != null) {
            double side = cross(resolved.ax, resolved.ay, resolved.bx, resolved.by, hovered.u, hovered.v);
            positiveSide = side >= 0.0;
            sampleU = hovered.u;
            sampleV = hovered.v;
        } else {
            double[] sample = findSamplePoint(resolved, positiveSide);
            sampleU = sample[0];
            sampleV = sample[1];
        }

        CreateClient.OUTLINER
            .showAABB(slot(player, centered, "side"), marker(toWorld(previewPos, face, sampleU, sampleV, wMarker)))
            .colored(positiveSide ? 0x80ED99 : 0xF28482)
            .lineWidth(0.041666668F);
    }

    /**
     * Removes every slot that render can fill, for one player and one mode; render calls it first
     * so that outlines from a later step never linger once the step drops.
     */
    static void clear(Player player, boolean centered) {
        CreateClient.OUTLINER.remove(slot(player, centered, "face"));
        CreateClient.OUTLINER.remove(slot(player, centered, "target"));
        CreateClient.OUTLINER.remove(slot(player, centered, "first_point"));
        CreateClient.OUTLINER.remove(slot(player, centered, "second_point"));
        CreateClient.OUTLINER.remove(slot(player, centered, "cut"));
        CreateClient.OUTLINER.remove(slot(player, centered, "side"));
    }

    /**
     * Draws the resolved cut line between its two endpoints, lifted to the same w as the markers.
     */
    private static void renderCutLine(Player player, boolean centered, BlockPos pos, Direction face, ResolvedLine resolved, double w) {
        Vec3 a = toWorld(pos, face, resolved.ax, resolved.ay, w);
        Vec3 b = toWorld(pos, face, resolved.bx, resolved.by, w);
        CreateClient.OUTLINER
            .showLine(slot(player, centered, "cut"), a, b)
            .colored(0xFF6B6B)
            .lineWidth(0.03125F)
            .disableLineNormals();
    }

    /**
     * Projects the client's current block hit onto the face's u and v axes, clamped to 0..1;
     * returns null for a miss, a non-block hit, or a hit on another block or face.
     */
    private static HoveredFace getHoveredFace(CopyFoxHorizontalVariableSlopeHelperBaseItem.PlacementProgress progress) {
        HitResult hitResult = Minecraft.m_91087_().f_91077_;
        if (!(hitResult instanceof BlockHitResult blockHit) || blockHit.m_6662_() != HitResult.Type.BLOCK) {
            return null;
        }
        if (!blockHit.m_82425_().equals(progress.supportPos()) || blockHit.m_82434_() != progress.face()) {
            return null;
        }

        FaceAxes axes = getFaceAxes(progress.face());
        Vec3 click = blockHit.m_82450_();
        double u = componentAlong(click, progress.supportPos(), axes.u);
        double v = componentAlong(click, progress.supportPos(), axes.v);
        return new HoveredFace(clamp01(u), clamp01(v));
    }

    /**
     * Picks the edge closest to (u, v) and snaps the position along it; e.g. u = 0.1, v = 0.3
     * gives distances 0.3, 0.9, 0.7, 0.1, so edge 3, and v = 0.3 snaps to round(2.4) = 2.
     */
    private static EdgeSelection chooseNearestEdge(double u, double v) {
        int edge = nearestEdge(u, v);
        int point = toPointIndex(edgeParameter(edge, u, v));
        return new EdgeSelection(edge, point);
    }

    private static EdgeSelection choosePointOnEdge(double u, double v, int edge) {
        int point = toPointIndex(edgeParameter(edge, u, v));
        return new EdgeSelection(edge, point);
    }

    /**
     * Turns two edge points into a line that runs from one opposite edge to the other. Even first
     * edges (0, 2) give a line from v = 0 to v = 1, e.g. first edge 0 point 2 and second point 6
     * give (0.25, 0) to (0.75, 1). Odd first edges give a line from u = 0 to u = 1, with its v
     * values read from edges 3 and 1.
     */
    private static ResolvedLine resolveLine(int firstEdge, int firstPoint, int secondPoint) {
        int secondEdge = oppositeEdge(firstEdge);

        if ((firstEdge & 1) == 0) {
            double uAtV0 = edgePointParameter(0, firstEdge, firstPoint, secondEdge, secondPoint);
            double uAtV1 = edgePointParameter(2, firstEdge, firstPoint, secondEdge, secondPoint);
            return new ResolvedLine(uAtV0, 0.0, uAtV1, 1.0);
        }

        double vAtU0 = edgePointParameter(3, firstEdge, firstPoint, secondEdge, secondPoint);
        double vAtU1 = edgePointParameter(1, firstEdge, firstPoint, secondEdge, secondPoint);
        return new ResolvedLine(0.0, vAtU0, 1.0, vAtU1);
    }

    /**
     * Returns the point of whichever of the two edges matches targetEdge, in 0..1; if neither
     * matches, it falls back to index 4, the midpoint.
     */
    private static double edgePointParameter(int targetEdge, int firstEdge, int firstPoint, int secondEdge, int secondPoint) {
        int point = firstEdge == targetEdge ? firstPoint : secondEdge == targetEdge ? secondPoint : 4;
        return clamp01(point / 8.0);
    }

    /**
     * Adds two modulo 4: 0↔2 and 1↔3, since 3 + 2 = 5 masks to 1.
     */
    private static int oppositeEdge(int edge) {
        return (edge + 2) & 3;
    }

    /**
     * The comparison is strict, so on a tie the lower edge index wins; e.g. the face centre picks
     * edge 0.
     */
    private static int nearestEdge(double u, double v) {
        int edge = 0;
        double best = edgeDistance(0, u, v);
        for (int i = 1; i < 4; i++) {
            double d = edgeDistance(i, u, v);
            if (d < best) {
                best = d;
                edge = i;
            }
        }
        return edge;
    }

    /**
     * Distance from (u, v) to each numbered edge, in face units.
     */
    private static double edgeDistance(int edge, double u, double v) {
        return switch (edge) {
            case 0 -> v;
            case 1 -> 1.0 - u;
            case 2 -> 1.0 - v;
            case 3 -> u;
            default -> 1.0;
        };
    }

    /**
     * Position along an edge: edges 0 and 2 run along u, edges 1 and 3 along v.
     */
    private static double edgeParameter(int edge, double u, double v) {
        return switch (edge) {
            case 0, 2 -> u;
            case 1, 3 -> v;
            default -> 0.0;
        };
    }

    /**
     * Rounds to the nearest eighth and clamps to 0..8; e.g. t = 0.3 gives round(2.4) = 2.
     */
    private static int toPointIndex(double t) {
        int point = (int) Math.round(t * 8.0);
        return clamp(point, 0, 8);
    }

    /**
     * Inverse of edgeParameter: maps an edge and a point index to face coordinates, e.g. edge 1
     * point 4 gives (1.0, 0.5).
     */
    private static EdgePoint edgePoint(int edge, int point) {
        double t = clamp01(point / 8.0);
        return switch (edge) {
            case 0 -> new EdgePoint(t, 0.0);
            case 1 -> new EdgePoint(1.0, t);
            case 2 -> new EdgePoint(t, 1.0);
            case 3 -> new EdgePoint(0.0, t);
            default -> new EdgePoint(0.0, 0.0);
        };
    }

    /**
     * Scans an 8×8 grid of cell centres, u in the outer loop, and returns the first point on the
     * requested side of the line; if none lies on that side it returns the face centre.
     */
    private static double[] findSamplePoint(ResolvedLine line, boolean positiveSide) {
        double[] samples = {1.0 / 16.0, 3.0 / 16.0, 5.0 / 16.0, 7.0 / 16.0, 9.0 / 16.0, 11.0 / 16.0, 13.0 / 16.0, 15.0 / 16.0};
        for (double u : samples) {
            for (double v : samples) {
                double side = cross(line.ax, line.ay, line.bx, line.by, u, v);
                boolean isPositive = side >= 0.0;
                if (isPositive == positiveSide) {
                    return new double[]{u, v};
                }
            }
        }
        return new double[]{0.5, 0.5};
    }

    private static AABB faceSliceAabb(BlockPos pos, Direction face, double w0, double w1) {
        return uvwRangeToAabb(pos, face, 0.0, 1.0, 0.0, 1.0, w0, w1);
    }

    /**
     * A small cube centred on the point, used for every point and side marker.
     */
    private static AABB marker(Vec3 center) {
        return new AABB(
            center.f_82479_ - MARKER_RADIUS, center.f_82480_ - MARKER_RADIUS, center.f_82481_ - MARKER_RADIUS,
            center.f_82479_ + MARKER_RADIUS, center.f_82480_ + MARKER_RADIUS, center.f_82481_ + MARKER_RADIUS
        );
    }

    /**
     * Maps all eight corners of a (u, v, w) box to world space and takes their bounds; min and max
     * are needed because mirrored face axes can flip the order of the coordinates.
     */
    private static AABB uvwRangeToAabb(BlockPos pos, Direction face, double u0, double u1, double v0, double v1, double w0, double w1) {
        double minX = Double.POSITIVE_INFINITY;
        double minY = Double.POSITIVE_INFINITY;
        double minZ = Double.POSITIVE_INFINITY;
        double maxX = Double.NEGATIVE_INFINITY;
        double maxY = Double.NEGATIVE_INFINITY;
        double maxZ = Double.NEGATIVE_INFINITY;

        for (double u : new double[]{u0, u1}) {
            for (double v : new double[]{v0, v1}) {
                for (double w : new double[]{w0, w1}) {
                    Vec3 p = toWorld(pos, face, u, v, w);
                    minX = Math.min(minX, p.f_82479_);
                    minY = Math.min(minY, p.f_82480_);
                    minZ = Math.min(minZ, p.f_82481_);
                    maxX = Math.max(maxX, p.f_82479_);
                    maxY = Math.max(maxY, p.f_82480_);
                    maxZ = Math.max(maxZ, p.f_82481_);
                }
            }
        }

        return new AABB(minX, minY, minZ, maxX, maxY, maxZ);
    }

    /**
     * Works in sixteenths, then divides back into block units; u, v and w are clamped, so every
     * result stays inside the block at pos.
     */
    private static Vec3 toWorld(BlockPos pos, Direction face, double u, double v, double w) {
        FaceAxes axes = getFaceAxes(face);
        double alongU = clamp01(u) * 16.0;
        double alongV = clamp01(v) * 16.0;
        double alongNormal = clamp01(w) * 16.0;

        double[] out = new double[]{0.0, 0.0, 0.0};
        setAlong(out, axes.u, alongU);
        setAlong(out, axes.v, alongV);
        setAlong(out, face, alongNormal);

        return new Vec3(
            pos.m_123341_() + out[0] / 16.0,
            pos.m_123342_() + out[1] / 16.0,
            pos.m_123343_() + out[2] / 16.0
        );
    }

    /**
     * In-plane axes for each face; side faces use DOWN as v, so v = 0 is the top edge, and the top
     * face uses EAST and SOUTH.
     */
    private static FaceAxes getFaceAxes(Direction face) {
        return switch (face) {
            case UP -> new FaceAxes(Direction.EAST, Direction.SOUTH);
            case DOWN -> new FaceAxes(Direction.EAST, Direction.NORTH);
            case NORTH -> new FaceAxes(Direction.WEST, Direction.DOWN);
            case SOUTH -> new FaceAxes(Direction.EAST, Direction.DOWN);
            case WEST -> new FaceAxes(Direction.NORTH, Direction.DOWN);
            case EAST -> new FaceAxes(Direction.SOUTH, Direction.DOWN);
        };
    }

    /**
     * Block-local coordinate along dir, mirrored for negative directions; e.g. a hit at x offset
     * 0.25 along WEST gives 0.75, which matches setAlong's mirroring.
     */
    private static double componentAlong(Vec3 point, BlockPos pos, Direction dir) {
        double local = switch (dir.m_122434_()) {
            case X -> point.f_82479_ - pos.m_123341_();
            case Y -> point.f_82480_ - pos.m_123342_();
            case Z -> point.f_82481_ - pos.m_123343_();
        };
        return dir.m_122421_() == Direction.AxisDirection.POSITIVE ? local : (1.0 - local);
    }

    /**
     * Writes a value in sixteenths on dir's axis, mirroring it as 16 − value for negative
     * directions; e.g. 4 along WEST becomes 12, an x offset of 0.75.
     */
    private static void setAlong(double[] out, Direction dir, double value) {
        int idx = axisIndex(dir.m_122434_());
        out[idx] = dir.m_122421_() == Direction.AxisDirection.POSITIVE ? value : 16.0 - value;
    }

    private static int axisIndex(Direction.Axis axis) {
        return switch (axis) {
            case X -> 0;
            case Y -> 1;
            case Z -> 2;
        };
    }

    /**
     * Z component of (b − a) × (p − a); its sign tells which side of the line a→b the point p lies
     * on, and a zero result, with p on the line, counts as the positive side in the callers.
     */
    private static double cross(double ax, double ay, double bx, double by, double px, double py) {
        return (bx - ax) * (py - ay) - (by - ay) * (px - ax);
    }

    private static int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }

    private static double clamp01(double value) {
        return Math.max(0.0, Math.min(1.0, value));
    }

    /**
     * The key combines the mode letter, the value of player.m_20148_() and the part name, so the
     * preview slots for each player and mode stay apart.
     */
    private static String slot(Player player, boolean centered, String suffix) {
        return "copyfox_hvs_preview_" + (centered ? "c" : "n") + "_" + player.m_20148_() + "_" + suffix;
    }

    private record HoveredFace(double u, double v) {
    }

    private record EdgeSelection(int edge, int point) {
    }

    private record EdgePoint(double u, double v) {
    }

    private record FaceAxes(Direction u, Direction v) {
    }

    private record ResolvedLine(double ax, double ay, double bx, double by) {
    }
}
