package net.minecraft;

/** Stand-in for Minecraft's HitResult: where the crosshair ray ended; nested class_240 is its Type. */
public abstract class class_239 {
    protected final class_243 location;

    protected class_239(class_243 location) {
        this.location = location;
    }

    /** getType */
    public abstract class_240 method_17783();

    /** getLocation */
    public class_243 method_17784() { return location; }

    /** Stand-in for HitResult.Type. */
    public enum class_240 {
        field_1333, // MISS
        field_1332, // BLOCK
        field_1331  // ENTITY
    }
}
