/*
 * Draws a client-side preview, through the Outliner, of a multi-step edge-cut prism placement
 * whose progress is read from the held item stack. render reads that progress, clears the player's
 * outline slots and redraws them. It always shows the support face slice and the target block. On
 * top of those it adds step-specific markers: at step 1, the edge point under the cursor; at step
 * 2, the stored first point plus a tentative cut from a second, adjacent edge; from step 3 on, the
 * stored cut and a side marker. Face coordinates u and v in 0..1 are turned into world positions
 * by toWorld.
 */
package com.brabefen.copyfoxies.content.copycat.edge_cut_prism;

import net.createmod.catnip.outliner.Outliner;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

@OnlyIn(Dist.CLIENT)
public final class CopyFoxEdgeCutPrismPlacementPreview {

    /**
     * Thickness of the highlighted face slab, which spans w from 1 - FACE_DEPTH to 1; the same
     * value is also used as that outline's line width.
     */
    private static final double FACE_DEPTH = 1.0 / 64.0;
    /**
     * Every marker and cut line is drawn at this w, the inner plane of the face slab.
     */
    private static final double FACE_W = 63.0 / 64.0;
    private static final double MARKER_RADIUS = 0.025;
    /**
     * Tolerance passed to isOnFacePlane when deciding whether the crosshair hit counts as being on
     * the support face.
     */
    private static final double FACE_PLANE_EPSILON = 0.08;
    /**
     * An edge parameter within 1/16 of either end of the edge snaps to exactly 0 or 1.
     */
    private static final double EDGE_POINT_SNAP = 0.0625;

    private CopyFoxEdgeCutPrismPlacementPreview() {
    }

    /**
     * Runs once per call. It clears before drawing so that a slot shown in an earlier step, such
     * as second_point at step 2, does not linger at step 3.
     */
    static void render(Player player, ItemStack stack) {
        CopyFoxEdgeCutPrismBlockItem.PlacementProgress progress = CopyFoxEdgeCutPrismBlockItem.readProgress(stack);
        if (progress.step() <= 0) {
            clear(player);
            return;
        }

        clear(player);

        BlockPos supportPos = progress.supportPos();
        Direction face = progress.face();

        Outliner.getInstance()
                .showAABB(slot(player, "face"), faceSliceAabb(supportPos, face, FACE_DEPTH))
                .colored(0x66B3FF)
                .lineWidth((float) FACE_DEPTH)
                .disableLineNormals();

        Outliner.getInstance()
                .showAABB(slot(player, "target"), new AABB(progress.targetPos()))
                .colored(0x5E6B78)
                .lineWidth(1.0F / 128.0F);

        // This is null when the crosshair is not on the support face. Steps 1 and 2 then show only
        // the face and target, and later steps fall back to the stored side.
        HoveredFace hovered = getHoveredFace(progress);

        if (progress.step() == 1) {
            if (hovered == null) {
                return;
            }

            // Passing -1 means no constraint, so the nearest of all four edges is used.
            EdgeSelection first = chooseEdge(hovered.u, hovered.v, -1);
            EdgePoint p = edgePoint(first.edge(), first.point());
            Outliner.getInstance()
                    .showAABB(slot(player, "first_point"), marker(toWorld(supportPos, face, p.u(), p.v(), FACE_W)))
                    .colored(0xFFD166)
                    .lineWidth(1.0F / 36.0F);
            return;
        }

        // From step 2 on, the first point comes from the stored progress rather than from the
        // cursor.
        EdgePoint firstPoint = edgePoint(progress.firstEdge(), progress.firstPoint());
        Vec3 firstPos = toWorld(supportPos, face, firstPoint.u(), firstPoint.v(), FACE_W);
        Outliner.getInstance()
                .showAABB(slot(player, "first_point"), marker(firstPos))
                .colored(0xFFD166)
                .lineWidth(1.0F / 36.0F);

        if (progress.step() == 2) {
            if (hovered == null) {
                return;
            }

            // The second edge is limited to the two neighbours of the first, so the two edges meet
            // at a corner.
            EdgeSelection second = chooseEdge(hovered.u, hovered.v, progress.firstEdge());
            ResolvedLine resolved = resolveFromTwoEdges(progress.firstEdge(), progress.firstPoint(), second.edge(), second.point());
            if (resolved == null) {
                return;
            }

            renderResolvedLine(player, supportPos, face, resolved.corner(), resolved.uPoint(), resolved.vPoint());

            EdgePoint secondPoint = edgePoint(second.edge(), second.point());
            Outliner.getInstance()
                    .showAABB(slot(player, "second_point"), marker(toWorld(supportPos, face, secondPoint.u(), secondPoint.v(), FACE_W)))
                    .colored(0x9EE493)
                    .lineWidth(1.0F / 36.0F);
            return;
        }

        // From step 3 on, the cut line comes from the stored corner and point indices.
        renderResolvedLine(player, supportPos, face, progress.corner(), progress.uPoint(), progress.vPoint());

        CopyFoxEdgeCutPrismBlock.Segment segment =
                CopyFoxEdgeCutPrismBlock.getSegment(progress.corner(), progress.uPoint(), progress.vPoint());
        boolean positiveSide = progress.positiveSide();

        // The hovered point overrides the stored side. It uses the sign of the cross product of
        // segment a→b with the point, and zero counts as the positive side.
        if (hovered != null) {
            positiveSide = CopyFoxEdgeCutPrismBlock.cross(
                    segment.aU(),
                    segment.aV(),
                    segment.bU(),
                    segment.bV(),
                    hovered.u,
                    hovered.v
            ) >= 0.0;
        }

        // Without a hover, a grid point lying on the stored side is searched for so that the
        // marker falls inside the chosen half.
        double[] sample = (hovered != null)
                ? new double[]{hovered.u, hovered.v}
                : findSamplePoint(segment, positiveSide);

        Vec3 sideMarker = toWorld(supportPos, face, sample[0], sample[1], FACE_W);

        Outliner.getInstance()
                .showAABB(slot(player, "side"), marker(sideMarker))
                .colored(positiveSide ? 0x80ED99 : 0xF28482)
                .lineWidth(1.0F / 24.0F);
    }

