package net.minecraft;

import com.mojang.authlib.GameProfile;

import net.minecraft.world.level.Level;

/** Stand-in for Minecraft's Player under its intermediary name; members live in Player. */
public abstract class class_1657 extends net.minecraft.world.entity.player.Player {
    protected class_1657(Level level, GameProfile profile) {
        super(level, profile);
    }
}
