// Stand-in for Copycats+'s BlockFaceUtils: the part of a block's face one part covers.
package com.copycatsplus.copycats.utility;

import com.copycatsplus.copycats.foundation.copycat.multistate.IMultiStateCopycatBlock;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public final class BlockFaceUtils {
    /**
     * The whole block's shape flattened onto the given face's plane, kept only where it touches that face.
     * A multi-state block reports its shape as a whole, so each present part shares it.
     */
    public static VoxelShape getPartialFaceShape(BlockGetter level, BlockState state, String property, Direction face) {
        if (state.getBlock() instanceof IMultiStateCopycatBlock block && !block.partExists(state, property)) return Shapes.empty();
        VoxelShape faceShape = Shapes.empty();
        double plane = face.getAxisDirection() == Direction.AxisDirection.POSITIVE ? 1 : 0;
        for (AABB box : state.getShape(level, BlockPos.ZERO).toAabbs()) {
            if ((face.getAxisDirection() == Direction.AxisDirection.POSITIVE ? box.max(face.getAxis()) : box.min(face.getAxis())) != plane) continue;
            faceShape = Shapes.joinUnoptimized(faceShape, Shapes.create(flatten(box, face.getAxis(), plane)), net.minecraft.world.phys.shapes.BooleanOp.OR);
        }
        return faceShape.optimize();
    }

    private static AABB flatten(AABB box, Direction.Axis axis, double plane) {
        double lo = plane == 1 ? 1 - 1e-7 : 0, hi = plane == 1 ? 1 : 1e-7;
        return new AABB(axis == Direction.Axis.X ? lo : box.minX, axis == Direction.Axis.Y ? lo : box.minY, axis == Direction.Axis.Z ? lo : box.minZ,
                axis == Direction.Axis.X ? hi : box.maxX, axis == Direction.Axis.Y ? hi : box.maxY, axis == Direction.Axis.Z ? hi : box.maxZ);
    }

    private BlockFaceUtils() {}
}
