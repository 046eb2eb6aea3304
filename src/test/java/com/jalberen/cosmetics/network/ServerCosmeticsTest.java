/*
 * Checks how ServerCosmetics relays cosmetic announcements: each test builds a fresh server, level
 * and two joined players, and records every packet that reaches b's client end. Announcements from
 * a are then driven straight into ServerCosmetics, or logouts are posted on the Forge bus. The
 * assertions count and read b's packets. Sleeps of 510 ms step past the 500 ms gate between
 * announcements.
 */
package com.jalberen.cosmetics.network;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.mojang.authlib.GameProfile;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.class_1132;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.network.Connection;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.fml.LogicalSide;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** ServerCosmetics' rules; b is in a's chunk, so it gets a's fan-out. */
class ServerCosmeticsTest {
    private final class_1132 server = new class_1132(Path.of("."));
    private final class_3218 level = new class_3218(server, new ResourceKey<>(
            new ResourceLocation("minecraft", "dimension"), new ResourceLocation("minecraft", "overworld")));
    private final List<CosmeticSyncPacket> toB = new ArrayList<>();
    /**
     * join reads level, so these must stay declared after it; a's own packets go to a list nobody
     * reads.
     */
    private final class_3222 a = join("a", new ArrayList<>()), b = join("b", toB);

    /**
     * Runs once for the class, before any instance or player is built.
     */
    @BeforeAll
    static void load() {
        NetworkManager.register();
        ServerCosmetics.init();
    }

    private class_3222 join(String name, List<CosmeticSyncPacket> got) {
        class_3222 p = new class_3222(level, new GameProfile(UUID.randomUUID(), name));
        level.method_8649(p);
        server.m_6846_().m_11314_().add(p);
        // The client end is linked to the server end that the listener binds to p, so packets sent
        // to p arrive at the client end.
        Connection client = new Connection(LogicalSide.CLIENT, null), end = new Connection(LogicalSide.SERVER, null);
        Connection.link(client, end);
        new ServerGamePacketListenerImpl(p, end);
        // Any other packet type reaching the client would fail this cast with ClassCastException.
        client.inspector = (channel, msg) -> got.add((CosmeticSyncPacket) msg);
        return p;
    }

    @Test
    void floodGateDropsAnnouncementsWithin500ms() throws Exception {
        ServerCosmetics.onAnnounce(a, Map.of("cape", "capes:a"));
        ServerCosmetics.onAnnounce(a, Map.of("cape", "capes:b"));
        // The second announcement came within 500 ms, so only the first reached b.
        assertEquals(1, toB.size());
        Thread.sleep(510);
        ServerCosmetics.onAnnounce(a, Map.of("cape", "capes:b"));
        // Index 1 is the announcement sent after the gate reopened.
        assertEquals(Map.of("cape", "capes:b"), toB.get(1).slots);
    }

    @Test
    void unchangedIsNotSentAgainAndEmptyClears() throws Exception {
        ServerCosmetics.onAnnounce(a, Map.of("wings", "wings:w"));
        Thread.sleep(510);
        ServerCosmetics.onAnnounce(a, Map.of("wings", "wings:w"));
        // The identical map after the gate yields no second packet.
        assertEquals(1, toB.size());
        Thread.sleep(510);
        ServerCosmetics.onAnnounce(a, Map.of());
        // An empty map differs from the last one, so it is sent as a clear.
        assertEquals(Map.of(), toB.get(1).slots);
    }

    @Test
    void logoutSendsAnEmptyMapOnlyForAPlayerWithSlots() {
        class_3222 bare = join("bare", new ArrayList<>());
        ServerCosmetics.onAnnounce(a, Map.of("pet", "pets:p"));
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(bare));
        // bare never announced slots, so its logout adds nothing to the single pet packet.
        assertEquals(1, toB.size());
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(a));
        assertEquals(a.m_20148_(), toB.get(1).playerId);
        assertEquals(Map.of(), toB.get(1).slots);
    }
}
