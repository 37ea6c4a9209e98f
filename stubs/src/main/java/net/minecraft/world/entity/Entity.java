// Stand-in for Minecraft's Entity: position, look, synched data, sounds and saving.
package net.minecraft.world.entity;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * Sneaking and removal are plain fields here rather than Minecraft's synched flags, and this class
 * defines no synched entries of its own before the subclass's, unlike Minecraft's Entity.
 */
public abstract class Entity {
    private Level level;
    protected final SynchedEntityData entityData;
    protected UUID uuid = UUID.randomUUID();
    private Vec3 position = Vec3.ZERO;
    private float xRot, yRot;
    private boolean shiftKeyDown, removed;

    public Entity(EntityType<?> type, Level level) {
        this.level = level;
        SynchedEntityData.Builder builder = new SynchedEntityData.Builder(this);
        defineSynchedData(builder);
        entityData = builder.build();
    }

    protected abstract void defineSynchedData(SynchedEntityData.Builder builder);
    protected abstract void readAdditionalSaveData(CompoundTag tag);
    protected abstract void addAdditionalSaveData(CompoundTag tag);

    public Level level() { return level; }
    public UUID getUUID() { return uuid; }
    public Vec3 position() { return position; }
    public double getX() { return position.x; }
    public double getY() { return position.y; }
    public double getZ() { return position.z; }
    public void setPos(double x, double y, double z) { position = new Vec3(x, y, z); }
    public float getEyeHeight() { return 0.5F; }
    public Vec3 getEyePosition() { return position.add(0, getEyeHeight(), 0); }
    public void setXRot(float xRot) { this.xRot = xRot; }

    /** The unit vector the entity looks along, from pitch and yaw in degrees. */
    public Vec3 getLookAngle() {
        // Nothing here sets yRot, so yaw stays 0 and a level look is (0, 0, 1).
        double pitch = Math.toRadians(xRot), yaw = Math.toRadians(yRot);
        return new Vec3(-Math.sin(yaw) * Math.cos(pitch), -Math.sin(pitch), Math.cos(yaw) * Math.cos(pitch));
    }

    public boolean isShiftKeyDown() { return shiftKeyDown; }
    public void setShiftKeyDown(boolean down) { shiftKeyDown = down; }
    public boolean isAlive() { return !removed; }
    public boolean isSpectator() { return false; }

    public void playSound(SoundEvent sound, float volume, float pitch) {
        // Plays even for silent entities, and always as NEUTRAL, where Minecraft skips silent ones
        // and asks getSoundSource().
        level.playSound(null, getX(), getY(), getZ(), sound, SoundSource.NEUTRAL, volume, pitch);
    }

    public net.minecraft.world.InteractionResult interact(net.minecraft.world.entity.player.Player player, net.minecraft.world.InteractionHand hand) {
        return net.minecraft.world.InteractionResult.PASS;
    }

    public ItemEntity spawnAtLocation(ItemLike item) { return spawnAtLocation(new ItemStack(item)); }

    public ItemEntity spawnAtLocation(ItemStack stack) {
        if (stack.isEmpty() || level.isClientSide) return null;
        ItemEntity drop = new ItemEntity(level, getX(), getY(), getZ(), stack);
        level.addFreshEntity(drop);
        return drop;
    }

    public CompoundTag saveWithoutId(CompoundTag tag) {
        // Writes the UUID as a string and the position as X, Y and Z doubles; Minecraft saves an
        // int-array UUID, a Pos list, motion, rotation and more.
        tag.putString("UUID", uuid.toString());
        tag.putDouble("X", getX()); tag.putDouble("Y", getY()); tag.putDouble("Z", getZ());
        addAdditionalSaveData(tag);
        return tag;
    }

    public void load(CompoundTag tag) {
        if (tag.contains("UUID")) uuid = UUID.fromString(tag.getString("UUID"));
        setPos(tag.getDouble("X"), tag.getDouble("Y"), tag.getDouble("Z"));
        readAdditionalSaveData(tag);
    }
}
