package com.mojang.blaze3d.systems;

/** Stand-in for the game's RenderSystem: plain static render state, no GL. */
public class RenderSystem {
    /**
     * getShaderColor copies it; the game's returns it.
     */
    private static final float[] SHADER_COLOR = {1f, 1f, 1f, 1f};

    public static void setShaderColor(float r, float g, float b, float a) {
        SHADER_COLOR[0] = r;
        SHADER_COLOR[1] = g;
        SHADER_COLOR[2] = b;
        SHADER_COLOR[3] = a;
    }

    /** The current shader colour (a copy), r g b a in 0..1. */
    public static float[] getShaderColor() { return SHADER_COLOR.clone(); }

    /** GL blend and depth state: nothing here draws with GL, so these change nothing. */
    public static void enableBlend() {}
    public static void disableBlend() {}
    public static void enableDepthTest() {}
    public static void disableDepthTest() {}
}
