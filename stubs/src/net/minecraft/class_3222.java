package net.minecraft;

import com.mojang.authlib.GameProfile;

import net.minecraft.server.level.ServerLevel;

/** Stand-in for Minecraft's ServerPlayer under its intermediary name; the game creates server players as this class. */
public class class_3222 extends net.minecraft.server.level.ServerPlayer {
    public class_3222(ServerLevel level, GameProfile profile) {
        super(level, profile);
    }
}
