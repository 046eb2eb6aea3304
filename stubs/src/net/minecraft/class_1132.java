package net.minecraft;

import java.nio.file.Path;

/** Stand-in for Minecraft's IntegratedServer: the single-player server running inside the client. */
public class class_1132 extends net.minecraft.server.MinecraftServer {
    /** LAN port once the world is opened to LAN, else -1 (set by the game). */
    public int publishedPort = -1;

    public class_1132(Path worldDir) { super(worldDir); }

    /** isPublished: opened to LAN */
    public boolean method_3860() { return publishedPort > -1; }
}
