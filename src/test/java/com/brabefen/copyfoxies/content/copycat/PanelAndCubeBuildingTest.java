/*
 * Runs each adjustable panel and cube block through a full life in a game world, then checks its
 * shapes and how it behaves under rotation, mirroring and Create structure transforms. Each Case
 * row lists the clicks and the property changes they must cause: place from the block below, grow
 * in place, grow from the stone to the north, shrink with a sneaking wrench, then wrench until the
 * block is air. Along the way the test tracks how many items the held stack keeps. Hits are given
 * in P's local coordinates whichever block is clicked, and with() turns "name=value" strings into
 * states, so expectations read as changes to the previous state. Shape tests compare boxes in
 * sixteenths through pixels().
 */
package com.brabefen.copyfoxies.content.copycat;

import static net.minecraft.core.Direction.EAST;
import static net.minecraft.core.Direction.NORTH;
import static net.minecraft.core.Direction.SOUTH;
import static net.minecraft.core.Direction.UP;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brabefen.copyfoxies.CopyFoxBlocks;
import com.brabefen.copyfoxies.content.copycat.common.CopyFoxBoxParts;
import com.brabefen.copyfoxies.content.copycat.corner_variable_cube.CopyFoxCornerVariableCubeBlock;
import com.copycatsplus.copycats.foundation.copycat.multistate.IMultiStateCopycatBlockEntity;
import com.copycatsplus.copycats.foundation.copycat.multistate.MultiStateCopycatBlock;
import com.simibubi.create.AllItems;
import com.simibubi.create.api.schematic.requirement.SpecialBlockItemRequirement;
import com.simibubi.create.content.contraptions.StructureTransform;
import com.simibubi.create.content.schematics.requirement.ItemRequirement;

import java.util.List;
import java.util.stream.Stream;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.BooleanOp;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.MethodSource;

import standin.host.Game;

class PanelAndCubeBuildingTest {
    /**
     * The block's position; tests put stone at P.below() and P.north() to click from.
     */
    static final BlockPos P = new BlockPos(2, 65, -3);

    /** A click on a face at a point given in P's local coordinates. */
    record Hit(Direction face, double x, double y, double z) {}

    /** Place from the block below, grow in place, grow from a neighbour, shrink, then wrench until the block is gone. */
    record Case(MultiStateCopycatBlock block, Hit place, String placed, Hit inPlace, String grown, Hit neighbour, String grownFromNeighbour,
                Hit shrink, String shrunk, List<Hit> toEmpty) {
        /**
         * JUnit names each parameterized run with this string, which is the block's name.
         */
        @Override public String toString() { return block.toString(); }
    }

    static Hit h(Direction face, double x, double y, double z) { return new Hit(face, x, y, z); }

