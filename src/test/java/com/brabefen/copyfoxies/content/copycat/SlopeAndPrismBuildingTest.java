/*
 * Tests for the copycat slope and prism blocks, driven through a Game harness with a stone support
 * block. A block is placed in clicks: a sneak-click on the support's top starts, then three plain
 * clicks give the first point, the second point and the side to keep. The held stack's custom data
 * holds the clicks in progress until the block is placed. Further tests check the wrench's grow,
 * flip and shrink, the sneaking client's preview outlines, cancelling, structure transforms
 * against sampled exact shapes, and the schematic cost. Each test begins with start(), which
 * places the support and clears the outliner that shown() reads.
 */
package com.brabefen.copyfoxies.content.copycat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brabefen.copyfoxies.CopyFoxies;
import com.brabefen.copyfoxies.content.copycat.centered_variable_slope.CopyFoxCenteredVariableSlopeBlock;
import com.brabefen.copyfoxies.content.copycat.edge_cut_centered_prism.CopyFoxEdgeCutCenteredPrismBlock;
import com.brabefen.copyfoxies.content.copycat.edge_cut_prism.CopyFoxEdgeCutPrismBlock;
import com.brabefen.copyfoxies.content.copycat.variable_slope.CopyFoxVariableSlopeBlock;
import com.copycatsplus.copycats.foundation.copycat.multistate.MultiStateCopycatBlock;
import com.simibubi.create.AllItems;
import com.simibubi.create.api.schematic.requirement.SpecialBlockItemRequirement;
import com.simibubi.create.content.contraptions.StructureTransform;
import com.simibubi.create.content.schematics.requirement.ItemRequirement;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import net.createmod.catnip.outliner.Outliner;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

import standin.host.Game;

class SlopeAndPrismBuildingTest {
    /**
     * SUPPORT is the stone block all clicks land on; ABOVE is where a block placed on its top ends
     * up, and EAST is where a plain click on its east face puts one.
     */
    static final BlockPos SUPPORT = new BlockPos(-2, 64, -3), ABOVE = SUPPORT.above(), EAST = SUPPORT.east();
    /** On the support's east face, above and north of its centre; then the middle of the outer face of a block placed there. */
    static final Vec3 ON_EAST = new Vec3(SUPPORT.getX() + 1, SUPPORT.getY() + .8, SUPPORT.getZ() + .3);
    static final Vec3 EAST_MIDDLE = Vec3.atCenterOf(EAST).add(.5, 0, 0);

    @ParameterizedTest
    @ValueSource(strings = {"copyfox_variable_slope", "copyfox_centered_variable_slope"})
    void slopeIsPlacedInClicksOrPlainlyThenGrownAndShrunk(String id) {
        Game game = start();
        ItemStack stack = Game.hold(game.player, new ItemStack(block(id), 4));
        // From a quarter along the north edge to three quarters along the south edge, keeping the east side:
        // 6/8 wide at the north end and 2/8 at the south end, measured from the east.
        placeInClicks(game.player, top(.25, .02), top(.75, .98), top(.9, .5));
        BlockState placed = game.level.getBlockState(ABOVE);
        // The north end is 6/8 wide and the south end 2/8, both measured from the east, so
        // bottom_width=6 and top_width=2.
        assertEquals("[face=UP,facing=EAST,thickness=1,top_width=2,bottom_width=6]", properties(placed));
        // Worked check: at the north end the block covers x from .25 to 1, so (.9, .1) is in and
        // (.1, .1) is out; at the south end it covers only x from .75, so (.9, .9) is in and (.3,
        // .9) is out.
        assertTrue(covers(placed, .9, .1) && covers(placed, .9, .9) && !covers(placed, .1, .1) && !covers(placed, .3, .9));
        // Placing the block clears the clicks in progress from the stack.
        assertNull(stack.get(DataComponents.CUSTOM_DATA));
        assertEquals(placed.getSoundType().getPlaceSound(), game.level.playedSounds.get(0).sound());

        // A plain, non-sneaking click places at once with the default profile: thickness 1 and
        // both widths 1.
        use(game.player, SUPPORT, Direction.EAST, ON_EAST, false);
        assertEquals("[face=EAST,facing=UP,thickness=1,top_width=1,bottom_width=1]", properties(game.level.getBlockState(EAST)));
        // The shape is as wide as the slope, 2/16 down from the top; a click by the south end of that edge widens the end.
        assertEquals(.125, game.level.getBlockState(EAST).getShape(game.level, EAST).bounds().getYsize());
        // The hit is at z .97, the south end of the top edge, so only top_width rises, from 1 to
        // 2.
        use(game.player, EAST, Direction.EAST, new Vec3(EAST.getX() + .0625, EAST.getY() + .875, EAST.getZ() + .97), false);
        assertTrue(properties(game.level.getBlockState(EAST)).contains("thickness=1,top_width=2"));
        // A plain click in the middle of the outer face grows the block to thickness 2, which
        // growShrinkAndBreak checks, and it then reaches a quarter block out from the support.
        use(game.player, EAST, Direction.EAST, EAST_MIDDLE, false);
        assertEquals(.25, game.level.getBlockState(EAST).getShape(game.level, EAST).bounds().getXsize());
        growShrinkAndBreak(game, block(id));
    }

