package net.minecraft;

import java.util.function.Consumer;

import net.minecraft.network.chat.Component;

/** Stand-in for the game's EditServerScreen (add or edit a saved entry): name and address boxes for one server entry. */
public class class_422 extends net.minecraft.class_437 {
    private final Consumer<Boolean> callback;
    private final class_642 server;
    private class_342 nameEdit, ipEdit;

    public class_422(class_437 parent, Consumer<Boolean> callback, class_642 server) {
        super(Component.m_237113_("Edit Server Info"));
        this.callback = callback;
        this.server = server;
    }

    @Override
    protected void method_25426() {
        int x = field_22789 / 2 - 100;
        nameEdit = m_142416_(new class_342(field_22793, x, 66, 200, 20, Component.m_237113_("Server Name")));
        nameEdit.method_1852(server.field_3752);
        ipEdit = m_142416_(new class_342(field_22793, x, 106, 200, 20, Component.m_237113_("Server Address")));
        ipEdit.method_1880(128);
        ipEdit.method_1852(server.field_3761);
        method_25395(nameEdit);
    }

    @Override
    public void method_25393() {
        nameEdit.m_94120_();
        ipEdit.m_94120_();
    }

    /** The "Done" button: copies the boxes into the entry and reports success. */
    public void confirm() {
        // No check; the game's Done needs a non-empty name and valid address.
        server.field_3752 = nameEdit.method_1882();
        server.field_3761 = ipEdit.method_1882();
        callback.accept(true);
    }

    /** Cancel (also Escape): leaves the entry unchanged. */
    @Override public void method_25419() { callback.accept(false); }
}
