/*
 * Defines a copycat panel that lies against one block face and is cut along an in-plane split axis
 * into three bands: two outer bands 4 pixels wide that share SIDE_HEIGHT, and one 8-pixel center
 * band driven by CENTER_HEIGHT. Each of the two heights holds its own copied material. FACING and
 * ROTATED fix the orientation, and every shape, hit test and multi-state vector is derived from
 * them, so the block entity storage carries no orientation. Heights run 0 to 8 in 2-pixel steps,
 * and the shapes are computed once into a cache. Placing the same item raises the clicked band and
 * sneak-wrenching lowers it.
 */
package com.brabefen.copyfoxies.content.copycat.three_band_panel;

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
import java.util.List;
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
import net.minecraft.world.level.block.state.properties.BooleanProperty;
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

/**
 * Implements CopyFoxBoxParts so callers can fetch the boxes of one storage slot by its property
 * name.
 */
public class CopyFoxThreeBandPanelBlock extends MultiStateCopycatBlock implements SpecialBlockItemRequirement, CopyFoxBoxParts {

    public static final DirectionProperty FACING = BlockStateProperties.FACING;
    /**
     * False selects the first in-plane axis (X for Y and Z normals, Y for an X normal) as the
     * split axis, and true selects the other one.
     */
    public static final BooleanProperty ROTATED = BooleanProperty.create("rotated");
    /**
     * Each step is 2 pixels of thickness via toPixels, so 8 spans the whole block and 0 removes
     * both side bands at once.
     */
    public static final IntegerProperty SIDE_HEIGHT = IntegerProperty.create("side_height", 0, 8);
    public static final IntegerProperty CENTER_HEIGHT = IntegerProperty.create("center_height", 0, 8);

    private static final String BODY_PROPERTY = SIDE_HEIGHT.getName();
    private static final Set<String> STORAGE_PROPERTIES = Set.of(SIDE_HEIGHT.getName(), CENTER_HEIGHT.getName());
    /**
     * Lets a hit exactly on pixel 4 or 12, or a hair past it from floating-point rounding, still
     * count as a side band.
     */
    private static final double SIDE_BAND_EPSILON = 0.001D;

    /**
     * Holds an entry for every block state, so getShape never computes geometry at runtime.
     */
    private final ImmutableMap<BlockState, VoxelShape> shapesCache;

    public CopyFoxThreeBandPanelBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // A fresh panel has one unit, 2 pixels, in each band.
        registerDefaultState(defaultBlockState()
                .setValue(FACING, Direction.UP)
                .setValue(ROTATED, false)
                .setValue(SIDE_HEIGHT, 1)
                .setValue(CENTER_HEIGHT, 1));
        shapesCache = getShapeForEachState(CopyFoxThreeBandPanelBlock::calculateShape);
    }

    // CopyFoxBoxParts

    @Override
    public List<AABB> boxesFor(BlockState state, String slot) {
        // Yields two boxes for the side slot, one for the center slot and none for an empty band
        // or an unknown slot name.
        return getPieceBounds(state, slot).stream().map(Bounds16::blockBounds).toList();
    }

    // Multi-state info

    @Override
    public String defaultProperty() {
        return BODY_PROPERTY;
    }

    /**
     * Gives the part grid two cells along the split axis: cell 0 is the pair of side bands and
     * cell 1 is the center, matching getVectorFromProperty.
     */
    @Override
    public Vec3i vectorScale(BlockState state) {
        return switch (getSplitAxis(state)) {
            case X -> new Vec3i(2, 1, 1);
            case Y -> new Vec3i(1, 2, 1);
            case Z -> new Vec3i(1, 1, 2);
        };
    }

    @Override
    public boolean partExists(BlockState state, String property) {
        // A band of height 0 counts as absent, and any other property name reports false.
        if (property.equals(SIDE_HEIGHT.getName())) {
            return state.getValue(SIDE_HEIGHT) > 0;
        }
        if (property.equals(CENTER_HEIGHT.getName())) {
            return state.getValue(CENTER_HEIGHT) > 0;
        }
        return false;
    }

    @Override
    public Set<String> storageProperties() {
        return STORAGE_PROPERTIES;
    }

    @Override
    public int getColorIndex(String property) {
        // The center band uses tint index 1, while the side bands and any other name use 0.
        return property.equals(CENTER_HEIGHT.getName()) ? 1 : 0;
    }

    @Override
    public String getPropertyFromInteraction(
            BlockState state,
            BlockGetter level,
            Vec3i hitLocation,
            BlockPos blockPos,
            Direction facing,
            Vec3 unscaledHit
    ) {
        Direction.Axis splitAxis = getSplitAxis(state);
        // The hit may arrive in block, pixel or world units, so resolveLocalHitAxis normalises it
        // first. For example, a world x of 105.9 on a block at x 105 becomes 0.9, which is pixel
        // 14.4 and falls in a side band.
        double axisPos = resolveLocalHitAxis(unscaledHit, blockPos, splitAxis) * 16.0D;
        return isSideBand(axisPos) ? SIDE_HEIGHT.getName() : CENTER_HEIGHT.getName();
    }

    @Override
    public Vec3i getVectorFromProperty(BlockState state, String property) {
        // Both side bands share cell 0 and the center is cell 1. With FACING UP and ROTATED false
        // the split axis is X, so the center maps to (1,0,0).
        int split = property.equals(CENTER_HEIGHT.getName()) ? 1 : 0;
        return switch (getSplitAxis(state)) {
            case X -> new Vec3i(split, 0, 0);
            case Y -> new Vec3i(0, split, 0);
            case Z -> new Vec3i(0, 0, split);
        };
    }

    // Placement / interaction

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        BlockState stateForPlacement = super.getStateForPlacement(context);
        if (stateForPlacement == null) {
            return null;
        }

        BlockPos pos = context.getClickedPos();
        BlockState state = context.getLevel().getBlockState(pos);
        // Reaching here with this block already in place means canBeReplaced allowed the click to
        // merge into it, so the clicked band grows instead of a new panel being built.
        if (state.is(this)) {
            IntegerProperty target = resolveTargetProperty(state, context.getClickLocation(), context.getClickedPos());
            if (state.getValue(target) < 8) {
                return state.setValue(target, state.getValue(target) + 1);
            }
            // A band already at 8 returns the state unchanged.
            return state;
        }

        // The panel faces the clicked face, so for FACING UP it is anchored at the low side of its
        // cell, against the block that was clicked.
        Direction facing = context.getClickedFace();
        boolean rotated = chooseRotatedFromClick(context, facing.getAxis());
        return stateForPlacement
                .setValue(FACING, facing)
                .setValue(ROTATED, rotated)
                .setValue(SIDE_HEIGHT, 1)
                .setValue(CENTER_HEIGHT, 1);
    }

    @Override
    public boolean canBeReplaced(@NotNull BlockState state, BlockPlaceContext context) {
        ItemStack itemstack = context.getItemInHand();
        // Only the panel's own item merges into an existing panel.
        if (!itemstack.is(asItem())) {
            return false;
        }

        // Merging is refused once the band under the cursor is already full, so a click there
        // places normally instead of growing the band.
        IntegerProperty target = resolveTargetProperty(state, context.getClickLocation(), context.getClickedPos());
        return state.getValue(target) < 8;
    }

    @Override
    public InteractionResult onSneakWrenched(BlockState state, UseOnContext context) {
        // Picks the band under the cursor. For example, with side 2 and center 1, wrenching the
        // center leaves side 2 and center 0, a count of 2, so the block stays. The click is moved a
        // little into the block, so a band's own face at 4/16 or 12/16 picks that band.
        IntegerProperty target = resolveTargetProperty(state, context.getClickLocation().relative(context.getClickedFace(), -0.05), context.getClickedPos());
        int current = state.getValue(target);
        // An already empty band only falls back to the default wrench behaviour when at most one
        // unit remains in the whole panel; otherwise the click passes.
        if (current <= 0) {
            return getItemCount(state) <= 1 ? super.onSneakWrenched(state, context) : InteractionResult.PASS;
        }

        BlockState updatedState = state.setValue(target, current - 1);
        // When the last unit is removed, the default behaviour runs on the original state rather
        // than keeping a panel with no bands.
        if (getItemCount(updatedState) <= 0) {
            return super.onSneakWrenched(state, context);
        }

        Level world = context.getLevel();
        BlockPos pos = context.getClickedPos();
        // The client reports success without touching the world; only the server writes the new
        // state.
        if (!(world instanceof ServerLevel)) {
            return InteractionResult.SUCCESS;
        }

        BlockPos up = pos.relative(Direction.UP);
        // The state is refreshed against the block above before it is stored.
        world.setBlockAndUpdate(pos, updatedState.updateShape(Direction.UP, world.getBlockState(up), world, pos, up));
        IWrenchable.playRemoveSound(world, pos);
        return InteractionResult.SUCCESS;
    }

    @Override
    public ItemRequirement getRequiredItems(BlockState state, BlockEntity blockEntity) {
        return new ItemRequirement(ItemRequirement.ItemUseType.CONSUME, new ItemStack(asItem()));
    }

    @Override
    public BlockState transform(BlockState state, StructureTransform transform) {
        Direction newFacing = BlockUtils.transformFacing(transform, state.getValue(FACING));
        Direction.Axis oldSplitAxis = getSplitAxis(state);
        // Rotates a unit vector along the old split axis, because ROTATED alone cannot follow a
        // rotation. For example, split X under a quarter turn about Y becomes (0,0,±1), so the
        // split axis is Z and, with FACING still UP, ROTATED becomes true.
        Vec3i transformedSplit = transform.applyWithoutOffset(axisUnit(oldSplitAxis));
        Direction.Axis newSplitAxis = getAxisFromVector(transformedSplit);
        boolean newRotated = isRotated(newFacing.getAxis(), newSplitAxis);

        return state
                .setValue(FACING, newFacing)
                .setValue(ROTATED, newRotated);
    }

    @Override
    public void transformStorage(BlockState state, IMultiStateCopycatBlockEntity be, StructureTransform transform) {
        // Orientation lives in the blockstate only; the vector of each property is derived from the
        // transformed blockstate, so the storage needs no rotation.
    }

    @Override
    public boolean isPathfindable(@NotNull BlockState state, @NotNull PathComputationType type) {
        return false;
    }

    @Override
    public BlockEntityType<? extends MultiStateCopycatBlockEntity> getBlockEntityType() {
        return CopyFoxBlockEntities.COPYFOX_THREE_BAND_PANEL.get();
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        // The own properties are added to the builder before the parent adds its own.
        super.createBlockStateDefinition(builder.add(FACING, ROTATED, SIDE_HEIGHT, CENTER_HEIGHT));
    }

    // Shape

    @Override
    public @NotNull VoxelShape getShape(
            @NotNull BlockState state,
            @NotNull BlockGetter level,
            @NotNull BlockPos pos,
            @NotNull CollisionContext context
    ) {
        // Every state was filled in by the constructor, so a null here means a state outside this
        // block's definition.
        return Objects.requireNonNull(shapesCache.get(state));
    }

    @Override
    public VoxelShape getPartialFaceShape(BlockGetter level, BlockState state, String property, Direction face) {
        // An absent band exposes no face, so it cannot hide a neighbour's face.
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
    public boolean hidesNeighborFace(BlockGetter level, BlockPos pos, BlockState state, BlockState neighborState, Direction dir) {
        return ICopycatBlock.hidesNeighborFace(level, pos, state, neighborState, dir);
    }

    // Shape/bounds model

    public record PieceBounds(double minX, double minY, double minZ, double maxX, double maxY, double maxZ) implements Bounds16 {
        public double sizeX() {
            return maxX - minX;
        }

        public double sizeY() {
            return maxY - minY;
        }

        public double sizeZ() {
            return maxZ - minZ;
        }
    }

    /**
     * Lists the side pieces first and then the center, up to three boxes.
     */
    public static List<PieceBounds> getPieceBounds(BlockState state) {
        List<PieceBounds> pieces = new ArrayList<>(3);
        pieces.addAll(getPieceBounds(state, SIDE_HEIGHT.getName()));
        pieces.addAll(getPieceBounds(state, CENTER_HEIGHT.getName()));
        return pieces;
    }

    /**
     * Example: side 3 and center 0 give two 6-pixel-thick slabs, at 0 to 4 and 12 to 16 along the
     * split axis, and no center piece.
     */
    public static List<PieceBounds> getPieceBounds(BlockState state, String property) {
        double sideHeight = toPixels(state.getValue(SIDE_HEIGHT));
        double centerHeight = toPixels(state.getValue(CENTER_HEIGHT));
        List<PieceBounds> pieces = new ArrayList<>(3);

        if (property.equals(SIDE_HEIGHT.getName())) {
            if (sideHeight > 0.0D) {
                pieces.add(createPieceBounds(state, 0.0D, 4.0D, sideHeight));
                pieces.add(createPieceBounds(state, 12.0D, 16.0D, sideHeight));
            }
            return pieces;
        }

        if (property.equals(CENTER_HEIGHT.getName())) {
            if (centerHeight > 0.0D) {
                pieces.add(createPieceBounds(state, 4.0D, 12.0D, centerHeight));
            }
            return pieces;
        }

        return pieces;
    }

    private static VoxelShape calculateShape(BlockState state) {
        VoxelShape shape = Shapes.empty();
        for (PieceBounds bounds : getPieceBounds(state)) {
            // Joins the pieces unoptimised and optimises once at the end, instead of after every
            // join.
            shape = Shapes.joinUnoptimized(
                    shape,
                    Block.box(bounds.minX, bounds.minY, bounds.minZ, bounds.maxX, bounds.maxY, bounds.maxZ),
                    BooleanOp.OR
            );
        }
        return shape.optimize();
    }

    /**
     * Example: FACING DOWN, ROTATED false and a height of 6 give normal Y from 10 to 16, X from
     * splitMin to splitMax, and Z over the full 0 to 16.
     */
    private static PieceBounds createPieceBounds(BlockState state, double splitMin, double splitMax, double normalHeight) {
        Direction facing = state.getValue(FACING);
        Direction.Axis normalAxis = facing.getAxis();
        Direction.Axis splitAxis = getSplitAxis(state);

        // A positive facing anchors the slab at 0, and a negative facing anchors it at 16, growing
        // inward.
        double normalMin = facing.getAxisDirection() == Direction.AxisDirection.POSITIVE ? 0.0D : 16.0D - normalHeight;
        double normalMax = facing.getAxisDirection() == Direction.AxisDirection.POSITIVE ? normalHeight : 16.0D;

        double minX = 0.0D;
        double minY = 0.0D;
        double minZ = 0.0D;
        double maxX = 16.0D;
        double maxY = 16.0D;
        double maxZ = 16.0D;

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

        // The split axis is never the normal axis, so this step never overwrites the thickness
        // just set.
        if (splitAxis == Direction.Axis.X) {
            minX = splitMin;
            maxX = splitMax;
        } else if (splitAxis == Direction.Axis.Y) {
            minY = splitMin;
            maxY = splitMax;
        } else {
            minZ = splitMin;
            maxZ = splitMax;
        }

        return new PieceBounds(minX, minY, minZ, maxX, maxY, maxZ);
    }

    // Helpers

    private static IntegerProperty resolveTargetProperty(BlockState state, Vec3 clickLocation, BlockPos pos) {
        Direction.Axis splitAxis = getSplitAxis(state);
        // Clamping keeps a hit on the block's boundary inside 0 to 1 before scaling to pixels.
        double axisPosition = clamp(getAxisOffset(clickLocation, pos, splitAxis), 0.0D, 1.0D) * 16.0D;
        if (isSideBand(axisPosition)) {
            return SIDE_HEIGHT;
        }
        return CENTER_HEIGHT;
    }

    private static boolean isSideBand(double axisPosition) {
        // Example: 0.25 maps to 4.0, which is a side band, while 0.26 maps to 4.16, which is the
        // center.
        return axisPosition <= 4.0D + SIDE_BAND_EPSILON || axisPosition >= 12.0D - SIDE_BAND_EPSILON;
    }

    private static double getAxisOffset(Vec3 clickLocation, BlockPos pos, Direction.Axis axis) {
        return switch (axis) {
            case X -> clickLocation.x - pos.getX();
            case Y -> clickLocation.y - pos.getY();
            case Z -> clickLocation.z - pos.getZ();
        };
    }

    private static double getAxisValue(Vec3 vec, Direction.Axis axis) {
        return switch (axis) {
            case X -> vec.x;
            case Y -> vec.y;
            case Z -> vec.z;
        };
    }

    private static int getAxisValue(BlockPos pos, Direction.Axis axis) {
        return switch (axis) {
            case X -> pos.getX();
            case Y -> pos.getY();
            case Z -> pos.getZ();
        };
    }

    /**
     * The ranges are tried in order, so a value in 0 to 1 is always read as block-local before
     * pixel space is considered. Examples: 0.5 stays 0.5, 8 becomes 0.5, and 105.3 on block 105
     * becomes 0.3.
     */
    private static double resolveLocalHitAxis(Vec3 unscaledHit, BlockPos blockPos, Direction.Axis axis) {
        double raw = getAxisValue(unscaledHit, axis);

        // Typical local block-space in [0, 1]
        if (raw >= 0.0D && raw <= 1.0D) {
            return raw;
        }

        // Local-pixel space in [0, 16]
        if (raw >= 0.0D && raw <= 16.0D) {
            return raw / 16.0D;
        }

        // World-space hit; convert to block-local space.
        double shifted = raw - getAxisValue(blockPos, axis);
        if (shifted >= 0.0D && shifted <= 1.0D) {
            return shifted;
        }
        if (shifted >= 0.0D && shifted <= 16.0D) {
            return shifted / 16.0D;
        }

        // Last fallback for unexpected values.
        return clamp(shifted, 0.0D, 1.0D);
    }

    /**
     * Example: with normal Y and offsets x=0.9 and z=0.6, the distances are 0.4 and 0.1, so the
     * split axis is X and ROTATED is false. A click near an X edge therefore splits along X.
     */
    private static boolean chooseRotatedFromClick(BlockPlaceContext context, Direction.Axis normalAxis) {
        Direction.Axis axisA;
        Direction.Axis axisB;
        switch (normalAxis) {
            case X -> {
                axisA = Direction.Axis.Y;
                axisB = Direction.Axis.Z;
            }
            case Y -> {
                axisA = Direction.Axis.X;
                axisB = Direction.Axis.Z;
            }
            default -> {
                axisA = Direction.Axis.X;
                axisB = Direction.Axis.Y;
            }
        }

        double distanceA = Math.abs(getAxisOffset(context.getClickLocation(), context.getClickedPos(), axisA) - 0.5D);
        double distanceB = Math.abs(getAxisOffset(context.getClickLocation(), context.getClickedPos(), axisB) - 0.5D);
        // Split along the in-plane axis whose click offset is farther from the center; ties pick the first axis.
        Direction.Axis splitAxis = distanceB <= distanceA ? axisA : axisB;
        return isRotated(normalAxis, splitAxis);
    }

    private static Direction.Axis getSplitAxis(BlockState state) {
        return getSplitAxis(state.getValue(FACING).getAxis(), state.getValue(ROTATED));
    }

    /**
     * The split axis is always one of the two axes perpendicular to the normal, and ROTATED picks
     * which one.
     */
    private static Direction.Axis getSplitAxis(Direction.Axis normalAxis, boolean rotated) {
        return switch (normalAxis) {
            case X -> rotated ? Direction.Axis.Z : Direction.Axis.Y;
            case Y -> rotated ? Direction.Axis.Z : Direction.Axis.X;
            case Z -> rotated ? Direction.Axis.Y : Direction.Axis.X;
        };
    }

    /**
     * Inverse of getSplitAxis, so isRotated(n, getSplitAxis(n, r)) always equals r.
     */
    private static boolean isRotated(Direction.Axis normalAxis, Direction.Axis splitAxis) {
        return switch (normalAxis) {
            case X -> splitAxis == Direction.Axis.Z;
            case Y -> splitAxis == Direction.Axis.Z;
            case Z -> splitAxis == Direction.Axis.Y;
        };
    }

    private static BlockPos axisUnit(Direction.Axis axis) {
        return switch (axis) {
            case X -> new BlockPos(1, 0, 0);
            case Y -> new BlockPos(0, 1, 0);
            case Z -> new BlockPos(0, 0, 1);
        };
    }

    /**
     * Picks the dominant component of the vector, with ties going to X and then Y.
     */
    private static Direction.Axis getAxisFromVector(Vec3i vec) {
        int x = Math.abs(vec.getX());
        int y = Math.abs(vec.getY());
        int z = Math.abs(vec.getZ());

        if (x >= y && x >= z) {
            return Direction.Axis.X;
        } else if (y >= x && y >= z) {
            return Direction.Axis.Y;
        } else {
            return Direction.Axis.Z;
        }
    }

    /**
     * Converts a height to pixels. For example, height 3 gives 6 pixels, and out-of-range values
     * are clamped to 0 to 8 first.
     */
    private static double toPixels(int value) {
        return clamp(value, 0, 8) * 2.0D;
    }

    /**
     * The pair of side bands counts once. For example, side 2 and center 3 give 5.
     */
    private static int getItemCount(BlockState state) {
        return state.getValue(SIDE_HEIGHT) + state.getValue(CENTER_HEIGHT);
    }

    private static double clamp(double value, double min, double max) {
        return Math.max(min, Math.min(max, value));
    }

    private static int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }

}
