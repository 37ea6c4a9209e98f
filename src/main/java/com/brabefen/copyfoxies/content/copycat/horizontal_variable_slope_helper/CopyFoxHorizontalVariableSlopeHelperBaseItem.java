/*
 * Turns a series of clicks on one block face into a single configured slope block, placed either
 * as the plain or the centered variant depending on centered. The in-progress state is kept in the
 * item stack's tag as a PlacementProgress, where step 0 means no session. A click while
 * player.m_6144_() is true records the support block, face and target position as step 1. The next
 * two clicks pick a point on the nearest face edge and a point on the opposite edge. A final click
 * picks the side of that line, and resolveLine, resolveGeometry and applyGeometry turn the choices
 * into block properties. m_6883_ keeps the preview in step with the stored state.
 */
package com.brabefen.copyfoxies.content.copycat.horizontal_variable_slope_helper;

import com.brabefen.copyfoxies.CopyFoxBlocks;
import com.brabefen.copyfoxies.content.copycat.horizontal_variable_centered_slope.CopyFoxHorizontalVariableCenteredSlopeBlock;
import com.brabefen.copyfoxies.content.copycat.horizontal_variable_slope.CopyFoxHorizontalVariableSlopeBlock;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.NotNull;

/**
 * Subclasses supply only m_5524_ and the block and centered flag; all placement logic lives here.
 */
public abstract class CopyFoxHorizontalVariableSlopeHelperBaseItem extends BlockItem {
    /**
     * All eight keys share the hvs_ prefix and are removed together by clearProgress, so a new key
     * must be added there and in PlacementProgress.read and write.
     */
    private static final String TAG_STEP = "hvs_step";
    private static final String TAG_SUPPORT_POS = "hvs_support_pos";
    private static final String TAG_TARGET_POS = "hvs_target_pos";
    private static final String TAG_FACE = "hvs_face";
    private static final String TAG_FIRST_EDGE = "hvs_first_edge";
    private static final String TAG_FIRST_POINT = "hvs_first_point";
    private static final String TAG_SECOND_POINT = "hvs_second_point";
    private static final String TAG_POSITIVE_SIDE = "hvs_positive_side";

    /**
     * Selects the target block, the family check, the preview instance and which block class's
     * properties applyGeometry sets.
     */
    private final boolean centered;

    protected CopyFoxHorizontalVariableSlopeHelperBaseItem(
            Block block,
            Item.Properties properties,
            boolean centered
    ) {
        super(block, properties);
        this.centered = centered;
    }

    @Override
    public abstract @NotNull String m_5524_();

