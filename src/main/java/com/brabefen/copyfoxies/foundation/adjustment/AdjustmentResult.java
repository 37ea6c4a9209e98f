/*
 * The outcome of an apply. Its message goes back to the player in the next snapshot, and success
 * carries an empty message.
 */
package com.brabefen.copyfoxies.foundation.adjustment;

import net.minecraft.network.chat.Component;

public record AdjustmentResult(boolean applied, Component message) {
    public static AdjustmentResult success() {
        return new AdjustmentResult(true, Component.empty());
    }

    public static AdjustmentResult rejected(Component message) {
        return new AdjustmentResult(false, message);
    }
}
