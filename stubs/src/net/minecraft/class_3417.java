package net.minecraft;

/** Stand-in for Minecraft's SoundEvents: the sounds the mod plays. */
public class class_3417 {
    public static final Sound field_15197 = new Sound("entity.item.pickup");

    /** Stand-in for SoundEvent: a sound by its id. */
    public record Sound(String id) {}
}
