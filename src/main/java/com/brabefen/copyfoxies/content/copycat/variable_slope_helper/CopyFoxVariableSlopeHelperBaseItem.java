/*
 * Places copycat variable-slope blocks through a multi-click session whose state lives in the held
 * stack's custom data. A sneaking use on a block face starts the session and records the clicked
 * block, its face and the cell where the slope will go. The next two clicks on that same face pick
 * a snapped point on the nearest edge and then a point on the opposite edge, and a final click
 * picks one side of the line between them. That line becomes a facing and two eighth-step widths,
 * which are written into the placed block's state. PlacementProgress reads and writes the session,
 * and a client-side per-tick hook shows or clears the preview while it is open.
 */
package com.brabefen.copyfoxies.content.copycat.variable_slope_helper;

import com.brabefen.copyfoxies.CopyFoxBlocks;
import com.brabefen.copyfoxies.content.copycat.centered_variable_slope.CopyFoxCenteredVariableSlopeBlock;
import com.brabefen.copyfoxies.content.copycat.variable_slope.CopyFoxVariableSlopeBlock;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.sounds.SoundSource;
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
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.NotNull;

/**
 * Shared by the plain and centered helper items. A subclass fixes the translation key and passes
 * the centered flag, which selects both the block that gets placed and the block family that plain
 * clicks reconfigure.
 */
public abstract class CopyFoxVariableSlopeHelperBaseItem extends BlockItem {

    /**
     * Keys of the session entries in the stack's custom data. clearProgress removes all eight, so
     * a key added here must also be removed there and be read and written by PlacementProgress.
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
     * True makes every placement and family check use the centered variable slope block, and false
     * the plain one. It also tells the preview which kind to draw or clear.
     */
    private final boolean centered;

    protected CopyFoxVariableSlopeHelperBaseItem(Block block, Item.Properties properties, boolean centered) {
        super(block, properties);
        this.centered = centered;
    }

    @Override
    public abstract @NotNull String getDescriptionId();

    /**
     * Each call moves the session on by one step or resets it, branching on the stored step and on
     * whether the click lands on the recorded block and face. Only the plain fallback and the
     * final placement can change the world.
     */
    @Override
    public @NotNull InteractionResult useOn(UseOnContext context) {
        Player player = context.getPlayer();
        // A session needs a player for the sneak state and the preview, so uses with no player
        // pass.
        if (player == null) return InteractionResult.PASS;

        ItemStack stack = context.getItemInHand();
        Level level = context.getLevel();
        PlacementProgress progress = PlacementProgress.read(stack);

        // Sneaking with no session open records the clicked block as the support and moves to step
        // 1. Nothing is placed yet.
        if (player.isShiftKeyDown() && progress.step() == 0) {
            PlacementProgress.started(context).write(stack);
            return InteractionResult.sidedSuccess(level.isClientSide);
        }

        // Sneaking on any other block or face while a session is open cancels the session and
        // clears the client preview.
        if (player.isShiftKeyDown() && progress.step() > 0 && !progress.matchesSupport(context)) {
            clearProgress(stack);
            if (level.isClientSide) {
                CopyFoxVariableSlopePlacementPreview.clear(player, centered);
            }
            return InteractionResult.sidedSuccess(level.isClientSide);
        }

        // With no session open, the item acts as a normal block item; see useWithoutPreview.
        if (progress.step() == 0) {
            return useWithoutPreview(context);
        }

        // A plain click on another block or face while a session is open restarts the session
        // there instead of cancelling it, so the step goes back to 1.
        if (!progress.matchesSupport(context)) {
            PlacementProgress.started(context).write(stack);
            return InteractionResult.sidedSuccess(level.isClientSide);
        }

        // Maps the click into the face's 2D frame, where u and v run from 0 to 1 across the
        // support block's clicked face. For UP, a click at x = pos.x + 0.3, z = pos.z + 0.9 gives
        // u = 0.3, v = 0.9. Clamping keeps the later edge math inside the unit square.
        FaceAxes axes = getFaceAxes(progress.face());
        Vec3 click = context.getClickLocation();
        double u = clamp01(componentAlong(click, progress.supportPos(), axes.u()));
        double v = clamp01(componentAlong(click, progress.supportPos(), axes.v()));

        // The first pick is the edge nearest the click, plus the click's position along that edge
        // snapped to eighths. At u = 0.3, v = 0.9 the nearest edge is 2 (distance 0.1), and the
        // point is round(2.4) = 2.
        if (progress.step() == 1) {
            EdgeSelection first = chooseNearestEdge(u, v);
            progress.withFirstSelection(first.edge(), first.point())
                    .withStep(2)
                    .write(stack);
            return InteractionResult.sidedSuccess(level.isClientSide);
        }

        // The second pick is forced onto the edge opposite the first, so the line always crosses
        // the face from one edge to the other. Only the click's position along that edge counts,
        // wherever on the face the click lands.
        if (progress.step() == 2) {
            int secondEdge = oppositeEdge(progress.firstEdge());
            EdgeSelection second = choosePointOnEdge(u, v, secondEdge);
            progress.withSecondSelection(second.point())
                    .withStep(3)
                    .write(stack);
            return InteractionResult.sidedSuccess(level.isClientSide);
        }

        // Any call past step 2 is the final click, and it rebuilds the line from the two stored
        // points.
        ResolvedLine line = resolveLine(progress.firstEdge(), progress.firstPoint(), progress.secondPoint());
        if (line == null) {
            clearProgress(stack);
            return InteractionResult.FAIL;
        }

        // Which side of the chosen line was clicked decides the exposed half of the slope
        boolean positiveSide = cross(line.ax(), line.ay(), line.bx(), line.by(), u, v) >= 0.0;
        // The session is cleared only when placement succeeded. A FAIL, for example when the
        // target cell is now occupied, leaves step 3 stored, so the next click on the support
        // tries again.
        InteractionResult result = placeConfigured(context, player, progress.withSide(positiveSide), line);
        if (result.consumesAction()) {
            clearProgress(stack);
            if (level.isClientSide) {
                CopyFoxVariableSlopePlacementPreview.clear(player, centered);
            }
        }
        return result;
    }