    @Override
    public @NotNull InteractionResult m_6225_(UseOnContext context) {
        Player player = context.m_43723_();
        // The multi-click state needs a player, so player-less uses are passed on.
        if (player == null) {
            return InteractionResult.PASS;
        }
        ItemStack stack = context.m_43722_();
        Level level = context.m_43725_();
        // Returns step 0 when the stack has no tag or no step key.
        PlacementProgress progress = PlacementProgress.read(stack);

        // With m_6144_ true and no session, the click only starts a session at the clicked block
        // and face; nothing is placed.
        if (player.m_6144_() && progress.step() == 0) {
            PlacementProgress.started(context).write(stack);
            return InteractionResult.m_19078_(level.f_46443_);
        }

        // With m_6144_ true and a session active, clicking any other block or face cancels the
        // session; the preview is cleared only when f_46443_ is true.
        if (player.m_6144_() && progress.step() > 0 && !progress.matchesSupport(context)) {
            clearProgress(stack);
            if (level.f_46443_) {
                CopyFoxHorizontalVariableSlopePlacementPreview.clear(player, centered);
            }
            return InteractionResult.m_19078_(level.f_46443_);
        }

        // With no session, the item behaves as a plain placer or as a re-updater of existing
        // family blocks.
        if (progress.step() == 0) {
            return useWithoutPreview(context);
        }

        // A click without m_6144_ on a different block or face restarts the session there at step
        // 1 instead of continuing the old one.
        if (!progress.matchesSupport(context)) {
            PlacementProgress.started(context).write(stack);
            return InteractionResult.m_19078_(level.f_46443_);
        }

        FaceAxes axes = getFaceAxes(progress.face());
        Vec3 click = context.m_43720_();
        // u and v are the click's coordinates in the face plane, from 0 to 1 across the support
        // block. They are clamped because a hit can lie a hair outside the block.
        double u = clamp01(componentAlong(click, progress.supportPos(), axes.u()));
        double v = clamp01(componentAlong(click, progress.supportPos(), axes.v()));

        if (progress.step() == 1) {
            // Example: a click at u=0.3 and v=0.05 is nearest edge 0 (distance 0.05), and its
            // point index is round(0.3*8)=2.
            EdgeSelection first = chooseNearestEdge(u, v);
            progress.withFirstSelection(first.edge(), first.point())
                    .withStep(2)
                    .write(stack);
            return InteractionResult.m_19078_(level.f_46443_);
        }

        if (progress.step() == 2) {
            // The second point is always projected onto the edge opposite the first, wherever the
            // click lands. For example, first edge 0 forces edge 2, and the point comes from u.
            int secondEdge = oppositeEdge(progress.firstEdge());
            EdgeSelection second = choosePointOnEdge(u, v, secondEdge);
            progress.withSecondSelection(second.point())
                    .withStep(3)
                    .write(stack);
            return InteractionResult.m_19078_(level.f_46443_);
        }

        // From step 3 on, the click's u and v are used only to choose a side of the already fixed
        // line.
        ResolvedLine line = resolveLine(progress.firstEdge(), progress.firstPoint(), progress.secondPoint());
        if (line == null) {
            clearProgress(stack);
            return InteractionResult.FAIL;
        }
        // A click exactly on the line gives cross 0 and counts as the positive side.
        boolean positiveSide = cross(line.ax(), line.ay(), line.bx(), line.by(), u, v) >= 0;
        InteractionResult result = placeConfigured(context, player, progress.withSide(positiveSide), line);
        // Progress is cleared only when result.m_19077_() holds. After a FAIL the session stays at
        // step 3, so the player can click again.
        if (result.m_19077_()) {
            clearProgress(stack);
            if (level.f_46443_) {
                CopyFoxHorizontalVariableSlopePlacementPreview.clear(player, centered);
            }
        }
        return result;
    }

    @Override
    public void m_6883_(@NotNull ItemStack stack, @NotNull Level level, @NotNull Entity entity, int slotId, boolean isSelected) {
        // The parent behaviour runs first; the preview handling below is added on top of it.
        super.m_6883_(stack, level, entity, slotId, isSelected);
        // Preview work happens only when f_46443_ is true and the holder is a player.
        if (!level.f_46443_ || !(entity instanceof Player player)) {
            return;
        }

        PlacementProgress progress = PlacementProgress.read(stack);
        // The preview is drawn only while the item is selected, m_6144_ is true and a session is
        // active. Every other call clears it.
        if (isSelected && player.m_6144_() && progress.step() > 0) {
            CopyFoxHorizontalVariableSlopePlacementPreview.render(player, progress, centered);
            return;
        }
        CopyFoxHorizontalVariableSlopePlacementPreview.clear(player, centered);
    }

