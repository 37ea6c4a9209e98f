// Stand-in for Create's IconButton: an 18x18 button showing an icon; its callback runs when it is clicked.
package com.simibubi.create.foundation.gui.widget;

import com.simibubi.create.foundation.gui.AllIcons;

import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.network.chat.Component;

public class IconButton extends AbstractWidget {
    protected AllIcons icon;
    private Runnable callback = () -> {};

    public IconButton(int x, int y, AllIcons icon) {
        super(x, y, 18, 18, Component.empty());
        this.icon = icon;
    }

    public IconButton withCallback(Runnable callback) {
        this.callback = callback;
        return this;
    }

    public void setIcon(AllIcons icon) { this.icon = icon; }

    @Override public void onClick(double mouseX, double mouseY) { callback.run(); }
}
