/*
 * Maps each supported block to a fixed list of property-cycling actions, and works out which
 * neighbouring state each action moves to. registerBuiltins fills the identity-keyed map, and
 * adapter looks blocks up in it. Each action's describe and apply both call nextState. That method
 * walks the property's values in a stable order, applies the face/facing and dual-column coupling,
 * and returns the first candidate that isValid accepts. When no candidate is valid it returns the
 * original state instance, and callers treat that as "no valid value".
 */
package com.brabefen.copyfoxies.foundation.adjustment;

import com.brabefen.copyfoxies.CopyFoxBlocks;
import com.brabefen.copyfoxies.CopyFoxies;
import com.brabefen.copyfoxies.content.copycat.dual_half_column.CopyFoxDualHalfColumnBlock;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.level.block.state.properties.Property;

public final class BlockAdjustments {

    /**
     * Keyed by Block identity and filled only by register, which throws on a second entry for the
     * same block.
     */
    private static final Map<Block, BlockAdjustmentAdapter> ADAPTERS = new IdentityHashMap<>();
    /**
     * Fixed cycling order for directions: the horizontals clockwise from NORTH, then UP, then
     * DOWN. nextState sorts direction values by their index here and planeDirections filters this
     * list, so reordering it changes both the cycle order and how facing is carried over when face
     * changes.
     */
    private static final List<Direction> DIRECTIONS = List.of(
            Direction.NORTH,
            Direction.EAST,
            Direction.SOUTH,
            Direction.WEST,
            Direction.UP,
            Direction.DOWN
    );

    private BlockAdjustments() {
    }

    /**
     * Every key gets the same prefix, e.g. "facing" becomes copyfoxies.adjust.facing; labels,
     * descriptions, direction and on/off names, and the loading and no_valid_value messages all go
     * through here.
     */
    public static Component text(String key) {
        return Component.translatable("copyfoxies.adjust." + key);
    }

    /**
     * Returns null for any block never registered; the client uses that null to decide a block
     * cannot be adjusted.
     */
    public static BlockAdjustmentAdapter adapter(Block block) {
        return ADAPTERS.get(block);
    }

    /**
     * Each name must be a property in that block's state definition, and the order of names
     * becomes the order of the actions. Calling this a second time throws, because every block
     * already has an adapter.
     */
    public static void registerBuiltins() {
        register(CopyFoxBlocks.COPYFOX_DUAL_HALF_LAYER.get(),
                "facing", "lower_layers", "upper_layers");
        register(CopyFoxBlocks.COPYFOX_DUAL_HALF_COLUMN.get(),
                "facing", "rotated", "lower_layers", "lower_height", "upper_layers", "upper_height");
        register(CopyFoxBlocks.COPYFOX_CENTERED_HALF_PANEL.get(),
                "facing", "rotated", "negative_layers", "positive_layers");
        register(CopyFoxBlocks.COPYFOX_QUARTER_PANEL.get(),
                "facing", "quadrant_neg_neg", "quadrant_pos_neg", "quadrant_neg_pos", "quadrant_pos_pos");
        register(CopyFoxBlocks.COPYFOX_THREE_BAND_PANEL.get(),
                "facing", "rotated", "side_height", "center_height");
        register(CopyFoxBlocks.COPYFOX_CORNER_VARIABLE_CUBE.get(),
                "corner_x_pos", "corner_y_pos", "corner_z_pos",
                "x_layers", "y_layers", "z_layers");
        register(CopyFoxBlocks.COPYFOX_CENTER_VARIABLE_CUBE.get(),
                "axis", "u_pos", "v_pos", "u_len", "v_len", "thickness");
        for (Block block : List.of(
                CopyFoxBlocks.COPYFOX_VARIABLE_SLOPE.get(),
                CopyFoxBlocks.COPYFOX_CENTERED_VARIABLE_SLOPE.get()
        )) {
            register(block, "face", "facing", "thickness", "top_width", "bottom_width");
        }
        for (Block block : List.of(
                CopyFoxBlocks.COPYFOX_EDGE_CUT_PRISM.get(),
                CopyFoxBlocks.COPYFOX_EDGE_CUT_CENTERED_PRISM.get()
        )) {
            register(block, "facing", "corner", "u_point", "v_point", "positive_side", "thickness");
        }
    }

