/*
 * Builds the player renderer's two cosmetic layers, wings then accessories, both on the same
 * parent renderer, and calls ClientHooks.once with a label on every call.
 */
package com.jalberen.cosmetics.client;

import java.util.Arrays;
import java.util.List;

import net.minecraft.class_3883;
import net.minecraft.class_3887;
import net.minecraft.class_591;
import net.minecraft.class_742;

/** O'yinchi rendereri uchun kosmetik qatlamlarni yaratadi. */
public final class PlayerLayers {

    private PlayerLayers() {}

    public static List<class_3887<class_742, class_591<class_742>>> create(
            class_3883<class_742, class_591<class_742>> parent) {
        ClientHooks.once("o'yinchi qatlamlari");
        return Arrays.asList(new WingsLayer(parent), new AccessoryLayer(parent));
    }
}
