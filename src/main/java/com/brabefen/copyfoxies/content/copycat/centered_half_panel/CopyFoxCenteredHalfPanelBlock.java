/*
 * A copycat panel centred on its block along the facing axis and cut in two along a perpendicular
 * split axis. Each half keeps its own thickness in layers (0 to 8, each layer adding one pixel on
 * both sides of the centre) and its own material slot, keyed by its layer property's name.
 * Placement, replace checks and sneak-wrenching all pick a half through getTargetProperty, which
 * maps the hit along the split axis to a slot. Shapes come from getLayerBounds and are precomputed
 * once per state. transform and transformStorage must agree on when the split axis flips, so that
 * layer counts and materials move together.
 */
package com.brabefen.copyfoxies.content.copycat.centered_half_panel;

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
import net.minecraft.world.level.pathfinder.PathComputationType;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.BooleanOp;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.NotNull;

public class CopyFoxCenteredHalfPanelBlock
        extends MultiStateCopycatBlock
        implements SpecialBlockItemRequirement, CopyFoxBoxParts {

    public static final DirectionProperty FACING = BlockStateProperties.FACING;
    /**
     * Chooses which of the two axes perpendicular to FACING is the split axis; see getSplitAxis.
     */
    public static final BooleanProperty ROTATED = BooleanProperty.create("rotated");
    /**
     * Layer count of the half on the positive side of the split axis: 0 means that half is absent,
     * 8 makes it the full 16 pixels thick. Its name doubles as the material slot key.
     */
    public static final IntegerProperty POSITIVE_LAYERS = IntegerProperty.create("positive_layers", 0, 8);
    public static final IntegerProperty NEGATIVE_LAYERS = IntegerProperty.create("negative_layers", 0, 8);

    /**
     * Shape for every block state, filled in the constructor from calculateShape and read by
     * getShape; a state missing here makes getShape throw.
     */
    private final ImmutableMap<BlockState, VoxelShape> shapesCache;

    public CopyFoxCenteredHalfPanelBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // The default state has zero layers on both halves, so it is empty until
        // getStateForPlacement gives one half a layer.
        this.registerDefaultState(
                this.defaultBlockState()
                        .setValue(FACING, Direction.NORTH)
                        .setValue(ROTATED, false)
                        .setValue(POSITIVE_LAYERS, 0)
                        .setValue(NEGATIVE_LAYERS, 0)
        );
        this.shapesCache = this.getShapeForEachState(CopyFoxCenteredHalfPanelBlock::calculateShape);
    }

    @Override
    public List<AABB> boxesFor(BlockState state, String slot) {
        // Any slot name other than the positive one resolves to the negative half.
        boolean positive = POSITIVE_LAYERS.getName().equals(slot);
        return getLayerShape(
                state,
                state.getValue(positive ? POSITIVE_LAYERS : NEGATIVE_LAYERS),
                positive
        ).toAabbs();
    }

    @Override
    public String defaultProperty() {
        return POSITIVE_LAYERS.getName();
    }

    @Override
    public Vec3i vectorScale(BlockState state) {
        // Makes the interaction grid two cells long on the split axis, matching the 0/1 offsets
        // from getVectorFromProperty that getPropertyFromInteraction reads back.
        return switch (getSplitAxis(state)) {
            case X -> new Vec3i(2, 1, 1);
            case Y -> new Vec3i(1, 2, 1);
            case Z -> new Vec3i(1, 1, 2);
        };
    }

    @Override
    public boolean partExists(BlockState state, String property) {
        if (property.equals(POSITIVE_LAYERS.getName()))
            return state.getValue(POSITIVE_LAYERS) > 0;
        if (property.equals(NEGATIVE_LAYERS.getName()))
            return state.getValue(NEGATIVE_LAYERS) > 0;
        return false;
    }

    @Override
    public Set<String> storageProperties() {
        return Set.of(POSITIVE_LAYERS.getName(), NEGATIVE_LAYERS.getName());
    }

    @Override
    public int getColorIndex(String property) {
        // The positive half uses colour index 1 and every other property uses 0.
        return property.equals(POSITIVE_LAYERS.getName()) ? 1 : 0;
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
        // The hit cell along the split axis is clamped to 0 or 1, and only 1 selects the positive
        // half.
        int hit = clampAxisHit(getAxisValue(hitLocation, splitAxis));
        return hit > 0 ? POSITIVE_LAYERS.getName() : NEGATIVE_LAYERS.getName();
    }

    @Override
    public Vec3i getVectorFromProperty(BlockState state, String property) {
        // The positive half sits one grid cell along the split axis and the negative half at the
        // origin.
        int split = property.equals(POSITIVE_LAYERS.getName()) ? 1 : 0;
        return switch (getSplitAxis(state)) {
            case X -> new Vec3i(split, 0, 0);
            case Y -> new Vec3i(0, split, 0);
            case Z -> new Vec3i(0, 0, split);
        };
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        BlockState stateForPlacement = super.getStateForPlacement(context);
        if (stateForPlacement == null)
            return null;

        BlockPos pos = context.getClickedPos();
        BlockState state = context.getLevel().getBlockState(pos);
        // Clicking into an existing panel only thickens it. A click on a face along the normal
        // axis adds one layer to the targeted half, up to 8; clicks on other faces return the
        // state unchanged, mirroring canBeReplaced.
        if (state.is(this)) {
            if (context.getClickedFace().getAxis() != state.getValue(FACING).getAxis())
                return state;
            IntegerProperty targetProp = getTargetProperty(state, context.getLevel(), context.getClickedPos(),
                    context.getClickLocation(), context.getClickedFace(), false);
            if (state.getValue(targetProp) < 8)
                return state.setValue(targetProp, state.getValue(targetProp) + 1);
            return state;
        }

        // FACING is set opposite to the nearest look direction, so the panel's normal points back
        // toward the player.
        Direction facing = context.getNearestLookingDirection().getOpposite();
        boolean rotated = chooseRotatedFromLook(context, facing.getAxis());
        Direction.Axis splitAxis = getSplitAxis(facing.getAxis(), rotated);
        // A click at or past the midpoint of the split axis starts the positive half. For example,
        // with split X and an x offset of 0.7, positive gets 1 layer and negative gets 0.
        boolean positiveHalf = getAxisOffset(context.getClickLocation(), context.getClickedPos(), splitAxis) >= 0.5;

        return stateForPlacement
                .setValue(FACING, facing)
                .setValue(ROTATED, rotated)
                .setValue(POSITIVE_LAYERS, positiveHalf ? 1 : 0)
                .setValue(NEGATIVE_LAYERS, positiveHalf ? 0 : 1);
    }

    @Override
    public boolean canBeReplaced(@NotNull BlockState state, BlockPlaceContext context) {
        ItemStack itemstack = context.getItemInHand();
        if (!itemstack.is(this.asItem()))
            return false;
        if (context.getClickedFace().getAxis() != state.getValue(FACING).getAxis())
            return false;
        IntegerProperty targetProp = getTargetProperty(state, context.getLevel(), context.getClickedPos(),
                context.getClickLocation(), context.getClickedFace(), false);
        return state.getValue(targetProp) < 8;
    }

    @Override
    public InteractionResult onSneakWrenched(BlockState state, UseOnContext context) {
        // Targets the solid part under the click, so the layers removed are ones that exist.
        IntegerProperty targetProp = getTargetProperty(state, context.getLevel(), context.getClickedPos(),
                context.getClickLocation(), context.getClickedFace(), true);
        int targetLayers = state.getValue(targetProp);
        if (targetLayers <= 0)
            return super.onSneakWrenched(state, context);

        // Wrenching a face along the normal axis strips the whole half, while any other face
        // removes one layer. For example, a half with 5 layers drops to 0 or to 4.
        int removedLayers = context.getClickedFace().getAxis() == state.getValue(FACING).getAxis() ? targetLayers : 1;
        BlockState updatedState = state.setValue(targetProp, targetLayers - removedLayers);
        // When no layers would remain on either half, the inherited behaviour handles the whole
        // block and no empty state is written.
        if (updatedState.getValue(POSITIVE_LAYERS) + updatedState.getValue(NEGATIVE_LAYERS) <= 0)
            return super.onSneakWrenched(state, context);

        Level world = context.getLevel();
        BlockPos pos = context.getClickedPos();
        // Only the server writes the new state, after updating its shape against the block above;
        // SUCCESS is returned on both sides.
        if (world instanceof ServerLevel) {
            BlockPos up = pos.relative(Direction.UP);
            world.setBlockAndUpdate(
                    pos,
                    updatedState.updateShape(Direction.UP, world.getBlockState(up), world, pos, up)
            );
            IWrenchable.playRemoveSound(world, pos);
        }
        return InteractionResult.SUCCESS;
    }

    @Override
    public ItemRequirement getRequiredItems(BlockState state, BlockEntity blockEntity) {
        return new ItemRequirement(ItemRequirement.ItemUseType.CONSUME, new ItemStack(asItem()));
    }

    @Override
    public BlockState transform(BlockState state, StructureTransform transform) {
        // Facing and split axis are transformed separately, by mapping a unit vector along the old
        // split axis. ROTATED is then recomputed so that getSplitAxis yields the transformed axis
        // for the new facing.
        Direction oldFacing = state.getValue(FACING);
        Direction newFacing = BlockUtils.transformFacing(transform, oldFacing);
        Direction.Axis oldSplitAxis = getSplitAxis(state);
        Vec3i transformedSplit = transform.applyWithoutOffset(axisUnit(oldSplitAxis));
        Direction.Axis newSplitAxis = getAxisFromVector(transformedSplit);
        boolean newRotated = isRotated(newFacing.getAxis(), newSplitAxis);

        // If the mapped vector points negative, the old positive half now lies on the negative
        // side, so the layer counts are swapped. For example, (1,0,0) mapped to (-1,0,0) moves
        // positive layers into NEGATIVE_LAYERS.
        boolean splitAxisInverted = getAxisSign(transformedSplit, newSplitAxis) < 0;
        BlockState transformedState = state.setValue(FACING, newFacing).setValue(ROTATED, newRotated);
        if (splitAxisInverted)
            transformedState = swapLayers(transformedState);

        return transformedState;
    }

    @Override
    public void transformStorage(BlockState state, IMultiStateCopycatBlockEntity be, StructureTransform transform) {
        // Uses the same flip test as transform, so each material stays with the layer count it
        // belongs to; keys other than the two slots are left as they are.
        Vec3i transformedSplit = transform.applyWithoutOffset(axisUnit(getSplitAxis(state)));
        Direction.Axis newSplitAxis = getAxisFromVector(transformedSplit);
        if (getAxisSign(transformedSplit, newSplitAxis) < 0) {
            be.getMaterialItemStorage().remapStorage(key -> {
                if (key.equals(POSITIVE_LAYERS.getName()))
                    return NEGATIVE_LAYERS.getName();
                if (key.equals(NEGATIVE_LAYERS.getName()))
                    return POSITIVE_LAYERS.getName();
                return key;
            });
        }
    }

    @Override
    public boolean isPathfindable(@NotNull BlockState state, @NotNull PathComputationType type) {
        return false;
    }

    @Override
    public BlockEntityType<? extends MultiStateCopycatBlockEntity> getBlockEntityType() {
        return CopyFoxBlockEntities.COPYFOX_CENTERED_HALF_PANEL.get();
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        super.createBlockStateDefinition(builder.add(FACING, ROTATED, POSITIVE_LAYERS, NEGATIVE_LAYERS));
    }

    @Override
    public @NotNull VoxelShape getShape(
            @NotNull BlockState state,
            @NotNull BlockGetter level,
            @NotNull BlockPos pos,
            @NotNull CollisionContext context
    ) {
        // Reads the precomputed shape; requireNonNull throws if the cache holds no entry for this
        // state.
        return Objects.requireNonNull(shapesCache.get(state));
    }

    @Override
    public VoxelShape getPartialFaceShape(BlockGetter level, BlockState state, String property, Direction face) {
        // An absent half contributes no face shape, so it never hides a neighbour's face.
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
        return ICopycatBlock.hidesNeighborFace(level, pos, state, neighborState, dir);
    }

    private static VoxelShape calculateShape(BlockState state) {
        VoxelShape positive = getLayerShape(state, state.getValue(POSITIVE_LAYERS), true);
        VoxelShape negative = getLayerShape(state, state.getValue(NEGATIVE_LAYERS), false);
        // The two half boxes are joined unoptimized and optimized once at the end.
        return Shapes.joinUnoptimized(positive, negative, BooleanOp.OR).optimize();
    }

    private static VoxelShape getLayerShape(BlockState state, int layers, boolean positive) {
        // Zero layers give an empty shape, so an absent half adds nothing to the union or to
        // boxesFor.
        if (layers <= 0)
            return Shapes.empty();
        LayerBounds bounds = getLayerBounds(
                state.getValue(FACING),
                state.getValue(ROTATED),
                layers,
                positive
        );
        return Block.box(
                bounds.minX,
                bounds.minY,
                bounds.minZ,
                bounds.maxX,
                bounds.maxY,
                bounds.maxZ
        );
    }

    /**
     * Builds the half's box in pixels (0 to 16). Along the normal it spans 8 - layers to 8 +
     * layers, along the split axis it covers one half, and along the remaining axis the full
     * block. For example, FACING north, not rotated, with 3 positive layers gives split X and long
     * Y, so x 8..16, y 0..16, z 5..11.
     */
    private static LayerBounds getLayerBounds(Direction facing, boolean rotated, int layers, boolean positive) {
        Direction.Axis normalAxis = facing.getAxis();
        Direction.Axis splitAxis = getSplitAxis(normalAxis, rotated);
        Direction.Axis longAxis = remainingAxis(normalAxis, splitAxis);

        double minX = 0;
        double minY = 0;
        double minZ = 0;
        double maxX = 16;
        double maxY = 16;
        double maxZ = 16;

        double normalMin = 8.0 - layers;
        double normalMax = 8.0 + layers;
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

        // Positive covers the upper half of the split axis and negative the lower half.
        double splitMin = positive ? 8.0 : 0.0;
        double splitMax = positive ? 16.0 : 8.0;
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

        if (longAxis == Direction.Axis.X) {
            minX = 0;
            maxX = 16;
        } else if (longAxis == Direction.Axis.Y) {
            minY = 0;
            maxY = 16;
        } else {
            minZ = 0;
            maxZ = 16;
        }

        return new LayerBounds(minX, minY, minZ, maxX, maxY, maxZ);
    }

    /**
     * Picks a half from the click through the inherited interaction lookup, then steers side-face
     * clicks away from an empty half. A half with layers, or any click on a normal-axis face,
     * keeps the choice. Otherwise the other half is used when it has layers, and if neither does
     * the original choice is returned.
     */
    private IntegerProperty getTargetProperty(
            BlockState state,
            BlockGetter level,
            BlockPos pos,
            Vec3 clickLocation,
            Direction face,
            boolean targetingSolid
    ) {
        IntegerProperty chosen = getPropertyFromInteraction(state, level, pos, clickLocation, face, targetingSolid)
                .equals(POSITIVE_LAYERS.getName()) ? POSITIVE_LAYERS : NEGATIVE_LAYERS;
        if (state.getValue(chosen) > 0)
            return chosen;
        if (face.getAxis() == state.getValue(FACING).getAxis())
            return chosen;
        IntegerProperty fallback = chosen == POSITIVE_LAYERS ? NEGATIVE_LAYERS : POSITIVE_LAYERS;
        return state.getValue(fallback) > 0 ? fallback : chosen;
    }

    /**
     * Sets the split axis to whichever axis perpendicular to the normal the look vector leans
     * along more. For example, normal Y with look (0.3, -0.9, 0.6) compares |x|=0.3 with |z|=0.6
     * and picks Z, so the panel is rotated.
     */
    private static boolean chooseRotatedFromLook(BlockPlaceContext context, Direction.Axis normalAxis) {
        // Without a player, the nearest look direction is used as a unit vector.
        Vec3 look = context.getPlayer() != null
                ? context.getPlayer().getLookAngle()
                : Vec3.atLowerCornerOf(context.getNearestLookingDirection().getNormal());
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
        // Ties favour axisA.
        Direction.Axis splitAxis = Math.abs(getAxisComponent(look, axisA)) >= Math.abs(getAxisComponent(look, axisB))
                ? axisA
                : axisB;
        return isRotated(normalAxis, splitAxis);
    }

    /**
     * Position of the click within the block along the axis, from 0 to 1 for a hit on that block.
     */
    private static double getAxisOffset(Vec3 clickLocation, BlockPos pos, Direction.Axis axis) {
        return switch (axis) {
            case X -> clickLocation.x - pos.getX();
            case Y -> clickLocation.y - pos.getY();
            case Z -> clickLocation.z - pos.getZ();
        };
    }

    private static Direction.Axis getSplitAxis(BlockState state) {
        return getSplitAxis(state.getValue(FACING).getAxis(), state.getValue(ROTATED));
    }

    /**
     * Unrotated, the split axis is Y for an X normal and X for Y or Z normals; rotated picks the
     * other perpendicular axis. isRotated inverts this mapping for split axes perpendicular to the
     * normal.
     */
    private static Direction.Axis getSplitAxis(Direction.Axis normalAxis, boolean rotated) {
        return switch (normalAxis) {
            case X -> rotated ? Direction.Axis.Z : Direction.Axis.Y;
            case Y -> rotated ? Direction.Axis.Z : Direction.Axis.X;
            case Z -> rotated ? Direction.Axis.Y : Direction.Axis.X;
        };
    }

    /**
     * Returns the first axis that differs from both inputs; here it gives the long axis that the
     * panel spans in full.
     */
    private static Direction.Axis remainingAxis(Direction.Axis axisA, Direction.Axis axisB) {
        for (Direction.Axis axis : Direction.Axis.values()) {
            if (axis != axisA && axis != axisB)
                return axis;
        }
        return Direction.Axis.X;
    }

    private static boolean isRotated(Direction.Axis normalAxis, Direction.Axis splitAxis) {
        return switch (normalAxis) {
            case X -> splitAxis == Direction.Axis.Z;
            case Y -> splitAxis == Direction.Axis.Z;
            case Z -> splitAxis == Direction.Axis.Y;
        };
    }

    private static double getAxisComponent(Vec3 vec, Direction.Axis axis) {
        return switch (axis) {
            case X -> vec.x;
            case Y -> vec.y;
            case Z -> vec.z;
        };
    }

    private static int getAxisValue(Vec3i vec, Direction.Axis axis) {
        return switch (axis) {
            case X -> vec.getX();
            case Y -> vec.getY();
            case Z -> vec.getZ();
        };
    }

    /**
     * Limits the grid hit to 0 or 1, so hits beyond either end count as the nearer half.
     */
    private static int clampAxisHit(int hit) {
        return Math.max(0, Math.min(1, hit));
    }

    /**
     * Unit vector along the axis, which the structure transform maps to find the new split
     * direction.
     */
    private static BlockPos axisUnit(Direction.Axis axis) {
        return switch (axis) {
            case X -> new BlockPos(1, 0, 0);
            case Y -> new BlockPos(0, 1, 0);
            case Z -> new BlockPos(0, 0, 1);
        };
    }

    /**
     * Picks the axis with the largest absolute component, breaking ties toward X and then Y.
     */
    private static Direction.Axis getAxisFromVector(Vec3i vec) {
        int x = Math.abs(vec.getX());
        int y = Math.abs(vec.getY());
        int z = Math.abs(vec.getZ());
        if (x >= y && x >= z)
            return Direction.Axis.X;
        if (y >= x && y >= z)
            return Direction.Axis.Y;
        return Direction.Axis.Z;
    }

    /**
     * Signum of the vector's component on the axis: 1, 0 or -1.
     */
    private static int getAxisSign(Vec3i vec, Direction.Axis axis) {
        return switch (axis) {
            case X -> Integer.signum(vec.getX());
            case Y -> Integer.signum(vec.getY());
            case Z -> Integer.signum(vec.getZ());
        };
    }

    /**
     * Exchanges the two layer counts, which mirrors the panel across the split plane.
     */
    private static BlockState swapLayers(BlockState state) {
        int positive = state.getValue(POSITIVE_LAYERS);
        int negative = state.getValue(NEGATIVE_LAYERS);
        return state.setValue(POSITIVE_LAYERS, negative).setValue(NEGATIVE_LAYERS, positive);
    }

    /**
     * Box corners in pixel units, 0 to 16, as taken by Block.box.
     */
    private record LayerBounds(double minX, double minY, double minZ, double maxX, double maxY, double maxZ) {
    }
}
