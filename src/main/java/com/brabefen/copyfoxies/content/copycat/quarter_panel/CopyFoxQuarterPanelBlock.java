/*
 * Builds a copycat block split into four quadrants on the plane perpendicular to FACING. Each
 * quadrant holds 0 to 4 layers of 4 pixels and has its own material slot, keyed by the quadrant
 * property name. Clicks and grid hits are turned into a quadrant by checking which half of the
 * block they fall in along the two in-plane axes from getPlaneAxes. The same pair of signs then
 * drives shapes, piece bounds, grid vectors and structure transforms. Placement either starts a
 * new panel with one layer or, through canBeReplaced, adds a layer to an existing one;
 * sneak-wrenching removes layers one at a time.
 */
package com.brabefen.copyfoxies.content.copycat.quarter_panel;

import com.copycatsplus.copycats.foundation.copycat.ICopycatBlock;
import com.copycatsplus.copycats.foundation.copycat.multistate.IMultiStateCopycatBlockEntity;
import com.copycatsplus.copycats.foundation.copycat.multistate.MultiStateCopycatBlock;
import com.copycatsplus.copycats.foundation.copycat.multistate.MultiStateCopycatBlockEntity;
import com.copycatsplus.copycats.utility.BlockFaceUtils;
import com.copycatsplus.copycats.utility.BlockUtils;
import com.google.common.collect.ImmutableMap;
import com.simibubi.create.api.schematic.requirement.SpecialBlockItemRequirement;
import com.simibubi.create.content.contraptions.StructureTransform;
import com.simibubi.create.content.equipment.wrench.IWrenchable;
import com.simibubi.create.content.schematics.requirement.ItemRequirement;
import com.brabefen.copyfoxies.CopyFoxBlockEntities;
import com.brabefen.copyfoxies.content.copycat.common.CopyFoxBoxParts;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Vec3i;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.pathfinder.PathComputationType;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.BooleanOp;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CopyFoxQuarterPanelBlock extends MultiStateCopycatBlock implements SpecialBlockItemRequirement, CopyFoxBoxParts {
    /**
     * Normal of the panel plane. A positive direction anchors layers at the low end of that axis
     * and a negative one at the high end (see createPieceBounds).
     */
    public static final DirectionProperty FACING = BlockStateProperties.FACING;
    // Layer count (0-4) of each quadrant, named by the signs along the two in-plane axes of FACING.
    public static final IntegerProperty QUADRANT_NEG_NEG = IntegerProperty.create("quadrant_neg_neg", 0, 4);
    public static final IntegerProperty QUADRANT_POS_NEG = IntegerProperty.create("quadrant_pos_neg", 0, 4);
    public static final IntegerProperty QUADRANT_NEG_POS = IntegerProperty.create("quadrant_neg_pos", 0, 4);
    public static final IntegerProperty QUADRANT_POS_POS = IntegerProperty.create("quadrant_pos_pos", 0, 4);
    /**
     * Fixed order used when building bounds, shapes and transforms, and the order that
     * getColorIndex follows.
     */
    private static final List<IntegerProperty> QUADRANT_PROPERTIES = List.of(
            QUADRANT_NEG_NEG,
            QUADRANT_POS_NEG,
            QUADRANT_NEG_POS,
            QUADRANT_POS_POS
    );
    /**
     * The four quadrant names, handed to the multi-state copycat as its material storage keys.
     */
    private static final Set<String> STORAGE_PROPERTIES = Set.of(
            QUADRANT_NEG_NEG.getName(),
            QUADRANT_POS_NEG.getName(),
            QUADRANT_NEG_POS.getName(),
            QUADRANT_POS_POS.getName()
    );
    /**
     * Lookup from a storage key back to its property; any other key resolves to null in
     * propertyFromName.
     */
    private static final Map<String, IntegerProperty> NAME_TO_PROPERTY = Map.of(
            QUADRANT_NEG_NEG.getName(),
            QUADRANT_NEG_NEG,
            QUADRANT_POS_NEG.getName(),
            QUADRANT_POS_NEG,
            QUADRANT_NEG_POS.getName(),
            QUADRANT_NEG_POS,
            QUADRANT_POS_POS.getName(),
            QUADRANT_POS_POS
    );
    /**
     * Shape of every block state, filled once in the constructor so that getShape only looks
     * values up.
     */
    private final ImmutableMap<BlockState, VoxelShape> shapesCache;


    public CopyFoxQuarterPanelBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // The default state faces UP with every quadrant empty; getStateForPlacement always sets
        // one quadrant to 1 before a panel is placed.
        registerDefaultState(
                defaultBlockState()
                        .setValue(FACING, Direction.UP)
                        .setValue(QUADRANT_NEG_NEG, 0)
                        .setValue(QUADRANT_POS_NEG, 0)
                        .setValue(QUADRANT_NEG_POS, 0)
                        .setValue(QUADRANT_POS_POS, 0)
        );
        // Precomputes every combination of facing and layer counts, including the all-empty state,
        // which gets an empty shape.
        shapesCache = this.getShapeForEachState(CopyFoxQuarterPanelBlock::calculateShape);
    }

    /**
     * Gives the single box of the named quadrant, or an empty list when that quadrant has no
     * layers.
     */
    @Override
    public List<AABB> boxesFor(BlockState state, String slot) {
        PieceBounds bounds = getPieceBounds(state, propertyFromName(slot));
        return bounds == null ? List.of() : List.of(bounds.blockBounds());
    }

    @Override
    public String defaultProperty() {
        return QUADRANT_NEG_NEG.getName();
    }

    /**
     * Splits hits into a 2-by-2 grid on the panel plane and one cell along the normal, matching
     * the 0-or-1 values that resolvePropertyFromHit reads. For example, facing NORTH gives (2, 2,
     * 1), so X and Y each pick a half.
     */
    @Override
    public Vec3i vectorScale(BlockState state) {
        return switch (state.getValue(FACING).getAxis()) {
            case X -> new Vec3i(1, 2, 2);
            case Y -> new Vec3i(2, 1, 2);
            case Z -> new Vec3i(2, 2, 1);
        };
    }

    /**
     * A quadrant counts as present only with at least one layer; unknown names are reported
     * absent.
     */
    @Override
    public boolean partExists(BlockState state, String property) {
        IntegerProperty quadrant = propertyFromName(property);
        return quadrant != null && state.getValue(quadrant) > 0;
    }

    @Override
    public Set<String> storageProperties() {
        return STORAGE_PROPERTIES;
    }

    /**
     * Indices follow QUADRANT_PROPERTIES order; any name other than the first three, including
     * unknown ones, gets 3.
     */
    @Override
    public int getColorIndex(String property) {
        if (property.equals(QUADRANT_NEG_NEG.getName())) {
            return 0;
        }
        if (property.equals(QUADRANT_POS_NEG.getName())) {
            return 1;
        }
        if (property.equals(QUADRANT_NEG_POS.getName())) {
            return 2;
        }
        return 3;
    }

    /**
     * Only the grid-scaled hitLocation decides the quadrant; the unscaled hit and the other
     * arguments are not read.
     */
    @Override
    public String getPropertyFromInteraction(BlockState state, BlockGetter level, Vec3i hitLocation, BlockPos blockPos, Direction facing, Vec3 unscaledHit) {
        return resolvePropertyFromHit(state, hitLocation).getName();
    }

    /**
     * Inverse of resolvePropertyFromHit: a positive sign becomes 1 on its in-plane axis, and the
     * normal axis stays 0. For example, facing UP with quadrant_pos_neg uses axes X and Z and
     * gives (1, 0, 0); an unknown name falls back to (0, 0, 0).
     */
    @Override
    public Vec3i getVectorFromProperty(BlockState state, String property) {
        IntegerProperty quadrant = propertyFromName(property);
        SignPair signs = quadrant == null ? new SignPair(false, false) : signsFromProperty(quadrant);
        AxisPair pair = getPlaneAxes(state.getValue(FACING).getAxis());

        int x = 0;
        int y = 0;
        int z = 0;

        int a = signs.positiveA() ? 1 : 0;
        int b = signs.positiveB() ? 1 : 0;

        if (pair.axisA() == Direction.Axis.X) {
            x = a;
        } else if (pair.axisA() == Direction.Axis.Y) {
            y = a;
        } else {
            z = a;
        }

        if (pair.axisB() == Direction.Axis.X) {
            x = b;
        } else if (pair.axisB() == Direction.Axis.Y) {
            y = b;
        } else {
            z = b;
        }

        return new Vec3i(x, y, z);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        BlockState stateForPlacement = super.getStateForPlacement(context);
        // If the parent refuses placement, so does this block.
        if (stateForPlacement == null) {
            return null;
        }

        BlockPos pos = context.getClickedPos();
        BlockState state = context.getLevel().getBlockState(pos);

        // Placing into an existing panel, which canBeReplaced allows, adds one layer to the
        // clicked quadrant and keeps the facing. A full quadrant leaves the state unchanged.
        if (state.is(this)) {
            IntegerProperty target = resolvePropertyFromClick(state, context.getClickLocation(), pos);
            if (state.getValue(target) < 4) {
                return state.setValue(target, state.getValue(target) + 1);
            }
            return state;
        }

        // A fresh panel faces the clicked face and starts with one layer in the clicked quadrant.
        // For example, clicking the top of the block below gives facing UP, so the layer sits at
        // the bottom of the new space.
        Direction facing = context.getClickedFace();
        IntegerProperty target = resolvePropertyFromClick(facing, context.getClickLocation(), pos);
        return stateForPlacement
                .setValue(FACING, facing)
                .setValue(QUADRANT_NEG_NEG, target == QUADRANT_NEG_NEG ? 1 : 0)
                .setValue(QUADRANT_POS_NEG, target == QUADRANT_POS_NEG ? 1 : 0)
                .setValue(QUADRANT_NEG_POS, target == QUADRANT_NEG_POS ? 1 : 0)
                .setValue(QUADRANT_POS_POS, target == QUADRANT_POS_POS ? 1 : 0);
    }

    /**
     * Lets another use of this same item merge into the block only while the clicked quadrant has
     * fewer than 4 layers. That routes placement into the existing-state branch of
     * getStateForPlacement.
     */
    @Override
    public boolean canBeReplaced(@NotNull BlockState state, BlockPlaceContext context) {
        ItemStack itemstack = context.getItemInHand();
        if (!itemstack.is(asItem())) {
            return false;
        }
        IntegerProperty target = resolvePropertyFromClick(state, context.getClickLocation(), context.getClickedPos());
        return state.getValue(target) < 4;
    }

    @Override
    public InteractionResult onSneakWrenched(BlockState state, UseOnContext context) {
        // Each sneak-wrench removes one layer from the clicked quadrant; the click is moved a little
        // into the block so that a quadrant's inner side face counts as that quadrant.
        IntegerProperty target = resolvePropertyFromClick(state, context.getClickLocation().relative(context.getClickedFace(), -0.05), context.getClickedPos());
        int current = state.getValue(target);
        // An empty quadrant only falls back to the default wrench behaviour when the whole block is empty.
        if (current <= 0) {
            return getTotalLayers(state) <= 0 ? super.onSneakWrenched(state, context) : InteractionResult.PASS;
        }

        BlockState updatedState = state.setValue(target, current - 1);
        // Taking the last layer of the whole block hands over to the parent wrench behaviour with
        // the unmodified state, instead of storing an empty panel.
        if (getTotalLayers(updatedState) <= 0) {
            return super.onSneakWrenched(state, context);
        }

        Level world = context.getLevel();
        BlockPos pos = context.getClickedPos();
        // Only the server writes the new state; the client still reports SUCCESS.
        if (world instanceof ServerLevel) {
            BlockPos up = pos.relative(Direction.UP);
            // The reduced state is refreshed against the block above before it is stored.
            world.setBlockAndUpdate(pos, updatedState.updateShape(Direction.UP, world.getBlockState(up), world, pos, up));
            IWrenchable.playRemoveSound(world, pos);
        }
        return InteractionResult.SUCCESS;
    }

    /**
     * Asks for one item of this block to be consumed, whatever the number of layers.
     */
    @Override
    public ItemRequirement getRequiredItems(BlockState state, BlockEntity blockEntity) {
        return new ItemRequirement(ItemRequirement.ItemUseType.CONSUME, new ItemStack(asItem()));
    }

    /**
     * Each quadrant becomes a corner vector of plus or minus 1 on the old plane axes, which the
     * transform maps without offset. The signs of the result on the new plane axes pick the target
     * quadrant. For example, a result of (1, 0, -1) under facing UP reads X as positive and Z as
     * negative, giving quadrant_pos_neg.
     */
    @Override
    public BlockState transform(BlockState state, StructureTransform transform) {
        Direction oldFacing = state.getValue(FACING);
        Direction newFacing = BlockUtils.transformFacing(transform, oldFacing);
        AxisPair newPair = getPlaneAxes(newFacing.getAxis());

        Map<IntegerProperty, Integer> remappedValues = new HashMap<>();

        for (IntegerProperty property : QUADRANT_PROPERTIES) {
            int layers = state.getValue(property);

            SignPair signs = signsFromProperty(property);
            Vec3i cornerVector = cornerVector(oldFacing.getAxis(), signs);
            Vec3i transformedCorner = transform.applyWithoutOffset(new BlockPos(cornerVector.getX(), cornerVector.getY(), cornerVector.getZ()));
            IntegerProperty transformedProperty = propertyFromSigns(signsFromVector(transformedCorner, newPair));
            remappedValues.put(transformedProperty, layers);
        }

        // Any quadrant that no source maps onto is written as 0.
        BlockState transformedState = state.setValue(FACING, newFacing);
        for (IntegerProperty property : QUADRANT_PROPERTIES) {
            transformedState = transformedState.setValue(property, remappedValues.getOrDefault(property, 0));
        }
        return transformedState;
    }

    /**
     * Uses the same corner mapping as transform on the material storage keys, so each quadrant's
     * material moves with its layers. The two methods must stay in step.
     */
    @Override
    public void transformStorage(BlockState state, IMultiStateCopycatBlockEntity be, StructureTransform transform) {
        Direction oldFacing = state.getValue(FACING);
        Direction newFacing = BlockUtils.transformFacing(transform, oldFacing);
        AxisPair newPair = getPlaneAxes(newFacing.getAxis());

        Map<String, String> keyRemap = new HashMap<>();

        for (IntegerProperty property : QUADRANT_PROPERTIES) {
            SignPair signs = signsFromProperty(property);
            Vec3i cornerVector = cornerVector(oldFacing.getAxis(), signs);
            Vec3i transformedCorner = transform.applyWithoutOffset(new BlockPos(cornerVector.getX(), cornerVector.getY(), cornerVector.getZ()));
            IntegerProperty transformedProperty = propertyFromSigns(signsFromVector(transformedCorner, newPair));
            keyRemap.put(property.getName(), transformedProperty.getName());
        }

        // Keys that are not quadrant names keep their own name.
        be.getMaterialItemStorage().remapStorage(key -> keyRemap.getOrDefault(key, key));
    }

    /**
     * The block is never pathfindable, whatever its layers.
     */
    @Override
    public boolean isPathfindable(@NotNull BlockState state, @NotNull PathComputationType type) {
        return false;
    }

    @Override
    public BlockEntityType<? extends MultiStateCopycatBlockEntity> getBlockEntityType() {
        return CopyFoxBlockEntities.COPYFOX_QUARTER_PANEL.get();
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        super.createBlockStateDefinition(builder.add(FACING, QUADRANT_NEG_NEG, QUADRANT_POS_NEG, QUADRANT_NEG_POS, QUADRANT_POS_POS));
    }

    @Override
    public @NotNull VoxelShape getShape(@NotNull BlockState state, @NotNull BlockGetter level, @NotNull BlockPos pos, @NotNull CollisionContext context) {
        // This fails only for a state missing from the cache built in the constructor.
        return Objects.requireNonNull(shapesCache.get(state));
    }

    @Override
    public VoxelShape getPartialFaceShape(BlockGetter level, BlockState state, String property, Direction face) {
        // Empty quadrants are skipped before the shared face computation and report no face shape.
        if (!partExists(state, property)) {
            return Shapes.empty();
        }
        return BlockFaceUtils.getPartialFaceShape(level, state, property, face);
    }

    @Override
    public boolean supportsExternalFaceHiding(BlockState state) {
        return true;
    }

    @Override
    public boolean hidesNeighborFace(BlockGetter level, BlockPos pos, BlockState state, BlockState neighbourState, Direction dir) {
        // Neighbour face hiding uses the shared copycat rule from ICopycatBlock.
        return ICopycatBlock.hidesNeighborFace(level, pos, state, neighbourState, dir);
    }

    public static boolean isQuadrantProperty(String key) {
        // True for exactly the four quadrant names.
        return NAME_TO_PROPERTY.containsKey(key);
    }

    @Nullable
    public static IntegerProperty propertyFromName(String name) {
        return NAME_TO_PROPERTY.get(name);
    }

    /**
     * Returns null for a quadrant without layers; the stored count is clamped to 0..4 before use.
     */
    @Nullable
    public static PieceBounds getPieceBounds(BlockState state, IntegerProperty property) {
        int layers = clampLayers(state.getValue(property));
        if (layers <= 0) {
            return null;
        }

        return createPieceBounds(state.getValue(FACING), signsFromProperty(property), layers);
    }

    /**
     * Collects the boxes of non-empty quadrants in QUADRANT_PROPERTIES order; an empty block
     * yields an empty list.
     */
    public static List<PieceBounds> getPieceBounds(BlockState state) {
        List<PieceBounds> pieces = new ArrayList<>(4);
        for (IntegerProperty property : QUADRANT_PROPERTIES) {
            PieceBounds bounds = getPieceBounds(state, property);
            if (bounds != null) {
                pieces.add(bounds);
            }
        }
        return pieces;
    }

    /**
     * Unions the pixel boxes without optimizing and optimizes once at the end; an empty block
     * gives an empty shape.
     */
    private static VoxelShape calculateShape(BlockState state) {
        VoxelShape shape = Shapes.empty();
        for (PieceBounds bounds : getPieceBounds(state)) {
            shape = Shapes.joinUnoptimized(shape, Block.box(bounds.minX(), bounds.minY(), bounds.minZ(), bounds.maxX(), bounds.maxY(), bounds.maxZ()), BooleanOp.OR);
        }
        return shape.optimize();
    }

    /**
     * Works in pixels from 0 to 16. Each layer adds 4 along the normal, and each sign picks the
     * low half (0 to 8) or the high half (8 to 16) of an in-plane axis. For example, facing DOWN,
     * quadrant_pos_pos and 2 layers give thickness 8, Y from 8 to 16, and X and Z from 8 to 16.
     */
    private static PieceBounds createPieceBounds(Direction facing, SignPair signs, int layers) {
        Direction.Axis normalAxis = facing.getAxis();
        AxisPair pair = getPlaneAxes(normalAxis);

        double thickness = clampLayers(layers) * 4d;
        double normalMin;
        double normalMax;
        // Positive facings grow from the low face and negative facings from the high face.
        if (facing.getAxisDirection() == Direction.AxisDirection.POSITIVE) {
            normalMin = 0;
            normalMax = thickness;
        } else {
            normalMin = 16 - thickness;
            normalMax = 16;
        }

        double aMin = signs.positiveA() ? 8 : 0;
        double aMax = signs.positiveA() ? 16 : 8;
        double bMin = signs.positiveB() ? 8 : 0;
        double bMax = signs.positiveB() ? 16 : 8;

        // Starts from the full block; the three passes below each overwrite a different axis.
        double minX = 0;
        double minY = 0;
        double minZ = 0;
        double maxX = 16;
        double maxY = 16;
        double maxZ = 16;

        if (normalAxis == Direction.Axis.X) {
            minX = normalMin;
            maxX = normalMax;
        } else if (normalAxis == Direction.Axis.Y) {
            minY = normalMin;
            maxY = normalMax;
        } else {
            minZ = normalMin;
            maxZ = normalMax;
        }

        if (pair.axisA() == Direction.Axis.X) {
            minX = aMin;
            maxX = aMax;
        } else if (pair.axisA() == Direction.Axis.Y) {
            minY = aMin;
            maxY = aMax;
        } else {
            minZ = aMin;
            maxZ = aMax;
        }

        if (pair.axisB() == Direction.Axis.X) {
            minX = bMin;
            maxX = bMax;
        } else if (pair.axisB() == Direction.Axis.Y) {
            minY = bMin;
            maxY = bMax;
        } else {
            minZ = bMin;
            maxZ = bMax;
        }

        return new PieceBounds(minX, minY, minZ, maxX, maxY, maxZ);
    }

    // Converts the scaled hit location into the quadrant this panel should edit,
    // using the two in-plane axes of the facing.
    private static IntegerProperty resolvePropertyFromHit(BlockState state, Vec3i hitLocation) {
        AxisPair pair = getPlaneAxes(state.getValue(FACING).getAxis());
        // Grid values outside 0..1 are clamped, so -1 counts as the negative half and 2 as the
        // positive half.
        int a = clampAxisHit(getAxisValue(hitLocation, pair.axisA()));
        int b = clampAxisHit(getAxisValue(hitLocation, pair.axisB()));
        return propertyFromSigns(new SignPair(a > 0, b > 0));
    }

    // Resolves the quadrant from a world-space click position using the block's current facing.
    private static IntegerProperty resolvePropertyFromClick(BlockState state, Vec3 clickLocation, BlockPos pos) {
        return resolvePropertyFromClick(state.getValue(FACING), clickLocation, pos);
    }

    // Picks the quadrant on the plane perpendicular to the given facing; each half starts at 0.5.
    private static IntegerProperty resolvePropertyFromClick(Direction facing, Vec3 clickLocation, BlockPos pos) {
        AxisPair pair = getPlaneAxes(facing.getAxis());
        // A click exactly on the middle line counts as the positive half. For example, a click at
        // x = 10.5 in the block at x = 10 gives offset 0.5, which is positive.
        boolean aPositive = getAxisOffset(clickLocation, pos, pair.axisA()) >= 0.5;
        boolean bPositive = getAxisOffset(clickLocation, pos, pair.axisB()) >= 0.5;
        return propertyFromSigns(new SignPair(aPositive, bPositive));
    }

    /**
     * The first in-plane axis is always the earlier of the two remaining axes in X, Y, Z order.
     * That order fixes which axis the first sign in every quadrant name refers to.
     */
    private static AxisPair getPlaneAxes(Direction.Axis normalAxis) {
        return switch (normalAxis) {
            case X -> new AxisPair(Direction.Axis.Y, Direction.Axis.Z);
            case Y -> new AxisPair(Direction.Axis.X, Direction.Axis.Z);
            case Z -> new AxisPair(Direction.Axis.X, Direction.Axis.Y);
        };
    }

    /**
     * Maps the two signs to a quadrant; signsFromProperty is its inverse.
     */
    private static IntegerProperty propertyFromSigns(SignPair signs) {
        if (signs.positiveA() && signs.positiveB()) {
            return QUADRANT_POS_POS;
        }
        if (signs.positiveA()) {
            return QUADRANT_POS_NEG;
        }
        if (signs.positiveB()) {
            return QUADRANT_NEG_POS;
        }
        return QUADRANT_NEG_NEG;
    }

    /**
     * Any property other than the first three falls back to (false, false).
     */
    private static SignPair signsFromProperty(IntegerProperty property) {
        if (property == QUADRANT_POS_POS) {
            return new SignPair(true, true);
        }
        if (property == QUADRANT_POS_NEG) {
            return new SignPair(true, false);
        }
        if (property == QUADRANT_NEG_POS) {
            return new SignPair(false, true);
        }
        return new SignPair(false, false);
    }

    /**
     * Zero components count as positive through getAxisSign.
     */
    private static SignPair signsFromVector(Vec3i vec, AxisPair pair) {
        return new SignPair(getAxisSign(vec, pair.axisA()) >= 0, getAxisSign(vec, pair.axisB()) >= 0);
    }

    /**
     * Unlike getVectorFromProperty, this uses -1 for a negative sign, so the corner is centred on
     * the origin and a rotation or mirror can flip its sign. A value of 0 would stay 0 and lose
     * the quadrant.
     */
    private static Vec3i cornerVector(Direction.Axis normalAxis, SignPair signs) {
        AxisPair pair = getPlaneAxes(normalAxis);
        int x = 0;
        int y = 0;
        int z = 0;
        int a = signs.positiveA() ? 1 : -1;
        int b = signs.positiveB() ? 1 : -1;

        if (pair.axisA() == Direction.Axis.X) {
            x = a;
        } else if (pair.axisA() == Direction.Axis.Y) {
            y = a;
        } else {
            z = a;
        }

        if (pair.axisB() == Direction.Axis.X) {
            x = b;
        } else if (pair.axisB() == Direction.Axis.Y) {
            y = b;
        } else {
            z = b;
        }

        return new Vec3i(x, y, z);
    }

    /**
     * Sum of layers over all quadrants, from 0 to 16; 0 means the block holds nothing.
     */
    private static int getTotalLayers(BlockState state) {
        return state.getValue(QUADRANT_NEG_NEG)
                + state.getValue(QUADRANT_POS_NEG)
                + state.getValue(QUADRANT_NEG_POS)
                + state.getValue(QUADRANT_POS_POS);
    }

    private static int getAxisValue(Vec3i vec, Direction.Axis axis) {
        return switch (axis) {
            case X -> vec.getX();
            case Y -> vec.getY();
            case Z -> vec.getZ();
        };
    }

    /**
     * Returns -1 or 1, treating 0 as 1.
     */
    private static int getAxisSign(Vec3i vec, Direction.Axis axis) {
        int value = switch (axis) {
            case X -> vec.getX();
            case Y -> vec.getY();
            case Z -> vec.getZ();
        };
        int sign = Integer.signum(value);
        return sign == 0 ? 1 : sign;
    }

    /**
     * Position of the click inside the block along one axis, measured from the block's low corner.
     */
    private static double getAxisOffset(Vec3 clickLocation, BlockPos pos, Direction.Axis axis) {
        return switch (axis) {
            case X -> clickLocation.x - pos.getX();
            case Y -> clickLocation.y - pos.getY();
            case Z -> clickLocation.z - pos.getZ();
        };
    }

    private static int clampAxisHit(int hit) {
        return Math.max(0, Math.min(1, hit));
    }

    private static int clampLayers(int layers) {
        return Math.max(0, Math.min(4, layers));
    }

    /**
     * The two in-plane axes of a facing, and the sign chosen on each.
     */
    private record AxisPair(Direction.Axis axisA, Direction.Axis axisB) {}
    private record SignPair(boolean positiveA, boolean positiveB) {}

    /**
     * Pixel-space box of one quadrant. Sizes are max minus min, so a single layer measures 4 along
     * the normal and 8 along each in-plane axis.
     */
    public record PieceBounds(
            double minX,
            double minY,
            double minZ,
            double maxX,
            double maxY,
            double maxZ
    ) implements CopyFoxBoxParts.Bounds16 {

        @Override
        public double sizeX() {
            return maxX - minX;
        }

        @Override
        public double sizeY() {
            return maxY - minY;
        }

        @Override
        public double sizeZ() {
            return maxZ - minZ;
        }
    }
}
