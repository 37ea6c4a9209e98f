/*
 * Provides the item form of the variable slope block through the shared helper base, passing
 * false, and reports a fixed translation key.
 */
package com.brabefen.copyfoxies.content.copycat.variable_slope;

import com.brabefen.copyfoxies.content.copycat.variable_slope_helper.CopyFoxVariableSlopeHelperBaseItem;

import net.minecraft.world.item.Item;

public class CopyFoxVariableSlopeHelperItem extends CopyFoxVariableSlopeHelperBaseItem {

    public CopyFoxVariableSlopeHelperItem(CopyFoxVariableSlopeBlock block, Item.Properties properties) {
        super(block, properties, false);
    }

    @Override
    public String getDescriptionId() {
        return "item.copyfoxies.copyfox_variable_slope_helper";
    }
}
