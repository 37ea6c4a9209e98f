/*
 * Defines a copycat block whose single material slot fills one axis-aligned box: a plate centred
 * on EDGE_AXIS with half-width 2×THICKNESS pixels, spanning 2×U_LEN and 2×V_LEN pixels along the
 * other two axes from whichever side U_POS and V_POS select. getPieceBounds turns a state into
 * pixel bounds, which feed the copycat box list and click targeting. getShape builds one canonical
 * box per size and rotates it into each orientation, keeping both results in two concurrent
 * caches. A new piece gets its orientation from the edge of the clicked face nearest the click.
 * Using the same item on an existing piece grows the size property that targetFromInteraction
 * picks, sneak-wrenching shrinks that same property, and transform remaps axis, sides and lengths
 * when a structure is rotated or mirrored.
 */
package com.brabefen.copyfoxies.content.copycat.center_variable_cube;

import com.copycatsplus.copycats.foundation.copycat.ICopycatBlock;
import com.copycatsplus.copycats.foundation.copycat.multistate.IMultiStateCopycatBlockEntity;
import com.copycatsplus.copycats.foundation.copycat.multistate.MultiStateCopycatBlock;
import com.copycatsplus.copycats.foundation.copycat.multistate.MultiStateCopycatBlockEntity;
import com.copycatsplus.copycats.utility.BlockFaceUtils;
import com.simibubi.create.api.schematic.requirement.SpecialBlockItemRequirement;
import com.simibubi.create.content.contraptions.StructureTransform;
import com.simibubi.create.content.equipment.wrench.IWrenchable;
import com.simibubi.create.content.schematics.requirement.ItemRequirement;
import com.brabefen.copyfoxies.CopyFoxBlockEntities;
import com.brabefen.copyfoxies.content.copycat.common.CopyFoxBoxParts;
import com.brabefen.copyfoxies.content.copycat.common.CopyFoxShapeGeometry;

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
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.level.pathfinder.PathComputationType;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.BooleanOp;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.NotNull;

