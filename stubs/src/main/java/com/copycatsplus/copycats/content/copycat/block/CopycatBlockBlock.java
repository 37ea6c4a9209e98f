// Stand-in for Copycats+'s CopycatBlockBlock: the plain full-block copycat.
package com.copycatsplus.copycats.content.copycat.block;

import com.copycatsplus.copycats.foundation.copycat.ICopycatBlock;

import net.minecraft.world.level.block.Block;

public class CopycatBlockBlock extends Block implements ICopycatBlock {
    public CopycatBlockBlock(Properties properties) { super(properties); }
}