    /**
     * Acts only on the client. The preview is shown only while this stack is selected, the player
     * sneaks and a session is open. Otherwise it is cleared on every tick, so releasing sneak or
     * switching slots hides it.
     */
    @Override
    public void inventoryTick(@NotNull ItemStack stack, @NotNull Level level, @NotNull Entity entity, int slotId, boolean isSelected) {
        super.inventoryTick(stack, level, entity, slotId, isSelected);

        if (!level.isClientSide || !(entity instanceof Player player)) {
            return;
        }

        PlacementProgress progress = PlacementProgress.read(stack);
        if (!isSelected || !player.isShiftKeyDown() || progress.step() <= 0) {
            CopyFoxVariableSlopePlacementPreview.clear(player, centered);
            return;
        }

        CopyFoxVariableSlopePlacementPreview.render(player, progress, centered);
    }

    /**
     * Places at the target cell recorded when the session started, not where the final click
     * landed. It builds a synthetic hit at that cell's center on the recorded face, and both the
     * replaceability check and the block's placement state use that context. Each failed check
     * returns FAIL before anything changes.
     */
    private InteractionResult placeConfigured(UseOnContext context, Player player, PlacementProgress progress, ResolvedLine line) {
        Level level = context.getLevel();
        BlockPos targetPos = progress.targetPos();
        Direction face = progress.face();
        Block targetBlock = targetBlock();
        if (targetBlock == null) {
            return InteractionResult.FAIL;
        }

        Vec3 hitCenter = Vec3.atCenterOf(targetPos);
        BlockHitResult syntheticHit = new BlockHitResult(hitCenter, face, targetPos, false);
        UseOnContext syntheticContext = new UseOnContext(player, context.getHand(), syntheticHit);
        BlockPlaceContext placeContext = new BlockPlaceContext(syntheticContext);
        if (!level.getBlockState(targetPos).canBeReplaced(placeContext)) {
            return InteractionResult.FAIL;
        }

        FaceAxes axes = getFaceAxes(face);
        ConfiguredGeometry geometry = resolveGeometry(progress, line, axes);
        if (geometry == null) {
            return InteractionResult.FAIL;
        }

        // The block's own placement state is the base, so properties that applyGeometry does not
        // set keep their placement values. A null result falls back to the default state.
        BlockState placed = targetBlock.getStateForPlacement(placeContext);
        if (placed == null) {
            placed = targetBlock.defaultBlockState();
        }
        BlockState configured = applyGeometry(placed, face, geometry);
        if (configured == null) {
            return InteractionResult.FAIL;
        }

        // Only the server sets the block, calls setPlacedBy, takes one item and plays the sound;
        // the client just reports success. The volume is halfway between the sound type's volume
        // and 1, and the pitch is 80% of the sound type's pitch.
        if (!level.isClientSide) {
            level.setBlock(targetPos, configured, Block.UPDATE_ALL);
            targetBlock.setPlacedBy(level, targetPos, configured, player, context.getItemInHand());
            context.getItemInHand().consume(1, player);
            SoundType sound = configured.getSoundType();
            level.playSound(null, targetPos, sound.getPlaceSound(), SoundSource.BLOCKS, (sound.getVolume() + 1.0F) / 2.0F, sound.getPitch() * 0.8F);
        }
        return InteractionResult.sidedSuccess(level.isClientSide);
    }