    /**
     * Each row gives the block, then a hit and its expected property changes for placing, growing
     * in place, growing from the north neighbour and shrinking, and finally the hits that wrench
     * the block away. For the dual half layer, a click on the top of the block below at (.5, 0,
     * .5) places facing=down with lower_layers=1. Later, a click on the south face of the north
     * stone at (.5, .25, 0) raises lower_layers to 2.
     */
    static Stream<Case> cases() {
        return Stream.of(
                new Case(CopyFoxBlocks.COPYFOX_DUAL_HALF_LAYER.get(), h(UP, .5, 0, .5), "facing=down,lower_layers=1", h(UP, .5, .5, .5), "upper_layers=1",
                        h(SOUTH, .5, .25, 0), "lower_layers=2", h(EAST, 1, .25, .5), "lower_layers=1", List.of(h(UP, .5, 1, .5), h(EAST, 1, .25, .5))),
                new Case(CopyFoxBlocks.COPYFOX_DUAL_HALF_COLUMN.get(), h(UP, .9, 0, .6), "facing=down,upper_layers=1,upper_height=1", h(UP, .75, .125, .5),
                        "upper_height=2", h(SOUTH, .75, .05, 0), "upper_layers=2", h(UP, .75, .25, .5), "upper_height=1", List.of(h(UP, .75, .125, .5))),
                new Case(CopyFoxBlocks.COPYFOX_CENTERED_HALF_PANEL.get(), h(UP, .5, 0, .7), "facing=up,rotated=true,positive_layers=1", h(UP, .5, .5625, .75),
                        "positive_layers=2", h(UP, .5, 0, .25), "negative_layers=1", h(EAST, 1, .5, .75), "positive_layers=1",
                        List.of(h(UP, .5, .5625, .75), h(EAST, 1, .5, .25))),
                new Case(CopyFoxBlocks.COPYFOX_QUARTER_PANEL.get(), h(UP, .25, 0, .75), "quadrant_neg_pos=1", h(UP, .25, .25, .75), "quadrant_neg_pos=2",
                        h(SOUTH, .75, .1, 0), "quadrant_pos_neg=1", h(UP, .25, .5, .75), "quadrant_neg_pos=1", List.of(h(UP, .25, .25, .75), h(UP, .75, .25, .25))),
                new Case(CopyFoxBlocks.COPYFOX_THREE_BAND_PANEL.get(), h(UP, .6, 0, .9), "rotated=true", h(UP, .5, .125, .5), "center_height=2",
                        h(SOUTH, .5, .05, 0), "side_height=2", h(UP, .5, .25, .1), "side_height=1",
                        List.of(h(UP, .5, .25, .5), h(UP, .5, .25, .5), h(UP, .5, .125, .1))),
                new Case(CopyFoxBlocks.COPYFOX_CORNER_VARIABLE_CUBE.get(), h(UP, .7, 0, .2), "corner_x_pos=true", h(UP, .9, .125, .1), "y_layers=2",
                        h(SOUTH, .9, .1, 0), "z_layers=2", h(UP, .9, .25, .1), "y_layers=1", List.of(h(SOUTH, .9, .1, .25), h(SOUTH, .9, .1, .125))),
                new Case(CopyFoxBlocks.COPYFOX_CENTER_VARIABLE_CUBE.get(), h(UP, .9, 0, .5), "axis=z,u_pos=true", h(UP, .9375, .125, .5), "v_len=2",
                        h(SOUTH, .9375, .0625, 0), "thickness=2", h(UP, .9375, .25, .5), "v_len=1",
                        List.of(h(NORTH, .9375, .0625, .25), h(NORTH, .9375, .0625, .375))));
    }

    @ParameterizedTest
    @MethodSource("cases")
    void eachBlockIsPlacedGrownAndShrunk(Case c) {
        Game game = Game.start();
        // Flag 3 is Block.UPDATE_ALL: neighbours and clients are both updated.
        game.level.setBlock(P.below(), Blocks.STONE.defaultBlockState(), 3);
        game.level.setBlock(P.north(), Blocks.STONE.defaultBlockState(), 3);
        game.player.setXRot(60); // looks down and south: the centered half panel faces up, split along Z
        // Eight items are held, and this same stack object is checked at the end.
        ItemStack stack = Game.hold(game.player, new ItemStack(c.block(), 8));

        // place hits face UP, so the first click lands on the top face of P.below().
        assertTrue(useFromNeighbour(game, c.place()).consumesAction());
        // Each expect call also checks the items left in hand: 7 after placing, still 7 after
        // growing in place, and 6 after growing from the neighbour.
        BlockState state = expect(game, with(c.block().defaultBlockState(), c.placed()), 7);
        assertTrue(use(game, c.inPlace()).consumesAction());
        state = expect(game, with(state, c.grown()), 7);
        assertTrue(useFromNeighbour(game, c.neighbour()).consumesAction());
        state = expect(game, with(state, c.grownFromNeighbour()), 6);
        // For a schematic, the block in this grown state asks for one of its own item, consumed.
        ItemRequirement required = ((SpecialBlockItemRequirement) c.block()).getRequiredItems(state, game.level.getBlockEntity(P));
        assertEquals(List.of(ItemRequirement.ItemUseType.CONSUME, c.block().asItem(), 1),
                List.of(required.getUsage(), required.getRequiredItems().get(0).getItem(), required.getRequiredItems().get(0).getCount()));

        // Shrinking must succeed, and the hand still holds 6 afterwards.
        assertEquals(InteractionResult.SUCCESS, wrench(game, c.shrink()));
        expect(game, with(state, c.shrunk()), 6);
        // The toEmpty hits are wrenched in order; their results go unchecked, and only the final
        // air is asserted.
        for (Hit hit : c.toEmpty()) wrench(game, hit);
        assertTrue(game.level.getBlockState(P).isAir());
        // By the end the held stack is back to 7.
        assertEquals(7, stack.getCount());
        // The last sound played must be the item pickup sound.
        assertEquals(SoundEvents.ITEM_PICKUP, game.level.playedSounds.get(game.level.playedSounds.size() - 1).sound());
    }

