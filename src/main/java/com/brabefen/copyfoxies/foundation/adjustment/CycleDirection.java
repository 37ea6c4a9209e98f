/*
 * Gives the forward or backward step through a property's values.
 */
package com.brabefen.copyfoxies.foundation.adjustment;

public enum CycleDirection {
    NEXT(1),
    PREVIOUS(-1);

    public final int step;

    CycleDirection(int step) {
        this.step = step;
    }
}
