/*
 * What AdjustmentAction.apply works with. read builds a fresh read context from the live level, so
 * calls after setState see the new state and block entity. setState goes through
 * BlockAdjustmentService.applyState, which throws for states it refuses.
 */
package com.brabefen.copyfoxies.foundation.adjustment;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.state.BlockState;

public record AdjustmentWriteContext(ServerLevel level, BlockPos pos, ServerPlayer player) {
    public AdjustmentReadContext read() {
        return new AdjustmentReadContext(level, pos, level.getBlockState(pos), level.getBlockEntity(pos), player);
    }

    public void setState(BlockState next) {
        BlockAdjustmentService.applyState(level, pos, next);
    }
}
