// Stand-in for Minecraft's ClientLevel: the client's view of the level. In singleplayer it reads the blocks,
// block entities and entities of the integrated server's level, as if every update had been synced.
package net.minecraft.client.multiplayer;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class ClientLevel extends Level {
    private final Level source;

    public ClientLevel(Level source) {
        super(true);
        this.source = source;
    }

    @Override public BlockState getBlockState(BlockPos pos) { return source.getBlockState(pos); }
    @Override public BlockEntity getBlockEntity(BlockPos pos) { return source.getBlockEntity(pos); }
    @Override public List<Entity> getEntities() { return source.getEntities(); }
}
