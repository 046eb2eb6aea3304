package com.jalberen.cosmetics.client;

import com.jalberen.cosmetics.bb.BbModel;
import com.jalberen.cosmetics.compat.Mc;
import com.jalberen.cosmetics.compat.McRes;
import com.jalberen.cosmetics.util.J8;

import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Random;

import net.minecraft.class_124;
import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_1542;
import net.minecraft.class_1588;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_239;
import net.minecraft.class_2394;
import net.minecraft.class_2398;
import net.minecraft.class_243;
import net.minecraft.class_265;
import net.minecraft.class_2680;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_3486;
import net.minecraft.class_3532;
import net.minecraft.class_3610;
import net.minecraft.class_3965;
import net.minecraft.class_3966;
import net.minecraft.class_4184;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;
import net.minecraft.class_5481;
import net.minecraft.class_638;
import net.minecraft.class_746;

/**
 * The pet's mind. Runs on the client tick: keeps the pet near its owner,
 * grounded in the world, and ticks over its autonomous behaviors
 * (think → inspect → roam → react).
 *
 * The pet only snaps to the owner when far away (15 blocks, 48 while staying);
 * otherwise it walks, measures the ground as it steps, and won't step onto a
 * sheer wall, into lava or off a cliff.
 */
final class PetBrain {
    private PetBrain() {
    }

    // ─── Autonomous behavior ──────────────────────────────────────────────────

    enum Mode {IDLE, ROAM, INSPECT, FOLLOW, SIT, SLEEP, COMBAT_DODGE, FLOAT}

    /** Standing player orders - the pet obeys these until changed. */
    enum Order {FREE, FOLLOW, STAY, SLEEP}

    /** Owner-requested jobs that override idle behavior. */
    private enum Task {NONE, FETCH, SCOUT}

    /** Things the pet can comment on, with priority so big events interrupt her. */
    private enum Say {
        // combat & danger
        HIT(6, 120, 0xFF8A8A, "Voy! Nega urasan, og'riydi-ku!", "Hoy, men o'zingnikiman-ku!", "Bunday qilma, xafa bo'laman!"),
        LOW_HP(5, 900, 0xFF6B6B, "Joning kam qoldi! Tezroq ovqat ye!", "Ehtiyot bo'l, juda xavfli! Orqaga chekinamiz!", "Jonimiz oz - biroz dam olaylik!"),
        // loot & discoveries
        DIAMOND(4, 600, 0x7DF9FF, "OLMOS! Boyib ketdik-ku!", "Voy-bo', olmos! Qoyil!", "Yaltiroq olmos! Bundan nima yasaymiz?"),
        ORE(2, 900, 0xFFE08A, "Ruda topding! Pechda eritamizmi?", "Zo'r topilma! Yana qazaymizmi?", "Kon boyligi! Davom etamiz!"),
        MOB(3, 900, 0xFFC56B, "Ehtiyot bo'l, yaqinda yov bor!", "Kimdir bizni kuzatyapti... Qilichni tayyorla!", "Shovqin eshitdim - hushyor bo'l!"),
        // reactions
        PET(2, 600, 0xFFA8E0, "Yana erkalat!", "Hi-hi, qitiq bo'lyapti!", "Sen eng zo'r egasan!"),
        EAT(2, 800, 0xC8FF9E, "Yoqimli ishtaha!", "Menga ham bir tishlam bermaysanmi?", "Mazzali hid kelyapti!"),
        DARK(2, 1800, 0xB8C4FF, "Qorong'i-ku... Mash'al qo'yaylik!", "Hech narsa ko'rinmayapti - mash'al bormi?"),
        MINE(1, 1200, 0xFFE08A, "Qazi, qazi! Ichida xazina bo'lishi mumkin!", "Kuchli zarba!", "Olmos chiqsa, birinchi men ko'raman!"),
        AFK(1, 1200, 0xD0D0D0, "Hoy, uxlab qoldingmi?", "Zerikdim... Qachon o'ynaymiz?", "Zzz..."),
        TELEPORT(1, 600, 0xE0FFE8, "Kutib tur-e!", "Meni tashlab ketma!", "Yetib oldim!"),
        WAKE(1, 600, 0xE0FFE8, "Uyg'ondim! Davom etamiz!", "Ha, keldingmi? Qani, ketdik!"),
        /**
         * Its cooldown of Integer.MAX_VALUE means HELLO is said once, until reset() clears
         * NEXT_SAY. The sum is computed as a long, so it does not overflow.
         */
        HELLO(3, Integer.MAX_VALUE, 0x9CFFB0, "Salom! Men doim yoningdaman!", "Qani, sarguzashtga chiqdik!", "Yana birga o'ynaymiz! Bugun nima qilamiz?"),
        WAIT(1, 900, 0xE0FFE8, "Shoshma! Kutib tur!", "Hoy, sekinroq!", "Meni ham olib ket!"),
        // environment
        RAIN(0, 1500, 0xB8D8FF, "Yomg'ir yog'yapti... Uyga kiramizmi?", "Ho'l bo'lib ketdim-ku!"),
        NIGHT(1, 1500, 0xC8C8FF, "Tun tushdi... Uy qurganmiz yoki tashqarida qolamizmi?", "Kech kirdi - zombilar chiqadi, ehtiyot bo'laylik!", "Yulduzlar chiroyli-a! To'shak yasaymizmi?"),
        RUN(0, 1200, 0xFFE08A, "Voy, tez yuguryapsan!", "Shoshma, men ham yuguraman!"),
        WATER(1, 1500, 0x9CE6FF, "Suv sovuq-ku! Lekin mazza!", "Suzishni yaxshi ko'raman! Qani, poyga!", "Nafasingni kuzatib tur, uzoq sho'ng'ima!"),
        HIGH(1, 1500, 0xE0F0FF, "Voy, juda baland ekan! Pastga qarama!", "Bu yerdan hamma narsa ko'rinadi! Zo'r manzara-a?"),
        DEEP(1, 1500, 0xC0C0C0, "G'orga tushdik... Mash'al yetarlimi?", "Chuqurlikda olmos bo'lishi mumkin!", "Bu yer qorong'i va sirli ekan..."),
        // idle chatter to fill silences
        ASK(2, 6000, 0xE8F0EC, "Hoy, gaplashmay qo'yding-ku! Bugun nima quramiz?", "Sen eng ko'p qaysi mobdan qo'rqasan?", "Senga qaysi biom ko'proq yoqadi?", "Zerikmadingmi? 'Hazil ayt' desang, kuldiraman!"),
        IDLE(0, 700, 0xE8F0EC, "Qani, sarguzasht qayerda?", "Bugun havo zo'r!", "La-la-la...", "Nima qilamiz? Men tayyorman!", "Sen bilan o'ynash qiziq!", "Hmm, qornim ochdi..."),
        // lines that go with gestures
        G_LOOK(0, 400, 0xE8F0EC, "Hmm, bu nima?", "Qiziq...", "Kim bor u yerda?"),
        G_HAPPY(1, 400, 0x9CFFB0, "Salom!", "Kayfiyatim zo'r!", "Yashasin!"),
        G_NO(1, 400, 0xFFB0B0, "Yo'q-yo'q!", "Xohlamayman!"),
        G_ROAR(3, 400, 0xFF9C6B, "RAAAAWR!", "VAAAAAH!", "GRRRAAA!"),
        G_FIRE(3, 400, 0xFFB347, "FUUUUH!", "Olov sepaman!"),
        G_ATTACK(1, 400, 0xFFD27F, "HIYAA!", "Mana senga!"),
        G_TALK(0, 400, 0xE8F0EC, "Bla-bla-bla...", "Gapim bor!", "Eshityapsanmi?");

        final int priority;   // a line is not interrupted by a lower priority
        final int cooldown;   // min ticks between repeats
        final int color;
        final String[] lines;

        Say(int priority, int cooldown, int color, String... lines) {
            this.priority = priority;
            this.cooldown = cooldown;
            this.color = color;
            this.lines = lines;
        }
    }

    /**
     * One shared mutable position is reused by topAt, clear and scoutSlice. Each of them
     * overwrites it, so no caller may hold onto its value across another call.
     */
    private static final class_2338.class_2339 POS = new class_2338.class_2339();
    private static final Random RNG = new Random();
    /**
     * Indexed by Say.ordinal(), so adding an entry to Say resizes this automatically. A value of 0
     * means the line is available now.
     */
    private static final long[] NEXT_SAY = new long[Say.values().length];
    private static long clock;
    /**
     * Starts far in the past so the first low-priority line is not held back by CHATTER_GAP.
     */
    private static long lastSpeech = -10_000L;
    private static long lastAttack = -10_000L;
    private static int afkTicks;
    /**
     * -1 means "no baseline yet": the first sense() only records the count, so existing diamonds
     * are not announced. The same applies to ores and lastHealth.
     */
    private static int diamonds = -1;
    private static int dodgeSide = 1;
    private static float lastHealth = -1f;

    /** Last-seen owner position and rotation, used to detect AFK. */
    private static float lastYRot, lastXRot;
    private static double lastOX, lastOY, lastOZ;
    private static boolean wasSwinging, wasEating, monsterNear;
    private static boolean wasInWater, wasCave, wasHigh;
    private static long lastDayTime = -1L, lastTalk;
    private static int ores = -1, chatIn = 400;

    /** Per-tick access to the live model and state, set in tick(), used by all actions. */
    private static BbModel model;
    private static PetRenderer.State self;

    static final int SPIN_TICKS = 16, SPEECH_PAGE_LINES = 5, SPEECH_MAX_LINES = 30;
    /** Speech bubble wrap width in pixels. */
    private static final int SPEECH_WRAP_PX = 170;
    private static final int FRAME_EMERALD = 0x2ECC71, FRAME_GOLD = 0xF5C542;
    /**
     * Both are above every Say priority (the highest is 6), so say() can never replace the
     * thinking dots or a reply. A reply (8) replaces the dots (7).
     */
    private static final int PRIO_THINK = 7, PRIO_REPLY = 8;   // thinking ellipsis, then typed reply
    private static final int FETCH_MAX = 12, FETCH_RADIUS = 10, FETCH_ITEM_TICKS = 160;
    private static final int SCOUT_R = 8, SCOUT_DY = 4, SCOUT_PER_TICK = 384;
    /**
     * SCOUT_SIDE is 17, so the scan covers 17 × 17 × 9 = 2601 blocks. At 384 blocks per tick it
     * finishes in 7 ticks.
     */
    private static final int SCOUT_SIDE = 2 * SCOUT_R + 1, SCOUT_TOTAL = SCOUT_SIDE * SCOUT_SIDE * (2 * SCOUT_DY + 1);
    /** How far a staying pet may be left before she snaps back to the owner. */
    private static final double STAY_LEASH = 48.0;
    private static final int THINK_EVERY = 5, SENSE_EVERY = 10;
    private static final double ROAM_MIN = 5.0, ROAM_MAX = 8.0, CATCH_UP = 11.0, TELEPORT = 15.0, PERSONAL = 2.5;
    private static final double WALK = 0.09, RUN = 0.24, SPRINT = 0.36;
    private static final double GRAVITY = 0.08, JUMP_V = 0.42;
    private static final int AFK_TICKS = 1200, CHATTER_GAP = 160;
    private static final double LAVA = Double.NEGATIVE_INFINITY;

    /** Display name of the applied pet. */
    private static String petName = "Pet";
    private static Order order = Order.FREE;
    private static Task task = Task.NONE;
    private static int taskTicks;
    private static final int[] FETCH_IDS = new int[FETCH_MAX];
    private static int fetchCount, fetchIndex, fetchGot, fetchItemTicks;
    private static PetCommands.Res scoutWhat;
    private static int scoutIndex, scoutCX, scoutCY, scoutCZ;
    private static int foundX, foundY, foundZ;
    private static boolean scoutFound;
    private static boolean scoutArrived;
    private static double foundD;
    private static double scoutTX, scoutTZ;
    private static boolean fetchVisual;
    private static int danceTicks;
    private static int lookHold;
    /** Last world-time slot a deterministic roam spot was picked for. */
    private static long lastRoamSlot = Long.MIN_VALUE;
    private static final double[] ROAM_OFF = new double[2];
    /** Point of an idle glance, held for lookHold ticks. */
    private static double lookAX, lookAY, lookAZ;

    static void reset() {
        clock = 0;
        lastAttack = -10_000L;
        lastSpeech = -10_000L;
        afkTicks = 0;
        diamonds = -1;
        lastHealth = -1f;
        monsterNear = false;
        wasEating = wasSwinging = false;
        wasHigh = wasCave = wasInWater = false;
        lastDayTime = -1;
        lastTalk = 0;
        ores = -1;
        chatIn = 400;
        model = null;
        self = null;
        // petName is kept across resets.
        order = Order.FREE;
        task = Task.NONE;
        scoutFound = false;
        lookHold = 0;
        danceTicks = 0;
        Arrays.fill(NEXT_SAY, 0L);
        PetAi.reset();
        PetBag.reset();
    }

