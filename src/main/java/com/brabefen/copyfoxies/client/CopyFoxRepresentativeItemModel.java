/*
 * Wraps a block item's baked model so that the item shows one fixed block state's geometry, built
 * by a copycat model core, instead of the original quads. The quads are built on first request and
 * reused afterwards, whatever state, random source or model data is passed in. Transforms and all
 * other properties come from the wrapped model.
 */
package com.brabefen.copyfoxies.client;

import com.copycatsplus.copycats.foundation.copycat.model.CopycatModelCore;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.List;

import net.createmod.ponder.render.VirtualRenderHelper;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.client.model.BakedModelWrapper;
import net.neoforged.neoforge.client.model.data.ModelData;

import org.jetbrains.annotations.Nullable;

final class CopyFoxRepresentativeItemModel extends BakedModelWrapper<BakedModel> {
    private final BakedModel geometry;
    private final BlockState representativeState;
    /**
     * This stays null until the first getQuads call and then holds an immutable copy that is
     * returned as is.
     */
    private List<BakedQuad> quads;

    CopyFoxRepresentativeItemModel(
            BakedModel original,
            CopycatModelCore core,
            BlockState representativeState) {
        super(original);
        // The core-built model is used only for its quads; display transforms still come from the
        // original.
        this.geometry = CopycatModelCore.createModel(original, core);
        this.representativeState = representativeState;
    }

    @Override
    public List<BakedQuad> getQuads(
            @Nullable BlockState state,
            @Nullable Direction side,
            RandomSource rand) {
        // All quads are returned in the unculled null-side list, so side-specific requests return
        // nothing and no quad is drawn twice.
        if (side != null)
            return List.of();
        // Geometry of the representative state is baked once with a fixed seed and cached
        if (quads == null) {
            quads = List.copyOf(geometry.getQuads(
                    representativeState,
                    null,
                    RandomSource.create(42L),
                    VirtualRenderHelper.VIRTUAL_DATA,
                    null));
        }
        return quads;
    }

    @Override
    public List<BakedQuad> getQuads(
            @Nullable BlockState state,
            @Nullable Direction side,
            RandomSource rand,
            ModelData data,
            @Nullable RenderType renderType) {
        // Model data and render type are dropped, so every overload and every pass returns the
        // same cached quads.
        return getQuads(state, side, rand);
    }

    @Override
    public boolean isCustomRenderer() {
        // Returning false makes the game draw this model's quads instead of handing the item to a
        // custom renderer.
        return false;
    }

    @Override
    public BakedModel applyTransform(ItemDisplayContext transformType, PoseStack poseStack, boolean applyLeftHandTransform) {
        // The wrapped transform is applied, but this wrapper is returned rather than the original,
        // so later quad requests still reach the cached geometry.
        getTransforms().getTransform(transformType).apply(applyLeftHandTransform, poseStack);
        return this;
    }

    @Override
    public List<BakedModel> getRenderPasses(ItemStack itemStack, boolean isBlock) {
        // The item renders in a single pass through this wrapper, so the original model's own
        // passes are never used.
        return List.of(this);
    }
}
