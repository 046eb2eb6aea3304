/*
 * The fields here are ItemTags instances with fixed path rules; the game's are plain TagKey values
 * filled from data packs.
 */
package net.minecraft.tags;

import java.util.Set;
import java.util.function.Predicate;

import net.minecraft.class_1792;

/** Stand-in for Minecraft's ItemTags: each tag is a plain membership rule on the item's registry path. */
public class ItemTags extends TagKey<class_1792> {
    public static final ItemTags f_13182_ = new ItemTags("logs", p -> !p.equals("mushroom_stem")
            && (p.endsWith("_log") || p.endsWith("_wood") || p.endsWith("_stem") || p.endsWith("_hyphae")));
    public static final ItemTags f_13168_ = new ItemTags("planks", p -> p.endsWith("_planks"));
    public static final ItemTags f_13166_ = of("stone_crafting_materials", "cobblestone", "blackstone", "cobbled_deepslate");
    public static final ItemTags f_13165_ = of("stone_tool_materials", "cobblestone", "blackstone", "cobbled_deepslate");
    public static final ItemTags f_13160_ = of("coals", "coal", "charcoal");
    public static final ItemTags f_144316_ = of("coal_ores", "coal_ore", "deepslate_coal_ore");
    public static final ItemTags f_144312_ = of("iron_ores", "iron_ore", "deepslate_iron_ore");
    public static final ItemTags f_13152_ = of("gold_ores", "gold_ore", "deepslate_gold_ore", "nether_gold_ore");
    public static final ItemTags f_144313_ = of("diamond_ores", "diamond_ore", "deepslate_diamond_ore");

    private ItemTags(String name, Predicate<String> rule) {
        super(name, class_1792::path, rule);
    }

    private static ItemTags of(String name, String... paths) {
        Set<String> set = Set.of(paths);
        return new ItemTags(name, set::contains);
    }
}
