/*
 * Drives a player in a game world against multi-part copycat blocks and checks how part materials
 * are applied, taken off with a wrench, dropped, placed from the off hand, and saved and loaded.
 * The quarter panel facing up is the main subject. panel() places it with chosen layers per
 * quadrant, useOnTop clicks its top face at a local point, and storage and material read the block
 * entity's material storage back. A click picks a quadrant by its local x and z: neg or pos means
 * below or above 0.5, x first, so (0.75, y, 0.25) is quadrant_pos_neg. The two prisms cover the
 * consumable block entity and the prism's own wrench behaviour.
 */
package com.brabefen.copyfoxies.content.copycat;

import static com.brabefen.copyfoxies.content.copycat.quarter_panel.CopyFoxQuarterPanelBlock.QUADRANT_NEG_NEG;
import static com.brabefen.copyfoxies.content.copycat.quarter_panel.CopyFoxQuarterPanelBlock.QUADRANT_NEG_POS;
import static com.brabefen.copyfoxies.content.copycat.quarter_panel.CopyFoxQuarterPanelBlock.QUADRANT_POS_NEG;
import static com.brabefen.copyfoxies.content.copycat.quarter_panel.CopyFoxQuarterPanelBlock.QUADRANT_POS_POS;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brabefen.copyfoxies.CopyFoxBlocks;
import com.brabefen.copyfoxies.content.copycat.common.CopyFoxConsumableCopycatBlockEntity;
import com.brabefen.copyfoxies.content.copycat.dual_half_layer.CopyFoxDualHalfLayerBlock;
import com.brabefen.copyfoxies.content.copycat.edge_cut_prism.CopyFoxEdgeCutPrismBlock;
import com.brabefen.copyfoxies.content.copycat.quarter_panel.CopyFoxQuarterPanelBlock;
import com.copycatsplus.copycats.foundation.copycat.multistate.MaterialItemStorage;
import com.copycatsplus.copycats.foundation.copycat.multistate.MultiStateCopycatBlockEntity;
import com.simibubi.create.AllItems;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

import standin.host.Game;

class CopycatMaterialTest {
    static final BlockPos POS = new BlockPos(3, 64, -2);
    /**
     * Storage keys of the four quadrants, in the same x-then-z naming as the block's quadrant
     * properties.
     */
    static final String NEG_NEG = "quadrant_neg_neg", POS_NEG = "quadrant_pos_neg", NEG_POS = "quadrant_neg_pos", POS_POS = "quadrant_pos_pos";

    /** Sets a quarter panel facing up at POS with these layers per quadrant. */
    static BlockState panel(Game game, int negNeg, int posNeg, int negPos, int posPos) {
        // The panel faces up, and each value is a layer count; 0 leaves that quadrant empty.
        BlockState state = CopyFoxBlocks.COPYFOX_QUARTER_PANEL.getDefaultState().setValue(CopyFoxQuarterPanelBlock.FACING, Direction.UP)
                .setValue(QUADRANT_NEG_NEG, negNeg).setValue(QUADRANT_POS_NEG, posNeg).setValue(QUADRANT_NEG_POS, negPos).setValue(QUADRANT_POS_POS, posPos);
        game.level.setBlockAndUpdate(POS, state);
        return state;
    }

    /**
     * Turns an offset from 0 to 1 inside pos into world coordinates.
     */
    static Vec3 at(BlockPos pos, double x, double y, double z) { return new Vec3(pos.getX() + x, pos.getY() + y, pos.getZ() + z); }

    /** The player uses the stack on the top face of POS at (x, y, z). */
    static void useOnTop(Game game, ItemStack stack, double x, double y, double z) {
        // The stack is put in the player's hand before the use, so tests can read its count
        // afterwards to see what the use consumed.
        Game.hold(game.player, stack);
        Game.useItemOn(game.player, POS, Direction.UP, at(POS, x, y, z));
    }

