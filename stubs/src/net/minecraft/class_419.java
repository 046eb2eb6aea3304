package net.minecraft;

import net.minecraft.network.chat.Component;

/** Stand-in for the game's DisconnectedScreen: why the connection ended, and where to go back to. */
public class class_419 extends net.minecraft.class_437 {
    public final class_437 parent;

    public class_419(class_437 parent, Component title, Component reason) {
        super(title);
        this.parent = parent;
    }

    /** Back to the screen it was opened from. */
    @Override public void method_25419() { field_22787.method_1507(parent); }
}
