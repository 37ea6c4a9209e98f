// Stand-in for Create's AllIcons: the GUI icons a button can show.
package com.simibubi.create.foundation.gui;

public class AllIcons {
    public static final AllIcons I_TOOL_ROTATE = new AllIcons(), I_ROTATE_CCW = new AllIcons(), I_FLIP = new AllIcons(), I_CONFIG_OPEN = new AllIcons();
}
