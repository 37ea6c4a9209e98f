// Stand-in for Registrate's BlockBuilder.
package com.tterrag.registrate.builders;

import com.tterrag.registrate.AbstractRegistrate;
import com.tterrag.registrate.providers.DataGenContext;
import com.tterrag.registrate.providers.RegistrateBlockstateProvider;
import com.tterrag.registrate.util.entry.BlockEntry;
import com.tterrag.registrate.util.nullness.NonNullBiConsumer;
import com.tterrag.registrate.util.nullness.NonNullBiFunction;
import com.tterrag.registrate.util.nullness.NonNullConsumer;
import com.tterrag.registrate.util.nullness.NonNullFunction;
import com.tterrag.registrate.util.nullness.NonNullSupplier;
import com.tterrag.registrate.util.nullness.NonNullUnaryOperator;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;

/**
 * Unlike Registrate's BlockBuilder, this stub has no build() that returns to the parent, and it
 * drops the parent argument.
 */
public class BlockBuilder<T extends Block, P> {
    private final AbstractRegistrate<?> owner;
    private final String name;
    private final NonNullFunction<BlockBehaviour.Properties, T> factory;
    private NonNullSupplier<BlockBehaviour.Properties> initialProperties = BlockBehaviour.Properties::of;
    private NonNullUnaryOperator<BlockBehaviour.Properties> propertiesCallback = p -> p;
    private final List<NonNullConsumer<? super T>> onRegister = new ArrayList<>();
    private BlockEntry<T> entry;

    public BlockBuilder(AbstractRegistrate<?> owner, P parent, String name, NonNullFunction<BlockBehaviour.Properties, T> factory) {
        this.owner = owner; this.name = name; this.factory = factory;
    }

    public BlockBuilder<T, P> initialProperties(NonNullSupplier<? extends Block> block) {
        initialProperties = () -> BlockBehaviour.Properties.ofFullCopy(block.get());
        return this;
    }

    public BlockBuilder<T, P> properties(NonNullUnaryOperator<BlockBehaviour.Properties> func) {
        NonNullUnaryOperator<BlockBehaviour.Properties> before = propertiesCallback;
        propertiesCallback = p -> func.apply(before.apply(p));
        return this;
    }

    /** The mod ships its blockstate files, so the generator callback is kept but not run. */
    public BlockBuilder<T, P> blockstate(NonNullBiConsumer<DataGenContext<Block, T>, RegistrateBlockstateProvider> generator) { return this; }

    public BlockBuilder<T, P> onRegister(NonNullConsumer<? super T> callback) {
        onRegister.add(callback);
        return this;
    }

    public <I extends Item> ItemBuilder<I, BlockBuilder<T, P>> item(NonNullBiFunction<? super T, Item.Properties, ? extends I> itemFactory) {
        return new ItemBuilder<>(owner, this, name, p -> itemFactory.apply(entry().get(), p));
    }

    public BlockEntry<T> register() { return entry(); }

    private BlockEntry<T> entry() {
        if (entry == null)
            entry = new BlockEntry<>(owner.declare(Registries.BLOCK, name, () -> factory.apply(propertiesCallback.apply(initialProperties.get())), onRegister));
        return entry;
    }
}
