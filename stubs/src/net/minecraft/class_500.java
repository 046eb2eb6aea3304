package net.minecraft;

import net.minecraft.network.chat.Component;

/** Stand-in for the game's JoinMultiplayerScreen: the saved server list, with add and direct connection. */
public class class_500 extends net.minecraft.class_437 {
    public final class_437 parent;
    private class_641 servers;

    public class_500(class_437 parent) {
        super(Component.m_237113_("Play Multiplayer"));
        this.parent = parent;
    }

    /** Reads servers.dat afresh each time the screen is shown. */
    @Override
    protected void method_25426() {
        servers = new class_641(field_22787);
    }

    /** getServers */
    public class_641 method_2529() { return servers; }

    /** The "Add Server" button: opens the edit screen on a new entry, saved when confirmed. */
    public void openAddServer() {
        class_642 entry = new class_642("Minecraft Server", "", false);
        field_22787.method_1507(new class_422(this, ok -> {
            if (ok) {
                servers.method_2988(entry);
                servers.method_2987();
            }
            field_22787.method_1507(this);
        }, entry));
    }

    /** The "Direct Connection" button: the address screen; confirmed, the game connects to the address typed. */
    public void openDirectJoin() {
        class_642 entry = new class_642("Minecraft Server", "", false);
        field_22787.method_1507(new class_420(this, ok -> {
            if (ok) class_412.method_36877(this, field_22787, class_639.method_2950(entry.field_3761), entry, false);
            else field_22787.method_1507(this);
        }, entry));
    }

    @Override public void method_25419() { field_22787.method_1507(parent); }
}
