package net.minecraft;

import net.minecraft.world.level.Level;

/** Stand-in for Minecraft's Entity under its intermediary name; members live in Entity. */
public abstract class class_1297 extends net.minecraft.world.entity.Entity {
    protected class_1297(Level level, String type, float width, float height) {
        super(level, type, width, height);
    }
}
