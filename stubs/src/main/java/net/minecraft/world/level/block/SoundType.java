// Stand-in for Minecraft's SoundType: a block's break and place sounds with volume and pitch.
package net.minecraft.world.level.block;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;

public class SoundType {
    public static final SoundType STONE = new SoundType(1.0F, 1.0F, SoundEvents.STONE_BREAK, SoundEvents.STONE_PLACE);
    public static final SoundType WOOD = new SoundType(1.0F, 1.0F, SoundEvents.WOOD_BREAK, SoundEvents.WOOD_PLACE);
    public static final SoundType METAL = new SoundType(1.0F, 1.5F, SoundEvents.METAL_BREAK, SoundEvents.METAL_PLACE);

    private final float volume, pitch;
    private final SoundEvent breakSound, placeSound;

    /**
     * Holds only break and place sounds, while the game's sound type also carries step, hit and
     * fall sounds.
     */
    public SoundType(float volume, float pitch, SoundEvent breakSound, SoundEvent placeSound) {
        this.volume = volume; this.pitch = pitch; this.breakSound = breakSound; this.placeSound = placeSound;
    }

    public float getVolume() { return volume; }
    public float getPitch() { return pitch; }
    public SoundEvent getBreakSound() { return breakSound; }
    public SoundEvent getPlaceSound() { return placeSound; }
}
