package com.mojang.blaze3d.font;

/** Stand-in for the game's GlyphProvider: a source of glyph metrics. */
public interface GlyphProvider extends AutoCloseable {

    /** Horizontal advance of the code point in GUI pixels, or NaN if this provider has no glyph for it. */
    float advance(int codePoint);

    /** A rasterised glyph: coverage (0..255 grey) in oversampled pixels, its top-left from the pen point on the baseline. */
    record Glyph(java.awt.image.BufferedImage coverage, float left, float top, float oversample) {}

    /** The glyph's bitmap, or null when this provider draws none (the screen then uses a plain system font). */
    default Glyph glyph(int codePoint) { return null; }

    @Override
    default void close() {}
}
