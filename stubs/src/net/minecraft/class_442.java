package net.minecraft;

import net.minecraft.network.chat.Component;

/** Stand-in for the game's TitleScreen. */
public class class_442 extends net.minecraft.class_437 {
    public class_442() {
        super(Component.m_237113_("Minecraft"));
    }

    @Override public boolean method_25421() { return false; }

    /** Escape does nothing on the title screen. */
    @Override public void method_25419() {}
}
