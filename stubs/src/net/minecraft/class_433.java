package net.minecraft;

import net.minecraft.network.chat.Component;

/** Stand-in for the game's PauseScreen. */
public class class_433 extends net.minecraft.class_437 {
    /**
     * Unlike the game's pause screen, this one adds no buttons.
     */
    public class_433(boolean showPauseMenu) {
        super(Component.m_237113_(showPauseMenu ? "Game Menu" : "Paused"));
    }
}
