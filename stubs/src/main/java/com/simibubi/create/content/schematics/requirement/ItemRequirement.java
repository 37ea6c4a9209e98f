// Stand-in for Create's ItemRequirement: what a schematic needs to place a block.
package com.simibubi.create.content.schematics.requirement;

import java.util.List;

import net.minecraft.world.item.ItemStack;

public class ItemRequirement {
    private final ItemUseType usage;
    private final List<ItemStack> stacks;

    public ItemRequirement(ItemUseType usage, ItemStack stack) {
        this.usage = usage;
        this.stacks = List.of(stack);
    }

    public ItemUseType getUsage() { return usage; }
    public List<ItemStack> getRequiredItems() { return stacks; }

    public enum ItemUseType { CONSUME, DAMAGE }
}
