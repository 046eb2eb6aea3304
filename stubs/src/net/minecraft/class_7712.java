package net.minecraft;

/** Stand-in for the game's WorldDataConfiguration (DataConfiguration, intermediary name); the stand-in loads no data packs. */
public class class_7712 {
    /** DEFAULT: the vanilla pack only. */
    public static final class_7712 field_40260 = new class_7712();

    private class_7712() {}
}
