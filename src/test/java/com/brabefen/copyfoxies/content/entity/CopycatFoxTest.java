/*
 * Tests the copycat fox through a running game. Using a copycat block on a fox marks it and a
 * wrench unmarks it and drops the block back; the mark survives a save and load, and the fox
 * renderer picks its texture from the mark and the sleep state. Each test starts its own game and
 * spawns a fox at (1, 64, 2) with the fox helper, so the expected sound and drop positions are
 * those coordinates. The mark is read and set through the CopyFoxFoxAccessor view of Fox.
 */
package com.brabefen.copyfoxies.content.entity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brabefen.copyfoxies.mixin_interfaces.CopyFoxFoxAccessor;
import com.copycatsplus.copycats.CCBlocks;
import com.simibubi.create.AllItems;

import java.util.List;

import net.minecraft.client.renderer.entity.FoxRenderer;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.Fox;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.Level.PlayedSound;

import org.junit.jupiter.api.Test;

import standin.host.Game;

class CopycatFoxTest {
    /**
     * Adds the fox to the level before anything else, so it is the level's first entity; the
     * wrench test relies on this when it reads the drop at index 1.
     */
    private static Fox fox(Level level) {
        Fox fox = EntityType.FOX.create(level);
        fox.setPos(1, 64, 2);
        level.addFreshEntity(fox);
        return fox;
    }

    private static boolean copycat(Fox fox) {
        return ((CopyFoxFoxAccessor) fox).copyfoxies$isCopycatFox();
    }

    @Test
    void copycatBlockTurnsAFoxIntoACopycatFox() {
        Game game = Game.start();
        Fox fox = fox(game.level);
        ItemStack stack = Game.hold(game.player, new ItemStack(CCBlocks.COPYCAT_BLOCK.asItem(), 2));
        // On the server the click is consumed: one block is taken, the fox is marked and made
        // persistent.
        assertEquals(InteractionResult.CONSUME, Game.interactOn(game.player, fox));
        assertTrue(copycat(fox));
        assertTrue(fox.isPersistenceRequired());
        assertEquals(1, stack.getCount());
        // Exactly one sound is played, at the fox's position, with volume 0.75 and pitch 0.95.
        assertEquals(List.of(new PlayedSound(SoundEvents.ITEM_FRAME_ADD_ITEM, 1, 64, 2, 0.75F, 0.95F)), game.level.playedSounds);
        // Already a copycat fox: nothing taken, the click falls through to the fox's own interaction.
        assertEquals(InteractionResult.PASS, Game.interactOn(game.player, fox));
        assertEquals(1, stack.getCount());
        assertEquals(1, game.level.playedSounds.size());
        // With instabuild on, a fresh fox is still converted but the stack stays at 1, so nothing
        // is taken.
        game.player.getAbilities().instabuild = true;
        assertEquals(InteractionResult.CONSUME, Game.interactOn(game.player, fox(game.level)));
        assertEquals(1, stack.getCount());
        // The client's fox: the event is cancelled with SUCCESS, and the flag, items and sounds are left to the server.
        Fox clientFox = EntityType.FOX.create(game.client.level);
        ItemStack clientStack = Game.hold(game.client.player, new ItemStack(CCBlocks.COPYCAT_BLOCK.asItem(), 2));
        assertEquals(InteractionResult.SUCCESS, Game.interactOn(game.client.player, clientFox));
        assertFalse(copycat(clientFox));
        // The client's stack keeps both blocks, since the client takes none.
        assertEquals(2, clientStack.getCount());
        assertTrue(game.client.level.playedSounds.isEmpty());
    }

    @Test
    void wrenchTurnsACopycatFoxBack() {
        Game game = Game.start();
        Fox fox = fox(game.level);
        Game.hold(game.player, new ItemStack(AllItems.WRENCH.asItem()));
        // A wrench on an unmarked fox does nothing and passes the click on.
        assertEquals(InteractionResult.PASS, Game.interactOn(game.player, fox));
        ((CopyFoxFoxAccessor) fox).copyfoxies$setCopycatFox(true);
        assertEquals(InteractionResult.CONSUME, Game.interactOn(game.player, fox));
        assertFalse(copycat(fox));
        // Index 1 is the drop, because the fox from the helper sits at index 0.
        ItemEntity drop = (ItemEntity) game.level.getEntities().get(1);
        assertEquals(CCBlocks.COPYCAT_BLOCK.asItem(), drop.getItem().getItem());
        // The block drops where the fox stands.
        assertEquals(fox.position(), drop.position());
        // The copycat block sounds like metal: volume 1 averaged with 1, pitch 1.5 at 80 percent.
        assertEquals(List.of(new PlayedSound(SoundEvents.METAL_BREAK, 1, 64, 2, 1.0F, 1.2F)), game.level.playedSounds);
    }

    @Test
    void copycatFlagIsSavedAndLoaded() {
        Game game = Game.start();
        Fox fox = fox(game.level);
        ((CopyFoxFoxAccessor) fox).copyfoxies$setCopycatFox(true);
        // The mark is written under the "CopycatFox" key.
        CompoundTag tag = fox.saveWithoutId(new CompoundTag());
        assertTrue(tag.getBoolean("CopycatFox"));
        Fox loaded = EntityType.FOX.create(game.level);
        loaded.load(tag);
        assertTrue(copycat(loaded));
        // With the key absent, load reads the mark as false, so loading resets a mark that was set
        // before instead of keeping it.
        tag.remove("CopycatFox");
        loaded.load(tag);
        assertFalse(copycat(loaded));
    }

    @Test
    void rendererShowsTheCopycatTextures() {
        Game game = Game.start();
        Fox fox = fox(game.level);
        FoxRenderer renderer = new FoxRenderer();
        // An unmarked fox keeps the vanilla texture; a marked one switches, and a sleeping marked
        // one uses the sleep variant.
        assertEquals("minecraft:textures/entity/fox/fox.png", renderer.getTextureLocation(fox).toString());
        ((CopyFoxFoxAccessor) fox).copyfoxies$setCopycatFox(true);
        assertEquals("copyfoxies:textures/entity/fox/copy_fox.png", renderer.getTextureLocation(fox).toString());
        fox.setSleeping(true);
        assertEquals("copyfoxies:textures/entity/fox/copy_fox_sleep.png", renderer.getTextureLocation(fox).toString());
    }
}
