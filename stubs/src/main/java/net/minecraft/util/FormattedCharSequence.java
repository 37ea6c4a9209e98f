// Stand-in for Minecraft's FormattedCharSequence: a run of text ready to draw, here just its characters.
package net.minecraft.util;

public record FormattedCharSequence(String text) {}
