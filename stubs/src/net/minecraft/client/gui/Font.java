/*
 * Measures, wraps and draws text from a font set looked up once on first use, falling back to
 * fixed advances when no set or glyph is found.
 */
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import net.minecraft.class_2561;
import net.minecraft.class_4588;
import net.minecraft.class_5481;
import net.minecraft.client.gui.font.FontSet;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;

import org.joml.Matrix4f;
import org.joml.Vector3f;

/** Stand-in for the game's Font (TextRenderer): measures, wraps and records text. */
public class Font {
    public static final int LINE_HEIGHT = 9;
    private static final ResourceLocation DEFAULT = new ResourceLocation("minecraft", "default");

    /** drawInBatch display modes. */
    public enum DisplayMode { NORMAL, SEE_THROUGH, POLYGON_OFFSET }

    private final Function<ResourceLocation, FontSet> fonts;
    private FontSet set;
    private boolean setLooked;

    /**
     * filterFishyGlyphs is ignored here, unlike the game's Font, which keeps it for its glyph
     * lookups.
     */
    public Font(Function<ResourceLocation, FontSet> fonts, boolean filterFishyGlyphs) {
        this.fonts = fonts;
    }

    private FontSet set() {
        if (!setLooked) {
            set = fonts == null ? null : fonts.apply(DEFAULT);
            setLooked = true;
        }
        return set;
    }

    /** Advance of one code point: from the font set's providers, else a plain 6 px (space 4 px) rule. */
    public float advance(int cp) {
        FontSet fs = set();
        if (fs != null) {
            float a = fs.advance(cp);
            if (!Float.isNaN(a)) return a;
        }
        if (cp < 0x20) return 0f;
        return cp == ' ' ? 4f : 6f;
    }

    /** The glyph bitmap from the font set's providers, or null (drawn with a plain system font). */
    public com.mojang.blaze3d.font.GlyphProvider.Glyph glyph(int cp) {
        FontSet fs = set();
        return fs == null ? null : fs.glyph(cp);
    }

    public int width(String s) {
        float w = 0;
        for (int i = 0; i < s.length(); ) {
            int cp = s.codePointAt(i);
            w += advance(cp);
            i += Character.charCount(cp);
        }
        return (int) Math.ceil(w);
    }

    /** width(FormattedText). */
    public int method_27525(class_2561 text) { return width(text.getString()); }

    /** width(FormattedCharSequence). */
    public int method_30880(class_5481 text) { return width(text.text()); }

    /** split: wraps the text at spaces (or inside over-long words) into lines no wider than maxWidth. */
    public List<class_5481> method_1728(class_2561 text, int maxWidth) {
        List<class_5481> out = new ArrayList<>();
        // Wrapping here is plain per-character width with no styles, whereas the game's split goes
        // through its StringSplitter and keeps formatting.
        for (String para : text.getString().split("\n", -1)) wrap(para, maxWidth, out);
        return out;
    }

    private void wrap(String s, int maxWidth, List<class_5481> out) {
        int start = 0;
        while (true) {
            int lastSpace = -1, i = start;
            float w = 0;
            while (i < s.length()) {
                int cp = s.codePointAt(i);
                if (cp == ' ') lastSpace = i;
                float a = advance(cp);
                if (w + a > maxWidth && i > start) break;
                w += a;
                i += Character.charCount(cp);
            }
            if (i >= s.length()) {
                out.add(class_5481.of(s.substring(start), -1));
                return;
            }
            int end = lastSpace > start ? lastSpace : i;
            out.add(class_5481.of(s.substring(start, end), -1));
            start = end;
            while (start < s.length() && s.charAt(start) == ' ') start++;
            if (start >= s.length()) return;
        }
    }

    /** drawInBatch: records one quad per visible glyph (and the background box) into the buffers; returns the end x. */
    public int m_272191_(FormattedCharSequence text, float x, float y, int color, boolean shadow, Matrix4f matrix,
                         MultiBufferSource buffers, DisplayMode mode, int backgroundColor, int light) {
        String s = text.text();
        int argb = (color & 0xFC000000) == 0 ? color | 0xFF000000 : color;
        if (text.color() != -1) argb = (argb & 0xFF000000) | (text.color() & 0xFFFFFF);
        int width = width(s);
        if (backgroundColor != 0)
            quad(buffers.getBuffer(RenderType.m_269058_()), matrix, x - 1, y - 1, x + width + 1, y + LINE_HEIGHT, 0.01f, backgroundColor, light, 0, 0, 0, 0);
        FontSet fs = set();
        class_4588 vc = buffers.getBuffer(RenderType.m_110497_(fs != null ? fs.id : DEFAULT));
        if (shadow) glyphs(vc, s, x + 1, y + 1, 0.03f, (argb & 0xFCFCFC) >> 2 | (argb & 0xFF000000), matrix, light);
        float end = glyphs(vc, s, x, y, 0f, argb, matrix, light);
        return (int) Math.ceil(end) + (shadow ? 1 : 0);
    }

    private float glyphs(class_4588 vc, String s, float x, float y, float z, int argb, Matrix4f m, int light) {
        for (int i = 0; i < s.length(); ) {
            int cp = s.codePointAt(i);
            float a = advance(cp);
            // UVs come from a 16x16 grid indexed by code point, not from each glyph's baked
            // texture as in the game.
            if (cp != ' ' && a > 0) quad(vc, m, x, y, x + a, y + 8, z, argb, light, (cp & 15) / 16f, (cp >> 4 & 15) / 16f, 1 / 16f, 1 / 16f);
            x += a;
            i += Character.charCount(cp);
        }
        return x;
    }

    private static void quad(class_4588 vc, Matrix4f m, float x0, float y0, float x1, float y1, float z, int argb,
                             int light, float u, float v, float du, float dv) {
        float r = (argb >> 16 & 255) / 255f, g = (argb >> 8 & 255) / 255f, b = (argb & 255) / 255f, a = (argb >>> 24) / 255f;
        float[][] c = {{x0, y0, u, v}, {x0, y1, u, v + dv}, {x1, y1, u + du, v + dv}, {x1, y0, u + du, v}};
        for (float[] p : c) {
            Vector3f t = m.transformPosition(p[0], p[1], z, new Vector3f());
            vc.m_5954_(t.x, t.y, t.z, r, g, b, a, p[2], p[3], 0, light, 0, 0, -1);
        }
    }
}
