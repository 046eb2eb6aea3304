package net.minecraft.client.gui.screens;

import net.minecraft.network.chat.Component;

/**
 * Stand-in for the game's Screen. Extends class_437 (the intermediary name), which holds every
 * member, so the mod's screens are also class_437 and fit Minecraft's current-screen field.
 */
public abstract class Screen extends net.minecraft.class_437 {
    protected Screen(Component title) {
        super(title);
    }
}
