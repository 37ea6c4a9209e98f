// Stand-in for Registrate's AbstractRegistrate: entries declared by builders, registered when their registry's RegisterEvent comes, then their onRegister callbacks run.
package com.tterrag.registrate;

import com.tterrag.registrate.builders.BlockBuilder;
import com.tterrag.registrate.builders.BlockEntityBuilder;
import com.tterrag.registrate.util.nullness.NonNullConsumer;
import com.tterrag.registrate.util.nullness.NonNullFunction;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.RegisterEvent;

@SuppressWarnings("unchecked")
public abstract class AbstractRegistrate<S extends AbstractRegistrate<S>> {
    private record Pending<R>(ResourceKey<? extends Registry<R>> registry, DeferredHolder<R, ? extends R> holder,
                              Supplier<? extends R> factory, List<NonNullConsumer<Object>> callbacks) {}

    private final String modid;
    private final List<Pending<?>> pending = new ArrayList<>();

    protected AbstractRegistrate(String modid) { this.modid = modid; }

    /** The tab that items declared from now on belong to: the mod's own tab lists them, so nothing here keeps it. */
    public S defaultCreativeTab(ResourceKey<CreativeModeTab> tab) {
        return (S) this;
    }

    public <T extends Block> BlockBuilder<T, S> block(String name, NonNullFunction<BlockBehaviour.Properties, T> factory) {
        return new BlockBuilder<>((S) this, (S) this, name, factory);
    }

    public <T extends BlockEntity> BlockEntityBuilder<T, S> blockEntity(String name, BlockEntityBuilder.BlockEntityFactory<T> factory) {
        return new BlockEntityBuilder<>((S) this, (S) this, name, factory);
    }

    /** Declares one entry; the returned holder is bound when the registry is registered. */
    public <R, T extends R> DeferredHolder<R, T> declare(ResourceKey<? extends Registry<R>> registry, String name, Supplier<T> factory, List<? extends NonNullConsumer<? super T>> callbacks) {
        DeferredHolder<R, T> holder = DeferredHolder.create(registry, ResourceLocation.fromNamespaceAndPath(modid, name));
        pending.add(new Pending<>(registry, holder, factory, (List<NonNullConsumer<Object>>) (List<?>) callbacks));
        return holder;
    }

    public S registerEventListeners(IEventBus bus) {
        // Only RegisterEvent is heard here, unlike Registrate, which also adds listeners on this
        // bus for filling creative tabs and for data generation.
        bus.addListener(RegisterEvent.class, this::onRegister);
        return (S) this;
    }

    private void onRegister(RegisterEvent event) {
        List<Runnable> callbacks = new ArrayList<>();
        for (Pending<?> entry : pending) if (entry.registry().equals(event.getRegistryKey())) register(event, entry, callbacks);
        callbacks.forEach(Runnable::run);
    }

    private <R> void register(RegisterEvent event, Pending<R> entry, List<Runnable> callbacks) {
        R value = entry.factory().get();
        event.register(entry.registry(), entry.holder().getId(), () -> value);
        ((DeferredHolder<R, R>) entry.holder()).bind(value);
        for (NonNullConsumer<Object> callback : entry.callbacks()) callbacks.add(() -> callback.accept(value));
    }
}
