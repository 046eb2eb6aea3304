package com.jalberen.cosmetics.compat;

import com.mojang.blaze3d.font.GlyphProvider;
import com.mojang.blaze3d.font.TrueTypeGlyphProvider;
import com.mojang.blaze3d.platform.InputConstants;
import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Collections;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.font.FontSet;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.util.Mth;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.BlockAndTintGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;

import org.lwjgl.stb.STBTTFontinfo;

/**
 * Acesso centralizado ao Minecraft: helpers estáticos de uma chamada cada para
 * entidades, renderização, NBT, fontes, texturas, teclas e campos de texto.
 */
public final class Mc {

    private Mc() {}

    /** Luz máxima de bloco e céu {@code (15 << 20) | (15 << 4)}. */
    public static final int FULL_BRIGHT = 15728880;

    // ---- acesso direto ao runtime ----

    public static MutableComponent text(String s)          { return Component.m_237113_(s); }

    /**
     * The following accessors just read the entity's current state; the yaw and pitch values are
     * in degrees.
     */
    public static Level level(Entity e)                    { return e.m_9236_(); }

    public static float yRot(Entity e)                     { return e.m_146908_(); }
    public static float xRot(Entity e)                     { return e.m_146909_(); }
    public static boolean onGround(Entity e)               { return e.m_20096_(); }

    /** Voo criativo do player. */
    public static boolean isFlying(Player p)               { return p.m_150110_().f_35935_; }

    /** Inventário do player. */
    public static Inventory inventory(Player p)            { return p.m_150109_(); }

    /** ServerLevel do player. */
    public static ServerLevel serverLevel(ServerPlayer p)  { return p.m_284548_(); }

    /** Remove a entidade do mundo. */
    public static void discard(Entity e)                   { e.m_146870_(); }

    /** Path do registry-id do bioma na posição, ou {@code null} se o bioma não tiver chave. */
    public static String biomePath(Level level, BlockPos pos) {
        // Returns only the path, so biomes from different namespaces with the same path give the
        // same string.
        return level.m_204166_(pos).m_203543_().map(k -> k.m_135782_().m_135815_()).orElse(null);
    }

    /** Path do registry-id de um {@code Block}. */
    public static String blockPath(Block block) {
        return BuiltInRegistries.f_256975_.m_7981_(block).m_135815_();
    }

    /** Copia a matriz de posição (4x4) e a normal (3x3) da pose para os arrays dados. */
    public static void readPose(PoseStack.Pose last, float[] matrix, float[] normal) {
        // matrix needs room for 16 floats and normal for 9.
        last.m_252922_().get(matrix);
        last.m_252943_().get(normal);
    }

    // ---- rotações do PoseStack: rotX/Y/Z em RADIANOS; rotYDeg em GRAUS ----

    public static void rotX(PoseStack pose, float rad) { pose.m_252781_(Axis.f_252529_.m_252961_(rad)); }
    public static void rotY(PoseStack pose, float rad) { pose.m_252781_(Axis.f_252436_.m_252961_(rad)); }
    public static void rotZ(PoseStack pose, float rad) { pose.m_252781_(Axis.f_252403_.m_252961_(rad)); }
    /**
     * Same Y axis as rotY, but the angle is given in degrees, for example 90 for a quarter turn.
     */
    public static void rotYDeg(PoseStack pose, float deg) { pose.m_252781_(Axis.f_252436_.m_252977_(deg)); }

    // ---- helpers de renderização ----

    /** RenderType do fundo de texto. */
    public static RenderType textBackground() {
        return RenderType.m_269058_();
    }

    /** Desenha texto na pose dada, no buffer/luz dados. */
    public static void drawText(Font font, FormattedCharSequence text, float x, float y, int color,
                                PoseStack.Pose pose, MultiBufferSource buffers, int light) {
        // The trailing zero is the background colour, so no box is drawn behind the text.
        font.m_272191_(text, x, y, color, false, pose.m_252922_(), buffers,
                Font.DisplayMode.NORMAL, 0, light);
    }

