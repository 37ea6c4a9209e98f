/*
 * Supplies one block type's actions, which sessions list on every refresh and match by id.
 */
package com.brabefen.copyfoxies.foundation.adjustment;

import java.util.List;

public interface BlockAdjustmentAdapter {
    List<AdjustmentAction> actions();
}
