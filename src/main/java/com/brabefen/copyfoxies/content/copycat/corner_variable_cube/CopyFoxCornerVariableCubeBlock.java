/*
 * Defines a copycat block that holds one box anchored to a corner of the cell, sized in two-pixel
 * layers from one to eight along each axis. Three boolean properties pick the corner on each axis,
 * and three integer properties hold the layer counts. Placing the block sets the corner from the
 * click point, placing the same item again grows the axis of the clicked face, and sneak-wrenching
 * shrinks that axis. getPieceBounds turns a state into pixel bounds used by the part boxes and by
 * structure transforms, while getShape caches a shape anchored at the origin for each layer triple
 * and a rotated variant for each corner. All copied material lives in a single storage slot.
 */
package com.brabefen.copyfoxies.content.copycat.corner_variable_cube;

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
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.pathfinder.PathComputationType;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.BooleanOp;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.NotNull;

public class CopyFoxCornerVariableCubeBlock
    extends MultiStateCopycatBlock
    implements SpecialBlockItemRequirement, CopyFoxBoxParts {

    /**
     * When true, the piece sits against the high side (coordinate 16) of that axis instead of the
     * low side (0).
     */
    public static final BooleanProperty CORNER_X_POS = BooleanProperty.create("corner_x_pos");
    public static final BooleanProperty CORNER_Y_POS = BooleanProperty.create("corner_y_pos");
    public static final BooleanProperty CORNER_Z_POS = BooleanProperty.create("corner_z_pos");

    /**
     * Each layer is two pixels thick, so 1 gives a 2-pixel slab and 8 spans the full 16 pixels.
     */
    public static final IntegerProperty X_LAYERS = IntegerProperty.create("x_layers", 1, 8);
    public static final IntegerProperty Y_LAYERS = IntegerProperty.create("y_layers", 1, 8);
    public static final IntegerProperty Z_LAYERS = IntegerProperty.create("z_layers", 1, 8);

    /**
     * The one storage slot key borrows the name of X_LAYERS, and every slot query below answers
     * with it.
     */
    private static final String BODY_PROPERTY = X_LAYERS.getName();
    /**
     * Base shapes are keyed by layer triple, so there are at most 8*8*8 = 512 entries; oriented
     * shapes add up to 512*7 = 3584, because the all-low corner never gets an entry.
     */
    private final ConcurrentMap<BaseShapeKey, VoxelShape> baseShapeCache = new ConcurrentHashMap<>();
    private final ConcurrentMap<OrientedShapeKey, VoxelShape> orientedShapeCache = new ConcurrentHashMap<>();

    public CopyFoxCornerVariableCubeBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // The default is the smallest piece, a 2x2x2-pixel cube in the low corner of all three
        // axes.
        registerDefaultState(defaultBlockState()
                .setValue(CORNER_X_POS, false)
                .setValue(CORNER_Y_POS, false)
                .setValue(CORNER_Z_POS, false)
                .setValue(X_LAYERS, 1)
                .setValue(Y_LAYERS, 1)
                .setValue(Z_LAYERS, 1));
    }

    @Override
    public List<AABB> boxesFor(BlockState state, String slot) {
        // The slot name is ignored: every slot gets the same single box from the current bounds.
        return List.of(getPieceBounds(state).blockBounds());
    }

    @Override
    public String defaultProperty() {
        return BODY_PROPERTY;
    }

    @Override
    public Vec3i vectorScale(BlockState state) {
        // A single slot occupying one grid cell at the origin, which matches
        // getVectorFromProperty.
        return new Vec3i(1, 1, 1);
    }

    @Override
    public boolean partExists(BlockState state, String property) {
        // Every layer count is at least 1, so the item count is at least 1 + 1 + 1 - 2 = 1 and
        // this is true whenever the body slot is asked about.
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

    @Override
    public Vec3i getVectorFromProperty(BlockState state, String property) {
        return new Vec3i(0, 0, 0);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        BlockState stateForPlacement = super.getStateForPlacement(context);
        // A refusal from the parent placement logic passes straight through.
        if (stateForPlacement == null) {
            return null;
        }

        BlockPos pos = context.getClickedPos();
        BlockState state = context.getLevel().getBlockState(pos);
        // Reached when canBeReplaced let the same item click into an existing piece, so the click
        // grows that piece instead of creating a new block.
        if (state.is(this)) {
            IntegerProperty target = targetFromFace(context.getClickedFace());
            // At 8 layers the axis is already full and the state comes back unchanged.
            if (state.getValue(target) < 8) {
                return state.setValue(target, state.getValue(target) + 1);
            }
            return state;
        }

        // Each axis becomes positive when the click lies in the upper half of the block; a click
        // at local (0.7, 0.2, 0.9) gives corner flags true, false, true.
        Vec3 click = context.getClickLocation();
        return stateForPlacement
                .setValue(CORNER_X_POS, axisOffset(click, pos, Direction.Axis.X) >= .5)
                .setValue(CORNER_Y_POS, axisOffset(click, pos, Direction.Axis.Y) >= .5)
                .setValue(CORNER_Z_POS, axisOffset(click, pos, Direction.Axis.Z) >= .5)
                .setValue(X_LAYERS, 1)
                .setValue(Y_LAYERS, 1)
                .setValue(Z_LAYERS, 1);
    }

    @Override
    public boolean canBeReplaced(@NotNull BlockState state, BlockPlaceContext context) {
        ItemStack itemstack = context.getItemInHand();
        // Only this block's own item may merge into it; any other item is refused so it cannot
        // replace the piece.
        if (!itemstack.is(this.asItem())) {
            return false;
        }

        IntegerProperty target = targetFromFace(context.getClickedFace());
        // Clicking a face on an axis already at 8 layers refuses the merge, so the item is placed
        // elsewhere.
        return state.getValue(target) < 8;
    }

    @Override
    public InteractionResult onSneakWrenched(BlockState state, UseOnContext context) {
        IntegerProperty target = targetFromFace(context.getClickedFace());
        int value = state.getValue(target);

        // With the clicked axis at its minimum, the whole block is handed to the parent wrench
        // logic only when it holds just the base piece; otherwise another axis still has extra
        // layers and nothing happens.
        if (value <= 1) {
            return getItemCount(state) <= 1
                    ? super.onSneakWrenched(state, context)
                    : InteractionResult.PASS;
        }

        // Example: Y_LAYERS 3, wrenching the top face gives 2, trimming two pixels from the
        // height.
        BlockState updatedState = state.setValue(target, value - 1);
        Level world = context.getLevel();
        BlockPos pos = context.getClickedPos();

        // The world changes only on the server, but both sides report SUCCESS so the client shows
        // the interaction.
        if (world instanceof ServerLevel) {
            BlockPos up = pos.relative(Direction.UP);
            // The new state is first updated against the block above and then written with
            // neighbour updates.
            world.setBlockAndUpdate(pos, updatedState.updateShape(Direction.UP, world.getBlockState(up), world, pos, up));
            IWrenchable.playRemoveSound(world, pos);
        }

        return InteractionResult.SUCCESS;
    }

    @Override
    public ItemRequirement getRequiredItems(BlockState state, BlockEntity blockEntity) {
        // A schematic asks for exactly one item whatever the layer counts are.
        return new ItemRequirement(ItemRequirement.ItemUseType.CONSUME, new ItemStack(this.asItem()));
    }

    @Override
    public BlockState transform(BlockState state, StructureTransform transform) {
        // Example: bounds 10..16 on X that map to 0..6 after the transform give CORNER_X_POS false
        // and X_LAYERS 3.
        PieceBounds transformedBounds = transformBounds(getPieceBounds(state), transform);

        return state
                .setValue(CORNER_X_POS, isPositiveCorner(transformedBounds.minX(), transformedBounds.maxX()))
                .setValue(CORNER_Y_POS, isPositiveCorner(transformedBounds.minY(), transformedBounds.maxY()))
                .setValue(CORNER_Z_POS, isPositiveCorner(transformedBounds.minZ(), transformedBounds.maxZ()))
                .setValue(X_LAYERS, toLayerCount(transformedBounds.sizeX()))
                .setValue(Y_LAYERS, toLayerCount(transformedBounds.sizeY()))
                .setValue(Z_LAYERS, toLayerCount(transformedBounds.sizeZ()));
    }

    @Override
    public void transformStorage(BlockState state, IMultiStateCopycatBlockEntity be, StructureTransform transform) {
    }

    @Override
    public boolean isPathfindable(@NotNull BlockState state, @NotNull PathComputationType type) {
        // Mobs never path through this block, whatever its size.
        return false;
    }

    @Override
    public BlockEntityType<? extends MultiStateCopycatBlockEntity> getBlockEntityType() {
        return CopyFoxBlockEntities.COPYFOX_CORNER_VARIABLE_CUBE.get();
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        super.createBlockStateDefinition(builder.add(
                CORNER_X_POS,
                CORNER_Y_POS,
                CORNER_Z_POS,
                X_LAYERS,
                Y_LAYERS,
                Z_LAYERS));
    }

    @NotNull
    @Override
    public VoxelShape getShape(@NotNull BlockState state, @NotNull BlockGetter level, @NotNull BlockPos pos, @NotNull CollisionContext context) {
        // The cache is keyed on layer counts alone, so every corner with the same size shares one
        // base shape.
        BaseShapeKey baseKey = new BaseShapeKey(
                state.getValue(X_LAYERS),
                state.getValue(Y_LAYERS),
                state.getValue(Z_LAYERS));
        VoxelShape base = baseShapeCache.computeIfAbsent(baseKey, this::buildCanonicalBaseShape);
        OrientedShapeKey orientedKey = new OrientedShapeKey(
                baseKey,
                state.getValue(CORNER_X_POS),
                state.getValue(CORNER_Y_POS),
                state.getValue(CORNER_Z_POS));
        // The all-low corner matches the canonical orientation, so the base shape is returned
        // directly and no oriented entry is stored.
        if (!orientedKey.xPos() && !orientedKey.yPos() && !orientedKey.zPos()) {
            return base;
        }
        // Each positive flag selects the opposite direction on its axis for rotateShape, and the
        // result is cached per full key.
        return orientedShapeCache.computeIfAbsent(orientedKey, key ->
                CopyFoxShapeGeometry.rotateShape(
                        base,
                        key.xPos() ? Direction.WEST : Direction.EAST,
                        key.yPos() ? Direction.DOWN : Direction.UP,
                        key.zPos() ? Direction.NORTH : Direction.SOUTH));
    }

    @Override
    public VoxelShape getPartialFaceShape(BlockGetter level, BlockState state, String property, Direction face) {
        // Faces of a slot with no item contribute no partial face shape.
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

    public static PieceBounds getPieceBounds(BlockState state) {
        // Sizes are in pixels; X_LAYERS 3 with CORNER_X_POS true gives size 6, min 10 and max 16.
        double sizeX = state.getValue(X_LAYERS) * 2.0;
        double sizeY = state.getValue(Y_LAYERS) * 2.0;
        double sizeZ = state.getValue(Z_LAYERS) * 2.0;

        double minX = state.getValue(CORNER_X_POS) ? 16.0 - sizeX : 0.0;
        double minY = state.getValue(CORNER_Y_POS) ? 16.0 - sizeY : 0.0;
        double minZ = state.getValue(CORNER_Z_POS) ? 16.0 - sizeZ : 0.0;

        double maxX = state.getValue(CORNER_X_POS) ? 16.0 : sizeX;
        double maxY = state.getValue(CORNER_Y_POS) ? 16.0 : sizeY;
        double maxZ = state.getValue(CORNER_Z_POS) ? 16.0 : sizeZ;

        return new PieceBounds(minX, minY, minZ, maxX, maxY, maxZ);
    }

    private static VoxelShape calculateShape(BlockState state) {
        PieceBounds bounds = getPieceBounds(state);

        return Shapes.joinUnoptimized(
                Shapes.empty(),
                box(bounds.minX(), bounds.minY(), bounds.minZ(), bounds.maxX(), bounds.maxY(), bounds.maxZ()),
                BooleanOp.OR
        ).optimize();
    }

    private VoxelShape buildCanonicalBaseShape(BaseShapeKey key) {
        // The box always starts at the origin; getShape moves it to the chosen corner afterwards.
        double sx = key.xLayers() * 2.0;
        double sy = key.yLayers() * 2.0;
        double sz = key.zLayers() * 2.0;
        return CopyFoxShapeGeometry.boxesToShape(List.of(
                new CopyFoxShapeGeometry.Box16(0.0, 0.0, 0.0, sx, sy, sz)));
    }

    private static IntegerProperty targetFromFace(Direction face) {
        // Both faces on an axis select the same property, so clicking east or west both change
        // X_LAYERS.
        return switch (face.getAxis()) {
            case X -> X_LAYERS;
            case Y -> Y_LAYERS;
            case Z -> Z_LAYERS;
        };
    }

    // One item for the base piece plus one per extra layer along each axis
    private static int getItemCount(BlockState state) {
        // With all three counts at 1 this gives 1, and each extra layer on any axis adds one.
        return state.getValue(X_LAYERS) + state.getValue(Y_LAYERS) + state.getValue(Z_LAYERS) - 2;
    }

    /**
     * The fractional position of the click inside the block along one axis, 0 to 1 for clicks on
     * the block.
     */
    private static double axisOffset(Vec3 click, BlockPos pos, Direction.Axis axis) {
        return switch (axis) {
            case X -> click.x - pos.getX();
            case Y -> click.y - pos.getY();
            case Z -> click.z - pos.getZ();
        };
    }

    private static PieceBounds transformBounds(PieceBounds bounds, StructureTransform transform) {
        // The infinities make the first transformed corner set every min and max.
        double minX = Double.POSITIVE_INFINITY;
        double minY = Double.POSITIVE_INFINITY;
        double minZ = Double.POSITIVE_INFINITY;
        double maxX = Double.NEGATIVE_INFINITY;
        double maxY = Double.NEGATIVE_INFINITY;
        double maxZ = Double.NEGATIVE_INFINITY;

        // Pixel bounds become block units before the transform and return to pixels afterwards.
        double[] xs = {bounds.minX() / 16.0, bounds.maxX() / 16.0};
        double[] ys = {bounds.minY() / 16.0, bounds.maxY() / 16.0};
        double[] zs = {bounds.minZ() / 16.0, bounds.maxZ() / 16.0};

        // All eight corners of the box are transformed and their per-axis min and max form the new
        // axis-aligned bounds.
        for (double x : xs) {
            for (double y : ys) {
                for (double z : zs) {
                    Vec3 transformed = transform.applyWithoutOffset(new Vec3(x, y, z));
                    minX = Math.min(minX, transformed.x * 16.0);
                    minY = Math.min(minY, transformed.y * 16.0);
                    minZ = Math.min(minZ, transformed.z * 16.0);
                    maxX = Math.max(maxX, transformed.x * 16.0);
                    maxY = Math.max(maxY, transformed.y * 16.0);
                    maxZ = Math.max(maxZ, transformed.z * 16.0);
                }
            }
        }

        // Results outside the block are clamped into 0..16 pixels.
        return new PieceBounds(
                clampPixels(minX),
                clampPixels(minY),
                clampPixels(minZ),
                clampPixels(maxX),
                clampPixels(maxY),
                clampPixels(maxZ));
    }

    private static boolean isPositiveCorner(double min, double max) {
        // A box starting above 0 must touch the high side; bounds 12..16 give true, while 0..4 and
        // a full 0..16 span both give false.
        if (min > 0.0001) {
            return true;
        }
        if (max < 16.0 - 0.0001) {
            return false;
        }
        return false;
    }

    private static int toLayerCount(double size) {
        // Example: a size of 6 pixels rounds to 3 layers; sizes below 1 or above 17 are held at 1
        // and 8.
        return Math.max(1, Math.min(8, (int) Math.round(size / 2.0)));
    }

    private static double clampPixels(double value) {
        return Math.max(0.0, Math.min(16.0, value));
    }

    /**
     * Bounds in pixels, 0 to 16 on each axis, with sizes taken as max minus min.
     */
    public record PieceBounds(double minX, double minY, double minZ, double maxX, double maxY, double maxZ)
            implements Bounds16 {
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
     * Identifies one unrotated shape by its three layer counts.
     */
    private record BaseShapeKey(int xLayers, int yLayers, int zLayers) {
    }

    /**
     * Adds the corner flags to a base key, picking one rotated shape.
     */
    private record OrientedShapeKey(BaseShapeKey base, boolean xPos, boolean yPos, boolean zPos) {
    }

}
