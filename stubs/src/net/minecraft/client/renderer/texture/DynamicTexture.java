package net.minecraft.client.renderer.texture;

import com.mojang.blaze3d.platform.NativeImage;

/** Stand-in for the game's DynamicTexture: a texture backed by a NativeImage it owns. */
public class DynamicTexture implements AutoCloseable {
    private NativeImage pixels;

    public DynamicTexture(NativeImage image) { this.pixels = image; }

    /** The image, or null once closed. */
    public NativeImage m_117991_() { return pixels; }

    /** setFilter: linear filtering and mipmaps on/off (no GPU sampler here). */
    public void m_117960_(boolean blur, boolean mipmap) {}

    @Override
    public void close() {
        // Unlike the game, frees no GL texture id.
        if (pixels != null) pixels.close();
        pixels = null;
    }
}
