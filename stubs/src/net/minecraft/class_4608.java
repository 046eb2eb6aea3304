package net.minecraft;

/** Stand-in for the game's class of this name (OverlayTexture): packed overlay coordinates. */
public class class_4608 {
    /** NO_OVERLAY: u 0, v 10. */
    public static final int field_21444 = method_23625(0, 10);

    /** pack */
    public static int method_23625(int u, int v) { return u | v << 16; }
}