    static MaterialItemStorage storage(Game game) {
        // Assumes the block at POS has a multi-state copycat block entity.
        return ((MultiStateCopycatBlockEntity) game.level.getBlockEntity(POS)).getMaterialItemStorage();
    }

    static Block material(Game game, String part) {
        // Null when the part has no custom material; otherwise the block of its material state.
        return storage(game).hasCustomMaterial(part) ? storage(game).getMaterialItem(part).material().getBlock() : null;
    }

    @Test
    void blockItemOnAPartBecomesThatPartsMaterial() {
        Game game = Game.start();
        // neg_neg is empty, pos_pos has one layer, and the other two quadrants have two layers
        // each.
        panel(game, 0, 2, 2, 1);
        ItemStack stone = new ItemStack(Blocks.STONE, 3), planks = new ItemStack(Blocks.OAK_PLANKS, 3);
        useOnTop(game, stone, 0.75, 0.5, 0.25);
        useOnTop(game, planks, 0.25, 0.5, 0.75);
        assertEquals(Blocks.STONE.defaultBlockState(), storage(game).getMaterialItem(POS_NEG).material());
        assertEquals(Blocks.OAK_PLANKS, material(game, NEG_POS));
        assertNull(material(game, POS_POS));
        // Covering a part takes one item, so the stone goes from 3 to 2.
        assertEquals(2, stone.getCount());
        // The empty quadrant takes nothing: the stone passes to its own use and is placed above.
        useOnTop(game, stone, 0.25, 0.05, 0.25);
        assertNull(material(game, NEG_NEG));
        // The stone block itself was placed above POS, using another stone and leaving 1.
        assertEquals(Blocks.STONE, game.level.getBlockState(POS.above()).getBlock());
        // A creative player uses no item.
        game.player.getAbilities().instabuild = true;
        useOnTop(game, stone, 0.75, 0.5, 0.75);
        assertEquals(Blocks.STONE, material(game, POS_POS));
        // In creative mode the count stays at 1.
        assertEquals(1, stone.getCount());
    }

    @Test
    void hitSelectsThePartUnderTheCursorScaledByVectorScale() {
        Game game = Game.start();
        CopyFoxDualHalfLayerBlock layer = CopyFoxBlocks.COPYFOX_DUAL_HALF_LAYER.get();
        BlockState down = layer.defaultBlockState().setValue(CopyFoxDualHalfLayerBlock.FACING, Direction.DOWN)
                .setValue(CopyFoxDualHalfLayerBlock.LOWER_LAYERS, 4).setValue(CopyFoxDualHalfLayerBlock.UPPER_LAYERS, 4);
        // The lower half's top face at mid-height: the solid part under it, or the cell beyond it.
        assertEquals("lower_layers", layer.getPropertyFromInteraction(down, game.level, POS, at(POS, 0.5, 0.5, 0.5), Direction.UP, true));
        assertEquals("upper_layers", layer.getPropertyFromInteraction(down, game.level, POS, at(POS, 0.5, 0.5, 0.5), Direction.UP, false));
        // With FACING east the halves split along x: on the top face, x 0.25 picks the upper part
        // and x 0.75 the lower one.
        BlockState east = down.setValue(CopyFoxDualHalfLayerBlock.FACING, Direction.EAST);
        assertEquals("upper_layers", layer.getPropertyFromInteraction(east, game.level, POS, at(POS, 0.25, 1, 0.5), Direction.UP, true));
        assertEquals("lower_layers", layer.getPropertyFromInteraction(east, game.level, POS, at(POS, 0.75, 1, 0.5), Direction.UP, true));
    }

