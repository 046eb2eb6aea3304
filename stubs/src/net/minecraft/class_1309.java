package net.minecraft;

import net.minecraft.world.level.Level;

/** Stand-in for Minecraft's LivingEntity under its intermediary name; members live in LivingEntity. */
public abstract class class_1309 extends net.minecraft.world.entity.LivingEntity {
    protected class_1309(Level level, String type, float width, float height) {
        super(level, type, width, height);
    }
}