    /**
     * Places at the stored target rather than at the final click position. Returns FAIL without
     * touching the world if any check or conversion fails.
     */
    private InteractionResult placeConfigured(UseOnContext context, Player player, PlacementProgress progress, ResolvedLine line) {
        Level level = context.m_43725_();
        BlockPos targetPos = progress.targetPos();
        Direction face = progress.face();
        Block targetBlock = targetBlock();
        if (targetBlock == null) {
            return InteractionResult.FAIL;
        }

        // The synthetic hit at the target's centre, with the stored face, makes the placement
        // check and m_5573_ see the session's target and face instead of where the last click
        // landed.
        Vec3 hitCenter = Vec3.m_82512_(targetPos);
        BlockHitResult syntheticHit = new BlockHitResult(hitCenter, face, targetPos, false);
        UseOnContext syntheticContext = new UseOnContext(player, context.m_43724_(), syntheticHit);
        BlockPlaceContext placeContext = new BlockPlaceContext(syntheticContext);
        // The block currently at the target must accept this placement context; otherwise nothing
        // is placed.
        if (!level.m_8055_(targetPos).m_60629_(placeContext)) {
            return InteractionResult.FAIL;
        }

        FaceAxes axes = getFaceAxes(face);
        ConfiguredGeometry geometry = resolveGeometry(progress, line, axes);
        if (geometry == null) {
            return InteractionResult.FAIL;
        }

        // Falls back to the block's m_49966_ state if m_5573_ yields null.
        BlockState placed = targetBlock.m_5573_(placeContext);
        if (placed == null) {
            placed = targetBlock.m_49966_();
        }

        BlockState configured = applyGeometry(placed, face, geometry);
        if (configured == null) {
            return InteractionResult.FAIL;
        }

        // The block is set with flag 3 and the stack is shrunk only when f_46443_ is false. The
        // shrink is skipped when the player's m_150110_().f_35937_ flag is set.
        if (!level.f_46443_) {
            level.m_7731_(targetPos, configured, 3);
            if (!player.m_150110_().f_35937_) {
                context.m_43722_().m_41774_(1);
            }
        }
        return InteractionResult.m_19078_(level.f_46443_);
    }

    /**
     * If the clicked block already belongs to this item's family, the click only recomputes that
     * block's state through its own m_5573_. It writes the result when it differs, and never falls
     * through to placing a new block. Other blocks get normal BlockItem handling.
     */
    private InteractionResult useWithoutPreview(UseOnContext context) {
        Level level = context.m_43725_();
        BlockPos pos = context.m_8083_();
        BlockState before = level.m_8055_(pos);
        if (isFamilyBlock(before)) {
            BlockPlaceContext placeContext = new BlockPlaceContext(context);
            if (before.m_60629_(placeContext)) {
                BlockState updated = before.m_60734_().m_5573_(placeContext);
                // Skipping an identical state avoids a block update when nothing changed.
                if (updated != null && updated != before) {
                    if (!level.f_46443_) {
                        level.m_7731_(pos, updated, 3);
                    }
                    return InteractionResult.m_19078_(level.f_46443_);
                }
            }
            return InteractionResult.m_19078_(level.f_46443_);
        }
        return super.m_6225_(context);
    }

    /**
     * Both branches set the same five properties, with THICKNESS fixed at 1. Facing goes through
     * CopyFoxHorizontalVariableSlopeBlock.normalizeWidthFacing in both branches.
     */
    private BlockState applyGeometry(BlockState placed, Direction face, ConfiguredGeometry geometry) {
        if (!centered) {
            return placed
                    .m_61124_(CopyFoxHorizontalVariableSlopeBlock.FACE, face)
                    .m_61124_(CopyFoxHorizontalVariableSlopeBlock.FACING, CopyFoxHorizontalVariableSlopeBlock.normalizeWidthFacing(face, geometry.facing()))
                    .m_61124_(CopyFoxHorizontalVariableSlopeBlock.THICKNESS, 1)
                    .m_61124_(CopyFoxHorizontalVariableSlopeBlock.TOP_WIDTH, geometry.topWidth())
                    .m_61124_(CopyFoxHorizontalVariableSlopeBlock.BOTTOM_WIDTH, geometry.bottomWidth());
        }
        return placed
                .m_61124_(CopyFoxHorizontalVariableCenteredSlopeBlock.FACE, face)
                .m_61124_(CopyFoxHorizontalVariableCenteredSlopeBlock.FACING, CopyFoxHorizontalVariableSlopeBlock.normalizeWidthFacing(face, geometry.facing()))
                .m_61124_(CopyFoxHorizontalVariableCenteredSlopeBlock.THICKNESS, 1)
                .m_61124_(CopyFoxHorizontalVariableCenteredSlopeBlock.TOP_WIDTH, geometry.topWidth())
                .m_61124_(CopyFoxHorizontalVariableCenteredSlopeBlock.BOTTOM_WIDTH, geometry.bottomWidth());
    }

