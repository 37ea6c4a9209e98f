// Stand-in for Copycats+'s CopycatLayerBlock: the copycat layer, a single-material copycat. Not registered here.
package com.copycatsplus.copycats.content.copycat.layer;

import com.copycatsplus.copycats.foundation.copycat.ICopycatBlock;

import net.minecraft.world.level.block.Block;

public abstract class CopycatLayerBlock extends Block implements ICopycatBlock {
    public CopycatLayerBlock(Properties properties) { super(properties); }
}
