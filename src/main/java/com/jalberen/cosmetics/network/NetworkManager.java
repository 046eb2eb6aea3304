/*
 * Owns the single mod channel, registers CosmeticSyncPacket on it and sends packets in both
 * directions. register must run before any send or receive. Packets to a player go out only when
 * that player's connection reports the channel present, so clients without the mod receive
 * nothing.
 */
package com.jalberen.cosmetics.network;

import net.minecraft.network.Connection;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.simple.SimpleChannel;

/**
 * Yagona network kanal — mod namespace'ida.
 */
public final class NetworkManager {

    private static final String PROTOCOL = "1";

    /**
     * Both sides advertise PROTOCOL, and acceptMissingOr lets a peer connect either with the same
     * version or without the channel at all.
     */
    public static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(
            new ResourceLocation("jalberen_cosmetics", "sync"),
            () -> PROTOCOL,
            // Qarshi tomonda mod o'rnatilmagan bo'lsa ham ulanishni rad etmaymiz
            NetworkRegistry.acceptMissingOr(PROTOCOL),
            NetworkRegistry.acceptMissingOr(PROTOCOL)
    );

    private NetworkManager() {
    }

    public static void register() {
        // The message uses index 0. handle runs on the network thread, which is why it defers
        // game-state work through enqueueWork.
        CHANNEL.messageBuilder(CosmeticSyncPacket.class, 0)
                .encoder(CosmeticSyncPacket::encode)
                .decoder(CosmeticSyncPacket::decode)
                .consumerNetworkThread(CosmeticSyncPacket::handle)
                .add();
    }

    /** Bu ulanishning remote tomoni kanalni biladimi */
    public static boolean isPresent(Connection connection) {
        return connection != null && CHANNEL.isRemotePresent(connection);
    }

    /** Serverdan bitta o'yinchiga */
    static void sendTo(ServerPlayer player, CosmeticSyncPacket packet) {
        if (player.f_8906_ != null && isPresent(player.f_8906_.f_9742_)) {
            CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), packet);
        }
    }

    /** Mijozdan serverga */
    public static void sendToServer(CosmeticSyncPacket packet) {
        CHANNEL.sendToServer(packet);
    }
}
