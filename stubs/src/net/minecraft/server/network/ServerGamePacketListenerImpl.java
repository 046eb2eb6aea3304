package net.minecraft.server.network;

import net.minecraft.network.Connection;
import net.minecraft.server.level.ServerPlayer;

/** Stand-in for Minecraft's ServerGamePacketListenerImpl: a joined player's play-state handler, holding its Connection. */
public class ServerGamePacketListenerImpl {
    public final Connection f_9742_;

    public ServerGamePacketListenerImpl(ServerPlayer player, Connection connection) {
        this.f_9742_ = connection;
        connection.player = player;
        player.f_8906_ = this;
    }
}
