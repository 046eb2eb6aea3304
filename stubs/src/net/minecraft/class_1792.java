package net.minecraft;

import java.util.HashMap;
import java.util.Map;

/** Stand-in for Minecraft's Item under its intermediary name: registry path, max stack size, food flag. */
public class class_1792 {
    private static final Map<String, net.minecraft.world.item.Item> BY_PATH = new HashMap<>();

    final String path;
    final int maxStackSize;
    final boolean food;

    protected class_1792(String path, int maxStackSize, boolean food) {
        this.path = path;
        this.maxStackSize = maxStackSize;
        this.food = food;
        BY_PATH.putIfAbsent(path, (net.minecraft.world.item.Item) this);
    }

    /** The item registered under "minecraft:path" (or a bare path), or null. */
    public static net.minecraft.world.item.Item byId(String id) {
        if (class_1802.field_8705 == null) return null; // loads the item constants first
        return BY_PATH.get(id.startsWith("minecraft:") ? id.substring(10) : id);
    }

    public String path() { return path; }
    public int maxStackSize() { return maxStackSize; }
    public boolean isFood() { return food; }

    /** Display name from the path: "raw_iron" gives "Raw Iron". */
    public String displayName() {
        StringBuilder b = new StringBuilder();
        for (String w : path.split("_")) {
            if (w.isEmpty()) continue;
            if (b.length() > 0) b.append(' ');
            b.append(Character.toUpperCase(w.charAt(0))).append(w.substring(1));
        }
        return b.toString();
    }

    @Override public String toString() { return path; }
}
