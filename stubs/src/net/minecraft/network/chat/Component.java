package net.minecraft.network.chat;

/** Stand-in for Minecraft's Component: text with a style colour and appended siblings. */
public interface Component {
    /** literal */
    static MutableComponent m_237113_(String text) { return new MutableComponent(text); }

    /** The plain text of this component and all its siblings. */
    String getString();
}