    @Test
    void wrenchTakesTheMaterialOffThePartUnderTheCursor() {
        Game game = Game.start();
        // Only pos_neg and neg_pos have layers.
        panel(game, 0, 2, 2, 0);
        useOnTop(game, new ItemStack(Blocks.STONE), 0.75, 0.5, 0.25);
        useOnTop(game, new ItemStack(Blocks.OAK_PLANKS), 0.25, 0.5, 0.75);
        // The wrench at pos_neg clears that part's material and leaves neg_pos covered.
        useOnTop(game, new ItemStack(AllItems.WRENCH.get()), 0.75, 0.5, 0.25);
        assertNull(material(game, POS_NEG));
        assertEquals(Blocks.OAK_PLANKS, material(game, NEG_POS));
        // The stone that was taken off goes back into the player's inventory.
        assertEquals(1, game.player.getInventory().countItem(Blocks.STONE.asItem()));
        // The prism's own onWrenched flips its kept side only once no material is left to take.
        BlockState prism = CopyFoxBlocks.COPYFOX_EDGE_CUT_PRISM.getDefaultState();
        // Replaces the panel with a default prism; the uses below act on its thickness part.
        game.level.setBlockAndUpdate(POS, prism);
        useOnTop(game, new ItemStack(Blocks.OAK_PLANKS), 0.5, 0.1, 0.5);
        useOnTop(game, new ItemStack(AllItems.WRENCH.get()), 0.5, 0.1, 0.5);
        assertNull(material(game, "thickness"));
        // Taking the material off leaves the block state unchanged.
        assertEquals(prism, game.level.getBlockState(POS));
        assertEquals(1, game.player.getInventory().countItem(Blocks.OAK_PLANKS.asItem()));
        useOnTop(game, new ItemStack(AllItems.WRENCH.get()), 0.5, 0.1, 0.5);
        // A second wrench, with no material left, flips POSITIVE_SIDE from its default true to
        // false.
        assertFalse(game.level.getBlockState(POS).getValue(CopyFoxEdgeCutPrismBlock.POSITIVE_SIDE));
    }

    @Test
    void breakingDropsTheBlockAndItsMaterials() {
        Game game = Game.start();
        // pos_neg has a single layer, so the wrench below removes that whole part.
        panel(game, 0, 1, 2, 0);
        useOnTop(game, new ItemStack(Blocks.STONE), 0.75, 0.25, 0.25);
        useOnTop(game, new ItemStack(Blocks.OAK_PLANKS), 0.25, 0.5, 0.75);
        // Sneak-wrenching the stone quadrant's last layer away lets its material fall (onRemove).
        game.player.setShiftKeyDown(true);
        useOnTop(game, new ItemStack(AllItems.WRENCH.get()), 0.75, 0.25, 0.25);
        game.player.setShiftKeyDown(false);
        assertNull(material(game, POS_NEG));
        // The most recently added entity must be the dropped stone.
        assertEquals(Blocks.STONE.asItem(), ((ItemEntity) game.level.getEntities().getLast()).getItem().getItem());
        // Breaking drops one panel item plus the planks still on neg_pos; the stone that was
        // already dropped does not appear again.
        assertEquals(Map.of("copyfoxies:copyfox_quarter_panel", 1, "minecraft:oak_planks", 1), counts(game.breakBlock(game.player, POS)));
        game.level.setBlockAndUpdate(POS, CopyFoxBlocks.COPYFOX_EDGE_CUT_CENTERED_PRISM.getDefaultState());
        useOnTop(game, new ItemStack(Blocks.STONE), 0.5, 0.5, 0.5);
        // The centered prism drops itself and its single material.
        assertEquals(Map.of("copyfoxies:copyfox_edge_cut_centered_prism", 1, "minecraft:stone", 1), counts(game.breakBlock(game.player, POS)));
    }

    static Map<String, Integer> counts(List<ItemStack> drops) {
        // A TreeMap that sums counts per item id, so stacks of one item split over several drops
        // compare as one total against Map.of.
        Map<String, Integer> counts = new TreeMap<>();
        for (ItemStack drop : drops) counts.merge(BuiltInRegistries.ITEM.getKey(drop.getItem()).toString(), drop.getCount(), Integer::sum);
        return counts;
    }

