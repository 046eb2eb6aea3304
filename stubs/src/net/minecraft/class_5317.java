package net.minecraft;

import net.minecraft.resources.ResourceLocation;

/** Stand-in for the game's WorldPresets: keys of the built-in world presets. */
public class class_5317 {
    /** FLAT */
    public static final ResourceLocation field_25054 = new ResourceLocation("minecraft", "flat");
}
