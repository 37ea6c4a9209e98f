/*
 * Defines a copycat block shaped as a slab centred on its FACE axis, whose width tapers linearly
 * along a length axis from BOTTOM_WIDTH at one end to TOP_WIDTH at the other. Clicks pick one of
 * the three sizes to change: placing the same item into the block grows it by one layer, and
 * sneak-wrenching shrinks it by one. The collision/outline shape is built once per (thickness,
 * top, bottom) triple in a fixed UP/NORTH orientation. It is then rotated into the state's
 * FACE/FACING, and both results are memoised in per-instance concurrent maps. Structure transforms
 * rotate the two directions and swap the widths when the length axis ends up reversed, so each
 * wide or narrow end keeps its world position.
 */
package com.brabefen.copyfoxies.content.copycat.horizontal_variable_centered_slope;

import com.copycatsplus.copycats.foundation.copycat.ICopycatBlock;
import com.copycatsplus.copycats.foundation.copycat.multistate.IMultiStateCopycatBlockEntity;
import com.copycatsplus.copycats.foundation.copycat.multistate.MultiStateCopycatBlock;
import com.copycatsplus.copycats.foundation.copycat.multistate.MultiStateCopycatBlockEntity;
import com.copycatsplus.copycats.utility.BlockUtils;
import com.simibubi.create.content.contraptions.StructureTransform;
import com.simibubi.create.content.schematics.requirement.ISpecialBlockItemRequirement;
import com.simibubi.create.content.schematics.requirement.ItemRequirement;
import com.brabefen.copyfoxies.CopyFoxBlockEntities;
import com.brabefen.copyfoxies.content.copycat.common.CopyFoxShapeGeometry;
import com.brabefen.copyfoxies.content.copycat.horizontal_variable_slope.CopyFoxHorizontalVariableSlopeBlock;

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
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.pathfinder.PathComputationType;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.BooleanOp;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.NotNull;

/**
 * Multi-state copycat with a single storage part, keyed by the thickness property's name, so every
 * interaction, colour and storage query resolves to that one part.
 */
public class CopyFoxHorizontalVariableCenteredSlopeBlock extends MultiStateCopycatBlock implements ISpecialBlockItemRequirement {
    public static final DirectionProperty FACE = DirectionProperty.m_156003_("face");
    public static final DirectionProperty FACING = DirectionProperty.m_156003_("facing");
    /**
     * Thickness layers run from 1 to 8, and each layer is two model pixels, so the slab is 2 to 16
     * pixels thick around the block centre.
     */
    public static final IntegerProperty THICKNESS = IntegerProperty.m_61631_("thickness", 1, 8);
    /**
     * Width layers run from 0 to 8, two pixels each; 0 lets that end of the length taper to
     * nothing.
     */
    public static final IntegerProperty TOP_WIDTH = IntegerProperty.m_61631_("top_width", 0, 8);
    public static final IntegerProperty BOTTOM_WIDTH = IntegerProperty.m_61631_("bottom_width", 0, 8);

    /**
     * The body part reuses the thickness property's name ("thickness") as its storage key.
     */
    private static final String BODY_PROPERTY = THICKNESS.m_61708_();
    private static final double EPSILON = 1.0E-6;
    /**
     * Radius in model pixels (1/16 block) around a width vertex within which a click on a
     * thickness face targets that width instead of the thickness.
     */
    private static final double THICKNESS_VERTEX_DISTANCE = 2.0;
    /**
     * Shape caches shared by all states of this block instance: base shapes keyed by the three
     * sizes, rotated shapes keyed by base key plus orientation; concurrent maps allow
     * computeIfAbsent from several threads.
     */
    private final ConcurrentMap<BaseShapeKey, VoxelShape> baseShapeCache = new ConcurrentHashMap<>();
    private final ConcurrentMap<RotatedShapeKey, VoxelShape> rotatedShapeCache = new ConcurrentHashMap<>();

