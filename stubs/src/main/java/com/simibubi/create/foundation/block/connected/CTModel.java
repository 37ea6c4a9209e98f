// Stand-in for Create's CTModel: a block model with connected textures, whose look depends on its neighbours, the
// diagonal ones too. In a level, each face shows one tile of the block's connected sheet (16 by 16 tiles): the tile
// whose index has a bit set for each of the face's four in-plane neighbours, in Direction order, that is the same
// block, and from bit 16 on one for each corner, pair of those neighbours in order, where both are the same block and
// the block diagonally between them is not.
package com.simibubi.create.foundation.block.connected;

import com.simibubi.create.foundation.model.BakedQuadHelper;

import java.util.List;
import java.util.stream.Stream;

import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.BlockAndTintGetter;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.client.model.BakedModelWrapper;
import net.neoforged.neoforge.client.model.data.ModelData;
import net.neoforged.neoforge.client.model.data.ModelProperty;

public class CTModel extends BakedModelWrapper<BakedModel> {
    /** The tile index of each face, by Direction ordinal. */
    private static final ModelProperty<int[]> TILES = new ModelProperty<>();

    private final TextureAtlasSprite sheet;

    public CTModel(BakedModel original, TextureAtlasSprite sheet) {
        super(original);
        this.sheet = sheet;
    }

    @Override
    public ModelData getModelData(BlockAndTintGetter level, BlockPos pos, BlockState state, ModelData data) {
        int[] tiles = new int[6];
        for (Direction face : Direction.values()) {
            List<Direction> sides = Stream.of(Direction.values()).filter(side -> side.getAxis() != face.getAxis()).toList();
            for (int i = 0; i < 4; i++)
                if (level.getBlockState(pos.relative(sides.get(i))).getBlock() == state.getBlock()) tiles[face.ordinal()] |= 1 << i;
            int bit = 16;
            for (int i = 0; i < 4; i++)
                for (int j = i + 1; j < 4; j++) {
                    if (sides.get(i).getAxis() == sides.get(j).getAxis()) continue;
                    boolean edges = (tiles[face.ordinal()] >> i & 1) == 1 && (tiles[face.ordinal()] >> j & 1) == 1;
                    if (edges && level.getBlockState(pos.relative(sides.get(i)).relative(sides.get(j))).getBlock() != state.getBlock()) tiles[face.ordinal()] |= bit;
                    bit <<= 1;
                }
        }
        return originalModel.getModelData(level, pos, state, data).derive().with(TILES, tiles).build();
    }

    /** Without data from a level (an item, say) the faces keep their own texture. */
    @Override
    public List<BakedQuad> getQuads(BlockState state, Direction side, RandomSource rand, ModelData data, RenderType renderType) {
        List<BakedQuad> quads = super.getQuads(state, side, rand, data, renderType);
        int[] tiles = data.get(TILES);
        return tiles == null ? quads : quads.stream().map(quad -> connect(quad, tiles[quad.getDirection().ordinal()])).toList();
    }

    /** The quad with its texture moved from its own sprite to the same place on a tile of the sheet. */
    private BakedQuad connect(BakedQuad quad, int tile) {
        int[] vertices = quad.getVertices().clone();
        TextureAtlasSprite own = quad.getSprite();
        for (int i = 0; i < 4; i++) {
            float u = (BakedQuadHelper.getU(vertices, i) - own.getU0()) / (own.getU1() - own.getU0());
            float v = (BakedQuadHelper.getV(vertices, i) - own.getV0()) / (own.getV1() - own.getV0());
            BakedQuadHelper.setU(vertices, i, sheet.getU((tile % 16 + u) / 16));
            BakedQuadHelper.setV(vertices, i, sheet.getV((tile / 16 + v) / 16));
        }
        return new BakedQuad(vertices, quad.getTintIndex(), quad.getDirection(), sheet, quad.isShade());
    }
}
