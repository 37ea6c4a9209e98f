// Stand-in for Copycats+'s MultiStateCopycatBlockEntity: keeps a material per part and saves them with the block.
package com.copycatsplus.copycats.foundation.copycat.multistate;

import com.copycatsplus.copycats.foundation.copycat.model.neoforge.CopycatModelNeoForge;
import com.simibubi.create.content.contraptions.StructureTransform;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.client.model.data.ModelData;

/**
 * Owns the MaterialItemStorage built from the block's part keys when the entity is created. It
 * hands the model each part's material under MATERIALS_PROPERTY, using the copycat base for empty
 * parts. Saving and loading go through write and read under the material_data tag. notifyUpdate
 * marks the entity changed and asks the level to send the block again.
 */
public class MultiStateCopycatBlockEntity extends BlockEntity implements IMultiStateCopycatBlockEntity {
    private final MaterialItemStorage materialItemStorage;

    public MultiStateCopycatBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
        materialItemStorage = new MaterialItemStorage(state.getBlock() instanceof IMultiStateCopycatBlock block ? block.storageProperties() : Set.of());
    }

    @Override public MaterialItemStorage getMaterialItemStorage() { return materialItemStorage; }

    /** Each part's material, for the copycat model. */
    @Override public ModelData getModelData() {
        Map<String, BlockState> materials = new LinkedHashMap<>();
        for (String key : materialItemStorage.getAllProperties()) materials.put(key, materialItemStorage.getMaterialItem(key).material());
        return ModelData.builder().with(CopycatModelNeoForge.MATERIALS_PROPERTY, materials).build();
    }

    @Override public void notifyUpdate() {
        setChanged();
        if (level != null) level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), 3);
    }

    /** A contraption or schematic turning this block: each material follows its part, read from the state before the turn. */
    public void transform(StructureTransform transform) {
        if (getBlockState().getBlock() instanceof IMultiStateCopycatBlock block) block.transformStorage(getBlockState(), this, transform);
        notifyUpdate();
    }

    protected void write(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
        tag.put("material_data", materialItemStorage.serialize());
    }

    protected void read(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
        materialItemStorage.deserialize(tag.getCompound("material_data"));
    }

    @Override protected final void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) { write(tag, registries, false); }
    @Override protected final void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) { read(tag, registries, false); }
}
