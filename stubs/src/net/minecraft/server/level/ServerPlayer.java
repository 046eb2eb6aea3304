package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;

import net.minecraft.server.network.ServerGamePacketListenerImpl;

/** Stand-in for Minecraft's ServerPlayer: a player in a server level, with its connection (set by the game). */
public class ServerPlayer extends net.minecraft.class_1657 {
    public ServerGamePacketListenerImpl f_8906_; // connection

    public ServerPlayer(ServerLevel level, GameProfile profile) {
        super(level, profile);
    }

    /** serverLevel */
    public ServerLevel m_284548_() { return (ServerLevel) level; }
}
