package net.minecraft;

/** Stand-in for the game's GuiEventListener (Element, intermediary name): input a screen hands to its children. */
public interface class_364 {
    /** mouseClicked */
    default boolean m_6375_(double mouseX, double mouseY, int button) { return false; }

    /** mouseDragged */
    default boolean m_7979_(double mouseX, double mouseY, int button, double dragX, double dragY) { return false; }

    /** keyPressed */
    default boolean m_7933_(int keyCode, int scanCode, int modifiers) { return false; }

    /** charTyped */
    default boolean m_5534_(char codePoint, int modifiers) { return false; }

    /** setFocused */
    void m_93692_(boolean focused);

    /** isFocused */
    boolean method_25370();
}