    /**
     * Fails fast with IllegalArgumentException on an unknown property name, before anything is
     * stored, so a bad list leaves the map untouched. The adapter lambda returns the same
     * immutable list on every call.
     */
    private static void register(Block block, String... names) {
        ArrayList<AdjustmentAction> actions = new ArrayList<>();
        for (String name : names) {
            Property<?> property = block.getStateDefinition().getProperty(name);
            if (property == null)
                throw new IllegalArgumentException("Missing adjustment property: " + name);
            actions.add(action(property));
        }
        List<AdjustmentAction> immutable = List.copyOf(actions);
        if (ADAPTERS.putIfAbsent(block, () -> immutable) != null)
            throw new IllegalStateException("Duplicate adjustment adapter: " + block);
    }

    /**
     * The action id is the property name in the mod's namespace. describe and apply both go
     * through nextState, so the enabled flag shown and the result of applying always agree for the
     * same state.
     */
    private static <T extends Comparable<T>> AdjustmentAction action(Property<T> property) {
        return new AdjustmentAction() {
            @Override
            public ResourceLocation id() {
                return CopyFoxies.asResource(property.getName());
            }

            @Override
            public AdjustmentActionView describe(AdjustmentReadContext context) {
                BlockState state = context.state();
                // Identity comparison works because nextState returns the very same instance when
                // nothing valid exists. Any accepted candidate holds a different value of the
                // property, so it is a different state.
                boolean enabled = nextState(state, property, 1, context.level(), context.pos()) != state ||
                        nextState(state, property, -1, context.level(), context.pos()) != state;
                return new AdjustmentActionView(
                        id(),
                        id(),
                        text(property.getName()),
                        format(property, state.getValue(property)),
                        text(property.getName() + ".description"),
                        true,
                        enabled,
                        enabled ? Component.empty() : text("no_valid_value")
                );
            }

            @Override
            public AdjustmentResult apply(AdjustmentWriteContext context, CycleDirection direction) {
                // Recomputes from the live state at write time rather than from what the client
                // was shown, so a stale view still steps from the current value.
                AdjustmentReadContext current = context.read();
                BlockState next = nextState(
                        current.state(), property, direction.step, current.level(), current.pos());
                // An unchanged instance means no valid neighbour in that direction, so nothing is
                // written.
                if (next == current.state())
                    return AdjustmentResult.rejected(text("no_valid_value"));
                context.setState(next);
                return AdjustmentResult.success();
            }
        };
    }

    /**
     * Axes print in upper case, e.g. Axis.Y shows as "Y". Values that are not directions, booleans
     * or axes use the property's own string form, e.g. an integer 3 shows as "3".
     */
    private static <T extends Comparable<T>> Component format(Property<T> property, T value) {
        if (value instanceof Direction direction)
            return text("direction." + direction.getSerializedName());
        if (value instanceof Boolean flag)
            return text(flag ? "on" : "off");
        if (value instanceof Direction.Axis axis)
            return Component.literal(axis.getName().toUpperCase(Locale.ROOT));
        return Component.literal(property.getName(value));
    }

    public static <T extends Comparable<T>> BlockState nextState(
            BlockState state, Property<T> property, int step, BlockGetter level, BlockPos pos) {
        // Only single steps of +1 or -1 are supported; any other step, or a state lacking the
        // property, comes back as is.
        if ((step != 1 && step != -1) || !state.hasProperty(property))
            return state;

        ArrayList<T> values = new ArrayList<>(property.getPossibleValues());
        // Directions follow DIRECTIONS order. Other values use natural order: integers ascend and
        // booleans go false then true.
        if (state.getValue(property) instanceof Direction) {
            values.sort(Comparator.comparingInt(DIRECTIONS::indexOf));
        } else {
            values.sort(Comparator.naturalOrder());
        }

        int index = values.indexOf(state.getValue(property));
        // Tries every other value at most once, wrapping around, and never retries the current
        // one. Example: values 0..4, current 4, step 1: it tries 0, 1, 2, 3 in turn and returns
        // the first valid one.
        for (int offset = 1; offset < values.size(); offset++) {
            BlockState next = state.setValue(
                    property, values.get(Math.floorMod(index + step * offset, values.size())));
            if (state.getBlock().getStateDefinition().getProperty("face") instanceof DirectionProperty faceProperty
                    && state.getBlock().getStateDefinition().getProperty("facing") instanceof DirectionProperty facingProperty) {
                Direction face = next.getValue(faceProperty);
                Direction facing = next.getValue(facingProperty);
                // While cycling facing, candidates on face's axis are skipped here instead of
                // being built and rejected by isValid.
                if (property == facingProperty && face.getAxis() == facing.getAxis())
                    continue;
                // When face changes, facing keeps its position within the plane list. Example:
                // face UP and facing EAST give index 1 in [N,E,S,W]. Moving face to NORTH gives
                // the plane [E,W,U,D], so facing becomes WEST. An index of -1 falls back to the
                // first entry.
                if (property == faceProperty) {
                    int orientation = planeDirections(state.getValue(faceProperty)).indexOf(
                            state.getValue(facingProperty));
                    next = next.setValue(facingProperty,
                            planeDirections(face).get(Math.max(0, orientation)));
                }
            }
            // For the dual half column, a change to a layers or height value also adjusts its
            // partner, so candidates meet the zero-pairing rule that isValid checks.
            if (state.getBlock() instanceof CopyFoxDualHalfColumnBlock) {
                next = coupleColumn(
                        next, property,
                        CopyFoxDualHalfColumnBlock.LOWER_LAYERS,
                        CopyFoxDualHalfColumnBlock.LOWER_HEIGHT);
                next = coupleColumn(
                        next, property,
                        CopyFoxDualHalfColumnBlock.UPPER_LAYERS,
                        CopyFoxDualHalfColumnBlock.UPPER_HEIGHT);
            }
            if (isValid(next, level, pos))
                return next;
        }
        // Returning the original instance is the signal that describe and apply use to detect that
        // no step is possible.
        return state;
    }

