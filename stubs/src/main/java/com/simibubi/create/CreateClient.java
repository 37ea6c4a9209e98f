// Stand-in for Create's CreateClient: Create's client side. Its model swapper replaces, once models are baked, every
// state model of each block registered through CreateRegistrate.blockModel with what the block's function makes of it.
package com.simibubi.create;

import com.tterrag.registrate.util.nullness.NonNullFunction;

import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.client.renderer.block.BlockModelShaper;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.client.event.ModelEvent;

public final class CreateClient {
    private static final Map<Block, Supplier<NonNullFunction<BakedModel, ? extends BakedModel>>> CUSTOM_BLOCK_MODELS = new LinkedHashMap<>();

    /** Create's client start, on Create's mod bus. */
    public static void onCtorClient(IEventBus modEventBus) {
        modEventBus.addListener(ModelEvent.ModifyBakingResult.class, CreateClient::swapBlockModels);
    }

    public static void registerBlockModel(Block block, Supplier<NonNullFunction<BakedModel, ? extends BakedModel>> factory) {
        CUSTOM_BLOCK_MODELS.put(block, factory);
    }

    /** States that share a baked model share its replacement. */
    private static void swapBlockModels(ModelEvent.ModifyBakingResult event) {
        CUSTOM_BLOCK_MODELS.forEach((block, factory) -> {
            NonNullFunction<BakedModel, ? extends BakedModel> function = factory.get();
            Map<BakedModel, BakedModel> swapped = new IdentityHashMap<>();
            for (BlockState state : block.getStateDefinition().getPossibleStates())
                event.getModels().computeIfPresent(BlockModelShaper.stateToModelLocation(state), (location, model) -> swapped.computeIfAbsent(model, function::apply));
        });
    }

    private CreateClient() {}
}
