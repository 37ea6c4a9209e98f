// Stand-in for Create's ConnectedGlassBlock: glass with connected textures; like glass, it draws no face against itself.
package com.simibubi.create.content.decoration.palettes;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

public class ConnectedGlassBlock extends Block {
    public ConnectedGlassBlock(Properties properties) { super(properties); }

    @Override protected boolean skipRendering(BlockState state, BlockState adjacent, Direction direction) { return adjacent.is(this); }
}