    /**
     * The width axis is the one the line runs across, and the length axis is the one it runs
     * along. The side test checks the midpoint of the positive width edge, at u=1,v=0.5 or
     * u=0.5,v=1.
     */
    private ConfiguredGeometry resolveGeometry(PlacementProgress progress, ResolvedLine line, FaceAxes axes) {
        Direction widthPositive = line.widthAxisIsU() ? axes.u() : axes.v();
        Direction lengthPositive = line.widthAxisIsU() ? axes.v() : axes.u();

        boolean sideAtPositiveEdge;
        if (line.widthAxisIsU()) {
            sideAtPositiveEdge = cross(line.ax(), line.ay(), line.bx(), line.by(), 1.0, 0.5) >= 0;
        } else {
            sideAtPositiveEdge = cross(line.ax(), line.ay(), line.bx(), line.by(), 0.5, 1.0) >= 0;
        }

        // exposedPositive is true when the chosen side contains the positive width edge. Facing
        // then points along the positive width direction, and widths are measured from that edge
        // as 1 minus the line position.
        boolean exposedPositive = sideAtPositiveEdge == progress.positiveSide();
        Direction facing = exposedPositive ? widthPositive : widthPositive.m_122424_();

        // Example: line positions 0.25 at L0 and 0.75 at L1 with exposedPositive give widths 0.75
        // and 0.25, which become layers 6 and 2.
        double widthAtL0 = exposedPositive ? 1.0 - line.widthAtL0() : line.widthAtL0();
        double widthAtL1 = exposedPositive ? 1.0 - line.widthAtL1() : line.widthAtL1();
        int layerAtL0 = toLayer(widthAtL0);
        int layerAtL1 = toLayer(widthAtL1);

        int topWidth;
        int bottomWidth;
        // L0 is the end at coordinate 0 on the length axis. When that axis points in the positive
        // direction, as SOUTH does for the UP face, L0 is the bottom; otherwise the two ends swap.
        if (lengthPositive.m_122421_() == Direction.AxisDirection.POSITIVE) {
            bottomWidth = layerAtL0;
            topWidth = layerAtL1;
        } else {
            bottomWidth = layerAtL1;
            topWidth = layerAtL0;
        }
        return new ConfiguredGeometry(facing, topWidth, bottomWidth);
    }

    private Block targetBlock() {
        return centered ? CopyFoxBlocks.COPYFOX_HORIZONTAL_VARIABLE_CENTERED_SLOPE.get() : CopyFoxBlocks.COPYFOX_HORIZONTAL_VARIABLE_SLOPE.get();
    }

    private boolean isFamilyBlock(BlockState state) {
        return centered
                ? state.m_60713_(CopyFoxBlocks.COPYFOX_HORIZONTAL_VARIABLE_CENTERED_SLOPE.get())
                : state.m_60713_(CopyFoxBlocks.COPYFOX_HORIZONTAL_VARIABLE_SLOPE.get());
    }

    private static EdgeSelection chooseNearestEdge(double u, double v) {
        int edge = nearestEdge(u, v);
        int point = toPointIndex(edgeParameter(edge, u, v));
        return new EdgeSelection(edge, point);
    }

    private static EdgeSelection choosePointOnEdge(double u, double v, int edge) {
        int point = toPointIndex(edgeParameter(edge, u, v));
        return new EdgeSelection(edge, point);
    }

