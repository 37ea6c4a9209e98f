/*
 * Defines a copycat block holding two independent parts, lower and upper, each 0..8 layers,
 * sitting in the two halves of the block along its FACING axis. Placing the item again on an
 * existing block grows the part under the cursor, and a sneak-wrench shrinks it, removing the
 * block once both counts reach zero. Hits map to parts through a two-cell grid along the facing
 * axis (vectorScale, getPropertyFromInteraction, getVectorFromProperty). Collision shapes are
 * precomputed per state from getLayerShape, which boxesFor also uses for each part.
 */
package com.brabefen.copyfoxies.content.copycat.dual_half_layer;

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
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.level.pathfinder.PathComputationType;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.BooleanOp;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.NotNull;

public class CopyFoxDualHalfLayerBlock extends MultiStateCopycatBlock implements SpecialBlockItemRequirement, CopyFoxBoxParts {

    public static final DirectionProperty FACING = BlockStateProperties.FACING;
    /**
     * A count of 0 means that part is absent, as partExists and getLayerShape treat it.
     */
    public static final IntegerProperty LOWER_LAYERS = IntegerProperty.create("lower_layers", 0, 8);
    public static final IntegerProperty UPPER_LAYERS = IntegerProperty.create("upper_layers", 0, 8);
    private final ImmutableMap<BlockState, VoxelShape> shapesCache;

    public CopyFoxDualHalfLayerBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(
            defaultBlockState()
                .setValue(FACING, Direction.NORTH)
                .setValue(LOWER_LAYERS, 0)
                .setValue(UPPER_LAYERS, 0)
        );
        // Built once per state after the properties are registered, so the lookup in getShape
        // always finds an entry.
        shapesCache = getShapeForEachState(CopyFoxDualHalfLayerBlock::calculateShape);
    }

    @Override
    public List<AABB> boxesFor(BlockState state, String material) {
        // Any material that is not the upper part's name is treated as the lower part.
        boolean upper = UPPER_LAYERS.getName().equals(material);
        return getLayerShape(state.getValue(FACING), state.getValue(upper ? UPPER_LAYERS : LOWER_LAYERS), upper).toAabbs();
    }

    @Override
    public String defaultProperty() {
        return LOWER_LAYERS.getName();
    }

    @Override
    public Vec3i vectorScale(BlockState state) {
        // Two cells along the facing axis, one each for the lower and upper part, and one cell on
        // the other axes.
        return switch (state.getValue(FACING).getAxis()) {
            case X -> new Vec3i(2, 1, 1);
            case Y -> new Vec3i(1, 2, 1);
            case Z -> new Vec3i(1, 1, 2);
        };
    }

    @Override
    public boolean partExists(BlockState state, String material) {
        if (material.equals(LOWER_LAYERS.getName())) return state.getValue(LOWER_LAYERS) > 0;
        if (material.equals(UPPER_LAYERS.getName())) return state.getValue(UPPER_LAYERS) > 0;
        return false;
    }

    @Override
    public Set<String> storageProperties() {
        return Set.of(LOWER_LAYERS.getName(), UPPER_LAYERS.getName());
    }

    @Override
    public int getColorIndex(String property) {
        // The upper part uses tint index 1; the lower part and any other name use 0.
        return property.equals(UPPER_LAYERS.getName()) ? 1 : 0;
    }

    @Override
    public String getPropertyFromInteraction(BlockState state, BlockGetter level, Vec3i internalHit, BlockPos worldPos, Direction face, Vec3 worldHit) {
        Direction facing = state.getValue(FACING);
        // Hit cells outside 0..1 are clamped, so every hit resolves to one of the two parts.
        int hit = clampAxisHit(getAxisValue(internalHit, facing.getAxis()));
        // For a positive facing the lower part is in cell 1. Example: facing EAST puts lower at X
        // 8..16, matching getLayerShape.
        int lowerIndex = facing.getAxisDirection() == Direction.AxisDirection.POSITIVE ? 1 : 0;
        return hit == lowerIndex ? LOWER_LAYERS.getName() : UPPER_LAYERS.getName();
    }

    @Override
    public Vec3i getVectorFromProperty(BlockState state, String material) {
        Direction facing = state.getValue(FACING);
        int lowerIndex = facing.getAxisDirection() == Direction.AxisDirection.POSITIVE ? 1 : 0;
        // Inverse of getPropertyFromInteraction: the upper part gets the cell the lower one does
        // not.
        int axisValue = material.equals(LOWER_LAYERS.getName()) ? lowerIndex : 1 - lowerIndex;
        return switch (facing.getAxis()) {
            case X -> new Vec3i(axisValue, 0, 0);
            case Y -> new Vec3i(0, axisValue, 0);
            case Z -> new Vec3i(0, 0, axisValue);
        };
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        BlockState state = super.getStateForPlacement(context);
        if (state == null) return null;
        BlockPos pos = context.getClickedPos();
        BlockState existing = context.getLevel().getBlockState(pos);

        // Placing on an existing block of this type adds to it instead of making a new block.
        if (existing.is(this)) {
            if (isUpperFace(existing, context.getClickedFace())) {
                // Clicking the face opposite FACING starts the upper part at 1 layer only if it is
                // empty; otherwise the state is returned unchanged.
                return existing.getValue(UPPER_LAYERS) == 0 ? existing.setValue(UPPER_LAYERS, 1) : existing;
            }

            IntegerProperty property = getTargetProperty(existing, context.getLevel(), context.getClickedPos(), context.getClickLocation(), context.getClickedFace(), false);
            // Counts stop at 8, the property's maximum.
            return existing.getValue(property) < 8 ? existing.setValue(property, existing.getValue(property) + 1) : existing;
        }

        // A fresh block faces into the clicked surface and starts with one lower layer.
        Direction facing = context.getClickedFace().getOpposite();
        return state.setValue(FACING, facing).setValue(LOWER_LAYERS, 1).setValue(UPPER_LAYERS, 0);
    }

    @Override
    public boolean canBeReplaced(@NotNull BlockState state, BlockPlaceContext context) {
        ItemStack stack = context.getItemInHand();
        // Keeps the same rules as getStateForPlacement, so replacement is allowed only when
        // placing would raise a count.
        if (!stack.is(asItem())) return false;

        if (isUpperFace(state, context.getClickedFace())) {
            return state.getValue(UPPER_LAYERS) == 0;
        }

        IntegerProperty property = getTargetProperty(state, context.getLevel(), context.getClickedPos(), context.getClickLocation(), context.getClickedFace(), false);
        return state.getValue(property) < 8;
    }

    @Override
    public InteractionResult onSneakWrenched(BlockState state, UseOnContext context) {
        IntegerProperty property = getTargetProperty(state, context.getLevel(), context.getClickedPos(), context.getClickLocation(), context.getClickedFace(), true);
        int current = state.getValue(property);
        // An empty target part falls back to the inherited wrench behaviour.
        if (current <= 0) return super.onSneakWrenched(state, context);

        // Wrenching the face opposite FACING clears the whole target part; any other face removes
        // one layer.
        int remove = context.getClickedFace() == state.getValue(FACING).getOpposite() ? current : 1;
        BlockState newState = state.setValue(property, current - remove);
        // If nothing would remain, the inherited behaviour handles removing the block.
        if (newState.getValue(LOWER_LAYERS) + newState.getValue(UPPER_LAYERS) <= 0) {
            return super.onSneakWrenched(state, context);
        }

        Level level = context.getLevel();
        BlockPos pos = context.getClickedPos();
        // On the client only success is reported; the state change happens on the server.
        if (!(level instanceof ServerLevel)) return InteractionResult.SUCCESS;

        BlockPos neighbour = pos.relative(Direction.UP);
        // The new state is refreshed against the block above before it is set.
        level.setBlockAndUpdate(pos, newState.updateShape(Direction.UP, level.getBlockState(neighbour), level, pos, neighbour));
        IWrenchable.playRemoveSound(level, pos);
        return InteractionResult.SUCCESS;
    }

    @Override
    public ItemRequirement getRequiredItems(BlockState state, BlockEntity be) {
        // Always one item, whatever the layer counts.
        return new ItemRequirement(ItemRequirement.ItemUseType.CONSUME, new ItemStack(asItem()));
    }

    @Override
    public BlockState transform(BlockState state, StructureTransform transform) {
        // Only FACING is rotated or mirrored; the layer counts stay as they are.
        return state.setValue(FACING, BlockUtils.transformFacing(transform, state.getValue(FACING)));
    }

    @Override
    public void transformStorage(BlockState state, IMultiStateCopycatBlockEntity be, StructureTransform transform) {
    }

    @Override
    public boolean isPathfindable(@NotNull BlockState state, @NotNull PathComputationType type) {
        return false;
    }

    @Override
    public BlockEntityType<? extends MultiStateCopycatBlockEntity> getBlockEntityType() {
        return CopyFoxBlockEntities.COPYFOX_DUAL_HALF_LAYER.get();
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        super.createBlockStateDefinition(builder.add(FACING, LOWER_LAYERS, UPPER_LAYERS));
    }

    @Override
    public @NotNull VoxelShape getShape(@NotNull BlockState state, @NotNull BlockGetter level, @NotNull BlockPos pos, @NotNull CollisionContext context) {
        // requireNonNull turns a cache miss into an immediate failure rather than a null shape.
        return Objects.requireNonNull(shapesCache.get(state));
    }

    @Override
    public VoxelShape getPartialFaceShape(BlockGetter level, BlockState state, String material, Direction face) {
        // A missing part has no face to share, so it gets an empty shape.
        if (!partExists(state, material)) return Shapes.empty();
        return BlockFaceUtils.getPartialFaceShape(level, state, material, face);
    }

    @Override
    public boolean supportsExternalFaceHiding(BlockState state) {
        return true;
    }

    @Override
    public boolean hidesNeighborFace(BlockGetter level, BlockPos pos, BlockState state, BlockState neighbour, Direction dir) {
        return ICopycatBlock.hidesNeighborFace(level, pos, state, neighbour, dir);
    }

    private static VoxelShape calculateShape(BlockState state) {
        Direction facing = state.getValue(FACING);
        VoxelShape lower = getLayerShape(facing, state.getValue(LOWER_LAYERS), false);
        VoxelShape upper = getLayerShape(facing, state.getValue(UPPER_LAYERS), true);
        // The two part boxes are joined without optimizing, then optimized once at the end.
        return Shapes.joinUnoptimized(lower, upper, BooleanOp.OR).optimize();
    }

    /**
     * Example: facing NORTH, lower, 3 layers: width 6, so X and Y span 5..11, and Z spans 0..8
     * because the facing is negative.
     */
    private static VoxelShape getLayerShape(Direction facing, int layers, boolean upperLayer) {
        if (layers <= 0) return Shapes.empty();

        // Layers are clamped to 1..8, so the cross-section is 2..16 pixels wide, centred on 8.
        double width = Math.max(1, Math.min(8, layers)) * 2.0;
        double min = 8.0 - width / 2.0;
        double max = 8.0 + width / 2.0;
        double lowerHalfMin = facing.getAxisDirection() == Direction.AxisDirection.POSITIVE ? 8.0 : 0.0;
        double lowerHalfMax = lowerHalfMin + 8.0;
        double upperHalfMin = facing.getAxisDirection() == Direction.AxisDirection.POSITIVE ? 0.0 : 8.0;
        double upperHalfMax = upperHalfMin + 8.0;
        // The lower part takes the half on the FACING side and the upper part takes the other
        // half.
        double partMin = upperLayer ? upperHalfMin : lowerHalfMin;
        double partMax = upperLayer ? upperHalfMax : lowerHalfMax;

        double minX = min;
        double maxX = max;
        double minY = min;
        double maxY = max;
        double minZ = min;
        double maxZ = max;

        switch (facing.getAxis()) {
            case X -> {
                minX = partMin;
                maxX = partMax;
            }
            case Y -> {
                minY = partMin;
                maxY = partMax;
            }
            case Z -> {
                minZ = partMin;
                maxZ = partMax;
            }
        }
        // Coordinates are in pixels, 0..16 per block.
        return CopyFoxDualHalfLayerBlock.box(minX, minY, minZ, maxX, maxY, maxZ);
    }

    /**
     * Takes the part name from the inherited getPropertyFromInteraction overload for this hit,
     * then may move to the other part when clicking a side face.
     */
    private IntegerProperty getTargetProperty(BlockState state, BlockGetter level, BlockPos pos, Vec3 worldHit, Direction face, boolean sneaking) {
        IntegerProperty property = getPropertyFromInteraction(state, level, pos, worldHit, face, sneaking).equals(UPPER_LAYERS.getName()) ? UPPER_LAYERS : LOWER_LAYERS;
        if (state.getValue(property) > 0) return property;
        // On faces along the facing axis the chosen part is kept even if empty, so the upper part
        // can be started from that side.
        if (face.getAxis() == state.getValue(FACING).getAxis()) return property;
        IntegerProperty other = property == UPPER_LAYERS ? LOWER_LAYERS : UPPER_LAYERS;
        // Example: lower 3, upper 0, a side-face click in the upper cell targets lower, so that
        // click grows or shrinks the existing part.
        return state.getValue(other) > 0 ? other : property;
    }

    private static int getAxisValue(Vec3i vec, Direction.Axis axis) {
        return switch (axis) {
            case X -> vec.getX();
            case Y -> vec.getY();
            case Z -> vec.getZ();
        };
    }

    private static int clampAxisHit(int hit) {
        // Clamps to 0..1, the two cells along the facing axis.
        return Math.max(0, Math.min(1, hit));
    }

    private static boolean isUpperFace(BlockState state, Direction clickedFace) {
        // The upper face is the one facing away from FACING, on the side where the upper part
        // sits.
        return clickedFace == state.getValue(FACING).getOpposite();
    }
}
