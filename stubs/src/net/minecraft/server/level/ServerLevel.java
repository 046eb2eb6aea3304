package net.minecraft.server.level;

import java.util.List;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.Level;

/** Stand-in for Minecraft's ServerLevel: a level of the server, with its chunk source. */
public class ServerLevel extends net.minecraft.world.level.Level {
    public final MinecraftServer server;
    private final ServerChunkCache chunkSource = new ServerChunkCache(this);

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension) {
        super(dimension);
        this.server = server;
    }

    /** players */
    public List<ServerPlayer> m_6907_() { return entitiesOf(ServerPlayer.class); }

    /** getChunkSource */
    public ServerChunkCache m_7726_() { return chunkSource; }
}