    @ParameterizedTest
    @ValueSource(strings = {"copyfox_edge_cut_prism", "copyfox_edge_cut_centered_prism"})
    void prismIsPlacedInClicksOrPlainlyThenGrownFlippedAndShrunk(String id) {
        Game game = start();
        ItemStack stack = Game.hold(game.player, new ItemStack(block(id), 4));
        // A cut from a quarter along the north edge to halfway down the west edge, keeping the side away from the
        // north-west corner; placed through the block item, which uses one.
        placeInClicks(game.player, top(.25, .02), top(.02, .5), top(.9, .9));
        BlockState placed = game.level.getBlockState(ABOVE);
        // The cut starts on the north edge and ends on the west edge, which sets corner, u_point
        // and v_point; keeping the side opposite the corner gives positive_side=false.
        assertEquals("[facing=UP,corner=0,u_point=2,v_point=4,positive_side=false,thickness=1]", properties(placed));
        // The north-west corner at (.05, .05) lies inside the cut-off triangle, while (.5, .1)
        // lies east of the cut's start and (.9, .9) is in the far corner, so both are covered.
        assertTrue(covers(placed, .9, .9) && covers(placed, .5, .1) && !covers(placed, .05, .05));
        assertNull(stack.get(DataComponents.CUSTOM_DATA));
        // Four items less the one placed leaves three.
        assertEquals(3, stack.getCount());

        use(game.player, SUPPORT, Direction.EAST, ON_EAST, false);
        assertEquals("[facing=EAST,corner=0,u_point=1,v_point=1,positive_side=false,thickness=1]", properties(game.level.getBlockState(EAST)));
        // A plain click on the outer face grows the prism to thickness 2.
        use(game.player, EAST, Direction.EAST, EAST_MIDDLE, false);
        Game.hold(game.player, new ItemStack(AllItems.WRENCH.get()));
        // The same plain click, now with the wrench, flips the kept side.
        use(game.player, EAST, Direction.EAST, EAST_MIDDLE, false);
        assertTrue(properties(game.level.getBlockState(EAST)).contains("positive_side=true"));
        growShrinkAndBreak(game, block(id));
    }

