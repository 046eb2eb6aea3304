/*
 * Runs a scripted, unattended cosmetics test chosen by the `jalberen.cosmetics.debug` property,
 * counting calls to `tick` in static fields and firing fixed steps at set tick numbers. While
 * `field_1724` or `field_1687` is null, `tick` resets its counters and either asks for the test
 * world or reconnects, depending on the mode. Otherwise it advances `ticks`. The single-player
 * script and `mp-wearer` then run inline, and `mp-viewer` hands off to `viewerTick`. `viewerTick`
 * steers with `approach` and records results through `logState` and `shot`. All state is static,
 * so each mode depends on every step running through this one class.
 */
package com.jalberen.cosmetics.client;

import com.jalberen.cosmetics.network.ClientCosmeticCache;
import com.mojang.logging.LogUtils;

import java.io.File;

import net.minecraft.class_1267;
import net.minecraft.class_1928;
import net.minecraft.class_1934;
import net.minecraft.class_1940;
import net.minecraft.class_310;
import net.minecraft.class_318;
import net.minecraft.class_412;
import net.minecraft.class_419;
import net.minecraft.class_433;
import net.minecraft.class_442;
import net.minecraft.class_5285;
import net.minecraft.class_5317;
import net.minecraft.class_5498;
import net.minecraft.class_639;
import net.minecraft.class_642;
import net.minecraft.class_7145;
import net.minecraft.class_742;
import net.minecraft.class_746;
import net.minecraft.class_7712;
import net.minecraft.class_7924;

import org.slf4j.Logger;

/**
 * `-Djalberen.cosmetics.debug` test rejimi.
 *
 *  - boshqa qiymat (masalan `true`) — `cosmetics_flat` test dunyosini ochadi, kosmetikani orqa/old/yon
 *                   tomondan, yurish va cho'kkalashda skrinshot qiladi, so'ng o'yindan chiqadi.
 *  - `mp-wearer`  — o'zini orqa va old tomondan skrinshot qiladi; uzilsa
 *                   `-Djalberen.cosmetics.debug.server=host:port` (default 127.0.0.1:25578) serverga qayta ulanadi.
 *  - `mp-viewer`  — boshqa o'yinchiga yaqinlashadi, kesh va kiyim holatini log qiladi, skrinshot oladi.
 */
final class DebugDriver {
    private static final Logger LOG = LogUtils.getLogger();

    /**
     * Read once when the class loads. Any value other than the exact string "false" enables the
     * driver. Only "mp-wearer" and "mp-viewer" select the multiplayer scripts, and every other
     * enabling value runs the single-player script.
     */
    private static final String MODE = System.getProperty("jalberen.cosmetics.debug", "false");
    /**
     * Package-visible so LauncherConfig can accept its development API base only while the driver
     * is enabled.
     */
    static final boolean ENABLED = !"false".equals(MODE);
    private static final boolean MP_WEARER = "mp-wearer".equals(MODE);
    private static final boolean MP_VIEWER = "mp-viewer".equals(MODE);

    private static final String MP_SERVER = System.getProperty("jalberen.cosmetics.debug.server", "127.0.0.1:25578");

    /**
     * Never reset, so once five reconnect attempts have been made in this process, the multiplayer
     * modes stop reconnecting.
     */
    private static int reconnects;
    /**
     * Counts calls since `field_1724` and `field_1687` were last both non-null. It goes back to 0
     * whenever either is null, so a script starts over after a reconnect.
     */
    private static int ticks;
    /**
     * Shared reference yaw. The single-player script stores `p`'s yaw here at tick 40, while the
     * viewer stores the other player's `field_6283` when it first sees them.
     */
    private static float baseYaw;
    /**
     * Set before the world request, so the single-player mode asks for the test world at most once
     * per run, even if the same screen shows again later.
     */
    private static boolean worldRequested;
    /** mp-viewer: boshqa o'yinchi birinchi ko'ringan tick. */
    private static int otherSeenAt;

    private DebugDriver() {}

