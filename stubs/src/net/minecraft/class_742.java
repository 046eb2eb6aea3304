package net.minecraft;

import com.mojang.authlib.GameProfile;

/** Stand-in for Minecraft's AbstractClientPlayer under its intermediary name. */
public abstract class class_742 extends net.minecraft.client.player.AbstractClientPlayer {
    protected class_742(class_638 level, GameProfile profile) {
        super(level, profile);
    }
}
