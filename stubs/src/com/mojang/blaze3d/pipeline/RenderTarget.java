package com.mojang.blaze3d.pipeline;

import java.awt.image.BufferedImage;

/** Stand-in for the game's RenderTarget: a frame the size of the window, kept as a Java2D image. */
public class RenderTarget {
    public int width, height;
    /** The pixels drawn into this target (ARGB). */
    public BufferedImage image;

    public RenderTarget(int width, int height) {
        resize(width, height);
    }

    /** A fresh, cleared image of the new size. */
    public void resize(int width, int height) {
        this.width = Math.max(1, width);
        this.height = Math.max(1, height);
        this.image = new BufferedImage(this.width, this.height, BufferedImage.TYPE_INT_ARGB);
    }

    /** bindWrite */
    public void m_83947_(boolean setViewport) {}
}