    static void tick() {
        class_310 mc = class_310.method_1551();
        class_746 p = mc.field_1724;
        if (p == null || mc.field_1687 == null) {
            ticks = 0;
            otherSeenAt = 0;
            if (!MP_WEARER && !MP_VIEWER && !worldRequested && mc.field_1755 instanceof class_442) {
                openTestWorld(mc);
            }
            // Reconnects only in the multiplayer modes and only while `field_1755` is a
            // `class_419`, passing a new `class_442` as the parent screen. Each attempt uses the
            // host:port in MP_SERVER.
            if ((MP_WEARER || MP_VIEWER) && mc.field_1755 instanceof class_419 && reconnects < 5) {
                reconnects++;
                LOG.info("[JalbeRen Cosmetics] debug: qayta ulanish #{} -> {}", reconnects, MP_SERVER);
                class_412.method_36877(new class_442(), mc, class_639.method_2950(MP_SERVER),
                        new class_642("test", MP_SERVER, false), false);
            }
            return;
        }
        // On the first call with both fields set, ticks becomes 1, so the tick-20 commands run on
        // the twentieth such call.
        ticks++;
        // Set to false on every tick rather than once, so anything that turns `field_1837` back on
        // is overridden by the next tick.
        mc.field_1690.field_1837 = false;

        // Any `class_433` screen is closed on each tick, so it cannot stay open over the scripted
        // steps.
        if (mc.field_1755 instanceof class_433) {
            mc.method_1507(null);
        }

        if (MP_WEARER) {
            // The wearer sends the same three commands at tick 20 as the single-player script,
            // before any screenshot, so time and weather are the same for every shot.
            if (ticks == 20) {
                p.field_3944.method_45730("time set noon");
                p.field_3944.method_45730("gamerule doDaylightCycle false");
                p.field_3944.method_45730("weather clear");
            }
            // Each case sets up the view for the screenshot taken at a later case. For example,
            // the perspective set at 200 is captured as "mp_self_back" at 260, and the one set at
            // 260 is captured at 300.
            switch (ticks) {
                case 40 -> {
                    mc.field_1690.field_1842 = true;
                    p.method_36457(0f);
                }
                case 200 -> {
                    mc.field_1690.method_31043(class_5498.field_26665);
                    p.method_36457(10f);
                }
                case 260 -> {
                    shot(mc, "mp_self_back");
                    mc.field_1690.method_31043(class_5498.field_26666);
                }
                case 300 -> {
                    shot(mc, "mp_self_front");
                    mc.field_1690.method_31043(class_5498.field_26664);
                    p.method_36457(0f);
                }
                // The wearer stays connected until tick 6000 before making the same `method_1592`
                // call that ends the other scripts.
                case 6000 -> mc.method_1592();
                default -> {}
            }
            return;
        }

        if (MP_VIEWER) {
            viewerTick(mc, p);
            return;
        }

        // Single-player schedule, where each screenshot captures the change made in the step
        // before it. For example, the key pressed at 360 is shot at 400 and 420, and the
        // perspective switched at 400 gives the front view at 420.
        switch (ticks) {
            case 20 -> {
                p.field_3944.method_45730("time set noon");
                p.field_3944.method_45730("gamerule doDaylightCycle false");
                p.field_3944.method_45730("weather clear");
            }
            case 40 -> {
                mc.field_1690.field_1842 = true;
                mc.field_1690.method_31043(class_5498.field_26665);
                baseYaw = p.method_36454();
                p.method_36457(10f);
            }
            case 300 -> {
                shot(mc, "1_back");
                mc.field_1690.method_31043(class_5498.field_26666);
            }
            case 330 -> {
                shot(mc, "2_front");
                // Turns 70 degrees away from the stored yaw for the two side shots. The yaw goes
                // back to `baseYaw` at tick 360.
                p.method_36456(baseYaw + 70f);
            }
            case 345 -> {
                shot(mc, "3_side_front");
                mc.field_1690.method_31043(class_5498.field_26665);
            }
            case 360 -> {
                shot(mc, "4_side_back");
                p.method_36456(baseYaw);
                // `field_1894` is held from 360 to 420 and `field_1832` from 420 to 450. Each key
                // is released in the same step that takes its last screenshot.
                mc.field_1690.field_1894.method_23481(true);
            }
            case 400 -> {
                shot(mc, "5_walk_back");
                mc.field_1690.method_31043(class_5498.field_26666);
            }
            case 420 -> {
                shot(mc, "6_walk_front");
                mc.field_1690.field_1894.method_23481(false);
                mc.field_1690.field_1832.method_23481(true);
            }
            case 450 -> {
                shot(mc, "7_crouch_front");
                mc.field_1690.field_1832.method_23481(false);
                mc.field_1690.method_31043(class_5498.field_26664);
            }
            case 470 -> shot(mc, "8_first_person");
            case 490 -> mc.method_1592();
            default -> {}
        }
    }

