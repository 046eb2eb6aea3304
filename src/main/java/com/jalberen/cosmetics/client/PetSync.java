/*
 * Shares the local pet's speech, emotion and order with other players on the same server through
 * an HTTP bridge on the loopback interface, and applies the pet events it receives back. Outgoing
 * values are stored in pending fields and marked dirty; after the grace period, tick queues a
 * one-time hello and then posts at most one /pet/out every MIN_GAP_MS. Polling runs on the single
 * IO thread at most every POLL_MS, guarded by POLLING, and passes filtered, cleaned events to tick
 * through INBOX. A null server key turns everything off: onLogin sets it, and reset clears it. Any
 * failed request sets quietUntil, which pauses tick for BACKOFF_MS.
 */
package com.jalberen.cosmetics.client;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.jalberen.cosmetics.compat.Mc;
import com.jalberen.cosmetics.util.J8;

import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

import net.minecraft.class_1657;
import net.minecraft.class_310;
import net.minecraft.class_634;
import net.minecraft.class_642;
import net.minecraft.class_746;

/**
 * Uy hayvoni holatini (gap, kayfiyat, buyruq) shu serverdagi boshqa
 * o'yinchilar bilan localhost ko'prigi orqali almashadi.
 */
final class PetSync {

    private PetSync() {}

    /** Ikki yuborish orasidagi eng kam vaqt. */
    static final long MIN_GAP_MS = 5_000;

    /**
     * Counted from joinedAt by both tick and inGrace, so nothing is sent or polled during the
     * first 8 seconds after login.
     */
    private static final long GRACE_MS = 8_000;   // kirgandan keyin kutish vaqti
    /**
     * Minimum time between two polls, measured from lastPoll, which is set only when a poll
     * actually starts.
     */
    private static final long POLL_MS = 2_000;
    /**
     * Any failed post or poll sets quietUntil to now plus this value, and tick returns early until
     * that time.
     */
    private static final long BACKOFF_MS = 30_000;
    /**
     * Used in apply: from any one remote player, at most one event is applied per 3 seconds.
     */
    private static final long PER_SENDER_MS = 3_000;
    /**
     * Caps both outgoing speech (in speech) and incoming speech (in clean), counted in UTF-16
     * chars.
     */
    private static final int MAX_TEXT = 300;

    /** Ko'prik bilan barcha tarmoq ishi shu bitta fon oqimida bajariladi. */
    private static final ExecutorService IO = Executors.newSingleThreadExecutor(r -> {
        // There is only one daemon thread, so bridge requests run one at a time in the order they
        // were queued (hello before the first /pet/out), and the thread never keeps the JVM alive.
        Thread t = new Thread(r, "JalbeRen-PetSync");
        t.setDaemon(true);
        t.setPriority(Thread.MIN_PRIORITY);
        return t;
    });

    /** Ko'prikdan kelgan bitta hodisa. */
    static final class Event {
        /**
         * When poll builds an Event, player and nick are never null; speech, emotion and order are
         * null if they were missing or rejected by clean or enumName.
         */
        final UUID player;
        final String nick;
        final String speech;
        final String emotion;
        final String order;

        Event(UUID player, String nick, String speech, String emotion, String order) {
            this.player = player;
            this.nick = nick;
            this.speech = speech;
            this.emotion = emotion;
            this.order = order;
        }
    }

    /**
     * Filled by the IO thread in poll and drained on the tick thread, so a concurrent queue is
     * used to pass events between them.
     */
    private static final ConcurrentLinkedQueue<Event> INBOX = new ConcurrentLinkedQueue<>();
    /**
     * Ensures that at most one poll is in flight; poll's finally block clears it again.
     */
    private static final AtomicBoolean POLLING = new AtomicBoolean();
    /**
     * Only read and written in apply, and cleared in reset, so the IO thread never touches this
     * plain HashMap.
     */
    private static final Map<UUID, Long> LAST_FROM = new HashMap<>();

    private static String server;     // shu o'yinning kaliti ("ip:port")
    private static long joinedAt;
    private static long lastSent;
    private static long lastPoll;
    /**
     * since and quietUntil are written on the IO thread and read on the tick thread, which is why
     * they are volatile.
     */
    private static volatile long since;
    private static volatile long quietUntil;   // xatodan keyin shu vaqtgacha jim turiladi
    private static boolean helloSent;
    private static boolean dirty;

    /**
     * Speech and emotion are one-shot and cleared after each send, while the order persists and
     * goes out with every /pet/out.
     */
    private static String outSpeech, outEmotion;
    private static String outOrder = "FREE";

