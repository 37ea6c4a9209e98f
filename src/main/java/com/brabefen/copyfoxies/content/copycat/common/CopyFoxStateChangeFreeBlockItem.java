/*
 * Block item that, when used on a block of its own kind, recomputes that block's placement state
 * from the click and writes it in place instead of placing a new block. If the block differs,
 * cannot be replaced, or the recomputed state is unchanged, normal BlockItem placement runs.
 */
package com.brabefen.copyfoxies.content.copycat.common;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.NotNull;

public class CopyFoxStateChangeFreeBlockItem extends BlockItem {
    public CopyFoxStateChangeFreeBlockItem(Block block, Item.Properties properties) {
        super(block, properties);
    }

    @Override
    @NotNull
    public InteractionResult useOn(UseOnContext context) {
        Level level = context.getLevel();
        BlockPos pos = context.getClickedPos();
        BlockState current = level.getBlockState(pos);

        // Clicking an existing block of this kind updates its state in place instead of placing a new one
        if (current.is(getBlock())) {
            BlockPlaceContext placeContext = new BlockPlaceContext(context);
            // canBeReplaced decides whether this click may modify the existing block at all; if it
            // refuses, the click falls through to normal placement.
            if (current.canBeReplaced(placeContext)) {
                BlockState updated = current.getBlock().getStateForPlacement(placeContext);
                // BlockStates are shared canonical instances, so reference inequality means the
                // click would actually change the state.
                if (updated != null && updated != current) {
                    if (!level.isClientSide) {
                        // Only the server writes the block; UPDATE_ALL notifies neighbours and
                        // syncs the change to clients. The item stack is not shrunk on this path.
                        level.setBlock(pos, updated, Block.UPDATE_ALL);
                    }
                    // sidedSuccess gives SUCCESS on the client, so the hand swings, and CONSUME on
                    // the server.
                    return InteractionResult.sidedSuccess(level.isClientSide);
                }
            }
        }

        return super.useOn(context);
    }
}
