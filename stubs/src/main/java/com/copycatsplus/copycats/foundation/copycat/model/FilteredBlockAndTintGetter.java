// Stand-in for Copycats+'s FilteredBlockAndTintGetter: a view of a level that shows only the positions the filter
// passes; every other position reads as air with no block entity.
package com.copycatsplus.copycats.foundation.copycat.model;

import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockAndTintGetter;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class FilteredBlockAndTintGetter implements BlockAndTintGetter {
    protected final BlockAndTintGetter wrapped;
    protected final Predicate<BlockPos> filter;

    public FilteredBlockAndTintGetter(BlockAndTintGetter wrapped, Predicate<BlockPos> filter) {
        this.wrapped = wrapped;
        this.filter = filter;
    }

    @Override public BlockState getBlockState(BlockPos pos) { return filter.test(pos) ? wrapped.getBlockState(pos) : Blocks.AIR.defaultBlockState(); }
    @Override public BlockEntity getBlockEntity(BlockPos pos) { return filter.test(pos) ? wrapped.getBlockEntity(pos) : null; }
}
