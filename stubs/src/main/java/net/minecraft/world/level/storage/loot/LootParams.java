// Stand-in for Minecraft's LootParams: what a block's drops are computed from, besides its loot table.
package net.minecraft.world.level.storage.loot;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.entity.BlockEntity;

public class LootParams {
    public static class Builder {
        private BlockEntity blockEntity;

        public Builder(ServerLevel level) {}

        public BlockEntity getBlockEntity() { return blockEntity; }
        public Builder withBlockEntity(BlockEntity blockEntity) { this.blockEntity = blockEntity; return this; }
    }
}