    public static void endLastBatch(MultiBufferSource.BufferSource buffers) {
        // Flushes only the batch that is still open; batches that were already ended are not
        // touched.
        buffers.m_173043_();
    }

    public static void shaderColor(float r, float g, float b, float a) {
        RenderSystem.setShaderColor(r, g, b, a);
    }

    public static ResourceLocation id(String namespace, String path) {
        return new ResourceLocation(namespace, path);
    }

    // ---- helpers de geometria de mundo ----

    /** Vértice completo com cor branca opaca, UV, overlay, luz e normal. */
    public static void vertex(VertexConsumer c, float x, float y, float z, float u, float v,
                              int overlay, int light, float nx, float ny, float nz) {
        // The four ones are opaque white vertex colour, so only the texture gives the colour.
        c.m_5954_(x, y, z, 1, 1, 1, 1, u, v, overlay, light, nx, ny, nz);
    }

    /** Vértice transformado pela pose, com cor e luz. */
    public static void vertexColorLight(VertexConsumer consumer, PoseStack.Pose pose, float x, float y, float z,
                                         int r, int g, int b, int a, int light) {
        // r, g, b and a are integers from 0 to 255. endVertex must come last, after every
        // attribute has been set.
        consumer.m_252986_(pose.m_252922_(), x, y, z).m_6122_(r, g, b, a).m_85969_(light).m_5752_();
    }

    // ---- estado do client ----

    public static float frameTime(Minecraft mc) {
        return mc.m_91296_();
    }

    public static void tickBox(EditBox box) {
        box.m_94120_();
    }

    // ---- persistência NBT + inventário ----

    /** Lê um {@code CompoundTag} comprimido do disco. */
    public static CompoundTag readNbt(File file) throws IOException {
        return NbtIo.m_128937_(file);
    }

    /** Escreve um {@code CompoundTag} comprimido no disco. */
    public static void writeNbt(CompoundTag tag, File file) throws IOException {
        NbtIo.m_128944_(tag, file);
    }

    /** Carrega um {@link SimpleContainer} a partir de um {@link ListTag}. */
    public static void loadContainer(SimpleContainer inv, ListTag tag, MinecraftServer server) {
        // The server argument is not used here; it is kept so the method has the same signature as
        // saveContainer.
        inv.m_7797_(tag);
    }

    /** Serializa o {@link SimpleContainer} para um {@code ListTag}. */
    public static ListTag saveContainer(SimpleContainer inv, MinecraftServer server) {
        return inv.m_7927_();
    }

    // ---- fontes, modelos e texturas ----

    /** {@code Font} construído a partir de UM provider via {@code FontSet}. */
    public static Font newFont(Minecraft mc, ResourceLocation id, GlyphProvider provider) {
        // The font set draws on the client's texture manager and contains only the given provider.
        FontSet fontSet = new FontSet(mc.m_91097_(), id);
        fontSet.m_95071_(Collections.singletonList(provider));
        // Every font id resolves to this single font set, whatever id is requested.
        return new net.minecraft.class_327(id2 -> fontSet, false);
    }

    /** Provider TrueType sem deslocamento horizontal e sem caracteres ignorados. */
    public static GlyphProvider trueType(ByteBuffer data, STBTTFontinfo info, float size, float oversample,
                                         float shiftY) {
        // An empty string means no characters are skipped.
        return new TrueTypeGlyphProvider(data, info, size, oversample, 0.0F, shiftY, "");
    }

    public static void renderCape(PlayerModel pm, PoseStack stack, VertexConsumer vc, int light, int overlay) {
        pm.m_103411_(stack, vc, light, overlay);
    }

    public static void setPartShown(ModelPart part, boolean shown) {
        part.f_104207_ = shown;
    }

    /** {@code DynamicTexture} a partir de um {@code NativeImage} já montado: opcionalmente liga
     *  filtro LINEAR e registra a textura no manager. */
    public static void registerImage(Minecraft mc, ResourceLocation id, NativeImage img, boolean linear) {
        DynamicTexture tex = new DynamicTexture(img);
        // The first argument turns on linear (blur) filtering and the second leaves mipmaps off.
        if (linear) tex.m_117960_(true, false);
        // Registering under an id that is already in use replaces the texture stored there.
        mc.m_91097_().m_118495_(id, tex);
    }

