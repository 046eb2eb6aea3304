package com.mojang.blaze3d.platform;

/** Stand-in for the game's Window: framebuffer size and GUI scale. */
public final class Window {
    private int width, height;
    private double guiScale = 2.0;

    public Window(int width, int height) {
        setSize(width, height);
    }

    /** Resizes the window (the game re-inits the screen and resizes render targets after). */
    public void setSize(int width, int height) {
        this.width = Math.max(1, width);
        this.height = Math.max(1, height);
    }

    public void setGuiScale(double scale) { this.guiScale = Math.max(1.0, scale); }

    /** getWidth */
    public int m_85441_() { return width; }

    /** getHeight */
    public int m_85442_() { return height; }

    /** getGuiScale */
    public double method_4495() { return guiScale; }

    /** getGuiScaledWidth */
    public int m_85445_() { return (int) Math.ceil(width / guiScale); }

    /** getGuiScaledHeight */
    public int m_85446_() { return (int) Math.ceil(height / guiScale); }
}
