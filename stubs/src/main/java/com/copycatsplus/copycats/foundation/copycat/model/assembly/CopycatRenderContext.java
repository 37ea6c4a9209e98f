// Stand-in for Copycats+'s CopycatRenderContext: what a model core lays a part's pieces out with (sizes in sixteenths).
// A piece is made of the material model's quads: each face is cut to the piece's size across it and, when it lies on
// the material's far side, moved in to the piece's far side (its texture cut with it), then turned by the transform
// and moved to the offset. Faces the cull masks name are left out, and so are faces an auto-cull box holds inside.
// A slope moves the piece's corners on its face to the height it gives, reshaping every face there. Each finished quad
// is emitted with the block face it lies on (its cull face), if any.
package com.copycatsplus.copycats.foundation.copycat.model.assembly;

import com.copycatsplus.copycats.foundation.copycat.model.assembly.quad.QuadAutoCull;
import com.copycatsplus.copycats.foundation.copycat.model.assembly.quad.QuadTransform;
import com.simibubi.create.foundation.model.BakedQuadHelper;

import java.util.List;

import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.core.Direction;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.ClientHooks;

public abstract class CopycatRenderContext {
    private static final double EPS = 1e-5;

    /** Faces to leave out, as a bit mask over Direction ordinals. */
    public record Cull(int mask) implements QuadTransform {
        public boolean culls(Direction face) { return (mask & 1 << face.ordinal()) != 0; }
    }

    /**
     * Reshapes the piece's faces on `face`: the height over each point (a, b) of that face (the other two block
     * coordinates in x, y, z order, in sixteenths), as sixteenths of the piece's depth from its opposite side.
     */
    public record Slope(Direction face, SlopeFunction height) {}

    /** A slope that also moves the texture with the reshaped faces. */
    public record UpdateUV(Slope slope) implements QuadTransform {}

    @FunctionalInterface
    public interface SlopeFunction {
        double apply(double a, double b);
    }

    private final List<BakedQuad> source;

    /** The material model's quads that the pieces are made of. */
    protected CopycatRenderContext(List<BakedQuad> source) { this.source = source; }

    /** Takes one finished quad of a piece. */
    protected abstract void emit(BakedQuad source, int[] vertices, Direction direction, Direction cullFace);

    public void assemblePiece(AssemblyTransform transform, Vec3 offset, AABB size, Cull cull, QuadTransform... modifiers) {
        Vec3 from = transform.apply(size.getMinPosition()).add(offset), to = transform.apply(size.getMaxPosition()).add(offset);
        AABB piece = new AABB(from, to);
        quads:
        for (BakedQuad quad : source) {
            Direction face = quad.getDirection();
            if (cull.culls(face)) continue;
            for (QuadTransform modifier : modifiers) if (modifier instanceof Cull other && other.culls(face)) continue quads;
            int[] vertices = quad.getVertices().clone();
            Vec3[] points = new Vec3[4];
            float[][] uvs = new float[4][];
            for (int i = 0; i < 4; i++) {
                points[i] = BakedQuadHelper.getXYZ(vertices, i).scale(16);
                uvs[i] = new float[]{BakedQuadHelper.getU(vertices, i), BakedQuadHelper.getV(vertices, i)};
            }
            Direction.Axis normal = face.getAxis();
            double depth = face.getAxisDirection() == Direction.AxisDirection.POSITIVE ? size.max(normal) - 16 : 0;
            Vec3[] cut = new Vec3[4];
            float[][] cutUvs = new float[4][];
            for (int i = 0; i < 4; i++) {
                Vec3 p = points[i];
                for (Direction.Axis axis : Direction.Axis.values())
                    if (axis != normal) p = p.with(axis, Math.clamp(p.get(axis), size.min(axis), size.max(axis)));
                cutUvs[i] = uvAt(points, uvs, p);
                p = p.with(normal, p.get(normal) + depth);
                if (p.get(normal) < size.min(normal) - EPS || p.get(normal) > size.max(normal) + EPS) continue quads;
                cut[i] = transform.apply(p).add(offset);
            }
            for (QuadTransform modifier : modifiers)
                if (modifier instanceof QuadAutoCull autoCull && inside(autoCull.bounds(), cut, normal)) continue quads;
            for (QuadTransform modifier : modifiers)
                if (modifier instanceof UpdateUV(Slope slope)) slope(slope, piece, face, cut, cutUvs);
            Vec3 area = cut[2].subtract(cut[0]).cross(cut[3].subtract(cut[1]));
            if (area.lengthSqr() < EPS) continue;
            Direction direction = Direction.getNearest(area.x, area.y, area.z);
            for (int i = 0; i < 4; i++) {
                BakedQuadHelper.setXYZ(vertices, i, cut[i].scale(1 / 16d));
                BakedQuadHelper.setU(vertices, i, cutUvs[i][0]);
                BakedQuadHelper.setV(vertices, i, cutUvs[i][1]);
            }
            ClientHooks.fillNormal(vertices, direction);
            emit(quad, vertices, direction, onBlockFace(cut, direction) ? direction : null);
        }
    }