public class CopyFoxCenterVariableCubeBlock extends MultiStateCopycatBlock
        implements SpecialBlockItemRequirement, CopyFoxBoxParts {

    /**
     * Axis through the block's centre that the piece is centred on; the other two axes, U
     * (firstNonEdgeAxis) and V (secondNonEdgeAxis), carry the side flags and lengths.
     */
    public static final EnumProperty<Direction.Axis> EDGE_AXIS =
            BlockStateProperties.AXIS;

    /**
     * When true the piece is anchored at the 16-pixel side of U (or V) and extends toward 0; when
     * false it starts at 0.
     */
    public static final BooleanProperty U_POS = BooleanProperty.create("u_pos");
    public static final BooleanProperty V_POS = BooleanProperty.create("v_pos");

    /**
     * Lengths in two-pixel steps: 1 covers 2 pixels and 8 covers all 16.
     */
    public static final IntegerProperty U_LEN = IntegerProperty.create("u_len", 1, 8);
    public static final IntegerProperty V_LEN = IntegerProperty.create("v_len", 1, 8);

    /**
     * Half-width in two-pixel steps around the centre plane: 1 spans pixels 6 to 10, and 4 spans 0
     * to 16.
     */
    public static final IntegerProperty THICKNESS = IntegerProperty.create("thickness", 1, 4);

    /**
     * Name of the one material slot; every multistate hook below returns or accepts only this
     * name.
     */
    public static final String BODY_PROPERTY = "x_len";

    /**
     * The first cache holds the unrotated box per size triple, and the second holds the rotated
     * box per size and orientation; concurrent maps let computeIfAbsent run from any calling
     * thread.
     */
    private final ConcurrentMap<BaseShapeKey, VoxelShape> baseShapeCache = new ConcurrentHashMap<>();
    private final ConcurrentMap<OrientedShapeKey, VoxelShape> orientedShapeCache = new ConcurrentHashMap<>();

    public CopyFoxCenterVariableCubeBlock(BlockBehaviour.Properties properties) {
        super(properties);

        // The default is an X-axis piece at the negative side of Y and Z, with every size at its
        // minimum.
        registerDefaultState(defaultBlockState()
                .setValue(EDGE_AXIS, Direction.Axis.X)
                .setValue(U_POS, false)
                .setValue(V_POS, false)
                .setValue(U_LEN, 1)
                .setValue(V_LEN, 1)
                .setValue(THICKNESS, 1));
    }

    /**
     * Ignores the slot name and returns the single box from getPieceBounds, since the block has
     * only one slot.
     */
    @Override
    public List<AABB> boxesFor(BlockState state, String slot) {
        return List.of(getPieceBounds(state).blockBounds());
    }

    @Override
    public String defaultProperty() {
        return BODY_PROPERTY;
    }

    /**
     * The whole block is one cell; getVectorFromProperty pairs with this by always returning the
     * origin cell.
     */
    @Override
    public Vec3i vectorScale(BlockState state) {
        return new Vec3i(1, 1, 1);
    }

    @Override
    public boolean partExists(BlockState state, String property) {
        // getItemCount is at least 1 for every valid state, so this is true exactly when the name
        // is BODY_PROPERTY.
        return property.equals(BODY_PROPERTY) && getItemCount(state) > 0;
    }

    @Override
    public Set<String> storageProperties() {
        return Set.of(BODY_PROPERTY);
    }

    @Override
    public int getColorIndex(String property) {
        return 0;
    }

    /**
     * Every click maps to the single slot, wherever it lands.
     */
    @Override
    public String getPropertyFromInteraction(
            BlockState state, BlockGetter level, Vec3i hitLocation, BlockPos blockPos,
            Direction facing, Vec3 unscaledHit
    ) {
        return BODY_PROPERTY;
    }

    @Override
    public Vec3i getVectorFromProperty(BlockState state, String property) {
        return new Vec3i(0, 0, 0);
    }

    /**
     * If this position already holds this block, canBeReplaced has let the item through, and the
     * call grows the property chosen by targetFromInteraction by one step. Growth is capped at 4
     * for THICKNESS and 8 for the lengths, and a state already at its cap comes back unchanged.
     * Otherwise a fresh piece at minimum size is oriented from the clicked face.
     */
    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        BlockState newState = super.getStateForPlacement(context);
        // When the inherited placement rejects the position, null is returned before any of this
        // block's properties are set.
        if (newState == null) return null;

        BlockPos pos = context.getClickedPos();
        BlockState existingState = context.getLevel().getBlockState(pos);

        if (existingState.is(this)) {
            IntegerProperty target = targetFromInteraction(
                    existingState,
                    context.getClickedFace(),
                    context.getClickLocation(),
                    pos
            );
            int max = (target == THICKNESS) ? 4 : 8;
            if (existingState.getValue(target) < max) {
                return existingState.setValue(target, existingState.getValue(target) + 1);
            }
            return existingState;
        } else {
            PlacementData placementData = resolvePlacementFromFace(
                    context.getClickedFace(),
                    context.getClickLocation(),
                    pos,
                    context.replacingClickedOnBlock()
            );
            return newState
                    .setValue(EDGE_AXIS, placementData.edgeAxis())
                    .setValue(U_POS, placementData.uPos())
                    .setValue(V_POS, placementData.vPos())
                    .setValue(U_LEN, 1)
                    .setValue(V_LEN, 1)
                    .setValue(THICKNESS, 1);
        }
    }

    /**
     * Lets a placement with this block's own item merge into the existing piece, but only while
     * the property the click would grow is below its maximum; any other item never replaces the
     * piece.
     */
    @Override
    public boolean canBeReplaced(@NotNull BlockState state, BlockPlaceContext context) {
        ItemStack itemstack = context.getItemInHand();
        if (!itemstack.is(this.asItem())) return false;

        IntegerProperty target = targetFromInteraction(
                state,
                context.getClickedFace(),
                context.getClickLocation(),
                context.getClickedPos()
        );
        int max = (target == THICKNESS) ? 4 : 8;
        return state.getValue(target) < max;
    }

    /**
     * Shrinks the property the click targets by one step, the reverse of growth in
     * getStateForPlacement.
     */
    @Override
    @SuppressWarnings("deprecation")
    public InteractionResult onSneakWrenched(BlockState state, UseOnContext context) {
        IntegerProperty target = targetFromInteraction(
                state,
                context.getClickedFace(),
                context.getClickLocation(),
                context.getClickedPos()
        );

        int value = state.getValue(target);

        // At the lowest step, the inherited sneak-wrench handling runs only for a piece whose
        // three sizes are all 1 (getItemCount 1). A piece with any other size above 1 gets PASS
        // and is left unchanged.
        if (value <= 1) {
            return getItemCount(state) <= 1
                    ? super.onSneakWrenched(state, context)
                    : InteractionResult.PASS;
        }

        BlockState updatedState = state.setValue(target, value - 1);
        Level world = context.getLevel();
        BlockPos pos = context.getClickedPos();

        // The state change and the sound happen only on the server, while the client still reports
        // SUCCESS.
        if (world instanceof ServerLevel serverWorld) {
            // Before it is stored, the shrunken state is passed through updateShape with the block
            // above as the neighbour.
            BlockPos up = pos.relative(Direction.UP);
            world.setBlockAndUpdate(
                    pos,
                    updatedState.updateShape(Direction.UP, world.getBlockState(up), serverWorld, pos, up)
            );
            IWrenchable.playRemoveSound(world, pos);
        }

        return InteractionResult.SUCCESS;
    }

    /**
     * Asks for one consumed item of this block, whatever the size properties hold.
     */
    @Override
    public ItemRequirement getRequiredItems(BlockState state, BlockEntity blockEntity) {
        return new ItemRequirement(ItemRequirement.ItemUseType.CONSUME, new ItemStack(asItem()));
    }

    /**
     * Axes are mapped by pushing unit vectors through the transform as directions (BlockPos). Each length
     * follows the axis it was measured on, and each side flag follows the sign of the piece's
     * offset from the centre. THICKNESS is kept because the plate is symmetric about the centre
     * plane of its edge axis.
     */
    @Override
    public BlockState transform(BlockState state, StructureTransform transform) {
        Direction.Axis oldEdgeAxis = state.getValue(EDGE_AXIS);
        Direction.Axis oldAxisA = firstNonEdgeAxis(oldEdgeAxis);
        Direction.Axis oldAxisB = secondNonEdgeAxis(oldEdgeAxis);

        int oldULen = state.getValue(U_LEN);
        int oldVLen = state.getValue(V_LEN);

        Direction.Axis mappedAxisA = axisFromVector(
                Vec3.atLowerCornerOf(transform.applyWithoutOffset(BlockPos.containing(unitVector(oldAxisA))))
        );
        Direction.Axis mappedAxisB = axisFromVector(
                Vec3.atLowerCornerOf(transform.applyWithoutOffset(BlockPos.containing(unitVector(oldAxisB))))
        );
        Direction.Axis newEdgeAxis = axisFromVector(
                Vec3.atLowerCornerOf(transform.applyWithoutOffset(BlockPos.containing(unitVector(oldEdgeAxis))))
        );
        Direction.Axis newAxisA = firstNonEdgeAxis(newEdgeAxis);
        Direction.Axis newAxisB = secondNonEdgeAxis(newEdgeAxis);

        // Example: an X-edge piece (U=Y, V=Z) under a transform that swaps X and Z gets edge Z
        // with U=X and V=Y. Z maps to X, so the new U_LEN takes the old V_LEN; Y stays Y, so the
        // new V_LEN takes the old U_LEN.
        int newULen = remapTransformedLength(oldULen, oldVLen, mappedAxisA, mappedAxisB, newAxisA);
        int newVLen = remapTransformedLength(oldULen, oldVLen, mappedAxisA, mappedAxisB, newAxisB);

        // The offset is ±8 on each non-edge axis, pointing toward the anchored side, and 0 on the
        // edge axis; for example (0, 8, -8) for an X-edge piece with U_POS true and V_POS false.
        Vec3 oldMidpointOffset = new Vec3(
                axisOffsetForMidpoint(state, Direction.Axis.X),
                axisOffsetForMidpoint(state, Direction.Axis.Y),
                axisOffsetForMidpoint(state, Direction.Axis.Z)
        );
        Vec3 newMidpointOffset = Vec3.atLowerCornerOf(transform.applyWithoutOffset(BlockPos.containing(oldMidpointOffset)));

        // The flag on the edge axis is forced false, because side flags apply only off that axis.
        // The other flags take the sign of their transformed ±8 component.
        boolean newXPos = (newEdgeAxis == Direction.Axis.X) ? false : (newMidpointOffset.x >= 0);
        boolean newYPos = (newEdgeAxis == Direction.Axis.Y) ? false : (newMidpointOffset.y >= 0);
        boolean newZPos = (newEdgeAxis == Direction.Axis.Z) ? false : (newMidpointOffset.z >= 0);

        boolean newUPos = axisFlag(newAxisA, newXPos, newYPos, newZPos);
        boolean newVPos = axisFlag(newAxisB, newXPos, newYPos, newZPos);

        return state
                .setValue(EDGE_AXIS, newEdgeAxis)
                .setValue(U_POS, newUPos)
                .setValue(V_POS, newVPos)
                .setValue(U_LEN, newULen)
                .setValue(V_LEN, newVLen);
    }

    /**
     * There is nothing to remap, because the material sits in one slot that has no position inside
     * the block.
     */
    @Override
    public void transformStorage(BlockState state, IMultiStateCopycatBlockEntity be, StructureTransform transform) {
        // no-op
    }

    /**
     * Reports the block as non-pathfindable for every computation type.
     */
    @Override
    public boolean isPathfindable(@NotNull BlockState state, @NotNull PathComputationType type) {
        return false;
    }

    @Override
    public BlockEntityType<? extends MultiStateCopycatBlockEntity> getBlockEntityType() {
        return CopyFoxBlockEntities.COPYFOX_CENTER_VARIABLE_CUBE.get();
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        // The six shape properties are added to the builder before it goes to the superclass, so
        // both sets end up in the state definition.
        super.createBlockStateDefinition(
                builder.add(EDGE_AXIS, U_POS, V_POS, U_LEN, V_LEN, THICKNESS)
        );
    }

    /**
     * Fetches the unrotated box for the size triple. It returns that box directly for the
     * canonical orientation, where the edge is X and U (Y) and V (Z) both grow from 0 as in
     * buildCanonicalBaseShape; otherwise it rotates the box and caches the result per orientation.
     */
    @Override
    public @NotNull VoxelShape getShape(@NotNull BlockState state, @NotNull BlockGetter level, @NotNull BlockPos pos, @NotNull CollisionContext context) {
        Direction.Axis edgeAxis = state.getValue(EDGE_AXIS);
        Direction.Axis axisA = firstNonEdgeAxis(edgeAxis);
        Direction.Axis axisB = secondNonEdgeAxis(edgeAxis);

        BaseShapeKey baseKey = new BaseShapeKey(
                state.getValue(THICKNESS),
                state.getValue(U_LEN),
                state.getValue(V_LEN)
        );

        VoxelShape base = baseShapeCache.computeIfAbsent(baseKey, this::buildCanonicalBaseShape);

        boolean axisAPos = axisPositive(state, axisA);
        boolean axisBPos = axisPositive(state, axisB);

        // The canonical orientation needs no rotation
        if (edgeAxis == Direction.Axis.X && !axisAPos && !axisBPos) {
            return base;
        }

        OrientedShapeKey orientedKey = new OrientedShapeKey(baseKey, edgeAxis, axisAPos, axisBPos);

        // The edge direction is always the positive one. For U and V, directionForAxis turns a
        // positive-side flag into the negative direction, so a piece anchored at 16 gets the
        // reversed axis compared with the canonical box, which grows from 0.
        return orientedShapeCache.computeIfAbsent(orientedKey, key -> CopyFoxShapeGeometry.rotateShape(
                base,
                directionForAxis(key.edgeAxis(), false),
                directionForAxis(firstNonEdgeAxis(key.edgeAxis()), key.axisAPos()),
                directionForAxis(secondNonEdgeAxis(key.edgeAxis()), key.axisBPos())
        ));
    }

    @Override
    public VoxelShape getPartialFaceShape(BlockGetter level, BlockState state, String property, Direction face) {
        // Returns an empty shape when the slot is absent; otherwise BlockFaceUtils computes it for
        // that slot.
        if (!partExists(state, property))
            return Shapes.empty();
        return BlockFaceUtils.getPartialFaceShape(level, state, property, face);
    }

    /**
     * Opts into hiding external faces and leaves each decision to the shared ICopycatBlock helper.
     */
    @Override
    public boolean supportsExternalFaceHiding(BlockState state) {
        return true;
    }

    @Override
    public boolean hidesNeighborFace(BlockGetter level, BlockPos pos, BlockState state, BlockState neighborState, Direction dir) {
        return ICopycatBlock.hidesNeighborFace(level, pos, state, neighborState, dir);
    }

    /**
     * Piece bounds in block pixels, from 0 to 16 on each axis.
     */
    public record PieceBounds(
            double minX,
            double minY,
            double minZ,
            double maxX,
            double maxY,
            double maxZ
    ) implements CopyFoxBoxParts.Bounds16 {
        public double sizeX() { return maxX - minX; }
        public double sizeY() { return maxY - minY; }
        public double sizeZ() { return maxZ - minZ; }
    }

    /**
     * The edge axis gets 8 ± 2×THICKNESS, and each other axis spans 0 to 2×len, or 16 − 2×len to
     * 16 when its side flag is set. Example: edge Y, THICKNESS 2, U_LEN 3 with U_POS true and
     * V_LEN 8 with V_POS false give X 10..16, Y 4..12 and Z 0..16.
     */
    public static PieceBounds getPieceBounds(BlockState state) {
        Direction.Axis edgeAxis = state.getValue(EDGE_AXIS);
        Direction.Axis axisA = firstNonEdgeAxis(edgeAxis);
        Direction.Axis axisB = secondNonEdgeAxis(edgeAxis);

        double halfWidth = 2.0 * state.getValue(THICKNESS);
        double lenA = 2.0 * state.getValue(U_LEN);
        double lenB = 2.0 * state.getValue(V_LEN);

        boolean posA = state.getValue(U_POS);
        boolean posB = state.getValue(V_POS);

        double minX;
        double maxX;
        double minY;
        double maxY;
        double minZ;
        double maxZ;

        if (edgeAxis == Direction.Axis.X) {
            minX = 8.0 - halfWidth;
            maxX = 8.0 + halfWidth;

            // Each ternary first checks whether this axis is U (then it uses U_POS and U_LEN) or
            // else V; the other two branches apply the same rule to their own axes.
            minY = axisA == Direction.Axis.Y ? (posA ? 16.0 - lenA : 0.0) : (posB ? 16.0 - lenB : 0.0);
            maxY = axisA == Direction.Axis.Y ? (posA ? 16.0 : lenA) : (posB ? 16.0 : lenB);

            minZ = axisA == Direction.Axis.Z ? (posA ? 16.0 - lenA : 0.0) : (posB ? 16.0 - lenB : 0.0);
            maxZ = axisA == Direction.Axis.Z ? (posA ? 16.0 : lenA) : (posB ? 16.0 : lenB);
        } else if (edgeAxis == Direction.Axis.Y) {
            minY = 8.0 - halfWidth;
            maxY = 8.0 + halfWidth;

            minX = axisA == Direction.Axis.X ? (posA ? 16.0 - lenA : 0.0) : (posB ? 16.0 - lenB : 0.0);
            maxX = axisA == Direction.Axis.X ? (posA ? 16.0 : lenA) : (posB ? 16.0 : lenB);

            minZ = axisA == Direction.Axis.Z ? (posA ? 16.0 - lenA : 0.0) : (posB ? 16.0 - lenB : 0.0);
            maxZ = axisA == Direction.Axis.Z ? (posA ? 16.0 : lenA) : (posB ? 16.0 : lenB);
        } else {
            minZ = 8.0 - halfWidth;
            maxZ = 8.0 + halfWidth;

            minX = axisA == Direction.Axis.X ? (posA ? 16.0 - lenA : 0.0) : (posB ? 16.0 - lenB : 0.0);
            maxX = axisA == Direction.Axis.X ? (posA ? 16.0 : lenA) : (posB ? 16.0 : lenB);

            minY = axisA == Direction.Axis.Y ? (posA ? 16.0 - lenA : 0.0) : (posB ? 16.0 - lenB : 0.0);
            maxY = axisA == Direction.Axis.Y ? (posA ? 16.0 : lenA) : (posB ? 16.0 : lenB);
        }

        return new PieceBounds(minX, minY, minZ, maxX, maxY, maxZ);
    }

    private static VoxelShape calculateShape(BlockState state) {
        PieceBounds bounds = getPieceBounds(state);
        return Shapes.joinUnoptimized(
                Shapes.empty(),
                Block.box(
                        bounds.minX(), bounds.minY(), bounds.minZ(),
                        bounds.maxX(), bounds.maxY(), bounds.maxZ()
                ),
                BooleanOp.OR
        ).optimize();
    }

    /**
     * Builds the canonical box: edge on X, U along Y from 0 to 2×U_LEN, and V along Z from 0 to
     * 2×V_LEN; getShape rotates it for every other orientation.
     */
    private VoxelShape buildCanonicalBaseShape(BaseShapeKey key) {
        double halfWidth = 2.0 * key.thickness();
        double lenA = 2.0 * key.axisALen();
        double lenB = 2.0 * key.axisBLen();

        return CopyFoxShapeGeometry.boxesToShape(List.of(
                new CopyFoxShapeGeometry.Box16(
                        8.0 - halfWidth, 0.0, 0.0,
                        8.0 + halfWidth, lenA, lenB
                )
        ));
    }

    // Picks the size property whose face lies closest to the click, preferring the clicked face and then its axis
    private static IntegerProperty targetFromInteraction(
            BlockState state,
            Direction clickedFace,
            Vec3 click,
            BlockPos pos
    ) {
        // Converts the click to block pixels. It then scores four candidate faces: the two
        // THICKNESS faces on the edge axis, and on each other axis the free face opposite the
        // anchored side, which controls that axis's length.
        PieceBounds bounds = getPieceBounds(state);
        Vec3 local = new Vec3(
                (click.x - pos.getX()) * 16.0,
                (click.y - pos.getY()) * 16.0,
                (click.z - pos.getZ()) * 16.0
        );

        Direction.Axis edgeAxis = state.getValue(EDGE_AXIS);

        TargetCandidate bestExactFace = null;
        TargetCandidate bestSameAxis = null;
        TargetCandidate bestAny = null;

        TargetCandidate[] candidates = new TargetCandidate[4];
        int idx = 0;

        // THICKNESS candidates come first, so the strict comparison in chooseBetter lets them win
        // exact score ties against length faces.
        candidates[idx++] = evaluateFaceCandidate(THICKNESS, Direction.fromAxisAndDirection(edgeAxis, Direction.AxisDirection.NEGATIVE), edgeAxis, axisMin(bounds, edgeAxis), bounds, local);
        candidates[idx++] = evaluateFaceCandidate(THICKNESS, Direction.fromAxisAndDirection(edgeAxis, Direction.AxisDirection.POSITIVE), edgeAxis, axisMax(bounds, edgeAxis), bounds, local);

        for (Direction.Axis axis : Direction.Axis.values()) {
            if (axis == edgeAxis) continue;

            // A length grows from its free face, away from the anchor. A positive-side piece
            // extends from 16, so its free face is the min plane facing negative; otherwise it is
            // the max plane facing positive.
            boolean posSide = axisPositive(state, axis);
            Direction outward = Direction.fromAxisAndDirection(axis, posSide ? Direction.AxisDirection.NEGATIVE : Direction.AxisDirection.POSITIVE);
            double plane = posSide ? axisMin(bounds, axis) : axisMax(bounds, axis);
            candidates[idx++] = evaluateFaceCandidate(lengthProperty(state.getValue(EDGE_AXIS), axis), outward, axis, plane, bounds, local);
        }

        // Tracks three winners at once: the best among faces equal to the clicked face, the best
        // among faces on the clicked face's axis, and the best overall.
        for (TargetCandidate candidate : candidates) {
            if (candidate == null) continue;

            bestAny = chooseBetter(bestAny, candidate);

            if (candidate.face() == clickedFace) {
                bestExactFace = chooseBetter(bestExactFace, candidate);
            } else if (candidate.face().getAxis() == clickedFace.getAxis()) {
                bestSameAxis = chooseBetter(bestSameAxis, candidate);
            }
        }

        // Example: edge X with THICKNESS 1 (x 6..10), U_LEN 2 on the low side (y 0..4) and V_LEN 8
        // (z 0..16). A click at local (8, 4, 8) on the UP face scores 0 for the top face on Y,
        // which is the U_LEN candidate and matches UP, so U_LEN is returned.
        if (bestExactFace != null) return bestExactFace.property();
        if (bestSameAxis != null) return bestSameAxis.property();
        return bestAny != null ? bestAny.property() : THICKNESS;
    }

    /**
     * Gives the length property of a non-edge axis: U_LEN on firstNonEdgeAxis and V_LEN on the
     * other.
     */
    private static IntegerProperty lengthProperty(Direction.Axis edgeAxis, Direction.Axis axis) {
        return axis == firstNonEdgeAxis(edgeAxis) ? U_LEN : V_LEN;
    }

    /**
     * Fixed pairing of edge axis to U axis, with secondNonEdgeAxis giving the remaining axis.
     * getPieceBounds, the canonical shape, the side flags and transform all depend on these two
     * pairings agreeing.
     */
    private static Direction.Axis firstNonEdgeAxis(Direction.Axis edgeAxis) {
        return switch (edgeAxis) {
            case X -> Direction.Axis.Y;
            case Y -> Direction.Axis.X;
            case Z -> Direction.Axis.X;
        };
    }

    private static Direction.Axis secondNonEdgeAxis(Direction.Axis edgeAxis) {
        return switch (edgeAxis) {
            case X -> Direction.Axis.Z;
            case Y -> Direction.Axis.Z;
            case Z -> Direction.Axis.Y;
        };
    }

    /**
     * Returns the direction opposite the flagged side: positiveSide true gives NEGATIVE, and false
     * gives POSITIVE.
     */
    private static Direction directionForAxis(Direction.Axis axis, boolean positiveSide) {
        return Direction.fromAxisAndDirection(
                axis,
                positiveSide ? Direction.AxisDirection.NEGATIVE : Direction.AxisDirection.POSITIVE
        );
    }

    // Chooses the edge of the clicked face nearest to the click point
    private static PlacementData resolvePlacementFromFace(
            Direction face,
            Vec3 click,
            BlockPos pos,
            boolean replacingClickedOnBlock
    ) {
        // Works in fractions of the block along the two axes that lie in the clicked face, clamped
        // to 0..1.
        Direction.Axis normalAxis = face.getAxis();
        Direction.Axis axisA, axisB;

        if (normalAxis == Direction.Axis.X) {
            axisA = Direction.Axis.Y;
            axisB = Direction.Axis.Z;
        } else if (normalAxis == Direction.Axis.Y) {
            axisA = Direction.Axis.X;
            axisB = Direction.Axis.Z;
        } else {
            axisA = Direction.Axis.X;
            axisB = Direction.Axis.Y;
        }

        double a = clamp(axisOffset(click, pos, axisA), 0.0, 1.0);
        double b = clamp(axisOffset(click, pos, axisB), 0.0, 1.0);

        // Squared distance from the click to the midpoint of each face edge. The two edges running
        // along A sit at b = 0 and b = 1, and the two running along B sit at a = 0 and a = 1.
        double dEdgeA_Neg = ((a - 0.5) * (a - 0.5)) + (b * b);
        double dEdgeA_Pos = ((a - 0.5) * (a - 0.5)) + ((1.0 - b) * (1.0 - b));
        double dEdgeB_Neg = (a * a) + ((b - 0.5) * (b - 0.5));
        double dEdgeB_Pos = ((1.0 - a) * (1.0 - a)) + ((b - 0.5) * (b - 0.5));

        Direction.Axis edgeAxis = axisA;
        boolean axisAPos = false;
        boolean axisBPos = false;

        double best = Double.POSITIVE_INFINITY;

        // Strict comparisons keep the earlier edge on ties, in the order A negative, A positive, B
        // negative, B positive. Only the side flag of the axis that is not the chosen edge is read
        // later, so values left behind by a losing edge do not matter.
        if (dEdgeA_Neg < best) {
            best = dEdgeA_Neg;
            edgeAxis = axisA;
            axisBPos = false;
        }
        if (dEdgeA_Pos < best) {
            best = dEdgeA_Pos;
            edgeAxis = axisA;
            axisBPos = true;
        }
        if (dEdgeB_Neg < best) {
            best = dEdgeB_Neg;
            edgeAxis = axisB;
            axisAPos = false;
        }
        if (dEdgeB_Pos < best) {
            edgeAxis = axisB;
            axisAPos = true;
        }

        boolean xPos = false;
        boolean yPos = false;
        boolean zPos = false;

        // When the piece goes into the neighbouring space, the flag is flipped so the piece rests
        // against the clicked face. When it replaces the clicked block, it keeps the face's own
        // side.
        boolean normalPositive = face.getAxisDirection() == Direction.AxisDirection.POSITIVE;
        if (!replacingClickedOnBlock) {
            normalPositive = !normalPositive;
        }

        if (normalAxis == Direction.Axis.X) {
            xPos = normalPositive;
        } else if (normalAxis == Direction.Axis.Y) {
            yPos = normalPositive;
        } else {
            zPos = normalPositive;
        }

        if (edgeAxis != axisA) {
            if (axisA == Direction.Axis.X) xPos = axisAPos;
            else if (axisA == Direction.Axis.Y) yPos = axisAPos;
            else zPos = axisAPos;
        }

        if (edgeAxis != axisB) {
            if (axisB == Direction.Axis.X) xPos = axisBPos;
            else if (axisB == Direction.Axis.Y) yPos = axisBPos;
            else zPos = axisBPos;
        }

        // Example: UP face, not replacing, click a = 0.9 and b = 0.5. The distances are 0.41,
        // 0.41, 0.81 and 0.01, so the edge runs along Z with the X flag true. yPos becomes false,
        // which gives U = X positive and V = Y negative.
        Direction.Axis uAxis = firstNonEdgeAxis(edgeAxis);
        Direction.Axis vAxis = secondNonEdgeAxis(edgeAxis);

        boolean uPos = axisFlag(uAxis, xPos, yPos, zPos);
        boolean vPos = axisFlag(vAxis, xPos, yPos, zPos);

        return new PlacementData(edgeAxis, uPos, vPos);
    }

    /**
     * Orientation chosen for a newly placed piece.
     */
    private record PlacementData(Direction.Axis edgeAxis, boolean uPos, boolean vPos) {}

    // Each size step beyond the minimum counts as one item
    private static int getItemCount(BlockState state) {
        // A piece with every size at 1 gives 1; for example U_LEN 3, V_LEN 1 and THICKNESS 2 give
        // 4.
        return state.getValue(U_LEN) + state.getValue(V_LEN) + state.getValue(THICKNESS) - 2;
    }

    /**
     * Scores how far a click lies from one face: the distance to the face plane along its normal,
     * plus how far the click falls outside the piece on the two in-plane axes. A score of 0 means
     * the click is on that face.
     */
    private static TargetCandidate evaluateFaceCandidate(
            IntegerProperty property,
            Direction candidateFace,
            Direction.Axis faceAxis,
            double facePlane,
            PieceBounds bounds,
            Vec3 local
    ) {
        Direction.Axis axisA;
        Direction.Axis axisB;

        if (faceAxis == Direction.Axis.X) {
            axisA = Direction.Axis.Y;
            axisB = Direction.Axis.Z;
        } else if (faceAxis == Direction.Axis.Y) {
            axisA = Direction.Axis.X;
            axisB = Direction.Axis.Z;
        } else {
            axisA = Direction.Axis.X;
            axisB = Direction.Axis.Y;
        }

        double score =
                Math.abs(axisComponent(local, faceAxis) - facePlane)
                        + outsideDistance(axisComponent(local, axisA), axisMin(bounds, axisA), axisMax(bounds, axisA))
                        + outsideDistance(axisComponent(local, axisB), axisMin(bounds, axisB), axisMax(bounds, axisB));

        return new TargetCandidate(property, candidateFace, score);
    }

    /**
     * The lower score wins, and on a tie the candidate already held is kept.
     */
    private static TargetCandidate chooseBetter(TargetCandidate current, TargetCandidate candidate) {
        if (current == null) return candidate;
        return candidate.score() < current.score() ? candidate : current;
    }

    /**
     * Side flag for any axis; it is always false on the edge axis.
     */
    private static boolean axisPositive(BlockState state, Direction.Axis axis) {
        Direction.Axis edgeAxis = state.getValue(EDGE_AXIS);
        if (axis == edgeAxis) return false;
        return axis == firstNonEdgeAxis(edgeAxis)
                ? state.getValue(U_POS)
                : state.getValue(V_POS);
    }

    /**
     * Axis-indexed accessors let the scoring code treat X, Y and Z uniformly.
     */
    private static double axisComponent(Vec3 vec, Direction.Axis axis) {
        return switch (axis) {
            case X -> vec.x;
            case Y -> vec.y;
            case Z -> vec.z;
        };
    }

    private static double axisMin(PieceBounds bounds, Direction.Axis axis) {
        return switch (axis) {
            case X -> bounds.minX();
            case Y -> bounds.minY();
            case Z -> bounds.minZ();
        };
    }

    private static double axisMax(PieceBounds bounds, Direction.Axis axis) {
        return switch (axis) {
            case X -> bounds.maxX();
            case Y -> bounds.maxY();
            case Z -> bounds.maxZ();
        };
    }

    /**
     * Distance from a value to the closed range min..max, or 0 when the value is inside.
     */
    private static double outsideDistance(double value, double min, double max) {
        if (value < min) return min - value;
        if (value > max) return value - max;
        return 0.0;
    }

    private record TargetCandidate(IntegerProperty property, Direction face, double score) {}
    /**
     * BaseShapeKey holds the three sizes, and OrientedShapeKey adds the edge axis and both side
     * flags.
     */
    private record BaseShapeKey(int thickness, int axisALen, int axisBLen) {}
    private record OrientedShapeKey(BaseShapeKey base, Direction.Axis edgeAxis, boolean axisAPos, boolean axisBPos) {}

    private static Vec3 unitVector(Direction.Axis axis) {
        return switch (axis) {
            case X -> new Vec3(1.0, 0.0, 0.0);
            case Y -> new Vec3(0.0, 1.0, 0.0);
            case Z -> new Vec3(0.0, 0.0, 1.0);
        };
    }

    /**
     * Picks the axis of the largest absolute component, preferring X and then Y on ties; for an
     * axis-aligned vector this is the axis it lies on.
     */
    private static Direction.Axis axisFromVector(Vec3 vec) {
        double x = Math.abs(vec.x);
        double y = Math.abs(vec.y);
        double z = Math.abs(vec.z);

        if (x >= y && x >= z) return Direction.Axis.X;
        if (y >= x && y >= z) return Direction.Axis.Y;
        return Direction.Axis.Z;
    }

    private static int mappedLength(
            Direction.Axis targetAxis,
            int oldXLen, int oldYLen, int oldZLen,
            Direction.Axis mapX, Direction.Axis mapY, Direction.Axis mapZ
    ) {
        if (mapX == targetAxis) return oldXLen;
        if (mapY == targetAxis) return oldYLen;
        return oldZLen;
    }

    private static int remapTransformedLength(
            int oldULen,
            int oldVLen,
            Direction.Axis mappedAxisA,
            Direction.Axis mappedAxisB,
            Direction.Axis targetAxis
    ) {
        // Returns the old length whose transformed axis lands on targetAxis, or 1 if neither does.
        if (mappedAxisA == targetAxis) return oldULen;
        if (mappedAxisB == targetAxis) return oldVLen;
        return 1;
    }

    private static int axisLength(BlockState state, Direction.Axis axis) {
        Direction.Axis edgeAxis = state.getValue(EDGE_AXIS);
        if (axis == edgeAxis) return 0;
        return axis == firstNonEdgeAxis(edgeAxis)
                ? state.getValue(U_LEN)
                : state.getValue(V_LEN);
    }

    /**
     * Returns ±8 toward the anchored side on U and V and 0 on the edge axis; transform reads only
     * the sign.
     */
    private static double axisOffsetForMidpoint(BlockState state, Direction.Axis axis) {
        Direction.Axis edgeAxis = state.getValue(EDGE_AXIS);
        if (axis == edgeAxis) return 0.0;

        boolean positive = axis == firstNonEdgeAxis(edgeAxis)
                ? state.getValue(U_POS)
                : state.getValue(V_POS);

        return positive ? 8.0 : -8.0;
    }

    /**
     * Selects the flag that belongs to the given axis.
     */
    private static boolean axisFlag(Direction.Axis axis, boolean x, boolean y, boolean z) {
        return switch (axis) {
            case X -> x;
            case Y -> y;
            case Z -> z;
        };
    }

    /**
     * Click position relative to the block's origin, in block units; clamping is left to the
     * caller.
     */
    private static double axisOffset(Vec3 click, BlockPos pos, Direction.Axis axis) {
        return switch (axis) {
            case X -> click.x - pos.getX();
            case Y -> click.y - pos.getY();
            case Z -> click.z - pos.getZ();
        };
    }

    private static double clamp(double value, double min, double max) {
        return Math.max(min, Math.min(max, value));
    }
}
