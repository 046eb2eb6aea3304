package com.mojang.blaze3d.platform;

import java.awt.image.BufferedImage;

/** Stand-in for the game's NativeImage: a width x height array of ABGR pixels. */
public class NativeImage implements AutoCloseable {
    public final int width, height;
    private int[] pixels;

    /**
     * zeroFill is ignored: pixels always start zero, where the game's leave them unset.
     */
    public NativeImage(int width, int height, boolean zeroFill) {
        if (width <= 0 || height <= 0) throw new IllegalArgumentException("Invalid texture size: " + width + "x" + height);
        this.width = width;
        this.height = height;
        this.pixels = new int[width * height];
    }

    private int index(int x, int y) {
        if (pixels == null) throw new IllegalStateException("Image is not allocated.");
        if (x < 0 || y < 0 || x >= width || y >= height)
            throw new IllegalArgumentException("(" + x + ", " + y + ") outside of image bounds (" + width + ", " + height + ")");
        return y * width + x;
    }

    /** setPixelRGBA: the colour is packed ABGR. */
    public void m_84988_(int x, int y, int abgr) { pixels[index(x, y)] = abgr; }

    /** getPixelRGBA: packed ABGR. */
    public int m_84985_(int x, int y) { return pixels[index(x, y)]; }

    /** Copies a Java2D image in (ARGB -> ABGR). */
    protected void fill(BufferedImage img) {
        for (int y = 0; y < height; y++)
            for (int x = 0; x < width; x++) pixels[y * width + x] = swapRB(img.getRGB(x, y));
    }

    /** ARGB <-> ABGR (swaps red and blue). */
    public static int swapRB(int c) { return (c & 0xFF00FF00) | (c >> 16 & 0xFF) | (c & 0xFF) << 16; }

    public boolean isClosed() { return pixels == null; }

    @Override
    public void close() { pixels = null; }
}
