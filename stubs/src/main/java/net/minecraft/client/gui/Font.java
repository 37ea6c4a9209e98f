// Stand-in for Minecraft's Font: measures and wraps text as if every character were 6 pixels wide (5 and a gap) and
// lines 9 high; nothing is drawn.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

public class Font {
    public final int lineHeight = 9;

    public int width(String text) { return text.codePointCount(0, text.length()) * 6; }
    public int width(Component text) { return width(text.getString()); }

    /** Breaks the text at spaces into lines no wider than maxWidth (a word wider than that gets a line of its own). */
    public List<FormattedCharSequence> split(Component text, int maxWidth) {
        List<FormattedCharSequence> lines = new ArrayList<>();
        String line = null;
        for (String word : text.getString().split(" ")) {
            if (line != null && width(line + " " + word) > maxWidth) {
                lines.add(new FormattedCharSequence(line));
                line = null;
            }
            line = line == null ? word : line + " " + word;
        }
        if (line != null) lines.add(new FormattedCharSequence(line));
        return lines;
    }
}
