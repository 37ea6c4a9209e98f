/*
 * Renders the mod's copycat blocks through their baked models in a client game and checks the
 * resulting quads: where each part sits, which texture it uses, what gets culled, how connected
 * textures pick their tiles, and how the item models look. place() sets a block and fills in its
 * part materials, and quads() asks the model for its quads the way the renderer does. byPart,
 * bounds, facing, drawnWith and tiles then narrow and measure that list. Registries and models are
 * loaded once for the whole class, before any test runs.
 */
package com.brabefen.copyfoxies.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brabefen.copyfoxies.CopyFoxBlocks;
import com.brabefen.copyfoxies.content.copycat.dual_half_layer.CopyFoxDualHalfLayerBlock;
import com.brabefen.copyfoxies.content.copycat.variable_slope.CopyFoxVariableSlopeBlock;
import com.copycatsplus.copycats.foundation.copycat.model.CopycatModelCore;
import com.copycatsplus.copycats.foundation.copycat.multistate.MaterialItemStorage.MaterialItem;
import com.copycatsplus.copycats.foundation.copycat.multistate.MultiStateCopycatBlockEntity;
import com.copycatsplus.copycats.foundation.copycat.multistate.MultiStateTextureAtlasSprite;
import com.simibubi.create.AllBlocks;
import com.simibubi.create.foundation.model.BakedQuadHelper;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.client.resources.model.ModelResourceLocation;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.neoforge.client.model.data.ModelData;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.host.Game;
import standin.host.ModLoader;

class CopyFoxModelTest {
    /**
     * The block position every test builds at; neighbours are reached through below(), west() and
     * east().
     */
    static final BlockPos POS = new BlockPos(0, 64, 0);
    /**
     * Boxes in block units (0 to 1) that the two parts of layers() must span exactly.
     */
    static final AABB LOWER = new AABB(0, 0, 0, 1, .5, 1), UPPER = new AABB(.25, .5, .25, .75, 1, .75);

    /** Facing down: the lower part a full half slab (LOWER), the upper one an 8-pixel cube centred on it (UPPER). */
    static BlockState layers() {
        return CopyFoxBlocks.COPYFOX_DUAL_HALF_LAYER.getDefaultState().setValue(CopyFoxDualHalfLayerBlock.FACING, Direction.DOWN)
                .setValue(CopyFoxDualHalfLayerBlock.LOWER_LAYERS, 8).setValue(CopyFoxDualHalfLayerBlock.UPPER_LAYERS, 4);
    }

    /**
     * Runs once before all the tests, so the registries, model manager and block atlas used by
     * every helper are already populated.
     */
    @BeforeAll
    static void load() { ModLoader.load(Dist.CLIENT); }

    static Game place(BlockState state, Map<String, BlockState> materials) { return place(Game.start(), POS, state, materials); }

    /**
     * Sets the state on the game's level and then casts its block entity to the multi-state kind,
     * so the state must belong to a multi-state copycat block. Parts not named in materials keep
     * no custom material.
     */
    static Game place(Game game, BlockPos pos, BlockState state, Map<String, BlockState> materials) {
        game.level.setBlock(pos, state, Block.UPDATE_ALL);
        var storage = ((MultiStateCopycatBlockEntity) game.level.getBlockEntity(pos)).getMaterialItemStorage();
        // Each named part gets the given block state as its material, that block's item as the
        // consumed stack, and true as the last argument.
        materials.forEach((part, material) -> storage.setMaterialItem(part, new MaterialItem(material, new ItemStack(material.getBlock().asItem()), true)));
        return game;
    }

    /** The block's model quads at a position of the client's level, as the renderer asks for them. */
    static List<BakedQuad> quads(Game game, BlockPos pos) {
        // Reads from the client's level, not from game.level, which is where place() writes.
        BlockState state = game.client.level.getBlockState(pos);
        BakedModel model = CopycatModelCore.getModelOf(state);
        var be = game.client.level.getBlockEntity(pos);
        // Starts from the block entity's model data, or EMPTY when the position has no block
        // entity, and lets the model extend it as the renderer would.
        ModelData data = model.getModelData(game.client.level, pos, state, be == null ? ModelData.EMPTY : be.getModelData());
        // No quad may carry a cull face: a query for any single side must come back empty. Culling
        // therefore shows up only as quads missing from the null-side list.
        for (Direction side : Direction.values()) assertEquals(List.of(), model.getQuads(state, side, RandomSource.create(0), data, null));
        // A fixed seed keeps any random choice inside the model the same from one call to the
        // next.
        return model.getQuads(state, null, RandomSource.create(0), data, null);
    }

