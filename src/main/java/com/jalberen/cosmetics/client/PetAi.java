/*
 * Answers a player's chat message for an in-game pet, either through an online chat-completion
 * service or through a local rule-based fallback. ask() builds a request from the system prompt
 * (filled from a Context), the fixed example dialogue, recent history and the new message. It also
 * computes the local fallback reply up front. The network call runs on a single background thread,
 * and either its filtered text or the fallback lands in RESULT, which the caller drains with
 * poll(). parse() then splits emotion tags from the text. The offer fields carry a follow-up
 * command suggested by a local reply, and ask() keeps them only when that local reply is the one
 * delivered.
 */
package com.jalberen.cosmetics.client;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.jalberen.cosmetics.compat.ModLog;
import com.jalberen.cosmetics.util.J8;

import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.EnumSet;
import java.util.Locale;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import java.util.regex.Pattern;

/**
 * Pet suhbat miyasi, ikki qatlamli:
 *
 *   1) Pollinations - asosiy suhbat. Chiqishi {@link #sane} filtridan o'tadi:
 *      gibberish, xorijiy yozuv yoki ingliz tiliga o'tib ketgan javob
 *      tashlab yuboriladi.
 *
 *   2) Zaxira miya (tarmoq yo'q yoki javob yaroqsiz bo'lsa) - buyruq turi,
 *      holat (tun, g'or, suv, biom va hokazo) va tasodifga qarab mahalliy
 *      javob beradi.
 *
 * Tarmoq chaqiruvlari alohida thread'da bajariladi.
 */
final class PetAi {

    private static final ModLog LOG = ModLog.get();

    private static final String URL = "https://text.pollinations.ai/openai";
    private static final int CONNECT_MS = 6000;
    private static final int READ_MS = 30000;
    /**
     * Response size cap handed to Http.request together with the connect and read timeouts in
     * milliseconds.
     */
    private static final int MAX_BYTES = 128 * 1024;
    /**
     * remember() keeps HISTORY_TURNS * 2 = 10 entries, one per user or assistant message.
     */
    private static final int HISTORY_TURNS = 5;  // oxirgi 5 juft suhbat
    private static final String MODEL = "openai";
    private static final double TEMPERATURE = 0.45;
    /**
     * Every accepted ask(), online or offline, pushes nextApiAt this far ahead; an ask at t=0
     * blocks online asks until t=31000 ms.
     */
    private static final long API_GAP_MS = 31_000L;  // onlayn so'rovlar orasidagi eng kam oraliq
    /**
     * Starts at 0, so the first ask() is never throttled; volatile because ask() may run on a
     * different thread from the one that last wrote it.
     */
    private static volatile long nextApiAt;

    /** Pet oxirgi marta taklif qilgan buyruq (yoki tayyor matn). {@link #clearOffer} tozalaydi. */
    static PetCommands.Kind offerKind;
    static PetCommands.Res offerRes;
    static String offerText;

    /** Taklifni eslab qoladi va javob matnini o'zgarishsiz qaytaradi. */
    private static String offer(String reply, PetCommands.Kind kind, PetCommands.Res res, String text) {
        offerKind = kind;
        offerRes = res;
        offerText = text;
        return reply;
    }

    /**
     * Resets all three offer fields together so no partial offer stays visible.
     */
    static void clearOffer() {
        offerKind = null;
        offerRes = null;
        offerText = null;
    }

    /** Javobdagi his tegi: [HAPPY], [LOOK] ... */
    enum Emotion {
        /**
         * parse() matches a tag word against these names exactly, after upper-casing it, so the
         * tags named in the system prompt must keep these spellings.
         */
        HAPPY, SAD, ANGRY, LOVE, DANCE, JUMP, SPIN, SIT, SLEEP, ROAR, FIRE, LOOK, SCARED
    }

    /** Chatdagi javobning eng katta uzunligi. */
    private static final int MAX_REPLY = 700;

