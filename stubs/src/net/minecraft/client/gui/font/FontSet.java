package net.minecraft.client.gui.font;

import com.mojang.blaze3d.font.GlyphProvider;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_1060;
import net.minecraft.resources.ResourceLocation;

/** Stand-in for the game's FontSet: an ordered list of glyph providers under one font id. */
public class FontSet implements AutoCloseable {
    public final class_1060 textures;
    public final ResourceLocation id;
    private final List<GlyphProvider> providers = new ArrayList<>();

    public FontSet(class_1060 textures, ResourceLocation id) {
        this.textures = textures;
        this.id = id;
    }

    /** reload: replaces the providers. */
    public void m_95071_(List<GlyphProvider> list) {
        providers.clear();
        providers.addAll(list);
    }

    /** Advance from the first provider that has the glyph, or NaN if none does. */
    public float advance(int codePoint) {
        for (GlyphProvider p : providers) {
            float a = p.advance(codePoint);
            if (!Float.isNaN(a)) return a;
        }
        // Where no provider has the glyph, the game gives its missing glyph, not NaN or null.
        return Float.NaN;
    }

    /** The bitmap of the first provider that has the glyph, or null. */
    public GlyphProvider.Glyph glyph(int codePoint) {
        for (GlyphProvider p : providers) if (!Float.isNaN(p.advance(codePoint))) return p.glyph(codePoint);
        return null;
    }

    @Override
    public void close() { providers.clear(); }
}
