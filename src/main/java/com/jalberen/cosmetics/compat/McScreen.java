package com.jalberen.cosmetics.compat;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

/**
 * Screen base do mod.
 *
 *  - {@code renderUi}/{@code renderBg} recebem o {@link Gfx} ligado ao
 *    {@link GuiGraphics} do frame.
 *  - Os métodos de entrada são finais e delegam aos hooks {@code on*},
 *    que por padrão chamam a implementação da {@link Screen}.
 */
public abstract class McScreen extends Screen {

    /**
     * A single drawer is reused for every frame and bound again each time, so it must not be kept
     * outside a render call.
     */
    private final Gfx gfx = new Gfx();

    protected McScreen(Component title) {
        super(title);
    }

    @Override
    public final void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // Final so that subclasses draw through renderUi and always get a drawer already bound to
        // this frame.
        renderUi(gfx.bind(graphics), mouseX, mouseY, partialTick);
    }

    @Override
    public final void m_280273_(GuiGraphics graphics) {
        // Binds the drawer for the background pass as well, before renderBg draws.
        renderBg(gfx.bind(graphics));
    }

    protected abstract void renderUi(Gfx gfx, int mouseX, int mouseY, float partialTick);

    protected abstract void renderBg(Gfx gfx);

    /** Desenha o tooltip do item na posição dada. */
    protected final void itemTooltip(Gfx gfx, ItemStack stack, int x, int y) {
        // Uses the graphics from the most recent bind, so this is only valid during a render pass.
        gfx.graphics.m_280153_(f_96547_, stack, x, y);
    }

    @Override
    public final boolean m_6375_(double mouseX, double mouseY, int button) {
        return onMouseClicked(mouseX, mouseY, button);
    }

    @Override
    public final boolean m_7979_(double mouseX, double mouseY, int button, double dragX, double dragY) {
        return onMouseDragged(mouseX, mouseY, button, dragX, dragY);
    }

    @Override
    public final boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        return onKeyPressed(keyCode, scanCode, modifiers);
    }

    @Override
    public final boolean m_5534_(char codePoint, int modifiers) {
        return onCharTyped(codePoint, modifiers);
    }

    /**
     * By default it falls back to the normal Screen handling, so child widgets still get the
     * click.
     */
    protected boolean onMouseClicked(double mouseX, double mouseY, int button) {
        return super.m_6375_(mouseX, mouseY, button);
    }

    protected boolean onMouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
        return super.m_7979_(mouseX, mouseY, button, dragX, dragY);
    }

    protected boolean onKeyPressed(int keyCode, int scanCode, int modifiers) {
        return super.m_7933_(keyCode, scanCode, modifiers);
    }

    protected boolean onCharTyped(char codePoint, int modifiers) {
        return super.m_5534_(codePoint, modifiers);
    }

    /** Tratamento de tecla padrão da {@link Screen}, acessível a quem sobrescreve {@code onKeyPressed}. */
    protected final boolean superKeyPressed(int keyCode, int scanCode, int modifiers) {
        // Goes straight to the Screen implementation and skips any onKeyPressed override, which
        // avoids recursion when an override calls it.
        return super.m_7933_(keyCode, scanCode, modifiers);
    }
}