    // ─── Tick ─────────────────────────────────────────────────────────────────

    static void tick(class_310 mc, class_746 owner, PetRenderer.State s, BbModel petModel) {
        class_638 level = mc.field_1687;
        clock++;
        model = petModel;
        self = s;
        if (s.handle != null && s.handle.item != null) petName = s.handle.item.name;   // the applied pet's display name
        double ox = owner.method_23317(), oy = owner.method_23318(), oz = owner.method_23321();

        // Spawn / catch up - with a "stay" order, the pet may be left further before snapping back.
        double leash = (order == Order.STAY) ? STAY_LEASH : TELEPORT;
        // This is a full 3D distance compared squared: 15 blocks is 225, and a 48-block leash
        // while staying is 2304.
        if (!s.initialised || sq(s.x - ox) + sq(s.y - oy) + sq(s.z - oz) > leash * leash) {
            boolean first = !s.initialised;
            teleportNear(level, owner, s, !first);
            if (!first) {
                // Any snap cancels a running task. Only a STAY order is dropped; FOLLOW and SLEEP
                // orders survive.
                if (order == Order.STAY) order = Order.FREE;   // the snap ends "stay at that spot"
                task = Task.NONE;
                say(s, Say.TELEPORT);
            }
        }

        // Show any AI reply that arrived since the last tick.
        String reply = PetAi.poll();
        if (reply != null) answer(s, reply);

        // Scouting scans a bounded slice every tick.
        if (task == Task.SCOUT && scoutIndex < SCOUT_TOTAL) scoutSlice(level);

        if (clock == 40) say(s, Say.HELLO);

        // Idle thoughts: every 35–80 s the pet picks something to say.
        if (--chatIn <= 0) {
            chatIn = 700 + RNG.nextInt(900);
            chatter(level, owner, s);
        }

        // Previous-tick values are copied after any teleport above, which set px/py/pz itself, and
        // before movement. Render interpolation therefore runs between this tick's start and end.
        s.px = s.x;
        s.py = s.y;
        s.pz = s.z;
        s.prevYaw = s.yaw;
        s.prevHeadYaw = s.headYaw;
        s.prevHeadPitch = s.headPitch;

        tickSpeech(s);

        // Dance: keep bouncing, spin and play notes while it lasts.
        if (danceTicks > 0) {
            danceTicks--;
            s.happyTicks = Math.max(s.happyTicks, 2);
            // danceTicks counts down from 119 after the decrement. That gives spins at 96, 72, 48,
            // 24 and 0 (five in total) and a note every 12 ticks (ten in total).
            if (danceTicks % 24 == 0) s.spinTicks = SPIN_TICKS;
            if (danceTicks % 12 == 0) particles(level, class_2398.field_11224, s, 1);
        }

        if (s.happyTicks > 0) s.happyTicks--;
        if (s.spinTicks > 0) s.spinTicks--;
        s.modeTicks++;

        // Swing reactions fire every tick so they play instantly.
        boolean swinging = owner.field_6252;
        if (swinging && !wasSwinging) onSwing(mc, level, owner, s);
        wasSwinging = swinging;

        // Gliding, flying or riding: float alongside the owner instead of walking.
        boolean floating = owner.method_6128() || Mc.isFlying(owner) || owner.method_5765();
        // While floating, sense() and think() do not run. AFK counting, danger, discoveries and
        // orders all pause until the owner lands or dismounts.
        if (floating) {
            floatFollow(owner, s);
        } else {
            // Runs once on the first ground tick after floating. It resets the cell cache, which
            // stopped being updated while floating.
            if (s.mode == Mode.FLOAT) landFromFloat(level, s);

            // Heavier checks at lower cadence.
            if (clock % SENSE_EVERY == 0) sense(mc, level, owner, s);
            if (clock % THINK_EVERY == 0) think(mc, level, owner, s);
            move(level, owner, s);
        }

        PetRenderer.updateGait(s);
        look(s);
        pickAnimation(s, petModel);
    }

    // ─── Idle chatter ─────────────────────────────────────────────────────────

    /** Throws out an idle line about whatever is going on - never while sleeping. */
    private static void chatter(class_638 level, class_746 owner, PetRenderer.State s) {
        if (s.mode == Mode.SLEEP) return;
        long day = Mc.dayTime(level) % 24000L;
        if (level.method_8419() && level.method_8311(owner.method_24515())) say(s, Say.RAIN);
        else if (owner.method_5799()) say(s, Say.WATER);
        else if (owner.method_5624()) say(s, Say.RUN);
        else if (owner.method_23318() > 140) say(s, Say.HIGH);
        else if (owner.method_23318() < 20) say(s, Say.DEEP);
        else if (day > 13000 && day < 23000 && RNG.nextBoolean()) say(s, Say.NIGHT);
        else {
            // Sometimes an idle moment is a gesture, not a line. Falls through to chatter when the model has none.
            if (RNG.nextInt(3) == 0 && playGesture(s, null)) return;
            say(s, Say.IDLE);
        }
    }

    /** Plays a keyframe gesture (a random one when kind is null) and may voice a
     *  matching line; returns false - doing nothing - when there is no model, the
     *  pet is asleep, or the gesture cannot start. */
    private static boolean playGesture(PetRenderer.State s, Animations.Gesture kind) {
        if (model == null || s.mode == Mode.SLEEP) return false;
        Animations.Gesture k = kind != null ? kind : randomGesture();
        if (k == null || !PetRenderer.startGesture(s, model, k)) return false;
        switch (k) {
            case LOOK -> { if (RNG.nextInt(3) == 0) say(s, Say.G_LOOK); }
            case HAPPY -> { if (RNG.nextInt(4) != 0) say(s, Say.G_HAPPY); }
            case NO -> say(s, Say.G_NO);
            case ROAR -> say(s, Say.G_ROAR);
            case FIRE -> say(s, Say.G_FIRE);
            case ATTACK -> say(s, Say.G_ATTACK);
            case TALK -> { if (RNG.nextInt(5) != 0) say(s, Say.G_TALK); }
            case HURT -> say(s, Say.HIT);
            default -> {}
        }
        return true;
    }

    /** Gesture kinds picked at random, weighted by how often each plays; only kinds
     *  the model actually has are eligible. */
    private static final Animations.Gesture[] RANDOM_KINDS = {
            Animations.Gesture.LOOK, Animations.Gesture.FIDGET, Animations.Gesture.TALK,
            Animations.Gesture.HAPPY, Animations.Gesture.ROAR, Animations.Gesture.FIRE,
            Animations.Gesture.ATTACK, Animations.Gesture.NO};
    private static final float[] RANDOM_WEIGHTS = {3f, 3f, 1f, 1.2f, 0.6f, 0.6f, 0.4f, 0.2f};

    // Speech bubble look.
    private static final float BUBBLE_SCALE = 0.013f;
    private static final int BUBBLE_BG = 0x0B0E14;
    private static final int BUBBLE_BG_A = 216;
    private static final int BUBBLE_EDGE = 0xFFFFFF;
    private static final int BUBBLE_EDGE_A = 40;
    private static final int BUBBLE_TEXT = 0xF8FAFC;
    private static final int BUBBLE_OVERSAMPLE = 3;

    /** A gesture at random, weighted toward the calm ones (look/fidget), among
     *  the kinds this model actually has; null for a pet with none. */
    private static Animations.Gesture randomGesture() {
        float total = 0;
        for (int i = 0; i < RANDOM_KINDS.length; i++)
            if (Animations.gestures(model, RANDOM_KINDS[i]).length > 0) total += RANDOM_WEIGHTS[i];
        if (total <= 0) return null;
        float r = RNG.nextFloat() * total;
        for (int i = 0; i < RANDOM_KINDS.length; i++) {
            if (Animations.gestures(model, RANDOM_KINDS[i]).length == 0) continue;
            r -= RANDOM_WEIGHTS[i];
            if (r <= 0) return RANDOM_KINDS[i];
        }
        return null;
    }

    // ─── Perception & decisions ───────────────────────────────────────────────

    private static void think(class_310 mc, class_638 level, class_746 owner, PetRenderer.State s) {
        double ox = owner.method_23317(), oz = owner.method_23321();
        double dist = Math.sqrt(sq(ox - s.x) + sq(oz - s.z));
        // Horizontal blocks the owner moved since the previous position in owner.field_6014 /
        // field_5969. 0.12 blocks per tick is 2.4 blocks per second.
        double ownerSpeed = Math.sqrt(sq(ox - owner.field_6014) + sq(oz - owner.field_5969));
        // Combat lasts 60 ticks (3 s) after the owner hits a living entity. It is also on while
        // owner.field_6235 > 0, or while a monster was sensed and she is within 10 blocks.
        boolean combat = clock - lastAttack < 60 || owner.field_6235 > 0 || (monsterNear && dist < 10.0);

        // Head aim: a free roam looks where it goes, an idle pet may hold a glance,
        // otherwise she looks at her owner.
        if (s.mode == Mode.ROAM && s.hasTarget && task == Task.NONE) {
            s.lookX = s.tx;
            s.lookY = s.y + s.height * 0.8;
            s.lookZ = s.tz;
        } else if (lookHold > 0 && s.mode == Mode.IDLE) {
            // lookHold counts down by 5 per think, so a glance of 30..79 ticks lasts 6 to 16 think
            // calls.
            lookHold -= THINK_EVERY;
            s.lookX = lookAX;
            s.lookY = lookAY;
            s.lookZ = lookAZ;
        } else if (s.mode != Mode.INSPECT) {
            s.lookX = ox;
            s.lookY = owner.method_23320();
            s.lookZ = oz;
            // Now and then pick a point around her to glance at, and hold it.
            if (s.mode == Mode.IDLE && order == Order.FREE && RNG.nextInt(10) == 0) {
                double a = RNG.nextDouble() * Math.PI * 2;
                lookAX = s.x + Math.cos(a) * 6;
                lookAZ = s.z + Math.sin(a) * 6;
                lookAY = s.y + 0.3 + RNG.nextDouble() * 2.5;
                lookHold = 30 + RNG.nextInt(50);
            }
        }
        // The block the owner is breaking overrides.
        if (mc.field_1761 != null && mc.field_1761.method_2923() && mc.field_1765 instanceof class_3965 bh && mc.field_1765.method_17783() == class_239.class_240.field_1332) {
            class_2338 p = bh.method_17777();
            s.lookX = p.method_10263() + 0.5;
            s.lookY = p.method_10264() + 0.5;
            s.lookZ = p.method_10260() + 0.5;
        }

        // ── Owner tasks run first (override idle) ──────────────────────────────
        if (task != Task.NONE) {
            runTask(mc, level, owner, s, dist);
            return;
        }

        // Dancing keeps her in place until it runs out.
        if (danceTicks > 0) {
            // A dance only holds her in place while the owner stays within CATCH_UP (11 blocks).
            if (dist <= CATCH_UP) {
                s.hasTarget = false;
                return;
            }
            danceTicks = 0;   // owner walked off - the dance stops
        }

        // A standing order overrides everything else until changed.
        if (order == Order.STAY) {
            if (s.mode != Mode.SIT && s.mode != Mode.SLEEP) setMode(s, Mode.SIT, Integer.MAX_VALUE);
            s.hasTarget = false;
            return;
        }
        if (order == Order.SLEEP) {
            // A sleep order holds only while the owner stays within 11 blocks. Walking further
            // ends the order, and she follows.
            if (dist <= CATCH_UP) {
                if (s.mode != Mode.SLEEP) setMode(s, Mode.SLEEP, Integer.MAX_VALUE);
                s.hasTarget = false;
                return;
            }
            order = Order.FREE;   // owner left - back to free
            PetSync.order(order.name());   // the other players' copies wake too
        }

        // Too far → hurry to the owner.
        if (dist > CATCH_UP) {
            wake(s);
            if (s.mode != Mode.FOLLOW) say(s, Say.WAIT);
            follow(owner, s, false, 2.6, dodgeSide * 0.9);
            s.speed = SPRINT;
            return;
        }

        // ── Combat ────────────────────────────────────────────────────────────
        if (combat) {
            wake(s);
            if (s.mode != Mode.COMBAT_DODGE) {
                setMode(s, Mode.COMBAT_DODGE, 0);
                dodgeSide = RNG.nextBoolean() ? 1 : -1;
            }
            follow(owner, s, true, 2.4, dodgeSide * 1.6);
            // follow() has just switched the mode to FOLLOW through setModeKeep; the field is set
            // back directly, because setMode would clear followActive and move() would stop
            // re-aiming at the dodge spot. Since the mode stays COMBAT_DODGE between think ticks,
            // dodgeSide is only re-rolled when combat starts again.
            s.mode = Mode.COMBAT_DODGE;
            s.speed = RUN;
            return;
        }
        if (s.mode == Mode.COMBAT_DODGE) setMode(s, Mode.IDLE, 20 + RNG.nextInt(30));

        // ── Owner moving → follow closely ─────────────────────────────────────
        if (ownerSpeed > 0.12) {
            if (s.mode == Mode.SLEEP || s.mode == Mode.SIT) {
                if (s.mode == Mode.SLEEP) say(s, Say.WAKE);
                setMode(s, Mode.IDLE, 0);
            }
            // A heel order starts following at 3.2 blocks, a free pet only at 4.5. Once in FOLLOW
            // she keeps following while the owner moves.
            if (dist > (order == Order.FOLLOW ? 3.2 : 4.5) || s.mode == Mode.FOLLOW) {
                follow(owner, s, false, 2.6, dodgeSide * 1.0);
                // Follow speed tracks the owner. A walking owner at 0.216 blocks per tick gives
                // 0.216 × 1.15 + 0.03 ≈ 0.278. The result is clamped to WALK..SPRINT.
                s.speed = class_3532.method_15350(ownerSpeed * 1.15 + 0.03, WALK, SPRINT);
            }
            return;
        }

        // ── Owner still ───────────────────────────────────────────────────────
        if (afkTicks > AFK_TICKS && s.mode != Mode.SLEEP) {
            setMode(s, Mode.SLEEP, Integer.MAX_VALUE);
            // afkSleep is what separates AFK sleep from ordered or emoted sleep. Only afkSleep is
            // woken by owner input, and it blocks roaming and chooseNext.
            s.afkSleep = true;           // owner input wakes her again
            s.hasTarget = false;
            say(s, Say.AFK);
            return;
        }

        // 0.36 is 0.6 squared. Following ends once the target is within 0.6 blocks.
        if (s.mode == Mode.FOLLOW && (!s.hasTarget || sq(s.tx - s.x) + sq(s.tz - s.z) < 0.36)) {
            setMode(s, Mode.IDLE, 10 + RNG.nextInt(30));
        }
        // Roam/inspect durations expire into rest.
        if ((s.mode == Mode.ROAM || s.mode == Mode.INSPECT) && s.modeTicks > s.modeDuration)
            setMode(s, Mode.IDLE, 20 + RNG.nextInt(40));

        // FOLLOW order: stay at heel.
        if (order == Order.FOLLOW && dist > 3.6 && s.mode != Mode.SLEEP) {
            wake(s);
            follow(owner, s, false, 2.6, dodgeSide * 1.0);
            s.speed = 0.144;
            return;
        }
        // Idle but left behind - walk back to the owner.
        if (s.mode == Mode.IDLE && dist > 8.5) {
            follow(owner, s, false, 2.8, dodgeSide * 1.2);
            s.speed = 0.126;
            return;
        }

        // Deterministic wander: one new roam spot per 100-tick slot of world time.
        if (order == Order.FREE && !s.afkSleep && (s.mode == Mode.IDLE || s.mode == Mode.SIT || s.mode == Mode.INSPECT)) {
            // One slot is 100 ticks of world time (5 s). The check runs every think tick, but a
            // new spot is tried only once per slot.
            long slot = level.method_8510() / 100L;
            if (slot != lastRoamSlot) {
                lastRoamSlot = slot;
                if (pickRoamDet(level, owner, s, slot)) {
                    setMode(s, Mode.ROAM, 160);
                    s.speed = WALK;
                    return;
                }
            }
        }

        // Rest done → decide what next.
        if ((s.mode == Mode.IDLE || s.mode == Mode.SIT || (s.mode == Mode.SLEEP && !s.afkSleep)) && s.modeTicks >= s.modeDuration) {
            chooseNext(mc, level, owner, s);
        }
    }

