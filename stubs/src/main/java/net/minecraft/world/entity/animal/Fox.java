// Stand-in for Minecraft's Fox: a fox with its own synched flags (sleeping among them) and saved data.
package net.minecraft.world.entity.animal;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class Fox extends Animal {
    /**
     * The fox's only synched entry here; Minecraft's Fox also defines variant and trusted-player
     * entries.
     */
    private static final EntityDataAccessor<Byte> DATA_FLAGS_ID = SynchedEntityData.defineId(Fox.class, EntityDataSerializers.BYTE);
    private static final int FLAG_SLEEPING = 32;

    public Fox(EntityType<? extends Fox> type, Level level) { super(type, level); }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        builder.define(DATA_FLAGS_ID, (byte) 0);
    }

    @Override public boolean isSleeping() { return (entityData.get(DATA_FLAGS_ID) & FLAG_SLEEPING) != 0; }

    public void setSleeping(boolean sleeping) {
        byte flags = entityData.get(DATA_FLAGS_ID);
        entityData.set(DATA_FLAGS_ID, (byte) (sleeping ? flags | FLAG_SLEEPING : flags & ~FLAG_SLEEPING));
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.putBoolean("Sleeping", isSleeping());
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        setSleeping(tag.getBoolean("Sleeping"));
    }
}