    static List<ResourceLocation> copyFoxBlocks() {
        return BuiltInRegistries.BLOCK.keySet().stream().filter(id -> id.getNamespace().equals("copyfoxies")).toList();
    }

    static Map<String, List<BakedQuad>> byPart(List<BakedQuad> quads) {
        // Each quad's sprite must be a MultiStateTextureAtlasSprite whose property names the part
        // it belongs to; a plain sprite throws a ClassCastException here.
        return quads.stream().collect(Collectors.groupingBy(q -> ((MultiStateTextureAtlasSprite) q.getSprite()).getProperty()));
    }

    static AABB bounds(List<BakedQuad> quads) {
        // Builds the box spanning every vertex of every quad, and throws on an empty list, so a
        // part with no quads fails the test at this point. A single flat quad gives a flat box;
        // for example, LOWER's top face alone spans y from .5 to .5.
        return quads.stream().flatMap(q -> List.of(0, 1, 2, 3).stream().map(i -> BakedQuadHelper.getXYZ(q.getVertices(), i)))
                .map(p -> new AABB(p, p)).reduce(AABB::minmax).orElseThrow();
    }

    static TextureAtlasSprite sprite(String texture) {
        return Minecraft.getInstance().getModelManager().getAtlas(TextureAtlas.LOCATION_BLOCKS).getSprite(ResourceLocation.parse(texture));
    }

    static boolean drawnWith(List<BakedQuad> quads, String texture) {
        TextureAtlasSprite sprite = sprite(texture);
        // Compares only the U0 and V0 corner of each sprite, so a wrapping sprite counts as the
        // same texture when it sits at the same atlas spot. An empty list passes, because allMatch
        // is true when there are no elements.
        return quads.stream().allMatch(q -> q.getSprite().getU0() == sprite.getU0() && q.getSprite().getV0() == sprite.getV0());
    }

    /** Which of a connected sheet's 16 by 16 tiles the quads show (the tile under each one's centre). */
    static Set<Integer> tiles(List<BakedQuad> quads) {
        return quads.stream().map(quad -> {
            TextureAtlasSprite sheet = quad.getSprite();
            double u = 0, v = 0;
            for (int i = 0; i < 4; i++) {
                u += BakedQuadHelper.getU(quad.getVertices(), i) / 4;
                v += BakedQuadHelper.getV(quad.getVertices(), i) / 4;
            }
            // The average of the four vertex UVs gives the quad's centre. The centre is made
            // relative to the sheet, scaled to 16 cells on each axis and read as row * 16 +
            // column. For example, a centre 78% across and 3% down gives column 12 and row 0,
            // which is tile 12.
            return (int) ((v - sheet.getV0()) / (sheet.getV1() - sheet.getV0()) * 16) * 16 + (int) ((u - sheet.getU0()) / (sheet.getU1() - sheet.getU0()) * 16);
        }).collect(Collectors.toSet());
    }

    static List<BakedQuad> facing(List<BakedQuad> quads, Direction face, Predicate<Vec3> where) {
        // Keeps the quads facing the given direction whose own centre passes the predicate, which
        // lets callers pick the upper or lower half of a face.
        return quads.stream().filter(q -> q.getDirection() == face && where.test(bounds(List.of(q)).getCenter())).toList();
    }

    @Test
    void blockModelLaysOutEachPartWithItsMaterial() {
        Game game = place(layers(), Map.of("lower_layers", Blocks.STONE.defaultBlockState(), "upper_layers", Blocks.OAK_PLANKS.defaultBlockState()));
        // Stone under POS, so the lower part's bottom face gets culled.
        game.level.setBlock(POS.below(), Blocks.STONE.defaultBlockState(), Block.UPDATE_ALL);
        // The model is chosen from the state alone, before any block entity or material is
        // consulted.
        assertInstanceOf(CopyFoxCTModel.class, CopycatModelCore.getModelOf(layers()));
        var parts = byPart(quads(game, POS));
        // Each part's quads must fill its box exactly and use only that part's own material
        // texture.
        assertEquals(LOWER, bounds(parts.get("lower_layers")));
        assertTrue(drawnWith(parts.get("lower_layers"), "minecraft:block/stone"));
        assertEquals(UPPER, bounds(parts.get("upper_layers")));
        assertTrue(drawnWith(parts.get("upper_layers"), "minecraft:block/oak_planks"));
        // the stone below hides the lower part's bottom; nothing hides the upper part's faces
        assertEquals(List.of(Direction.UP, Direction.NORTH, Direction.SOUTH, Direction.WEST, Direction.EAST), parts.get("lower_layers").stream().map(BakedQuad::getDirection).toList());
        // All six faces of the upper cube, since none of them touches a full neighbour.
        assertEquals(6, parts.get("upper_layers").size());

        ((MultiStateCopycatBlockEntity) game.level.getBlockEntity(POS)).getMaterialItemStorage().setMaterialItem("upper_layers", MaterialItem.EMPTY);
        // Once its material is removed, the part falls back to Create's copycat base texture.
        assertTrue(drawnWith(byPart(quads(game, POS)).get("upper_layers"), "create:block/copycat_base"));
        // Every possible state of every block in the mod's namespace must use CopyFoxCTModel.
        for (ResourceLocation id : copyFoxBlocks())
            for (BlockState state : BuiltInRegistries.BLOCK.get(id).getStateDefinition().getPossibleStates())
                assertInstanceOf(CopyFoxCTModel.class, CopycatModelCore.getModelOf(state), state::toString);
    }