    /**
     * Clicking a block of this item's own family re-runs that block's placement logic on it and
     * swaps in the new state if it differs. The click counts as handled even when nothing changes,
     * so it never falls through to placing a new block against it. Other blocks get ordinary
     * block-item placement.
     */
    private InteractionResult useWithoutPreview(UseOnContext context) {
        Level level = context.getLevel();
        BlockPos pos = context.getClickedPos();
        BlockState before = level.getBlockState(pos);
        if (isFamilyBlock(before)) {
            BlockPlaceContext placeContext = new BlockPlaceContext(context);
            if (before.canBeReplaced(placeContext)) {
                BlockState updated = before.getBlock().getStateForPlacement(placeContext);
                if (updated != null && updated != before) {
                    if (!level.isClientSide) {
                        level.setBlock(pos, updated, Block.UPDATE_ALL);
                    }
                    return InteractionResult.sidedSuccess(level.isClientSide);
                }
            }
            return InteractionResult.sidedSuccess(level.isClientSide);
        }

        return super.useOn(context);
    }

    /**
     * Writes the same five values into either family's properties. Thickness is fixed at 1, and
     * the plain slope block's normalizeWidthFacing is applied to the facing in both branches.
     */
    private BlockState applyGeometry(BlockState placed, Direction face, ConfiguredGeometry geometry) {
        if (!centered) {
            return placed
                    .setValue(CopyFoxVariableSlopeBlock.FACE, face)
                    .setValue(CopyFoxVariableSlopeBlock.FACING, CopyFoxVariableSlopeBlock.normalizeWidthFacing(face, geometry.facing()))
                    .setValue(CopyFoxVariableSlopeBlock.THICKNESS, 1)
                    .setValue(CopyFoxVariableSlopeBlock.TOP_WIDTH, geometry.topWidth())
                    .setValue(CopyFoxVariableSlopeBlock.BOTTOM_WIDTH, geometry.bottomWidth());
        }

        return placed
                .setValue(CopyFoxCenteredVariableSlopeBlock.FACE, face)
                .setValue(CopyFoxCenteredVariableSlopeBlock.FACING, CopyFoxVariableSlopeBlock.normalizeWidthFacing(face, geometry.facing()))
                .setValue(CopyFoxCenteredVariableSlopeBlock.THICKNESS, 1)
                .setValue(CopyFoxCenteredVariableSlopeBlock.TOP_WIDTH, geometry.topWidth())
                .setValue(CopyFoxCenteredVariableSlopeBlock.BOTTOM_WIDTH, geometry.bottomWidth());
    }