    @Test
    void shapesAreTheUnionOfEachStatesPartBoxes() {
        Game.start();
        for (MultiStateCopycatBlock block : cases().map(Case::block).toList()) {
            for (BlockState state : block.getStateDefinition().getPossibleStates()) {
                // Builds the union of every part's boxes as CopyFoxBoxParts.boxesFor reports them
                // for this state.
                VoxelShape parts = Shapes.empty();
                for (String part : block.storageProperties())
                    for (AABB box : ((CopyFoxBoxParts) block).boxesFor(state, part)) parts = Shapes.or(parts, Shapes.create(box));
                // A non-empty NOT_SAME join would mean some volume lies in the shape but not in
                // the parts, or the other way round, so the shape must equal the union exactly.
                assertFalse(Shapes.joinIsNotEmpty(shape(state), parts, BooleanOp.NOT_SAME), state::toString);
            }
        }
        // In sixteenths, three lower layers of the default state fill x and y from 5 to 11 and z
        // from 0 to 8.
        assertEquals(new AABB(5, 5, 0, 11, 11, 8), pixels(shape(with(CopyFoxBlocks.COPYFOX_DUAL_HALF_LAYER.getDefaultState(), "lower_layers=3"))));
        // A y-axis cube two thick, with u_len 3 on the positive side and v_len 8, spans x 10 to
        // 16, y 4 to 12 and the full z.
        assertEquals(new AABB(10, 4, 0, 16, 12, 16), pixels(shape(with(CopyFoxBlocks.COPYFOX_CENTER_VARIABLE_CUBE.getDefaultState(),
                "axis=y,thickness=2,u_len=3,u_pos=true,v_len=8"))));
    }

    @Test
    void cubesTurnAndMirrorTheirBoxAboutTheCentre() {
        Game.start();
        BlockState state = with(CopyFoxBlocks.COPYFOX_CENTER_VARIABLE_CUBE.getDefaultState(), "axis=x,thickness=2,u_pos=true,u_len=3,v_len=5");
        // This x-axis example spans x 4 to 12, y 10 to 16 and z 0 to 10.
        assertEquals(new AABB(4, 10, 0, 12, 16, 10), pixels(shape(state)));
        BlockState turned = state.rotate(Rotation.CLOCKWISE_90);
        // A clockwise quarter turn moves the x axis to z and swaps the lengths: u_len 3 becomes
        // v_len 3 and v_len 5 becomes u_len 5, with both sides positive.
        assertEquals(with(state, "axis=z,u_pos=true,u_len=5,v_pos=true,v_len=3"), turned);
        assertEquals(new AABB(6, 10, 4, 16, 16, 12), pixels(shape(turned)));
        // Mirroring left to right changes only v_pos.
        assertEquals(with(state, "v_pos=true"), state.mirror(Mirror.LEFT_RIGHT));

        // Both cubes: the transformed state's box is the old box turned or mirrored about the block's centre.
        for (MultiStateCopycatBlock block : List.of(CopyFoxBlocks.COPYFOX_CENTER_VARIABLE_CUBE.get(), CopyFoxBlocks.COPYFOX_CORNER_VARIABLE_CUBE.get()))
            for (StructureTransform transform : transforms())
                for (BlockState before : spread(block)) {
                    AABB box = shape(before).bounds();
                    // Both corners go through the transform without offset. The AABB constructor
                    // sorts each coordinate, so corners that swap order still make a valid box.
                    AABB expected = new AABB(transform.applyWithoutOffset(box.getMinPosition()), transform.applyWithoutOffset(box.getMaxPosition()));
                    // Compared in sixteenths, so only the bounds have to match, not the full
                    // shape.
                    assertEquals(pixels(expected), pixels(shape(block.transform(before, transform)).bounds()), () -> before + " " + transform.rotationAxis);
                }
    }

