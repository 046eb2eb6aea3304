/*
 * Hooks the target's tick and startUseItem methods and forwards them to ClientHooks. At the end of
 * each tick it compares the current connection with the last one seen and fires logout and login
 * events on any change. It then runs the per-tick hook, and a use-item start is cancelled when
 * onUseKey returns true.
 */
package com.jalberen.cosmetics.fabric.mixin;

import com.jalberen.cosmetics.client.ClientHooks;

import net.minecraft.class_310;
import net.minecraft.class_634;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_310.class)
public abstract class MinecraftMixin {
    /**
     * Holds the connection seen on the previous tick, which is null before any connection and
     * after a disconnect.
     */
    @Unique private class_634 jalberen$lastConnection;

    @Inject(method = "tick", at = @At("TAIL"))
    private void jalberen$afterTick(CallbackInfo ci) {
        class_634 connection = ((class_310) (Object) this).method_1562();
        // This compares identity, so a direct switch from one connection to another fires onLogout
        // then onLogin in the same tick.
        if (connection != jalberen$lastConnection) {
            if (jalberen$lastConnection != null) ClientHooks.onLogout();
            if (connection != null) ClientHooks.onLogin();
            jalberen$lastConnection = connection;
        }
        ClientHooks.onClientTick();
    }

    @Inject(method = "startUseItem", at = @At("HEAD"), cancellable = true)
    private void jalberen$startUseItem(CallbackInfo ci) {
        if (ClientHooks.onUseKey()) {
            ci.cancel();
        }
    }
}
