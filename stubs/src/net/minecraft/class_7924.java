package net.minecraft;

import net.minecraft.resources.ResourceLocation;

/** Stand-in for Minecraft's Registries (registry keys), under its intermediary name: each key is the registry's id. */
public class class_7924 {
    /** WORLD_PRESET */
    public static final ResourceLocation field_41250 = new ResourceLocation("minecraft", "worldgen/world_preset");
}
