// Stand-in for Copycats+'s ScaledBlockAndTintGetter: the level as one part of a multi-state copycat sees it. The copycat
// at `pos` is a grid of `scale` cells, the part in `cell`; a position that far from `pos` reads as the material in the
// cell that far from the part while that cell is in the grid (air where no part is), else as the level's block that
// the cell falls in.
package com.copycatsplus.copycats.foundation.copycat.model;

import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Vec3i;
import net.minecraft.world.level.BlockAndTintGetter;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class ScaledBlockAndTintGetter implements BlockAndTintGetter {
    private final BlockAndTintGetter level;
    private final BlockPos pos;
    private final Vec3i cell, scale;
    private final Map<Vec3i, BlockState> cells;

    public ScaledBlockAndTintGetter(BlockAndTintGetter level, BlockPos pos, Vec3i cell, Vec3i scale, Map<Vec3i, BlockState> cells) {
        this.level = level;
        this.pos = pos;
        this.cell = cell;
        this.scale = scale;
        this.cells = cells;
    }

    @Override
    public BlockState getBlockState(BlockPos at) {
        Vec3i target = cell.offset(at.subtract(pos));
        BlockPos block = blockOf(target);
        return block.equals(pos) ? cells.getOrDefault(target, Blocks.AIR.defaultBlockState()) : level.getBlockState(block);
    }

    @Override
    public BlockEntity getBlockEntity(BlockPos at) {
        BlockPos block = blockOf(cell.offset(at.subtract(pos)));
        return block.equals(pos) ? null : level.getBlockEntity(block);
    }

    private BlockPos blockOf(Vec3i target) {
        return pos.offset(Math.floorDiv(target.getX(), scale.getX()), Math.floorDiv(target.getY(), scale.getY()), Math.floorDiv(target.getZ(), scale.getZ()));
    }
}
