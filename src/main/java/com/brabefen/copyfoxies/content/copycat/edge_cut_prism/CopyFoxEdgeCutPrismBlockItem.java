/*
 * Lets the player place an edge-cut prism in several clicks on one face of a support block, and
 * otherwise falls back to ordinary block placement. A sneak-click starts the sequence, and each
 * later click on the same face plane advances a step counter: first a point on one face edge, then
 * a point on an adjacent edge, then a click that picks which side of the cut line to keep.
 * Progress is kept as keys in the held stack's custom data through the immutable
 * PlacementProgress. Each click reads that record, derives the next record with its with-methods
 * and writes it back. On the final click the block is placed through a synthetic hit on the
 * recorded face, and the server then overwrites the new block's cut properties.
 */
package com.brabefen.copyfoxies.content.copycat.edge_cut_prism;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.NotNull;

public class CopyFoxEdgeCutPrismBlockItem extends BlockItem {

    /**
     * Tolerance passed to isOnFacePlane when deciding whether a click still lies on the recorded
     * support face.
     */
    private static final double FACE_PLANE_EPSILON = 0.08D;
    /**
     * Edge parameters within this distance of either end of an edge are snapped to exactly 0 or 1,
     * so corners are easy to hit: 0.05 becomes 0 and 0.95 becomes 1.
     */
    private static final double EDGE_POINT_SNAP = 0.0625D;

    /**
     * Custom-data keys; clearProgress removes every one of them, and write sets all of them except
     * the legacy key.
     */
    private static final String TAG_STEP = "ecp_step";
    private static final String TAG_SUPPORT_POS = "ecp_support_pos";
    private static final String TAG_TARGET_POS = "ecp_target_pos";
    private static final String TAG_FACE = "ecp_face";
    private static final String TAG_FIRST_EDGE = "ecp_first_edge";
    private static final String TAG_FIRST_POINT = "ecp_first_point";
    private static final String TAG_CORNER = "ecp_corner";
    private static final String TAG_U_POINT = "ecp_u_point";
    private static final String TAG_V_POINT = "ecp_v_point";
    /**
     * Never written here, but still removed by clearProgress so that stacks carrying it are
     * cleaned up.
     */
    private static final String TAG_FIRST_ON_U_LEGACY = "ecp_first_on_u";
    private static final String TAG_POSITIVE_SIDE = "ecp_positive_side";

    public CopyFoxEdgeCutPrismBlockItem(CopyFoxEdgeCutPrismBlock block, Item.Properties properties) {
        super(block, properties);
    }

