// Stand-in for Minecraft's SimpleBakedModel: a model baked from JSON: its quads by cull face, display transforms and
// the render type its JSON names.
package net.minecraft.client.resources.model;

import java.util.List;
import java.util.Map;

import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.block.model.ItemTransforms;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.client.ChunkRenderTypeSet;
import net.neoforged.neoforge.client.model.data.ModelData;

public class SimpleBakedModel implements BakedModel {
    private final List<BakedQuad> unculled;
    private final Map<Direction, List<BakedQuad>> culled;
    private final ItemTransforms transforms;
    private final ChunkRenderTypeSet renderTypes;

    public SimpleBakedModel(List<BakedQuad> unculled, Map<Direction, List<BakedQuad>> culled, ItemTransforms transforms, ChunkRenderTypeSet renderTypes) {
        this.unculled = List.copyOf(unculled);
        this.culled = Map.copyOf(culled);
        this.transforms = transforms;
        this.renderTypes = renderTypes;
    }

    @Override public List<BakedQuad> getQuads(BlockState state, Direction side, RandomSource rand) {
        return side == null ? unculled : culled.getOrDefault(side, List.of());
    }

    @Override public ItemTransforms getTransforms() { return transforms; }
    @Override public boolean isCustomRenderer() { return false; }
    /**
     * Returns the stored set whatever the state and data. NeoForge's SimpleBakedModel instead
     * falls back to the block's registered chunk render types when its JSON names none.
     */
    @Override public ChunkRenderTypeSet getRenderTypes(BlockState state, RandomSource rand, ModelData data) { return renderTypes; }
}