    @Test
    void fourTurnsAndTwoMirrorsGiveBackTheState() {
        Game.start();
        for (MultiStateCopycatBlock block : cases().map(Case::block).toList()) {
            for (BlockState state : spread(block)) {
                // A corner piece spanning a whole axis has no side on it: its flag comes back false.
                if (block instanceof CopyFoxCornerVariableCubeBlock && state.toString().contains("layers=8")) continue;
                // 90 + 90 + 180 degrees make a full turn.
                assertEquals(state, state.rotate(Rotation.CLOCKWISE_90).rotate(Rotation.CLOCKWISE_90).rotate(Rotation.CLOCKWISE_180));
                assertEquals(state, state.mirror(Mirror.LEFT_RIGHT).mirror(Mirror.LEFT_RIGHT));
                for (StructureTransform transform : transforms()) {
                    BlockState turned = state;
                    // Four quarter turns bring the state back, and so do four mirrors, since each
                    // pair of mirrors cancels.
                    for (int i = 0; i < 4; i++) turned = block.transform(turned, transform);
                    assertEquals(state, turned, () -> state + " " + transform.rotationAxis + " " + transform.mirror);
                }
            }
        }
    }

    @Test
    void structureTransformMovesMaterialsWithTheirParts() {
        Game game = Game.start();
        MultiStateCopycatBlock panel = CopyFoxBlocks.COPYFOX_QUARTER_PANEL.get(), column = CopyFoxBlocks.COPYFOX_DUAL_HALF_COLUMN.get();
        // neg_pos has two layers and pos_pos one.
        game.level.setBlock(P, with(panel.defaultBlockState(), "quadrant_neg_pos=2,quadrant_pos_pos=1"), 3);
        Game.hold(game.player, new ItemStack(Blocks.STONE, 2));
        // Stone goes on neg_pos.
        use(game, h(UP, .25, .5, .75));
        // A clockwise quarter turn about Y maps (x, z) to (-z, x). The minus-x plus-z quadrant
        // moves to minus-x minus-z, and plus-x plus-z moves to minus-x plus-z, so neg_pos with its
        // stone becomes neg_neg and pos_pos becomes neg_pos.
        Game.transform(game.level, P, new StructureTransform(BlockPos.ZERO, Direction.Axis.Y, Rotation.CLOCKWISE_90, Mirror.NONE));
        assertEquals(with(panel.defaultBlockState(), "quadrant_neg_neg=2,quadrant_neg_pos=1"), game.level.getBlockState(P));
        // After the turn, only neg_neg holds a material.
        assertEquals(List.of("quadrant_neg_neg"), materialParts(game));

        game.level.setBlock(P, with(column.defaultBlockState(), "facing=down,lower_layers=2,lower_height=1"), 3);
        // Stone goes on the column's lower part.
        use(game, h(UP, .25, .125, .5));
        // Mirroring front to back swaps the column's lower and upper parts, and the stone follows
        // its part to upper_layers.
        Game.transform(game.level, P, new StructureTransform(BlockPos.ZERO, Direction.Axis.Y, Rotation.NONE, Mirror.FRONT_BACK));
        assertEquals(with(column.defaultBlockState(), "facing=down,upper_layers=2,upper_height=1"), game.level.getBlockState(P));
        assertEquals(List.of("upper_layers"), materialParts(game));
    }

    @Test
    void creativeUsesNoItemsAndFullOrBareAxesRefuse() {
        Game game = Game.start();
        game.level.setBlock(P.below(), Blocks.STONE.defaultBlockState(), 3);
        game.level.setBlock(P.north(), Blocks.STONE.defaultBlockState(), 3);
        // Creative mode, so placing and growing take no items.
        game.player.getAbilities().instabuild = true;
        MultiStateCopycatBlock cube = CopyFoxBlocks.COPYFOX_CORNER_VARIABLE_CUBE.get();
        Game.hold(game.player, new ItemStack(cube, 1));
        // Places a corner piece from below, then grows it along z from the north stone.
        useFromNeighbour(game, h(UP, .2, 0, .2));
        useFromNeighbour(game, h(SOUTH, .2, .2, 0));
        // The single held item is still there after both uses.
        expect(game, with(cube.defaultBlockState(), "z_layers=2"), 1);

        game.level.setBlock(P, with(cube.defaultBlockState(), "z_layers=8"), 3);
        // A z axis already at 8 layers refuses to grow and returns FAIL.
        assertEquals(InteractionResult.FAIL, useFromNeighbour(game, h(SOUTH, .2, .2, 0)));
        // In the full-z state, the wrench returns PASS instead of shrinking anything.
        assertEquals(InteractionResult.PASS, wrench(game, h(UP, .2, .125, .2)));
        game.level.setBlock(P, cube.defaultBlockState(), 3);
        // On the default state, the wrench removes the block entirely.
        wrench(game, h(UP, .2, .125, .2));
        assertTrue(game.level.getBlockState(P).isAir());
        // The inventory holds exactly one cube item afterwards.
        assertEquals(1, game.player.getInventory().countItem(cube.asItem()));
    }