    /** Moves the corners on the slope's face to their height; a face the corner moves within keeps its texture in place. */
    private static void slope(Slope slope, AABB piece, Direction quadFace, Vec3[] points, float[][] uvs) {
        Direction.Axis axis = slope.face().getAxis();
        boolean positive = slope.face().getAxisDirection() == Direction.AxisDirection.POSITIVE;
        double side = positive ? piece.max(axis) : piece.min(axis), base = positive ? piece.min(axis) : piece.max(axis);
        double depth = piece.max(axis) - piece.min(axis);
        Vec3[] before = points.clone();
        float[][] uvsBefore = uvs.clone();
        for (int i = 0; i < 4; i++) {
            Vec3 p = before[i];
            if (Math.abs(p.get(axis) - side) > EPS) continue;
            double a = axis == Direction.Axis.X ? p.y : p.x, b = axis == Direction.Axis.Z ? p.y : p.z;
            double height = slope.height().apply(a, b) / 16 * depth;
            points[i] = p.with(axis, positive ? base + height : base - height);
            if (quadFace.getAxis() != axis) uvs[i] = uvAt(before, uvsBefore, points[i]);
        }
    }

    /** The texture coordinates at a point of a quad's plane, carried on from the quad's corners 0, 1 and 3. */
    private static float[] uvAt(Vec3[] points, float[][] uvs, Vec3 point) {
        Vec3 e1 = points[1].subtract(points[0]), e2 = points[3].subtract(points[0]), d = point.subtract(points[0]);
        double a11 = e1.dot(e1), a12 = e1.dot(e2), a22 = e2.dot(e2), det = a11 * a22 - a12 * a12;
        if (Math.abs(det) < EPS) return uvs[0];
        double s = (d.dot(e1) * a22 - d.dot(e2) * a12) / det, t = (d.dot(e2) * a11 - d.dot(e1) * a12) / det;
        return new float[]{(float) (uvs[0][0] + s * (uvs[1][0] - uvs[0][0]) + t * (uvs[3][0] - uvs[0][0])),
                (float) (uvs[0][1] + s * (uvs[1][1] - uvs[0][1]) + t * (uvs[3][1] - uvs[0][1]))};
    }

    /** Whether a flat quad across the axis lies strictly between the box's sides on that axis. */
    private static boolean inside(AABB box, Vec3[] points, Direction.Axis axis) {
        double at = points[0].get(axis);
        for (Vec3 p : points) if (Math.abs(p.get(axis) - at) > EPS) return false;
        return at > box.min(axis) + EPS && at < box.max(axis) - EPS;
    }

    private static boolean onBlockFace(Vec3[] points, Direction face) {
        double side = face.getAxisDirection() == Direction.AxisDirection.POSITIVE ? 16 : 0;
        for (Vec3 p : points) if (Math.abs(p.get(face.getAxis()) - side) > EPS) return false;
        return true;
    }

    public static Vec3 vec3(double x, double y, double z) { return new Vec3(x, y, z); }
    public static AABB aabb(double sizeX, double sizeY, double sizeZ) { return new AABB(0, 0, 0, sizeX, sizeY, sizeZ); }
    public static Cull cull(int mask) { return new Cull(mask); }
    public static Cull noCull() { return new Cull(0); }
    public static QuadAutoCull autoCull(AABB bounds) { return new QuadAutoCull(bounds); }
    public static Slope slope(Direction face, SlopeFunction height) { return new Slope(face, height); }
    public static UpdateUV updateUV(Slope slope) { return new UpdateUV(slope); }
}
