/*
 * Static entry points for the client tick, world rendering, chat sending, the use key, login,
 * logout and player rendering. Each one hands off to CosmeticManager, the pet classes or
 * ServerSanitizer, using the shared client instance from class_310.method_1551(). Two pieces of
 * static state are kept: HIDDEN holds the player models whose vanilla parts are hidden, and ACTIVE
 * holds the hook labels that have already been logged. beforePlayerRender and afterPlayerRender
 * must be called as a pair on the same model, or its parts stay hidden.
 */
package com.jalberen.cosmetics.client;

import com.jalberen.cosmetics.compat.Mc;
import com.jalberen.cosmetics.compat.ModLog;

import java.util.Collections;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Set;

import net.minecraft.class_310;
import net.minecraft.class_4184;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_4604;
import net.minecraft.class_591;
import net.minecraft.class_742;

public final class ClientHooks {
    /**
     * An identity-based set, so models are matched by reference rather than by equals;
     * afterPlayerRender restores only the instances recorded here.
     */
    private static final Set<class_591> HIDDEN = Collections.newSetFromMap(new IdentityHashMap<>());
    private static final ModLog LOG = ModLog.get();
    /**
     * Labels already reported by once(); a plain HashSet with no locking.
     */
    private static final Set<String> ACTIVE = new HashSet<>();

    private ClientHooks() {}

    public static void setSyncBridge(SyncBridge bridge) {
        CosmeticManager.get().setSyncBridge(bridge);
    }

    public static void onClientTick() {
        once("tick");
        class_310 mc = class_310.method_1551();
        CosmeticManager.get().tick(mc);
        PetRenderer.tick(mc);
        PetSync.tick(mc);
        ServerSanitizer.tick(mc);
        // Runs as long as the key check returns true; a screen opens only while mc.field_1755 is
        // null and PetBrain reports a pet.
        while (PetKeys.OPEN.method_1436()) {
            if (mc.field_1755 == null && PetBrain.hasPet()) PetScreen.open(mc);
        }
        if (DebugDriver.ENABLED) DebugDriver.tick();
    }

    public static void onRenderAfterEntities(class_4587 stack, class_4184 camera,
                                             class_4604 frustum, float partialTick) {
        once("dunyo (petlar)");
        class_310 mc = class_310.method_1551();
        class_4597.class_4598 buffers = mc.method_22940().method_23000();
        // The batch is ended only when PetRenderer.render returns true.
        if (PetRenderer.render(mc, stack, camera, frustum, partialTick, buffers)) {
            Mc.endLastBatch(buffers);
        }
    }

    /**
     * Overload for callers that pass their own buffers; it never ends the batch, leaving flushing
     * to the caller.
     */
    public static void onRenderAfterEntities(class_4587 stack, class_4184 camera,
                                             class_4604 frustum, float partialTick,
                                             class_4597 buffers) {
        once("dunyo (petlar)");
        PetRenderer.render(class_310.method_1551(), stack, camera, frustum, partialTick, buffers);
    }

    public static boolean hidesVanillaBody(class_742 player) {
        once("o'yinchi chizish");
        // Uses the same check as beforePlayerRender, so both agree on whether the vanilla body is
        // replaced.
        return CosmeticManager.get().hasReadyAvatar(player);
    }

    public static boolean onChatSend(String message) {
        once("chat (pet)");
        return PetBrain.onChat(class_310.method_1551(), message);
    }

    public static boolean onUseKey() {
        return PetBrain.onUseKey(class_310.method_1551());
    }

    public static void onLogin() {
        CosmeticManager.get().reloadConfig();
        PetSync.onLogin(class_310.method_1551());
    }

    public static void onLogout() {
        PetSync.onLogout();
        CosmeticManager.get().onLogout();
        PetRenderer.clear();
    }

    public static void beforePlayerRender(class_591 model, class_742 player) {
        once("o'yinchi chizish");
        if (!CosmeticManager.get().hasReadyAvatar(player)) return;
        setVanillaVisible(model, false);
        HIDDEN.add(model);
    }

    public static void afterPlayerRender(class_591 model) {
        // remove() is true only for models hidden earlier, so models that were never hidden keep
        // their visibility.
        if (HIDDEN.remove(model)) setVanillaVisible(model, true);
    }

    /**
     * Logs each label once, on its first call; repeats do nothing, and both render overloads share
     * one label.
     */
    static void once(String hook) {
        if (ACTIVE.add(hook)) {
            LOG.info("[JalbeRen Cosmetics] ulanish faol: {}", hook);
        }
    }

    /**
     * Switches all twelve listed model parts together, so the body is never left half hidden.
     */
    private static void setVanillaVisible(class_591 model, boolean visible) {
        Mc.setPartShown(model.field_3398, visible);
        Mc.setPartShown(model.field_3394, visible);
        Mc.setPartShown(model.field_3391, visible);
        Mc.setPartShown(model.field_3483, visible);
        Mc.setPartShown(model.field_3401, visible);
        Mc.setPartShown(model.field_27433, visible);
        Mc.setPartShown(model.field_3486, visible);
        Mc.setPartShown(model.field_3484, visible);
        Mc.setPartShown(model.field_3392, visible);
        Mc.setPartShown(model.field_3397, visible);
        Mc.setPartShown(model.field_3479, visible);
        Mc.setPartShown(model.field_3482, visible);
    }
}
