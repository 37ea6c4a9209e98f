// Stand-in for Registrate's BlockEntityBuilder.
package com.tterrag.registrate.builders;

import com.tterrag.registrate.AbstractRegistrate;
import com.tterrag.registrate.util.entry.BlockEntityEntry;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Unlike Registrate's BlockEntityBuilder, this stub has no renderer() and no build() that returns
 * to the parent; the parent is kept but never returned.
 */
public class BlockEntityBuilder<T extends BlockEntity, P> {
    private final AbstractRegistrate<?> owner;
    private final P parent;
    private final String name;
    private final BlockEntityFactory<T> factory;
    private final List<Supplier<? extends Block>> validBlocks = new ArrayList<>();

    public BlockEntityBuilder(AbstractRegistrate<?> owner, P parent, String name, BlockEntityFactory<T> factory) {
        this.owner = owner; this.parent = parent; this.name = name; this.factory = factory;
    }

    @SafeVarargs
    public final BlockEntityBuilder<T, P> validBlocks(Supplier<? extends Block>... blocks) {
        validBlocks.addAll(List.of(blocks));
        return this;
    }

    @SuppressWarnings("unchecked")
    public BlockEntityEntry<T> register() {
        Supplier<BlockEntityType<T>> type = () -> {
            Set<Block> blocks = new HashSet<>();
            for (Supplier<? extends Block> block : validBlocks) blocks.add(block.get());
            BlockEntityType<T>[] self = new BlockEntityType[1];
            self[0] = new BlockEntityType<>((pos, state) -> factory.create(self[0], pos, state), blocks);
            return self[0];
        };
        return new BlockEntityEntry<>(owner.declare(Registries.BLOCK_ENTITY_TYPE, name, type, List.of()));
    }

    @FunctionalInterface
    public interface BlockEntityFactory<T extends BlockEntity> {
        T create(BlockEntityType<T> type, BlockPos pos, BlockState state);
    }
}
