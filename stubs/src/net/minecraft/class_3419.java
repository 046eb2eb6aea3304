package net.minecraft;

/** Stand-in for Minecraft's SoundSource: the volume category of a sound (the one the mod names). */
public enum class_3419 {
    field_15254("neutral");

    private final String name;

    class_3419(String name) {
        this.name = name;
    }

    /**
     * SoundSource's toString gives NEUTRAL; its getName gives this.
     */
    @Override public String toString() { return name; }
}
