/*
 * Static geometry helpers that build and reorient block collision shapes in 0–16 pixel units.
 * Box16 lists are merged into one shape, and existing shapes are rotated or mirrored by mapping
 * each corner of every box onto new axes. A 2D boolean cell mask can also be covered with one or
 * two bounding rectangles, picking whichever cover has the least total area.
 */
package com.brabefen.copyfoxies.content.copycat.common;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public final class CopyFoxShapeGeometry {
    private CopyFoxShapeGeometry() {
    }

    /**
     * Empty boxes are skipped because Block.box takes pixel coordinates and a degenerate box adds
     * nothing; optimize merges the unioned pieces at the end.
     */
    public static VoxelShape boxesToShape(List<Box16> boxes) {
        VoxelShape shape = Shapes.empty();
        for (Box16 box : boxes) {
            if (box.isEmpty()) {
                continue;
            }
            shape = Shapes.or(shape, Block.box(box.minX, box.minY, box.minZ, box.maxX, box.maxY, box.maxZ));
        }
        return shape.optimize();
    }

    /**
     * axisX, axisY and axisZ name where the source's +X, +Y and +Z end up. EAST, UP and SOUTH is
     * the identity mapping, so the source is returned as is.
     */
    public static VoxelShape rotateShape(VoxelShape source, Direction axisX, Direction axisY, Direction axisZ) {
        if (axisX == Direction.EAST && axisY == Direction.UP && axisZ == Direction.SOUTH) {
            return source;
        }

        VoxelShape rotated = Shapes.empty();
        // Each box is rebuilt separately and unioned, so the result stays exact for any
        // combination of axis swaps and mirrors.
        for (AABB box : source.toAabbs()) {
            Box16 transformed = transformAabb01(box, axisX, axisY, axisZ);
            if (!transformed.isEmpty()) {
                rotated = Shapes.or(
                    rotated,
                    Block.box(transformed.minX, transformed.minY, transformed.minZ, transformed.maxX, transformed.maxY, transformed.maxZ)
                );
            }
        }
        return rotated.optimize();
    }

    // Covers the mask with its bounding box, or with two boxes from a single vertical or horizontal split if that is smaller
    public static List<CellRect> fitUpToTwoRectangles(boolean[][] mask) {
        int h = mask.length;
        if (h == 0) {
            return List.of();
        }
        int w = mask[0].length;

        CellRect best = boundingBox(mask, 0, w, 0, h);
        // A mask with no set cells yields an immutable empty list; otherwise a mutable list of one
        // or two rectangles is returned.
        if (best == null || best.area() <= 0) {
            return List.of();
        }

        List<CellRect> bestParts = new ArrayList<>(2);
        bestParts.add(best);
        int bestArea = best.area();

        for (int x = 1; x < w; x++) {
            CellRect left = boundingBox(mask, 0, x, 0, h);
            CellRect right = boundingBox(mask, x, w, 0, h);
            // A split where one side has no set cells is not a two-box cover, so it is skipped.
            if (left == null || right == null) {
                continue;
            }
            int area = left.area() + right.area();
            if (area < bestArea) {
                bestArea = area;
                bestParts = new ArrayList<>(2);
                bestParts.add(left);
                bestParts.add(right);
            }
        }

        for (int y = 1; y < h; y++) {
            CellRect bottom = boundingBox(mask, 0, w, 0, y);
            CellRect top = boundingBox(mask, 0, w, y, h);
            if (bottom == null || top == null) {
                continue;
            }
            int area = bottom.area() + top.area();
            if (area < bestArea) {
                bestArea = area;
                bestParts = new ArrayList<>(2);
                bestParts.add(bottom);
                bestParts.add(top);
            }
        }

        return bestParts;
    }

    /**
     * The AABB is in 0–1 block units. All eight corners are transformed because a mirror can swap
     * min and max on an axis. The result is then scaled by 16 into pixels, so x from 0 to 0.25
     * with axisX WEST becomes 0.75 to 1, that is 12 to 16.
     */
    private static Box16 transformAabb01(AABB box, Direction axisX, Direction axisY, Direction axisZ) {
        double minX = Double.POSITIVE_INFINITY;
        double minY = Double.POSITIVE_INFINITY;
        double minZ = Double.POSITIVE_INFINITY;
        double maxX = Double.NEGATIVE_INFINITY;
        double maxY = Double.NEGATIVE_INFINITY;
        double maxZ = Double.NEGATIVE_INFINITY;

        double[] xs = new double[] { box.minX, box.maxX };
        double[] ys = new double[] { box.minY, box.maxY };
        double[] zs = new double[] { box.minZ, box.maxZ };

        for (double x : xs) {
            for (double y : ys) {
                for (double z : zs) {
                    double[] p = transformPoint01(x, y, z, axisX, axisY, axisZ);
                    minX = Math.min(minX, p[0]);
                    minY = Math.min(minY, p[1]);
                    minZ = Math.min(minZ, p[2]);
                    maxX = Math.max(maxX, p[0]);
                    maxY = Math.max(maxY, p[1]);
                    maxZ = Math.max(maxZ, p[2]);
                }
            }
        }

        return new Box16(minX * 16.0, minY * 16.0, minZ * 16.0, maxX * 16.0, maxY * 16.0, maxZ * 16.0);
    }

    /**
     * Each input coordinate is written onto the world axis its direction names, so with axisX
     * NORTH the input x lands in the Z slot as 1 - x.
     */
    private static double[] transformPoint01(double x, double y, double z, Direction axisX, Direction axisY, Direction axisZ) {
        double[] out = new double[] { 0.0, 0.0, 0.0 };
        setAlong(out, axisX, x);
        setAlong(out, axisY, y);
        setAlong(out, axisZ, z);
        return out;
    }

    private static void setAlong(double[] out, Direction dir, double value) {
        int idx = axisIndex(dir.getAxis());
        // A negative direction mirrors the coordinate within the unit block instead of negating
        // it, which keeps the result inside 0–1.
        out[idx] = dir.getAxisDirection() == Direction.AxisDirection.POSITIVE ? value : 1.0 - value;
    }

    private static int axisIndex(Direction.Axis axis) {
        return switch (axis) {
            case X -> 0;
            case Y -> 1;
            case Z -> 2;
        };
    }

    private static boolean[][] copy(boolean[][] source) {
        boolean[][] copy = new boolean[source.length][];
        for (int y = 0; y < source.length; y++) {
            copy[y] = source[y].clone();
        }
        return copy;
    }

    /**
     * The ranges are half-open, [minX, maxX) and [minY, maxY). The returned max values are
     * exclusive, so if only cells x=2 and x=3 are set, the result spans minX 2 to maxX 4. It
     * returns null when no cell in the range is set.
     */
    private static CellRect boundingBox(boolean[][] mask, int minX, int maxX, int minY, int maxY) {
        int foundMinX = Integer.MAX_VALUE;
        int foundMinY = Integer.MAX_VALUE;
        int foundMaxX = Integer.MIN_VALUE;
        int foundMaxY = Integer.MIN_VALUE;
        boolean found = false;

        for (int y = minY; y < maxY; y++) {
            for (int x = minX; x < maxX; x++) {
                if (mask[y][x]) {
                    found = true;
                    foundMinX = Math.min(foundMinX, x);
                    foundMinY = Math.min(foundMinY, y);
                    foundMaxX = Math.max(foundMaxX, x);
                    foundMaxY = Math.max(foundMaxY, y);
                }
            }
        }

        if (!found) {
            return null;
        }

        return new CellRect(foundMinX, foundMinY, foundMaxX + 1, foundMaxY + 1);
    }

    private static CellRect findLargestTrueRect(boolean[][] mask) {
        int height = mask.length;
        if (height == 0) {
            return null;
        }
        int width = mask[0].length;

        int[][] prefix = buildPrefix(mask);
        CellRect best = null;
        int bestArea = 0;

        for (int y0 = 0; y0 < height; y0++) {
            for (int y1 = y0 + 1; y1 <= height; y1++) {
                for (int x0 = 0; x0 < width; x0++) {
                    for (int x1 = x0 + 1; x1 <= width; x1++) {
                        int area = (x1 - x0) * (y1 - y0);
                        if (area <= bestArea) {
                            continue;
                        }
                        int sum = rectSum(prefix, x0, y0, x1, y1);
                        if (sum == area) {
                            bestArea = area;
                            best = new CellRect(x0, y0, x1, y1);
                        }
                    }
                }
            }
        }

        return best;
    }

    private static int[][] buildPrefix(boolean[][] mask) {
        int h = mask.length;
        int w = h == 0 ? 0 : mask[0].length;
        int[][] prefix = new int[h + 1][w + 1];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int v = mask[y][x] ? 1 : 0;
                prefix[y + 1][x + 1] = prefix[y][x + 1] + prefix[y + 1][x] - prefix[y][x] + v;
            }
        }
        return prefix;
    }

    private static int rectSum(int[][] prefix, int x0, int y0, int x1, int y1) {
        return prefix[y1][x1] - prefix[y0][x1] - prefix[y1][x0] + prefix[y0][x0];
    }

    private static void clearRect(boolean[][] mask, CellRect rect) {
        for (int y = rect.minY; y < rect.maxY; y++) {
            for (int x = rect.minX; x < rect.maxX; x++) {
                mask[y][x] = false;
            }
        }
    }

    /**
     * The coordinates are in pixels, 0–16 per block, matching Block.box.
     */
    public record Box16(double minX, double minY, double minZ, double maxX, double maxY, double maxZ) {
        public boolean isEmpty() {
            // A box counts as empty when any axis has zero or negative extent.
            return maxX <= minX || maxY <= minY || maxZ <= minZ;
        }
    }

    public record CellRect(int minX, int minY, int maxX, int maxY) {
        public int area() {
            // Negative extents are clamped, so an inverted rectangle has area 0 instead of a
            // negative or sign-flipped product.
            return Math.max(0, maxX - minX) * Math.max(0, maxY - minY);
        }
    }
}
