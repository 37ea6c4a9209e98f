// Stand-in for Minecraft's Shapes: building and combining box-list shapes.
package net.minecraft.world.phys.shapes;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;

import net.minecraft.world.phys.AABB;

public final class Shapes {
    private static final VoxelShape EMPTY = new VoxelShape(List.of());
    private static final VoxelShape BLOCK = new VoxelShape(List.of(new AABB(0, 0, 0, 1, 1, 1)));

    private Shapes() {}

    public static VoxelShape empty() { return EMPTY; }
    public static VoxelShape block() { return BLOCK; }

    public static VoxelShape box(double x1, double y1, double z1, double x2, double y2, double z2) {
        if (x1 > x2 || y1 > y2 || z1 > z2) throw new IllegalArgumentException("The min values need to be smaller or equals to the max values");
        return create(new AABB(x1, y1, z1, x2, y2, z2));
    }

    public static VoxelShape create(AABB box) {
        // Sizes are tested against zero here, so a box thinner than 1.0E-7 on some axis stays a
        // non-empty shape, whereas Minecraft's Shapes.create gives the empty shape for any side
        // under 1.0E-7.
        return box.getXsize() <= 0 || box.getYsize() <= 0 || box.getZsize() <= 0 ? EMPTY : new VoxelShape(List.of(box));
    }

    public static VoxelShape or(VoxelShape first, VoxelShape second) { return join(first, second, BooleanOp.OR); }

    /** Combines two shapes and merges the result into few boxes. */
    public static VoxelShape join(VoxelShape first, VoxelShape second, BooleanOp op) {
        // Minecraft's Shapes throws IllegalArgumentException for an op whose apply(false, false)
        // is true; this stub has no such check, and its result covers only cells within the span
        // of the two shapes' box edges.
        return new VoxelShape(merge(cells(first, second, op)));
    }

    /** Combines two shapes without merging: a union simply keeps both lists of boxes. */
    public static VoxelShape joinUnoptimized(VoxelShape first, VoxelShape second, BooleanOp op) {
        if (op == BooleanOp.OR) {
            List<AABB> boxes = new ArrayList<>(first.boxes);
            boxes.addAll(second.boxes);
            return new VoxelShape(boxes);
        }
        return join(first, second, op);
    }

    public static boolean joinIsNotEmpty(VoxelShape first, VoxelShape second, BooleanOp op) {
        return !join(first, second, op).isEmpty();
    }

    /** Every cell of the grid made by both shapes' box edges, with whether the op keeps it. */
    private record Grid(double[] xs, double[] ys, double[] zs, boolean[][][] full) {}

    private static Grid cells(VoxelShape a, VoxelShape b, BooleanOp op) {
        TreeSet<Double> xs = new TreeSet<>(), ys = new TreeSet<>(), zs = new TreeSet<>();
        for (VoxelShape s : List.of(a, b)) for (AABB box : s.boxes) {
            xs.add(box.minX); xs.add(box.maxX); ys.add(box.minY); ys.add(box.maxY); zs.add(box.minZ); zs.add(box.maxZ);
        }
        double[] x = xs.stream().mapToDouble(Double::doubleValue).toArray();
        double[] y = ys.stream().mapToDouble(Double::doubleValue).toArray();
        double[] z = zs.stream().mapToDouble(Double::doubleValue).toArray();
        int nx = Math.max(0, x.length - 1), ny = Math.max(0, y.length - 1), nz = Math.max(0, z.length - 1);
        boolean[][][] full = new boolean[nx][ny][nz];
        for (int i = 0; i < nx; i++) for (int j = 0; j < ny; j++) for (int k = 0; k < nz; k++) {
            double cx = (x[i] + x[i + 1]) / 2, cy = (y[j] + y[j + 1]) / 2, cz = (z[k] + z[k + 1]) / 2;
            full[i][j][k] = op.apply(covers(a, cx, cy, cz), covers(b, cx, cy, cz));
        }
        return new Grid(x, y, z, full);
    }

    private static boolean covers(VoxelShape s, double x, double y, double z) {
        for (AABB box : s.boxes) if (box.contains(x, y, z)) return true;
        return false;
    }

    /** Greedily grows boxes from full cells: along x, then y, then z. */
    private static List<AABB> merge(Grid g) {
        boolean[][][] left = g.full();
        int nx = left.length, ny = nx == 0 ? 0 : left[0].length, nz = ny == 0 ? 0 : left[0][0].length;
        List<AABB> boxes = new ArrayList<>();
        for (int i = 0; i < nx; i++) for (int j = 0; j < ny; j++) for (int k = 0; k < nz; k++) {
            if (!left[i][j][k]) continue;
            int i2 = i, j2 = j, k2 = k;
            while (i2 + 1 < nx && left[i2 + 1][j][k]) i2++;
            while (j2 + 1 < ny && filled(left, i, i2, j2 + 1, j2 + 1, k, k)) j2++;
            while (k2 + 1 < nz && filled(left, i, i2, j, j2, k2 + 1, k2 + 1)) k2++;
            for (int a = i; a <= i2; a++) for (int b = j; b <= j2; b++) Arrays.fill(left[a][b], k, k2 + 1, false);
            boxes.add(new AABB(g.xs()[i], g.ys()[j], g.zs()[k], g.xs()[i2 + 1], g.ys()[j2 + 1], g.zs()[k2 + 1]));
        }
        return boxes;
    }

    private static boolean filled(boolean[][][] c, int i1, int i2, int j1, int j2, int k1, int k2) {
        for (int a = i1; a <= i2; a++) for (int b = j1; b <= j2; b++) for (int d = k1; d <= k2; d++) if (!c[a][b][d]) return false;
        return true;
    }
}