    /** Boshqa o'yinchiga orqadan va oldidan yaqinlashib, holatini log qiladi va skrinshot oladi. */
    private static void viewerTick(class_310 mc, class_746 p) {
        if (ticks == 40) {
            mc.field_1690.field_1842 = true;
            mc.field_1690.method_31043(class_5498.field_26664);
        }
        // Uses the first entry of `method_18456` that is not `p`. With several other players
        // present, the choice follows list order.
        class_742 other = null;
        for (class_742 cand : mc.field_1687.method_18456()) {
            if (cand != p) {
                other = cand;
                break;
            }
        }
        if (other == null) {
            // If no one else shows up, the run ends once ticks passes 2400. Until then each call
            // returns without moving.
            if (ticks > 2400) {
                mc.method_1592();
            }
            return;
        }
        // `ticks` is at least 1 by this point, so a 0 here means no sighting yet. The tick, yaw
        // and identity are recorded once, and only losing the world resets them.
        if (otherSeenAt == 0) {
            otherSeenAt = ticks;
            baseYaw = other.field_6283;
            LOG.info("[JalbeRen Cosmetics] debug viewer: {} ko'rindi ({})",
                    other.method_7334().getName(), other.method_5667());
        }
        // t counts from the first sighting. For example, seen at ticks 120 means t is 299 at ticks
        // 419. Ticks on which the other player is missing still count toward t, because `ticks`
        // keeps advancing.
        int t = ticks - otherSeenAt;
        // The phases are: approach from behind at 3.2 blocks until t 299, 8 blocks behind until
        // 339, 12 blocks behind until 379, then 3.2 blocks in front, looking back, until 419. From
        // t 420 the viewer stops moving.
        if (t < 300) {
            approach(p, other, baseYaw, -3.2, baseYaw); // orqadan yaqinlashish
        } else if (t < 340) {
            approach(p, other, baseYaw, -8.0, baseYaw); // 8 blok orqadan
        } else if (t < 380) {
            approach(p, other, baseYaw, -12.0, baseYaw); // 12 blok orqadan
        } else if (t < 420) {
            approach(p, other, baseYaw, 3.2, baseYaw + 180f); // endi oldidan ko'rinsin
        }
        // Distance and readiness are logged on the last tick of the three later phases, on the
        // same tick as that phase's screenshot.
        if (t == 339 || t == 379 || t == 419) {
            logState(mc, other, "t=" + t);
        }
        switch (t) {
            case 299 -> {
                LOG.info("[JalbeRen Cosmetics] debug viewer: tarmoq keshi {} = {}",
                        other.method_7334().getName(), ClientCosmeticCache.get(other.method_5667()));
                CosmeticManager m = CosmeticManager.get();
                CosmeticManager.Worn w = m.worn(other);
                // The handle is looked up only when an avatar is worn. Each following field is
                // guarded, so a missing handle or model logs false instead of throwing.
                ModelHandle av = w.avatar != null ? m.model(w.avatar) : null;
                LOG.info("[JalbeRen Cosmetics] debug viewer: worn wings={} pet={} accessory={} avatar={} | avatarHandle={} geometry={} parentTypes={} broken={} readyAvatar={} class={}",
                        w.wings != null ? w.wings.id : null,
                        w.pet != null ? w.pet.id : null,
                        w.accessory != null ? w.accessory.id : null,
                        w.avatar != null ? w.avatar.id : null,
                        av != null,
                        av != null && av.model != null && av.model.hasGeometry,
                        av != null && av.model != null && av.model.hasParentTypes,
                        av != null && av.broken,
                        m.hasReadyAvatar(other),
                        other.getClass().getSimpleName());
                logState(mc, other, "t=299");
                shot(mc, "mp_1_back");
            }
            case 339 -> shot(mc, "mp_2_back8");
            case 379 -> shot(mc, "mp_3_back12");
            case 419 -> shot(mc, "mp_4_front");
            // Ends the run 21 ticks after the last screenshot at t 419.
            case 440 -> mc.method_1592();
            default -> {}
        }
    }

