/*
 * Defines a copycat block whose solid part is a slab centred in the block, cut by a straight line
 * running from a point on one edge beside a chosen corner to a point on the adjacent edge, keeping
 * the cells on one side of that line. The whole shape lives in block-state properties: FACE is the
 * slab normal, CORNER and two eighths-of-an-edge indices fix the line, POSITIVE_SIDE picks a side
 * by the sign of a 2D cross product, and THICKNESS sets the width. Placement derives these from
 * the click. Placing the same item on an existing block raises the point or thickness nearest the
 * click, sneak-wrenching lowers it, and plain wrenching flips the side. Shapes are computed in
 * face-up coordinates from a 16 by 16 sample grid, cached per instance and rotated to other faces,
 * while transform remaps every property when a structure is rotated or mirrored.
 */
package com.brabefen.copyfoxies.content.copycat.edge_cut_centered_prism;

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
import com.brabefen.copyfoxies.content.copycat.common.CopyFoxConsumableCopycatBlockEntity;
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
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.pathfinder.PathComputationType;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.BooleanOp;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CopyFoxEdgeCutCenteredPrismBlock extends MultiStateCopycatBlock
        implements SpecialBlockItemRequirement {

    /**
     * Normal of the slab; the u/v axes that getFaceAxes gives for it define the 2D profile
     * coordinates used everywhere else.
     */
    public static final DirectionProperty FACE = BlockStateProperties.FACING;
    /**
     * Corner next to which the cut sits, numbered 0 (low u, low v), 1 (high u, low v), 2 (high u,
     * high v) and 3 (low u, high v), matching cornerU and cornerV.
     */
    public static final IntegerProperty CORNER = IntegerProperty.create("corner", 0, 3);
    /**
     * Distance in eighths from the corner along the edge where v equals the corner's v; 0 puts the
     * cut endpoint on the corner and 8 on the far end of that edge.
     */
    public static final IntegerProperty U_POINT = IntegerProperty.create("u_point", 0, 8);
    /**
     * Same as U_POINT, but along the edge where u equals the corner's u.
     */
    public static final IntegerProperty V_POINT = IntegerProperty.create("v_point", 0, 8);
    /**
     * True keeps cells whose cross product against the segment from the U-edge endpoint to the
     * V-edge endpoint is non-negative; false keeps the non-positive ones.
     */
    public static final BooleanProperty POSITIVE_SIDE = BooleanProperty.create("positive_side");
    /**
     * Prism thickness in steps of two model units (default: 1, range: 1-8).
     */
    public static final IntegerProperty THICKNESS = IntegerProperty.create("thickness", 1, 8);

    /**
     * Name of the only storage part; every part lookup from the multi-state superclass is routed
     * to this one key.
     */
    private static final String BODY_PROPERTY = THICKNESS.getName();

    /**
     * Radius in model units around each cut endpoint; a click on a broad face inside it targets
     * that endpoint instead of THICKNESS.
     */
    private static final double THICKNESS_VERTEX_DISTANCE = 3.0;

    /**
     * Face-up shapes keyed by profile only; 4 corners, 9 by 9 points, 2 sides and 8 thicknesses
     * bound it to 5184 entries. Concurrent maps let getShape be called from several threads.
     */
    private final ConcurrentMap<BaseShapeKey, VoxelShape> baseShapeCache = new ConcurrentHashMap<>();
    /**
     * Shapes for the five non-UP faces, each derived from the matching baseShapeCache entry.
     */
    private final ConcurrentMap<RotatedShapeKey, VoxelShape> rotatedShapeCache = new ConcurrentHashMap<>();

    /**
     * Defaults to an upward slab of thickness 1, cut halfway along both edges of corner 0.
     */
    public CopyFoxEdgeCutCenteredPrismBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(defaultBlockState()
                .setValue(FACE, Direction.UP)
                .setValue(CORNER, 0)
                .setValue(U_POINT, 4)
                .setValue(V_POINT, 4)
                .setValue(POSITIVE_SIDE, true)
                .setValue(THICKNESS, 1));
    }

    @Override
    public String defaultProperty() {
        return BODY_PROPERTY;
    }

    /**
     * vectorScale and getVectorFromProperty describe a one-cell part grid with its single part at
     * the origin.
     */
    @Override
    public Vec3i vectorScale(BlockState state) {
        return new Vec3i(1, 1, 1);
    }

    @Override
    public boolean partExists(BlockState state, String property) {
        // getItemCount(state) passes no block entity, so it falls back to THICKNESS, which is at
        // least 1; the check thus passes for BODY_PROPERTY whatever count is stored.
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
     * Every hit maps to the single part, so the hit position is not consulted.
     */
    @Override
    public String getPropertyFromInteraction(BlockState state, BlockGetter level, Vec3i hitLocation, BlockPos blockPos, Direction facing, Vec3 unscaledHit) {
        return BODY_PROPERTY;
    }

    @Override
    public Vec3i getVectorFromProperty(BlockState state, String property) {
        return new Vec3i(0, 0, 0);
    }

    /**
     * On a fresh placement FACE comes from the clicked face and the profile from
     * getSelectionFromClick. On an existing block the click raises the targeted point or thickness
     * by one.
     */
    @Nullable
    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        BlockState stateForPlacement = super.getStateForPlacement(context);
        if (stateForPlacement == null) {
            return null;
        }

        BlockPos pos = context.getClickedPos();
        BlockState current = context.getLevel().getBlockState(pos);
        // Finding this block at the placement position means canBeReplaced accepted the click;
        // returning current unchanged once the value is 8 makes the use a no-op.
        if (current.is(this)) {
            IntegerProperty target = propertyForTarget(current, context.getClickedFace(), context.getClickLocation(), context.getClickedPos());
            if (target != null && current.getValue(target) < 8) {
                return current.setValue(target, current.getValue(target) + 1);
            }
            return current;
        }

        Direction face = context.getClickedFace();
        Selection selection = getSelectionFromClick(face, context.getClickLocation(), pos);
        return stateForPlacement
                .setValue(FACE, face)
                .setValue(CORNER, selection.corner())
                .setValue(U_POINT, selection.uPoint())
                .setValue(V_POINT, selection.vPoint())
                .setValue(POSITIVE_SIDE, selection.positiveSide())
                .setValue(THICKNESS, 1);
    }

    /**
     * Only the same item merges into the block, and only while the targeted property is below 8,
     * which is also THICKNESS's maximum.
     */
    @Override
    public boolean canBeReplaced(@NotNull BlockState state, BlockPlaceContext context) {
        if (!context.getItemInHand().is(asItem())) {
            return false;
        }

        IntegerProperty target = propertyForTarget(state, context.getClickedFace(), context.getClickLocation(), context.getClickedPos());
        return target != null && state.getValue(target) < 8;
    }

    /**
     * Lowers the targeted property by one. At its floor, THICKNESS defers to the superclass
     * handler, while a point does so only once both points are 0 and otherwise does nothing. A
     * point decrement that would leave both points at 0 also goes to the superclass, with the
     * unchanged state. Example: U_POINT 1, V_POINT 0, targeting U_POINT gives 0 and 0, so the
     * superclass handles it.
     */
    @Override
    public InteractionResult onSneakWrenched(BlockState state, UseOnContext context) {
        IntegerProperty target = propertyForTarget(state, context.getClickedFace(), context.getClickLocation(), context.getClickedPos());
        if (target == null) {
            return InteractionResult.PASS;
        }

        // The floors match the property ranges: THICKNESS starts at 1, the points at 0.
        int minValue = target == THICKNESS ? 1 : 0;
        int current = state.getValue(target);
        if (current <= minValue) {
            if (target == THICKNESS) {
                return super.onSneakWrenched(state, context);
            }
            return areProfileCleared(state)
                    ? super.onSneakWrenched(state, context)
                    : InteractionResult.PASS;
        }

        BlockState updatedState = state.setValue(target, current - 1);
        if (target != THICKNESS && areProfileCleared(updatedState)) {
            return super.onSneakWrenched(state, context);
        }

        // Only the server writes the new state; the client returns SUCCESS without changing
        // anything.
        Level world = context.getLevel();
        BlockPos pos = context.getClickedPos();
        if (world instanceof ServerLevel) {
            BlockPos up = pos.relative(Direction.UP);
            // The state passes through updateShape against the block above before it is stored,
            // the same as in onWrenched.
            world.setBlockAndUpdate(pos, updatedState.updateShape(Direction.UP, world.getBlockState(up), world, pos, up));
            IWrenchable.playRemoveSound(world, pos);
        }

        return InteractionResult.SUCCESS;
    }

    /**
     * The superclass gets the wrench first; only when it does not consume the action is
     * POSITIVE_SIDE flipped, moving the solid part to the other side of the cut.
     */
    @Override
    public InteractionResult onWrenched(BlockState state, UseOnContext context) {
        InteractionResult materialResult = super.onWrenched(state, context);
        if (materialResult.consumesAction()) {
            return materialResult;
        }

        Level level = context.getLevel();
        BlockPos pos = context.getClickedPos();
        // The state is read again from the level in case the superclass call changed it, and
        // nothing is toggled if the block is no longer this type.
        BlockState current = level.getBlockState(pos);
        if (!current.is(this)) {
            return materialResult;
        }

        BlockState toggled = current.setValue(POSITIVE_SIDE, !current.getValue(POSITIVE_SIDE));
        if (!level.isClientSide) {
            BlockPos up = pos.relative(Direction.UP);
            level.setBlockAndUpdate(pos, toggled.updateShape(Direction.UP, level.getBlockState(up), level, pos, up));
        }
        return InteractionResult.sidedSuccess(level.isClientSide);
    }

    /**
     * Schematics ask for one item of this block whatever the thickness or cut points.
     */
    @Override
    public ItemRequirement getRequiredItems(BlockState state, BlockEntity blockEntity) {
        return new ItemRequirement(ItemRequirement.ItemUseType.CONSUME, new ItemStack(asItem()));
    }

    @Override
    public @NotNull List<ItemStack> getDrops(@NotNull BlockState state, @NotNull LootParams.Builder builder) {
        return super.getDrops(state, builder);
    }

    /**
     * Remaps the profile by moving sample points on the mid-plane (w = 0.5) through
     * transform.applyWithoutOffset and reading them back in the new face's u/v axes. FACE goes
     * through BlockUtils.transformFacing, and THICKNESS is left as is.
     */
    @Override
    public BlockState transform(BlockState state, StructureTransform transform) {
        Direction oldFace = state.getValue(FACE);
        Direction newFace = BlockUtils.transformFacing(transform, oldFace);

        int oldCorner = state.getValue(CORNER);
        int oldUPoint = state.getValue(U_POINT);
        int oldVPoint = state.getValue(V_POINT);

        // The old corner point is carried across and snapped by resolveCorner to the corner of the
        // quadrant it lands in.
        FacePoint transformedCorner = transformProfilePoint(transform, oldFace, newFace, cornerU(oldCorner), cornerV(oldCorner), 0.5);
        int newCorner = resolveCorner(transformedCorner);
        boolean newPositiveSide = state.getValue(POSITIVE_SIDE);

        // Both cut endpoints are moved as well; a rotation or mirror can put the former U-edge
        // endpoint on the new V edge, so shouldSwapSegmentEndpoints picks which moved point feeds
        // U_POINT.
        Segment oldSegment = getSegment(oldCorner, oldUPoint, oldVPoint);
        FacePoint transformedA = transformProfilePoint(transform, oldFace, newFace, oldSegment.aU(), oldSegment.aV(), 0.5);
        FacePoint transformedB = transformProfilePoint(transform, oldFace, newFace, oldSegment.bU(), oldSegment.bV(), 0.5);
        boolean swapEndpoints = shouldSwapSegmentEndpoints(newCorner, transformedA, transformedB);
        FacePoint transformedUEndpoint = swapEndpoints ? transformedB : transformedA;
        FacePoint transformedVEndpoint = swapEndpoints ? transformedA : transformedB;

        // Each index is the moved endpoint's distance from the new corner along its edge, rounded
        // to the nearest eighth.
        int newUPoint = toPointIndex(distanceFromCornerOnUEdge(newCorner, transformedUEndpoint.u()));
        int newVPoint = toPointIndex(distanceFromCornerOnVEdge(newCorner, transformedVEndpoint.v()));

        // The side is carried by a sample just off the old cut on the solid side, tested against
        // the new cut. A null sample means a zero-length cut, so the old flag is kept.
        FacePoint sideSample = sampleSegmentSide(oldSegment, state.getValue(POSITIVE_SIDE));
        if (sideSample != null) {
            FacePoint transformedSample = transformProfilePoint(transform, oldFace, newFace, sideSample.u(), sideSample.v(), 0.5);
            Segment newSegment = getSegment(newCorner, newUPoint, newVPoint);
            newPositiveSide = cross(
                    newSegment.aU(), newSegment.aV(),
                    newSegment.bU(), newSegment.bV(),
                    transformedSample.u(), transformedSample.v()
            ) >= 0.0;
        }

        return state
                .setValue(FACE, newFace)
                .setValue(CORNER, newCorner)
                .setValue(U_POINT, newUPoint)
                .setValue(V_POINT, newVPoint)
                .setValue(POSITIVE_SIDE, newPositiveSide);
    }

    @Override
    public void transformStorage(BlockState state, IMultiStateCopycatBlockEntity be, StructureTransform transform) {
        // Stored item occupancy is derived from the THICKNESS property.
    }

    /**
     * Mobs never path through this block, whatever the computation type.
     */
    @Override
    public boolean isPathfindable(@NotNull BlockState state, @NotNull PathComputationType type) {
        return false;
    }

    @Override
    public BlockEntityType<? extends MultiStateCopycatBlockEntity> getBlockEntityType() {
        return CopyFoxBlockEntities.COPYFOX_EDGE_CUT_CENTERED_PRISM.get();
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        super.createBlockStateDefinition(builder.add(FACE, CORNER, U_POINT, V_POINT, POSITIVE_SIDE, THICKNESS));
    }

    /**
     * Builds or reuses the face-up box approximation from buildCanonicalApproxShape. For other
     * faces it rotates that shape once with CopyFoxShapeGeometry.rotateShape along the face's u/v
     * axes and caches the result.
     */
    @Override
    public @NotNull VoxelShape getShape(
            @NotNull BlockState state,
            @NotNull BlockGetter level,
            @NotNull BlockPos pos,
            @NotNull CollisionContext context
    ) {
        BaseShapeKey baseKey = new BaseShapeKey(
                state.getValue(CORNER),
                state.getValue(U_POINT),
                state.getValue(V_POINT),
                state.getValue(POSITIVE_SIDE),
                state.getValue(THICKNESS)
        );
        VoxelShape base = baseShapeCache.computeIfAbsent(baseKey, this::buildCanonicalApproxShape);
        Direction face = state.getValue(FACE);
        if (face == Direction.UP) {
            return base;
        }

        RotatedShapeKey rotatedKey = new RotatedShapeKey(baseKey, face);
        return rotatedShapeCache.computeIfAbsent(rotatedKey, key -> {
            FaceAxes axes = getFaceAxes(key.face());
            return CopyFoxShapeGeometry.rotateShape(base, axes.u(), key.face(), axes.v());
        });
    }

    /**
     * Gives an empty shape when partExists rejects the property, otherwise the shared copycat
     * partial-face shape.
     */
    public VoxelShape getPartialFaceShape(BlockGetter level, BlockState state, String property, Direction face) {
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

    /**
     * Splits the solid region into boxes at full grid resolution. Each of the 16 rows of cells is
     * scanned along u, and each run of cells whose centre lies on the kept side becomes one box
     * spanning that run, that row and the slab thickness, mapped to the real face. A half-plane
     * gives at most one run per row, so there are at most 16 boxes, in model units.
     */
    public static List<PieceBounds> getPieceBounds(BlockState state) {
        Direction face = state.getValue(FACE);
        int corner = state.getValue(CORNER);
        int uPoint = state.getValue(U_POINT);
        int vPoint = state.getValue(V_POINT);
        boolean positiveSide = state.getValue(POSITIVE_SIDE);
        double thickness = state.getValue(THICKNESS) * 2.0;

        Segment segment = getSegment(corner, uPoint, vPoint);
        List<PieceBounds> pieces = new ArrayList<>();

        for (int row = 0; row < 16; row++) {
            int runStart = -1;
            for (int col = 0; col < 16; col++) {
                double u = (col + 0.5) / 16.0;
                double v = (row + 0.5) / 16.0;
                double sign = cross(segment.aU(), segment.aV(), segment.bU(), segment.bV(), u, v);
                // The 1.0e-6 tolerance counts a cell centre lying exactly on the cut as solid for
                // both sides.
                boolean inside = positiveSide ? sign >= -1.0e-6 : sign <= 1.0e-6;

                if (inside && runStart < 0) {
                    runStart = col;
                }

                // A run ends at the first outside cell, which is excluded, or at column 15, which
                // is included if inside. Example: cells 3 to 15 inside give u from 3/16 to 16/16.
                if ((!inside || col == 15) && runStart >= 0) {
                    int endExclusive = inside && col == 15 ? col + 1 : col;
                    pieces.add(createBounds(
                            face,
                            runStart / 16.0,
                            endExclusive / 16.0,
                            row / 16.0,
                            (row + 1) / 16.0,
                            thickness
                    ));
                    runStart = -1;
                }
            }
        }

        return pieces;
    }

    /**
     * Maps all eight corners of the u/v rectangle times the w band through uvwToWorld and keeps
     * the extremes, because negative axes flip coordinates and can swap min and max. Example:
     * thickness 6 units gives half = 0.1875, so w runs 0.3125 to 0.6875, i.e. 5 to 11 units.
     */
    private static PieceBounds createBounds(
            Direction face,
            double uMin,
            double uMax,
            double vMin,
            double vMax,
            double thickness
    ) {
        double half = thickness / 32.0;
        double wMin = clamp01(0.5 - half);
        double wMax = clamp01(0.5 + half);

        double minX = Double.POSITIVE_INFINITY;
        double minY = Double.POSITIVE_INFINITY;
        double minZ = Double.POSITIVE_INFINITY;
        double maxX = Double.NEGATIVE_INFINITY;
        double maxY = Double.NEGATIVE_INFINITY;
        double maxZ = Double.NEGATIVE_INFINITY;

        double[] us = {uMin, uMax};
        double[] vs = {vMin, vMax};
        double[] ws = {wMin, wMax};

        for (double u : us) {
            for (double v : vs) {
                for (double w : ws) {
                    Vec3 p = uvwToWorld(face, u, v, w);
                    minX = Math.min(minX, p.x);
                    minY = Math.min(minY, p.y);
                    minZ = Math.min(minZ, p.z);
                    maxX = Math.max(maxX, p.x);
                    maxY = Math.max(maxY, p.y);
                    maxZ = Math.max(maxZ, p.z);
                }
            }
        }

        return new PieceBounds(minX, minY, minZ, maxX, maxY, maxZ);
    }

    /**
     * Unions one Block.box per piece without intermediate optimisation, then optimises once at the
     * end.
     */
    private static VoxelShape calculateShape(BlockState state) {
        VoxelShape shape = Shapes.empty();
        for (PieceBounds bounds : getPieceBounds(state)) {
            shape = Shapes.joinUnoptimized(
                    shape,
                    Block.box(bounds.minX(), bounds.minY(), bounds.minZ(), bounds.maxX(), bounds.maxY(), bounds.maxZ()),
                    BooleanOp.OR
            );
        }
        return shape.optimize();
    }

    /**
     * Runs the same 16 by 16 side test as getPieceBounds into a mask indexed [row = v][col = u].
     * It reduces the mask to at most two rectangles with fitUpToTwoRectangles and turns each into
     * a box whose x and z come from the rectangle, with y covering the centred thickness band.
     */
    private VoxelShape buildCanonicalApproxShape(BaseShapeKey key) {
        Segment segment = getSegment(key.corner(), key.uPoint(), key.vPoint());
        boolean[][] mask = new boolean[16][16];
        for (int row = 0; row < 16; row++) {
            for (int col = 0; col < 16; col++) {
                double u = (col + 0.5) / 16.0;
                double v = (row + 0.5) / 16.0;
                double sign = cross(segment.aU(), segment.aV(), segment.bU(), segment.bV(), u, v);
                mask[row][col] = key.positiveSide() ? sign >= -1.0e-6 : sign <= 1.0e-6;
            }
        }

        List<CopyFoxShapeGeometry.CellRect> rects = CopyFoxShapeGeometry.fitUpToTwoRectangles(mask);
        List<CopyFoxShapeGeometry.Box16> boxes = new ArrayList<>(2);
        // Example: THICKNESS 3 gives 6 units, so y spans 5 to 11, while THICKNESS 8 spans the full
        // 0 to 16.
        double thickness = clamp(key.thickness(), 1, 8) * 2.0;
        double minY = Math.max(0.0, 8.0 - thickness / 2.0);
        double maxY = Math.min(16.0, 8.0 + thickness / 2.0);
        for (CopyFoxShapeGeometry.CellRect rect : rects) {
            boxes.add(new CopyFoxShapeGeometry.Box16(rect.minX(), minY, rect.minY(), rect.maxX(), maxY, rect.maxY()));
        }

        return CopyFoxShapeGeometry.boxesToShape(boxes);
    }

    /**
     * Endpoint a lies on the corner's edge where v equals cornerV, uPoint eighths from the corner;
     * endpoint b lies on the edge where u equals cornerU, vPoint eighths away. Example: corner 1
     * with 4 and 2 gives a = (0.5, 0) and b = (1, 0.25).
     */
    public static Segment getSegment(int corner, int uPoint, int vPoint) {
        double tU = clamp01(uPoint / 8.0);
        double tV = clamp01(vPoint / 8.0);

        // The corner lies on the positive side for corners 0 and 2 and on the negative side for 1
        // and 3. Both points at 0 collapse the segment onto the corner, so every cross product is
        // 0 and both sides are full. One point at 0 lays the line along a block edge, so one side
        // holds every cell and the other none.
        return switch (corner) {
            case 0 -> new Segment(tU, 0.0, 0.0, tV);
            case 1 -> new Segment(1.0 - tU, 0.0, 1.0, tV);
            case 2 -> new Segment(1.0 - tU, 1.0, 1.0, 1.0 - tV);
            case 3 -> new Segment(tU, 1.0, 0.0, 1.0 - tV);
            default -> new Segment(tU, 0.0, 0.0, tV);
        };
    }

    /**
     * Corners 0 and 3 sit at u = 0 and corners 1 and 2 at u = 1, so u = 0.3 yields 0.3 for corner
     * 0 and 0.7 for corner 1.
     */
    public static double distanceFromCornerOnUEdge(int corner, double u) {
        return switch (corner) {
            case 0, 3 -> clamp01(u);
            case 1, 2 -> clamp01(1.0 - u);
            default -> clamp01(u);
        };
    }

    /**
     * Corners 0 and 1 sit at v = 0 and corners 2 and 3 at v = 1, so distance is measured from that
     * side.
     */
    public static double distanceFromCornerOnVEdge(int corner, double v) {
        return switch (corner) {
            case 0, 1 -> clamp01(v);
            case 2, 3 -> clamp01(1.0 - v);
            default -> clamp01(v);
        };
    }

    /**
     * Picks the quadrant holding (u, v); exactly 0.5 counts as the high side, so the centre maps
     * to corner 2.
     */
    public static int chooseCorner(double u, double v) {
        boolean right = u >= 0.5;
        boolean top = v >= 0.5;

        if (!right && !top) {
            return 0;
        }
        if (right && !top) {
            return 1;
        }
        if (right) {
            return 2;
        }
        return 3;
    }

    /**
     * cornerU and cornerV place corner 0 at (0,0), 1 at (1,0), 2 at (1,1) and 3 at (0,1).
     */
    public static double cornerU(int corner) {
        return switch (corner) {
            case 1, 2 -> 1.0;
            default -> 0.0;
        };
    }

    public static double cornerV(int corner) {
        return switch (corner) {
            case 2, 3 -> 1.0;
            default -> 0.0;
        };
    }

    /**
     * True when the point is at least as close to the corner's U edge (v = cornerV) as to its V
     * edge (u = cornerU).
     */
    public static boolean chooseFirstOnUEdge(int corner, double u, double v) {
        double toUEdge = Math.abs(v - cornerV(corner));
        double toVEdge = Math.abs(u - cornerU(corner));
        return toUEdge <= toVEdge;
    }

    /**
     * Math.round rounds halves up, so 0.5625 becomes 5; results outside 0..8 are clamped.
     */
    public static int toPointIndex(double t) {
        int point = (int) Math.round(t * 8.0);
        return clamp(point, 0, 8);
    }

    /**
     * Z component of (b - a) × (p - a): positive when p is left of a→b, zero on the line. Example:
     * a = (0.5, 0), b = (0, 0.5), p = (0, 0) gives 0 - 0.5 × -0.5 = 0.25.
     */
    public static double cross(double ax, double ay, double bx, double by, double px, double py) {
        return (bx - ax) * (py - ay) - (by - ay) * (px - ax);
    }

    /**
     * Converts face fractions into block-local model units. u, v and the normal lie on different
     * axes, so all three 8.0 seeds are overwritten, and negative directions count from 16.
     * Example: NORTH with u = 0.25, v = 0, w = 0.5 gives (12, 16, 8).
     */
    public static Vec3 uvwToWorld(Direction face, double u, double v, double wInward) {
        FaceAxes axes = getFaceAxes(face);
        double alongU = clamp01(u) * 16.0;
        double alongV = clamp01(v) * 16.0;
        double alongNormal = clamp01(wInward) * 16.0;

        double[] out = {8.0, 8.0, 8.0};
        setAlong(out, axes.u(), alongU);
        setAlong(out, axes.v(), alongV);
        setAlong(out, face, alongNormal);
        return new Vec3(out[0], out[1], out[2]);
    }

    /**
     * Placement, targeting, shape rotation and transforms all read profiles through this mapping,
     * so changing it changes how every stored state is read. UP uses east and south, so face-up u
     * and v equal x and z.
     */
    public static FaceAxes getFaceAxes(Direction face) {
        return switch (face) {
            case UP -> new FaceAxes(Direction.EAST, Direction.SOUTH);
            case DOWN -> new FaceAxes(Direction.EAST, Direction.NORTH);
            case NORTH -> new FaceAxes(Direction.WEST, Direction.DOWN);
            case SOUTH -> new FaceAxes(Direction.EAST, Direction.DOWN);
            case WEST -> new FaceAxes(Direction.NORTH, Direction.DOWN);
            case EAST -> new FaceAxes(Direction.SOUTH, Direction.DOWN);
        };
    }

    /**
     * Gives a 0..1 fraction of the block at pos along dir, measured from the side dir points away
     * from. Example: block x = 10, point x = 10.25 and WEST give 0.75.
     */
    public static double componentAlong(Vec3 point, BlockPos pos, Direction dir) {
        double local = switch (dir.getAxis()) {
            case X -> point.x - pos.getX();
            case Y -> point.y - pos.getY();
            case Z -> point.z - pos.getZ();
        };
        return dir.getAxisDirection() == Direction.AxisDirection.POSITIVE
                ? local
                : 1.0 - local;
    }

    /**
     * Writes value on dir's axis, mirrored to 16 - value when dir is negative.
     */
    private static void setAlong(double[] out, Direction dir, double value) {
        int idx = axisIndex(dir.getAxis());
        out[idx] = dir.getAxisDirection() == Direction.AxisDirection.POSITIVE
                ? value
                : 16.0 - value;
    }

    /**
     * Scales the oldFace point to a 0..1 block-local point before transforming, then projects the
     * result onto newFace's u/v axes.
     */
    private static FacePoint transformProfilePoint(
            StructureTransform transform,
            Direction oldFace,
            Direction newFace,
            double u,
            double v,
            double w
    ) {
        Vec3 localPoint = uvwToWorld(oldFace, u, v, w).scale(1.0 / 16.0);
        Vec3 transformedPoint = transform.applyWithoutOffset(localPoint);
        return projectOntoFace(newFace, transformedPoint);
    }

    /**
     * Drops the normal component and clamps u and v into 0..1.
     */
    private static FacePoint projectOntoFace(Direction face, Vec3 point) {
        FaceAxes axes = getFaceAxes(face);
        return new FacePoint(
                clamp01(componentAlongUnit(point, axes.u())),
                clamp01(componentAlongUnit(point, axes.v()))
        );
    }

    /**
     * Same reading as componentAlong, for a point already local to the block.
     */
    private static double componentAlongUnit(Vec3 point, Direction dir) {
        double local = switch (dir.getAxis()) {
            case X -> point.x;
            case Y -> point.y;
            case Z -> point.z;
        };
        return dir.getAxisDirection() == Direction.AxisDirection.POSITIVE
                ? local
                : 1.0 - local;
    }

    /**
     * Snapping each coordinate to 0 or 1 first makes any point in a quadrant resolve to that
     * quadrant's corner.
     */
    private static int resolveCorner(FacePoint point) {
        return chooseCorner(point.u() >= 0.5 ? 1.0 : 0.0, point.v() >= 0.5 ? 1.0 : 0.0);
    }

    /**
     * keepScore adds a's distance from the U edge to b's distance from the V edge; swapping wins
     * only when strictly lower. Example: corner 0, a = (0, 0.5), b = (0.25, 0): keep 0.75, swap 0,
     * so they swap.
     */
    private static boolean shouldSwapSegmentEndpoints(int corner, FacePoint a, FacePoint b) {
        double cornerU = cornerU(corner);
        double cornerV = cornerV(corner);
        double keepScore = Math.abs(a.v() - cornerV) + Math.abs(b.u() - cornerU);
        double swapScore = Math.abs(b.v() - cornerV) + Math.abs(a.u() - cornerU);
        return swapScore < keepScore;
    }

    /**
     * Pushes the midpoint half a model unit (1/32) along the unit left normal (-dy, dx), or the
     * opposite way for the negative side, so its cross product has the sign POSITIVE_SIDE selects.
     * A zero-length segment has no normal, hence null.
     */
    @Nullable
    private static FacePoint sampleSegmentSide(Segment segment, boolean positiveSide) {
        double dx = segment.bU() - segment.aU();
        double dy = segment.bV() - segment.aV();
        double length = Math.sqrt(dx * dx + dy * dy);
        if (length < 1.0e-6) {
            return null;
        }

        double midU = (segment.aU() + segment.bU()) * 0.5;
        double midV = (segment.aV() + segment.bV()) * 0.5;
        double normalScale = (positiveSide ? 1.0 : -1.0) / 32.0;

        double sampleU = clamp01(midU + (-dy / length) * normalScale);
        double sampleV = clamp01(midV + (dx / length) * normalScale);
        return new FacePoint(sampleU, sampleV);
    }

    private static int axisIndex(Direction.Axis axis) {
        return switch (axis) {
            case X -> 0;
            case Y -> 1;
            case Z -> 2;
        };
    }

    /**
     * Prefers the consumed count kept by the block entity; with no such entity, including null,
     * THICKNESS is used as the count.
     */
    private static int getItemCount(BlockState state, @Nullable BlockEntity blockEntity) {
        if (blockEntity instanceof CopyFoxConsumableCopycatBlockEntity consumableBE) {
            return consumableBE.getConsumedCount();
        }
        return state.getValue(THICKNESS);
    }

    private static int getItemCount(BlockState state) {
        return getItemCount(state, null);
    }

    /**
     * Both counter helpers do nothing when the block entity at pos is missing or of another type.
     */
    public static void setConsumedCount(Level level, BlockPos pos, int count) {
        BlockEntity be = level.getBlockEntity(pos);
        if (be instanceof CopyFoxConsumableCopycatBlockEntity consumableBE) {
            consumableBE.setConsumedCount(count);
        }
    }

    public static void addConsumedCount(Level level, BlockPos pos, int delta) {
        BlockEntity be = level.getBlockEntity(pos);
        if (be instanceof CopyFoxConsumableCopycatBlockEntity consumableBE) {
            consumableBE.addConsumedCount(delta);
        }
    }

    public static double clamp01(double value) {
        return Math.max(0.0, Math.min(1.0, value));
    }

    /**
     * True when the point lies on the face's outer plane (w within epsilon of 1) and within its
     * square, both widened by epsilon.
     */
    public static boolean isOnFacePlane(Vec3 clickLocation, BlockPos pos, Direction face, double epsilon) {
        FaceAxes axes = getFaceAxes(face);
        double u = componentAlong(clickLocation, pos, axes.u());
        double v = componentAlong(clickLocation, pos, axes.v());
        double w = componentAlong(clickLocation, pos, face);
        return Math.abs(w - 1.0) <= epsilon && u >= -epsilon && u <= 1.0 + epsilon && v >= -epsilon && v <= 1.0 + epsilon;
    }

    public static int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }

    /**
     * The click's quadrant gives the corner, both points start at one eighth, and the side flag is
     * the click's sign against that short cut.
     */
    private static Selection getSelectionFromClick(Direction face, Vec3 clickLocation, BlockPos pos) {
        FaceAxes axes = getFaceAxes(face);
        double u = clamp01(componentAlong(clickLocation, pos, axes.u));
        double v = clamp01(componentAlong(clickLocation, pos, axes.v));

        int corner = chooseCorner(u, v);
        int uPoint = 1;
        int vPoint = 1;
        Segment segment = getSegment(corner, uPoint, vPoint);
        boolean positiveSide = cross(segment.aU, segment.aV, segment.bU, segment.bV, u, v) >= 0.0;
        return new Selection(corner, uPoint, vPoint, positiveSide);
    }

    /**
     * Uses the block's own face axes. On a broad face, a click within THICKNESS_VERTEX_DISTANCE of
     * a cut endpoint picks the nearer endpoint's point (ties to U_POINT), otherwise THICKNESS. On
     * a side face, the larger distance from the corner along the two edges wins, ties again to
     * U_POINT. Example: corner 0, a = (0.5, 0), click (0.45, 0.05) is about 1.1 units from a, so
     * U_POINT.
     */
    private static IntegerProperty propertyForTarget(BlockState state, Direction clickedFace, Vec3 clickLocation, BlockPos pos) {
        Direction face = state.getValue(FACE);
        FaceAxes axes = getFaceAxes(face);
        double u = clamp01(componentAlong(clickLocation, pos, axes.u()));
        double v = clamp01(componentAlong(clickLocation, pos, axes.v()));
        if (isThicknessFace(clickedFace, face)) {
            int corner = state.getValue(CORNER);
            Segment segment = getSegment(corner, state.getValue(U_POINT), state.getValue(V_POINT));
            double distToU = distanceInModelUnits(u, v, segment.aU(), segment.aV());
            double distToV = distanceInModelUnits(u, v, segment.bU(), segment.bV());
            if (distToU >= THICKNESS_VERTEX_DISTANCE && distToV >= THICKNESS_VERTEX_DISTANCE) {
                return THICKNESS;
            }
            return distToU <= distToV ? U_POINT : V_POINT;
        }

        int corner = state.getValue(CORNER);
        double uDistance = distanceFromCornerOnUEdge(corner, u);
        double vDistance = distanceFromCornerOnVEdge(corner, v);
        return uDistance >= vDistance ? U_POINT : V_POINT;
    }

    /**
     * The broad faces are the slab's normal face and its opposite; every other face counts as a
     * side.
     */
    private static boolean isThicknessFace(Direction clickedFace, Direction face) {
        return clickedFace == face || clickedFace == face.getOpposite();
    }

    /**
     * Distance between two profile points scaled to model units, 16 per block.
     */
    private static double distanceInModelUnits(double u0, double v0, double u1, double v1) {
        double du = (u0 - u1) * 16.0;
        double dv = (v0 - v1) * 16.0;
        return Math.sqrt(du * du + dv * dv);
    }

    /**
     * True when both points are 0, where the cut collapses onto the corner.
     */
    private static boolean areProfileCleared(BlockState state) {
        return state.getValue(U_POINT) <= 0 && state.getValue(V_POINT) <= 0;
    }

    /**
     * Profile chosen at placement, before FACE and THICKNESS are added.
     */
    private record Selection(int corner, int uPoint, int vPoint, boolean positiveSide) {
    }

    /**
     * a lies on the corner's U edge and b on its V edge, as getSegment builds them.
     */
    public record Segment(double aU, double aV, double bU, double bV) {
    }

    /**
     * In-plane directions of a face along which u and v fractions are measured.
     */
    public record FaceAxes(Direction u, Direction v) {
    }

    /**
     * Axis-aligned box in block-local model units (0 to 16).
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

    /**
     * FACE is left out so every face shares one base shape per profile.
     */
    private record BaseShapeKey(int corner, int uPoint, int vPoint, boolean positiveSide, int thickness) {
    }

    /**
     * Profile plus the face its shape is rotated onto.
     */
    private record RotatedShapeKey(BaseShapeKey base, Direction face) {
    }

    /**
     * Point in a face's u/v coordinates, each in 0..1 after projection.
     */
    private record FacePoint(double u, double v) {
    }
}