    static List<StructureTransform> transforms() {
        // Quarter turns about each of the three axes, plus the two mirrors with no turn: five
        // transforms in all.
        return Stream.concat(Stream.of(Direction.Axis.values()).map(axis -> new StructureTransform(BlockPos.ZERO, axis, Rotation.CLOCKWISE_90, Mirror.NONE)),
                Stream.of(Mirror.LEFT_RIGHT, Mirror.FRONT_BACK).map(mirror -> new StructureTransform(BlockPos.ZERO, Direction.Axis.Y, Rotation.NONE, mirror))).toList();
    }

    /** About 600 of the block's states, spread evenly over all of them. */
    static List<BlockState> spread(MultiStateCopycatBlock block) {
        List<BlockState> states = block.getStateDefinition().getPossibleStates();
        // Keeps every n-th state, with n = 1 + size / 600. For example, 1,500 states give n = 3
        // and keep 500, while fewer than 600 states give n = 1 and keep them all.
        return java.util.stream.IntStream.range(0, states.size()).filter(i -> i % (1 + states.size() / 600) == 0).mapToObj(states::get).toList();
    }

    static InteractionResult use(Game game, Hit hit) { return use(game, P, hit); }

    /** Clicks the face of P's neighbour that touches P. */
    static InteractionResult useFromNeighbour(Game game, Hit hit) { return use(game, P.relative(hit.face().getOpposite()), hit); }

    static InteractionResult use(Game game, BlockPos clicked, Hit hit) {
        // Hit coordinates are offsets from P, even when the clicked block is a neighbour.
        return Game.useItemOn(game.player, clicked, hit.face(), new Vec3(P.getX() + hit.x(), P.getY() + hit.y(), P.getZ() + hit.z()));
    }

    /** Sneak-uses a wrench from the last hotbar slot, then selects the first slot again. */
    static InteractionResult wrench(Game game, Hit hit) {
        game.player.getInventory().setItem(8, new ItemStack(AllItems.WRENCH.get()));
        game.player.getInventory().selected = 8;
        game.player.setShiftKeyDown(true);
        InteractionResult result = use(game, hit);
        game.player.setShiftKeyDown(false);
        game.player.getInventory().selected = 0;
        return result;
    }

    static BlockState expect(Game game, BlockState expected, int itemsLeft) {
        // Checks the state at P and the count of whatever is in the main hand at that moment.
        assertEquals(expected, game.level.getBlockState(P));
        assertEquals(itemsLeft, game.player.getMainHandItem().getCount());
        return expected;
    }

    static List<String> materialParts(Game game) {
        var storage = ((IMultiStateCopycatBlockEntity) game.level.getBlockEntity(P)).getMaterialItemStorage();
        // Lists the parts with a custom material, in the storage's own property order.
        return storage.getAllProperties().stream().filter(storage::hasCustomMaterial).toList();
    }

    /**
     * No level is passed, so the shape must follow from the state alone.
     */
    static VoxelShape shape(BlockState state) { return state.getShape(null, P, CollisionContext.empty()); }

    static AABB pixels(VoxelShape shape) { return pixels(shape.bounds()); }

    /**
     * Converts block units to sixteenths.
     */
    static AABB pixels(AABB box) { return new AABB(box.minX * 16, box.minY * 16, box.minZ * 16, box.maxX * 16, box.maxY * 16, box.maxZ * 16); }

    static BlockState with(BlockState state, String values) {
        for (String pair : values.split(",")) {
            String[] nameValue = pair.split("=");
            // An unknown property name gives no property, and an unknown value makes orElseThrow
            // throw, so a typo in an expectation string fails the test instead of being skipped.
            state = set(state, state.getBlock().getStateDefinition().getProperty(nameValue[0]), nameValue[1]);
        }
        return state;
    }

    static <T extends Comparable<T>> BlockState set(BlockState state, Property<T> property, String value) {
        return state.setValue(property, property.getValue(value).orElseThrow());
    }
}
