package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.class_638;

/** Stand-in for Minecraft's AbstractClientPlayer: a player in the client level. */
public abstract class AbstractClientPlayer extends net.minecraft.class_1657 {
    protected AbstractClientPlayer(class_638 level, GameProfile profile) {
        super(level, profile);
    }
}