    /** Weighted random choice: roam, inspect a block, sit, gesture, bounce, or idle. */
    private static void chooseNext(class_310 mc, class_638 level, class_746 owner, PetRenderer.State s) {
        // Following owner → never roam.
        int r = (order == Order.FOLLOW) ? 58 + RNG.nextInt(42) : 42 + RNG.nextInt(58);

        if (r < 42 && pickRoam(level, owner, s)) {
            setMode(s, Mode.ROAM, 60 + RNG.nextInt(100));
            s.speed = WALK;
        } else if (r < 58 && pickInspect(mc, level, owner, s)) {
            setMode(s, Mode.INSPECT, 50 + RNG.nextInt(70));
            s.speed = WALK;
        } else if (r < 72) {
            setMode(s, Mode.SIT, 80 + RNG.nextInt(160));
            s.hasTarget = false;
        } else if (r < 84 && playGesture(s, null)) {
            setMode(s, Mode.IDLE, 40 + RNG.nextInt(50));
            s.hasTarget = false;
        } else if (r < 88) {
            // Idle bounce, with a spin half of the time.
            s.happyTicks = 24;
            if (RNG.nextBoolean()) s.spinTicks = SPIN_TICKS;
            setMode(s, Mode.IDLE, 40 + RNG.nextInt(40));
            s.hasTarget = false;
        } else {
            // Only r of 96..99 voices an IDLE line; the rest of this band just rests quietly.
            if (r > 95) say(s, Say.IDLE);
            setMode(s, Mode.IDLE, 30 + RNG.nextInt(70));
            s.hasTarget = false;
        }
    }

    /** Picks a roam target a few blocks away that can be safely walked to. */
    private static boolean pickRoam(class_638 level, class_746 owner, PetRenderer.State s) {
        // Up to three random tries, 5..8 blocks from the owner. Ground must be within 2 blocks of
        // the owner's Y; otherwise the method returns false and leaves the target untouched.
        for (int i = 0; i < 3; i++) {
            double a = RNG.nextDouble() * Math.PI * 2;
            double d = ROAM_MIN + RNG.nextDouble() * (ROAM_MAX - ROAM_MIN);
            double x = owner.method_23317() + Math.cos(a) * d, z = owner.method_23321() + Math.sin(a) * d;
            double g = columnGround(level, x, owner.method_23318(), z);
            if (!Double.isNaN(g) && Math.abs(g - owner.method_23318()) <= 2) {
                s.tx = x;
                s.tz = z;
                s.hasTarget = true;
                return true;
            }
        }
        return false;
    }

    /**
     * Walks to the time slot's offset spot (see {@link PetRenderer#roamOffset}),
     * falling back to a random roam if that spot can't be walked to.
     */
    private static boolean pickRoamDet(class_638 level, class_746 owner, PetRenderer.State s, long slot) {
        // The offset depends on the owner's id and the slot. Terrain decides whether that spot is
        // used or a random roam replaces it.
        PetRenderer.roamOffset(owner.method_5667(), slot, ROAM_OFF);
        double x = owner.method_23317() + ROAM_OFF[0], z = owner.method_23321() + ROAM_OFF[1];
        double g = columnGround(level, x, owner.method_23318(), z);
        if (!Double.isNaN(g) && Math.abs(g - owner.method_23318()) <= 2) {
            s.tx = x;
            s.tz = z;
            s.hasTarget = true;
            return true;
        }
        return pickRoam(level, owner, s);
    }

    /** Wanders to just beside whatever block the player is looking at, and turns to "inspect" it. */
    private static boolean pickInspect(class_310 mc, class_638 level, class_746 owner, PetRenderer.State s) {
        if (mc.field_1765 instanceof class_3965 bh && mc.field_1765.method_17783() == class_239.class_240.field_1332) {
            class_2338 p = bh.method_17777();
            class_2350 f = bh.method_17780();
            // Stands 0.9 blocks out from the face that was hit. 6.25 < od < 64 keeps that spot
            // between 2.5 and 8 blocks from the owner.
            double x = p.method_10263() + 0.5 + f.method_10148() * 0.9, z = p.method_10260() + 0.5 + f.method_10165() * 0.9;
            double od = sq(x - owner.method_23317()) + sq(z - owner.method_23321());
            if (od < 64 && od > 6.25 && !Double.isNaN(columnGround(level, x, owner.method_23318(), z))) {
                s.tx = x;
                s.tz = z;
                s.hasTarget = true;
                s.lookX = p.method_10263() + 0.5;
                s.lookY = p.method_10264() + 0.5;
                s.lookZ = p.method_10260() + 0.5;
                return true;
            }
        }
        if (!pickRoam(level, owner, s)) return false;
        s.lookX = s.tx;
        // A fallback inspect looks just below the owner's feet level at the roam spot, as if
        // sniffing the ground.
        s.lookY = owner.method_23318() - 0.5;
        s.lookZ = s.tz;
        return true;
    }

    // ─── Reactions ────────────────────────────────────────────────────────────

    /** Owner swung: a hit on her makes her yelp and hop away, a hit on a living entity counts as combat. */
    private static void onSwing(class_310 mc, class_638 level, class_746 owner, PetRenderer.State s) {
        if (!mc.field_1690.field_1886.method_1434()) return;
        // A hit on her counts only when no entity is targeted and the look ray passes within 0.55
        // blocks of her middle, 4 blocks away at most.
        if (mc.field_1692 == null && lookingAt(owner, s, 4.0)) {
            if (!playGesture(s, Animations.Gesture.HURT)) say(s, Say.HIT);
            s.vy = 0.36;
            s.onGround = false;
            double dx = s.x - owner.method_23317(), dz = s.z - owner.method_23321();
            // The 0.1 floor avoids dividing by zero when she stands exactly at the owner. She hops
            // 2.5 blocks straight away from him.
            double d = Math.max(0.1, Math.sqrt(dx * dx + dz * dz));
            s.tx = s.x + dx / d * 2.5;
            s.tz = s.z + dz / d * 2.5;
            s.hasTarget = true;
            s.speed = RUN;
            s.afkSleep = false;
            setMode(s, Mode.ROAM, 40);
            particles(level, class_2398.field_11231, s, 2);
        } else if (mc.field_1692 instanceof class_1309) {
            lastAttack = clock;
        }
    }

    /** Throttled sensors: owner activity, danger, discoveries, environment. */
    private static void sense(class_310 mc, class_638 level, class_746 owner, PetRenderer.State s) {
        // ── Activity / wake detection ──────────────────────────────────────────
        // Movement or a look change since the last sense tick counts as input.
        boolean input = Math.abs(owner.method_23317() - lastOX) + Math.abs(owner.method_23318() - lastOY) + Math.abs(owner.method_23321() - lastOZ) > 0.01
                || Math.abs(Mc.yRot(owner) - lastYRot) + Math.abs(Mc.xRot(owner) - lastXRot) > 0.5f;
        lastOX = owner.method_23317();
        lastOY = owner.method_23318();
        lastOZ = owner.method_23321();
        lastYRot = Mc.yRot(owner);
        lastXRot = Mc.xRot(owner);
        afkTicks = input ? 0 : afkTicks + SENSE_EVERY;
        if (input && s.mode == Mode.SLEEP && s.afkSleep) {
            s.afkSleep = false;
            setMode(s, Mode.IDLE, 20);
            say(s, Say.WAKE);
        }

        // Danger.
        float hp = owner.method_6032();
        // Fires once on crossing from above 6 HP (3 hearts) to 6 or below. It is not said again
        // until health rises above 6 and drops again, and not while owner.method_7337() holds.
        if (lastHealth >= 0 && hp <= 6 && lastHealth > 6 && !owner.method_7337()) say(s, Say.LOW_HP);
        lastHealth = hp;

        // Loot & discoveries (inventory diffing).
        int diamondCount = Mc.inventory(owner).method_18861(class_1802.field_8477);
        if (diamonds >= 0 && diamondCount > diamonds) {
            say(s, Say.DIAMOND);
            playGesture(s, Animations.Gesture.HAPPY);
            s.happyTicks = 30;
            s.spinTicks = SPIN_TICKS;
        }
        diamonds = diamondCount;

        int oreCount = 0;
        for (class_1792 it : McRes.ORE_LOOT) oreCount += Mc.inventory(owner).method_18861(it);
        if (ores >= 0 && oreCount > ores && diamondCount <= diamonds) say(s, Say.ORE);
        ores = oreCount;

        // Environment shifts.
        boolean water = owner.method_5799();
        if (water && !wasInWater) say(s, Say.WATER);
        wasInWater = water;
        boolean high = owner.method_23318() > 120 && Mc.onGround(owner);
        if (high && !wasHigh) say(s, Say.HIGH);
        wasHigh = high;
        if (level.method_8597().comp_642()) {
            // Nightfall comment when the day clock crosses into the evening.
            long dayTime = Mc.dayTime(level) % 24000L;
            // Fires only on crossing 12800 within 12800..13999. A clock that jumps past 14000
            // between sense calls produces no line.
            if (lastDayTime >= 0 && lastDayTime < 12800 && dayTime >= 12800 && dayTime < 14000) say(s, Say.NIGHT);
            lastDayTime = dayTime;
        }

        // The pet asks to be talked to after a long silence.
        if (lastTalk == 0) lastTalk = clock;
        // She only asks if the owner moved or looked around in the last 600 ticks (30 s).
        if (clock - lastTalk > 8400 && afkTicks < 600) {
            lastTalk = clock;                        // re-arm one silence later
            say(s, Say.ASK);
        }

        // Owner starts eating.
        boolean eating = owner.method_6115() && McRes.itemIsFood(owner.method_6030());
        if (eating && !wasEating) say(s, Say.EAT);
        wasEating = eating;

        // Owner breaking blocks - she cheers now and then.
        if (mc.field_1761 != null && mc.field_1761.method_2923() && RNG.nextInt(6) == 0) say(s, Say.MINE);

        // Sneaking while looking at her → she gets petted.
        if (owner.method_5715() && lookingAt(owner, s, 3.5)) {
            s.happyTicks = 20;
            particles(level, class_2398.field_11201, s, 1);
            if (!playGesture(s, Animations.Gesture.HAPPY)) say(s, Say.PET);
            if (s.mode == Mode.SLEEP) {
                s.afkSleep = false;
                setMode(s, Mode.IDLE, 20);
            }
        }

        // ~Once a second only.
        if (clock % 20 == 0) {
            if (level.method_22339(owner.method_24515()) < 4) say(s, Say.DARK);
            boolean cave = owner.method_23318() < 50 && !level.method_8311(owner.method_24515());
            if (cave && !wasCave) say(s, Say.DEEP);
            wasCave = cave;

            boolean wasMonsterNear = monsterNear;
            // Checked once a second, in the owner's box grown by 8 blocks. think() and context()
            // read this possibly stale value.
            monsterNear = !level.method_18467(class_1588.class, owner.method_5829().method_1014(8.0)).isEmpty();
            // A new threat gets a roar when the model has one; otherwise, and while it stays, a warning line.
            if (monsterNear && (wasMonsterNear || !playGesture(s, Animations.Gesture.ROAR))) say(s, Say.MOB);
        }
    }

