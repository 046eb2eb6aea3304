/*
 * Loads the launcher-written settings file from the game directory into a final-field value
 * object. Each field is checked on its own, so a bad field becomes null or 0 instead of rejecting
 * the whole file. `read` is the only way to build a filled-in instance. A missing, oversized or
 * unparsable file yields the shared `EMPTY`. Callers use `canQuery` and `canSign` to find out
 * which field pairs survived the checks.
 */
package com.jalberen.cosmetics.client;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.jalberen.cosmetics.util.J8;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Launcher yozgan `<gameDir>/jalberen_cosmetics.json` faylini o'qiydi:
 * { supabaseUrl, supabaseAnonKey, apiBase, gameToken, petBridge:{port,token},
 *   self?:{ nick,userId,slots,writtenAt } }.
 * Topilmasa yoki buzilgan bo'lsa — EMPTY.
 */
final class LauncherConfig {
    static final String FILE_NAME = "jalberen_cosmetics.json";

    /**
     * Only checks for 36 characters drawn from hex digits and '-'. It does not check where the
     * hyphens are.
     */
    private static final Pattern UUID_RE =
            Pattern.compile("^[0-9a-fA-F-]{36}$");
    // API bazasi: faqat sayt hosti (www bilan yoki siz); http://localhost:3000 faqat debug rejimida.
    private static final Pattern API_BASE_RE =
            Pattern.compile("^https://(www\\.)?shop-portal\\.example$");

    final String supabaseUrl;
    final String anonKey;
    final String selfNick;
    final String selfUserId;
    /** slot -> katalog id (sanitizeSlots orqali tozalangan). */
    final Map<String, String> selfSlots;
    /**
     * Copied as given from `self.writtenAt`. It stays 0 when that value is absent or not a number.
     */
    final long writtenAt;
    final String apiBase;
    final String gameToken;
    /**
     * Holds 0, with `petBridgeToken` null, whenever the `petBridge` block is missing or fails
     * validation.
     */
    final int petBridgePort;
    final String petBridgeToken;

    private LauncherConfig(String supabaseUrl, String anonKey, String selfNick, String selfUserId,
                           Map<String, String> selfSlots, long writtenAt, String apiBase, String gameToken,
                           int petBridgePort, String petBridgeToken) {
        this.supabaseUrl = supabaseUrl;
        this.anonKey = anonKey;
        this.selfNick = selfNick;
        this.selfUserId = selfUserId;
        this.selfSlots = selfSlots;
        this.writtenAt = writtenAt;
        this.apiBase = apiBase;
        this.gameToken = gameToken;
        this.petBridgePort = petBridgePort;
        this.petBridgeToken = petBridgeToken;
    }

    /**
     * Shared fallback with every field null or 0 and an empty, unmodifiable slot map.
     */
    static final LauncherConfig EMPTY = new LauncherConfig(null, null, null, null,
            Collections.emptyMap(), 0L, null, null, 0, null);

    /** apiBase va gameToken ikkalasi ham bormi. */
    boolean canSign() {
        return apiBase != null && gameToken != null;
    }

    /**
     * True only when both the https-checked `supabaseUrl` and the anon key are present. The key is
     * only checked to be a JSON primitive.
     */
    boolean canQuery() {
        return supabaseUrl != null && anonKey != null;
    }

    static LauncherConfig read(File gameDir) {
        File f = new File(gameDir, FILE_NAME);
        // Files larger than 64 KiB are rejected before being read, so a 70000-byte file returns
        // EMPTY.
        if (!f.isFile() || f.length() > 64 * 1024) return EMPTY;
        try {
            // Any parse or cast failure lands in the catch below and returns EMPTY. An example is
            // a top-level array, which makes getAsJsonObject throw.
            JsonObject root = J8.json(new String(Files.readAllBytes(f.toPath()),
                    StandardCharsets.UTF_8)).getAsJsonObject();
            // supabaseUrl: faqat https, so'rov qatorisiz; oxiridagi '/' olib tashlanadi.
            String url = str(root, "supabaseUrl");
            if (url != null && (!url.startsWith("https://") || url.contains("?"))) url = null;
            // Only one trailing slash is removed, so a URL ending in two slashes keeps one.
            if (url != null && url.endsWith("/")) url = url.substring(0, url.length() - 1);
            String key = str(root, "supabaseAnonKey");
            String nick = null;
            String userId = null;
            Map<String, String> slots = new HashMap<>();
            long writtenAt = 0L;
            JsonElement self = root.get("self");
            if (self != null && self.isJsonObject()) {
                JsonObject s = self.getAsJsonObject();
                nick = str(s, "nick");
                userId = str(s, "userId");
                // userId faqat UUID ko'rinishida bo'lsa qabul qilinadi.
                if (userId != null && !UUID_RE.matcher(userId).matches()) userId = null;
                // A missing or non-object `self` leaves `slots` as the empty HashMap created
                // above.
                slots = CosmeticManager.sanitizeSlots(s.get("slots"));
                JsonElement wa = s.get("writtenAt");
                if (wa != null && wa.isJsonPrimitive() && wa.getAsJsonPrimitive().isNumber()) {
                    writtenAt = wa.getAsLong();
                }
            }
            // apiBase: faqat ruxsat etilgan host; gameToken: bo'sh bo'lmagan, 512 belgidan oshmagan.
            String apiBase = str(root, "apiBase");
            // The development base is accepted only while DebugDriver is enabled. Any other value
            // that does not match API_BASE_RE becomes null.
            boolean devApi = DebugDriver.ENABLED && "http://localhost:3000".equals(apiBase);
            if (apiBase != null && !API_BASE_RE.matcher(apiBase).matches() && !devApi) apiBase = null;
            String gameToken = str(root, "gameToken");
            // Tokens that are empty or longer than 512 characters are dropped, so canSign needs a
            // token of 1 to 512 characters.
            if (gameToken != null && (gameToken.length() > 512 || gameToken.isEmpty())) gameToken = null;
            // Pet-bridge: port+token faqat to'g'ri shaklda bo'lsin.
            int bridgePort = 0;
            String bridgeToken = null;
            JsonElement pb = root.get("petBridge");
            if (pb != null && pb.isJsonObject()) {
                JsonElement pp = pb.getAsJsonObject().get("port");
                if (pp != null && pp.isJsonPrimitive() && pp.getAsJsonPrimitive().isNumber()) {
                    // A missing or non-numeric port leaves 0, which fails the range check below
                    // and also clears the token.
                    bridgePort = pp.getAsInt();
                }
                bridgeToken = str(pb.getAsJsonObject(), "token");
                // Port and token are kept or dropped together. A port outside 1024–65535, or a
                // token that is not 16–64 lowercase hex characters, clears both. For example, port
                // 80 with a valid token yields 0 and null.
                if (bridgePort < 1024 || bridgePort > 65535
                        || bridgeToken == null || !bridgeToken.matches("^[0-9a-f]{16,64}$")) {
                    bridgePort = 0;
                    bridgeToken = null;
                }
            }
            return new LauncherConfig(url, key, nick, userId, slots, writtenAt, apiBase, gameToken,
                    bridgePort, bridgeToken);
        } catch (Exception e) {
            return EMPTY; // buzilgan fayl — jim o'tkaziladi
        }
    }

    /**
     * Returns the primitive's string form, so numbers and booleans come back as text. Objects,
     * arrays and JSON null give null.
     */
    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e != null && e.isJsonPrimitive() ? e.getAsString() : null;
    }
}