    /**
     * Draws a marker at the chosen corner and a line between the two endpoints that getSegment
     * derives from the corner and the two point indices.
     */
    private static void renderResolvedLine(Player player, BlockPos pos, Direction face, int corner, int uPoint, int vPoint) {
        Vec3 cornerPos = toWorld(
                pos,
                face,
                CopyFoxEdgeCutPrismBlock.cornerU(corner),
                CopyFoxEdgeCutPrismBlock.cornerV(corner),
                FACE_W
        );

        Outliner.getInstance()
                .showAABB(slot(player, "corner"), marker(cornerPos))
                .colored(0xFFD166)
                .lineWidth(0.025F);

        CopyFoxEdgeCutPrismBlock.Segment segment = CopyFoxEdgeCutPrismBlock.getSegment(corner, uPoint, vPoint);
        Vec3 start = toWorld(pos, face, segment.aU(), segment.aV(), FACE_W);
        Vec3 end = toWorld(pos, face, segment.bU(), segment.bV(), FACE_W);

        Outliner.getInstance()
                .showLine(slot(player, "cut"), start, end)
                .colored(0xFF6B6B)
                .lineWidth(1.0F / 32.0F)
                .disableLineNormals();
    }

    /**
     * Removes all seven suffixes that render and renderResolvedLine use; a new slot must be added
     * here as well or it will stay on screen.
     */
    static void clear(Player player) {
        Outliner.getInstance().remove(slot(player, "face"));
        Outliner.getInstance().remove(slot(player, "target"));
        Outliner.getInstance().remove(slot(player, "first_point"));
        Outliner.getInstance().remove(slot(player, "second_point"));
        Outliner.getInstance().remove(slot(player, "corner"));
        Outliner.getInstance().remove(slot(player, "cut"));
        Outliner.getInstance().remove(slot(player, "side"));
    }

    /**
     * Returns u and v as the hit location's components along the face axes, measured from
     * supportPos and clamped to 0..1. Any miss, or a hit off the face plane, gives null.
     */
    private static HoveredFace getHoveredFace(CopyFoxEdgeCutPrismBlockItem.PlacementProgress progress) {
        HitResult hitResult = Minecraft.getInstance().hitResult;
        if (!(hitResult instanceof BlockHitResult blockHit)) {
            return null;
        }
        if (blockHit.getType() != HitResult.Type.BLOCK) {
            return null;
        }

        Vec3 click = blockHit.getLocation();
        if (!CopyFoxEdgeCutPrismBlock.isOnFacePlane(click, progress.supportPos(), progress.face(), FACE_PLANE_EPSILON)) {
            return null;
        }

        CopyFoxEdgeCutPrismBlock.FaceAxes axes = CopyFoxEdgeCutPrismBlock.getFaceAxes(progress.face());
        double u = CopyFoxEdgeCutPrismBlock.clamp01(CopyFoxEdgeCutPrismBlock.componentAlong(click, progress.supportPos(), axes.u()));
        double v = CopyFoxEdgeCutPrismBlock.clamp01(CopyFoxEdgeCutPrismBlock.componentAlong(click, progress.supportPos(), axes.v()));
        return new HoveredFace(u, v);
    }