    /**
     * Resets first, then records joinedAt even for a local game; in that case server stays null,
     * so active, inGrace and tick all stay off.
     */
    static void onLogin(class_310 mc) {
        reset();
        joinedAt = System.currentTimeMillis();
        if (mc.method_1496()) return; // lokal o'yinda sinxronlash yo'q
        // serverKey can return null, and that also leaves sync off for this session.
        server = serverKey(mc);
    }

    static void onLogout() {
        // The bye body is built and serialized right away inside post, so the reset that follows
        // cannot change what is sent.
        if (server != null && helloSent) post("/pet/bye", base());
        reset();
    }

    /**
     * joinedAt, lastSent, lastPoll and quietUntil are not cleared here, so a send gap or backoff
     * from the last session still applies after the next login.
     */
    private static void reset() {
        server = null;
        dirty = false; helloSent = false;
        outEmotion = null; outSpeech = null; outOrder = "FREE";
        INBOX.clear();
        LAST_FROM.clear();
        since = 0;
    }

    /**
     * True only while sync is on and less than GRACE_MS has passed since onLogin.
     */
    static boolean inGrace() {
        return server != null && System.currentTimeMillis() - joinedAt < GRACE_MS;
    }

    static boolean active() {
        return server != null;
    }

    static void speech(String text) {
        // The literal "..." is ignored; longer text is cut, so a 450-char line is sent as its
        // first 300 chars.
        if (server != null && text != null && !text.equals("...")) {
            outSpeech = text.length() > MAX_TEXT ? text.substring(0, MAX_TEXT) : text;
            dirty = true;
        }
    }

    static void emotion(String name) {
        if (server == null) return;
        outEmotion = name;
        dirty = true;
    }

    static void order(String name) {
        // Sending the same order again does not mark anything dirty, so an unchanged order causes
        // no extra send.
        if (server == null || name.equals(outOrder)) return;
        outOrder = name;
        dirty = true;
    }

    static void tick(class_310 mc) {
        if (server == null) return;
        long now = System.currentTimeMillis();
        if (now - joinedAt < GRACE_MS || now < quietUntil) return;

        LauncherConfig cfg = CosmeticManager.get().config();
        // A port of 0 means the bridge is off; the check on mc.field_1724 also covers base(),
        // which reads uuid and nick from it.
        if (cfg.petBridgePort == 0 || mc.field_1724 == null) return;

        // The hello goes out once per session, and setting dirty makes an /pet/out with at least
        // the current order follow right away.
        if (!helloSent) {
            helloSent = true;
            post("/pet/hello", base());
            dirty = true;
        }
        // Worked timing: if the last send was at 8000 ms and speech arrives at 9000 ms, it waits
        // until a tick at 13000 ms or later.
        if (dirty && now - lastSent >= MIN_GAP_MS) {
            JsonObject o = base();
            o.addProperty("order", outOrder);
            if (outSpeech != null) o.addProperty("speech", outSpeech);
            if (outEmotion != null) o.addProperty("emotion", outEmotion);
            outEmotion = null;
            outSpeech = null;
            dirty = false;
            lastSent = now;
            post("/pet/out", o);
        }
        // compareAndSet skips this tick's poll while the previous one is still running, and
        // lastPoll moves only when a new poll starts.
        if (now - lastPoll >= POLL_MS && POLLING.compareAndSet(false, true)) {
            lastPoll = now;
            final int port = cfg.petBridgePort;
            final String token = cfg.petBridgeToken;
            // The port, token and server key are captured now, so the background poll filters by
            // this session's key even if reset runs meanwhile.
            final String srv = server;
            IO.execute(() -> poll(port, token, srv));
        }
        Event e;
        while ((e = INBOX.poll()) != null) apply(mc, e, now);
    }

    /** Hodisa faqat dunyoda shu UUID va nikdagi boshqa o'yinchi bo'lsa qo'llanadi. */
    private static void apply(class_310 mc, Event e, long now) {
        // Events are applied only when the world and local player exist, never for our own UUID,
        // and only when a player with that UUID is present whose Mc.playerName matches nick
        // ignoring case.
        if (mc.field_1687 == null || mc.field_1724 == null) return;
        if (e.player.equals(mc.field_1724.method_5667())) return;
        class_1657 other = mc.field_1687.method_18470(e.player);
        if (other == null || !Mc.playerName(other).equalsIgnoreCase(e.nick)) return;
        Long last = LAST_FROM.get(e.player);
        // Worked throttle: after applying an event from a sender at 10000 ms, their event at 12000
        // ms is dropped for good, since it has already left INBOX.
        if (last != null && now - last < PER_SENDER_MS) return;
        LAST_FROM.put(e.player, now);
        PetRenderer.applyRemote(e);
    }

    /**
     * Always includes the server key, and adds uuid and nick only when a local player exists.
     */
    private static JsonObject base() {
        class_310 mc = class_310.method_1551();
        class_746 player = mc.field_1724;
        JsonObject o = new JsonObject();
        o.addProperty("server", server);
        if (player != null) {
            o.addProperty("uuid", player.method_5667().toString());
            o.addProperty("nick", Mc.playerName(player));
        }
        return o;
    }

