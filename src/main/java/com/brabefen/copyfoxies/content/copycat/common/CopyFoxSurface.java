/*
 * Turns supported copycat block states into polygon faces and answers geometric questions about
 * those faces. of() looks up the GEOMETRY cache, and on a miss build() works out a flat outline
 * from the state's properties. extrude() then makes a closed solid from that outline, and add()
 * orients each face outward and picks its texture direction. The resulting records are then used
 * through subtract(), contacts(), split() and contains(), which all assume each face is convex and
 * its points run counterclockwise around its normal. The cache is static and shared, so its lists
 * are immutable copies.
 */
package com.brabefen.copyfoxies.content.copycat.common;

import com.copycatsplus.copycats.foundation.copycat.multistate.IMultiStateCopycatBlock;
import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;
import com.brabefen.copyfoxies.content.copycat.centered_variable_slope.CopyFoxCenteredVariableSlopeBlock;
import com.brabefen.copyfoxies.content.copycat.edge_cut_centered_prism.CopyFoxEdgeCutCenteredPrismBlock;
import com.brabefen.copyfoxies.content.copycat.edge_cut_prism.CopyFoxEdgeCutPrismBlock;
import com.brabefen.copyfoxies.content.copycat.variable_slope.CopyFoxVariableSlopeBlock;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * One planar face of a shape. cap is true only for the front and back faces of a profile shape,
 * never for side quads or box faces.
 */
