/*
 * Makes a copycat block shaped as a flat plate whose width changes linearly along its length, so
 * it forms a tapered slope. The shape is held entirely in block-state properties: the direction
 * the plate's surface faces, the side its width is measured from, a thickness level and a separate
 * width at each end. Placing the same item into the block grows one of those values, and
 * sneak-wrenching shrinks one; in both cases resolveTarget and propertyForTarget pick the value
 * from where the player clicked. Shapes are first built in a canonical orientation (surface up,
 * width from the north side) from the rectangles that fitUpToTwoRectangles returns. Each shape is
 * cached, then rotated into the state's orientation and cached again. Structure transforms rotate
 * both directions and swap the end widths when the length axis ends up reversed.
 */
package com.brabefen.copyfoxies.content.copycat.variable_slope;

import com.copycatsplus.copycats.foundation.copycat.ICopycatBlock;
import com.copycatsplus.copycats.foundation.copycat.multistate.IMultiStateCopycatBlockEntity;
import com.copycatsplus.copycats.foundation.copycat.multistate.MultiStateCopycatBlock;
import com.copycatsplus.copycats.foundation.copycat.multistate.MultiStateCopycatBlockEntity;
import com.copycatsplus.copycats.utility.BlockFaceUtils;
import com.copycatsplus.copycats.utility.BlockUtils;
import com.simibubi.create.api.schematic.requirement.SpecialBlockItemRequirement;
import com.simibubi.create.content.contraptions.StructureTransform;
import com.simibubi.create.content.equipment.wrench.IWrenchable;
import com.simibubi.create.content.schematics.requirement.ItemRequirement;
import com.brabefen.copyfoxies.CopyFoxBlockEntities;
import com.brabefen.copyfoxies.content.copycat.common.CopyFoxShapeGeometry;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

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
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.level.pathfinder.PathComputationType;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.BooleanOp;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.NotNull;

