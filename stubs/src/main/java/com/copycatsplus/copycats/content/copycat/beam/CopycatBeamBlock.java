// Stand-in for Copycats+'s CopycatBeamBlock: the copycat beam, a single-material copycat. Not registered here.
package com.copycatsplus.copycats.content.copycat.beam;

import com.copycatsplus.copycats.foundation.copycat.ICopycatBlock;

import net.minecraft.world.level.block.Block;

public abstract class CopycatBeamBlock extends Block implements ICopycatBlock {
    public CopycatBeamBlock(Properties properties) { super(properties); }
}
