// Stand-in for Minecraft's GuiGraphics: records what a frame draws (texts with position and colour, widgets,
// tooltips) for runs to read; no pixels.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

public class GuiGraphics {
    public final List<Text> texts = new ArrayList<>();
    public final List<AbstractWidget> widgets = new ArrayList<>();
    public final List<List<Component>> tooltips = new ArrayList<>();

    public record Text(String text, int x, int y, int color) {}

    /** Returns the x where the text ends. */
    public int drawString(Font font, Component text, int x, int y, int color, boolean dropShadow) {
        return drawString(font, text.getString(), x, y, color);
    }

    public void drawCenteredString(Font font, Component text, int x, int y, int color) {
        drawString(font, text.getString(), x - font.width(text) / 2, y, color);
    }

    public void drawCenteredString(Font font, FormattedCharSequence text, int x, int y, int color) {
        drawString(font, text.text(), x - font.width(text.text()) / 2, y, color);
    }

    public void renderComponentTooltip(Font font, List<Component> lines, int mouseX, int mouseY) {
        tooltips.add(List.copyOf(lines));
    }

    private int drawString(Font font, String text, int x, int y, int color) {
        texts.add(new Text(text, x, y, color));
        return x + font.width(text);
    }
}
