package net.minecraft;

import java.util.function.Consumer;

import net.minecraft.network.chat.Component;

/** Stand-in for the game's DirectJoinServerScreen ("Direct Connection"): one box, the server address. */
public class class_420 extends net.minecraft.class_437 {
    private final Consumer<Boolean> callback;
    private final class_642 server;
    private class_342 ipEdit;

    public class_420(class_437 parent, Consumer<Boolean> callback, class_642 server) {
        super(Component.m_237113_("Direct Connection"));
        this.callback = callback;
        this.server = server;
    }

    @Override
    protected void method_25426() {
        ipEdit = m_142416_(new class_342(field_22793, field_22789 / 2 - 100, 116, 200, 20, Component.m_237113_("Server Address")));
        ipEdit.method_1880(128);
        // Filled from the entry; DirectJoinServerScreen fills it from the options' lastMpIp.
        ipEdit.method_1852(server.field_3761);
        method_25395(ipEdit);
    }

    @Override
    public void method_25393() {
        ipEdit.m_94120_();
    }

    /** The "Join Server" button: copies the box into the entry and reports success. */
    public void confirm() {
        server.field_3761 = ipEdit.method_1882();
        callback.accept(true);
    }

    /** Cancel (also Escape). */
    @Override public void method_25419() { callback.accept(false); }
}
