/*
 * Draws client-side outline previews of a multi-step slope placement on one block face, reading a
 * PlacementProgress record and the client's current crosshair hit. Positions on the face are
 * expressed as face-local coordinates: u and v from 0 to 1 across the face, w from 0 to 1 along
 * its normal, and edge points as indices 0 to 8 in eighths. The render method reads the hovered
 * point, snaps it to an edge point, resolves the cut line and converts everything to world boxes
 * through toWorld. Each outline is stored in the shared Outliner under a key built from the player
 * and the centered flag, so render and clear must use the same arguments to address the same
 * entries.
 */
package com.brabefen.copyfoxies.content.copycat.variable_slope_helper;

import net.createmod.catnip.outliner.Outliner;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

/**
 * Client-only because it reads the Minecraft client's hit result and draws through the client
 * outliner.
 */
@OnlyIn(Dist.CLIENT)
public final class CopyFoxVariableSlopePlacementPreview {

    private CopyFoxVariableSlopePlacementPreview() {
    }

    /**
     * Step 0 or below shows nothing; step 1 previews the first point from the hover; step 2 shows
     * the stored first point plus a hovered second point and cut line; any later step shows both
     * stored points, the line and a side marker.
     */
    static void render(Player player, CopyFoxVariableSlopeHelperBaseItem.PlacementProgress progress, boolean centered) {
        if (progress.step() <= 0) {
            clear(player, centered);
            return;
        }
        // Clearing first removes outlines a step no longer draws, such as the cut or side marker
        // after the step goes back or the hover leaves the face.
        clear(player, centered);

        // Centered mode draws at w = 0.5 inside the target block, while surface mode draws on a
        // thin slice at the support block's hovered face.
        BlockPos previewPos = centered ? progress.targetPos() : progress.supportPos();
        Direction face = progress.face();
        double previewW = centered ? FACE_W_CENTER : FACE_W_SURFACE;
        // Centered slice spans 0.5 ± 1/128; the surface slice spans 63/64 to 1, the outermost 1/64
        // of the block along the face normal.
        double sliceW0 = centered ? (FACE_W_CENTER - FACE_DEPTH * 0.5d) : FACE_W_SURFACE;
        double sliceW1 = centered ? (FACE_W_CENTER + FACE_DEPTH * 0.5d) : 1.0d;
        Outliner.getInstance().showAABB(slot(player, centered, "face"), faceSliceAabb(previewPos, face, sliceW0, sliceW1))
                .colored(0x66B3FF)
                .lineWidth((float) FACE_DEPTH)
                .disableLineNormals();

        Outliner.getInstance().showAABB(slot(player, centered, "target"), new AABB(progress.targetPos()))
                .colored(0x5E6B78)
                .lineWidth((float) (FACE_DEPTH * 0.5d));

        HoveredFace hovered = getHoveredFace(progress);
        // With no hover on step 1 only the face and target boxes remain.
        if (progress.step() == 1) {
            if (hovered == null) {
                return;
            }
            EdgeSelection first = chooseNearestEdge(hovered.u, hovered.v);
            EdgePoint p = edgePoint(first.edge, first.point);
            Outliner.getInstance().showAABB(
                            slot(player, centered, "first_point"),
                            marker(toWorld(previewPos, face, p.u, p.v, previewW))
                    )
                    .colored(0xFFD166)
                    .lineWidth(0.027777778F);
            return;
        }

        EdgePoint firstPoint = edgePoint(progress.firstEdge(), progress.firstPoint());
        Outliner.getInstance().showAABB(
                        slot(player, centered, "first_point"),
                        marker(toWorld(previewPos, face, firstPoint.u, firstPoint.v, previewW))
                )
                .colored(0xFFD166)
                .lineWidth(0.027777778F);

        // The second point must lie on the edge facing the first, so a line always crosses the
        // face from one side to the other.
        int oppositeEdge = oppositeEdge(progress.firstEdge());
        if (progress.step() == 2) {
            if (hovered == null) {
                return;
            }
            EdgeSelection second = choosePointOnEdge(hovered.u, hovered.v, oppositeEdge);
            EdgePoint secondPoint = edgePoint(second.edge, second.point);
            Outliner.getInstance().showAABB(
                            slot(player, centered, "second_point"),
                            marker(toWorld(previewPos, face, secondPoint.u, secondPoint.v, previewW))
                    )
                    .colored(0x9EE493)
                    .lineWidth(0.027777778F);

            ResolvedLine resolved = resolveLine(progress.firstEdge(), progress.firstPoint(), second.point);
            if (resolved != null) {
                renderCutLine(player, centered, previewPos, face, resolved, previewW);
            }
            return;
        }

        EdgePoint secondPoint = edgePoint(oppositeEdge, progress.secondPoint());
        Outliner.getInstance().showAABB(
                        slot(player, centered, "second_point"),
                        marker(toWorld(previewPos, face, secondPoint.u, secondPoint.v, previewW))
                )
                .colored(0x9EE493)
                .lineWidth(0.027777778F);

        ResolvedLine resolved = resolveLine(progress.firstEdge(), progress.firstPoint(), progress.secondPoint());
        if (resolved == null) {
            return;
        }

        renderCutLine(player, centered, previewPos, face, resolved, previewW);

        // A live hover overrides the stored side so the marker follows the crosshair; without it,
        // a sample cell on the stored side is marked instead.
        boolean positiveSide = progress.positiveSide();
        double sampleU;
        double sampleV;
        if (hovered != null) {
            positiveSide = cross(resolved.ax, resolved.ay, resolved.bx, resolved.by, hovered.u, hovered.v) >= 0.0d;
            sampleU = hovered.u;
            sampleV = hovered.v;
        } else {
            double[] sample = findSamplePoint(resolved, positiveSide);
            sampleU = sample[0];
            sampleV = sample[1];
        }
        Outliner.getInstance().showAABB(
                        slot(player, centered, "side"),
                        marker(toWorld(previewPos, face, sampleU, sampleV, previewW))
                )
                .colored(positiveSide ? 0x80ED99 : 0xF28482)
                .lineWidth(0.041666668F);
    }