    /**
     * The width axis is the one the picked edges run along, and the length axis is the other. The
     * facing points toward the clicked side, and each width is the part of the face on that side
     * at one end of the length axis, snapped to eighths. On UP (u = east, v = south), points 2 on
     * edge 0 and 6 on edge 2 give the line (0.25, 0) to (0.75, 1). A click at (0.9, 0.5) picks the
     * east side, so the facing is EAST, widths 0.75 and 0.25 become layers 6 and 2, and because
     * south is positive, bottom = 6 and top = 2.
     */
    private ConfiguredGeometry resolveGeometry(PlacementProgress progress, ResolvedLine line, FaceAxes axes) {
        Direction widthPositive = line.widthAxisIsU() ? axes.u() : axes.v();
        Direction lengthPositive = line.widthAxisIsU() ? axes.v() : axes.u();

        // Compares the cross value at the midpoints of the two width-axis edges to learn which
        // sign belongs to the positive edge. For the example line, the u = 1 midpoint gives -0.5
        // and the u = 0 midpoint gives 0.5, so the positive edge lies on the negative side.
        boolean sideAtPositiveEdge = line.widthAxisIsU()
                ? cross(line.ax(), line.ay(), line.bx(), line.by(), 1.0, 0.5) > cross(line.ax(), line.ay(), line.bx(), line.by(), 0.0, 0.5)
                : cross(line.ax(), line.ay(), line.bx(), line.by(), 0.5, 1.0) > cross(line.ax(), line.ay(), line.bx(), line.by(), 0.5, 0.0);
        // True when the clicked side contains the positive edge of the width axis. The example
        // gives false == false, which is true.
        boolean exposedPositive = sideAtPositiveEdge == progress.positiveSide();

        Direction facing = exposedPositive ? widthPositive : widthPositive.getOpposite();
        double widthAtL0 = exposedPositive ? 1.0 - line.widthAtL0() : line.widthAtL0();
        double widthAtL1 = exposedPositive ? 1.0 - line.widthAtL1() : line.widthAtL1();

        int layerAtL0 = toLayer(widthAtL0);
        int layerAtL1 = toLayer(widthAtL1);

        int bottomWidth;
        int topWidth;
        // The bottom width is the one at the end with the lower world coordinate along the length
        // axis. A length direction such as DOWN runs the other way, so its 1 end becomes the
        // bottom.
        if (lengthPositive.getAxisDirection() == Direction.AxisDirection.POSITIVE) {
            bottomWidth = layerAtL0;
            topWidth = layerAtL1;
        } else {
            bottomWidth = layerAtL1;
            topWidth = layerAtL0;
        }

        return new ConfiguredGeometry(facing, topWidth, bottomWidth);
    }

    private Block targetBlock() {
        return centered
                ? CopyFoxBlocks.COPYFOX_CENTERED_VARIABLE_SLOPE.get()
                : CopyFoxBlocks.COPYFOX_VARIABLE_SLOPE.get();
    }

    private boolean isFamilyBlock(BlockState state) {
        return centered
                ? state.is(CopyFoxBlocks.COPYFOX_CENTERED_VARIABLE_SLOPE.get())
                : state.is(CopyFoxBlocks.COPYFOX_VARIABLE_SLOPE.get());
    }

    /**
     * Snaps the click's position along its nearest edge: u for edges 0 and 2, v for edges 1 and 3.
     */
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
     * Builds the line from two eighth-step points on opposite edges. For edges 0 and 2, the points
     * give u at v = 0 and at v = 1, so the line runs from (uAtV0, 0) to (uAtV1, 1) and width is
     * measured along u. For edges 1 and 3 it runs from (0, vAtU0) to (1, vAtU1), with width
     * measured along v. The endpoint order fixes the sign convention of cross used for the side
     * tests.
     */
    private static ResolvedLine resolveLine(int firstEdge, int firstPoint, int secondPoint) {
        int secondEdge = oppositeEdge(firstEdge);

        // Even edges (0, 2) run along u, odd edges (1, 3) along v
        if ((firstEdge & 1) == 0) {
            double uAtV0 = edgePointParameter(0, firstEdge, firstPoint, secondEdge, secondPoint);
            double uAtV1 = edgePointParameter(2, firstEdge, firstPoint, secondEdge, secondPoint);
            return new ResolvedLine(true, uAtV0, uAtV1, uAtV0, 0.0, uAtV1, 1.0);
        }

        double vAtU0 = edgePointParameter(3, firstEdge, firstPoint, secondEdge, secondPoint);
        double vAtU1 = edgePointParameter(1, firstEdge, firstPoint, secondEdge, secondPoint);
        return new ResolvedLine(false, vAtU0, vAtU1, 0.0, vAtU0, 1.0, vAtU1);
    }

    /**
     * Returns the stored point of whichever picked edge matches, as a fraction, so point 6 gives
     * 0.75. An edge that was not picked counts as the middle, 4/8.
     */
    private static double edgePointParameter(int targetEdge, int firstEdge, int firstPoint, int secondEdge, int secondPoint) {
        int point = firstEdge == targetEdge ? firstPoint : secondEdge == targetEdge ? secondPoint : 4;
        return clamp01(point / 8.0);
    }

    /**
     * Adding 2 modulo 4 pairs 0 with 2 and 1 with 3; for example, 3 gives 5 & 3 = 1.
     */
    private static int oppositeEdge(int edge) {
        return (edge + 2) & 3;
    }

