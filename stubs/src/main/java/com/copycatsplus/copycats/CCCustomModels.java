// Stand-in for Copycats+'s CCCustomModels: a hook for a copycat block's onRegister that gives its models a copycat
// model built on the core (through Create's model swapper).
package com.copycatsplus.copycats;

import com.copycatsplus.copycats.foundation.copycat.model.CopycatModelCore;
import com.simibubi.create.foundation.data.CreateRegistrate;
import com.tterrag.registrate.util.nullness.NonNullConsumer;

import java.util.function.Supplier;

import net.minecraft.world.level.block.Block;

public final class CCCustomModels {
    public static NonNullConsumer<? super Block> createBlockModel(Supplier<CopycatModelCore> core) {
        return CreateRegistrate.blockModel(() -> original -> CopycatModelCore.createModel(original, core.get()));
    }

    private CCCustomModels() {}
}
