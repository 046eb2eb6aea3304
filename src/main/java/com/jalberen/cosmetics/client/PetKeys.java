package com.jalberen.cosmetics.client;

import com.jalberen.cosmetics.compat.Mc;

import net.minecraft.class_304;

/** The key binding that opens the pet window. */
public final class PetKeys {
    /**
     * Key code 71 is the GLFW code for G, the default binding.
     */
    public static final class_304 OPEN = Mc.newKeyMapping("JalbeRen: Pet oynasi", 71); // GLFW_KEY_G

    private PetKeys() {}
}
