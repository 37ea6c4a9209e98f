// Stand-in for NeoForge's BakedModelWrapper: a model that hands everything it does not override to the model it wraps.
package net.neoforged.neoforge.client.model;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.List;

import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.block.model.ItemTransforms;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockAndTintGetter;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.client.ChunkRenderTypeSet;
import net.neoforged.neoforge.client.model.data.ModelData;

/**
 * Forwards only the methods below, unlike NeoForge's BakedModelWrapper, which also forwards
 * ambient occlusion, gui-3d, block light, particle icon, overrides and item render types to the
 * wrapped model.
 */
public abstract class BakedModelWrapper<T extends BakedModel> implements BakedModel {
    protected final T originalModel;

    public BakedModelWrapper(T originalModel) { this.originalModel = originalModel; }

    @Override public List<BakedQuad> getQuads(BlockState state, Direction side, RandomSource rand) { return originalModel.getQuads(state, side, rand); }

    @Override public List<BakedQuad> getQuads(BlockState state, Direction side, RandomSource rand, ModelData data, RenderType renderType) {
        return originalModel.getQuads(state, side, rand, data, renderType);
    }

    @Override public ModelData getModelData(BlockAndTintGetter level, BlockPos pos, BlockState state, ModelData modelData) {
        return originalModel.getModelData(level, pos, state, modelData);
    }

    @Override public ChunkRenderTypeSet getRenderTypes(BlockState state, RandomSource rand, ModelData data) { return originalModel.getRenderTypes(state, rand, data); }
    @Override public ItemTransforms getTransforms() { return originalModel.getTransforms(); }
    @Override public boolean isCustomRenderer() { return originalModel.isCustomRenderer(); }

    @Override public BakedModel applyTransform(ItemDisplayContext transformType, PoseStack poseStack, boolean applyLeftHandTransform) {
        return originalModel.applyTransform(transformType, poseStack, applyLeftHandTransform);
    }

    @Override public List<BakedModel> getRenderPasses(ItemStack itemStack, boolean fabulous) { return originalModel.getRenderPasses(itemStack, fabulous); }
}
