/*
 * Client-side SyncBridge for Forge. It reports the channel usable only when a server connection
 * exists and the remote end has the channel, and it announces the local slots by sending a
 * CosmeticSyncPacket to the server.
 */
package com.jalberen.cosmetics.network;

import com.jalberen.cosmetics.client.SyncBridge;

import java.util.Map;
import java.util.UUID;

import net.minecraft.client.multiplayer.ClientPacketListener;

/**
 * Forge payedagi sinxronlanish ko'prigi — {@link CosmeticSyncPacket}
 * orqali {@link SyncBridge} ni amalga oshiradi.
 */
public final class ForgeSyncBridge implements SyncBridge {

    @Override
    public boolean isAvailable(net.minecraft.class_310 mc) {
        ClientPacketListener connection = mc.m_91403_();
        return connection != null && NetworkManager.isPresent(connection.m_104910_());
    }

    @Override
    public void announce(UUID self, Map<String, String> slots) {
        NetworkManager.sendToServer(new CosmeticSyncPacket(self, slots));
    }
}