    @Test
    void slipsFoundByPlacingAndWrenchingStayMended() {
        Game game = start();
        // A slope placed in clicks uses one item and takes the off-hand material, as a plain click does.
        ItemStack stack = Game.hold(game.player, new ItemStack(block("copyfox_centered_variable_slope"), 4));
        game.player.setItemInHand(InteractionHand.OFF_HAND, new ItemStack(Blocks.STONE));
        placeInClicks(game.player, top(.25, .02), top(.75, .98), top(.9, .5));
        // Four items less the one placed leaves three.
        assertEquals(3, stack.getCount());
        assertTrue(game.player.getOffhandItem().isEmpty());
        // A cut along the face's east edge keeps the clicked side, the whole face.
        Game.hold(game.player, new ItemStack(block("copyfox_variable_slope"), 4));
        // ABOVE is emptied so that the next placement lands there again.
        game.level.removeBlock(ABOVE, false);
        placeInClicks(game.player, top(.96, .02), top(.98, .9), top(.4, .5));
        // Keeping the side at x .4, the side away from the east edge, fills the whole face, so
        // both widths are 8.
        assertEquals("[face=UP,facing=WEST,thickness=1,top_width=8,bottom_width=8]", properties(game.level.getBlockState(ABOVE)));

        // A prism placed with one click keeps the clicked side in each quarter.
        for (String id : List.of("copyfox_edge_cut_prism", "copyfox_edge_cut_centered_prism"))
            for (double[] at : new double[][] {{.3, .2}, {.7, .15}, {.85, .8}, {.1, .65}}) {
                Game.hold(game.player, new ItemStack(block(id)));
                game.level.removeBlock(ABOVE, false);
                // Without sneaking, one click places the prism at once instead of starting the
                // clicks.
                use(game.player, SUPPORT, Direction.UP, top(at[0], at[1]), false);
                assertTrue(covers(game.level.getBlockState(ABOVE), at[0], at[1]), id + " " + at[0] + " " + at[1]);
            }

        // A sneak-wrench on a part's own inner face takes from that part.
        game.level.setBlock(PanelAndCubeBuildingTest.P, with(block("copyfox_quarter_panel"), "facing=west,quadrant_neg_pos=4,quadrant_pos_neg=2"), Block.UPDATE_ALL);
        PanelAndCubeBuildingTest.wrench(game, PanelAndCubeBuildingTest.h(Direction.UP, .5, .5, .8));
        PanelAndCubeBuildingTest.wrench(game, PanelAndCubeBuildingTest.h(Direction.SOUTH, .5, .75, .5));
        // The two sneak-wrenches lower quadrant_neg_pos from 4 to 3 and quadrant_pos_neg from 2 to
        // 1.
        assertEquals(with(block("copyfox_quarter_panel"), "facing=west,quadrant_neg_pos=3,quadrant_pos_neg=1"), game.level.getBlockState(PanelAndCubeBuildingTest.P));
        game.level.setBlock(PanelAndCubeBuildingTest.P, with(block("copyfox_three_band_panel"), "facing=north,rotated=true,side_height=2,center_height=3"), Block.UPDATE_ALL);
        PanelAndCubeBuildingTest.wrench(game, PanelAndCubeBuildingTest.h(Direction.DOWN, .5, .25, .6875));
        // Only center_height drops, from 3 to 2; side_height stays at 2.
        assertEquals(with(block("copyfox_three_band_panel"), "facing=north,rotated=true,side_height=2,center_height=2"), game.level.getBlockState(PanelAndCubeBuildingTest.P));
    }

    private static BlockState with(Block block, String values) {
        return PanelAndCubeBuildingTest.with(block.defaultBlockState(), values);
    }

    /** The block on the support's east face was grown once: sneak-wrench it back, then off into the inventory. */
    private static void growShrinkAndBreak(Game game, Block block) {
        // The block at EAST must have been grown once by the caller before this runs.
        assertTrue(properties(game.level.getBlockState(EAST)).contains("thickness=2"));
        Game.hold(game.player, new ItemStack(AllItems.WRENCH.get()));
        // A sneak-wrench on the outer face shrinks the block from thickness 2 back to 1.
        use(game.player, EAST, Direction.EAST, EAST_MIDDLE, true);
        assertTrue(properties(game.level.getBlockState(EAST)).contains("thickness=1"));
        // At thickness 1 a sneak-wrench breaks the block instead of shrinking it further.
        use(game.player, EAST, Direction.EAST, EAST_MIDDLE, true);
        assertTrue(game.level.getBlockState(EAST).isAir());
        // The broken block comes back as exactly one item.
        assertEquals(1, game.player.getInventory().countItem(block.asItem()));
    }

