package net.minecraft;

import com.mojang.blaze3d.platform.InputConstants;

/** Stand-in for the game's KeyMapping (KeyBinding, intermediary name): a named key with held state and queued clicks. */
public class class_304 {
    public final String name;
    public final InputConstants.Type type;
    /** Bound key code (or mouse button for MOUSE); options.txt may rebind it. */
    public int key;
    private int clickCount;
    private boolean down;

    public class_304(String name, InputConstants.Type type, int key, String category) {
        this.name = name;
        this.type = type;
        // category is ignored; KeyMapping keeps it.
        this.key = key;
    }

    /** consumeClick: true and one click fewer while queued clicks remain. */
    public boolean method_1436() {
        if (clickCount == 0) return false;
        clickCount--;
        return true;
    }

    /** isDown */
    public boolean method_1434() { return down; }

    /** setDown */
    public void method_23481(boolean down) { this.down = down; }

    /** One press of the bound key, as the game's input handler records it. */
    public void click() { clickCount++; }
}
