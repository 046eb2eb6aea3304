package com.jalberen.cosmetics.compat;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.ItemStack;

/**
 * Wrapper de GuiGraphics — o ambiente de desenho do screen/overlay.
 *
 * Os métodos de pose (pushPose/popPose/translate/scale) operam na pose
 * DESTE drawer (contexto de UI/screen — GuiGraphics).
 */
public final class Gfx {

    /**
     * Rebound on every frame by McScreen before drawing; every method below dereferences it, so
     * calling one before the first bind throws a NullPointerException.
     */
    GuiGraphics graphics;

    /**
     * Returns this so the caller can bind and pass the drawer in one expression.
     */
    Gfx bind(GuiGraphics graphics) {
        this.graphics = graphics;
        return this;
    }

    /** Pose stack DESTA superfície (UI). Use para transformar o desenho 2D. */
    public PoseStack pose() {
        return graphics.m_280168_();
    }

    public void fill(int x1, int y1, int x2, int y2, int argb) {
        graphics.m_280509_(x1, y1, x2, y2, argb);
    }

    public void drawString(Font font, Component text, int x, int y, int color) {
        // The trailing false turns off the text drop shadow; the other drawString overloads do the
        // same.
        graphics.m_280614_(font, text, x, y, color, false);
    }

    public void drawString(Font font, String text, int x, int y, int color) {
        graphics.m_280056_(font, text, x, y, color, false);
    }

    /** Texto pré-quebrado/formatado ({@code FormattedCharSequence}). */
    public void drawString(Font font, FormattedCharSequence text, int x, int y, int color) {
        graphics.m_280649_(font, text, x, y, color, false);
    }

    /** Desenha a textura tingida pela cor ARGB e restaura a cor do shader. */
    public void blit(ResourceLocation tex, int x, int y, int w, int h, float u, float v, int uw, int vh, int texW, int texH, int argb) {
        RenderSystem.enableBlend();
        // Splits ARGB into channels in the range 0..1; alpha uses an unsigned shift so a value
        // like 0x80FFFFFF gives alpha 128/255, about 0.5, not a negative number.
        Mc.shaderColor(((argb >> 16) & 0xFF) / 255.0F, ((argb >> 8) & 0xFF) / 255.0F, (argb & 0xFF) / 255.0F, (argb >>> 24) / 255.0F);
        blitRaw(tex, x, y, w, h, u, v, uw, vh, texW, texH);
        // Resets the tint to opaque white so later draws are not coloured by this one. Blend is
        // left enabled.
        Mc.shaderColor(1, 1, 1, 1);
    }

    private void blitRaw(ResourceLocation tex, int x, int y, int w, int h, float u, float v, int uw, int vh, int texW, int texH) {
        graphics.m_280411_(tex, x, y, w, h, u, v, uw, vh, texW, texH);
    }

    public void drawManaged(Runnable pass) {
        graphics.m_286007_(pass);
    }

    /**
     * Renderiza um {@link ItemStack} na posição UI (x,y) com decorações
     * (contagem, durabilidade, barra).
     */
    public void renderItem(Font font, ItemStack stack, int x, int y) {
        graphics.m_280480_(stack, x, y);
        // Decorations are drawn after the item so that count and durability bar end up on top.
        graphics.m_280370_(font, stack, x, y);
    }

    public void renderWidget(AbstractWidget widget, int mouseX, int mouseY, float partialTick) {
        widget.m_88315_(graphics, mouseX, mouseY, partialTick);
    }

    /**
     * Every pushPose must be matched by a popPose, or the transforms leak into later UI drawing.
     */
    public void pushPose()       { pose().m_85836_(); }
    public void popPose()        { pose().m_85849_(); }
    /**
     * Z scale stays 1 so 2D depth layering is left unchanged.
     */
    public void scale(float x, float y) { pose().m_85841_(x, y, 1.0F); }
    public void translate(float x, float y) { pose().m_252880_(x, y, 0.0F); }

    /** Sem efeito nesta versão. */
    public void blurBehind() {
    }
}
