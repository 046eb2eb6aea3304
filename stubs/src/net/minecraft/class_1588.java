package net.minecraft;

import net.minecraft.world.level.Level;

/** Stand-in for Minecraft's Monster: a hostile living entity. */
public abstract class class_1588 extends net.minecraft.class_1309 {
    protected class_1588(Level level, String type, float width, float height) {
        super(level, type, width, height);
    }
}
