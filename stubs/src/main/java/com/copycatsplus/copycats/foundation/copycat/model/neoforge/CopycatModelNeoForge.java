// Stand-in for Copycats+'s CopycatModelNeoForge: a multi-state copycat's block model. getModelData gathers each part's
// material (the copycat base for a part without one), the material model's own data as the part sees the level (its
// neighbours when the part's connected textures are on, nothing otherwise) and which block faces its neighbours hide
// for it. The quads are every part laid out by the model core from its material's quads, all in the unculled list:
// the model leaves out a part's quads on a hidden block face itself.
package com.copycatsplus.copycats.foundation.copycat.model.neoforge;

import com.copycatsplus.copycats.foundation.copycat.model.CopycatModelCore;
import com.copycatsplus.copycats.foundation.copycat.model.ScaledBlockAndTintGetter;
import com.copycatsplus.copycats.foundation.copycat.model.assembly.neoforge.CopycatRenderContextNeoForge;
import com.copycatsplus.copycats.foundation.copycat.model.assembly.neoforge.CopycatRenderContextNeoForge.CopycatBakedQuad;
import com.copycatsplus.copycats.foundation.copycat.multistate.IMultiStateCopycatBlock;
import com.copycatsplus.copycats.foundation.copycat.multistate.IMultiStateCopycatBlockEntity;
import com.copycatsplus.copycats.foundation.copycat.multistate.MaterialItemStorage;
import com.simibubi.create.AllBlocks;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Vec3i;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.BlockAndTintGetter;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.client.ChunkRenderTypeSet;
import net.neoforged.neoforge.client.model.BakedModelWrapper;
import net.neoforged.neoforge.client.model.data.ModelData;
import net.neoforged.neoforge.client.model.data.ModelProperty;

public class CopycatModelNeoForge extends BakedModelWrapper<BakedModel> {
    /** Each part's material, as the copycat's block entity gives it. */
    public static final ModelProperty<Map<String, BlockState>> MATERIALS_PROPERTY = new ModelProperty<>();
    private static final ModelProperty<Map<String, ModelData>> WRAPPED_DATA_PROPERTY = new ModelProperty<>();
    private static final ModelProperty<Map<String, OcclusionData>> OCCLUSION_PROPERTY = new ModelProperty<>();

    protected final CopycatModelCore core;
    private final boolean itemOnly;

    /** An item-only model draws its state's parts with the copycat base, whatever the data holds. */
    public CopycatModelNeoForge(BakedModel original, CopycatModelCore core, boolean itemOnly) {
        super(original);
        this.core = core;
        this.itemOnly = itemOnly;
    }

    public static Map<String, BlockState> getMaterials(ModelData data) { return orEmpty(data.get(MATERIALS_PROPERTY)); }
    public static Map<String, ModelData> getWrappedData(ModelData data) { return orEmpty(data.get(WRAPPED_DATA_PROPERTY)); }
    public static Map<String, OcclusionData> getOcclusion(ModelData data) { return orEmpty(data.get(OCCLUSION_PROPERTY)); }

    private static <V> Map<String, V> orEmpty(Map<String, V> map) { return map == null ? Map.of() : map; }

    @Override
    public ModelData getModelData(BlockAndTintGetter level, BlockPos pos, BlockState state, ModelData blockEntityData) {
        return gatherModelData(ModelData.builder(), level, pos, state, blockEntityData).build();
    }