    /**
     * With a constraint, (e + 1) & 3 and (e + 3) & 3 are the two neighbouring edges modulo 4; for
     * first edge 0 they are 1 and 3. A tie goes to edgeA. Example: on edge 0 with u = 0.05, the
     * parameter snaps to 0.0 before it is turned into a point index.
     */
    private static EdgeSelection chooseEdge(double u, double v, int constrainAdjacentTo) {
        int edge;

        if (constrainAdjacentTo < 0) {
            edge = nearestEdge(u, v);
        } else {
            int edgeA = (constrainAdjacentTo + 1) & 3;
            int edgeB = (constrainAdjacentTo + 3) & 3;
            edge = edgeDistance(edgeA, u, v) <= edgeDistance(edgeB, u, v) ? edgeA : edgeB;
        }

        double parameter = edgeParameter(edge, u, v);
        if (parameter <= EDGE_POINT_SNAP) {
            parameter = 0.0;
        } else if (parameter >= 1.0 - EDGE_POINT_SNAP) {
            parameter = 1.0;
        }

        int point = CopyFoxEdgeCutPrismBlock.toPointIndex(parameter);
        return new EdgeSelection(edge, point);
    }

    /**
     * Picks the u value from whichever point lies on the corner's u-running edge and the v value
     * from the point on its v-running edge. Example: first edge 0, point 4 gives (0.5, 0); second
     * edge 1, point 2 gives (1, 0.25). The corner is 1, so uOnUEdge = 0.5 and vOnVEdge = 0.25.
     */
    private static ResolvedLine resolveFromTwoEdges(int firstEdge, int firstPoint, int secondEdge, int secondPoint) {
        int corner = cornerFromEdges(firstEdge, secondEdge);
        if (corner < 0) {
            return null;
        }

        EdgePoint first = edgePoint(firstEdge, firstPoint);
        EdgePoint second = edgePoint(secondEdge, secondPoint);

        double uOnUEdge = isUEdgeForCorner(corner, firstEdge) ? first.u() : second.u();
        double vOnVEdge = isVEdgeForCorner(corner, firstEdge) ? first.v() : second.v();

        // Both values are re-expressed as distances from the corner before they are turned into
        // indices.
        int uPoint = CopyFoxEdgeCutPrismBlock.toPointIndex(CopyFoxEdgeCutPrismBlock.distanceFromCornerOnUEdge(corner, uOnUEdge));
        int vPoint = CopyFoxEdgeCutPrismBlock.toPointIndex(CopyFoxEdgeCutPrismBlock.distanceFromCornerOnVEdge(corner, vOnVEdge));

        return new ResolvedLine(corner, uPoint, vPoint);
    }

    /**
     * The strict < sends ties to the lower index; at (0, 0), edges 0 and 3 are both at distance 0,
     * and edge 0 wins.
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
     * Edges are numbered 0 at v = 0, 1 at u = 1, 2 at v = 1 and 3 at u = 0. The distance is the
     * gap in the perpendicular coordinate, and any other index gives 1.0.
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
     * Position along the edge, measured from u or v = 0 rather than from a corner: u for edges 0
     * and 2, v for edges 1 and 3.
     */
    private static double edgeParameter(int edge, double u, double v) {
        return switch (edge) {
            case 0, 2 -> u;
            case 1, 3 -> v;
            default -> 0.0;
        };
    }

    /**
     * Corners 0 to 3 sit at (0,0), (1,0), (1,1) and (0,1), each shared by the listed edge pair.
     * Equal or opposite edges give -1.
     */
    private static int cornerFromEdges(int edgeA, int edgeB) {
        if ((edgeA == 0 && edgeB == 3) || (edgeA == 3 && edgeB == 0)) {
            return 0;
        }
        if ((edgeA == 0 && edgeB == 1) || (edgeA == 1 && edgeB == 0)) {
            return 1;
        }
        if ((edgeA == 1 && edgeB == 2) || (edgeA == 2 && edgeB == 1)) {
            return 2;
        }
        if ((edgeA == 2 && edgeB == 3) || (edgeA == 3 && edgeB == 2)) {
            return 3;
        }
        return -1;
    }

