/*
 * Measures and rasterises code points through stb_truetype: advance scales the font's horizontal
 * metric, glyph renders a grey bitmap once per code point and caches it, and close frees the font
 * info, after which both report no glyph.
 */
package com.mojang.blaze3d.font;

import java.nio.ByteBuffer;

import org.lwjgl.stb.STBTTFontinfo;
import org.lwjgl.stb.STBTruetype;

/** Stand-in for the game's TrueTypeGlyphProvider: glyph metrics from a real stb_truetype font. */
public class TrueTypeGlyphProvider implements GlyphProvider {
    private final ByteBuffer data;
    private STBTTFontinfo info;
    private final float oversample, shiftX, shiftY, pointScale;
    private final String skip;
    private final java.util.Map<Integer, Glyph> glyphs = new java.util.HashMap<>();

    public TrueTypeGlyphProvider(ByteBuffer data, STBTTFontinfo info, float size, float oversample,
                                 float shiftX, float shiftY, String skip) {
        this.data = data;
        this.info = info;
        this.oversample = oversample;
        this.shiftX = shiftX;
        this.shiftY = shiftY;
        this.skip = skip == null ? "" : skip;
        this.pointScale = STBTruetype.stbtt_ScaleForPixelHeight(info, size * oversample);
    }

    @Override
    public float advance(int codePoint) {
        if (info == null || skip.indexOf(codePoint) >= 0) return Float.NaN;
        int glyph = STBTruetype.stbtt_FindGlyphIndex(info, codePoint);
        if (glyph == 0) return Float.NaN;
        int[] adv = new int[1], lsb = new int[1];
        STBTruetype.stbtt_GetGlyphHMetrics(info, glyph, adv, lsb);
        return adv[0] * pointScale / oversample;
    }

    /** The glyph rasterised by stb_truetype at the font's size times the oversample (cached). */
    @Override
    public Glyph glyph(int codePoint) {
        if (info == null || Float.isNaN(advance(codePoint))) return null;
        return glyphs.computeIfAbsent(codePoint, cp -> {
            int[] w = new int[1], h = new int[1], xo = new int[1], yo = new int[1];
            java.nio.ByteBuffer bmp = STBTruetype.stbtt_GetCodepointBitmap(info, 0, pointScale, cp, w, h, xo, yo);
            java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(Math.max(1, w[0]), Math.max(1, h[0]), java.awt.image.BufferedImage.TYPE_BYTE_GRAY);
            if (bmp != null) {
                for (int y = 0; y < h[0]; y++) for (int x = 0; x < w[0]; x++) img.getRaster().setSample(x, y, 0, bmp.get(y * w[0] + x) & 255);
                STBTruetype.stbtt_FreeBitmap(bmp);
            }
            return new Glyph(img, xo[0] / oversample + shiftX, yo[0] / oversample + shiftY, oversample);
        });
    }

    @Override
    public void close() {
        if (info != null) info.free();
        info = null;
    }
}
