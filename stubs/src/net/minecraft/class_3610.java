package net.minecraft;

import net.minecraft.tags.TagKey;

/** Stand-in for Minecraft's FluidState: the fluid in a block by registry path ("empty", "water", "flowing_water", ...). */
public class class_3610 {
    private final String path;

    public class_3610(String path) {
        this.path = path;
    }

    public String path() { return path; }

    /** isEmpty */
    public boolean method_15769() { return path.equals("empty"); }

    /** is(tag) */
    public boolean method_15767(TagKey<class_3610> tag) { return tag.test(this); }

    /** isSource: a still fluid, not a flowing one. */
    public boolean method_15771() { return !method_15769() && !path.startsWith("flowing_"); }

    @Override public String toString() { return "FluidState{" + path + "}"; }
}
