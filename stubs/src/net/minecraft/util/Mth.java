/*
 * Game math helpers with the game's formulas, except that sin and cos use java.lang.Math exactly,
 * where the game reads a lookup table with coarser results.
 */
package net.minecraft.util;

/** Stand-in for Minecraft's Mth: the math helpers the mod calls, computed with java.lang.Math. */
public class Mth {
    public static double m_14139_(double delta, double start, double end) { return start + delta * (end - start); }
    public static float m_14179_(float delta, float start, float end) { return start + delta * (end - start); }

    public static double method_16436(double delta, double start, double end) { return m_14139_(delta, start, end); }
    public static float method_16439(float delta, float start, float end) { return m_14179_(delta, start, end); }

    public static int method_15340(int v, int min, int max) { return v < min ? min : Math.min(v, max); }
    public static float method_15363(float v, float min, float max) { return v < min ? min : Math.min(v, max); }
    public static double method_15350(double v, double min, double max) { return v < min ? min : Math.min(v, max); }

    public static int method_15357(double v) { int i = (int) v; return v < i ? i - 1 : i; }
    public static float method_15374(float rad) { return (float) Math.sin(rad); }
    public static float method_15362(float rad) { return (float) Math.cos(rad); }

    /** Wraps an angle in degrees to [-180, 180). */
    public static float method_15393(float deg) {
        float f = deg % 360.0F;
        if (f >= 180.0F) f -= 360.0F;
        if (f < -180.0F) f += 360.0F;
        return f;
    }

    /** Interpolates between two angles in degrees along the shorter way. */
    public static float method_17821(float delta, float start, float end) { return start + delta * method_15393(end - start); }
}