    @Test
    void piecesAreCutMovedAndSloped() {
        // the upper cube shows the material's texture cut to its 8 pixels
        var upper = byPart(quads(place(layers(), Map.of()), POS)).get("upper_layers");
        // The first north-facing quad of the upper part, which has no material and so uses the
        // base sprite.
        BakedQuad north = facing(upper, Direction.NORTH, p -> true).getFirst();
        TextureAtlasSprite base = sprite("create:block/copycat_base");
        float[] us = {BakedQuadHelper.getU(north.getVertices(), 0), BakedQuadHelper.getU(north.getVertices(), 2)};
        // Half the base sprite's U width, matching the 8 of 16 pixels the cube spans: the texture
        // is cut down, not squeezed.
        assertEquals((base.getU1() - base.getU0()) / 2, Math.abs(us[0] - us[1]), 1e-6);

        // a slope 8 pixels thick, 16 pixels wide at x = 0 and 0 at x = 16: a wedge
        BlockState slope = CopyFoxBlocks.COPYFOX_VARIABLE_SLOPE.getDefaultState().setValue(CopyFoxVariableSlopeBlock.FACE, Direction.UP)
                .setValue(CopyFoxVariableSlopeBlock.FACING, Direction.NORTH).setValue(CopyFoxVariableSlopeBlock.THICKNESS, 4)
                .setValue(CopyFoxVariableSlopeBlock.BOTTOM_WIDTH, 8).setValue(CopyFoxVariableSlopeBlock.TOP_WIDTH, 0);
        // Only the thickness part carries a material.
        var wedge = quads(place(slope, Map.of("thickness", Blocks.STONE.defaultBlockState())), POS);
        // The wedge keeps its full footprint and half height even though one edge narrows to
        // nothing.
        assertEquals(new AABB(0, 0, 0, 1, .5, 1), bounds(wedge));
        assertEquals(List.of(), facing(wedge, Direction.EAST, p -> true), "the east face has no width left");
        BakedQuad top = facing(wedge, Direction.UP, p -> true).getFirst();
        TextureAtlasSprite stone = sprite("minecraft:block/stone");
        // Each vertex of the top face must lie on or below the diagonal z = 1 - x (the point (0.5,
        // y, 0.5) lies exactly on it). Each vertex's V must also equal the stone sprite's V at
        // that vertex's z, within 1e-6 for float rounding.
        for (int i = 0; i < 4; i++) {
            Vec3 p = BakedQuadHelper.getXYZ(top.getVertices(), i);
            assertTrue(p.z <= 1 - p.x + 1e-6, p::toString);
            assertEquals(stone.getV((float) p.z), BakedQuadHelper.getV(top.getVertices(), i), 1e-6, "the texture stays in place on the cut top");
        }
        // Only the slanted face is more than 0.9 across in both x and z and over 0.4 tall, and
        // exactly one such quad must exist.
        assertEquals(1, wedge.stream().map(q -> bounds(List.of(q))).filter(b -> b.getXsize() > .9 && b.getYsize() > .4 && b.getZsize() > .9).count(), "one slanted side");
    }