    public ModelData.Builder gatherModelData(ModelData.Builder builder, BlockAndTintGetter world, BlockPos pos, BlockState state, ModelData entityData) {
        Map<String, BlockState> materials = getMaterials(entityData);
        MaterialItemStorage storage = world.getBlockEntity(pos) instanceof IMultiStateCopycatBlockEntity be ? be.getMaterialItemStorage() : null;
        Map<Vec3i, BlockState> cells = new HashMap<>();
        if (state.getBlock() instanceof IMultiStateCopycatBlock block)
            materials.forEach((key, material) -> { if (block.partExists(state, key)) cells.put(block.getVectorFromProperty(state, key), material); });
        Map<String, ModelData> wrapped = new HashMap<>();
        Map<String, OcclusionData> occlusion = new HashMap<>();
        materials.forEach((key, material) -> {
            MaterialItemStorage.MaterialItem item = storage == null ? null : storage.getMaterialItem(key);
            BlockAndTintGetter view = item != null && item.enableCT() && state.getBlock() instanceof IMultiStateCopycatBlock block
                    ? new ScaledBlockAndTintGetter(world, pos, block.getVectorFromProperty(state, key), block.vectorScale(state), cells)
                    : new FilteredBlockAndTintGetterForge(world, p -> false);
            wrapped.put(key, CopycatModelCore.getModelOf(material).getModelData(view, pos, material, ModelData.EMPTY));
            occlusion.put(key, OcclusionData.of(material, world, pos));
        });
        return builder.with(MATERIALS_PROPERTY, materials).with(WRAPPED_DATA_PROPERTY, wrapped).with(OCCLUSION_PROPERTY, occlusion);
    }

    @Override
    public List<BakedQuad> getQuads(BlockState state, Direction side, RandomSource rand) { return getQuads(state, side, rand, ModelData.EMPTY, null); }

    @Override
    public List<BakedQuad> getQuads(BlockState state, Direction side, RandomSource rand, ModelData data, RenderType renderType) {
        return side != null ? List.of() : getQuads(state, rand, data, renderType).stream().map(CopycatBakedQuad::toBakedQuad).toList();
    }

    /** Every part's quads for one render type (null: all), without those on block faces its neighbours hide. */
    protected List<CopycatBakedQuad> getQuads(BlockState state, RandomSource rand, ModelData data, RenderType type) {
        List<CopycatBakedQuad> quads = new ArrayList<>();
        materials(state, data).forEach((key, material) -> {
            BakedModel model = CopycatModelCore.getModelOf(material);
            ModelData materialData = getWrappedData(data).getOrDefault(key, ModelData.EMPTY);
            if (type != null && !model.getRenderTypes(material, rand, materialData).contains(type)) return;
            List<BakedQuad> source = new ArrayList<>(model.getQuads(material, null, rand, materialData, type));
            for (Direction face : Direction.values()) source.addAll(model.getQuads(material, face, rand, materialData, type));
            CopycatRenderContextNeoForge context = new CopycatRenderContextNeoForge(source, key);
            core.emitCopycatQuads(key, state, context, material);
            OcclusionData hidden = getOcclusion(data).get(key);
            for (CopycatBakedQuad quad : context.quads())
                if (hidden == null || quad.cullFace == null || !hidden.isOccluded(quad.cullFace)) quads.add(quad);
        });
        return quads;
    }

    @Override
    public ChunkRenderTypeSet getRenderTypes(BlockState state, RandomSource rand, ModelData data) {
        List<ChunkRenderTypeSet> types = new ArrayList<>();
        materials(state, data).forEach((key, material) ->
                types.add(CopycatModelCore.getModelOf(material).getRenderTypes(material, rand, getWrappedData(data).getOrDefault(key, ModelData.EMPTY))));
        return ChunkRenderTypeSet.union(types);
    }

    /** The material of every part of the state's block, the copycat base where the data names none. */
    private Map<String, BlockState> materials(BlockState state, ModelData data) {
        Map<String, BlockState> materials = new TreeMap<>(itemOnly ? Map.of() : getMaterials(data));
        if (state != null && state.getBlock() instanceof IMultiStateCopycatBlock block)
            for (String key : block.storageProperties()) materials.putIfAbsent(key, AllBlocks.COPYCAT_BASE.getDefaultState());
        return materials;
    }

    /** The block faces a part's neighbours hide for its material, a bit per Direction ordinal. */
    public record OcclusionData(int mask) {
        static OcclusionData of(BlockState material, BlockGetter level, BlockPos pos) {
            int mask = 0;
            for (Direction face : Direction.values())
                if (!Block.shouldRenderFace(material, level, pos, face, pos.relative(face))) mask |= 1 << face.ordinal();
            return new OcclusionData(mask);
        }

        public boolean isOccluded(Direction face) { return (mask & 1 << face.ordinal()) != 0; }
    }
}
