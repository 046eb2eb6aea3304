package net.minecraft;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.Level;

/** Stand-in for Minecraft's ServerLevel under its intermediary name; the game creates server levels as this class. */
public class class_3218 extends net.minecraft.server.level.ServerLevel {
    public class_3218(MinecraftServer server, ResourceKey<Level> dimension) {
        super(server, dimension);
    }
}