    @ParameterizedTest
    @ValueSource(strings = {"copyfox_variable_slope", "copyfox_edge_cut_prism", "copyfox_edge_cut_centered_prism"})
    void previewShowsTheClicksWhileSneakingWithTheItemSelected(String id) {
        Game game = start();
        // The preview runs on the client, so the clicks here come from the client player.
        Player player = game.client.player;
        Game.hold(player, new ItemStack(block(id)));
        use(player, SUPPORT, Direction.UP, top(.5, .5), true);
        hover(game, top(.25, .02));
        Map<String, Outliner.Outline> shown = shown(player);
        // After the start click and a hover, exactly three outlines are shown: the face, the
        // target block and the snapped first point.
        assertEquals(Set.of("face", "target", "first_point"), shown.keySet());
        assertEquals(new AABB(ABOVE), shown.get("target").box());
        assertFalse(shown.get("face").params().lineNormals);
        // The hover at z .02 shows a first point on the north edge, at z 0.
        assertAt(top(.25, 0), shown.get("first_point").box().getCenter());

        // Sneaking clicks on the support go on; a slope's cut ends on the opposite edge, a prism's on an adjacent one.
        boolean prism = id.contains("prism");
        use(player, SUPPORT, Direction.UP, top(.25, .02), true);
        // The second point must be on an adjacent edge for a prism and on the opposite edge for a
        // slope.
        use(player, SUPPORT, Direction.UP, prism ? top(.02, .5) : top(.75, .98), true);
        hover(game, top(.9, .5));
        Outliner.Outline cut = shown(player).get("cut");
        assertAt(top(.25, 0), cut.start());
        // The cut is drawn between the two points snapped to their edges: (.25, 0) to (0, .5) for
        // a prism, (.25, 0) to (.75, 1) for a slope.
        assertAt(prism ? top(0, .5) : top(.75, 1), cut.end());
        assertEquals(0xFF6B6B, cut.params().color);
        assertFalse(cut.params().lineNormals);
        assertEquals(0xF28482, shown(player).get("side").params().color);
        hover(game, top(.05, .05));
        // Hovering at the north-west corner, on the other side of the cut, changes the side
        // outline's colour.
        assertEquals(0x80ED99, shown(player).get("side").params().color);

        player.setShiftKeyDown(false);
        game.tick();
        // Releasing sneak removes every outline on the next tick.
        assertTrue(Outliner.getInstance().getOutlines().isEmpty());
        player.setShiftKeyDown(true);
        player.getInventory().selected = 1;
        game.tick();
        // Sneaking with another hotbar slot selected also shows nothing.
        assertTrue(Outliner.getInstance().getOutlines().isEmpty());
    }

    @ParameterizedTest
    @ValueSource(strings = {"copyfox_variable_slope", "copyfox_edge_cut_prism", "copyfox_edge_cut_centered_prism"})
    void aClickOffTheSupportStartsAgainAndASneakClickOffItCancels(String id) {
        Game game = start();
        ItemStack stack = Game.hold(game.player, new ItemStack(block(id), 4));
        // A sneak-click on the top face starts the clicks and stores them in the stack's custom
        // data.
        use(game.player, SUPPORT, Direction.UP, top(.5, .5), true);
        CustomData started = stack.get(DataComponents.CUSTOM_DATA);
        use(game.player, SUPPORT, Direction.NORTH, new Vec3(SUPPORT.getX() + .5, SUPPORT.getY() + .5, SUPPORT.getZ()), false);
        // The click on the north face starts over with new data instead of adding a point to the
        // old clicks.
        assertTrue(started != null && stack.get(DataComponents.CUSTOM_DATA) != null && !started.equals(stack.get(DataComponents.CUSTOM_DATA)));
        use(game.player, SUPPORT, Direction.UP, top(.5, .5), true);
        // After the restart on the north face, a sneak-click on the top clears the custom data.
        assertNull(stack.get(DataComponents.CUSTOM_DATA));
        // Neither the top nor the north face got a block from these clicks.
        assertTrue(game.level.getBlockState(ABOVE).isAir() && game.level.getBlockState(SUPPORT.north()).isAir());
    }

