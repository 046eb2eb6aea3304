package net.minecraft.client.gui;

import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;

import net.minecraft.class_1060;
import net.minecraft.class_2960;
import net.minecraft.class_4587;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.ItemStack;

import org.joml.Vector3f;

/** Stand-in for the game's GuiGraphics: draws fills, text and textures onto a Java2D image. */
public class GuiGraphics {
    private final BufferedImage image;
    private final Graphics2D g;
    private final class_1060 textures;
    private final PoseStack pose = new class_4587();

    public GuiGraphics(BufferedImage image, class_1060 textures) {
        this.image = image;
        this.textures = textures;
        this.g = image.createGraphics();
        g.setComposite(AlphaComposite.SrcOver);
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
    }

    /** pose */
    public PoseStack m_280168_() { return pose; }

    /** A GUI point through the current pose. */
    private Vector3f at(float x, float y) {
        return pose.m_85850_().m_252922_().transformPosition(x, y, 0, new Vector3f());
    }

    /** fill: ARGB rectangle between the two corners. */
    public void m_280509_(int x1, int y1, int x2, int y2, int argb) {
        Vector3f a = at(x1, y1), b = at(x2, y2);
        int l = Math.round(Math.min(a.x, b.x)), t = Math.round(Math.min(a.y, b.y));
        int r = Math.round(Math.max(a.x, b.x)), d = Math.round(Math.max(a.y, b.y));
        if (r <= l || d <= t) return;
        g.setColor(new Color(argb, true));
        g.fillRect(l, t, r - l, d - t);
    }

    /** drawString(Font, Component, ...) */
    public int m_280614_(Font font, Component text, int x, int y, int color, boolean shadow) {
        return text(font, text.getString(), x, y, color, shadow);
    }

    /** drawString(Font, String, ...) */
    public int m_280056_(Font font, String text, int x, int y, int color, boolean shadow) {
        return text == null ? 0 : text(font, text, x, y, color, shadow);
    }

    /** drawString(Font, FormattedCharSequence, ...): the sequence's own colour wins over the given one. */
    public int m_280649_(Font font, FormattedCharSequence text, int x, int y, int color, boolean shadow) {
        int c = text.color() == -1 ? color : (color & 0xFF000000) | (text.color() & 0xFFFFFF);
        return text(font, text.text(), x, y, c, shadow);
    }

    private int text(Font font, String s, int x, int y, int color, boolean shadow) {
        int argb = (color & 0xFC000000) == 0 ? color | 0xFF000000 : color;
        if (shadow) glyphs(font, s, x + 1, y + 1, (argb & 0xFCFCFC) >> 2 | (argb & 0xFF000000));
        float end = glyphs(font, s, x, y, argb);
        return (int) Math.ceil(end) + (shadow ? 1 : 0);
    }

    /** Draws each glyph at the advance the font measures; returns the end x in GUI units. */
    private float glyphs(Font font, String s, float x, float y, int argb) {
        Vector3f o = at(0, 0), one = at(1, 1);
        float sx = one.x - o.x, sy = one.y - o.y;
        g.setColor(new Color(argb, true));
        g.setFont(new java.awt.Font(java.awt.Font.SANS_SERIF, java.awt.Font.PLAIN, Math.max(1, Math.round(9 * Math.abs(sy)))));
        for (int i = 0; i < s.length(); ) {
            int cp = s.codePointAt(i);
            Vector3f p = at(x, y + 7);
            var glyph = cp > ' ' ? font.glyph(cp) : null;
            if (glyph != null) bitmap(glyph, at(x + glyph.left(), y + 7 + glyph.top()), sx / glyph.oversample(), sy / glyph.oversample(), argb);
            else if (cp > ' ') g.drawString(new String(Character.toChars(cp)), p.x, p.y);
            x += font.advance(cp);
            i += Character.charCount(cp);
        }
        return x;
    }

    /** A glyph's coverage tinted with the colour, scaled from oversampled pixels to the image. */
    private void bitmap(com.mojang.blaze3d.font.GlyphProvider.Glyph glyph, Vector3f at, float sx, float sy, int argb) {
        BufferedImage cov = glyph.coverage(), tinted = new BufferedImage(cov.getWidth(), cov.getHeight(), BufferedImage.TYPE_INT_ARGB);
        for (int y = 0; y < cov.getHeight(); y++)
            for (int x = 0; x < cov.getWidth(); x++)
                tinted.setRGB(x, y, ((argb >>> 24) * cov.getRaster().getSample(x, y, 0) / 255) << 24 | (argb & 0xFFFFFF));
        Graphics2D gg = (Graphics2D) g.create();
        gg.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        gg.drawImage(tinted, Math.round(at.x), Math.round(at.y), Math.max(1, Math.round(cov.getWidth() * sx)), Math.max(1, Math.round(cov.getHeight() * sy)), null);
        gg.dispose();
    }

