// Stand-in for Minecraft's Mob: a living entity that may despawn unless made persistent.
package net.minecraft.world.entity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.Level;

/**
 * Saves only the PersistenceRequired flag, where Minecraft's Mob saves much more, and nothing here
 * despawns a mob.
 */
public abstract class Mob extends LivingEntity {
    private boolean persistenceRequired;

    protected Mob(EntityType<? extends Mob> type, Level level) { super(type, level); }

    public void setPersistenceRequired() { persistenceRequired = true; }
    public boolean isPersistenceRequired() { return persistenceRequired; }

    @Override protected void addAdditionalSaveData(CompoundTag tag) { tag.putBoolean("PersistenceRequired", persistenceRequired); }
    @Override protected void readAdditionalSaveData(CompoundTag tag) { persistenceRequired = tag.getBoolean("PersistenceRequired"); }
}
