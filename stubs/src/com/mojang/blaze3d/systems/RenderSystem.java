package com.mojang.blaze3d.systems;

/** Stand-in for the game's RenderSystem: plain static render state, no GL. */
public class RenderSystem {
    private static final float[] SHADER_COLOR = {1f, 1f, 1f, 1f};
    private static boolean blend, depthTest = true;

    public static void setShaderColor(float r, float g, float b, float a) {
        SHADER_COLOR[0] = r;
        SHADER_COLOR[1] = g;
        SHADER_COLOR[2] = b;
        SHADER_COLOR[3] = a;
    }

    /** The current shader colour (a copy), r g b a in 0..1. */
    public static float[] getShaderColor() { return SHADER_COLOR.clone(); }

    public static void enableBlend() { blend = true; }
    public static void disableBlend() { blend = false; }
    public static void enableDepthTest() { depthTest = true; }
    public static void disableDepthTest() { depthTest = false; }

    public static boolean isBlend() { return blend; }
    public static boolean isDepthTest() { return depthTest; }
}
