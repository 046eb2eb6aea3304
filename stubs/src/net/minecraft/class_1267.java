package net.minecraft;

/** Stand-in for the game's Difficulty. */
public enum class_1267 {
    /** PEACEFUL */
    field_5801
}
