// Stand-in for Registrate's ItemProviderEntry: an entry that names an item.
package com.tterrag.registrate.util.entry;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.neoforged.neoforge.registries.DeferredHolder;

/**
 * Lacks Registrate's asStack(int count) overload.
 */
public class ItemProviderEntry<R, T extends R> extends RegistryEntry<R, T> implements ItemLike {
    public ItemProviderEntry(DeferredHolder<R, T> holder) { super(holder); }

    @Override public Item asItem() { return ((ItemLike) get()).asItem(); }
    public ItemStack asStack() { return new ItemStack(this); }
}