    /**
     * Removes all six keys that render can create for this player and mode.
     */
    static void clear(Player player, boolean centered) {
        Outliner.getInstance().remove(slot(player, centered, "face"));
        Outliner.getInstance().remove(slot(player, centered, "target"));
        Outliner.getInstance().remove(slot(player, centered, "first_point"));
        Outliner.getInstance().remove(slot(player, centered, "second_point"));
        Outliner.getInstance().remove(slot(player, centered, "cut"));
        Outliner.getInstance().remove(slot(player, centered, "side"));
    }

    private static void renderCutLine(Player player, boolean centered, BlockPos pos, Direction face, ResolvedLine resolved, double previewW) {
        Vec3 a = toWorld(pos, face, resolved.ax, resolved.ay, previewW);
        Vec3 b = toWorld(pos, face, resolved.bx, resolved.by, previewW);
        Outliner.getInstance().showLine(slot(player, centered, "cut"), a, b)
                .colored(0xFF6B6B)
                .lineWidth((float) (FACE_DEPTH * 2.0d))
                .disableLineNormals();
    }

    /**
     * Returns null unless the crosshair hits the support block on the face being edited, so
     * hovering elsewhere never moves preview points.
     */
    private static HoveredFace getHoveredFace(CopyFoxVariableSlopeHelperBaseItem.PlacementProgress progress) {
        HitResult hitResult = Minecraft.getInstance().hitResult;
        if (hitResult instanceof BlockHitResult blockHit) {
            if (blockHit.getType() != HitResult.Type.BLOCK) {
                return null;
            }
            if (!blockHit.getBlockPos().equals(progress.supportPos()) || blockHit.getDirection() != progress.face()) {
                return null;
            }
            FaceAxes axes = getFaceAxes(progress.face());
            Vec3 click = blockHit.getLocation();
            // componentAlong inverts the mapping used by toWorld, so a hovered point maps back to
            // the same u and v when redrawn; clamping guards against hits slightly outside 0 to 1.
            double u = clamp01(componentAlong(click, progress.supportPos(), axes.u));
            double v = clamp01(componentAlong(click, progress.supportPos(), axes.v));
            return new HoveredFace(u, v);
        }
        return null;
    }

