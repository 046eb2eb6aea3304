package com.jalberen.cosmetics.network;

import com.jalberen.cosmetics.util.J8;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/** Boshqa o'yinchilarning sahnada kiyib yurgan itemlari (tashqi renderlash uchun). */
public final class ClientCosmeticCache {
    /** Remote holatlar cheksiz to'planmasin — maksimal kuzatiladigan o'yinchilar soni. */
    private static final int MAX_ENTRIES = 2048;
    private static final Map<UUID, Map<String, String>> SLOTS = new ConcurrentHashMap<>();
    private ClientCosmeticCache() {}

    public static void put(UUID player, Map<String, String> slots) {
        if (player == null) return;
        // A null or empty slot map means the player wears nothing, so the entry is dropped rather
        // than stored empty.
        if (slots == null || slots.isEmpty()) {
            SLOTS.remove(player);
            return;
        }
        // Cheksiz tez to'lishdan ehtiyot: limit oshsa hammasini tozalaymiz
        if (SLOTS.size() >= MAX_ENTRIES && !SLOTS.containsKey(player)) {
            SLOTS.clear();
        }
        // Stores a copy, so later changes to the caller's map do not reach the cache.
        SLOTS.put(player, J8.copyOf(slots));
    }

    public static Map<String, String> get(UUID player) { return SLOTS.get(player); }
    public static boolean has(UUID player) { return SLOTS.containsKey(player); }
    public static void clear() { SLOTS.clear(); }
}
