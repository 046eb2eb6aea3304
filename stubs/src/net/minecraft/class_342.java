package net.minecraft;

/** Stand-in for the game's EditBox (TextFieldWidget, intermediary name); members live in EditBox. */
public class class_342 extends net.minecraft.client.gui.components.EditBox {
    public class_342(class_327 font, int x, int y, int width, int height, class_2561 message) {
        super(font, x, y, width, height, message);
    }
}