public class CopyFoxVariableSlopeBlock
        extends MultiStateCopycatBlock
        implements SpecialBlockItemRequirement {

    /**
     * Direction the plate's outer surface points; the plate is built against the opposite side of
     * the block, so UP gives a plate rising from y=0.
     */
    public static final DirectionProperty FACE = DirectionProperty.create("face");
    // Facing means where the width will be applied
    public static final DirectionProperty FACING = DirectionProperty.create("facing");
    /**
     * Thickness level from 1 to 8; toThicknessUnits turns each level into 2/16 of a block, so
     * level 8 is a full block.
     */
    public static final IntegerProperty THICKNESS = IntegerProperty.create("thickness", 1, 8);
    /**
     * End widths from 0 to 8 in 2/16 steps; TOP_WIDTH applies at the high end of the axis
     * getLengthPositive returns, BOTTOM_WIDTH at its low end, and 0 tapers that end to nothing.
     */
    public static final IntegerProperty TOP_WIDTH = IntegerProperty.create("top_width", 0, 8);
    public static final IntegerProperty BOTTOM_WIDTH = IntegerProperty.create("bottom_width", 0, 8);

    /**
     * Name of the only storage part; every interaction, part lookup and storage query resolves to
     * it.
     */
    private static final String BODY_PROPERTY = THICKNESS.getName();
    /**
     * Tolerance used to treat a slice width as zero and a click as exactly centred.
     */
    private static final double EPSILON = 1.0e-6;
    /**
     * Radius, in 1/16 block units, around the two width points in targetOnThicknessFace; a click
     * at least this far from both targets thickness.
     */
    private static final double THICKNESS_VERTEX_DISTANCE = 2.0;

    /**
     * Canonical shapes keyed only by size, so at most 8×9×9 entries; nothing is ever removed.
     */
    private final ConcurrentMap<BaseShapeKey, VoxelShape> baseShapeCache = new ConcurrentHashMap<>();
    /**
     * Rotated copies per size and orientation; ConcurrentHashMap.computeIfAbsent builds each entry
     * at most once even when getShape runs on several threads.
     */
    private final ConcurrentMap<RotatedShapeKey, VoxelShape> rotatedShapeCache = new ConcurrentHashMap<>();

    public CopyFoxVariableSlopeBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // The default state is the canonical orientation, which getShape returns without rotating,
        // at the smallest size.
        registerDefaultState(defaultBlockState()
                .setValue(FACE, Direction.UP)
                .setValue(FACING, Direction.NORTH)
                .setValue(THICKNESS, 1)
                .setValue(TOP_WIDTH, 1)
                .setValue(BOTTOM_WIDTH, 1));
    }

    @Override
    public @NotNull String defaultProperty() {
        return BODY_PROPERTY;
    }

    @Override
    public Vec3i vectorScale(BlockState state) {
        return new Vec3i(1, 1, 1);
    }

    @Override
    public boolean partExists(BlockState state, String propertyName) {
        // getItemCount never returns less than 1, so this is true exactly when the name is the
        // body property.
        return propertyName.equals(BODY_PROPERTY) && getItemCount(state) > 0;
    }

    @Override
    public Set<String> storageProperties() {
        return Set.of(BODY_PROPERTY);
    }

    @Override
    public int getColorIndex(String propertyName) {
        return 0;
    }

    @Override
    public String getPropertyFromInteraction(
            BlockState state,
            BlockGetter level,
            Vec3i hitLocation,
            BlockPos blockPos,
            Direction direction,
            Vec3 unscaledHit
    ) {
        // Every click maps to the single body part, whatever face or position was hit.
        return BODY_PROPERTY;
    }

    @Override
    public Vec3i getVectorFromProperty(BlockState state, String propertyName) {
        return new Vec3i(0, 0, 0);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        BlockState state = super.getStateForPlacement(context);

        // A null from the superclass means placement was refused, and it is passed on unchanged.
        if (state == null) {
            return null;
        }


        BlockPos pos = context.getClickedPos();
        BlockState existing = context.getLevel().getBlockState(pos);

        // Placing the item into an existing slope grows it instead of placing a new block. The
        // clicked region picks a property, which is raised by one up to 8; at 8 the existing state
        // comes back unchanged.
        if (existing.is(this)) {
            TargetPart target = resolveTarget(
                    existing,
                    context.getClickedFace(),
                    context.getClickLocation(),
                    context.getClickedPos()
            );

            IntegerProperty property = propertyForTarget(target);
            if (property == null) {
                return existing;
            }

            if (existing.getValue(property) < 8) {
                return existing.setValue(property, existing.getValue(property) + 1);
            }

            return existing;
        }

        // For a fresh placement, the surface faces the clicked face, the width side follows the
        // click offset, and every size starts at its smallest step.
        Direction face = context.getClickedFace();
        Direction facing = chooseWidthFacingFromClick(context, face);

        return state
                .setValue(FACE, face)
                .setValue(FACING, facing)
                .setValue(THICKNESS, 1)
                .setValue(TOP_WIDTH, 1)
                .setValue(BOTTOM_WIDTH, 1);
    }

    @Override
    public boolean canBeReplaced(@NotNull BlockState state, BlockPlaceContext context) {
        // Only this block's own item may merge into it; accepting it lets getStateForPlacement
        // find the existing slope at the clicked position.
        if (!context.getItemInHand().is(asItem())) {
            return false;
        }

        TargetPart target = resolveTarget(
                state,
                context.getClickedFace(),
                context.getClickLocation(),
                context.getClickedPos()
        );

        // resolveTarget always returns one of the three size parts, so this is true whenever the
        // item matches, even if the chosen value is already 8.
        return propertyForTarget(target) != null;
    }

    @Override
    public InteractionResult onSneakWrenched(BlockState state, UseOnContext context) {
        TargetPart target = resolveTarget(
                state,
                context.getClickedFace(),
                context.getClickLocation(),
                context.getClickedPos()
        );

        IntegerProperty property = propertyForTarget(target);
        if (property == null) {
            return InteractionResult.PASS;
        }

        // Thickness stops at 1, but a width can reach 0 and taper its end to a point.
        int min = property == THICKNESS ? 1 : 0;
        int current = state.getValue(property);

        // At the minimum, thickness 1 hands over to the superclass wrench handling, while a width
        // already at 0 does nothing as long as the other end is wider than 0.
        if (current <= min) {
            if (property != THICKNESS && !areWidthsCleared(state)) {
                return InteractionResult.PASS;
            }

            return super.onSneakWrenched(state, context);
        }

        BlockState updatedState = state.setValue(property, current - 1);

        // If this step would leave both widths at 0, the slope would have no area, so the
        // superclass handling runs with the original state and the empty state is never stored.
        if (property != THICKNESS && areWidthsCleared(updatedState)) {
            return super.onSneakWrenched(state, context);
        }

        Level world = context.getLevel();
        BlockPos pos = context.getClickedPos();

        // The state is written only on the server; the client still reports SUCCESS.
        if (world instanceof ServerLevel) {
            BlockPos neighborPos = pos.relative(Direction.UP);
            // The new state goes through updateShape against the block above before it is stored.
            world.setBlockAndUpdate(
                    pos,
                    updatedState.updateShape(
                            Direction.UP,
                            world.getBlockState(neighborPos),
                            world,
                            pos,
                            neighborPos
                    )
            );

            IWrenchable.playRemoveSound(world, pos);
        }

        return InteractionResult.SUCCESS;
    }

    @Override
    public ItemRequirement getRequiredItems(BlockState state, BlockEntity blockEntity) {
        // A single item is required whatever the thickness or widths.
        return new ItemRequirement(
                ItemRequirement.ItemUseType.CONSUME,
                new ItemStack(asItem())
        );
    }

    @Override
    public BlockState transform(BlockState state, StructureTransform transform) {
        // Both directions are rotated or mirrored by the transform, and the width is then
        // normalized in case it landed on the face axis.
        Direction transformedFace = BlockUtils.transformFacing(transform, state.getValue(FACE));
        Direction transformedFacing = BlockUtils.transformFacing(transform, state.getValue(FACING));
        transformedFacing = normalizeWidthFacing(transformedFace, transformedFacing);

        BlockState transformedState = state
                .setValue(FACE, transformedFace)
                .setValue(FACING, transformedFacing);

        // Example: face UP with facing NORTH has length EAST. After a 180° turn the facing is
        // SOUTH and the length is still EAST, but the old EAST maps to WEST, so the widths are
        // swapped to keep each one at its physical end.
        if (!isLengthReversed(state, transformedState, transform)) {
            return transformedState;
        }

        return swapWidths(transformedState);
    }

    /**
     * Leaves the block entity's stored material unchanged under transforms.
     */
    @Override
    public void transformStorage(
            BlockState blockState,
            IMultiStateCopycatBlockEntity copycatBlockEntity,
            StructureTransform transform
    ) {
    }

    @Override
    public boolean isPathfindable(@NotNull BlockState state, @NotNull PathComputationType type) {
        return false;
    }

    @Override
    public BlockEntityType<? extends MultiStateCopycatBlockEntity> getBlockEntityType() {
        return CopyFoxBlockEntities.COPYFOX_VARIABLE_SLOPE.get();
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        super.createBlockStateDefinition(builder.add(
                FACE,
                FACING,
                THICKNESS,
                TOP_WIDTH,
                BOTTOM_WIDTH
        ));
    }

    @Override
    public @NotNull VoxelShape getShape(
            @NotNull BlockState state,
            @NotNull BlockGetter level,
            @NotNull BlockPos pos,
            @NotNull CollisionContext context
    ) {
        // Only the size values key the base shape, so all 24 orientations (6 faces × 4 normalized
        // facings) share one canonical build.
        BaseShapeKey baseShapeKey = new BaseShapeKey(
                state.getValue(THICKNESS),
                state.getValue(TOP_WIDTH),
                state.getValue(BOTTOM_WIDTH)
        );

        VoxelShape baseShape = baseShapeCache.computeIfAbsent(baseShapeKey, this::buildCanonicalApproxShape);
        Direction face = state.getValue(FACE);
        Direction facing = normalizeWidthFacing(face, state.getValue(FACING));

        // The canonical orientation needs no rotation.
        if (face == Direction.UP && facing == Direction.NORTH) {
            return baseShape;
        }

        RotatedShapeKey rotatedKey = new RotatedShapeKey(baseShapeKey, face, facing);
        return rotatedShapeCache.computeIfAbsent(rotatedKey, key -> {
            // Canonical X (length, from bottom end to top end), Y (surface normal) and Z (pointing
            // away from the width side, which is NORTH in canonical form) are mapped onto this
            // state's directions. For UP/NORTH this gives EAST, UP, SOUTH, which is the identity.
            Direction targetX = getLengthPositive(key.face(), key.facing());
            Direction targetY = key.face();
            Direction targetZ = key.facing().getOpposite();
            return CopyFoxShapeGeometry.rotateShape(baseShape, targetX, targetY, targetZ);
        });
    }

    @Override
    public VoxelShape getPartialFaceShape(BlockGetter level, BlockState state, String name, Direction face) {
        // Only the body part has a face shape; any other name gives an empty shape.
        if (!partExists(state, name)) {
            return Shapes.empty();
        }

        return BlockFaceUtils.getPartialFaceShape(level, state, name, face);
    }

    @Override
    public boolean supportsExternalFaceHiding(BlockState state) {
        return true;
    }

    @Override
    public boolean hidesNeighborFace(
            BlockGetter level,
            BlockPos pos,
            BlockState state,
            BlockState neighborState,
            Direction dir
    ) {
        return ICopycatBlock.hidesNeighborFace(level, pos, state, neighborState, dir);
    }

    /**
     * Splits the slope into 16 slices, each 1/16 along the length axis. Each slice takes the
     * larger of the interpolated widths at its two edges, so it covers the linear outline over its
     * span; zero-width slices are skipped. Example: bottom 1 and top 8 give widths of 2 and 16
     * units, so slice 0 runs from 2 to 2.875 and gets 2.875.
     */
    public static List<PieceBounds> getPieceBounds(BlockState state) {
        double thickness = toThicknessUnits(state.getValue(THICKNESS));
        double topWidth = toWidthUnits(state.getValue(TOP_WIDTH));
        double bottomWidth = toWidthUnits(state.getValue(BOTTOM_WIDTH));

        List<PieceBounds> pieces = new ArrayList<>(16);

        for (int i = 0; i < 16; i++) {
            double start = i;
            double end = i + 1;

            double startWidth = lerp(bottomWidth, topWidth, start / 16.0D);
            double endWidth = lerp(bottomWidth, topWidth, end / 16.0D);
            double sliceWidth = clamp(Math.max(startWidth, endWidth), 0.0D, 16.0D);

            if (sliceWidth <= EPSILON) {
                continue;
            }

            pieces.add(createSliceBounds(
                    state,
                    start,
                    end,
                    sliceWidth,
                    thickness
            ));
        }

        return pieces;
    }

    private static VoxelShape calculateShape(BlockState state) {
        VoxelShape shape = Shapes.empty();

        for (PieceBounds bounds : getPieceBounds(state)) {
            shape = Shapes.joinUnoptimized(
                    shape,
                    Block.box(
                            bounds.minX,
                            bounds.minY,
                            bounds.minZ,
                            bounds.maxX,
                            bounds.maxY,
                            bounds.maxZ
                    ),
                    BooleanOp.OR
            );
        }

        return shape.optimize();
    }

    /**
     * Rasterizes the canonical slope onto a 16×16 grid, with length along the columns and width
     * along the rows from the north side. Each column is filled up to the same edge-maximum width
     * that getPieceBounds uses. The filled cells then go to fitUpToTwoRectangles, and each
     * rectangle becomes a box that starts at y=0 and is as tall as the thickness.
     */
    private VoxelShape buildCanonicalApproxShape(BaseShapeKey key) {
        double thickness = toThicknessUnits(key.thickness());
        double topWidth = toWidthUnits(key.topWidth());
        double bottomWidth = toWidthUnits(key.bottomWidth());

        boolean[][] occupied = new boolean[16][16];

        for (int x = 0; x < 16; x++) {
            double startWidth = lerp(bottomWidth, topWidth, x / 16.0D);
            double endWidth = lerp(bottomWidth, topWidth, (x + 1.0D) / 16.0D);
            double sliceWidth = clamp(Math.max(startWidth, endWidth), 0.0D, 16.0D);

            for (int y = 0; y < 16; y++) {
                // Row y is filled when y < width - EPSILON; a width of 2.875 fills rows 0 to 2,
                // a width of 2 rows 0 and 1, and a width of 16 fills every row.
                occupied[y][x] = y < sliceWidth - EPSILON;
            }
        }

        List<CopyFoxShapeGeometry.CellRect> rects =
                CopyFoxShapeGeometry.fitUpToTwoRectangles(occupied);

        List<CopyFoxShapeGeometry.Box16> boxes = new ArrayList<>(2);

        for (CopyFoxShapeGeometry.CellRect rect : rects) {
            // The rectangle's X stays block X and its Y becomes block Z, matching the
            // NORTH-anchored width of the canonical orientation.
            boxes.add(new CopyFoxShapeGeometry.Box16(
                    rect.minX(),
                    0.0D,
                    rect.minY(),
                    rect.maxX(),
                    thickness,
                    rect.maxY()
            ));
        }

        return CopyFoxShapeGeometry.boxesToShape(boxes);
    }

    /**
     * Places one slice in 1/16 block units. The plate spans the thickness from the side opposite
     * FACE, the slice covers start to end along the axis getLengthPositive gives, and the width
     * runs from the side FACING names. Example: face UP, facing NORTH, slice 3 to 4, width 5,
     * thickness 2 gives x 3–4, y 0–2, z 0–5.
     */
    private static PieceBounds createSliceBounds(
            BlockState state,
            double sliceStart,
            double sliceEnd,
            double sliceWidth,
            double thickness
    ) {
        Direction face = state.getValue(FACE);
        Direction facing = normalizeWidthFacing(face, state.getValue(FACING));

        double minX;
        double maxX;
        double minY;
        double maxY;
        double minZ;
        double maxZ;

        switch (face.getAxis()) {
            case Y -> {
                minY = face == Direction.UP ? 0.0D : 16.0D - thickness;
                maxY = face == Direction.UP ? thickness : 16.0D;

                if (facing.getAxis() == Direction.Axis.Z) {
                    minX = sliceStart;
                    maxX = sliceEnd;
                    minZ = facing == Direction.NORTH ? 0.0D : 16.0D - sliceWidth;
                    maxZ = facing == Direction.NORTH ? sliceWidth : 16.0D;
                } else {
                    minZ = sliceStart;
                    maxZ = sliceEnd;
                    minX = facing == Direction.WEST ? 0.0D : 16.0D - sliceWidth;
                    maxX = facing == Direction.WEST ? sliceWidth : 16.0D;
                }
            }
            case X -> {
                minX = face == Direction.EAST ? 0.0D : 16.0D - thickness;
                maxX = face == Direction.EAST ? thickness : 16.0D;

                if (facing.getAxis() == Direction.Axis.Y) {
                    minZ = sliceStart;
                    maxZ = sliceEnd;
                    minY = facing == Direction.DOWN ? 0.0D : 16.0D - sliceWidth;
                    maxY = facing == Direction.DOWN ? sliceWidth : 16.0D;
                } else {
                    minY = sliceStart;
                    maxY = sliceEnd;
                    minZ = facing == Direction.NORTH ? 0.0D : 16.0D - sliceWidth;
                    maxZ = facing == Direction.NORTH ? sliceWidth : 16.0D;
                }
            }
            case Z -> {
                minZ = face == Direction.SOUTH ? 0.0D : 16.0D - thickness;
                maxZ = face == Direction.SOUTH ? thickness : 16.0D;

                if (facing.getAxis() == Direction.Axis.Y) {
                    minX = sliceStart;
                    maxX = sliceEnd;
                    minY = facing == Direction.DOWN ? 0.0D : 16.0D - sliceWidth;
                    maxY = facing == Direction.DOWN ? sliceWidth : 16.0D;
                } else {
                    minY = sliceStart;
                    maxY = sliceEnd;
                    minX = facing == Direction.WEST ? 0.0D : 16.0D - sliceWidth;
                    maxX = facing == Direction.WEST ? sliceWidth : 16.0D;
                }
            }
            // Axis has only three values; this branch exists only for definite assignment.
            default -> {
                minX = 0.0D;
                maxX = 0.0D;
                minY = 0.0D;
                maxY = 0.0D;
                minZ = 0.0D;
                maxZ = 0.0D;
            }
        }

        return new PieceBounds(minX, minY, minZ, maxX, maxY, maxZ);
    }

    /**
     * Sums the thickness and both widths, counting each width as at least 1, subtracts 2 and
     * floors the result at 1. The defaults 1, 1, 1 give 1; thickness 3 with top 8 and bottom 0
     * gives 10.
     */
    private static int getItemCount(BlockState state) {
        int topWidth = Math.max(1, state.getValue(TOP_WIDTH));
        int bottomWidth = Math.max(1, state.getValue(BOTTOM_WIDTH));
        return Math.max(1, state.getValue(THICKNESS) + topWidth + bottomWidth - 2);
    }

    /**
     * True when both ends have width 0, which leaves the slope with no area.
     */
    private static boolean areWidthsCleared(BlockState state) {
        return state.getValue(TOP_WIDTH) <= 0 && state.getValue(BOTTOM_WIDTH) <= 0;
    }

    /**
     * Picks the in-plane direction in which the click lies farthest from the block centre. Example
     * on face UP (u EAST, v SOUTH): offsets of 0.4 along EAST and −0.2 along SOUTH choose EAST,
     * while −0.3 and 0.1 choose WEST.
     */
    private static Direction chooseWidthFacingFromClick(BlockPlaceContext context, Direction face) {
        FaceAxes axes = getFaceAxes(face);

        BlockPos pos = context.getClickedPos();
        Vec3 click = context.getClickLocation();

        double dU = componentAlong(click, pos, axes.u()) - 0.5D;
        double dV = componentAlong(click, pos, axes.v()) - 0.5D;

        // A click exactly at the centre gives no direction, so the player's nearest look direction
        // is used, or u when that direction lies along the face axis.
        if (Math.abs(dU) < EPSILON && Math.abs(dV) < EPSILON) {
            Direction fallback = context.getNearestLookingDirection();
            if (fallback.getAxis() == face.getAxis()) {
                return axes.u();
            }

            return normalizeWidthFacing(face, fallback);
        }

        if (Math.abs(dU) >= Math.abs(dV)) {
            return dU >= 0.0D ? axes.u() : axes.u().getOpposite();
        }

        return dV >= 0.0D ? axes.v() : axes.v().getOpposite();
    }

    /**
     * Clicks on the plate's two large faces go to targetOnThicknessFace. Clicks on the four edge
     * sides pick the end width by which half of the length axis they fall in; the midpoint and
     * beyond count as the top.
     */
    private static TargetPart resolveTarget(
            BlockState state,
            Direction clickedFace,
            Vec3 clickLocation,
            BlockPos pos
    ) {
        Direction face = state.getValue(FACE);
        Direction widthFacing = normalizeWidthFacing(face, state.getValue(FACING));
        Direction lengthPositive = getLengthPositive(face, widthFacing);

        if (isThicknessFace(clickedFace, face)) {
            return targetOnThicknessFace(state, clickLocation, pos, lengthPositive, widthFacing);
        }

        double lengthT = clamp(componentAlong(clickLocation, pos, lengthPositive), 0.0D, 1.0D);
        return lengthT >= 0.5D ? TargetPart.TOP_WIDTH : TargetPart.BOTTOM_WIDTH;
    }

    /**
     * Returns the positive direction of the one axis perpendicular to both FACE and the width,
     * which is the axis the slices run along. Example: face UP with width NORTH gives EAST, and
     * face EAST with width DOWN gives SOUTH.
     */
    public static Direction getLengthPositive(Direction face, Direction width) {
        Direction widthDirection = normalizeWidthFacing(face, width);

        return switch (face.getAxis()) {
            case Y -> widthDirection.getAxis() == Direction.Axis.Z ? Direction.EAST : Direction.SOUTH;
            case X -> widthDirection.getAxis() == Direction.Axis.Y ? Direction.SOUTH : Direction.UP;
            case Z -> widthDirection.getAxis() == Direction.Axis.Y ? Direction.EAST : Direction.UP;
        };
    }

    /**
     * A width on FACE's own axis would coincide with the thickness, so it is replaced by the
     * face's u axis; face UP with width DOWN becomes EAST.
     */
    public static Direction normalizeWidthFacing(Direction face, Direction width) {
        if (width.getAxis() == face.getAxis()) {
            return getFaceAxes(face).u();
        }

        return width;
    }

    /**
     * NONE maps to null, which every caller treats as nothing to change.
     */
    private static IntegerProperty propertyForTarget(TargetPart target) {
        return switch (target) {
            case THICKNESS -> THICKNESS;
            case TOP_WIDTH -> TOP_WIDTH;
            case BOTTOM_WIDTH -> BOTTOM_WIDTH;
            case NONE -> null;
        };
    }

    /**
     * Covers both the plate's outer surface side and the side it rests against.
     */
    private static boolean isThicknessFace(Direction clickedFace, Direction face) {
        return clickedFace == face || clickedFace == face.getOpposite();
    }

    /**
     * Measures the click as length and width fractions, the width from the side it runs from, then
     * its distance in 1/16 units to the points (0, bottom/8) and (1, top/8). At least
     * THICKNESS_VERTEX_DISTANCE from both means thickness; otherwise the nearer end wins, and a tie
     * goes to the top. Example with bottom 1 and top 8: a click at (0.5, 0.5) is 10 and about 11.3
     * away, giving THICKNESS, while (0.95, 0.95) is about 1.1 from the top point, giving TOP_WIDTH.
     */
    private static TargetPart targetOnThicknessFace(
            BlockState state,
            Vec3 clickLocation,
            BlockPos pos,
            Direction lengthPositive,
            Direction widthFacing
    ) {
        double lengthT = clamp(componentAlong(clickLocation, pos, lengthPositive), 0.0D, 1.0D);
        double widthT = clamp(componentAlong(clickLocation, pos, widthFacing.getOpposite()), 0.0D, 1.0D);

        double bottomWidth = clamp(state.getValue(BOTTOM_WIDTH), 0, 8) / 8.0D;
        double topWidth = clamp(state.getValue(TOP_WIDTH), 0, 8) / 8.0D;

        double distanceToBottom = distanceInModelUnits(lengthT, widthT, 0.0D, bottomWidth);
        double distanceToTop = distanceInModelUnits(lengthT, widthT, 1.0D, topWidth);

        if (distanceToBottom >= THICKNESS_VERTEX_DISTANCE && distanceToTop >= THICKNESS_VERTEX_DISTANCE) {
            return TargetPart.THICKNESS;
        }

        return distanceToTop <= distanceToBottom ? TargetPart.TOP_WIDTH : TargetPart.BOTTOM_WIDTH;
    }

    private static double distanceInModelUnits(double x0, double y0, double x1, double y1) {
        // Both fractions are scaled to sixteenths before taking the Euclidean distance.
        double dx = (x0 - x1) * 16.0D;
        double dy = (y0 - y1) * 16.0D;
        return Math.sqrt(dx * dx + dy * dy);
    }

    private static double toThicknessUnits(int thickness) {
        // Out-of-range levels are clamped first; level 1 gives 2 units and level 8 gives 16.
        return clamp(thickness, 1, 8) * 2.0D;
    }

    private static double toWidthUnits(int width) {
        // Width 0 gives 0 units and width 8 gives a full 16.
        return clamp(width, 0, 8) * 2.0D;
    }

    private static double lerp(double from, double to, double t) {
        return from + (to - from) * t;
    }

    /**
     * Moves the old positive length vector by the transform without its translation and compares
     * it with the new state's positive length. A negative dot product means the two ends have
     * traded places.
     */
    private static boolean isLengthReversed(
            BlockState oldState,
            BlockState newState,
            StructureTransform transform
    ) {
        Vec3i oldLength = getLengthPositive(
                oldState.getValue(FACE),
                oldState.getValue(FACING)
        ).getNormal();

        Vec3i transformedOldLength = transform.applyWithoutOffset(
                new BlockPos(oldLength.getX(), oldLength.getY(), oldLength.getZ())
        );

        Vec3i newLength = getLengthPositive(
                newState.getValue(FACE),
                newState.getValue(FACING)
        ).getNormal();

        return dot(transformedOldLength, newLength) < 0;
    }

    private static int dot(Vec3i a, Vec3i b) {
        return a.getX() * b.getX()
                + a.getY() * b.getY()
                + a.getZ() * b.getZ();
    }

    private static BlockState swapWidths(BlockState state) {
        int topWidth = state.getValue(TOP_WIDTH);
        int bottomWidth = state.getValue(BOTTOM_WIDTH);

        return state
                .setValue(TOP_WIDTH, bottomWidth)
                .setValue(BOTTOM_WIDTH, topWidth);
    }

    /**
     * Two directions lying in the face's plane, used as click axes and as the fallback width;
     * neither one is on the face's own axis.
     */
    private static FaceAxes getFaceAxes(Direction face) {
        return switch (face) {
            case NORTH -> new FaceAxes(Direction.WEST, Direction.DOWN);
            case SOUTH -> new FaceAxes(Direction.EAST, Direction.DOWN);
            case WEST -> new FaceAxes(Direction.NORTH, Direction.DOWN);
            case EAST -> new FaceAxes(Direction.SOUTH, Direction.DOWN);
            case DOWN -> new FaceAxes(Direction.EAST, Direction.NORTH);
            case UP -> new FaceAxes(Direction.EAST, Direction.SOUTH);
        };
    }

    /**
     * Position of the point inside the block along dir's axis, as a 0–1 fraction measured toward
     * dir; negative directions use 1 minus the raw offset. Example: an x offset of 0.25 gives 0.25
     * for EAST and 0.75 for WEST.
     */
    public static double componentAlong(Vec3 point, BlockPos pos, Direction dir) {
        double raw = switch (dir.getAxis()) {
            case X -> point.x - pos.getX();
            case Y -> point.y - pos.getY();
            case Z -> point.z - pos.getZ();
        };

        return dir.getAxisDirection() == Direction.AxisDirection.POSITIVE ? raw : 1.0D - raw;
    }

    private static double clamp(double value, double min, double max) {
        return Math.max(min, Math.min(max, value));
    }

    private static int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }

    /**
     * Axis-aligned box in 1/16 block units, in the form Block.box takes.
     */
    public record PieceBounds(
            double minX,
            double minY,
            double minZ,
            double maxX,
            double maxY,
            double maxZ
    ) {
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

    public record FaceAxes(Direction u, Direction v) {
    }

    /**
     * Which size property an interaction addresses; resolveTarget never returns NONE.
     */
    private enum TargetPart {
        THICKNESS,
        TOP_WIDTH,
        BOTTOM_WIDTH,
        NONE
    }

    private record BaseShapeKey(int thickness, int topWidth, int bottomWidth) {
    }

    /**
     * Base sizes plus orientation; getShape always stores the facing in normalized form.
     */
    private record RotatedShapeKey(BaseShapeKey base, Direction face, Direction facing) {
    }
}
