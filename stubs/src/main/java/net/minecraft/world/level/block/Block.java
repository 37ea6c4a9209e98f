// Stand-in for Minecraft's Block: a block type with its state definition and default state.
package net.minecraft.world.level.block;

import com.google.common.collect.ImmutableMap;

import java.util.function.Function;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.shapes.BooleanOp;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public class Block extends BlockBehaviour implements ItemLike {
    public static final int UPDATE_ALL = 3;

    protected final StateDefinition<Block, BlockState> stateDefinition;
    private BlockState defaultBlockState;
    private Item item;

    public Block(Properties properties) {
        super(properties);
        StateDefinition.Builder<Block, BlockState> builder = new StateDefinition.Builder<>(this);
        createBlockStateDefinition(builder);
        stateDefinition = builder.create(Block::defaultBlockState, BlockState::new);
        registerDefaultState(stateDefinition.any());
    }

    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {}

    protected final void registerDefaultState(BlockState state) { defaultBlockState = state; }
    public final BlockState defaultBlockState() { return defaultBlockState; }
    public StateDefinition<Block, BlockState> getStateDefinition() { return stateDefinition; }

    public BlockState getStateForPlacement(BlockPlaceContext context) { return defaultBlockState(); }

    public void setPlacedBy(Level level, BlockPos pos, BlockState state, LivingEntity placer, ItemStack stack) {}

    /** Drops a stack as an item entity at the block's centre (only on the server). */
    public static void popResource(Level level, BlockPos pos, ItemStack stack) {
        // The game also checks the block-drops game rule and moves the drop by a small random
        // offset; here it always lands exactly at the centre.
        if (level.isClientSide || stack.isEmpty()) return;
        level.addFreshEntity(new net.minecraft.world.entity.item.ItemEntity(level, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, stack));
    }

    public static VoxelShape box(double x1, double y1, double z1, double x2, double y2, double z2) {
        return Shapes.box(x1 / 16.0, y1 / 16.0, z1 / 16.0, x2 / 16.0, y2 / 16.0, z2 / 16.0);
    }

    /**
     * Whether a block's face is drawn: not when the block skips rendering against its neighbour there, nor when an
     * occluding neighbour's shape covers the whole side that touches the face.
     */
    public static boolean shouldRenderFace(BlockState state, BlockGetter level, BlockPos pos, Direction face, BlockPos neighborPos) {
        // Only the neighbour's shape is tested, against a full side of the unit cube, while the
        // game compares this block's own face occlusion shape with the neighbour's and caches the
        // answer.
        BlockState adjacent = level.getBlockState(neighborPos);
        if (state.skipRendering(adjacent, face)) return false;
        if (!adjacent.canOcclude()) return true;
        Direction.Axis axis = face.getAxis();
        double from = face.getAxisDirection() == Direction.AxisDirection.POSITIVE ? 0 : 1 - 1e-3;
        VoxelShape side = Shapes.create(new AABB(axis == Direction.Axis.X ? from : 0, axis == Direction.Axis.Y ? from : 0, axis == Direction.Axis.Z ? from : 0,
                axis == Direction.Axis.X ? from + 1e-3 : 1, axis == Direction.Axis.Y ? from + 1e-3 : 1, axis == Direction.Axis.Z ? from + 1e-3 : 1));
        return Shapes.joinIsNotEmpty(side, adjacent.getShape(level, neighborPos), BooleanOp.ONLY_FIRST);
    }

    protected ImmutableMap<BlockState, VoxelShape> getShapeForEachState(Function<BlockState, VoxelShape> shaper) {
        ImmutableMap.Builder<BlockState, VoxelShape> map = ImmutableMap.builder();
        for (BlockState state : stateDefinition.getPossibleStates()) map.put(state, shaper.apply(state));
        return map.build();
    }

    /** Set by BlockItem when the block's item is registered. */
    public void linkItem(Item item) { this.item = item; }
    @Override public Item asItem() { return item == null ? net.minecraft.world.item.Items.AIR : item; }

    public String getDescriptionId() {
        ResourceLocation id = BuiltInRegistries.BLOCK.getKey(this);
        return id == null ? "block.unregistered" : id.toLanguageKey("block");
    }

    public net.minecraft.network.chat.MutableComponent getName() { return net.minecraft.network.chat.Component.translatable(getDescriptionId()); }

    @Override public String toString() {
        ResourceLocation id = BuiltInRegistries.BLOCK.getKey(this);
        return "Block{" + (id == null ? getClass().getSimpleName() : id) + "}";
    }
}
