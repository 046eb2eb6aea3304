/*
 * Client entry point for Fabric, which only logs a single info line when the client initializes.
 */
package com.jalberen.cosmetics.fabric;

import com.mojang.logging.LogUtils;

import net.fabricmc.api.ClientModInitializer;

public final class JalberenCosmeticsFabric implements ClientModInitializer {
    @Override
    public void onInitializeClient() {
        LogUtils.getLogger().info("[JalbeRen Cosmetics] Fabric: yuklandi");
    }
}