    /**
     * Returns silently when the port is 0; the response is ignored, and any exception starts the
     * BACKOFF_MS pause.
     */
    private static void post(String path, JsonObject body) {
        LauncherConfig cfg = CosmeticManager.get().config();
        if (cfg.petBridgePort == 0) return;
        final int port = cfg.petBridgePort;
        final String token = cfg.petBridgeToken;
        final byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
        IO.execute(() -> {
            try {
                Http.request("POST", "http://127.0.0.1:" + port + path,
                        J8.mapOf("Content-Type", "application/json", "X-Pet-Token", token),
                        bytes, 4096, 1500, 2000);
            } catch (Exception e) {
                quietUntil = System.currentTimeMillis() + BACKOFF_MS;
            }
        });
    }

    /**
     * Asks for events after since, then moves since to the returned seq; a response without seq
     * leaves it unchanged.
     */
    private static void poll(int port, String token, String srv) {
        try {
            byte[] raw = Http.request("GET", "http://127.0.0.1:" + port + "/pet/in?since=" + since,
                    J8.mapOf("X-Pet-Token", token), null, 65536, 1500, 3000);
            JsonObject o = J8.json(new String(raw, StandardCharsets.UTF_8)).getAsJsonObject();
            if (o.has("seq")) since = o.get("seq").getAsLong();
            JsonArray events = o.getAsJsonArray("events");
            if (events == null) return;
            for (JsonElement el : events) {
                if (!el.isJsonObject()) continue;
                JsonObject ev = el.getAsJsonObject();
                // Events for another server key, or with no key (srv.equals(null) is false), are
                // skipped.
                if (!srv.equals(str(ev, "server"))) continue;
                try {
                    // A missing or malformed uuid makes UUID.fromString throw a RuntimeException,
                    // so only that one element is skipped.
                    UUID id = UUID.fromString(str(ev, "uuid"));
                    String nick = str(ev, "nick");
                    if (nick == null) continue;
                    INBOX.add(new Event(id, nick, clean(str(ev, "speech")),
                            enumName(str(ev, "emotion")), enumName(str(ev, "order"))));
                } catch (RuntimeException malformed) {
                    // noto'g'ri element o'tkazib yuboriladi
                }
            }
        } catch (Exception e) {
            quietUntil = System.currentTimeMillis() + BACKOFF_MS;
        } finally {
            // Always cleared, even on failure, so a later tick can start the next poll.
            POLLING.set(false);
        }
    }

    /** Kelgan matnni qisqartiradi va formatlash/boshqaruv belgilarini olib tashlaydi. */
    private static String clean(String s) {
        if (s == null) return null;
        StringBuilder b = new StringBuilder(Math.min(s.length(), MAX_TEXT));
        for (int i = 0; i < s.length() && b.length() < MAX_TEXT; i++) {
            char c = s.charAt(i);
            if (c == '\u00A7' || Character.isISOControl(c)) continue; // § kodlari va boshqaruv belgilari
            b.append(c);
        }
        String t = J8.strip(b.toString());
        return t.isEmpty() ? null : t;
    }

    private static String enumName(String s) {
        // Accepts 2 to 12 chars from A–Z and underscore: "HAPPY" is kept, while "happy" or "A"
        // give null.
        return s != null && s.matches("^[A-Z_]{2,12}$") ? s : null;
    }

    private static String str(JsonObject o, String k) {
        // Returns null for a missing key, JSON null, arrays and objects; numbers and booleans come
        // back as their string form.
        JsonElement e = o.get(k);
        return e != null && e.isJsonPrimitive() ? e.getAsString() : null;
    }

    /** Server kaliti: masofaviy manzil, loopback bo'lsa - saqlangan server manzili. */
    private static String serverKey(class_310 mc) {
        // Prefers the connection's remote "ip:port"; for a loopback or unknown address, it falls
        // back to the saved entry's field_3761 after ServerSanitizer.clean and lowercasing, or
        // null if there is no entry.
        class_634 conn = mc.method_1562();
        if (conn != null) {
            SocketAddress address = conn.method_48296().method_10755();
            InetSocketAddress isa = address instanceof InetSocketAddress ? (InetSocketAddress) address : null;
            if (isa != null && isa.getAddress() != null && !isa.getAddress().isLoopbackAddress()) {
                return isa.getAddress().getHostAddress() + ":" + isa.getPort();
            }
        }
        class_642 entry = mc.method_1558();
        return entry != null ? ServerSanitizer.clean(entry.field_3761).toLowerCase(Locale.ROOT) : null;
    }

}
