// Stand-in for Minecraft's Screen: a titled screen with widgets, sized to the window when it is shown. A click goes to
// the first widget that takes it, which then has the focus; rendering draws the background, then the widgets.
package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.network.chat.Component;

public abstract class Screen {
    protected Minecraft minecraft;
    protected Font font;
    public int width, height;
    private final List<AbstractWidget> children = new ArrayList<>();

    protected Screen(Component title) {}

    public List<AbstractWidget> children() { return children; }

    /** Called by Minecraft.setScreen when the screen is shown. */
    public final void init(Minecraft minecraft, int width, int height) {
        this.minecraft = minecraft;
        this.font = minecraft.font;
        this.width = width;
        this.height = height;
        clearWidgets();
        init();
    }

    protected void init() {}

    protected <T extends AbstractWidget> T addRenderableWidget(T widget) {
        children.add(widget);
        return widget;
    }

    protected void clearWidgets() { children.clear(); }

    public void tick() {}

    public boolean isPauseScreen() { return true; }

    public void renderBackground(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {}

    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        renderBackground(graphics, mouseX, mouseY, partialTick);
        for (AbstractWidget widget : children) widget.render(graphics, mouseX, mouseY, partialTick);
    }

    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        for (AbstractWidget widget : List.copyOf(children)) {
            if (widget.mouseClicked(mouseX, mouseY, button)) {
                children.forEach(child -> child.setFocused(child == widget));
                return true;
            }
        }
        return false;
    }

    /** Escape: the screen goes away. */
    public void onClose() { minecraft.setScreen(null); }

    /** Called when another screen (or none) replaces this one. */
    public void removed() {}
}
