package net.minecraft;

/** Stand-in for Minecraft's ParticleTypes: the particle kinds the mod spawns. */
public class class_2398 {
    public static final class_2394 field_11201 = new Simple("heart");
    public static final class_2394 field_11203 = new Simple("poof");
    public static final class_2394 field_11211 = new Simple("happy_villager");
    public static final class_2394 field_11224 = new Simple("note");
    public static final class_2394 field_11231 = new Simple("angry_villager");
    public static final class_2394 field_11240 = new Simple("flame");
    public static final class_2394 field_11251 = new Simple("smoke");
    public static final class_2394 field_18306 = new Simple("falling_water");

    /** A particle kind without options. */
    public record Simple(String id) implements class_2394 {}
}