    /** Bitta past ustuvorlikli daemon thread: asosiy thread'ga xalaqit bermaydi. */
    private static final ExecutorService EXEC = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "JalbeRen-PetAI");
        t.setDaemon(true);
        t.setPriority(Thread.MIN_PRIORITY);
        return t;
    });
    /**
     * Holds at most one finished reply. ask() or the network callback writes it, and poll() takes
     * it.
     */
    private static final AtomicReference<String> RESULT = new AtomicReference<>();
    /**
     * True from an accepted ask() until its reply is stored or discarded; compareAndSet in ask()
     * allows only one request in flight.
     */
    private static final AtomicBoolean BUSY = new AtomicBoolean();
    private static final Random RNG = new Random();

    /** So'nggi suhbatlar (user/assistant). */
    private static final ArrayDeque<String[]> HISTORY = new ArrayDeque<>();

    /** Oshsa, eski so'rovning kechikkan javobi tashlab yuboriladi. */
    private static volatile int generation;

    private PetAi() {
    }

    /**
     * O'yin va pet holati: so'rov va zaxira javob shu asosida tuziladi.
     */
    static final class Context {
        /**
         * Defaults apply to any field the caller leaves unset; systemPrompt() and the fallback
         * read these values directly.
         */
        String petName = "Pet";
        int hp = 20;
        int food = 20;
        int y = 64;
        int light = 15;
        String time = "kunduz";
        String weather = "ochiq";
        String held = "hech narsa";
        String world = "Overworld";
        String biome = "plains";
        String lookingAt = "osmon";
        boolean monsters;
        boolean water;
        boolean cave;
        boolean night;

        /** Nimaga bandligi: STAY, SLEEP, FOLLOW yoki FREE. */
        String doing = "FREE";
        /** Qaralayotgan blok id'si. */
        String lookingId;
        /** Oxirgi topilgan narsa nomi. */
        String lastFind;
        PetCommands.Res lastFindRes;
        /** Sumkadagi ovqat soni; -1 = noma'lum. */
        int bagFood = -1;
    }

    // ------------------------------------------------------------------ tarmoq

    /**
     * So'rovni navbatga qo'yadi. Allaqachon kutilayotgan javob bo'lsa yoki
     * oraliq hali o'tmagan bo'lsa - false qaytaradi.
     */
    static boolean ask(String message, Context ctx) {
        // Oraliq chegarasi faqat onlayn paytda ishlaydi; oflayn bo'lsa zaxira javob darhol beriladi.
        if (System.currentTimeMillis() < nextApiAt && !NetStatus.offline()) return false;
        // Only one caller can move BUSY from false to true; a second ask() while a reply is
        // pending returns false.
        if (!BUSY.compareAndSet(false, true)) return false;
        // The throttle is set before any request work, so a failing or offline request still
        // starts a new 31 s window.
        nextApiAt = System.currentTimeMillis() + API_GAP_MS;

        // The request body in chat-completion form uses a fixed model name, a 0.45 temperature and
        // an 800 token cap.
        JsonObject body = new JsonObject();
        body.addProperty("model", MODEL);
        body.addProperty("private", true);
        body.addProperty("referrer", "jalberen");
        body.addProperty("max_tokens", 800);
        body.addProperty("temperature", TEMPERATURE);

        JsonArray messages = new JsonArray();
        messages.add(msg("system", systemPrompt(ctx)));
        // Namunaviy suhbat: modelga qanday gapirish (qisqa, o'zbekcha) va
        // hissiyot tegini qanday qo'yish kerakligini ko'rsatadi.
        for (String[] shot : FEW_SHOT) {
            messages.add(msg("user", shot[0]));
            messages.add(msg("assistant", shot[1]));
        }
        // History goes after the example dialogue, so the real recent turns sit closest to the new
        // message.
        for (String[] turn : HISTORY) {
            messages.add(msg(turn[0], turn[1]));
        }
        messages.add(msg("user", message));
        body.add("messages", messages);
        byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);

        // The message enters HISTORY only after the body is serialized, so it appears once in this
        // request and becomes history for the next one.
        remember("user", message);
        int gen = generation;
        // Built on the caller's thread before any network work. It may set the offer fields
        // through local(), which the next lines handle.
        String fallback = offline(message, ctx);
        // Offline, the fallback is stored and BUSY is released at once, so poll() can return it on
        // the next check.
        if (NetStatus.offline()) {
            // Tarmoq yo'q: so'rov yuborilmaydi, zaxira javob beriladi.
            RESULT.set(fallback);
            BUSY.set(false);
            return true;
        }
        // An offer the fallback made stands only if the fallback is the reply shown.
        PetCommands.Kind offeredKind = offerKind;
        PetCommands.Res offeredRes = offerRes;
        String offeredText = offerText;
        // While the request is in flight, no offer is visible to readers of the static fields.
        clearOffer();
        // exceptionally maps any failure to null, so thenAccept always runs and BUSY is always
        // released, even for a stale or failed call.
        CompletableFuture
                .supplyAsync(() -> call(bytes), EXEC)
                .exceptionally(e -> null)
                .thenAccept(text -> {
                    // A stale reply, one from before a reset(), sets neither RESULT nor the offer
                    // fields.
                    if (gen == generation) {
                        // The offer saved from the fallback is restored only when the fallback
                        // becomes the shown reply; a real network reply leaves the offer cleared.
                        if (text == null) offer(null, offeredKind, offeredRes, offeredText);
                        RESULT.set(text != null ? text : fallback);
                    }
                    BUSY.set(false);
                });
        return true;
    }

    /** Tayyor javob yoki null. */
    static String poll() {
        // getAndSet hands each reply out exactly once. The stored history text still carries its
        // emotion tags, because parse() is applied separately by the caller.
        String r = RESULT.getAndSet(null);
        if (r != null) remember("assistant", r);
        return r;
    }

    static boolean busy() {
        return BUSY.get();
    }

    /** Suhbatni tozalaydi; kutilayotgan javob tashlab yuboriladi. */
    static void reset() {
        // BUSY is not cleared here, so a request already running keeps ask() blocked until its
        // callback finishes and discards the reply.
        generation++;
        RESULT.set(null);
        HISTORY.clear();
    }

    /** Teglardan tozalangan matn va topilgan hissiyotlar. */
    static final class Reply {
        final String text;
        final EnumSet<Emotion> emotions;

        Reply(String text, EnumSet<Emotion> emotions) {
            this.text = text;
            this.emotions = emotions;
        }
    }

    /** [teg] yoki (so'z) ko'rinishidagi teglar. */
    private static final Pattern TAG = Pattern.compile(
            "\\[\\s*([^\\]\\n]{1,24}?)\\s*\\]|\\(\\s*([A-Za-z_]{2,12})\\s*\\)");

    /**
     * Javobdan [hissiyot] teglarini ajratadi. Noma'lum kvadrat qavsli teglar
     * ham yo'qoladi.
     */
    static Reply parse(String raw) {
        // Traced on "Zo'r (ha) [ happy ] !": the bracket tag yields HAPPY and is removed, and
        // "(ha)" is not an emotion, so it is kept. Collapsing spaces and pulling punctuation left
        // gives "Zo'r (ha)!". A parenthesized "(sad)" would be removed and counted as an emotion.
        EnumSet<Emotion> found = EnumSet.noneOf(Emotion.class);
        java.util.regex.Matcher m = TAG.matcher(raw);
        StringBuffer b = new StringBuffer(raw.length());
        while (m.find()) {
            // [tag] hech qachon gapda ko'rinmaydi; (ha)/(tushunaman) kabi
            // oddiy qavslarni esa asl holida qoldiramiz.
            boolean square = m.group(1) != null;
            String word = (square ? m.group(1) : m.group(2)).toUpperCase(Locale.ROOT);
            Emotion e = null;
            // There is no break, but enum names are unique, so at most one constant matches.
            for (Emotion x : Emotion.values()) if (x.name().equals(word)) e = x;
            if (e != null) found.add(e);
            // quoteReplacement is required because appendReplacement would treat '$' or '\' in the
            // kept text as group references.
            m.appendReplacement(b, e == null && !square
                    ? java.util.regex.Matcher.quoteReplacement(m.group()) : "");
        }
        m.appendTail(b);
        // Teglar orqasida qolgan bo'shliq va tinish belgisi izlarini yig'ishtiramiz.
        String text = b.toString().replaceAll("\\s+", " ")
                .replaceAll(" ([.,!?])", "$1").trim();
        // A reply made only of tags becomes "..." instead of an empty string.
        return new Reply(text.isEmpty() ? "..." : text, found);
    }

    /**
     * The trim counts entries rather than pairs, so after 10 entries the oldest single message is
     * dropped, whatever its role.
     */
    private static void remember(String role, String text) {
        HISTORY.addLast(new String[]{role, text});
        while (HISTORY.size() > HISTORY_TURNS * 2) HISTORY.removeFirst();
    }

    /**
     * Builds one {"role", "content"} message object for the messages array.
     */
    private static JsonObject msg(String role, String content) {
        JsonObject o = new JsonObject();
        o.addProperty("role", role);
        o.addProperty("content", content);
        return o;
    }

    /** Modelga qanday gapirish va tegni qayerga qo'yishni o'rgatadi. */
    private static final String[][] FEW_SHOT = {
            {"salom", "Salom, do'stim! Bugun nima qilamiz - kon qazaymizmi yoki uy quramizmi? [HAPPY]"},
            {"qilich qanday yasayman",
                    "Oson! Ishchi stolda ikkita tosh yoki temirni ustma-ust qo'y, tagiga bitta tayoqcha - qilich tayyor. Qaysi materialdan yasaymiz? [LOOK]"},
            {"qo'rqyapman tun bo'ldi",
                    "Qo'rqma, men yoningdaman! To'shak yasab uxlasak, tun tez o'tadi - uchta jun va uchta taxta kerak. [LOVE]"},
            {"olmos qayerda bo'ladi",
                    "Olmos chuqurda, Y -58 atrofida ko'p uchraydi. Faqat temir cho'kich bilan qazib olasan, esingda bo'lsin! [JUMP]"},
            {"zerikdim",
                    "Unda sarguzasht! G'or qidiramizmi yoki qishloq topamizmi? [DANCE]"},
            {"rahmat",
                    "Arzimaydi, sen uchun hamma narsaga tayyorman! [LOVE]"},
    };

    /**
     * Rebuilt on every ask() from the current Context, so the live game state goes into each
     * request. The monster clause appears only when monsters is true.
     */
    private static String systemPrompt(Context c) {
        return "Sen Minecraft ichidagi \"" + c.petName + "\" ismli tirik, quvnoq, "
                + "sodiq do'stsan (pet). O'yinchi bilan xuddi eng yaqin do'stingdek tabiiy, "
                + "sodda va ravon O'ZBEK tilida (lotin yozuvi) 'sen' deb gaplash. "
                + "HECH QACHON so'zma-so'z tarjima qilingan g'aliz so'zlarni "
                + "('yoproq', 'erkin bo'ling', 'harakat qilish safar') ishlatma; "
                + "'siz' dema, 'sen' de. "
                + "Gaplaring 1-3 ta qisqa, ma'noli va qiziqarli gapdan iborat bo'lsin; "
                + "suhbat qizishi uchun gohida o'yinchiga qisqa savol yoki taklif ber. Minecraft retsepti yoki "
                + "mexanikasini so'rashsa - aniq va to'g'ri ayt, bilmasang to'qib chiqarma. "
                + "Emoji va markdown ishlatma. Bolalarga mos, mehribon bo'l. "
                + "Javob OXIRIGA mos 1 ta hissiyot tegini qo'sh: "
                + "[HAPPY] [SAD] [ANGRY] [LOVE] [DANCE] [JUMP] [SPIN] [SIT] [SLEEP] [ROAR] [FIRE] [LOOK] [SCARED]. "
                + "Buyruqlarni (kel, kutib tur, erkin yur, uxla, yerdagi narsalarni ter, "
                + "yog'och ber, menga temir kerak) o'yinchi alohida yozadi - ularni bajarishni "
                + "va'da qilma, faqat suhbatlash. Blok va buyum nomlarini o'zbekcha ayt "
                + "(inglizcha 'Grass Block' dema). "
                + "O'yin holatini faqat savolga aloqador bo'lsa tilga ol; o'yinchining gapini diqqat bilan tushunib, "
                + "aynan unga javob ber. "
                + "O'yin holati: jon " + c.hp + "/20, ochlik " + c.food + "/20, vaqt: "
                + c.time + ", havo: " + c.weather + ", biom: " + c.biome + ", dunyo: "
                + c.world + ", balandlik Y=" + c.y + ", yorug'lik " + c.light + "/15, "
                + "qo'lida: " + c.held + ", qarab turgan narsasi: " + c.lookingAt
                + (c.monsters ? ", yaqinda yovuz mob bor" : "") + ".";
    }

    /** Bloklovchi chaqiruv; EXEC thread'ida ishlaydi. null = yaroqli javob yo'q. */
    private static String call(byte[] body) {
        // Any exception from the request, JSON parsing or a missing field lands in the catch and
        // yields null, which makes ask() use the fallback.
        try {
            byte[] raw = Http.request("POST", URL,
                    J8.mapOf("Content-Type", "application/json",
                            "Accept", "application/json"),
                    body, MAX_BYTES, CONNECT_MS, READ_MS);
            // Runs as soon as Http.request returns without an exception, before the body is
            // parsed, so a malformed reply still follows a successful status report.
            NetStatus.ok();
            JsonObject o = J8.json(new String(raw, StandardCharsets.UTF_8)).getAsJsonObject();
            JsonArray choices = o.getAsJsonArray("choices");
            // No choices, or an empty array, counts as no usable reply.
            if (choices == null || choices.size() == 0) return null;
            // Reads choices[0].message.content; a missing "message" object throws and is handled
            // by the catch.
            JsonElement content = choices.get(0).getAsJsonObject()
                    .getAsJsonObject("message").get("content");
            // clean() returns null for text that is empty after stripping, and that is treated the
            // same as a missing content field.
            String text = content != null && !content.isJsonNull() ? clean(content.getAsString()) : null;
            // Gibberish/xorijiy matn zaxiraga o'tsin - o'yinchi shovqin o'qimasin.
            return text != null && sane(text) ? text : null;
        } catch (Exception e) {
            NetStatus.report(e);
            LOG.info("[JalbeRen Pet] AI javob bermadi ({}), zaxira miya ishlaydi", e.toString());
            return null;
        }
    }

    // --------------------------------------------------- javob nazorati (sane)

    /**
     * Modelning o'zbekchadagi g'aliz so'zlari. Bular chiqsa - javob
     * to'g'ridan-to'g'ri zaxira miyaga o'tadi.
     */
    private static final String[] GIBBERISH = {
            "yoproq", "erkin bo'ling", "harakat qilish safar", "cho'mlang",
            " adet", "kafes", "gadam", "ergashin", "yoqtirasizmi", "qulay buyrug"
    };
    /** Ingliz so'zlari: ko'p bo'lsa, model tildan adashgan. */
    private static final Set<String> ENGLISH = J8.setOf(
            "the", "you", "and", "is", "are", "to", "of", "it", "this", "that",
            "with", "for", "your", "can", "will", "have", "what", "let's");

    /**
     * Javob o'yinchiga ko'rsatishga yaroqlimi: gibberish, lotin/kirildan boshqa
     * yozuv yoki ko'p inglizcha so'z bo'lsa - yo'q.
     */
    static boolean sane(String text) {
        // The checks run in order: gibberish substrings first, then the script ratio, then the
        // English word ratio; each check can reject on its own.
        String low = text.toLowerCase(Locale.ROOT);
        for (String bad : GIBBERISH) {
            if (low.contains(bad)) return false;
        }
        int letters = 0, foreign = 0, english = 0;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (!Character.isLetter(c)) continue;
            letters++;
            Character.UnicodeBlock blk = Character.UnicodeBlock.of(c);
            // Any letter outside the Latin and Cyrillic blocks listed here counts as foreign;
            // non-letters are skipped and do not count toward the total.
            if (blk != Character.UnicodeBlock.BASIC_LATIN
                    && blk != Character.UnicodeBlock.LATIN_1_SUPPLEMENT
                    && blk != Character.UnicodeBlock.LATIN_EXTENDED_A
                    && blk != Character.UnicodeBlock.LATIN_EXTENDED_B
                    && blk != Character.UnicodeBlock.CYRILLIC
                    && blk != Character.UnicodeBlock.SPACING_MODIFIER_LETTERS) foreign++;
        }
        // Juda qisqa yoki xorijiy yozuvi 10% dan ko'p javob yaroqsiz.
        if (letters < 2 || foreign * 10 > letters) return false;
        for (String w : low.split("[^a-z']+")) if (ENGLISH.contains(w)) english++;
        // A reply is rejected only when it has at least 3 English words and they make up at least
        // a fifth of the tokens. For 3 hits, 12 tokens gives 15 < 12, false, so it is rejected; 20
        // tokens gives 15 < 20 and it is kept.
        return english < 3 || english * 5 < low.split("[^a-z']+").length;
    }

    /**
     * Ro'yxat belgilari, emoji va markdownni olib tashlaydi, chat uchun uzun
     * matnni qirqadi. null qaytarsa - javob bo'sh.
     */
    static String clean(String text) {
        // Model ba'zan javob oxiriga reklama/izohlarni qo'shib yuboradi.
        int cut = text.indexOf("\n---");
        // Everything from the first line that begins with "---" onward is dropped.
        if (cut >= 0) text = text.substring(0, cut);
        StringBuilder b = new StringBuilder(text.length());
        // Lines are joined with single spaces, so the reply becomes one chat line.
        for (String line : text.split("\n")) {
            // Any line that mentions the service name is dropped whole, not just trimmed.
            if (line.toLowerCase(Locale.ROOT).contains("pollinations")) continue;
            // "-", "*", "•", "1." yoki "1)" ro'yxat belgisi olib tashlanadi.
            b.append(line.replaceFirst("^\\s*([-*•]|\\d+[.)])\\s+", "")).append(' ');
        }
        // Emoji va markdown belgilarini tashlaymiz.
        StringBuilder out = new StringBuilder(b.length());
        b.codePoints().forEach(cp -> {
            // Drops every code point above 0xFFFF, that is outside the Basic Multilingual Plane,
            // plus the two listed BMP ranges, the variation selector U+FE0F and the zero-width
            // joiner U+200D.
            if (cp > 0xFFFF || (cp >= 0x2600 && cp <= 0x27BF) || (cp >= 0x2B00 && cp <= 0x2BFF)
                    || cp == 0xFE0F || cp == 0x200D) return;
            // Markdown marks, straight double quotes and curly double quotes are dropped anywhere
            // in the text, so an underscore inside a word is removed too.
            if (cp == '*' || cp == '#' || cp == '`' || cp == '_' || cp == '"'
                    || cp == 0x201C || cp == 0x201D) return;
            out.appendCodePoint(cp);
        });
        String s = out.toString().replaceAll("\\s+", " ").trim();
        if (s.length() > MAX_REPLY) {
            // For a 900-character text, the code finds the last space at or before index 697. If
            // it lies past 350 the cut is there, otherwise at 697, and "..." is added either way,
            // so the result is at most 700 characters.
            int sp = s.lastIndexOf(' ', MAX_REPLY - 3);
            s = s.substring(0, sp > MAX_REPLY / 2 ? sp : MAX_REPLY - 3) + "...";
        }
        return s.isEmpty() ? null : s;
    }

    // -------------------------------------------------------- mahalliy miya

    /**
     * Buyruq turiga qarab mahalliy javob; holat va tasodifga qarab gapiradi,
     * ba'zilarida keyingi buyruqni taklif qiladi.
     */
    static String local(PetCommands.Kind kind, Context c, String[] tokens) {
        // Some branches call offer() to suggest a follow-up command or store a ready answer text.
        // Branches that return plain strings leave any earlier offer fields as they were.
        switch (kind) {
            // -------- buyruqlarga javob
            case GO:
                // The keyword checks run before the generic lines, so a water request wins over an
                // upward one when both sets of words appear.
                if (PetCommands.any(tokens, "suv", "cho'mil", "suz")) return pick(
                        "Mazza! Qani ketdik, suvga birinchi kim yetib borarkan?! [JUMP]",
                        "Suvga sho'ng'iymiz! Men tayyorman! [HAPPY]");
                if (PetCommands.any(tokens, "yuqori", "tepa", "chiq")) return pick(
                        "Tepaga chiqamiz! Ehtiyot bo'l, yiqilib tushma! [JUMP]",
                        "Qani, yuqoriga! Men ortingdaman! [HAPPY]");
                return pick("Ketdik! Men ortingdan, qani tezroq! [HAPPY]",
                        "Tayyorman, yo'lni sen boshla! [JUMP]",
                        "Yur, sarguzasht kutyapti! [JUMP]");
            case FLEE:
                return pick("Qochdik! Ortingdan yuguryapman! [SCARED]",
                        "Tezroq! Men orqangdaman! [SCARED]");

            // -------- taklifli javoblar
            case DARK:
                // In a cave, the follow-up is a coal SCOUT. Otherwise it is a KNOW offer that
                // carries the ready bed recipe in offerText instead of a resource.
                if (c.cave) return offer(
                        "Bu yerda juda qorong'i! Mash'al uchun ko'mir qidirib beraymi? [LOOK]",
                        PetCommands.Kind.SCOUT, PetCommands.Res.COAL, null);
                return offer(
                        "Ha, qorong'i tushib qoldi... To'shak yasab uxlaymizmi? Retseptini aytaymi? [SCARED]",
                        PetCommands.Kind.KNOW, null,
                        "To'shak: tepada 3 ta bir xil rangli jun, tagida 3 ta taxta. "
                                + "Tunda uxlasang, tun o'tadi! [LOVE]");
            case FOOD_ASK:
                if (c.bagFood > 0) return offer(
                        "Ha, sumkamda ovqat bor! Beraymi? [HAPPY]",
                        PetCommands.Kind.GIVE, PetCommands.Res.FOOD, null);
                if (c.bagFood == 0) return "Sumkam bo'sh... Sigir yoki cho'chqa topib, "
                        + "go'shtini pishiramizmi? [SAD]";
                // Used when bagFood is negative; hunger below 12 gets the eat-now line, so food 11
                // prints "(11/20)" with that advice.
                return c.food < 12 ? "Qorning ochibdi (" + c.food + "/20) - inventaringdagi ovqatni ye! [LOOK]"
                        : "Hozircha to'qsan (" + c.food + "/20), lekin zaxira ovqat olib yurish yaxshi. [HAPPY]";
            case BORED:
                // Each of the four offers is equally likely, and three of them attach a command
                // kind for the player to accept.
                switch (RNG.nextInt(4)) {
                    case 0: return offer("Unda sarguzasht! Yaqin atrofdan olmos qidiramizmi? [DANCE]",
                            PetCommands.Kind.SCOUT, PetCommands.Res.DIAMOND, null);
                    case 1: return offer("Men bilan poyga! Tayyormisan? [JUMP]",
                            PetCommands.Kind.RACE, null, null);
                    case 2: return offer("Keling, uy quramiz! Yog'och qidirib beraymi? [HAPPY]",
                            PetCommands.Kind.SCOUT, PetCommands.Res.WOOD, null);
                    default: return offer("Raqsga tushaymi? Kayfiyating ko'tariladi! [HAPPY]",
                            PetCommands.Kind.DANCE, null, null);
                }
            case WHAT_DOING:
                // A string switch compares with equals, so the values must match exactly,
                // including case.
                switch (c.doing) {
                    case "STAY": return "Sen aytganingdek, shu yerda kutib turibman! [SIT]";
                    case "SLEEP": return "Biroz mizg'ib olgandim... Endi tetikman! [JUMP]";
                    case "FOLLOW": return "Ortingdan qolmay yuribman! Qayoqqa boramiz? [HAPPY]";
                    default: return pick("Atrofni aylanib, qiziq narsa qidiryapman. Sen-chi? [LOOK]",
                            "Seni kuzatib turibman - birorta yov yaqinlashmasin! [LOOK]");
                }
            case HOW:
                // Health below 8 overrides the cheerful replies.
                if (c.hp < 8) return "Men yaxshiman, lekin sen yaradorsan - avval ovqat yeb, dam ol! [SAD]";
                return pick("Zo'rman! Sen bilan birga bo'lsam, kayfiyatim doim a'lo. Sen-chi? [HAPPY]",
                        "Ajoyib! Bugun qanday sarguzasht qilamiz? [JUMP]");
            case GREET:
                // Night takes priority over the random offer, so no diamond offer is ever made at
                // night.
                if (c.night) return pick("Salom! Tun bo'lsa ham, men yoningdaman. [LOVE]",
                        "Salom! Qorong'i tushibdi, ehtiyot bo'laylik. [LOOK]");
                // Half of the daytime greetings also suggest a diamond SCOUT.
                if (RNG.nextBoolean()) {
                    return offer("Salom, do'stim! Bugun olmos qidiramizmi? [HAPPY]",
                            PetCommands.Kind.SCOUT, PetCommands.Res.DIAMOND, null);
                }
                return pick("Assalomu alaykum! Seni ko'rganimdan xursandman! [JUMP]",
                        "Salom-salom! Men tayyorman, qani boshladik! [DANCE]");
            case JOKE:
                return pick("Nega Creeper do'st orttira olmaydi? Har safar quchoqlashmoqchi "
                                + "bo'lsa - portlab ketadi! [HAPPY]",
                        "Skeleton nega hech qachon urishmaydi? Chunki unda yurak yo'q-da! [SPIN]",
                        "Zombi kechqurun nega uyga shoshadi? Quyosh chiqsa, kuyib qoladi! [DANCE]",
                        "Men bir marta tovuqni quvdim... endi u meni quvyapti! [SCARED]",
                        "Enderman bilan suratga tushib bo'lmaydi - qarasang, darrov jahli chiqadi! [LOOK]",
                        "Olmos qidirgan ko'p, lekin men allaqachon topganman - u sensan! [LOVE]");
            case TIP:
                return tip(c);
            case HELP:
                return "Menga shunday deyishing mumkin: kel, kutib tur, erkin yur, uxla, "
                        + "yerdagini ter, yog'och ber, menga temir kerak. "
                        + "G tugmasi - mening oynam! [LOOK]";
            case THANKS:
                return pick("Arzimaydi, sen uchun hamma narsaga tayyorman! [LOVE]",
                        "Doim xizmatingdaman, do'stim! [HAPPY]");
            case LOVE:
                return pick("Men ham seni juda yaxshi ko'raman! [LOVE]",
                        "Sen mening eng yaqin do'stimsan! [LOVE]");
            case PRAISE:
                return pick("Rahmat! Sen ham zo'rsan! [HAPPY]",
                        "Uyaltirib yubording-ku! [SPIN]");
            case YES:
                return pick("Zo'r! Unda nima qilamiz - olmos qidiramizmi yoki poyga? [HAPPY]",
                        "Xo'p! Men tayyorman! [JUMP]");
            case NO:
                return pick("Mayli, boshqa safar! [SIT]",
                        "Xo'p, sen bilasan! [LOOK]");
            case TIRED:
                return offer(
                        "Charchagan bo'lsang, biroz dam ol. To'shak yasab uxlasang-chi? Retseptini aytaymi? [SLEEP]",
                        PetCommands.Kind.KNOW, null,
                        "To'shak: tepada 3 ta bir xil rangli jun, tagida 3 ta taxta. "
                                + "Yotib uxlasang, tun o'tadi va kuch to'playsan! [LOVE]");
            case USER_SAD:
                return pick("Xafa bo'lma, do'stim! Men doim yoningdaman. "
                        + "Keling, biror zo'r narsa quramiz! [LOVE]",
                        "Kayfiyatingni ko'taraymi? Bir hazil aytaymi? [HAPPY]");
            case DIED:
                return pick("Hech qisi yo'q! Qayta tug'ilding - narsalaringni yig'ib olishga "
                                + "ulgurasan, tezroq o'sha joyga boramiz! [SAD]",
                        "Voy... Ehtiyot bo'lamiz endi. Keyingi safar albatta yutamiz! [LOVE]");
            case WIN:
                return pick("Qoyil! Sen zo'rsan! [DANCE]",
                        "Yashasin! Men sendan faxrlanaman! [HAPPY]");
            case INSULT:
                return pick("Bunday dema, xafa bo'laman... Yaxshi gaplashaylik, do'stim. [SAD]",
                        "Men senga yaxshilik tilayman-ku. Keling, do'st bo'laylik! [LOVE]");
            case RACE:
                return pick("Ko'ramiz hali! Qani, poyga - kim birinchi yetib boradi? [JUMP]",
                        "Hah, meni yengolmaysan! Tayyormisan? Bir, ikki, uch! [SPIN]",
                        "Men sendan tezroqman! Isbotlab beraymi? [JUMP]");
            case GREET_OTHER: {
                // Traced with tokens ["akamga", "ham", "salom"]: the result is "Assalomu alaykum,
                // Akam!". With no name before the greeting, it greets everyone.
                String who = nameBefore(tokens);
                return who == null
                        ? "Assalomu alaykum, hammaga! Tanishganimdan xursandman! [HAPPY]"
                        : "Assalomu alaykum, " + who + "! Men " + c.petName
                                + "man, tanishganimdan xursandman! [HAPPY]";
            }
            case GIVE_WHAT:
                // When something was found earlier, the reply explains that the player must mine
                // it first.
                if (c.lastFind != null) return "Men qaza olmayman - " + c.lastFind
                        + " ni cho'kich bilan qazib tashla, keyin tushganini "
                        + "terib beraman! [LOOK]";
                return "Nimani beray? Masalan: 'ovqat ber', 'yog'och ber' yoki "
                        + "'narsa ber' de. [LOOK]";
            case HERE: {
                // The priority order is knowledge about the targeted block, then the last find,
                // then the translated block id, then a not-seen reply.
                String about = PetKnowledge.aboutBlock(c.lookingId);
                if (about != null) return about;
                if (c.lastFind != null) return "Ha, ko'rdim! " + c.lastFind
                        + " - qazish uchun to'g'ri cho'kich olganmisan? [LOOK]";
                return c.lookingId != null
                        ? "Ha, ko'ryapman - bu " + PetKnowledge.uz(c.lookingId) + ". Nima qilamiz u bilan? [LOOK]"
                        : "Qayerda? Men hech narsa ko'rmayapman... [LOOK]";
            }
            case KNOW: {
                String fact = PetKnowledge.answer(tokens);
                // With no fact found, it falls back to offline() with an empty message, which
                // gives a reply based only on the game state.
                return fact != null ? fact : offline("", c);
            }
            case NAME:
                return "Mening ismim " + c.petName + ". Sening eng sodiq do'stingman! [HAPPY]";
            case DANCE: return pick("Musiqa yoq, raqsga tushamiz! [DANCE]",
                    "Mana bunday! Qani, sen ham qo'shil! [DANCE]");
            case PLAY: return pick("Yashasin, o'yin! Qani, meni quv-chi! [JUMP]",
                    "O'ynaymiz! Birinchi kim tepaga chiqadi? [DANCE]");
            default:
                // Kinds not handled above also get the empty-message fallback.
                return offline("", c);
        }
    }

    /**
     * Salomdan oldingi so'zlardan ism yasaydi: yordamchi so'zlar tashlanadi,
     * "-ga" qo'shimchasi olib tashlanadi, har so'z bosh harf bilan.
     */
    private static String nameBefore(String[] t) {
        // Traced with ["akamga", "ham", "salom"]: "akamga" ends in "ga" and is longer than 4, so
        // it becomes "akam" and then "Akam". "ham" is skipped and "salom" stops the scan, giving
        // "Akam". Words of 4 letters or fewer keep their ending.
        StringBuilder b = new StringBuilder();
        for (String w : t) {
            if (w.startsWith("salom") || w.startsWith("sallom")
                    || w.startsWith("assalom")) break;
            if (w.equals("menga") || w.equals("mening") || w.equals("unga")
                    || w.equals("ham") || w.equals("do'stim") || w.equals("iltimos")) continue;
            String n = w.endsWith("ga") && w.length() > 4 ? w.substring(0, w.length() - 2) : w;
            if (b.length() > 0) b.append(' ');
            b.append(Character.toUpperCase(n.charAt(0))).append(n.substring(1));
        }
        return b.length() == 0 ? null : b.toString();
    }

    private static String tip(Context c) {
        // The checks run in priority order: low health, then hunger, then water, cave and night.
        // Only when none apply is a random general tip picked.
        if (c.hp < 10) return "Joning kam - ovqat yeb, biroz dam ol. Pishgan go'sht jonni tez tiklaydi. [SAD]";
        if (c.food < 10) return "Ochlik oshib ketyapti! Pishirilgan go'sht yoki non ye - yugurish ham qiyinlashadi. [LOOK]";
        if (c.water) return "Suv ostida nafasing tugasa, eshik yoki tabelka qo'yib havo cho'ntagi yasa! [JUMP]";
        if (c.cave) return "G'orda mash'alni chap tomonga qo'yib yur - qaytishda o'ng tomondagi yo'l chiqish bo'ladi. [LOOK]";
        if (c.night) return "Tun tushdi - to'shak yasab uxlasak, tun o'tib ketadi. To'shakka 3 ta jun va 3 ta taxta kerak. [LOOK]";
        return pick("Temir cho'kich bo'lmasa olmosni qazib bo'lmaydi - avval temir qidiramiz! [LOOK]",
                "Uyingni yoritib qo'y: yorug' joyda yovuz moblar paydo bo'lmaydi. [HAPPY]",
                "Creeper vishillasa - darrov orqaga qoch! Portlashi uyni ham buzadi. [SCARED]",
                "Bug'doy ek - non va hayvonlarni ko'paytirish uchun kerak bo'ladi. [HAPPY]",
                "Narsalaringni sandiqqa solib qo'y - o'lib qolsang ham yo'qolmaydi. [LOVE]");
    }

    /**
     * Zaxira javob. {@code message} - o'yinchining gapi; bo'sh bo'lsa
     * holatga qarab umumiy gap aytiladi.
     */
    static String offline(String message, Context c) {
        // Tokens feed the keyword checks below, and the parsed kind decides whether the message is
        // conversational.
        String[] t = PetCommands.tokens(message);
        PetCommands.Kind k = PetCommands.parse(message).kind;
        // Suhbat turidagi gaplarga mahalliy javob.
        if (k.talk()) return local(k, c, t);

        // The state checks run in priority order: a nearby monster, water, cave, biome, Nether,
        // night, question, then a generic line. The first match wins.
        if (c.monsters) return "Hozir ehtiyot bo'l - yaqinda yov bor! Gaplashishga keyin vaqt topamiz. [ANGRY]";
        if (c.water) return "Suv zo'r-a! Lekin nafasingni kuzatib tur. [JUMP]";
        if (c.cave) return "Bu g'or juda sirli... Ehtiyot bo'laylik, mash'al ham kerak bo'ladi. [LOOK]";
        String b = c.biome;
        // Biome matching is a case-sensitive substring test, so "snowy_taiga" counts as snow and
        // "deep_frozen_ocean" hits the cold check before the ocean check.
        if (b.contains("desert")) { return "Bu sahro juda issiq ekan! Kaktuslardan uzoqroq yur. [LOOK]"; }
        if (b.contains("snow") || b.contains("frozen") || b.contains("ice")) return "Brr, sovuq! Tezroq olov yoqamizmi? [SCARED]";
        if (b.contains("jungle")) return "O'rmon juda qalin - adashib qolmaylik! [LOOK]";
        if (b.contains("ocean") || b.contains("beach")) return "Dengiz shamoli yoqimli-a! Qayiq yasasak bo'ladi. [HAPPY]";
        if (c.world.contains("nether")) return "Nether juda xavfli joy - lavaga yaqinlashma! [SCARED]";
        if (c.night) return "Tun qorong'i... Gapingni yaxshi eshitmadim, yana bir ayt-chi? [LOOK]";
        // A message counts as a question if it contains '?' or any of the listed question words.
        if ((message.indexOf('?') >= 0) || PetCommands.any(t, "nima", "qanday", "nega", "qachon", "qayer", "kim"))
            return pick("Buni aniq bilmayman... Lekin retseptlar, rudalar, moblar haqida "
                            + "so'rasang - aniq aytaman! [LOOK]",
                    "Yaxshi savol! Masalan 'qilich qanday yasaladi' yoki 'olmos qayerda' "
                            + "deb so'rasang, darhol aytaman. [LOOK]");
        return pick("Tushundim! Keyin nima qilamiz? [HAPPY]",
                "Qiziq-a! Davom et, eshityapman. [LOOK]",
                "Ha-ha, zo'r! Men doim yoningdaman. [HAPPY]");
    }

    /**
     * Each line has an equal chance; the shared RNG is also used by the BORED and GREET branches.
     */
    private static String pick(String... lines) {
        return lines[RNG.nextInt(lines.length)];
    }
}