    @Test
    void casingPartConnectsWithACasingNeighbour() {
        BlockState casing = AllBlocks.ANDESITE_CASING.getDefaultState();
        // Two facing-down layer blocks side by side, at POS.west() and at POS, each with andesite
        // casing on its lower part.
        Game game = place(place(layers(), Map.of("lower_layers", casing)), POS.west(), layers(), Map.of("lower_layers", casing));
        // A full casing block just east of POS.
        game.level.setBlock(POS.east(), casing, Block.UPDATE_ALL);
        var lower = byPart(quads(game, POS)).get("lower_layers");
        // With casing as its material, the lower part switches to the connected casing sheet.
        assertTrue(drawnWith(lower, "create:block/andesite_casing_connected"));
        // a south face's neighbours in Direction order are down, up, west, east: bits 4 and 8 are the casing part to
        // the west and the casing to the east
        assertEquals(Set.of(12), tiles(facing(lower, Direction.SOUTH, p -> true)));
        assertEquals(List.of(), facing(lower, Direction.EAST, p -> true), "the casing hides the face against it");

        // the casing connects back where the part touches it, and is the plain sheet's tile 0 above it
        assertInstanceOf(ExternalCTModel.class, CopycatModelCore.getModelOf(casing));
        assertInstanceOf(ExternalCTModel.class, CopycatModelCore.getModelOf(AllBlocks.FRAMED_GLASS.getDefaultState()));
        assertNotEquals(ExternalCTModel.class, CopycatModelCore.getModelOf(Blocks.STONE.defaultBlockState()).getClass());
        var neighbour = quads(game, POS.east());
        // The lower half of the casing's south face, beside the part at POS, connects west (tile
        // 4). Its upper half has nothing beside it at that height and shows tile 0.
        assertEquals(Set.of(4), tiles(facing(neighbour, Direction.SOUTH, p -> p.y < .5)));
        assertEquals(Set.of(0), tiles(facing(neighbour, Direction.SOUTH, p -> p.y > .5)));
        // Only the upper half of the casing's west face remains; the lower half touches the part's
        // east face and is culled.
        assertEquals(new AABB(0, .5, 0, 0, 1, 1), bounds(facing(neighbour, Direction.WEST, p -> true)));

        game.level.setBlock(POS.east(), Blocks.STONE.defaultBlockState(), Block.UPDATE_ALL);
        // With stone in place of the east casing, the east bit drops out and only the west
        // connection is left (tile 4).
        assertEquals(Set.of(4), tiles(facing(byPart(quads(game, POS)).get("lower_layers"), Direction.SOUTH, p -> true)));

        // a corner shows where both its edges connect and the diagonal doesn't (bit 16: down and west), unless a casing
        // part covers the diagonal's face there
        game.level.setBlock(POS.below(), casing, Block.UPDATE_ALL);
        // Casing below adds bit 1, and the down-west diagonal without a connection adds 16: 1 + 4
        // + 16 = 21.
        assertEquals(Set.of(1 + 4 + 16), tiles(facing(byPart(quads(game, POS)).get("lower_layers"), Direction.SOUTH, p -> true)));
        // A facing-up layer block with casing on its lower part, placed below and to the west of
        // POS.
        place(game, POS.below().west(), layers().setValue(CopyFoxDualHalfLayerBlock.FACING, Direction.UP), Map.of("lower_layers", casing));
        // With that diagonal face covered, the 16 drops out and only 1 + 4 = 5 remains.
        assertEquals(Set.of(1 + 4), tiles(facing(byPart(quads(game, POS)).get("lower_layers"), Direction.SOUTH, p -> true)));
    }

    @Test
    void itemModelsShowTheirRepresentativeState() {
        var models = Minecraft.getInstance().getModelManager();
        // Exactly eleven blocks in the namespace.
        assertEquals(11, copyFoxBlocks().size());
        for (ResourceLocation id : copyFoxBlocks())
            assertInstanceOf(CopyFoxRepresentativeItemModel.class, models.getModel(ModelResourceLocation.inventory(id)), id::toString);
        BakedModel item = models.getModel(ModelResourceLocation.inventory(CopyFoxBlocks.COPYFOX_DUAL_HALF_LAYER.getId()));
        // Item models take no block state, so the quads come from a null state and a null side.
        List<BakedQuad> quads = item.getQuads(null, null, RandomSource.create(0));
        var parts = byPart(quads);
        // The dual half layer item shows the same LOWER and UPPER boxes that layers() has in the
        // world.
        assertEquals(LOWER, bounds(parts.get("lower_layers")));
        assertEquals(UPPER, bounds(parts.get("upper_layers")));
        // An item has no block entity and so no material, which leaves every quad on the copycat
        // base texture.
        assertTrue(drawnWith(quads, "create:block/copycat_base"));
        // Item quads carry no cull face either.
        assertEquals(List.of(), item.getQuads(null, Direction.UP, RandomSource.create(0)));
        // The GUI transform turns the item 30 degrees about x and 225 degrees about y.
        assertEquals(new Vec3(30, 225, 0), item.getTransforms().getTransform(ItemDisplayContext.GUI).rotation());
    }
}
