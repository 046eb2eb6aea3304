package net.minecraft.server.level;

/** Stand-in for Minecraft's ServerChunkCache: holds the level's chunk map. */
public class ServerChunkCache {
    public final ChunkMap f_8325_; // chunkMap

    public ServerChunkCache(ServerLevel level) {
        this.f_8325_ = new ChunkMap(level);
    }
}
