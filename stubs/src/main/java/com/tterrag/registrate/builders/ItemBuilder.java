// Stand-in for Registrate's ItemBuilder.
package com.tterrag.registrate.builders;

import com.tterrag.registrate.AbstractRegistrate;
import com.tterrag.registrate.providers.DataGenContext;
import com.tterrag.registrate.providers.RegistrateItemModelProvider;
import com.tterrag.registrate.util.nullness.NonNullBiConsumer;
import com.tterrag.registrate.util.nullness.NonNullFunction;

import java.util.List;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.item.Item;

/**
 * Unlike Registrate's ItemBuilder, this stub has no register() returning an ItemEntry; build()
 * only declares the item and returns the parent.
 */
public class ItemBuilder<T extends Item, P> {
    private final AbstractRegistrate<?> owner;
    private final P parent;
    private final String name;
    private final NonNullFunction<Item.Properties, T> factory;

    public ItemBuilder(AbstractRegistrate<?> owner, P parent, String name, NonNullFunction<Item.Properties, ? extends T> factory) {
        this.owner = owner; this.parent = parent; this.name = name; this.factory = factory::apply;
    }

    /** The mod ships its item model files, so the generator callback is kept but not run. */
    public ItemBuilder<T, P> model(NonNullBiConsumer<DataGenContext<Item, T>, RegistrateItemModelProvider> generator) { return this; }

    public P build() {
        owner.declare(Registries.ITEM, name, () -> factory.apply(new Item.Properties()), List.of());
        return parent;
    }
}
