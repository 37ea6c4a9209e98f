// Stand-in for Minecraft's Player: inventory, abilities, reach and sneaking.
package net.minecraft.world.entity.player;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;

public abstract class Player extends LivingEntity {
    private final Inventory inventory = new Inventory();
    private final Abilities abilities = new Abilities();
    private ItemStack offhand = ItemStack.EMPTY;

    protected Player(Level level) { super(null, level); }

    public Inventory getInventory() { return inventory; }
    public Abilities getAbilities() { return abilities; }
    /**
     * Read from instabuild here; Minecraft asks the player's game mode.
     */
    public boolean isCreative() { return abilities.instabuild; }
    public boolean mayBuild() { return abilities.mayBuild; }
    public boolean isSecondaryUseActive() { return isShiftKeyDown(); }
    /**
     * Stays 1.62 while sneaking; Minecraft lowers the eyes to 1.27 in the crouching pose.
     */
    @Override public float getEyeHeight() { return 1.62F; }

    @Override public ItemStack getItemInHand(InteractionHand hand) { return hand == InteractionHand.MAIN_HAND ? inventory.getSelected() : offhand; }
    @Override public void setItemInHand(InteractionHand hand, ItemStack stack) {
        if (hand == InteractionHand.MAIN_HAND) inventory.setItem(inventory.selected, stack); else offhand = stack;
    }

    /**
     * Fixed at 4.5 here; Minecraft reads the block interaction range attribute, which is 5 in
     * creative.
     */
    public double blockInteractionRange() { return 4.5; }

    /** Within reach when the block's box is within the interaction range (plus the margin) of the eyes. */
    public boolean canInteractWithBlock(BlockPos pos, double margin) {
        AABB box = new AABB(pos);
        double x = Math.max(box.minX, Math.min(getEyePosition().x, box.maxX));
        double y = Math.max(box.minY, Math.min(getEyePosition().y, box.maxY));
        double z = Math.max(box.minZ, Math.min(getEyePosition().z, box.maxZ));
        double range = blockInteractionRange() + margin;
        return getEyePosition().distanceToSqr(new net.minecraft.world.phys.Vec3(x, y, z)) < range * range;
    }

    @Override protected void defineSynchedData(SynchedEntityData.Builder builder) {}
    @Override protected void readAdditionalSaveData(CompoundTag tag) {}
    @Override protected void addAdditionalSaveData(CompoundTag tag) {}
}
