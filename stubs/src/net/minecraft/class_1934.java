package net.minecraft;

/** Stand-in for the game's GameType (GameMode, intermediary name). */
public enum class_1934 {
    /** CREATIVE */
    field_9220
}