    /**
     * Returns the state unchanged when the changed property is neither of the pair. If the
     * selected value is 0, its partner is forced to 0; otherwise the partner is raised to at least
     * 1. Example: layers 0→1 with height 0 sets height to 1; layers 1→0 with height 3 sets height
     * to 0.
     */
    private static BlockState coupleColumn(
            BlockState state,
            Property<?> changed,
            Property<Integer> layers,
            Property<Integer> height
    ) {
        Property<Integer> selected = changed.equals(layers) ? layers
                : changed.equals(height) ? height
                : null;
        if (selected == null)
            return state;
        Property<Integer> paired = selected == layers ? height : layers;
        return state.setValue(paired,
                state.getValue(selected) == 0 ? 0 : Math.max(1, state.getValue(paired)));
    }

    /**
     * Rejects face and facing on the same axis, both widths at zero, both points at zero, and a
     * column half where only one of layers and height is zero. Last of all it rejects any state
     * whose shape at pos is empty.
     */
    public static boolean isValid(BlockState state, BlockGetter level, BlockPos pos) {
        StateDefinition<Block, BlockState> definition = state.getBlock().getStateDefinition();
        if (
                definition.getProperty("face") instanceof DirectionProperty face &&
                        definition.getProperty("facing") instanceof DirectionProperty facing &&
                        state.getValue(face).getAxis() == state.getValue(facing).getAxis()
        ) {
            return false;
        }

        if (
                bothZero(state, "top_width", "bottom_width") || bothZero(state, "u_point", "v_point")
        ) {
            return false;
        }

        if (
                state.getBlock() instanceof CopyFoxDualHalfColumnBlock &&
                        ((state.getValue(CopyFoxDualHalfColumnBlock.LOWER_LAYERS) == 0) !=
                                (state.getValue(CopyFoxDualHalfColumnBlock.LOWER_HEIGHT) == 0) ||
                                (state.getValue(CopyFoxDualHalfColumnBlock.UPPER_LAYERS) == 0) !=
                                        (state.getValue(CopyFoxDualHalfColumnBlock.UPPER_HEIGHT) == 0))
        )
            return false;

        return !state.getShape(level, pos).isEmpty();
    }

    /**
     * False unless both names exist as integer properties and both hold 0, so blocks without these
     * properties are never rejected by this check.
     */
    private static boolean bothZero(BlockState state, String first, String second) {
        return state.getBlock().getStateDefinition().getProperty(first) instanceof IntegerProperty firstProperty &&
                state.getBlock().getStateDefinition().getProperty(second) instanceof IntegerProperty secondProperty &&
                state.getValue(firstProperty) == 0 &&
                state.getValue(secondProperty) == 0;
    }

    /**
     * Gives the four directions off face's axis, in DIRECTIONS order, e.g. face UP gives [NORTH,
     * EAST, SOUTH, WEST].
     */
    private static List<Direction> planeDirections(Direction face) {
        return DIRECTIONS.stream()
                .filter(direction -> direction.getAxis() != face.getAxis())
                .toList();
    }
}
