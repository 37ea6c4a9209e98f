/*
 * Turns foxes into copycat foxes and back when a player uses an item on them. Using a copycat
 * block item on an ordinary fox sets a flag on the fox and takes one item unless the player is in
 * instant-build mode. Using a wrench-tagged item on a copycat fox clears the flag and drops a
 * copycat block. The flag is read and written by casting the fox to CopyFoxFoxAccessor. Flag
 * changes, item use, drops and sounds happen only on the server, but both sides cancel the event,
 * so no other fox interaction runs on that click.
 */
package com.brabefen.copyfoxies.content.entity;

import com.copycatsplus.copycats.CCBlocks;
import com.brabefen.copyfoxies.mixin_interfaces.CopyFoxFoxAccessor;

import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.animal.Fox;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.SoundType;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.common.Tags;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

@EventBusSubscriber(modid = "copyfoxies", bus = EventBusSubscriber.Bus.GAME)
public class CopyFoxEntityInteractions {
    /**
     * HIGHEST priority makes this run before normal-priority listeners, so cancelling here keeps
     * the interaction from reaching them.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onEntityInteract(PlayerInteractEvent.EntityInteract event) {
        if (!(event.getTarget() instanceof Fox fox)) return;
        ItemStack stack = event.getItemStack();
        CopyFoxFoxAccessor accessor = (CopyFoxFoxAccessor) fox;
        Player player = event.getEntity();

        if (stack.is(CCBlocks.COPYCAT_BLOCK.asItem())) {
            // A fox that is already a copycat fox returns without cancelling, so the click falls
            // through to normal handling and no item is taken.
            if (accessor.copyfoxies$isCopycatFox()) return;
            if (!fox.level().isClientSide()) {
                accessor.copyfoxies$setCopycatFox(true);
                // The fox is marked persistent after the change so that it is kept rather than
                // despawned.
                fox.setPersistenceRequired();
                if (!player.getAbilities().instabuild) stack.shrink(1);
                fox.playSound(SoundEvents.ITEM_FRAME_ADD_ITEM, 0.75F, 0.95F);
            }
            // sidedSuccess gives SUCCESS on the client and CONSUME on the server, so the hand
            // swings once and the event is still marked handled on both sides.
            event.setCancellationResult(InteractionResult.sidedSuccess(fox.level().isClientSide()));
            event.setCanceled(true);
            return;
        }
        // A wrench used on an ordinary fox skips this branch and is not cancelled.
        if (stack.is(Tags.Items.TOOLS_WRENCH) && accessor.copyfoxies$isCopycatFox()) {
            if (!fox.level().isClientSide()) {
                accessor.copyfoxies$setCopycatFox(false);
                fox.setPersistenceRequired();
                fox.spawnAtLocation(CCBlocks.COPYCAT_BLOCK.asItem());
                SoundType soundType = CCBlocks.COPYCAT_BLOCK.getDefaultState().getSoundType();
                // The break sound's volume is averaged with 1 and its pitch lowered to 80 percent;
                // for example, volume 1.0 and pitch 1.0 play as 1.0 and 0.8.
                fox.playSound(soundType.getBreakSound(), (soundType.getVolume() + 1.0F) / 2.0F, soundType.getPitch() * 0.8F);
            }
            event.setCancellationResult(InteractionResult.sidedSuccess(fox.level().isClientSide()));
            event.setCanceled(true);
        }
    }
}
