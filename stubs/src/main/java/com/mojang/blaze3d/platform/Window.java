// Stand-in for Blaze3D's Window: the game window's handle and its GUI-scaled size (854x480 at GUI scale 2); nothing is shown.
package com.mojang.blaze3d.platform;

public class Window {
    public long getWindow() { return 1L; }
    public int getGuiScaledWidth() { return 427; }
    public int getGuiScaledHeight() { return 240; }
}