    /** Escreve um pixel do {@code NativeImage} com uma cor já em formato ABGR. */
    public static void setPixelAbgr(NativeImage img, int x, int y, int abgr) {
        // The colour is ABGR, not ARGB, so red and blue are swapped compared with the colours used
        // in Gfx.
        img.m_84988_(x, y, abgr);
    }

    /** Agenda uma tarefa no thread do client. */
    public static void tell(Minecraft mc, Runnable task) {
        mc.m_6937_(task);
    }

    /** Lista de {@link CompoundTag} sob a chave dada (tipo de tag 10 = compound). */
    public static ListTag getCompoundList(CompoundTag tag, String key) {
        // Entries under the key that are not compounds are not returned.
        return tag.m_128437_(key, 10);
    }

    /** Nome do game-profile do {@link Player}. */
    public static String playerName(Player player) {
        return player.m_36316_().getName();
    }

    /** Cria um binding de tecla na categoria "misc". */
    public static KeyMapping newKeyMapping(String name, int keyCode) {
        return new KeyMapping(name, InputConstants.Type.KEYSYM, keyCode, "key.categories.misc");
    }

    /** Casa {@code keyCode/scanCode} com o {@link KeyMapping}; os modificadores são ignorados. */
    public static boolean keyMatches(KeyMapping keyMapping, int keyCode, int scanCode, int modifiers) {
        // modifiers is ignored, so a binding also matches when modifier keys are held.
        return keyMapping.m_90832_(keyCode, scanCode);
    }

    // ---- valores interpolados do AbstractClientPlayer ----
    public static double cloakX(AbstractClientPlayer player, float partial) { return Mth.m_14139_(partial, player.f_36102_, player.f_36105_); }
    /**
     * Each value interpolates from the previous tick's value to the current one; partial 0 gives
     * the previous value and 1 gives the current one.
     */
    public static double cloakY(AbstractClientPlayer player, float partial) { return Mth.m_14139_(partial, player.f_36103_, player.f_36106_); }
    public static double cloakZ(AbstractClientPlayer player, float partial) { return Mth.m_14139_(partial, player.f_36104_, player.f_36075_); }
    public static float bob(AbstractClientPlayer player, float partial) { return Mth.m_14179_(partial, player.f_36099_, player.f_36100_); }
    public static float walkDist(AbstractClientPlayer player, float partial) { return Mth.m_14179_(partial, player.f_19867_, player.f_19787_); }

    // ---- input do EditBox ----
    public static boolean boxClick(EditBox box, double x, double y, int button) { return box.m_6375_(x, y, button); }
    public static boolean boxDrag(EditBox box, double x, double y, int button, double dx, double dy) { return box.m_7979_(x, y, button, dx, dy); }
    public static boolean boxKey(EditBox box, int keyCode, int scanCode, int modifiers) { return box.m_7933_(keyCode, scanCode, modifiers); }
    public static boolean boxChar(EditBox box, char codePoint, int modifiers) { return box.m_5534_(codePoint, modifiers); }
    public static void setFocused(EditBox box, boolean focused) { box.m_93692_(focused); }

    // ---- chat e mundo ----

    /** Adiciona a mensagem ao chat do client. */
    public static void chat(Minecraft mc, Component message) {
        // Must run on the client thread; use tell from other threads.
        mc.f_91065_.m_93076_().m_93785_(message);
    }

    /** Luz empacotada (bloco e céu) na posição. */
    public static int lightAt(BlockAndTintGetter level, BlockPos pos) {
        // Packed value in the same layout as FULL_BRIGHT.
        return LevelRenderer.m_109541_(level, pos);
    }

    public static long dayTime(Level level) {
        return level.m_46468_();
    }

    public static float randomFloat(Level level) {
        // Uses the level's own shared random source; the result is in [0, 1).
        return level.f_46441_.m_188501_();
    }
}
