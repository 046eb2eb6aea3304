package net.minecraft;

/** Stand-in for Minecraft's ChatFormatting: the colours the mod uses, with their RGB values. */
public enum class_124 {
    field_1080(0xAAAAAA), // gray
    field_1060(0x55FF55), // green
    field_1054(0xFFFF55), // yellow
    field_1068(0xFFFFFF); // white

    private final int rgb;

    class_124(int rgb) {
        this.rgb = rgb;
    }

    public int rgb() { return rgb; }
}
