package net.minecraft.client.gui.components;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;

/** Stand-in for the game's ChatComponent: chat lines shown to the player, printed to stdout and kept. */
public class ChatComponent {
    public final List<Component> lines = new ArrayList<>();

    /** addMessage */
    public void m_93785_(Component message) {
        // Lines are kept without limit, but the game's chat keeps only the latest 100.
        lines.add(message);
        System.out.println("[CHAT] " + message.getString());
    }
}
