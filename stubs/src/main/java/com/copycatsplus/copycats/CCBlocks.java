// Stand-in for Copycats+'s CCBlocks: the Copycats+ blocks this mod uses, registered on the mod bus like any mod's.
package com.copycatsplus.copycats;

import com.copycatsplus.copycats.content.copycat.block.CopycatBlockBlock;
import com.simibubi.create.foundation.data.CreateRegistrate;
import com.tterrag.registrate.util.entry.BlockEntry;

import net.minecraft.world.item.BlockItem;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.Blocks;

public final class CCBlocks {
    public static final CreateRegistrate REGISTRATE = CreateRegistrate.create("copycats");

    public static final BlockEntry<CopycatBlockBlock> COPYCAT_BLOCK = REGISTRATE
            .block("copycat_block", CopycatBlockBlock::new)
            .initialProperties(() -> Blocks.IRON_BLOCK)
            .properties(p -> p.noOcclusion().sound(SoundType.METAL))
            .item(BlockItem::new)
            .build()
            .register();

    private CCBlocks() {}
}
