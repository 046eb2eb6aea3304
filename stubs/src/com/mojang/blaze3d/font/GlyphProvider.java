package com.mojang.blaze3d.font;

/** Stand-in for the game's GlyphProvider: a source of glyph metrics. */
public interface GlyphProvider extends AutoCloseable {

    /** Horizontal advance of the code point in GUI pixels, or NaN if this provider has no glyph for it. */
    float advance(int codePoint);

    @Override
    default void close() {}
}
