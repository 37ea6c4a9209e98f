/*
 * Describes a copycat block shaped as a flat slab against one block face, cut by a straight line.
 * The line runs from a point on one edge to a point on the adjacent edge of a chosen corner, and
 * only one side of it is kept. The state holds the face, the corner, the two edge positions in
 * eighths, the kept side and the slab height in two-pixel steps. Placing the item into the block
 * grows these values, sneak-wrenching shrinks them and plain wrenching flips the kept side. Shapes
 * are worked out in face-local u/v coordinates on a 16x16 grid, cached for the upward face and
 * rotated for the others. Structure transforms carry the corner, both cut endpoints and a side
 * sample through the transform and rebuild the profile from the results.
 */
package com.brabefen.copyfoxies.content.copycat.edge_cut_prism;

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

/**
 * Holds a single stored material part named after THICKNESS; the other properties only describe
 * geometry, so every multi-state hook below maps to that one part.
 */
public class CopyFoxEdgeCutPrismBlock extends MultiStateCopycatBlock implements SpecialBlockItemRequirement {

    public static final DirectionProperty FACE = BlockStateProperties.FACING;

    /**
     * Corner the cut is anchored to: 0 at low u and low v, 1 at high u and low v, 2 at high u and
     * high v, 3 at low u and high v, matching cornerU and cornerV.
     */
    public static final IntegerProperty CORNER = IntegerProperty.create("corner", 0, 3);

    /**
     * Distance in eighths from the corner along the corner's constant-v edge to the first cut
     * endpoint; 0 puts that endpoint on the corner itself.
     */
    public static final IntegerProperty U_POINT = IntegerProperty.create("u_point", 0, 8);

    /**
     * Distance in eighths from the corner along the corner's constant-u edge to the second cut
     * endpoint.
     */
    public static final IntegerProperty V_POINT = IntegerProperty.create("v_point", 0, 8);

    /**
     * Chooses the solid side by the sign of cross against the segment from the U_POINT endpoint to
     * the V_POINT endpoint. For corners 0 and 2 the corner itself has a positive sign; for corners
     * 1 and 3 it has a negative one.
     */
    public static final BooleanProperty POSITIVE_SIDE = BooleanProperty.create("positive_side");

    /**
     * Slab height in steps of two pixels, so 1 gives 2/16 of a block and 8 a full block.
     */
    public static final IntegerProperty THICKNESS = IntegerProperty.create("thickness", 1, 8);

    private static final String BODY_PROPERTY = THICKNESS.getName();

    /**
     * Radius in pixels around a cut endpoint; a click on a broad face inside this radius edits
     * that endpoint instead of the thickness.
     */
    private static final double THICKNESS_VERTEX_DISTANCE = 3.0;

    /**
     * Shapes for FACE UP, keyed by everything except the face, with at most 4*9*9*2*8 = 5184
     * entries. ConcurrentHashMap lets computeIfAbsent run from several threads without extra
     * locking.
     */
    private final ConcurrentMap<BaseShapeKey, VoxelShape> baseShapeCache = new ConcurrentHashMap<>();
    /**
     * Rotated copies of the base shapes for the five other faces, filled on demand from
     * baseShapeCache entries.
     */
    private final ConcurrentMap<RotatedShapeKey, VoxelShape> rotatedShapeCache = new ConcurrentHashMap<>();