    /**
     * Example: u = 0.1, v = 0.3 gives distances 0.3, 0.9, 0.7, 0.1, so edge 3; its parameter v =
     * 0.3 rounds 2.4 to point 2.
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
     * Even first edges (0 or 2) give a line from v = 0 to v = 1, odd ones a line from u = 0 to u =
     * 1. Example: first edge 0, point 2, second point 6 gives (0.25, 0) to (0.75, 1).
     */
    private static ResolvedLine resolveLine(int firstEdge, int firstPoint, int secondPoint) {
        int secondEdge = oppositeEdge(firstEdge);
        if ((firstEdge & 1) == 0) {
            double uAtV0 = edgePointParameter(0, firstEdge, firstPoint, secondEdge, secondPoint);
            double uAtV1 = edgePointParameter(2, firstEdge, firstPoint, secondEdge, secondPoint);
            return new ResolvedLine(uAtV0, 0.0d, uAtV1, 1.0d);
        }
        double vAtU0 = edgePointParameter(3, firstEdge, firstPoint, secondEdge, secondPoint);
        double vAtU1 = edgePointParameter(1, firstEdge, firstPoint, secondEdge, secondPoint);
        return new ResolvedLine(0.0d, vAtU0, 1.0d, vAtU1);
    }

    private static double edgePointParameter(int targetEdge, int firstEdge, int firstPoint, int secondEdge, int secondPoint) {
        // Edges not selected fall back to the midpoint index
        int point = firstEdge == targetEdge ? firstPoint : (secondEdge == targetEdge ? secondPoint : 4);
        return clamp01(point / 8.0d);
    }

    /**
     * Maps 0 to 2, 1 to 3 and back, because edges are numbered around the face.
     */
    private static int oppositeEdge(int edge) {
        return (edge + 2) & 3;
    }

    /**
     * Strict comparison keeps the lowest edge index on ties, e.g. the exact centre picks edge 0.
     */
    private static int nearestEdge(double u, double v) {
        int edge = 0;
        double best = edgeDistance(0, u, v);
        for (int i = 1; i < 4; i++) {
            double dist = edgeDistance(i, u, v);
            if (dist < best) {
                best = dist;
                edge = i;
            }
        }
        return edge;
    }

    /**
     * Edge 0 is v = 0, 1 is u = 1, 2 is v = 1 and 3 is u = 0; the value is the distance from that
     * edge.
     */
    private static double edgeDistance(int edge, double u, double v) {
        return switch (edge) {
            case 0 -> v;
            case 1 -> 1.0d - u;
            case 2 -> 1.0d - v;
            case 3 -> u;
            default -> 1.0d;
        };
    }

    /**
     * Position along the edge: u for the edges where v is fixed, v for the others.
     */
    private static double edgeParameter(int edge, double u, double v) {
        return switch (edge) {
            case 0, 2 -> u;
            case 1, 3 -> v;
            default -> 0.0d;
        };
    }

    /**
     * Snaps to the nearest eighth, e.g. t = 0.3 gives round(2.4) = 2, clamped to 0 to 8.
     */
    private static int toPointIndex(double t) {
        int point = (int) Math.round(t * 8.0d);
        return clamp(point, 0, 8);
    }

    /**
     * Inverse of edgeParameter: point 6 on edge 1 gives (1.0, 0.75).
     */
    private static EdgePoint edgePoint(int edge, int point) {
        double t = clamp01(point / 8.0d);
        return switch (edge) {
            case 0 -> new EdgePoint(t, 0.0d);
            case 1 -> new EdgePoint(1.0d, t);
            case 2 -> new EdgePoint(t, 1.0d);
            case 3 -> new EdgePoint(0.0d, t);
            default -> new EdgePoint(0.0d, 0.0d);
        };
    }

    /**
     * Scans the centres of an 8 by 8 grid of cells, u outer and v inner, returning the first on
     * the requested side; the face centre is the fallback if no cell matches.
     */
    private static double[] findSamplePoint(ResolvedLine line, boolean positiveSide) {
        double[] samples = new double[]{0.0625d, 0.1875d, 0.3125d, 0.4375d, 0.5625d, 0.6875d, 0.8125d, 0.9375d};
        for (double u : samples) {
            for (double v : samples) {
                boolean side = cross(line.ax, line.ay, line.bx, line.by, u, v) >= 0.0d;
                if (side == positiveSide) {
                    return new double[]{u, v};
                }
            }
        }
        return new double[]{0.5d, 0.5d};
    }

    private static AABB faceSliceAabb(BlockPos pos, Direction face, double w0, double w1) {
        return uvwRangeToAabb(pos, face, 0.0d, 1.0d, 0.0d, 1.0d, w0, w1);
    }

    /**
     * Cube 0.05 blocks across, centred on the point.
     */
    private static AABB marker(Vec3 center) {
        return new AABB(center.x - MARKER_RADIUS, center.y - MARKER_RADIUS, center.z - MARKER_RADIUS, center.x + MARKER_RADIUS, center.y + MARKER_RADIUS, center.z + MARKER_RADIUS);
    }