    /**
     * Dispatches on the stored step: 0 means no sequence, 1 expects the first edge, 2 the adjacent
     * edge, and any higher step is the side-choosing click that places the block.
     */
    @Override
    public @NotNull InteractionResult useOn(UseOnContext context) {
        Player player = context.getPlayer();
        if (player == null)
            return super.useOn(context);

        ItemStack stack = context.getItemInHand();
        Level level = context.getLevel();
        PlacementProgress progress = PlacementProgress.read(stack);

        // A sneak-click with no sequence in progress starts one on the clicked face instead of
        // placing anything.
        if (player.isShiftKeyDown() && progress.step() == 0) {
            PlacementProgress.started(context).write(stack);
            return InteractionResult.sidedSuccess(level.isClientSide);
        }

        // Sneaking off the recorded face plane cancels the sequence; a sneak-click on the plane
        // falls through and counts as a normal step click.
        if (player.isShiftKeyDown() && progress.step() > 0 && !progress.matchesSupport(context)) {
            clearProgress(stack);
            if (level.isClientSide) {
                CopyFoxEdgeCutPrismPlacementPreview.clear(player);
            }
            return InteractionResult.sidedSuccess(level.isClientSide);
        }

        if (progress.step() == 0) {
            return useWithoutPreview(context);
        }

        // A plain click off the recorded face plane restarts the sequence from the new face rather
        // than cancelling it.
        if (!progress.matchesSupport(context)) {
            PlacementProgress.started(context).write(stack);
            return InteractionResult.sidedSuccess(level.isClientSide);
        }

        // The click is projected onto the face's u and v axes relative to the support block and
        // clamped, so every step below works in face coordinates from 0 to 1.
        Vec3 click = context.getClickLocation();
        BlockPos supportPos = progress.supportPos();
        Direction face = progress.face();
        CopyFoxEdgeCutPrismBlock.FaceAxes axes = CopyFoxEdgeCutPrismBlock.getFaceAxes(face);
        double u = CopyFoxEdgeCutPrismBlock.clamp01(CopyFoxEdgeCutPrismBlock.componentAlong(click, supportPos, axes.u()));
        double v = CopyFoxEdgeCutPrismBlock.clamp01(CopyFoxEdgeCutPrismBlock.componentAlong(click, supportPos, axes.v()));

        // Example: a click at u=0.3, v=0.1 is closest to edge 0 (distance 0.1), so edge 0 is
        // stored with the parameter 0.3.
        if (progress.step() == 1) {
            EdgeSelection first = chooseEdge(u, v, -1);
            progress.withFirstSelection(first.edge(), first.point())
                .withStep(2)
                .write(stack);
            return InteractionResult.sidedSuccess(level.isClientSide);
        }

        // The second edge is forced to be one of the two edges next to the first, so the two picks
        // share a corner; for the first edge 0, a click at u=0.05, v=0.6 picks edge 3 (distance
        // 0.05 against 0.95), giving corner 0.
        if (progress.step() == 2) {
            EdgeSelection second = chooseEdge(u, v, progress.firstEdge());
            int corner = cornerFromEdges(progress.firstEdge(), second.edge());
            // Can only happen when the stored first edge lies outside 0..3, because the
            // adjacent-edge pick then no longer shares a corner with it.
            if (corner < 0)
                return InteractionResult.sidedSuccess(level.isClientSide);

            EdgePoint firstPoint = edgePoint(progress.firstEdge(), progress.firstPoint());
            EdgePoint secondPoint = edgePoint(second.edge(), second.point());

            // Whichever pick lies on the corner's u-running edge supplies the u coordinate, and
            // the other supplies v; in the corner 0 example, the first pick on edge 0 gives u and
            // the second pick on edge 3 gives v.
            double uOnUEdge = isUEdgeForCorner(corner, progress.firstEdge()) ? firstPoint.u() : secondPoint.u();
            double vOnVEdge = isVEdgeForCorner(corner, progress.firstEdge()) ? firstPoint.v() : secondPoint.v();

            // The points are stored as distances from the corner along each edge rather than as
            // raw face coordinates, so the block can rebuild the cut line from the corner alone.
            int uPoint = CopyFoxEdgeCutPrismBlock.toPointIndex(
                CopyFoxEdgeCutPrismBlock.distanceFromCornerOnUEdge(corner, uOnUEdge)
            );
            int vPoint = CopyFoxEdgeCutPrismBlock.toPointIndex(
                CopyFoxEdgeCutPrismBlock.distanceFromCornerOnVEdge(corner, vOnVEdge)
            );

            progress.withResolvedLine(corner, uPoint, vPoint)
                .withStep(3)
                .write(stack);
            return InteractionResult.sidedSuccess(level.isClientSide);
        }

        // Steps 3 and above: the stored line is rebuilt from the corner and the two point indices,
        // and the sign of cross() for the click against that line picks the kept side; zero counts
        // as positive.
        CopyFoxEdgeCutPrismBlock.Segment segment = CopyFoxEdgeCutPrismBlock.getSegment(
            progress.corner(),
            progress.uPoint(),
            progress.vPoint()
        );
        boolean positiveSide = CopyFoxEdgeCutPrismBlock.cross(
            segment.aU(),
            segment.aV(),
            segment.bU(),
            segment.bV(),
            u,
            v
        ) >= 0.0D;
        PlacementProgress completed = progress.withSide(positiveSide);
        // Progress is cleared only when placement consumed the action, so a failed placement keeps
        // the sequence for another try.
        InteractionResult result = placeConfigured(context, completed);
        if (result.consumesAction()) {
            clearProgress(stack);
            if (level.isClientSide) {
                CopyFoxEdgeCutPrismPlacementPreview.clear(player);
            }
            return result;
        }
        return InteractionResult.FAIL;
    }

