package net.minecraft;

import com.mojang.authlib.GameProfile;

/** Stand-in for Minecraft's LocalPlayer: the player at this client, with its connection. */
public class class_746 extends net.minecraft.class_742 {
    public class_634 field_3944; // connection

    public class_746(class_638 level, GameProfile profile) {
        super(level, profile);
    }
}
