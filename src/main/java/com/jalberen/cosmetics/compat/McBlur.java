package com.jalberen.cosmetics.compat;

import com.mojang.blaze3d.systems.RenderSystem;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.PostChain;
import net.minecraft.resources.ResourceLocation;

/**
 * Post-shader de blur da tela, via {@link PostChain}. Usa o blur próprio do mod
 * e, se ele não carregar, cai para o blur vanilla do Minecraft.
 */
public final class McBlur {

    /** Blur do mod. */
    private static final ResourceLocation BLUR = Mc.id("jalberen_cosmetics", "shaders/post/pet_blur.json");
    /** Blur vanilla, usado quando o do mod falha. */
    private static final ResourceLocation BLUR_VANILLA = Mc.id("minecraft", "shaders/post/blur.json");

    private final PostChain chain;

    private McBlur(PostChain chain) {
        this.chain = chain;
    }

    /** Cria a PostChain com o blur do mod; em caso de erro tenta o blur vanilla,
     *  cuja falha é propagada. */
    public static McBlur create(Minecraft mc) throws Exception {
        try {
            // Both chains draw onto the client's main render target.
            return new McBlur(new PostChain(mc.m_91097_(), mc.m_91098_(), mc.m_91385_(), BLUR));
        } catch (Exception e) {
            // If this load also fails, the exception goes to the caller and no McBlur is created.
            return new McBlur(new PostChain(mc.m_91097_(), mc.m_91098_(), mc.m_91385_(), BLUR_VANILLA));
        }
    }

    /** Ajusta o efeito ao tamanho atual da janela. */
    public void resize(Minecraft mc) {
        // Must be called again whenever the window size changes, or the blur samples the wrong
        // area.
        chain.m_110025_(mc.m_91268_().m_85441_(), mc.m_91268_().m_85442_());
    }

    /** Aplica o blur sem blend nem teste de profundidade e religa o alvo principal;
     *  o estado de blend/profundidade é restaurado mesmo em erro. */
    public void render(Minecraft mc) throws Exception {
        try {
            RenderSystem.disableBlend();
            RenderSystem.disableDepthTest();
            chain.m_110023_(Mc.frameTime(mc));
            // Binds the main render target again so later drawing does not go into the
            // post-processing buffers.
            mc.m_91385_().m_83947_(false);
        } finally {
            // Both depth test and blend are turned back on unconditionally, even if they were off
            // before the call.
            RenderSystem.enableDepthTest();
            RenderSystem.enableBlend();
        }
    }

    /** Libera os recursos do efeito. */
    public void close() {
        // After close this instance must not be rendered or resized again.
        chain.close();
    }
}
