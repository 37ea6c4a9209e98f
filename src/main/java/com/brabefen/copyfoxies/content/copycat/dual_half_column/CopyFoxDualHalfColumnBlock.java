/*
 * Models a copycat block made of two half-column pieces, a lower one and an upper one, that sit
 * side by side along a line axis and lie flat against the face named by FACING. Each half is
 * stored in the block state as a thickness across the width axis and a height outward from the
 * face. A half exists only while both values are above zero, and its material slot is named after
 * its thickness property. Placement, replacement and sneak-wrenching pick a half from the hit
 * point along the line axis, then grow or shrink one dimension by a single step. When a structure
 * transform reverses the line axis, the two halves are swapped in both the state and the material
 * storage.
 */
package com.brabefen.copyfoxies.content.copycat.dual_half_column;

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

public class CopyFoxDualHalfColumnBlock extends MultiStateCopycatBlock implements SpecialBlockItemRequirement, CopyFoxBoxParts {

    /**
     * The side the pieces rest against; the boxes hug the block face on that side, and a fresh
     * placement sets it to the opposite of the clicked face.
     */
    public static final DirectionProperty FACING = BlockStateProperties.FACING;
    /**
     * Chooses which of the two axes perpendicular to FACING is the line axis; getLineAxis holds
     * the mapping.
     */
    public static final BooleanProperty ROTATED = BooleanProperty.create("rotated");
    /**
     * Thickness of the lower half. Each step adds 2 pixels on each side of the block centre, so 1
     * gives a piece 4 pixels wide and 4 gives the full 16. Zero means the half is absent, and the
     * property name doubles as the material slot key.
     */
    public static final IntegerProperty LOWER_LAYERS = IntegerProperty.create("lower_layers", 0, 4);
    /**
     * Thickness of the upper half, with the same steps and meanings as LOWER_LAYERS.
     */
    public static final IntegerProperty UPPER_LAYERS = IntegerProperty.create("upper_layers", 0, 4);
    /**
     * Height of the lower half. Each step adds 2 pixels of depth outward from the FACING face, so
     * 8 fills the block; zero also means the half is absent.
     */
    public static final IntegerProperty LOWER_HEIGHT = IntegerProperty.create("lower_height", 0, 8);
    /**
     * Height of the upper half, with the same steps as LOWER_HEIGHT.
     */
    public static final IntegerProperty UPPER_HEIGHT = IntegerProperty.create("upper_height", 0, 8);

    /**
     * Holds one shape for every block state, filled once in the constructor so that getShape does
     * no geometry work.
     */
    private final ImmutableMap<BlockState, VoxelShape> shapesCache;

    public CopyFoxDualHalfColumnBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // The default state has both halves at zero and so holds no part; getStateForPlacement
        // always sets one half to thickness 1 and height 1.
        registerDefaultState(defaultBlockState()
                .setValue(FACING, Direction.NORTH)
                .setValue(ROTATED, false)
                .setValue(LOWER_LAYERS, 0)
                .setValue(UPPER_LAYERS, 0)
                .setValue(LOWER_HEIGHT, 0)
                .setValue(UPPER_HEIGHT, 0));
        // Runs after the default state is registered; every state of the definition gets its shape
        // here, which is why getShape can demand a non-null entry.
        shapesCache = getShapeForEachState(CopyFoxDualHalfColumnBlock::calculateShape);
    }

    @Override
    public List<AABB> boxesFor(BlockState state, String slot) {
        // Any slot name other than the upper one falls back to the lower half's boxes, and an
        // absent half yields an empty list.
        boolean upper = UPPER_LAYERS.getName().equals(slot);
        return getLayerShape(state, upper ? UPPER_LAYERS : LOWER_LAYERS, upper).toAabbs();
    }

    @Override
    public String defaultProperty() {
        return LOWER_LAYERS.getName();
    }

    @Override
    public Vec3i vectorScale(BlockState state) {
        // Interaction space is two cells long along the line axis and one cell on the other axes,
        // matching the 0/1 vectors from getVectorFromProperty.
        return switch (getLineAxis(state)) {
            case X -> new Vec3i(2, 1, 1);
            case Y -> new Vec3i(1, 2, 1);
            case Z -> new Vec3i(1, 1, 2);
        };
    }

    @Override
    public boolean partExists(BlockState state, String property) {
        // Property names other than the two half names count as absent.
        if (property.equals(LOWER_LAYERS.getName()))
            return hasPart(state, LOWER_LAYERS);
        if (property.equals(UPPER_LAYERS.getName()))
            return hasPart(state, UPPER_LAYERS);
        return false;
    }

    @Override
    public Set<String> storageProperties() {
        return Set.of(LOWER_LAYERS.getName(), UPPER_LAYERS.getName());
    }

    @Override
    public int getColorIndex(String property) {
        // The lower half tints with index 0 and the upper with 1, so the two materials can be
        // coloured separately.
        return property.equals(UPPER_LAYERS.getName()) ? 1 : 0;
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
        // The hit coordinate along the line axis is clamped to 0 or 1; with the doubled scale, 0
        // is the lower half (0 to 8 pixels) and 1 is the upper. For example, a hit vector of (0,
        // 3, 0) on a Y line axis clamps to 1 and picks the upper half.
        int hit = clampAxisHit(getAxisValue(hitLocation, getLineAxis(state)));
        return hit > 0 ? UPPER_LAYERS.getName() : LOWER_LAYERS.getName();
    }

    @Override
    public Vec3i getVectorFromProperty(BlockState state, String property) {
        // Inverse of getPropertyFromInteraction: the upper half sits one cell along the line axis
        // and the lower half at the origin.
        int axisValue = property.equals(UPPER_LAYERS.getName()) ? 1 : 0;
        return switch (getLineAxis(state)) {
            case X -> new Vec3i(axisValue, 0, 0);
            case Y -> new Vec3i(0, axisValue, 0);
            case Z -> new Vec3i(0, 0, axisValue);
        };
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        BlockState stateForPlacement = super.getStateForPlacement(context);
        // If the parent rejects the placement, nothing else is tried.
        if (stateForPlacement == null)
            return null;

        BlockPos pos = context.getClickedPos();
        BlockState state = context.getLevel().getBlockState(pos);
        // With this block's item, a click on an existing block of this type adds to it in place.
        // canBeReplaced decides when this branch is reached, and each case here mirrors a case
        // there.
        if (state.is(this)) {
            // A click on a line-axis end face fills only the missing half, at the smallest size.
            // With both halves present, or neither, the state comes back unchanged.
            if (context.getClickedFace().getAxis() == getLineAxis(state)) {
                boolean hasLower = hasPart(state, LOWER_LAYERS);
                boolean hasUpper = hasPart(state, UPPER_LAYERS);
                if (hasLower && !hasUpper)
                    return state.setValue(UPPER_LAYERS, 1).setValue(UPPER_HEIGHT, 1);
                if (!hasLower && hasUpper)
                    return state.setValue(LOWER_LAYERS, 1).setValue(LOWER_HEIGHT, 1);
                return state;
            }
            // Clicks on the FACING face or the line-axis ends never grow the block; canBeReplaced
            // returns false for them, and this return keeps the two methods in step.
            if (shouldPlaceAdjacent(state, context.getClickedFace()))
                return state;
            // Chooses the half from the hit point; with targetingSolid false there is no fallback
            // to the other half.
            IntegerProperty targetHalf = getTargetProperty(state, context.getLevel(), context.getClickedPos(), context.getClickLocation(), context.getClickedFace(), false);
            IntegerProperty targetHeight = getHeightProperty(targetHalf);
            // An empty half starts at thickness 1 and height 1.
            if (!hasPart(state, targetHalf))
                return state.setValue(targetHalf, 1).setValue(targetHeight, 1);
            // Clicking the exposed face opposite FACING deepens the half by one step, up to 8, and
            // any side face widens it by one, up to 4. At the cap the state comes back unchanged.
            if (context.getClickedFace() == state.getValue(FACING).getOpposite()) {
                int height = state.getValue(targetHeight);
                return height < 8 ? state.setValue(targetHeight, height + 1) : state;
            }
            int thickness = state.getValue(targetHalf);
            return thickness < 4 ? state.setValue(targetHalf, thickness + 1) : state;
        }

        // The block that was clicked against, used to continue an existing column.
        BlockPos anchorPos = context.getClickedPos().relative(context.getClickedFace().getOpposite());
        BlockState anchorState = context.getLevel().getBlockState(anchorPos);
        Direction facing;
        boolean rotated;
        boolean upperHalf;

        // Placing against a line-axis end of this block copies that block's orientation and starts
        // the half that touches it. Clicking the anchor's negative face puts the new block on the
        // negative side, so its upper half meets the anchor; a positive face starts the lower
        // half.
        if (anchorState.is(this) && context.getClickedFace().getAxis() == getLineAxis(anchorState)) {
            facing = anchorState.getValue(FACING);
            rotated = anchorState.getValue(ROTATED);
            upperHalf = context.getClickedFace().getAxisDirection() == Direction.AxisDirection.NEGATIVE;
        } else {
            // Otherwise the pieces lie against the clicked surface, and the line axis comes from
            // where on the face the click landed. The half is the one that holds the click: an
            // offset of 0.5 or more along the line axis picks the upper half.
            facing = context.getClickedFace().getOpposite();
            rotated = chooseRotatedFromClick(context, facing.getAxis());
            Direction.Axis lineAxis = getLineAxis(facing.getAxis(), rotated);
            upperHalf = getAxisOffset(context.getClickLocation(), context.getClickedPos(), lineAxis) >= .5;
        }

        // Exactly one half is set to 1 by 1, and the other stays at zero.
        return stateForPlacement
                .setValue(FACING, facing)
                .setValue(ROTATED, rotated)
                .setValue(LOWER_LAYERS, upperHalf ? 0 : 1)
                .setValue(UPPER_LAYERS, upperHalf ? 1 : 0)
                .setValue(LOWER_HEIGHT, upperHalf ? 0 : 1)
                .setValue(UPPER_HEIGHT, upperHalf ? 1 : 0);
    }

    @Override
    public boolean canBeReplaced(@NotNull BlockState state, BlockPlaceContext context) {
        ItemStack itemstack = context.getItemInHand();
        // Only this block's own item can merge into an existing block.
        if (!itemstack.is(asItem()))
            return false;

        // Along the line axis, merging is allowed only when exactly one half is present; the XOR
        // is false with both halves or none.
        if (context.getClickedFace().getAxis() == getLineAxis(state)) {
            boolean hasLower = hasPart(state, LOWER_LAYERS);
            boolean hasUpper = hasPart(state, UPPER_LAYERS);
            return hasLower ^ hasUpper;
        }

        // Clicks on the FACING face or the line-axis ends place a new adjacent block instead.
        if (shouldPlaceAdjacent(state, context.getClickedFace()))
            return false;

        IntegerProperty targetHalf = getTargetProperty(
                state,
                context.getLevel(),
                context.getClickedPos(),
                context.getClickLocation(),
                context.getClickedFace(),
                false
        );
        IntegerProperty targetHeight = getHeightProperty(targetHalf);
        // The remaining checks follow getStateForPlacement step by step: an empty half can be
        // started, the outer face deepens up to 8 and side faces widen up to 4.
        if (!hasPart(state, targetHalf))
            return true;
        if (context.getClickedFace() == state.getValue(FACING).getOpposite())
            return state.getValue(targetHeight) < 8;
        return state.getValue(targetHalf) < 4;
    }

    @Override
    public InteractionResult onSneakWrenched(BlockState state, UseOnContext context) {
        // targetingSolid is true so that an empty chosen half can fall back to the filled one; see
        // getTargetProperty.
        IntegerProperty targetHalf = getTargetProperty(
                state,
                context.getLevel(),
                context.getClickedPos(),
                context.getClickLocation(),
                context.getClickedFace(),
                true
        );
        IntegerProperty targetHeight = getHeightProperty(targetHalf);
        // With no part under the click, the inherited sneak-wrench behaviour handles the block.
        if (!hasPart(state, targetHalf))
            return super.onSneakWrenched(state, context);

        int thickness = state.getValue(targetHalf);
        int height = state.getValue(targetHeight);
        // The exposed face opposite FACING shrinks the height by one; any other face shrinks the
        // thickness by one.
        if (context.getClickedFace() == state.getValue(FACING).getOpposite()) {
            height -= 1;
        } else {
            thickness -= 1;
        }

        // When either dimension reaches zero the whole half is removed, and both values are zeroed
        // so that hasPart reports it gone.
        if (thickness <= 0 || height <= 0) {
            thickness = 0;
            height = 0;
        }

        BlockState updatedState = state
                .setValue(targetHalf, thickness)
                .setValue(targetHeight, height);
        // If that removal would empty the whole block, the inherited handler is called with the
        // original, unchanged state.
        if (!hasPart(updatedState, LOWER_LAYERS) && !hasPart(updatedState, UPPER_LAYERS))
            return super.onSneakWrenched(state, context);

        Level world = context.getLevel();
        BlockPos pos = context.getClickedPos();

        // The world changes only on the server, but SUCCESS is returned on both sides.
        if (world instanceof ServerLevel) {
            BlockPos up = pos.relative(Direction.UP);
            // The new state is first passed through updateShape against the block above, and only
            // then set.
            world.setBlockAndUpdate(pos, updatedState.updateShape(Direction.UP, world.getBlockState(up), world, pos, up));
            IWrenchable.playRemoveSound(world, pos);
        }
        return InteractionResult.SUCCESS;
    }

    @Override
    public ItemRequirement getRequiredItems(BlockState state, BlockEntity blockEntity) {
        // Schematic printing asks for one item of this block, whatever layer counts the state
        // holds.
        return new ItemRequirement(ItemRequirement.ItemUseType.CONSUME, new ItemStack(asItem()));
    }

    @Override
    public BlockState transform(BlockState state, StructureTransform transform) {
        // Facing is transformed directly. The line axis is tracked by transforming its unit
        // vector, because ROTATED only has meaning relative to the facing axis and must be worked
        // out again.
        Direction newFacing = BlockUtils.transformFacing(transform, state.getValue(FACING));
        Direction.Axis oldLineAxis = getLineAxis(state);
        // No offset is applied, so the result is a pure direction vector.
        Vec3i transformedLine = transform.applyWithoutOffset(axisUnit(oldLineAxis));
        Direction.Axis newLineAxis = getAxisFromVector(transformedLine);
        boolean newRotated = isRotated(newFacing.getAxis(), newLineAxis);
        // A negative component means the line now runs the other way, so the old lower half (0 to
        // 8 pixels) ends up at the upper end. The halves are swapped to match the storage remap in
        // transformStorage.
        boolean lineAxisInverted = getAxisSign(transformedLine, newLineAxis) < 0;
        BlockState transformedState = state
                .setValue(FACING, newFacing)
                .setValue(ROTATED, newRotated);
        if (lineAxisInverted)
            return swapLayers(transformedState);
        return transformedState;
    }

    @Override
    public void transformStorage(
            BlockState state,
            IMultiStateCopycatBlockEntity be,
            StructureTransform transform
    ) {
        // Uses the same sign test as transform, so the material slots move together with the
        // swapped half properties.
        Vec3i transformedLine = transform.applyWithoutOffset(axisUnit(getLineAxis(state)));
        Direction.Axis newLineAxis = getAxisFromVector(transformedLine);
        if (getAxisSign(transformedLine, newLineAxis) < 0)
            be.getMaterialItemStorage().remapStorage(key -> {
                if (key.equals(UPPER_LAYERS.getName()))
                    return LOWER_LAYERS.getName();
                if (key.equals(LOWER_LAYERS.getName()))
                    return UPPER_LAYERS.getName();
                return key;
            });
    }

    @Override
    public boolean isPathfindable(@NotNull BlockState state, @NotNull PathComputationType type) {
        // Pathfinding never treats this block as passable.
        return false;
    }

    @Override
    public BlockEntityType<? extends MultiStateCopycatBlockEntity> getBlockEntityType() {
        return CopyFoxBlockEntities.COPYFOX_DUAL_HALF_COLUMN.get();
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        // The six properties here go into the builder before the parent's definition runs, so the
        // cache built in the constructor covers every combination of them.
        super.createBlockStateDefinition(builder.add(FACING, ROTATED, LOWER_LAYERS, UPPER_LAYERS, LOWER_HEIGHT, UPPER_HEIGHT));
    }

    @Override
    public @NotNull VoxelShape getShape(@NotNull BlockState state, @NotNull BlockGetter level, @NotNull BlockPos pos, @NotNull CollisionContext context) {
        // requireNonNull throws if a state has no cached shape.
        return Objects.requireNonNull(shapesCache.get(state));
    }

    @Override
    public VoxelShape getPartialFaceShape(BlockGetter level, BlockState state, String property, Direction face) {
        // An absent half returns an empty shape without asking BlockFaceUtils.
        if (!partExists(state, property))
            return Shapes.empty();
        return BlockFaceUtils.getPartialFaceShape(level, state, property, face);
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
        // Face hiding is delegated to the shared copycat helper.
        return ICopycatBlock.hidesNeighborFace(level, pos, state, neighborState, dir);
    }

    /**
     * Bounds in pixels, from 0 to 16, as Block.box expects.
     */
    private static record LayerBounds(double minX, double minY, double minZ, double maxX, double maxY, double maxZ) {
    }

    private static VoxelShape calculateShape(BlockState state) {
        VoxelShape lower = getLayerShape(state, LOWER_LAYERS, false);
        VoxelShape upper = getLayerShape(state, UPPER_LAYERS, true);
        // The halves are joined unoptimized and then optimized once; an absent half is empty and
        // adds nothing.
        return Shapes.joinUnoptimized(lower, upper, BooleanOp.OR).optimize();
    }

    private static VoxelShape getLayerShape(BlockState state, IntegerProperty halfProperty, boolean upper) {
        // Absent halves get no shape, so the clamps in getLayerBounds never produce a minimum box
        // for them.
        if (!hasPart(state, halfProperty))
            return Shapes.empty();

        LayerBounds bounds = getLayerBounds(
                state.getValue(FACING),
                state.getValue(ROTATED),
                state.getValue(halfProperty),
                state.getValue(getHeightProperty(halfProperty)),
                upper
        );
        return Block.box(bounds.minX, bounds.minY, bounds.minZ, bounds.maxX, bounds.maxY, bounds.maxZ);
    }

    /**
     * Each axis gets its own interval: the normal axis holds the depth against the FACING face,
     * the line axis picks 0–8 or 8–16, and the third axis holds the width centred on 8. Example:
     * facing DOWN and not rotated gives normal Y, line X and width Z; with thickness 2, height 3
     * and the upper half, the box is x 8–16, y 0–6, z 4–12.
     */
    private static LayerBounds getLayerBounds(Direction facing, boolean rotated, int thickness, int height, boolean upper) {
        Direction.Axis normalAxis = facing.getAxis();
        Direction.Axis lineAxis = getLineAxis(normalAxis, rotated);
        Direction.Axis widthAxis = remainingAxis(normalAxis, lineAxis);
        // Height is clamped to 1..8 and doubled, so the depth runs from 2 to 16 pixels.
        double depth = Math.max(1, Math.min(8, height)) * 2;
        // A positive facing puts the piece at the far side (16 minus depth up to 16); a negative
        // facing starts it at 0.
        double normalMin = facing.getAxisDirection() == Direction.AxisDirection.POSITIVE ? 16 - depth : 0;
        double normalMax = facing.getAxisDirection() == Direction.AxisDirection.POSITIVE ? 16 : depth;
        double lineMin = upper ? 8 : 0;
        double lineMax = upper ? 16 : 8;
        // Thickness clamped to 1..4 gives a half-width of 2 to 8 pixels on each side of the
        // centre.
        double halfWidth = Math.max(1, Math.min(4, thickness)) * 2;
        double widthMin = 8 - halfWidth;
        double widthMax = 8 + halfWidth;

        // Starts from a full cube. Normal, line and width are three different axes, so each
        // assignment below overwrites a different pair, once.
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
        if (lineAxis == Direction.Axis.X) {
            minX = lineMin;
            maxX = lineMax;
        } else if (lineAxis == Direction.Axis.Y) {
            minY = lineMin;
            maxY = lineMax;
        } else {
            minZ = lineMin;
            maxZ = lineMax;
        }
        if (widthAxis == Direction.Axis.X) {
            minX = widthMin;
            maxX = widthMax;
        } else if (widthAxis == Direction.Axis.Y) {
            minY = widthMin;
            maxY = widthMax;
        } else {
            minZ = widthMin;
            maxZ = widthMax;
        }
        return new LayerBounds(minX, minY, minZ, maxX, maxY, maxZ);
    }

    /**
     * axisA and axisB are the two axes that lie in the clicked face. The line axis is the one
     * along which the click lies farther from the face centre, and it is then turned into ROTATED.
     * Example: clicking a top face (normal Y) at x 0.9, z 0.6 gives a = 0.4 and b = 0.1, so the
     * line runs along X; a tie picks axisA.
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
        double a = Math.abs(getAxisOffset(context.getClickLocation(), context.getClickedPos(), axisA) - .5);
        double b = Math.abs(getAxisOffset(context.getClickLocation(), context.getClickedPos(), axisB) - .5);
        Direction.Axis lineAxis = b <= a ? axisA : axisB;
        return isRotated(normalAxis, lineAxis);
    }

    private static boolean shouldPlaceAdjacent(BlockState state, Direction clickedFace) {
        // True for the face the pieces rest against and for both line-axis ends; clicks there
        // never merge into this block.
        return clickedFace == state.getValue(FACING)
                || clickedFace.getAxis() == getLineAxis(state);
    }

    private IntegerProperty getTargetProperty(
            BlockState state,
            BlockGetter level,
            BlockPos pos,
            Vec3 clickLocation,
            Direction face,
            boolean targetingSolid
    ) {
        // Maps the hit to a half through the inherited getPropertyFromInteraction overload that
        // takes the raw click location.
        IntegerProperty chosen = getPropertyFromInteraction(state, level, pos, clickLocation, face, targetingSolid)
                .equals(UPPER_LAYERS.getName()) ? UPPER_LAYERS : LOWER_LAYERS;
        // For placement, the hit half is used as it is.
        if (!targetingSolid)
            return chosen;
        // For wrenching, a chosen half with zero thickness, hit on a side or outer face, falls
        // back to the other half when that one has thickness. Line-axis end faces keep the
        // original choice.
        if (state.getValue(chosen) > 0)
            return chosen;
        if (face.getAxis() == getLineAxis(state))
            return chosen;
        IntegerProperty fallback = chosen == UPPER_LAYERS ? LOWER_LAYERS : UPPER_LAYERS;
        return state.getValue(fallback) > 0 ? fallback : chosen;
    }

    private static double getAxisOffset(Vec3 clickLocation, BlockPos pos, Direction.Axis axis) {
        // Position of the click along one axis, measured from the block's minimum corner.
        return switch (axis) {
            case X -> clickLocation.x - pos.getX();
            case Y -> clickLocation.y - pos.getY();
            case Z -> clickLocation.z - pos.getZ();
        };
    }

    private static int getAxisValue(Vec3i vec, Direction.Axis axis) {
        return switch (axis) {
            case X -> vec.getX();
            case Y -> vec.getY();
            case Z -> vec.getZ();
        };
    }

    private static int clampAxisHit(int hit) {
        // Limits the hit to the two cells of the doubled line axis: negative values become 0 and
        // anything above 1 becomes 1.
        return Math.max(0, Math.min(1, hit));
    }

    private static Direction.Axis getLineAxis(BlockState state) {
        // Derived from FACING and ROTATED; the result is always perpendicular to FACING.
        return getLineAxis(state.getValue(FACING).getAxis(), state.getValue(ROTATED));
    }

    // The axis along which the two halves are lined up, for a given facing axis and rotation
    private static Direction.Axis getLineAxis(Direction.Axis normalAxis, boolean rotated) {
        // Unrotated, the line runs along Y for an X normal and along X otherwise. Rotated, it runs
        // along Z, or along Y for a Z normal; isRotated is the inverse.
        return switch (normalAxis) {
            case X -> rotated ? Direction.Axis.Z : Direction.Axis.Y;
            case Y -> rotated ? Direction.Axis.Z : Direction.Axis.X;
            case Z -> rotated ? Direction.Axis.Y : Direction.Axis.X;
        };
    }

    private static Direction.Axis remainingAxis(Direction.Axis axisA, Direction.Axis axisB) {
        // Callers pass two different axes, so the loop returns the third.
        for (Direction.Axis axis : Direction.Axis.values()) {
            if (axis != axisA && axis != axisB)
                return axis;
        }
        return Direction.Axis.X;
    }

    private static boolean isRotated(Direction.Axis normalAxis, Direction.Axis lineAxis) {
        // Inverse of getLineAxis: for X and Y normals a Z line counts as rotated, and for a Z
        // normal a Y line does; any other line gives false.
        return switch (normalAxis) {
            case X, Y -> lineAxis == Direction.Axis.Z;
            case Z -> lineAxis == Direction.Axis.Y;
        };
    }

    private static BlockPos axisUnit(Direction.Axis axis) {
        return switch (axis) {
            case X -> new BlockPos(1, 0, 0);
            case Y -> new BlockPos(0, 1, 0);
            case Z -> new BlockPos(0, 0, 1);
        };
    }

    private static Direction.Axis getAxisFromVector(Vec3i vec) {
        // Picks the axis of the largest absolute component, preferring X and then Y on ties.
        int x = Math.abs(vec.getX());
        int y = Math.abs(vec.getY());
        int z = Math.abs(vec.getZ());
        if (x >= y && x >= z)
            return Direction.Axis.X;
        if (y >= x && y >= z)
            return Direction.Axis.Y;
        return Direction.Axis.Z;
    }

    private static int getAxisSign(Vec3i vec, Direction.Axis axis) {
        // Returns -1, 0 or 1 for the chosen component.
        return switch (axis) {
            case X -> Integer.signum(vec.getX());
            case Y -> Integer.signum(vec.getY());
            case Z -> Integer.signum(vec.getZ());
        };
    }

    private static BlockState swapLayers(BlockState state) {
        // Swaps both thickness and height between the halves, so each half keeps its size when it
        // moves to the other end.
        int lower = state.getValue(LOWER_LAYERS);
        int upper = state.getValue(UPPER_LAYERS);
        int lowerHeight = state.getValue(LOWER_HEIGHT);
        int upperHeight = state.getValue(UPPER_HEIGHT);
        return state
                .setValue(LOWER_LAYERS, upper)
                .setValue(UPPER_LAYERS, lower)
                .setValue(LOWER_HEIGHT, upperHeight)
                .setValue(UPPER_HEIGHT, lowerHeight);
    }

    private static boolean hasPart(BlockState state, IntegerProperty halfProperty) {
        // A half exists only if both its thickness and its height are positive; a half with either
        // at zero has no shape and no part.
        IntegerProperty heightProperty = getHeightProperty(halfProperty);
        return state.getValue(halfProperty) > 0 && state.getValue(heightProperty) > 0;
    }

    private static IntegerProperty getHeightProperty(IntegerProperty halfProperty) {
        // Any property other than UPPER_LAYERS, including LOWER_LAYERS, maps to LOWER_HEIGHT.
        return halfProperty == UPPER_LAYERS ? UPPER_HEIGHT : LOWER_HEIGHT;
    }

    private static int getExtraHeightItems(BlockState state, IntegerProperty halfProperty) {
        if (!hasPart(state, halfProperty))
            return 0;
        return Math.max(0, state.getValue(getHeightProperty(halfProperty)) - 1);
    }

    private static int getPartItemCount(BlockState state, IntegerProperty halfProperty) {
        // Items a half holds: one for the first piece plus one per extra step of thickness or
        // height, so thickness + height - 1. For example, thickness 4 and height 8 give 11.
        if (!hasPart(state, halfProperty))
            return 0;
        return state.getValue(halfProperty) + state.getValue(getHeightProperty(halfProperty)) - 1;
    }
}
