// Stand-in for Copycats+'s CopycatModelCore: a block's geometry, laid out per part from its state.
package com.copycatsplus.copycats.foundation.copycat.model;

import com.copycatsplus.copycats.foundation.copycat.model.assembly.CopycatRenderContext;
import com.copycatsplus.copycats.foundation.copycat.model.neoforge.CopycatModelNeoForge;
import com.copycatsplus.copycats.foundation.copycat.multistate.IMultiStateCopycatBlock;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.block.BlockModelShaper;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

public abstract class CopycatModelCore {
    public abstract void registerModels(List<ModelEntry> entries);

    public abstract void emitCopycatQuads(String key, BlockState state, CopycatRenderContext context, BlockState material);

    /** One entry for the block: every state's model goes through this core. */
    protected void registerForMultiState(List<ModelEntry> entries, IMultiStateCopycatBlock block, boolean itemOnly) {
        entries.add(new ModelEntry((Block) block, itemOnly));
    }

    /** The baked model of a block state: how a material looks. */
    public static BakedModel getModelOf(BlockState state) {
        return Minecraft.getInstance().getModelManager().getModel(BlockModelShaper.stateToModelLocation(state));
    }

    /** A copycat model around the original, its parts laid out by the core. */
    public static BakedModel createModel(BakedModel original, CopycatModelCore core) { return new CopycatModelNeoForge(original, core, false); }

    public record ModelEntry(Block block, boolean itemOnly) {}
}
