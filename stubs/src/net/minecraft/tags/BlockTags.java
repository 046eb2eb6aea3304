/*
 * Membership is a fixed path rule here; the game loads tags from data packs, which can change
 * them.
 */
package net.minecraft.tags;

import net.minecraft.world.level.block.Block;

/** Stand-in for Minecraft's BlockTags: the block tags the mod reads, by block path. */
public final class BlockTags {
    private BlockTags() {}

    public static final TagKey<Block> f_13106_ = new TagKey<>("logs", Block::path, p -> !p.equals("mushroom_stem")
            && (p.endsWith("_log") || p.endsWith("_wood") || p.endsWith("_stem") || p.endsWith("_hyphae")));
    public static final TagKey<Block> f_13061_ = TagKey.of("base_stone_overworld", Block::path,
            "stone", "granite", "diorite", "andesite", "tuff", "deepslate");
    public static final TagKey<Block> f_144262_ = TagKey.of("coal_ores", Block::path, "coal_ore", "deepslate_coal_ore");
    public static final TagKey<Block> f_144258_ = TagKey.of("iron_ores", Block::path, "iron_ore", "deepslate_iron_ore");
    public static final TagKey<Block> f_13043_ = TagKey.of("gold_ores", Block::path, "gold_ore", "deepslate_gold_ore", "nether_gold_ore");
    public static final TagKey<Block> f_144259_ = TagKey.of("diamond_ores", Block::path, "diamond_ore", "deepslate_diamond_ore");
}
