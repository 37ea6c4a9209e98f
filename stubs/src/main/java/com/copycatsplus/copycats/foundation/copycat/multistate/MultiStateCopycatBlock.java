// Stand-in for Copycats+'s MultiStateCopycatBlock: the base of a copycat with a material per part.
// Using a block item on a part gives that part the block's look; a wrench takes it off; breaking drops it.
package com.copycatsplus.copycats.foundation.copycat.multistate;

import com.copycatsplus.copycats.foundation.copycat.ICopycatBlock;
import com.simibubi.create.content.contraptions.StructureTransform;
import com.simibubi.create.content.equipment.wrench.IWrenchable;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.phys.BlockHitResult;

/**
 * Lets each part of a multi-part copycat take the look of a plain block. A hit is turned into a
 * part key by getPropertyFromInteraction, nudged into the block. useItemOn stores a one-count copy
 * of the held block item on an existing part that has no material yet. onWrenched clears the part
 * and gives the item back to a non-creative player. Storage changes only on the server side and is
 * always followed by notifyUpdate. setPlacedBy spreads the off-hand block over the existing parts,
 * one item each while the stack lasts. onRemove drops the materials of parts the new state no
 * longer has, and getDrops adds each stored item.
 */
public abstract class MultiStateCopycatBlock extends Block implements IMultiStateCopycatBlock, EntityBlock, IWrenchable {
    public MultiStateCopycatBlock(Properties properties) { super(properties); }

    public abstract BlockEntityType<? extends MultiStateCopycatBlockEntity> getBlockEntityType();

    @Override public BlockEntity newBlockEntity(BlockPos pos, BlockState state) { return getBlockEntityType().create(pos, state); }

    /** Create's structure transform of this block's state; rotate and mirror go through it. */
    public BlockState transform(BlockState state, StructureTransform transform) { return state; }

    @Override public void transformStorage(BlockState state, IMultiStateCopycatBlockEntity be, StructureTransform transform) {}

    @Override public BlockState rotate(BlockState state, Rotation rotation) {
        return transform(state, new StructureTransform(BlockPos.ZERO, Direction.Axis.Y, rotation, Mirror.NONE));
    }

    @Override public BlockState mirror(BlockState state, Mirror mirror) {
        return transform(state, new StructureTransform(BlockPos.ZERO, Direction.Axis.Y, Rotation.NONE, mirror));
    }

    /** A block can be a material when it is a plain block: no copycat and no block entity of its own. */
    public static boolean isAcceptedMaterial(ItemStack stack) {
        return stack.getItem() instanceof BlockItem item && !(item.getBlock() instanceof MultiStateCopycatBlock)
                && !(item.getBlock() instanceof ICopycatBlock) && !(item.getBlock() instanceof EntityBlock)
                && !item.getBlock().defaultBlockState().isAir();
    }

    @Override
    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        if (!isAcceptedMaterial(stack) || !(level.getBlockEntity(pos) instanceof IMultiStateCopycatBlockEntity be))
            return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
        String part = getPropertyFromInteraction(state, level, pos, hit.getLocation(), hit.getDirection(), true);
        if (!partExists(state, part) || be.getMaterialItemStorage().hasCustomMaterial(part))
            return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
        BlockState material = ((BlockItem) stack.getItem()).getBlock().defaultBlockState();
        if (!level.isClientSide) {
            be.getMaterialItemStorage().setMaterialItem(part, new MaterialItemStorage.MaterialItem(material, stack.copyWithCount(1), true));
            stack.consume(1, player);
            be.notifyUpdate();
            level.playSound(null, pos, material.getSoundType().getPlaceSound(), SoundSource.BLOCKS, 1, .75f);
        }
        return ItemInteractionResult.SUCCESS;
    }

    /** Takes the material off the part under the cursor and gives its item back; with none, passes. */
    @Override
    public InteractionResult onWrenched(BlockState state, UseOnContext context) {
        Level level = context.getLevel();
        BlockPos pos = context.getClickedPos();
        if (!(level.getBlockEntity(pos) instanceof IMultiStateCopycatBlockEntity be)) return InteractionResult.PASS;
        String part = getPropertyFromInteraction(state, level, pos, context.getClickLocation(), context.getClickedFace(), true);
        if (!be.getMaterialItemStorage().hasCustomMaterial(part)) return InteractionResult.PASS;
        if (!level.isClientSide) {
            MaterialItemStorage.MaterialItem item = be.getMaterialItemStorage().getMaterialItem(part);
            Player player = context.getPlayer();
            if (player != null && !player.isCreative()) player.getInventory().add(item.consumedItem().copy());
            be.getMaterialItemStorage().setMaterialItem(part, MaterialItemStorage.MaterialItem.EMPTY);
            be.notifyUpdate();
            level.playSound(null, pos, SoundEvents.ITEM_PICKUP, SoundSource.PLAYERS, .2f, 1f);
        }
        return InteractionResult.SUCCESS;
    }

    /** An off-hand material goes onto every placed part, one item each unless creative. */
    @Override
    public void setPlacedBy(Level level, BlockPos pos, BlockState state, LivingEntity placer, ItemStack stack) {
        if (!(placer instanceof Player player) || level.isClientSide) return;
        ItemStack offhand = player.getOffhandItem();
        if (!isAcceptedMaterial(offhand) || !(level.getBlockEntity(pos) instanceof IMultiStateCopycatBlockEntity be)) return;
        BlockState material = ((BlockItem) offhand.getItem()).getBlock().defaultBlockState();
        for (String part : storageProperties()) {
            if (offhand.isEmpty() || !partExists(state, part)) continue;
            be.getMaterialItemStorage().setMaterialItem(part, new MaterialItemStorage.MaterialItem(material, offhand.copyWithCount(1), true));
            offhand.consume(1, player);
        }
        be.notifyUpdate();
    }

    /** While the block stays, a part that is gone (partExists false) lets its material fall as an item. */
    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        if (newState.is(this) && level.getBlockEntity(pos) instanceof IMultiStateCopycatBlockEntity be) {
            MaterialItemStorage storage = be.getMaterialItemStorage();
            for (String part : storage.getAllProperties()) {
                if (!storage.hasCustomMaterial(part) || partExists(newState, part)) continue;
                popResource(level, pos, storage.getMaterialItem(part).consumedItem().copy());
                storage.setMaterialItem(part, MaterialItemStorage.MaterialItem.EMPTY);
                be.notifyUpdate();
            }
        }
        super.onRemove(state, level, pos, newState, movedByPiston);
    }

    /** The block's own drops, then the item each material used up. */
    @Override
    protected List<ItemStack> getDrops(BlockState state, LootParams.Builder params) {
        List<ItemStack> drops = new ArrayList<>(super.getDrops(state, params));
        if (params.getBlockEntity() instanceof IMultiStateCopycatBlockEntity be)
            for (String part : be.getMaterialItemStorage().getAllProperties())
                if (be.getMaterialItemStorage().hasCustomMaterial(part)) drops.add(be.getMaterialItemStorage().getMaterialItem(part).consumedItem().copy());
        return drops;
    }
}