    public CopyFoxEdgeCutPrismBlock(BlockBehaviour.Properties pProperties) {
        super(pProperties);
        // The default state is corner 0 with both endpoints at the edge midpoints, the positive
        // side and the thinnest slab: a 2-pixel-high triangle that contains corner 0.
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

    @Override
    public Vec3i vectorScale(BlockState state) {
        return new Vec3i(1, 1, 1);
    }

    @Override
    public boolean partExists(BlockState state, String property) {
        // THICKNESS never drops below 1 and getItemCount(state) reads THICKNESS, so this is true
        // for every state whenever the body property is asked for.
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

    @Override
    public String getPropertyFromInteraction(BlockState state, BlockGetter levelReader, Vec3i blockHitLocation, BlockPos blockPos, Direction clickedFace, Vec3 clickLocation) {
        // Every click resolves to the single part, wherever it lands.
        return BODY_PROPERTY;
    }

    @Override
    public Vec3i getVectorFromProperty(BlockState state, String property) {
        return new Vec3i(0, 0, 0);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        BlockState stateForPlacement = super.getStateForPlacement(context);
        // A null from the parent means placement is refused, so it is passed on unchanged.
        if (stateForPlacement == null) return null;

        BlockPos pos = context.getClickedPos();
        BlockState current = context.getLevel().getBlockState(pos);

        // For a fresh placement, the clicked face becomes FACE, and the corner, profile and side
        // come from where the click lands on that face.
        if (!(current.is(this))) {
            Direction face = context.getClickedFace();
            Selection selection = getSelectionFromClick(face, context.getClickLocation(), pos);
            return stateForPlacement
                    .setValue(FACE, face)
                    .setValue(CORNER, selection.corner())
                    .setValue(U_POINT, selection.uPoint())
                    .setValue(V_POINT, selection.vPoint())
                    .setValue(POSITIVE_SIDE, selection.positiveSide())
                    .setValue(THICKNESS, 1);
        } else {
            // Placing into an existing block of this kind, which canBeReplaced permits, grows the
            // property the click targets by one step, capped at 8. If nothing can grow, the state
            // is returned unchanged.
            IntegerProperty target = propertyForTarget(current, context.getClickedFace(), context.getClickLocation(), context.getClickedPos());
            if (target != null && current.getValue(target) < 8) {
                return current.setValue(target, current.getValue(target) + 1);
            }
            return current;
        }

    }

    /**
     * Only this block's own item can merge into it, and only while the targeted property is still
     * below 8; otherwise this returns false.
     */
    @Override
    public boolean canBeReplaced(@NotNull BlockState pState, BlockPlaceContext pUseContext) {
        ItemStack itemstack = pUseContext.getItemInHand();
        if (!itemstack.is(this.asItem()))
            return false;

        IntegerProperty target = propertyForTarget(pState, pUseContext.getClickedFace(), pUseContext.getClickLocation(), pUseContext.getClickedPos());
        return target != null && pState.getValue(target) < 8;
    }

    @Override
    public InteractionResult onSneakWrenched(BlockState state, UseOnContext context) {
        IntegerProperty target = propertyForTarget(state, context.getClickedFace(), context.getClickLocation(), context.getClickedPos());
        if (target == null) return InteractionResult.PASS;

        // THICKNESS bottoms out at 1, while the endpoints bottom out at 0.
        int minValue = target == THICKNESS ? 1 : 0;
        int current = state.getValue(target);
        // At the minimum, a thickness click hands over to the parent's sneak-wrench handling. An
        // endpoint click does so only when both endpoints are already 0, and otherwise does
        // nothing.
        if (current <= minValue) {
            if (target == THICKNESS) return super.onSneakWrenched(state, context);
            return areProfileCleared(state) ?
                    super.onSneakWrenched(state, context) : InteractionResult.PASS;
        }

        BlockState updatedState = state.setValue(target, current - 1);
        // If this step would bring both endpoints to 0, the parent handles the original state
        // instead of storing a zero-length cut. For example, U 1 and V 0 with U targeted gives
        // 0/0, so super runs.
        if (target != THICKNESS && areProfileCleared(updatedState)) {
            return super.onSneakWrenched(state, context);
        }

        Level world = context.getLevel();
        BlockPos pos = context.getClickedPos();
        // The client reports success without touching the world; only the server writes the
        // decremented state.
        if (!(world instanceof ServerLevel)) return InteractionResult.SUCCESS;

        BlockPos up = pos.relative(Direction.UP);
        // The new state is passed through updateShape against the block above before it is
        // written.
        world.setBlockAndUpdate(
                pos,
                updatedState.updateShape(Direction.UP, world.getBlockState(up), world, pos, up)
        );
        IWrenchable.playRemoveSound(world, pos);
        return InteractionResult.SUCCESS;
    }

    private static boolean areProfileCleared(BlockState state) {
        return state.getValue(U_POINT) <= 0 && state.getValue(V_POINT) <= 0;
    }

    @Override
    public InteractionResult onWrenched(BlockState state, UseOnContext context) {
        // The parent's handling runs first, and the kept side is flipped only if that handling
        // does not consume the action.
        InteractionResult materialResult = super.onWrenched(state, context);
        if (materialResult.consumesAction()) {
            return materialResult;
        }

        Level level = context.getLevel();
        BlockPos pos = context.getClickedPos();
        // The state is read again from the level because the parent call may have changed or
        // replaced the block.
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

    @Override
    public ItemRequirement getRequiredItems(BlockState state, BlockEntity be) {
        // Schematic placement always asks for exactly one item of this block, whatever thickness
        // or profile the state has.
        return new ItemRequirement(ItemRequirement.ItemUseType.CONSUME, new ItemStack(this.asItem()));
    }

    @Override
    public @NotNull List<ItemStack> getDrops(@NotNull BlockState state, @NotNull LootParams.Builder builder) {

        return super.getDrops(state, builder);
    }

    @Override
    public BlockState transform(BlockState state, StructureTransform transform) {
        Direction oldFace = state.getValue(FACE);
        Direction newFace = BlockUtils.transformFacing(transform, oldFace);
        int oldCorner = state.getValue(CORNER);
        int oldUPoint = state.getValue(U_POINT);
        int oldVPoint = state.getValue(V_POINT);

        // The new corner comes from carrying the old corner point through the transform onto the
        // new face and picking the quadrant it lands in.
        FacePoint transformedCorner = transformProfilePoint(transform, oldFace, newFace,
                cornerU(oldCorner), cornerV(oldCorner), 0.0);
        int newCorner = resolveCorner(transformedCorner);
        boolean newPositiveSide = state.getValue(POSITIVE_SIDE);

        // Both cut endpoints are carried the same way. Whichever one lands nearer the new corner's
        // constant-v edge becomes the U endpoint.
        Segment oldSegment = getSegment(oldCorner, oldUPoint, oldVPoint);
        FacePoint transformedA = transformProfilePoint(transform, oldFace, newFace, oldSegment.aU(), oldSegment.aV(), 0.0);
        FacePoint transformedB = transformProfilePoint(transform, oldFace, newFace, oldSegment.bU(), oldSegment.bV(), 0.0);
        boolean swapEndpoints = shouldSwapSegmentEndpoints(newCorner, transformedA, transformedB);
        FacePoint transformedUEndpoint = swapEndpoints ? transformedB : transformedA;
        FacePoint transformedVEndpoint = swapEndpoints ? transformedA : transformedB;

        // Endpoint positions are re-read as distances from the new corner in eighths. For example,
        // with new corner 1, a transformed U endpoint at u 0.625 gives 1 - 0.625 = 0.375, which
        // rounds to index 3.
        int newUPoint = toPointIndex(distanceFromCornerOnUEdge(newCorner, transformedUEndpoint.u()));
        int newVPoint = toPointIndex(distanceFromCornerOnVEdge(newCorner, transformedVEndpoint.v()));
        // The kept side is re-derived from a point just off the old segment on its kept side,
        // tested against the rebuilt segment. When the old cut has zero length (both endpoints 0),
        // no sample exists and the old flag is kept.
        FacePoint sideSample = sampleSegmentSide(oldSegment, state.getValue(POSITIVE_SIDE));
        if (sideSample != null) {
            FacePoint transformedSample =
                    transformProfilePoint(transform, oldFace, newFace, sideSample.u(), sideSample.v(), 0.0);
            Segment newSegment = getSegment(newCorner, newUPoint, newVPoint);
            newPositiveSide = cross(newSegment.aU(), newSegment.aV(), newSegment.bU(), newSegment.bV(),
                    transformedSample.u(), transformedSample.v()) >= 0.0;
        }

        return state.setValue(FACE, newFace)
                .setValue(CORNER, newCorner)
                .setValue(U_POINT, newUPoint)
                .setValue(V_POINT, newVPoint)
                .setValue(POSITIVE_SIDE, newPositiveSide);
    }

    @Override
    public void transformStorage(BlockState state, IMultiStateCopycatBlockEntity be, StructureTransform transform) {

    }

    @Override
    public boolean isPathfindable(@NotNull BlockState pState, @NotNull PathComputationType pType) {
        // Pathfinding treats this block as never passable, whatever its shape.
        return false;
    }

    @Override
    public BlockEntityType<? extends MultiStateCopycatBlockEntity> getBlockEntityType() {
        return CopyFoxBlockEntities.COPYFOX_EDGE_CUT_PRISM.get();
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        // Adds the profile properties on top of whatever the parent registers.
        super.createBlockStateDefinition(builder.add(FACE, CORNER, U_POINT, V_POINT, POSITIVE_SIDE, THICKNESS));
    }

    @NotNull
    @Override
    public VoxelShape getShape(@NotNull BlockState state, @NotNull BlockGetter level, @NotNull BlockPos pos,
                               @NotNull CollisionContext context) {
        BaseShapeKey baseKey = new BaseShapeKey(
                state.getValue(CORNER),
                state.getValue(U_POINT),
                state.getValue(V_POINT),
                state.getValue(POSITIVE_SIDE),
                state.getValue(THICKNESS)
        );
        // The upward-facing shape depends only on profile and thickness, so it is built once per
        // key and shared by every state with that key.
        VoxelShape base = baseShapeCache.computeIfAbsent(baseKey, this::buildCanonicalApproxShape);

        Direction face = state.getValue(FACE);
        if (face == Direction.UP) {
            return base;
        }

        RotatedShapeKey rotatedKey = new RotatedShapeKey(baseKey, face);
        // Other faces reuse the cached base shape and rotate it onto that face's axes, caching the
        // result per face.
        return rotatedShapeCache.computeIfAbsent(rotatedKey, key -> {
            FaceAxes axes = getFaceAxes(key.face());
            return CopyFoxShapeGeometry.rotateShape(base, axes.u(), key.face(), axes.v());
        });
    }

    @Override
    public VoxelShape getPartialFaceShape(BlockGetter level, BlockState state, String property, Direction face) {
        // Returns an empty face shape for any property other than the body part.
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
     * Rasterises the kept region into one box per run of filled cells in each of the 16 rows, in
     * world pixel coordinates for the state's face. Cells are tested at their centres with a 1e-6
     * tolerance, so a cell the cut passes exactly through counts as filled for either side.
     */
    public static List<PieceBounds> getPieceBounds(BlockState state) {
        Direction face = state.getValue(FACE);
        int corner = state.getValue(CORNER);
        int uPoint = state.getValue(U_POINT);
        int vPoint = state.getValue(V_POINT);
        boolean positiveSide = state.getValue(POSITIVE_SIDE);
        // Height in pixels; for example, THICKNESS 3 gives 6.
        double thickness = state.getValue(THICKNESS) * 2.0;

        Segment segment = getSegment(corner, uPoint, vPoint);
        List<PieceBounds> pieces = new ArrayList<>();

        for (int row = 0; row < 16; row++) {
            int runStart = -1;
            for (int col = 0; col < 16; col++) {
                double u = (col + 0.5) / 16.0;
                double v = (row + 0.5) / 16.0;
                double sign = cross(segment.aU, segment.aV, segment.bU, segment.bV, u, v);
                boolean inside = positiveSide ? sign >= -1.0e-6 : sign <= 1.0e-6;

                if (inside && runStart < 0) {
                    runStart = col;
                }

                // A run closes at the first empty cell or at the end of the row. When the last
                // cell is filled, the run ends at 16 rather than 15. For example, filled columns 0
                // to 5 give u from 0 to 0.375.
                if ((!inside || col == 15) && runStart >= 0) {
                    int endExclusive = inside && col == 15 ? 16 : col;
                    pieces.add(createBounds(face, runStart / 16.0, endExclusive / 16.0, row / 16.0, (row + 1) / 16.0, thickness));
                    runStart = -1;
                }
            }
        }

        return pieces;
    }

    /**
     * Maps all eight corners of the face-local box (u, v, and depth from 0 to thickness/16) into
     * world pixels and keeps their minimum and maximum. This gives a valid box even on faces whose
     * axes run in the negative direction.
     */
    private static PieceBounds createBounds(Direction face, double uMin, double uMax, double vMin, double vMax, double thickness) {
        double wMin = 0;
        double wMax = thickness / 16.0;
        double minX = Double.POSITIVE_INFINITY;
        double minY = Double.POSITIVE_INFINITY;
        double minZ = Double.POSITIVE_INFINITY;
        double maxX = Double.NEGATIVE_INFINITY;
        double maxY = Double.NEGATIVE_INFINITY;
        double maxZ = Double.NEGATIVE_INFINITY;

        for (double u : new double[]{uMin, uMax}) {
            for (double v : new double[]{vMin, vMax}) {
                for (double w : new double[]{wMin, wMax}) {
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
     * Builds the exact union of the per-row strips from getPieceBounds, optimising only once after
     * all joins.
     */
    private static VoxelShape calculateShape(BlockState state) {
        VoxelShape shape = Shapes.empty();
        for (PieceBounds bounds : getPieceBounds(state)) {
            shape = Shapes.joinUnoptimized(
                    shape,
                    Block.box(bounds.minX, bounds.minY, bounds.minZ, bounds.maxX, bounds.maxY, bounds.maxZ),
                    BooleanOp.OR
            );
        }
        return shape.optimize();
    }

    /**
     * Builds the FACE UP shape for a key. The same cell-centre test as getPieceBounds fills a
     * 16x16 mask, and CopyFoxShapeGeometry.fitUpToTwoRectangles turns the mask into cell
     * rectangles. Each rectangle becomes a box from y 0 up to the slab height. Mask columns map to
     * x and rows to z, matching the UP axes EAST and SOUTH.
     */
    private VoxelShape buildCanonicalApproxShape(BaseShapeKey key) {
        Segment segment = getSegment(key.corner(), key.uPoint(), key.vPoint());
        boolean[][] mask = new boolean[16][16];

        for (int row = 0; row < 16; row++) {
            for (int col = 0; col < 16; col++) {
                double u = (col + 0.5) / 16.0;
                double v = (row + 0.5) / 16.0;
                double sign = cross(segment.aU, segment.aV, segment.bU, segment.bV, u, v);
                mask[row][col] = key.positiveSide() ? sign >= -1.0e-6 : sign <= 1.0e-6;
            }
        }

        List<CopyFoxShapeGeometry.CellRect> rects = CopyFoxShapeGeometry.fitUpToTwoRectangles(mask);
        List<CopyFoxShapeGeometry.Box16> boxes = new ArrayList<>(2);
        // Converts thickness steps to pixels, clamped to the property's 1..8 range.
        double maxY = clamp(key.thickness(), 1, 8) * 2.0;
        for (CopyFoxShapeGeometry.CellRect rect : rects) {
            boxes.add(new CopyFoxShapeGeometry.Box16(rect.minX(), 0.0, rect.minY(), rect.maxX(), maxY, rect.maxY()));
        }
        return CopyFoxShapeGeometry.boxesToShape(boxes);
    }

    /**
     * Endpoint a lies on the corner's constant-v edge, U_POINT eighths from the corner, and b lies
     * on its constant-u edge, V_POINT eighths from the corner. For example, corner 2 with 4 and 2
     * gives a (0.5, 1) and b (1, 0.75).
     */
    public static Segment getSegment(int corner, int uPoint, int vPoint) {
        double tU = clamp01(uPoint / 8.0);
        double tV = clamp01(vPoint / 8.0);

        return switch (corner) {
            case 1 -> new Segment(1.0 - tU, 0.0, 1.0, tV);
            case 2 -> new Segment(1.0 - tU, 1.0, 1.0, 1.0 - tV);
            case 3 -> new Segment(tU, 1.0, 0.0, 1.0 - tV);
            default -> new Segment(tU, 0.0, 0.0, tV);
        };
    }

    /**
     * Reverses getSegment's edge mapping for the a endpoint: corners 1 and 2 sit at u 1, so their
     * distance is counted from there.
     */
    public static double distanceFromCornerOnUEdge(int corner, double u) {
        return switch (corner) {
            case 1, 2 -> clamp01(1.0 - u);
            default -> clamp01(u);
        };
    }

    /**
     * Same as distanceFromCornerOnUEdge for the v coordinate: corners 2 and 3 sit at v 1.
     */
    public static double distanceFromCornerOnVEdge(int corner, double v) {
        return switch (corner) {
            case 2, 3 -> clamp01(1.0 - v);
            default -> clamp01(v);
        };
    }

    /**
     * Returns the quadrant of a face point; a coordinate of exactly 0.5 counts as the high half.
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
        return right ? 2 : 3;
    }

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
     * True when the point is no farther from the corner's constant-v edge than from its constant-u
     * edge; ties count as the first edge.
     */
    public static boolean chooseFirstOnUEdge(int corner, double u, double v) {
        double toUEdge = Math.abs(v - cornerV(corner));
        double toVEdge = Math.abs(u - cornerU(corner));
        return toUEdge <= toVEdge;
    }

    /**
     * For example, 0.43 * 8 = 3.44 rounds to 3; inputs outside 0..1 clamp to 0 or 8.
     */
    public static int toPointIndex(double t) {
        int point = (int) Math.round(t * 8.0);
        return clamp(point, 0, 8);
    }

    /**
     * Returns the z component of (b - a) x (p - a). It is positive when p lies counter-clockwise
     * of the direction from a to b in u/v, and zero on the line. For example, a (0.5, 0), b (0,
     * 0.5) and p (0, 0) give 0.25.
     */
    public static double cross(double ax, double ay, double bx, double by, double px, double py) {
        return (bx - ax) * (py - ay) - (by - ay) * (px - ax);
    }

    /**
     * Returns pixel coordinates from 0 to 16. Each coordinate grows along its direction, so a
     * negative direction counts back from 16. Depth grows along FACE, so depth 0 sits on the side
     * opposite FACE. The 8.0 seeds are always overwritten because getFaceAxes never shares an axis
     * with the face. For example, DOWN with u 0.5, v 0.25 and depth 0.125 gives x 8, y 14, z 12.
     */
    public static Vec3 uvwToWorld(Direction face, double u, double v, double wInward) {
        FaceAxes axes = getFaceAxes(face);
        double alongU = clamp01(u) * 16.0;
        double alongV = clamp01(v) * 16.0;
        double alongNormal = clamp01(wInward) * 16.0;

        double[] out = new double[] {8.0, 8.0, 8.0};
        setAlong(out, axes.u, alongU);
        setAlong(out, axes.v, alongV);
        setAlong(out, face, alongNormal);
        return new Vec3(out[0], out[1], out[2]);
    }

    /**
     * Fixes the in-plane axes for each face, shared by clicks, shapes, rotation and transforms;
     * changing them changes how every stored profile is read.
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
     * Gives a world point's position inside the block along dir, where 0 to 1 spans the block. For
     * a negative direction it is measured from the far side as 1 - local.
     */
    public static double componentAlong(Vec3 point, BlockPos pos, Direction dir) {
        double local = switch (dir.getAxis()) {
            case X -> point.x - pos.getX();
            case Y -> point.y - pos.getY();
            case Z -> point.z - pos.getZ();
        };
        return dir.getAxisDirection() == Direction.AxisDirection.POSITIVE ? local : 1.0 - local;
    }

    private static void setAlong(double[] out, Direction dir, double value) {
        int idx = axisIndex(dir.getAxis());
        // A negative direction stores the value as 16 minus it, mirroring within the pixel range.
        out[idx] = dir.getAxisDirection() == Direction.AxisDirection.POSITIVE ? value : 16.0 - value;
    }

    /**
     * Converts a face-local point to block units (1/16 scale), applies the structure transform
     * without its offset, and reads the result back as u/v on the new face.
     */
    private static FacePoint transformProfilePoint(StructureTransform transform, Direction oldFace, Direction newFace,
                                                   double u, double v, double w) {
        Vec3 localPoint = uvwToWorld(oldFace, u, v, w).scale(0.0625);
        Vec3 transformedPoint = transform.applyWithoutOffset(localPoint);
        return projectOntoFace(newFace, transformedPoint);
    }

    private static FacePoint projectOntoFace(Direction face, Vec3 point) {
        FaceAxes axes = getFaceAxes(face);
        // Both coordinates are clamped, so points pushed slightly outside the block by the
        // transform stay on the face.
        return new FacePoint(
                clamp01(componentAlongUnit(point, axes.u())),
                clamp01(componentAlongUnit(point, axes.v()))
        );
    }

    private static double componentAlongUnit(Vec3 point, Direction dir) {
        double local = switch (dir.getAxis()) {
            case X -> point.x;
            case Y -> point.y;
            case Z -> point.z;
        };
        return dir.getAxisDirection() == Direction.AxisDirection.POSITIVE ? local : 1.0 - local;
    }

    private static int resolveCorner(FacePoint point) {
        // Snaps each coordinate to 0 or 1, with 0.5 going high, then picks the quadrant.
        return chooseCorner(point.u() >= 0.5 ? 1.0 : 0.0, point.v() >= 0.5 ? 1.0 : 0.0);
    }

    /**
     * Scores how far a sits from the corner's constant-v edge plus how far b sits from the
     * constant-u edge, and the same with the roles exchanged. It swaps only on a strictly lower
     * score, so ties keep the original order.
     */
    private static boolean shouldSwapSegmentEndpoints(int corner, FacePoint a, FacePoint b) {
        double cornerU = cornerU(corner);
        double cornerV = cornerV(corner);
        double keepScore = Math.abs(a.v() - cornerV) + Math.abs(b.u() - cornerU);
        double swapScore = Math.abs(b.v() - cornerV) + Math.abs(a.u() - cornerU);
        return swapScore < keepScore;
    }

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
     * Prefers the consumed count kept by a CopyFoxConsumableCopycatBlockEntity; with any other
     * block entity or none, it falls back to THICKNESS.
     */
    private static int getItemCount(BlockState state, @Nullable BlockEntity blockEntity) {
        if (blockEntity instanceof CopyFoxConsumableCopycatBlockEntity consumableBE) {
            return consumableBE.getConsumedCount();
        } else {
            return state.getValue(THICKNESS);
        }
    }

    private static int getItemCount(BlockState state) {
        return getItemCount(state, null);
    }

    /**
     * Does nothing when the block entity at pos is missing or of another type.
     */
    public static void setConsumedCount(Level level, BlockPos pos, int count) {
        BlockEntity be = level.getBlockEntity(pos);
        if (be instanceof CopyFoxConsumableCopycatBlockEntity consumableBE) {
            consumableBE.setConsumedCount(count);
        }
    }

    /**
     * Does nothing when the block entity at pos is missing or of another type.
     */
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
     * True when the click lies on the block's outer plane in the direction of face (depth 1 within
     * epsilon) and inside the face's bounds widened by epsilon.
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
     * A new block starts with the smallest cut, one eighth along each edge, at the corner of the
     * clicked quadrant. The kept side comes from the click's sign against that cut.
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
     * Picks which property a click edits, using the state's own face axes rather than the clicked
     * face's.
     */
    private static IntegerProperty propertyForTarget(BlockState state, Direction clickedFace, Vec3 clickLocation, BlockPos pos) {
        Direction face = state.getValue(FACE);
        FaceAxes axes = getFaceAxes(face);
        double u = clamp01(componentAlong(clickLocation, pos, axes.u));
        double v = clamp01(componentAlong(clickLocation, pos, axes.v));

        // On the two broad faces, a click within THICKNESS_VERTEX_DISTANCE pixels of a cut
        // endpoint edits that endpoint, with ties going to U_POINT; anywhere else it edits
        // thickness.
        if (isThicknessFace(clickedFace, face)) {
            int corner = state.getValue(CORNER);
            Segment segment = getSegment(corner, state.getValue(U_POINT), state.getValue(V_POINT));
            double distToU = distanceInModelUnits(u, v, segment.aU, segment.aV);
            double distToV = distanceInModelUnits(u, v, segment.bU, segment.bV);
            if (distToU < THICKNESS_VERTEX_DISTANCE || distToV < THICKNESS_VERTEX_DISTANCE) {
                return distToU <= distToV ? U_POINT : V_POINT;
            }
            return THICKNESS;
        }

        // On a side face, the edge coordinate farther from the corner wins. For example, corner 0
        // with u 0.7 and v 0.2 picks U_POINT.
        int corner = state.getValue(CORNER);
        double uDistance = distanceFromCornerOnUEdge(corner, u);
        double vDistance = distanceFromCornerOnVEdge(corner, v);
        return uDistance >= vDistance ? U_POINT : V_POINT;
    }

    private static boolean isThicknessFace(Direction clickedFace, Direction face) {
        return clickedFace == face || clickedFace == face.getOpposite();
    }

    /**
     * Returns the straight-line distance scaled to pixels. For example, (0.55, 0.1) to (0.5, 0) is
     * about 1.79, which is inside THICKNESS_VERTEX_DISTANCE.
     */
    private static double distanceInModelUnits(double u0, double v0, double u1, double v1) {
        double du = (u0 - u1) * 16.0;
        double dv = (v0 - v1) * 16.0;
        return Math.sqrt(du * du + dv * dv);
    }

    private record Selection(int corner, int uPoint, int vPoint, boolean positiveSide) {
    }

    /**
     * Leaves out FACE because shapes for other faces are made by rotating the UP entry.
     */
    private record BaseShapeKey(int corner, int uPoint, int vPoint, boolean positiveSide, int thickness) {
    }

    private record RotatedShapeKey(BaseShapeKey base, Direction face) {
    }

    /**
     * Holds u/v values from 0 to 1 on the face: a is on the corner's constant-v edge and b on its
     * constant-u edge.
     */
    public record Segment(double aU, double aV, double bU, double bV) {
    }

    public record FaceAxes(Direction u, Direction v) {
    }

    /**
     * Holds box extents in pixel units, 0 to 16, in block space.
     */
    public record PieceBounds(double minX, double minY, double minZ, double maxX, double maxY, double maxZ) {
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
     * Holds a u/v position on a face, clamped to 0..1 wherever it is produced by projection or
     * side sampling.
     */
    private record FacePoint(double u, double v) {
    }
}
