package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

/** Stand-in for the game's KeyMapping: state lives in class_304; this adds key matching. */
public class KeyMapping extends net.minecraft.class_304 {
    public KeyMapping(String name, InputConstants.Type type, int key, String category) {
        super(name, type, key, category);
    }

    /** matches(keyCode, scanCode): by key code for KEYSYM, by scan code for SCANCODE, never for a mouse binding. */
    public boolean m_90832_(int keyCode, int scanCode) {
        // A scan-code binding matches here whatever the key code; the game's KeyMapping checks the
        // scan code only when the key code is unknown.
        return switch (type) {
            case KEYSYM -> keyCode == key;
            case SCANCODE -> scanCode == key;
            case MOUSE -> false;
        };
    }
}
