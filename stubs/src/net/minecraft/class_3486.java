package net.minecraft;

import net.minecraft.tags.TagKey;

/** Stand-in for Minecraft's FluidTags, by fluid path. */
public final class class_3486 {
    private class_3486() {}

    /**
     * Membership here is a fixed list of paths, whereas the game fills fluid tags from data packs.
     */
    public static final TagKey<class_3610> field_15517 = TagKey.of("water", class_3610::path, "water", "flowing_water");
    public static final TagKey<class_3610> field_15518 = TagKey.of("lava", class_3610::path, "lava", "flowing_lava");
}
