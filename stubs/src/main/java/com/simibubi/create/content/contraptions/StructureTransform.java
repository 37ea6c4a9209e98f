// Stand-in for Create's StructureTransform: a quarter-turn rotation about an axis, then a mirror, as a contraption or schematic applies it.
package com.simibubi.create.content.contraptions;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.phys.Vec3;

public class StructureTransform {
    public final BlockPos offset;
    public final Direction.Axis rotationAxis;
    public final Rotation rotation;
    public final Mirror mirror;

    public StructureTransform(BlockPos offset, Direction.Axis axis, Rotation rotation, Mirror mirror) {
        this.offset = offset;
        this.rotationAxis = axis;
        this.rotation = rotation;
        this.mirror = mirror;
    }

    /** Maps a vector (a direction or an offset): each clockwise quarter turn about Y takes north to east. */
    public BlockPos applyWithoutOffset(BlockPos v) {
        Vec3 r = apply(new Vec3(v.getX(), v.getY(), v.getZ()));
        return new BlockPos((int) Math.round(r.x), (int) Math.round(r.y), (int) Math.round(r.z));
    }

    /** Maps a point of the block, turning and mirroring it about the block's centre. */
    public Vec3 applyWithoutOffset(Vec3 point) {
        return apply(point.subtract(0.5, 0.5, 0.5)).add(0.5, 0.5, 0.5);
    }

    private Vec3 apply(Vec3 v) {
        double x = v.x, y = v.y, z = v.z;
        for (int i = 0; i < rotation.ordinal(); i++) {
            double nx = x, ny = y, nz = z;
            switch (rotationAxis) {
                case Y -> { nx = -z; nz = x; }
                case X -> { ny = -z; nz = y; }
                case Z -> { nx = -y; ny = x; }
            }
            x = nx; y = ny; z = nz;
        }
        if (mirror == Mirror.FRONT_BACK) x = -x;
        if (mirror == Mirror.LEFT_RIGHT) z = -z;
        return new Vec3(x + 0.0, y + 0.0, z + 0.0);
    }
}
