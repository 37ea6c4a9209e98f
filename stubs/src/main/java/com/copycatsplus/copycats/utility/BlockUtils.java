// Stand-in for Copycats+'s BlockUtils.
package com.copycatsplus.copycats.utility;

import com.simibubi.create.content.contraptions.StructureTransform;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;

public final class BlockUtils {
    /** The direction a facing points to after the transform. */
    public static Direction transformFacing(StructureTransform transform, Direction facing) {
        BlockPos v = transform.applyWithoutOffset(new BlockPos(facing.getNormal()));
        return Direction.getNearest(v.getX(), v.getY(), v.getZ());
    }

    private BlockUtils() {}
}
