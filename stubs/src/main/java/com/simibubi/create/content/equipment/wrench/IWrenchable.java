// Stand-in for Create's IWrenchable: what a wrench does to a block; sneaking breaks it into the player's inventory.
package com.simibubi.create.content.equipment.wrench;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.loot.LootParams;

public interface IWrenchable {
    default InteractionResult onWrenched(BlockState state, UseOnContext context) {
        return InteractionResult.PASS;
    }

    /** Breaks the block and gives its drops to the player (a creative player gets nothing). */
    default InteractionResult onSneakWrenched(BlockState state, UseOnContext context) {
        Level world = context.getLevel();
        BlockPos pos = context.getClickedPos();
        Player player = context.getPlayer();
        if (world instanceof ServerLevel serverLevel) {
            if (player != null && !player.isCreative()) {
                List<ItemStack> drops = state.getDrops(new LootParams.Builder(serverLevel).withBlockEntity(world.getBlockEntity(pos)));
                for (ItemStack drop : drops) player.getInventory().add(drop);
            }
            world.removeBlock(pos, false);
            playRemoveSound(world, pos);
        }
        return InteractionResult.SUCCESS;
    }

    static void playRemoveSound(Level world, BlockPos pos) {
        world.playSound(null, pos, SoundEvents.ITEM_PICKUP, SoundSource.PLAYERS, .2f, 1f);
    }
}
