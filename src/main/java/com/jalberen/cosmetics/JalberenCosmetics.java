/*
 * Builds the mod when it loads. It registers the network packets, then sets up the shared
 * cosmetics state, and on a client install it also hooks the client listeners onto the mod event
 * bus.
 */
package com.jalberen.cosmetics;

import com.jalberen.cosmetics.client.ClientEvents;
import com.jalberen.cosmetics.network.NetworkManager;
import com.jalberen.cosmetics.network.ServerCosmetics;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.fml.loading.FMLEnvironment;

/** Mod entry point. */
@Mod(JalberenCosmetics.MOD_ID)
public final class JalberenCosmetics {

  public static final String MOD_ID = "jalberen_cosmetics";

  public JalberenCosmetics() {
    // Declare the packets before any connection is made.
    NetworkManager.register();

    // Common to both sides.
    ServerCosmetics.init();

    // This checks the physical side, so a dedicated server never calls ClientEvents.init and never
    // registers the render, input or chat listeners.
    if (FMLEnvironment.dist == Dist.CLIENT) {
      ClientEvents.init(FMLJavaModLoadingContext.get().getModEventBus());
    }
  }
}