    /**
     * Both points sit on opposite edges, so the line always spans the whole face. Point a is the
     * L0 end, at coordinate 0 of the length axis, and b is the L1 end.
     */
    private static ResolvedLine resolveLine(int firstEdge, int firstPoint, int secondPoint) {
        int secondEdge = oppositeEdge(firstEdge);
        if ((firstEdge & 1) == 0) {
            // Edges 0 and 2 (v = 0 and v = 1): width axis is U.
            double uAtV0 = edgePointParameter(0, firstEdge, firstPoint, secondEdge, secondPoint);
            double uAtV1 = edgePointParameter(2, firstEdge, firstPoint, secondEdge, secondPoint);
            return new ResolvedLine(true, uAtV0, uAtV1, uAtV0, 0.0, uAtV1, 1.0);
        } else {
            // Edges 1 and 3 (u = 1 and u = 0): width axis is V.
            double vAtU0 = edgePointParameter(3, firstEdge, firstPoint, secondEdge, secondPoint);
            double vAtU1 = edgePointParameter(1, firstEdge, firstPoint, secondEdge, secondPoint);
            return new ResolvedLine(false, vAtU0, vAtU1, 0.0, vAtU0, 1.0, vAtU1);
        }
    }

    private static double edgePointParameter(int targetEdge, int firstEdge, int firstPoint, int secondEdge, int secondPoint) {
        // Point index 4, giving 0.5, is used when targetEdge matches neither chosen edge.
        int point = firstEdge == targetEdge ? firstPoint : (secondEdge == targetEdge ? secondPoint : 4);
        return clamp01(point / 8.0);
    }

    private static int oppositeEdge(int edge) {
        // Masking with 3 keeps the result in 0..3. For example, 3 maps to 1 and 1 maps to 3.
        return (edge + 2) & 3;
    }

    private static int nearestEdge(double u, double v) {
        int edge = 0;
        double best = edgeDistance(0, u, v);
        for (int i = 1; i < 4; i++) {
            double dist = edgeDistance(i, u, v);
            // The strict comparison makes ties go to the lower index; the face centre (0.5, 0.5)
            // picks edge 0.
            if (dist < best) {
                best = dist;
                edge = i;
            }
        }
        return edge;
    }

    // Edge indices: 0 = (v = 0), 1 = (u = 1), 2 = (v = 1), 3 = (u = 0).
    private static double edgeDistance(int edge, double u, double v) {
        return switch (edge) {
            case 0 -> v;
            case 1 -> 1.0 - u;
            case 2 -> 1.0 - v;
            case 3 -> u;
            default -> 1.0;
        };
    }

    /**
     * The position along an edge is never mirrored, so 0 is always at the u=0 or v=0 end. This
     * matches edgePointParameter dividing the index by 8.
     */
    private static double edgeParameter(int edge, double u, double v) {
        return switch (edge) {
            case 0, 2 -> u;
            case 1, 3 -> v;
            default -> 0.0;
        };
    }

    /**
     * Snaps t to eighths, giving indices 0..8. For example, 0.44 becomes 3.52, which rounds to 4.
     */
    private static int toPointIndex(double t) {
        int point = (int) Math.round(t * 8.0);
        return clamp(point, 0, 8);
    }

    private static int toLayer(double width) {
        // Rounds a width fraction to one of nine layers, 0..8; 0.75 gives 6.
        int layer = (int) Math.round(clamp01(width) * 8.0);
        return clamp(layer, 0, 8);
    }

    private static double componentAlong(Vec3 point, BlockPos pos, Direction dir) {
        double local = switch (dir.m_122434_()) {
            case X -> point.f_82479_ - pos.m_123341_();
            case Y -> point.f_82480_ - pos.m_123342_();
            case Z -> point.f_82481_ - pos.m_123343_();
        };
        // The offset is mirrored for negative directions, so the value grows toward dir. For
        // example, NORTH with a z offset of 0.2 gives 0.8.
        return dir.m_122421_() == Direction.AxisDirection.POSITIVE ? local : 1.0 - local;
    }

