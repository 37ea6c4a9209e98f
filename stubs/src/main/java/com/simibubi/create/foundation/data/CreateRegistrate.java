// Stand-in for Create's CreateRegistrate: Registrate for a Create add-on.
package com.simibubi.create.foundation.data;

import com.simibubi.create.CreateClient;
import com.tterrag.registrate.AbstractRegistrate;
import com.tterrag.registrate.util.nullness.NonNullConsumer;
import com.tterrag.registrate.util.nullness.NonNullFunction;

import java.util.function.Supplier;

import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.world.level.block.Block;

public class CreateRegistrate extends AbstractRegistrate<CreateRegistrate> {
    protected CreateRegistrate(String modid) { super(modid); }

    public static CreateRegistrate create(String modid) { return new CreateRegistrate(modid); }

    /** A hook for a block's onRegister: on a client, the block's baked models are swapped for what the function makes of them. */
    public static <T extends Block> NonNullConsumer<? super T> blockModel(Supplier<NonNullFunction<BakedModel, ? extends BakedModel>> func) {
        return block -> CreateClient.registerBlockModel(block, func);
    }
}
