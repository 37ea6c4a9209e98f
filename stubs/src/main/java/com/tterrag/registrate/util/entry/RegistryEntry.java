// Stand-in for Registrate's RegistryEntry: a registered value, looked up once its registry is filled.
package com.tterrag.registrate.util.entry;

import java.util.function.Supplier;

import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.registries.DeferredHolder;

public class RegistryEntry<R, T extends R> implements Supplier<T> {
    private final DeferredHolder<R, T> holder;

    public RegistryEntry(DeferredHolder<R, T> holder) { this.holder = holder; }

    @Override public T get() { return holder.get(); }
    public ResourceLocation getId() { return holder.getId(); }
}
