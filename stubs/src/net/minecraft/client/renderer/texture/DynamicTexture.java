package net.minecraft.client.renderer.texture;

import com.mojang.blaze3d.platform.NativeImage;

/** Stand-in for the game's DynamicTexture: a texture backed by a NativeImage it owns. */
public class DynamicTexture implements AutoCloseable {
    private NativeImage pixels;
    /** Filter flags set by setFilter. */
    public boolean blur, mipmap;

    public DynamicTexture(NativeImage image) { this.pixels = image; }

    /** The image, or null once closed. */
    public NativeImage m_117991_() { return pixels; }

    /** setFilter: linear filtering and mipmaps on/off. */
    public void m_117960_(boolean blur, boolean mipmap) {
        this.blur = blur;
        this.mipmap = mipmap;
    }

    @Override
    public void close() {
        if (pixels != null) pixels.close();
        pixels = null;
    }
}
