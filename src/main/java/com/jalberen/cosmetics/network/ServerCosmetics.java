/*
 * Keeps the server's record of each player's announced slots and relays changes. An accepted
 * announce replaces or removes the player's entry; if the result differs from the stored one, the
 * packet goes to the players returned by the sender's viewer lookup. Start-tracking, login and
 * logout events resend or clear entries, and server stop empties both maps. SLOTS and
 * LAST_ANNOUNCE are static, so they outlive a single server run unless cleared.
 */
package com.jalberen.cosmetics.network;

import com.mojang.logging.LogUtils;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;

import org.slf4j.Logger;

/**
 * Server authority: kim nimani kiyganini eslab qoladi va tarqatib
 * beradi. Kuzatish boshlanganda (StartTracking) kuzatuvchiga
 * kuzatilayotgan o'yinchining slotlari yuboriladi.
 */
public final class ServerCosmetics {

    private static final Logger LOG = LogUtils.getLogger();
    /** Bir o'yinchi sekundiga 2 martadan ko'p e'lon qila olmaydi — flood himoyasi */
    private static final long MIN_ANNOUNCE_INTERVAL_MS = 500L;

    /**
     * Holds only non-empty slot maps, because an empty announce removes the key instead, so a
     * present key always maps to a non-empty map.
     */
    private static final Map<UUID, Map<String, String>> SLOTS = new ConcurrentHashMap<>();
    private static final Map<UUID, Long> LAST_ANNOUNCE = new ConcurrentHashMap<>();

    private ServerCosmetics() {
    }

    public static void init() {
        MinecraftForge.EVENT_BUS.addListener(ServerCosmetics::onStartTracking);
        MinecraftForge.EVENT_BUS.addListener(ServerCosmetics::onLoggedIn);
        MinecraftForge.EVENT_BUS.addListener(ServerCosmetics::onLoggedOut);
        MinecraftForge.EVENT_BUS.addListener(ServerCosmetics::onServerStopped);
    }

    /** Mijozdan kelgan e'lon (CosmeticSyncPacket handle'i chaqiradi) */
    static void onAnnounce(ServerPlayer sender, Map<String, String> slots) {
        UUID id = sender.m_20148_();
        long now = System.currentTimeMillis();
        Long last = LAST_ANNOUNCE.get(id);
        // Example: an announce accepted at 1000 ms causes one at 1300 to be dropped (300 < 500)
        // without moving the timestamp, so an announce at 1500 is accepted.
        if (last != null && (now - last) < MIN_ANNOUNCE_INTERVAL_MS) {
            return; // flood
        }
        LAST_ANNOUNCE.put(id, now);

        // Both branches return the old map or null, and null is treated as empty. Clearing
        // already-empty slots or resending the same map therefore broadcasts nothing, though the
        // timestamp is still updated.
        Map<String, String> previous = slots.isEmpty()
                ? SLOTS.remove(id)
                : SLOTS.put(id, slots);
        // Hech nima o'zgarmagan bo'lsa — qayta tarqatmaymiz
        if (slots.equals(previous == null ? Map.of() : previous)) {
            return;
        }

        CosmeticSyncPacket packet = new CosmeticSyncPacket(id, slots);
        int sent = 0;
        // The sender is skipped since the packet describes its own announce.
        for (ServerPlayer viewer : sender.m_284548_().m_7726_().f_8325_.m_183262_(sender.m_146902_(), false)) {
            if (viewer == sender) continue;
            NetworkManager.sendTo(viewer, packet);
            sent++;
        }
        LOG.info("[JalbeRen Cosmetics] sync: {} -> {} ta slot, {} ta o'yinchiga",
                sender.m_36316_().getName(), slots.size(), sent);
    }

    private static void onStartTracking(PlayerEvent.StartTracking event) {
        if (!(event.getEntity() instanceof ServerPlayer viewer)) return;
        if (!(event.getTarget() instanceof ServerPlayer target)) return;
        Map<String, String> slots = SLOTS.get(target.m_20148_());
        if (slots != null) {
            NetworkManager.sendTo(viewer, new CosmeticSyncPacket(target.m_20148_(), slots));
        }
    }

    /** Endi ulangan o'yinchiga — shu dunyodagi boshqalar haqida */
    private static void onLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer joined)) return;
        // Entries left from an earlier session are dropped so the joining player starts with
        // nothing stored and no rate limit.
        SLOTS.remove(joined.m_20148_());
        LAST_ANNOUNCE.remove(joined.m_20148_());
        for (ServerPlayer other : joined.m_284548_().m_6907_()) {
            if (other == joined) continue;
            Map<String, String> slots = SLOTS.get(other.m_20148_());
            if (slots != null) {
                NetworkManager.sendTo(joined, new CosmeticSyncPacket(other.m_20148_(), slots));
            }
        }
    }

    private static void onLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer left)) return;
        UUID id = left.m_20148_();
        LAST_ANNOUNCE.remove(id);
        // The removal broadcast goes out only when an entry existed, and its empty map tells each
        // other client to clear that player's slots.
        if (SLOTS.remove(id) != null && left.m_20194_() != null) {
            // Boshqalar dunyosidan tozalansin
            CosmeticSyncPacket removal = new CosmeticSyncPacket(id, Map.of());
            for (ServerPlayer other : left.m_20194_().m_6846_().m_11314_()) {
                if (other != left) NetworkManager.sendTo(other, removal);
            }
        }
    }

    private static void onServerStopped(ServerStoppedEvent event) {
        SLOTS.clear();
        LAST_ANNOUNCE.clear();
    }
}