public record CopyFoxSurface(
        List<Vec3> points,
        Vec3 normal,
        Direction textureFace,
        boolean cap
) {
    /**
     * Keyed by block state and limited to 512 entries; each value holds the faces for every
     * storage slot of that state.
     */
    private static final Cache<BlockState, Map<String, List<CopyFoxSurface>>> GEOMETRY = CacheBuilder.newBuilder().maximumSize(512).build();
    /**
     * Tolerance for coordinate, side and collinearity tests, in block units.
     */
    public static final double EPS = 1.0e-7;

    /**
     * Lists the block types build() can turn into faces; check it before calling of(), which casts
     * the block.
     */
    public static boolean supports(BlockState state) {
        return state.getBlock() instanceof CopyFoxEdgeCutPrismBlock
                || state.getBlock() instanceof CopyFoxVariableSlopeBlock
                || state.getBlock() instanceof CopyFoxCenteredVariableSlopeBlock
                || state.getBlock() instanceof CopyFoxEdgeCutCenteredPrismBlock
                || state.getBlock() instanceof CopyFoxBoxParts;
    }

    public static List<CopyFoxSurface> of(BlockState state) {
        // Uses the block's default storage slot.
        return of(state, ((IMultiStateCopycatBlock) state.getBlock()).defaultProperty());
    }

    public static List<CopyFoxSurface> of(BlockState state, String slot) {
        // The first request for a state builds every slot at once; a slot the block does not
        // report gives an empty list.
        return GEOMETRY.asMap().computeIfAbsent(state, s -> {
            var slots = new HashMap<String, List<CopyFoxSurface>>();
            for (var key : ((IMultiStateCopycatBlock) s.getBlock()).storageProperties())
                slots.put(key, List.copyOf(build(s, key)));
            return Map.copyOf(slots);
        }).getOrDefault(slot, List.of());
    }

    private static List<CopyFoxSurface> build(BlockState state, String slot) {
        // Box blocks extrude each box of the slot into six faces; the other shapes ignore the
        // slot, so every slot gets the same faces.
        if (state.getBlock() instanceof CopyFoxBoxParts boxes) {
            var faces = new ArrayList<CopyFoxSurface>();
            for (var box : boxes.boxesFor(state, slot)) faces.addAll(box(box));
            return faces;
        }
        List<Vec3> base = new ArrayList<>();
        double thickness;
        Direction depth;
        Direction slopedTexture;
        boolean centeredPrism = state.getBlock() instanceof CopyFoxEdgeCutCenteredPrismBlock;
        boolean centeredSlope = state.getBlock() instanceof CopyFoxCenteredVariableSlopeBlock;
        // Edge-cut prism: property values are divided by 8, so for example THICKNESS 4 gives a
        // depth of 0.5.
        if (state.getBlock() instanceof CopyFoxEdgeCutPrismBlock || centeredPrism) {
            depth = state.getValue(centeredPrism ? CopyFoxEdgeCutCenteredPrismBlock.FACE : CopyFoxEdgeCutPrismBlock.FACE);
            thickness = state.getValue(centeredPrism ? CopyFoxEdgeCutCenteredPrismBlock.THICKNESS : CopyFoxEdgeCutPrismBlock.THICKNESS) / 8.;
            int corner = state.getValue(centeredPrism ? CopyFoxEdgeCutCenteredPrismBlock.CORNER : CopyFoxEdgeCutPrismBlock.CORNER);
            double uPoint = state.getValue(centeredPrism ? CopyFoxEdgeCutCenteredPrismBlock.U_POINT : CopyFoxEdgeCutPrismBlock.U_POINT) / 8.;
            double vPoint = state.getValue(centeredPrism ? CopyFoxEdgeCutCenteredPrismBlock.V_POINT : CopyFoxEdgeCutPrismBlock.V_POINT) / 8.;
            // Picks the corner triangle when POSITIVE_SIDE matches an even corner, for example
            // corner 0 with POSITIVE_SIDE true; otherwise it picks the pentagon left over from the
            // unit square, for example corner 1 with POSITIVE_SIDE true.
            boolean triangle = state.getValue(centeredPrism ? CopyFoxEdgeCutCenteredPrismBlock.POSITIVE_SIDE : CopyFoxEdgeCutPrismBlock.POSITIVE_SIDE) == ((corner & 1) == 0);
            var across = CopyFoxEdgeCutPrismBlock.getFaceAxes(depth).v();
            // Corners 2 and 3 mirror v, so the direction used to texture the slanted cut is
            // flipped with them.
            if (corner >= 2) across = across.getOpposite();
            slopedTexture = triangle ? across : across.getOpposite();
            // profile in face-local (u, v) coordinates, mirrored below according to the corner
            var local = triangle ? new double[][]{{0, 0}, {uPoint, 0}, {0, vPoint}} :
                    new double[][]{{uPoint, 0}, {1, 0}, {1, 1}, {0, 1}, {0, vPoint}};
            for (var p : local) {
                // Corners 1 and 2 mirror u and corners 2 and 3 mirror v; for example, corner 2
                // maps (uPoint, 0) to (1 - uPoint, 1).
                double u = corner == 1 || corner == 2 ? 1 - p[0] : p[0];
                double v = corner >= 2 ? 1 - p[1] : p[1];
                base.add(CopyFoxEdgeCutPrismBlock.uvwToWorld(depth, u, v, 0).scale(0.0625));
            }
        } else {
            // Variable slope: a trapezoid whose edge along length runs from origin, with a width
            // of start at origin and end at the far end.
            depth = state.getValue(centeredSlope ? CopyFoxCenteredVariableSlopeBlock.FACE : CopyFoxVariableSlopeBlock.FACE);
            thickness = state.getValue(centeredSlope ? CopyFoxCenteredVariableSlopeBlock.THICKNESS : CopyFoxVariableSlopeBlock.THICKNESS) / 8.;
            var width = CopyFoxVariableSlopeBlock.normalizeWidthFacing(depth,
                    state.getValue(centeredSlope ? CopyFoxCenteredVariableSlopeBlock.FACING : CopyFoxVariableSlopeBlock.FACING)).getOpposite();
            slopedTexture = width;
            var length = CopyFoxVariableSlopeBlock.getLengthPositive(depth, width.getOpposite());
            double start = state.getValue(centeredSlope ? CopyFoxCenteredVariableSlopeBlock.BOTTOM_WIDTH : CopyFoxVariableSlopeBlock.BOTTOM_WIDTH) / 8.;
            double end = state.getValue(centeredSlope ? CopyFoxCenteredVariableSlopeBlock.TOP_WIDTH : CopyFoxVariableSlopeBlock.TOP_WIDTH) / 8.;
            // origin is the cube corner opposite all three directions; for depth UP, length EAST
            // and width SOUTH it is (0, 0, 0).
            var origin = new Vec3(0.5, 0.5, 0.5)
                    .subtract(vector(depth).add(vector(length)).add(vector(width)).scale(0.5));
            base.add(origin);
            base.add(origin.add(vector(length)));
            // When TOP_WIDTH is 0 this point equals the previous one, and extrude() drops the
            // duplicate, which leaves a triangle.
            base.add(origin.add(vector(length)).add(vector(width).scale(end)));
            base.add(origin.add(vector(width).scale(start)));
        }
        if (centeredSlope || centeredPrism) {
            // Centers the slab along depth: a thickness of 0.5 moves it by 0.25, so it spans 0.25
            // to 0.75 instead of 0 to 0.5.
            var inset = vector(depth).scale((1 - thickness) / 2);
            base = base.stream().map(p -> p.add(inset)).toList();
        }
        return extrude(base, depth, thickness, slopedTexture, true);
    }

    public static List<CopyFoxSurface> box(AABB bounds) {
        var bottom = List.of(new Vec3(bounds.minX, bounds.minY, bounds.minZ), new Vec3(bounds.maxX, bounds.minY, bounds.minZ),
                new Vec3(bounds.maxX, bounds.minY, bounds.maxZ), new Vec3(bounds.minX, bounds.minY, bounds.maxZ));
        // Every box face is axis-aligned, so each face's texture is its own normal.
        return extrude(bottom, Direction.UP, bounds.maxY - bounds.minY, Direction.UP, false);
    }

    // Clips the polygon against each edge of the cover; returns the pieces lying outside the cover.
    public List<List<Vec3>> subtract(List<Vec3> polygon, CopyFoxSurface cover) {
        // Cuts the polygon by one half-plane per cover edge. keep collects the part outside that
        // edge and rest the part inside, and the next edge works on rest, so the cover must be
        // convex.
        var outside = new ArrayList<List<Vec3>>();
        var inside = polygon;
        for (int i = 0; i < cover.points.size(); i++) {
            var a = cover.points.get(i);
            var b = cover.points.get((i + 1) % cover.points.size());
            // Because cover points run counterclockwise around normal, normal × edge points into
            // the cover, so a positive v means inside that edge.
            var inward = cover.normal.cross(b.subtract(a));
            if (inward.lengthSqr() < EPS * EPS) continue;
            var keep = new ArrayList<Vec3>();
            var rest = new ArrayList<Vec3>();
            var last = inside.getLast();
            double u = last.subtract(a).dot(inward);
            boolean negative = false, positive = false;
            for (var p : inside) {
                double v = p.subtract(a).dot(inward);
                // Only a strict crossing adds an intersection point, and it goes to both pieces;
                // for example u = -1 and v = 3 give a fraction of 0.25.
                if (u < -EPS && v > EPS || u > EPS && v < -EPS) {
                    var hit = last.lerp(p, u / (u - v));
                    keep.add(hit);
                    rest.add(hit);
                }
                if (v <= EPS) keep.add(p);
                if (v >= -EPS) rest.add(p);
                negative |= v < -EPS;
                positive |= v > EPS;
                last = p;
                u = v;
            }
            // If no point is strictly inside this edge, the polygon does not overlap the cover and
            // comes back whole.
            if (!positive) return List.of(polygon);
            // Only a piece that pokes strictly outside is recorded, so a polygon lying inside the
            // cover yields an empty list.
            if (negative) outside.add(keep);
            inside = rest;
        }
        return outside;
    }

    /**
     * Moves the points only; normal, textureFace and cap are unchanged.
     */
    public CopyFoxSurface move(Vec3 offset) {
        return new CopyFoxSurface(points.stream().map(p -> p.add(offset)).toList(), normal, textureFace, cap);
    }

    private static List<CopyFoxSurface> extrude(List<Vec3> base, Direction depth, double thickness, Direction slopedTexture, boolean profile) {
        // Drops repeated points from collapsed outlines; fewer than three points form no solid.
        base = base.stream().distinct().toList();
        if (base.size() < 3) return List.of();
        var offset = vector(depth).scale(thickness);
        var cap = base.stream().map(p -> p.add(offset)).toList();
        // Base centroid plus half the depth, which lies inside a convex solid; add() uses it to
        // point normals outward.
        var center = base.stream().reduce(Vec3.ZERO, Vec3::add).scale(1. / base.size()).add(offset.scale(.5));
        var faces = new ArrayList<CopyFoxSurface>();
        add(faces, base, center, depth.getOpposite(), profile);
        add(faces, cap, center, depth, profile);
        for (int i = 0; i < base.size(); i++) {
            int j = (i + 1) % base.size();
            // One side quad per base edge, from base to cap.
            add(faces, List.of(base.get(i), base.get(j), cap.get(j), cap.get(i)), center, slopedTexture, false);
        }
        return faces;
    }

    private static void add(List<CopyFoxSurface> faces, List<Vec3> polygon, Vec3 center, Direction slopedTexture, boolean cap) {
        var points = new ArrayList<>(polygon);
        var area = Vec3.ZERO;
        // Summing the cross products gives a vector along the normal whose length is twice the
        // area, so zero-area faces such as sides of a zero thickness are skipped.
        for (int i = 0; i < points.size(); i++) area = area.add(points.get(i).cross(points.get((i + 1) % points.size())));
        if (area.lengthSqr() < EPS * EPS) return;
        var n = area.normalize();
        // orient the face so its normal points away from the solid's center
        if (n.dot(points.getFirst().subtract(center)) < 0) {
            Collections.reverse(points);
            n = n.scale(-1);
        }
        var axis = Direction.getNearest(n.x, n.y, n.z);
        // Faces aligned with an axis take that axis as their texture; slanted faces take
        // slopedTexture.
        var texture = n.dot(vector(axis)) > 1 - EPS ? axis : slopedTexture;
        faces.add(new CopyFoxSurface(List.copyOf(points), n, texture, cap));
    }

    /**
     * Greatest coordinate on the direction's axis for a positive direction, smallest for a
     * negative one.
     */
    public double extent(Direction direction) {
        boolean positive = direction.getAxisDirection() == Direction.AxisDirection.POSITIVE;
        double bound = points.getFirst().get(direction.getAxis());
        for (var p : points) {
            double value = p.get(direction.getAxis());
            bound = positive ? Math.max(bound, value) : Math.min(bound, value);
        }
        return bound;
    }

    public boolean contains(Vec3 point) {
        // The point must lie in the face's plane within EPS and must not be right of any
        // counterclockwise edge.
        if (Math.abs(point.subtract(points.getFirst()).dot(normal)) > EPS) return false;
        for (int i = 0; i < points.size(); i++) {
            var a = points.get(i);
            var b = points.get((i + 1) % points.size());
            if (b.subtract(a).cross(point.subtract(a)).dot(normal) < -EPS) return false;
        }
        return true;
    }

    public static Vec3 vector(Direction d) {
        return Vec3.atLowerCornerOf(d.getNormal());
    }

    /**
     * An interval from low to high along axis on the boundary toward the side given by toward.
     */
    public record Contact(
            Direction toward,
            Direction.Axis axis,
            double low,
            double high
    ) {
        public boolean covers(Vec3 point) {
            double x = point.get(axis);
            return x >= low - EPS && x <= high + EPS;
        }
    }

    public List<Contact> contacts(Direction toward, List<CopyFoxSurface> neighbors) {
        // Treats neighbor faces as belonging to the adjacent block in that direction.
        return contacts(toward, neighbors, false);
    }

    // Finds edge ranges on the boundary toward the given side that coincide with edges of parallel neighbor faces.
    public List<Contact> contacts(Direction toward, List<CopyFoxSurface> neighbors, boolean withinBlock) {
        // Within a block, only faces with no component along the boundary axis can share an edge
        // there.
        if (withinBlock && Math.abs(normal.get(toward.getAxis())) > EPS) return List.of();
        var result = new ArrayList<Contact>();
        // Neighbor faces in the next block are moved by one block into this block's coordinates;
        // inside the block, the boundary is this face's own extent.
        var delta = withinBlock ? Vec3.ZERO : vector(toward);
        double boundary = toward.getAxisDirection() == Direction.AxisDirection.POSITIVE ? 1 : 0;
        if (withinBlock) boundary = extent(toward);
        for (int i = 0; i < points.size(); i++) {
            var a = points.get(i);
            var b = points.get((i + 1) % points.size());
            // Both ends of the edge must lie on the boundary.
            if (Math.abs(a.get(toward.getAxis()) - boundary) > EPS || Math.abs(b.get(toward.getAxis()) - boundary) > EPS) continue;
            var edge = b.subtract(a);
            var axis = Direction.getNearest(edge.x, edge.y, edge.z).getAxis();
            for (var other : neighbors) {
                // Only neighbor faces facing the same way count.
                if (normal.dot(other.normal) < 1 - EPS) continue;
                // Inside the block, the neighbor's opposite extent must touch this boundary.
                if (withinBlock && Math.abs(other.extent(toward.getOpposite()) - boundary) > EPS) continue;
                for (int j = 0; j < other.points.size(); j++) {
                    var c = other.points.get(j).add(delta);
                    var d = other.points.get((j + 1) % other.points.size()).add(delta);
                    // The neighbor edge must be collinear with this edge.
                    if (c.subtract(a).cross(edge).lengthSqr() > EPS * EPS || d.subtract(a).cross(edge).lengthSqr() > EPS * EPS) continue;
                    // Overlap measured on the edge's dominant axis; for example edges spanning 0
                    // to 1 and 0.25 to 0.75 give 0.25 to 0.75.
                    double low = Math.max(Math.min(a.get(axis), b.get(axis)), Math.min(c.get(axis), d.get(axis)));
                    double high = Math.min(Math.max(a.get(axis), b.get(axis)), Math.max(c.get(axis), d.get(axis)));
                    if (high - low > EPS) result.add(new Contact(toward, axis, low, high));
                }
            }
        }
        return result;
    }

    public List<List<Vec3>> split(List<Contact> contacts) {
        return split(points, contacts);
    }

    public List<List<Vec3>> split(List<Vec3> polygon, List<Contact> contacts) {
        // Each contact's low and high cut every part that reaches both sides of that value; for
        // example a square from 0 to 1 with a contact from 0.25 to 0.75 becomes three parts.
        var parts = List.of(polygon);
        for (var contact : contacts)
            for (double cut : new double[]{contact.low, contact.high}) {
                var next = new ArrayList<List<Vec3>>();
                for (var part : parts) {
                    boolean below = part.stream().anyMatch(p -> p.get(contact.axis) < cut - EPS);
                    boolean above = part.stream().anyMatch(p -> p.get(contact.axis) > cut + EPS);
                    if (below && above) {
                        next.add(clip(part, contact.axis, cut, 1));
                        next.add(clip(part, contact.axis, cut, -1));
                    } else next.add(part);
                }
                parts = next;
            }
        return parts;
    }

    /**
     * Keeps the side at or above cut when sign is 1, and at or below it when sign is -1. Points
     * within EPS of cut go to both halves.
     */
    private static List<Vec3> clip(List<Vec3> input, Direction.Axis axis, double cut, int sign) {
        var out = new ArrayList<Vec3>();
        var a = input.getLast();
        for (var b : input) {
            double u = sign * (a.get(axis) - cut);
            double v = sign * (b.get(axis) - cut);
            if (u < -EPS && v > EPS || u > EPS && v < -EPS) out.add(a.lerp(b, u / (u - v)));
            if (v >= -EPS) out.add(b);
            a = b;
        }
        return out;
    }
}
