package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;

/** Stand-in for the game's GameRules: rule name to value, as set by the gamerule command. */
public class class_1928 {
    public final Map<String, String> rules = new LinkedHashMap<>();
}