    public CopyFoxHorizontalVariableCenteredSlopeBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // Default state is a minimal piece: face UP, width side NORTH, and every size at one
        // layer.
        m_49959_(m_49966_()
                .m_61124_(FACE, Direction.UP)
                .m_61124_(FACING, Direction.NORTH)
                .m_61124_(THICKNESS, 1)
                .m_61124_(TOP_WIDTH, 1)
                .m_61124_(BOTTOM_WIDTH, 1));
    }

    public String defaultProperty() {
        return BODY_PROPERTY;
    }

    public Vec3i vectorScale(BlockState state) {
        return new Vec3i(1, 1, 1);
    }

    /**
     * getItemCount is at least 1 for any state, so this is true exactly when the body property is
     * asked for.
     */
    public boolean partExists(BlockState state, String property) {
        return property.equals(BODY_PROPERTY) && getItemCount(state) > 0;
    }

    public Set<String> storageProperties() {
        return Set.of(BODY_PROPERTY);
    }

    public int getColorIndex(String property) {
        return 0;
    }

    public String getPropertyFromInteraction(BlockState state, BlockGetter level, Vec3i hitLocation, BlockPos blockPos, Direction facing, Vec3 unscaledHit) {
        return BODY_PROPERTY;
    }

    public Vec3i getVectorFromProperty(BlockState state, String property) {
        return new Vec3i(0, 0, 0);
    }

    @Override
    public BlockState m_5573_(BlockPlaceContext context) {
        // The superclass result is only used to reject placement (null) and as the base for a
        // fresh block; growing an existing block builds on the world state instead.
        BlockState stateForPlacement = super.m_5573_(context);
        if (stateForPlacement == null) {
            return null;
        } else {
            BlockPos pos = context.m_8083_();
            BlockState current = context.m_43725_().m_8055_(pos);
            if (current.m_60713_(this)) {
                // Placing into an existing block grows the clicked part by one layer
                IntegerProperty target = propertyForTarget(resolveTarget(current, context.m_43719_(), context.m_43720_(), context.m_8083_()));
                // A part already at 8 leaves the state unchanged, so the placement changes
                // nothing.
                if (target != null && current.m_61143_(target) < 8) {
                    return current.m_61124_(target, current.m_61143_(target) + 1);
                } else {
                    return current;
                }
            } else {
                // A fresh block lies against the clicked face, with its width side chosen from
                // where on that face the click landed, and all sizes reset to one layer.
                Direction face = context.m_43719_();
                Direction facing = chooseWidthFacingFromClick(context, face);
                return stateForPlacement.m_61124_(FACE, face)
                        .m_61124_(FACING, facing)
                        .m_61124_(THICKNESS, 1)
                        .m_61124_(TOP_WIDTH, 1)
                        .m_61124_(BOTTOM_WIDTH, 1);
            }
        }
    }

    /**
     * Replacement is allowed only with this block's own item in hand; the clicked face and hit
     * point then select the part that m_5573_ will grow.
     */
    public boolean m_6864_(@NotNull BlockState state, BlockPlaceContext context) {
        if (!context.m_43722_().m_150930_(this.m_5456_())) {
            return false;
        } else {
            IntegerProperty target = propertyForTarget(resolveTarget(state, context.m_43719_(), context.m_43720_(), context.m_8083_()));
            return target != null;
        }
    }

    @Override
    public InteractionResult onSneakWrenched(BlockState state, UseOnContext context) {
        TargetPart targetPart = resolveTarget(state, context.m_43719_(), context.m_43720_(), context.m_8083_());
        IntegerProperty target = propertyForTarget(targetPart);
        if (target == null) {
            return InteractionResult.PASS;
        } else {
            // Thickness cannot go below one layer, but a width can reach zero.
            int minValue = target == THICKNESS ? 1 : 0;
            int current = state.m_61143_(target);
            // At the minimum: thickness falls through to the superclass handling, while a zero
            // width only does so once both widths are zero; otherwise the click is passed on.
            if (current <= minValue) {
                if (target == THICKNESS) {
                    return super.onSneakWrenched(state, context);
                } else {
                    return areWidthsCleared(state) ? super.onSneakWrenched(state, context) : InteractionResult.PASS;
                }
            } else {
                BlockState updatedState = state.m_61124_(target, current - 1);
                // Shrinking a width so that both widths become zero is handed to the superclass
                // rather than leaving a block with no width at either end.
                if (target != THICKNESS && areWidthsCleared(updatedState)) {
                    return super.onSneakWrenched(state, context);
                } else {
                    Level world = context.m_43725_();
                    BlockPos pos = context.m_8083_();
                    // Only the server writes the new state; it is first run through the shape
                    // update against the block above, then the removal sound plays. Both sides
                    // report SUCCESS.
                    if (world instanceof ServerLevel) {
                        BlockPos up = pos.m_121945_(Direction.UP);
                        world.m_46597_(pos, updatedState.m_60728_(Direction.UP, world.m_8055_(up), world, pos, up));
                        playRemoveSound(world, pos);
                    }

                    return InteractionResult.SUCCESS;
                }
            }
        }
    }

    /**
     * Schematics require a single item of this block, whatever the layer counts are.
     */
    public ItemRequirement getRequiredItems(BlockState state, BlockEntity blockEntity) {
        return new ItemRequirement(ItemRequirement.ItemUseType.CONSUME, new ItemStack(this.m_5456_()));
    }

    /**
     * The transformed width direction is normalised against the transformed face before the length
     * direction is compared, so the reversal test sees the same axes the shape code uses.
     */
    public BlockState transform(BlockState state, StructureTransform transform) {
        Direction newFace = BlockUtils.transformFacing(transform, state.m_61143_(FACE));
        Direction newFacing = BlockUtils.transformFacing(transform, state.m_61143_(FACING));
        newFacing = CopyFoxHorizontalVariableSlopeBlock.normalizeWidthFacing(newFace, newFacing);
        BlockState transformed = state.m_61124_(FACE, newFace).m_61124_(FACING, newFacing);
        // When the transform flips the length axis, the two widths are swapped. For example, a
        // 180° rotation about FACE that turns length-positive from EAST to WEST keeps the wide end
        // where it was in the world.
        return isLengthReversed(state, transformed, transform) ? swapWidths(transformed) : transformed;
    }

    /**
     * Does nothing; all orientation changes are carried by transform on the block state.
     */
    public void transformStorage(BlockState state, IMultiStateCopycatBlockEntity be, StructureTransform transform) {
    }

    /**
     * Pathfinding never treats this block as passable, of any path type.
     */
    public boolean m_7357_(@NotNull BlockState state, @NotNull BlockGetter level, @NotNull BlockPos pos, @NotNull PathComputationType type) {
        return false;
    }

    public BlockEntityType<? extends MultiStateCopycatBlockEntity> getBlockEntityType() {
        return (BlockEntityType)CopyFoxBlockEntities.COPYFOX_HORIZONTAL_VARIABLE_CENTERED_SLOPE.get();
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        super.m_7926_(builder.m_61104_(new Property[]{FACE, FACING, THICKNESS, TOP_WIDTH, BOTTOM_WIDTH}));
    }

    /**
     * Builds or fetches the canonical shape from the three sizes, then returns it directly for
     * UP/NORTH or rotates and caches it for any other orientation.
     */
    @NotNull
    public VoxelShape m_5940_(@NotNull BlockState state, @NotNull BlockGetter level, @NotNull BlockPos pos, @NotNull CollisionContext context) {
        BaseShapeKey baseKey = new BaseShapeKey(state.m_61143_(THICKNESS), state.m_61143_(TOP_WIDTH), state.m_61143_(BOTTOM_WIDTH));
        VoxelShape base = this.baseShapeCache.computeIfAbsent(baseKey, this::buildCanonicalApproxShape);
        Direction face = state.m_61143_(FACE);
        Direction facing = CopyFoxHorizontalVariableSlopeBlock.normalizeWidthFacing(face, state.m_61143_(FACING));
        // The canonical shape is built for face UP / facing NORTH; other orientations are rotated from it
        if (face == Direction.UP && facing == Direction.NORTH) {
            return base;
        } else {
            RotatedShapeKey rotatedKey = new RotatedShapeKey(baseKey, face, facing);
            // The rotated key holds the base key, so the captured base shape always matches the
            // cached entry.
            return this.rotatedShapeCache.computeIfAbsent(rotatedKey, key -> {
                // The canonical shape's +X is the length direction, +Y the face and +Z the side
                // opposite the width anchor (SOUTH for NORTH); these three directions fix the
                // rotation.
                Direction axisX = CopyFoxHorizontalVariableSlopeBlock.getLengthPositive(key.face(), key.facing());
                Direction axisY = key.face();
                Direction axisZ = key.facing().m_122424_();
                return CopyFoxShapeGeometry.rotateShape(base, axisX, axisY, axisZ);
            });
        }
    }

    public boolean supportsExternalFaceHiding(BlockState state) {
        return true;
    }

    public boolean hidesNeighborFace(BlockGetter level, BlockPos pos, BlockState state, BlockState neighborState, Direction dir) {
        return ICopycatBlock.hidesNeighborFace(level, pos, state, neighborState, dir);
    }

    /**
     * Splits the length into 16 one-pixel slices and returns one box per non-empty slice, already
     * placed in the state's orientation.
     */
    public static List<PieceBounds> getPieceBounds(BlockState state) {
        double thickness = toThicknessUnits(state.m_61143_(THICKNESS));
        double topWidth = toWidthUnits(state.m_61143_(TOP_WIDTH));
        double bottomWidth = toWidthUnits(state.m_61143_(BOTTOM_WIDTH));
        List<PieceBounds> pieces = new ArrayList<>(16);

        for(int i = 0; i < 16; ++i) {
            double start = i;
            double end = i + 1;
            double widthStart = lerp(bottomWidth, topWidth, start / 16.0);
            double widthEnd = lerp(bottomWidth, topWidth, end / 16.0);
            // Each slice takes the larger of its two end widths, so the stair steps cover the
            // sloped edge. For example, bottom 0 and top 8 (0 and 16 px) make slice 0 one pixel
            // wide and slice 15 sixteen pixels wide.
            double width = clamp(Math.max(widthStart, widthEnd), 0.0, 16.0);
            // Slices of zero width, such as the end next to a zero-width side, add no piece.
            if (!(width <= EPSILON)) {
                pieces.add(createSliceBounds(state, start, end, width, thickness));
            }
        }

        return pieces;
    }

    /**
     * Exact shape: the union of all slice boxes from getPieceBounds, then simplified.
     */
    private static VoxelShape calculateShape(BlockState state) {
        VoxelShape shape = Shapes.m_83040_();

        for(PieceBounds bounds : getPieceBounds(state)) {
            shape = Shapes.m_83148_(shape, Block.m_49796_(bounds.minX, bounds.minY, bounds.minZ, bounds.maxX, bounds.maxY, bounds.maxZ), BooleanOp.f_82695_);
        }

        return shape.m_83296_();
    }

    /**
     * Approximate canonical shape for UP/NORTH, with length along X, width along Z from the north
     * edge, and thickness centred on Y.
     */
    private VoxelShape buildCanonicalApproxShape(BaseShapeKey key) {
        double thickness = toThicknessUnits(key.thickness());
        double topWidth = toWidthUnits(key.topWidth());
        double bottomWidth = toWidthUnits(key.bottomWidth());
        boolean[][] mask = new boolean[16][16];

        // Rasterize the trapezoid footprint onto a 16x16 grid, then approximate it with at most two boxes
        for(int x = 0; x < 16; ++x) {
            double l0 = x / 16.0;
            double l1 = (x + 1.0) / 16.0;
            double width = clamp(Math.max(lerp(bottomWidth, topWidth, l0), lerp(bottomWidth, topWidth, l1)), 0.0, 16.0);

            for(int z = 0; z < 16; ++z) {
                // Row z of column x is filled when it lies inside that column's width. For
                // example, width 5 px fills z = 0 to 4.
                mask[z][x] = z < width - EPSILON;
            }
        }

        // The filled grid is reduced to at most two rectangles, so every cached shape has at most
        // two boxes and not up to sixteen steps.
        List<CopyFoxShapeGeometry.CellRect> rects = CopyFoxShapeGeometry.fitUpToTwoRectangles(mask);
        List<CopyFoxShapeGeometry.Box16> boxes = new ArrayList<>(2);
        // The Y range is centred on 8. For example, thickness 3 gives 6 px and spans 5 to 11; the
        // clamps keep 8 layers (16 px) at 0 to 16.
        double minY = Math.max(0.0, 8.0 - thickness / 2.0);
        double maxY = Math.min(16.0, 8.0 + thickness / 2.0);

        for(CopyFoxShapeGeometry.CellRect rect : rects) {
            boxes.add(new CopyFoxShapeGeometry.Box16(rect.minX(), minY, rect.minY(), rect.maxX(), maxY, rect.maxY()));
        }

        return CopyFoxShapeGeometry.boxesToShape(boxes);
    }

    /**
     * Maps one slice to block-space bounds: thickness is centred on the FACE axis, the slice span
     * runs along the length axis, and the width grows from the side named by facing.
     */
    private static PieceBounds createSliceBounds(BlockState state, double start, double end, double width, double thickness) {
        Direction face = state.m_61143_(FACE);
        Direction facing = CopyFoxHorizontalVariableSlopeBlock.normalizeWidthFacing(face, state.m_61143_(FACING));
        double minThickness = 8.0 - thickness / 2.0;
        double maxThickness = 8.0 + thickness / 2.0;
        double minX;
        double minY;
        double minZ;
        double maxX;
        double maxY;
        double maxZ;
        // In each face-axis case the facing axis picks which remaining axis carries the width.
        // Facing DOWN, NORTH or WEST anchors the width at 0; the other direction on that axis
        // anchors it at 16.
        switch(face.m_122434_()) {
            case X:
                minX = minThickness;
                maxX = maxThickness;
                if (facing.m_122434_() == Direction.Axis.Y) {
                    minZ = start;
                    maxZ = end;
                    if (facing == Direction.DOWN) {
                        minY = 0.0;
                        maxY = width;
                    } else {
                        minY = 16.0 - width;
                        maxY = 16.0;
                    }
                } else {
                    minY = start;
                    maxY = end;
                    if (facing == Direction.NORTH) {
                        minZ = 0.0;
                        maxZ = width;
                    } else {
                        minZ = 16.0 - width;
                        maxZ = 16.0;
                    }
                }
                break;
            case Y:
                minY = minThickness;
                maxY = maxThickness;
                if (facing.m_122434_() == Direction.Axis.Z) {
                    minX = start;
                    maxX = end;
                    if (facing == Direction.NORTH) {
                        minZ = 0.0;
                        maxZ = width;
                    } else {
                        minZ = 16.0 - width;
                        maxZ = 16.0;
                    }
                } else {
                    minZ = start;
                    maxZ = end;
                    if (facing == Direction.WEST) {
                        minX = 0.0;
                        maxX = width;
                    } else {
                        minX = 16.0 - width;
                        maxX = 16.0;
                    }
                }
                break;
            case Z:
                minZ = minThickness;
                maxZ = maxThickness;
                if (facing.m_122434_() == Direction.Axis.Y) {
                    minX = start;
                    maxX = end;
                    if (facing == Direction.DOWN) {
                        minY = 0.0;
                        maxY = width;
                    } else {
                        minY = 16.0 - width;
                        maxY = 16.0;
                    }
                } else {
                    minY = start;
                    maxY = end;
                    if (facing == Direction.WEST) {
                        minX = 0.0;
                        maxX = width;
                    } else {
                        minX = 16.0 - width;
                        maxX = 16.0;
                    }
                }
                break;
            // Direction.Axis has only X, Y and Z, so this zero box is reached by no real face.
            default:
                minX = 0.0;
                minY = 0.0;
                minZ = 0.0;
                maxX = 0.0;
                maxY = 0.0;
                maxZ = 0.0;
        }

        return new PieceBounds(minX, minY, minZ, maxX, maxY, maxZ);
    }

    /**
     * One item per layer above the minimum piece, with a zero width counted as one. For example,
     * thickness 3, top 0 and bottom 4 give 3 + 1 + 4 - 2 = 6; the default state gives 1.
     */
    private static int getItemCount(BlockState state) {
        int top = Math.max(1, state.m_61143_(TOP_WIDTH));
        int bottom = Math.max(1, state.m_61143_(BOTTOM_WIDTH));
        return Math.max(1, state.m_61143_(THICKNESS) + top + bottom - 2);
    }

    private static boolean areWidthsCleared(BlockState state) {
        return state.m_61143_(TOP_WIDTH) <= 0 && state.m_61143_(BOTTOM_WIDTH) <= 0;
    }

    /**
     * Picks the width side from the click's offset from the face centre along the face's two
     * in-plane axes; the larger offset wins, and ties go to u and to the positive direction.
     */
    private static Direction chooseWidthFacingFromClick(BlockPlaceContext context, Direction face) {
        CopyFoxHorizontalVariableSlopeBlock.FaceAxes axes = getFaceAxes(face);
        BlockPos pos = context.m_8083_();
        Vec3 click = context.m_43720_();
        double du = CopyFoxHorizontalVariableSlopeBlock.componentAlong(click, pos, axes.u()) - 0.5;
        double dv = CopyFoxHorizontalVariableSlopeBlock.componentAlong(click, pos, axes.v()) - 0.5;
        if (Math.abs(du) < EPSILON && Math.abs(dv) < EPSILON) {
            // Click exactly at the face center: fall back to the player's horizontal direction
            Direction fallback = context.m_7820_();
            // A player direction on the face's own axis cannot lie in the face plane, so u is used
            // in its place.
            if (fallback.m_122434_() == face.m_122434_()) {
                return axes.u();
            } else {
                return CopyFoxHorizontalVariableSlopeBlock.normalizeWidthFacing(face, fallback);
            }
        } else {
            // For example, on an UP face (u EAST, v SOUTH), du = 0.3 and dv = -0.1 give EAST.
            if (Math.abs(du) >= Math.abs(dv)) {
                return du >= 0.0 ? axes.u() : axes.u().m_122424_();
            } else {
                return dv >= 0.0 ? axes.v() : axes.v().m_122424_();
            }
        }
    }

    /**
     * Clicks on the slab's two broad faces go through vertex picking; clicks on any side face pick
     * a width by which half of the length was hit.
     */
    private static TargetPart resolveTarget(BlockState state, Direction clickedFace, Vec3 clickLocation, BlockPos pos) {
        Direction face = state.m_61143_(FACE);
        Direction widthFacing = CopyFoxHorizontalVariableSlopeBlock.normalizeWidthFacing(face, state.m_61143_(FACING));
        Direction lengthPositive = CopyFoxHorizontalVariableSlopeBlock.getLengthPositive(face, widthFacing);
        if (isThicknessFace(clickedFace, face)) {
            return targetOnThicknessFace(state, clickLocation, pos, lengthPositive, widthFacing);
        } else {
            double progress = clamp(CopyFoxHorizontalVariableSlopeBlock.componentAlong(clickLocation, pos, lengthPositive), 0.0, 1.0);
            // The length-positive half maps to TOP_WIDTH, matching getPieceBounds, where TOP_WIDTH
            // is reached at the length-positive end.
            return progress >= 0.5 ? TargetPart.TOP_WIDTH : TargetPart.BOTTOM_WIDTH;
        }
    }

    /**
     * NONE maps to null, which callers treat as no editable part.
     */
    private static IntegerProperty propertyForTarget(TargetPart target) {
        return switch(target) {
            case THICKNESS -> THICKNESS;
            case TOP_WIDTH -> TOP_WIDTH;
            case BOTTOM_WIDTH -> BOTTOM_WIDTH;
            case NONE -> null;
        };
    }

    /**
     * The broad faces are FACE and its opposite, both perpendicular to the thickness.
     */
    private static boolean isThicknessFace(Direction clickedFace, Direction face) {
        return clickedFace == face || clickedFace == face.m_122424_();
    }

    // Clicks near a width vertex target that width; clicks far from both vertices target the thickness
    private static TargetPart targetOnThicknessFace(BlockState state, Vec3 clickLocation, BlockPos pos, Direction lengthPositive, Direction widthFacing) {
        // l and w are clamped to the block so clicks on edges stay in range.
        double l = clamp(CopyFoxHorizontalVariableSlopeBlock.componentAlong(clickLocation, pos, lengthPositive), 0.0, 1.0);
        double w = clamp(CopyFoxHorizontalVariableSlopeBlock.componentAlong(clickLocation, pos, widthFacing.m_122424_()), 0.0, 1.0);
        // Vertices sit at length 0 (bottom) and 1 (top), at a width given as a fraction of the
        // block; 8 layers is a full block.
        double bottomWidth = clamp(state.m_61143_(BOTTOM_WIDTH), 0, 8) / 8.0;
        double topWidth = clamp(state.m_61143_(TOP_WIDTH), 0, 8) / 8.0;
        double distBottom = distanceInModelUnits(l, w, 0.0, bottomWidth);
        double distTop = distanceInModelUnits(l, w, 1.0, topWidth);
        // For example, BOTTOM_WIDTH 4 puts the bottom vertex at (0, 0.5); a click at (0.05, 0.5)
        // is 0.8 px away, under 2, so it targets BOTTOM_WIDTH.
        if (distBottom >= THICKNESS_VERTEX_DISTANCE && distTop >= THICKNESS_VERTEX_DISTANCE) {
            return TargetPart.THICKNESS;
        } else {
            // Within range of both vertices the nearer one wins, and a tie goes to TOP_WIDTH.
            return distTop <= distBottom ? TargetPart.TOP_WIDTH : TargetPart.BOTTOM_WIDTH;
        }
    }

    /**
     * Inputs are block fractions; scaling by 16 gives the distance in model pixels to match
     * THICKNESS_VERTEX_DISTANCE.
     */
    private static double distanceInModelUnits(double x0, double y0, double x1, double y1) {
        double dx = (x0 - x1) * 16.0;
        double dy = (y0 - y1) * 16.0;
        return Math.sqrt(dx * dx + dy * dy);
    }

    /**
     * Clamps to the property ranges and converts layers to pixels, two per layer; thickness never
     * drops below 2 px.
     */
    private static double toThicknessUnits(int layer) {
        return clamp(layer, 1, 8) * 2.0;
    }

    private static double toWidthUnits(int layer) {
        return clamp(layer, 0, 8) * 2.0;
    }

    private static double lerp(double start, double end, double progress) {
        return start + (end - start) * progress;
    }

    /**
     * Sends the original length-positive unit vector through the transform's rotation/mirror
     * without translation, then checks whether it now points against the new length-positive
     * direction.
     */
    private static boolean isLengthReversed(BlockState original, BlockState transformed, StructureTransform transform) {
        Vec3i source = CopyFoxHorizontalVariableSlopeBlock.getLengthPositive(original.m_61143_(FACE), original.m_61143_(FACING)).m_122436_();
        Vec3i transformedVector = transform.applyWithoutOffset(new BlockPos(source.m_123341_(), source.m_123342_(), source.m_123343_()));
        Vec3i target = CopyFoxHorizontalVariableSlopeBlock.getLengthPositive(transformed.m_61143_(FACE), transformed.m_61143_(FACING)).m_122436_();
        // A negative dot product means the length axis was reversed.
        return dot(transformedVector, target) < 0;
    }

    private static int dot(Vec3i a, Vec3i b) {
        return a.m_123341_() * b.m_123341_() + a.m_123342_() * b.m_123342_() + a.m_123343_() * b.m_123343_();
    }

    private static BlockState swapWidths(BlockState state) {
        int top = state.m_61143_(TOP_WIDTH);
        int bottom = state.m_61143_(BOTTOM_WIDTH);
        return state.m_61124_(TOP_WIDTH, bottom).m_61124_(BOTTOM_WIDTH, top);
    }

    /**
     * In-plane axes used to read click offsets on each face; both are perpendicular to the face,
     * and their signs set which click side maps to which facing.
     */
    private static CopyFoxHorizontalVariableSlopeBlock.FaceAxes getFaceAxes(Direction face) {
        return switch(face) {
            case DOWN -> new CopyFoxHorizontalVariableSlopeBlock.FaceAxes(Direction.EAST, Direction.NORTH);
            case UP -> new CopyFoxHorizontalVariableSlopeBlock.FaceAxes(Direction.EAST, Direction.SOUTH);
            case NORTH -> new CopyFoxHorizontalVariableSlopeBlock.FaceAxes(Direction.WEST, Direction.DOWN);
            case SOUTH -> new CopyFoxHorizontalVariableSlopeBlock.FaceAxes(Direction.EAST, Direction.DOWN);
            case WEST -> new CopyFoxHorizontalVariableSlopeBlock.FaceAxes(Direction.NORTH, Direction.DOWN);
            case EAST -> new CopyFoxHorizontalVariableSlopeBlock.FaceAxes(Direction.SOUTH, Direction.DOWN);
        };
    }

    private static double clamp(double value, double min, double max) {
        return Math.max(min, Math.min(max, value));
    }

    private static int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }

    /**
     * The part a click edits; NONE marks the absence of a target.
     */
    private enum TargetPart {
        THICKNESS,
        TOP_WIDTH,
        BOTTOM_WIDTH,
        NONE
    }

    /**
     * Box corners in model pixels (0 to 16 per block), with size helpers per axis.
     */
    public static record PieceBounds(double minX, double minY, double minZ, double maxX, double maxY, double maxZ) {
        public double sizeX() {
            return this.maxX - this.minX;
        }

        public double sizeY() {
            return this.maxY - this.minY;
        }

        public double sizeZ() {
            return this.maxZ - this.minZ;
        }
    }

    /**
     * Cache key for the canonical shape; it holds only the raw layer counts because orientation is
     * applied afterwards.
     */
    private static record BaseShapeKey(int thickness, int topWidth, int bottomWidth) {
    }

    /**
     * Cache key for a rotated shape; face and facing are stored after width-facing normalisation.
     */
    private static record RotatedShapeKey(BaseShapeKey base, Direction face, Direction facing) {
    }
}
