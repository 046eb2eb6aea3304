package net.minecraft.client.gui;

import net.minecraft.client.gui.components.ChatComponent;

/** Stand-in for the game's Gui (in-game HUD): holds the chat. */
public class Gui {
    private final ChatComponent chat = new ChatComponent();

    /** getChat */
    public ChatComponent m_93076_() { return chat; }
}
