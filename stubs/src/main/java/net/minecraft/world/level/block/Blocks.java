// Stand-in for Minecraft's Blocks: the vanilla blocks the mod and the runs use, registered when first touched.
package net.minecraft.world.level.block;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;

public final class Blocks {
    public static final Block AIR = register("air", BlockBehaviour.Properties.of().air(), false);
    public static final Block STONE = register("stone", BlockBehaviour.Properties.of().mapColor(MapColor.STONE).strength(1.5F, 6.0F), true);
    public static final Block OAK_PLANKS = register("oak_planks", BlockBehaviour.Properties.of().mapColor(MapColor.WOOD).sound(SoundType.WOOD).strength(2.0F, 3.0F), true);
    public static final Block IRON_BLOCK = register("iron_block", BlockBehaviour.Properties.of().mapColor(MapColor.METAL).sound(SoundType.METAL).strength(5.0F, 6.0F), true);
    /**
     * Glass keeps the default stone sound here, while the game gives it the glass sound type.
     */
    public static final Block GLASS = register("glass", BlockBehaviour.Properties.of().noOcclusion().strength(0.3F), true);

    private static Block register(String name, BlockBehaviour.Properties properties, boolean withItem) {
        ResourceLocation id = ResourceLocation.withDefaultNamespace(name);
        Block block = Registry.register(BuiltInRegistries.BLOCK, id, new Block(properties));
        if (withItem) Registry.register(BuiltInRegistries.ITEM, id, new BlockItem(block, new Item.Properties()));
        return block;
    }

    private Blocks() {}
}
