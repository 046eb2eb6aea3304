/*
 * Routes Forge client events into ClientHooks. Call init once with the mod event bus. It installs
 * a ForgeSyncBridge first, then puts renderer-layer and key-mapping listeners on the mod bus and
 * tick, render, chat, input and login listeners on the game bus. Each render-player pre and post
 * pair passes the renderer's model to beforePlayerRender and afterPlayerRender. Chat and use-item
 * events are cancelled whenever ClientHooks reports that it handled them.
 */
package com.jalberen.cosmetics.client;

import com.jalberen.cosmetics.network.ForgeSyncBridge;

import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraftforge.client.event.ClientChatEvent;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.client.event.RenderPlayerEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.IEventBus;

/**
 * Forge client glue: registers per-skin cosmetic layers on the player renderer, then forwards the
 * player-model toggle and per-frame world hooks to {@link ClientHooks}.
 */
public final class ClientEvents {
  private ClientEvents() {}

  public static void init(IEventBus modBus) {
    // The bridge is installed before any listener is added, so it is already in place by the time
    // any of these events can fire.
    ClientHooks.setSyncBridge(new ForgeSyncBridge());
    modBus.addListener(ClientEvents::onAddLayers);
    modBus.addListener(ClientEvents::onRegisterKeys);
    MinecraftForge.EVENT_BUS.addListener(ClientEvents::onClientTick);
    MinecraftForge.EVENT_BUS.addListener(ClientEvents::onRenderLevel);
    // Lowest priority, so other listeners run before the vanilla body is hidden.
    MinecraftForge.EVENT_BUS.addListener(
        EventPriority.LOWEST, false, RenderPlayerEvent.Pre.class, ClientEvents::onRenderPlayerPre);
    MinecraftForge.EVENT_BUS.addListener(ClientEvents::onRenderPlayerPost);
    MinecraftForge.EVENT_BUS.addListener(ClientEvents::onChat);
    MinecraftForge.EVENT_BUS.addListener(ClientEvents::onInteract);
    MinecraftForge.EVENT_BUS.addListener(ClientEvents::onLoggingIn);
    MinecraftForge.EVENT_BUS.addListener(ClientEvents::onLoggingOut);
  }

  /**
   * Fires once per skin type for player renderers. Each PlayerRenderer gets its own layer list
   * from PlayerLayers.create, and every layer is added to that same renderer through m_115326_.
   */
  private static void onAddLayers(EntityRenderersEvent.AddLayers event) {
    for (String skin : event.getSkins()) {
      if ((Object) event.getSkin(skin) instanceof PlayerRenderer pr) {
        PlayerLayers.create((RenderLayerParent) pr).forEach(((LivingEntityRenderer) (Object) pr)::m_115326_);
      }
    }
  }

  private static void onRegisterKeys(RegisterKeyMappingsEvent event) {
    event.register(PetKeys.OPEN);
  }

  private static void onClientTick(TickEvent.ClientTickEvent event) {
    // Client ticks fire in both START and END phases. Filtering to END makes onClientTick run
    // exactly once per tick, after that tick's game update.
    if (event.phase == TickEvent.Phase.END) ClientHooks.onClientTick();
  }

  private static void onRenderLevel(RenderLevelStageEvent event) {
    // This event fires for every stage of each frame. Only AFTER_ENTITIES continues, so the world
    // hook runs once per frame after entities are drawn, using that frame's camera, frustum and
    // partial tick.
    if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_ENTITIES) return;
    ClientHooks.onRenderAfterEntities(
        event.getPoseStack(), event.getCamera(), event.getFrustum(), event.getPartialTick());
  }

  private static void onRenderPlayerPre(RenderPlayerEvent.Pre event) {
    // Players that are not AbstractClientPlayer skip the pre hook. The post hook below has no such
    // check, so afterPlayerRender still runs for them.
    if (event.getEntity() instanceof AbstractClientPlayer player) {
      ClientHooks.beforePlayerRender((net.minecraft.class_591) (Object) event.getRenderer().m_7200_(), (net.minecraft.class_742) (Object) player);
    }
  }

  private static void onRenderPlayerPost(RenderPlayerEvent.Post event) {
    ClientHooks.afterPlayerRender((net.minecraft.class_591) (Object) event.getRenderer().m_7200_());
  }

  private static void onChat(ClientChatEvent event) {
    // When onChatSend returns true, the event is cancelled and the typed message is not sent to
    // the server.
    if (ClientHooks.onChatSend(event.getMessage())) event.setCanceled(true);
  }

  private static void onInteract(InputEvent.InteractionKeyMappingTriggered event) {
    // Only the use-item binding is intercepted. When onUseKey claims it, the hand swing is turned
    // off and cancelling the event stops the vanilla use action.
    if (event.isUseItem() && ClientHooks.onUseKey()) {
      event.setSwingHand(false);
      event.setCanceled(true);
    }
  }

  private static void onLoggingIn(ClientPlayerNetworkEvent.LoggingIn event) {
    // Passes the connect event to ClientHooks, which is paired with onLogout below.
    ClientHooks.onLogin();
  }

  private static void onLoggingOut(ClientPlayerNetworkEvent.LoggingOut event) {
    // Passes the disconnect event to ClientHooks so it can act when the player leaves a server.
    ClientHooks.onLogout();
  }
}
