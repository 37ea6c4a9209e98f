/*
 * Checks shared by adjustment sessions and actions. canReach decides whether a player may open or
 * keep a session at a position, and applyState is the write path that write contexts use to change
 * a block's state.
 */
package com.brabefen.copyfoxies.foundation.adjustment;

import com.copycatsplus.copycats.foundation.copycat.multistate.IMultiStateCopycatBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

public final class BlockAdjustmentService {
    /**
     * Every condition must hold: the player is alive and not a spectator, may build, the chunk is
     * loaded, the level allows interaction, and the block is within interaction range with no
     * extra distance.
     */
    public static boolean canReach(ServerPlayer player, BlockPos pos) {
        ServerLevel level = player.serverLevel();
        return player.isAlive()
                && !player.isSpectator()
                && player.mayBuild()
                && level.hasChunkAt(pos)
                && level.mayInteract(player, pos)
                && player.canInteractWithBlock(pos, 0.0D);
    }

    public static void applyState(ServerLevel level, BlockPos pos, BlockState next) {
        BlockState old = level.getBlockState(pos);
        // Refuses a change of block type, a block without an adapter, or a state that
        // BlockAdjustments.isValid refuses at this position, by throwing instead of writing.
        if (old.getBlock() != next.getBlock()
                || BlockAdjustments.adapter(old.getBlock()) == null
                || !BlockAdjustments.isValid(next, level, pos))
            throw new IllegalArgumentException("Invalid Copyfox adjustment");
        // UPDATE_ALL notifies neighbours and sends the change to clients.
        level.setBlock(pos, next, Block.UPDATE_ALL);
        // A multi-state copycat block entity is notified after the state change.
        if (level.getBlockEntity(pos) instanceof IMultiStateCopycatBlockEntity copycat)
            copycat.notifyUpdate();
    }

    private BlockAdjustmentService() {}
}
