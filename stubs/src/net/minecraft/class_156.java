package net.minecraft;

/** Stand-in for the game's Util. */
public class class_156 {
    /** getMillis: monotonic milliseconds. */
    public static long method_658() { return System.nanoTime() / 1_000_000L; }
}
