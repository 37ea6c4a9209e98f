// Stand-in for Minecraft's SoundEvents: the vanilla sounds the mod and the stand-ins play.
package net.minecraft.sounds;

import net.minecraft.resources.ResourceLocation;

/**
 * Holds only the few vanilla sounds listed, far fewer than Minecraft's SoundEvents.
 */
public final class SoundEvents {
    public static final SoundEvent ITEM_FRAME_ADD_ITEM = of("entity.item_frame.add_item");
    public static final SoundEvent ITEM_PICKUP = of("entity.item.pickup");
    public static final SoundEvent UI_BUTTON_CLICK = of("ui.button.click");
    public static final SoundEvent METAL_BREAK = of("block.metal.break");
    public static final SoundEvent METAL_PLACE = of("block.metal.place");
    public static final SoundEvent STONE_BREAK = of("block.stone.break");
    public static final SoundEvent STONE_PLACE = of("block.stone.place");
    public static final SoundEvent WOOD_BREAK = of("block.wood.break");
    public static final SoundEvent WOOD_PLACE = of("block.wood.place");

    private static SoundEvent of(String path) { return SoundEvent.createVariableRangeEvent(ResourceLocation.withDefaultNamespace(path)); }

    private SoundEvents() {}
}
