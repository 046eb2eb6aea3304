package net.minecraft;

import net.minecraft.network.chat.Component;

/** Stand-in for the game's ConnectScreen: shown while the game connects to the server it names. */
public class class_412 extends net.minecraft.class_437 {
    public final class_437 parent;
    public final class_639 address;
    public final class_642 server;

    private class_412(class_437 parent, class_639 address, class_642 server) {
        super(Component.m_237113_("Connecting to the server..."));
        this.parent = parent;
        this.address = address;
        this.server = server;
    }

    /** startConnecting: shows this screen and records the server; the game opens the connection it names. */
    public static void method_36877(class_437 parent, class_310 mc, class_639 address, class_642 server, boolean quickPlay) {
        mc.currentServer = server;
        // No connection is opened here; ConnectScreen starts one.
        mc.method_1507(new class_412(parent, address, server));
    }

    /** Cancel: back to the screen it was opened from. */
    @Override public void method_25419() { field_22787.method_1507(parent); }
}
