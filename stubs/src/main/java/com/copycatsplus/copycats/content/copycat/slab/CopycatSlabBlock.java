// Stand-in for Copycats+'s CopycatSlabBlock: the copycat slab, a multi-state copycat with a part for each half ("top",
// "bottom") of its slab type. Not registered here.
package com.copycatsplus.copycats.content.copycat.slab;

import com.copycatsplus.copycats.foundation.copycat.multistate.MultiStateCopycatBlock;

import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.block.state.properties.SlabType;

public abstract class CopycatSlabBlock extends MultiStateCopycatBlock {
    public static final EnumProperty<SlabType> SLAB_TYPE = BlockStateProperties.SLAB_TYPE;

    public CopycatSlabBlock(Properties properties) { super(properties); }
}