    /**
     * The preview runs only on the client, and only while the stack is selected, the player sneaks
     * and a sequence is in progress; in every other case it is cleared.
     */
    @Override
    public void inventoryTick(@NotNull ItemStack stack, @NotNull Level level, @NotNull Entity entity, int slotId, boolean isSelected) {
        super.inventoryTick(stack, level, entity, slotId, isSelected);
        if (!level.isClientSide || !(entity instanceof Player player))
            return;

        PlacementProgress progress = PlacementProgress.read(stack);
        if (progress.step() <= 0) {
            CopyFoxEdgeCutPrismPlacementPreview.clear(player);
            return;
        }
        if (isSelected && player.isShiftKeyDown()) {
            CopyFoxEdgeCutPrismPlacementPreview.render(player, stack);
        } else {
            CopyFoxEdgeCutPrismPlacementPreview.clear(player);
        }
    }

    /**
     * Clicking a block of this same kind that reports itself replaceable lets getStateForPlacement
     * update the existing block in place. The level is changed only on the server, and an
     * unchanged or null state falls back to normal placement.
     */
    private InteractionResult useWithoutPreview(UseOnContext context) {
        Level level = context.getLevel();
        BlockPos pos = context.getClickedPos();
        BlockState before = level.getBlockState(pos);
        if (before.is(getBlock())) {
            BlockPlaceContext placeContext = new BlockPlaceContext(context);
            if (before.canBeReplaced(placeContext)) {
                BlockState updated = before.getBlock().getStateForPlacement(placeContext);
                if (updated != null && updated != before) {
                    if (!level.isClientSide) {
                        level.setBlock(pos, updated, Block.UPDATE_ALL);
                    }
                    return InteractionResult.sidedSuccess(level.isClientSide);
                }
                return super.useOn(context);
            }
            return super.useOn(context);
        }

        return super.useOn(context);
    }

    /**
     * Ignores where the final click landed and aims placement at the centre of the recorded
     * support face, so the block lands where the first click chose. The client only reports
     * success, while the server places the block and then applies the cut.
     */
    private InteractionResult placeConfigured(UseOnContext context, PlacementProgress progress) {
        Level level = context.getLevel();
        Player player = context.getPlayer();
        if (player == null)
            return InteractionResult.FAIL;

        Vec3 supportCenter = Vec3.atCenterOf(progress.supportPos());
        Vec3 faceNormal = Vec3.atLowerCornerOf(progress.face().getNormal());
        Vec3 hitOnFace = supportCenter.add(faceNormal.scale(0.5D));
        BlockHitResult syntheticHit = new BlockHitResult(hitOnFace, progress.face(), progress.supportPos(), false);
        UseOnContext syntheticContext = new UseOnContext(player, context.getHand(), syntheticHit);

        InteractionResult result;
        if (level.isClientSide) {
            result = InteractionResult.SUCCESS;
        } else {
            result = super.useOn(syntheticContext);
            if (!result.consumesAction())
                return result;

            // The state is read back at the target position worked out when the sequence started,
            // and it is configured only if this block actually ended up there.
            BlockState placed = level.getBlockState(progress.targetPos());
            if (placed.is(getBlock())) {
                BlockState configured = placed
                    .setValue(CopyFoxEdgeCutPrismBlock.FACE, progress.face())
                    .setValue(CopyFoxEdgeCutPrismBlock.CORNER, progress.corner())
                    .setValue(CopyFoxEdgeCutPrismBlock.U_POINT, progress.uPoint())
                    .setValue(CopyFoxEdgeCutPrismBlock.V_POINT, progress.vPoint())
                    .setValue(CopyFoxEdgeCutPrismBlock.POSITIVE_SIDE, progress.positiveSide())
                    .setValue(CopyFoxEdgeCutPrismBlock.THICKNESS, 1);
                level.setBlock(progress.targetPos(), configured, Block.UPDATE_ALL);
            }
        }
        return result;
    }

    static PlacementProgress readProgress(ItemStack stack) {
        return PlacementProgress.read(stack);
    }