    // ─── Movement ─────────────────────────────────────────────────────────────

    /** True when the owner's view ray passes within 0.55 blocks of her middle, within reach. */
    private static boolean lookingAt(class_746 owner, PetRenderer.State s, double reach) {
        class_243 look = owner.method_5828(1.0F);
        // c is the vector from the owner's eyes to her middle. The look vector is taken as unit
        // length, so t is a distance in blocks.
        double cx = s.x - owner.method_23317(), cy = s.y + s.height * 0.5 - owner.method_23320(), cz = s.z - owner.method_23321();
        double t = cx * look.field_1352 + cy * look.field_1351 + cz * look.field_1350;   // position along the ray
        if (t < 0 || t > reach) return false;
        // |c|² − t² is the squared distance from her middle to the ray (Pythagoras), compared to
        // 0.55².
        return cx * cx + cy * cy + cz * cz - t * t < 0.55 * 0.55;
    }

    private static void move(class_638 level, class_746 owner, PetRenderer.State s) {
        double hx = 0, hz = 0;
        // Follow modes re-aim at a spot around the owner every tick.
        boolean following = s.followActive && (s.mode == Mode.FOLLOW || s.mode == Mode.COMBAT_DODGE);
        // The follow spot is recomputed every tick from the owner's current position and yaw, so
        // it moves with him between think ticks.
        if (following) targetAround(owner, s, s.followLook ? Mc.yRot(owner) : owner.field_6283, s.followBack, s.followSide);
        if (s.hasTarget && s.mode != Mode.SIT && s.mode != Mode.SLEEP) {
            double dx = s.tx - s.x, dz = s.tz - s.z;
            double d = Math.sqrt(dx * dx + dz * dz);
            // Arrival is within 0.3 blocks. A follow target is kept on arrival so the next tick
            // can re-aim it.
            if (d < 0.3) {
                if (!following) {
                    s.hasTarget = false;
                    if (s.mode == Mode.ROAM) setMode(s, Mode.IDLE, 20 + RNG.nextInt(60));
                }
            } else {
                double step = Math.min(d, s.speed);
                // Near the target the step shrinks. At d = 0.5 it is capped at 0.245, so a 0.36
                // sprint step does not overshoot.
                if (d < 1.2) step = Math.min(step, d * 0.45 + 0.02);   // smooth arrival, no overshoot
                hx = dx / d * step;
                hz = dz / d * step;
            }
        }

        // Personal space - never walk into the owner.
        double ex = s.x + hx - owner.method_23317(), ez = s.z + hz - owner.method_23321();
        double ed = Math.sqrt(ex * ex + ez * ez);
        if (ed < PERSONAL && order != Order.STAY && order != Order.SLEEP) {
            // If she is exactly on the owner there is no direction to push along, so she is pushed
            // out behind his body facing instead.
            if (ed < 0.001) {
                double yaw = Math.toRadians(owner.field_6283);
                ex = Math.sin(yaw);
                ez = -Math.cos(yaw);
                ed = 1;
            }
            // She is pushed out at most 0.2 blocks per tick until 2.5 blocks from the owner. Stay
            // and sleep orders let him walk into her.
            double push = Math.min(0.2, PERSONAL - ed);
            hx += ex / ed * push;
            hz += ez / ed * push;
            if (s.mode == Mode.SIT || s.mode == Mode.SLEEP) setMode(s, Mode.IDLE, 20);
        }

        double nx = s.x + hx, nz = s.z + hz;
        int cx = class_3532.method_15357(nx), cz = class_3532.method_15357(nz);
        // Ground is measured only on entering a new block column, or every 20 ticks in the same
        // one, so stepping inside a column costs no block lookups.
        if (cx != s.cellX || cz != s.cellZ || --s.groundRecheck <= 0) {
            double g = groundAt(level, nx, s.y, nz);
            boolean accept = !Double.isNaN(g);
            // A ledge higher than a small step: jump, and only move onto it once she is up there.
            if (accept && g > s.y + 0.6) {
                if (s.onGround) {
                    s.vy = JUMP_V;
                    s.onGround = false;
                }
                if (s.y < g - 0.05) accept = false;   // not high enough yet
            }
            if (accept) {
                s.blockedTicks = 0;
                s.cellX = cx;
                s.cellZ = cz;
                s.groundY = g;
                if (g > s.y && g <= s.y + 0.6) s.y = g;   // pop up small steps at once
                s.groundRecheck = 20;
            } else {
                // Can't step there - wall, cliff or lava. After a moment of failing,
                // abandon the destination, or catch up if the owner got far away.
                hz = hx = 0;
                nx = s.x;
                nz = s.z;
                // Only NaN (wall, lava, no ground) counts toward giving up; waiting below a ledge
                // does not. After 11 rejected ticks a follower more than 6 blocks (36 squared)
                // from the owner is teleported.
                if (Double.isNaN(g) && ++s.blockedTicks > 10) {
                    s.blockedTicks = 0;
                    s.hasTarget = false;
                    double od = sq(owner.method_23317() - s.x) + sq(owner.method_23321() - s.z);
                    if (s.mode == Mode.FOLLOW || s.mode == Mode.COMBAT_DODGE) {
                        if (od > 36.0) teleportNear(level, owner, s, true);
                    } else if (s.mode == Mode.ROAM || s.mode == Mode.INSPECT) setMode(s, Mode.IDLE, 20 + RNG.nextInt(40));
                }
                // Still on our own cell → refresh its height now.
                if (cx == s.cellX && cz == s.cellZ) {
                    double here = groundAt(level, s.x, s.y, s.z);
                    if (!Double.isNaN(here)) s.groundY = here;
                    s.groundRecheck = 20;
                }
            }
        }
        s.x = nx;
        s.z = nz;

        // Vertical: settle onto ground; fall with gravity and drag after stepping off a ledge.
        if (s.onGround && s.y <= s.groundY + 0.001) {
            s.y = s.groundY;
            s.vy = 0;
        } else {
            // Each tick gravity takes 0.08 off the upward speed and then 2% drag is applied. She
            // lands only while descending, so a jump can rise past the ground height.
            s.vy = (s.vy - GRAVITY) * 0.98;
            s.y += s.vy;
            s.onGround = false;
            if (s.y <= s.groundY && s.vy <= 0) {
                s.y = s.groundY;
                s.vy = 0;
                s.onGround = true;
            }
        }

        // 0.0004 is 0.02 squared. Smaller nudges, such as the end of an arrival, do not count as
        // walking.
        s.moving = hx * hx + hz * hz > 0.0004;
        // RUN (0.24) and faster count as sprinting. The threshold sits just under 0.24 so computed
        // follow speeds at exactly RUN qualify.
        s.sprinting = s.moving && s.speed >= 0.239999;
        if (s.moving) {
            // This is the yaw convention used for the owner: 0° faces +Z, hence atan2(−x, z). The
            // body turns 35% of the remaining angle per tick.
            float targetYaw = (float) Math.toDegrees(Math.atan2(-hx, hz));
            s.yaw += class_3532.method_15393(targetYaw - s.yaw) * 0.35f;
        }
    }

    /** Flying/gliding/riding: float along beside the owner instead of ground logic. */
    private static void floatFollow(class_746 owner, PetRenderer.State s) {
        if (s.mode != Mode.FLOAT) setMode(s, Mode.FLOAT, 0);
        s.afkSleep = false;
        s.hasTarget = false;   // the float owns her position entirely
        // Trail the owner: behind and to the right, slightly above the feet.
        double yaw = Math.toRadians(owner.field_6283);
        double fx = -Math.sin(yaw), fz = Math.cos(yaw);   // facing
        double rx = -Math.cos(yaw), rz = -Math.sin(yaw);   // right
        double tx = owner.method_23317() - fx * 2.0 + rx * 1.6, tz = owner.method_23321() - fz * 2.0 + rz * 1.6;
        double ty = owner.method_23318() + 0.3;
        double dx = tx - s.x, dz = tz - s.z;
        double d = Math.sqrt(dx * dx + dz * dz);
        // Match the owner's horizontal speed so she keeps up, and settle when they stop.
        double ownerSpeed = Math.sqrt(sq(owner.method_23317() - owner.field_6014) + sq(owner.method_23321() - owner.field_5969));
        // Keeps up with a fast owner. Gliding at 1.5 blocks per tick with d = 3 gives max(0.07,
        // 1.875 + 0.45) = 2.325, capped at d. Below 0.05 blocks she stays put.
        double step = d > 0.05 ? Math.min(d, Math.max(0.07, ownerSpeed * 1.25 + d * 0.15)) : 0;
        if (step > 0) {
            s.x += dx / d * step;
            s.z += dz / d * step;
        }
        // The gap shrinks to 65% each tick: 10 blocks becomes 6.5, then 4.2.
        s.y += (ty - s.y) * 0.35;   // ease toward the owner's altitude, no snapping
        s.vy = 0;
        // Counting as grounded while floating keeps JUMP animations and ground-only emotes from
        // triggering in the air. landFromFloat clears it.
        s.onGround = true;
        s.moving = step > 0.012;
        s.sprinting = false;
        // Face where she's going; when hovering, face the owner's way.
        float targetYaw = s.moving ? (float) Math.toDegrees(Math.atan2(-dx, dz)) : owner.field_6283;
        s.yaw += class_3532.method_15393(targetYaw - s.yaw) * 0.3f;
        s.lookX = owner.method_23317();
        s.lookY = owner.method_23320();
        s.lookZ = owner.method_23321();
    }

    /** Just left the air: find the ground under her and reset the cell cache so walking resumes cleanly. */
    private static void landFromFloat(class_638 level, PetRenderer.State s) {
        double g = columnGround(level, s.x, s.y, s.z);
        // With no ground in the column she keeps her Y as ground, so she is not dropped into the
        // void.
        s.groundY = Double.isNaN(g) ? s.y : g;
        s.cellX = class_3532.method_15357(s.x);
        s.cellZ = class_3532.method_15357(s.z);
        s.groundRecheck = 20;
        s.onGround = false;   // let gravity actually land her
        setMode(s, Mode.IDLE, 10);
    }

