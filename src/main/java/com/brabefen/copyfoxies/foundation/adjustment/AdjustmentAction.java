/*
 * A single adjustable block setting: describe builds its client view, and apply steps it one way.
 */
package com.brabefen.copyfoxies.foundation.adjustment;

import net.minecraft.resources.ResourceLocation;

public interface AdjustmentAction {
    ResourceLocation id();
    AdjustmentActionView describe(AdjustmentReadContext context);
    AdjustmentResult apply(AdjustmentWriteContext context, CycleDirection direction);
}