    /**
     * getCustomData returns a copy of the tag, so the edited tag has to be stored again;
     * setCustomData drops the whole component once the tag is empty.
     */
    static void clearProgress(ItemStack stack) {
        CompoundTag tag = getCustomData(stack);
        if (tag == null)
            return;
        tag.remove(TAG_STEP);
        tag.remove(TAG_SUPPORT_POS);
        tag.remove(TAG_TARGET_POS);
        tag.remove(TAG_FACE);
        tag.remove(TAG_FIRST_EDGE);
        tag.remove(TAG_FIRST_POINT);
        tag.remove(TAG_CORNER);
        tag.remove(TAG_U_POINT);
        tag.remove(TAG_V_POINT);
        tag.remove(TAG_FIRST_ON_U_LEGACY);
        tag.remove(TAG_POSITIVE_SIDE);
        setCustomData(stack, tag);
    }

    /**
     * Without a constraint, the nearest of the four edges wins. With a constraint, only the two
     * edges next to the given one compete, and a tie goes to the edge one index higher. The
     * position along the chosen edge is then snapped near the ends and turned into a point index.
     */
    private static EdgeSelection chooseEdge(double u, double v, int constrainAdjacentTo) {
        int edge;
        if (constrainAdjacentTo < 0) {
            edge = nearestEdge(u, v);
        } else {
            // Edge indices wrap modulo 4, so for edge 0 the neighbours are 1 and 3, and for edge 3
            // they are 0 and 2.
            int edgeA = constrainAdjacentTo + 1 & 3;
            int edgeB = constrainAdjacentTo + 3 & 3;
            edge = edgeDistance(edgeA, u, v) <= edgeDistance(edgeB, u, v) ? edgeA : edgeB;
        }

        double parameter = edgeParameter(edge, u, v);
        if (parameter <= EDGE_POINT_SNAP) {
            parameter = 0.0D;
        } else if (parameter >= 1.0D - EDGE_POINT_SNAP) {
            parameter = 1.0D;
        }

        int point = CopyFoxEdgeCutPrismBlock.toPointIndex(parameter);
        return new EdgeSelection(edge, point);
    }

    /**
     * Strict comparison means a tie keeps the lower edge index; for example, the exact centre
     * (0.5, 0.5) picks edge 0.
     */
    private static int nearestEdge(double u, double v) {
        int edge = 0;
        double best = edgeDistance(0, u, v);
        for (int i = 1; i < 4; i++) {
            double dist = edgeDistance(i, u, v);
            if (dist < best) {
                best = dist;
                edge = i;
            }
        }
        return edge;
    }

    // Edges: 0 = (v = 0), 1 = (u = 1), 2 = (v = 1), 3 = (u = 0)
    private static double edgeDistance(int edge, double u, double v) {
        return switch (edge) {
            case 0 -> v;
            case 1 -> 1.0D - u;
            case 2 -> 1.0D - v;
            case 3 -> u;
            default -> 1.0D;
        };
    }

    /**
     * The position along an edge is the face coordinate that varies on it: u for the v-fixed edges
     * 0 and 2, and v for edges 1 and 3.
     */
    private static double edgeParameter(int edge, double u, double v) {
        return switch (edge) {
            case 0, 2 -> u;
            case 1, 3 -> v;
            default -> 0.0D;
        };
    }

    /**
     * Corners are numbered by the edge pair they join: 0 is (u=0, v=0) on edges 0 and 3, 1 is (1,
     * 0), 2 is (1, 1) and 3 is (0, 1). Any pair that is not adjacent gives -1.
     */
    private static int cornerFromEdges(int edgeA, int edgeB) {
        if ((edgeA == 0 && edgeB == 3)
            || (edgeA == 3 && edgeB == 0))
            return 0;
        if ((edgeA == 0 && edgeB == 1)
            || (edgeA == 1 && edgeB == 0))
            return 1;
        if ((edgeA == 1 && edgeB == 2)
            || (edgeA == 2 && edgeB == 1))
            return 2;
        if ((edgeA == 2 && edgeB == 3)
            || (edgeA == 3 && edgeB == 2))
            return 3;
        return -1;
    }

