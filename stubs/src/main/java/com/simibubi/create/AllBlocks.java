// Stand-in for Create's AllBlocks: the Create blocks copycat models use: the copycat base (what a copycat part without
// a material shows), and the andesite casing and framed glass, whose models have connected textures.
package com.simibubi.create;

import com.simibubi.create.content.decoration.encasing.CasingBlock;
import com.simibubi.create.content.decoration.palettes.ConnectedGlassBlock;
import com.simibubi.create.foundation.block.connected.CTModel;
import com.simibubi.create.foundation.data.CreateRegistrate;
import com.tterrag.registrate.util.entry.BlockEntry;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

public final class AllBlocks {
    private static final CreateRegistrate REGISTRATE = AllItems.REGISTRATE;

    public static final BlockEntry<Block> COPYCAT_BASE = REGISTRATE
            .block("copycat_base", Block::new)
            .initialProperties(() -> Blocks.IRON_BLOCK)
            .register();

    public static final BlockEntry<CasingBlock> ANDESITE_CASING = REGISTRATE
            .block("andesite_casing", CasingBlock::new)
            .initialProperties(() -> Blocks.IRON_BLOCK)
            .onRegister(CreateRegistrate.blockModel(() -> model -> new CTModel(model, connectedSheet("andesite_casing"))))
            .item(BlockItem::new)
            .build()
            .register();

    public static final BlockEntry<ConnectedGlassBlock> FRAMED_GLASS = REGISTRATE
            .block("framed_glass", ConnectedGlassBlock::new)
            .initialProperties(() -> Blocks.GLASS)
            .onRegister(CreateRegistrate.blockModel(() -> model -> new CTModel(model, connectedSheet("framed_glass"))))
            .item(BlockItem::new)
            .build()
            .register();

    /** The connected sheet of a block texture, on the block atlas. */
    private static TextureAtlasSprite connectedSheet(String texture) {
        return Minecraft.getInstance().getModelManager().getAtlas(TextureAtlas.LOCATION_BLOCKS)
                .getSprite(ResourceLocation.fromNamespaceAndPath("create", "block/" + texture + "_connected"));
    }

    /** Loads the class, which declares the blocks. */
    public static void register() {}

    private AllBlocks() {}
}
