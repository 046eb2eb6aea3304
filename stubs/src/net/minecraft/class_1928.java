package net.minecraft;

/** Stand-in for the game's GameRules: rule name to value, as set by the gamerule command. */
public class class_1928 {
}
