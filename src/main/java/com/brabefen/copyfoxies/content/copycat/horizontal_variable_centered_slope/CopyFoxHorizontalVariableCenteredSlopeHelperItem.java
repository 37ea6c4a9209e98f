/*
 * Helper item for the centered variable slope block, differing from the plain slope helper only in
 * its fixed key string and the true flag it passes to the shared base item.
 */
package com.brabefen.copyfoxies.content.copycat.horizontal_variable_centered_slope;

import com.brabefen.copyfoxies.content.copycat.horizontal_variable_slope_helper.CopyFoxHorizontalVariableSlopeHelperBaseItem;

import net.minecraft.world.item.Item;
import org.jetbrains.annotations.NotNull;

public class CopyFoxHorizontalVariableCenteredSlopeHelperItem extends CopyFoxHorizontalVariableSlopeHelperBaseItem {
    public CopyFoxHorizontalVariableCenteredSlopeHelperItem(CopyFoxHorizontalVariableCenteredSlopeBlock block, Item.Properties properties) {
        // The plain slope helper passes false here, so this flag is what separates the two helpers
        // inside the base item.
        super(block, properties, true);
    }

    @Override
    public @NotNull String m_5524_() {
        return "item.copyfoxies.copyfox_horizontal_variable_centered_slope_helper";
    }
}
