// Stand-in for Minecraft's LivingEntity: an entity with hands.
package net.minecraft.world.entity;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public abstract class LivingEntity extends Entity {
    private final Map<InteractionHand, ItemStack> hands = new EnumMap<>(InteractionHand.class);

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) { super(type, level); }

    public ItemStack getItemInHand(InteractionHand hand) { return hands.getOrDefault(hand, ItemStack.EMPTY); }
    public void setItemInHand(InteractionHand hand, ItemStack stack) { hands.put(hand, stack); }
    public ItemStack getMainHandItem() { return getItemInHand(InteractionHand.MAIN_HAND); }
    public ItemStack getOffhandItem() { return getItemInHand(InteractionHand.OFF_HAND); }
    /**
     * Always false here; Minecraft answers from the stored sleeping position.
     */
    public boolean isSleeping() { return false; }
}