    @Test
    void transformsCarryTheExactShapeAndASchematicNeedsOneItem() {
        Game.start();
        List<StructureTransform> transforms = List.of(
                new StructureTransform(BlockPos.ZERO, Direction.Axis.Y, Rotation.CLOCKWISE_90, Mirror.NONE),
                new StructureTransform(BlockPos.ZERO, Direction.Axis.Y, Rotation.CLOCKWISE_180, Mirror.NONE),
                new StructureTransform(BlockPos.ZERO, Direction.Axis.Y, Rotation.NONE, Mirror.FRONT_BACK),
                new StructureTransform(BlockPos.ZERO, Direction.Axis.X, Rotation.CLOCKWISE_90, Mirror.NONE));
        for (String id : ids()) {
            MultiStateCopycatBlock block = (MultiStateCopycatBlock) block(id);
            List<BlockState> states = block.getStateDefinition().getPossibleStates();
            int checked = 0;
            // Every 197th state is taken, to keep the test short while still spanning the state
            // list.
            for (int i = 0; i < states.size(); i += 197) {
                BlockState state = states.get(i);
                // No placement gives a slope's width side on its face axis; an empty profile has nothing to carry.
                if (exactBoxes(state).isEmpty() || axis(state, "face") != null && axis(state, "face") == axis(state, "facing")) continue;
                checked++;
                for (StructureTransform transform : transforms)
                    assertTrue(sameAfter(state, block.transform(state, transform), transform), state.toString());
            }
            // The sampling must reach more than 50 usable states for each block.
            assertTrue(checked > 50, id);
            ItemRequirement requirement = ((SpecialBlockItemRequirement) block).getRequiredItems(states.get(states.size() - 1), null);
            assertEquals(ItemRequirement.ItemUseType.CONSUME, requirement.getUsage());
            // A schematic needs one of the block's own items, and consumes it.
            assertEquals("[1 " + BuiltInRegistries.ITEM.getKey(block.asItem()) + "]", requirement.getRequiredItems().toString());
        }
    }

    static List<String> ids() {
        return List.of("copyfox_variable_slope", "copyfox_centered_variable_slope", "copyfox_edge_cut_prism", "copyfox_edge_cut_centered_prism");
    }

    private static Game start() {
        Game game = Game.start();
        game.level.setBlock(SUPPORT, Blocks.STONE.defaultBlockState(), Block.UPDATE_ALL);
        // Outlines left over from earlier tests would otherwise show up in shown() and break its
        // key checks.
        Outliner.getInstance().getOutlines().clear();
        return game;
    }

    private static Block block(String id) {
        return BuiltInRegistries.BLOCK.get(CopyFoxies.asResource(id));
    }

    /** A point on the support's top face. */
    private static Vec3 top(double x, double z) {
        // The top face is at y + 1; x and z are fractions across the block from its north-west
        // corner.
        return new Vec3(SUPPORT.getX() + x, SUPPORT.getY() + 1, SUPPORT.getZ() + z);
    }

    private static void use(Player player, BlockPos pos, Direction face, Vec3 at, boolean sneaking) {
        // Sneaking is set before the use, since placing, starting and wrenching all depend on it.
        player.setShiftKeyDown(sneaking);
        Game.useItemOn(player, pos, face, at);
    }

    /** Sneak-click the support's top to start, then click the first point, the second point and the side to keep. */
    private static void placeInClicks(Player player, Vec3 first, Vec3 second, Vec3 side) {
        // The start click goes to the centre of the top face; the three clicks that follow are not
        // sneaking.
        use(player, SUPPORT, Direction.UP, top(.5, .5), true);
        for (Vec3 at : List.of(first, second, side)) use(player, SUPPORT, Direction.UP, at, false);
    }

    /** The client player looks at a point on the support's top for a tick. */
    private static void hover(Game game, Vec3 at) {
        // The client hit result is set by hand; the tick then redraws the preview for that point.
        game.client.hitResult = new BlockHitResult(at, Direction.UP, SUPPORT, false);
        game.tick();
    }

