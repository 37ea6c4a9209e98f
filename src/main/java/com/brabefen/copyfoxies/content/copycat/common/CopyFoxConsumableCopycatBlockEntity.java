/*
 * The block entity of the edge-cut prisms: a multi-state copycat that also counts how many items
 * the block has used up, so breaking or shrinking it gives back as many. The count is saved with
 * the block entity under ConsumedCount.
 */
package com.brabefen.copyfoxies.content.copycat.common;

import com.copycatsplus.copycats.foundation.copycat.multistate.MultiStateCopycatBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

public class CopyFoxConsumableCopycatBlockEntity extends MultiStateCopycatBlockEntity {
    private int consumedCount;

    public CopyFoxConsumableCopycatBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    public int getConsumedCount() {
        return consumedCount;
    }

    public void setConsumedCount(int count) {
        consumedCount = count;
        notifyUpdate();
    }

    public void addConsumedCount(int delta) {
        setConsumedCount(consumedCount + delta);
    }

    @Override
    protected void write(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
        super.write(tag, registries, clientPacket);
        tag.putInt("ConsumedCount", consumedCount);
    }

    @Override
    protected void read(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
        super.read(tag, registries, clientPacket);
        consumedCount = tag.getInt("ConsumedCount");
    }
}
