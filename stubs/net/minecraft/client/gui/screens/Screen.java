// Stand-in for the host (Minecraft); see README. No GUI is drawn.
package net.minecraft.client.gui.screens;

public abstract class Screen {
    /** What the screen shows, as plain text. */
    public abstract String render();
}