    /**
     * The u-running edge at a corner is edge 0 for corners 0 and 1 and edge 2 for corners 2 and 3.
     */
    private static boolean isUEdgeForCorner(int corner, int edge) {
        return switch (corner) {
            case 0, 1 -> edge == 0;
            case 2, 3 -> edge == 2;
            default -> edge == 2;
        };
    }

    /**
     * The v-running edge at a corner is edge 3 for corners 0 and 3 and edge 1 for corners 1 and 2.
     */
    private static boolean isVEdgeForCorner(int corner, int edge) {
        return switch (corner) {
            case 0, 3 -> edge == 3;
            case 1, 2 -> edge == 1;
            default -> edge == 1;
        };
    }

    /**
     * Point indices are eighths along the edge, clamped to 0..1; edge 1 with point 2 gives (1.0,
     * 0.25). An unknown edge gives (0, 0).
     */
    private static EdgePoint edgePoint(int edge, int point) {
        double t = CopyFoxEdgeCutPrismBlock.clamp01(point / 8.0);
        return switch (edge) {
            case 0 -> new EdgePoint(t, 0.0);
            case 1 -> new EdgePoint(1.0, t);
            case 2 -> new EdgePoint(t, 1.0);
            case 3 -> new EdgePoint(0.0, t);
            default -> new EdgePoint(0.0, 0.0);
        };
    }

    /**
     * Covers the whole face in u and v, and only the outer depth in w.
     */
    private static AABB faceSliceAabb(BlockPos pos, Direction face, double depth) {
        return uvwRangeToAabb(pos, face, 0.0, 1.0, 0.0, 1.0, 1.0 - depth, 1.0);
    }

    /**
     * A cube 0.05 blocks across, centred on the point.
     */
    private static AABB marker(Vec3 center) {
        return new AABB(
                center.x - MARKER_RADIUS,
                center.y - MARKER_RADIUS,
                center.z - MARKER_RADIUS,
                center.x + MARKER_RADIUS,
                center.y + MARKER_RADIUS,
                center.z + MARKER_RADIUS
        );
    }

    /**
     * Maps all eight corner combinations to world space and takes their minimum and maximum, so
     * the box is axis-aligned whatever the face's orientation.
     */
    private static AABB uvwRangeToAabb(
            BlockPos pos,
            Direction face,
            double u0,
            double u1,
            double v0,
            double v1,
            double w0,
            double w1
    ) {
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
     * uvwToWorld's result is scaled by 1/16 and then offset by the block position.
     */
    private static Vec3 toWorld(BlockPos pos, Direction face, double u, double v, double w) {
        Vec3 local = CopyFoxEdgeCutPrismBlock.uvwToWorld(face, u, v, w);
        return new Vec3(pos.getX() + local.x / 16.0, pos.getY() + local.y / 16.0, pos.getZ() + local.z / 16.0);
    }

    /**
     * Scans an 8×8 grid of cell centres (1/16 + k/8), with u in the outer loop and v in the inner
     * one, and returns the first point on the requested side. If no point matches, it returns the
     * face centre.
     */
    private static double[] findSamplePoint(CopyFoxEdgeCutPrismBlock.Segment segment, boolean positiveSide) {
        double[] samples = new double[]{
                0.0625, 0.1875, 0.3125, 0.4375,
                0.5625, 0.6875, 0.8125, 0.9375
        };

        for (double u : samples) {
            for (double v : samples) {
                boolean side = CopyFoxEdgeCutPrismBlock.cross(
                        segment.aU(),
                        segment.aV(),
                        segment.bU(),
                        segment.bV(),
                        u,
                        v
                ) >= 0.0;

                if (side == positiveSide) {
                    return new double[]{u, v};
                }
            }
        }

        return new double[]{0.5, 0.5};
    }

    /**
     * The player's UUID keeps each player's outline keys separate from everyone else's.
     */
    private static String slot(Player player, String suffix) {
        return "copyfox_ecp_preview_" + player.getUUID() + "_" + suffix;
    }

    /**
     * Cursor position on the support face, with each coordinate in 0..1.
     */
    private record HoveredFace(double u, double v) {
    }

    /**
     * Edge index 0 to 3 and the point index along that edge.
     */
    private record EdgeSelection(int edge, int point) {
    }

    /**
     * Face coordinates of a point on an edge.
     */
    private record EdgePoint(double u, double v) {
    }

    /**
     * Corner index and the point indices on its u and v edges, measured from the corner.
     */
    private record ResolvedLine(int corner, int uPoint, int vPoint) {
    }
}
