// Stand-in for Copycats+'s CopycatRenderContext: what a model core lays its pieces out with (sizes in sixteenths).
package com.copycatsplus.copycats.foundation.copycat.model.assembly;

import com.copycatsplus.copycats.foundation.copycat.model.assembly.quad.QuadAutoCull;
import com.copycatsplus.copycats.foundation.copycat.model.assembly.quad.QuadTransform;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.Direction;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class CopycatRenderContext {
    /** One piece: the part of the material model inside `size` (from the origin), moved to `offset`. */
    public record Piece(AssemblyTransform transform, Vec3 offset, AABB size, Cull cull, List<QuadTransform> modifiers) {}

    /** Faces to leave out, as a bit mask over Direction ordinals. */
    public record Cull(int mask) implements QuadTransform {
        public boolean culls(Direction face) { return (mask & 1 << face.ordinal()) != 0; }
    }

    /** Reshapes the faces on `face`: the height over each point (a, b) of the face, in sixteenths. */
    public record Slope(Direction face, SlopeFunction height) {}

    /** A slope that also moves the texture with the reshaped face. */
    public record UpdateUV(Slope slope) implements QuadTransform {}

    @FunctionalInterface
    public interface SlopeFunction {
        double apply(double a, double b);
    }

    protected final List<Piece> pieces = new ArrayList<>();

    public List<Piece> pieces() { return pieces; }

    public void assemblePiece(AssemblyTransform transform, Vec3 offset, AABB size, Cull cull, QuadTransform... modifiers) {
        pieces.add(new Piece(transform, offset, size, cull, List.of(modifiers)));
    }

    public static Vec3 vec3(double x, double y, double z) { return new Vec3(x, y, z); }
    public static AABB aabb(double sizeX, double sizeY, double sizeZ) { return new AABB(0, 0, 0, sizeX, sizeY, sizeZ); }
    public static Cull cull(int mask) { return new Cull(mask); }
    public static Cull noCull() { return new Cull(0); }
    public static QuadAutoCull autoCull(AABB bounds) { return new QuadAutoCull(bounds); }
    public static Slope slope(Direction face, SlopeFunction height) { return new Slope(face, height); }
    public static UpdateUV updateUV(Slope slope) { return new UpdateUV(slope); }
}