    /**
     * Head tracking: the head turns toward where she's looking; the body turns
     * only when stopped - a pet with a head bone only when the look is far off
     * her facing.
     */
    private static void look(PetRenderer.State s) {
        float wantHeadYaw = 0, wantPitch = 0;
        if (s.mode == Mode.SLEEP) {
            wantPitch = -0.3f;                               // head down while sleeping
        } else {
            double dx = s.lookX - s.x, dz = s.lookZ - s.z;
            double dy = s.lookY - (s.y + s.height * 0.8);
            float want = (float) Math.toDegrees(Math.atan2(-dx, dz));
            float diff = class_3532.method_15393(want - s.yaw);
            if (!s.moving && s.mode != Mode.SIT) {
                // Without a head bone the whole body turns; with one, only past 55°.
                if (s.head < 0) s.yaw += diff * 0.15f;
                else if (Math.abs(diff) > 55) s.yaw += diff * 0.12f;
            }
            if (s.head >= 0) {
                // Head yaw is limited to 55° off the body (which may have just turned).
                float rel = class_3532.method_15363(class_3532.method_15393(want - s.yaw), -55, 55);
                wantHeadYaw = (float) Math.toRadians(-rel);
                double horiz = Math.sqrt(dx * dx + dz * dz);
                // Pitch is limited to ±0.5 rad. The 0.1 floor on the horizontal distance avoids a
                // straight-up atan2 when the target is right above her.
                wantPitch = class_3532.method_15363((float) Math.atan2(dy, Math.max(0.1, horiz)), -0.5f, 0.5f);
            }
        }
        // Head yaw and pitch ease 30% toward the goal each tick, so a new look target is not
        // snapped to.
        s.headYaw += (wantHeadYaw - s.headYaw) * 0.3f;
        s.headPitch += (wantPitch - s.headPitch) * 0.3f;
    }

    // ─── Animation selection ──────────────────────────────────────────────────

    /** Chooses the clip for the pet's current situation. */
    private static void pickAnimation(PetRenderer.State s, BbModel m) {
        if (m == null) {
            s.animName = null;
            s.head = -1;
            s.proc = 0;
            return;
        }
        s.head = Animations.headIndex(m);
        String name = null;
        int proc = 0;

        if (s.mode == Mode.SLEEP) {
            name = Animations.petExtra(m, Animations.PetExtra.SLEEP);
            if (name == null) name = Animations.petExtra(m, Animations.PetExtra.SIT);   // a sit pose is the next best thing
            // proc 1 and 2 tell the renderer to draw a procedural sit or sleep pose when the model
            // has no clip.
            if (name == null) proc = 2;
        } else if (s.mode == Mode.SIT) {
            name = Animations.petExtra(m, Animations.PetExtra.SIT);
            if (name == null) proc = 1;                  // no such clip → procedural fallback
        } else if (!s.onGround && s.vy > 0.05) {
            name = Animations.petExtra(m, Animations.PetExtra.JUMP);
        }
        if (name == null) {
            boolean walking = s.walkHold > 0;
            Animations.State st = walking ? (s.sprinting ? Animations.State.SPRINT : Animations.State.WALK) : Animations.State.IDLE;
            name = Animations.pick(m, st, true);
        }
        s.animName = name;
        s.proc = proc;
    }

    // ─── World queries ────────────────────────────────────────────────────────

    /** Top-surface Y of the ground directly under (x, y, z), or NaN if blocked. */
    private static double groundAt(class_638 level, double x, double y, double z) {
        int bx = class_3532.method_15357(x), bz = class_3532.method_15357(z);
        // The +0.01 keeps a Y just under a block top, from floating-point error, in the block
        // above. The scan goes from that block down 3 more, 4 cells in all.
        int by = class_3532.method_15357(y + 0.01);
        for (int cy = by; cy >= by - 3; cy--) {
            double top = topAt(level, bx, cy, bz);
            if (Double.isNaN(top)) continue;
            // Stops at the first surface found. Lava, or a top more than 1.1 above her, makes the
            // spot unusable.
            if (top == LAVA || top > y + 1.1) return Double.NaN;  // wall / lava
            // The cell just above the surface (top + 0.05) must have no collision and no lava, so
            // she has room to stand.
            return clear(level, bx, class_3532.method_15357(top + 0.05), bz) ? top : Double.NaN;
        }
        return Double.NaN;
    }

    /** Ground in a column from 2 blocks above y down to 4 below (for spawning + retargeting). */
    private static double columnGround(class_638 level, double x, double y0, double z) {
        int bx = class_3532.method_15357(x), bz = class_3532.method_15357(z);
        int by = class_3532.method_15357(y0);
        // Unlike groundAt there is no wall limit. A surface up to 2 blocks above y0 counts as
        // ground if the cell above it is clear. The scan covers 7 cells from y0 + 2 down.
        for (int cy = by + 2; cy >= by - 4; cy--) {
            double top = topAt(level, bx, cy, bz);
            if (Double.isNaN(top)) continue;
            if (top == LAVA) return Double.NaN;
            return clear(level, bx, class_3532.method_15357(top + 0.05), bz) ? top : Double.NaN;
        }
        return Double.NaN;
    }

    /** Top surface of the (possibly fluid) block at (bx, cy, bz); LAVA for lava, NaN if empty. */
    private static double topAt(class_638 level, int bx, int cy, int bz) {
        POS.method_10103(bx, cy, bz);
        class_2680 st = level.method_8320(POS);
        class_3610 fl = st.method_26227();
        // Any fluid other than lava counts as a surface 0.85 into its block, whatever its level,
        // so she walks on water.
        if (!fl.method_15769()) return fl.method_15767(class_3486.field_15518) ? LAVA : cy + 0.85;
        class_265 shape = st.method_26220(level, POS);
        // A block without collision yields NaN, so the column scans keep going down through it.
        return shape.method_1110() ? Double.NaN : cy + shape.method_1105(class_2350.class_2351.field_11052);
    }

    /** No collision and no lava at (bx, cy, bz) - room to stand. */
    private static boolean clear(class_638 level, int bx, int cy, int bz) {
        POS.method_10103(bx, cy, bz);
        class_2680 st = level.method_8320(POS);
        return st.method_26220(level, POS).method_1110() && !st.method_26227().method_15767(class_3486.field_15518);
    }

    /** Snaps to a spot behind and beside the owner, facing the same way. */
    private static void teleportNear(class_638 level, class_746 owner, PetRenderer.State s, boolean poof) {
        // Behind-right of the owner; the owner's own spot if that has no ground.
        double yaw = Math.toRadians(owner.field_6283);
        double fx = -Math.sin(yaw), fz = Math.cos(yaw);
        double rx = -Math.cos(yaw), rz = -Math.sin(yaw);
        // The snap spot is 2.4 blocks behind and 1.2 to the right of the owner's body facing.
        // Right is (−cos, −sin) in this yaw convention.
        double x = owner.method_23317() - fx * 2.4 + rx * 1.2, z = owner.method_23321() - fz * 2.4 + rz * 1.2;
        double g = columnGround(level, x, owner.method_23318(), z);
        if (Double.isNaN(g)) {
            x = owner.method_23317();
            z = owner.method_23321();
            // Falling back to the owner's own feet always gives a spot, even in the air or in a
            // one-block tunnel.
            g = owner.method_23318();
        }
        s.px = s.x = x;
        s.py = s.y = g;
        s.pz = s.z = z;
        s.groundY = g;
        s.vy = 0;
        s.onGround = true;
        s.cellX = class_3532.method_15357(x);
        s.cellZ = class_3532.method_15357(z);
        s.groundRecheck = 20;
        s.hasTarget = false;
        s.afkSleep = false;
        s.yaw = s.prevYaw = owner.field_6283;
        s.lookX = owner.method_23317();
        s.lookY = owner.method_23320();
        s.lookZ = owner.method_23321();
        s.initialised = true;
        setMode(s, Mode.IDLE, 20);
        if (poof) particles(level, class_2398.field_11203, s, 8);
    }

    // ─── Helpers ──────────────────────────────────────────────────────────────

    private static void targetAround(class_746 owner, PetRenderer.State s, float yawDeg, double back, double side) {
        double yaw = Math.toRadians(yawDeg);
        double fx = -Math.sin(yaw), fz = Math.cos(yaw);
        double rx = -Math.cos(yaw), rz = -Math.sin(yaw);
        // A positive side is to the owner's right and a negative one to his left, so dodgeSide ±1
        // mirrors the spot.
        s.tx = owner.method_23317() - fx * back + rx * side;
        s.tz = owner.method_23321() - fz * back + rz * side;
        s.hasTarget = true;
    }

    private static void particles(class_638 level, class_2394 p, PetRenderer.State s, int count) {
        for (int i = 0; i < count; i++) {
            level.method_8406(p, s.x + (RNG.nextDouble() - 0.5) * 0.6, s.y + s.height + 0.1 + RNG.nextDouble() * 0.3, s.z + (RNG.nextDouble() - 0.5) * 0.6, 0, 0.02, 0);
        }
    }

    private static void setMode(PetRenderer.State s, Mode mode, int duration) {
        s.mode = mode;
        s.modeTicks = 0;
        s.modeDuration = duration;
        // Every mode change drops follow re-aiming; only follow() turns it back on.
        s.followActive = false;   // follow() re-enables this
    }

    /** Enters follow mode, aiming at a spot around the owner's look yaw (lookBased)
     *  or body yaw; the spot is refreshed every move tick. */
    private static void follow(class_746 owner, PetRenderer.State s, boolean lookBased, double back, double side) {
        setModeKeep(s, Mode.FOLLOW);
        s.followActive = true;
        s.followLook = lookBased;
        s.followBack = back;
        s.followSide = side;
        targetAround(owner, s, lookBased ? Mc.yRot(owner) : owner.field_6283, back, side);
    }

    /** Switches mode only if it differs, so an ongoing mode keeps its timer. */
    private static void setModeKeep(PetRenderer.State s, Mode mode) {
        if (s.mode != mode) setMode(s, mode, 0);
    }

    /** Clears the AFK-sleep flag of a sleeping or sitting pet. */
    private static void wake(PetRenderer.State s) {
        // Unlike wakeUp, this leaves the mode alone. She stays seated or asleep and just loses the
        // AFK flag.
        if (s.mode == Mode.SLEEP || s.mode == Mode.SIT) s.afkSleep = false;
    }

    // ═══ Pet interactions - bag, chat, reactions ═══

    static boolean hasPet() {
        return self != null && self.initialised && PetRenderer.isCurrent(self);
    }

    static String petName() {
        return petName;
    }

    static Order order() {
        return order;
    }

    // ─── Chat ────────────────────────────────────────────────────────────────

    /**
     * Chat to the pet:
     * - "@pet ..." messages are always for her;
     * - in an unpublished singleplayer world every chat line is spoken to her;
     * - otherwise messages pass through untouched.
     * Returns true to swallow the message.
     */
    static boolean onChat(class_310 mc, String message) {
        // Slash commands, messages with no pet, and messages during PetSync's grace period pass
        // through unchanged.
        if (message == null || message.startsWith("/") || !hasPet() || PetSync.inGrace()) return false;
        String body;
        // The prefix is matched case-insensitively and leading spaces and punctuation are
        // stripped. "@PET, hi" gives "hi". A word like "@petty" also matches, giving "ty".
        if (message.regionMatches(true, 0, "@pet", 0, 4)) {
            body = message.substring(4).replaceFirst("^[\\s,:;.!-]+", "");
        } else if (mc.method_1496() && mc.method_1576() != null && !mc.method_1576().method_3860()) {
            body = message;
        } else {
            return false;   // not addressed to her, let it through
        }
        // A bare "@pet" gets a quick answer instead of a model call.
        if (J8.isBlank(body)) {
            answer(self, "Ha, men shu yerdaman! Nima deysan?");
            return true;
        }
        hear(mc, body);
        return true;
    }

    /**
     * She hears the owner. Commands act immediately with canned lines; free-form
     * text goes to the AI (see {@link PetAi#ask}), with an offline answer as fallback.
     */
    static void hear(class_310 mc, String raw) {
        PetRenderer.State s = self;
        class_746 owner = mc.field_1724;
        if (s == null || owner == null) return;
        String msg = J8.strip(raw);
        if (msg.isEmpty()) return;
        // Anything past 200 characters is dropped before echo, logging or parsing.
        if (msg.length() > 200) msg = msg.substring(0, 200);

        // Echo the owner's line into chat and the log.
        Mc.chat(mc, Mc.text("Siz -> " + petName + ": ").method_27692(class_124.field_1080)
                .method_10852(Mc.text(msg).method_27692(class_124.field_1068)));
        log(msg, false);

        afkTicks = 0;    // talking to her is not AFK
        lastTalk = clock;

        // A bare YES to a pending offer runs the offered action (or says the offered line).
        PetCommands.Parsed p = PetCommands.parse(msg);
        // The offer fields are read before clearOffer, which would empty them. An offered text
        // takes precedence over the offered command.
        if (p.kind == PetCommands.Kind.YES && PetAi.offerKind != null) {
            PetCommands.Kind offeredKind = PetAi.offerKind;
            PetCommands.Res offeredRes = PetAi.offerRes;
            String offeredText = PetAi.offerText;
            PetAi.clearOffer();
            if (offeredText != null) answer(s, offeredText);
            else if (offeredKind.talk()) talk(mc, owner, s, offeredKind, new String[0]);
            else command(mc, offeredKind, offeredRes);
            return;
        }
        // Any other message withdraws the offer, whether or not it is a command.
        PetAi.clearOffer();

        // 1) Commands.
        if (p.kind.talk()) {
            talk(mc, owner, s, p.kind, PetCommands.tokens(msg));
            return;
        }
        if (p.kind != PetCommands.Kind.NONE) {
            command(mc, p.kind, p.res);
            return;
        }

        // 2) Free-form → the AI layer.
        PetAi.Context ctx = context(mc, owner);
        if (!PetAi.ask(msg, ctx)) {
            answer(s, PetAi.offline(msg, ctx));
            return;
        }
        // She listens - stand up if she was dozing.
        if (s.mode == Mode.SLEEP && order != Order.SLEEP) setMode(s, Mode.IDLE, 40);
        // The dots stay up to 600 ticks (30 s) at PRIO_THINK, until a reply at PRIO_REPLY replaces
        // them.
        show(s, "...", 0xFFFFFF, PRIO_THINK, FRAME_GOLD, 600);
        playGesture(s, Animations.Gesture.LOOK);
    }

