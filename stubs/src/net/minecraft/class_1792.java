package net.minecraft;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/** Stand-in for Minecraft's Item under its intermediary name: registry path, max stack size, food flag; the registry knows the items of its tables (byId). */
public class class_1792 {
    private static final Map<String, net.minecraft.world.item.Item> BY_PATH = new HashMap<>();
    /** Food items of the registry. */
    private static final Set<String> FOOD = Set.of(("apple bread beef cooked_beef porkchop cooked_porkchop chicken cooked_chicken "
            + "mutton cooked_mutton cod cooked_cod salmon cooked_salmon carrot potato baked_potato cookie melon_slice "
            + "sweet_berries golden_apple pumpkin_pie beetroot dried_kelp mushroom_stew rabbit cooked_rabbit").split(" "));
    /** Other items of the registry besides the constants of Items. */
    private static final Set<String> OTHER = Set.of(("oak_log spruce_log birch_log jungle_log acacia_log dark_oak_log "
            + "oak_planks spruce_planks birch_planks stick cobblestone stone dirt grass_block sand gravel torch "
            + "coal_ore iron_ore gold_ore diamond_ore deepslate_coal_ore deepslate_iron_ore deepslate_gold_ore "
            + "deepslate_diamond_ore iron_nugget gold_nugget flint bone string feather leather bucket ender_pearl "
            + "wooden_pickaxe stone_pickaxe iron_pickaxe diamond_pickaxe wooden_sword stone_sword iron_sword "
            + "diamond_sword iron_axe iron_shovel crafting_table furnace chest").split(" "));

    final String path;
    final int maxStackSize;
    final boolean food;

    protected class_1792(String path, int maxStackSize, boolean food) {
        this.path = path;
        this.maxStackSize = maxStackSize;
        this.food = food;
        synchronized (BY_PATH) { BY_PATH.putIfAbsent(path, (net.minecraft.world.item.Item) this); }
    }

    /** The item registered under "minecraft:path" (or a bare path), or null. */
    public static net.minecraft.world.item.Item byId(String id) {
        if (class_1802.field_8705 == null) return null; // loads the item constants first
        String p = id.startsWith("minecraft:") ? id.substring(10) : id;
        synchronized (BY_PATH) {
            net.minecraft.world.item.Item it = BY_PATH.get(p);
            if (it != null || !(FOOD.contains(p) || OTHER.contains(p))) return it;
            boolean one = p.matches(".*_(pickaxe|sword|axe|shovel|hoe)|mushroom_stew"), sixteen = p.matches("bucket|ender_pearl");
            return new net.minecraft.world.item.Item(p, one ? 1 : sixteen ? 16 : 64, FOOD.contains(p));
        }
    }

    public String path() { return path; }
    public int maxStackSize() { return maxStackSize; }
    public boolean isFood() { return food; }

    /** Display name from the path: "raw_iron" gives "Raw Iron". */
    public String displayName() {
        // Names come from the path only; the game's lang file calls beef Raw Beef.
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
