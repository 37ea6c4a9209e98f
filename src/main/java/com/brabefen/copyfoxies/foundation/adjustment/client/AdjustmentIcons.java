/*
 * Picks a Create GUI icon from an action id's path, ignoring the namespace: rotate icons for
 * orientations, flip for sign toggles, config otherwise.
 */
package com.brabefen.copyfoxies.foundation.adjustment.client;

import com.simibubi.create.foundation.gui.AllIcons;

import net.minecraft.resources.ResourceLocation;

public final class AdjustmentIcons {
    public static AllIcons resolve(ResourceLocation type) {
        return switch (type.getPath()) {
            case "facing", "face", "axis" -> AllIcons.I_TOOL_ROTATE;
            case "rotated", "corner" -> AllIcons.I_ROTATE_CCW;
            case "u_pos", "v_pos", "positive_side",
                 "corner_x_pos", "corner_y_pos", "corner_z_pos" -> AllIcons.I_FLIP;
            default -> AllIcons.I_CONFIG_OPEN;
        };
    }

    private AdjustmentIcons() {
    }
}