    /**
     * Gives each face its in-plane u and v directions. resolveGeometry relies on the sign of these
     * directions to decide which end is the bottom.
     */
    private static FaceAxes getFaceAxes(Direction face) {
        return switch (face) {
            case UP -> new FaceAxes(Direction.EAST, Direction.SOUTH);
            case DOWN -> new FaceAxes(Direction.EAST, Direction.NORTH);
            case SOUTH -> new FaceAxes(Direction.EAST, Direction.DOWN);
            case NORTH -> new FaceAxes(Direction.WEST, Direction.DOWN);
            case EAST -> new FaceAxes(Direction.SOUTH, Direction.DOWN);
            case WEST -> new FaceAxes(Direction.NORTH, Direction.DOWN);
        };
    }

    private static double cross(double ax, double ay, double bx, double by, double px, double py) {
        // This is the z component of the 2D cross product of b-a and p-a. It is positive when p
        // lies counterclockwise from the direction a to b in (u,v) space.
        return (bx - ax) * (py - ay) - (by - ay) * (px - ax);
    }

    private static int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }

    private static double clamp01(double value) {
        return Math.max(0.0, Math.min(1.0, value));
    }

    /**
     * Removes only the hvs_ keys and leaves any other tag data on the stack intact.
     */
    private static void clearProgress(ItemStack stack) {
        CompoundTag tag = stack.m_41783_();
        if (tag == null) {
            return;
        }
        tag.m_128473_(TAG_STEP);
        tag.m_128473_(TAG_SUPPORT_POS);
        tag.m_128473_(TAG_TARGET_POS);
        tag.m_128473_(TAG_FACE);
        tag.m_128473_(TAG_FIRST_EDGE);
        tag.m_128473_(TAG_FIRST_POINT);
        tag.m_128473_(TAG_SECOND_POINT);
        tag.m_128473_(TAG_POSITIVE_SIDE);
    }

    private record EdgeSelection(int edge, int point) {
    }

    private record FaceAxes(Direction u, Direction v) {
    }

    /**
     * widthAtL0 and widthAtL1 are the line's positions on the width axis at the two length ends.
     * ax, ay, bx and by are the same endpoints in (u,v).
     */
    private record ResolvedLine(boolean widthAxisIsU, double widthAtL0, double widthAtL1, double ax, double ay, double bx, double by) {
    }

    private record ConfiguredGeometry(Direction facing, int topWidth, int bottomWidth) {
    }

    /**
     * An immutable snapshot of the session. Each with method returns a modified copy, and nothing
     * persists until write is called on the stack.
     */
    static final class PlacementProgress {
        /**
         * 0 means idle, 1 means waiting for the first edge point, 2 for the second point, and 3
         * for the side.
         */
        private final int step;
        private final BlockPos supportPos;
        private final BlockPos targetPos;
        private final Direction face;
        private final int firstEdge;
        private final int firstPoint;
        private final int secondPoint;
        private final boolean positiveSide;

        private PlacementProgress(
                int step,
                BlockPos supportPos,
                BlockPos targetPos,
                Direction face,
                int firstEdge,
                int firstPoint,
                int secondPoint,
                boolean positiveSide
        ) {
            this.step = step;
            this.supportPos = supportPos;
            this.targetPos = targetPos;
            this.face = face;
            this.firstEdge = firstEdge;
            this.firstPoint = firstPoint;
            this.secondPoint = secondPoint;
            this.positiveSide = positiveSide;
        }

        static PlacementProgress read(ItemStack stack) {
            CompoundTag tag = stack.m_41783_();
            if (tag == null || !tag.m_128441_(TAG_STEP)) {
                return empty();
            }
            int step = tag.m_128451_(TAG_STEP);
            // Positions are stored as packed longs and the face as an int. The edge and point keys
            // fall back to edge 0 and point 4 when absent.
            Direction face = Direction.m_122376_(tag.m_128451_(TAG_FACE));
            BlockPos support = BlockPos.m_122022_(tag.m_128454_(TAG_SUPPORT_POS));
            BlockPos target = BlockPos.m_122022_(tag.m_128454_(TAG_TARGET_POS));
            int firstEdge = tag.m_128441_(TAG_FIRST_EDGE) ? tag.m_128451_(TAG_FIRST_EDGE) : 0;
            int firstPoint = tag.m_128441_(TAG_FIRST_POINT) ? tag.m_128451_(TAG_FIRST_POINT) : 4;
            int secondPoint = tag.m_128441_(TAG_SECOND_POINT) ? tag.m_128451_(TAG_SECOND_POINT) : 4;
            boolean side = tag.m_128471_(TAG_POSITIVE_SIDE);
            return new PlacementProgress(step, support, target, face, firstEdge, firstPoint, secondPoint, side);
        }

        static PlacementProgress empty() {
            // Step 0 with origin positions; the other fields are placeholders until started
            // replaces them.
            return new PlacementProgress(0, BlockPos.f_121853_, BlockPos.f_121853_, Direction.UP, 0, 4, 4, true);
        }

        static PlacementProgress started(UseOnContext context) {
            return new PlacementProgress(1, context.m_8083_(), resolveTargetPos(context), context.m_43719_(), 0, 4, 4, true);
        }

        /**
         * Target is the clicked block itself if it accepts placement from this context; otherwise
         * it is the neighbour on the clicked face.
         */
        private static BlockPos resolveTargetPos(UseOnContext context) {
            BlockPos clickedPos = context.m_8083_();
            BlockPlaceContext placeContext = new BlockPlaceContext(context);
            if (context.m_43725_().m_8055_(clickedPos).m_60629_(placeContext)) {
                return clickedPos;
            }
            return clickedPos.m_121945_(context.m_43719_());
        }

        /**
         * Every key is written on each call, so a later read restores every field.
         */
        void write(ItemStack stack) {
            CompoundTag tag = stack.m_41784_();
            tag.m_128405_(TAG_STEP, step);
            tag.m_128356_(TAG_SUPPORT_POS, supportPos.m_121878_());
            tag.m_128356_(TAG_TARGET_POS, targetPos.m_121878_());
            tag.m_128405_(TAG_FACE, face.m_122411_());
            tag.m_128405_(TAG_FIRST_EDGE, firstEdge);
            tag.m_128405_(TAG_FIRST_POINT, firstPoint);
            tag.m_128405_(TAG_SECOND_POINT, secondPoint);
            tag.m_128379_(TAG_POSITIVE_SIDE, positiveSide);
        }

        /**
         * A session continues only on the same block and the same face it started on.
         */
        boolean matchesSupport(UseOnContext context) {
            return context.m_43719_() == face
                    && context.m_8083_().equals(supportPos);
        }

        PlacementProgress withFirstSelection(int edge, int point) {
            return new PlacementProgress(step, supportPos, targetPos, face, edge, point, secondPoint, positiveSide);
        }

        PlacementProgress withSecondSelection(int point) {
            return new PlacementProgress(step, supportPos, targetPos, face, firstEdge, firstPoint, point, positiveSide);
        }

        PlacementProgress withSide(boolean side) {
            return new PlacementProgress(step, supportPos, targetPos, face, firstEdge, firstPoint, secondPoint, side);
        }

        PlacementProgress withStep(int step) {
            return new PlacementProgress(step, supportPos, targetPos, face, firstEdge, firstPoint, secondPoint, positiveSide);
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

        int secondPoint() {
            return secondPoint;
        }

        boolean positiveSide() {
            return positiveSide;
        }
    }
}