    /** The player's preview outlines, by the part of the slot name after the player's id. */
    private static Map<String, Outliner.Outline> shown(Player player) {
        // Keys are cut down to the text after the player's UUID and an underscore, so a key ending
        // in "<uuid>_cut" becomes "cut"; two outlines with the same name would make toMap throw.
        return Outliner.getInstance().getOutlines().entrySet().stream()
                .collect(Collectors.toMap(e -> e.getKey().toString().replaceAll(".*" + player.getUUID() + "_", ""), Map.Entry::getValue));
    }

    private static void assertAt(Vec3 expected, Vec3 actual) {
        // Only x and z are compared; y is left out.
        assertEquals(expected.x, actual.x, 1e-9);
        assertEquals(expected.z, actual.z, 1e-9);
    }

    private static Direction.Axis axis(BlockState state, String name) {
        Property<?> property = state.getBlock().getStateDefinition().getProperty(name);
        // Null when the block has no such property; otherwise the property's value is taken as a
        // Direction and its axis returned.
        return property == null ? null : ((Direction) state.getValues().get(property)).getAxis();
    }

    private static String properties(BlockState state) {
        // Keeps only the bracketed property list, e.g. "[face=UP,...]", so tests compare
        // properties without the block's name.
        return state.toString().substring(state.toString().indexOf('['));
    }

    /** Whether the shape covers a column of the block. */
    private static boolean covers(BlockState state, double x, double z) {
        // Shapes are in block units from the origin, so x and z are fractions; y is ignored and
        // the box edges count as covered.
        return state.getShape(null, BlockPos.ZERO).toAabbs().stream().anyMatch(b -> b.minX <= x && x <= b.maxX && b.minZ <= z && z <= b.maxZ);
    }

    /** The old exact shape, carried by the transform, is the new one (tried at points off the sixteenths grid). */
    private static boolean sameAfter(BlockState before, BlockState after, StructureTransform transform) {
        List<AABB> old = exactBoxes(before), carried = exactBoxes(after);
        for (int x = 0; x < 16; x++)
            for (int y = 0; y < 16; y++)
                for (int z = 0; z < 16; z++) {
                    // Each sample sits off the grid, so no sample falls on a box face: cell (0, 0,
                    // 0) gives (.01875, .028125, .0375), or (.3, .45, .6) in sixteenths.
                    Vec3 point = new Vec3((x + .3) / 16, (y + .45) / 16, (z + .6) / 16);
                    // The transform acts on the point in block units; the result is scaled to
                    // sixteenths to match the boxes.
                    Vec3 moved = transform.applyWithoutOffset(point).scale(16);
                    // One sample that is inside one shape and outside the other is enough to fail.
                    if (old.stream().anyMatch(b -> b.contains(point.scale(16))) != carried.stream().anyMatch(b -> b.contains(moved)))
                        return false;
                }
        return true;
    }

    /** The state's exact pieces, in sixteenths. */
    private static List<AABB> exactBoxes(BlockState state) {
        // Each block type gives its pieces in sixteenths through its own static getPieceBounds;
        // they are turned into AABBs so that contains() can be used.
        if (state.getBlock() instanceof CopyFoxVariableSlopeBlock)
            return CopyFoxVariableSlopeBlock.getPieceBounds(state).stream().map(p -> new AABB(p.minX(), p.minY(), p.minZ(), p.maxX(), p.maxY(), p.maxZ())).toList();
        if (state.getBlock() instanceof CopyFoxCenteredVariableSlopeBlock)
            return CopyFoxCenteredVariableSlopeBlock.getPieceBounds(state).stream().map(p -> new AABB(p.minX(), p.minY(), p.minZ(), p.maxX(), p.maxY(), p.maxZ())).toList();
        if (state.getBlock() instanceof CopyFoxEdgeCutPrismBlock)
            return CopyFoxEdgeCutPrismBlock.getPieceBounds(state).stream().map(p -> new AABB(p.minX(), p.minY(), p.minZ(), p.maxX(), p.maxY(), p.maxZ())).toList();
        // Any state not matched above is read as an edge-cut centered prism.
        return CopyFoxEdgeCutCenteredPrismBlock.getPieceBounds(state).stream().map(p -> new AABB(p.minX(), p.minY(), p.minZ(), p.maxX(), p.maxY(), p.maxZ())).toList();
    }
}
