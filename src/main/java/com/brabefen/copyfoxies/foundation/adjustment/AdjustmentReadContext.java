/*
 * Read-only inputs for AdjustmentAction.describe: level, position, current state, block entity and
 * the player the view is built for.
 */
package com.brabefen.copyfoxies.foundation.adjustment;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public record AdjustmentReadContext(BlockGetter level, BlockPos pos, BlockState state, BlockEntity entity,
                                    ServerPlayer player) {}