    /** blit: a uw x vh region at (u, v) of a texW x texH texture, stretched to w x h, tinted by the shader colour. */
    public void m_280411_(ResourceLocation tex, int x, int y, int w, int h, float u, float v, int uw, int vh,
                          int texW, int texH) {
        Vector3f a = at(x, y), b = at(x + w, y + h);
        int l = Math.round(Math.min(a.x, b.x)), t = Math.round(Math.min(a.y, b.y));
        int dw = Math.round(Math.max(a.x, b.x)) - l, dh = Math.round(Math.max(a.y, b.y)) - t;
        if (dw <= 0 || dh <= 0) return;
        DynamicTexture dt = textures == null ? null : textures.m_118506_((class_2960) tex);
        NativeImage img = dt == null ? null : dt.m_117991_();
        float[] tint = RenderSystem.getShaderColor();
        if (img == null || img.isClosed()) {
            // Missing texture: magenta, as the game shows it.
            g.setColor(new Color(1f, 0f, 1f, Math.max(0f, Math.min(1f, tint[3]))));
            g.fillRect(l, t, dw, dh);
            return;
        }
        BufferedImage out = new BufferedImage(dw, dh, BufferedImage.TYPE_INT_ARGB);
        for (int py = 0; py < dh; py++) {
            for (int px = 0; px < dw; px++) {
                float tu = (u + (px + 0.5f) * uw / dw) / texW, tv = (v + (py + 0.5f) * vh / dh) / texH;
                int sx = Math.min(img.width - 1, Math.max(0, (int) (tu * img.width)));
                int sy = Math.min(img.height - 1, Math.max(0, (int) (tv * img.height)));
                int c = NativeImage.swapRB(img.m_84985_(sx, sy));
                int ca = Math.round((c >>> 24) * tint[3]), cr = Math.round((c >> 16 & 255) * tint[0]);
                int cg = Math.round((c >> 8 & 255) * tint[1]), cb = Math.round((c & 255) * tint[2]);
                out.setRGB(px, py, clamp(ca) << 24 | clamp(cr) << 16 | clamp(cg) << 8 | clamp(cb));
            }
        }
        g.drawImage(out, l, t, null);
    }

    private static int clamp(int c) { return Math.max(0, Math.min(255, c)); }

    /** renderItem: a 16x16 swatch whose colour comes from the item's name. */
    public void m_280480_(ItemStack stack, int x, int y) {
        if (stack == null || stack.method_7960()) return;
        // The game's GuiGraphics draws the item's model; this stub fills a swatch coloured from
        // the hash of the name.
        int rgb = stack.method_7964().getString().hashCode() & 0xFFFFFF;
        m_280509_(x, y, x + 16, y + 16, 0xFF000000 | rgb);
        m_280509_(x, y, x + 16, y + 1, 0x60FFFFFF);
    }

    /** renderItemDecorations: the stack count at the bottom right when it is not 1. */
    public void m_280370_(Font font, ItemStack stack, int x, int y) {
        // Only the count is drawn in this stub; the game's GuiGraphics also draws the durability
        // bar and the cooldown overlay.
        if (stack == null || stack.method_7960() || stack.method_7947() == 1) return;
        String count = String.valueOf(stack.method_7947());
        text(font, count, x + 19 - 2 - font.width(count), y + 6 + 3, 0xFFFFFF, true);
    }

    /** renderTooltip: the item's name in a dark box up and to the right of the point. */
    public void m_280153_(Font font, ItemStack stack, int x, int y) {
        if (stack == null || stack.method_7960()) return;
        // Only the name is shown in this stub; the game's tooltip shows all of the stack's tooltip
        // lines.
        String name = stack.method_7964().getString();
        int tx = x + 12, ty = y - 12, w = font.width(name);
        m_280509_(tx - 3, ty - 3, tx + w + 3, ty + 8 + 3, 0xF0100010);
        m_280509_(tx - 3, ty - 3, tx + w + 3, ty - 2, 0x505000FF);
        text(font, name, tx, ty, 0xFFFFFFFF, true);
    }

    /** drawManaged: runs the pass (drawing here is immediate, nothing to flush). */
    public void m_286007_(Runnable pass) { pass.run(); }
}
