/*
 * What the client shows for one action. Records compare by value, and session refresh relies on
 * that to detect changes.
 */
package com.brabefen.copyfoxies.foundation.adjustment;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

public record AdjustmentActionView(
        ResourceLocation id,
        ResourceLocation iconType,
        Component label,
        Component value,
        Component description,
        boolean visible,
        boolean enabled,
        Component disabledReason
) {}
