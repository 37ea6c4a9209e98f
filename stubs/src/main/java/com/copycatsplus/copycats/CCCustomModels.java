// Stand-in for Copycats+'s CCCustomModels: remembers which model core a block's models go through.
package com.copycatsplus.copycats;

import com.copycatsplus.copycats.foundation.copycat.model.CopycatModelCore;
import com.tterrag.registrate.util.nullness.NonNullConsumer;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.world.level.block.Block;

public final class CCCustomModels {
    public static final Map<Block, Supplier<CopycatModelCore>> BLOCK_MODELS = new LinkedHashMap<>();

    public static NonNullConsumer<? super Block> createBlockModel(Supplier<CopycatModelCore> core) {
        return block -> BLOCK_MODELS.put(block, core);
    }

    private CCCustomModels() {}
}
