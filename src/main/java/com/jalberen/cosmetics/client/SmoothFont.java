/*
 * Loads a bundled TrueType file once through STB and builds one class_327 font per oversample
 * level 2–8, cached in FONTS. covers checks with STB that every char has a glyph, and forText uses
 * the smooth font only then, falling back to mc.field_1772 otherwise. After any load or build
 * failure, failed stays true and the fallback font is returned from then on. data and info stay
 * static because the STB font info reads glyphs from that buffer.
 */
package com.jalberen.cosmetics.client;

import com.jalberen.cosmetics.compat.Mc;
import com.jalberen.cosmetics.compat.ModLog;
import com.mojang.blaze3d.platform.TextureUtil;

import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.BitSet;

import net.minecraft.class_310;
import net.minecraft.class_327;

import org.lwjgl.stb.STBTTFontinfo;
import org.lwjgl.stb.STBTruetype;

final class SmoothFont {

    private static final ModLog LOG = ModLog.get();

    private static final String FILE = "/jalberen_fonts/Geist-Regular.ttf";
    private static final float SIZE = 9f;
    private static final float CAP_SHIFT = 2.5f;

    /**
     * Size 9, so the clamped oversample (2–8) is used directly as the index.
     */
    private static final class_327[] FONTS = new class_327[9];
    /**
     * A per-char cache: CHECKED marks chars already looked up, and HAS marks those with a glyph.
     */
    private static final BitSet HAS = new BitSet(65536);
    private static final BitSet CHECKED = new BitSet(65536);

    private static ByteBuffer data;
    private static STBTTFontinfo info;
    private static boolean failed;

    private SmoothFont() {}

    static class_327 get(class_310 mc, int oversample) {
        // Clamped first: 1 becomes 2 and 12 becomes 8.
        int over = Math.max(2, Math.min(8, oversample));
        if (failed) return mc.field_1772;
        class_327 font = FONTS[over];
        if (font != null) return font;
        try {
            if (info == null) load();
            font = (class_327) (Object) Mc.newFont(mc, Mc.id("jalberen_cosmetics", "smooth_" + over),
                    Mc.trueType(data, info, SIZE, over, CAP_SHIFT / over));
            FONTS[over] = font;
            return font;
        } catch (Throwable t) {
            failed = true;
            LOG.warn("[JalbeRen Pet] silliq shrift yuklanmadi - vanilla shrift: {}", t.toString());
            return mc.field_1772;
        }
    }

    /** U+02BB/U+02BC belgilarini U+2018/U+2019 ga almashtiradi. */
    static String prepare(String s) {
        if (s == null) return "";
        // Returns the same string when neither char is present, and otherwise replaces both.
        return s.indexOf('\u02BB') < 0 && s.indexOf('\u02BC') < 0 ? s
                : s.replace('\u02BB', '\u2018').replace('\u02BC', '\u2019');
    }

    /** Shriftda matndagi barcha belgilar uchun glif bo'lsa true. */
    static boolean covers(String s) {
        if (failed || (info == null && !tryLoad())) return false;
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            // Chars below space are skipped and count as covered.
            if (c < '\u0020') continue;
            // Any surrogate half makes the text count as not covered.
            if (Character.isSurrogate(c)) return false;
            if (!CHECKED.get(c)) {
                CHECKED.set(c);
                if (STBTruetype.stbtt_FindGlyphIndex(info, c) != 0) HAS.set(c);
            }
            if (!HAS.get(c)) return false;
        }
        return true;
    }

    static class_327 forText(class_310 mc, String preparedText, int oversample) {
        return covers(preparedText) ? get(mc, oversample) : mc.field_1772;
    }

    private static boolean tryLoad() {
        try {
            load();
            return true;
        } catch (Throwable t) {
            failed = true;
            return false;
        }
    }

    private static void load() throws Exception {
        if (info != null) return;
        try (InputStream in = SmoothFont.class.getResourceAsStream(FILE)) {
            if (in == null) throw new IllegalStateException("shrift fayli yo'q: " + FILE);
            data = TextureUtil.readResource(in);
            // flip sets the limit to the bytes read and the position to 0, so STB sees the whole
            // file.
            data.flip();
        }
        // Freed only if InitFont fails; otherwise it is kept in info for the life of the process.
        STBTTFontinfo fi = STBTTFontinfo.malloc();
        if (!STBTruetype.stbtt_InitFont(fi, data)) {
            fi.free();
            throw new IllegalStateException("TrueType o'qilmadi");
        }
        info = fi;
    }
}