    /**
     * Ties go to the lower index, because the scan switches only on a strictly smaller distance. A
     * click exactly at u = 0, v = 0 picks edge 0, not edge 3.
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

    // Edges: 0 = v=0, 1 = u=1, 2 = v=1, 3 = u=0
    private static double edgeDistance(int edge, double u, double v) {
        return switch (edge) {
            case 0 -> v;
            case 1 -> 1.0 - u;
            case 2 -> 1.0 - v;
            case 3 -> u;
            default -> 1.0;
        };
    }

    private static double edgeParameter(int edge, double u, double v) {
        return switch (edge) {
            case 0, 2 -> u;
            case 1, 3 -> v;
            default -> 0.0;
        };
    }

    // Points along an edge are snapped to eighths of the block
    private static int toPointIndex(double t) {
        // Rounds, then clamps. t = 0.3 gives round(2.4) = 2, and any t outside 0..1 still ends up
        // in 0..8.
        int point = (int) Math.round(t * 8.0);
        return clamp(point, 0, 8);
    }

    /**
     * Snaps a width fraction the same way to a layer from 0 to 8, so 0.75 becomes 6.
     */
    private static int toLayer(double width) {
        int layer = (int) Math.round(clamp01(width) * 8.0);
        return clamp(layer, 0, 8);
    }

    /**
     * Gives the point's offset within the block along dir's axis, flipped for negative directions
     * so that 0 is the side dir points away from. With dir NORTH, a local z of 0.2 gives 0.8.
     */
    private static double componentAlong(Vec3 point, BlockPos pos, Direction dir) {
        double local = switch (dir.getAxis()) {
            case X -> point.x - pos.getX();
            case Y -> point.y - pos.getY();
            case Z -> point.z - pos.getZ();
        };
        return dir.getAxisDirection() == Direction.AxisDirection.POSITIVE ? local : 1.0 - local;
    }

    /**
     * Fixed u and v directions for each face. The four side faces all use v = DOWN, and UP and
     * DOWN both use EAST for u with v flipped between them. Sessions store only the face, so this
     * table decides which world edge each stored edge index means.
     */
    private static FaceAxes getFaceAxes(Direction face) {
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
     * Returns the z part of (b - a) × (p - a); its sign tells which side of the directed line a→b
     * the point p is on, and 0 means p is on the line. With a = (0.25, 0), b = (0.75, 1) and p =
     * (0.9, 0.5), it gives 0.5·0.5 − 1·0.65 = −0.4.
     */
    private static double cross(double ax, double ay, double bx, double by, double px, double py) {
        return (bx - ax) * (py - ay) - (by - ay) * (px - ax);
    }

    private static int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }

    private static double clamp01(double value) {
        return Math.max(0.0, Math.min(1.0, value));
    }

    /**
     * Removes only the session keys and writes the rest back. Other custom data on the stack
     * survives, and the component is dropped if nothing else was in it.
     */
    private static void clearProgress(ItemStack stack) {
        CompoundTag tag = getCustomData(stack);
        if (tag == null) return;
        tag.remove(TAG_STEP);
        tag.remove(TAG_SUPPORT_POS);
        tag.remove(TAG_TARGET_POS);
        tag.remove(TAG_FACE);
        tag.remove(TAG_FIRST_EDGE);
        tag.remove(TAG_FIRST_POINT);
        tag.remove(TAG_SECOND_POINT);
        tag.remove(TAG_POSITIVE_SIDE);
        setCustomData(stack, tag);
    }

    private record EdgeSelection(int edge, int point) {}

    private record FaceAxes(Direction u, Direction v) {}

    private record ResolvedLine(
            boolean widthAxisIsU,
            double widthAtL0,
            double widthAtL1,
            double ax,
            double ay,
            double bx,
            double by
    ) {}

    private record ConfiguredGeometry(Direction facing, int topWidth, int bottomWidth) {}

    /**
     * Returns a copy, so callers must hand changes back through setCustomData. Returns null when
     * the stack has no custom data.
     */
    private static CompoundTag getCustomData(ItemStack stack) {
        CustomData data = stack.get(DataComponents.CUSTOM_DATA);
        return data == null ? null : data.copyTag();
    }

    private static CompoundTag getOrCreateCustomData(ItemStack stack) {
        CompoundTag tag = getCustomData(stack);
        return tag == null ? new CompoundTag() : tag;
    }

