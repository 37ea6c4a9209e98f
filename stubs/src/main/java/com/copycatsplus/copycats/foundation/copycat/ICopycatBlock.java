// Stand-in for Copycats+'s ICopycatBlock: a block that takes another block's look.
package com.copycatsplus.copycats.foundation.copycat;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockState;

public interface ICopycatBlock {
    /** A copycat hides a neighbour's face only when the neighbour is the very same state. */
    static boolean hidesNeighborFace(BlockGetter level, BlockPos pos, BlockState state, BlockState neighbourState, Direction dir) {
        return state == neighbourState;
    }
}
