package net.minecraft;

/** Stand-in for the game's WorldPreset: a named generator preset. */
public class class_7145 {
    /** The dimensions a preset generates (WorldDimensions), named by the preset they came from. */
    public record Dimensions(String preset) {}

    public final String name;

    public class_7145(String name) { this.name = name; }

    /** createWorldDimensions */
    public Dimensions method_45546() { return new Dimensions(name); }
}
