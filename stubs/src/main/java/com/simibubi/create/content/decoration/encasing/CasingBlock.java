// Stand-in for Create's CasingBlock: a casing, a plain full block whose model has connected textures.
package com.simibubi.create.content.decoration.encasing;

import net.minecraft.world.level.block.Block;

public class CasingBlock extends Block {
    public CasingBlock(Properties properties) { super(properties); }
}
