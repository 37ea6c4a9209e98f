/*
 * Wraps the block models of connected-texture and copycat blocks that CopyFoxCTModel.external
 * accepts. When such a block sits beside a block that CopyFoxSurface.supports, its quads are
 * rebuilt per position from connected-texture patches. wrapModels swaps the map entries.
 * getModelData builds one mesh per render type and stores it in the model data under MESH, and
 * getQuads serves that mesh. Whenever the rebuild cannot finish, the original data is returned
 * unchanged, so the block renders exactly as the unwrapped model would.
 */
package com.brabefen.copyfoxies.client;

import com.copycatsplus.copycats.foundation.copycat.model.FilteredBlockAndTintGetter;
import com.copycatsplus.copycats.foundation.copycat.model.ScaledBlockAndTintGetter;
import com.copycatsplus.copycats.foundation.copycat.model.assembly.neoforge.CopycatRenderContextNeoForge;
import com.copycatsplus.copycats.foundation.copycat.model.neoforge.CopycatModelNeoForge;
import com.copycatsplus.copycats.foundation.copycat.multistate.MultiStateTextureAtlasSprite;
import com.simibubi.create.foundation.block.connected.CTModel;
import com.brabefen.copyfoxies.content.copycat.common.CopyFoxSurface;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.BlockAndTintGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ModelEvent;
import net.neoforged.neoforge.client.model.BakedModelWrapper;
import net.neoforged.neoforge.client.model.data.ModelData;
import net.neoforged.neoforge.client.model.data.ModelProperty;

@EventBusSubscriber(modid = "copyfoxies", value = Dist.CLIENT, bus = EventBusSubscriber.Bus.MOD)
public final class ExternalCTModel extends BakedModelWrapper<BakedModel> {
    /**
     * This maps render type to finished quads; the null key holds the quads for requests that give
     * no render type. It is present only after a completed rebuild.
     */
    private static final ModelProperty<Map<RenderType, List<BakedQuad>>> MESH = new ModelProperty<>();

    private ExternalCTModel(BakedModel original) {
        super(original);
    }

    /**
     * This gives package-level access to the wrapped model.
     */
    BakedModel delegate() {
        return originalModel;
    }

