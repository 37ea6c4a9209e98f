// Stand-in for Copycats+'s ICopycatBlockEntity: a single-material copycat's block entity.
package com.copycatsplus.copycats.foundation.copycat;

import net.minecraft.world.level.block.state.BlockState;

public interface ICopycatBlockEntity {
    BlockState getMaterial();
    boolean isCTEnabled();
}
