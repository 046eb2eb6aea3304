package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.level.ChunkPos;

/** Stand-in for Minecraft's ChunkMap: which players see a chunk (within the view distance, in chunks). */
public class ChunkMap {
    private final ServerLevel level;
    public int viewDistance = 10;

    public ChunkMap(ServerLevel level) {
        this.level = level;
    }

    /** getPlayers: players whose chunk is within the view distance (only those on its edge if onlyEdge). */
    public List<ServerPlayer> m_183262_(ChunkPos pos, boolean onlyEdge) {
        List<ServerPlayer> out = new ArrayList<>();
        for (ServerPlayer p : level.m_6907_()) {
            ChunkPos c = p.m_146902_();
            int d = Math.max(Math.abs(c.x - pos.x), Math.abs(c.z - pos.z));
            if (onlyEdge ? d == viewDistance : d <= viewDistance) out.add(p);
        }
        return out;
    }
}
