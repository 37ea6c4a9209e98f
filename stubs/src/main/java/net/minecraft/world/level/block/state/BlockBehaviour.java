// Stand-in for Minecraft's BlockBehaviour: a block's overridable behaviour, which BlockState delegates to.
package net.minecraft.world.level.block.state;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.pathfinder.PathComputationType;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public abstract class BlockBehaviour {
    protected final Properties properties;

    protected BlockBehaviour(Properties properties) { this.properties = properties; }

    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return properties.air ? Shapes.empty() : Shapes.block();
    }

    protected boolean canBeReplaced(BlockState state, BlockPlaceContext context) {
        return properties.replaceable && (context.getItemInHand().isEmpty() || !context.getItemInHand().is(asItem()));
    }

    protected BlockState updateShape(BlockState state, Direction direction, BlockState neighborState, LevelAccessor level, BlockPos pos, BlockPos neighborPos) {
        return state;
    }

    protected BlockState rotate(BlockState state, Rotation rotation) { return state; }
    protected BlockState mirror(BlockState state, Mirror mirror) { return state; }
    /**
     * Ignores the path type and reads only the collision flag, while the game answers per type, by
     * whether the collision shape is a full block or, for water paths, whether the state holds
     * water.
     */
    protected boolean isPathfindable(BlockState state, PathComputationType type) { return !properties.hasCollision; }

    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
    }

    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        return InteractionResult.PASS;
    }

    protected void onPlace(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean movedByPiston) {}

    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        if (state.hasBlockEntity() && !state.is(newState.getBlock())) level.removeBlockEntity(pos);
    }

    /**
     * What the block's loot table, data/<namespace>/loot_table/blocks/<path>.json on the class path, gives: each roll of
     * a pool, its first item entry. A block with no table drops nothing.
     */
    protected List<ItemStack> getDrops(BlockState state, LootParams.Builder params) {
        ResourceLocation id = BuiltInRegistries.BLOCK.getKey((Block) this);
        String table = "data/" + id.getNamespace() + "/loot_table/blocks/" + id.getPath() + ".json";
        List<ItemStack> drops = new ArrayList<>();
        try (InputStream in = BlockBehaviour.class.getClassLoader().getResourceAsStream(table)) {
            if (in == null) return drops;
            for (JsonElement pool : JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject().getAsJsonArray("pools")) {
                // Conditions, functions, entry weights and ranged rolls are not read, and the
                // params are ignored, while the game's loot system evaluates all of these.
                JsonObject entry = pool.getAsJsonObject().getAsJsonArray("entries").get(0).getAsJsonObject();
                for (int roll = 0; roll < pool.getAsJsonObject().get("rolls").getAsInt(); roll++)
                    drops.add(new ItemStack(BuiltInRegistries.ITEM.get(ResourceLocation.parse(entry.get("name").getAsString()))));
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return drops;
    }

    protected boolean skipRendering(BlockState state, BlockState adjacent, Direction direction) { return false; }

    public abstract net.minecraft.world.item.Item asItem();

    public static class Properties {
        MapColor mapColor = MapColor.NONE;
        SoundType soundType = SoundType.STONE;
        boolean hasCollision = true, canOcclude = true, replaceable, air;
        float destroyTime, explosionResistance;

        public static Properties of() { return new Properties(); }

        public static Properties ofFullCopy(BlockBehaviour block) {
            Properties from = block.properties, p = new Properties();
            p.mapColor = from.mapColor; p.soundType = from.soundType; p.hasCollision = from.hasCollision;
            p.canOcclude = from.canOcclude; p.replaceable = from.replaceable; p.air = from.air;
            p.destroyTime = from.destroyTime; p.explosionResistance = from.explosionResistance;
            return p;
        }

        public Properties mapColor(MapColor color) { mapColor = color; return this; }
        public Properties sound(SoundType sound) { soundType = sound; return this; }
        public Properties noOcclusion() { canOcclude = false; return this; }
        /**
         * Also makes the block replaceable, collisionless and non-occluding, while the game's
         * air() sets only the air flag and its air block adds the rest through separate calls.
         */
        public Properties air() { air = true; replaceable = true; hasCollision = false; canOcclude = false; return this; }
        public Properties strength(float destroy, float resistance) { destroyTime = destroy; explosionResistance = resistance; return this; }
        public Properties strength(float both) { return strength(both, both); }
    }

    /** The state-side view: every BlockState method asks its block. */
    public abstract static class BlockStateBase extends StateHolder<Block, BlockState> {
        protected BlockStateBase(Block owner, java.util.Map<net.minecraft.world.level.block.state.properties.Property<?>, Comparable<?>> values) {
            super(owner, values);
        }

        protected abstract BlockState asState();

        public Block getBlock() { return owner; }
        public boolean is(Block block) { return owner == block; }
        public boolean isAir() { return owner.properties.air; }
        public boolean canOcclude() { return owner.properties.canOcclude; }
        /** A seed for the random choices a model makes at a position (the same each time). */
        public long getSeed(BlockPos pos) { return pos.asLong() * 0x9E3779B97F4A7C15L; }
        public boolean hasBlockEntity() { return owner instanceof net.minecraft.world.level.block.EntityBlock; }
        public SoundType getSoundType() { return owner.properties.soundType; }
        public VoxelShape getShape(BlockGetter level, BlockPos pos) { return getShape(level, pos, CollisionContext.empty()); }
        public VoxelShape getShape(BlockGetter level, BlockPos pos, CollisionContext context) { return owner.getShape(asState(), level, pos, context); }
        public boolean canBeReplaced(BlockPlaceContext context) { return owner.canBeReplaced(asState(), context); }
        public BlockState updateShape(Direction direction, BlockState neighborState, LevelAccessor level, BlockPos pos, BlockPos neighborPos) {
            return owner.updateShape(asState(), direction, neighborState, level, pos, neighborPos);
        }
        public BlockState rotate(Rotation rotation) { return owner.rotate(asState(), rotation); }
        public BlockState mirror(Mirror mirror) { return owner.mirror(asState(), mirror); }
        public boolean skipRendering(BlockState adjacent, Direction direction) { return owner.skipRendering(asState(), adjacent, direction); }
        public List<ItemStack> getDrops(LootParams.Builder params) { return owner.getDrops(asState(), params); }
        public ItemInteractionResult useItemOn(ItemStack stack, Level level, Player player, InteractionHand hand, BlockHitResult hit) {
            return owner.useItemOn(stack, asState(), level, hit.getBlockPos(), player, hand, hit);
        }
        public InteractionResult useWithoutItem(Level level, Player player, BlockHitResult hit) {
            return owner.useWithoutItem(asState(), level, hit.getBlockPos(), player, hit);
        }
        public void onPlace(Level level, BlockPos pos, BlockState oldState, boolean movedByPiston) { owner.onPlace(asState(), level, pos, oldState, movedByPiston); }
        public void onRemove(Level level, BlockPos pos, BlockState newState, boolean movedByPiston) { owner.onRemove(asState(), level, pos, newState, movedByPiston); }
    }
}