    /**
     * Running at lowest priority, this handler sees the map after handlers at normal priority,
     * including the item model replacements, have run.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void wrapModels(ModelEvent.ModifyBakingResult event) {
        // Many block-state ids share one baked model instance. The identity map wraps each
        // distinct model once, so two variants that point at the same CTModel share one
        // ExternalCTModel.
        Map<BakedModel, ExternalCTModel> wrappers = new IdentityHashMap<>();
        event.getModels().replaceAll((id, model) -> {
            // Item models, and models that are neither CTModel nor CopycatModelNeoForge, are left
            // untouched.
            if (id.variant().equals("inventory")
                    || (!(model instanceof CTModel))
                            && !(model instanceof CopycatModelNeoForge))
                return model;
            // Only the default state decides whether to wrap; the actual state is checked again in
            // getModelData.
            var block = BuiltInRegistries.BLOCK.get(id.id());
            return CopyFoxCTModel.external(block.defaultBlockState())
                    ? wrappers.computeIfAbsent(model, ExternalCTModel::new)
                    : model;
        });
    }

    @Override
    public ModelData getModelData(BlockAndTintGetter level, BlockPos pos, BlockState state, ModelData input) {
        // The original data is computed first so that every early exit can return it unchanged.
        var superData = originalModel.getModelData(level, pos, state, input);
        // Requests made through the copycat library's filtered or scaled level views get the
        // original data.
        if (!CopyFoxCTModel.external(state)
                || level instanceof FilteredBlockAndTintGetter
                || level instanceof ScaledBlockAndTintGetter)
            return superData;
        // Only rebuild the mesh when a neighbouring block can connect to this one
        boolean hasSupport = false;
        // The loop checks all six neighbours and stops at the first supported one.
        for (var dir : Direction.values())
            if (CopyFoxSurface.supports(level.getBlockState(pos.relative(dir)))) {
                hasSupport = true;
                break;
            }
        if (!hasSupport)
            return superData;

        List<CopyFoxCTModel.Part> parts = CopyFoxCTModel.externalParts(level, pos, state);
        boolean copycat = originalModel instanceof CopycatModelNeoForge;
        // For copycat models, the data is split per slot from the wrapped data; otherwise the
        // whole data is filed under a single key.
        Map<String, ModelData> inheritedData = copycat
                ? CopycatModelNeoForge.getWrappedData(superData)
                : Map.of("", superData);
        // If no part's material is a CTModel, there is nothing to patch.
        if (parts.isEmpty()
                || parts.stream().noneMatch(part -> CopyFoxCTModel.materialModel(part.material()) instanceof CTModel))
            return superData;

        List<CopyFoxCTModel.Patch> patches = CopyFoxCTModel.patches(
                level,
                pos,
                state,
                parts,
                inheritedData);
        // For non-copycat models, a patch is kept only if it is marked exactCull or if standard
        // face culling would draw its texture face against that neighbour.
        if (!copycat)
            patches = patches.stream()
                    .filter(patch -> patch.exactCull()
                            || Block.shouldRenderFace(
                                    state,
                                    level,
                                    pos,
                                    patch.face().textureFace(),
                                    pos.relative(patch.face().textureFace())))
                    .toList();

        var meshes = new HashMap<RenderType, List<BakedQuad>>();
        // The seed comes from the position, so each rebuild at the same position makes the same
        // random choices.
        var random = RandomSource.create(state.getSeed(pos));
        var passes = new ArrayList<>(originalModel.getRenderTypes(state, random, superData).asList());
        // A null pass is added so that callers who ask without a render type also get a mesh.
        passes.add(null);
        for (var pass : passes) {
            var mesh = new ArrayList<BakedQuad>();
            // Slots whose material is not connected-textured keep their original quads
            var retained = new HashSet<String>();
            for (var part : parts) {
                var material = CopyFoxCTModel.materialModel(part.material());
                if (!(material instanceof CTModel)) {
                    retained.add(part.slot());
                    continue;
                }
                var materialData = inheritedData.getOrDefault(part.slot(), ModelData.EMPTY);
                // A material is skipped in any render type it does not use; the null pass never
                // skips it.
                if (pass != null && !material.getRenderTypes(part.material(), random, materialData).contains(pass))
                    continue;
                // If a patched material already yields side-less quads, the whole rebuild is
                // abandoned and the original data is kept.
                if (!material.getQuads(part.material(), null, random, materialData, pass).isEmpty())
                    return superData;
                var patchSet = patches.stream().filter(p -> p.slot().equals(part.slot())).toList();
                List<CopycatRenderContextNeoForge.CopycatBakedQuad> baked = CopyFoxCTModel.bake(
                        patchSet,
                        part.slot(),
                        part.material(),
                        material,
                        random,
                        superData,
                        pass);
                // A null result from bake also abandons the whole rebuild.
                if (baked == null)
                    return superData;
                for (var quad : baked)
                    mesh.add(copycat ? quad.toBakedQuad() : quad);
            }
            // Original quads are kept only when their sprite belongs to a retained slot. Quads of
            // patched slots are dropped, and if no slot is retained, no original quads are kept at
            // all.
            if (!retained.isEmpty())
                for (var quad : originalModel.getQuads(state, null, random, superData, pass))
                    if (quad.getSprite() instanceof MultiStateTextureAtlasSprite sprite
                            && retained.contains(sprite.getProperty()))
                        mesh.add(quad);
            meshes.put(pass, List.copyOf(mesh));
        }
        // derive keeps every original property and adds MESH, so the wrapped model can still read
        // its own data.
        return superData.derive().with(MESH, meshes).build();
    }

    @Override
    public List<BakedQuad> getQuads(
            BlockState state,
            Direction side,
            RandomSource rand,
            ModelData data,
            RenderType renderType) {
        // When a mesh is present, all quads come back in the null-side list. Side-specific
        // requests, and render types with no entry in the map, return empty.
        var mesh = data.get(MESH);
        return mesh == null
                ? originalModel.getQuads(state, side, rand, data, renderType)
                : side == null ? mesh.getOrDefault(renderType, List.of()) : List.of();
    }
}