    /**
     * The logged distance is the square root of `method_5858`, printed with one decimal, so a
     * value of 81.0 prints as 9.0.
     */
    private static void logState(class_310 mc, class_742 other, String tag) {
        LOG.info("[JalbeRen Cosmetics] debug viewer {}: masofa={} readyAvatar={}",
                tag,
                String.format("%.1f", Math.sqrt(mc.field_1724.method_5858(other))),
                CosmeticManager.get().hasReadyAvatar(other));
    }

    /** Raqibning `dirYaw` tarafidan `dist` masofadagi nuqtaga qadar max 4 blok sakrab yetadi. */
    private static void approach(class_746 p, class_742 other, float dirYaw, double dist,
                                 float lookYaw) {
        // The target lies `dist` blocks from the other player along the offset (-sin, cos) of
        // `dirYaw`, and a negative dist puts it on the opposite side. For example, dirYaw 0 with
        // dist -3.2 gives the target (x, z - 3.2).
        double r = Math.toRadians(dirYaw);
        double tx = other.method_23317() - Math.sin(r) * dist;
        double tz = other.method_23321() + Math.cos(r) * dist;
        double dx = tx - p.method_23317();
        double dz = tz - p.method_23321();
        double len = Math.sqrt(dx * dx + dz * dz);
        // If the target is 10 blocks away, k is 0.4 and `p` moves 4 blocks. Within 4 blocks, k is
        // 1 and `p` lands on the target, so repeated calls close the gap step by step.
        double k = len > 4.0 ? 4.0 / len : 1.0;
        // Height is copied from the other player instead of being kept from `p`. Yaw is set from
        // `lookYaw` and pitch is fixed at 12 on every call.
        p.method_5814(p.method_23317() + dx * k, other.method_23318(), p.method_23321() + dz * k);
        p.method_18800(0, 0, 0);
        p.method_36456(lookYaw);
        p.method_5847(lookYaw);
        p.method_36457(12f);
    }

    /**
     * An existing `cosmetics_flat` folder under `saves` is opened directly. Otherwise a new world
     * is created with the fixed seed 1234, so every fresh creation uses the same settings.
     */
    private static void openTestWorld(class_310 mc) {
        worldRequested = true;
        String name = "cosmetics_flat";
        File saves = new File(mc.field_1697, "saves");
        if (new File(saves, name).isDirectory()) {
            mc.method_41735().method_41894(mc.field_1755, name);
            return;
        }
        class_1940 settings = new class_1940(name, class_1934.field_9220, false, class_1267.field_5801,
                true, new class_1928(), class_7712.field_40260);
        mc.method_41735().method_41895(name, settings, new class_5285(1234L, false, false),
                registries -> ((class_7145) registries.method_30530(class_7924.field_41250)
                        .method_40290(class_5317.field_25054).comp_349()).method_45546());
    }

    /**
     * Writes `cosmetics_<name>.png` under `field_1697`. The message handed to the callback is
     * discarded, so nothing is logged from here.
     */
    private static void shot(class_310 mc, String name) {
        class_318.method_22690(mc.field_1697, "cosmetics_" + name + ".png",
                mc.method_1522(), msg -> {});
    }
}