    @Test
    void placingWithAMaterialInTheOffHandCoversThePlacedPart() {
        Game game = Game.start();
        // A stone block below POS to click on.
        game.level.setBlockAndUpdate(POS.below(), Blocks.STONE.defaultBlockState());
        ItemStack offhand = new ItemStack(Blocks.OAK_PLANKS, 2);
        game.player.setItemInHand(InteractionHand.OFF_HAND, offhand);
        Game.hold(game.player, new ItemStack(CopyFoxBlocks.COPYFOX_QUARTER_PANEL.get()));
        // Clicking the stone's top at x .75, z .25 puts the new panel at POS with one layer in
        // pos_neg.
        Game.useItemOn(game.player, POS.below(), Direction.UP, at(POS.below(), 0.75, 1, 0.25));
        assertEquals(1, game.level.getBlockState(POS).getValue(QUADRANT_POS_NEG));
        // The off-hand block becomes the material of the placed part only; the other quadrants
        // stay bare.
        assertEquals(Blocks.OAK_PLANKS, material(game, POS_NEG));
        assertNull(material(game, NEG_NEG));
        // One plank is used, so the off-hand stack goes from 2 to 1.
        assertEquals(1, offhand.getCount());
    }

    @Test
    void materialsAndConsumedCountAreSavedAndLoaded() {
        Game game = Game.start();
        BlockState state = panel(game, 0, 2, 2, 0);
        useOnTop(game, new ItemStack(Blocks.STONE), 0.75, 0.5, 0.25);
        useOnTop(game, new ItemStack(Blocks.GLASS), 0.25, 0.5, 0.75);
        // Checks a reloaded copy, not the live block entity.
        MaterialItemStorage loaded = reload(game, state).getMaterialItemStorage();
        assertEquals(Blocks.STONE.defaultBlockState(), loaded.getMaterialItem(POS_NEG).material());
        // The consumed item read back is the glass item taken from the player.
        assertEquals(Blocks.GLASS.asItem(), loaded.getMaterialItem(NEG_POS).consumedItem().getItem());
        // The loaded glass part reports enableCT as true.
        assertTrue(loaded.getMaterialItem(NEG_POS).enableCT());
        // A part that was never covered still has no custom material after loading.
        assertFalse(loaded.hasCustomMaterial(POS_POS));
        BlockState prism = CopyFoxBlocks.COPYFOX_EDGE_CUT_PRISM.getDefaultState();
        game.level.setBlockAndUpdate(POS, prism);
        useOnTop(game, new ItemStack(Blocks.OAK_PLANKS), 0.5, 0.1, 0.5);
        ((CopyFoxConsumableCopycatBlockEntity) game.level.getBlockEntity(POS)).setConsumedCount(3);
        CopyFoxConsumableCopycatBlockEntity prismLoaded = (CopyFoxConsumableCopycatBlockEntity) reload(game, prism);
        // The count survives through the ConsumedCount tag, which write adds and read takes back.
        assertEquals(3, prismLoaded.getConsumedCount());
        assertEquals(Blocks.OAK_PLANKS.defaultBlockState(), prismLoaded.getMaterialItemStorage().getMaterialItem("thickness").material());
    }

    /** Saves the block entity at POS to a tag and loads it into a fresh one of the same type. */
    static MultiStateCopycatBlockEntity reload(Game game, BlockState state) {
        MultiStateCopycatBlockEntity be = (MultiStateCopycatBlockEntity) game.level.getBlockEntity(POS);
        // Saves with a null registry provider.
        CompoundTag tag = be.saveWithoutMetadata(null);
        // A fresh block entity of the same type at POS, created for the given state.
        MultiStateCopycatBlockEntity loaded = (MultiStateCopycatBlockEntity) be.getType().create(POS, state);
        loaded.loadWithComponents(tag, null);
        return loaded;
    }
}