    /**
     * A spoken command answered with a local line. GO/FLEE/RACE also end any task
     * and switch her to following.
     */
    private static void talk(class_310 mc, class_746 owner, PetRenderer.State s, PetCommands.Kind kind, String[] tokens) {
        if (kind == PetCommands.Kind.GO || kind == PetCommands.Kind.FLEE || kind == PetCommands.Kind.RACE) {
            if (task != Task.NONE) endTask(s, null);
            order = Order.FOLLOW;
            wakeUp(s);
            PetSync.order(order.name());
        }
        answer(s, PetAi.local(kind, context(mc, owner), tokens));
    }

    /** What she knows about her surroundings - fed to the AI so replies fit the scene. */
    private static PetAi.Context context(class_310 mc, class_746 owner) {
        PetAi.Context c = new PetAi.Context();
        c.petName = petName;
        c.hp = Math.round(owner.method_6032());
        c.food = owner.method_7344().method_7586();
        long day = Mc.dayTime(Mc.level(owner)) % 24000L;
        // Day tick bands: 0–999, 1000–11999, 12000–12999, 13000–22999. 23000 and later shares the
        // first label because the day wraps there.
        c.time = day < 1000 ? "tong" : day < 12000 ? "kunduz" : day < 13000 ? "kechqurun" : day < 23000 ? "tun" : "tong";
        c.weather = Mc.level(owner).method_8546() ? "momaqaldiroq" : Mc.level(owner).method_8419() ? "yomg'ir" : "ochiq";
        c.held = owner.method_6047().method_7960() ? "hech narsa" : owner.method_6047().method_7964().getString();
        c.world = Mc.level(owner).method_27983().method_29177().method_12832();
        c.y = owner.method_24515().method_10264();
        c.monsters = monsterNear;     // last sensed value
        c.water = owner.method_5799();
        c.doing = order.name();
        // This is true only in a dimension with the flag checked and in the 13000–22999 band.
        c.night = Mc.level(owner).method_8597().comp_642() && c.time.equals("tun");
        // Food in her bag.
        if (PetBag.available(mc)) {
            int food = 0;
            for (class_1799 st : PetBag.VIEW) if (McRes.itemIsFood(st)) food += st.method_7947();
            c.bagFood = food;
        }
        class_2338 bp = owner.method_24515();
        c.cave = owner.method_23318() < 50 && !Mc.level(owner).method_8311(bp);
        // The last thing she scouted.
        if (scoutFound && scoutWhat != null) {
            boolean ore = scoutWhat == PetCommands.Res.DIAMOND || scoutWhat == PetCommands.Res.IRON
                    || scoutWhat == PetCommands.Res.GOLD || scoutWhat == PetCommands.Res.COAL;
            c.lastFind = scoutWhat.label + (ore ? " rudasi" : "") + " (" + foundX + " " + foundY + " " + foundZ + ")";
            c.lastFindRes = scoutWhat;
        }
        String biome = Mc.biomePath(Mc.level(owner), bp);
        c.biome = biome != null ? biome.replace('_', ' ') : "noma'lum";
        c.light = Mc.level(owner).method_22339(bp);
        // What the owner is pointing at.
        class_239 hr = mc.field_1765;
        if (hr instanceof class_3965 bh && hr.method_17783() == class_239.class_240.field_1332) {
            c.lookingId = Mc.blockPath(Mc.level(owner).method_8320(bh.method_17777()).method_26204());
            c.lookingAt = PetKnowledge.uz(c.lookingId) + " (blok)";
        } else if (hr instanceof class_3966 eh) {
            c.lookingAt = eh.method_17782().method_5477().getString();
        } else {
            c.lookingAt = "osmon / uzoqlik";
        }
        return c;
    }

    // ─── Commands ────────────────────────────────────────────────────────

    static void command(class_310 mc, PetCommands.Kind kind, PetCommands.Res res) {
        PetRenderer.State s = self;
        class_746 owner = mc.field_1724;
        if (s == null || owner == null) return;
        // A task ends before the new order takes effect. Opening the bag leaves a fetch or scout
        // running.
        if (task != Task.NONE && kind != PetCommands.Kind.BAG) endTask(s, null);

        switch (kind) {
            case FOLLOW -> {
                order = Order.FOLLOW;
                wakeUp(s);
                s.happyTicks = 16;
                answer(s, pick("Kelyapman!", "Ortingdan yuraman!", "Doim yoningdaman!"));
            }
            case STAY -> {
                order = Order.STAY;
                setMode(s, Mode.SIT, Integer.MAX_VALUE);
                s.hasTarget = false;
                answer(s, pick("Xo'p, shu yerda kutaman.", "Joyimdan qimirlamayman!"));
            }
            case FREE, WAKE -> {
                order = Order.FREE;
                wakeUp(s);
                s.happyTicks = 20;
                s.spinTicks = SPIN_TICKS;
                answer(s, pick("Yashasin, erkinlik!", "Atrofni aylanib kelaman!"));
            }
            case SLEEP -> {
                order = Order.SLEEP;
                setMode(s, Mode.SLEEP, Integer.MAX_VALUE);
                s.hasTarget = false;
                answer(s, pick("Yaxshi tun... Zzz", "Biroz mizg'ib olaman..."));
            }
            case PICKUP -> startFetch(mc, owner, s, res);
            case GIVE -> {
                if (!PetBag.available(mc)) {
                    answer(s, "Bu serverda sumkam ishlamaydi - faqat o'z dunyongda.");
                } else {
                    // No resource named → hand over anything.
                    PetBag.give(mc, res == null ? PetCommands.Res.ANY : res, s.x, s.y + s.height * 0.6, s.z);
                }
            }
            case SCOUT -> startScout(owner, s, res);
            case BAG -> Mc.tell(mc, () -> PetScreen.open(mc));
            default -> {
            }
        }
        // Sent after every command, including ones that left the order unchanged.
        PetSync.order(order.name());
    }

    // ─── Reactions ──────────────────────────────────────────────────────────

    /** Makes the pet say a line with an emotion. */
    static void emoteNow(PetAi.Emotion e, String speech) {
        if (self == null) return;
        // PetAi.parse strips the bracket tag back out and turns it into the emotion.
        answer(self, speech + " [" + e.name() + "]");
    }

    /** Recent conversation, with a version stamp that changes whenever a line is added. */
    static final class ChatLine {
        final String text;
        final boolean pet;

        ChatLine(String text, boolean pet) {
            this.text = text;
            this.pet = pet;
        }
    }

    private static final ArrayDeque<ChatLine> CHAT_LOG = new ArrayDeque<>();

    static Collection<ChatLine> chatLog() {
        return CHAT_LOG;
    }

    static int chatLogVersion() {
        return chatLogVersion;
    }

    private static int chatLogVersion;

    private static void log(String text, boolean pet) {
        CHAT_LOG.addLast(new ChatLine(text, pet));
        while (CHAT_LOG.size() > 10) CHAT_LOG.removeFirst();   // keep the last ten lines
        // The version changes on every added line, even when an old one is dropped at the 10-line
        // cap. Readers should compare versions, not sizes.
        chatLogVersion++;
    }

    // ─── Bag ───

    static void onBag(PetBag.Result r, String text) {
        PetRenderer.State s = self;
        if (s == null) return;
        switch (r) {
            case PICKED -> {
                // During a fetch, pickups are counted and reported once at the end instead of per
                // item.
                if (task != Task.FETCH) answer(s, "Oldim: " + text);
            }
            case FULL -> {
                answer(s, "Sumkam to'lib qoldi!");
                if (task == Task.FETCH) endTask(s, null);
            }
            case INV_FULL -> {
                answer(s, "Inventaringda joy yo'q-ku!");
            }
            case GIVEN -> {
                s.happyTicks = 16;
                answer(s, "Mana, ol: " + text + "!");
            }
            case NONE -> {
                answer(s, "Sumkamda " + text + " yo'q...");
            }
            default -> {
            }
        }
    }

    // ─── Use key ───

    /** Use key while looking at the pet - sneaking, or empty-handed where the bag works -
     *  opens the pet screen; returns true to consume the key. */
    static boolean onUseKey(class_310 mc) {
        PetRenderer.State s = self;
        class_746 p = mc.field_1724;
        if (mc.field_1755 != null || p == null || p.method_7325() || !hasPet() || s.handle == null || s.handle.broken)
            return false;
        if (PetSync.inGrace()) return false;
        // Only a sneaking owner, or an empty main hand where the bag works, can open her screen.
        if (!p.method_5715() && !(PetBag.available(mc) && p.method_6047().method_7960())) return false;
        // Looking at an entity - leave the key to it.
        class_239 hr = mc.field_1765;
        if (hr != null && hr.method_17783() == class_239.class_240.field_1331) return false;
        // Ray from the eyes against her body.
        class_243 look = p.method_5828(1.0F);
        double cx = s.x - p.method_23317(), cy = s.y + s.height * 0.5 - p.method_23320(), cz = s.z - p.method_23321();
        double d = Math.sqrt(cx * cx + cy * cy + cz * cz);
        // d < 0.05 guards the t / d division below.
        if (d > 4.5 || d < 0.05) return false;
        double t = cx * look.field_1352 + cy * look.field_1351 + cz * look.field_1350;          // distance along the ray
        double dot = t / d;                                          // cosine toward her
        double perp2 = d * d - t * t;                                // squared miss distance
        double r = Math.max(0.45, s.height * 0.6);                   // hitbox
        // Near dead-ahead always counts; a wider angle only when the ray passes through her.
        if (dot < 0.5 || (dot < 0.98 && perp2 > r * r)) return false;
        // A block hit in front of her takes the key.
        if (hr != null && hr.method_17783() == class_239.class_240.field_1332) {
            class_243 hit = hr.method_17784();
            double bd = Math.sqrt(sq(hit.field_1352 - p.method_23317()) + sq(hit.field_1351 - p.method_23320()) + sq(hit.field_1350 - p.method_23321()));
            // A block hit more than 0.35 blocks closer than her middle is in the way, so the block
            // keeps the key.
            if (bd < t - 0.35) return false;   // something solid lies between
        }
        PetScreen.open(mc);
        return true;
    }

    private static void wakeUp(PetRenderer.State s) {
        s.afkSleep = false;
        if (s.mode == Mode.SLEEP || s.mode == Mode.SIT) setMode(s, Mode.IDLE, 20);
    }

    private static void startFetch(class_310 mc, class_746 owner, PetRenderer.State s, PetCommands.Res want) {
        fetchVisual = !PetBag.available(mc);
        PetCommands.Res filter = (want == null || want == PetCommands.Res.ANY) ? null : want;
        // Items must be within 10 blocks of the owner (100 squared) but more than 2.5 blocks from
        // him horizontally, so loot at his feet is left alone.
        List<class_1542> items = mc.field_1687.method_8390(class_1542.class, owner.method_5829().method_1009(FETCH_RADIUS, 4.0, FETCH_RADIUS), drop -> drop.method_5858(owner) <= 100.0 && sq(drop.method_23317() - owner.method_23317()) + sq(drop.method_23321() - owner.method_23321()) > PERSONAL * PERSONAL && (filter == null || PetCommands.itemMatches(filter, drop.method_6983())));
        // Collect the ids of the nearest few items, nearest to her first.
        fetchCount = 0;
        // A partial selection sort: up to 12 passes, each taking the item nearest to her, so up to
        // 12 ids are stored nearest first.
        for (int k = 0; k < FETCH_MAX && !items.isEmpty(); k++) {
            int best = 0;
            double bestD = Double.MAX_VALUE;
            for (int i = 0; i < items.size(); i++) {
                class_1542 e = items.get(i);
                double d = sq(e.method_23317() - s.x) + sq(e.method_23321() - s.z);
                if (d < bestD) {
                    bestD = d;
                    best = i;
                }
            }
            // Only entity ids are kept. fetchStep looks each one up again, since items may be
            // picked up or despawn meanwhile.
            FETCH_IDS[fetchCount++] = items.remove(best).method_5628();
        }
        if (fetchCount == 0) {
            if (filter != null && filter.findable() && scoutFound && scoutWhat == filter) {
                // She has scouted it, but it is still ore to be mined.
                answer(s, "Yerda " + filter.label + " yo'q - u hali rudada (" + foundX + " " + foundY + " " + foundZ + "). Cho'kich bilan qazib tashla, keyin terib beraman! [LOOK]");
            } else if (filter != null) {
                answer(s, "Yaqin atrofda yerda " + filter.label + " yo'q-ku! [LOOK]");
            } else {
                answer(s, "Atrofda yerda hech narsa yo'q-ku!");
            }
            return;
        }
        // She has to move to fetch, so a stay or sleep order is lifted. A follow order is kept.
        order = (order == Order.STAY || order == Order.SLEEP) ? Order.FREE : order;
        wakeUp(s);
        task = Task.FETCH;
        fetchItemTicks = 0;
        fetchGot = 0;
        fetchIndex = 0;
        taskTicks = 0;
        answer(s, fetchVisual ? "Bu serverda olib berolmayman, lekin hammasini ko'rsatib chiqaman! [JUMP]" : pick("Hozir terib kelaman! [HAPPY]", "Bir zumda yig'ib olaman! [JUMP]"));
    }

