package net.minecraft;

import java.util.List;

/** Stand-in for the game's WorldDataConfiguration (DataConfiguration, intermediary name): enabled data packs. */
public class class_7712 {
    /** DEFAULT: the vanilla pack only. */
    public static final class_7712 field_40260 = new class_7712(List.of("vanilla"));

    public final List<String> enabledPacks;

    public class_7712(List<String> enabledPacks) { this.enabledPacks = List.copyOf(enabledPacks); }
}
