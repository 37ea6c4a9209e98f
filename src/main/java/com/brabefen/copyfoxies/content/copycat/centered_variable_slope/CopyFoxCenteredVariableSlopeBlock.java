/*
 * Defines a copycat block shaped as a slab centred in the block along its FACE axis. Its width,
 * measured from the side named by FACING, tapers linearly from BOTTOM_WIDTH at one end of the
 * length axis to TOP_WIDTH at the other. Each property steps in 2-unit increments of a 16-unit
 * block. Placing the block item again on an existing block grows the part under the cursor by one
 * step, and a sneak-wrench shrinks it; both resolve that part through resolveTarget and
 * propertyForTarget. Collision shapes are built once in a canonical UP/NORTH orientation, cached,
 * then rotated and cached again per orientation, while getPieceBounds gives a 16-slice layout for
 * other callers.
 */
package com.brabefen.copyfoxies.content.copycat.centered_variable_slope;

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
import com.brabefen.copyfoxies.content.copycat.common.CopyFoxShapeGeometry;
import com.brabefen.copyfoxies.content.copycat.variable_slope.CopyFoxVariableSlopeBlock;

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
import net.minecraft.world.level.pathfinder.PathComputationType;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.BooleanOp;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CopyFoxCenteredVariableSlopeBlock extends MultiStateCopycatBlock implements SpecialBlockItemRequirement {
	/**
	 * Normal of the slab plane; thickness is measured along this axis, centred on the middle of
	 * the block.
	 */
	public static final DirectionProperty FACE = DirectionProperty.create("face");
	/**
	 * Side of the block the width grows from; getShape and createSliceBounds pass it through
	 * normalizeWidthFacing before use.
	 */
	public static final DirectionProperty FACING = DirectionProperty.create("facing");
	/**
	 * Steps of 2 model units, so 1..8 covers 2..16 units; the minimum of 1 keeps the slab from
	 * having zero thickness.
	 */
	public static final IntegerProperty THICKNESS = IntegerProperty.create("thickness", 1, 8);
	/**
	 * Width at the length-positive end, in steps of 2 units; 0 lets the taper close to a point at
	 * that end.
	 */
	public static final IntegerProperty TOP_WIDTH = IntegerProperty.create("top_width", 0, 8);
	public static final IntegerProperty BOTTOM_WIDTH = IntegerProperty.create("bottom_width", 0, 8);

	/**
	 * The single storage key of this multi-state copycat; every property-based hook below answers
	 * with it.
	 */
	private static final String BODY_PROPERTY = THICKNESS.getName();
	/**
	 * Tolerance so a width landing exactly on a cell edge still fills that cell, and so a slice of
	 * width 0 is dropped.
	 */
	private static final double EPSILON = 1.0E-6;
	/**
	 * Radius, in model units, around each width vertex on a thickness face within which a click
	 * targets that width instead of thickness.
	 */
	private static final double THICKNESS_VERTEX_DISTANCE = 2.0;

	/**
	 * Filled lazily by getShape and never cleared; with 8 thickness values and 9 values for each
	 * width there are at most 8*9*9 = 648 base entries.
	 */
	private final ConcurrentMap<BaseShapeKey, VoxelShape> baseShapeCache = new ConcurrentHashMap<>();
	/**
	 * Keyed by the base key plus orientation, so each rotated shape is computed once per
	 * combination.
	 */
	private final ConcurrentMap<RotatedShapeKey, VoxelShape> rotatedShapeCache = new ConcurrentHashMap<>();

	public CopyFoxCenteredVariableSlopeBlock(BlockBehaviour.Properties properties) {
		super(properties);
		registerDefaultState(
				defaultBlockState()
						.setValue(FACE, Direction.UP)
						.setValue(FACING, Direction.NORTH)
						.setValue(THICKNESS, 1)
						.setValue(TOP_WIDTH, 1)
						.setValue(BOTTOM_WIDTH, 1)
		);
	}

	@Override
	public String defaultProperty() {
		return BODY_PROPERTY;
	}

	@Override
	public Vec3i vectorScale(BlockState state) {
		return new Vec3i(1, 1, 1);
	}

	/**
	 * getItemCount never returns less than 1, so this reduces to checking the property name.
	 */
	@Override
	public boolean partExists(BlockState state, String property) {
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
	public String getPropertyFromInteraction(BlockState state, BlockGetter level, Vec3i hitLocation, BlockPos blockPos, Direction facing, Vec3 unscaledHit) {
		return BODY_PROPERTY;
	}

	/**
	 * The block holds one part, so it sits at the origin of the 1x1x1 grid that vectorScale
	 * declares.
	 */
	@Override
	public Vec3i getVectorFromProperty(BlockState state, String property) {
		return new Vec3i(0, 0, 0);
	}

	/**
	 * When the clicked position already holds this block (canBeReplaced allowed it), the targeted
	 * part grows by one step instead of a new block being placed; at 8 the state is returned
	 * unchanged. A fresh block takes the clicked face as FACE, derives FACING from where on that
	 * face the click landed, and starts every part at 1.
	 */
	@Nullable
	@Override
	public BlockState getStateForPlacement(BlockPlaceContext context) {
		BlockState stateForPlacement = super.getStateForPlacement(context);
		if (stateForPlacement == null)
			return null;

		BlockPos pos = context.getClickedPos();
		BlockState current = context.getLevel().getBlockState(pos);
		if (current.is(this)) {
			TargetPart target = resolveTarget(current, context.getClickedFace(), context.getClickLocation(), context.getClickedPos());
			IntegerProperty property = propertyForTarget(target);
			if (property == null)
				return current;

			if (current.getValue(property) < 8)
				return current.setValue(property, current.getValue(property) + 1);

			return current;
		}

		Direction face = context.getClickedFace();
		Direction facing = chooseWidthFacingFromClick(context, face);
		return stateForPlacement
				.setValue(FACE, face)
				.setValue(FACING, facing)
				.setValue(THICKNESS, 1)
				.setValue(TOP_WIDTH, 1)
				.setValue(BOTTOM_WIDTH, 1);
	}

	/**
	 * Only this block's own item may merge into it; the target is resolved the same way
	 * getStateForPlacement resolves it, so both agree on which part grows.
	 */
	@Override
	public boolean canBeReplaced(@NotNull BlockState state, BlockPlaceContext context) {
		if (!context.getItemInHand().is(asItem()))
			return false;

		TargetPart target = resolveTarget(state, context.getClickedFace(), context.getClickLocation(), context.getClickedPos());
		return propertyForTarget(target) != null;
	}

	/**
	 * Shrinks the targeted part by one step. Thickness bottoms out at 1 and widths at 0. At that
	 * floor, thickness defers to the superclass handler, and a width defers only once both widths
	 * are 0; otherwise the result is PASS. A decrement that leaves both widths at 0 also defers
	 * instead of storing that state. Example: with top 1 and bottom 0, wrenching the top end gives
	 * top 0, both widths are cleared, so the superclass handles it.
	 */
	@Override
	public InteractionResult onSneakWrenched(BlockState state, UseOnContext context) {
		TargetPart targetPart = resolveTarget(state, context.getClickedFace(), context.getClickLocation(), context.getClickedPos());
		IntegerProperty target = propertyForTarget(targetPart);
		if (target == null)
			return InteractionResult.PASS;

		int minValue = target == THICKNESS ? 1 : 0;
		int current = state.getValue(target);
		if (current <= minValue) {
			if (target == THICKNESS)
				return super.onSneakWrenched(state, context);
			return areWidthsCleared(state) ? super.onSneakWrenched(state, context) : InteractionResult.PASS;
		}

		BlockState updatedState = state.setValue(target, current - 1);
		if (target != THICKNESS && areWidthsCleared(updatedState))
			return super.onSneakWrenched(state, context);

		Level world = context.getLevel();
		BlockPos pos = context.getClickedPos();
		// The new state is written only on the server, but SUCCESS is returned on both sides so
		// the client also treats the click as handled.
		if (world instanceof ServerLevel) {
			BlockPos up = pos.relative(Direction.UP);
			world.setBlockAndUpdate(pos, updatedState.updateShape(Direction.UP, world.getBlockState(up), world, pos, up));
			IWrenchable.playRemoveSound(world, pos);
		}
		return InteractionResult.SUCCESS;
	}

	@Override
	public ItemRequirement getRequiredItems(BlockState state, BlockEntity blockEntity) {
		return new ItemRequirement(ItemRequirement.ItemUseType.CONSUME, new ItemStack(asItem()));
	}

	/**
	 * Rotates face and facing with the structure. If the new length-positive direction points
	 * against where the transform carried the old one, the taper would run backwards. Top and
	 * bottom widths are then swapped so the narrow end stays at the same place in the world.
	 */
	@Override
	public BlockState transform(BlockState state, StructureTransform transform) {
		Direction face = BlockUtils.transformFacing(transform, state.getValue(FACE));
		Direction facing = BlockUtils.transformFacing(transform, state.getValue(FACING));
		facing = CopyFoxVariableSlopeBlock.normalizeWidthFacing(face, facing);

		BlockState transformed = state
				.setValue(FACE, face)
				.setValue(FACING, facing);

		return isLengthReversed(state, transformed, transform)
				? swapWidths(transformed)
				: transformed;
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
		return CopyFoxBlockEntities.COPYFOX_CENTERED_VARIABLE_SLOPE.get();
	}

	@Override
	protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
		super.createBlockStateDefinition(builder.add(FACE, FACING, THICKNESS, TOP_WIDTH, BOTTOM_WIDTH));
	}

	/**
	 * The three sizes select a canonical shape built for face UP and facing NORTH, which is
	 * returned directly for that orientation. Any other orientation is rotated with the
	 * length-positive direction as X, face as Y and the opposite of facing as Z. The rotated key
	 * embeds the base key, so the base captured by the lambda always matches its entry.
	 */
	@NotNull
	@Override
	public VoxelShape getShape(@NotNull BlockState state, @NotNull BlockGetter level, @NotNull BlockPos pos, @NotNull CollisionContext context) {
		BaseShapeKey baseKey = new BaseShapeKey(
				state.getValue(THICKNESS),
				state.getValue(TOP_WIDTH),
				state.getValue(BOTTOM_WIDTH)
		);
		VoxelShape base = baseShapeCache.computeIfAbsent(baseKey, this::buildCanonicalApproxShape);

		Direction face = state.getValue(FACE);
		Direction facing = CopyFoxVariableSlopeBlock.normalizeWidthFacing(face, state.getValue(FACING));
		if (face == Direction.UP && facing == Direction.NORTH)
			return base;

		RotatedShapeKey rotatedKey = new RotatedShapeKey(baseKey, face, facing);
		return rotatedShapeCache.computeIfAbsent(rotatedKey, key -> {
			Direction axisX = CopyFoxVariableSlopeBlock.getLengthPositive(key.face(), key.facing());
			Direction axisY = key.face();
			Direction axisZ = key.facing().getOpposite();
			return CopyFoxShapeGeometry.rotateShape(base, axisX, axisY, axisZ);
		});
	}

	/**
	 * Answers empty for any property other than the storage key, since no other part exists.
	 */
	@Override
	public VoxelShape getPartialFaceShape(BlockGetter level, BlockState state, String property, Direction face) {
		if (!partExists(state, property))
			return Shapes.empty();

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
	 * Splits the length into 16 one-unit slices, each as wide as the larger of the widths at its
	 * two ends, so the stepped outline never cuts inside the sloped edge. Example: bottom 2 and
	 * top 6 give 4 and 12 units; slice 0 spans widths 4 to 4.5 and gets 4.5, and slice 15 gets 12.
	 * Slices whose width is within EPSILON of 0 are skipped, so the list can hold fewer than 16
	 * pieces.
	 */
	public static List<PieceBounds> getPieceBounds(BlockState state) {
		double thickness = toThicknessUnits(state.getValue(THICKNESS));
		double topWidth = toWidthUnits(state.getValue(TOP_WIDTH));
		double bottomWidth = toWidthUnits(state.getValue(BOTTOM_WIDTH));

		List<PieceBounds> pieces = new ArrayList<>(16);
		for (int i = 0; i < 16; i++) {
			double start = i;
			double end = i + 1;
			double widthStart = lerp(bottomWidth, topWidth, start / 16.0);
			double widthEnd = lerp(bottomWidth, topWidth, end / 16.0);
			double width = clamp(Math.max(widthStart, widthEnd), 0.0, 16.0);
			if (width <= EPSILON)
				continue;

			pieces.add(createSliceBounds(state, start, end, width, thickness));
		}
		return pieces;
	}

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
	 * Builds the UP/NORTH shape from a 16x16 grid indexed [z][x], with x along the length and z
	 * along the width from the north side, matching the layout createSliceBounds gives for that
	 * orientation. Each column fills the cells whose index is below the slice width; for example,
	 * width 4.5 fills z 0..4. CopyFoxShapeGeometry turns the grid into rectangles, and each
	 * rectangle becomes a box spanning the centred thickness.
	 */
	private VoxelShape buildCanonicalApproxShape(BaseShapeKey key) {
		double thickness = toThicknessUnits(key.thickness());
		double topWidth = toWidthUnits(key.topWidth());
		double bottomWidth = toWidthUnits(key.bottomWidth());

		boolean[][] mask = new boolean[16][16];
		for (int x = 0; x < 16; x++) {
			double l0 = x / 16.0;
			double l1 = (x + 1.0) / 16.0;
			double width = clamp(
					Math.max(lerp(bottomWidth, topWidth, l0), lerp(bottomWidth, topWidth, l1)),
					0.0,
					16.0
			);
			for (int z = 0; z < 16; z++)
				mask[z][x] = z < width - EPSILON;
		}

		List<CopyFoxShapeGeometry.CellRect> rects = CopyFoxShapeGeometry.fitUpToTwoRectangles(mask);
		List<CopyFoxShapeGeometry.Box16> boxes = new ArrayList<>(2);
		// Centred on 8: thickness 3 gives 6 units, so the slab runs from 5 to 11.
		double minY = Math.max(0.0, 8.0 - thickness / 2.0);
		double maxY = Math.min(16.0, 8.0 + thickness / 2.0);
		for (CopyFoxShapeGeometry.CellRect rect : rects)
			boxes.add(new CopyFoxShapeGeometry.Box16(rect.minX(), minY, rect.minY(), rect.maxX(), maxY, rect.maxY()));

		return CopyFoxShapeGeometry.boxesToShape(boxes);
	}

	/**
	 * Places one slice in block space. Thickness always spans the FACE axis around 8. Of the two
	 * remaining axes, the one along facing holds the width, anchored at 0 when facing is the
	 * negative direction and at 16 otherwise, and the other carries the slice's start and end.
	 * Example: face UP, facing SOUTH and width 5 give Z from 11 to 16.
	 */
	private static PieceBounds createSliceBounds(BlockState state, double start, double end, double width, double thickness) {
		Direction face = state.getValue(FACE);
		Direction facing = CopyFoxVariableSlopeBlock.normalizeWidthFacing(face, state.getValue(FACING));
		double minThickness = 8.0 - thickness / 2.0;
		double maxThickness = 8.0 + thickness / 2.0;

		double minX;
		double minY;
		double minZ;
		double maxX;
		double maxY;
		double maxZ;

		switch (face.getAxis()) {
			case Y -> {
				minY = minThickness;
				maxY = maxThickness;
				if (facing.getAxis() == Direction.Axis.Z) {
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
			}
			case X -> {
				minX = minThickness;
				maxX = maxThickness;
				if (facing.getAxis() == Direction.Axis.Y) {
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
			}
			case Z -> {
				minZ = minThickness;
				maxZ = maxThickness;
				if (facing.getAxis() == Direction.Axis.Y) {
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
			}
			default -> {
				minX = minY = minZ = maxX = maxY = maxZ = 0.0;
			}
		}

		return new PieceBounds(minX, minY, minZ, maxX, maxY, maxZ);
	}

	/**
	 * Widths of 0 count as 1, so every part contributes at least one. Example: thickness 3, top 6
	 * and bottom 2 give 3 + 6 + 2 - 2 = 9, and the default 1/1/1 gives 1.
	 */
	private static int getItemCount(BlockState state) {
		int top = Math.max(1, state.getValue(TOP_WIDTH));
		int bottom = Math.max(1, state.getValue(BOTTOM_WIDTH));
		return Math.max(1, state.getValue(THICKNESS) + top + bottom - 2);
	}

	private static boolean areWidthsCleared(BlockState state) {
		return state.getValue(TOP_WIDTH) <= 0 && state.getValue(BOTTOM_WIDTH) <= 0;
	}

	/**
	 * Picks the width side from the click's offset from the face centre along the face's two
	 * in-plane axes: the larger offset wins and its sign picks the direction. Example: du = 0.3
	 * and dv = -0.1 give axes.u(), while du = 0.1 and dv = -0.3 give the opposite of axes.v().
	 */
	private static Direction chooseWidthFacingFromClick(BlockPlaceContext context, Direction face) {
		CopyFoxVariableSlopeBlock.FaceAxes axes = getFaceAxes(face);
		BlockPos pos = context.getClickedPos();
		Vec3 click = context.getClickLocation();
		double du = CopyFoxVariableSlopeBlock.componentAlong(click, pos, axes.u()) - 0.5;
		double dv = CopyFoxVariableSlopeBlock.componentAlong(click, pos, axes.v()) - 0.5;

		// Click exactly at the face centre: fall back to the look direction
		if (Math.abs(du) < EPSILON && Math.abs(dv) < EPSILON) {
			Direction fallback = context.getNearestLookingDirection();
			// A look direction along the face normal does not lie in the face plane, so u is used
			// instead.
			if (fallback.getAxis() == face.getAxis())
				return axes.u();
			return CopyFoxVariableSlopeBlock.normalizeWidthFacing(face, fallback);
		}

		if (Math.abs(du) >= Math.abs(dv))
			return du >= 0 ? axes.u() : axes.u().getOpposite();
		return dv >= 0 ? axes.v() : axes.v().getOpposite();
	}

	/**
	 * Clicks on the slab's two broad faces go through vertex picking. Clicks on any side face
	 * choose by position along the length, with the half nearer the length-positive end meaning
	 * the top width. Example: progress 0.7 targets TOP_WIDTH and 0.3 targets BOTTOM_WIDTH.
	 */
	private static TargetPart resolveTarget(BlockState state, Direction clickedFace, Vec3 clickLocation, BlockPos pos) {
		Direction face = state.getValue(FACE);
		Direction widthFacing = CopyFoxVariableSlopeBlock.normalizeWidthFacing(face, state.getValue(FACING));
		Direction lengthPositive = CopyFoxVariableSlopeBlock.getLengthPositive(face, widthFacing);

		if (isThicknessFace(clickedFace, face))
			return targetOnThicknessFace(state, clickLocation, pos, lengthPositive, widthFacing);

		double progress = clamp(CopyFoxVariableSlopeBlock.componentAlong(clickLocation, pos, lengthPositive), 0.0, 1.0);
		return progress >= 0.5 ? TargetPart.TOP_WIDTH : TargetPart.BOTTOM_WIDTH;
	}

	private static IntegerProperty propertyForTarget(TargetPart target) {
		return switch (target) {
			case THICKNESS -> THICKNESS;
			case TOP_WIDTH -> TOP_WIDTH;
			case BOTTOM_WIDTH -> BOTTOM_WIDTH;
			case NONE -> null;
		};
	}

	private static boolean isThicknessFace(Direction clickedFace, Direction face) {
		return clickedFace == face || clickedFace == face.getOpposite();
	}

	// Clicks near a width vertex pick that width, anything further away picks thickness
	private static TargetPart targetOnThicknessFace(BlockState state, Vec3 clickLocation, BlockPos pos, Direction lengthPositive, Direction widthFacing) {
		// The vertices sit at length 0 and 1, at a width fraction of width/8, and distances are
		// measured in 16ths of a block. Example: bottom width 4 puts the bottom vertex at (0,
		// 0.5). A click at l 0.05, w 0.5 is 0.8 units away, under 2, so it picks BOTTOM_WIDTH; a
		// click at the centre is far from both vertices and picks THICKNESS.
		double l = clamp(CopyFoxVariableSlopeBlock.componentAlong(clickLocation, pos, lengthPositive), 0.0, 1.0);
		double w = clamp(CopyFoxVariableSlopeBlock.componentAlong(clickLocation, pos, widthFacing.getOpposite()), 0.0, 1.0);

		double bottomWidth = clamp(state.getValue(BOTTOM_WIDTH), 0, 8) / 8.0;
		double topWidth = clamp(state.getValue(TOP_WIDTH), 0, 8) / 8.0;

		double distBottom = distanceInModelUnits(l, w, 0.0, bottomWidth);
		double distTop = distanceInModelUnits(l, w, 1.0, topWidth);

		if (distBottom >= THICKNESS_VERTEX_DISTANCE && distTop >= THICKNESS_VERTEX_DISTANCE)
			return TargetPart.THICKNESS;

		// When both distances are equal, the top width wins.
		return distTop <= distBottom ? TargetPart.TOP_WIDTH : TargetPart.BOTTOM_WIDTH;
	}

	private static double distanceInModelUnits(double x0, double y0, double x1, double y1) {
		double dx = (x0 - x1) * 16.0;
		double dy = (y0 - y1) * 16.0;
		return Math.sqrt(dx * dx + dy * dy);
	}

	/**
	 * Out-of-range values are clamped to the ends; layer 3 gives 6 units.
	 */
	private static double toThicknessUnits(int layer) {
		return clamp(layer, 1, 8) * 2.0;
	}

	/**
	 * Layer 0 gives 0 units and 8 gives the full 16.
	 */
	private static double toWidthUnits(int layer) {
		return clamp(layer, 0, 8) * 2.0;
	}

	/**
	 * Progress 0 yields start and 1 yields end; for example, lerp(4, 12, 0.5) = 8.
	 */
	private static double lerp(double start, double end, double progress) {
		return start + (end - start) * progress;
	}

	/**
	 * Carries the old length-positive vector through the transform and compares it with the new
	 * one; a negative dot product means they point opposite ways.
	 */
	private static boolean isLengthReversed(BlockState original, BlockState transformed, StructureTransform transform) {
		Vec3i source = CopyFoxVariableSlopeBlock.getLengthPositive(original.getValue(FACE), original.getValue(FACING)).getNormal();
		Vec3i transformedVector = transform.applyWithoutOffset(new BlockPos(source.getX(), source.getY(), source.getZ()));
		Vec3i target = CopyFoxVariableSlopeBlock.getLengthPositive(transformed.getValue(FACE), transformed.getValue(FACING)).getNormal();
		return dot(transformedVector, target) < 0;
	}

	private static int dot(Vec3i a, Vec3i b) {
		return a.getX() * b.getX() + a.getY() * b.getY() + a.getZ() * b.getZ();
	}

	/**
	 * Example: top 6 and bottom 2 become top 2 and bottom 6.
	 */
	private static BlockState swapWidths(BlockState state) {
		int top = state.getValue(TOP_WIDTH);
		int bottom = state.getValue(BOTTOM_WIDTH);
		return state.setValue(TOP_WIDTH, bottom).setValue(BOTTOM_WIDTH, top);
	}

	/**
	 * Two in-plane directions for each face, used as u and v when choosing facing at placement.
	 */
	private static CopyFoxVariableSlopeBlock.FaceAxes getFaceAxes(Direction face) {
		return switch (face) {
			case UP -> new CopyFoxVariableSlopeBlock.FaceAxes(Direction.EAST, Direction.SOUTH);
			case DOWN -> new CopyFoxVariableSlopeBlock.FaceAxes(Direction.EAST, Direction.NORTH);
			case NORTH -> new CopyFoxVariableSlopeBlock.FaceAxes(Direction.WEST, Direction.DOWN);
			case SOUTH -> new CopyFoxVariableSlopeBlock.FaceAxes(Direction.EAST, Direction.DOWN);
			case WEST -> new CopyFoxVariableSlopeBlock.FaceAxes(Direction.NORTH, Direction.DOWN);
			case EAST -> new CopyFoxVariableSlopeBlock.FaceAxes(Direction.SOUTH, Direction.DOWN);
		};
	}

	private static double clamp(double value, double min, double max) {
		return Math.max(min, Math.min(max, value));
	}

	private static int clamp(int value, int min, int max) {
		return Math.max(min, Math.min(max, value));
	}

	/**
	 * NONE maps to no property, which callers treat as nothing to grow or shrink.
	 */
	private enum TargetPart {
		THICKNESS,
		TOP_WIDTH,
		BOTTOM_WIDTH,
		NONE
	}

	private record BaseShapeKey(int thickness, int topWidth, int bottomWidth) {
	}

	private record RotatedShapeKey(BaseShapeKey base, Direction face, Direction facing) {
	}

	/**
	 * Coordinates are in the block's 16-unit model space, as Block.box takes them.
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
}
