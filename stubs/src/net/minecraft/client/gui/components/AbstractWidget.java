package net.minecraft.client.gui.components;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

/** Stand-in for the game's AbstractWidget: a rectangle on screen with a message and focus. */
public abstract class AbstractWidget implements net.minecraft.class_364 {
    public int x, y, width, height;
    public Component message;
    public boolean visible = true;
    private boolean focused;

    protected AbstractWidget(int x, int y, int width, int height, Component message) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.message = message;
    }

    /** render */
    public abstract void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick);

    /** True when the point lies inside this widget. */
    protected boolean over(double mouseX, double mouseY) {
        // The game's check also needs the widget active; this stub has no active flag.
        return visible && mouseX >= x && mouseY >= y && mouseX < x + width && mouseY < y + height;
    }

    @Override public void m_93692_(boolean focused) { this.focused = focused; }

    @Override public boolean method_25370() { return focused; }
}
