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

    @Override
    public void close() {
        if (info != null) info.free();
        info = null;
    }
}