    /**
     * Tells whether the edge is the one running along u at this corner: edge 0 for corners 0 and
     * 1, and edge 2 for corners 2 and 3.
     */
    private static boolean isUEdgeForCorner(int corner, int edge) {
        return corner == 0
            || corner == 1
            ? edge == 0
            : edge == 2;
    }

    /**
     * Tells whether the edge is the one running along v at this corner: edge 3 for corners 0 and
     * 3, and edge 1 for corners 1 and 2.
     */
    private static boolean isVEdgeForCorner(int corner, int edge) {
        return corner == 0
            || corner == 3
            ? edge == 3
            : edge == 1;
    }

    /**
     * Converts an edge and a point index back to face coordinates, reading the index as eighths of
     * the edge; for example, edge 1 with point 4 gives (1.0, 0.5).
     */
    private static EdgePoint edgePoint(int edge, int point) {
        double t = CopyFoxEdgeCutPrismBlock.clamp01(point / 8.0D);
        return switch (edge) {
            case 0 -> new EdgePoint(t, 0.0D);
            case 1 -> new EdgePoint(1.0D, t);
            case 2 -> new EdgePoint(t, 1.0D);
            case 3 -> new EdgePoint(0.0D, t);
            default -> new EdgePoint(0.0D, 0.0D);
        };
    }

    private record EdgeSelection(int edge, int point) {
    }

    private record EdgePoint(double u, double v) {
    }

    /**
     * Returns a copy, so changes to the returned tag only take effect once passed to
     * setCustomData.
     */
    private static CompoundTag getCustomData(ItemStack stack) {
        CustomData data = stack.get(DataComponents.CUSTOM_DATA);
        return data == null ? null : data.copyTag();
    }

    private static CompoundTag getOrCreateCustomData(ItemStack stack) {
        CompoundTag tag = getCustomData(stack);
        return tag == null ? new CompoundTag() : tag;
    }

    private static void setCustomData(ItemStack stack, CompoundTag tag) {
        if (tag.isEmpty())
            stack.remove(DataComponents.CUSTOM_DATA);
        else
            stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
    }

    /**
     * Immutable snapshot of a placement sequence. Each with-method returns a new instance, and
     * nothing changes on the stack until write is called.
     */
    static final class PlacementProgress {
        private final int step;
        private final BlockPos supportPos;
        private final BlockPos targetPos;
        private final Direction face;
        private final int firstEdge;
        private final int firstPoint;
        private final int corner;
        private final int uPoint;
        private final int vPoint;
        private final boolean positiveSide;

        private PlacementProgress(int step, BlockPos supportPos, BlockPos targetPos, Direction face, int firstEdge, int firstPoint, int corner, int uPoint, int vPoint, boolean positiveSide) {
            this.step = step;
            this.supportPos = supportPos;
            this.targetPos = targetPos;
            this.face = face;
            this.firstEdge = firstEdge;
            this.firstPoint = firstPoint;
            this.corner = corner;
            this.uPoint = uPoint;
            this.vPoint = vPoint;
            this.positiveSide = positiveSide;
        }

        /**
         * A stack without the step key reads as the empty state. Missing first-edge and
         * first-point keys default to edge 0 and point 4, and the other missing numbers read as 0
         * and the side as false.
         */
        static PlacementProgress read(ItemStack stack) {
            CompoundTag tag = CopyFoxEdgeCutPrismBlockItem.getCustomData(stack);
            if (tag == null || !tag.contains(TAG_STEP))
                return empty();

            int step = tag.getInt(TAG_STEP);
            Direction face = Direction.from3DDataValue(tag.getInt(TAG_FACE));
            BlockPos support = BlockPos.of(tag.getLong(TAG_SUPPORT_POS));
            BlockPos target = BlockPos.of(tag.getLong(TAG_TARGET_POS));
            int firstEdge = tag.contains(TAG_FIRST_EDGE) ? tag.getInt(TAG_FIRST_EDGE) : 0;
            int firstPoint = tag.contains(TAG_FIRST_POINT)
                ? tag.getInt(TAG_FIRST_POINT)
                : 4;
            int corner = tag.getInt(TAG_CORNER);
            int uPoint = tag.getInt(TAG_U_POINT);
            int vPoint = tag.getInt(TAG_V_POINT);
            boolean side = tag.getBoolean(TAG_POSITIVE_SIDE);
            return new PlacementProgress(step, support, target, face, firstEdge, firstPoint, corner, uPoint, vPoint, side);
        }

