// Stand-in for Minecraft's Item: an item type with its use hooks.
package net.minecraft.world.item;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;

public class Item implements ItemLike {
    private final Properties properties;

    public Item(Properties properties) { this.properties = properties; }

    public InteractionResult useOn(UseOnContext context) { return InteractionResult.PASS; }

    /** Called by the client tick for each stack in the player's inventory. */
    public void inventoryTick(ItemStack stack, Level level, Entity entity, int slot, boolean selected) {}

    public int getMaxStackSize() { return properties.maxStackSize; }

    public String getDescriptionId() {
        ResourceLocation id = BuiltInRegistries.ITEM.getKey(this);
        return id == null ? "item.unregistered" : id.toLanguageKey("item");
    }

    @Override public Item asItem() { return this; }

    @Override public String toString() {
        ResourceLocation id = BuiltInRegistries.ITEM.getKey(this);
        return id == null ? getClass().getSimpleName() : id.toString();
    }

    /**
     * Only the maximum stack size is kept here, while the game's Properties also set durability,
     * rarity, food and more.
     */
    public static class Properties {
        int maxStackSize = 64;

        public Properties stacksTo(int size) { maxStackSize = size; return this; }
    }
}