    /**
     * Every corner is mapped and the min and max taken, because negative axis directions flip
     * coordinates and the lowest u, v or w need not give the lowest world value.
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
                    minX = Math.min(minX, p.x);
                    minY = Math.min(minY, p.y);
                    minZ = Math.min(minZ, p.z);
                    maxX = Math.max(maxX, p.x);
                    maxY = Math.max(maxY, p.y);
                    maxZ = Math.max(maxZ, p.z);
                }
            }
        }

        return new AABB(minX, minY, minZ, maxX, maxY, maxZ);
    }

    /**
     * Example: face NORTH, u = 0.25, v = 0, w = 1 gives x = 16 − 4 = 12, y = 16, z = 0 sixteenths,
     * so (0.75, 1, 0) relative to pos, on the top edge of the north side.
     */
    private static Vec3 toWorld(BlockPos pos, Direction face, double u, double v, double w) {
        FaceAxes axes = getFaceAxes(face);
        double alongU = clamp01(u) * 16.0d;
        double alongV = clamp01(v) * 16.0d;
        double alongNormal = clamp01(w) * 16.0d;

        double[] out = new double[]{0.0d, 0.0d, 0.0d};
        setAlong(out, axes.u, alongU);
        setAlong(out, axes.v, alongV);
        // w = 1 always lands on the face's own plane: for positive faces the value is kept, for
        // negative faces 16 − 16 puts it at the low side of the block.
        setAlong(out, face, alongNormal);

        return new Vec3(pos.getX() + out[0] / 16.0d, pos.getY() + out[1] / 16.0d, pos.getZ() + out[2] / 16.0d);
    }

    /**
     * Hover reading and drawing share this table, so changing an entry rotates or mirrors both
     * together.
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

    private static double componentAlong(Vec3 point, BlockPos pos, Direction dir) {
        double local = switch (dir.getAxis()) {
            case X -> point.x - pos.getX();
            case Y -> point.y - pos.getY();
            case Z -> point.z - pos.getZ();
        };
        return dir.getAxisDirection() == Direction.AxisDirection.POSITIVE ? local : 1.0d - local;
    }

    /**
     * Negative directions count from the far side of the block, in sixteenths.
     */
    private static void setAlong(double[] out, Direction dir, double value) {
        int idx = axisIndex(dir.getAxis());
        out[idx] = dir.getAxisDirection() == Direction.AxisDirection.POSITIVE ? value : 16.0d - value;
    }

    private static int axisIndex(Direction.Axis axis) {
        return switch (axis) {
            case X -> 0;
            case Y -> 1;
            case Z -> 2;
        };
    }

    /**
     * Sign of the 2D cross product of (b − a) and (p − a); callers treat zero as the positive
     * side. Example: a = (0.25, 0), b = (0.75, 1), p = (0, 0.5) gives 0.25 + 0.25 = 0.5.
     */
    private static double cross(double ax, double ay, double bx, double by, double px, double py) {
        return (bx - ax) * (py - ay) - (by - ay) * (px - ax);
    }

    private static int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }

    private static double clamp01(double value) {
        return Math.max(0.0d, Math.min(1.0d, value));
    }

    /**
     * Keys differ per player and per mode, so centered and surface previews and different players
     * never overwrite each other.
     */
    private static String slot(Player player, boolean centered, String suffix) {
        return "copyfox_hvs_preview_" + (centered ? "c" : "n") + "_" + player.getUUID() + "_" + suffix;
    }

    private record FaceAxes(Direction u, Direction v) {
    }

    private record EdgeSelection(int edge, int point) {
    }

    private record EdgePoint(double u, double v) {
    }

    /**
     * Endpoints of the cut line in face u and v coordinates.
     */
    private record ResolvedLine(double ax, double ay, double bx, double by) {
    }

    private record HoveredFace(double u, double v) {
    }

    /**
     * One sixty-fourth of a block, used for slice thickness and line widths.
     */
    private static final double FACE_DEPTH = 0.015625d;
    private static final double FACE_W_SURFACE = 1.0d - FACE_DEPTH;
    private static final double FACE_W_CENTER = 0.5d;
    /**
     * Half-width of the point markers in blocks.
     */
    private static final double MARKER_RADIUS = 0.0250d;
}