    /** Walks to the current fetch item and picks it up (or shows it) on arrival. */
    private static void fetchStep(class_638 level, PetRenderer.State s) {
        class_310 mc = class_310.method_1551();
        while (fetchIndex < fetchCount) {
            class_1297 e = level.method_8469(FETCH_IDS[fetchIndex]);
            // Items that vanished are skipped without spending a think tick.
            if (!(e instanceof class_1542) || !e.method_5805()) {
                fetchIndex++;
                fetchItemTicks = 0;
                continue;
            }
            double dx = e.method_23317() - s.x, dz = e.method_23321() - s.z;
            // Pickup range is 0.9 blocks horizontally (0.81 squared) and 1.6 vertically. Only one
            // item is taken per think tick.
            if (dx * dx + dz * dz < 0.81 && Math.abs(e.method_23318() - s.y) < 1.6) {
                if (fetchVisual) {
                    // Without the bag she can only point the item out.
                    s.spinTicks = SPIN_TICKS;
                    show(s, "Mana: " + ((class_1542) e).method_6983().method_7964().getString(), 0xFFFFFF, PRIO_THINK, FRAME_EMERALD, 50);
                } else PetBag.pickup(mc, e.method_5628());
                fetchGot++;
                fetchIndex++;
                fetchItemTicks = 0;
                s.happyTicks = 8;
                particles(level, class_2398.field_11211, s, 2);
                return;
            }
            // Walk to it, but give up on it after a while.
            if ((fetchItemTicks += THINK_EVERY) > FETCH_ITEM_TICKS) {
                fetchIndex++;
                fetchItemTicks = 0;
                continue;
            }
            goTo(s, e.method_23317(), e.method_23321(), RUN);
            s.lookX = e.method_23317();
            s.lookY = e.method_23318();
            s.lookZ = e.method_23321();
            return;
        }
        if (fetchVisual) {
            endTask(s, fetchGot > 0 ? "Hammasini ko'rsatdim - endi o'zing terib ol! [HAPPY]" : "Hech biriga yetib borolmadim... [SAD]");
        } else {
            endTask(s, fetchGot > 0 ? "Tayyor! " + fetchGot + " ta narsani sumkamga soldim. [HAPPY]" : "Hech narsani ololmadim... [SAD]");
        }
    }

    private static void startScout(class_746 owner, PetRenderer.State s, PetCommands.Res res) {
        if (res == null || !res.findable()) {
            return;
        }
        order = (order == Order.STAY || order == Order.SLEEP) ? Order.FREE : order;
        wakeUp(s);
        scoutWhat = res;
        scoutIndex = 0;
        // The scan is centred on the owner's block at the time of the order and does not move with
        // him.
        class_2338 ob = owner.method_24515();
        scoutCX = ob.method_10263();
        scoutCY = ob.method_10264();
        scoutCZ = ob.method_10260();
        scoutArrived = false;
        scoutFound = false;
        foundD = Double.MAX_VALUE;
        task = Task.SCOUT;
        taskTicks = 0;
        // MAX_VALUE duration keeps chooseNext from moving her until the task ends.
        s.hasTarget = false;   // stand still while scanning
        setMode(s, Mode.IDLE, Integer.MAX_VALUE);
        answer(s, "Hozir " + res.label + " qidirib ko'raman...");
        playGesture(s, Animations.Gesture.LOOK);
    }

    /** Bounded scan: a fixed number of blocks per tick, so she never hitches. */
    private static void scoutSlice(class_638 level) {
        // Resumes where the last slice stopped. scoutIndex only grows, so scoutThink can treat
        // scoutIndex == SCOUT_TOTAL as "scan complete".
        int end = Math.min(SCOUT_TOTAL, scoutIndex + SCOUT_PER_TICK);
        for (int i = scoutIndex; i < end; i++) {
            // Decodes the flat index as x fastest, then z, then y. i = 0 gives dx = dz = -8 and dy
            // = -4; i = 2600 gives dx = dz = 8 and dy = 4.
            int dx = i % SCOUT_SIDE - SCOUT_R, rest = i / SCOUT_SIDE;
            int dz = rest % SCOUT_SIDE - SCOUT_R, dy = rest / SCOUT_SIDE - SCOUT_DY;
            POS.method_10103(scoutCX + dx, scoutCY + dy, scoutCZ + dz);
            if (PetCommands.blockMatches(scoutWhat, level.method_8320(POS))) {
                // Vertical offset is weighted twice. A block 3 straight down scores 18 and loses
                // to a block 4 to the side, which scores 16.
                double d = dx * dx + dz * dz + dy * dy * 2.0;   // vertical distance counts double
                if (d < foundD) {
                    foundD = d;
                    foundX = POS.method_10263();
                    foundY = POS.method_10264();
                    foundZ = POS.method_10260();
                    scoutFound = true;
                }
            }
        }
        scoutIndex = end;
    }

    /** Runs every think tick: waits for the scan, walks to the find, then reports. */
    private static void scoutThink(class_638 level, PetRenderer.State s) {
        // The scan must finish before anything is reported or walked to.
        if (scoutIndex < SCOUT_TOTAL) return;   // still scanning
        String what = scoutWhat.label;
        if (!scoutFound) {
            endTask(s, "Yaqin atrofda " + what + " topolmadim... Boshqa joyda qidiraylik.");
            return;
        }
        double bx = foundX + 0.5, bz = foundZ + 0.5;
        if (!scoutArrived) {
            // Stand just off the find, on her side of it.
            double ddx = s.x - bx, ddz = s.z - bz;
            double dd = Math.max(0.01, Math.sqrt(ddx * ddx + ddz * ddz));
            scoutTX = bx + ddx / dd * 1.2;
            scoutTZ = bz + ddz / dd * 1.2;
        }
        s.lookX = bx;
        s.lookY = foundY + 0.5;
        s.lookZ = bz;
        if (scoutArrived) {
            // After the report she stays near the find for another 80 task ticks, then the task
            // ends.
            if (taskTicks > 80) endTask(s, null);
            return;
        }
        boolean there = sq(scoutTX - s.x) + sq(scoutTZ - s.z) < 0.7 * 0.7;
        // Arrived, or gave up walking: hop and report.
        if (there || taskTicks > 280) {
            scoutArrived = true;
            taskTicks = 0;
            s.hasTarget = false;
            s.vy = JUMP_V;
            s.onGround = false;
            s.happyTicks = 24;
            particles(level, class_2398.field_11211, s, 6);
            // Height relative to her: below or above.
            String where = foundY < s.y - 1.5 ? " pastda" : foundY > s.y + 2.5 ? " tepada" : "";
            answer(s, (there ? "Mana, " : "Shu tomonda, ") + what + " shu yerda" + where + "! (" + foundX + " " + foundY + " " + foundZ + ")");
        } else {
            goTo(s, scoutTX, scoutTZ, RUN);
        }
    }

    /** Shared guard for all pet work: distance recall and time budget. */
    private static void runTask(class_310 mc, class_638 level, class_746 owner, PetRenderer.State s, double dist) {
        taskTicks += THINK_EVERY;   // called once per think tick
        // taskTicks grows by 5 per think tick, so 1200 is 60 s. dist is horizontal distance to the
        // owner.
        if (dist > 18 || taskTicks > 1200) {   // ~60s budget
            endTask(s, "Juda uzoqlashib ketding - orqangdan keldim!");
            return;
        }
        if (task == Task.FETCH) fetchStep(level, s);
        else if (task == Task.SCOUT) scoutThink(level, s);
    }

    private static void endTask(PetRenderer.State s, String text) {
        task = Task.NONE;
        s.hasTarget = false;
        setMode(s, Mode.IDLE, 30);
        if (text != null) answer(s, text);
    }

    private static void goTo(PetRenderer.State s, double x, double z, double speed) {
        if (s.mode != Mode.ROAM) setMode(s, Mode.ROAM, Integer.MAX_VALUE);   // no autonomous pauses while tasked
        s.tx = x;
        s.tz = z;
        s.hasTarget = true;
        s.speed = speed;
    }

    private static String pick(String... lines) {
        return lines[RNG.nextInt(lines.length)];
    }

    /** Speaks a random line of an event, unless its cooldown is running or a higher-priority line is showing. */
    private static void say(PetRenderer.State s, Say what) {
        if (clock < NEXT_SAY[what.ordinal()]) return;
        // Only a strictly higher priority line that is still showing blocks this one. An equal
        // priority line replaces it.
        if (s.speechTicks > 0 && s.speechPriority > what.priority) return;
        // Low-priority lines keep a gap after the last speech.
        if (what.priority < 3 && clock - lastSpeech < CHATTER_GAP) return;
        // The cooldown starts only once the line is actually shown. A say() rejected by priority
        // or the gap does not use up the cooldown.
        NEXT_SAY[what.ordinal()] = clock + what.cooldown;
        String text = what.lines[RNG.nextInt(what.lines.length)];
        // Display time is 50 + 2 ticks per character, clamped to 60..110. A 20-char line shows for
        // 90 ticks; a 40-char line hits the 110 cap.
        show(s, text, what.color, what.priority, FRAME_EMERALD, class_3532.method_15340(50 + text.length() * 2, 60, 110));
        PetSync.speech(text);
        // Low health and diamonds also go to chat.
        if (what == Say.LOW_HP || what == Say.DIAMOND) toChat(text);
    }

    /**
     * A reply line: parsed for emotion tags, shown in the bubble, sent to chat,
     * the log and other players, then acted out.
     */
    private static void answer(PetRenderer.State s, String text) {
        if (s == null || text == null) return;
        PetAi.Reply r = PetAi.parse(text);
        // Replies stay up 60 + 2 ticks per character, clamped to 90..240. A 100-char reply gets
        // the full 240.
        show(s, r.text, 0xFFFFFF, PRIO_REPLY, FRAME_GOLD, class_3532.method_15340(60 + r.text.length() * 2, 90, 240));
        toChat(r.text);
        log(r.text, true);
        PetSync.speech(r.text);
        for (PetAi.Emotion e : r.emotions) PetSync.emotion(e.name());
        if (r.emotions.isEmpty()) {
            // A reply with no emotion still animates: a TALK gesture, or a bounce if the model has
            // none.
            if (!PetRenderer.startGesture(s, model, Animations.Gesture.TALK)) s.happyTicks = Math.max(s.happyTicks, 10);
        } else {
            for (PetAi.Emotion e : r.emotions) emote(s, e);
        }
    }