    /**
     * An empty tag removes the component instead of storing empty custom data.
     */
    private static void setCustomData(ItemStack stack, CompoundTag tag) {
        if (tag.isEmpty()) {
            stack.remove(DataComponents.CUSTOM_DATA);
            return;
        }
        stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
    }

    /**
     * Immutable snapshot of a session; the with methods return changed copies, which reach the
     * stack only through write. Step 0 means no session, steps 1 and 2 wait for the two point
     * picks, and step 3 waits for the side click. Edges are numbered 0 to 3 as in edgeDistance,
     * and points are eighths from 0 to 8.
     */
    static final class PlacementProgress {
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

        /**
         * A stack without a step key reads as empty. Missing edge and point keys default to edge 0
         * and midpoint 4, and a missing side key reads false.
         */
        static PlacementProgress read(ItemStack stack) {
            CompoundTag tag = CopyFoxVariableSlopeHelperBaseItem.getCustomData(stack);
            if (tag == null || !tag.contains(TAG_STEP)) {
                return empty();
            }

            int step = tag.getInt(TAG_STEP);
            Direction face = Direction.from3DDataValue(tag.getInt(TAG_FACE));
            BlockPos support = BlockPos.of(tag.getLong(TAG_SUPPORT_POS));
            BlockPos target = BlockPos.of(tag.getLong(TAG_TARGET_POS));
            int firstEdge = tag.contains(TAG_FIRST_EDGE) ? tag.getInt(TAG_FIRST_EDGE) : 0;
            int firstPoint = tag.contains(TAG_FIRST_POINT) ? tag.getInt(TAG_FIRST_POINT) : 4;
            int secondPoint = tag.contains(TAG_SECOND_POINT) ? tag.getInt(TAG_SECOND_POINT) : 4;
            boolean side = tag.getBoolean(TAG_POSITIVE_SIDE);
            return new PlacementProgress(step, support, target, face, firstEdge, firstPoint, secondPoint, side);
        }

        /**
         * Step 0 with midpoint defaults. useOn and inventoryTick read its positions and face only
         * when the step is above 0.
         */
        static PlacementProgress empty() {
            return new PlacementProgress(0, BlockPos.ZERO, BlockPos.ZERO, Direction.UP, 0, 4, 4, true);
        }

        /**
         * Opens step 1 at the clicked block and face. The target cell is decided now and kept for
         * the whole session.
         */
        static PlacementProgress started(UseOnContext context) {
            return new PlacementProgress(
                    1,
                    context.getClickedPos(),
                    resolveTargetPos(context),
                    context.getClickedFace(),
                    0,
                    4,
                    4,
                    true
            );
        }

        /**
         * As in ordinary placement, a replaceable clicked block is itself the target; otherwise
         * the target is the neighbouring cell across the clicked face.
         */
        private static BlockPos resolveTargetPos(UseOnContext context) {
            BlockPos clickedPos = context.getClickedPos();
            BlockPlaceContext placeContext = new BlockPlaceContext(context);
            if (context.getLevel().getBlockState(clickedPos).canBeReplaced(placeContext)) {
                return clickedPos;
            }
            return clickedPos.relative(context.getClickedFace());
        }

        /**
         * Writes all eight keys over the stack's existing custom data and stores the result.
         */
        void write(ItemStack stack) {
            CompoundTag tag = CopyFoxVariableSlopeHelperBaseItem.getOrCreateCustomData(stack);
            tag.putInt(TAG_STEP, step);
            tag.putLong(TAG_SUPPORT_POS, supportPos.asLong());
            tag.putLong(TAG_TARGET_POS, targetPos.asLong());
            tag.putInt(TAG_FACE, face.get3DDataValue());
            tag.putInt(TAG_FIRST_EDGE, firstEdge);
            tag.putInt(TAG_FIRST_POINT, firstPoint);
            tag.putInt(TAG_SECOND_POINT, secondPoint);
            tag.putBoolean(TAG_POSITIVE_SIDE, positiveSide);
            CopyFoxVariableSlopeHelperBaseItem.setCustomData(stack, tag);
        }

        /**
         * Both the block and the face must match, so clicking another face of the same block
         * counts as a different support.
         */
        boolean matchesSupport(UseOnContext context) {
            return context.getClickedFace() == face && context.getClickedPos().equals(supportPos);
        }

        /**
         * Leaves the step unchanged, so useOn chains withStep before writing.
         */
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
