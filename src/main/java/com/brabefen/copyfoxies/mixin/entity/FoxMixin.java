/*
 * Adds a saved, client-synced copycat flag to every fox. The flag lives in the entity's synched
 * data, so a change made through the setter reaches tracking clients, where FoxRendererMixin reads
 * it. It is written to and read from the save tag under the key CopycatFox.
 */
package com.brabefen.copyfoxies.mixin.entity;

import com.brabefen.copyfoxies.mixin_interfaces.CopyFoxFoxAccessor;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.animal.Fox;
import net.minecraft.world.level.Level;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(Fox.class)
public abstract class FoxMixin extends Animal implements CopyFoxFoxAccessor {

    /**
     * Registered against Fox.class so the id follows the fox's own entries; defineSynchedData must
     * give it a default before get or set is used.
     */
    @Unique
    private static final EntityDataAccessor<Boolean> COPYFOXIES$DATA_COPYCAT_FOX = SynchedEntityData.defineId(Fox.class, EntityDataSerializers.BOOLEAN);

    protected FoxMixin(final EntityType<? extends Animal> entityType, final Level level) {
        super(entityType, level);
    }

    /**
     * Injected at RETURN so the entry is added after the fox's own entries, and new foxes start as
     * ordinary foxes.
     */
    @Inject(method = "defineSynchedData", at = @At("RETURN"))
    private void copyfoxies$defineSynchedData(final SynchedEntityData.Builder builder, final CallbackInfo ci) {
        builder.define(COPYFOXIES$DATA_COPYCAT_FOX, false);
    }

    @Inject(method = "addAdditionalSaveData(Lnet/minecraft/nbt/CompoundTag;)V", at = @At("RETURN"))
    private void copyfoxies$addAdditionalSaveData(final CompoundTag tag, final CallbackInfo ci) {
        tag.putBoolean("CopycatFox", copyfoxies$isCopycatFox());
    }

    @Inject(method = "readAdditionalSaveData(Lnet/minecraft/nbt/CompoundTag;)V", at = @At("RETURN"))
    private void copyfoxies$readAdditionalSaveData(final CompoundTag tag, final CallbackInfo ci) {
        // CompoundTag.getBoolean gives false for a missing key, so a tag without CopycatFox loads
        // an ordinary fox.
        copyfoxies$setCopycatFox(tag.getBoolean("CopycatFox"));
    }

    @Override
    public boolean copyfoxies$isCopycatFox() {
        return entityData.get(COPYFOXIES$DATA_COPYCAT_FOX);
    }

    @Override
    public void copyfoxies$setCopycatFox(final boolean copycatFox) {
        entityData.set(COPYFOXIES$DATA_COPYCAT_FOX, copycatFox);
    }
}