        /**
         * Step 0 marks no sequence in progress; the point defaults of 4 sit at the middle of an
         * edge when read as eighths.
         */
        static PlacementProgress empty() {
            return new PlacementProgress(0, BlockPos.ZERO, BlockPos.ZERO, Direction.UP, 0, 4, 0,
                4, 4, true);
        }

        /**
         * Records the clicked block as the support, the clicked face as the working face, and
         * where the block will go, then starts at step 1.
         */
        static PlacementProgress started(UseOnContext context) {
            return new PlacementProgress(1, context.getClickedPos(), resolveTargetPos(context), context.getClickedFace(),
                0, 4, 0, 4, 4, true);
        }

        /**
         * Matches ordinary placement: a replaceable clicked block is itself the target, and
         * otherwise the target is the neighbour on the clicked face.
         */
        private static BlockPos resolveTargetPos(UseOnContext context) {
            BlockPos clickedPos = context.getClickedPos();
            BlockPlaceContext placeContext = new BlockPlaceContext(context);
            if (context.getLevel().getBlockState(clickedPos).canBeReplaced(placeContext))
                return clickedPos;
            return clickedPos.relative(context.getClickedFace());
        }

        /**
         * Writes every field on each call, so a record read back from the stack always has all its
         * keys present.
         */
        void write(ItemStack stack) {
            CompoundTag tag = getOrCreateCustomData(stack);
            tag.putInt(TAG_STEP, step);
            tag.putLong(TAG_SUPPORT_POS, supportPos.asLong());
            tag.putLong(TAG_TARGET_POS, targetPos.asLong());
            tag.putInt(TAG_FACE, face.get3DDataValue());
            tag.putInt(TAG_FIRST_EDGE, firstEdge);
            tag.putInt(TAG_FIRST_POINT, firstPoint);
            tag.putInt(TAG_CORNER, corner);
            tag.putInt(TAG_U_POINT, uPoint);
            tag.putInt(TAG_V_POINT, vPoint);
            tag.putBoolean(TAG_POSITIVE_SIDE, positiveSide);
            setCustomData(stack, tag);
        }

        boolean matchesSupport(UseOnContext context) {
            return CopyFoxEdgeCutPrismBlock.isOnFacePlane(context.getClickLocation(), supportPos, face, FACE_PLANE_EPSILON);
        }

        PlacementProgress withFirstSelection(int edge, int point) {
            return new PlacementProgress(step, supportPos, targetPos, face, edge, point, corner, uPoint, vPoint, positiveSide);
        }

        PlacementProgress withResolvedLine(int corner, int uPoint, int vPoint) {
            return new PlacementProgress(step, supportPos, targetPos, face, firstEdge, firstPoint, corner, uPoint, vPoint, positiveSide);
        }

        PlacementProgress withSide(boolean newSide) {
            return new PlacementProgress(step, supportPos, targetPos, face, firstEdge, firstPoint, corner, uPoint, vPoint, newSide);
        }

        PlacementProgress withStep(int newStep) {
            return new PlacementProgress(newStep, supportPos, targetPos, face, firstEdge, firstPoint, corner, uPoint, vPoint, positiveSide);
        }

        int step() {
            return step;
        }

        BlockPos supportPos() {
            return supportPos;
        }

        BlockPos targetPos() {
            return targetPos;
        }

        Direction face() {
            return face;
        }

        int firstEdge() {
            return firstEdge;
        }

        int firstPoint() {
            return firstPoint;
        }

        int corner() {
            return corner;
        }

        int uPoint() {
            return uPoint;
        }

        int vPoint() {
            return vPoint;
        }

        boolean positiveSide() {
            return positiveSide;
        }
    }
}