    /** Acts out an emotion on the local pet. */
    private static void emote(PetRenderer.State s, PetAi.Emotion e) {
        class_638 level = class_310.method_1551().field_1687;
        if (level == null) return;
        switch (e) {
            case HAPPY -> {
                if (!playGesture(s, Animations.Gesture.HAPPY)) s.happyTicks = 30;
                particles(level, class_2398.field_11211, s, 4);
            }
            case LOVE -> {
                s.happyTicks = 24;
                particles(level, class_2398.field_11201, s, 4);
            }
            case SAD -> {
                if (!playGesture(s, Animations.Gesture.NO)) setMode(s, Mode.SIT, 80);
                s.hasTarget = false;
                particles(level, class_2398.field_18306, s, 3);
            }
            case ANGRY -> {
                if (!playGesture(s, Animations.Gesture.ROAR)) s.vy = s.onGround ? 0.3 : s.vy;   // small hop
                particles(level, class_2398.field_11231, s, 3);
            }
            case DANCE -> {
                danceTicks = 120;
                s.hasTarget = false;
                if (s.mode == Mode.SIT || s.mode == Mode.SLEEP) setMode(s, Mode.IDLE, 40);
                playGesture(s, Animations.Gesture.HAPPY);
            }
            case JUMP -> {                        // only off solid footing
                if (s.onGround) {
                    s.vy = JUMP_V;
                    s.onGround = false;
                }
            }
            case SPIN -> s.spinTicks = SPIN_TICKS;
            case SIT -> {
                // A sleep order is not broken by a SIT emotion. hasTarget is still cleared.
                if (order != Order.SLEEP) setMode(s, Mode.SIT, 120);
                s.hasTarget = false;
            }
            case SLEEP -> {
                setMode(s, Mode.SLEEP, 160);
                s.hasTarget = false;
            }
            case ROAR -> {
                if (!playGesture(s, Animations.Gesture.ROAR)) s.spinTicks = SPIN_TICKS;
            }
            case FIRE -> {
                if (!playGesture(s, Animations.Gesture.FIRE)) particles(level, class_2398.field_11240, s, 5);
            }
            case LOOK -> {
                playGesture(s, Animations.Gesture.LOOK);
            }
            case SCARED -> {
                if (!playGesture(s, Animations.Gesture.HURT)) particles(level, class_2398.field_11251, s, 4);
                if (s.onGround) {
                    s.vy = 0.36;
                    s.onGround = false;
                }
            }
            default -> {
            }
        }
    }

    // ─── Speech ──────────────────────────────────────────────────────────────

    /** Mirrors the pet's line into chat, with her name in green. */
    private static void toChat(String text) {
        Mc.chat(class_310.method_1551(),
                Mc.text("[" + petName + "] ").method_27692(class_124.field_1060)
                        .method_10852(Mc.text(text).method_27692(class_124.field_1068)));
    }

    /**
     * Shows a line and counts it as her having spoken, so low-priority chatter
     * holds its fire.
     */
    private static void show(PetRenderer.State s, String text, int color, int priority, int frame, int ticks) {
        // Only local lines set lastSpeech. showRemote bypasses this so other pets do not silence
        // her chatter.
        lastSpeech = clock;
        fill(s, text, color, priority, frame, ticks);
    }

    /** Counts the bubble down and turns to the next page when one expires. */
    static void tickSpeech(PetRenderer.State s) {
        // A page is turned only when its time runs out. The last page counts to 0 and is then no
        // longer drawn.
        if (s.speechTicks > 0 && --s.speechTicks == 0 && s.speechPage + 1 < s.speechPages)
            setPage(s, s.speechPage + 1);   // next page is already laid out
    }

    /** A line from another player's pet, shown without touching the local speech timing. */
    static void showRemote(PetRenderer.State s, String text) {
        fill(s, text, 0xFFFFFF, PRIO_REPLY, FRAME_EMERALD, class_3532.method_15340(60 + text.length() * 2, 90, 240));
    }

    /** Acts out an emotion on another player's pet. */
    static void emoteRemote(PetRenderer.State s, PetAi.Emotion e) {
        class_638 level = class_310.method_1551().field_1687;
        // Remote pets use their own handle's model. A broken handle gets null, so gestures fall
        // back to the simpler effects.
        BbModel m = s.handle != null && !s.handle.broken ? s.handle.model : null;
        if (level == null) return;
        switch (e) {
            case HAPPY -> {
                if (!PetRenderer.startGesture(s, m, Animations.Gesture.HAPPY)) s.happyTicks = 30;
                particles(level, class_2398.field_11211, s, 4);
            }
            case LOVE -> {
                s.happyTicks = 24;
                particles(level, class_2398.field_11201, s, 4);
            }
            case SAD -> {
                if (!PetRenderer.startGesture(s, m, Animations.Gesture.NO)) s.restKind = 1;
                s.restTicks = 80;
            }
            case ANGRY, ROAR -> {
                if (!PetRenderer.startGesture(s, m, Animations.Gesture.ROAR)) s.spinTicks = SPIN_TICKS;
                particles(level, class_2398.field_11231, s, 3);
            }
            case DANCE -> {
                s.danceTicks = 120;
                PetRenderer.startGesture(s, m, Animations.Gesture.HAPPY);
            }
            case JUMP -> s.happyTicks = 16;
            case SPIN -> s.spinTicks = SPIN_TICKS;
            case SIT -> {
                s.restKind = 1;
                s.restTicks = 120;
            }
            case SLEEP -> {
                s.restKind = 2;
                s.restTicks = 160;
            }
            case FIRE -> {
                if (!PetRenderer.startGesture(s, m, Animations.Gesture.FIRE)) particles(level, class_2398.field_11240, s, 5);
            }
            case LOOK -> {
                PetRenderer.startGesture(s, m, Animations.Gesture.LOOK);
            }
            case SCARED -> {
                if (!PetRenderer.startGesture(s, m, Animations.Gesture.HURT)) particles(level, class_2398.field_11251, s, 4);
                s.happyTicks = 12;
            }
            default -> {
            }
        }
    }

    /** Ticks a remote pet's dance: bounce, spin and notes. */
    static void danceTick(class_638 level, PetRenderer.State s) {
        if (s.danceTicks <= 0) return;
        s.danceTicks--;
        s.happyTicks = Math.max(s.happyTicks, 2);
        if (s.danceTicks % 24 == 0) s.spinTicks = SPIN_TICKS;
        if (s.danceTicks % 12 == 0) particles(level, class_2398.field_11224, s, 1);
    }

    // ─── Bubble layout ────────────────────────────────────────────────────────

    /** Wraps the text into lines and pages, then shows the first page. */
    private static void fill(PetRenderer.State s, String text, int color, int priority, int frame, int ticks) {
        String prepared = SmoothFont.prepare(text);
        class_327 font = SmoothFont.forText(class_310.method_1551(), prepared, BUBBLE_OVERSAMPLE);
        s.speechFont = font;   // drawn with the same font that wrapped it
        List<class_5481> lines = font.method_1728(Mc.text(prepared), SPEECH_WRAP_PX);
        int n = Math.min(lines.size(), SPEECH_MAX_LINES);
        // Every slot up to SPEECH_MAX_LINES is rewritten, so the State arrays must hold at least
        // 30 entries. Lines past 30 are dropped.
        for (int i = 0; i < SPEECH_MAX_LINES; i++) {
            s.speechLines[i] = i < n ? lines.get(i) : null;
            s.speechWidths[i] = i < n ? font.method_30880(lines.get(i)) : 0;
        }
        s.speechLineCount = n;
        // Pages are rounded up: 12 lines make 3 pages. An empty text still has one page, with 0
        // lines.
        s.speechPages = Math.max(1, (n + SPEECH_PAGE_LINES - 1) / SPEECH_PAGE_LINES);
        s.speechBaseTicks = ticks;
        s.speechPriority = priority;
        s.speechColor = color;
        s.speechFrame = frame;
        setPage(s, 0);
    }

    private static void setPage(PetRenderer.State s, int page) {
        int start = page * SPEECH_PAGE_LINES;
        int count = Math.min(SPEECH_PAGE_LINES, s.speechLineCount - start);
        int w = 0;
        for (int i = 0; i < count; i++) w = Math.max(w, s.speechWidths[start + i]);
        s.speechPage = page;
        s.speechPageStart = start;
        s.speechPageLines = count;
        if (s.speechPages > 1) {
            s.speechPageLabel = Mc.text((page + 1) + "/" + s.speechPages).method_30937();
            s.speechPageLabelW = s.speechFont.method_30880(s.speechPageLabel);
            // The page label, like "2/3", needs 8 px of padding next to it, so it can widen the
            // box.
            w = Math.max(w, s.speechPageLabelW + 8);
        } else s.speechPageLabel = null;
        s.speechBoxW = w;
        // Short single-page lines keep their base time; longer pages get time to read.
        int ticks = count <= 2 && s.speechPages == 1 ? s.speechBaseTicks : Math.max(s.speechBaseTicks, 50 + count * 30);
        s.speechTicks = ticks;
        s.speechTotal = ticks;
    }

    /** Draws the current speech page as a camera-facing bubble above the pet. */
    static void drawSpeech(class_310 mc, PetRenderer.State s, class_4587 stack, class_4184 camera, class_4597 buffers, double x, double y, double z, float partialTick) {
        float life = s.speechTicks - partialTick;
        // The first page fades in, the last page fades out.
        float in = s.speechPage == 0 ? Math.min(1f, (s.speechTotal - life) / 4f) : 1f;
        float out = s.speechPage + 1 >= s.speechPages ? Math.min(1f, life / 8f) : 1f;
        float a = class_3532.method_15363(Math.min(in, out), 0f, 1f);
        if (a <= 0.05f) return;
        // Sit above the pet; skip when the camera is right at the bubble.
        class_243 cam = camera.method_19326();
        double ay = y + s.height + Math.max(0.2, s.height * 0.15);
        // The bubble is skipped when the camera is within 0.8 blocks (0.64 squared) of it.
        if (sq(x - cam.field_1352) + sq(ay - cam.field_1351) + sq(z - cam.field_1350) < 0.64) return;
        stack.method_22904(x - cam.field_1352, ay + (1f - in) * -0.08f - cam.field_1351, z - cam.field_1350);   // settles down while fading in

        stack.method_22907(camera.method_23767());   // face camera
        // X and Y are negated because text coordinates run down and to the right, so the bubble
        // reads upright from the camera.
        stack.method_22905(-BUBBLE_SCALE, -BUBBLE_SCALE, BUBBLE_SCALE);
        class_4587.class_4665 m = stack.method_23760();
        final int light = 15728880;   // full brightness

        int n = s.speechPageLines;
        int first = s.speechPageStart;
        boolean paged = s.speechPageLabel != null;
        float half = s.speechBoxW / 2f + 6;
        // Each line is 10 px tall, plus 6 px padding. A paged bubble adds 9 px for the label row.
        float top = -n * 10f - 6 - (paged ? 9f : 0f);
        float bottom = 3f;
        class_4588 vc = buffers.getBuffer(Mc.textBackground());
        int bgA = (int) (a * BUBBLE_BG_A), edgeA = (int) (a * BUBBLE_EDGE_A);
        // Box with cut corners, drawn from stacked quads.
        quad(vc, m, -half + 1, top, half - 1, bottom, 0.02f, bgA, BUBBLE_BG, light);
        quad(vc, m, -half, top + 1, -half + 1, bottom - 1, 0.02f, bgA, BUBBLE_BG, light);
        quad(vc, m, half - 1, top + 1, half, bottom - 1, 0.02f, bgA, BUBBLE_BG, light);
        // Faint outline.
        quad(vc, m, -half + 1, top - 1, half - 1, top, 0.02f, edgeA, BUBBLE_EDGE, light);
        quad(vc, m, -half + 1, bottom, half - 1, bottom + 1, 0.02f, edgeA, BUBBLE_EDGE, light);
        quad(vc, m, -half - 1, top + 1, -half, bottom - 1, 0.02f, edgeA, BUBBLE_EDGE, light);
        quad(vc, m, half, top + 1, half + 1, bottom - 1, 0.02f, edgeA, BUBBLE_EDGE, light);
        // Speaker tail pointing down at the pet.
        quad(vc, m, -2f, bottom, 2f, bottom + 2f, 0.02f, bgA, BUBBLE_BG, light);
        // Frame-colour accent in the top-left corner.
        quad(vc, m, -half + 3, top + 3, -half + 5, top + 5, 0.01f, (int) (a * 230), s.speechFrame, light);
        // The alpha floor of 32 keeps a near-zero alpha from being read by the font as fully
        // opaque.
        int c = Math.max(32, (int) (a * 255)) << 24 | BUBBLE_TEXT;
        for (int i = 0; i < n; i++)
            Mc.drawText(s.speechFont, s.speechLines[first + i], -s.speechWidths[first + i] / 2f, top + 5 + i * 10, c, m, buffers, light);
        if (paged) {
            int dim = Math.max(32, (int) (a * 140)) << 24 | 0x9AA4AE;
            Mc.drawText(s.speechFont, s.speechPageLabel, half - 4 - s.speechPageLabelW, bottom - 9f, dim, m, buffers, light);
        }
    }

    private static void quad(class_4588 vc, class_4587.class_4665 m, float x0, float y0, float x1, float y1, float z, int a, int rgb, int light) {
        int r = (rgb >> 16) & 255, g = (rgb >> 8) & 255, b = rgb & 255;
        Mc.vertexColorLight(vc, m, x0, y1, z, r, g, b, a, light);
        Mc.vertexColorLight(vc, m, x1, y1, z, r, g, b, a, light);
        Mc.vertexColorLight(vc, m, x1, y0, z, r, g, b, a, light);
        Mc.vertexColorLight(vc, m, x0, y0, z, r, g, b, a, light);
    }

    private static double sq(double v) {
        return v * v;
    }
}
