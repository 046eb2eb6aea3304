package com.mojang.blaze3d.platform;

/** Stand-in for the game's InputConstants: the kinds of input a key binding can name. */
public class InputConstants {
    /** KEYSYM: GLFW key code; SCANCODE: platform scan code; MOUSE: mouse button. */
    public enum Type { KEYSYM, SCANCODE, MOUSE }
}
