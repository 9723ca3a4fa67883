// Stand-in for Minecraft's GUI drawing target: prints each text drawn with its position.
package net.minecraft.client.gui;

import java.io.PrintStream;

import net.minecraft.network.chat.Component;

public record GuiGraphicsExtractor(int guiWidth, int guiHeight, PrintStream out) {
    public void text(Font font, Component text, int x, int y, int color, boolean shadow) {
        out.println("text \"" + text.getString() + "\" at " + x + "," + y);
    }
}
